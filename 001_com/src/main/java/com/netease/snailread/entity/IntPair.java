/*
 * Value pair of two ints with no setters. equals compares the exact class and both ints, and
 * hashCode combines them in order, so equal pairs hash alike and the pair can serve as a map or
 * set key.
 */
package com.netease.snailread.entity;

public class IntPair {

    private int first;
    private int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because the exact class is compared, a subclass instance never equals an IntPair holding
        // the same numbers.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IntPair intPair = (IntPair) o;

        if (first != intPair.first) {
            return false;
        }
        if (second != intPair.second) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = first;
        // Example: (1, 2) hashes to 31*1+2 = 33 and (2, 1) to 31*2+1 = 63, so order matters.
        result = 31 * result + second;
        return result;
    }
}
