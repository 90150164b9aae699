/*
 * Base fragment that gives fragments the same city code and location access as BaseActivity, along
 * with activity-style helpers. The host activity is kept in mContext from onAttach to onDetach,
 * and onCreate relies on it to read "city_code" from the "good_doggy" preferences.
 * getSystemService and getApplicationContext go through mContext, so they work only while the
 * fragment is attached. findViewById works only once the fragment's view exists.
 */
package com.talmemex.haogougou.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.talmemex.haogougou.DogApp;
import com.talmemex.haogougou.R;

public class BaseFragment extends Fragment {

    protected Context mContext;

    protected String mCityCode;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onCreate runs, which reads preferences through this field.
        mContext = activity;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getActivity());
    }

    public void onDetach() {
        super.onDetach();
        // Cleared here, so any later call to the mContext-based helpers throws a
        // NullPointerException.
        mContext = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = mContext.getSharedPreferences(
                "good_doggy", Context.MODE_PRIVATE);
        mCityCode = sp.getString("city_code", getString(R.string.default_city_code));
    }

    protected double getLatitude() {
        return ((DogApp) getActivity().getApplication()).getLatitude();
    }

    protected double getLongitude() {
        return ((DogApp) getActivity().getApplication()).getLongitude();
    }

    protected Object getSystemService(String service) {
        return mContext.getSystemService(service);
    }

    protected View findViewById(int id) {
        // getView() is null until onCreateView has returned a view, so this only works after that
        // point.
        return getView().findViewById(id);
    }

    public FragmentManager getSupportFragmentManager() {
        // Returns the manager that holds this fragment, not its child fragment manager, so
        // transactions made here affect the host activity's fragments.
        return getFragmentManager();
    }

    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }
}
