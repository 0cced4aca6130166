package com.velvivel.plus2048;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Interface that simplifies the implementation into the specific tiles.
 *
 */
public interface TileView {
    /**
     * Method uses the given canvas and draws the current tile.
     *
     * @param canvas Canvas to draw
     * @param r      Rectangle drawn on the canvas
     * @param tileId Tile value
     * @param mergeProgress Progress of the merge animation
     */
    void draw(Canvas canvas, RectF r, int tileId, float mergeProgress);

}
