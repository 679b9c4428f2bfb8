/*
 * Lets the user tick their own wallpapers and delete the ticked files. The current wallpaper is
 * left out when it heads the list. Ticks are kept in checkedStates keyed by grid position, and
 * selectedCount drives the delete button's label, colour and enabled state. Deleting rebuilds the
 * list the same way refreshList does, so index i matches grid position i. It then removes the
 * files, strips matching entries from the comma-separated original-path preference, refreshes the
 * grid and resets the button. The left action-bar button and back both call proceedToNext with no
 * extras.
 */
package com.syvabex.lockscreen.wallpaper;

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
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.ui.CustomFontTextView;
import com.syvabex.lockscreen.util.CollectionUtil;
import com.syvabex.lockscreen.util.StringUtils;
import com.syvabex.lockscreen.wallpaper.ui.WallpaperItemView;
import com.locker.lockscreen.security.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWallPaperEditActivity extends BaseAutoFinishActivity {

    private AbsListView gridView;

    private EditWallpaperAdapter adapter;

    /**
     * Goes up or down by one on each tap and back to 0 after a delete; it is shown as the format
     * argument of the button text.
     */
    private int selectedCount=0;

    private CustomFontTextView deleteButton;

    private boolean initialized;

    /**
     * Maps grid position to ticked state; getView writes an entry for every position it binds.
     */
    private Map<Integer,Boolean> checkedStates=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_my_wallpaper_edit_layout);
        initViews();

    }


    /**
     * UI初始化
     */
    protected void initViews(){

        //列表
        adapter = new EditWallpaperAdapter();
        gridView = (AbsListView) findViewById(R.id.gv_wallpaper);
        gridView.setAdapter(adapter);

        //删除按钮
        deleteButton=(CustomFontTextView)findViewById(R.id.delete);
        // Starts disabled and grey, with a count of 0.
        deleteButton.setText(getString(R.string.lk_wallpaper_del_btn,selectedCount));
        deleteButton.setEnabled(false);
        deleteButton.setTextColor(getResources().getColor(R.color.lk_wallpaper_btn_text_grep));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built with the same exclusion rule as refreshList, so list index i is the entry
                // shown at grid position i.
                List<Map<String,Object>> list=WallpaperUtils.listWallpapers();
                // Splitting on commas keeps a leading empty entry: ",a,b" gives "", "a", "b".
                String[] origenPathTemp= LockerPrefs.getWallpaperOrigenPathForDownload().split(",");
                String origenPath="";
                if (!CollectionUtil.isNullOrEmpty(list) && StringUtils.equalsNullSafe(LockerPrefs.getWallpaperFilePath()
                        , list.get(0).get("fPath").toString())) {
                    //当前壁纸在列表中，删除当前壁纸
                    list.remove(0);
                }
                for (int i=0;i<list.size();i++){
                    // Only positions stored as true are deleted; missing or false entries are
                    // skipped.
                    if(checkedStates.get(i)!=null&&checkedStates.get(i)&&list.get(i)!=null){
                        //删除原图路径
                        if(origenPathTemp!=null&&origenPathTemp.length>0){
                            for (int j=0;j<origenPathTemp.length;j++){
                                // Matching uses contains, so any stored entry that includes this
                                // wallpaper's path is blanked.
                                if(origenPathTemp[j].contains(list.get(i).get("fPath").toString())){
                                    origenPathTemp[j]="";
                                }
                                if( LockerPrefs.getWallpaperOrigenPath().contains(list.get(i).get("fPath").toString())){
                                    LockerPrefs.setWallpaperOrigenPath("");
                                }
                            }
                        }
                        // Removes the wallpaper's file, or its whole tree if the path is a
                        // directory.
                        WallpaperUtils.deleteRecursively(new File(list.get(i).get("fPath").toString()));
                        checkedStates.remove(i);
                    }
                }
                if(origenPathTemp!=null&&origenPathTemp.length>0){
                    for (int j=0;j<origenPathTemp.length;j++){
                        // Blank entries, including the leading one from split, are dropped. Each
                        // kept entry gets a comma in front: "", "a", "", "c" gives ",a,c".
                        if(!origenPathTemp[j].equals("")){
                            origenPath+=","+origenPathTemp[j];
                        }
                    }
                }
                LockerPrefs.setWallpaperOrigenPathForDownload(origenPath);
                // Reloads the list so deleted files disappear from the grid.
                refreshList();
                // Resets the count and button to their initial state, matching initViews.
                selectedCount=0;
                deleteButton.setText(getString(R.string.lk_wallpaper_del_btn,selectedCount));
                deleteButton.setEnabled(false);
                deleteButton.setTextColor(getResources().getColor(R.color.lk_wallpaper_btn_text_grep));
            }
        });
        //全局头部
        CommonActionBar commonActionBar=(CommonActionBar)findViewById(R.id.actionbar);
        commonActionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToNext(null);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap toggles the tick. The count moves with it, so it stays equal to the
                // number of true entries for taps on bound positions.
                if (isChecked(position)) {
                    ((WallpaperItemView) view).setSelectCheckBoxChecked(false);
                    checkedStates.put(position, false);
                    selectedCount--;
                } else {
                    ((WallpaperItemView) view).setSelectCheckBoxChecked(true);
                    checkedStates.put(position, true);
                    selectedCount++;
                }
                // Enabled and black only while at least one wallpaper is ticked.
                if (selectedCount > 0) {
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(getResources().getColor(R.color.lk_wallpaper_btn_text_black));

                } else {
                    deleteButton.setEnabled(false);
                    deleteButton.setTextColor(getResources().getColor(R.color.lk_wallpaper_btn_text_grep));
                }
                deleteButton.setText(getString(R.string.lk_wallpaper_del_btn, selectedCount));
            }
        });
        //动画
        Animation animation = AnimationUtils.loadAnimation(LockerApp.appContext, R.anim.wallpaper_anim_in);
        animation.setInterpolator(new DecelerateInterpolator());
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setDelay(0.2f);
        gridView.setLayoutAnimation(controller);
        initialized = true;

    }
    private boolean isChecked(int position) {
        // A position with no stored entry counts as unticked.
        if (checkedStates != null && checkedStates.get(position)!=null) {
            return checkedStates.get(position);
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, which is when the grid
        // first fills.
        refreshList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        proceedToNext(null);
    }

    /**
     * 更新
     */
    private void refreshList() {
        if (initialized) {
            List<Map<String,Object>> listTemp=WallpaperUtils.listWallpapers();
            // Same exclusion as MyWallPaperActivity.onResume: the current wallpaper is dropped
            // only when it comes first.
            if (!CollectionUtil.isNullOrEmpty(listTemp) && StringUtils.equalsNullSafe(LockerPrefs.getWallpaperFilePath()
                    , listTemp.get(0).get("fPath").toString())) {
                //当前壁纸在列表中，删除当前壁纸
                listTemp.remove(0);
            }
            // The adapter compares this list with its current one and redraws only when they
            // differ.
            adapter.updateWallpapers(listTemp);
        }
    }

    /**
     * 列表
     */
    private  class EditWallpaperAdapter extends BaseAdapter {

        private List<Map<String,Object>> wallpapers = new ArrayList();

        @Override
        public Object getItem(int position) {
            return getWallpaper(position);
        }

        public void updateWallpapers(List<Map<String,Object>> wallpapers) {
            // The adapter is replaced and redrawn only when the list changes.
            if(!this.wallpapers.equals(wallpapers)){
                // List equality compares entries in order and maps by content, so a resume that
                // reloads the same wallpapers causes no redraw.
                this.wallpapers = wallpapers;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // No gallery tile here, so grid positions map straight onto list indexes.
            return wallpapers.size();
        }

        public Map getWallpaper(int position) {
            return wallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            WallpaperItemView view = (WallpaperItemView) convertView;
            if (view == null) {
                view = new WallpaperItemView(MyWallPaperEditActivity.this);
            }
            // Recycled views carry the old checkbox state, so it is set again from checkedStates;
            // unseen positions are stored as false.
            if(isChecked(position)){
                view.setSelectCheckBoxChecked(true);
                checkedStates.put(position,true);
            }else {
                view.setSelectCheckBoxChecked(false);
                checkedStates.put(position,false);
            }
            // Checkboxes are always shown in this screen.
            view.setSelectCheckBoxVisibility(View.VISIBLE);
            // Uses the same colour cycling as the main wallpaper grid.
            view.setBackgroundColor(WallpaperListFragment.backgroundColors[position % WallpaperListFragment.backgroundColors.length]);
            view.loadPoster("file://" + getWallpaper(position).get("fPath").toString());

            return view;
        }
    }


}
