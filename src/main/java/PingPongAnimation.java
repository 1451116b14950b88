/*
 * Moves a frame index back and forth between minFrame and maxFrame, stepping once each time the
 * summed update time passes 16000 (leftover time is dropped), and draws that frame from the sheet.
 * With min 0 and max 2, the frames run 0, 1, 2, 1, 0, 1 and so on.
 */
import javax.microedition.lcdui.Graphics;

public final class PingPongAnimation {
    int maxFrame;
    int minFrame;
    int frame;
    boolean reversing;
    int elapsed;
    /**
     * Static, so each new instance replaces the sheet that every instance draws from.
     */
    static FrameSheet sheet;

    public PingPongAnimation(int minFrame, int maxFrame, int startFrame, int reserved, FrameSheet frameSheet) {
        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
        this.frame = startFrame;
        sheet = frameSheet;
        this.elapsed = 0;
    }

    public final void draw(Graphics g, int x, int y) {
        sheet.drawFrame(g, this.frame, x, y);
    }

    public final void update(int deltaTime) {
        this.elapsed += deltaTime;
        if (this.elapsed > 16000) {
            this.elapsed = 0;
            if (this.reversing) {
                --this.frame;
            } else {
                ++this.frame;
            }
        }

        if (this.frame >= this.maxFrame) {
            this.reversing = true;
        }

        if (this.frame <= this.minFrame) {
            this.reversing = false;
        }

    }
}
