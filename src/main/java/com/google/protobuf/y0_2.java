package com.google.protobuf;

import java.util.Objects;

/**
 * Delegates unknown-field handling to b and extension handling to c; a is the default instance
 * used to create new messages.
 */
public final class y0_2 implements K0_2 {
    public final V0_2 b;
    public final B_2 c;
    public final u0_2 a;

    public y0_2(V0_2 b, B_2 c, u0_2 a) {
        this.b = b;
        Objects.requireNonNull(c);
        this.c = c;
        this.a = a;
    }

    @Override
    public final void a(Object message) {
        this.b.getClass();
        ((M_2) message).unknownFields.e = false;
        this.c.getClass();
        support.MessageSupport.extensionsOf(message);
        throw null;
    }

    @Override
    public final boolean b(Object message) {
        this.c.getClass();
        support.MessageSupport.extensionsOf(message);
        throw null;
    }

    @Override
    public final Object c() {
        // Generated messages (M_2) build their own mutable instance; any other type goes through a
        // builder, with buildPartial so required-field checks are skipped.
        u0_2 defaultInstance = this.a;
        if (defaultInstance instanceof M_2) {
            return ((M_2) defaultInstance).newMutableInstance();
        }
        return defaultInstance.newBuilderForType().buildPartial();
    }

    @Override
    public final void d(Object message, m0_2 input) {
        this.c.getClass();
        support.MessageSupport.extensionsOf(message);
        throw null;
    }

    @Override
    public final void e(Object message, Object other) {
        L0_2.x(this.b, message, other);
    }

    @Override
    public final int h(M_2 message) {
        this.b.getClass();
        U0_2 unknownFields = message.unknownFields;
        // d caches the serialized size; -1 means it has not been computed yet.
        int size = unknownFields.d;
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int i = 0; i < unknownFields.a; i++) {
            // The tag's low three bits hold the wire type, so shifting right by 3 leaves the field
            // number.
            int fieldNumber = unknownFields.b[i] >>> 3;
            n value = (n) unknownFields.c[i];
            // Each entry is sized as a field-1 tag counted twice, plus field 2 carrying the
            // number, plus field 3 carrying the value.
            int tagsSize = w_2.J(1) * 2;
            int numberSize = w_2.K(2, fieldNumber) + tagsSize;
            total += w_2.C(3, value) + numberSize;
        }
        // The total is stored so later calls return it without looping again.
        unknownFields.d = total;
        return total;
    }

    @Override
    public final boolean i(M_2 message, M_2 other) {
        this.b.getClass();
        U0_2 messageUnknown = message.unknownFields;
        U0_2 otherUnknown = other.unknownFields;
        // Equality here compares only the unknown fields.
        if (!messageUnknown.equals(otherUnknown)) {
            return false;
        }
        return true;
    }

    @Override
    public final int f(M_2 message) {
        this.b.getClass();
        U0_2 messageUnknown = message.unknownFields;
        return messageUnknown.hashCode();
    }

    @Override
    public final void j(Object message, byte[] data, int position, int limit, parsing.ParserOptions options) {
        M_2 generatedMessage = (M_2) message;
        // U0_2.f is a shared instance, so it is swapped for a fresh one before this message's
        // unknown fields are written.
        if (generatedMessage.unknownFields == U0_2.f) {
            generatedMessage.unknownFields = new U0_2();
        }
        message.getClass();
        throw new ClassCastException();
    }

    @Override
    public final void g(Object message, androidx.datastore.preferences.protobuf.i_2 reader, A_2 extensions) {
        this.b.getClass();
        V0_2.a(message);
        this.c.getClass();
        message.getClass();
        throw new ClassCastException();
    }
}
