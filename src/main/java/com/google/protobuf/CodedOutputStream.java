package com.google.protobuf;

/**
 * Encoded sizes of wire-format fields.
 */
public final class CodedOutputStream {

    /** Size of the tag of a field. */
    public static int computeTagSize(int fieldNumber) {
        // The wire-type bits do not change the size, so they stay zero here; field 16 gives 128,
        // which takes two bytes.
        return varintSize(fieldNumber << 3);
    }

    /** Size of a uint32 field, tag included. */
    public static int computeUInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + varintSize(value);
    }

    /** Size of a bytes field, tag and length included. */
    public static int computeBytesSize(int fieldNumber, ByteString value) {
        return computeTagSize(fieldNumber) + varintSize(value.size()) + value.size();
    }

    /**
     * Each byte carries 7 bits, so 127 takes 1 byte and 300 takes 2; a negative int takes 5, since
     * >>> shifts in zeros.
     */
    static int varintSize(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}
