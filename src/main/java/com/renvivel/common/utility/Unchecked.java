/*
 * Lets checked exceptions be thrown from code that does not declare them, rethrowing the same
 * object without wrapping it.
 */
package com.renvivel.common.utility;

import java.util.concurrent.Callable;

public final class Unchecked
{
    public static RuntimeException of(Throwable _throwable)
    {
        throw sneakyThrow(_throwable);
    }

    public static void rethrow(Throwable _throwable)
    {
        throw sneakyThrow(_throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        // The cast is erased at run time and callers infer T as RuntimeException, so the compiler
        // accepts any throwable here.
        throw (T)t;
    }

    public static <T> T call(Callable<T> callable)
    {
        try
        {
            return callable.call();
        }
        catch (Exception e)
        {
            throw of(e);
        }
    }

    private Unchecked()
    {
        // empty
    }
}
