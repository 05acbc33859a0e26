package com.google.protobuf;

/**
 * Unknown-field schema of generated messages.
 */
public final class UnknownFieldSetLiteSchema {

    /** The message's unknown fields, replacing the shared empty set by a writable one first. */
    public static UnknownFieldSetLite mutableUnknownFields(Object message) {
        GeneratedMessageLite generatedMessage = (GeneratedMessageLite) message;
        // This is an identity check: only the shared instance is replaced, so an existing set
        // keeps its entries.
        if (generatedMessage.unknownFields == UnknownFieldSetLite.DEFAULT_INSTANCE) {
            generatedMessage.unknownFields = new UnknownFieldSetLite();
        }
        return generatedMessage.unknownFields;
    }
}
