package com.google.protobuf;

/**
 * Schema of a message type: makes, merges, compares, sizes, writes and parses its instances.
 */
public interface K0_2 {
    void a(Object message);

    boolean b(Object message);

    Object c();

    void d(Object message, m0_2 writer);

    void e(Object message, Object other);

    int h(M_2 message);

    boolean i(M_2 message, M_2 other);

    int f(M_2 message);

    void j(Object message, byte[] data, int position, int limit, parsing.ParserOptions options);

    void g(Object message, androidx.datastore.preferences.protobuf.i_2 reader, A_2 extensions);
}
