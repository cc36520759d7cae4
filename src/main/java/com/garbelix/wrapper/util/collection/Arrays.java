/*
 * Null-safe helpers for object arrays.
 */
package com.garbelix.wrapper.util.collection;

public class Arrays {
    public static <T> boolean isValid(T[] array) {
        return array != null && array.length > 0;
    }

    public static <T> String toString(T[] array) {
        StringBuilder sb = new StringBuilder("");
        if (Arrays.isValid(array)) {
            for (T item : array) {
                // A null element throws NullPointerException. Each item gets a trailing comma, so
                // {"a","b"} gives "a,b,", and a null or empty array gives "".
                sb.append(item.toString());
                sb.append(",");
            }
        }

        return sb.toString();
    }
}
