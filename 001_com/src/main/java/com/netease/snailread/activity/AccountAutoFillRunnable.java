/*
 * Runnable that fills the account field of a URSLoginActivity with the first saved account; any
 * failure, such as an empty history list, is printed and swallowed.
 */
package com.netease.snailread.activity;

class AccountAutoFillRunnable implements Runnable {
    final URSLoginActivity activity;

    AccountAutoFillRunnable(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.accountInput.setText(activity.accountHistory.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
