/*
 * Provides board and swipe for BoardViewTest, and checks one swipe from touch to drawing: the
 * merge, the added tile, and the progress passed to the TileView before and after the 150 ms pop.
 */
package com.velvivel.plus2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static BoardView board() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView makes the BoardView the only child of the content frame.
        return (BoardView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void swipe(BoardView board, float x0, float y0, float x1, float y1) {
        // Only ACTION_DOWN and ACTION_UP are sent, since onTouchEvent reads nothing else.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void swipeMovesAndMergesTilesAndAddsOne() {
        BoardView board = board();
        assertEquals(2, Arrays.stream(board.grid).filter(v -> v != 0).count());
        board.grid = new int[] {8, 0, 0, 8, 0, 0, 0, 32, 0, 0, 0, 0, 0, 0, 0, 0};

        // 250 pixels left against 20 down is horizontal, so this becomes move(-1, 0): row 0 turns
        // 8,0,0,8 into 16, and row 1 slides 32 to cell 4.
        swipe(board, 300, 100, 50, 120);
        assertArrayEquals(new int[] {16, 32}, new int[] {board.grid[0], board.grid[4]});
        // The two merged 8s become one tile, and then one new tile is added.
        assertEquals(3, Arrays.stream(board.grid).filter(v -> v != 0).count());

        // the merged tile pops with mergeProgress from 0 to 1, the others are drawn finished (new tiles are 2 or 4)
        List<String> drawn = new ArrayList<>();
        // Skips values of 4 or less, so the random new tile never shows up in the list.
        board.tile = (canvas, r, tileId, mergeProgress) -> { if (tileId > 4) drawn.add(tileId + "@" + mergeProgress); };
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        // The clock has not moved since the swipe, so the merged 16 gets progress 0 and the
        // unmerged 32 gets 1.
        assertEquals(Arrays.asList("16@0.0", "32@1.0"), drawn);
        drawn.clear();
        // Moving the clock forward by MERGE_MILLIS brings the merged tile's progress to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        board.draw(canvas);
        assertEquals(Arrays.asList("16@1.0", "32@1.0"), drawn);
    }
}
