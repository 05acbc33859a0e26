package com.google.protobuf;

import java.util.Collections;
import java.util.Map;

/**
 * Extension access for messages; the messages built here declare no extensions.
 */
public final class MessageSupport {

    public static Map<Integer, Object> extensionsOf(Object message) {
        // The returned map is always empty and cannot be modified.
        return Collections.emptyMap();
    }
}
