package com.ralritor.utils;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Hands an Iterator to code that expects an Enumeration.
 */
public class IteratorAsEnumeration implements Enumeration {
    private final Iterator mIterator;

    public IteratorAsEnumeration(Iterator iterator) {
        mIterator = iterator;
    }

    public boolean hasMoreElements() {
        return mIterator.hasNext();
    }

    public Object nextElement() {
        return mIterator.next();
    }
}
