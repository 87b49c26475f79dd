/*
 * Profile screen that shows three fragment pages in a ViewPager with a TabLayout row above.
 * onCreate sets the layout and title, then initView builds the fragment list, serves it through an
 * adapter and links the tabs to the pager.
 */
package com.system.qmqb.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.system.qmqb.R;
import com.system.qmqb.util.TitleBarHelper;
import com.system.qmqb.fragment.CapitalFragment;
import com.system.qmqb.fragment.InfoFragment;
import com.system.qmqb.fragment.UserFragment;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {
    TabLayout sliding_tabs;
    ViewPager vp;
    /**
     * Tab titles are matched to fragments by index, so both lists must keep the same length and
     * order.
     */
    private String[] titles = {"个人信息","身份信息","资产信息"};
    private List<Fragment> fragments = new ArrayList<>();

    private void initView() {
        sliding_tabs = (TabLayout) findViewById(R.id.sliding_tabs);
        vp = (ViewPager) findViewById(R.id.vp);
        UserFragment userFragment = new UserFragment();
        InfoFragment infoFragment = new InfoFragment();
        CapitalFragment capitalFragment = new CapitalFragment();
        fragments.add(userFragment);
        fragments.add(infoFragment);
        fragments.add(capitalFragment);
        // getItem hands back the prebuilt instances rather than creating new ones.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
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
                return titles[position];
            }
        };
        vp.setAdapter(adapter);
        // A limit of 3 on each side covers all three pages, so none is destroyed while swiping.
        vp.setOffscreenPageLimit(3);
        // The tabs are built from the adapter's page count and page titles.
        sliding_tabs.setupWithViewPager(vp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        new TitleBarHelper(this).setTitle("我的资料", null);
        initView();
    }
}
