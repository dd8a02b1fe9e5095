/*
 * Receives the results of account-binding network requests for AccountManagerActivity and writes
 * them back into that activity's fields and views. Every callback hides the loading indicator
 * first. The fetch and bind callbacks then act only when the reply's request id equals
 * activity.accountRequestId, so replies to superseded requests are dropped. Some error codes raise
 * no toast and only record a numbered pendingAction in the activity: 452 or 451 give 1 from the
 * fetch error and 2 from the bind error, and 452 gives 3 from the unbind error. Bind and unbind
 * successes find the affected row through indexOfCurrent or findCurrentItem and redraw it with
 * updateItem.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Span;
import com.netease.snailread.entity.UserAccount;
import com.netease.snailread.entity.UserBindAccount;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class AccountManagerCallback extends ResponseCallback {

    final AccountManagerActivity activity;

    AccountManagerCallback(AccountManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountGetBindAccountSuccess(int requestId, List<UserBindAccount> accounts) {
        activity.showLoading(false);
        // The destroyed check stops a reply that arrives after the activity is torn down from
        // touching its views.
        if (activity.accountRequestId == requestId && !activity.destroyed) {
            for (UserBindAccount account : accounts) {
                // LoginType.valueOf throws a RuntimeException for a type string with no matching
                // constant. Such an entry is left out of initialBindTypes but is still passed to
                // applyBindInfos below.
                try {
                    activity.initialBindTypes.add(LoginType.valueOf(account.getType()));
                } catch (RuntimeException e) {
                    // unknown login type
                }
            }
            activity.applyBindInfos(accounts);
            // Mobile auth is requested only after the bind infos are applied, and the list
            // container then replaces the load-error view.
            activity.requestMobileAuth();
            activity.loadErrorView.setVisibility(View.GONE);
            activity.listContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAccountGetBindAccountError(int requestId, int codeType, String errDesc) {
        activity.showLoading(false);
        // These codes only store a pending action number and show no error; other codes toast and
        // show the load-error page, but only for the current, live request.
        if (codeType == 452 || codeType == 451) {
            activity.pendingAction = 1;
        } else if (activity.accountRequestId == requestId && !activity.destroyed) {
            ToastUtils.show(R.string.tip_network_err);
            activity.showLoadError();
        }
    }

    @Override
    public void onAccountBindAccountSuccess(int requestId, UserAccount bindAccount) {
        activity.showLoading(false);
        if (activity.accountRequestId == requestId) {
            // indexOfCurrent returns -1 when no row is current, and the success is then dropped
            // without a toast.
            int position = activity.indexOfCurrent();
            if (-1 == position) {
                activity.showLoading(false);
                return;
            }
            // Copies the nickname, id and type from the returned account into the current row. Any
            // exception is swallowed, so the row is still redrawn and the success toast still
            // shows.
            try {
                activity.accountItems.get(position).selected = true;
                activity.accountItems.get(position).label = bindAccount.nickName;
                activity.accountItems.get(position).tag = bindAccount.accountId;
                activity.accountItems.get(position).length = bindAccount.accountType;
            } catch (Exception e) {
                // ignored
            }
            activity.updateItem(activity.accountItems.get(position));
            ToastUtils.show(activity.getText(R.string.ui_account_manager_activity_toast_bind_success).toString());
        }
    }

    @Override
    public void onAccountBindAccountError(int requestId, int codeType, String errDesc) {
        activity.showLoading(false);
        if (codeType == 452 || codeType == 451) {
            activity.pendingAction = 2;
        } else if (activity.accountRequestId == requestId) {
            // -300 selects a separate failure message; every other code uses the generic
            // bind-failure toast.
            if (codeType == -300) {
                ToastUtils.show(activity.getText(R.string.ui_account_manager_activity_toast_bind_fail_have).toString());
            } else {
                ToastUtils.show(activity.getText(R.string.ui_account_manager_activity_toast_bind_fail).toString());
            }
        }
    }

    @Override
    public void onAccountUnBindAccountSuccess(int requestId) {
        activity.showLoading(false);
        ToastUtils.show(activity.getText(R.string.ui_account_manager_activity_toast_unbind_success).toString());
        // Unbinding the main account clears every row and shows the empty state; otherwise only
        // the current row is deselected and redrawn.
        if (activity.isMainAccount()) {
            activity.clearAccountViews();
            activity.accountItems.clear();
            activity.showEmptyAccounts();
        } else {
            Span item = activity.findCurrentItem();
            if (item == null) {
                activity.showLoading(false);
                return;
            }
            item.selected = false;
            activity.updateItem(item);
            activity.showLoading(false);
        }
    }

    @Override
    public void onAccountUnBindAccountError(int requestId, int codeType, String errDesc) {
        activity.showLoading(false);
        if (codeType == 452) {
            activity.pendingAction = 3;
        } else {
            ToastUtils.show(activity.getText(R.string.ui_account_manager_activity_toast_unbind_fail).toString());
        }
    }

    @Override
    public void onGetPhoneStatusSuccess(int reqId, boolean isResetPwd) {
        // Only records the flag on the activity; nothing in this callback reacts to it.
        activity.resetPassword = isResetPwd;
    }
}
