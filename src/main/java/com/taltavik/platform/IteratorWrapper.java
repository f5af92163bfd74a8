/*
 * A cursor over an Iterator: advance steps to the next element and reports whether one existed,
 * and getCurrent returns that element.
 */
package com.taltavik.platform;

import java.util.Iterator;

public class IteratorWrapper<E> {
    private Iterator<E> iterator;
    private E current;

    public IteratorWrapper(Iterator<E> iterator) {
        this.iterator = iterator;
    }

    public boolean advance() {
        if (iterator.hasNext()) {
            current = iterator.next();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null before the first advance; after the end it keeps the last element.
     */
    public E getCurrent() {
        return current;
    }
}
