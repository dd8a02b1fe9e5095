/*
 * Edits the signed-in user's profile: nickname, id, introduction, gender, avatar, background image
 * and, for verified users, the verified name and description. onCreate registers a DataRepository
 * listener, requests a username check, builds the views and fills them from the UserSession's
 * UserInfo. Edits set hasChanged or verifiedChanged, which make back navigation ask for
 * confirmation before leaving. An image passes from the camera or album through ImageCropActivity
 * into onActivityResult, where the cropped bitmap is shown and compressed into an upload key.
 * Saving validates the fields and sends a single update request that carries those keys.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserIdentity;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ImageUtil;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.PopupMenu;
import com.netease.view.CircleBorderImage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserBasicInformationActivity extends BaseActivity{

    /**
     * Starts the screen with a plain intent; everything it shows is read from UserSession, so no
     * extras are needed.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserBasicInformationActivity.class));
    }

    private View mainLayout;
    CircleBorderImage avatarImage;
    private EditText nickNameEdit;
    private EditText idEdit;
    private EditText descriptionEdit;
    TextView sexText;
    /**
     * Holds whichever popup (gender, avatar or background menu) was opened last; each show method
     * replaces it.
     */
    PopupMenu popupWindow;
    private View idLayout, disableIdLayout;
    private TextView canChangeIdText;

    /**
     * Bitmaps decoded from the latest crops, kept so they can be recycled when a newer crop
     * replaces them and in onDestroy.
     */
    private Bitmap avatarBitmap;
    private Bitmap bgBitmap;
    /**
     * Upload keys returned by ImageUtil.compressForUpload; they are null until a crop succeeds,
     * reset to null when a cropped file fails to load, and passed as they stand to
     * requestUpdateProfile.
     */
    private String avatarImageKey;
    private String bgImageKey ;
    ImageView bgThumbImage;

    /**
     * saveUserInfo reads the verified fields only when this is non-null and reports itself
     * verified.
     */
    UserIdentity userIdentity;
    EditText verifiedNameEdit, verifiedDescriptionEdit;
    TextView authChangeHintText;
    View verifiedLayout;

    private View leftButton;

    /**
     * hasChanged marks profile edits and verifiedChanged marks verified-field edits; either one
     * makes the title-bar back button ask before leaving, while the hardware back key checks only
     * hasChanged.
     */
    boolean hasChanged = false;
    /**
     * Starts false, so loadUserInfo's call to updateIdState disables the id field until this is
     * set to true and updateIdState runs again.
     */
    boolean canChangeId = false;
    boolean verifiedChanged = false;
    /**
     * Tells handleCropResult whether a crop belongs to the background (true) or the avatar
     * (false); each menu sets it as it opens.
     */
    private boolean choosingBackground = false;

    private UserInfo userInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        this.setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        // The listener is registered before any request is issued, so it is already in place when
        // responses arrive; onDestroy removes it.
        DataRepository.getInstance().addListener(userInfoListener);

        DataRepository.getInstance().requestCheckUsername();

        // initViews must run before loadUserInfo, which writes into the views that initViews looks
        // up.
        initViews();
        loadUserInfo();
    }

    /**
     * Looks up the views, sends row clicks to onClick and gives every edit field the shared focus
     * listener; the id field is enabled here, but loadUserInfo later sets its state from
     * canChangeId.
     */
    private void initViews(){
        this.setContentView(R.layout.activity_user_basic_information);
        avatarImage=(CircleBorderImage)this.findViewById(R.id.urlimageview_user_icon);
        nickNameEdit=(EditText)this.findViewById(R.id.edittext_nickname);
        nickNameEdit.setOnFocusChangeListener(focusListener);

        idEdit = (EditText) this.findViewById(R.id.edittext_id);
        idEdit.setOnFocusChangeListener(focusListener);

        descriptionEdit =(EditText)this.findViewById(R.id.edittext_description);
        descriptionEdit.setOnFocusChangeListener(focusListener);

        this.findViewById(R.id.relativelayout_nick_name).setOnClickListener(this);
        View avatarLayout =  this.findViewById(R.id.relativelayout_head);
        avatarLayout.setOnClickListener(this);
        findViewById(R.id.rl_change_bg).setOnClickListener(this);
        bgThumbImage = (ImageView) findViewById(R.id.iv_bg_thumb);
        idLayout = this.findViewById(R.id.relativelayout_id);
        avatarLayout.setFocusableInTouchMode(true);
        idLayout.setOnClickListener(this);
        disableIdLayout = this.findViewById(R.id.relativelayout_disable_id);
        // Hidden at first; updateIdState shows it only when the id cannot be changed.
        disableIdLayout.setVisibility(View.GONE);
        disableIdLayout.setOnClickListener(this);
        this.findViewById(R.id.relativelayout_des).setOnClickListener(this);
        this.findViewById(R.id.relativelayout_sex).setOnClickListener(this);

        mainLayout=this.findViewById(R.id.linearLayout_main);
        sexText=(TextView)this.findViewById(R.id.textView_sex);

        canChangeIdText = (TextView) this.findViewById(R.id.tv_can_change_id);

        idEdit.setEnabled(true);

        tvTitle.setText(R.string.user_basic_information_title);

        tvRight.setText(R.string.user_basic_information_save);
        tvRight.setTextColor(SkinManager.getSkinResources().getColor("new_neutralcolor"));
        tvRight.setOnClickListener(this);

        setBackIcon();
        verifiedLayout = this.findViewById(R.id.ll_verified);
        // The verified fields start disabled and report text changes to the shared watcher;
        // setTextSilently fills them without notifying it.
        verifiedNameEdit = (EditText) this.findViewById(R.id.tv_verified);
        verifiedNameEdit.setOnFocusChangeListener(focusListener);
        verifiedNameEdit.addTextChangedListener(textWatcher);
        verifiedNameEdit.setEnabled(false);
        verifiedDescriptionEdit = (EditText) this.findViewById(R.id.tv_verified_description);
        verifiedDescriptionEdit.setOnFocusChangeListener(focusListener);
        verifiedDescriptionEdit.addTextChangedListener(textWatcher);
        verifiedDescriptionEdit.setEnabled(false);
        authChangeHintText = (TextView) this.findViewById(R.id.tv_auth_change_hint);

        leftButton = this.findViewById(R.id.tv_left);
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void applyStatusBarStyle() {
        StatusBarUtils.setStatusBarStyle(this);
    }

    /**
     * Title-bar back asks whether to save when either profile or verified fields changed;
     * otherwise it closes at once.
     */
    @Override
    public void onLeftClick() {
        if(hasChanged || verifiedChanged) {
            showSaveDialog();
        }else{
            this.finish();
        }
    }

    @Override public void onClick(View v) {
        super.onClick(v);

        // Tapping the nickname, id, gender or introduction row sets hasChanged at once, even if
        // nothing is then edited, so leaving afterwards still asks to save.
        int id = v.getId();
        switch(id) {
            case R.id.tv_right:
                EventTracker.trackUserHomepage3_10();
                saveUserInfo();
                break;

            case R.id.relativelayout_head:
                EventTracker.trackUserHomepage3_11();
                showAvatarMenu();
                break;

            case R.id.rl_change_bg:
                EventTracker.logEvent("", new String[0]);
                showBackgroundMenu();
                break;

            case R.id.relativelayout_nick_name:
                EventTracker.trackUserHomepage3_12();
                hasChanged = true;
                nickNameEdit.requestFocus();
                focusAndShowInput(nickNameEdit);
                break;

            case R.id.relativelayout_id:
                EventTracker.trackUserHomepage3_13();
                hasChanged = true;
                idEdit.requestFocus();
                focusAndShowInput(idEdit);
                break;

            // The disabled-id row only records the tap; the id stays uneditable.
            case R.id.relativelayout_disable_id:
                EventTracker.trackUserHomepage3_13();
                break;

            case R.id.relativelayout_sex:
                EventTracker.trackUserHomepage3_14();
                showSexPopup();
                hasChanged = true;
                break;

            case  R.id.relativelayout_des:
                EventTracker.trackUserHomepage3_15();
                hasChanged = true;
                descriptionEdit.requestFocus();
                focusAndShowInput(descriptionEdit);
                break;
        }
    }

    private void showSaveDialog() {
        new ExitConfirmDialog(this, this, R.string.user_basic_ask_save_title, -1, R.string.user_basic_ask_save_left, R.string
                .user_basic_ask_save_right).show();
    }

    private void showSexPopup() {
        // The soft keyboard is hidden first so it does not cover the popup anchored at the bottom.
        this.hideSoftInput(this.mainLayout);
        popupWindow = new SexPopupWindow(this, this, R.layout.ppw_user_sex_choice, Gravity.BOTTOM | Gravity.LEFT);
        popupWindow.show(mainLayout, -1, -2, 0);
    }

    private void showAvatarMenu() {
        this.hideSoftInput(this.mainLayout);
        // choosingBackground is set before the menu opens, so the crop result that follows is
        // applied to the avatar rather than the background.
        choosingBackground = false;
        popupWindow = new HeadPopupWindow(this, this, R.layout.ppw_menu_public_three_item, Gravity.BOTTOM | Gravity.LEFT);
        popupWindow.show(this.mainLayout, -1, -2, 0);
    }

    private void showBackgroundMenu() {
        this.hideSoftInput(this.mainLayout);
        // Shares the three-item layout with the avatar menu; only the flag set here tells the crop
        // result apart.
        choosingBackground = true;
        popupWindow = new AvatarPopupWindow(this, this, R.layout.ppw_menu_public_three_item, Gravity.BOTTOM | Gravity.LEFT);
        popupWindow.show(mainLayout, -1, -2, 0);
    }

    // Request codes: 1000 camera, 1001 album, 1002 crop
    final void openCamera() {
        // Checks that some app can handle the camera intent before starting it, since
        // startActivityForResult would otherwise throw ActivityNotFoundException; if none exists,
        // a toast is shown instead.
        Intent cameraIntent = PhotoFileUtil.createCameraIntent();
        if(cameraIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(cameraIntent, 1000);
        } else {
            ToastUtils.show(this, R.string.ui_setting_open_camera_failed);
        }
    }

    final void openAlbum() {
        // Any failure to start the picker is caught and only printed, so the user sees no message.
        try {
            startActivityForResult(PhotoFileUtil.createPickIntent(), 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED marks the profile changed before dispatch, even a
        // camera or album result that later yields no path.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        hasChanged = true;

        switch (requestCode) {
            case 1000: {
                handleCameraResult(data);
                break;
            }

            case 1001: {
                handleAlbumResult(data);
                break;
            }

            case 1002: {
                handleCropResult(data);
            }
        }
    }

    private void handleCameraResult(Intent data) {
        // Camera and album results differ only in how the image path is extracted; an empty path
        // ends the flow without a message.
        String path = PhotoFileUtil.getPathFromIntent(this, data);
        if (!TextUtils.isEmpty(path)) {
            cropImage(path);
        }
    }

    private void handleAlbumResult(Intent data) {
        String path = PhotoFileUtil.getPathFromUri(this, data);
        if (!TextUtils.isEmpty(path)) {
            cropImage(path);
        }
    }

    private void cropImage(String path) {
        // Passes choosingBackground to ImageCropActivity.createIntent; the cropped result comes
        // back under request code 1002.
        Intent intent = ImageCropActivity.createIntent(this, path, choosingBackground);
        startActivityForResult(intent, 1002);
    }

    private void handleCropResult(Intent data) {
        // Reads the cropped file path from the "return_path_extra" extra. A missing file is only
        // logged, and a file that fails to load shows a failure toast and clears that image's
        // upload key. A loaded bitmap is displayed, replaces the previous bitmap and is compressed
        // into a new upload key.
        String path = data.getStringExtra("return_path_extra");
        if (!TextUtils.isEmpty(path)) {
            if (new File(path).exists()) {
                Bitmap bitmap = ImageUtil.loadForUpload(path);
                if (bitmap == null) {
                    Logger.log("UserBasicInformation", "获取头像裁切图片为空");
                    if (choosingBackground) {
                        ToastUtils.show(R.string.user_basic_set_user_bg_failed);
                        bgImageKey = null;
                    } else {
                        ToastUtils.show(R.string.user_basic_set_avatar_failed);
                        avatarImageKey = null;
                    }
                } else {
                    if (choosingBackground) {
                        if (bgThumbImage != null && !(bitmap != null && bitmap.isRecycled())) {
                            bgThumbImage.setImageBitmap(bitmap);
                        }
                        // The old bitmap is recycled only after the view has been given the new
                        // one, so the view is never left holding a recycled bitmap.
                        if (bgBitmap != null && !bgBitmap.isRecycled()) {
                            bgBitmap.recycle();
                            bgBitmap = null;
                        }
                        bgBitmap = bitmap;
                        bgImageKey = ImageUtil.compressForUpload(bitmap, "user_bg_image", false);
                    } else {
                        if (avatarImage != null && !(bitmap != null && bitmap.isRecycled())) {
                            avatarImage.setImageBitmap(bitmap);
                        }
                        // Same ordering as the background branch: set the new image first, then
                        // recycle the old avatar bitmap.
                        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                            avatarBitmap.recycle();
                            avatarBitmap = null;
                        }
                        avatarBitmap = bitmap;
                        avatarImageKey = ImageUtil.compressForUpload(bitmap, "avatar_image", false);
                    }
                    hasChanged = true;
                }
            } else {
                Logger.log("UserBasicInformation", "头像裁切图片不存在");
            }
        }
    }

    private void loadUserInfo(){
        // Fills the fields from the session's cached UserInfo, which must be non-null because
        // getGender is called on it directly.
        UserSession session = UserSession.getInstance();

        userInfo = session.getUserInfo();
        boolean male =userInfo.getGender() == 1;
        sexText.setText(male ? "" : "");

        nickNameEdit.setText(userInfo.getNickName());
        idEdit.setText(userInfo.getUserName());
        descriptionEdit.setText(userInfo.getIntroduction());
        String imageUrl = userInfo.getImageUrl();
        if(!TextUtils.isEmpty(imageUrl)){
            // The avatar is requested at the icon's dimension in pixels for both width and height.
            int size = getResources().getDimensionPixelSize(R.dimen.user_basic_information_user_icon);
            avatarImage.setUrlWithSize(imageUrl, size, size);
        }
        updateIdState(canChangeId);

        // The SNS info request uses the user's uuid, and its id is kept in snsInfoRequestId.
        snsInfoRequestId = DataRepository.getInstance().requestSnsInfo(userInfo.getUuid());
    }

    /**
     * Enables the id field and shows the matching hint; the disabled-id row is visible only when
     * the id cannot be changed, so passing false disables the field and shows the row.
     */
    void updateIdState(boolean canChangeId) {
        idEdit.setEnabled(canChangeId);
        if(canChangeId) {
            canChangeIdText.setText(getResources().getText(R.string.ui_setting_can_change_id));
        }else {
            canChangeIdText.setText(getResources().getText(R.string.ui_setting_can_not_change_id));
        }
        disableIdLayout.setVisibility(canChangeId ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks run in order: empty nickname, nickname pattern, introduction over 30 characters, then
     * the id and the verified fields. The first failure shows a tip and stops, so a 31-character
     * introduction is rejected even with a valid nickname.
     */
    private void saveUserInfo(){
        String nickName = nickNameEdit.getText().toString();
        int gender = sexText.getText().toString().equals("") ? 1 : 0;
        String introduction = descriptionEdit.getText().toString();
        String id = idEdit.getText().toString();
        if(TextUtils.isEmpty(nickName)) {
            showTip(getString(R.string.ui_setting_user_nick_name_empty_tip));
        }else if(!isValidNickname(nickName)) {
            showTip(getString(R.string.ui_setting_user_nick_name_invalid_tip));
        } else if (introduction.length() > 30) {
            showTip(getString(R.string.user_basic_introduction_wrong));
        }else{
            // When the id may not be changed, null is sent in its place and it is not validated.
            if(!canChangeId) {
                id = null;
            } else if(!isValidId(id)) {
                showTip(getString(R.string.user_basic_id_wrong));
                return;
            }
            String verifyName = null;
            String verifyDescription = null;
            // Verified fields are sent only when both are enabled and at least one differs, after
            // trimming, from the stored value; otherwise both stay null and verifiedChanged is
            // cleared.
            if (userIdentity != null && userIdentity.isVerified()) {
                String newVerifiedName = verifiedNameEdit.getText().toString().trim();
                String newVerifiedDescription = verifiedDescriptionEdit.getText().toString().trim();
                if (verifiedNameEdit.isEnabled() && verifiedDescriptionEdit.isEnabled() && (!newVerifiedName.equals(userIdentity.getVerifiedName()) || !newVerifiedDescription.equals(userIdentity.getVerifiedDescription()))) {
                    verifiedChanged = true;
                    verifyName = newVerifiedName;
                    verifyDescription = newVerifiedDescription;
                    // The limits are 30 characters for the name and 60 for the description,
                    // measured after trimming; verifiedChanged stays true when either check
                    // rejects the input.
                    if (verifyName.length() > 30) {
                        showTip(getString(R.string.user_basic_verify_name_err_hint));
                        return;
                    }
                    if (verifyDescription.length() > 60) {
                        showTip(getString(R.string.user_basic_verify_desc_err_hint));
                        return;
                    }
                } else {
                    verifiedChanged = false;
                }
            }
            // The request is sent only while saveTaskId is -1, and the id it returns is kept in
            // that field.
            if(saveTaskId==-1) {
                saveTaskId = DataRepository.getInstance().requestUpdateProfile(id, nickName, gender, avatarImageKey, introduction, verifyName, verifyDescription,bgImageKey);
            }
        }
    }

    /**
     * Uses find, which succeeds when the pattern matches any part of the input rather than the
     * whole of it; isValidId works the same way.
     */
    private boolean isValidNickname(String nickname) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(nickname);
        return m.find();
    }

    private boolean isValidId(String id) {
        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(id);
        return matcher.find();
    }

    View.OnFocusChangeListener focusListener = new BasicInfoFocusListener(this);

    private TextWatcher textWatcher = new TextChangeWatcher(this);

    // Sets the text without notifying the text watcher
    void setTextSilently(EditText editText, CharSequence text) {
        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.addTextChangedListener(textWatcher);
    }

    View.OnClickListener clickListener = new BasicInfoClickListener(this);

    private ResponseCallback userInfoListener = new UserBasicInfoCallback(this);

    /**
     * saveUserInfo sends an update request only while this holds -1.
     */
    int saveTaskId = -1;
    private int snsInfoRequestId = -1;

    /**
     * Recycles both bitmaps and drops the upload keys, then removes the repository listener so
     * later responses no longer reach this activity.
     */
    @Override protected void onDestroy() {
        if(avatarBitmap != null && !avatarBitmap.isRecycled()){
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        if(bgBitmap != null && !bgBitmap.isRecycled()){
            bgBitmap.recycle();
            bgBitmap = null;
        }
        avatarImageKey = null;
        bgImageKey = null;
        DataRepository.getInstance().removeListener(userInfoListener);
        super.onDestroy();
    }

    /**
     * Hardware back asks only when hasChanged is set, unlike onLeftClick, which also checks
     * verifiedChanged; returning true consumes the key, so the activity stays open behind the
     * dialog.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (hasChanged) {
                    showSaveDialog();
                    return true;
                }
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends a tracking event every time finish is called, whatever path led to closing the screen.
     */
    @Override public void finish() {
        EventTracker.trackUserHomepage3_9();
        super.finish();
    }
}
