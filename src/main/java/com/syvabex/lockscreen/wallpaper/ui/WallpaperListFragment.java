/*
 * Shows one wallpaper category as a grid that grows as the user scrolls. onResume and visibility
 * changes both go through a debounced runnable that reads the cached list for wallpaperType from
 * the WallpaperLoader singleton. When that list is empty and the network is up, it asks the loader
 * for more. Stopping a scroll at the last cell also asks for more, and the load callback then
 * updates the adapter or shows the empty, failure or no-more hints. The loaded and noMore flags
 * are shared by these paths and decide when loading may run.
 */
package com.syvabex.lockscreen.wallpaper.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.base.BaseFragment;
import com.syvabex.lockscreen.util.CollectionUtil;
import com.syvabex.lockscreen.util.NetworkUtils;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.wallpaper.WallPagerPreViewActivity;
import com.syvabex.lockscreen.wallpaper.requester.ListResponseData;
import com.syvabex.lockscreen.wallpaper.requester.WallpaperLoader;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperListFragment extends BaseFragment {

    private WallpaperListAdapter adapter;
    private AbsListView gridView;
    private View loadingView;
    private View noMoreView;

    /**
     * Set through setWallpaperType before the view is built. It picks the loader list shown here
     * and is passed on to the preview screen.
     */
    private int wallpaperType;

    /**
     * Becomes true only at the end of onViewInflated, so loads triggered earlier by visibility
     * changes do not touch views that are still null.
     */
    private boolean loaded;
    private boolean noMore;

    /**
     * Cells cycle through these 18 colours by position; position 20, for example, gets index 20 %
     * 18 = 2.
     */
    public static int[] backgroundColors = new int[] {
        0xFFA822DB, 0xFF472BE9, 0xFF2E6FBE, 0xFF24AC98,
        0xFF4B844E, 0xFF68A64B, 0xFFB7A846, 0xFFD78C38,
        0xFFD65A38, 0xFFCC4D51, 0xFFC66A87, 0xFF3C9DD9,
        0xFF27BD36, 0xFF3A71C6, 0xFF9C324A, 0xFFDDCB11,
        0xFF34CEB7, 0xFF2387A7
    };

    public void setWallpaperType(int wallpaperType) {
        this.wallpaperType = wallpaperType;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_wallpaper_list;
    }

    @Override
    protected void onViewInflated() {
        adapter = new WallpaperListAdapter();

        gridView = (AbsListView) findView(R.id.gv_wallpaper);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WallPagerPreViewActivity.class);
                // The grid position is passed unchanged, since it is also the index into the
                // loader's list for this type.
                intent.putExtra("extra_wallpaper_index", position);
                intent.putExtra("extra_wallpaper_type", wallpaperType);
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // More is loaded only when a scroll comes to rest with the last cell visible,
                    // not on every scroll event.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        loadMore();
                    }
                    break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        Animation anim = AnimationUtils.loadAnimation(LockerApp.appContext , R.anim.wallpaper_anim_in);
        anim.setInterpolator(new DecelerateInterpolator());
        LayoutAnimationController lac = new LayoutAnimationController(anim);
        lac.setDelay(0.2f);
        gridView.setLayoutAnimation(lac);

        // Only type 1 gets this light grey grid background; other types keep the layout's default.
        if (wallpaperType == 1) {
            gridView.setBackgroundColor(0xFFF4F4F4);
        }

        loadingView = findView(R.id.tips_loading);
        noMoreView = findView(R.id.tips_no_more);

        loaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleLoad();

        LockerPrefs.markWallpaperInnerDialogShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        scheduleLoad();
    }

    private void scheduleLoad() {
        // Removing any pending run first merges calls made within 100 ms of each other, such as
        // onResume followed by setUserVisibleHint, into a single loadWallpapers.
        LockerApp.removeFromMainThread(loadRunnable);

        LockerApp.postDelayed(loadRunnable, 100);
    }

    private void loadWallpapers() {
        if(getUserVisibleHint()) {
            // The visit is reported whenever the page is visible, before the loaded check, so it
            // is counted even when no load follows.
            StatsReporter.reportEventNumber("mac", "mawts_"+wallpaperType, 1);
        }
        if(getUserVisibleHint() && loaded) {
            // Every hint view is reset first, so only the state chosen below stays visible.
            loadingView.setVisibility(View.GONE);
            noMoreView.setVisibility(View.GONE);
            findView(R.id.empty_loading_view).setVisibility(View.GONE);
            findView(R.id.empty_view).setVisibility(View.GONE);

            List<ListResponseData.WallpaperInfo> list = WallpaperLoader.getInstance().getWallpapers(wallpaperType);
            // An empty cache with a network starts a fetch, and without a network it shows the
            // error panel. A non-empty cache is shown directly, with no request.
            if (CollectionUtil.isNullOrEmpty(list)) {
                if (NetworkUtils.isNetworkAvailable(LockerApp.appContext)) {
                    loadMore();
                } else {
                    showEmptyError(R.string.lk_wallpaper_list_no_network);
                }
            } else {
                adapter.setItems(list);
            }
        }
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadWallpapers();
        }
    };

    private void showEmptyError(int resid) {
        findView(R.id.empty_view).setVisibility(View.VISIBLE);
        ((TextView)findView(R.id.tv_show_failed_msg)).setText(resid);
    }

    private void loadMore() {
        if (!noMore) {
            // An empty grid shows the full-screen spinner; otherwise the smaller footer spinner is
            // shown.
            if (adapter.getCount() == 0) {
                findView(R.id.empty_loading_view).setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }

            WallpaperLoader.getInstance().load(wallpaperType, new WallpaperLoader.LoadCallback() {
                @Override
                public void onStatus(int result) {
                    // Both spinners are hidden first, whatever the result.
                    loadingView.setVisibility(View.GONE);
                    findView(R.id.empty_loading_view).setVisibility(View.GONE);
                    switch (result) {
                    case WallpaperLoader.WALLPAPER_LOAD_SUCCEED:
                        // The adapter is given the loader's list again, and it refreshes only when
                        // that list's size differs from what it holds.
                        adapter.setItems(WallpaperLoader.getInstance().getWallpapers(wallpaperType));
                        break;
                    // WALLPAPER_EMPTY sets noMore, and from then on loadMore returns without requesting,
                    // for as long as this fragment instance lives.
                    case WallpaperLoader.WALLPAPER_EMPTY:
                        noMore = true;

                        loadingView.setVisibility(View.GONE);
                        noMoreView.setVisibility(View.VISIBLE);
                        // Rescheduling restarts the 2 s timer if the hint is already showing.
                        LockerApp.removeFromMainThread(hideNoMoreRunnable);
                        LockerApp.postDelayed(hideNoMoreRunnable, 2000);
                        break;
                    case WallpaperLoader.WALLPAPER_LOAD_FAIL:
                        // On an empty grid a failure shows the full error panel; when items are
                        // already visible it shows only a toast.
                        if (adapter.getCount() == 0) {
                            showEmptyError(R.string.lk_wallpaper_list_load_failed);
                        } else {
                            ToastUtils.showToast(LockerApp.appContext, R.string.lk_wallpaper_list_load_failed);
                        }
                        break;
                    }
                }
            });
        }
    }

    private Runnable hideNoMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // The hint is left alone while the page is not visible to the user.
            if (getUserVisibleHint()) {
                noMoreView.setVisibility(View.GONE);
            }
        }
    };

    private class WallpaperListAdapter extends BaseAdapter {

        private List<ListResponseData.WallpaperInfo> items = new ArrayList<ListResponseData.WallpaperInfo>();

        @Override
        public Object getItem(int position) {
            return getWallpaperInfo(position);
        }

        /**
         * Replacement depends on size alone. The caller's list object is stored and
         * notifyDataSetChanged fires only when its size differs from the current one, so a list of
         * equal size leaves the grid unchanged.
         */
        public void setItems(List<ListResponseData.WallpaperInfo> upItems) {
            if (items.size() != upItems.size()) {
                items = upItems;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ListResponseData.WallpaperInfo getWallpaperInfo(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views can be cast because this adapter only ever returns WallpaperItemView
            // cells; a new cell uses the default layout.
            WallpaperItemView item = (WallpaperItemView) convertView;
            if (item == null) {
                item = new WallpaperItemView(getActivity());
            }
            item.setBackgroundColor(backgroundColors[position % backgroundColors.length]);
            ListResponseData.WallpaperInfo info = getWallpaperInfo(position);
            item.loadPoster(info.getThumbnail());
            return item;
        }

    }
}
