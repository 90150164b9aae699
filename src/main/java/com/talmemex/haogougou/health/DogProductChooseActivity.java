/*
 * Lets the user pick one product of a dog food brand, answer six toggle options about it, and
 * submit the choice. The brand id and name arrive as intent extras. LoadDogFoodProductListTask
 * fills mDogFoodProductEntityList, which ProductAdapter shows with the brand name prefixed.
 * Tapping a row makes it the chosen row and clears the toggles. The OK button runs UploadDogFood,
 * which sends the chosen product and toggles and, on success, saves dog_food_id and dog_food_name
 * into the "good_doggy" preferences that DogMainFoodActivity reads. AddDogFoodNameTask appends a
 * user-typed product to the same list.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DogFoodProductListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;

import java.util.List;

public class DogProductChooseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * These extras are read in onCreate; a missing id becomes 0 and a missing name becomes an
     * empty string.
     */
    public static final String PARAM_DOG_FOOD_BRAND_ID = "PARAM_DOG_FOOD_BRAND_ID";
    public static final String PARAM_DOG_FOOD_BRAND_NAME = "PARAM_DOG_FOOD_BRAND_NAME";

    private long mBrandId;
    private String mBrandName;
    List<DogFoodProductListEntity.DogFoodProductEntity> mDogFoodProductEntityList;
    /**
     * Six flags, one per option button, shared by all rows rather than kept per row. The length
     * must stay equal to ProductAdapter.ids and LoveHolder.texts, since choose and getView loop
     * over all six by index.
     */
    boolean[] mSelected = new boolean[6];
    EditText mEdit;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_dog_product_choose);

        mBrandId = getIntent().getLongExtra(PARAM_DOG_FOOD_BRAND_ID, 0);
        mBrandName = getIntent().getStringExtra(PARAM_DOG_FOOD_BRAND_NAME);
        // The brand name is concatenated in front of every product name, and Java would render
        // null as the text "null", so it is replaced with an empty string.
        if (mBrandName == null) {
            mBrandName = "";
        }

        mDogFoodProductEntityList = Lists.newArrayList();

        ListView list = (ListView) findViewById(R.id.list_product);
        list.setOnItemClickListener(this);
        mProductAdapter = new ProductAdapter();
        list.setAdapter(mProductAdapter);
        findViewById(R.id.btn_add_dog_food).setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        mEdit = (EditText) findViewById(R.id.edit_brand);

        // Loading starts only after the adapter is attached, so the result can be shown with
        // notifyDataSetChanged on the same list.
        LoadDogFoodProductListTask task = new LoadDogFoodProductListTask(this);
        task.execute();
    }

    ProductAdapter mProductAdapter;

    /**
     * Only the row at mChosenPosition is expanded to show the option buttons; -1 means nothing is
     * chosen.
     */
    class ProductAdapter extends BaseAdapter {
        final int[] ids = new int[] {
                R.id.text_0, R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5
        };

        public int mChosenPosition = -1;

        /**
         * Choosing the row that is already chosen keeps its toggles. A different row clears all
         * six flags first, because the shared flags would otherwise carry over from the previous
         * row.
         */
        public void choose(int position) {
            if (mChosenPosition != position) {
                for (int i = 0; i < 6; i++) {
                    mSelected[i] = false;
                }
                mChosenPosition = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mDogFoodProductEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Returns the product id from the backing list; getItem returns null, so code that
            // needs the entity reads mDogFoodProductEntityList directly.
            return mDogFoodProductEntityList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LoveHolder holder;
            // Listeners are attached only when a row view is inflated, and recycled views keep
            // them. They act on the shared mSelected rather than on a position, so they stay
            // correct after reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_dog_food_brand, parent,
                        false);
                holder = new LoveHolder();
                convertView.setTag(holder);

                for (int i = 0; i < ids.length; i++) {
                    holder.texts[i] = (TextView) convertView.findViewById(ids[i]);
                    final int j = i;
                    holder.texts[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // options 0 and 1 exclude each other
                            if (j == 0) {
                                // For example, starting with both false, tapping 0 gives [0]=true
                                // and [1]=false, and tapping 0 again gives [0]=false and [1]=true;
                                // after a tap on either one, the two always differ.
                                mSelected[0] = !mSelected[0];
                                mSelected[1] = !mSelected[0];
                            } else if (j == 1) {
                                mSelected[1] = !mSelected[1];
                                mSelected[0] = !mSelected[1];
                            } else {
                                mSelected[j] = !mSelected[j];
                            }
                            notifyDataSetChanged();
                        }
                    });
                }

                convertView.findViewById(R.id.title).setVisibility(View.GONE);
            } else {
                holder = (LoveHolder) convertView.getTag();
            }

            View rootLove = convertView.findViewById(R.id.root_love);

            // Every row is redrawn on notifyDataSetChanged, and a recycled view may come from the
            // chosen row, so both branches set the background and the panel visibility.
            if (mChosenPosition == position) {
                rootLove.setVisibility(View.VISIBLE);
                // 0x1f444444 is a mostly transparent grey in ARGB; 0xffffff below has a zero alpha
                // byte and so draws fully transparent.
                convertView.setBackgroundColor(0x1f444444);

                for (int i = 0; i < 6; i++) {
                    if (mSelected[i]) {
                        holder.texts[i].setBackgroundResource(R.drawable.selector_dog_food_hate);
                    } else {
                        holder.texts[i].setBackgroundResource(R.drawable.selector_remind_btn);
                    }
                }
            } else {
                convertView.setBackgroundColor(0xffffff);
                rootLove.setVisibility(View.GONE);
            }
            TextView textBrand = (TextView) convertView.findViewById(R.id.text_brand);
            textBrand.setText(mBrandName + mDogFoodProductEntityList.get(position).name);
            return convertView;
        }
    }

    static class LoveHolder {
        TextView[] texts = new TextView[6];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;

        case R.id.btn_ok:
            // mChosenPosition stays -1 until a row is tapped, and UploadDogFood indexes the list
            // with it, so submitting without a choice is refused here.
            if (mProductAdapter.mChosenPosition == -1) {
                Toast.makeText(this, "请选择狗粮", Toast.LENGTH_SHORT).show();
                return;
            }
            UploadDogFood uploadTask = new UploadDogFood(this);
            uploadTask.execute();
            break;

        case R.id.btn_add_dog_food:
            AddDogFoodNameTask task = new AddDogFoodNameTask(this);
            // The typed name is passed as the task's single parameter and read as params[0] in
            // doInBackground.
            task.execute(mEdit.getText().toString());
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mProductAdapter.choose(position);
    }

    /**
     * Maps a flag to the 1 or 0 that the upload call takes.
     */
    static final int bool2int(boolean input) {
        return input ? 1 : 0;
    }

    class UploadDogFood extends LoadingTask<Void, HttpResult.StringResult> {
        public UploadDogFood(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... params) {
            int position = mProductAdapter.mChosenPosition;
            DogFoodProductListEntity.DogFoodProductEntity entity = mDogFoodProductEntityList.get(position);
            // Flags 0, 2, 3, 4 and 5 are sent in that order; index 1 is not passed.
            return NetworkUtils.uploadDogFood(entity.id, bool2int(mSelected[0]),
                    bool2int(mSelected[2]), bool2int(mSelected[3]), bool2int(mSelected[4]),
                    bool2int(mSelected[5]), "正常",
                    1, 1);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The position is read again here on the UI thread. The saved name joins the brand
                // and product names, matching the text shown in the row.
                int position = mProductAdapter.mChosenPosition;
                DogFoodProductListEntity.DogFoodProductEntity entity = mDogFoodProductEntityList.get(position);

                long id = entity.id;
                String name = mBrandName + entity.name;

                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                        "good_doggy", MODE_PRIVATE)
                        .edit();

                editor.putLong("dog_food_id", id);
                editor.putString("dog_food_name", name);
                // commit writes synchronously, so the values are stored before finish returns to
                // the calling screen.
                editor.commit();

                Toast.makeText(getApplicationContext(), "已提交", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells a caller that started this screen for a result that a food was
                // saved.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    class LoadDogFoodProductListTask extends LoadingTask<Void, HttpResult.DogFoodProductListResult> {
        public LoadDogFoodProductListTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.DogFoodProductListResult doInBackground(Void... params) {
            return NetworkUtils.getDogFoodProductList(mBrandId);
        }

        @Override
        protected void onPostExecute(HttpResult.DogFoodProductListResult result) {
            super.onPostExecute(result);
            // A failed load closes the screen, since there is nothing to choose from; an empty
            // list only shows a toast and leaves the list as it was.
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed,
                        Toast.LENGTH_SHORT).show();
                DogProductChooseActivity.this.finish();
            } else {
                DogFoodProductListEntity entity = result.data;
                if (entity.mDogFoodProductEntityList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing first means a reload replaces the rows instead of appending
                    // duplicates.
                    mDogFoodProductEntityList.clear();
                    mDogFoodProductEntityList.addAll(entity.mDogFoodProductEntityList);
                    mProductAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    class AddDogFoodNameTask extends LoadingTask<String, HttpResult.StringResult> {
        public AddDogFoodNameTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(String... params) {
            return NetworkUtils.addDogFood(mBrandId, params[0]);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                // result.data must be the new product's id as a decimal string, or Long.parseLong
                // throws NumberFormatException. The name is read from the edit box again, so it is
                // whatever the box holds when the request finishes.
                mDogFoodProductEntityList.add(
                        new DogFoodProductListEntity.DogFoodProductEntity(Long.parseLong(result.data), mEdit.getText().toString()));
                // Clearing the box readies it for another entry; the new product appears as the
                // last row.
                mEdit.setText("");
                mProductAdapter.notifyDataSetChanged();
            }
        }
    }
}
