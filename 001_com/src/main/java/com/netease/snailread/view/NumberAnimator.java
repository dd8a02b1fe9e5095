package com.netease.snailread.view;

class NumberAnimator implements Runnable {

   final NumberView view;

   NumberAnimator(NumberView numberView) {
      view = numberView;
   }

   @Override
   public void run() {
      view.frameIndex++;
      if(view.frameIndex <= view.frameCount) {
         view.invalidate();
         view.postDelayed(this, 20L);
      } else if(view.frameIndex > view.frameCount) {
         // the current digit has finished rolling; commit it and move on
         view.frameIndex = 0;
         if(view.targetText != null && view.digitOffset > 0) {
            int position = view.textBuilder.length() - view.digitOffset;
            if(position >= 0) {
               // a NUL replacement removes the digit instead of changing it
               if(view.nextChars[0] == '\u0000') {
                  view.textBuilder.deleteCharAt(position);
                  --view.digitOffset;
                  view.maxLength = Math.max(view.targetText.length(), view.textBuilder.length());
                  view.onTextLengthChanged();
               } else {
                  view.textBuilder.setCharAt(position, view.nextChars[0]);
               }
            } else {
               view.textBuilder.insert(0, view.nextChars[0]);
            }

            view.displayText = view.textBuilder.toString();
            if(view.digitOffset <= view.maxLength) {
               view.startNextDigit();
            } else {
               view.setText(view.displayText);
            }
         }
      }

   }
}
