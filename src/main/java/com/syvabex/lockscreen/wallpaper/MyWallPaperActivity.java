/*
 * Shows a wallpaper grid whose first tile opens a system image picker and whose other tiles are
 * the default wallpapers followed by the user's own. A picked image (request code 2) is passed to
 * ClipPictureActivity, and a tapped wallpaper opens WallPagerPreViewActivity. onResume rebuilds
 * the grid and shows the edit button, which opens MyWallPaperEditActivity, only when user
 * wallpapers other than the current one exist. It also sends a stats event unless a clip launch
 * has just happened. Back and the left action-bar button both call proceedToNext with a tab extra,
 * after onCreate has set MainActivity as the next activity.
 */
package com.syvabex.lockscreen.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.syvabex.lockscreen.wallpaper.ui.WallpaperListFragment;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.main.MainActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.util.CollectionUtil;
import com.syvabex.lockscreen.util.StringUtils;
import com.syvabex.lockscreen.wallpaper.clip.ClipPictureActivity;
import com.syvabex.lockscreen.wallpaper.ui.WallpaperItemView;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyWallPaperActivity extends BaseAutoFinishActivity {

    private AbsListView gridView;

    private WallpaperAdapter adapter;

    /**
     * Set at the end of initViews; refreshList does nothing until then.
     */
    private boolean initialized;

    private CommonActionBar actionBar;



    /**
     * Set after a picked image is sent to the clip screen; the next onResume skips its stats
     * report once and clears this flag.
     */
    private boolean pendingClipResult;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_my_wallpaper_layout);
        initViews();
        //设置跳转
        setNextActivity(MainActivity.class);
    }

    /**
     * UI初始化
     */
    protected void initViews(){
        //初始化
        WallpaperUtils.saveDefaultWallpaper();
        adapter = new WallpaperAdapter();
        gridView = (AbsListView) findViewById(R.id.gv_wallpaper);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the gallery tile, not a wallpaper; request code 2 is the value
                // onActivityResult checks for.
                if (position == 0) {
                    Intent wallpaperPickerIntent = new Intent();
                    wallpaperPickerIntent.setType("image/*");
                    wallpaperPickerIntent.setAction("android.intent.action.GET_CONTENT");
                    startActivityForResult(Intent.createChooser(wallpaperPickerIntent, getString(R.string.lk_wallpaper_select_img_title)), 2);
                } else {
                    Intent intent = new Intent(MyWallPaperActivity.this, WallPagerPreViewActivity.class);
                    // Grid positions are shifted by one for the gallery tile, so tapping position
                    // 3 sends index 2.
                    intent.putExtra("extra_wallpaper_index", position - 1);
                    intent.putExtra("extra_wallpaper_type", 100);
                    startActivity(intent);
                }
            }
        });
        //动画
        Animation animation = AnimationUtils.loadAnimation(LockerApp.appContext, R.anim.wallpaper_anim_in);
        animation.setInterpolator(new DecelerateInterpolator());
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        // The delay is a fraction of the animation's duration, so each grid child starts a little
        // after the one before it.
        controller.setDelay(0.2f);
        gridView.setLayoutAnimation(controller);
        initialized = true;
        //全局头部
        actionBar=(CommonActionBar)findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWallpaperTab();
            }
        });
    }


    private void showWallpaperTab(){
        Bundle b=new Bundle();
        // The tab value goes in as a boxed Integer through putSerializable, and whatever reads the
        // bundle must read it the same way.
        b.putSerializable("EXTRAS_SHOW_TAB",2);
        proceedToNext(b);
    }

    @Override
    public void onResume() {
        super.onResume();
        //加载数据
        refreshList();
        // Fetched again, apart from refreshList, only to decide whether the edit button is shown.
        List<Map<String,Object>> templist=WallpaperUtils.listWallpapers();
        // The current wallpaper is dropped only when it is the first entry. For example, if the
        // only user wallpaper is the current one, the list becomes empty and the edit button is
        // hidden.
        if (!CollectionUtil.isNullOrEmpty(templist) && StringUtils.equalsNullSafe(LockerPrefs.getWallpaperFilePath()
                , templist.get(0).get("fPath").toString())) {
            //当前壁纸在列表中，删除当前壁纸
            templist.remove(0);
        }
        if(templist!=null&&templist.size()>0){
            actionBar.setRightViewVisible(View.VISIBLE);
            // A new listener replaces the previous one on each resume.
            actionBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MyWallPaperActivity.this, MyWallPaperEditActivity.class);
                    startActivityFrom(MyWallPaperActivity.this,intent);
                }
            });
        }else {
            actionBar.setRightViewVisible(View.GONE);
        }
        //刷新时，如果是跳转到裁剪界面后返回，则不再上报，否则上报
        if (!pendingClipResult) {
            StatsReporter.reportEventNumber("wmk", "wms", 1);
        } else {
            pendingClipResult = false;
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or another request code does nothing, so pendingClipResult stays
        // false and the next resume reports as usual.
        if (requestCode == 2
                && Activity.RESULT_OK == resultCode) {
            Uri uri = data.getData();
            if (uri != null) {
                Intent intent = new Intent(MyWallPaperActivity.this, ClipPictureActivity.class);
                intent.setData(uri);
                startActivityFrom(this, intent);
                // onActivityResult runs before the resume that follows it, so that resume is the
                // one that sees this flag.
                pendingClipResult = true;
            }
        }
    }

    /**
     * 更新
     */
    private void refreshList() {
        if (initialized) {
            // Default wallpapers come first; a null result becomes an empty list so user
            // wallpapers can still be appended.
            List<Map<String,Object>> list = WallpaperUtils.listDefaultWallpapers();
            if(list==null){
                list=new ArrayList<>();
            }
            if(!CollectionUtil.isNullOrEmpty(WallpaperUtils.listWallpapers())){
                List<Map<String,Object>> listTemp=WallpaperUtils.listWallpapers();
                if(!CollectionUtil.isNullOrEmpty(listTemp)){
                    // Unlike onResume, this keeps the current wallpaper, so the grid shows every
                    // default and then every user wallpaper.
                    list.addAll(listTemp);
                }
            }

            // The adapter keeps this list as its own and redraws.
            adapter.updateWallpapers(list);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first, then the same hand-over as the left action-bar
        // button.
        showWallpaperTab();
    }

    /**
     * 列表
     */
    private  class WallpaperAdapter extends BaseAdapter {

        /**
         * Holds wallpaper entries only, without the gallery tile; each map is read for its fPath
         * key.
         */
        private List<Map<String,Object>> wallpapers = new ArrayList();

        @Override
        public Object getItem(int position) {
            // The gallery tile has no wallpaper behind it, so it yields null.
            return position == 0 ? null : getWallpaper(position - 1); // 0 is the gallery tile
        }

        public void updateWallpapers(List<Map<String,Object>> wallpapers) {
            // A null list keeps the previous entries, but the grid is still redrawn.
            if (wallpapers != null) {
                this.wallpapers = wallpapers;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Even an empty list gives one item, the gallery tile.
            return wallpapers.size() + 1; // first item is manually added
        }

        public Map getWallpaper(int position) {
            return wallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types stop a recycled gallery-tile view from being reused for a wallpaper,
            // or the other way round, because getView picks the layout only when convertView is
            // null.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1; // the gallery tile has a layout of its own
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WallpaperItemView view = (WallpaperItemView) convertView;
            if (view == null) {
                if (position == 0) {
                    //first item is "choose from gallery" icon
                    view = new WallpaperItemView(MyWallPaperActivity.this
                            , R.layout.item_view_wallpaper_first_list);
                } else {
                    //other item is wallpaper
                    view = new WallpaperItemView(MyWallPaperActivity.this);
                }
            }
            if (position > 0) {
                // Colours cycle by position. With a 4-colour array, position 5 would take colour
                // 1.
                view.setBackgroundColor(WallpaperListFragment.backgroundColors[position % WallpaperListFragment.backgroundColors.length]);
                view.loadPoster("file://" + getWallpaper(position - 1).get("fPath").toString());
                // Position 1 is the first entry from listDefaultWallpapers and gets the default
                // badge.
                if (position == 1) {
                    //第一个
                    view.setDefaultVisible(View.VISIBLE);
                    // The first wallpaper is marked selected when the saved path is empty or
                    // contains defaultwallpager; any other saved path unmarks it.
                    if(!StringUtils.equalsNullSafe(LockerPrefs.getWallpaperFilePath(),"")
                            &&!LockerPrefs.getWallpaperFilePath().contains("defaultwallpager")){
                        view.setSelectImg(View.GONE);
                    }else {
                        view.setSelectImg(View.VISIBLE);
                    }
                } else {
                    view.setDefaultVisible(View.GONE);
                    // Any other tile is marked only when its fPath equals the saved wallpaper path
                    // exactly.
                    if (StringUtils.equalsNullSafe(LockerPrefs.getWallpaperFilePath()
                            , getWallpaper(position - 1).get("fPath").toString())) {
                        view.setSelectImg(View.VISIBLE);
                    } else {
                        view.setSelectImg(View.GONE);
                    }
                }
            }else {
                //第一个
                view.setSelectImg(View.GONE);
            }
            return view;
        }
    }
}
