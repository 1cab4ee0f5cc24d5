package com.renvivel.common.guava.predicate;

import android.text.TextUtils;

import com.google.common.base.Predicate;

/**
 * Provides common string predicates used in Predicate.
 */

public final class StringPredicates {
    private StringPredicates() {
    }

    /**
     * Returns a predicate object that returns true if and only if the first
     * argument is not an empty string.
     */
    public static Predicate<String> notEmpty() {
        // The shared singleton is stateless, so every caller gets the same instance and no
        // allocation happens per call.
        return NotEmptyPredicate.INSTANCE;
    }

    static final class NotEmptyPredicate implements Predicate<String> {
        static final NotEmptyPredicate INSTANCE = new NotEmptyPredicate();

        private NotEmptyPredicate() {
        }

        @Override
        public String toString() {
            return "StringPredicates.notEmpty()";
        }

        @Override
        public boolean apply(final String string) {
            // TextUtils.isEmpty treats null as empty, so a null string is rejected the same as "".
            return !TextUtils.isEmpty(string);
        }
    }
}
