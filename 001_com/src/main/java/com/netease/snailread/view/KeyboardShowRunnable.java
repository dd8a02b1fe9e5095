/*
 * Posted by InputDialog.show to open the soft keyboard for the dialog's text field after a short
 * delay.
 */
package com.netease.snailread.view;

class KeyboardShowRunnable implements Runnable {

   final InputDialog dialog;

   KeyboardShowRunnable(InputDialog inputDialog) {
      dialog = inputDialog;
   }

   @Override
   public void run() {
      dialog.showKeyboard(true);
   }
}
