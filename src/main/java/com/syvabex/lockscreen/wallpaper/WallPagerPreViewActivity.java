/*
 * Shows a swipeable full-screen preview of wallpapers. The list is either a remote list taken from
 * WallpaperLoader, or, when the type extra is 100, local default and saved entries that each hold
 * an "fPath" value. onCreate checks the index and type extras, builds a ViewPager whose adapter
 * cycles three WallpaperView instances by position modulo 3, and loads the starting image. Each
 * page selection then loads its own image and sets the download and set buttons from path strings
 * kept in LockerPrefs. Taps fade the controls, the arrows move the pager, download saves a
 * captured bitmap, and set applies the image and closes the screen.
 */
package com.syvabex.lockscreen.wallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.base.BaseSetSystemUiHideActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.ui.CustomFontTextView;
import com.syvabex.lockscreen.ui.DuProgressBar;
import com.syvabex.lockscreen.ui.WallpaperView;
import com.syvabex.lockscreen.util.ToastUtils;
import com.syvabex.lockscreen.util.UiUtils;
import com.syvabex.lockscreen.wallpaper.clip.WeatherTimeView;
import com.syvabex.lockscreen.wallpaper.requester.ListResponseData;
import com.syvabex.lockscreen.wallpaper.requester.WallpaperLoader;
import com.syvabex.lockscreen.weather.WeatherManager;
import com.locker.lockscreen.security.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WallPagerPreViewActivity extends BaseSetSystemUiHideActivity implements
        View.OnClickListener {

    /**
     * Remote list for non-100 types. onCreate replaces it with the loader's list, and the adapter
     * callback later clears and refills it, so the pager count follows it.
     */
    List<ListResponseData.WallpaperInfo> wallpapers = new ArrayList<ListResponseData.WallpaperInfo>();
    List<Map<String, Object>> localWallpapers = new ArrayList<Map<String, Object>>();

    /**
     * Assigned only for remote types and stays null in local mode.
     */
    WallpaperLoader wallpaperLoader;
    private WallpaperPagerAdapter pagerAdapter;

    private CustomFontTextView setButton;

    private ViewPager viewPager;
    private CommonActionBar actionBar;
    /**
     * A page at position p always uses index p % 3, so positions 2, 5 and 8 share one view and one
     * ImageView.
     */
    private WallpaperView[] wallpaperViews;
    private ImageView preButton;
    private ImageView nextButton;
    private ImageView downloadButton;
    /**
     * Read again from the pager at the start of every click, so it only holds the page that the
     * latest click acted on.
     */
    private int currentIndex = 0;
    private View buttonBar;
    private View rightLayout;
    private DuProgressBar loadingBar;
    private WeatherTimeView weatherView;
    private View leftRightBar;
    /**
     * Flipped by taps on a page view to choose between fading the overlay out or in.
     */
    private boolean controlsVisible = true;

    /**
     * Defaults to 4 when the extra is missing. The value 100 selects local mode in every branch of
     * this class.
     */
    private int wallpaperType;
    /**
     * Start position from the intent, default 0. The first load listener keeps using this value
     * rather than the page currently shown.
     */
    private int wallpaperIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_wallpaper_preview_layout);
        leftRightBar = findViewById(R.id.left_right_bar);
        buttonBar = findViewById(R.id.btn_bar);
        wallpaperIndex = getIntent().getIntExtra("extra_wallpaper_index",
                0);
        wallpaperType = getIntent().getIntExtra("extra_wallpaper_type",
                4);

        preButton = (ImageView) findViewById(R.id.pre_btn);
        loadingBar = (DuProgressBar) findViewById(R.id.image_loading);
        downloadButton = (ImageView) findViewById(R.id.download_btn);
        rightLayout = findViewById(R.id.lk_right_layout);
        rightLayout.setOnClickListener(this);
        // type 100 shows the wallpapers stored on the device
        if (wallpaperType == 100) {
            // Default wallpapers come first, then saved ones, so index 0 is the first default
            // entry; the start-page check for a selected wallpaper relies on this order.
            localWallpapers = WallpaperUtils.listDefaultWallpapers();
            localWallpapers.addAll(WallpaperUtils.listWallpapers());
            // Local mode never offers a download, so both download controls are hidden from the
            // start.
            rightLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
        } else {
            wallpaperLoader = WallpaperLoader.getInstance();
            // May be null or empty; the check below closes the screen in that case.
            wallpapers = wallpaperLoader.getWallpapers(wallpaperType);
        }
        actionBar = (CommonActionBar) findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setButton = (CustomFontTextView) findViewById(R.id.set_btn);
        setButton.setOnClickListener(this);
        // Page 0 has no predecessor, so the back arrow starts hidden.
        if (wallpaperIndex == 0) {
            preButton.setVisibility(View.INVISIBLE);
        }
        preButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        weatherView = (WeatherTimeView) findViewById(R.id.lockcontentview);
        weatherView.updateWeather(WeatherManager.getCurrentWeather());
        // With nothing in either list, the screen closes before the views array or the pager
        // exists, so no later listener that reads them is ever registered.
        if ((wallpapers == null || wallpapers.size() <= 0)
                && (localWallpapers == null || localWallpapers.size() <= 0)) {
            finish();
            return;
        }
        // A start index outside the chosen list also closes the screen. For example, with 5 local
        // entries an index of 5 or -1 sets error.
        boolean error = false;
        if (wallpaperType == 100) {
            if (wallpaperIndex >= localWallpapers.size() || wallpaperIndex < 0) {
                error = true;
            }
        } else if (wallpaperIndex >= wallpapers.size() || wallpaperIndex < 0) {
            error = true;
        }
        if (error) {
            finish();
            return;
        }
        // three views are recycled across all pages
        wallpaperViews = new WallpaperView[3];
        for (int i = 0; i < wallpaperViews.length; i++) {
            wallpaperViews[i] = new WallpaperView(this);
        }
        pagerAdapter = new WallpaperPagerAdapter();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // The pager is positioned before the first load so the adapter instantiates this page and
        // attaches its shared view.
        viewPager.setCurrentItem(wallpaperIndex);

        UiUtils.displayWallpaper(
                wallpaperType == 100 ? "file://"
                        + localWallpapers.get(wallpaperIndex).get("fPath").toString()
                        : wallpapers.get(wallpaperIndex).getImg(),
                wallpaperViews[wallpaperIndex % wallpaperViews.length].getImageView(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // While loading, the page is hidden, the spinner is shown and the set
                        // button is disabled, so no half-loaded view can be captured and applied.
                        wallpaperViews[wallpaperIndex % wallpaperViews.length]
                                .setVisibility(View.INVISIBLE);
                        loadingBar.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.lk_downloaded_btn);
                        setButton.setEnabled(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failure only shows a toast. The spinner and the disabled set button
                        // stay as onLoadingStarted left them.
                        ToastUtils.showToast(LockerApp.context, R.string.lk_wallpaper_fail_toast);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        loadingBar.setVisibility(View.INVISIBLE);
                        rightLayout.setVisibility(View.VISIBLE);
                        wallpaperViews[wallpaperIndex % wallpaperViews.length]
                                .setVisibility(View.VISIBLE);

                        // Stored remote entries are the image url followed directly by a local
                        // path, so contains() with the url finds them. If U was saved with path P,
                        // the stored string holds "UP", which contains U.
                        if (wallpaperType != 100) {
                            if (LockerPrefs.getWallpaperOrigenPath().contains(
                                    wallpapers.get(wallpaperIndex).getImg())) {
                                downloadButton.setImageResource(R.drawable.lk_downloaded_btn);
                                setButton.setText(R.string.lk_wallpaper_selected_btn_txt);
                                setButton.setEnabled(false);
                            } else {
                                downloadButton.setVisibility(View.VISIBLE);
                                if (LockerPrefs.getWallpaperOrigenPathForDownload().contains(
                                        wallpapers.get(wallpaperIndex).getImg())) {
                                    downloadButton.setImageResource(R.drawable.lk_downloaded_btn);
                                } else {
                                    downloadButton.setImageResource(R.drawable.lk_download_btn);
                                }
                                setButton.setText(R.string.lk_set_as_locker_wallpaper);
                                setButton.setEnabled(true);
                            }
                        } else {
                            rightLayout.setVisibility(View.GONE);
                            // A local entry counts as selected when its path equals the stored
                            // mine path. Index 0 also counts when the stored mine path is empty or
                            // contains "defaultwallpager".
                            if (localWallpapers.get(wallpaperIndex).get("fPath").toString()
                                    .equals(LockerPrefs.getWallpaperOrigenPathForMine())
                                    || ((LockerPrefs.getWallpaperOrigenPathForMine().equals("")
                                    || LockerPrefs.getWallpaperOrigenPathForMine().contains(
                                    "defaultwallpager")) && wallpaperIndex == 0)) {
                                setButton.setText(R.string.lk_wallpaper_selected_btn_txt);
                                setButton.setEnabled(false);
                            } else {
                                setButton.setText(R.string.lk_set_as_locker_wallpaper);
                                setButton.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Each page change reports a stat event, but only for remote types.
                if (wallpaperType != 100) {
                    StatsReporter.reportEventNumber("wdk", "wds", 1);
                }
                // The back arrow is hidden on page 0 and shown again as soon as any later page is
                // selected.
                if (position == 0) {
                    preButton.setVisibility(View.INVISIBLE);
                } else if (preButton.getVisibility() == View.INVISIBLE && position != 0) {
                    preButton.setVisibility(View.VISIBLE);
                }
                String uri = null;
                // Local positions index localWallpapers directly. Remote positions are checked
                // against the list size, and with no uri nothing is loaded for that page.
                if (wallpaperType == 100) {
                    uri = "file://"
                            + localWallpapers.get(position).get("fPath").toString();
                } else if (position < wallpapers.size()) {
                    uri = wallpapers.get(position).getImg();
                }

                if (uri != null) {
                    // Each selection registers a new listener that captures this position, so the
                    // button state it sets comes from the selected page's own entry.
                    UiUtils.displayWallpaper(
                            uri,
                            wallpaperViews[position % wallpaperViews.length].getImageView(),
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    wallpaperViews[position % wallpaperViews.length]
                                            .setVisibility(View.INVISIBLE);
                                    loadingBar.setVisibility(View.VISIBLE);
                                    // The right panel and the set button stay unavailable until
                                    // the selected image has loaded.
                                    rightLayout.setVisibility(View.GONE);
                                    setButton.setEnabled(false);

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    loadingBar.setVisibility(View.INVISIBLE);
                                    rightLayout.setVisibility(View.VISIBLE);
                                    wallpaperViews[position % wallpaperViews.length]
                                            .setVisibility(View.VISIBLE);
                                    if (wallpaperType != 100) {
                                        if (LockerPrefs.getWallpaperOrigenPath().contains(
                                                wallpapers.get(position).getImg())) {
                                            downloadButton
                                                    .setImageResource(R.drawable.lk_downloaded_btn);
                                            setButton
                                                    .setText(R.string.lk_wallpaper_selected_btn_txt);
                                            setButton.setEnabled(false);
                                        } else {
                                            downloadButton.setVisibility(View.VISIBLE);
                                            if (LockerPrefs.getWallpaperOrigenPathForDownload()
                                                    .contains(
                                                            wallpapers.get(position).getImg())) {
                                                downloadButton.setImageResource(R.drawable.lk_downloaded_btn);
                                            } else {
                                                // For an image not yet downloaded, the icon change
                                                // and the re-enabling of the set button are posted
                                                // with a 50 ms delay rather than applied inside this
                                                // callback.
                                                downloadButton.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        downloadButton
                                                                .setImageResource(R.drawable.lk_download_btn);
                                                    }
                                                }, 50);
                                            }
                                            setButton.setText(R.string.lk_set_as_locker_wallpaper);
                                            setButton.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    setButton.setEnabled(true);
                                                }
                                            }, 50);
                                        }
                                    } else {
                                        rightLayout.setVisibility(View.GONE);
                                        // Unlike the start-page check, a stored mine path
                                        // containing "defaultwallpager" does not mark position 0
                                        // as selected here. Only an empty stored path at position
                                        // 0, or an exact path match, does.
                                        if ((LockerPrefs.getWallpaperOrigenPathForMine().equals("") && position == 0)
                                                || localWallpapers.get(position).get("fPath")
                                                .toString()
                                                .equals(LockerPrefs.getWallpaperOrigenPathForMine())) {
                                            setButton
                                                    .setText(R.string.lk_wallpaper_selected_btn_txt);
                                            setButton.setEnabled(false);
                                        } else {
                                            setButton
                                                    .setText(R.string.lk_set_as_locker_wallpaper);
                                            setButton.setEnabled(true);
                                        }
                                    }

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The next arrow reappears on every scroll callback and is hidden again only at
                // the last index of the active list. For example, with 10 remote items, position 9
                // hides it.
                nextButton.setVisibility(View.VISIBLE);
                if (wallpaperType != 100
                        && position == wallpapers.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else if (wallpaperType == 100
                        && position == localWallpapers.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Pager adapter over whichever list the type selects. It maps every position onto the three
     * shared views, so at most three pages hold loaded images at once.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return wallpaperType != 100 ? wallpapers.size()
                    : localWallpapers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Cancels any pending load into the shared view and releases its bitmap. The view is
            // only hidden, not removed, because it will be reused for a position three apart.
            WallpaperView child = wallpaperViews[position % wallpaperViews.length];
            WallpaperUtils.getImageLoader().cancelDisplayTask(child.getImageView());
            UiUtils.recycleImageBitmap(child.getImageView());
            child.setVisibility(View.INVISIBLE);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            final View view = wallpaperViews[position % wallpaperViews.length];
            if (wallpaperType != 100) {
                // load the next batch shortly before the end of the list is reached
                if (position == wallpapers.size() - 5) {
                    wallpaperLoader.load(wallpaperType, new WallpaperLoader.LoadCallback() {

                        @Override
                        public void onStatus(int status) {
                            // Only WALLPAPER_LOAD_SUCCEED triggers a refresh of the list.
                            if (status == WallpaperLoader.WALLPAPER_LOAD_SUCCEED) {
                                // The refresh is posted through LockerApp rather than run inside
                                // the callback. The list is locked while it is cleared and
                                // refilled, and notifyDataSetChanged makes the pager read the new
                                // count.
                                LockerApp.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        synchronized (wallpapers) {
                                            wallpapers.clear();
                                            wallpapers.addAll(wallpaperLoader
                                                    .getWallpapers(wallpaperType));
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
            ((ViewPager) container).removeView(view);
            ((ViewPager) container).addView(view, 0);
            // A tap on the page toggles the overlay, using the position captured when this page
            // was instantiated.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (controlsVisible) {
                        Animation alphaAnimOut = AnimationUtils.loadAnimation(
                                WallPagerPreViewActivity.this, R.anim.lk_alpha_anim_out);
                        // fillAfter keeps the faded alpha after the animation ends. The visibility
                        // change and the disabled right panel stop hidden controls from taking
                        // clicks.
                        alphaAnimOut.setFillAfter(true);
                        leftRightBar.startAnimation(alphaAnimOut);
                        actionBar.startAnimation(alphaAnimOut);
                        buttonBar.startAnimation(alphaAnimOut);
                        rightLayout.startAnimation(alphaAnimOut);
                        setControlsVisibility(View.INVISIBLE);
                        rightLayout.setEnabled(false);
                        controlsVisible = false;
                    } else {

                        setControlsVisibility(View.VISIBLE);
                        rightLayout.setEnabled(true);
                        // When the controls reappear, the arrows for the first and last pages are
                        // hidden again based on the tapped page's position.
                        if (position == 0) {
                            preButton.setVisibility(View.INVISIBLE);
                        }
                        if (wallpaperType != 100
                                && position == wallpapers.size() - 1) {
                            nextButton.setVisibility(View.INVISIBLE);
                            // On the last remote page, the pager is also moved to the last item.
                            viewPager.setCurrentItem(wallpapers.size() - 1);
                        } else if (wallpaperType == 100
                                && position == localWallpapers.size() - 1) {
                            nextButton.setVisibility(View.INVISIBLE);

                        }
                        Animation alphaAnimIn = AnimationUtils.loadAnimation(
                                WallPagerPreViewActivity.this, R.anim.lk_alpha_anim_in);
                        alphaAnimIn.setFillAfter(true);
                        leftRightBar.startAnimation(alphaAnimIn);
                        actionBar.startAnimation(alphaAnimIn);
                        buttonBar.startAnimation(alphaAnimIn);
                        rightLayout.startAnimation(alphaAnimIn);
                        controlsVisible = true;
                    }
                }
            });
            return view;
        }

    }

    /**
     * Applies one visibility to the arrows, the action bar and the set button. The right panel is
     * included only for remote types, so it stays GONE in local mode.
     */
    private void setControlsVisibility(int visibility) {
        preButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        actionBar.setVisibility(visibility);
        setButton.setVisibility(visibility);
        if (wallpaperType != 100) {
            rightLayout.setVisibility(visibility);
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks can arrive before onCreate finished building the pager, for example after an
        // early finish(). If no pager is found the screen is closed.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            if (viewPager == null) {
                finish();
                return;
            }
        }
        // Every button below acts on the page the pager shows now.
        currentIndex = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.lk_right_layout:
                // If the download list already contains this url, only a toast is shown. Otherwise
                // the shown image view is captured to a bitmap and saved, and url plus path is
                // appended so later contains() checks find it.
                if (LockerPrefs.getWallpaperOrigenPathForDownload().contains(wallpapers.get(currentIndex).getImg())) {
                    ToastUtils.showToast(LockerApp.context, R.string.lk_wallpaper_downloaded_toast);
                } else {
                    Bitmap bitmap = UiUtils.captureView(wallpaperViews[currentIndex
                            % wallpaperViews.length].getImageView());
                    if (bitmap != null) {
                        String path = WallpaperUtils.saveBitmap(bitmap, false);
                        if (!TextUtils.isEmpty(path)) {
                            // The stored value is the url followed directly by the saved path,
                            // which the set branch splits apart again.
                            LockerPrefs.appendWallpaperOrigenPathForDownload(wallpapers.get(currentIndex).getImg()+path);
                            ToastUtils.showToast(this, R.string.lk_wallpaper_download_toast);
                            downloadButton.setImageResource(R.drawable.lk_downloaded_btn);
                            if (wallpaperType != 100) {
                                StatsReporter.reportEventNumber("wdk", "wdc", 1);
                            }
                        }
                    }
                }
                break;
            case R.id.pre_btn:
                // On page 0 the back arrow does nothing.
                if (currentIndex != 0) {
                    viewPager.setCurrentItem(--currentIndex, true);
                }
                break;
            case R.id.next_btn:
                // ViewPager clamps a target past the last item to the last item, so pressing next
                // on the final page stays there.
                viewPager.setCurrentItem(++currentIndex, true);
                break;
            case R.id.set_btn:
                // Set captures the shown image. A null capture skips all saving, but the screen
                // still closes below.
                Bitmap bitmap = UiUtils.captureView(wallpaperViews[currentIndex
                        % wallpaperViews.length].getImageView());
                if (bitmap != null) {
                    if (wallpaperType != 100) {
                        // For an image not yet downloaded, applyWallpaper writes the bitmap, and
                        // the returned path is stored as url plus path, both as the current
                        // wallpaper and in the download list.
                        if (!LockerPrefs.getWallpaperOrigenPathForDownload().contains(wallpapers.get(currentIndex).getImg())) {
                            String path = WallpaperUtils.applyWallpaper(bitmap, false);
                            if (!TextUtils.isEmpty(path)) {
                                LockerPrefs.setWallpaperOrigenPath(wallpapers.get(currentIndex).getImg() + path);
                                LockerPrefs.appendWallpaperOrigenPathForDownload(wallpapers.get(currentIndex).getImg() + path);
                            }
                        }else{
                            // entries are stored as image url followed by the local file path
                            String[] pathList = LockerPrefs.getWallpaperOrigenPathForDownload().split(",");
                            String path=null;
                            if(pathList.length>0){
                                for(int i=0;i<pathList.length;i++){
                                    path=pathList[i].contains(wallpapers.get(currentIndex).getImg())?(pathList[i].replace(wallpapers.get(currentIndex).getImg(), "")):path;
                                }
                            }
                            // Only a found path updates the file path, the mine path and the
                            // current origin, and only then is the success toast shown.
                            if(!TextUtils.isEmpty(path)){
                                LockerPrefs.setWallpaperFilePath(path);
                                ToastUtils.showToast(LockerApp.context, R.string.lk_wallpaper_success_toast);
                                LockerPrefs.setWallpaperOrigenPathForMine(path);
                                LockerPrefs.setWallpaperOrigenPath(wallpapers.get(currentIndex).getImg() + path);
                            }
                        }
                        // The stat is reported whether or not a path was stored.
                        StatsReporter.reportEventNumber("wdk", "wdsc", 1);
                    } else {
                        // The entry's fPath becomes both the wallpaper file and the mine path, so
                        // the selected check matches this entry the next time it is shown.
                        LockerPrefs
                                .setWallpaperFilePath(localWallpapers.get(currentIndex).get("fPath")
                                        .toString());
                        LockerPrefs.setWallpaperOrigenPathForMine(localWallpapers.get(currentIndex).get("fPath")
                                .toString());
                        ToastUtils.showToast(LockerApp.context, R.string.lk_wallpaper_success_toast);
                    }
                }
                // The screen closes after any set press, whether or not anything was applied.
                finish();

                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the same stat as a page change, for remote types only, each time the screen
        // resumes.
        if (wallpaperType != 100) {
            StatsReporter.reportEventNumber("wdk", "wds", 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared WallpaperLoader instance when the preview closes, including in local
        // mode, where this activity never used it.
        WallpaperLoader.getInstance().reset();
    }

}
