/*
 * Home screen fragment that shows the owner's portrait, six circular tiles for nearby dogs, and
 * links to dog setup, search and the full nearby list. onActivityCreated fills the six
 * TagImageViews with a placeholder and gives them preview listeners. startFindDog then fetches up
 * to six nearby dogs on a background thread and posts each tile update to the UI thread through
 * mHandler; each update replaces that tile's click listener with one that opens the dog's profile.
 * SPenEventLibrary hover listeners show a preview of the portrait or a tile. A local broadcast
 * receiver, registered only between onResume and onPause, toggles the portrait's tag icon.
 */
package com.talmemex.haogougou.zhoubian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.home.DogSetupActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.ZhoubianDogListEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.widgets.TagImageView;
import com.samsung.spen.lib.input.SPenEventLibrary;

import java.util.List;

public class ZhoubianFragment extends BaseFragment implements View.OnClickListener {

    ImageDownloader mImageDownloader;
    /**
     * Bound to the looper of the thread that creates the fragment. The runnables posted from
     * startFindDog's worker thread rely on it to touch views on the UI thread.
     */
    Handler mHandler = new Handler();

    private ImageView mImagePortrait;

    ImageView mImageSpen;

    /**
     * Uncropped portrait kept for the hover preview; it stays null until setPortrait decodes a
     * portrait file.
     */
    Bitmap mPortraitBitmap;

    Bitmap mSmallBitmap;

    private ImageView mPortraitTag;

