/*
 * Lists store categories from the local store_category table in _id order, leaving out the first
 * five rows, and opens StoreActivity with the chosen category's code and name. The adapter hides
 * those rows by lowering its count by five and shifting each position by five. The click handler
 * shifts by the same five, so all three offsets must change together.
 */
package com.talmemex.haogougou.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.arround.StoreActivity;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;

public class OtherServiceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ServiceAdapter mAdapter;
	SQLiteDatabase mDatabase;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_other_service);

		DogDatabaseOpenHeler openHelper = new DogDatabaseOpenHeler(OtherServiceActivity.this);
		mDatabase = openHelper.getReadableDatabase();
		// The column indexes used below follow this order: 1 is name and 2 is code. CursorAdapter
		// needs the _id column.
		String[] projection = new String[] { "_id", "name", "code" };
		Cursor cursor = mDatabase.query("store_category", projection, null, null, null, null,
				"_id");
		mAdapter = new ServiceAdapter(this, cursor);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDatabase.close();
		// Clearing the adapter's cursor also closes it.
		mAdapter.changeCursor(null);
	}
	
	private void gotoStore(String code, String name) {
		Intent intent = new Intent(this, StoreActivity.class);
		intent.putExtra("store_code", code);
		intent.putExtra("store_name", name);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = mAdapter.getCursor();
		// A list position maps to cursor row position + 5, matching the adapter. Tapping the first
		// item reads row 5, which is the sixth category by _id.
		cursor.moveToPosition(position + 5);
		gotoStore(cursor.getString(2), cursor.getString(1));
	}

	class ServiceAdapter extends CursorAdapter {
		public ServiceAdapter(Context context, Cursor c) {
			super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@Override
		public int getCount() {
			// Twelve category rows give seven list items, and a null cursor gives zero.
			return mCursor == null ? 0 : super.getCount() - 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base getView moves the cursor to the shifted row before binding, so list
			// position 0 binds row 5.
			return super.getView(position + 5, convertView, parent);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(cursor.getString(1));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
	}
}
