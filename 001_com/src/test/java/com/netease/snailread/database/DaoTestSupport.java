package com.netease.snailread.database;

import com.netease.common.AppContext;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Each Robolectric test gets a new application with its own data folder; the helper is a
 * process-wide singleton, so it is dropped before each test to open the new test's database.
 */
final class DaoTestSupport {

    private DaoTestSupport() {
    }

    static void freshDatabase() throws Exception {
        // AppContext keeps the first application it was given; point it at this test's one
        AppContext.setContext(RuntimeEnvironment.getApplication());
        Field f = DatabaseHelper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        DatabaseHelper old = (DatabaseHelper) f.get(null);
        if (old != null) {
            old.close();
        }
        f.set(null, null);
    }
}
