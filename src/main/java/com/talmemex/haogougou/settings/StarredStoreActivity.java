/*
 * Opens the app's local database, queries every row of store_favorite and shows each row through
 * StarredStoreAdapter, which binds name, phone and address by column index. The database and
 * cursor stay open for as long as the screen lives. A tap sends the row's store_id to
 * StoreDetailActivity.
 */
package com.talmemex.haogougou.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.event.StoreDetailActivity;

/**
 * Lists the favourite stores from the local store_favorite table; a row opens the store's details.
 */
public class StarredStoreActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// The list reads the cursor while the screen is there; both are closed in onDestroy.
	SQLiteDatabase db;
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_starred);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("收藏的商家");
		DogDatabaseOpenHeler helper = new DogDatabaseOpenHeler(this);
		db = helper.getReadableDatabase();
		// Order matters here: bindView reads indexes 1 to 3 and getItemId reads index 4. _id is
		// the column CursorAdapter needs for its own row handling.
		String[] columns = new String[] { "_id", "store_name", "store_phone",
				"store_address", "store_id" };
		// There is no selection or ordering, so every favourite is listed in the order the table
		// returns them.
		cursor = db.query("store_favorite", columns, null, null, null,
				null, null);
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(new StarredStoreAdapter(this, cursor));
		list.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				StarredStoreActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database that produced it.
		cursor.close();
		db.close();
	}

	/**
	 * id comes from getItemId, so it is the stored store_id rather than the row _id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, StoreDetailActivity.class);
		// Passed as a long, the type getItemId reads the store_id column as.
		i.putExtra(StoreDetailActivity.PARAM_STORE_ID, id);
		startActivity(i);
	}

	final class StarredStoreAdapter extends CursorAdapter {
		public StarredStoreAdapter(Context context, Cursor cursor) {
			// The flag makes the adapter watch the cursor for content changes.
			super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@Override
		public long getItemId(int position) {
			// Index 4 is store_id in the columns array.
			mCursor.moveToPosition(position);
			// moveToPosition moves the shared cursor, but CursorAdapter positions it again before
			// each bindView.
			return mCursor.getLong(4);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.text_store_name)).setText(cursor.getString(1));
			((TextView) view.findViewById(R.id.text_phone)).setText(cursor.getString(2));
			((TextView) view.findViewById(R.id.text_address)).setText(cursor.getString(3));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.list_item_starred_store,
					parent, false);
		}
	}
}
