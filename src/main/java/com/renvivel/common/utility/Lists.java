/*
 * List helpers: a read-only view that chains several lists end to end, and cutting a list into a
 * fixed number of contiguous segments.
 */
package com.renvivel.common.utility;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Lists
{

    @SafeVarargs
    public static <E> List<E> concat(List<? extends E>... lists)
    {
        return new ConcatenatedList<>(Arrays.asList(lists));
    }

    public static <T> List<T> subList(List<T> _list, final int _segmentSize, final int _segmentIndex)
    {
        final int listSize = _list.size();
        if (_segmentIndex < 0 || _segmentIndex >= _segmentSize)
        {
            throw new IndexOutOfBoundsException();
        }
        if (_segmentSize > listSize)
        {
            throw new IllegalArgumentException("`parts` is greater than the size of list");
        }
        // Each segment gets the same size by integer division and the last one also takes the
        // remainder: 10 items in 3 segments give [0,3), [3,6) and [6,10). A segment count of 0
        // fails the index check above first.
        final int subListSize = listSize / _segmentSize;
        final int startIndex = subListSize * _segmentIndex;
        final int endIndex = (_segmentIndex < (_segmentSize - 1)) ? startIndex + subListSize : listSize;
        // The result is a view backed by _list, not a copy.
        return _list.subList(startIndex, endIndex);
    }

    /**
     * Holds the lists themselves, so later changes to them show through; get and size walk the
     * lists on every call.
     */
    static final class ConcatenatedList<E> extends AbstractList<E>
    {
        private final Iterable<? extends List<? extends E>> lists;

        ConcatenatedList(Iterable<? extends List<? extends E>> lists)
        {
            this.lists = lists;
        }

        @Override
        public E get(int index)
        {
            if (index < 0) {
                throw new IndexOutOfBoundsException("Invalid index " + index);
            }
            int offset = 0;
            for (final List<? extends E> list : lists) {
                final int size = list.size();
                // With sizes 2 and 3, index 3 passes the first list (offset becomes 2) and returns
                // element 1 of the second.
                if (index < offset + size) {
                    return list.get(index - offset);
                }
                offset += size;
            }

            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + offset);
        }

        @Override
        public int size()
        {
            int count = 0;
            for (final List<? extends E> list : lists)
            {
                count += list.size();
            }
            return count;
        }

        @Override
        public Iterator<E> iterator()
        {
            return new Iterables.ConcatIterator<>(lists);
        }
    }

    private Lists()
    {
    }
}
