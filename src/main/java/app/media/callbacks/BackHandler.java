package app.media.callbacks;

/**
 * Marks a handler that a screen registers with BottomActivity to take over the back button.
 */
public interface BackHandler {
}
