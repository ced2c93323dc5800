/*
 * Caches the map tiles around the camera in an off-screen image, so each frame copies that image
 * instead of repainting tiles. The image works as a ring buffer. update moves its wrap-around
 * origin by whole tiles as the camera moves and repaints only the strips that came into view. It
 * repaints everything after invalidate, after a large jump, or when a shift would straddle an
 * edge. paintEdges then copies the image to the screen in up to four pieces, placed through the
 * camera.
 */
package app.tilemap;

import app.ui.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileBuffer
{
    private Image buffer;

    private Graphics bufferGraphics;

    /** Background color where tiles are missing. */
    private int fillColor;

    private int posX;
    private int posY;
    private int offsetX;
    private int offsetY;

    private int tileWidth;
    private int tileHeight;

    /** Wrap-around origin inside the buffer. */
    private int shiftY;
    /**
     * Buffer pixel that holds the world column at tileIndexX(0). It stays within 0..pixelWidth,
     * and pixelWidth lays out the same as 0.
     */
    private int shiftX;

    private int rowCount;
    private int colCount;

    private int pixelWidth;
    private int pixelHeight;

    private boolean fullRedraw;

    public TileBuffer(int tileViewWidth, int tileViewHeight, int tileWidth, int tileHeight)
    {
        allocate(tileViewWidth, tileViewHeight, tileWidth, tileHeight);
        invalidate();
    }

    private void allocate(int tileViewWidth, int tileViewHeight, int tileWidth, int tileHeight)
    {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        // One tile more than needed to cover the view, for a view that starts partway into a tile:
        // a 208-pixel view with 16-pixel tiles gives 207/16 + 2 = 14 rows.
        rowCount = (tileViewHeight - 1) / this.tileHeight + 2;
        colCount = (tileViewWidth - 1) / this.tileWidth + 2;
        pixelWidth = colCount * this.tileWidth;
        pixelHeight = rowCount * this.tileHeight;

        buffer = Image.createImage(pixelWidth, pixelHeight);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * An origin may cross an edge only if it sat exactly on that edge. With limit 64, 64 + 16
     * gives 16 and 0 - 16 gives 48. But 32 + 48 calls invalidate and returns 80, which redrawAll
     * later resets to 0.
     */
    private int wrapIndex(int newCorner, int shift, int limit)
    {
        newCorner += shift;
        if (newCorner > limit)
        {
            if (newCorner - shift == limit)
            {
                newCorner -= limit;
            }
            else
            {
                invalidate();
            }
        }
        else if (newCorner < 0)
        {
            if (newCorner - shift == 0)
            {
                newCorner += limit;
            }
            else
            {
                invalidate();
            }
        }
        return newCorner;
    }

    private void update(TileMap map, int newX, int newY)
    {
        if (fullRedraw)
        {
            posX = newX;
            posY = newY;
            offsetX = mod(posX, tileWidth);
            offsetY = mod(posY, tileHeight);
            redrawAll(map);
            return;
        }

        if (posX == newX && posY == newY)
        {
            // Nothing is changed.
            return;
        }

        // Floor division counts tile steps correctly across negative coordinates: with 16-pixel
        // tiles, 30 to 34 gives 2 - 1 = 1, and -1 to 1 gives 0 - (-1) = 1.
        int dx = floorDiv(newX, tileWidth) - floorDiv(posX, tileWidth);
        int dy = floorDiv(newY, tileHeight) - floorDiv(posY, tileHeight);

        posX = newX;
        posY = newY;
        offsetX = mod(posX, tileWidth);
        offsetY = mod(posY, tileHeight);

        // The same tiles still cover the view; paintRegion applies the new sub-tile offset through
        // tileIndexX.
        if (dx == 0 && dy == 0)
        {
            // Buffer doesn't need to be updated.
            return;
        }

        if (Math.abs(dx) >= colCount || Math.abs(dy) >= rowCount)
        {
            // Must redraw all tiles in buffer.
            redrawAll(map);
            return;
        }

        int shiftDX = dx * tileWidth;
        int shiftDY = dy * tileHeight;

        shiftX = wrapIndex(shiftX, shiftDX, pixelWidth);
        shiftY = wrapIndex(shiftY, shiftDY, pixelHeight);

        // wrapIndex may have called invalidate.
        if (fullRedraw)
        {
            redrawAll(map);
            return;
        }

        // Moving right: the strip just before the new origin held the leftmost columns, and it is
        // refilled with the new rightmost ones from logical x pixelWidth - shiftDX. The strip is
        // split at shiftY because rows wrap too. For example, with width 64, 16-pixel tiles and
        // shiftX going from 0 to 16, logical x 48 is painted into buffer x 0..16.
        if (shiftDX > 0)
        {
            final int srcX = pixelWidth - shiftDX;
            final int srcY = 0;
            final int tileX = tileIndexX(srcX);
            final int tileY = tileIndexY(srcY);
            final int w = shiftDX;
            final int h = pixelHeight - shiftY;
            final int destX = shiftX - shiftDX;
            final int destY = shiftY;
            drawRegion(map, tileX, tileY, w, h, destX, destY);
            drawRegion(map, tileX, tileY + h, w, pixelHeight - h, destX, 0);
        }
        else if (shiftDX < 0)
        {
            final int srcX = 0;
            final int srcY = 0;
            final int tileX = tileIndexX(srcX);
            final int tileY = tileIndexY(srcY);
            final int w = -shiftDX;
            final int h = pixelHeight - shiftY;
            final int destX = shiftX;
            final int destY = shiftY;
            drawRegion(map, tileX, tileY, w, h, destX, destY);
            drawRegion(map, tileX, tileY + h, w, pixelHeight - h, destX, 0);
        }

        // Rows are refilled the same way, but split at shiftX; a diagonal move paints the corner
        // tiles in both passes.
        if (shiftDY > 0)
        {
            final int srcX = 0;
            final int srcY = pixelHeight - shiftDY;
            final int tileX = tileIndexX(srcX);
            final int tileY = tileIndexY(srcY);
            final int w = pixelWidth - shiftX;
            final int h = shiftDY;
            final int destX = shiftX;
            final int destY = shiftY - shiftDY;
            drawRegion(map, tileX, tileY, w, h, destX, destY);
            drawRegion(map, tileX + w, tileY, pixelWidth - w, h, 0, destY);
        }
        else if (shiftDY < 0)
        {
            final int srcX = 0;
            final int srcY = 0;
            final int tileX = tileIndexX(srcX);
            final int tileY = tileIndexY(srcY);
            final int w = pixelWidth - shiftX;
            final int h = -shiftDY;
            final int destX = shiftX;
            final int destY = shiftY;
            drawRegion(map, tileX, tileY, w, h, destX, destY);
            drawRegion(map, tileX + w, tileY, pixelWidth - w, h, 0, destY);
        }
    }

    public void paint(Graphics g, TileMap map, Camera camera)
    {
        update(map, camera.getX(), camera.getY());
        paintEdges(g, camera);
    }

    /**
     * Paints in unwrapped order, so both origins go back to 0.
     */
    private void redrawAll(TileMap map)
    {
        final int tileX = tileIndexX(0);
        final int tileY = tileIndexY(0);
        final int w = pixelWidth;
        final int h = pixelHeight;
        final int x = 0;
        final int y = 0;
        drawRegion(map, tileX, tileY, w, h, x, y);

        shiftX = 0;
        shiftY = 0;

        fullRedraw = false;
    }

    /**
     * Clipping keeps the map's painting inside the strip, and the fill shows wherever the map
     * paints nothing. Zero-sized strips are skipped, such as the second half of a split when the
     * origin is 0.
     */
    private void drawRegion(TileMap map, int tileX, int tileY, int w, int h, int x, int y)
    {
        if (w > 0 && h > 0)
        {
            GameUtil.pushClip(bufferGraphics);

            bufferGraphics.setClip(x, y, w, h);
            bufferGraphics.setColor(fillColor);
            bufferGraphics.fillRect(x, y, w, h);
            map.paintRegion(bufferGraphics, tileX, tileY, w, h, x, y);

            GameUtil.popClip(bufferGraphics);
        }
    }

    /**
     * The part from the origin to the far corner holds the top-left of the covered area, so it
     * goes first at 0,0, and the part before the origin follows it on each axis. With both origins
     * at 0 only one copy is made.
     */
    private void paintEdges(Graphics g, Camera camera)
    {
        int cutX = shiftX;
        int cutY = shiftY;
        int otherX = pixelWidth - cutX;
        int otherY = pixelHeight - cutY;

        if (otherY > 0)
        {
            if (otherX > 0)
            {
                paintRegion(g, cutX, cutY, otherX, otherY, 0, 0, camera);
            }
            if (cutX > 0)
            {
                paintRegion(g, 0, cutY, cutX, otherY, otherX, 0, camera);
            }
        }
        if (cutY > 0)
        {
            if (otherX > 0)
            {
                paintRegion(g, cutX, 0, otherX, cutY, 0, otherY, camera);
            }
            if (cutX > 0)
            {
                paintRegion(g, 0, 0, cutX, cutY, otherX, otherY, camera);
            }
        }
    }

    /**
     * dstX and dstY are positions in the unwrapped buffer; they are turned into world pixels and
     * then into screen coordinates.
     */
    private void paintRegion(Graphics g, int srcX, int srcY, int width, int height,
        int dstX, int dstY, Camera camera)
    {
        final int tileX = tileIndexX(dstX);
        final int tileY = tileIndexY(dstY);
        final int x = camera.toScreenX(tileX);
        final int y = camera.toScreenY(tileY);
        GameUtil.drawImageRegion(g, buffer, srcX, srcY, width, height, 0, x, y, Graphics.TOP
            | Graphics.LEFT);
    }

    public void invalidate()
    {
        fullRedraw = true;
    }

    /**
     * Returns a world pixel x, not a count: with posX 37 and 16-pixel tiles, offsetX is 5, so
     * pixel 0 maps to 32.
     */
    private int tileIndexX(int pixel)
    {
        return pixel - offsetX + posX;
    }

    private int tileIndexY(int pixel)
    {
        return pixel - offsetY + posY;
    }

    /**
     * The result stays in 0..n-1 even for negative a when n > 0: a = -1, n = 16 gives 15 + 0 = 15,
     * and a = -16 gives 15 - 15 = 0.
     */
    public static int mod(int a, int n)
    {
        return a < 0 ? (n - 1) + (a + 1) % n : a % n;
    }

    /**
     * Rounds toward negative infinity for n > 0: -17 by 16 gives -16/16 - 1 = -2.
     */
    public static int floorDiv(int a, int n)
    {
        return a < 0 ? (a + 1) / n - 1 : a / n;
    }
}
