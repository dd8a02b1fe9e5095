/*
 * Unchecked exception with a fixed message saying the book has not finished opening.
 */
package com.netease.commonreader;

public class OpeningBookException extends RuntimeException {
    public OpeningBookException() {

    }

    @Override
    public String getMessage() {
        return "opening book is not finished";
    }

}
