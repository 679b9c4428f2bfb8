/*
 * Hosts a card list inside a drawer that moves vertically by changing its own topMargin, while
 * single cards can be swiped sideways. Touching a card records it as active and stops the pager
 * from scrolling. onInterceptTouchEvent passes down and move events to DrawerDragHandler, which
 * decides past the touch slop between a horizontal card swipe and a vertical drawer drag. Once
 * intercepted, onTouchEvent sends moves and the release to the handler, which animates the card
 * out or back, or settles the drawer at the top or bottom. moveCard adjusts drawer position and
 * list height as cards are added or removed, and DrawerListener receives progress and outcome
 * callbacks.
 */
package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.syvabex.lockscreen.LockScreenWindow;
import com.syvabex.lockscreen.LockerApp;
import com.syvabex.lockscreen.card.LockscreenCardView;
import com.locker.lockscreen.security.R;

public class CardListDrawerView extends FrameLayout {

    private DrawerDragHandler dragHandler;
    private CardListView cardListView;
    private ViewGroup.MarginLayoutParams activeCardParams;
    private LockscreenCardView activeCard;
    /**
     * Horizontal margin added to both sides of a card's container when swiping.
     */
    private int cardMargin = getResources().getDimensionPixelSize(R.dimen.ls_card_hmargin);

    /**
     * Running total of card height added minus height removed, never below 0; on removal it caps
     * the list height.
     */
    int drawerOffset;

    public CardListDrawerView(Context context) {
        super(context);
        setupDragHandler();
    }

