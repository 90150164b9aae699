/*
 * Shows a paged list of dog health diary entries, lets the user build a new entry from preset
 * phrases or free text, and posts it. onCreate wires the buttons and starts the first
 * LoadDogHealthCardTask. Pulling up raises mPage and loads the next page onto the same list, while
 * a successful PostDiaryTask resets mPage to 1 and reloads, which replaces the list. mPage and
 * mDiaryEntities are shared by the tasks and DiaryAdapter. onClick and onGlobalLayout keep the
 * phrase menu and the soft keyboard from showing together.
 */
package com.talmemex.haogougou.health;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DiaryListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.ixtetra.widget.RefreshableListView;
import com.google.api.client.util.Lists;

import java.util.List;

public class DogHealthCardActivity extends BaseActivity implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Entry prefixes. Index i matches IMAGES[i] and the menu ids in onCreate, and getTypeImage
     * relies on that match, so a description starting with STATUS_PRE[i] gets icon IMAGES[i].
     * Reordering one array without the other gives rows the wrong icons. Index 2 is only used
     * together with a STATUS value in onChoose.
     */
    public static final String[] STATUS_PRE = new String[] {
            "狗狗今天洗澡了", "狗狗的体重是：", "狗狗的状态是：", "狗狗今天打疫苗了", "狗狗今天配种了", "狗狗的肩高是：", "狗狗今天美容了", "狗狗今天驱虫了"
    };
    /**
     * Choices listed by StatusDialog; the index of the tapped item goes straight into onChoose,
     * which uses it to index this array.
     */
    public static final String[] STATUS = new String[] {
            "正常", "怀孕", "哺育", "手术"
    };

    EditText mEdit;

    ListView mListView;

    /**
     * Backing list for DiaryAdapter: cleared when page 1 arrives and appended to for every later
     * page.
     */
    public List<DiaryListEntity.DiaryEntity> mDiaryEntities;

    /**
     * 1-based page that LoadDogHealthCardTask requests; it is read inside doInBackground, so it
     * must be set before the task runs.
     */
    int mPage = 1;

    static final int PAGE_SIZE = 10;

    DiaryAdapter mDiaryAdapter;

    View mMenus;

    /**
     * Same order as STATUS_PRE; getTypeImage returns IMAGES[i] for prefix i.
     */
    static final int [] IMAGES = new int [] {
        R.drawable.m_xizao,
        R.drawable.m_tizhong,
        R.drawable.m_zhuangtai,
        R.drawable.m_yimiao,
        R.drawable.m_peizhong,
        R.drawable.m_jiangao,
        R.drawable.m_meirong,
        R.drawable.m_quchong
    };

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);

        setContentView(R.layout.activity_dog_health_card);

        findViewById(R.id.btn_post).setOnClickListener(this);
        findViewById(R.id.btn_add_status).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        mMenus = findViewById(R.id.layout_menus);

        mEdit = (EditText) findViewById(R.id.edit);

        mDiaryEntities = Lists.newArrayList();

        // The first load starts with mPage at 1, so its result replaces the list.
        LoadDogHealthCardTask task = new LoadDogHealthCardTask(this);
        task.execute();

        mDiaryAdapter = new DiaryAdapter();
        mListView = (ListView) findViewById(R.id.list);
        // Changes in the list's height are used in onGlobalLayout to notice the soft keyboard
        // opening or closing.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mListView.setAdapter(mDiaryAdapter);
        ((PullToRefreshListView) mListView)
        .setOnPullUpUpdateTask(
                new RefreshableListView.OnPullUpUpdateTask() {
                    @Override
                    public void onUpdateStart() {}

                    @Override
                    public void updateBackground() {
                        // The page number is raised before the request. A failed load closes the
                        // activity, so a failed page is never retried with this number.
                        mPage++;

                        // Run on this thread, the list's own, so the list waits until the page is in.
                        LoadDogHealthCardTask task = new LoadDogHealthCardTask(DogHealthCardActivity.this);
                        task.run();
                    }

                    @Override
                    public void updateUI() {}
                });

        int [] ids = new int [] {
            R.id.m_xizao,
            R.id.m_tizhong,
            R.id.m_zhuangtai,
            R.id.m_yimiao,
            R.id.m_peizhong,
            R.id.m_jiangao,
            R.id.m_meirong,
            R.id.m_quchong
        };
        // Each menu item is handled in onClick, where it either fills the composer or opens the
        // status dialog.
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Returns IMAGES[i] for the first STATUS_PRE[i] that the description starts with, for example
     * IMAGES[1] for any text beginning with STATUS_PRE[1]. It returns 0 for null or empty text, or
     * when no prefix matches, and DiaryAdapter then hides the icon.
     */
    private int getTypeImage(String des) {
        if (!TextUtils.isEmpty(des)) {
            for (int i = 0; i < STATUS_PRE.length; i++) {
                if (des.startsWith(STATUS_PRE[i])) {
                    return IMAGES[i];
                }
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Menu items replace whatever is in the composer with their prefix. The status item opens
        // a dialog instead, and onChoose fills the text after a choice.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add_status:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The menu and the keyboard take turns: showing one hides the other. mIsUserClick
                // keeps the next layout pass from hiding the menu this click just showed.
                if (mMenus.getVisibility() == View.VISIBLE) {
                    mMenus.setVisibility(View.GONE);
                    mEdit.requestFocus();
                    imm.showSoftInput(mEdit, 0);
                    mIsUserClick = true;
                } else {
                    mMenus.setVisibility(View.VISIBLE);
                    // The keyboard is hidden but focus stays on the composer, so a chosen phrase
                    // lands in a focused field.
                    imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
                    mEdit.requestFocus();
                    mIsUserClick = true;
                }
                break;
            case R.id.btn_post:
                onPost();
                break;
            case R.id.m_xizao:
                mEdit.setText(STATUS_PRE[0]);
                break;
            case R.id.m_tizhong:
                mEdit.setText(STATUS_PRE[1]);
                break;
            case R.id.m_zhuangtai:
                showStatusDialog();
                break;
            case R.id.m_yimiao:
                mEdit.setText(STATUS_PRE[3]);
                break;
            case R.id.m_peizhong:
                mEdit.setText(STATUS_PRE[4]);
                break;
            case R.id.m_jiangao:
                mEdit.setText(STATUS_PRE[5]);
                break;
            case R.id.m_meirong:
                mEdit.setText(STATUS_PRE[6]);
                break;
            case R.id.m_quchong:
                mEdit.setText(STATUS_PRE[7]);
                break;
        }
    }

    private void showStatusDialog() {
        StatusDialog d = new StatusDialog();
        d.show(getSupportFragmentManager(), "StatusDialog");
    }

    /**
     * Joins the status prefix with the chosen status. For example, position 1 gives STATUS_PRE[2]
     * followed by STATUS[1].
     */
    final void onChoose(int position) {
        mEdit.setText(STATUS_PRE[2] + STATUS[position]);
    }

    private void onPost() {
        // Text that is blank or only whitespace shows a toast and nothing is posted. Text that
        // passes is sent untrimmed, because PostDiaryTask reads mEdit again when it runs.
        if (TextUtils.isEmpty(mEdit.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "请输入状态", Toast.LENGTH_SHORT).show();
        } else {
            PostDiaryTask task = new PostDiaryTask(this);
            task.execute();
        }
    }

    /**
     * Fetches page mPage with PAGE_SIZE entries. A failed result shows a toast and closes the
     * whole activity. A good result replaces the list on page 1, or is appended on later pages,
     * and the adapter is then refreshed.
     */
    class LoadDogHealthCardTask extends LoadingTask<Void, HttpResult.DiaryListEntityResult> {
        public LoadDogHealthCardTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.DiaryListEntityResult doInBackground(Void... params) {
            return NetworkUtils.getDiaries(mPage, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(HttpResult.DiaryListEntityResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                DogHealthCardActivity.this.finish();
            } else {
                // Only page 1 clears the list, for the first load and for the reload after a post.
                // Later pages stack under what is already shown.
                if (mPage == 1) {
                    mDiaryEntities.clear();
                }
                mDiaryEntities.addAll(result.data.mDiaryEntities);
                mDiaryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same request as PostDiaryTask but does not refresh the list afterwards; onPost only
     * uses PostDiaryTask.
     */
    class CreateDiaryTask extends LoadingTask<Void, Integer> {

        public CreateDiaryTask(Context context) {
            super(context);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return NetworkUtils.createDiary(mEdit.getText().toString(), Utils.time2string(System.currentTimeMillis()));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != 0) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                DogHealthCardActivity.this.finish();
            }
        }
    }

    /**
     * Posts the composer text, stamped with the current time through Utils.time2string. A result
     * of 0 counts as success; any other value shows a toast and closes the activity.
     */
    class PostDiaryTask extends LoadingTask<Void, Integer> {

        public PostDiaryTask(Context context) {
            super(context);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return NetworkUtils.createDiary(mEdit.getText().toString(), Utils.time2string(System.currentTimeMillis()));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != 0) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                DogHealthCardActivity.this.finish();
            } else {
                // Clears the composer, then reloads from page 1, which replaces the list.
                mEdit.setText("");
                mPage = 1;
                // The new load is built with the context held by this task.
                LoadDogHealthCardTask task = new LoadDogHealthCardTask(mContext.get());
                task.execute();
            }
        }
    }

    /**
     * Reads mDiaryEntities directly, so the list must be changed only on the thread that draws it
     * and followed by notifyDataSetChanged. getItem returns null and getItemId returns 0, so rows
     * are known only by their position.
     */
    final class DiaryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDiaryEntities.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled rows are reused. The icon's visibility is set in both branches below,
                // so a reused row never keeps an icon from an earlier entry.
                view = getLayoutInflater().inflate(R.layout.list_item_dog_diary, parent, false);
            }
            DiaryListEntity.DiaryEntity entity = mDiaryEntities.get(position);

            ImageView type = (ImageView) view.findViewById(R.id.image_type);
            int imgId = getTypeImage(entity.description);
            if (imgId == 0) {
                type.setVisibility(View.GONE);
            } else {
                type.setVisibility(View.VISIBLE);
                type.setImageResource(imgId);
            }

            TextView des = (TextView) view.findViewById(R.id.text_des);
            TextView time = (TextView) view.findViewById(R.id.text_time);
            des.setText(entity.description);
            // The time is shown as an interval from created_time, computed by
            // Utils.getTimeInterval.
            time.setText(Utils.getTimeInterval(entity.created_time));

            return view;
        }
    }

    /**
     * mHeight is the list height at the first layout pass, taken as the height with no keyboard.
     * mLastHeight is the height at the previous pass.
     */
    private int mHeight = 0;
    private int mLastHeight = 0;
    boolean mIsUserClick;

    @Override
    public void onGlobalLayout() {
        // The menu is hidden only when the height differs from both the first and the previous
        // height. For example, with a start height of 1000 and the keyboard shrinking it to 600,
        // that pass hides the menu. Another pass at 600 matches mLastHeight and does nothing, and
        // a return to 1000 matches mHeight. mIsUserClick is cleared after every pass, so it
        // protects only the first pass after a click.
        if (mHeight == 0) {
            mHeight = mListView.getHeight();
        }
        final int nowHeight = mListView.getHeight();
        if (nowHeight != mHeight && nowHeight != mLastHeight) {
            if (mMenus.getVisibility() == View.VISIBLE && !mIsUserClick) {
                mMenus.setVisibility(View.GONE);
            }
        }
        mLastHeight = nowHeight;
        mIsUserClick = false;
    }

    /**
     * It is static so the fragment manager can recreate it. It reaches its host through
     * getActivity and a cast, so it must be shown from a DogHealthCardActivity.
     */
    public static class StatusDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(STATUS, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((DogHealthCardActivity)getActivity()).onChoose(which);
                }
            });
            return builder.create();
        }
    }

}
