/*
 * Draws up to four drawables tiled in its bounds: one fills them, two sit side by side, three or
 * four share a two by two grid.
 */
package com.dorrarex.fof.android.views.map;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

public class MultiDrawable extends Drawable {
    static final int MAX_TILES = 4;

    private final List<Drawable> drawables;

    public MultiDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawables past the fourth are never drawn, but they still get setAlpha and
        // setColorFilter.
        int count = Math.min(MAX_TILES, drawables.size());
        if (count == 0) {
            return;
        }
        Rect bounds = getBounds();
        // Three drawables give two columns and two rows. Tiles 0, 1 and 2 take the top left, top
        // right and bottom left cells, and the bottom right cell stays empty. Integer division can
        // leave a one-pixel strip on odd sizes.
        int columns = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        int width = bounds.width() / columns;
        int height = bounds.height() / rows;
        for (int i = 0; i < count; i++) {
            int left = bounds.left + (i % columns) * width;
            int top = bounds.top + (i / columns) * height;
            Drawable drawable = drawables.get(i);
            // Each draw resets the child's bounds to its tile, so a child shared with other code
            // is moved as well.
            drawable.setBounds(left, top, left + width, top + height);
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : drawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : drawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
