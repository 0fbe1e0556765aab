/*
 * Minimal value holder that is either empty or holds one non-null value; get throws
 * NoSuchElementException when it is empty.
 */
package app.intent.contract;

import java.util.NoSuchElementException;
import java.util.Objects;

public class Optional<T> {

    public static final Optional<?> EMPTY = new Optional<>();

    public final T value;

    public Optional() {
        this.value = null;
    }

    public static <T> Optional<T> ofNullable(T value) {
        // Null maps to the shared EMPTY instance; the cast is unchecked, but EMPTY carries no
        // value.
        return value == null ? (Optional<T>) EMPTY
                : new Optional<>(value);
    }

    public Optional(T value) {
        this.value = Objects.requireNonNull(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
