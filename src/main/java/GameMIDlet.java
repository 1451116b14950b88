/*
 * Starts the game: startApp creates a GameCanvas only when nothing is displayed yet, makes it
 * current and runs it on its own thread, so a later startApp call does not build a second canvas.
 * quit and any startup failure drop the canvas and tell the platform the app has ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    GameCanvas canvas;
    boolean running;

    protected final void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas = null;
            System.gc();
        }
    }

    public final void quit() {
        this.running = false;
        this.destroyApp(false);
        this.notifyDestroyed();
    }

    protected final void pauseApp() {
    }

    protected final void startApp() {
        try {
            if (Display.getDisplay(this).getCurrent() == null) {
                this.running = true;
                this.canvas = new GameCanvas(this);
                Display.getDisplay(this).setCurrent(this.canvas);
                new Thread(this.canvas).start();
            }

        } catch (Exception e) {
            this.destroyApp(false);
            this.notifyDestroyed();
        }
    }
}
