/*
 * Lets the keyboard's action keys confirm an InputDialog by passing the field's trimmed text to
 * the dialog's listener.
 */
package com.netease.snailread.view;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

   final InputDialog dialog;

   EditorActionListener(InputDialog inputDialog) {
      dialog = inputDialog;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // IME "next" (5), "done" (6) or the enter key confirm the input
      if((actionId == 5 || actionId == 6 || event != null && event.getKeyCode() == 66) && dialog.listener != null) {
         dialog.listener.onConfirm(dialog.inputEdit.getText().toString().trim());
      }

      // Returning false leaves the action unconsumed, so the text view's default handling still
      // runs; the dialog is not dismissed here.
      return false;
   }
}
