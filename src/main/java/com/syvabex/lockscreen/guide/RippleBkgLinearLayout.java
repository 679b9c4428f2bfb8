/*
 * Paints this layout's background a flat colour. On startRipple it floods the view from the top
 * with a second colour, frame by frame, behind a downward-bulging curve until the whole view is
 * covered. State 1 is plain, 2 is animating and 3 is covered, and the layout's own drawing runs
 * after the background.
 */
package com.syvabex.lockscreen.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syvabex.lockscreen.LockerApp;
import com.locker.lockscreen.security.R;

public class RippleBkgLinearLayout extends LinearLayout {

    private static final int rippleSpeed;
    private static final int rippleStep;

    static {
        // Loaded once at class load, so LockerApp.instance must be set first. The control point
        // moves 1.5 times as fast as the edges: a speed of 20 px gives a step of 30.
        rippleSpeed = LockerApp.instance.getResources().getDimensionPixelSize(R.dimen.lk_guide_ripple_bkg_speed);
        rippleStep = (int) (rippleSpeed * 1.5f);
    }


    private int state = 0;

    private Path ripplePath;
    private Paint bkgPaint;
    private int viewWidth;
    private int viewHeight;
    private int rippleY;
    private int rippleControlY;

    public RippleBkgLinearLayout(Context context) {
        super(context);
        initView();
    }

    public RippleBkgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    private void initView(){
        state = 1;
        // LinearLayout skips onDraw unless this is cleared, and then neither the background nor
        // the ripple would appear.
        setWillNotDraw(false);
        ripplePath = new Path();
        bkgPaint = new Paint();
        bkgPaint.setColor(0xFFFA6F69);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        switch (state){
            case 1:
                canvas.drawColor(0xFFffffff);
                break;
            case 2:
                drawRipple(canvas);
                break;
            case 3:
                canvas.drawColor(0xFFFA6F69);
                break;
        }
        super.onDraw(canvas);
    }

    public void startRipple(){
        state = 2;
        rippleY = 0;
        rippleControlY = 0;
        postInvalidate();
    }

    private void drawRipple(Canvas canvas){
        rippleY += rippleSpeed;
        rippleControlY += rippleStep;
        // Capping keeps the curve inside the view. With speed 20 and height 400, frame 10 has
        // edges at 200 and the control point at 300. Frame 14 has edges at 280 and the control
        // point capped at 400.
        if ( rippleControlY > viewHeight ){
            rippleControlY = viewHeight;
        }
        // When the edges reach the bottom, the view is painted in full. The trailing
        // postInvalidate causes one more draw in state 3, which posts nothing further, so
        // redrawing stops.
        if ( rippleY  >= viewHeight ){
            state = 3;
            canvas.drawColor(0xFFFA6F69);
        }else {
            ripplePath.reset();
            // The path runs down the left side, curves across through the control point to the
            // right side, and closes along the top.
            ripplePath.moveTo(0, 0);
            ripplePath.lineTo(0, rippleY);
            ripplePath.quadTo(viewWidth / 2, rippleControlY, viewWidth, rippleY);
            ripplePath.lineTo(viewWidth, 0);
            ripplePath.close();
            canvas.drawPath(ripplePath, bkgPaint);
        }

        postInvalidate();
    }
}
