/*
 * Draws a centred loading animation: a dot circles clockwise from the top, tracing an arc behind
 * it. After the first lap the full ring stays drawn while a translucent disc grows and fades on
 * each later lap. The state field selects what onDraw paints: 1 nothing, 2 the growing arc, 3 the
 * full ring and disc. startAnimation sets 2, and the end of the first lap sets 3. Each frame
 * schedules the next 5 ms later, so once started the animation keeps running.
 */
package com.syvabex.lockscreen.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvabex.lockscreen.LockerApp;
import com.locker.lockscreen.security.R;

public class GuideLoadingView extends View {


    private static final int rippleRadius;
    private static final int arcRadius;
    private Paint strokePaint;
    private Paint dotPaint;
    private Paint fillPaint;

    static {
        // Read once when the class loads, so LockerApp.instance must already be set. The ring
        // radius is two thirds of the ripple radius, truncated: 90 px gives 60.
        rippleRadius = LockerApp.instance.getResources().getDimensionPixelSize(R.dimen.lk_guide_open_protection_ripple_radius);
        arcRadius = (int)( rippleRadius/1.5f);
    }


    private int state = -1;


    private int viewWidth;
    private int viewHeight;


    private Point center = new Point();
    private RectF arcBounds = new RectF();
    private int sweepAngle;

    public GuideLoadingView(Context context) {
        super(context);
        initPaints();
    }

    public GuideLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xFFffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(10);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(0xFFffffff);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setAlpha(102);

        state = 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        center.set(viewWidth/2, viewHeight/2);
        arcBounds.set(center.x-arcRadius, center.y-arcRadius, center.x+arcRadius, center.y+arcRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state){
            case 1:
                //draw nothing
                break;
            case 2:
            case 3:
                drawFrame(canvas);
                break;
        }
    }


    private void drawFrame(Canvas canvas) {

        // The step size depends on the current angle. Reaching 360 wraps to 0 before drawing,
        // which ends the lap and turns state 2 into 3.
        sweepAngle = sweepAngle + computeDotOffset(sweepAngle);

        if ( sweepAngle >= 360 ){
            sweepAngle = 0;
            if ( state == 2 ){
                state = 3;
            }
        }

        //draw little dot
        double drawAngle = - sweepAngle * Math.PI / 180;
        // With the angle negated, x = cx + r·sin(a) and y = cy − r·cos(a). So 0 degrees is the top
        // and 90 is the right edge, moving clockwise like the arc drawn from −90.
        float dotX = center.x - (float) arcRadius * (float) Math.sin(drawAngle);
        float dotY = center.y - (float) arcRadius * (float) Math.cos(drawAngle);
        canvas.drawCircle(dotX, dotY, 15, dotPaint);

        // draw arc
        if ( state == 2 ) {
            canvas.drawArc(arcBounds, -90, sweepAngle, false, strokePaint);
        } else if ( state == 3 ){
            canvas.drawArc(arcBounds, 0, 360, false, strokePaint);
        }

        //draw fill
        if ( state == 3 ) {
            float percent = ((float) sweepAngle / 360);
            fillPaint.setAlpha((int) (102 * (1 - percent)));
            // percent runs from 0 to 1 over a lap. At 180 degrees the disc is half the ripple
            // radius with alpha 51, and both reach their ends as the lap closes.
            canvas.drawCircle(center.x, center.y, percent * (rippleRadius), fillPaint);
        }

        postInvalidateDelayed(5);
    }

    private int computeDotOffset(int angle){

        // The step is 15·sin(angle/2 in degrees), floored at 1. It is 1 at the top, 7 at 60 and 15
        // at 180, so the dot starts slowly, is fastest at the bottom and slows again near the top.
        int offset = (int) (Math.sin(angle * Math.PI / 360 ) * 15);
        if ( offset < 1 ){
            offset = 1;
        }
        return offset;
    }

    /**
     * Resetting the angle restarts from the first lap with the arc, even if a call comes
     * mid-animation.
     */
    public void startAnimation(){
        sweepAngle = 0;
        state = 2;
        postInvalidate();
    }
}
