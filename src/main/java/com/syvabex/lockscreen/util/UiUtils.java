/*
 * Static view and bitmap helpers: dp-to-pixel conversion from the default display's density,
 * bitmap scaling, capture and conversion, status bar coloring, navigation bar detection, wallpaper
 * loading through the shared image loader, and a press-to-scale touch effect. No method keeps
 * state of its own. Several read application resources through LockerApp.instance, so they need
 * the application object to exist first.
 */
package com.syvabex.lockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.StatsReporter;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.wallpaper.WallpaperUtils;
import com.locker.lockscreen.security.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;

public class UiUtils {

	/**
	 * Rounds to nearest by adding 0.5 before the int cast truncates: with density 1.5, 3dp gives
	 * 4.5 + 0.5 = 5.0, so 5 pixels.
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * getDensity(context) + 0.5f);
	}
	
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * getDensity(context) + 0.5f);
	}
	
	/**
	 * Keeps the same 0.5 offset but returns it untruncated, so at density 2.0, 10dp gives 20.5.
	 */
	public static float dpToPxFloat(Context context, int dp) {
		return dp * getDensity(context) + 0.5f;
	}
	
	public static float dpToPxFloat(Context context, float dp) {
		return dp * getDensity(context) + 0.5f;
	}
	
	public static float getDensity(Context context) {
		// Fallback returned when the window service or display lookup throws.
		float density = 160;
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(displayMetrics);
			density = displayMetrics.density;
		} catch (Exception e) {
		}
		return density;
	}
	
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * 限制视图高度不超过 455dp
	 */
	public static void limitViewHeight(final View view, final Context context){
		// The listener is never removed, so the check runs before every draw; returning true lets
		// each draw go ahead. At density 2.0 a view measured taller than 910 pixels is set to 910.
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if(view.getMeasuredHeight() > dpToPx(context, 455)) {
					ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = dpToPx(context, 455);
                    view.setLayoutParams(layoutParams);
				}
				return true;
			}
		});
	}
	
	/**
	 * Scales each axis on its own with filtering, so the aspect ratio is not kept: 200x100 to
	 * 100x100 gives factors 0.5 and 1.0.
	 */
	public static Bitmap scaleBitmap(Bitmap b, int newW, int newH) {
		int oldW = b.getWidth();
		int oldH = b.getHeight();
		
		Matrix matrix = new Matrix();
		float scaleW = (float) newW / oldW;
		float scaleH = (float) newH / oldH;
		matrix.postScale(scaleW, scaleH);
		Bitmap newb = Bitmap.createBitmap(b, 0, 0, oldW, oldH, matrix, true);
		return newb;
	}
	
	public static Bitmap captureView(View v) {
		Bitmap bitmap = null;
		if (v != null) {
			try {
				// RGB_565 has no alpha channel, so transparent areas of the view come out black.
				bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
						Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				// 当view是scrollview或listview时，因canvas起始坐标不在0，0初(坐标为scroll X,Y值),故在canvas绘图的坐标需要减去这个scroll的X,Y值，否则起始位置与真实(0，0)相差甚远。
				canvas.translate(-v.getScrollX(), -v.getScrollY());
				v.draw(canvas);
			} catch(OutOfMemoryError e) {
				StatsReporter.reportOutOfMemory("captureView1");
			} catch (Exception e) {
			}

			// The drawing cache is tried only when no bitmap was created, for example when a zero
			// width makes createBitmap throw.
			if (bitmap == null) {
				try {
					// The cache bitmap belongs to the view and is discarded once the cache is
					// disabled, so createBitmap is called on it before that; a null cache makes
					// the method return null.
					v.setDrawingCacheEnabled(true);
					bitmap = v.getDrawingCache();
					if (bitmap != null)
						bitmap = Bitmap.createBitmap(bitmap);
					v.setDrawingCacheEnabled(false);
				} catch(OutOfMemoryError e) {
					StatsReporter.reportOutOfMemory("captureView2");
					bitmap = null;
				} catch(Exception e) {
					bitmap = null;
				}
			}
		}
		return bitmap;
	}

	/**
	 * The view keeps its drawable, so it must not be drawn again until it gets a new image; an
	 * already recycled or non-bitmap drawable is left alone.
	 */
	public static void recycleImageBitmap(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
	
	public static void applyStatusBarTheme(Activity activity){
		// Reads the color through LockerApp.instance rather than the activity, so the application
		// object must exist.
		UiUtils.setStatusBarColor(activity, LockerApp.instance.getResources().getColor(R.color.default_theme_status_bar_color));
	}

    public static void setStatusBarColor(final Activity activity, int color) {
        if (activity != null) {
            // Below Lollipop nothing changes, since Window.setStatusBarColor exists only from that
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // 清除透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏颜色
                window.setStatusBarColor(color);
                // 设置根布局的参数
                View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                if (rootView != null) {
                    // Makes the first child of the content frame fit system windows so its content
                    // is inset from the colored bar; an empty content frame is skipped.
                    ViewCompat.setFitsSystemWindows(rootView, true);
                }
            }
        }
    }
    
    /**
     * 展示壁纸
     */
    public static void displayWallpaper(final String uri, final ImageView imageView, final ImageLoadingListener listener) {
    	// Memory caching is off and disk caching on, so each call decodes the image again while
    	// the file is stored only once.
    	WallpaperUtils.getImageLoader().displayImage(uri, imageView, new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true).build(), new ImageLoadingListener() {

			@Override
            public void onLoadingStarted(String imageUri, View view) {
                if (listener != null) {
                	listener.onLoadingStarted(imageUri, view);
                }
            }

            @Override
			public void onLoadingFailed(String imageUri,
					View view, FailReason failReason) {
				// An out-of-memory failure is retried with RGB_565, two bytes per pixel instead of
				// ARGB_8888's four, and is never passed on. The retry hands the caller's listener
				// straight to the loader, so a second failure reaches it without another retry.
				if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
					ImageLoader imageLoader = WallpaperUtils
							.getImageLoader();
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
							.cacheOnDisk(true).build();
					imageLoader.displayImage(uri, imageView,
							options, listener);
				} else {
					if (listener != null) {
						listener.onLoadingFailed(imageUri, view, failReason);
					}
				}
			}

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                	listener.onLoadingComplete(imageUri, view, loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (listener != null) {
                	listener.onLoadingCancelled(imageUri, view);
                }
            }
        });
    }
    
    /**
     * 某些Android版本下，有导航栏,但返回值为：没有
     */
    public static boolean hasNavigationBar(){
    	boolean hasNav = false;
    	Resources res = LockerApp.instance.getResources();
	    // The framework's own flag is read by name; a zero id means the resource is absent and
	    // false is kept.
	    int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
	    if (resourceId > 0) {
	    	hasNav = res.getBoolean(resourceId);
	    }
	    
	    try {
	    	// SystemProperties is hidden, so it is reached by reflection; a value of 1 forces
	    	// false, 0 forces true, any other value keeps the resource answer, and a lookup
	    	// failure is ignored.
	    	Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
	    	Method m = systemPropertiesClass.getMethod("get", String.class);
	    	String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
	    	
	    	if ("1".equals(navBarOverride)) {
	    		hasNav = false;
	    	} else if ("0".equals(navBarOverride)) {
	    		hasNav = true;
	    	}
		} catch (Exception e) {
		}
	    
	    return hasNav;
    }
    
    public static int getNavigationBarHeight() {
    	int realHeight = 0;
    	
    	// hasNavigationBar decides first, so its property override also applies here; with no bar
    	// the result is 0.
    	if (hasNavigationBar()) {
    		int resourceId = LockerApp.instance.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        	realHeight = LockerApp.instance.getResources().getDimensionPixelSize(resourceId);
    	}
    	
    	return realHeight;
    }
    
    /**
     * 按钮按压缩放效果
     */
    public static void addPressScaleEffect(final View view) {
    	if (view != null) {
    		// Replaces any touch listener already set; since every event is consumed, an enabled
    		// view's own click handling never runs and clicks come only from performClick below.
    		view.setOnTouchListener(new View.OnTouchListener() {
    			
    			@Override
    			public boolean onTouch(final View v, final MotionEvent event) {
    				// A cancelled gesture drops the enlarged scale without a click.
    				switch (event.getAction()) {
    				case MotionEvent.ACTION_DOWN:
    					// Grows from 1.0 to scaleRatio about the view's center over 200 ms;
    					// fill-after holds the enlarged size until release.
    					ScaleAnimation pressAnimation = new ScaleAnimation(1.0f,
    							scaleRatio, 1.0f, scaleRatio,
    							Animation.RELATIVE_TO_SELF, 0.5f,
    							Animation.RELATIVE_TO_SELF, 0.5f);
    					pressAnimation.setDuration(200);
    					pressAnimation.setFillAfter(true);
    					v.startAnimation(pressAnimation);
    					break;

    				case MotionEvent.ACTION_UP:
    					// The event is recycled after this call, so the lift point is kept now.
    					final float upX = event.getRawX();
    					final float upY = event.getRawY();
    					ScaleAnimation releaseAnimation = new ScaleAnimation(
    							scaleRatio, 1.0f, scaleRatio, 1.0f,
    							Animation.RELATIVE_TO_SELF, 0.5f,
    							Animation.RELATIVE_TO_SELF, 0.5f);
    					releaseAnimation.setDuration(200);
    					releaseAnimation.setFillAfter(true);
    					releaseAnimation.setAnimationListener(new AnimationEndAdapter() {

							@Override
							public void onAnimationEnd(Animation animation) {
								super.onAnimationEnd(animation);
								// 只有抬起点仍在视图内时才触发点击
								Rect rect = new Rect();
								v.getGlobalVisibleRect(rect);
								// Compares the raw lift point with the view's global visible
								// rectangle, so a finger dragged off the view before lifting gives
								// no click.
								if (rect.contains((int) upX, (int) upY)) {
									v.performClick();
								}
							}
    						
    					});
    					v.startAnimation(releaseAnimation);
    					break;

    				case MotionEvent.ACTION_CANCEL:
    					v.clearAnimation();
    					break;

    				// Moves and other actions change nothing, so dragging keeps the enlarged scale
    				// until lift or cancel.
    				default:
    					break;
    				}

    				return true;
    			}
    		});
    	}
    }
    
    /**
     * Peak press scale: 1.1 enlarges the view by ten percent on each axis.
     */
    private static final float scaleRatio = 1.1f;
    
    /**
     * Drawable 转换成Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic size; a color drawable reports -1 and
        // createBitmap then throws. Opaque drawables get RGB_565, which uses half the memory,
        // others ARGB_8888 to keep transparency.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
