/*
 * Hosts four wallpaper lists in a ViewPager below a row of four tabs and a sliding underline.
 * Setup in onViewInflated clears existing list fragments, builds the pager and sizes the underline
 * to a quarter of the screen. After that, tab clicks move the pager, and pager callbacks move the
 * underline and update the selected tab. The order of tabViews must match the pager positions for
 * the highlight to line up.
 */
package com.syvabex.lockscreen.wallpaper.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.base.BaseFragment;
import com.syvabex.lockscreen.util.CollectionUtil;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperStoreFragment extends BaseFragment {
    private List<View> tabViews;
    private int indicatorWidth;
    private View indicator;

    private WallpaperPagerAdapter pagerAdapter;
    private ViewPager pager;

    class WallpaperPagerAdapter extends FragmentPagerAdapter {

        public WallpaperPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            WallpaperListFragment fragment = null;
            switch (pos) {
            case 0:
                fragment = new WallpaperListFragment();
                fragment.setWallpaperType(1);
                break;
            case 1:
                fragment = new WallpaperListFragment();
                fragment.setWallpaperType(4);
                break;
            case 2:
                fragment = new WallpaperListFragment();
                fragment.setWallpaperType(2);
                break;
            case 3:
                fragment = new WallpaperListFragment();
                fragment.setWallpaperType(3);
                break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_wallpaper_store;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        // Each tab gets a quarter of the screen width; a 1080 px screen, for example, gives 270
        // px.
        indicatorWidth = LockerApp.getScreenWidth() / 4;
        tabViews = new ArrayList<View>();
        tabViews.add(findView(R.id.wp_tab_du));
        tabViews.add(findView(R.id.wp_tab_nature));
        tabViews.add(findView(R.id.wp_tab_fashion));
        tabViews.add(findView(R.id.wp_tab_life));

        for (final View tab: tabViews) {
            tab.setOnClickListener(tabClickListener);

            // A tab's line count is only known after layout, so the check waits for the first
            // pre-draw and removes its listener so that it runs once.
            tab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tab.getViewTreeObserver().removeOnPreDrawListener(this);
                    shrinkTabText(tab);
                    return true;
                }
            });
        }

        // This runs before the adapter is set. A FragmentPagerAdapter reuses fragments it finds in
        // the manager without calling getItem, and such fragments would not have gone through
        // setWallpaperType, so their type would be 0.
        removeWallpaperFragments();

        pager = (ViewPager) findView(R.id.wallpaper_pager);
        pagerAdapter = new WallpaperPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);
        // A limit of 4 keeps all four pages alive, so switching tabs does not rebuild them.
        pager.setOffscreenPageLimit(4);

        indicator = findView(R.id.view_line_indicator);

        // The width is set in pixels before the first layout, and requestLayout applies it.
        indicator.getLayoutParams().width = indicatorWidth;
        indicator.requestLayout();

        pager.setCurrentItem(0);
        // Tab 0 is highlighted directly instead of waiting for a page-selected callback.
        selectTab(0);

        LockerPrefs.setWallpaperShown(true);
    }

    // remove wallpaper list fragments already held by the fragment manager
    private void removeWallpaperFragments() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (CollectionUtil.sizeOf(fragments) > 0) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (Fragment fragment: fragments) {
                // Every WallpaperListFragment in this manager is removed, not only the ones
                // belonging to this pager.
                if (fragment instanceof WallpaperListFragment) {
                    transaction.remove(fragment);
                }
            }

            // commitAllowingStateLoss lets the removal run even after the state has been saved,
            // though the removal is then not recorded in that saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    private void shrinkTabText(View tab) {
        if (tab instanceof TextView) {
            TextView tv = (TextView) tab;
            int lineCount = tv.getLineCount();
            if (lineCount > 1) {
                // 文字超过一行时改用较小字号
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lk_wallpaper_tag_small_size));
            }
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab's tag must be a numeric string giving its page index; a missing or
            // non-numeric tag makes Integer.valueOf throw.
            String tag = (String) v.getTag();
            Integer index = Integer.valueOf(tag);
            pager.setCurrentItem(index);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator
                    .getLayoutParams();
            // position plus positionOffset is the fractional page, so the underline follows the
            // swipe. Halfway from page 1 to page 2 with 270 px tabs gives a margin of 1.5 × 270 =
            // 405 px.
            params.leftMargin = (int) ((position + positionOffset) * indicatorWidth);
            indicator.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
   };

    private void selectTab(int index) {
        // Only the tab whose list index equals the page is marked selected.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
    }

}
