/*
 * Renders text from a single image strip whose glyphs sit side by side in the order of chars. The
 * constructor reads one unsigned byte width per character from a resource and sums them into each
 * glyph's offset in the strip. measure adds up the glyph advances, and draw uses that total to
 * shift x for the anchor, then clips each glyph out of the strip.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    Image image;
    String chars;
    byte spaceWidth;
    int height;
    int[] widths;
    int[] offsets;

    public BitmapFont(Image image, String datPath, String chars, byte spaceWidth) throws IOException {
        this.image = image;
        this.chars = chars;
        this.spaceWidth = spaceWidth;
        this.height = image.getHeight();
        this.widths = new int[chars.length()];
        this.offsets = new int[chars.length()];
        // The resource must hold at least chars.length() bytes; fewer makes readUnsignedByte throw
        // EOFException.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(datPath));
        int x = 0;
        for(int i = 0; i < chars.length(); ++i) {
            // Offsets are running sums of earlier widths, so widths 3 and 5 give offsets 0 and 3.
            this.offsets[i] = x;
            this.widths[i] = stream.readUnsignedByte();
            x += this.widths[i];
        }
        stream.close();
    }

    private int advance(int index) {
        // An index of -1 from indexOf means the character is absent from chars, so it advances by
        // spaceWidth instead.
        return index < 0 ? this.spaceWidth : this.widths[index];
    }

    public final int measure(String text, int spacing) {
        int width = 0;
        for(int i = 0; i < text.length(); ++i) {
            width += this.advance(this.chars.indexOf(text.charAt(i))) + spacing;
        }
        // Spacing is added after every character, so the trailing one is removed: "ab" with widths
        // 3 and 5 and spacing 1 gives 3+1+5+1-1 = 9.
        return text.length() > 0 ? width - spacing : 0;
    }

    public final void draw(Graphics g, String text, int x, int y, int anchor, int spacing, byte style) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= this.measure(text, spacing) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.measure(text, spacing);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.height;
        }
        // clipRect can only shrink the clip, so the caller's clip is saved here and restored after
        // each glyph.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        for(int i = 0; i < text.length(); ++i) {
            int index = this.chars.indexOf(text.charAt(i));
            if (index >= 0) {
                g.clipRect(x, y, this.widths[index], this.height);
                // Moving the strip left by the glyph's offset puts that glyph at x, and the clip
                // hides its neighbours.
                g.drawImage(this.image, x - this.offsets[index], y, Graphics.LEFT | Graphics.TOP);
                g.setClip(clipX, clipY, clipW, clipH);
            }
            x += this.advance(index) + spacing;
        }
    }
}
