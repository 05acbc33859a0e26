package com.google.protobuf;

/**
 * Source a message is read from.
 */
public interface Reader {
}
