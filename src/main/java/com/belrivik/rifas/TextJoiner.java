/*
 * Concatenates first then second; a null argument becomes the text "null".
 */
package com.belrivik.rifas;

/**
 * Joins two strings.
 */
public final class TextJoiner {

    public static String join(String first, String second) {
        return first + second;
    }
}
