/*
 * Builds log tags by putting "homestarter." before a class's simple name.
 */
package com.amazon.firehomestarter;

public final class Tag {

    private Tag() {
    }

    public static String get(final Class clazz) {
        // For example, ChildHomeStartStrategy.class gives "homestarter.ChildHomeStartStrategy".
        return String.format("homestarter.%s", clazz.getSimpleName());
    }
}
