package com.google.protobuf;

/**
 * Immutable bytes.
 */
public final class n {
    private final byte[] bytes;

    public n(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }
}
