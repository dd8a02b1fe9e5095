/*
 * Serializable record that EncryptedCacheStore seals into each cache file, pairing a type code and
 * a flag with the content. The fixed serialVersionUID lets saved files deserialize across
 * compatible class changes, and the flag stays 0 unless setFlag is called.
 */
package com.netease.snailread.storage;

import java.io.Serializable;

public class CacheRecord implements Serializable {
	private static final long serialVersionUID = -3783094239866830176L;
	private int mType;
	private int mFlag;
	private Serializable mContent;
	public CacheRecord(int type, Serializable content){
		this.mType = type;
		this.mContent = content;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int mFlag) {
		this.mFlag = mFlag;
	}

	public Serializable getContent() {
		return mContent;
	}

	public void setContent(Serializable mContent) {
		this.mContent = mContent;
	}
}
