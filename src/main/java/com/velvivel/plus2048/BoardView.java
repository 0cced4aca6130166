/*
 * Keeps a 4x4 board in grid and changes it only through move, which a swipe calls with a unit
 * direction. move compacts and merges each row or column through cell, marks merged cells, adds a
 * random tile and restarts the merge clock. onDraw then draws merged tiles with a progress that
 * reaches 1 after MERGE_MILLIS, and keeps invalidating until it does.
 */
package com.velvivel.plus2048;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * The 4x4 board: tile values (0 = empty) row by row, moved by swipes, each tile drawn through a TileView.
 */
public class BoardView extends View {
    /**
     * Minimum drag in dp; onTouchEvent converts it to pixels by screen density and ignores shorter
     * gestures.
     */
    private static final float MIN_SWIPE_DP = 30;
    private static final long MERGE_MILLIS = 150;

    /**
     * Package-private so tests can replace it; index = row * 4 + column.
     */
    int[] grid = new int[16];
    /**
     * Replaced on every move, so only cells merged by the latest move animate.
     */
    private boolean[] merged = new boolean[16];
    private long mergeStart;
    private float downX, downY;
    private final Random random = new Random();
    private final Paint paint = new Paint();
    private final RectF cellRect = new RectF();
    TileView tile = new SquareTile();

    public BoardView(Context context) {
        super(context);
        setBackgroundColor(0xFFBBADA0);
        paint.setColor(0xFFCDC1B4);
        addTile();
        addTile();
    }

    /** Index of the j-th cell of line i, counted from the side that the tiles move to. */
    private static int cell(int i, int j, int dx, int dy) {
        int along = dx + dy < 0 ? j : 3 - j;
        return dx != 0 ? i * 4 + along : along * 4 + i;
    }

    /** Slides and merges every tile towards (dx, dy); adds a tile and returns true when the board changed. */
    boolean move(int dx, int dy) {
        boolean changed = false;
        merged = new boolean[16];
        for (int i = 0; i < 4; i++) {
            int[] line = new int[4];
            boolean[] pop = new boolean[4];
            int n = 0;
            for (int j = 0; j < 4; j++) {
                int v = grid[cell(i, j, dx, dy)];
                if (v == 0) continue;
                // pop stops a tile made by a merge from merging again in the same move, so 2,2,2,2
                // moved left gives 4,4 and not 8.
                if (n > 0 && line[n - 1] == v && !pop[n - 1]) {
                    line[n - 1] = 2 * v;
                    pop[n - 1] = true;
                } else {
                    line[n++] = v;
                }
            }
            for (int j = 0; j < 4; j++) {
                int c = cell(i, j, dx, dy);
                // Every cell written is compared, so a move that changes nothing leaves changed
                // false and adds no tile.
                changed |= grid[c] != line[j];
                grid[c] = line[j];
                merged[c] = pop[j];
            }
        }
        if (changed) {
            addTile();
            mergeStart = SystemClock.uptimeMillis();
            invalidate();
        }
        return changed;
    }

    /** Puts a 2, one time in ten a 4, on a random empty cell. */
    private void addTile() {
        int empty = 0;
        for (int v : grid) if (v == 0) empty++;
        // k chooses among the empty cells in index order: with empty cells 1, 5 and 9 and k = 1,
        // the loop stops at 5.
        int k = random.nextInt(empty);
        for (int i = 0; ; i++) {
            if (grid[i] == 0 && k-- == 0) {
                grid[i] = random.nextInt(10) == 0 ? 4 : 2;
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX, dy = event.getY() - downY;
            // At density 2, a drag needs 60 pixels along its longer axis.
            if (Math.max(Math.abs(dx), Math.abs(dy)) >= MIN_SWIPE_DP * getResources().getDisplayMetrics().density) {
                // The larger displacement picks the axis, and a tie goes vertical.
                if (Math.abs(dx) > Math.abs(dy)) move((int) Math.signum(dx), 0);
                else move(0, (int) Math.signum(dy));
            }
        }
        // Consuming ACTION_DOWN keeps this view receiving the matching ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 4f;
        // 75 ms after a move this gives 0.5, and it stays clamped at 1 once the pop is over.
        float progress = Math.min(1f, (SystemClock.uptimeMillis() - mergeStart) / (float) MERGE_MILLIS);
        for (int i = 0; i < 16; i++) {
            cellRect.set(i % 4 * size, i / 4 * size, (i % 4 + 1) * size, (i / 4 + 1) * size);
            cellRect.inset(size / 16, size / 16);
            canvas.drawRect(cellRect, paint);
            if (grid[i] != 0) tile.draw(canvas, cellRect, grid[i], merged[i] ? progress : 1f);
        }
        // Schedules another frame while the pop is still running.
        if (progress < 1f) invalidate();
    }

    /** A rounded square whose colour tells the values apart, with the value in black. */
    static class SquareTile implements TileView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas, RectF r, int tileId, float mergeProgress) {
            // pops to 1.2 times its size halfway through the merge, normal size at 0 and 1
            float scale = 1f + 0.2f * (float) Math.sin(Math.PI * mergeProgress);
            // save and restore keep the scale to this tile, so later cells draw at normal size.
            canvas.save();
            canvas.scale(scale, scale, r.centerX(), r.centerY());
            // The hue steps 30 degrees per doubling: 2 gives 30, 4 gives 60, and 4096 wraps back
            // to 0.
            paint.setColor(Color.HSVToColor(new float[] {Integer.numberOfTrailingZeros(tileId) * 30 % 360, 0.5f, 1f}));
            canvas.drawRoundRect(r, r.width() / 10, r.width() / 10, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(r.height() / 3);
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits height/9 below the centre, so the digits look roughly centred.
            canvas.drawText(String.valueOf(tileId), r.centerX(), r.centerY() + r.height() / 9, paint);
            canvas.restore();
        }
    }
}
