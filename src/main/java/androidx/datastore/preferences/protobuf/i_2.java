package androidx.datastore.preferences.protobuf;

/**
 * Source a message is read from.
 */
public interface i_2 {
}
