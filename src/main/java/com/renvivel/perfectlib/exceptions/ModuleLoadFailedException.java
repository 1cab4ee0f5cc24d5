/*
 * An unchecked exception built from a detail message or from a wrapped cause, so callers need not
 * declare or catch it.
 */
package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * Exception that indicates a module load failed.
 */
@Keep
public final class ModuleLoadFailedException extends RuntimeException {

    public ModuleLoadFailedException(String detailMessage) {
        super(detailMessage);
    }

    public ModuleLoadFailedException(Throwable throwable) {
        super(throwable);
    }
}
