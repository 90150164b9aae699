/*
 * Runs the keyword search screen: a text box over a list of past keywords stored in the
 * search_history table. onCreateView builds the adapter with no cursor, and onActivityCreated then
 * loads the history into it. The list shows when history exists or text is typed, and picking a
 * past keyword copies it into the box. The keyboard's search action opens SearchResultActivity,
 * records the keyword if it is new and pops this fragment off the back stack, and the cancel
 * button also pops it.
 */
package com.talmemex.haogougou.home;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;

import java.util.HashSet;

public class SearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher,
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	EditText mEdit;
	ListView mList;

	SearchHistoryAdapter mAdapter;
	SQLiteDatabase mDatabase;
	Handler mHandler = new Handler();
	/**
	 * Shows the soft keyboard for the search box. It is posted one second
	 * after resume and cancelled in onStop.
	 */
	Runnable mShowKeyboardRunnable = new Runnable() {
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
		}
	};

	public SearchFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DogDatabaseOpenHeler openHelper = new DogDatabaseOpenHeler(mContext);
		// The database is opened writable because saveKeyword later inserts into it. It is closed
		// in onDestroy.
		mDatabase = openHelper.getWritableDatabase();

		String[] PROJECTION = new String[] { "_id", "history_word" };

		Cursor cursor = mDatabase.query("search_history", PROJECTION, null, null, null, null, null);

		// The adapter built in onCreateView takes this cursor, which works because onCreateView
		// runs before onActivityCreated.
		mAdapter.changeCursor(cursor);
		
		// Only a non-empty history makes the list visible here. Otherwise it stays as the layout
		// set it until text is typed.
		if (cursor.getCount() > 0) {
			mList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the cursor closes it before the database it came from is closed.
		mAdapter.changeCursor(null);
		mDatabase.close();
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_IMPLICIT_ONLY hides the keyboard only when it was shown implicitly, as
		// mShowKeyboardRunnable shows it.
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		view.findViewById(R.id.btn_search_cancel).setOnClickListener(this);

		mEdit = (EditText) view.findViewById(R.id.search_edit);
		mEdit.addTextChangedListener(this);
		mEdit.setOnEditorActionListener(this);

		mList = (ListView) view.findViewById(R.id.list);

		mAdapter = new SearchHistoryAdapter(mContext);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.postDelayed(mShowKeyboardRunnable, 1000);
	}

	@Override
	public void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mShowKeyboardRunnable);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button gets this listener, so any click here leaves the search screen.
		getFragmentManager().popBackStack();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// do nothing
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!TextUtils.isEmpty(s)) {
			mList.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the list's space in the layout.
			mList.setVisibility(View.INVISIBLE);
		}
	}

	private void startSearch(String text) {
		// Empty input closes the screen and shows a toast asking for a store name.
		if (TextUtils.isEmpty(text)) {
			getFragmentManager().popBackStack();
			Toast.makeText(mContext, "请输入商家名称", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra(SearchResultActivity.PARAM_SEARCH_KEYWORD, text);
			mContext.startActivity(intent);
			// The keyword is saved after the result screen is launched, whether or not the search
			// finds anything.
			saveKeyword(text);
			getFragmentManager().popBackStack();
		}
	}

	private void saveKeyword(String keyword) {
		Cursor cursor = mAdapter.getCursor();
		// Rewinding to -1 makes the loop visit every row from the first, wherever an earlier read
		// left the cursor.
		cursor.moveToPosition(-1);
		HashSet<String> existKeys = new HashSet<String>();
		while (cursor.moveToNext()) {
			existKeys.add(cursor.getString(1));
		}
		// Duplicates are found by exact, case-sensitive match, so "Cat" and "cat" are both stored.
		if (!existKeys.contains(keyword)) {
			ContentValues values = new ContentValues();
			values.put("history_word", keyword);
			mDatabase.insert("search_history", null, values);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is handled. Returning false lets any other action take
		// its default behaviour.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			startSearch(mEdit.getText().toString());
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String keyWord = mAdapter.getItem(position);
		// Picking a history word only fills the box, and the search still waits for the search
		// action.
		mEdit.setText(keyWord);
	}

	static class SearchHistoryAdapter extends CursorAdapter {

		public SearchHistoryAdapter(Context context) {
			super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			// The text is an opaque dark gray: 0xff alpha with 0x22 in each colour channel.
			text.setTextColor(0xff222222);
			String keyword = cursor.getString(1);
			text.setText(keyword);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}

		@Override
		public String getItem(int position) {
			// The method returns the keyword string from column 1 rather than the cursor, which is
			// the value onItemClick reads.
			mCursor.moveToPosition(position);
			return mCursor.getString(1);
		}
	}
}
