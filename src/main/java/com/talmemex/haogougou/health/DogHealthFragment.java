/*
 * Fragment for the health section. onCreateView inflates the layout, and onActivityCreated then
 * attaches one click listener to twelve views and listens to the scroll view. onClick opens the
 * chosen screen, and the three Zhidao entries share one activity with different extras. Opening
 * the track screen first requires the profile to be set up. Scroll direction shows or hides the
 * host activity's bars, and StatusSelectionDialog writes a chosen status back into mStatusText.
 */
package com.talmemex.haogougou.health;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.dialogs.DogProfileSetupDialog;
import com.talmemex.haogougou.track.TrackActivity;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.DogScrollView;

public class DogHealthFragment extends BaseFragment implements View.OnClickListener, DogScrollView.OnScrollListener {

    /**
     * Written by StatusSelectionDialog through its target fragment.
     */
    TextView mStatusText;

    TextView mWeightText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int ids[] = new int [] {
            R.id.image_dog_food,
            R.id.image_dog_exam,
            R.id.image_dog_remind,
            R.id.image_dog_snack,
            R.id.btn_back,
            R.id.btn_wenwen,
            R.id.btn_health_card,
            R.id.image_dog_box,
            R.id.image_dog_and_man,
            R.id.image_dog_and_animal,
            R.id.image_dog_and_env,
            R.id.btn_track
        };
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        // btn_back gets the shared listener but is hidden here, and onClick has no case for it.
        findViewById(R.id.btn_back).setVisibility(View.GONE);

        mStatusText = (TextView) findViewById(R.id.text_status);

        DogScrollView scroll = (DogScrollView) findViewById(R.id.scroll);
        scroll.setOnScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_dog_health, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_wenwen:
            Intent wenwenIntent = new Intent(mContext, DogWenwenActivity.class);
            startActivity(wenwenIntent);
            break;
        case R.id.btn_health_card:
            Intent healthCardIntent = new Intent(mContext, DogHealthCardActivity.class);
            startActivity(healthCardIntent);
            break;
        case R.id.image_dog_food:
            Intent dogMainFoodIntent = new Intent(mContext, DogMainFoodActivity.class);
            startActivity(dogMainFoodIntent);
            break;
        case R.id.image_dog_exam:
            Intent healthCheckIntent = new Intent(mContext, HealthCheckActivity.class);
            startActivity(healthCheckIntent);
            break;
        case R.id.image_dog_remind:
            Intent remindIntent = new Intent(mContext, RemindActivity.class);
            startActivity(remindIntent);
            break;
        case R.id.image_dog_snack:
            Intent snackIntent = new Intent(mContext, SnackActivity.class);
            startActivity(snackIntent);
            break;
        case R.id.image_dog_box:
            Intent boxIntent = new Intent(mContext, DogBoxActivity.class);
            startActivity(boxIntent);
            break;
        // The three Zhidao entries open the same activity and differ only in the ZHIDAO_TYPE key
        // and the ZHIDAO_NAME title passed as extras.
        case R.id.image_dog_and_man:
            Intent im = new Intent(mContext, DogZhidaoActivity.class);
            im.putExtra(DogZhidaoActivity.ZHIDAO_TYPE, "people");
            im.putExtra(DogZhidaoActivity.ZHIDAO_NAME, "狗狗与人");
            startActivity(im);
            break;
        case R.id.image_dog_and_animal:
            Intent ia = new Intent(mContext, DogZhidaoActivity.class);
            ia.putExtra(DogZhidaoActivity.ZHIDAO_TYPE, "other");
            ia.putExtra(DogZhidaoActivity.ZHIDAO_NAME, "狗狗与动物");
            startActivity(ia);
            break;
        case R.id.image_dog_and_env:
            Intent ie = new Intent(mContext, DogZhidaoActivity.class);
            ie.putExtra(DogZhidaoActivity.ZHIDAO_TYPE, "environment");
            ie.putExtra(DogZhidaoActivity.ZHIDAO_NAME, "狗狗与环境");
            startActivity(ie);
            break;
        case R.id.btn_track:
            // If the profile is not set up, the setup dialog is shown and the track screen is not
            // opened.
            if (!Utils.isProfileSetup(getApplicationContext())) {
                DogProfileSetupDialog.newDogProfileSetupDialog().show(getSupportFragmentManager(), DogProfileSetupDialog.class.getSimpleName());
            } else {
                Intent i = new Intent(mContext, TrackActivity.class);
                startActivity(i);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Lists R.array.dog_status and puts the tapped entry into mStatusText. Before it is shown, a
     * DogHealthFragment must be set as its target fragment, because onClick casts
     * getTargetFragment to that type.
     */
    public static final class StatusSelectionDialog extends DialogFragment implements
            DialogInterface.OnClickListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return (new AlertDialog.Builder(getActivity()))
        .setItems(R.array.dog_status, this).create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The array is read again from the same resource that built the list, so which indexes
            // it directly.
            String[] strs = getActivity().getResources().getStringArray(
                    R.array.dog_status);
            ((DogHealthFragment) getTargetFragment()).mStatusText.setText(strs[which]);
        }
    }

    /**
     * Direction is UP or DOWN: UP shows the host activity's bars, DOWN hides them, and other
     * values are ignored. The host must be DogMainActivity.
     */
    @Override
    public void onScroll(int direction) {
        if (direction == UP) {
            ((DogMainActivity) getActivity()).show();
        } else if (direction == DOWN) {
            ((DogMainActivity) getActivity()).hide();
        }
    }
}
