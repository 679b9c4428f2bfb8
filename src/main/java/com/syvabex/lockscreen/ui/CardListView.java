/*
 * Shows lockscreen cards as a list stacked from the bottom, adding and removing them one at a time
 * with height animations. Cards to show and cards to remove go into pendingCards. CardQueueHandler
 * takes them one by one, calls showCard or animateCardCollapse, and waits 350 ms (500 ms for an ad
 * card) before the next. CardAdapter owns the card order: the quick start card is inserted at the
 * front, other prepended cards go after it, and at most one ad card is appended last. The
 * CardListDrawerView must be set before cards are placed, because placement and collapse read its
 * top margin and call its moveCard.
 */
package com.syvabex.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.LockerPrefs;
import com.syvabex.lockscreen.ad.toolbox.LockScreenView;
import com.syvabex.lockscreen.card.CardItem;
import com.syvabex.lockscreen.card.LockscreenCardView;
import com.syvabex.lockscreen.quickstart.QuickStartCardView;
import com.syvabex.lockscreen.quickstart.QuickStartConfig;
import com.syvabex.lockscreen.util.AppInfo;
import com.syvabex.lockscreen.util.AppManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Registered with AppManager in initView so that app changes can re-lay out the quick start icons.
 */
public class CardListView extends ListView implements AppManager.AppChangeListener {

	/**
	 * Called with a copy of the adapter's cards once the pending queue is empty, then cleared, so
	 * it must be set again for each notice.
	 */
	public interface CardShowListener {
		void onCardsShown(List<LockscreenCardView> cards);
	}

	/**
	 * Told about the ad view each time CardAdapter.getView first binds an ad card in state 1.
	 */
	public interface AdShownListener {
		void onAdShown(LockScreenView adView);
	}

	/**
	 * Upper bound for expandHeight; it stays zero until setMaxHeight is called.
	 */
	private int maxHeight;

	/**
	 * Must be set through setCardListDrawerView before any card is shown, placed or collapsed,
	 * since those paths dereference it.
	 */
	private CardListDrawerView drawerView;

	private CardAdapter adapter;

	/**
	 * Non-null only while the quick start card belongs to the stack; CardAdapter.insertCard keeps
	 * other prepended cards behind it.
	 */
	private QuickStartCardView quickStartCard;

	/**
	 * Drives the pending queue on the main thread: message 1 starts a run, and message 2 continues
	 * it after each card's delay.
	 */
	private class CardQueueHandler extends Handler {

