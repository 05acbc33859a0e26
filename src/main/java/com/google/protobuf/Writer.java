package com.google.protobuf;

/**
 * Output a message is written to.
 */
public interface Writer {
}
