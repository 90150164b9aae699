/*
 * Shows a pull-to-refresh list of events near the user and opens details, a map or the dialer from
 * its rows. onCreateView inflates the layout and finds the list. onActivityCreated then builds the
 * empty list and adapter and starts a LoadEventTask. The task's background step stores the fetched
 * page in mLoaded, and its UI-thread step copies the items into mEventList and refreshes the
 * adapter. mEventList is the single state that the fragment, the task and the adapter share.
 */
package com.talmemex.haogougou.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.home.MapActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.EventListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.google.api.client.util.Lists;

import java.util.ArrayList;
import java.util.List;

public class EventFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    PullToRefreshListView mEventListView;
    
    EventAdapter mEventAdapter;
    
    /**
     * The adapter's backing list. It is always refilled in place (clear, then addAll), so the
     * adapter keeps reading this same object.
     */
    ArrayList<EventListEntity.EventEntity> mEventList;
    
    /**
     * The load in flight, if any. startTask and onDestroy cancel it.
     */
    LoadEventTask mLoadEventTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The list, adapter and listener must exist before startTask, because the task's
        // onPostExecute fills mEventList and notifies mEventAdapter.
        mEventList = Lists.newArrayList();
        mEventAdapter = new EventAdapter();
        mEventListView.setAdapter(mEventAdapter);
        mEventListView.setOnItemClickListener(this);
        startTask();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // The list is only looked up here. Its adapter and item listener are attached in
        // onActivityCreated, which runs after this method.
        mEventListView = (PullToRefreshListView) view.findViewById(R.id.list);
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task can still be running when the fragment is destroyed, so the pending load is
        // cancelled here.
        if (mLoadEventTask != null) {
            mLoadEventTask.cancel();
        }
    }
    
    /**
     * Carries the fetched page from the worker thread to the UI thread. updateInBackground is the
     * only writer and updateWithUI the only reader.
     */
    HttpResult.EventListResult mLoaded;

    /**
     * Runs on the worker thread and only fetches the page; updateWithUI puts it into mEventList on
     * the UI thread, where the adapter reads it.
     */
    private void updateInBackground() {
        mLoaded = NetworkUtils.getArroundEvent(mCityCode, 0, 1, 20, getLatitude(), getLongitude());
    }
    
    private void updateWithUI() {
        HttpResult.EventListResult result = mLoaded;
        // On a failed fetch the rows already shown are kept, because mEventList is left unchanged.
        if (!HttpResult.isFailed(result)) {
            List<EventListEntity.EventEntity> events = result.data.storeEvents.items;
            mEventList.clear();
            mEventList.addAll(events);
        }
        // The adapter is notified on success and on failure alike.
        mEventAdapter.notifyDataSetChanged();
    }
    
    private void startTask() {
        // Any earlier load is cancelled before a new one is started.
        if (mLoadEventTask != null) {
            mLoadEventTask.cancel();
        }
        mLoadEventTask = new LoadEventTask(mContext);
        mLoadEventTask.execute();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            getActivity().finish();
            break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, EventDetailActivity.class);
        // The id argument is the value returned by the adapter's getItemId, which is the row's
        // eventId.
        intent.putExtra("PARAM_EVENT_ID", id);
        startActivity(intent);
    }
    
    final class EventAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return mEventList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // ListView passes this value to onItemClick as the id argument.
            return mEventList.get(position).eventId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so the child views are
            // looked up only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_event, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(R.id.text_title);
                holder.name = (TextView) convertView.findViewById(R.id.text_name);
                holder.distance = (TextView) convertView.findViewById(R.id.text_distance);
                holder.position = (TextView) convertView.findViewById(R.id.text_position);
                holder.phone = (TextView) convertView.findViewById(R.id.text_phone);
                holder.addressRoot = (ViewGroup) convertView.findViewById(R.id.root_address);
                holder.phoneRoot = (ViewGroup) convertView.findViewById(R.id.root_phone);
                // The adapter itself is the shared address listener. It finds the row's event
                // through the tag that each bind sets on addressRoot.
                holder.addressRoot.setOnClickListener(this);
                holder.phoneRoot.setClickable(true);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final EventListEntity.EventEntity entity = mEventList.get(position);
            holder.title.setText(entity.eventName);
            holder.name.setText(entity.storeName);
            holder.distance.setText(Utils.getDistance(entity.distance));
            holder.position.setText(entity.address);
            holder.phone.setText(entity.phoneNumber);
            // A new listener is made on every bind so that the captured entity matches the row's
            // current position after recycling.
            holder.phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dial(getActivity(), entity.phoneNumber);
                }
            });
            holder.addressRoot.setTag(entity);
            return convertView;
        }
        
        @Override
        public void onClick(View v) {
            // This is the entity set by the latest getView call for this row.
            EventListEntity.EventEntity entity = (EventListEntity.EventEntity) v.getTag();
            Intent intent = new Intent(mContext, MapActivity.class);
            intent.putExtra("PARAM_LAT", entity.latitude);
            intent.putExtra("PARAM_LON", entity.longitude);
            intent.putExtra("PARAM_STORE_NAME", entity.storeName);
            startActivity(intent);
        }
    }
    
    static final class ViewHolder {
        TextView title;
        TextView name;
        TextView distance;
        TextView position;
        TextView phone;
        ViewGroup addressRoot;
        ViewGroup phoneRoot;
    }
    
    private class LoadEventTask extends LoadingTask<Void, Void> {

        public LoadEventTask(Context context) {
            super(context);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and only fills mLoaded.
            updateInBackground();
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread once the background step has returned, so mEventList and the
            // adapter are touched only from that thread.
            updateWithUI();
        }
    }
}
