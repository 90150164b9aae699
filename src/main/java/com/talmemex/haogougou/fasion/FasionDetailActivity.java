/*
 * Shows one fashion topic: a header picture, a tab group, and a list of submitted works three to a
 * row, with the topic rules under a third tab. LoadThemeTask fetches the rule entity and then one
 * page of works; its result feeds the header picture, the like state, the footer for more pages
 * and the shared mWorkEntities list that FasionDetailAdapter reads. Tab changes and the footer
 * change mType and mPage before starting a new load, so those two fields must be set before any
 * LoadThemeTask runs. The camera button leads through picture choice, optional S Pen editing and
 * CreateWorkActivity, after which page 1 is reloaded.
 */
package com.talmemex.haogougou.fasion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.ChoosePicDialog;
import com.talmemex.haogougou.dialogs.ChoosePicUtils;
import com.talmemex.haogougou.dialogs.DogProfileSetupDialog;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.FasionThemeDetailEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.RuleEntity;
import com.talmemex.haogougou.spen.SpenImageEditorActivity;
import com.talmemex.haogougou.spen.SpenUtils;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.DetailLinearLayout;
import com.talmemex.haogougou.widgets.LoveImageView;
import com.google.api.client.util.Lists;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.Days;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class FasionDetailActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Intent extra keys read in onCreate; onActivityResult passes the same literal keys on to
     * CreateWorkActivity.
     */
    public static final String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";
    public static final String PARAM_TOPIC_NAME = "PARAM_TOPIC_NAME";

    /**
     * List modes: the first two pick the server sort order, while TYPE_DETAIL swaps the grid for a
     * single rule description row.
     */
    static final int TYPE_HOT = 0;
    static final int TYPE_LATEST = 1;
    static final int TYPE_DETAIL = 2;

    /**
     * Page size sent to the server; 21 is a multiple of three, so a full page fills exactly seven
     * grid rows.
     */
    static final int SIZE = 21;

    /**
     * One-based page index; resets to 1 are done by setting 0 and calling loadMore, which
     * increments before loading.
     */
    int mPage = 1;

    int mType = TYPE_LATEST;

    String mTopicName;

    /**
     * Base popup size in pixels (160 dp) for the S Pen hover preview, computed in onCreate.
     */
    private int mOriginalWidth;

    private int mOriginalHeight;

    ListView mListView;

    ImageView mImageTitle;

    /**
     * Header area last touched (0, 1 or 2), set by onTouch just before the header click listener
     * reads it.
     */
    private int mIndex = 0;

    ImageDownloader mImageDownloader;

    ImageDownloader mImageDownloaderDefault;

    HttpResult.FasionThemeDetailResult mFasionThemeDetailResult;

    /**
     * Load-more footer, kept non-null only while it is attached to the list.
     */
    View mFooter;

    long mTopicId;

    /**
     * Works from every page loaded so far, cleared when page 1 arrives.
     */
    List<FasionThemeDetailEntity.WorkEntity> mWorkEntities;

    FasionDetailAdapter mFasionDetailAdapter;

    ImageView mImageSpen;

    /**
     * Start scale of the hover popup, the ratio of thumbnail width to the base popup width.
     */
    private float mScale;

    static final int REQUEST_CREATE_WORK = 2000;

    RuleEntity mRuleEntity;

    LoadThemeTask mLoadThemeTask;

    private boolean mIsLike;

    private int mLikeCount;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        // The header is added before setAdapter because older ListView versions reject header
        // views added after an adapter is set; it is marked not selectable so it gets no list
        // selection.
        super.onCreate(savedBundleInstance);

        setContentView(R.layout.activity_fasion_detail);

        TextView textView = (TextView) findViewById(R.id.title);
        mTopicName = getIntent().getStringExtra(PARAM_TOPIC_NAME);
        textView.setText(mTopicName);
        mTopicId = getIntent().getLongExtra(PARAM_TOPIC_ID, 0L);

        // The grid downloader carries a placeholder drawable, while the header picture uses a
        // downloader without one.
        mImageDownloaderDefault = new ImageDownloader(R.drawable.work_bg);
        mImageDownloader = new ImageDownloader();
        mWorkEntities = Lists.newArrayList();
        mFasionDetailAdapter = new FasionDetailAdapter();

        ListView listView = mListView = (ListView) findViewById(R.id.list);
        View headerView = getLayoutInflater().inflate(R.layout.header_item_fasion_detail_new, listView, false);

        RadioGroup radioGroup = (RadioGroup) headerView.findViewById(R.id.radio_fasion);
        radioGroup.setOnCheckedChangeListener(this);

        listView.addHeaderView(headerView, null, false);
        headerView.findViewById(R.id.image_theme).setOnTouchListener(this);
        headerView.findViewById(R.id.image_theme).setOnClickListener(mOnHeaderViewClickListener);

        mImageTitle = (ImageView) headerView.findViewById(R.id.image_theme);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);

        listView.setAdapter(mFasionDetailAdapter);

        mLoadThemeTask = new LoadThemeTask(this);
        mLoadThemeTask.execute();

        DogEventUtils.onEvent(getApplicationContext(), "DOG_THEME_DETAIL_ANDROID");

        mImageSpen = (ImageView) findViewById(R.id.image_spen);
        // Rounded dp-to-pixel conversion; at density 2.0 this gives (int)(320 + 0.5) = 320 pixels.
        mOriginalWidth = mOriginalHeight = (int) (160 * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void loadMore() {
        // Advances the page and loads it; LoadThemeTask reads mPage and mType when it runs in the
        // background.
        ++mPage;
        new LoadThemeTask(FasionDetailActivity.this).execute();
    }

    private void updateImageTitle() {
        FasionThemeDetailEntity entity = mFasionThemeDetailResult.data;
        String picUrl = entity.topicPicUrl;

        // For a topic with status 2 the result picture replaces the topic picture when one is
        // present; the same condition enables the header click in mOnHeaderViewClickListener.
        if (entity.status == 2) {
            if (!TextUtils.isEmpty(entity.topic_result_pic_url)) {
                picUrl = entity.topic_result_pic_url;
            }
        }
        mImageDownloader.download("https://api.dogshow.example:8080" + picUrl, mImageTitle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_camera:
                // Creating a work needs a set-up dog profile; without one the setup dialog is
                // shown and the picture flow does not start.
                if (!Utils.isProfileSetup(getApplicationContext())) {
                    DogProfileSetupDialog.newDogProfileSetupDialog().
                            show(getSupportFragmentManager(), DogProfileSetupDialog.class.getSimpleName());
                    break;
                }
                onCamera();
                break;
            // Any view with this id that routes its clicks here sends a like or unlike request
            // through LikeTask.
            case R.id.image_like:
                onLike();
                break;
            default:
                break;
        }
    }

    private void onLike() {
        new LikeTask(this).execute();
    }

    private void onCamera() {
        ChoosePicDialog dialog = new ChoosePicDialog();
        dialog.show(getSupportFragmentManager(), ChoosePicDialog.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ChoosePicDialog.REQUEST_TYPE_CAMERA:
                    // A camera shot is cropped first; the crop result comes back here as
                    // REQUEST_TYPE_CROP.
                    ChoosePicUtils.doCropPhoto(this);
                    return;
                case ChoosePicDialog.REQUEST_TYPE_FILE:
                // Without S Pen support, a picked or cropped picture falls through and opens
                // CreateWorkActivity with its extras directly; with support the picture first
                // goes through the editor, whose result returns here as REQUEST_TYPE_SPEN.
                case ChoosePicDialog.REQUEST_TYPE_CROP:
                    if (SpenUtils.isSPenSupported(getApplicationContext())) {
                        // The picked picture travels as a Bitmap in the "data" extra to the S Pen
                        // editor.
                        Bitmap bitmap = data.getParcelableExtra("data");
                        Intent i = new Intent(this, SpenImageEditorActivity.class);
                        i.putExtra("data", bitmap);
                        startActivityForResult(i, ChoosePicDialog.REQUEST_TYPE_SPEN);
                        return;
                    }
                case ChoosePicDialog.REQUEST_TYPE_SPEN:
                    Intent startIntent = new Intent(this, CreateWorkActivity.class);
                    // All extras of the incoming result are copied, so the picture reaches
                    // CreateWorkActivity in the same extras it arrived with, plus the topic id and
                    // name.
                    startIntent.putExtras(data);
                    startIntent.putExtra("PARAM_TOPIC_ID", mTopicId);
                    startIntent.putExtra("PARAM_TOPIC_NAME", mTopicName);
                    startActivityForResult(startIntent, REQUEST_CREATE_WORK);
                    return;
                case REQUEST_CREATE_WORK :
                    // After a new work is created, page 1 is reloaded in the current mode so the
                    // list restarts with fresh server data.
                    mPage = 1;
                    mLoadThemeTask = new LoadThemeTask(FasionDetailActivity.this);
                    mLoadThemeTask.execute();
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.radio_hotest) {
            mType = TYPE_HOT;
            // Setting 0 and calling loadMore reloads from page 1, and page 1 clears the old works
            // in onPostExecute.
            mPage = 0;
            loadMore();
        } else if (checkedId == R.id.radio_latest) {
            mType = TYPE_LATEST;
            mPage = 0;
            loadMore();
        } else if (checkedId == R.id.radio_detail) {
            mType = TYPE_DETAIL;
            // The rules tab has no paging, so the footer is detached; getCount then reports one
            // row and getView builds the rule view.
            if (mFooter != null) {
                mListView.removeFooterView(mFooter);
                mFooter = null;
            }
            mFasionDetailAdapter.notifyDataSetChanged();
        }
    }

    // Remembers which of the three areas of the header picture was touched
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The left part of the picture, up to that fraction of its width, is area 0; to the right,
        // the upper half is 1 and the lower half is 2.
        if (motionEvent.getX() < view.getWidth() * 0.6145833F) {
            mIndex = 0;
        } else if (motionEvent.getY() < view.getHeight() / 2) {
            mIndex = 1;
        } else {
            mIndex = 2;
        }
        // Returning false lets the click still reach the header click listener, which reads
        // mIndex.
        return false;
    }

    public View.OnClickListener mOnHeaderViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a topic with status 2 and a result picture opens a profile: the dog at mIndex
            // in top_uuids, and nothing when that index is past the end of the list.
            if (mFasionThemeDetailResult.data.status == 2
                    && !TextUtils.isEmpty(mFasionThemeDetailResult.data.topic_result_pic_url)) {
                Intent intent = new Intent(FasionDetailActivity.this, ProfileActivity.class);
                if (mIndex < mFasionThemeDetailResult.data.top_uuids.size()) {
                    intent.putExtra("PARAM_DOG_UUID", mFasionThemeDetailResult.data.top_uuids.get(mIndex));
                    startActivity(intent);
                }
            }
        }
    };

    final class LoadThemeTask extends LoadingTask<Void, HttpResult.FasionThemeDetailResult> {

        public LoadThemeTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.FasionThemeDetailResult doInBackground(Void... voids) {
            // Both requests run on the background thread; when the rule request fails the task
            // returns null, which onPostExecute passes to HttpResult.isFailed.
            HttpResult.RuleEntityResult ruleEntityResult = NetworkUtils.getRuleEntity((int) mTopicId);
            if (HttpResult.isFailed(ruleEntityResult)) {
                return null;
            }
            mRuleEntity = ruleEntityResult.data;
            // Any mode other than TYPE_HOT, including TYPE_DETAIL, asks for the "latest" order.
            return NetworkUtils.getFasionThemeDetail(mTopicId, mPage, SIZE, mType == TYPE_HOT ? "hot" : "latest");
        }

        @Override
        protected void onPostExecute(HttpResult.FasionThemeDetailResult fasionThemeDetailResult) {
            super.onPostExecute(fasionThemeDetailResult);

            // Any failed load, including a later page, shows a message and closes the screen.
            if (HttpResult.isFailed(fasionThemeDetailResult)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                mFasionThemeDetailResult = fasionThemeDetailResult;
                updateImageTitle();

                // Each successful load overwrites the like state with the server values, which
                // LikeTask later flips.
                mLikeCount = fasionThemeDetailResult.data.likeCount;
                mIsLike = fasionThemeDetailResult.data.isLike;

                if (mPage == 1) {
                    mWorkEntities.clear();
                }

                // The footer stays while more pages remain: with totalPage 3, page 2 keeps it, and
                // page 3 removes it.
                if (mPage < fasionThemeDetailResult.data.totalPage) {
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

                // New works are appended after the footer decision, so later pages add to the grid
                // and page 1 replaces it after the clear above.
                mWorkEntities.addAll(fasionThemeDetailResult.data.workEntities);
                mFasionDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    final class LikeTask extends LoadingTask<Void, HttpResult.StringResult> {

        public LikeTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... voids) {
            // Sends 1 to like when not yet liked and 0 to unlike when liked.
            int flag = !mIsLike ? 1 : 0;
            return NetworkUtils.likeTheme(mTopicId, flag);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult stringResult) {
            super.onPostExecute(stringResult);
            if (HttpResult.isFailed(stringResult)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                // On success the local count and flag are flipped without reloading from the
                // server.
                if (mIsLike) {
                    --mLikeCount;
                } else {
                    ++mLikeCount;
                }
                mIsLike = !mIsLike;
            }
        }
    }

    class FasionDetailAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            if (mType == TYPE_DETAIL) {
                return 1;
            } else {
                // Works are laid out three to a row, rounding up: 7 works give 7 / 3 = 2 full rows
                // plus 1 partial row, so 3 rows.
                int count = mWorkEntities.size() % 3 == 0 ? 0 : 1;
                return mWorkEntities.size() / 3 + count;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        private CharSequence getRuleDurationText() {
            // Extracts year, month and day from begin_on and end_on; the shown text keeps only
            // month-day while the day count uses the full dates.
            final Pattern p = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})");
            Matcher m = p.matcher(mRuleEntity.begin_on);
            m.find();
            org.joda.time.DateTime begin_on =
                    new org.joda.time.DateTime(Integer.parseInt(m.group(1)),Integer.parseInt(m.group(2)),Integer.parseInt(m.group(3)),0,0,0,0);

            StringBuilder sb = new StringBuilder();
            sb.append(m.group(2)).append('-').append(m.group(3)).append(" 至 ");

            m = p.matcher(mRuleEntity.end_on);
            m.find();

            org.joda.time.DateTime end_on =
                    new org.joda.time.DateTime(Integer.parseInt(m.group(1)),Integer.parseInt(m.group(2)),Integer.parseInt(m.group(3)),0,0,0,0);

            sb.append(m.group(2)).append('-').append(m.group(3)).append(" (");

            // daysBetween counts whole days from begin to end at midnight, so ends ten days apart
            // yield "共计10天" inside the parentheses.
            Days daysBetween = Days.daysBetween(begin_on, end_on);

            int days = daysBetween.getDays();
            // A rule with status 2 shows the expired text instead of the day count.
            if (mRuleEntity.status == 2) {
                sb.append("活动已过期");
            } else {
                sb.append("共计").append(days).append("天");
            }
            sb.append(')');
            return sb;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            if (mType == TYPE_DETAIL) {
                // The rules view is inflated fresh on every call and reads mRuleEntity, which
                // LoadThemeTask sets before any detail result is stored.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_event_detail, viewGroup,
                        false);
                TextView timeView = (TextView) view.findViewById(R.id.text_time);
                TextView descView = (TextView) view.findViewById(R.id.description);
                timeView.setText(getRuleDurationText());
                descView.setText(mRuleEntity.description);
            } else {
                // A recycled view that is a DetailLinearLayout is not reused; a new grid row is
                // inflated instead.
                if (convertView == null || convertView instanceof DetailLinearLayout) {
                    convertView = getLayoutInflater().inflate(R.layout.list_item_fasion_dog_pic, viewGroup,
                            false);
                }
                view = convertView;
                LoveImageView imageView0 = (LoveImageView) view.findViewById(R.id.pic_0);
                LoveImageView imageView1 = (LoveImageView) view.findViewById(R.id.pic_1);
                LoveImageView imageView2 = (LoveImageView) view.findViewById(R.id.pic_2);

                imageView0.setOnClickListener(this);
                imageView1.setOnClickListener(this);
                imageView2.setOnClickListener(this);

                // Row i shows works 3i to 3i+2; with 7 works, row 2 shows work 6 and hides the
                // other two slots.
                if (i * 3 < mWorkEntities.size()) {
                    imageView0.setVisibility(View.VISIBLE);
                    mImageDownloaderDefault.download("https://api.dogshow.example:8080" + mWorkEntities.get(i * 3).picUrl, imageView0);
                    imageView0.setTag(mWorkEntities.get(i * 3));
                    imageView0.setLoveCount(mWorkEntities.get(i * 3).likeCount);
                } else {
                    // Empty slots become INVISIBLE, keeping their space so the row layout holds,
                    // and get a null tag so clicks on them are ignored.
                    imageView0.setVisibility(View.INVISIBLE);
                    imageView0.setTag(null);
                }

                if (i * 3 + 1 < mWorkEntities.size()) {
                    imageView1.setVisibility(View.VISIBLE);
                    mImageDownloaderDefault.download("https://api.dogshow.example:8080" + mWorkEntities.get(i * 3 + 1).picUrl, imageView1);
                    imageView1.setTag(mWorkEntities.get(i * 3 + 1));
                    imageView1.setLoveCount(mWorkEntities.get(i * 3 + 1).likeCount);
                } else {
                    imageView1.setTag(null);
                    imageView1.setVisibility(View.INVISIBLE);
                }

                if (i * 3 + 2 < mWorkEntities.size()) {
                    imageView2.setVisibility(View.VISIBLE);
                    mImageDownloaderDefault.download("https://api.dogshow.example:8080" + mWorkEntities.get(i * 3 + 2).picUrl, imageView2);
                    imageView2.setTag(mWorkEntities.get(i * 3 + 2));
                    imageView2.setLoveCount(mWorkEntities.get(i * 3 + 2).likeCount);
                } else {
                    imageView2.setTag(null);
                    imageView2.setVisibility(View.INVISIBLE);
                }

                // A hover listener is built on each getView call and attached to all three
                // thumbnails of the row.
                SPenEventLibrary sPenEventLibrary = new SPenEventLibrary();
                SPenHoverListener hoverListener = new SPenHoverListener() {
                    @Override
                    public void onHoverButtonDown(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void onHoverButtonUp(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public boolean onHover(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                            // Hidden empty slots show no preview.
                            if (view.getVisibility() != View.VISIBLE) {
                                return false;
                            }
                            // The vertical position adds the thumbnail's top within its parent to
                            // that parent's top, giving its offset within the list.
                            int top = view.getTop() + ((View)view.getParent()).getTop();
                            int left = view.getLeft();

                            mImageSpen.setImageDrawable(((ImageView) view).getDrawable());
                            // With a 320-pixel base popup and a 240-pixel thumbnail the scale is
                            // 0.75, so the popup starts at thumbnail size and grows to full size.
                            mScale = (float) view.getMeasuredWidth() / mOriginalWidth;
                            mImageSpen.setScaleX(mScale);
                            mImageSpen.setScaleY(mScale);
                            // The start position uses the unclamped left and top, centred on the
                            // thumbnail's top-left corner; the clamps below change only the
                            // animation target.
                            mImageSpen.setX(left - view.getMeasuredWidth() / 2);
                            mImageSpen.setY(top - view.getMeasuredHeight() / 2);
                            // Keeps the full-size popup inside the list width: with width 1080,
                            // base 320 and left 800, left becomes 760.
                            if (mOriginalWidth + left > mListView.getWidth()) {
                                left = mListView.getWidth() - mOriginalWidth;
                            }
                            // When there is no room above the thumbnail, the target moves below
                            // it; the animation subtracts mOriginalHeight, leaving the final y at
                            // top plus the thumbnail's height.
                            if (top - mOriginalHeight < mListView.getTop()) {
                                top = top + view.getHeight() + mOriginalHeight;
                            }
                            // The popup fades in from transparent while it scales to 1 and moves
                            // to its target over 250 ms.
                            mImageSpen.setAlpha(0.0f);
                            mImageSpen.setVisibility(View.VISIBLE);

                            mImageSpen.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(250).x(left)
                                    .y(top - mOriginalHeight);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                            mImageSpen.setVisibility(View.GONE);
                        }

                        // Every hover event is reported as handled except an enter on a hidden
                        // slot.
                        return true;
                    }
                };

                sPenEventLibrary.setSPenHoverListener(imageView0, hoverListener);
                sPenEventLibrary.setSPenHoverListener(imageView1, hoverListener);
                sPenEventLibrary.setSPenHoverListener(imageView2, hoverListener);
            }

            return view;
        }

        @Override
        public void onClick(View view) {
            // The tag set in getView carries the WorkEntity, and empty slots carry null, so only
            // real works open FasionEventActivity.
            Object tag = view.getTag();
            if (tag != null) {
                Intent intent = new Intent(FasionDetailActivity.this, FasionEventActivity.class);
                FasionThemeDetailEntity.WorkEntity entity = (FasionThemeDetailEntity.WorkEntity)tag;
                intent.putExtra("PARAM_WORK_ID", entity.workId);
                startActivity(intent);
            }
        }
    }
}
