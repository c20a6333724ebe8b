// Stand-in for the Confluence host API (not the product): written from the call sites of the two parts.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class Option<T> {
    private static final Option<?> NONE = new Option<>(null);

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    /** An option holding the value; a null value gives none(). */
    public static <T> Option<T> some(T value) {
        return value == null ? none() : new Option<>(value);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("Option.none() has no value");
        }
        return value;
    }
}