    /**
     * Listens for local broadcasts and shows or hides the portrait's tag icon.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // GOOUT shows the tag and BACK hides it. The filter built in onResume admits only
            // these two actions.
            if (intent.getAction().equals("ACTION_SENSOR_BACK")) {
                mPortraitTag.setVisibility(View.INVISIBLE);
            } else if (intent.getAction().equals("ACTION_SENSOR_GOOUT")) {
                mPortraitTag.setVisibility(View.VISIBLE);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhoubian, container, false);
    }

    /**
     * Slots are assigned by setupDog0 through setupDog5. Both the loop at the end of
     * onActivityCreated and the runnables from startFindDog index into this array, so the setup
     * calls must run first.
     */
    TagImageView[] images = new TagImageView[6];

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.btn_zhoubian).setOnClickListener(this);

        mImagePortrait = (ImageView) findViewById(R.id.image_portrait);
        mPortraitTag = (ImageView) findViewById(R.id.image_portrait_tag);
        // The tag starts hidden until a GOOUT broadcast arrives.
        mPortraitTag.setVisibility(View.INVISIBLE);
        findViewById(R.id.search_text).setOnClickListener(this);
        mImageSpen = (ImageView) findViewById(R.id.image_spen_right);
        setupDog0();
        setupDog1();
        setupDog2();
        setupDog3();
        setupDog4();
        setupDog5();
        mImageDownloader = new ImageDownloader();

        // The worker thread starts here, but its posted runnables can only run after
        // onActivityCreated returns on the UI thread. So the preview click listeners set in the
        // loop below are in place first, and the fetched dogs' profile listeners then replace
        // them.
        startFindDog();

        // Pen hover over the portrait drives the activity's shared preview image, not this
        // fragment's mImageSpen.
        new SPenEventLibrary().setSPenHoverListener(mImagePortrait,
                new com.samsung.spensdk.applistener.SPenHoverListener() {

                    @Override
                    public void onHoverButtonUp(View view, MotionEvent event) {
                    }

                    @Override
                    public boolean onHover(View view, MotionEvent hoverEvent) {
                        // Enter shows the full uncropped portrait; exit removes the preview with
                        // GONE. If no portrait was loaded, mPortraitBitmap is null and the preview
                        // shows no image.
                        if (hoverEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                            ImageView image = ((DogMainActivity) getActivity()).getSpenImage();
                            image.setImageBitmap(mPortraitBitmap);
                            image.setVisibility(View.VISIBLE);
                        } else if (hoverEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                            ((DogMainActivity) getActivity()).getSpenImage()
                                    .setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public void onHoverButtonDown(View view,
                            MotionEvent hoverEvent) {
                    }
                });
        // Gives each tile a tap preview and a hover preview that both copy its current drawable
        // into mImageSpen.
        for (int i = 0; i < images.length; i++) {
            images[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the drawable at tap time, so after a download finishes the preview
                    // shows the dog's picture rather than the placeholder.
                    mImageSpen.setImageDrawable(((ImageView) v).getDrawable());
                    mImageSpen.setAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.spen_anim));
                    mImageSpen.setVisibility(View.VISIBLE);
                }
            });

            new SPenEventLibrary()
                    .setSPenHoverListener(
                            images[i],
                            new com.samsung.spensdk.applistener.SPenHoverListener() {

                                @Override
                                public void onHoverButtonUp(View view, MotionEvent event) {
                                }

                                @Override
                                public boolean onHover(View view,
                                        MotionEvent hoverEvent) {
                                    // Same preview as a tap while the pen hovers; leaving hides it
                                    // with GONE.
                                    if (hoverEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                                        mImageSpen
                                                .setImageDrawable(((ImageView) view)
                                                        .getDrawable());
                                        mImageSpen
                                                .setAnimation(AnimationUtils
                                                        .loadAnimation(
                                                                getApplicationContext(),
                                                                R.anim.spen_anim));
                                        mImageSpen.setVisibility(View.VISIBLE);
                                    } else if (hoverEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                                        mImageSpen.setVisibility(View.GONE);
                                    }
                                    return true;
                                }

                                @Override
                                public void onHoverButtonDown(View view,
                                        MotionEvent hoverEvent) {
                                }
                            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
                mBroadcast);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the portrait file on every resume, so a file written while the fragment was
        // paused shows on return.
        setPortrait();
        IntentFilter filter = new IntentFilter("ACTION_SENSOR_GOOUT");
        filter.addAction("ACTION_SENSOR_BACK");
        // Registered after setPortrait, so the receiver starts working only once the portrait
        // views are set up.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mBroadcast, filter);
    }

    private void postLive() {
        new Thread() {
            public void run() {
                NetworkUtils.createWork(0L, "我出去刚遛弯", null);
            }
        }.start();
    }

    public void setPortrait() {
        // The portrait listener is set on each resume as well as from the switch in onClick, and
        // it routes to setupDoggy.
        mImagePortrait.setOnClickListener(this);
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getPortraitFile(
                mContext).getAbsolutePath());
        // When the file is missing or can't be decoded, the shown image and mPortraitBitmap keep
        // their previous values.
        if (bitmap != null) {
            // The circle-cropped copy is displayed, and the original is kept for the hover
            // preview.
            Bitmap dest = CircleBitmapMaker.getCircleBitmap(mContext, bitmap);
            mImagePortrait.setImageBitmap(dest);
            mPortraitBitmap = bitmap;
        }
    }

    private void setupDoggy() {
        Intent i = new Intent(mContext, DogSetupActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the portrait, the search text and the nearby button; any other view
        // id is ignored.
        switch (v.getId()) {
            case R.id.image_portrait:
                setupDoggy();
                break;
            case R.id.search_text:
                startSearch();
                break;
            case R.id.btn_zhoubian:
                onZhoubian();
                break;
            default:
                break;
        }
    }

    private void startSearch() {
        // Adds the search fragment over the activity's whole content view and puts it on the back
        // stack, so Back removes it and returns here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DogSearchFragment fragment = new DogSearchFragment();
        ft.add(android.R.id.content, fragment, DogSearchFragment.class
                .getSimpleName());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Each setupDogN binds slot N to its layout view and shows a circular placeholder made from
     * the same drawable. The decoded source bitmap is recycled once CircleBitmapMaker has
     * returned.
     */
    private void setupDog0() {
        images[0] = (TagImageView) findViewById(R.id.view0);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_dog_heard);
        images[0].setImageBitmap(CircleBitmapMaker.getCircleBitmap(mContext,
                bitmap));
        bitmap.recycle();
    }

    private void setupDog1() {
        images[1] = (TagImageView) findViewById(R.id.view1);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_dog_heard);
        images[1].setImageBitmap(CircleBitmapMaker.getCircleBitmap(mContext,
                bitmap));
        bitmap.recycle();
    }

    private void setupDog2() {
        images[2] = (TagImageView) findViewById(R.id.view2);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_dog_heard);
        images[2].setImageBitmap(CircleBitmapMaker.getCircleBitmap(mContext,
                bitmap));
        bitmap.recycle();
    }

    private void setupDog3() {
        images[3] = (TagImageView) findViewById(R.id.view3);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_dog_heard);
        images[3].setImageBitmap(CircleBitmapMaker.getCircleBitmap(mContext,
                bitmap));
        bitmap.recycle();
    }

    private void setupDog4() {
        images[4] = (TagImageView) findViewById(R.id.view4);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_dog_heard);
        images[4].setImageBitmap(CircleBitmapMaker.getCircleBitmap(mContext,
                bitmap));
        bitmap.recycle();
    }

    private void setupDog5() {
        images[5] = (TagImageView) findViewById(R.id.view5);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_dog_heard);
        images[5].setImageBitmap(CircleBitmapMaker.getCircleBitmap(mContext,
                bitmap));
        bitmap.recycle();
    }

    /**
     * Opens the full nearby list, which fetches a larger page on its own.
     */
    private void onZhoubian() {
        Intent i = new Intent(mContext, ZhoubianDogActivity.class);
        startActivity(i);
    }
    
    private void startFindDog() {
        new Thread() {
            public void run() {
                // Asks for page 1 with 6 entries, one per tile. A failed result returns quietly
                // and leaves the placeholders and preview listeners in place.
                HttpResult.GetZhoubianDogListResult result = NetworkUtils
                        .getZhoubianDogListResult(getLatitude(),
                                getLongitude(), 1, 6);
                if (HttpResult.isFailed(result)) {
                    return;
                }
                final List<ZhoubianDogListEntity.ZhoubianDogEntity> entities = result.data.items;
                for (int i = 0; i < entities.size(); i++) {
                    // j is a final copy of i, so each posted runnable reads its own entry and
                    // tile.
                    final int j = i;
                    // views must be updated on the UI thread
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The picture path is appended to a fixed server base and drawn into
                            // the tile through the downloader's circle variant.
                            mImageDownloader
                                    .downloadWithCircle(
                                            "https://www.dogmap.example:8080" + entities.get(j).pic_url,
                                            images[j]);
                            // The tile's tag is shown unless status_code is exactly "HOME"; a null
                            // status also shows it.
                            images[j]
                                    .setHasTag(!"HOME"
                                            .equals(entities.get(j).status_code));
                            // Stores the uuid on the view so the click handler can read it back.
                            images[j].setTag(entities.get(j).uuid);
                            images[j].setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String uuid = (String) v.getTag();
                                    // A tile whose dog has an empty or null uuid ignores taps.
                                    if (TextUtils.isEmpty(uuid)) {
                                        return;
                                    }
                                    Intent intent = new Intent(
                                            mContext,
                                            ProfileActivity.class);
                                    intent.putExtra(
                                            "PARAM_DOG_NAME",
                                            entities.get(j).name);
                                    intent.putExtra(
                                            "PARAM_DOG_UUID",
                                            entities.get(j).uuid);
                                    startActivity(intent);
                                }

                            });
                        }
                    });
                }
            };
        }.start();
    }
}
