package com.google.protobuf;

/**
 * State passed along while decoding a message from bytes.
 */
public final class ParserOptions {
}
