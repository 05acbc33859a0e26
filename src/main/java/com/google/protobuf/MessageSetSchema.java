/*
 * Schema for message sets that works only through a message's unknown fields. newInstance builds a
 * fresh message from defaultInstance, and mergeFrom with two messages appends the other's unknown
 * fields via SchemaUtil. getSerializedSize sizes each unknown field as one message-set item and
 * caches the sum on the field set. equals and hashCode look only at the unknown fields. Writes go
 * through the field set, and the shared DEFAULT_INSTANCE is replaced by a fresh set before
 * anything is written.
 */
package com.google.protobuf;

import java.util.Objects;

/**
 * Schema of a message set: delegates unknown-field handling to unknownFieldSchema and extension
 * handling to extensionSchema; defaultInstance is used to create new messages.
 */
public final class MessageSetSchema implements Schema {
    public final UnknownFieldSetLiteSchema unknownFieldSchema;
    public final ExtensionSchema extensionSchema;
    public final MessageLite defaultInstance;

    public MessageSetSchema(UnknownFieldSetLiteSchema unknownFieldSchema, ExtensionSchema extensionSchema, MessageLite defaultInstance) {
        this.unknownFieldSchema = unknownFieldSchema;
        // Only extensionSchema is checked, so a null here fails at construction while the other
        // two arguments are accepted as given.
        Objects.requireNonNull(extensionSchema);
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public final void makeImmutable(Object message) {
        this.unknownFieldSchema.getClass();
        ((GeneratedMessageLite) message).unknownFields.isMutable = false;
        this.extensionSchema.getClass();
        MessageSupport.extensionsOf(message);
        throw null;
    }

    @Override
    public final boolean isInitialized(Object message) {
        this.extensionSchema.getClass();
        MessageSupport.extensionsOf(message);
        throw null;
    }

    @Override
    public final Object newInstance() {
        // Generated messages build their own mutable instance; any other type goes through a
        // builder, with buildPartial so required-field checks are skipped.
        if (defaultInstance instanceof GeneratedMessageLite) {
            return ((GeneratedMessageLite) defaultInstance).newMutableInstance();
        }
        return defaultInstance.newBuilderForType().buildPartial();
    }

    @Override
    public final void writeTo(Object message, Writer writer) {
        this.extensionSchema.getClass();
        MessageSupport.extensionsOf(message);
        throw null;
    }

    @Override
    public final void mergeFrom(Object message, Object other) {
        // Nothing happens when other has no unknown fields, otherwise each tag/value pair is
        // appended in order, and each add clears the cached size.
        SchemaUtil.mergeUnknownFields(this.unknownFieldSchema, message, other);
    }

    @Override
    public final int getSerializedSize(GeneratedMessageLite message) {
        this.unknownFieldSchema.getClass();
        UnknownFieldSetLite unknownFields = message.unknownFields;
        // memoizedSerializedSize caches the serialized size; -1 means it has not been computed yet.
        int size = unknownFields.memoizedSerializedSize;
        // A cached value comes from an earlier call, and any later add resets it to -1.
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int i = 0; i < unknownFields.count; i++) {
            // A tag packs the field number above three wire-type bits, for example tag 42 (5 << 3
            // | 2) gives field number 5.
            int fieldNumber = unknownFields.tags[i] >>> 3;
            // Each stored value must be a ByteString for this cast to succeed.
            ByteString value = (ByteString) unknownFields.objects[i];
            // Each item is a group under field 1, so its start and end tags count, and
            // computeTagSize(1) is varintSize(8) = 1, which makes 2.
            int tagsSize = CodedOutputStream.computeTagSize(1) * 2;
            int numberSize = CodedOutputStream.computeUInt32Size(2, fieldNumber) + tagsSize;
            // Example: field 5 with a 3-byte value costs 2 for the group tags, 2 for the type id
            // (tag 1 plus varint 1) and 5 for the bytes field (tag 1, length 1, data 3), 9 in all.
            total += CodedOutputStream.computeBytesSize(3, value) + numberSize;
        }
        // The sum is stored even on the shared empty set, where it is 0.
        unknownFields.memoizedSerializedSize = total;
        return total;
    }

    @Override
    public final boolean equals(GeneratedMessageLite message, GeneratedMessageLite other) {
        this.unknownFieldSchema.getClass();
        UnknownFieldSetLite messageUnknown = message.unknownFields;
        UnknownFieldSetLite otherUnknown = other.unknownFields;
        // Messages with equal unknown fields are equal here whatever else they hold, because
        // UnknownFieldSetLite.equals compares only the used entries.
        if (!messageUnknown.equals(otherUnknown)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode(GeneratedMessageLite message) {
        this.unknownFieldSchema.getClass();
        UnknownFieldSetLite messageUnknown = message.unknownFields;
        // The hash depends on the unknown fields alone, which keeps it consistent with equals
        // above.
        return messageUnknown.hashCode();
    }

    @Override
    public final void mergeFrom(Object message, byte[] data, int position, int limit, ParserOptions options) {
        GeneratedMessageLite generatedMessage = (GeneratedMessageLite) message;
        // UnknownFieldSetLite.DEFAULT_INSTANCE is a shared instance, so it is swapped for a fresh
        // one before this message's unknown fields are written.
        if (generatedMessage.unknownFields == UnknownFieldSetLite.DEFAULT_INSTANCE) {
            generatedMessage.unknownFields = new UnknownFieldSetLite();
        }
        message.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void mergeFrom(Object message, Reader reader, ExtensionRegistryLite extensions) {
        this.unknownFieldSchema.getClass();
        UnknownFieldSetLiteSchema.mutableUnknownFields(message);
        this.extensionSchema.getClass();
        message.getClass();
        throw new ClassCastException();
    }
}
