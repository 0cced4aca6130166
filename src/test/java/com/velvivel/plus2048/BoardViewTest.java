/*
 * Runs move on grids set directly: a tile merges at most once, each direction reaches its edge, a
 * move that changes nothing returns false and adds no tile, and a short drag does nothing.
 */
package com.velvivel.plus2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardViewTest {
    /**
     * Taken from a started MainActivity, so the view has real resources for the density lookup.
     */
    private final BoardView board = MainActivityTest.board();

    @Test
    public void aTileMergesAtMostOncePerMove() {
        board.grid = new int[] {2, 2, 2, 2, 4, 4, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        board.move(-1, 0);
        assertArrayEquals(new int[] {4, 4, 8, 8}, new int[] {board.grid[0], board.grid[1], board.grid[4], board.grid[5]});
    }

    @Test
    public void eachDirectionSlidesToItsEdge() {
        // Each entry holds dx, dy and the edge cell that a tile starting at cell 5 (row 1, column
        // 1) should reach.
        int[][] moves = {{-1, 0, 4}, {1, 0, 7}, {0, -1, 1}, {0, 1, 13}};
        for (int[] m : moves) {
            board.grid = new int[16];
            board.grid[5] = 8;
            board.move(m[0], m[1]);
            assertEquals(8, board.grid[m[2]]);
        }
    }

    @Test
    public void aMoveThatChangesNothingAddsNoTile() {
        int[] corner = {2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        board.grid = corner.clone();
        assertFalse(board.move(-1, 0));
        assertFalse(board.move(0, -1));
        assertArrayEquals(corner, board.grid);
    }

    @Test
    public void aShortMovementIsNoSwipe() {
        board.grid = new int[] {0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // A 10-pixel drag is below the 30 dp minimum at any density of 1 or more, so the tile at
        // cell 3 stays put.
        MainActivityTest.swipe(board, 100, 100, 90, 100);
        assertEquals(2, board.grid[3]);
    }
}
