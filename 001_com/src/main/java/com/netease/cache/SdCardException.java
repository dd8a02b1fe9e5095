/*
 * IOException marking an external-storage failure, with a flag saying whether the card is absent.
 */
package com.netease.cache;

import java.io.IOException;

public class SdCardException extends IOException {
	private static final long serialVersionUID = 226859461189549805L;
	boolean mSDCardNotExist;

	/**
	 * Leaves the absent-card flag false.
	 */
	public SdCardException() {
		super();
	}

	public SdCardException(boolean sdcardNotExist) {
		super();
		mSDCardNotExist = sdcardNotExist;
	}

	public boolean isSDCardNotExist() {
		return mSDCardNotExist;
	}
}
