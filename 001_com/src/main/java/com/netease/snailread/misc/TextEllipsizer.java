/*
 * Cuts a TextView's text down to two lines by reading its current layout, so it only works once
 * the view has been laid out and its text matches sourceText. The second line is trimmed character
 * by character against the view's inner width until the suffix just fits.
 */
package com.netease.snailread.misc;

import android.text.Layout;
import android.text.TextPaint;
import android.widget.TextView;

public class TextEllipsizer {

    // Keeps the first line, then fits the second line followed by "..." and the last three characters
    public static void ellipsize(TextView textView, String sourceText) throws Exception {
        Layout layout = textView.getLayout();
        int lineCount = textView.getLineCount();
        // Two or fewer lines are left unchanged. sourceText needs at least three characters, or
        // the suffix substring throws.
        if (lineCount > 2) {
            String endText = sourceText.substring(sourceText.length() - 3, sourceText.length());
            String firstText = "";
            String secondText = "";

            int lineStart = 0;
            int lineEnd = 0;
            for (int i = 0 ; i < lineCount ; i ++) {
                lineEnd = layout.getLineEnd(i);
                if (i == 0) {
                    firstText = sourceText.substring(lineStart, lineEnd);
                } else if (i == 1) {
                    secondText = sourceText.substring(lineStart, lineEnd);
                }
                lineStart = lineEnd;
            }

            StringBuilder result = new StringBuilder(firstText);

            // The second line may use the view width minus left and right padding.
            int textWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            int wantedWidth = 0;
            TextPaint textPaint = textView.getPaint();

            StringBuilder builder = new StringBuilder();

            int ellipsisLen = 0;
            String ellipsis = "..." + endText;

            // The kept prefix grows by one character per pass, from one character up to the whole
            // line. Example: with a second line of abcdef, if ab plus the suffix fits but abc plus
            // the suffix does not, the loop stops and keeps ab. If nothing overflows, the whole
            // line plus the suffix is kept. If even one character overflows, only the suffix is
            // kept.
            for (int i = secondText.length() - 1 ; i >= 0 ; i --) {
                ellipsisLen = secondText.length() - i;
                builder.delete(0, builder.length());

                builder.append(secondText.substring(0, ellipsisLen));
                builder.append(ellipsis);
                wantedWidth = (int) textPaint.measureText(builder.toString());

                if (wantedWidth > textWidth) {
                    builder.delete(0, builder.length());
                    builder.append(secondText.substring(0, ellipsisLen - 1));
                    builder.append(ellipsis);
                    break;
                }
            }

            result.append(builder);

            textView.setText(result.toString());
        }
    }

}
