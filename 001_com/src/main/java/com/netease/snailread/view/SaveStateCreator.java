/*
 * Parcelable creator that rebuilds the radio button's SaveState when the platform restores saved
 * view state. createFromParcel hands the parcel to the SaveState constructor, and newArray
 * allocates an empty typed array of the requested size.
 */
package com.netease.snailread.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SaveStateCreator implements Parcelable.Creator<NeteaseRadioButton.SaveState> {

   @Override
   public NeteaseRadioButton.SaveState createFromParcel(Parcel parcel) {
      return createSaveState(parcel);
   }

   @Override
   public NeteaseRadioButton.SaveState[] newArray(int size) {
      return newSaveStateArray(size);
   }

   public NeteaseRadioButton.SaveState[] newSaveStateArray(int size) {
      return new NeteaseRadioButton.SaveState[size];
   }

   public NeteaseRadioButton.SaveState createSaveState(Parcel parcel) {
      return new NeteaseRadioButton.SaveState(parcel);
   }
}
