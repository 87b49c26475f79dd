/*
 * Shows the user's profile as three swipeable tabs. Each tab is a fragment created once in
 * initTabs and kept in a list. An inline FragmentPagerAdapter serves those fragments and the tab
 * titles by position, and the TabLayout builds its tabs from that adapter.
 */
package com.system.xm.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.system.qmqb.R;
import com.system.xm.fragment.CapitalFragment2;
import com.system.xm.fragment.CustomerFormFragment;
import com.system.xm.fragment.IdentityInfoFragment;
import com.system.qmqb.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * getPageTitle reads this array by page position, so the titles must keep the same order and
     * count as the fragments added in initTabs.
     */
    private String[] tabTitles = {"个人信息", "身份信息", "资产信息"};
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        TitleBarHelper bar = new TitleBarHelper(this);
        bar.setTitle("我的资料", null);
        initTabs();
    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp);

        CustomerFormFragment baseInfo = new CustomerFormFragment();
        IdentityInfoFragment identityInfo = new IdentityInfoFragment();
        CapitalFragment2 capitalInfo = new CapitalFragment2();

        // The order of these adds sets the page positions 0, 1 and 2, which line up with
        // tabTitles.
        fragments.add(baseInfo);
        fragments.add(identityInfo);
        fragments.add(capitalInfo);

        //添加TabLayout的Tab页面
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every other page retained, so switching tabs
        // never destroys a fragment's view.
        viewPager.setOffscreenPageLimit(3);
        // Called after setAdapter, so the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
