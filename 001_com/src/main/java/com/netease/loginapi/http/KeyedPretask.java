/*
 * Makes pretasks equal when their getKey() values are equal, so a HashSet of pretasks keeps at
 * most one per non-null key.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.ApiUrls;

/**
 * 以{@link #getKey()}对比是否相等
 */
public abstract class KeyedPretask implements ApiUrls, HttpPretask {

    @Override
    public boolean equals(Object rightSide) {
        boolean equal = false;

        if (rightSide instanceof HttpPretask) {
            HttpPretask other = ((HttpPretask) rightSide);
            // A null key from this side never equals anything, not even another null key; hashCode
            // then falls back to identity.
            equal = getKey() != null && getKey().equals(other.getKey());
        } else {
            equal = super.equals(rightSide);
        }

        return equal;
    }

    @Override
    public int hashCode() {
        Object key = getKey();
        return key != null ? key.hashCode() : super.hashCode();
    }

}
