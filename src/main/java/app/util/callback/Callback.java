package app.util.callback;

/**
 * A callback that receives a single value.
 */
public interface Callback<T> {
    /**
     * Receives the delivered value; null handling is up to the implementation.
     */
    void accept(T result);

}
