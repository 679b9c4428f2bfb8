/*
 * Draws a 3 x 3 grid of points and turns touch gestures into an ordered list of hit cells. Touch
 * events feed selectCellAt, which records each cell in both the cells list and the selectedGrid
 * lookup and fills in a skipped middle cell. onDraw then joins the selected cells with a path and
 * draws every point with bitmaps chosen from the display mode, the stealth flag and inProgress. A
 * PatternListener hears when a pattern starts and when the finger lifts with a non-empty pattern.
 * The caller can then set Correct, Wrong or Animate to restyle or replay it.
 */
package com.syvabex.lockscreen.security.keyguard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.locker.lockscreen.security.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A pattern lock.
 */
public class PatternView extends View {

	/**
	 * Drawable ids for the selected-cell circles and colour ids for the line. Zero means use the
	 * default resource, which ensureBitmaps or onDraw then stores here.
	 */
	private int circleErrorId;
	private int circleCorrectId;
	private int lineErrorId;
	private int lineCorrectId;
	
	/**
	 * Loaded lazily on the first drawCell and kept once non-null, so circle ids set after the
	 * first draw are not used.
	 */
	private Bitmap bitmapCircleGreen;
	private Bitmap bitmapCircleRed;

    private boolean active = false;
    private Paint bitmapPaint = new Paint();
    private Paint linePaint = new Paint();

    /**
     * Selected cells in the order they were added. selectedGrid mirrors this list by row and
     * column, so cellAt can reject a cell already used without searching the list.
     */
    private ArrayList<PatternCell> cells = new ArrayList<PatternCell>(9);
    private boolean[][] selectedGrid = new boolean[3][3];

    /**
     * Last finger position, or the interpolated ghost point while animating; the path's trailing
     * segment runs from the last cell to here.
     */
    private float currentX = -1f;
    private float currentY = -1f;
    /**
     * One third of the padded content size, set in onSizeChanged; zero until the view is first
     * laid out.
     */
    private float cellWidth;
    private float cellHeight;
    /**
     * Elapsed realtime when Animate mode was set; onDraw measures the replay cycle from it.
     */
    private long animationStartTime;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * Checked at the start of onTouchEvent along with isEnabled; when false, touches are not
     * consumed.
     */
    private boolean inputEnabled = true;
    /**
     * When true, the line and coloured circles are hidden unless the mode is Wrong.
     */
    private boolean inStealthMode = false;
    private boolean tactileFeedbackEnabled = true;
    private PatternListener listener;
    /**
     * True while a gesture has hit at least one cell and a listener is set. It makes onDraw extend
     * the path to the finger and makes drawCell use the in-progress bitmaps.
     */
    private boolean inProgress = false;
    private float hitFactor = 0.5f; // scales the padding of the dirty region while drawing
    /**
	 * Represents a cell in the 3 X 3 matrix of the unlock pattern view.
	 */
    public static class PatternCell {

