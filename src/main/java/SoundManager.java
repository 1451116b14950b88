/*
 * Keeps one realized Player per numbered slot, loaded from resources, and plays a single sound at
 * a time: playSound stops and deallocates every slot before starting the chosen one with its loop
 * count. A sound plays only if all of its flag bits are also set in mask. Errors are ignored.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundManager {
    byte[] flags;
    Object[] players;
    byte mask;

    public SoundManager(byte mask, byte count) {
        this.mask = mask;
        this.players = new Object[count];
        this.flags = new byte[count];
    }

    public final void loadSound(byte index, String path, String mimeType, byte flags) {
        try {
            this.flags[index] = flags;
            // The slot holds the path until a Player replaces it; if loading fails, playing that
            // slot ends in a caught cast error and nothing plays.
            this.players[index] = path;
            InputStream stream = this.getClass().getResourceAsStream(path);
            if (stream == null) {
                return;
            }

            Player player = Manager.createPlayer(stream, mimeType);
            player.realize();
            this.players[index] = player;
        } catch (Exception e) {
        }
    }

    public final void playSound(byte index, int loopCount) {
        try {
            // For example, mask 3 lets flags 2 play but not flags 4; flags 0 always passes.
            if ((this.mask & this.flags[index]) != this.flags[index]) {
                return;
            }

            if (index == -1) {
                return;
            }

            this.stopAll();
            Player player = (Player)this.players[index];
            if (player != null) {
                player.prefetch();
                player.setLoopCount(loopCount);
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public final void stopAll() {
        for(byte i = 0; i < this.players.length; ++i) {
            this.stopSound(i);
        }

    }

    private void stopSound(byte index) {
        if (index == -1) {
            return;
        }

        try {
            Player player = (Player)this.players[index];
            if (player != null) {
                player.stop();
                player.deallocate();
            }
        } catch (Exception e) {
        }
    }
}
