/*
 * Shows two lists of dog snacks in one ListView, switched by a radio group: a paged list of the
 * latest snacks and a report list. The list swaps between two adapters over two entity lists, and
 * two background tasks fill those lists. mPage and mFooter are shared by the latest-list task, the
 * tab switch and the footer click. Clicking the footer advances mPage and loads the next page,
 * which the task appends. A successful add from ShowSnackActivity reloads page 1 while the latest
 * tab is checked.
 */
package com.talmemex.haogougou.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.DogProfileSetupDialog;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.HttpResult.SnackListResult;
import com.talmemex.haogougou.network.data.HttpResult.SnackReportListResult;
import com.talmemex.haogougou.network.data.SnackListEntity;
import com.talmemex.haogougou.network.data.SnackReportListEntity;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;
import com.google.api.client.util.Sets;

import java.util.HashSet;
import java.util.List;

public class SnackActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, OnClickListener, OnItemClickListener {
	
	/**
	 * One-based page of the latest list last asked for. It is set to 1 on a tab switch or a new
	 * snack, raised on a footer click and lowered again when that load fails.
	 */
	int mPage = 1;
	SnackListAdapter mSnackListAdapter;
	SnackReportListAdapter mSnackReportListAdapter;
	List<SnackListEntity.SnackEntity> mSnackEntityList;
	List<SnackReportListEntity.SnackReportEntity> mSnackReportEntityList;
    ImageDownloader mImageDownloader;
    ListView mListView;
    /**
     * Null whenever no footer is attached, so every add and remove checks it first and the list
     * never gets a second footer.
     */
    View mFooter;
    /**
     * Kept so onActivityResult can tell which tab is showing.
     */
    RadioGroup mRadio;
	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		this.setContentView(R.layout.activity_snack);
		
		mImageDownloader = new ImageDownloader(R.drawable.dog_portrait_default);
		
		mSnackEntityList = Lists.newArrayList();
		mSnackListAdapter = new SnackListAdapter();
		
