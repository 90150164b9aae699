/*
 * Shows which food the user's dog is currently eating, read from the "good_doggy" shared
 * preferences (dog_name, dog_food_id, dog_food_name), and routes the buttons to the setup, brand
 * choice, food detail and same or other dog food screens. onCreate wires the click listeners and
 * keeps the fed-list button. Each onResume redraws the food panel from preferences, then starts a
 * background thread that fetches how many dogs eat the stored food. That thread posts its toast or
 * count back through mBtnFedList, so it depends on onCreate having assigned that view first.
 */
package com.talmemex.haogougou.health;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.DogProfileSetupDialog;
import com.talmemex.haogougou.home.DogSetupActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DogCountHttpResult;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.Utils;

public class DogMainFoodActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These food views are looked up again in setupFood on every resume, so every field here
     * except mBtnFedList stays null until the first onResume.
     */
    ImageView mFoodImage;
    View mRootFood;
    View mRootEat;
    View mChangeFood;
    TextView mTextDefault;
    TextView mTextFood;
    TextView mBtnFedList;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_dog_main_food);

        // All six ids are routed to onClick below; each must exist in the layout, or findViewById
        // returns null and setOnClickListener throws.
        int[] ids = new int[] {
                R.id.btn_change_food, R.id.btn_fed_list, R.id.btn_change_food_2,
                R.id.btn_view_same_dog_food, R.id.btn_see_other_dog_food, R.id.btn_back
        };

        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }

        mBtnFedList = (TextView) findViewById(R.id.btn_fed_list);

        DogEventUtils.onEvent(this, "DOG_EVENT_DOG_FOOD_ANDROID");
    }

    /**
     * Returns null, not an empty string, when no dog name has been saved; callers test it with
     * TextUtils.isEmpty, so both count as no dog set up.
     */
    public String getDogName() {
        return getSharedPreferences("good_doggy", MODE_PRIVATE).getString(
                "dog_name", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;

        case R.id.btn_see_other_dog_food:
            viewOtherDogFood();
            break;

        case R.id.btn_view_same_dog_food:
            // Without a set-up profile the setup dialog is shown instead, and the same-dog food
            // list is not opened.
            if (!Utils.isProfileSetup(getApplicationContext())) {
                DogProfileSetupDialog.newDogProfileSetupDialog().show(
                        getSupportFragmentManager(), DogProfileSetupDialog.class.getSimpleName());
                return;
            }
            viewSameDogFood();
            break;

        case R.id.btn_fed_list:
            Intent vIntent = new Intent(this, DogFoodDetailActivity.class);
            SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
            long id = sp.getLong("dog_food_id", -1);
            String name = sp.getString("dog_food_name", "");
            // -1 is the default meaning no food has been chosen yet; the tap is then ignored
            // rather than opening the detail screen without an id.
            if (id == -1) {
                break;
            }
            vIntent.putExtra(DogFoodDetailActivity.PARAM_FOOD_ID, id);
            vIntent.putExtra(DogFoodDetailActivity.PARAM_FOOD_NAME, name);
            startActivity(vIntent);
            break;

        case R.id.btn_change_food:
        case R.id.btn_change_food_2:
            // An empty dog name means the dog is not set up yet, so the user goes to
            // DogSetupActivity before picking a brand.
            if (TextUtils.isEmpty(getDogName())) {
                Intent intent = new Intent(this, DogSetupActivity.class);
                startActivity(intent);
            } else {
                changeFood();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Fills the name label and food text from preferences. The food panel is switched on only when
     * a food id is stored; otherwise the visibilities stay as the layout or an earlier call left
     * them.
     */
    private void setupFood() {
        SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
        long id = sp.getLong("dog_food_id", -1);
        mChangeFood = findViewById(R.id.btn_change_food);
        mRootEat = findViewById(R.id.root_btn);
        mTextDefault = (TextView) findViewById(R.id.text_default);
        mRootFood = findViewById(R.id.root_food);
        TextView textName = (TextView) mRootFood.findViewById(R.id.text_name);
        mTextFood = (TextView) findViewById(R.id.text_food);

        String dogName = sp.getString("dog_name", "");
        textName.setText(dogName + "在吃：");
        String dogFoodName = sp.getString("dog_food_name", "");
        mTextFood.setText(dogFoodName);

        mFoodImage = (ImageView) findViewById(R.id.image_dog_food);

        if (id != -1) {
            mChangeFood.setVisibility(View.INVISIBLE);
            mRootEat.setVisibility(View.VISIBLE);
            mTextDefault.setVisibility(View.INVISIBLE);
            mRootFood.setVisibility(View.VISIBLE);
            mFoodImage.setImageResource(R.drawable.dog_food_default);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so a food saved into preferences by another screen while this
        // one was paused shows up on return.
        setupFood();

        if (!TextUtils.isEmpty(getDogName())) {
            TextView textChangeFood = (TextView) findViewById(R.id.btn_change_food);
            textChangeFood.setText(
                    getDogName() + "在吃啥？健康吗？" + " >");
        }

        // A new thread is started on each resume because the network call must not run on the UI
        // thread.
        new Thread(mGetDogFoodCountRunnable).start();
    }

    private void changeFood() {
        Intent intent = new Intent(this, DogBrandChooseActivity.class);
        startActivity(intent);
    }

    private void viewSameDogFood() {
        Intent intent = new Intent(this, SeeDogFoodActivity.class);
        intent.putExtra(SeeDogFoodActivity.PARAM_DOG_TYPE, SeeDogFoodActivity.DOG_TYPE_SAME);
        startActivity(intent);
    }

    private void viewOtherDogFood() {
        Intent intent = new Intent(this, SeeDogFoodActivity.class);
        intent.putExtra(SeeDogFoodActivity.PARAM_DOG_TYPE, SeeDogFoodActivity.DOG_TYPE_OTHER);
        startActivity(intent);
    }

    Runnable mGetDogFoodCountRunnable = new Runnable() {

        @Override
        public void run() {
            // The activity may have been closed between onResume and the thread starting;
            // returning then skips a request whose result nobody would see.
            if (isFinishing()) {
                return;
            }
            SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
            long id = sp.getLong("dog_food_id", -1);
            // Without a stored food there is nothing to count, and the button text is left as it
            // is.
            if (id == -1) {
                return;
            }

            DogCountHttpResult result = NetworkUtils.getDogFoodEatCount(id);
            if (HttpResult.isFailed(result)) {
                // runs on a worker thread, so the toast goes to the UI thread
                mBtnFedList.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.network_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // The count is copied into a final local so the posted Runnable can capture it.
                final int count = result.count;
                mBtnFedList.post(new Runnable() {

                    @Override
                    public void run() {
                        mBtnFedList.setText(count + "个在吃");
                    }
                });
            }
        }
    };
}
