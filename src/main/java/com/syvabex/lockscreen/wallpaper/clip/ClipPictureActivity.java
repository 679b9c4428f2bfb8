/*
 * Lets the user move and zoom an image behind a full-screen frame and save the part the frame
 * covers as the wallpaper. onCreate decodes the image from the intent's URI, sampling it down
 * after memory errors and turning it upright from its EXIF orientation. After the first layout it
 * adds a ClipView whose first draw sets the picture's starting scale and offset. Drag and pinch
 * gestures then edit one Matrix on the ImageView. The confirm button captures the view, crops it
 * to the ClipView's size and applies it. Every way out, including a failed decode, ends in
 * proceedToNext(null).
 */
package com.syvabex.lockscreen.wallpaper.clip;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.base.BaseSetSystemUiHideActivity;
import com.syvabex.lockscreen.ui.CommonActionBar;
import com.syvabex.lockscreen.util.UiUtils;
import com.syvabex.lockscreen.wallpaper.WallpaperUtils;
import com.syvabex.lockscreen.weather.WeatherManager;
import com.locker.lockscreen.security.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ClipPictureActivity extends BaseSetSystemUiHideActivity implements View.OnClickListener, View.OnTouchListener {

    private ImageView previewImage;
    private Bitmap bitmap;
    /**
     * Matrix drawn on the image. Each move rebuilds it from savedMatrix, the copy taken when a
     * drag or pinch starts, so changes don't pile up from event to event.
     */
    private Matrix currentMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * 0 means no gesture: moves are ignored until the next touch down.
     */
    private int touchMode = 0;
    private static final int TOUCH_MODE_DRAG = 1; /*拖动*/
    private static final int TOUCH_MODE_ZOOM = 2; /*缩放*/
    private PointF startPoint = new PointF();//开始点
    private PointF midPoint = new PointF();//中心点
    /**
     * Finger spacing when the pinch began, the divisor for each move's scale.
     */
    private float oldDist = 1f;

    private ClipView clipView;//裁图控件

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lk_wallpaper_clip_layout);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            bitmap = decodeBitmap(uri, 1);
        }
        // A missing URI or a failed decode leaves bitmap null. The screen then closes before any
        // listener is set, so the later handlers can count on a bitmap.
        if (bitmap == null) {
            proceedToNext(null);
            return;
        }
        previewImage = (ImageView) findViewById(R.id.src_pic);
        previewImage.setOnTouchListener(this);
        // Runs after the first layout, when the window has its size. The listener removes itself
        // so later layouts don't add more ClipViews.
        previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initClipView();
            }
        });
        findViewById(R.id.sure).setOnClickListener(this);
        CommonActionBar actionbar = (CommonActionBar) findViewById(R.id.actionbar);
        actionbar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceedToNext(null);
            }
        });
        // Filled once with the weather known now; only the time refreshes itself while shown.
        WeatherTimeView vTimeWeather = (WeatherTimeView) findViewById(R.id.lockcontentview);
        vTimeWeather.updateWeather(WeatherManager.getCurrentWeather());
    }

    /**
     * Decodes at 1/inSample of full size. On OutOfMemoryError it retries with the sample doubled,
     * so the tries go 1, 2, 4, 8, and a fifth at 16 passes the limit and returns null. An
     * IOException, such as a URI that can't be opened, returns whatever was decoded so far, which
     * is null if nothing was.
     */
    private Bitmap decodeBitmap(Uri uri, int inSample) {
        if (inSample > 10) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Two bytes per pixel and no alpha, half the memory of the default config.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;
            ContentResolver resolver = getContentResolver();

            try {
                InputStream stream1 = resolver.openInputStream(uri);
                try {
                    BitmapFactory.decodeStream(stream1, null, options);
                } finally {
                    stream1.close();
                }
                // The bounds pass uses up the first stream, so the pixels are read from a second
                // one.
                options.inSampleSize = inSample;
                options.inJustDecodeBounds = false;
                InputStream stream2 = resolver.openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(stream2, null, options);
                } finally {
                    stream2.close();
                }
            } catch (IOException e) {
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            bitmap = decodeBitmap(uri, inSample * 2);
            StatsReporter.reportOutOfMemory("createBitmapSafety");
            // the recursive call has already applied the rotation
            return bitmap;
        }
        if (uri != null) {
            // Without a file path no EXIF data can be read, and the bitmap is returned as decoded.
            String path = WallpaperUtils.getPathFromUri(this, uri);
            if (!TextUtils.isEmpty(path)) {
                int degree = getExifRotation(path);
                if (degree != 0) {
                    bitmap = rotateBitmap(degree, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * @return 0 90 180 270
     */
    public int getExifRotation(String imageFilePath) {
        // Only the three pure rotation tags give an angle. Normal, flipped, transposed, missing or
        // unreadable data all give 0.
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageFilePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }

    /**
     * Returns a filtered, rotated copy. If memory runs out, the original unrotated bitmap comes
     * back instead.
     */
    public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * The full-screen ClipView is added over the layout. Its first draw, once its size is known,
     * fits the bitmap into that area.
     */
    private void initClipView() {
        clipView = new ClipView(this);
        clipView.setOnDrawnListener(new ClipView.OnDrawnListener() {
            @Override
            public void onDrawn() {
                // Cleared first so that later redraws don't apply the scale and offset again on
                // top of the current matrix.
                clipView.clearListener();
                int h = clipView.getClipHeight();
                int w = clipView.getClipWidth();
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Portrait or square pictures fill the width and landscape ones the height; the
                // picture is then centred. Example: a 1080x1920 area and a 2000x1000 bitmap give s
                // = 1920/1000 = 1.92, a size of 3840x1920 and an offset of ((1080-3840)/2, 0) =
                // (-1380, 0).
                float s = w * 1f / bitmapWidth;
                if (bitmapWidth > bitmapHeight) {
                    s = h * 1f / bitmapHeight;
                }
                float sw = bitmapWidth * s;
                float sh = bitmapHeight * s;
                // The MATRIX scale type makes the view draw with currentMatrix rather than its own
                // fitting.
                previewImage.setScaleType(ImageView.ScaleType.MATRIX);
                currentMatrix.postScale(s, s);
                currentMatrix.postTranslate((w - sw) / 2, (h - sh) / 2);
                previewImage.setImageMatrix(currentMatrix);
                previewImage.setImageBitmap(bitmap);
            }
        });
        addContentView(clipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking drops the pointer index bits, so second-finger events match POINTER_DOWN and
        // POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(currentMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = TOUCH_MODE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A pinch starts only when the fingers are more than 10 pixels apart, which keeps
                // the later scale division away from tiny distances.
                if (oldDist > 10f) {
                    savedMatrix.set(currentMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = TOUCH_MODE_ZOOM;
                }
                break;
            // Lifting any finger ends the gesture. The finger still down doesn't drag until a new
            // touch down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MODE_DRAG) {
                    currentMatrix.set(savedMatrix);
                    // The offset from the touch-down point is applied to the saved matrix, so the
                    // picture follows the finger without drift.
                    currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (touchMode == TOUCH_MODE_ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        currentMatrix.set(savedMatrix);
                        // Example: fingers 100 px apart at the start and 150 px now give a scale
                        // of 1.5 about the midpoint saved when the pinch began.
                        float scale = newDist / oldDist;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        view.setImageMatrix(currentMatrix);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Reads pointers 0 and 1, so it is only called while two fingers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Applies the cropped capture and then leaves the screen whatever happened. The bitmap is
     * recycled as soon as applyWallpaper returns, so that call must be done with it by then.
     */
    public void onClick(View view) {
        Bitmap bitmap = getClipBitmap();
        if (bitmap != null) {
            WallpaperUtils.applyWallpaper(bitmap, true);
            StatsReporter.reportEventNumber("wmk", "wus", 1);
            bitmap.recycle();
        }
        proceedToNext(null);
    }


    /**
     * 获取裁剪后的图片
     */
    private Bitmap getClipBitmap() {
        // clipView is null until the first layout and has no size until its first draw, so
        // confirming before then applies nothing.
        if (clipView == null || clipView.getClipWidth() <= 0) {
            return null;
        }
        // The snapshot holds the image as it is currently moved and zoomed. It is then cropped
        // from its top-left corner to the clip size.
        Bitmap drawBitmap = UiUtils.captureView(previewImage);
        if (drawBitmap == null) {
            return null;
        }
        try {
            drawBitmap = Bitmap.createBitmap(drawBitmap, 0, 0, clipView.getClipWidth(), clipView.getClipHeight());
        } catch (OutOfMemoryError e) {
            StatsReporter.reportOutOfMemory("getmBitmap");
        }
        return drawBitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // proceedToNext also runs after the default back handling.
        proceedToNext(null);
    }

}
