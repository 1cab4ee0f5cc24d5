package com.renvivel.common.utility;

import java.util.Collection;

public final class MoreCollections
{
    /**
     * True for a null or empty collection.
     */
    public static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    private MoreCollections()
    {
    }
}
