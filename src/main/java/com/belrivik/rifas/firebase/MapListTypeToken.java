/*
 * Carries the generic type list of string-keyed maps for Gson deserialization.
 */
package com.belrivik.rifas.firebase;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

class MapListTypeToken extends TypeToken<List<Map<String, Object>>> {
    public MapListTypeToken() {}
}