		mSnackReportEntityList = Lists.newArrayList();
		mSnackReportListAdapter = new SnackReportListAdapter();
		
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mSnackListAdapter);
		mListView.setOnItemClickListener(this);
		
		// mPage is 1 here, so the first result fills the empty list from the top.
		LoadSnackLatestTask task = new LoadSnackLatestTask(this);
		task.execute();
		RadioGroup radio = (RadioGroup) findViewById(R.id.radio_snack);
		radio.setOnCheckedChangeListener(this);
		mRadio = radio;
		
		ImageButton btn = (ImageButton) findViewById(R.id.btn_show_snacks);
		btn.setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SnackActivity.this.finish();
			}
		});
		
		DogEventUtils.onEvent(this, "DOG_EVENT_DOG_SNACK_ANDROID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.btn_show_snacks:
				// Adding a snack needs a set-up dog profile; otherwise only the setup dialog is
				// shown and no activity is started.
				if (!Utils.isProfileSetup(getApplicationContext())) {
					DogProfileSetupDialog dialog = DogProfileSetupDialog.newDogProfileSetupDialog();
					dialog.show(getSupportFragmentManager(), DogProfileSetupDialog.class.getSimpleName());
					break;
				}
				
				Intent showSnackIntent = new Intent(this, ShowSnackActivity.class);
				startActivityForResult(showSnackIntent, 1000);
				break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A new snack only affects the latest list, so the report tab is not reloaded here. The
			// latest list reloads from page 1, where the new snack is, and replaces what was there.
			if (mRadio.getCheckedRadioButtonId() == R.id.radio_latest) {
				mPage = 1;
				LoadSnackLatestTask task = new LoadSnackLatestTask(this);
				task.execute();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio_latest) {
			// Cleared before the load so the previous rows aren't shown while page 1 is fetched.
			mSnackEntityList.clear();
			mListView.setAdapter(mSnackListAdapter);
			mPage = 1;
			LoadSnackLatestTask task = new LoadSnackLatestTask(this);
			task.execute();
		} else {
			// The report list arrives in one request, so the paging footer is taken off when this
			// tab is shown.
			mSnackReportEntityList.clear();
			mListView.setAdapter(mSnackReportListAdapter);
			LoadSnackReportListTask task = new LoadSnackReportListTask(this);
			task.execute();
			if (mFooter != null) {
				mListView.removeFooterView(mFooter);
				mFooter = null;
			}
		}
	}
	
	/**
	 * Joins a fixed label for each true flag, with a space after each label but the last. No true
	 * flag gives "", and a result without the last flag ends in a space.
	 */
	static String getKeyword(SnackListEntity.SnackEntity entity) {
		
		StringBuilder sb = new StringBuilder();
		if (entity.isGoodSkin) {
			sb.append("美容").append(" ");
		}
		if (entity.isGoodStomach) {
			sb.append("健胃").append(" ");
		}
		if (entity.isGoodCalcium) {
			sb.append("补钙").append(" ");
		}
		if (entity.isGoodMouth) {
			sb.append("洁齿");
		}

		return sb.toString();
	}
	
	/**
	 * Reads dogAge as years.months: 2.11 gives 2 years and 11 months, 0.5 gives 5 months with no
	 * year part, and 3.0 gives 3 years with no month part. Zero gives "", and callers treat that
	 * as no age.
	 */
	static String getDogAge(float dogAge) {
		
		if (dogAge == 0.0F) {
			return "";
		}
		StringBuilder age = new StringBuilder();
		int year = (int) dogAge;
		// the fractional part holds the months as one or two digits (x.5 -> 5, x.11 -> 11), read
		// rounded, as a float holds 2.1 as 2.0999...
		int hundredths = Math.round((dogAge - year) * 100);
		// One trailing zero is dropped: 0.5 gives 50, then 5 months; 0.11 gives 11, which is kept
		// as 11 months.
		int month = hundredths % 10 != 0 ? hundredths : hundredths / 10;
		if (year != 0) {
			age.append(year).append("岁");
		}
		if (month != 0) {
			age.append(month).append("个月");
		}
		return age.toString();
	}
	
	/**
	 * Loads page mPage of the latest snacks, 20 per page. Its result either replaces the list
	 * (page 1) or is appended to it.
	 */
	class LoadSnackLatestTask extends LoadingTask<Void, SnackListResult> {
		
		public LoadSnackLatestTask(Context context) {
			super(context);
		}

		@Override
		protected SnackListResult doInBackground(Void... params) {
			// mPage is read on the background thread when the task runs, not when it was created.
			return NetworkUtils.getSnackList(mPage, 20);
		}

		@Override
		protected void onPostExecute(SnackListResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
				// A failed later page is taken back, so the next "load more" asks for it again.
				if (mPage > 1) {
					mPage--;
				}
			} else {
				if (mPage == 1) {
					mSnackEntityList.clear();
				}
				// The footer stays only while pages remain. With totalPage 3, pages 1 and 2 keep
				// or add it and page 3 removes it.
				if (mPage < result.data.totalPage) {
					if (mFooter == null) {
						mFooter = getLayoutInflater().inflate(R.layout.bottom_load_more, mListView, false);
						// The third argument makes the footer selectable, so its clicks reach
						// onItemClick.
						mListView.addFooterView(mFooter, null, true);
					
					}
				} else {
					if (mFooter != null) {
						mListView.removeFooterView(mFooter);
						mFooter = null;
					}
				}
				mSnackEntityList.addAll(result.data.mSnacks);
				// Reattach the adapter in case the tab switched to the report list while this load
				// was running. With a footer the list wraps the adapter, so it is unwrapped first.
				ListAdapter adapter = mListView.getAdapter();
				if (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter != mSnackListAdapter) {
					mListView.setAdapter(mSnackListAdapter);
				}
				mSnackListAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Loads the whole report list in one request. Unlike the latest list, a failure here closes
	 * the screen.
	 */
	class LoadSnackReportListTask extends LoadingTask<Void, SnackReportListResult> {
		public LoadSnackReportListTask(Context context) {
			super(context);
		}
		@Override
		protected SnackReportListResult doInBackground(Void... params) {
			return NetworkUtils.getSnackReport();
		}
		@Override
		protected void onPostExecute(SnackReportListResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
				SnackActivity.this.finish();
				return;
			}
			mSnackReportEntityList.clear();
			mSnackReportEntityList.addAll(result.data.mEntities);
			// Compared without unwrapping, since switching to this tab removes the footer.
			if (mListView.getAdapter() != mSnackReportListAdapter) {
				mListView.setAdapter(mSnackReportListAdapter);
			}
			mSnackReportListAdapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * upIds and downIds hold the snack ids rated up or down from this adapter. They let a switched
	 * vote put the other count back to its stored value.
	 */
	class SnackListAdapter extends BaseAdapter {
        HashSet<Long> upIds = Sets.newHashSet();
        HashSet<Long> downIds = Sets.newHashSet();
		@Override
		public int getCount() {
			return mSnackEntityList.size();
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
				convertView = getLayoutInflater().inflate(R.layout.list_item_snack, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.image_portrait);
			TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
			TextView snackName = (TextView) convertView.findViewById(R.id.text_snack_name);
			TextView keywordText = (TextView) convertView.findViewById(R.id.text_keyword);
			TextView up = (TextView) convertView.findViewById(R.id.text_rate_up);
			TextView down = (TextView) convertView.findViewById(R.id.text_rate_down);
			
			final SnackListEntity.SnackEntity entity = mSnackEntityList.get(position);
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same listener serves both counters; the clicked view tells which vote it
					// is.
					final boolean isUp = v == up;
					// The rating request runs on its own thread. The text change is posted back
					// through the view so it runs on the UI thread.
					new Thread() {
						public void run() {
							NetworkUtils.snackRate(entity.snackId, isUp ? 1 : 0);
							up.post(new Runnable() {
								public void run() {
									if (isUp) {
										// Shows the stored count plus one. The entity isn't
										// changed, so tapping again on a count of 7 keeps showing
										// 8.
										up.setText(String.valueOf((entity.upRateCount+1)));
										// Switching from down to up puts the down count back to
										// its stored value; the up branch below does the same for
										// the other side.
										if (downIds.contains(entity.snackId)) {
											downIds.remove(entity.snackId);
											down.setText(String.valueOf(entity.downRateCount));
										}
										upIds.add(entity.snackId);
									} else {
										down.setText(String.valueOf((entity.downRateCount+1)));
										if (upIds.contains(entity.snackId)) {
											upIds.remove(entity.snackId);
											up.setText(String.valueOf(entity.upRateCount));
										}
										downIds.add(entity.snackId);
									}
								}
							});
						}
					}.start();
				}
			};
			up.setOnClickListener(clickListener);
			down.setOnClickListener(clickListener);
			// picUrl is appended to a fixed server prefix, and the downloader fills img.
			mImageDownloader.download("https://www.petsnack.example:8080" + entity.picUrl, img);
			String age = getDogAge(entity.dogAge);
			// Without an age only the name is shown; otherwise the age follows in full-width
			// parentheses.
			if (TextUtils.isEmpty(age)) {
				nameText.setText(entity.name);
			} else {
				// String.valueOf prints a null name as "null" instead of throwing.
				nameText.setText(new StringBuilder(String.valueOf(entity.name)).append("（").append(age).append("）").toString());
			}
			snackName.setText(entity.snackName);
			keywordText.setText(getKeyword(entity));
			// The counts are reset from the entity on every bind, so a recycled or rebound row
			// loses a rating shown earlier.
			up.setText(String.valueOf(entity.upRateCount));
			down.setText(String.valueOf(entity.downRateCount));
			return convertView;
		}
		
	}
	
	/**
	 * Shows one row per report entity: portrait, name, breed, age and snack count. Its rows have
	 * no click handlers.
	 */
	class SnackReportListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSnackReportEntityList.size();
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
				convertView = getLayoutInflater().inflate(R.layout.list_item_snack_report, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.image_portrait);
			TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
			TextView breedText = (TextView) convertView.findViewById(R.id.text_breed);
			TextView ageText = (TextView) convertView.findViewById(R.id.text_age);
			TextView countText = (TextView) convertView.findViewById(R.id.text_count);
			
			SnackReportListEntity.SnackReportEntity entity = mSnackReportEntityList.get(position);
			mImageDownloader.download("https://www.petsnack.example:8080" + entity.picUrl, img);
			nameText.setText(entity.name);
			breedText.setText(entity.breed);
			// A dogAge of zero leaves the age text empty.
			ageText.setText(getDogAge(entity.dogAge));
			countText.setText(String.valueOf(entity.snackCount));
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With a footer attached the list holds a wrapper, so the real adapter is taken out before
		// the comparison.
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter)adapter).getWrappedAdapter();
		}
		// Clicks on report rows and on ordinary snack rows do nothing. SnackListAdapter gives
		// every row id 0, so only the footer matches -1.
		if (adapter == mSnackListAdapter) {
			// the "load more" footer reports id -1
			if (id == -1) {
				// The page counter is advanced before the task runs; a failed load takes it back.
				mPage ++;
				LoadSnackLatestTask task = new LoadSnackLatestTask(this);
				task.execute();
			}
		}
		
	}
	

}
