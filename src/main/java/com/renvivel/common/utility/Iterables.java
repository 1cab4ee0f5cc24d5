package com.renvivel.common.utility;

import com.google.common.collect.ForwardingIterator;
import com.google.common.collect.Iterators;

import java.util.Iterator;

public final class Iterables
{
    /**
     * Iterates the given iterables in turn; removal is refused.
     */
    static final class ConcatIterator<E> extends ForwardingIterator<E>
    {
        private final Iterator<E> iterator;

        ConcatIterator(Iterable<? extends Iterable<? extends E>> iterables)
        {
            iterator = Iterators.unmodifiableIterator(
                    com.google.common.collect.Iterables.<E>concat(iterables).iterator());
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
