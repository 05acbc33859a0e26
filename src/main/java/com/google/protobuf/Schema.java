package com.google.protobuf;

/**
 * Schema of a message type: makes, merges, compares, sizes, writes and parses its instances.
 */
public interface Schema {
    void makeImmutable(Object message);

    boolean isInitialized(Object message);

    Object newInstance();

    void writeTo(Object message, Writer writer);

    void mergeFrom(Object message, Object other);

    int getSerializedSize(GeneratedMessageLite message);

    /**
     * This is an overload taking two messages, not an override of Object.equals; it must agree
     * with hashCode below.
     */
    boolean equals(GeneratedMessageLite message, GeneratedMessageLite other);

    int hashCode(GeneratedMessageLite message);

    void mergeFrom(Object message, byte[] data, int position, int limit, ParserOptions options);

    void mergeFrom(Object message, Reader reader, ExtensionRegistryLite extensions);
}
