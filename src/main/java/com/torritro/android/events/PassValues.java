package com.torritro.android.events;

/**
 * Carries one value under a key, so subscribers can tell what the value is.
 */
public class PassValues<T> {

    /**
     * Both fields are final, so a subscriber cannot swap the key or the value for later readers.
     */
    private final String key;
    private final T value;

    public PassValues(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }
}
