package com.google.protobuf;

/**
 * A message, which can give a builder of its own type.
 */
public interface MessageLite {
    Builder newBuilderForType();

    interface Builder {
        /**
         * Returns the message without checking required fields.
         */
        MessageLite buildPartial();
    }
}
