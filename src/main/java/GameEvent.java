/**
 * Pairs an integer event code with an arbitrary data object.
 */
public final class GameEvent {
    int code;
    Object data;

    public GameEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
