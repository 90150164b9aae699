/*
 * Hosts a two-page ViewPager whose first page is HomeFragment and whose second is
 * ZhoubianFragment, set up once the activity exists.
 */
package com.talmemex.haogougou.zhoubian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.home.HomeFragment;

public class HomeContainerFragment extends BaseFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_container, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ViewPager viewPager = (ViewPager) getView().findViewById(R.id.pager);
		// FragmentPagerAdapter keeps the pages it creates in the given manager and calls getItem
		// only for a page that is not already there.
		HomeAdapter adapter = new HomeAdapter(getFragmentManager());
		viewPager.setAdapter(adapter);
	}
	
	final class HomeAdapter extends FragmentPagerAdapter{

		public HomeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 are requested, because getCount is 2; any other position
			// gives null.
			return position == 0 ? new HomeFragment() : (position == 1 ? new ZhoubianFragment() : null);
		}

		@Override
		public int getCount() {
			return 2;
		}
		
	}
	
}
