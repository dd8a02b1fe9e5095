/*
 * Checked exception that carries an Intent alongside its message.
 */
package com.google.android.gms.common;

import android.content.Intent;

public class e_2 extends Exception {
   private final Intent mIntent;

   public e_2(String message, Intent intent) {
      super(message);
      this.mIntent = intent;
   }

   public Intent getIntent() {
      // Copying keeps callers from altering the stored Intent.
      return new Intent(this.mIntent);
   }
}
