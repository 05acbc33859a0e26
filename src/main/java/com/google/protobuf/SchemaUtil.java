package com.google.protobuf;

/**
 * Schema helpers.
 */
public final class SchemaUtil {

    /** Appends the unknown fields of other to those of message. */
    public static void mergeUnknownFields(UnknownFieldSetLiteSchema schema, Object message, Object other) {
        UnknownFieldSetLite from = ((GeneratedMessageLite) other).unknownFields;
        // With nothing to add, message keeps its shared empty set and no new set is allocated.
        if (from.count == 0) {
            return;
        }
        UnknownFieldSetLite to = UnknownFieldSetLiteSchema.mutableUnknownFields(message);
        for (int i = 0; i < from.count; i++) {
            to.add(from.tags[i], from.objects[i]);
        }
    }
}
