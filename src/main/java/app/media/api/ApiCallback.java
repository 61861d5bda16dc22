/*
 * accept is only an alias that forwards to onResult, so implementers override onResult alone.
 */
package app.media.api;

/**
 * Receives the result of an asynchronous request of ElrirenApi or of one of its response handlers.
 */
public interface ApiCallback<T> {
    void onResult(T result);

    default void accept(T result) {
        onResult(result);
    }
}
