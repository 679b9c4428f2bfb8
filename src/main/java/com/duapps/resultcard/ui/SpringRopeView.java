/*
 * Draws a filled area whose top edge is one quadratic curve that can bow below a horizontal line,
 * and animates that bow back to flat. Attributes set the line height, the deepest dip, the fill
 * color, and the animation's duration and wave count. onSizeChanged supplies the size that onDraw
 * uses. startSpringAnimation moves the curve's control point from its lowest point up to the line
 * through AmplitudeEvaluator and notifies the listener at the end. setSpringPosition sets the dip
 * directly from a progress value.
 */
package com.duapps.resultcard.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.duapps.util.DimenUtils;
import com.duapps.resultcard.anim.AmplitudeEvaluator;
import com.duapps.scene.R;

/**
 * 弹簧动画,绘制弹簧
 */
public class SpringRopeView extends View {
    private Paint paint;
    private Path path;
    private int maxAmplitude ;  //最大振幅
    private int amplitudeCount ; //振幅的个数
    private int amplitudeTime ;  //振幅的时长
    private int linePosition ; //弹簧是水平线，该线的高度位置
    private int baseY ;  //弹簧的基准Y位置
    private int springY ;  //弹簧的Y位置
    private int backColor ;  //弹簧下面的背景色
    private PaintFlagsDrawFilter drawFilter;
    private int viewWidth ;
    private int viewHeight ;
    private int centerX ;
    private int centerY ;
    private SpringEndListener listener ;
 
    private boolean enabled=true ;

    public SpringRopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public interface SpringEndListener{
        public void onSpringEnd();
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initPath();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Clears no flags and adds anti-aliasing to the canvas filter, so every paint drawn
        // through the canvas is anti-aliased, not only this one.
        drawFilter = new  PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG); 
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backColor);
    }

    private void initPath() {
        path = new Path();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpringRopeView);
    	maxAmplitude = a.getDimensionPixelOffset(R.styleable.SpringRopeView_max_amplitude, DimenUtils.dpToPx(context,50)) ;
    	linePosition = a.getDimensionPixelOffset(R.styleable.SpringRopeView_line_position, DimenUtils.dpToPx(context,0)) ;
    	amplitudeCount = a.getInteger(R.styleable.SpringRopeView_amplitude_count, 5) ; //表示为半个波形
    	amplitudeTime= a.getInteger(R.styleable.SpringRopeView_amplitude_time, 1000) ;

    	// The control point sits at twice the wanted dip because a quadratic curve with level end
    	// points reaches only half of the control point's offset at its middle. For example, with
    	// maxAmplitude 50 px and linePosition 0, baseY is 100 and the curve's lowest point is at y
    	// 50.
    	baseY=linePosition + maxAmplitude * 2 ;
    	springY=baseY;
    	backColor=a.getColor(R.styleable.SpringRopeView_back_color, Color.WHITE) ;

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);  
        super.onDraw(canvas);
        //画弹簧, 一个二阶贝塞尔曲线 + 下面的矩形
        path.reset();
        path.moveTo(0,linePosition);

        path.lineTo(0,viewHeight);
        path.lineTo(viewWidth,viewHeight);
        path.lineTo(viewWidth, linePosition);

        path.quadTo(centerX,springY,0,linePosition);

        canvas.drawPath(path,paint);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        
        // onDraw depends on these values; until the first layout they are 0 and the path has no
        // area.
        viewWidth = xNew;
        viewHeight = yNew;
        
        centerX = viewWidth/2;
        centerY = viewHeight/2;
    }

    public void startSpringAnimation(){
    	// Always starts from the lowest point, replacing any position set by setSpringPosition,
    	// and ends flat at linePosition.
    	springY=baseY;

    	ValueAnimator anim = ValueAnimator.ofInt(springY,linePosition);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				springY=(Integer)animation.getAnimatedValue() ;
				// postInvalidate can be called from any thread, and the next onDraw picks up the
				// new springY.
				SpringRopeView.this.postInvalidate();
			}
		}) ;
		anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	// The listener is read only at the end, so one set during the animation is still
            	// notified; with none set, the end passes silently.
            	if(listener!=null)
            		listener.onSpringEnd();
            }
        });
		anim.setDuration(amplitudeTime) ;

		AmplitudeEvaluator evaluator=new AmplitudeEvaluator() ;
		// The evaluator receives amplitudeCount times π; the default count of 5 gives about 15.71.
		// amplitudeTime is the whole animation's length in milliseconds, 1000 by default.
		evaluator.setFactor((float)(amplitudeCount*Math.PI));
        anim.setEvaluator(evaluator);
		anim.start() ;
    }

    public void setSpringPosition(float progress){
        // Linear between the line and the lowest point: progress 0 gives linePosition and 1 gives
        // baseY. For example, with linePosition 0 and baseY 100, a progress of 0.25 gives 25. The
        // result is truncated to int, and values outside 0 to 1 are not clamped.
        springY=(int)(linePosition+(baseY-linePosition)*progress) ;
        postInvalidate();
    }

    public void setListener(SpringEndListener springListener){
    	listener=springListener ;
    }

    /**
     * Returns the duration in milliseconds that startSpringAnimation uses.
     */
    public long getAmplitudeTime() {
        return amplitudeTime;
    }
}
