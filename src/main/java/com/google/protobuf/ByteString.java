/*
 * Holds its own copy of the given bytes, and size reports that copy's length.
 */
package com.google.protobuf;

/**
 * Immutable bytes.
 */
public final class ByteString {
    private final byte[] bytes;

    public ByteString(byte[] bytes) {
        // Cloning means later changes to the caller's array do not reach this value.
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }
}
