package com.renvivel.common.utility;

import com.google.common.collect.ForwardingIterator;

import java.util.Iterator;

public final class Iterables
{
    /**
     * Iterates the given iterables in turn.
     */
    static final class ConcatIterator<E> extends ForwardingIterator<E>
    {
        private final Iterator<E> iterator;

        ConcatIterator(Iterable<? extends Iterable<? extends E>> iterables)
        {
            iterator = com.google.common.collect.Iterables.<E>concat(iterables).iterator();
        }

        @Override
        protected Iterator<E> delegate()
        {
            return iterator;
        }
    }

    private Iterables()
    {
    }
}