		/**
		 * True from the first processed card until the queue is found empty, so any extra message
		 * 1 sent during a run is ignored.
		 */
		private boolean busy;

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			case 1:
				// A new run starts only when none is in progress and the view is not paused;
				// message 2 keeps a run going even if paused was set in the meantime.
				if (!busy && !paused) {
					processNextCard();
				}
				break;
			case 2:
				processNextCard();
				break;
			default:
				break;
			}
		}

		/**
		 * Handles one queued card by its state: state 1 is shown, state 3 is collapsed with
		 * animation, and any other state is skipped but still costs a delay. Example: an ad card
		 * and then a normal card are handled 500 ms apart, and the empty check comes 350 ms after
		 * the second.
		 */
		private void processNextCard() {
			LockscreenCardView card = pendingCards.poll();
			if (card != null) {
				int code = card.getCardState();
				if (code == 1) {
					showCard(card);
				} else if (code == 3) {
					animateCardCollapse(card, false);
				}
				busy = true;
				int delay = card.isAdCard() ? 500 : 350;
				sendEmptyMessageDelayed(2, delay);
			} else { // finish dealing with card animation
				busy = false;
				// Passes a copy so the listener can keep the list while the adapter changes later.
				if (cardShowListener != null)
					cardShowListener.onCardsShown(new LinkedList<LockscreenCardView>(adapter.cards));
				cardShowListener = null;
			}
		}
	}

	private CardQueueHandler handler;

	/**
	 * Cards waiting to be shown or removed, in arrival order; CardQueueHandler polls each one
	 * once.
	 */
	private LinkedList<LockscreenCardView> pendingCards;

	/**
	 * Insertion deferred until a scroll to the top ends; it is held softly, so after collection
	 * get returns null and that insertion does not run.
	 */
	private SoftReference<Runnable> pendingRunnable;

	/**
	 * While true, addCard queues every card and no new queue run starts; setPaused(false) starts
	 * one again.
	 */
	private boolean paused;

	private boolean dragging;

	/**
	 * Whether the last item was visible when a drag started or last ended; it is tracked only
	 * while an ad card is last in the list.
	 */
	private boolean atBottom;

	private AdShownListener adShownListener;

	private CardShowListener cardShowListener;

	public CardListView(Context context) {
		super(context);
		initView();
	}

	public CardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CardListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * In the layout editor nothing is set up, so adapter and queue stay null there. Stacking from
	 * the bottom lasts until updateStackAfterAnim switches it off.
	 */
	private void initView() {
		if (!isInEditMode()) {
			adapter = new CardAdapter(getContext());
			setAdapter(adapter);
			setStackFromBottom(true);
			setOnScrollListener(scrollListener);

			pendingCards = new LinkedList<LockscreenCardView>();
			handler = new CardQueueHandler();

			AppManager.addListener(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_QUICK_START_CONFIG_CHANGED");
			// Registered with the application context, so this receiver refreshes the quick start
			// card whenever that local action is broadcast.
			LocalBroadcastManager.getInstance(LockerApp.appContext).registerReceiver(configReceiver, filter);
		}
	}

	/**
	 * Counts every card except a trailing ad card; the quick start card is counted. Example: quick
	 * start, two cards and an ad give 3.
	 */
	public int getNonAdCardSize() {
		if (adapter.cards.isEmpty())
			return 0;
		int size = adapter.cards.size();
		LockscreenCardView card = adapter.cards.get(size - 1);
		if (card.isAdCard())
			size--;
		return size;
	}

	/**
	 * If nothing is queued, the listener fires at once and is dropped; otherwise CardQueueHandler
	 * calls it when the queue drains. The null check on pendingCards covers edit mode.
	 */
	public void setCardShowListener(CardShowListener listener) {
		this.cardShowListener = listener;
		if (cardShowListener != null && pendingCards != null && pendingCards.size() == 0) {
			cardShowListener.onCardsShown(new LinkedList<LockscreenCardView>(adapter.cards));
			cardShowListener = null;
		}
	}

	public void registerAdapterObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	public int getCardCount() {
		return adapter.getCount();
	}

	/**
	 * Resuming only sends message 1, which still waits for any run already in progress.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused && pendingCards.size() > 0) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * A card without info, a non-closable card, or any card while paused goes through the queue
	 * and showCard. A closable card with info, while not paused, is placed at once in state 2
	 * without an entry animation. A queued card must be in state 0, so adding the same card twice
	 * queues it once. Message 1 is sent only when the queue goes from empty to one card, since a
	 * running chain picks up later cards itself.
	 */
	public void addCard(LockscreenCardView card) {
		if (card == null)
			return;
		CardItem cardInfo = card.getCardInfo();
		if (cardInfo == null || !cardInfo.closable || paused) {
			int state = card.getCardState();
			if (state == 0) {
				card.setCardState(1);
				pendingCards.offer(card);
				if (pendingCards.size() == 1) {
					handler.sendEmptyMessage(1);
				}
			}
		} else {
			/** Put the card into the stack directly. */
			card.setCardState(2);
			card.setOnCardClickCallback(cardClickCallback);
			card.setOnCardTouchListener(drawerView.getOnCardTouchListener());
			// Moves the drawer the same way showCard does, with the card height for both sizes.
			int place = card.getCardHeight();
			drawerView.moveCard(true, card, place, place);
			adapter.prependCard(card);
			card.notifyCardShown();
		}
	}

	/**
	 * Only an interactive screen-on reports the quick start card count and re-checks whether the
	 * card is wanted.
	 */
	public void onScreenOn(boolean interactive) {
		if (interactive) {
			if (hasQuickStart())
				quickStartCard.reportCardCount();
			refreshQuickStart();
		}
	}

	/**
	 * The card is wanted only when the switch is on, its setting has been seen and saved packages
	 * exist. If the card is present, it just re-lays out its icons. If it is missing, it is built
	 * and put at the front once the drawer is ready; until then this retries. If it is no longer
	 * wanted, it is collapsed at once and forgotten.
	 */
	public void refreshQuickStart() {
		List<String> configLabelList = QuickStartConfig.loadSavedPackages();
		boolean hasConfigList = configLabelList != null && configLabelList.size() > 0;
		if (LockerPrefs.isQsSwitchOn() && LockerPrefs.isQsSettingSeen() && hasConfigList) {
			if (hasQuickStart()) {
				quickStartCard.layoutAppIcons();
			} else {
				if (drawerView.isDrawerReady()) {
					quickStartCard = new QuickStartCardView(getContext());
					quickStartCard.setCardState(2);
					quickStartCard.setOnCardClickCallback(cardClickCallback);
					quickStartCard.setOnCardTouchListener(drawerView.getOnCardTouchListener());
					int place = quickStartCard.getCardHeight();
					drawerView.moveCard(true, quickStartCard, place, place);
					adapter.prependCard(quickStartCard);
					quickStartCard.reportCardCount();
				} else {
					// Posted on this view, so the retry runs on the main thread and repeats every
					// second while the drawer is not ready and the conditions still hold.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshQuickStart();
						}
					}, 1000);
				}
			}
		} else if (hasQuickStart()) {
			quickStartCard.setOnCardTouchListener(null);
			quickStartCard.setCardState(3);
			animateCardCollapse(quickStartCard, true);
			// Cleared at once so insertCard stops shifting indexes for it and a later refresh may
			// build a new card.
			quickStartCard = null;
		}
	}

	private boolean hasQuickStart() {
		return quickStartCard != null;
	}

	/**
	 * Only ad cards may be dismissed here; a null or non-ad card throws. Unlike queueRemoval, this
	 * skips the queue and collapses immediately, and leaves a card that is already removed (state
	 * 4) alone.
	 */
	public void dismissCard(LockscreenCardView card) {
		if (card == null || !card.isAdCard())
			throw new IllegalArgumentException();
		int state = card.getCardState();
		if (state != 4) {
			card.setOnCardTouchListener(null);
			card.setCardState(3);
			animateCardCollapse(card, true);
		}
	}

	/**
	 * Only cards in the stack (state 2) are queued, so a second call for the same card is ignored
	 * once it is in state 3. Touch is cut off first so the card cannot be dragged while it waits.
	 */
	public void queueRemoval(LockscreenCardView card) {
		if (card == null)
			return;
		int state = card.getCardState();
		if (state != 2) {
			return;
		}
		card.setOnCardTouchListener(null);
		card.setCardState(3);
		pendingCards.offer(card);
		if (pendingCards.size() == 1) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Wires click and touch handling, moves the drawer by the card height, then inserts the card:
	 * type 1 at the front, type 2 at the end, and any other type throws. Insertion may wait on
	 * runPendingAnim, and the entry animation itself starts later from getView.
	 */
	private void showCard(final LockscreenCardView card) {
		card.setOnCardClickCallback(cardClickCallback);
		card.setOnCardTouchListener(drawerView.getOnCardTouchListener());
		final int place = card.getCardHeight();
		int type = card.getCardType();
		/**
		 * Normal cards get prepended to the stack.
		 */
		if (type == 1) {
			drawerView.moveCard(true, card, place, place);
			if (card.hasPendingAnim()) {
				runPendingAnim(card, new Runnable() {

					@Override
					public void run() {
						// notifyCardShown follows insertion, even when insertion is deferred until
						// a scroll ends.
						adapter.prependCard(card);
						card.notifyCardShown();
					}
				});
			} else {
				adapter.prependCard(card);
				card.notifyCardShown();
			}
		}
		/**
		 * Ad cards get appended to the end of the stack.
		 */
		else if (type == 2) {
			drawerView.moveCard(true, card, place, place);
			if (card.hasPendingAnim()) {
				runPendingAnim(card, new Runnable() {

					@Override
					public void run() {
						// appendCard refuses a second ad card, so this card is not added if an ad
						// card is already last.
						adapter.appendCard(card);
					}
				});
			} else {
				adapter.appendCard(card);
			}
		} else {
			throw new IllegalStateException("TO DEVELOPER : Please set the card type.");
		}
	}

	/**
	 * Shrinks the card's holder to zero, or, for an ad card while the drawer has a top margin, to
	 * its height minus the shown ad height. It then removes the card from the adapter and moves
	 * the drawer back. Does nothing when the card has no parent, so a card that is not attached
	 * stays in the list.
	 */
	private void animateCardCollapse(final LockscreenCardView card, boolean immediate) {
		final ViewGroup holder = (ViewGroup) card.getParent();
		if (holder != null) {
			final ViewGroup.LayoutParams holderParams = holder.getLayoutParams();
			final ViewGroup.LayoutParams cardParams = card.getLayoutParams();
			final int height = card.getHeight();
			// Pins the holder to the current pixel height so shrinking starts from what is on
			// screen.
			holderParams.height = height;
			final ViewGroup.MarginLayoutParams drawerParams = (MarginLayoutParams) drawerView.getLayoutParams();
			/**
			 * While the drawer still has a top margin, an ad card only shrinks
			 * by its shown height.
			 */
			if (card.isAdCard() && drawerParams.topMargin != 0) {
				// Example: height 300 and shown height 120 give bottom 180, so the animator runs
				// from 300 to 0 but any value below 180 is held at 180.
				final int bottom = height - card.getAdShowHeight();
				if (immediate) {
					if (holderParams.height != bottom) {
						holderParams.height = bottom;
						cardParams.height = bottom;
						holder.requestLayout();
						adapter.removeCard(card);
						drawerView.moveCard(false, card, height, card.getAdShowHeight());
					}
				} else {
					ValueAnimator valueAnim = ValueAnimator.ofInt(new int[] { height, 0 });
					valueAnim.setDuration(300L);
					valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							int value = (Integer) animation.getAnimatedValue();
							if (value < bottom)
								value = bottom;
							// Skips layout passes once the value is held at bottom.
							if (value != holderParams.height) {
								holderParams.height = value;
								cardParams.height = value;
								holder.requestLayout();
							}
						}
					});
					valueAnim.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							// Removal waits for the animation to end, so the card stays in the
							// adapter in state 3 for the 300 ms.
							adapter.removeCard(card);
							drawerView.moveCard(false, card, height, card.getAdShowHeight());
						}
					});
					valueAnim.start();
				}
			}
			else {
				if (immediate) {
					holderParams.height = 0;
					cardParams.height = 0;
					holder.requestLayout();
					adapter.removeCard(card);
					drawerView.moveCard(false, card, height, height);
				} else {
					ValueAnimator valueAnim = ValueAnimator.ofFloat(1.0F, 0.0F);
					valueAnim.setDuration(300L);
					valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							// Example: height 240 at value 0.25 gives 60 pixels.
							holderParams.height = (int) (value * height);
							cardParams.height = holderParams.height;
							holder.requestLayout();
						}
					});
					valueAnim.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							adapter.removeCard(card);
							drawerView.moveCard(false, card, height, height);
						}
					});
					valueAnim.start();
				}
			}
		}
	}

	/**
	 * A body click clears the click callback so repeat clicks do nothing, and removes the card
	 * only when it has no info or its info is visible; a button click always tries to queue
	 * removal.
	 */
	private LockscreenCardView.OnCardClickListener cardClickCallback = new LockscreenCardView.OnCardClickListener() {

		@Override
		public void onCardClick(LockscreenCardView card) {
			card.setOnCardClickCallback(null);
			if (card.getCardInfo() == null || card.getCardInfo().visible)
				queueRemoval(card);
		}

		@Override
		public void onCardButtonClick(LockscreenCardView card) {
			queueRemoval(card);
		}
	};

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs the insertion deferred by runPendingAnim once the scroll settles; the field is
			// cleared first so it runs only once.
			if (scrollState == SCROLL_STATE_IDLE && pendingRunnable != null) {
				Runnable runnable = pendingRunnable.get();
				pendingRunnable = null;
				if (runnable != null)
					runnable.run();
			}
			// Drag tracking happens only while an ad card is last in the list.
			if (getAdCard() != null) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					dragging = true;
					atBottom = getLastVisiblePosition() == adapter.getCount() - 1;
				} else if (scrollState == SCROLL_STATE_IDLE && dragging) {
					dragging = false;
					boolean currentlyAtBottom = getLastVisiblePosition() == adapter.getCount() - 1;
					if (currentlyAtBottom != atBottom) {
						atBottom = currentlyAtBottom;
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	};

	/**
	 * Local broadcast receiver registered in initView; each matching broadcast re-checks the quick
	 * start card.
	 */
	private BroadcastReceiver configReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshQuickStart();
		}

	};

	/**
	 * Runs or defers a card's insertion according to its pending animation code: 1 is reset to 0
	 * and may wait for a scroll to the top, 2 and 4 insert at once, and any other code runs
	 * nothing.
	 */
	private void runPendingAnim(LockscreenCardView pendingCard, Runnable followedAnim) {
		int type = pendingCard.getPendingAnim();
		switch (type) {
		/* scroll back to the top first if the list is scrolled */
		case 1:
			// Reset before insertion so startCardAnim later sees 0, which makes an ad card slide
			// in.
			pendingCard.setPendingAnim(0);
			View topChild = null;
			// A negative top on the first child means the list is scrolled away from the top. The
			// card is then inserted after smoothScrollToPosition(0) finishes, after any card still
			// waiting for the same scroll.
			int firstVisibleItemTop = (topChild = getChildCount() > 0 ? getChildAt(0) : null) == null ? 0 : topChild
					.getTop();
			if (firstVisibleItemTop < 0) {
				final Runnable earlier = pendingRunnable != null ? pendingRunnable.get() : null;
				pendingRunnable = new SoftReference<Runnable>(earlier == null ? followedAnim : new Runnable() {

					@Override
					public void run() {
						earlier.run();
						followedAnim.run();
					}
				});
				smoothScrollToPosition(0);
			} else {
				followedAnim.run();
			}
			break;
		case 2:
		case 4:
			followedAnim.run();
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the entry animation for a newly shown card.
	 */
	private void startCardAnim(final ViewGroup cardHolder, final LockscreenCardView card) {
		// Type 1 cards always grow in; ad cards grow in only with pending code 2 and otherwise
		// slide the drawer; other types get no animation.
		final int place = card.getCardHeight();
		final ViewGroup.LayoutParams cardParams = card.getLayoutParams();
		final ViewGroup.LayoutParams holderParams = cardHolder.getLayoutParams();
		int anim = card.getPendingAnim();
		int type = card.getCardType();
		if (type == 1) {
			animateCardIn(cardHolder, card, holderParams, cardParams, place);
		} else if (type == 2) {
			if (anim == 2) {
				animateCardIn(cardHolder, card, holderParams, cardParams, place);
			} else {
				animateCardSlide(cardHolder, card, holderParams, cardParams, place);
			}
		}
	}

	/**
	 * Scales the card horizontally from 0 to 1 while growing holder and card height together from
	 * 0 to place over 300 ms, then updates the stack. Example: place 200 at value 0.5 gives 100
	 * pixels.
	 */
	private void animateCardIn(final ViewGroup cardHolder, final LockscreenCardView card,
			final ViewGroup.LayoutParams holderParams, final ViewGroup.LayoutParams cardParams, final int place) {
		ViewHelper.setScaleX(card, 0.0F);
		ValueAnimator valueAnim = ValueAnimator.ofFloat(0.0F, 1.0F);
		valueAnim.setDuration(300L);
		valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				ViewHelper.setScaleX(card, value);
				holderParams.height = cardParams.height = (int) (value * place);
				cardHolder.requestLayout();
			}
		});
		valueAnim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				updateStackAfterAnim(card);
			}
		});
		valueAnim.start();
	}

	/**
	 * Moves the drawer up by the shown ad height over 300 ms, stopping at a top margin of 0.
	 * Example: margin 200 with shown height 260 gives a target of 0; margin 500 gives 240.
	 */
	private void animateCardSlide(final ViewGroup cardHolder, final LockscreenCardView card,
			final ViewGroup.LayoutParams holderParams, final ViewGroup.LayoutParams cardParams, final int place) {
		// Reset so the code is used only once.
		card.setPendingAnim(0);
		final ViewGroup.MarginLayoutParams drawerParams = (MarginLayoutParams) drawerView.getLayoutParams();
		int nextTop = drawerParams.topMargin - card.getAdShowHeight();
		if (nextTop < 0)
			nextTop = 0;
		ValueAnimator valueAnim = ValueAnimator.ofInt(new int[] { drawerParams.topMargin, nextTop });
		valueAnim.setDuration(300L);
		valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				drawerParams.topMargin = value;
				drawerView.setLayoutParams(drawerParams);
			}
		});
		valueAnim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				updateStackAfterAnim(card);
			}
		});
		valueAnim.start();
	}

	/**
	 * Once the drawer's top margin reaches 0, the list stops stacking from the bottom; otherwise
	 * the drawer collapses when an ad card sits last with at least one other card.
	 */
	private void updateStackAfterAnim(LockscreenCardView card) {
		ViewGroup.MarginLayoutParams drawerParams = (MarginLayoutParams) drawerView.getLayoutParams();
		if (drawerParams.topMargin == 0) {
			setStackFromBottom(false);
		} else {
			if (adapter.getCount() >= 2 && adapter.findAdCard() != null) {
				drawerView.collapseDrawer();
			}
		}
	}

	/**
	 * Grows the list's layout height by step, capped at maxHeight, and leaves it unchanged when it
	 * is already at or above the cap. Example: height 900, cap 1000 and step 150 give 1000.
	 */
	public void expandHeight(int step) {
		ViewGroup.LayoutParams param = getLayoutParams();
		if (param.height < maxHeight) {
			param.height += step;
			if (param.height > maxHeight) {
				param.height = maxHeight;
			}
		}
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setCardListDrawerView(CardListDrawerView view) {
		this.drawerView = view;
	}

	public LockscreenCardView getAdCard() {
		return adapter.findAdCard();
	}

	/**
	 * Matches by identity, not equals, and queues only the first match; queueRemoval ignores cards
	 * that are not in state 2.
	 */
	public void removeCardByInfo(CardItem targetInfo) {
		if (targetInfo == null)
			return;
		for (LockscreenCardView card : adapter.cards) {
			if (targetInfo == card.getCardInfo()) {
				queueRemoval(card);
				break;
			}
		}
	}

	/**
	 * Returns a new list in display order that skips ad cards; a card without info adds null.
	 */
	public List<CardItem> getCardInfoList() {
		List<CardItem> list = new LinkedList<CardItem>();
		for (LockscreenCardView card : adapter.cards) {
			if (!card.isAdCard()) {
				list.add(card.getCardInfo());
			}
		}
		return list;
	}

	public void setAdShownListener(AdShownListener adShownListener) {
		this.adShownListener = adShownListener;
	}

	/**
	 * Owns the display order of cards; every change notifies observers, including those added
	 * through registerAdapterObserver.
	 */
	public class CardAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<LockscreenCardView> cards = new ArrayList<LockscreenCardView>();

		private CardAdapter(Context context) {
			this.context = context;
		}

		private boolean prependCard(LockscreenCardView card) {
			return insertCard(0, card);
		}

		/**
		 * The bounds check uses the unshifted index, and the shift then puts other cards after the
		 * quick start card. Example: with [quick start, A], prepending B turns location 0 into 1,
		 * giving [quick start, B, A]. An empty list, or a shifted index past the end, inserts at
		 * 0.
		 */
		private boolean insertCard(int location, LockscreenCardView card) {
			if (location < 0 || location > cards.size())
				return false;
			if (hasQuickStart() && card != quickStartCard)
				location++; // shift the position if the quick start card is not
							// the one inserted
			if (cards.size() > 0 && location <= cards.size()) {
				cards.add(location, card);
			} else {
				cards.add(0, card);
			}
			notifyDataSetChanged();
			return true;
		}

		/**
		 * Sets state 4 only for a card found in the list; the result is true either way.
		 */
		public boolean removeCard(LockscreenCardView card) {
			int location = cards.indexOf(card);
			if (location != -1) {
				cards.remove(location);
				card.setCardState(4);
				notifyDataSetChanged();
			}
			return true;
		}

		/**
		 * Allows only one ad card, and only at the end.
		 */
		private boolean appendCard(LockscreenCardView card) {
			if (findAdCard() != null)
				return false;
			cards.add(card);
			notifyDataSetChanged();
			return true;
		}

		/**
		 * Looks only at the last card, where appendCard puts ad cards.
		 */
		private LockscreenCardView findAdCard() {
			int count = cards.size();
			if (count > 0) {
				LockscreenCardView card = cards.get(count - 1);
				if (card != null && card.getCardType() == 2) {
					return card;
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids change when cards are inserted or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is built on every call and convertView is not reused. State 2 cards
			// are shown at full height; state 1 cards become state 2 here and get an entry
			// animation once; other states return an empty holder.
			final FrameLayout onceHolder = new FrameLayout(context);
			final LockscreenCardView card = cards.get(position);
			int code = card.getCardState();
			if (code == 2) {
				// Detaches the card from its earlier holder first, since a view can have only one
				// parent.
				if (card.getParent() != null) {
					((ViewGroup) (card.getParent())).removeAllViews();
				}
				int place = card.getCardHeight();
				FrameLayout.LayoutParams wrapper = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, place);
				wrapper.gravity = Gravity.CENTER;
				onceHolder.addView(card, wrapper);
			} else if (code == 1) {
				card.setCardState(2);
				if (card.getParent() != null) {
					((ViewGroup) (card.getParent())).removeAllViews();
				}
				int type = card.getCardType();
				boolean animNeeded = true;
				FrameLayout.LayoutParams wrapper = null;
				if (type == 1) {
					wrapper = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
				} else if (type == 2) {
					if (adShownListener != null) {
						adShownListener.onAdShown(card.getAdView());
					}
					// Code 2 starts at height 0 to grow in, code 4 shows at full height without
					// animation, and any other code shows at full height while the drawer slides.
					int anim = card.getPendingAnim();
					if (anim == 2) {
						wrapper = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
					} else if (anim == 4) {
						animNeeded = false;
						int place = card.getCardHeight();
						wrapper = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, place);
					} else {
						int place = card.getCardHeight();
						wrapper = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, place);
					}
				}
				wrapper.gravity = Gravity.CENTER;
				onceHolder.addView(card, wrapper);
				if (animNeeded) {
					// Posted so the animation starts after the holder is attached and has layout
					// params.
					onceHolder.post(new Runnable() {

						@Override
						public void run() {
							startCardAnim(onceHolder, card);
						}
					});
				}
			}
			return onceHolder;
		}
	}

	@Override
	public void onAppChanged(int type, String packageName, AppInfo info) {
		// Only change types 1 and 2 re-lay out the quick start icons.
		if (type == 1 || type == 2) {
			if (quickStartCard != null) {
				quickStartCard.layoutAppIcons();
			}
		}
	}

}
