package com.google.protobuf;

/**
 * A message, which can give a builder of its own type.
 */
public interface u0_2 {
    Builder newBuilderForType();

    interface Builder {
        u0_2 buildPartial();
    }
}