        // keep # objects limited to 9
        static PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            // Builds all nine shared instances once, so of() returns the same object for a given
            // row and column.
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new PatternCell(i, j);
                }
            }
        }

        int row;
        int column;

        // private constructor
        private PatternCell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * @param row   The row of the cell.
         * @param column    The column of the cell.
         *
         * @return a pattern cell.
         */
        public static synchronized PatternCell of(int row, int column) {
            // Rejects out-of-range indices with IllegalArgumentException before the array lookup
            // can fail.
            checkRange(row, column);
            return CELLS[row][column];
        }

        /**
         * @param row   The row of the cell.
         * @param column    The column of the cell.
         */
        private static void checkRange(int row, int column) {
            if (row < 0 || row > 2) {
                throw new IllegalArgumentException("row must be in range 0-2");
            }
            if (column < 0 || column > 2) {
                throw new IllegalArgumentException("column must be in range 0-2");
            }
        }

        @Override
        public String toString() {
            return ("(row="+row+",clmn="+column+")");
        }
    }

    /**
     * How to display the current pattern.
     */
    public enum DisplayMode {
        /**
         * The pattern drawn is correct (i.e draw it in a friendly color)
         */
        Correct,
        /**
         * The pattern is a animating.
         */
        Animate,
         /**
          * The pattern is wrong (i.e draw a foreboding color)
          */
        Wrong
    }
    
    /**
     * The call back interface for detecting patterns entered by the user.
     */
    public static interface PatternListener {

        /**
         * A pattern was detected from the user.
         * @param pattern The pattern.
         */
        void onPatternDetected(List<PatternCell> pattern);

        /**
         * A new pattern has begun.
         */
        void onPatternStart();
    }

	/**
	 * Fraction of a cell that counts as a hit.
	 */
    private float hitAreaRatio = 0.6f;
        
    /**
     * Reused on every draw so onDraw allocates nothing; it is rewound before each use.
     */
    private final Path patternPath = new Path();
    /**
     * Reused by ACTION_MOVE to build the dirty region.
     */
    private final Rect invalidateRect = new Rect();

	/**
	 * When false, the line is never drawn and the coloured circle under a point appears only in
	 * Wrong mode.
	 */
	private boolean showNormalPoints = true;
    private Bitmap bitmapPoint;
    private Bitmap bitmapPointRed;
    /**
     * Size of the plain point bitmap, which drawCell uses to centre every bitmap in its cell.
     */
    private int pointWidth;
	private int pointHeight;
    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Round joins and caps keep the corners of the pattern line smooth.
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        
        // Both point bitmaps are loaded eagerly here, unlike the circle bitmaps.
        bitmapPoint = loadBitmap(R.drawable.lk_parttern_default_point);
        bitmapPointRed = loadBitmap(R.drawable.lk_parttern_default_point);
        
        pointWidth = bitmapPoint.getWidth();
        pointHeight = bitmapPoint.getHeight();

        // Stroke width comes from a dimension resource, already converted to pixels.
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.lk_security_pattern_line_width));
    }
    
    private void ensureBitmaps() {
    	// Each circle bitmap is resolved once; a zero id falls back to the default drawable and is
    	// stored back.
    	if (bitmapCircleRed == null) {
    		if (circleErrorId == 0) {
    			circleErrorId = R.drawable.lk_parttern_point_area_red;
    		}
    		bitmapCircleRed = loadBitmap(circleErrorId);
    	}
    	if (bitmapCircleGreen == null) {
    		if (circleCorrectId == 0) {
    			circleCorrectId = R.drawable.lk_parttern_point_area_green;
    		}
    		bitmapCircleGreen = loadBitmap(circleCorrectId);
    	}
    }
    
    public void setCircleErrorId(int id) {
    	circleErrorId = id;
    }
    
    public void setCircleCorrectId(int id) {
    	circleCorrectId = id;
    }
    
    public void setLineErrorId(int id) {
    	lineErrorId = id;
    }
        
    public void setLineCorrectId(int id) {
    	lineCorrectId = id;
    }
           
    private Bitmap loadBitmap(int resid) {
    	// The cast requires the resource to be a BitmapDrawable; any other drawable type throws
    	// ClassCastException.
    	Drawable d = getContext().getResources().getDrawable(resid);
    	return ((BitmapDrawable) d).getBitmap();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setOnPatternListener(
            PatternListener patternListener) {
        listener = patternListener;
    }

    /**
     * Set the display mode of the current pattern.  This can be useful, for instance, after detecting
     * a pattern to tell this view whether change the in progress result to correct or wrong.
     * @param displayMode The display mode.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        // Animate replays the stored pattern, so it needs at least one cell. The grid is cleared
        // here, the ghost point starts at the first cell, and onDraw reselects cells as the replay
        // advances.
        if (displayMode == DisplayMode.Animate) {
            if (cells.size() == 0) {
                throw new IllegalStateException("you must have a pattern to "
                        + "animate if you want to set the display mode to animate");
            }
            animationStartTime = SystemClock.elapsedRealtime();
            final PatternCell first = cells.get(0);
            currentX = cellCenterX(first.column);
            currentY = cellCenterY(first.row);
            clearGrid();
        }
        invalidate();
    }

    public void reset() {
        clearPattern();
    }
    
    public void clearPattern() {
        // Empties the list, the lookup and the mode together so they stay in step.
        cells.clear();
        clearGrid();
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearGrid() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                selectedGrid[i][j] = false;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	// Each cell is a third of the padded size; for example, width 330 with 15 padding on both
    	// sides gives cells 100 wide.
    	cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Forces a square view on the smaller of the two offered sizes; for example, 400 x 600
        // becomes 400 x 400.
        final int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    /**
     * Determines whether the point x, y will add a new point to the current
     * pattern (in addition to finding the cell, also makes heuristic choices
     * such as filling in gaps based on current pattern).
     * @param x The x coordinate.
     * @param y The y coordinate.
     * @return the newly hit cell, or null if none was hit
     */
    private PatternCell selectCellAt(float x, float y) {
        // cellAt returns null both for a miss and for a cell already in the pattern, so a cell is
        // never added twice.
        PatternCell curCell = cellAt(x, y);

        // Allocate current cell if necessary, and add it to pattern.
        if (curCell != null) {
            PatternCell lastCell = null;
            if (!cells.isEmpty()) {
                lastCell = cells.get(cells.size() - 1);
            }

            // Check for gap
            if (lastCell != null) {
                // A gap is a jump of two in a row or column with no one-step move in the other
                // direction. So (0,0) to (2,2) fills (1,1), and (0,0) to (0,2) fills (0,1). A move
                // from (0,0) to (2,1) fills nothing.
                final int dRow = curCell.row - lastCell.row;
                final int dClmn = curCell.column - lastCell.column;

                final int fillInRow =
                        Math.abs(dRow) == 2 && Math.abs(dClmn) != 1
                        ? lastCell.row + ((dRow > 0) ? 1 : -1)
                        : lastCell.row;
                final int fillInClmn =
                        Math.abs(dClmn) == 2 && Math.abs(dRow) != 1
                        ? lastCell.column + ((dClmn > 0) ? 1 : -1)
                        : lastCell.column;

                // With no gap, both fill-in values equal the last cell, which is already selected,
                // so the check below skips it.
                PatternCell fillInCell = PatternCell.of(fillInRow, fillInClmn);

                // The fill-in cell is added before the hit cell, so the pattern keeps the order in
                // which the finger passed them.
                if (fillInCell != null && !selectedGrid[fillInCell.row][fillInCell.column]) {
                    addCell(fillInCell);
                }
            }

            addCell(curCell);
            return curCell;
        }

        return null;
    }
    
    private void addCell(PatternCell cell) {
        // Grid and list are updated together, so every cell in cells is also marked in
        // selectedGrid.
        selectedGrid[cell.getRow()][cell.getColumn()] = true;
        cells.add(cell);
    }

    // helper method to find which cell a point maps to
    private PatternCell cellAt(float x, float y) {
        final int row = rowAt(y);
        if (row >= 0) {
            final int clmn = columnAt(x);
            if (clmn >= 0) {
                if (!selectedGrid[row][clmn]) {
                    return PatternCell.of(row, clmn);
                }
            }
        }
        return null;
    }

    private int rowAt(float y) {
        // Only the middle hitAreaRatio of each row counts. With cellHeight 100 and no padding, the
        // usable height is 60 and the bands are 20 to 80, 120 to 180 and 220 to 280, so y 90 falls
        // between bands and returns -1.
        float usableCellHeight = cellHeight * hitAreaRatio;
        float hitPadding = (cellHeight - usableCellHeight) / 2 + getPaddingTop();
        for (int i = 0; i < 3; i++) {
            final float bUpperY = cellHeight * i + hitPadding;
            final float bLowerY = bUpperY + usableCellHeight;
            if (y >= bUpperY && y <= bLowerY) {
                return i;
            }
        }
        return -1;
    }

    private int columnAt(float x) {
        // Same banding as rowAt, applied across columns and offset by the left padding.
        float usableCellWidth = cellWidth * hitAreaRatio;
        float hitPadding = (cellWidth - usableCellWidth) / 2 + getPaddingLeft();
        for (int i = 0; i < 3; i++) {
            final float bLeftX = cellWidth * i + hitPadding;
            final float bRightX = bLeftX + usableCellWidth;
            if (x >= bLeftX && x <= bRightX) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {		
        // Returning false leaves the event unconsumed.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        PatternCell hitCell;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch discards the previous pattern, including a Wrong one still on
                // screen.
                clearPattern();
                hitCell = selectCellAt(x,y);
                // inProgress and onPatternStart change only when a listener is set. A touch that
                // misses every cell stays not in progress until ACTION_MOVE hits one.
                if (hitCell != null && listener != null) {
                    inProgress = true;
                    displayMode = DisplayMode.Correct;
                    listener.onPatternStart();
                } else if (listener != null) {
                    inProgress = false;
                }
                if (hitCell != null) {
                    final float startX = cellCenterX(hitCell.column);
                    final float startY = cellCenterY(hitCell.row);
                    final float halfCellWidth = cellWidth / 2f;
                    final float halfCellHeight = cellHeight / 2f;                    
                    // Redraws only the bounds of the first hit cell.
                    invalidate((int) (startX - halfCellWidth), (int) (startY - halfCellHeight),
                            (int) (startX + halfCellWidth), (int) (startY + halfCellHeight));
                }
                // Stored even on a miss, so ACTION_MOVE measures motion from here.
                currentX = x;
                currentY = y;                
                return true;
            case MotionEvent.ACTION_UP:
                // The listener receives the cells list itself, which the next ACTION_DOWN or
                // clearPattern empties.
                if (!cells.isEmpty()) {
                    if (listener != null) {
                        inProgress = false;
                        listener.onPatternDetected(cells);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // patternSize is the count before this move's hit test. patternSizePreHitDetect is
                // the count after it, which may be larger by one, or by two when a fill-in cell
                // was added.
                final int patternSize = cells.size();
                hitCell = selectCellAt(x, y);
                final int patternSizePreHitDetect = cells.size();
                // A size of exactly one after a hit means the first cell was reached on a move
                // rather than on the down, so the start is announced now.
                if (hitCell != null && listener != null && patternSizePreHitDetect == 1) {
                    inProgress = true;
                    listener.onPatternStart();
                }

                // invalidate only when enough motion has happened
                if (Math.abs(x - currentX) + Math.abs(y - currentY) > cellWidth * 0.01f) {
                    // With cellWidth 200, the threshold is 2 px of summed x and y travel; smaller
                    // moves neither update the current point nor redraw.
                    float oldX = currentX;
                    float oldY = currentY;
                    currentX = x;
                    currentY = y;

                    // If there are points in the pattern, invalidate the dirty region
                    if (inProgress && patternSizePreHitDetect > 0) {
                        final ArrayList<PatternCell> pattern = cells;
                        // Pads each dirty rectangle by hitFactor half cell widths, which is a
                        // quarter cell with the default factor.
                        final float offset = cellWidth * hitFactor * 0.5f;

                        // The pattern size may have changed with the new hit cell. If so, recalculate the last
                        // element.
                        final int lastPatternIndex = patternSizePreHitDetect - 1;
                        final PatternCell lastCell = pattern.get(lastPatternIndex);
                        float lastCellCenterX = cellCenterX(lastCell.column);
                        float lastCellCenterY = cellCenterY(lastCell.row);

                        // Invalidate between the pattern's last cell and the current location
                        final float minX;
                        // x and y are reused here: after these branches, x holds the larger x and
                        // y the smaller y, so the rectangle spans from the last cell centre to the
                        // finger.
                        if (lastCellCenterX < x) {
                            minX = lastCellCenterX;
                        } else {
                            minX = x;
                            x = lastCellCenterX;
                        }
                        final float maxY;
                        if (lastCellCenterY < y) {
                            maxY = y;
                            y = lastCellCenterY;
                        } else {
                            maxY = lastCellCenterY;
                        }
                        invalidateRect.set((int) (minX - offset),
                                   (int) (y - offset),
                                   (int) (x + offset),
                                   (int) (maxY + offset));

                        // Invalidate between the pattern's last cell and the previous location
                        final float oldMaxX;
                        // The same ordering for the previous finger position covers the segment
                        // drawn in the last frame, which must be redrawn.
                        if (lastCellCenterX < oldX) {
                            oldMaxX = oldX;
                            oldX = lastCellCenterX;
                        } else {
                            oldMaxX = lastCellCenterX;
                        }
                        final float oldMaxY;
                        if (lastCellCenterY < oldY) {
                            oldMaxY = oldY;
                            oldY = lastCellCenterY;
                        } else {
                            oldMaxY = lastCellCenterY;
                        }
                        invalidateRect.union((int) (oldX - offset),
                                             (int) (oldY - offset),
                                             (int) (oldMaxX + offset),
                                             (int) (oldMaxY + offset));

                        // Invalidate between the pattern's new cell and the previous hit cell
                        if (hitCell != null) {
                            final float hitCellCenterX = cellCenterX(hitCell.column);
                            final float hitCellCenterY = cellCenterY(hitCell.row);

                            // Set the left / right values according to the order in which the
                            // previous last cell and hitCell are connected
                            final float leftX;
                            final float rightX;
                            final float topY;
                            final float bottomY;
                            // with more than one cell, cover everything from the previous last cell up to the new cell
                            if (patternSizePreHitDetect >= 2) {
                                // clmnSpan is how many cells this move added, so firstClmnOffset
                                // indexes the last cell from before the move. For example, 3 cells
                                // growing to 5 gives a span of 2 and index 2, the third cell.
                                int clmnSpan = patternSizePreHitDetect - patternSize;
                                int firstClmnOffset = lastPatternIndex - clmnSpan;
                                final PatternCell firstCell = pattern.get(firstClmnOffset);
                                final float firstCellCenterX = cellCenterX(firstCell.column);
                                final float firstCellCenterY = cellCenterY(firstCell.row);
                                if (firstCellCenterX < hitCellCenterX) {
                                    leftX = firstCellCenterX;
                                    rightX = hitCellCenterX;
                                } else {
                                    leftX = hitCellCenterX;
                                    rightX = firstCellCenterX;
                                }
                                if (firstCellCenterY < hitCellCenterY) {
                                    topY = firstCellCenterY;
                                    bottomY = hitCellCenterY;
                                } else {
                                    topY = hitCellCenterY;
                                    bottomY = firstCellCenterY;
                                }
                            } else {
                                // With a single cell, only that cell's own bounds are added.
                                leftX = rightX = hitCellCenterX;
                                topY = bottomY = hitCellCenterY;
                            }

                            // Invalidate between the pattern's new cell and the previous hit cell
                            final float halfCellWidth = cellWidth / 2f;
                            final float halfCellHeight = cellHeight / 2f;
                            // Adds to the finger-based rectangle one spanning whole cells, from
                            // the previous last cell to the new one.
                            invalidateRect.union((int) (leftX - halfCellWidth),
                                       (int) (topY - halfCellHeight),
                                       (int) (rightX + halfCellWidth),
                                       (int) (bottomY + halfCellHeight));
                        }

                        invalidate(invalidateRect);
                    } else {
                        // Without an in-progress pattern, the whole view is redrawn.
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern without calling the listener.
                clearPattern();
                if (listener != null) {
                    inProgress = false;
                }
                return true;
        }
        return false;
    }

    private float cellCenterX(int column) {
        // Centre of a column in view coordinates; with left padding 15 and cellWidth 100, column 2
        // is at 15 + 200 + 50 = 265.
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }
    private float cellCenterY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final ArrayList<PatternCell> pattern = cells;
        final int patternSize = pattern.size();
        final boolean[][] drawLookup = selectedGrid;

        if (displayMode == DisplayMode.Animate) {
            // figure out which circles to draw

            // + 1 so we pause on complete pattern
            final int oneCycle = (patternSize + 1) * 700;
            // Each cell takes 700 ms, plus one extra slot, so 4 cells cycle every 3500 ms. At 1750
            // ms into a cycle, numCircles is 2.
            final int spotInCycle = (int) (SystemClock.elapsedRealtime() - animationStartTime)
                    % oneCycle;
            final int numCircles = spotInCycle / 700;

            // The grid is rebuilt each frame to hold just the first numCircles cells, which also
            // stops the path loop below after them.
            clearGrid();
            for (int i = 0; i < numCircles; i++) {
                final PatternCell cell = pattern.get(i);
                drawLookup[cell.getRow()][cell.getColumn()] = true;
            }

            // figure out in progress portion of ghosting line

            final boolean needToUpdateInProgressPoint = numCircles > 0
                    && numCircles < patternSize;

            // The ghost point moves linearly from the last shown cell to the next one; halfway
            // through a 700 ms slot it sits midway between their centres.
            if (needToUpdateInProgressPoint) {
                final float percentageOfNextCircle =
                        ((float) (spotInCycle % 700)) / 700f;

                final PatternCell currentCell = pattern.get(numCircles - 1);
                final float centerX = cellCenterX(currentCell.column);
                final float centerY = cellCenterY(currentCell.row);

                final PatternCell nextCell = pattern.get(numCircles);
                final float dx = percentageOfNextCircle *
                        (cellCenterX(nextCell.column) - centerX);
                final float dy = percentageOfNextCircle *
                        (cellCenterY(nextCell.row) - centerY);
                currentX = centerX + dx;
                currentY = centerY + dy;
            }
            // keep redrawing while animating
            invalidate();
        }
        
        final float cellWidth = this.cellWidth;
        final float cellHeight = this.cellHeight;
        
        // The line is hidden in stealth mode unless the pattern is Wrong, and it is never drawn
        // when showNormalPoints is false.
        boolean drawPath = (!inStealthMode || displayMode == DisplayMode.Wrong) && showNormalPoints;

        final Path currentPath = patternPath;
        currentPath.rewind();
            
        // draw the path of the pattern (unless in stealth mode)
        if (drawPath) {
            boolean anyCircles = false;
            // Stops at the first unselected cell, which in Animate mode limits the path to the
            // circles shown so far.
            for (int i = 0; i < patternSize; i++) {
                final PatternCell cell = pattern.get(i);
                if (!drawLookup[cell.row][cell.column]) {
                    break;
                }
                anyCircles = true;
                final float centerX = cellCenterX(cell.column);
                final float centerY = cellCenterY(cell.row);
                if (i == 0) {
                    currentPath.moveTo(centerX, centerY);
                } else {
                    currentPath.lineTo(centerX, centerY);
                }
            }
            // add last in progress section
            if ((inProgress || displayMode == DisplayMode.Animate) && anyCircles) {
                currentPath.lineTo(currentX, currentY);
            }
    	    // The line colour is resolved on every draw, so line ids set at any time take effect;
    	    // a zero id is replaced by the default colour.
    	    if (displayMode == DisplayMode.Wrong) {
    	    	if (lineErrorId == 0) {
    	    		lineErrorId = R.color.lk_pattern_red_line;
    	    	}
    	    	linePaint.setColor(getResources().getColor(lineErrorId));
    	    } else {
    	    	if (lineCorrectId == 0) {
    	    		lineCorrectId = R.color.lk_pattern_white_line;
    	    	}
    	    	linePaint.setColor(getResources().getColor(lineCorrectId));
    	    }
            canvas.drawPath(currentPath, linePaint);
        }

        // draw the circles
        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        // All nine points are drawn, selected or not, from the top-left of their cell; drawCell
        // centres the bitmaps inside.
        for (int i = 0; i < 3; i++) {
            final float topY = i * cellHeight + paddingTop;
            for (int j = 0; j < 3; j++) {
                float leftX = paddingLeft + j * cellWidth;
                drawCell(canvas, (int) leftX, (int) topY, drawLookup[i][j]);
            }
        }

        // toggle bitmap filtering and restore the previous flag
        {
        	boolean filterable = (bitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setFilterBitmap(filterable);
        }
    }

    private void drawCell(Canvas canvas, int leftX, int topY, boolean partOfPattern) {
    	ensureBitmaps();
        Bitmap pointColorBitmap;
        Bitmap pointBitmap;

        // Draw the touched selection area that the user sees
        if (partOfPattern && (!inStealthMode || displayMode == DisplayMode.Wrong)) {
            // inProgress is checked before the display mode, so a live gesture always uses the
            // green circle.
            if (inProgress) {
                pointColorBitmap = bitmapCircleGreen;
                pointBitmap = bitmapPointRed;
            } else if (displayMode == DisplayMode.Wrong) {
                pointColorBitmap = bitmapCircleRed;
                pointBitmap = bitmapPoint;
            } else if (displayMode == DisplayMode.Correct ||
                    displayMode == DisplayMode.Animate) {
                pointColorBitmap = bitmapCircleGreen;
                pointBitmap = bitmapPoint;
            } else {
                throw new IllegalStateException("unknown display mode " + displayMode);
            }
        } else {
            pointColorBitmap = bitmapPoint;
            pointBitmap = bitmapPoint;
        }

        // Center the bitmaps in the cell.
        final int width = pointWidth;
        final int height = pointHeight;
        final float cellWidth = this.cellWidth;
        final float cellHeight = this.cellHeight;
        // Offsets use the plain point size for every bitmap; a 100-wide cell and a 60-wide point
        // give an offset of 20.
        final int offsetX = (int) ((cellWidth - width) / 2);
        final int offsetY = (int) ((cellHeight - height) / 2);

        // The coloured layer is drawn first and the point on top of it.
        if (showNormalPoints || displayMode == DisplayMode.Wrong) {
        	canvas.drawBitmap(pointColorBitmap, leftX + offsetX, topY + offsetY, bitmapPaint);
        }
        canvas.drawBitmap(pointBitmap, leftX + offsetX, topY + offsetY, bitmapPaint);
    }

}
