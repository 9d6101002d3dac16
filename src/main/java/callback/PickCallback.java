package callback;

/**
 * Receiver of a picker's outcome; handed to ImageLoader.interceptItemClick by the screen that
 * shows the grid.
 */
public interface PickCallback {
}
