package com.google.protobuf;

import java.util.Arrays;

/**
 * Unknown fields of a message: a count of tag/value pairs, a cached size and a mutable flag.
 * f is the shared empty set.
 */
public final class U0_2 {
    public static final U0_2 f = new U0_2(0, new int[0], new Object[0], false);
    public int a;
    public int[] b;
    public Object[] c;
    public int d = -1;
    public boolean e;

    public U0_2() {
        this(0, new int[8], new Object[8], true);
    }

    private U0_2(int count, int[] tags, Object[] objects, boolean mutable) {
        this.a = count;
        this.b = tags;
        this.c = objects;
        this.e = mutable;
    }

    public void add(int tag, Object value) {
        if (a == b.length) {
            b = Arrays.copyOf(b, Math.max(8, a * 2));
            c = Arrays.copyOf(c, Math.max(8, a * 2));
        }
        b[a] = tag;
        c[a++] = value;
        d = -1;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof U0_2)) {
            return false;
        }
        U0_2 that = (U0_2) other;
        return a == that.a && Arrays.equals(Arrays.copyOf(b, a), Arrays.copyOf(that.b, a))
                && Arrays.deepEquals(Arrays.copyOf(c, a), Arrays.copyOf(that.c, a));
    }

    @Override
    public int hashCode() {
        return 31 * (527 + a) + Arrays.hashCode(Arrays.copyOf(b, a)) + Arrays.deepHashCode(Arrays.copyOf(c, a));
    }
}
