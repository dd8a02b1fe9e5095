/*
 * Collects a phone number and, when PhoneUtils accepts it, opens MobileRegisterStepTwoActivity
 * with that number; an invalid number only shows a toast. The options menu is rebuilt from
 * menu_login each time it is prepared and offers a mail-registration entry that opens
 * BrowserActivity. doURSRegister opens the URS registration URL with an ACTION_VIEW intent.
 */
package com.netease.snailread.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.netease.loginapi.expose.URSExports;
import com.netease.snailread.R;
import com.netease.snailread.util.PhoneUtils;
import com.netease.snailread.util.ToastUtils;

/**
 * 已废弃
 */
@Deprecated
@SuppressWarnings("all")
public class MobileRegisterStepOneActivity extends BaseActivity {

    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_register_step_one);
        setTitle(R.string.ui_mobile_register_step_one_title);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that both handled items report the event as consumed; only the default
        // branch asks the superclass.
        boolean returnStatus = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.mail_register:
                BrowserActivity.launchPage(this, 0);
                break;
            default:
                returnStatus = super.onOptionsItemSelected(item);
                break;
        }
        return returnStatus;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing before inflating keeps repeated prepare calls from stacking duplicate menu
        // items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    public void doNextStep(View view) {
        String phoneNumber = phoneInput.getText().toString();
        if (PhoneUtils.isValidPhoneNumber(phoneNumber)) {
            MobileRegisterStepTwoActivity.launch(this, phoneNumber);
        } else {
            ToastUtils.show(this, R.string.ui_mobile_register_step_one_phone_num_tip);
        }

    }

    public void doURSRegister(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URSExports.getRegisterURL())));
    }

}
