package com.netease.snailread.view.dynamics;

import android.content.Context;

import com.netease.snailread.entity.RecommendWrapper;

/**
 * Picks the feed view for a dynamic by its type: 1 text, 2 pictures, 3 note, 4 book, 5 book list,
 * 6 user. Other types have no view of their own.
 */
public class DynamicViewFactory {

    public static final int TYPE_UNSUPPORTED = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_NOTE = 3;
    public static final int TYPE_BOOK = 4;
    public static final int TYPE_BOOK_LIST = 5;
    public static final int TYPE_USER = 6;

    private DynamicViewFactory() {
    }

    /** The list view type of a dynamic; TYPE_UNSUPPORTED for one no view shows. */
    public static int getViewType(RecommendWrapper wrapper) {
        if (wrapper == null) {
            return TYPE_UNSUPPORTED;
        }
        int type = wrapper.getType();
        return type >= TYPE_TEXT && type <= TYPE_USER ? type : TYPE_UNSUPPORTED;
    }

    /** The view of a list type, or null for TYPE_UNSUPPORTED. */
    public static DynamicBaseView createView(Context context, int viewType) {
        switch (viewType) {
            case TYPE_TEXT:
                return new DynamicTextView(context);
            case TYPE_PICTURE:
                return new DynamicPictureView(context);
            case TYPE_NOTE:
                return new DynamicNoteView(context);
            case TYPE_BOOK:
                return new DynamicBookView(context);
            case TYPE_BOOK_LIST:
                return new DynamicBookListView(context);
            case TYPE_USER:
                return new DynamicUserInfoView(context);
            default:
                return null;
        }
    }

    /** The view of a single dynamic (detail page): its own kind, or plain text for any other. */
    public static DynamicBaseView create(Context context, int type) {
        DynamicBaseView view = createView(context, type);
        return view != null ? view : new DynamicTextView(context);
    }
}
