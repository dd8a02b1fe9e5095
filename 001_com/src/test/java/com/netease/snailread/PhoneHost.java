package com.netease.snailread;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The test host as a phone, for every test (Robolectric finds it through META-INF/services): before the
 * application starts, the storage has free room (the image and download caches refuse to write below a few
 * megabytes free) and the external storage is mounted, in one folder for the whole run as a phone's card is.
 */
public class PhoneHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        File card = Card.getExternalStorageDirectory();
        // each run starts with an empty card (once in the JVM: each sandbox has its own statics)
        if (System.getProperty("phonehost.card.emptied") == null) {
            empty(card);
            System.setProperty("phonehost.card.emptied", "true");
        }
        card.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void empty(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            empty(files[i]);
            files[i].delete();
        }
    }

    /**
     * The card stays mounted between tests too (robolectric.properties), where threads that an earlier test's
     * application started still ask for it: the wake-up data names its folder on the card once per run.
     */
    @Implements(Environment.class)
    public static class Card extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStorageDirectory() {
            return new File(Environment.getDataDirectory(), "media/0");
        }

        @Implementation
        protected static String getExternalStorageState() {
            return Environment.MEDIA_MOUNTED;
        }
    }
}
