package com.google.protobuf;

/**
 * Extension schema of a message type.
 */
public final class ExtensionSchema {
}
