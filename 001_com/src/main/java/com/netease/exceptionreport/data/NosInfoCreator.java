/*
 * Parcelable creator that rebuilds a NosInfo through its Parcel constructor and allocates NosInfo
 * arrays of the requested size.
 */
package com.netease.exceptionreport.data;

import android.os.Parcel;
import android.os.Parcelable;

final class NosInfoCreator implements Parcelable.Creator<NosInfo> {
	
	public NosInfo createFromParcel(Parcel source) {
		return new NosInfo(source);
	}

	public NosInfo[] newArray(int size) {
		return new NosInfo[size];
	}
}
