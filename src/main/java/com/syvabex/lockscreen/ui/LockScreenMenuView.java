/*
 * Builds a pop-up test menu: inflates a container, then adds the first two entries of two parallel
 * arrays as TextView items, each tagged with its id. A tap on an item runs the id's action,
 * reports the id to the registered listener and hides the menu. A touch anywhere the items don't
 * handle also hides it.
 */
package com.syvabex.lockscreen.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.locker.lockscreen.security.R;

public class LockScreenMenuView extends FrameLayout {
    /**
     * Parallel to itemLabels: index i gives the tag stored on the i-th item, and the value handed
     * to the listener.
     */
    private int[] itemIds = new int[] {
            3,
            4,
            5,
            6
    };

    private String[] itemLabels = new String[] {
            "Test - Add Notif",
            "Test - Lock Save",
            "Test - Boost Animation",
            "Test - Inner Dialog"
    };

    private LinearLayout menuArea;

    private ViewGroup mainView;

    private OnMenuItemClickListener itemClickListener;

    public LockScreenMenuView(Context context) {
        super(context);
        initView(context);
    }

    public LockScreenMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(11)
    public LockScreenMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lock_screen_menu_view, this);
        menuArea = (LinearLayout) findViewById(R.id.menu_area);

        // only the first two items are shown
        for (int i = 0; i < 2; i ++) {
            // Inflating with menuArea as root appends the new item to it, so the last child read
            // on the next line is the view just added.
            LayoutInflater.from(context).inflate(R.layout.lock_screen_menu_item_view, menuArea);
            TextView item = (TextView) menuArea.getChildAt(menuArea.getChildCount() - 1);
            item.setOnClickListener(itemClickHandler);
            // Stored as an Integer; onClick unboxes it, so the tag must stay an Integer.
            item.setTag(itemIds[i]);
            item.setText(itemLabels[i]);

            // Typeface loading is skipped in the layout editor, where the item keeps the layout's
            // typeface.
            if (!isInEditMode()) {
                item.setTypeface(TypefaceLoader.loadTypeface(getContext(), Typeface.BOLD));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no item consumes land here and dismiss the menu; returning true consumes
        // the rest of the gesture.
        setVisibility(GONE);
        return true;
    }

    public void setMainView(View mainView) {
        this.mainView = (ViewGroup) mainView;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemId = (Integer) v.getTag();
            switch (itemId) {
                case 1: {
                    runActionOne();
                    break;
                }
                case 2: {
                    runActionTwo();
                    break;
                }
            }

            // The listener is optional; the menu hides below whether or not one is set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(itemId);
            }
            setVisibility(GONE);
        }
    };

    private void runActionOne() {
    }

    private void runActionTwo() {
    }

    public interface OnMenuItemClickListener {
        void onItemClick(int menuItemId);
    }
}
