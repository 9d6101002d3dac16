/*
 * Copies an array into a read-only list. The unchecked cast lets each caller pick the element
 * type.
 */
package com.ixviria.android.videoclip.models.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ListUtils {
    public static <E> List<E> toUnmodifiableList(Object[] array) {
        List<Object> list = new ArrayList<>(array.length);
        for (Object element : array) {
            // The first null element throws NullPointerException, so no list is returned.
            Objects.requireNonNull(element);
            list.add(element);
        }

        return Collections.unmodifiableList((List<E>) list);
    }
}
