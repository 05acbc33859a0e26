package com.belrivik.rifas;

import java.util.HashMap;

/**
 * Field map written to a Firestore document.
 */
public final class PayloadMap extends HashMap<String, Object> {
}
