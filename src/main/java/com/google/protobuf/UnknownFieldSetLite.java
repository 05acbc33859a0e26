/*
 * Keeps unknown fields as parallel tags and objects arrays, of which the first count slots are in
 * use. add grows both arrays together and clears the size cache. equals and hashCode look only at
 * the used slots, so spare capacity never changes the result.
 */
package com.google.protobuf;

import java.util.Arrays;

/**
 * Unknown fields of a message: a count of tag/value pairs, a cached size and a mutable flag.
 * DEFAULT_INSTANCE is the shared empty set.
 */
public final class UnknownFieldSetLite {
    /**
     * The shared empty set has zero-length arrays and is not mutable.
     */
    public static final UnknownFieldSetLite DEFAULT_INSTANCE = new UnknownFieldSetLite(0, new int[0], new Object[0], false);
    public int count;
    public int[] tags;
    public Object[] objects;
    /**
     * -1 means not yet computed, and MessageSetSchema.getSerializedSize fills it in.
     */
    public int memoizedSerializedSize = -1;
    public boolean isMutable;

    public UnknownFieldSetLite() {
        this(0, new int[8], new Object[8], true);
    }

    private UnknownFieldSetLite(int count, int[] tags, Object[] objects, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.objects = objects;
        this.isMutable = mutable;
    }

    public void add(int tag, Object value) {
        if (count == tags.length) {
            // Capacity doubles with a floor of 8, for example 0 slots grow to 8 and 8 grow to 16.
            tags = Arrays.copyOf(tags, Math.max(8, count * 2));
            objects = Arrays.copyOf(objects, Math.max(8, count * 2));
        }
        tags[count] = tag;
        objects[count++] = value;
        // The cached size is stale after any addition.
        memoizedSerializedSize = -1;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UnknownFieldSetLite)) {
            return false;
        }
        UnknownFieldSetLite that = (UnknownFieldSetLite) other;
        // deepEquals compares nested arrays by content, and the copies drop the unused tail.
        return count == that.count && Arrays.equals(Arrays.copyOf(tags, count), Arrays.copyOf(that.tags, count))
                && Arrays.deepEquals(Arrays.copyOf(objects, count), Arrays.copyOf(that.objects, count));
    }

    @Override
    public int hashCode() {
        // Hashes the same used slots that equals compares, so equal sets give equal hashes.
        return 31 * (527 + count) + Arrays.hashCode(Arrays.copyOf(tags, count)) + Arrays.deepHashCode(Arrays.copyOf(objects, count));
    }
}