    public CardListDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDragHandler();
    }

    private void setupDragHandler() {
        dragHandler = new DrawerDragHandler(this);
    }

    public void setCardListView(CardListView listview) {
        this.cardListView = listview;
    }

    public void setListener(DrawerListener listener) {
        dragHandler.setListener(listener);
    }

    public int getMaxMarginHeight() {
        return dragHandler.getMaxMarginHeight();
    }

    /**
     * Returns false so the card still handles the touch. The cast needs the touched view to be a
     * LockscreenCardView with MarginLayoutParams, and the pager is locked only when the active
     * card changes.
     */
    private View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v!=activeCard) {
                activeCard = (LockscreenCardView) v;
                activeCardParams = (MarginLayoutParams) v.getLayoutParams();
                LockScreenWindow.getInstance().setPagerScrollable(false);
            }
            return false;
        }
    };

    public OnTouchListener getOnCardTouchListener() {
        return cardTouchListener;
    }

    /**
     * initLayout only acts on its first successful call; setCardListView must already have been
     * called, because the list height is set here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dragHandler.initLayout();
        cardListView.setMaxHeight(dragHandler.getMaxMarginHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until the handler has measured the parent, the drawer behaves like a plain FrameLayout.
        if (!dragHandler.isInitialized()) {
            return super.onInterceptTouchEvent(ev);
        }

        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Always false, so the down event still reaches the children, while the handler
                // records the start point and limits.
                return dragHandler.onTouchDown(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                // True once a gesture is decided, which moves the rest of the stream to
                // onTouchEvent.
                return dragHandler.onTouchSlop(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            {
                // The finger lifted without an intercepted gesture, so the card is released and
                // the pager can scroll again.
                resetActiveCard();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        switch(action){

            case MotionEvent.ACTION_DOWN: {
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                dragHandler.onTouchMove(ev);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                dragHandler.onTouchUp(ev);
                break;
            }
        }
        // Consumes every event so that the handler also receives the final UP or CANCEL.
        return true;
    }

    private void resetActiveCard() {
        activeCard = null;
        activeCardParams = null;
        LockScreenWindow.getInstance().setPagerScrollable(true);
    }

    public void refreshCards() {
        cardListView.invalidateViews();
    }

    /**
     * drawerLayoutParams is assigned in initLayout even when the width is still 0.
     */
    public boolean isDrawerReady() {
        return dragHandler.drawerLayoutParams != null;
    }

    /**
     * Updates the drawer after a card was added (hasNewCard) or removed. Until the layout params
     * exist it reposts itself every 1000 ms. isLocked means the drawer is fully raised (topMargin
     * 0); open additionally needs the drawer's height to equal the parent height.
     */
    public void moveCard(final boolean hasNewCard, final LockscreenCardView card, final int totalHeightDelta, final int verticalOffset) {
        if (dragHandler.drawerLayoutParams==null) {
            // the drawer hasn't been laid out yet, retry a second later
            LockerApp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveCard(hasNewCard, card, totalHeightDelta, verticalOffset);
                }
            }, 1000);
        } else {
            ViewGroup.LayoutParams listParams = cardListView.getLayoutParams();
            boolean isAdCard = card.isAdCard();
            int maxHeight = dragHandler.getMaxMarginHeight();
            int listHeight = CardListDrawerView.this.getHeight();
            boolean isLocked = dragHandler.drawerLayoutParams.topMargin == 0;
            // The drawer counts as open when its height equals the full parent height and it is
            // raised (while the screen is off no layout runs, so the height may still be the one
            // from before the drawer was pushed down).
            boolean isDrawerOpen = isLocked && maxHeight == listHeight;
            if (hasNewCard) {
                // E.g. adding a 200 px card raises drawerOffset to 200; a later 300 px removal
                // gives -100, clamped to 0.
                drawerOffset += totalHeightDelta;
                if (isAdCard) {
                    if (isDrawerOpen) {
                        card.setPendingAnim(4);
                        // Removals shrink the list even while the drawer is open, so it grows back here.
                        cardListView.expandHeight(totalHeightDelta);
                    } else {
                        if (isLocked) {
                            card.setPendingAnim(2);
                        } else {
                            // A positive dy raises the drawer; scrollBy ignores the call when the
                            // drawer is already at the top.
                            dragHandler.scrollBy(1);
                        }
                        cardListView.expandHeight(totalHeightDelta);
                    }
                } else {
                    // non-ad card
                    if (isDrawerOpen) {
                        card.setPendingAnim(1);
                        cardListView.expandHeight(totalHeightDelta);
                    } else {
                        if (!isLocked) {
                            dragHandler.scrollBy(verticalOffset);
                        }
                        cardListView.expandHeight(totalHeightDelta);
                    }
                }
            } else {
                // no new card
                drawerOffset -= totalHeightDelta;
                if (drawerOffset < 0) {
                    drawerOffset = 0;
                }
                if (drawerOffset < listParams.height) {
                    listParams.height = drawerOffset;
                }
                // A removal lowers the drawer by verticalOffset, clamped to the parent height.
                dragHandler.scrollBy(-verticalOffset);
                if (dragHandler.listener!=null) {
                    dragHandler.listener.onStackFromBottomChanged(false);
                }
            }
        }
    }

    public void collapseDrawer() {
        dragHandler.collapseToTop();
    }

    /**
     * Gesture state for one touch sequence; onTouchUp clears it through resetGestureState.
     */
    public class DrawerDragHandler {
        private int parentWidth;
        private int downX;
        private int downY;
        private int dismissThreshold;
        private int openThreshold;
        private int closeThreshold;
        private int dragDelta;
        private boolean gestureDecided;
        private boolean horizontalSwipe;
        private boolean verticalDrag;
        private boolean initialized;
        private int touchSlop;
        private int leftMarginBase;
        private int rightMarginBase;
        private int cardLeftOrigin;
        private int cardRightOrigin;
        private DrawerListener listener;
        private CardListDrawerView owner;
        ViewGroup.MarginLayoutParams drawerLayoutParams;
        private int bottomLimit;
        private int topLimit;
        private int dragRange;
        private int startTopMargin;
        private boolean animating;
        private boolean hasScrollRange;
        private boolean atLimit;
        private int flingDistance;
        private int maxMarginHeight;

        public DrawerDragHandler(CardListDrawerView owner) {
            this.owner = owner;
        }

        /**
         * Runs once. If the width is still 0 it returns without setting initialized, so the next
         * onSizeChanged tries again. It starts the drawer pushed fully down, with topMargin equal
         * to the parent height.
         */
        public void initLayout() {
            if (initialized) {
                return;
            }

            if (owner == null) {
                initialized = true;
                return;
            }

            drawerLayoutParams = (MarginLayoutParams) owner.getLayoutParams();
            parentWidth = owner.getWidth();
            if (parentWidth == 0) {
                return;
            }

            // All thresholds are 20% of the width, e.g. 216 px on a 1080 px screen.
            dismissThreshold = (int) (parentWidth * 0.2f);
            openThreshold = (int) (parentWidth * 0.2f);
            closeThreshold = (int) (parentWidth * 0.2f);
            leftMarginBase = drawerLayoutParams.leftMargin;
            rightMarginBase = drawerLayoutParams.rightMargin;
            maxMarginHeight = ((View) owner.getParent()).getHeight();
            bottomLimit = maxMarginHeight;
            drawerLayoutParams.topMargin = bottomLimit;
            owner.setLayoutParams(drawerLayoutParams);
            topLimit = 0;
            dragRange = bottomLimit - topLimit;
            flingDistance = (int)(dragRange * 0.05f);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            initialized = true;
        }

        public boolean isInitialized() {
            return initialized;
        }

        public void setListener(DrawerListener listener) {
            this.listener = listener;
        }

        public int getMaxMarginHeight() {
            return maxMarginHeight;
        }

        /**
         * Positive dy raises the drawer by reducing topMargin, within 0..maxMarginHeight; e.g.
         * margin 500 and dy 100 give 400. A fully raised drawer is left unchanged.
         */
        public void scrollBy(int dy) {
            if (drawerLayoutParams.topMargin==0) {
                return;
            }
            int newMargin = drawerLayoutParams.topMargin - dy;
            if (newMargin < 0) {
                newMargin = 0;
            }else if (newMargin > maxMarginHeight) {
                newMargin = maxMarginHeight;
            }
            if (newMargin!=drawerLayoutParams.topMargin) {
                drawerLayoutParams.topMargin = newMargin;
                owner.setLayoutParams(drawerLayoutParams);
            }
        }

        public boolean onTouchDown(MotionEvent ev) {
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
            // The drawer can drop only until the list bottom meets the parent bottom. A hidden
            // part of an ad card extends this: parent 1600, list 1000, ad card 300 with 100 shown
            // gives 600 + 200 = 800.
            bottomLimit = maxMarginHeight - cardListView.getHeight();
            if (bottomLimit != 0) {
                LockscreenCardView adCard = cardListView.getAdCard();
                if (adCard != null) {
                    bottomLimit += adCard.getCardHeight() - adCard.getAdShowHeight();
                }
            }
            startTopMargin = drawerLayoutParams.topMargin;
            // With no range, for example when the list fills the parent, vertical drags are not
            // intercepted.
            hasScrollRange = bottomLimit>0;
            return false;
        }

        /**
         * Deltas are positive when the finger moves left or up. Movement below the slop on both
         * axes decides nothing. When the horizontal movement dominates, a swipe starts only if a
         * card is active and, for an ad card, its strategy allows action 4. Otherwise startDrag
         * stays true with neither mode set, so the gesture is intercepted but the moves do
         * nothing.
         */
        public boolean onTouchSlop(MotionEvent ev) {
            int deltaX = (int)(downX - ev.getRawX());
            int deltaY = (int) (downY - ev.getRawY());
            boolean startDrag;
            // Already intercepting, so nothing more to decide.
            if (gestureDecided) {
                return false;
            }
            if (isWithinSlop(deltaX) && isWithinSlop(deltaY)) {
                startDrag = false;
            } else {
                startDrag = true;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (activeCard != null) {
                        boolean canSwipe = true;
                        boolean isAdCard = activeCard.isAdCard();
                        if (isAdCard) {
                            if (!activeCard.getAdStrategy().allowsAction(4)) {
                                canSwipe = false;
                            }
                        }
                        if (canSwipe) {
                            // start swiping a new card
                            horizontalSwipe = true;
                            if (activeCard != null) {
                                cardLeftOrigin = activeCardParams.leftMargin + cardMargin;
                                cardRightOrigin = activeCardParams.rightMargin + cardMargin;
                                if (listener != null) {
                                    if (deltaX > 0) {
                                        listener.onCardDraggedLeft(activeCard);
                                    } else {
                                        listener.onCardDraggedRight(activeCard);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (!hasScrollRange) {
                        startDrag = false;
                        listener.onHorizontalDragStart();
                    } else {
                        verticalDrag = true;
                        if (listener != null) {
                            listener.onVerticalDragStart();
                        }
                    }
                }
            }
            // Latches the decision until resetGestureState.
            gestureDecided = startDrag;
            return startDrag;
        }

        public boolean onTouchMove(MotionEvent ev) {
            int deltaX = (int)(downX - ev.getRawX());
            int deltaY = (int)(downY - ev.getRawY());
            boolean result = false;
            if (horizontalSwipe) {
                dragDelta = deltaX;
                moveCardHorizontally(deltaX);
                result = true;
            } else if (verticalDrag && !animating) {
                dragDelta = deltaY;
                moveCardVertically(deltaY);
                result = true;
            }
            return result;
        }

        /**
         * Finger moved left past the threshold swipes the card away; right past it dismisses it;
         * anything less snaps it back. The return value is whether the gesture had been decided.
         */
        public boolean onTouchUp(MotionEvent ev) {
            boolean wasDraggingList = gestureDecided;
            if (horizontalSwipe) {
                // swiping card
                if (dragDelta > openThreshold) {
                    swipeCardOut(true);
                } else if (-dragDelta > closeThreshold) {
                    swipeCardOut(false);
                } else {
                    // back to center
                    snapBackCard();
                }
            } else if (verticalDrag) {
                // dragging list
                settleDrawer(dragDelta);
                resetActiveCard();
            }
            // Must run after settleDrawer, which compares against startTopMargin.
            resetGestureState();
            return wasDraggingList;
        }

        private void moveCardHorizontally(int dragDelta) {
            if (activeCard == null) {
                return;
            }
            boolean isAdCard = activeCard.isAdCard();
            if (isAdCard) {
                return;
            }
            // Margins move in opposite directions, so the card keeps its width while sliding.
            activeCard.containerParams.leftMargin = leftMarginBase + cardMargin - dragDelta;
            activeCard.containerParams.rightMargin = rightMarginBase + cardMargin + dragDelta;
            activeCard.cardContainer.setLayoutParams(activeCard.containerParams);

            // Normalized swipe progress: a 108 px drag against a 216 px threshold gives 0.5, and a
            // rightward drag gives a negative value.
            float offset = dragDelta > 0? dragDelta/(float)openThreshold: dragDelta/(float)closeThreshold;
            activeCard.setSwipeOffset(offset);
        }

        private void swipeCardOut(final boolean opening) {
            if (activeCard == null) {
                return;
            }
            boolean isAdCard = activeCard.isAdCard();
            // Ad cards are removed at once without animation and counted as dismissed.
            if (isAdCard) {
                activeCard.onCardClick();
                listener.onCardDismissed(activeCard);
                activeCard.notifyCardRemoved();
                resetActiveCard();
                return;
            }
            // Slides the container over 150 ms to one card width off screen in the swipe
            // direction, mirroring rightMargin.
            int toward = dragDelta > 0? -1 : 1;
            int distance = activeCard.getWidth() * toward;
            final ViewGroup cardContainer = activeCard.cardContainer;
            final ViewGroup.MarginLayoutParams params = activeCard.containerParams;
            ValueAnimator a = ValueAnimator.ofInt(new int[]{params.leftMargin, distance});
            a.setDuration(150L);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int left = (Integer)animation.getAnimatedValue();
                    params.leftMargin = left;
                    params.rightMargin = -params.leftMargin;
                    cardContainer.setLayoutParams(params);
                }
            });
            // Captured because activeCard can be cleared or replaced before the animation ends.
            final LockscreenCardView view = activeCard;
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cardListView.queueRemoval(view);
                    if (listener != null) {
                        if (opening) {
                            listener.onCardSwipedAway(view);
                        } else {
                            view.onCardClick();
                            listener.onCardDismissed(view);
                        }
                    }
                    view.notifyCardRemoved();
                    resetActiveCard();
                }
            });
            a.start();
        }

        private void snapBackCard() {
            if (activeCard == null) {
                return;
            }
            final ViewGroup.MarginLayoutParams params = activeCard.containerParams;
            final ViewGroup cardContainer = activeCard.cardContainer;
            // Animates the offset from dragDelta back to 0 around the origins recorded when the
            // swipe started.
            ValueAnimator a = ValueAnimator.ofInt(new int[]{dragDelta, 0});
            a.setDuration(150L);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (Integer)animation.getAnimatedValue();
                    params.leftMargin = cardLeftOrigin - offset;
                    params.rightMargin = cardRightOrigin + offset ;
                    cardContainer.setLayoutParams(params);
                }
            });
            final LockscreenCardView view = activeCard;
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setSwipeOffset(0);
                    resetActiveCard();
                    if (listener!=null) {
                        listener.onDragReleased();
                    }
                }
            });
            a.start();
        }

        private void moveCardVertically(int deltaY) {
            // Clamped to topLimit..bottomLimit. Progress is 0 at the top: start 800 and deltaY 300
            // give 500, which is 500 / 1600 = 0.3125 over a 1600 px range.
            int newTop = startTopMargin - deltaY;
            if (newTop >= bottomLimit) {
                newTop = bottomLimit;
                atLimit = true;
            } else if (newTop <= topLimit) {
                newTop = topLimit;
                atLimit = true;
            } else {
                atLimit = false;
            }
            if (listener != null) {
                listener.onVerticalDragProgress((float)(newTop - topLimit)/ (float) dragRange);
            }
            if (drawerLayoutParams.topMargin != newTop) {
                drawerLayoutParams.topMargin = newTop;
                owner.setLayoutParams(drawerLayoutParams);
                owner.refreshCards();
            }
        }

        /**
         * A positive distance (finger moved up) settles at the top, otherwise at bottomLimit, with
         * a 250 ms linear animation. The list stacks from the bottom only when the drawer rests at
         * the bottom.
         */
        private void settleDrawer(int distance) {
            animating = true;
            final boolean toTop = distance > 0;
            final int startMargin = drawerLayoutParams.topMargin;
            final int finalDistance;
            if (toTop) {
                finalDistance = topLimit - startMargin;
            } else {
                finalDistance = bottomLimit - startMargin;
            }
            if (finalDistance!=0) {
                ValueAnimator a = ValueAnimator.ofFloat(0.0F, 1.0F);
                a.setDuration(250L);
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float p = (Float)animation.getAnimatedValue();
                        drawerLayoutParams.topMargin = (int) (p * finalDistance) + startMargin;
                        owner.setLayoutParams(drawerLayoutParams);
                        if (listener!=null) {
                            listener.onVerticalDragProgress((float)(drawerLayoutParams.topMargin-topLimit)/(float)dragRange);
                        }
                    }
                });
                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cardListView.setStackFromBottom(!toTop);
                        animating = false;
                    }
                });
                a.start();
            } else {
                cardListView.setStackFromBottom(toTop?false:true);
                animating = false;
            }
            // The listener is notified only if the drawer has to move or moved during this
            // gesture.
            if (finalDistance!=0 || startTopMargin!=startMargin) {
                if (listener!=null) {
                    listener.onDrawerSettled(toTop);
                    listener.onDrawerSettling(toTop);
                }
            }
        }

        /**
         * Animates topMargin to 0 over 250 ms, then stacks the list from the top.
         */
        private void collapseToTop() {
            ValueAnimator a = ValueAnimator.ofInt(new int[]{drawerLayoutParams.topMargin, 0});
            a.setDuration(250L);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int margin = (Integer)animation.getAnimatedValue();
                    drawerLayoutParams.topMargin = margin;
                    owner.setLayoutParams(drawerLayoutParams);
                }
            });
            a.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cardListView.setStackFromBottom(false);
                }
            });
            a.start();
        }

        /**
         * Clears per-gesture state; settleDrawer must read startTopMargin before this runs.
         */
        private void resetGestureState() {
            downX = 0;
            downY = 0;
            dragDelta = 0;
            startTopMargin = 0;
            gestureDecided = false;
            horizontalSwipe = false;
            verticalDrag = false;
            atLimit = false;
        }

        private boolean isWithinSlop(int distance) {
            // Strictly less than the slop, so a move of exactly touchSlop already counts.
            return Math.abs(distance) < touchSlop;
        }
    }

    /**
     * Callbacks for swipe and drag decisions, card outcomes, drawer progress from 0 at the top to
     * 1 at full range, and settling; moveCard sends onStackFromBottomChanged(false) when a card is
     * removed.
     */
    public static interface DrawerListener{
        void onHorizontalDragStart();
        void onCardDraggedLeft(LockscreenCardView card);
        void onCardDraggedRight(LockscreenCardView card);
        void onCardDismissed(LockscreenCardView card);
        void onVerticalDragStart();
        void onCardSwipedAway(LockscreenCardView card);
        void onDrawerSettled(boolean open);
        void onDrawerSettling(boolean open);
        void onDragReleased();
        void onVerticalDragProgress(float progress);
        void onStackFromBottomChanged(boolean inView);
    }

}
