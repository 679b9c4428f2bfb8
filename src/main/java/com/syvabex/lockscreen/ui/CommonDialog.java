/*
 * Base dialog that builds on a shared common_dialog layout with a title, a body, left and right
 * buttons and dividers. The constructor applies the dialog style, loads the layout and sizes it as
 * a non-full-screen dialog. The protected helpers then hide or replace parts of that layout for
 * subclasses. Key handling swallows the search key and reports each key-down to an optional
 * listener; dismiss notifies another optional listener after the window closes.
 */
package com.syvabex.lockscreen.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvabex.lockscreen.util.UiUtils;
import com.locker.lockscreen.security.R;

public class CommonDialog extends Dialog{
    private OnDismissListener dismissListener;
    private OnKeyListener keyListener;
    private boolean backKeyDismisses;
    private boolean dismissibleOnTouch = true;
    protected Context context;
    public interface OnKeyListener {
        void onKey(int keyCode, KeyEvent event);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public CommonDialog(Context context) {
        super(context, R.style.My_Intelligence_Dialog);
        setContentView(R.layout.common_dialog);
        // context must be stored before setFullScreen runs, because that method passes it to
        // UiUtils.limitViewHeight.
        this.context = context;
        setFullScreen(false);
    }

    /**
     * With false, touching outside cancels, the blank area's height is limited, and the width
     * container is fixed at 9/10 of the display width, so a 1080 px display gives 972. With true,
     * only the window attributes are set to match parent.
     */
    private void setFullScreen(boolean fullScreen){
        View blankView = findViewById(R.id.common_dialog_blank_area);
        if(fullScreen){
            getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }else {
            setCanceledOnTouchOutside(true);
            UiUtils.limitViewHeight(blankView, this.context);
            LinearLayout widthLayout = (LinearLayout) findViewById(R.id.common_dialog_width);
            int dialogWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 9 / 10;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            widthLayout.setLayoutParams(params);
        }
        // Both buttons dismiss by default, so a subclass that wants other actions must replace
        // these listeners.
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Writes into the layout's own title view rather than the window title.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.title)).setText(titleId);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The search key is consumed here and never reaches the dialog's handlers.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss() {
        // The listener runs after super.dismiss(), so it sees the dialog already closed, and it
        // runs on every call.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener hears each key before the back-key test, and it cannot stop the event.
        if (keyListener != null) {
            keyListener.onKey(keyCode, event);
        }
        // When backKeyDismisses is true, back is consumed here and Dialog's own back handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyDismisses) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void setTransparentBlankArea(){
        ((LinearLayout) findViewById(R.id.common_dialog_blank_area)).
                setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }

    public void hideTitleAndBackground(){
        findViewById(R.id.title).setVisibility(View.GONE);
        findViewById(R.id.common_bkg).setBackgroundResource(0);
    }

    protected void hideButtonPanel(){
        findViewById(R.id.button_panel).setVisibility(View.GONE);
    }

    protected void hideDividers(){
        findViewById(R.id.iv_divider).setVisibility(View.GONE);
        findViewById(R.id.ll_divider).setVisibility(View.GONE);
    }

    protected void removePadding(){
        findViewById(R.id.dialog_body_padding_left_right).setPadding(0, 0, 0, 0);
    }

    /**
     * Hides the standard body and its padded wrapper and shows the non-scrolling container, so the
     * added view stands in as the body.
     */
    protected void setCustomBody(View body){
        ViewGroup bodyContainer = (ViewGroup)findViewById(R.id.dialog_none_scroll_body);
        findViewById(R.id.dialog_body).setVisibility(View.GONE);
        findViewById(R.id.dialog_body_padding_left_right).setVisibility(View.GONE);
        bodyContainer.setVisibility(View.VISIBLE);
        bodyContainer.addView(body);
    }

    @Override
    public void show() {
        View rightButton = findViewById(R.id.right_btn);
        View leftButton = findViewById(R.id.left_btn);
        // The divider between the buttons is shown only when both buttons exist and are visible;
        // this method never hides it again.
        if (rightButton != null && leftButton != null
                && rightButton.getVisibility() == View.VISIBLE && leftButton.getVisibility() == View.VISIBLE) {
            findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }
        super.show();
    }
}
