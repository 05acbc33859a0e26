package com.google.protobuf;

/**
 * Schema helpers.
 */
public final class L0_2 {

    /** Appends the unknown fields of other to those of message. */
    public static void x(V0_2 schema, Object message, Object other) {
        U0_2 from = ((M_2) other).unknownFields;
        if (from.a == 0) {
            return;
        }
        U0_2 to = V0_2.a(message);
        for (int i = 0; i < from.a; i++) {
            to.add(from.b[i], from.c[i]);
        }
    }
}
