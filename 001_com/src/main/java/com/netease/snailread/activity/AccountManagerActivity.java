/*
 * Manages the accounts bound to the signed-in user: the login account sits in a header row, and
 * the other bindable types, kept in accountItems, are inflated as rows below it. onCreate
 * registers accountListener with DataRepository and requests the bind state, and onDestroy removes
 * the listener again. applyBindInfos, showLoadError, clearAccountViews and showEmptyAccounts
 * change the screen from loaded data. Each row's button gets an AccountTypeClickListener for its
 * LoginType, and the bind, unbind, relogin and password flows share currentType, pendingAction and
 * popupWindow. onActivityResult dispatches results by request code, and finish compares the bound
 * types with initialBindTypes to pick the result returned to the caller.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Span;
import com.netease.snailread.entity.UserBindAccount;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.Encryptor;
import com.netease.snailread.view.OptionPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountManagerActivity extends BaseActivity implements URSAPICallback {

    /**
     * Holds the views of one row; instances are stored in viewHolders under the row's login type
     * value, so updateItem can find a row by its type.
     */
    class AccountViewHolder {

        ImageView iconView;

        TextView categoryView;

        TextView accountIdView;

        Button bindButton;
    }

    LinearLayout listContainer;

    View loadErrorView;

    /**
     * Fixed list of bindable rows, filled once by initAccountList. Each row's selected flag is the
     * bound state that countBound, isAccountBound and finish read.
     */
    final List<Span> accountItems = new ArrayList();

    /**
     * Bound types at the start of the screen; finish uses them as the baseline to decide whether
     * anything changed.
     */
    final List<LoginType> initialBindTypes = new ArrayList();

    OptionPopupWindow popupWindow;

    private View loadingView;

    /**
     * One holder per login type value. The header and the list rows share this map, and
     * addAccountViews skips mainType, so no list row overwrites the header's entry.
     */
    private Map<Integer, AccountViewHolder> viewHolders = null;

    LoginType currentType;

    int mainType = 0;

    boolean destroyed = false;

    int accountRequestId = -1;

    /**
     * Action to resume when request 1003 returns: 1 refetches the bind state, 2 logs in again and
     * 3 unbinds the selected account. Any other value does nothing.
     */
    int pendingAction = -1;

    private String phoneNumber;

    boolean resetPassword = false;

    public static void start(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, AccountManagerActivity.class), requestCode);
    }

    /**
     * Created in a field initializer, so it exists before onCreate; showLoadError attaches it to
     * the error view.
     */
    View.OnClickListener onClickListener = new TouchGestureHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        // The stored login type decides which account goes in the header and which counts as the
        // main account.
        mainType = AppPreferences.getAccountType().value();
        DataRepository.getInstance().addListener(accountListener);
        initAccountList();
        refreshViews();
        // The views are built from the local rows first, so the screen shows bind buttons until
        // the requested bind state arrives.
        fetchBindState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so isMainAccount compares against the current stored login
        // type.
        mainType = AppPreferences.getAccountType().value();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent aData) {
        super.onActivityResult(requestCode, resultCode, aData);
        switch (requestCode) {
            case 1000:
                // Request 1000 comes back from relogin. On success the bind request is sent for
                // currentType, and the loading view is hidden whatever the result.
                if (resultCode == RESULT_OK && currentType != null) {
                    accountRequestId = DataRepository.getInstance().requestBindAccount(currentType.value());
                }
                showLoading(false);
                break;
            case 1001:
                // On any result other than RESULT_OK the screen closes through finish, which still
                // reports bind changes.
                if (resultCode == RESULT_OK) {
                    fetchBindState();
                    refreshViews();
                } else {
                    finish();
                }
                break;
            case 1003:
                showLoading(false);
                switch (pendingAction) {
                    case 1:
                        fetchBindState();
                        break;
                    case 2:
                        relogin();
                        break;
                    case 3:
                        unbindSelected();
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    /**
     * Initialized during construction, before onCreate registers it with DataRepository.
     */
    private final ResponseCallback accountListener = new AccountManagerCallback(this);

    final void refreshViews() {
        initViews();
    }

    private void bindButtonListeners() {
        // Every lookup must find a holder; a type missing from viewHolders returns null, and the
        // .bindButton access then throws a NullPointerException.
        Button wechatBT = viewHolders.get(LoginType.WECHAT.value()).bindButton;
        Button emailBT = viewHolders.get(LoginType.URS.value()).bindButton;
        Button sinaBT = viewHolders.get(LoginType.SINA.value()).bindButton;
        Button mobileBT = viewHolders.get(LoginType.MOBILE.value()).bindButton;
        setupBindButton(wechatBT, LoginType.WECHAT);
        setupBindButton(emailBT, LoginType.URS);
        setupBindButton(mobileBT, LoginType.MOBILE);
        setupBindButton(sinaBT, LoginType.SINA);
    }

    final void requestMobileAuth() {
        Encryptor encryptor = new Encryptor();
        // phoneNumber must already be set by updateItem or applyBindInfos; before that the
        // concatenation sends the text "mobile=null".
        String target = encryptor.encrypt("mobile=" + phoneNumber, NEConfig.getKey());
        DataRepository.getInstance().requestPhoneStatus(target);
    }

    private void setupBindButton(Button wechat, LoginType aType) {
        wechat.setOnClickListener(new AccountTypeClickListener(this, aType));
    }

    final boolean isMainAccount() {
        // Throws a NullPointerException while no account type has been chosen, since currentType
        // starts out null.
        return currentType.value() == mainType;
    }

    /**
     * The window is kept in popupWindow so showUnbindDialog and showUnbindAlert can dismiss it
     * later.
     */
    final void showPopup(boolean isLast) {
        popupWindow = new AccountManagerPopupWindow(this, this,
                R.layout.ppw_public_three_item, Gravity.BOTTOM | Gravity.LEFT, isLast);
        popupWindow.show(listContainer, -1, -2, 0);
    }

    final void showUnbindDialog() {
        int description = isMainAccount() ? R.string.ui_account_manager_activity_dialog_mainaccount_nubind_des
                : R.string.ui_account_manager_activity_dialog_nubind_des;
        // Unlike showUnbindAlert, this has no null check, so a popup must have been shown first.
        popupWindow.dismiss();
        new AccountManagerDialog(this, this, R.string.ui_account_manager_activity_dialog_nubind, description,
                R.string.ui_account_manager_activity_dialog_nubind_no,
                R.string.ui_account_manager_activity_dialog_nubind_yes,
                getResources().getColor(R.color.account_manager_button_cancel),
                getResources().getColor(R.color.account_manager_button_do)).show();
    }

    final void unbindSelected() {
        Span item = findCurrentItem();
        if (item != null) {
            showLoading(true);
            // tag holds the account id stored by applyBindInfos. If no row matches currentType,
            // nothing is sent and the loading view stays hidden.
            DataRepository.getInstance().requestUnbindAccount(item.tag, currentType.value());
        }
    }

    final void relogin() {
        showLoading(true);
        LoginActivity.launchWithLoginType(this, 1000, currentType, true);
    }

    private void initAccountList() {
        // The guard keeps rows from being added twice if this runs again on the same instance. The
        // type numbers 0, 1, 2 and 4 match the ones buildCurrentItem assigns to the same login
        // types, and the order here sets both the row order and the result of indexOfCurrent.
        if (accountItems.size() == 0) {
            Span emailItem = new Span(R.string.ui_account_manager_activity_bind_list_mail,
                    R.drawable.account_manager_mail_ic, 0);
            accountItems.add(emailItem);
            Span mobileItem = new Span(R.string.ui_account_manager_activity_bind_list_moblie,
                    R.drawable.account_manager_moblie_ic, 1);
            accountItems.add(mobileItem);
            Span sinaItem = new Span(R.string.ui_account_manager_activity_bind_list_sina,
                    R.drawable.account_manager_sina_ic, 2);
            accountItems.add(sinaItem);
            Span wechatItem = new Span(R.string.ui_account_manager_activity_bind_list_wechat,
                    R.drawable.account_manager_wechat_ic, 4);
            accountItems.add(wechatItem);
        }

    }

    final void fetchBindState() {
        accountRequestId = DataRepository.getInstance().requestAccounts();
    }

    private void initViews() {
        listContainer = (LinearLayout) findViewById(R.id.linearlayout_list_container);
        loadErrorView = findViewById(R.id.load_error_view);
        Span currentItem = buildCurrentItem();
        // The header is registered under its login type value, the same key updateItem uses to
        // find this item.
        bindViewHolder(findViewById(R.id.current_log_Account_list), currentItem.length);
        // A login type with no row of its own (device, tencent) has no icon or name to show.
        if (currentItem.start != 0) {
            updateItem(currentItem);
        }
        loadingView = findViewById(R.id.pb_loading);
        addAccountViews();
        tvTitle.setText(R.string.ui_account_manager_activity_title);
        setBackIcon();
    }

    private void addAccountViews() {
        // Rows are inflated only while the container holds at most one child, so later
        // refreshViews calls reuse the existing rows instead of adding duplicates.
        if (listContainer.getChildCount() <= 1) {
            for (Span item : accountItems) {
                // The account used for login is shown in the header, not in the list
                if (mainType == item.length) {
                    item.selected = true;
                } else {
                    View contentView = LayoutInflater.from(this).inflate(R.layout.list_item_bind_account_info, null);
                    bindViewHolder(contentView, item.length);
                    updateItem(item);
                    // A width of -1 is MATCH_PARENT; the height and side margins come from
                    // dimension resources.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                            (int) getResources().getDimension(R.dimen.account_manager_item_height));
                    params.leftMargin = (int) getResources().getDimension(R.dimen.account_manager_padding_left);
                    params.rightMargin = (int) getResources().getDimension(R.dimen.account_manager_padding_right);
                    listContainer.addView(contentView, params);
                }
            }
        }
    }

    final void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void bindViewHolder(View view, int type) {
        if (viewHolders == null) {
            viewHolders = new HashMap();
        }
        AccountViewHolder viewHolder = new AccountViewHolder();
        viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_account_icon);
        viewHolder.bindButton = (Button) view.findViewById(R.id.bt_account_bind);
        viewHolder.accountIdView = (TextView) view.findViewById(R.id.tv_account_id);
        viewHolder.categoryView = (TextView) view.findViewById(R.id.tv_account_category);
        viewHolders.put(type, viewHolder);
    }

    void updateItem(Span item) {
        // Assumes a holder was bound for this type; an unknown type returns null and the next line
        // throws.
        AccountViewHolder viewHolder = viewHolders.get(item.length);
        viewHolder.iconView.setImageResource(item.end);
        viewHolder.categoryView.setText(item.start);
        if (item.selected) {
            viewHolder.bindButton.setText(getText(R.string.ui_account_manager_activity_button_bound));
            viewHolder.bindButton.setBackgroundResource(R.drawable.account_bound_btn);
            viewHolder.accountIdView.setVisibility(View.VISIBLE);
            if (item.length == 1) {
                // Only the first 11 characters of the mobile label are shown and kept in
                // phoneNumber for requestMobileAuth. A label shorter than 11 characters throws
                // StringIndexOutOfBoundsException.
                phoneNumber = item.label.substring(0, 11);
                viewHolder.accountIdView.setText(phoneNumber);
            } else {
                viewHolder.accountIdView.setText(item.label);
            }
        } else {
            viewHolder.accountIdView.setVisibility(View.GONE);
            viewHolder.bindButton.setText(getText(R.string.ui_account_manager_activity_button_bind));
            viewHolder.bindButton.setBackgroundResource(R.drawable.account_bind_btn);
        }
    }

    private Span buildCurrentItem() {
        // Types outside the four cases keep the Span's default fields. The item is always marked
        // selected and labeled with the session's account name.
        Span item = new Span();
        switch (AppPreferences.getAccountType()) {
            case URS:
                item.length = 0;
                item.end = R.drawable.account_manager_mail_ic;
                item.start = R.string.ui_account_manager_activity_bind_list_mail;
                break;
            case MOBILE:
                item.length = 1;
                item.end = R.drawable.account_manager_moblie_ic;
                item.start = R.string.ui_account_manager_activity_bind_list_moblie;
                break;
            case WECHAT:
                item.length = 4;
                item.end = R.drawable.account_manager_wechat_ic;
                item.start = R.string.ui_account_manager_activity_bind_list_wechat;
                break;
            case SINA:
                item.length = 2;
                item.end = R.drawable.account_manager_sina_ic;
                item.start = R.string.ui_account_manager_activity_bind_list_sina;
                break;
            default:
                break;
        }
        item.selected = true;
        item.label = UserSession.getInstance().getUserInfo().getAccountName();
        return item;
    }

    final void showUnbindAlert() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        new AccountDialog(this, this,
                R.string.ui_account_manager_activity_dialog_nubind_alert,
                R.string.ui_account_manager_activity_dialog_nubind_alert_des,
                -1, R.string.ui_account_manager_activity_dialog_nubind_alert_yes,
                R.drawable.dialog_worning_icon).show();
    }

    final int countBound() {
        // Counts selected rows, including the main account row that the list hides. For example, a
        // mobile login with URS also bound gives 2.
        int bound = 0;
        Iterator iterator = accountItems.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Span item = (Span) iterator.next();
            bound = item.selected ? bound + 1 : bound;
        }
        return bound;
    }

    final Span findCurrentItem() {
        for (Span item : accountItems) {
            if (item.length == currentType.value()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the row's position in accountItems, or -1 when no row has the current type. For the
     * row whose type number is 4, the result is 3, the fourth row.
     */
    final int indexOfCurrent() {
        int index = 0;
        for (Span item : accountItems) {
            if (item.length == currentType.value()) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Types with no row in accountItems report false.
     */
    boolean isAccountBound(LoginType loginType) {
        for (Span item : accountItems) {
            if (item.length == loginType.value()) {
                return item.selected;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops DataRepository from reaching this finished activity through
        // accountListener.
        destroyed = true;
        DataRepository.getInstance().removeListener(accountListener);
    }

    @Override
    public void finish() {
        List currentBinding = new ArrayList();
        for (Span span : accountItems) {
            if (span.selected) {
                currentBinding.add(LoginType.valueOf(span.length));
            }
        }

        // Sizes are compared first. With equal sizes, the copy minus the initial types is
        // non-empty only if some type differs. Example: initial [URS, MOBILE] and current [URS,
        // SINA] have the same size, removeAll leaves [SINA], so the result is RESULT_OK with the
        // list.
        List change = new ArrayList(currentBinding);
        boolean changed = change.size() != initialBindTypes.size();
        if (!changed) {
            change.removeAll(initialBindTypes);
            changed = !change.isEmpty();
        }

        if (changed) {
            // When nothing is bound any more, RESULT_OK is sent without the extra_bind_list extra.
            if (currentBinding.isEmpty()) {
                setResult(RESULT_OK);
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_bind_list", (Serializable) currentBinding);
                setResult(RESULT_OK, intent);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    void applyBindInfos(List<UserBindAccount> bindInfos) {
        // Only rows named in bindInfos change; rows missing from it keep their earlier selected
        // state, and entries whose type has no row are ignored. bindButtonListeners runs again for
        // each match and replaces the listeners with new ones.
        for (UserBindAccount userBind : bindInfos) {
            for (Span acountInfo : accountItems) {
                if (userBind.getType() == acountInfo.length) {
                    acountInfo.selected = true;
                    acountInfo.label = userBind.getNickName();
                    acountInfo.tag = userBind.getAccountId();
                    updateItem(acountInfo);
                    bindButtonListeners();
                    if (userBind.getType() == LoginType.MOBILE.value()) {
                        // Keeps the first 11 characters of the nickname as the phone number for
                        // requestMobileAuth, the same cut updateItem makes.
                        phoneNumber = acountInfo.label.substring(0, 11);
                    }

                }
            }
        }
    }

    /**
     * After the login account itself was unbound: the account rows go away.
     */
    final void clearAccountViews() {
        listContainer.removeAllViews();
        listContainer.setVisibility(View.GONE);
    }

    /**
     * Nothing is bound any more, so the screen closes (finish reports RESULT_OK without a list).
     */
    final void showEmptyAccounts() {
        finish();
    }

    final void showLoadError() {
        // The list is hidden and loading stops, and the error view becomes clickable through
        // onClickListener.
        loadErrorView.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        showLoading(false);
        loadErrorView.setOnClickListener(onClickListener);
    }

    final void changePassword() {
        String id = NEConfig.getId();
        // Non-mobile logins open the offline page directly. Mobile logins need a web ticket first,
        // and resetPassword chooses passwordFind over passwordSet.
        if (AppPreferences.getAccountType() != LoginType.MOBILE) {
            BrowserActivity.start(this, "https://account.example/yd/appin?module=offline&id=" + id, getString(R.string.ui_account_manager_activity_ppw_repassword));
        } else {
            String scene = "https://account.example/yd/appin?module=" + (!resetPassword ? "passwordSet" : "passwordFind") + "&id=" + id
                    + "&params=" + new Encryptor().encrypt("token=" + AppPreferences.getToken(), NEConfig.getKey());
            // The SDK is attached with this activity, which implements URSAPICallback. onSuccess
            // opens the ticket's URL, and onError falls back to the offline page.
            URSdk.attach(this).aquireWebTicket(scene, null, null);
        }

    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // result is cast to WebTicket, so any other success payload throws here.
        BrowserActivity.start(this, ((WebTicket) result).getRecommendUrl(),
                resetPassword ? getString(R.string.ui_account_manager_activity_ppw_repassword) :
                        getString(R.string.ui_account_manager_activity_ppw_set_password));
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object response, Object tag) {
        // Any error, whatever its type or code, falls back to the same offline page that
        // non-mobile accounts use.
        BrowserActivity.start(this, "https://account.example/yd/appin?module=offline&id=" + NEConfig.getId(), getString(R.string.ui_account_manager_activity_ppw_repassword));
    }

}
