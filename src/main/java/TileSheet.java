/*
 * Treats an image as a grid of equal tiles and draws one tile by index, using a drawImage-style
 * anchor. drawTile turns the anchor into a top-left corner and skips the tile if it misses the
 * current clip. Otherwise it narrows the clip to the overlap, draws the whole image shifted so the
 * wanted tile lands at (x, y), then restores the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet {
    private int columns;
    private int tileHeight;
    private int tileWidth;
    private int rows;
    private Image image;

    public TileSheet(Image image, int columns, int rows) {
        this.image = image;
        // Integer division drops any remainder: a 100-pixel-wide image in 3 columns gives 33-pixel
        // tiles.
        this.tileWidth = image.getWidth() / columns;
        this.tileHeight = image.getHeight() / rows;
        this.columns = columns;
        this.rows = rows;
    }

    public final void drawTile(Graphics g, int x, int y, int tileIndex, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int halfTileW = this.tileWidth >> 1;
        int halfTileH = this.tileHeight >> 1;
        int halfClipW = clipW >> 1;
        int halfClipH = clipH >> 1;
        // LEFT | TOP and any unlisted anchor leave x and y unchanged.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                x -= halfTileW;
                y -= halfTileH;
                break;
            case Graphics.LEFT | Graphics.VCENTER:
                y -= halfTileH;
                break;
            case Graphics.RIGHT | Graphics.VCENTER:
                x -= this.tileWidth;
                y -= halfTileH;
                break;
            case Graphics.HCENTER | Graphics.TOP:
                x -= halfTileW;
                break;
            case Graphics.RIGHT | Graphics.TOP:
                x -= this.tileWidth;
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                x -= halfTileW;
                y -= this.tileHeight;
                break;
            case Graphics.LEFT | Graphics.BOTTOM:
                y -= this.tileHeight;
                break;
            case Graphics.RIGHT | Graphics.BOTTOM:
                x -= this.tileWidth;
                y -= this.tileHeight;
        }

        // Overlap test by centres: the rectangles overlap when each centre distance is below the
        // sum of half sizes. For example, a 16-wide tile at x 0 against a clip from 0 to 240 gives
        // |8 - 120| = 112 < 128.
        int diffX = x + halfTileW - (clipX + halfClipW);
        int diffY = y + halfTileH - (clipY + halfClipH);
        if ((diffX < 0 ? -diffX : diffX) < halfTileW + halfClipW && (diffY < 0 ? -diffY : diffY) < halfTileH + halfClipH) {
            int newClipX = x;
            int newClipY = y;
            int newClipW = this.tileWidth;
            int newClipH = this.tileHeight;
            int rightEdge = clipX + clipW;
            int bottomEdge = clipY + clipH;
            int tileRight = x + this.tileWidth;
            int tileBottom = y + this.tileHeight;
            // Clip edges that fall inside the tile replace the tile edges, giving the intersection
            // of tile and clip.
            if (clipX > x && clipX < tileRight) {
                newClipX = clipX;
            }

            if (clipY > y && clipY < tileBottom) {
                newClipY = clipY;
            }

            if (rightEdge > newClipX && rightEdge < tileRight) {
                newClipW = rightEdge - newClipX;
            }

            if (bottomEdge > newClipY && bottomEdge < tileBottom) {
                newClipH = bottomEdge - newClipY;
            }

            g.setClip(newClipX, newClipY, newClipW, newClipH);
            // Tile position in the image: with 4 columns of 16-pixel tiles, index 6 is column 2,
            // row 1, offset (32, 16).
            int offsetX = tileIndex % this.columns * this.tileWidth;
            int offsetY = tileIndex / this.columns * this.tileHeight;
            g.clipRect(x, y, this.tileWidth, this.tileHeight);
            g.drawImage(this.image, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP);
            // Restores the clip the caller had.
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final int getTileHeight() {
        return this.tileHeight;
    }

    public final int getTileWidth() {
        return this.tileWidth;
    }
}
