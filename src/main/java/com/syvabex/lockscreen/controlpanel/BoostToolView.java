/*
 * Shows memory usage as an animated ring and runs a boost sequence that calls
 * SystemHelper.killBackgroundApps and then toasts the memory freed. A State field tracks IDLE,
 * ENTER and BOOST, and every change goes through setState. setState notifies the listener and
 * starts or stops a refresh loop that runs only while idle with auto-refresh on. A boost chains
 * view animations: the ring scales out, the lighting icon scales in, MemoryCleanView spins until
 * its work ends, then the ring scales back and slides to the new usage before going idle.
 */
package com.syvabex.lockscreen.controlpanel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.ui.chargingviews.AnimationEndAdapter;
import com.syvabex.lockscreen.util.MemoryUtils;
import com.syvabex.lockscreen.util.ToastUtils;
import com.locker.lockscreen.security.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class BoostToolView extends FrameLayout {
	
	public interface StateListener {
		
		public void onStateChanged(State state);
	}
	
	private ImageView lightingView;
	private MemoryCleanView cleanView;
	private MemoryProgressView progressView;
	
	/**
	 * Changed only through setState, so the refresh loop and the listener stay in step with it.
	 */
	private State state = State.IDLE;
	private StateListener stateListener;
	
	/**
	 * Kept so that a later return to IDLE can restart the refresh loop.
	 */
	private boolean autoFresh;
	
	public BoostToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.view_boost_tool, this);
		
		progressView = (MemoryProgressView) findViewById(R.id.view_mem);
		progressView.setProgress(0, 0xff45d171);
		
		cleanView = (MemoryCleanView) findViewById(R.id.view_clean);
		
		lightingView = (ImageView) findViewById(R.id.iv_lighting);
	}
	
	private int getMemUsePercent() {
		// Index 0 is used as free kB and index 1 as total kB. For example, 1,000,000 free of
		// 4,000,000 gives (3,000,000 * 100) / 4,000,000 = 75.
		int[] meminfo = MemoryUtils.getMemoryKb();
		
		// calculate memory usage percent. 
		int perMemory = 0;
		// A zero total yields 0% instead of dividing by zero.
		if (meminfo[1] != 0) {
			perMemory = (int) ((meminfo[1] - meminfo[0]) * 100L
					/ meminfo[1]);
		}
		
		return perMemory;
	}
	
	public boolean isIdle() {
		return state == State.IDLE;
	}

	public void setOnStateChangedListener(StateListener listener) {
		this.stateListener = listener;
	}
	
	public void setAutoFresh(boolean fresh) {
		autoFresh = fresh;
		// Clearing any pending refresh before posting means repeated calls never stack a second
		// loop.
		LockerApp.removeCallbacks(refreshTask);
		if (autoFresh && isIdle()) {
			LockerApp.post(refreshTask);
		}
	}

	public void playEnterAnimation() {

		lightingView.setVisibility(View.INVISIBLE);
		cleanView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		progressView.setProgress(0, 0xff45d171);
		
		// ENTER removes the refresh loop, so no refresh animation competes with this one for the
		// ring.
		setState(State.ENTER);

		final ValueAnimator anim = ValueAnimator.ofFloat(0, 1.0f);
		
		anim.setDuration(1000);
		
		// Usage is read once. The ring fills from 0 to that value over 1000 ms and fades toward
		// the high-usage color when usage is 80% or more.
		final int memoryUsePercent = getMemUsePercent();
		final int fromColor = 0xff45d171;
		final int destColor = memoryUsePercent >= 80 ? 0xfff43d3a : 0xff45d171;
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
	
				float factor = (Float) animation.getAnimatedValue();
				
				int colorCurrent = interpolateColor(fromColor, destColor, factor);
				
				// For example, at 60% usage and factor 0.5 the ring shows 30.
				progressView.setProgress((int) (memoryUsePercent * factor), colorCurrent);
			}
			
		});
		
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				
				super.onAnimationEnd(animation);
				
				setState(State.IDLE);
			}
			
		});

		anim.start();
	}
	
	/**
	 * Entering IDLE reuses setAutoFresh, which reposts the refresh loop if auto-refresh is on. Any
	 * other state removes the loop, so it never runs during enter or boost.
	 */
	private void setState(State state) {
		this.state = state;
		if (isIdle()) {
			setAutoFresh(autoFresh);
		}
		else {
			LockerApp.removeCallbacks(refreshTask);
		}
		if (stateListener != null) {
			stateListener.onStateChanged(state);
		}
	}
	
	public int getProgress() {
		return progressView.getProgress();
	}
	
	public void startBoost() {
		setState(State.BOOST);
		lightingView.setVisibility(View.INVISIBLE);
		cleanView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
		
		// Free kB before cleaning; offsetMemoryInfo subtracts it from the value read afterwards.
		memoryBeforeBoost = MemoryUtils.getMemoryKb()[0];
		
		Animation hideProgress = AnimationUtils.loadAnimation(
				LockerApp.appContext, R.anim.panel_tools_scale_out );
		hideProgress.setAnimationListener( new AnimationEndAdapter() {
			
			@Override
			public void onAnimationEnd(Animation a) {
				super.onAnimationEnd(a);
				
				progressView.setVisibility( View.INVISIBLE );
				lightingView.setVisibility( View.VISIBLE );
				
				final Animation showLighting = AnimationUtils.loadAnimation(LockerApp.appContext, R.anim.panel_tools_scale_in);
				showLighting.setAnimationListener( new AnimationEndAdapter() {
					@Override
					public void onAnimationEnd(Animation a) {
						super.onAnimationEnd(a);
						
						cleanView.setVisibility( View.VISIBLE );
						// MemoryCleanView calls this from its draw loop after its worker thread
						// finishes and the current sweep cycle ends.
						cleanView.start(new MemoryCleanView.CompletionListener() {
	
							@Override
							public void onComplete() {
								
								cleanView.setVisibility( View.INVISIBLE );
								
								Animation showProgress = AnimationUtils.loadAnimation( 
										LockerApp.appContext, R.anim.panel_tools_scale_in );
								// The ring scales back in while the lighting icon scales out;
								// animateProgress waits for the lighting animation to end.
								progressView.setVisibility( View.VISIBLE );
								progressView.startAnimation(showProgress);
								
								Animation hideLighting = AnimationUtils.loadAnimation(
										LockerApp.appContext, R.anim.panel_tools_scale_out );
								hideLighting.setAnimationListener(new AnimationEndAdapter() {
									
									@Override
									public void onAnimationEnd(Animation a) {
										super.onAnimationEnd(a);
										
										lightingView.setVisibility( View.INVISIBLE );
										animateProgress(new Runnable() {
											
											@Override
											public void run() {
												// IDLE is set first, so the refresh loop can resume
												// before the toast is built.
												setState(State.IDLE);
												
												offsetMemoryInfo();
											}
										});
									}
								});
								
								lightingView.startAnimation( hideLighting );
							}
						});
					}
				});
				// Only this animation gets an explicit 200 ms; the others keep the durations from
				// their resources.
				showLighting.setDuration(200);
				lightingView.startAnimation( showLighting );
			}
		});
		
		progressView.startAnimation( hideProgress );
	}
	
	/**
	 * Reports the memory freed as a share of total memory. For example, if 200,000 kB are freed
	 * out of 4,000,000 kB, that is 5%, which shows about 195 MB. Anything below 5% shows the
	 * "healthy" toast instead. If free memory went down, freed is negative and the healthy toast
	 * is shown.
	 */
	private void offsetMemoryInfo() {
		int[] memoryInfo = MemoryUtils.getMemoryKb();
		// Held as a long and negative when free memory dropped during the boost.
		long freed = memoryInfo[0] - memoryBeforeBoost;
		// The 100L literal makes this multiply in long arithmetic, so it does not overflow for
		// large kB values. A total of 0 (meminfo unreadable) counts as nothing freed.
		int percent = memoryInfo[1] == 0 ? 0 : (int)(100L * freed / memoryInfo[1]);
		int minPercentForToast = 5;
		if (percent < minPercentForToast) {
			ToastUtils.showToast(LockerApp.appContext, R.string.lk_device_is_in_healthy);
			return;
		}
		
		long mb = freed / 1024;
		// less than 1 MB freed: show a small random amount instead
		if (mb <= 0) {
			int minPercentFakeOffset = 2;
			Random generator = new Random();
			mb = minPercentFakeOffset + generator.nextInt(3);
		}
		
		// Any exception while formatting the string resource is caught, and then no toast is
		// shown.
		try {
			String result = LockerApp.appContext.getString(R.string.lk_boost_finish_toast, 
					String.valueOf(mb), String.valueOf(percent));
			ToastUtils.showToast(LockerApp.appContext, result);
		} catch (Exception e) {
		}
	}

	/**
	 * Blends each ARGB channel linearly. For example, a red channel going from 0x45 (69) to 0xf4
	 * (244) at factor 0.5 gives 69 + 175 * 0.5 = 156.
	 */
	private int interpolateColor(final int fromColor, final int destColor, float factor) {
		
		int ca = Color.alpha(fromColor);
		int cr = Color.red(fromColor);
		int cg = Color.green(fromColor);
		int cb = Color.blue(fromColor);
		
		// Equal colors are returned as they are, so the per-channel work is skipped.
		if (fromColor != destColor) {
			int da = Color.alpha(destColor);
			int dr = Color.red(destColor);
			int dg = Color.green(destColor);
			int db = Color.blue(destColor);
			
			ca = interpolateValue(ca, da, factor);
			cr = interpolateValue(cr, dr, factor);
			cg = interpolateValue(cg, dg, factor);
			cb = interpolateValue(cb, db, factor);
			
			return Color.argb(ca, cr, cg, cb);
		}
		
		return fromColor;
	}
	
	private int interpolateValue(int from, int dest, float factor) {
		// The cast truncates toward zero, so a channel reaches the exact destination only at
		// factor 1.
		return (int) (from + (dest - from) * factor);
	}
	
	private void animateProgress(Runnable endRunner) {
		final ValueAnimator anim = ValueAnimator.ofFloat(0, 1.0f);
		anim.setDuration(500);
		
		// Starts from the value the ring shows now instead of a new reading, so each refresh
		// continues from the last frame.
		final int currentPercent = progressView.getProgress();
		// The start color uses the same 80% threshold as the current value, so the fill color does
		// not jump at the start.
		final int fromColor = currentPercent >= 80 ? 0xfff43d3a : 0xff45d171;
		
		int memoryUsePercent = getMemUsePercent();
		final int destColor = memoryUsePercent >= 80 ? 0xfff43d3a : 0xff45d171;
		// For example, a ring at 70 with usage now 55 gives an offset of -15, and the ring slides
		// from 70 to 55 over 500 ms.
		final int memoryPercentOffset = memoryUsePercent - currentPercent;
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
	
				float factor = (Float) animation.getAnimatedValue();
				
				int colorCurrent = interpolateColor(fromColor, destColor, factor);
				
				progressView.setProgress((int) (currentPercent + memoryPercentOffset * factor), colorCurrent);
			}
			
		});
		
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				super.onAnimationEnd(animation);
				if (endRunner != null) {
					
					// The callback is posted to LockerApp instead of being run inside the
					// animator's end callback.
					LockerApp.post(endRunner);
				}
			}
		});

		anim.start();
	}
	
	enum State {
		IDLE,
		ENTER,
		BOOST
	}
	
	private long memoryBeforeBoost;
	/**
	 * Animates the ring to current usage and reposts itself every 1000 ms. Only removeCallbacks in
	 * setAutoFresh or setState stops it.
	 */
	private Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {
			
			animateProgress(null);
			LockerApp.postDelayed(refreshTask, 1000);
		}
	};
}
