/*
 * Rebuilds the account field's suggestions as the user types and keeps the activity's not-empty
 * flag current for the clear control.
 */
package com.netease.snailread.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

class AccountTextWatcher implements TextWatcher {
    final URSLoginActivity activity;

    AccountTextWatcher(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String account = s.toString();

        // Once the text holds an @, the suggestions stay as they were; before that, each keystroke
        // gets a fresh adapter of the text joined with every entry of emptyStrings, so "abc" with
        // suffixes A and B offers "abcA" and "abcB".
        if (!account.contains("@")) {
            List<String> list = new ArrayList<>();
            for (String suffixStr : URSLoginActivity.emptyStrings) {
                list.add(account + suffixStr);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout
                    .simple_list_item_1, list);
            activity.accountInput.setAdapter(adapter);
        }

        // Set just before the visibility refresh so that refresh sees the new length.
        activity.accountNotEmpty = account.length() != 0;
        activity.updateAccountClearVisibility();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
