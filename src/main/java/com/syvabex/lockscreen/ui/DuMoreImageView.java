package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.syvabex.lockscreen.util.UiUtils;

/**
 * The "more" button: three white dots in a column.
 */
public class DuMoreImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public DuMoreImageView(Context context) {
        super(context);
        size = UiUtils.dpToPx(context, 48);
        paint.setColor(Color.WHITE);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 48 dp square unless the parent's measure spec forces another size.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At 144 px wide, the radius is 6 px and the dots are 18 px apart, leaving a one-radius
        // gap between them.
        float radius = getWidth() / 24f;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f + i * radius * 3, radius, paint);
        }
    }
}
