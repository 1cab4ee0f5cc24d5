/*
 * Builds a dynamic proxy over an interface that forwards every call to a delegate and, when the
 * delegate throws, logs the throwable, hands it to Threads.dispatchUncaughtException, and rethrows
 * it to the caller.
 */
package com.renvivel.common.reflect;

import android.util.Log;

import com.renvivel.common.concurrent.Threads;
import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Objects;

public final class Proxies {

    /**
     * Wraps the delegate in a proxy that logs and dispatches any exception thrown by its methods.
     */
    public static <T> T dispatchUncaughtException(final Class<T> classOfT, final T delegate) {
        Objects.requireNonNull(classOfT);
        Objects.requireNonNull(delegate);

        final InvocationHandler handler = (proxy_, method, args) -> {
            final Throwable ex;
            try {
                return method.invoke(delegate, args);
            } catch (final InvocationTargetException ite) {
                // Reflection wraps the delegate's own exception; unwrapping it rethrows the
                // original, falling back to the wrapper if it has no cause.
                final Throwable cause = ite.getCause();
                ex = cause != null ? cause : ite;
            } catch (final Throwable ex_) {
                ex = ex_;
            }
            Log.e("Proxies", "UncaughtException", ex);
            Threads.dispatchUncaughtException(ex);
            throw ex;
        };
        Preconditions.checkNotNull(handler);
        // Proxy.newProxyInstance accepts only interfaces, so a class is rejected here with a clear
        // message.
        Preconditions.checkArgument(classOfT.isInterface(), "%s is not an interface", classOfT);

        return classOfT.cast(Proxy.newProxyInstance(classOfT.getClassLoader(), new Class[] { classOfT }, handler));
    }

    private Proxies() {
    }
}
