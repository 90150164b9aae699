/*
 * Lists the starred events kept in the local event_favorite table. onCreate opens a readable
 * database, queries six columns and hands the cursor to StarredEventAdapter, which fills each row
 * by column index. A tap sends the row's event id, as returned by getItemId, to
 * EventDetailActivity.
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
import com.talmemex.haogougou.event.EventDetailActivity;

public class StarredEventActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// The list reads the cursor while the screen is there; both are closed in onDestroy.
	SQLiteDatabase db;
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_starred);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("收藏的活动");
		DogDatabaseOpenHeler helper = new DogDatabaseOpenHeler(this);
		db = helper.getReadableDatabase();
		// bindView and getItemId read these by index, so the order is fixed: 1 store name, 2
		// phone, 3 address, 4 event name, 5 event_id; CursorAdapter also requires the _id column.
		String[] columns = new String[] { "_id", "store_name", "store_phone",
				"store_address", "event_name", "event_id" };
		// No selection or ordering is given, so all favorites appear in the table's default order.
		cursor = db.query("event_favorite", columns, null, null, null,
				null, null);
		final StarredEventAdapter adapter = new StarredEventAdapter(this,
				cursor);
		ListView list = (ListView)findViewById(R.id.list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				StarredEventActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy; the adapter still holds this cursor, so the list must not
		// read it afterwards.
		cursor.close();
		db.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, EventDetailActivity.class);
		// ListView passes the adapter's getItemId result as id, so the extra is a long event id.
		i.putExtra("PARAM_EVENT_ID", id);
		startActivity(i);
	}

	final class StarredEventAdapter extends CursorAdapter {
		public StarredEventAdapter(Context context,
				Cursor cursor) {
			// With FLAG_REGISTER_CONTENT_OBSERVER the adapter registers an observer on the cursor
			// for content changes.
			super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}

		// The item id is the event_id column, used to open the event detail
		@Override
		public long getItemId(int position) {
			// This moves the shared cursor, but CursorAdapter moves it to the right position again
			// before each bindView, so binding is not disturbed.
			mCursor.moveToPosition(position);
			return mCursor.getLong(5);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView) view
					.findViewById(R.id.text_store_name);
			TextView phone = (TextView) view.findViewById(R.id.text_phone);
			TextView address = (TextView) view.findViewById(R.id.text_address);
			TextView eventName = (TextView) view
					.findViewById(R.id.text_event_name);
			// Indices follow the query's columns array; index 0, the _id, is not shown.
			name.setText(cursor.getString(1));
			phone.setText(cursor.getString(2));
			address.setText(cursor.getString(3));
			eventName.setText(cursor.getString(4));
		}

		@Override
		public View newView(Context context, Cursor cursor,
				ViewGroup parent) {
			// Inflated against the parent but not attached; the adapter attaches the row and then
			// calls bindView to fill it.
			return getLayoutInflater().inflate(
					R.layout.list_item_starred_event,
					parent,
					false);
		}
	}
}
