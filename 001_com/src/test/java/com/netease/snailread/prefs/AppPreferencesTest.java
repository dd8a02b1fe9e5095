package com.netease.snailread.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.netease.common.AppContext;
import com.netease.snailread.enumeration.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's settings and session are written to the "app_pref_config" file, so they are there
 * again when the app starts anew; signing out leaves a device session with empty values.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsAndSessionAreKeptInTheFile() {
        AppPreferences.saveAccount(LoginType.URS.value(), "tok-1", "ilse@example");
        AppPreferences.setHomeType(1);
        AppPreferences.setHistoryPhoneAccounts(new String[]{"13800000001"});

        // what a new process would read: the file itself
        SharedPreferences file = RuntimeEnvironment.getApplication()
                .getSharedPreferences("app_pref_config", Context.MODE_PRIVATE);
        assertEquals("tok-1", file.getString("key_token", null));
        assertEquals(1, file.getInt("home_type", -5));

        assertEquals(LoginType.URS, AppPreferences.getAccountType());
        assertEquals("tok-1", AppPreferences.getToken());
        assertEquals("ilse@example", AppPreferences.getAccountId());
        assertEquals(1, AppPreferences.getHomeType());
        assertEquals("13800000001", PrefsHelper.getPhoneHistory()[0]);
        assertNull(PrefsHelper.getPhoneHistory()[1]);

        AppPreferences.clearAccountAsDevice();
        assertEquals(LoginType.DEVICE, AppPreferences.getAccountType());
        assertEquals("", AppPreferences.getToken());
    }

    @Test
    public void defaultsBeforeAnythingIsSaved() {
        assertEquals(LoginType.DEVICE, AppPreferences.getAccountType());
        assertTrue(AppPreferences.isFirstOpen());
        AppPreferences.clearFirstOpen();
        assertFalse(AppPreferences.isFirstOpen());
        // phones: a shorter list overwrites only its own slots
        AppPreferences.setHistoryPhoneAccounts(new String[]{"1", "2", "3"});
        PrefsHelper.savePhoneHistory(new String[]{"9"});
        assertEquals("9", PrefsHelper.getPhoneHistory()[0]);
        assertEquals("2", PrefsHelper.getPhoneHistory()[1]);
    }
}
