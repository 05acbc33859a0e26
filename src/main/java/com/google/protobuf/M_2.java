package com.google.protobuf;

/**
 * Generated message: carries the fields it did not know when parsed.
 */
public abstract class M_2 implements u0_2 {
    public U0_2 unknownFields = U0_2.f;

    public abstract Object newMutableInstance();
}
