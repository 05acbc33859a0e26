package com.belrivik.rifas.firebase;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Subclass that keeps the List of Map type for Gson at runtime.
 */
class OptimizedSyncService$2 extends TypeToken<List<Map<String, Object>>> {
    // This anonymous class provides the generic type information for Gson
}
