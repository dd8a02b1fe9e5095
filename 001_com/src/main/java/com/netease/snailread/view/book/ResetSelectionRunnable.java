/*
 * When run, jumps the table-of-contents list back to its first item.
 */
package com.netease.snailread.view.book;

class ResetSelectionRunnable implements Runnable
{
    final BookTocView tocView;

    ResetSelectionRunnable(BookTocView tocView)
    {
        this.tocView = tocView;
    }

    @Override
    public void run()
    {
        tocView.tocList.setSelection(0);
    }
}
