package com.google.protobuf;

/**
 * Generated message: carries the fields it did not know when parsed.
 */
public abstract class GeneratedMessageLite implements MessageLite {
    /**
     * This starts as the shared empty set; writers replace it through mutableUnknownFields before
     * adding entries.
     */
    public UnknownFieldSetLite unknownFields = UnknownFieldSetLite.DEFAULT_INSTANCE;

    public abstract Object newMutableInstance();
}
