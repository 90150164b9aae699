/*
 * Shows one dog's profile: a list header with portrait, name, breed, age, background picture, a
 * star button and a strip of visitor avatars, above a grid of the dog's works three per row that
 * is fetched page by page. The dog comes from the PARAM_DOG_UUID extra. When it matches the user's
 * own UUID the screen is in self mode, with settings shown, the locally saved portrait and
 * background, and taps that change the background or open dog setup; otherwise it reports a visit
 * and lets the user star the dog. LoadDogProfileTask fetches both the profile and page mPage of
 * works, and mPage is moved by loadMore and by that task's failure path. A new background goes
 * through onActivityResult, is written to the profile_bg file and is uploaded from there.
 */
package com.talmemex.haogougou.fasion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.ChoosePicDialog;
import com.talmemex.haogougou.dialogs.ChoosePicUtils;
import com.talmemex.haogougou.dialogs.DogProfileSetupDialog;
import com.talmemex.haogougou.home.DogSetupActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DogProfileEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.LiveWorkListEntity;
import com.talmemex.haogougou.settings.SettingsActivity;
import com.talmemex.haogougou.spen.SpenImageEditorActivity;
import com.talmemex.haogougou.spen.SpenUtils;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ProfileActivity extends BaseActivity {

    public static final String PARAM_DOG_UUID = "PARAM_DOG_UUID";
    public static final String PARAM_DOG_NAME = "PARAM_DOG_NAME";
    /**
     * A multiple of three, so each full page fills exactly seven grid rows.
     */
    private static final int PAGE_SIZE = 21;

    ListView mListView;
    FasionDetailAdapter mFasionDetailAdapter;
    TextView mTextName, mTextBreed, mTextAge;
    ImageDownloader mImageDownloader, mImageDownloaderDefault, mImageDownloaderBackground;
    ImageView mPortraitImage, mBackgroundImage, mStarImage;
    TextView mTitleText;

    /**
     * One-based page of works last requested; page 1 replaces mWorks, higher pages append to it.
     */
    private int mPage = 1;

    /**
     * Null while no load-more footer is attached; LoadDogProfileTask uses it to add the footer at
     * most once and to remove it.
     */
    View mFooter;
    /**
     * Whether the current user has starred this dog, taken from the loaded profile and flipped by
     * StarTask on success.
     */
    private boolean mIsStar;
    private String mDogUUID;
    private boolean mIsSelf;

    List<LiveWorkListEntity.LiveWorkEntity> mWorks;

    /**
     * Opens another profile for the visitor avatar tapped; setupImageBitmap stores that visitor's
     * uuid as the view tag.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uuid = (String) v.getTag();
            Intent intent = new Intent(ProfileActivity.this, ProfileActivity.class);
            intent.putExtra(PARAM_DOG_UUID, uuid);
            startActivity(intent);
        }
    };

    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_profile);

        mTitleText = (TextView) findViewById(R.id.title);
        // The title stays empty until the name extra, or later the loaded profile name, fills it.
        mTitleText.setText("");
        mWorks = Lists.newArrayList();
        // Three downloaders with different placeholders: work_bg for grid pictures, profile_bg for
        // the background, and none for avatars and the portrait.
        mImageDownloaderDefault = new ImageDownloader(R.drawable.work_bg);
        mImageDownloader = new ImageDownloader();
        mImageDownloaderBackground = new ImageDownloader(R.drawable.profile_bg);

        mListView = (ListView) findViewById(R.id.listview);


        mFasionDetailAdapter = new FasionDetailAdapter();
        View header = getLayoutInflater().inflate(R.layout.header_profile, mListView, false);
        ImageView portraitImage = (ImageView) header.findViewById(R.id.image_portrait);

        // A default portrait is shown at once, cut to a circle; the decoded source is recycled
        // after the circle version is set.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.photo_bg);
        portraitImage.setImageBitmap(CircleBitmapMaker.getCircleBitmap(
                getApplicationContext(), bitmap));
        bitmap.recycle();

        mTextName = (TextView) header.findViewById(R.id.text_name);
        mTextBreed = (TextView) header.findViewById(R.id.text_breed);
        mTextAge = (TextView) header.findViewById(R.id.text_age);
        mBackgroundImage = (ImageView) header.findViewById(R.id.image_profile_bg);
        mPortraitImage = portraitImage;
        mStarImage = (ImageView) header.findViewById(R.id.image_star);

        // The header is added before setAdapter and is not selectable; the adapter's positions
        // count rows of works only.
        mListView.addHeaderView(header, null, false);

        mListView.setAdapter(mFasionDetailAdapter);

        mDogUUID = getIntent().getStringExtra(PARAM_DOG_UUID);
        String name = getIntent().getStringExtra(PARAM_DOG_NAME);
        if (!TextUtils.isEmpty(name)) {
            mTitleText.setText(name);
        }

        new LoadDogProfileTask(this).execute();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView settings = (ImageView) findViewById(R.id.btn_settings);

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, SettingsActivity.class));
            }
        });

        // Another dog's profile: the visit is reported on a separate thread whose result is
        // ignored, settings are hidden and the star toggles through StarTask.
        if (!mDogUUID.equals(NetworkUtils.getUUID())) {
            new GuestThread().start();
            settings.setVisibility(View.GONE);
            mStarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StarTask(ProfileActivity.this).execute();
                }
            });
        } else {
            // Own profile: the star is always shown filled, and the portrait and background saved
            // on this device are shown if their files decode; a missing file leaves the defaults.
            mStarImage.setImageResource(R.drawable.profile_love_a);
            mIsSelf = true;

            String path = FileUtils.getPortraitFile(getApplicationContext()).getAbsolutePath();
            Bitmap saved = BitmapFactory.decodeFile(path);
            if (saved != null) {
                portraitImage.setImageBitmap(
                        CircleBitmapMaker.getCircleBitmap(
                                getApplicationContext(),
                                saved
                        )
                );
                saved.recycle();
            }

            // The same profile_bg file that onActivityResult writes and UploadProfileTask uploads.
            saved = BitmapFactory.decodeFile(new File(
                    FileUtils.getExternPictureDirectory(getApplicationContext()),
                    "profile_bg"
            ).getAbsolutePath());
            if (saved != null) {
                mBackgroundImage.setImageBitmap(saved);
            }


            mBackgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the dog profile is set up, a tap asks for that setup instead of
                    // offering a new background picture.
                    if (!Utils.isProfileSetup(getApplicationContext())) {
                        DogProfileSetupDialog.newDogProfileSetupDialog().show(
                                getSupportFragmentManager(),
                                null
                        );
                    } else {
                        ChoosePicDialog choosePicDialog = new ChoosePicDialog("更换头像背景");
                        choosePicDialog.show(
                                getSupportFragmentManager(),
                                ChoosePicDialog.class.getSimpleName()
                        );
                    }
                }
            });

            mPortraitImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ProfileActivity.this, DogSetupActivity.class));
                }
            });


        }
    }

    /**
     * Filled star for the user's own dog or a starred dog, outline otherwise.
     */
    private void setupStar() {
        if (mIsSelf) {
            mStarImage.setImageResource(R.drawable.profile_love_a);
        } else if (mIsStar) {
            mStarImage.setImageResource(R.drawable.profile_love_a);
        } else {
            mStarImage.setImageResource(R.drawable.profile_love);
        }
    }

    /**
     * The page is raised before the task starts, since the task reads mPage in the background;
     * LoadDogProfileTask lowers it again if the load fails.
     */
    private void loadMore() {
        mPage++;
        new LoadDogProfileTask(this).execute();
    }

    /**
     * The i-th visitor goes into the i-th child of root_images, which is made visible, clickable
     * and tagged with that visitor's uuid; children past the number of visitors are left
     * untouched.
     */
    private void setupImageBitmap(List<DogProfileEntity.GuestEntity> items) {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.root_images);
        int i = 0;
        for (DogProfileEntity.GuestEntity entity : items) {
            ImageView imageView = (ImageView) viewGroup.getChildAt(i);
            imageView.setTag(entity.uuid);
            imageView.setOnClickListener(listener);
            imageView.setClickable(true);
            imageView.setVisibility(View.VISIBLE);
            mImageDownloader.download("https://api.petsite.example:8080" + entity.dogPicUrl, imageView);
            i++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera photo leads to a crop. A picked or cropped picture either goes to the S Pen
        // editor, which returns with REQUEST_TYPE_SPEN, or is used as it is.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case ChoosePicDialog.REQUEST_TYPE_CAMERA:

                    ChoosePicUtils.doCropPhoto(this);
                    break;
                case ChoosePicDialog.REQUEST_TYPE_FILE:
                case ChoosePicDialog.REQUEST_TYPE_CROP:
                    if (SpenUtils.isSPenSupported(getApplicationContext())) {
                        bitmap = data.getParcelableExtra("data");
                        Intent intent = new Intent(this,
                                SpenImageEditorActivity.class);
                        intent.putExtra("data", bitmap);
                        startActivityForResult(intent, ChoosePicDialog.REQUEST_TYPE_SPEN);
                        // The break sits inside the if, so without S Pen the code falls through to
                        // case REQUEST_TYPE_SPEN.
                        break;
                    }
                    // without S Pen support the picture is used as it is
                case ChoosePicDialog.REQUEST_TYPE_SPEN:

                    // Both the S Pen editor result and, without S Pen, the picked or cropped
                    // result carry the picture in the "data" extra.
                    bitmap = data.getParcelableExtra("data");
                    mBackgroundImage.setImageBitmap(bitmap);

                    try {
                        // Each new picture overwrites the single profile_bg file at full JPEG
                        // quality.
                        FileOutputStream out = new FileOutputStream(
                                new File(
                                        FileUtils.getExternPictureDirectory(getApplicationContext()),
                                        "profile_bg"
                                )
                        );
                        bitmap.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                out
                        );
                        // The stream is closed before the upload starts, so the task reads the
                        // complete picture.
                        out.close();

                        // The upload runs in the background and reads the file written above.
                        new UploadProfileTask(this).execute();
                    } catch (IOException e) {
                        // If the write fails, nothing is uploaded and the user is told; the image
                        // is still shown on screen.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "背景图片保存失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
            }
        }
    }

    /**
     * Turns the flat mWorks list into rows of three pictures; a tap on a picture opens that work.
     */
    class FasionDetailAdapter extends BaseAdapter implements View.OnClickListener {

        // each row shows three works
        @Override
        public int getCount() {
            // For example, 7 works give 7 / 3 = 2 full rows plus 1 partial row, so 3; no works
            // give 0 rows.
            int size = mWorks.size();
            int results = size % 3 == 0 ? 0 : 1;
            return size / 3 + results;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_fasion_dog_pic, parent, false);
            }

            ImageView pic0 = (ImageView) convertView.findViewById(R.id.pic_0);
            ImageView pic1 = (ImageView) convertView.findViewById(R.id.pic_1);
            ImageView pic2 = (ImageView) convertView.findViewById(R.id.pic_2);

            // Listeners are set on each bind; the adapter itself handles the click and finds the
            // work through the view tag.
            pic0.setOnClickListener(this);
            pic1.setOnClickListener(this);
            pic2.setOnClickListener(this);

            // Row p holds works 3p, 3p+1 and 3p+2. A slot past the end is hidden but keeps its
            // space, and its tag is cleared so a recycled view cannot open an old work: with 7
            // works, row 2 shows work 6 and hides slots 1 and 2.
            if (position * 3 < mWorks.size()) {
                pic0.setVisibility(View.VISIBLE);
                mImageDownloaderDefault.download("https://api.petsite.example:8080" + mWorks.get(position * 3).workPicUrl, pic0);
                pic0.setTag(mWorks.get(position * 3));
            } else {
                pic0.setVisibility(View.INVISIBLE);
                pic0.setTag(null);
            }

            if ((position * 3 + 1) < mWorks.size()) {
                pic1.setVisibility(View.VISIBLE);
                mImageDownloaderDefault.download("https://api.petsite.example:8080" + mWorks.get(position * 3 + 1).workPicUrl, pic1);
                pic1.setTag(mWorks.get(position * 3 + 1));
            } else {
                pic1.setTag(null);
                pic1.setVisibility(View.INVISIBLE);
            }

            if ((position * 3 + 2) < mWorks.size()) {
                pic2.setVisibility(View.VISIBLE);
                mImageDownloaderDefault.download("https://api.petsite.example:8080" + mWorks.get(position * 3 + 2).workPicUrl, pic2);
                pic2.setTag(mWorks.get(position * 3 + 2));
            } else {
                pic2.setTag(null);
                pic2.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag is the work set in getView, or null for an empty slot, which is ignored.
            LiveWorkListEntity.LiveWorkEntity liveWorkEntity = (LiveWorkListEntity.LiveWorkEntity) v.getTag();
            if (liveWorkEntity != null) {
                Intent intent = new Intent(ProfileActivity.this, FasionEventActivity.class);
                intent.putExtra("PARAM_WORK_ID", liveWorkEntity.workId);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches the profile and the current page of works one after the other in the background and
     * keeps both results in fields for onPostExecute.
     */
    class LoadDogProfileTask extends LoadingTask<Void, Void> {
        HttpResult.DogProfileResult mDogProfileResult;
        HttpResult.LiveWorkListResult mLiveWorkListResult;

        public LoadDogProfileTask(Context context) {
            super(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            mDogProfileResult = NetworkUtils.getDogProfile(mDogUUID);
            mLiveWorkListResult = NetworkUtils.getDogWorkList(mDogUUID, mPage, PAGE_SIZE);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (HttpResult.isFailed(mDogProfileResult)
                    || HttpResult.isFailed(mLiveWorkListResult)) {
                // On any failure nothing is shown and no message appears. A failed next page is
                // asked for again on the next tap of the footer.
                if (mPage > 1) {
                    mPage--;
                }
                return;
            }

            // A fresh load of page 1 replaces the works; later pages are appended below them.
            if (mPage == 1) {
                mWorks.clear();
            }
            // The footer is shown while more pages remain: with totalPage 3 it stays after pages 1
            // and 2 and is removed after page 3.
            if (mPage < mLiveWorkListResult.data.totalPage) {
                if (mFooter == null) {
                    mFooter = getLayoutInflater().inflate(R.layout.bottom_load_more, mListView, false);
                    mListView.addFooterView(mFooter, null, false);
                    mFooter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }
            } else {
                if (mFooter != null) {
                    mListView.removeFooterView(mFooter);
                    mFooter = null;
                }
            }
            // Works are appended after the footer is settled, and then the adapter is told to
            // redraw the grid.
            mWorks.addAll(mLiveWorkListResult.data.mItems);
            mFasionDetailAdapter.notifyDataSetChanged();

            // The header is refreshed from the profile on every successful load, including
            // load-more pages.
            DogProfileEntity dogProfileEntity = mDogProfileResult.data;
            mTextName.setText(dogProfileEntity.dogName);
            mTextBreed.setText(dogProfileEntity.dogBreed);
            mTextAge.setText(Utils.getAge(dogProfileEntity.dogBirthday));
            // mIsStar is read from the server here, so setupStar below reflects it.
            mIsStar = dogProfileEntity.isCollected;
            mTitleText.setText(dogProfileEntity.dogName);

            setupImageBitmap(dogProfileEntity.items);
            setupStar();


            // Server pictures are loaded only when a URL is given, so empty URLs keep the default
            // or locally saved images; the path is appended to a fixed server prefix.
            if (!TextUtils.isEmpty(dogProfileEntity.picBackgroundUrl)) {
                mImageDownloaderBackground.download(
                        "https://api.petsite.example:8080" +
                                dogProfileEntity.picBackgroundUrl,
                        mBackgroundImage
                );
            }

            if (!TextUtils.isEmpty(dogProfileEntity.picUrl)) {
                mImageDownloader.downloadWithCircle(
                        "https://api.petsite.example:8080" + dogProfileEntity.picUrl,
                        mPortraitImage
                );
            }
        }
    }

    /**
     * Toggles the star on the server and flips mIsStar only after the request succeeds.
     */
    class StarTask extends LoadingTask<Void, HttpResult.StringResult> {

        public StarTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... params) {
            // Sends 1 to star a dog that is not starred yet, and 0 to unstar it.
            int isStar = 0;
            if (!mIsStar) {
                isStar = 1;
            }
            return NetworkUtils.starDogProfile(mDogUUID, isStar);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                mIsStar = !mIsStar;
                setupStar();
            }
        }
    }

    /**
     * Uploads the profile_bg file written in onActivityResult; a result other than 0 counts as
     * failure and shows a toast.
     */
    class UploadProfileTask extends LoadingTask<Void, Integer> {

        public UploadProfileTask(Context context) {
            super(context);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return NetworkUtils.setupDogProfileBg(
                    new File(FileUtils.getExternPictureDirectory(getApplicationContext()), "profile_bg")
            );
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != 0) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports the visit to this dog's profile; it runs once per opening of another dog's profile,
     * and its outcome is not checked.
     */
    class GuestThread extends Thread {
        @Override
        public void run() {
            NetworkUtils.createGuest(mDogUUID);
        }
    }
}
