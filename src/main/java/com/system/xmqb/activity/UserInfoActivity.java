/*
 * Shows the user's profile as three swipeable pages for personal, identity and asset information,
 * with a tab strip above them. initViews creates the fragments in the same order as titles, serves
 * both through an inline pager adapter and links the tabs to the pager.
 */
package com.system.xmqb.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.system.qmqb.R;
import com.system.xmqb.fragment.CapitalInfoFragment;
import com.system.xmqb.fragment.CustomerInfoFragment;
import com.system.xmqb.fragment.UserInfoFragment;
import com.system.qmqb.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Kept index-aligned with fragments: getPageTitle returns titles[position], so both must keep
     * the same length and order.
     */
    private String[] titles = {"个人信息", "身份信息", "资产信息"};
    private List<Fragment> fragments = new ArrayList<>();
    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp);
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        CustomerInfoFragment customerInfoFragment = new CustomerInfoFragment();
        CapitalInfoFragment capitalInfoFragment = new CapitalInfoFragment();
        fragments.add(userInfoFragment);
        fragments.add(customerInfoFragment);
        fragments.add(capitalInfoFragment);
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
        viewPager.setAdapter(adapter);
        // A limit of 3 covers all three pages, so the pager keeps every page instead of dropping
        // any during swipes.
        viewPager.setOffscreenPageLimit(3);
        // Called after setAdapter so that the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        new TitleBarHelper(this).setTitle("我的资料", null);

        initViews();
    }
}
