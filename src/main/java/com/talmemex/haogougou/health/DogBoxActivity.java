/*
 * Shows three tab fragments in one container and switches between them with a radio group. The
 * dietary tab is added when the screen is created. The other two are added the first time their
 * button is checked, and after that they are only hidden or shown, so each keeps its views.
 * mCurrentFragment holds the visible tab. Each switch hides it and then shows or adds the target
 * in one transaction before the field is updated. The back button closes the screen.
 */
package com.talmemex.haogougou.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;

public class DogBoxActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {
    /**
     * The tab now visible. onCheckedChanged hides it before it shows another, so it must always
     * point to a fragment that has been added. It starts as the dietary tab.
     */
    Fragment mCurrentFragment;
    DogDietaryFragment mDogDietaryFragment;
    DogZhishiFragment mDogZhishiFragment;
    FatFragment mFatFragment;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_dog_box);

        // The first tab is added at once, and the other two are created only the first time their
        // radio button is checked. A recreated screen gets back the tabs it had, all shown: they
        // are found by their tags and all but the first hidden, until the restored radio button
        // shows its own.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The dietary tab is found by its class's simple name, the same tag it is added with
        // below. The other two use the literal tags passed to add in onCheckedChanged. Each lookup
        // string must stay equal to its add tag, or a restored fragment is not found and a second
        // copy gets added.
        mDogDietaryFragment = (DogDietaryFragment) fm.findFragmentByTag(DogDietaryFragment.class.getSimpleName());
        mDogZhishiFragment = (DogZhishiFragment) fm.findFragmentByTag("DogZhishiFragment");
        mFatFragment = (FatFragment) fm.findFragmentByTag("mFatFragment");
        if (mDogDietaryFragment == null) {
            mDogDietaryFragment = new DogDietaryFragment();
            ft.add(R.id.content, mDogDietaryFragment, DogDietaryFragment.class.getSimpleName());
        }
        if (mDogZhishiFragment != null) {
            ft.hide(mDogZhishiFragment);
        }
        if (mFatFragment != null) {
            ft.hide(mFatFragment);
        }
        ft.commit();
        mCurrentFragment = mDogDietaryFragment;
        RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group);
        rg.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids are tested in order, and any checked id that matches neither of the first two falls
        // into the last branch, which selects the fat tab.
        if (checkedId == R.id.radio_feishou) {
            getSupportFragmentManager().beginTransaction()
                    .hide(mCurrentFragment).show(mDogDietaryFragment).commit();
            mCurrentFragment = mDogDietaryFragment;
        } else if (checkedId == R.id.radio_zhishi) {
            // A null field means the tab was never added and was not restored in onCreate. It is
            // created and added under the tag onCreate searches for, and later selections only
            // show it.
            if (mDogZhishiFragment == null) {
                mDogZhishiFragment = new DogZhishiFragment();
                getSupportFragmentManager().beginTransaction()
                        .hide(mCurrentFragment)
                        .add(R.id.content, mDogZhishiFragment, "DogZhishiFragment")
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(mCurrentFragment).show(mDogZhishiFragment).commit();
            }
            mCurrentFragment = mDogZhishiFragment;
        } else {
            if (mFatFragment == null) {
                mFatFragment = new FatFragment();
                getSupportFragmentManager().beginTransaction()
                        .hide(mCurrentFragment).add(R.id.content, mFatFragment, "mFatFragment").commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(mCurrentFragment).show(mFatFragment).commit();
            }
            mCurrentFragment = mFatFragment;
        }
    }
}
