// Stand-in for the host's API: an optional value of the licence API.
package com.atlassian.upm.api.license;

import java.util.NoSuchElementException;

public final class Opt<T> {
    private static final Opt<?> NONE = new Opt<>(null);

    private final T value;

    private Opt(T value) {
        this.value = value;
    }

    public static <T> Opt<T> some(T value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        return new Opt<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Opt<T> none() {
        return (Opt<T>) NONE;
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("no value");
        }
        return value;
    }
}
