package com.google.protobuf;

/**
 * Unknown-field schema of generated messages.
 */
public final class V0_2 {

    /** The message's unknown fields, replacing the shared empty set by a writable one first. */
    public static U0_2 a(Object message) {
        M_2 generatedMessage = (M_2) message;
        if (generatedMessage.unknownFields == U0_2.f) {
            generatedMessage.unknownFields = new U0_2();
        }
        return generatedMessage.unknownFields;
    }
}
