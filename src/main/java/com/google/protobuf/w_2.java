package com.google.protobuf;

/**
 * Encoded sizes of wire-format fields.
 */
public final class w_2 {

    /** Size of the tag of a field. */
    public static int J(int fieldNumber) {
        return varintSize(fieldNumber << 3);
    }

    /** Size of a uint32 field, tag included. */
    public static int K(int fieldNumber, int value) {
        return J(fieldNumber) + varintSize(value);
    }

    /** Size of a bytes field, tag and length included. */
    public static int C(int fieldNumber, n value) {
        return J(fieldNumber) + varintSize(value.size()) + value.size();
    }

    static int varintSize(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}
