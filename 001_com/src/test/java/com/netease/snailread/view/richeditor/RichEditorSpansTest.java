package com.netease.snailread.view.richeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.view.span.NoteSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The blocks of the review and answer editors: pictures fit the editor's width in proportion,
 * cards take the width and the lines of their text, and the spans carry what the screens read
 * back when saving.
 */
@RunWith(RobolectricTestRunner.class)
public class RichEditorSpansTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void picturesFitTheEditorWidthInProportion() {
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        ImageSpan2 local = new ImageSpan2(activity, wide, "/sdcard/a.jpg", 400, false);
        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
        assertEquals(400, local.getSize(new Paint(), "*", 0, 1, fm));
        assertEquals(-200, fm.ascent);
        // a small picture is not blown up
        ImageSpan2 small = new ImageSpan2(activity, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), "/sdcard/b.jpg", 400, false);
        assertEquals(100, small.getSize(new Paint(), "*", 0, 1, null));

        // uploading gives the local picture its address
        RichImageSpan answerImage = new RichImageSpan(activity, wide, "/sdcard/c.jpg", 400, false);
        ImageSpan2 asBase = answerImage;
        asBase.setUploaded(true);
        asBase.setUrl("https://img.example/c.jpg");
        assertTrue(answerImage.isUploaded());
        assertEquals("https://img.example/c.jpg", answerImage.getImageUrl());
        assertEquals("/sdcard/c.jpg", answerImage.getFilePath());
        answerImage.release();
        assertEquals(null, answerImage.getBitmap());
    }

    @Test
    public void cardsTakeTheWidthAndShowTheirText() {
        BookTag note = new BookTag();
        note.markText = "All happy families are alike";
        note.remark = "A famous first line";
        NoteSpan markOnly = new NoteSpan(activity, note, true, 400);
        assertTrue(markOnly.isMarkOnly());
        com.netease.snailread.view.richeditor.NoteSpan full = new com.netease.snailread.view.richeditor.NoteSpan(activity, note, 400);
        assertEquals(400, full.getSize(new Paint(), "*", 0, 1, null));
        assertTrue("two lines are taller than one", full.getCardHeight() > markOnly.getCardHeight());

        BookState book = new BookState();
        book.bookId = "1002";
        book.title = "Anna Karenina";
        final String[] clicked = {null};
        BookSpan bookSpan = new BookSpan(activity, book, 400, new SimpleBookView.OnBookActionListener() {
            @Override
            public void onBookClick(BookState b) {
                clicked[0] = b.bookId;
            }
        });
        bookSpan.onClick();
        assertEquals("1002", clicked[0]);

        // in an editor, each stands for its placeholder character
        EditText editor = new EditText(activity);
        SpannableStringBuilder text = new SpannableStringBuilder("intro\n*\n*\n");
        text.setSpan(full, 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(bookSpan, 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.setText(text);
        editor.measure(View.MeasureSpec.makeMeasureSpec(460, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(1, editor.getText().getSpans(0, editor.length(), BookSpan.class).length);
        assertTrue(editor.getMeasuredHeight() > full.getCardHeight() + bookSpan.getCardHeight());
    }
}
