package app.media;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Expects a String argument and always returns a new empty list.
 */
public final class EmptyListFunction implements Function {
    public static final EmptyListFunction INSTANCE = new EmptyListFunction();


    private EmptyListFunction() {
    }

    @Override
    public final Object apply(Object message) {
        // The cast throws ClassCastException for a non-String argument, even though the value is
        // never used.
        String address = (String) message;
        // A new list on every call, so a caller can modify it without affecting any other caller.
        return new ArrayList<>();
    }
}
