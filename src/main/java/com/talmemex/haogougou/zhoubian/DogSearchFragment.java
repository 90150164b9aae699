/*
 * Provides a search screen for dog names that keeps a history of past keywords in SQLite.
 * onActivityCreated opens the database and loads the history into the list. Typing shows or hides
 * the list, and tapping a history entry copies it into the field. The keyboard's search action
 * launches DogSearchResultActivity with the text, records the text in history if it is new, and
 * pops this fragment. The soft keyboard is requested a second after resume and hidden on pause,
 * and the cursor and database are released in onDestroy.
 */
package com.talmemex.haogougou.zhoubian;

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

public class DogSearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener{
	
	/**
	 * Writable handle shared by the history query and saveKeyword; it is closed in onDestroy after
	 * the cursor is released.
	 */
	SQLiteDatabase mDatabase;
	EditText mEdit;
	SearchHistoryAdapter mAdapter;
	ListView mList;

	/**
	 * Bound to the thread that creates the fragment, so the keyboard runnable runs there.
	 */
	Handler mHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_search, container, false);
		view.findViewById(R.id.btn_search_cancel).setOnClickListener(this);
		
		EditText edit = (EditText) view.findViewById(R.id.search_edit);
		edit.setHint("输入狗狗名称");
		edit.addTextChangedListener(this);
		edit.setOnEditorActionListener(this);
		mEdit = edit;
		
		ListView list = (ListView) view.findViewById(R.id.list);
		SearchHistoryAdapter adapter = new SearchHistoryAdapter(mContext);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		mAdapter = adapter;
		
		mList = list;
		
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DogDatabaseOpenHeler openHelper = new DogDatabaseOpenHeler(mContext);
		mDatabase = openHelper.getWritableDatabase();
		
		// CursorAdapter needs the _id column; history_word is column 1, which bindView, getItem
		// and saveKeyword read by index.
		Cursor cursor = mDatabase.query("dog_search_history", new String[]{"_id", "history_word"}, null, null, null, null, null);
		mAdapter.changeCursor(cursor);
		
		if (cursor.getCount() > 0) {
			mList.setVisibility(View.VISIBLE);
		}
	};

	public void onClick(View v) {
		getFragmentManager().popBackStack();
	}
	
	/**
	 * An empty field hides the list with INVISIBLE, even when history exists, so the list still
	 * keeps its space.
	 */
	public void afterTextChanged(Editable s) {
		if (!TextUtils.isEmpty(s)) {
			mList.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The keyboard is requested one second after each resume; onStop removes a request that is
		// still pending.
		mHandler.postDelayed(mShowKeyboardRunnable, 1000);
	}

	@Override
	public void onStop(){
		super.onStop();
		mHandler.removeCallbacks(mShowKeyboardRunnable);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	private void startSearch(String s){
		// An empty keyword closes the search and shows a toast instead of starting a search.
		if (TextUtils.isEmpty(s)) {
			getFragmentManager().popBackStack();
			Toast.makeText(mContext, "请输入狗狗名称", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(mContext, DogSearchResultActivity.class);
			intent.putExtra(DogSearchResultActivity.PARAM_SEARCH_KEYWORD, s);
			mContext.startActivity(intent);

			saveKeyword(s);
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Scans every row of the adapter's current cursor into a set, so a keyword is inserted only if
	 * no history row holds exactly the same string; the comparison is case-sensitive.
	 */
	private void saveKeyword(String s) {
		Cursor cursor = mAdapter.getCursor();
		// Rewinds to before the first row, because getItem or binding may have left the cursor
		// anywhere.
		cursor.moveToPosition(-1);
		HashSet<String> keys = new HashSet<String>();
		while (cursor.moveToNext()) {
			keys.add(cursor.getString(1));
		}
		
		if (!keys.contains(s)) {
			ContentValues values = new ContentValues();
			values.put("history_word", s);
			mDatabase.insert("dog_search_history", null, values);
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed; returning false lets other actions keep their
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			startSearch(mEdit.getText().toString());
			return true;
		}
		
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Selecting a history entry only fills the field; the search still needs the keyboard's
		// search action.
		String s = mAdapter.getItem(position);
		mEdit.setText(s);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// changeCursor closes the old cursor, and this has to happen before the database is
		// closed.
		mAdapter.changeCursor(null);
		mDatabase.close();
	}
	
	// Shows the soft keyboard for the search field.
	Runnable mShowKeyboardRunnable = new Runnable() {
		
		public void run() {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
		}
	};
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// HIDE_IMPLICIT_ONLY leaves the keyboard up if the user opened it explicitly.
		imm.hideSoftInputFromWindow(mEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Lists history words from the fragment's cursor as one-line rows.
	 */
	static class SearchHistoryAdapter extends CursorAdapter {
		public SearchHistoryAdapter(Context context) {
			// There is no initial cursor, and onActivityCreated supplies one.
			super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView v = (TextView) view.findViewById(android.R.id.text1);
			v.setTextColor(0xFF222222);
			
			String s = cursor.getString(1);
			v.setText(s);
		}
		
		@Override
		public String getItem(int position) {
			// Moves the shared cursor, so callers must not rely on its position afterwards.
			mCursor.moveToPosition(position);
			
			return mCursor.getString(1);
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// simple_list_item_1 supplies the text1 view that bindView fills.
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
	}
}
