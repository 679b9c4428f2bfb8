/*
 * Builds the quick-start settings screen: a switch, a row of five slots holding the chosen apps,
 * and a list of launcher apps grouped by first letter, each group shown as a grid. Tapping a grid
 * app flies its icon into the first empty slot, and tapping a slot's close button shifts the later
 * slots left; both save the slot order through QuickStartConfig.saveAndBroadcast. The grids read
 * selection state from selectedArea, so it and appGroups are rebuilt together when AppManager
 * reports an app change. The owner must call unregister to drop the listener added in the
 * constructor.
 */
package com.syvabex.lockscreen.quickstart;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.util.AppInfo;
import com.syvabex.lockscreen.util.AppManager;
import com.syvabex.lockscreen.util.UiUtils;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QuickStartSettingView implements View.OnClickListener, AppManager.AppChangeListener {

    /**
     * Implemented by the hosting screen; onBack runs from the action bar's left button, and
     * showConfirmDialog runs before the switch is turned off.
     */
    public interface QuickStartCallback {
        void onBack();

        void showConfirmDialog(ConfirmCallback callback);
    }

    /**
     * Run by the host once the user confirms turning the switch off; the pref and the UI change
     * only then.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

    /**
     * Filled by the constructor's background thread with every group's icons.
     */
    private List<Drawable> iconDrawables = new ArrayList<Drawable>();

    private final ViewGroup rootView;
    private final View abandonView;
    private final CheckBox switchBox;
    private final BaseAdapter listAdapter;
    private final QuickStartCallback listener;

    /**
     * Keys are upper-case letter codes, or '{' (123) for other labels; SparseArray keeps keys
     * ascending, so the '#' group lists after Z (90).
     */
    private SparseArray<List<AppInfo>> appGroups;
    /**
     * Replaced, not mutated, on app changes; the grid adapters read whichever instance is current.
     */
    private SelectedAppsArea selectedArea;

    /**
     * Shows abandonView only while the switch is off and keeps the box in step with the pref.
     */
    private void updateSwitchState(boolean on) {
        abandonView.setVisibility(on ? View.GONE : View.VISIBLE);
        switchBox.setChecked(on);
    }

    public QuickStartSettingView(QuickStartCallback l) {
        listener = l;

        rootView = (ViewGroup) LockerApp.getInflater().inflate(R.layout.lk_qs_setting_view, null, false);
        abandonView = rootView.findViewById(R.id.abandon_touch_view);
        switchBox = (CheckBox) rootView.findViewById(R.id.lk_qs_switch);

        CommonActionBar actionBar = (CommonActionBar) rootView.findViewById(R.id.actionbar);
        actionBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });

        boolean switchOn = LockerPrefs.isQsSwitchOn();
        switchBox.setChecked(switchOn);
        switchBox.setOnClickListener(this);

        // Created before the list adapter because every grid cell consults it in updateState when
        // bound.
        selectedArea = new SelectedAppsArea();

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        appGroups = buildAppGroups();
        listAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return appGroups.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            // Sizes the grid to show all its rows, rows being childCount / columns rounded up: 7
            // apps in 4 columns give 1 + 1 = 2 rows, so height = 2 item heights + 1 vertical
            // space. A group is only created when an app is added to it, so rows is at least 1.
            private void adjustGridHeight(GridView grid, int childCount) {
                ViewGroup.LayoutParams params = grid.getLayoutParams();
                int rows = childCount / grid.getNumColumns()
                        + (childCount % grid.getNumColumns() == 0 ? 0 : 1);
                int height = LockerApp.appContext.getResources().getDimensionPixelSize(
                        R.dimen.lk_qs_setting_list_item_grid_item_height) * rows;
                height += LockerApp.appContext.getResources().getDimensionPixelSize(
                        R.dimen.lk_qs_setting_list_item_grid_vertical_space) * (rows - 1);
                params.height = height;
                grid.setLayoutParams(params);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AppGroupHolder holder;
                // Each row keeps one GridView and AppGridAdapter for its life; a recycled row only
                // receives new apps through setApps.
                if (convertView == null) {
                    convertView = LockerApp.getInflater()
                            .inflate(R.layout.lk_qs_list_item, parent, false);
                    GridView grid = (GridView) convertView.findViewById(R.id.grid);
                    AppGridAdapter adapter = new AppGridAdapter();
                    grid.setAdapter(adapter);
                    TextView title = (TextView) convertView.findViewById(android.R.id.text1);
                    holder = new AppGroupHolder(title, grid, adapter);
                    grid.setOnItemClickListener(adapter);
                    convertView.setTag(holder);
                } else {
                    holder = (AppGroupHolder) convertView.getTag();
                }

                // Positions follow ascending key order, e.g. position 0 is 'A' when any label
                // starts with a or A.
                int key = appGroups.keyAt(position);
                String titleText;
                // 123 is '{', the group of labels not starting with a letter
                if (key == 123) {
                    titleText = "#";
                } else {
                    titleText = String.valueOf((char) key);
                }
                holder.title.setText(titleText);
                holder.adapter.setApps(appGroups.get(key));
                // Run after setApps so the count matches the new group.
                adjustGridHeight(holder.grid, holder.adapter.getCount());
                return convertView;
            }
        };
        listView.setAdapter(listAdapter);

        updateSwitchState(switchOn);

        LockerPrefs.setQsSettingSeen(true);

        // Loads every icon off the UI thread ahead of time, so the grids later draw from
        // already-loaded icons. The thread keeps to these groups, as a change swaps the field.
        final SparseArray<List<AppInfo>> groups = appGroups;
        new Thread() {
            @Override
            public void run() {
                for (int index = 0; index < groups.size(); index++) {
                    List<AppInfo> group = groups.valueAt(index);
                    for (AppInfo info : group) {
                        iconDrawables.add(info.getIcon());
                    }
                }
            }
        }.start();
        // Registers for app changes; unregister must be called to remove this listener.
        AppManager.addListener(this);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // CompoundButton toggles its checked state before calling this listener, so the box is
        // forced back to checked here; when the switch was on it stays checked until the user
        // confirms, and cancelling leaves it on.
        if (switchBox == v) {
            switchBox.setChecked(true);
            // Turning on needs no confirmation; only turning off goes through the host's dialog.
            if (!LockerPrefs.isQsSwitchOn()) {
                LockerPrefs.setQsSwitch(true);
                updateSwitchState(true);
            } else {
                listener.showConfirmDialog(new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        updateSwitchState(false);
                        LockerPrefs.setQsSwitch(false);
                    }
                });
            }
        }
    }

    /**
     * Builds the grouped list from every activity answering MAIN with the LAUNCHER category.
     */
    private SparseArray<List<AppInfo>> buildAppGroups() {

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = LockerApp.appContext.getPackageManager().queryIntentActivities(mainIntent, 0);
        // A package with several launcher activities resolves once per activity; the set keeps one
        // entry per package.
        Set<String> pkgs = new HashSet<String>();
        for (ResolveInfo info : apps) {
            pkgs.add(info.activityInfo.packageName);
        }
        List<AppInfo> listApps = new ArrayList<AppInfo>();
        for (String pkg : pkgs) {
            AppInfo app = AppManager.getApp(pkg);
            // Packages AppManager does not know are left out of the list.
            if (app != null) {
                listApps.add(app);
            }
        }

        // String.compareTo orders by UTF-16 code, so upper case sorts before lower: "Gmail" <
        // "gallery" < "zoom", while "Zoom" comes before "gallery".
        Collections.sort(listApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo app1, AppInfo app2) {
                return app1.getLabel().compareTo(app2.getLabel());
            }
        });

        SparseArray<List<AppInfo>> groups = new SparseArray<List<AppInfo>>();
        for (AppInfo app : listApps) {
            String label = app.getLabel();
            int key;
            if (TextUtils.isEmpty(label)) {
                // Empty labels, and labels starting with a digit, symbol or non-Latin letter,
                // share key '{'.
                key = '{';
            } else {
                key = label.charAt(0);
                // A lower-case first letter maps to its capital, e.g. 'g' (103) + 65 - 97 = 71,
                // 'G', so both cases share one group.
                if (key >= 'a' && key <= 'z') {
                    // to upper case
                    key = key + 'A' - 'a';
                } else if (key < 'A' || key > 'Z') {
                    // not alphabelt
                    key = '{';
                }
            }
            // Because listApps is already sorted, appending keeps each group in sorted order.
            List<AppInfo> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<AppInfo>();
                groups.put(key, group);
            }
            group.add(app);
        }
        return groups;
    }

    @Override
    public void onAppChanged(int action, String packageName, AppInfo app) {
        // Other action values leave the page as it is.
        if (action == 1 || action == 2) {
            // A new SelectedAppsArea clears and refills the slot row from the saved packages,
            // pruning unknown ones; it is built before notifyDataSetChanged so the rebound grids
            // check against it.
            selectedArea = new SelectedAppsArea();
            appGroups = buildAppGroups();
            listAdapter.notifyDataSetChanged();
        }
    }

    public void unregister() {
        AppManager.removeListener(this);
    }

    /**
     * Row view holder, stored as the row's tag.
     */
    private static class AppGroupHolder {
        final TextView title;
        final GridView grid;
        final AppGridAdapter adapter;

        AppGroupHolder(TextView title, GridView grid, AppGridAdapter adapter) {
            this.title = title;
            this.grid = grid;
            this.adapter = adapter;
        }
    }

    /**
     * Cell view holder; check is the mark shown on apps that sit in a slot.
     */
    private static class GridItemHolder {
        final ImageView icon;
        final TextView label;
        final View check;

        GridItemHolder(ImageView icon, TextView label, View check) {
            this.icon = icon;
            this.label = label;
            this.check = check;
        }
    }

    /**
     * Feeds one letter group's grid and adds a tapped app to the slot row.
     */
    private class AppGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final List<AppInfo> apps = new ArrayList<AppInfo>();

        /**
         * Copies the group into the adapter's own list rather than keeping the group list itself.
         */
        void setApps(List<AppInfo> apps) {
            this.apps.clear();
            this.apps.addAll(apps);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppInfo app = apps.get(position);
            GridItemHolder holder;
            if (convertView == null) {
                convertView = LockerApp.getInflater()
                        .inflate(R.layout.lk_qs_grid_item, parent, false);
                ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
                TextView label = (TextView) convertView.findViewById(android.R.id.text1);
                holder = new GridItemHolder(icon, label, convertView.findViewById(android.R.id.icon1));
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            holder.icon.setBackgroundDrawable(app.getIcon());
            holder.label.setText(app.getLabel());
            updateState(convertView, app.packageName);
            return convertView;
        }

        /**
         * A view whose tag holds no GridItemHolder is left alone.
         */
        private void updateState(View itemView, String packageName) {
            GridItemHolder holder = (GridItemHolder) itemView.getTag();
            if (holder != null) {
                // Selected cells show the check and the pressed background; the rest fall back to
                // the selector.
                boolean selected = selectedArea.containsApp(packageName);
                holder.check.setVisibility(selected ? View.VISIBLE : View.GONE);
                itemView.setBackgroundResource(selected ?
                        R.drawable.lk_qs_setting_grid_item_pressed : R.drawable.lk_qs_grid_selector);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AppInfo appInfo = apps.get(position);
            // addApp returns false when every slot is full or the app already has a slot, and the
            // cell then stays unchanged.
            if (selectedArea.addApp(appInfo, view.findViewById(android.R.id.icon))) {
                updateState(view, apps.get(position).packageName);
            }
        }
    }

    /**
     * Owns the slot views in views, in on-screen order; a slot's tag is its package name and an
     * unfilled slot's tag stays empty, which is how addApp finds free slots and saveApps writes
     * the order.
     */
    private class SelectedAppsArea {

        /**
         * Holds five views at rest; a close click briefly appends a sixth before removing one.
         */
        private final List<View> views = new ArrayList<View>();
        private final ViewGroup container;

        private final int itemMargin;
        private final int itemSize;

        /**
         * Reads the saved packages, falling back to the defaults when none are saved, and drops
         * any that AppManager no longer knows.
         */
        SelectedAppsArea() {
            itemSize = LockerApp.appContext.getResources().getDimensionPixelSize(
                    R.dimen.lk_qs_setting_app_with_close_height_and_width);
            container = (ViewGroup) rootView.findViewById(R.id.lk_qs_app_selected_area);
            container.removeAllViews();
            List<String> pkgs = LockerPrefs.getQsAppPkgs();
            boolean needUpdate = false;
            if (pkgs == null) {
                pkgs = QuickStartConfig.pickDefaultPackages();
            }
            Iterator<String> it = pkgs.iterator();
            while (it.hasNext()) {
                String pkg = it.next();
                if (AppManager.getApp(pkg) == null) {
                    it.remove();
                    needUpdate = true;
                }
            }
            int sizeInPx = LockerApp.appContext.getResources()
                    .getDimensionPixelSize(R.dimen.lk_qs_setting_app_with_close_height_and_width);
            // Spreads five slots over the width with four equal gaps: a 1080 px screen with 48 px
            // margins each side and 150 px slots gives (1080 - 96 - 750) / 4 = 58, integer
            // division dropping the .5.
            itemMargin = (LockerApp.getScreenWidth()
                    - LockerApp.appContext.getResources().getDimensionPixelSize(R.dimen.lk_setting_item_content_margin_left)
                    - LockerApp.appContext.getResources()
                    .getDimensionPixelSize(R.dimen.lk_setting_item_content_margin_right)
                    - sizeInPx * 5) / 4;
            int size = pkgs.size();
            // Five slots are always made; only the first five packages fill them.
            for (int index = 0; index < 5; index++) {
                // The first slot gets no left margin so the row starts at the content edge.
                View view = addItemView(index != 0);
                if (index < size) {
                    AppInfo appInfo = AppManager.getApp(pkgs.get(index));
                    if (appInfo == null) {
                        continue;
                    }
                    view.setTag(pkgs.get(index));
                    view.findViewById(R.id.lk_qs_app).
                            setBackgroundDrawable(appInfo.getIcon());
                    View close = view.findViewById(R.id.lk_qs_app_c);
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(new AppCloseListener(view));
                }
            }
            // Persists the pruned list only when a package was removed above.
            if (needUpdate) {
                saveApps();
            }
        }

        private View addItemView(boolean hasMargin) {
            View itemView = LockerApp.getInflater().inflate(
                    R.layout.lk_qs_app_closable, container, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
            if (hasMargin) {
                lp.leftMargin = itemMargin;
            }
            container.addView(itemView, lp);
            views.add(itemView);
            return itemView;
        }

        /**
         * Fills the first empty slot with app, flying a copy of its icon there from the tapped
         * cell. Slots fill in order and a removal closes the gap, so filled slots precede empty
         * ones and a duplicate is met before any empty slot, returning false; a full row also
         * returns false.
         */
        boolean addApp(final AppInfo app, final View appView) {
            for (final View view : views) {
                String pkg = (String) view.getTag();
                if (TextUtils.isEmpty(pkg)) {
                    int[] targetPos = new int[2];
                    view.findViewById(R.id.lk_qs_app).getLocationInWindow(targetPos);
                    int[] fromPos = new int[2];
                    appView.getLocationInWindow(fromPos);
                    // The flying icon is a temporary child of rootView, sized like the tapped
                    // cell.
                    final ImageView imageView = new ImageView(appView.getContext());
                    imageView.setBackgroundDrawable(app.getIcon());
                    imageView.setX(fromPos[0]);
                    imageView.setY(fromPos[1]);
                    rootView.addView(imageView, new ViewGroup.LayoutParams
                            (appView.getWidth(), appView.getHeight()));
                    // Read right after setX and setY, so currentPos - fromPos is rootView's own
                    // offset in the window.
                    int[] currentPos = new int[2];
                    imageView.getLocationInWindow(currentPos);
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                    animator.setDuration(500L);
                    // Subtracting that offset turns window coordinates into rootView coordinates:
                    // with rootView at window y 72 and the cell at 800, currentPos[1] is 872 and
                    // startY = 800 + 800 - 872 = 728, which draws at window y 800.
                    final int startX = fromPos[0] + fromPos[0] - currentPos[0];
                    final int endX = targetPos[0] + fromPos[0] - currentPos[0];
                    final int startY = fromPos[1] + fromPos[1] - currentPos[1];
                    final int endY = targetPos[1] + fromPos[1] - currentPos[1];
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float progress = (Float) valueAnimator.getAnimatedValue();
                            imageView.setX(startX + (endX - startX) * progress);
                            imageView.setY(startY + (endY - startY) * progress);
                        }
                    });
                    animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                            // Only when the flight ends does the slot show its icon and close
                            // button; the floating copy is then removed.
                            View close = view.findViewById(R.id.lk_qs_app_c);
                            close.setVisibility(View.VISIBLE);
                            close.setOnClickListener(new AppCloseListener(view));
                            view.findViewById(R.id.lk_qs_app).
                                    setBackgroundDrawable(new BitmapDrawable(UiUtils.drawableToBitmap(app.getIcon())));
                            rootView.removeView(imageView);
                        }
                    });
                    animator.start();

                    // Tagging and saving happen now, not at animation end, so a tap during the
                    // flight already sees this slot as taken and the cell can be marked at once.
                    view.setTag(app.packageName);
                    saveApps();
                    return true;
                } else if (pkg.equals(app.packageName)) {
                    return false;
                }
            }
            return false;
        }

        /**
         * An empty or null pkg never matches, so it can't match an unfilled slot.
         */
        boolean containsApp(String pkg) {
            if (!TextUtils.isEmpty(pkg)) {
                for (View view : views) {
                    if (pkg.equals(view.getTag())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Writes one entry per slot in slot order, unfilled slots included.
         */
        private void saveApps() {
            List<String> apps = new ArrayList<String>();
            for (View view : views) {
                apps.add((String) view.getTag());
            }
            QuickStartConfig.saveAndBroadcast(apps);
        }

        /**
         * Resting X of each of the five slots, read once on this area's first close click, after
         * layout; every later shift animates toward these fixed positions.
         */
        private float[] initialXs;

        private class AppCloseListener implements View.OnClickListener {

            private final View view;

            AppCloseListener(View view) {
                this.view = view;
            }

            private void captureInitialXs() {
                if (initialXs == null) {
                    initialXs = new float[5];
                    for (int index = 0; index < 5; index++) {
                        initialXs[index] = views.get(index).getX();
                    }
                }
            }

            /**
             * Removes this slot and slides every later slot one place left with a bounce.
             */
            @Override
            public void onClick(View v) {
                captureInitialXs();
                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                List<com.nineoldandroids.animation.Animator> animtors = new ArrayList<com.nineoldandroids.animation.Animator>();
                // Appends a fresh empty slot so the row keeps five after the removal below; it is
                // animated in with the others.
                addItemView(true);
                int index = views.indexOf(view);
                BounceInterpolator bi = new BounceInterpolator();
                // Each later slot i moves to position i - 1: it starts one step (itemSize +
                // itemMargin) right of initialXs[i - 1] and settles on it, so removing slot 1
                // shifts slots 2, 3, 4 and the new slot 5.
                for (int i = index + 1; i < views.size(); i++) {
                    ValueAnimator vAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
                    final View old = views.get(i);
                    final float start = initialXs[i - 1];
                    vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float dis = (Float) valueAnimator.getAnimatedValue();
                            old.setX(start + dis * (itemSize + itemMargin));
                        }
                    });
                    vAnimator.setInterpolator(bi);
                    animtors.add(vAnimator);
                }
                // The set's duration and interpolator apply to every child animator.
                animatorSet.setDuration(500L);
                animatorSet.setInterpolator(bi);
                animatorSet.playTogether(animtors);
                animatorSet.start();
                container.removeView(view);
                views.remove(view);
                // If the first slot was removed, the new first slot still carries a left margin;
                // zeroing it keeps the row flush with the content edge.
                View first = views.get(0);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) first.getLayoutParams();
                lp.leftMargin = 0;
                first.setLayoutParams(lp);
                saveApps();
                // Rebinds the grids so the removed app loses its check mark.
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
