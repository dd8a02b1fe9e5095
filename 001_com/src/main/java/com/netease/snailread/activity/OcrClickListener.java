/*
 * Dispatches clicks on OCRActivity's views by id (next step, back, retry and recognize); any other
 * id is ignored.
 */
package com.netease.snailread.activity;

import android.content.Intent;
import android.view.View;

import com.netease.snailread.R;

class OcrClickListener implements View.OnClickListener {

    final OCRActivity activity;

    OcrClickListener(OCRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next_step:
                // The editor's current text, including any changes made after recognition, is
                // copied into bookTag before the note goes to SelectPaperBookCatalogActivity.
                activity.bookTag.selectText = activity.resultEdit.getText().toString();

                // When the screen was opened from book detail, an Intent carries the note as
                // book_note plus the from_book_detail flag. Otherwise only the note is passed,
                // through start.
                if (activity.fromBookDetail) {
                    Intent intent = new Intent();
                    intent.putExtra("book_note", activity.bookTag);
                    intent.putExtra("from_book_detail", activity.fromBookDetail);
                    SelectPaperBookCatalogActivity.startWithIntent(activity, intent);
                } else {
                    SelectPaperBookCatalogActivity.start(activity, activity.bookTag);
                }
                break;

            case R.id.tv_left_back:
                activity.finish();
                break;

            case R.id.tv_retry_orc:
                activity.showResultState();
                break;

            case R.id.tv_ocr:
                activity.cropAndRecognize();
                break;

            default:
                break;
        }
    }
}
