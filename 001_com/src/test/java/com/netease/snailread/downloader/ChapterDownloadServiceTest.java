package com.netease.snailread.downloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.DataRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * Job: the reading screen's page factory asks for a book's chapters (DataRepository.requestChapterDownload);
 * the transaction hands them to ChapterDownloadService, whose worker fetches each chapter's key and
 * file from the back end and caches the file where the reader looks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadServiceTest {

    private BackendStub stub;
    private ServiceController<ChapterDownloadService> service;

    interface Condition {
        boolean met();
    }

    private static void await(Condition c) throws InterruptedException {
        for (int i = 0; i < 400 && !c.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        // the catalog is stored for a signed-in reader only
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
        // on Wi-Fi the service takes every chapter (mobile data only those nearest the reader's)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        if (service != null) {
            // the app's own stop: the worker thread ends
            service.withIntent(new Intent("com.netease.snailread.downloader.action.stopservice")).startCommand(0, 2);
            service.destroy();
        }
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void chaptersAreDownloadedByTheServiceAndCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the book database is opened on this thread before the app's threads use it
        BookFacade.getCatalog("1001");
        // as at the app's start (SplashActivity): the server config gives the chapter files' host
        DataRepository.getInstance().requestInit();
        await(() -> AppPreferences.getNosBaseUrl() != null);
        DataRepository.getInstance().requestCatalog("1001");
        await(() -> BookFacade.getCatalog("1001") != null && BookFacade.getCatalog("1001").length > 0);
        final BookCatalog[] chapters = BookFacade.getCatalog("1001");
        assertNotNull(chapters);

        DataRepository.getInstance().requestChapterDownload("1001", null, chapters[0].index);
        final Intent[] started = new Intent[1];
        // the app starts other services too: the download service's intent is the one wanted
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null
                        && ChapterDownloadService.class.getName().equals(i.getComponent().getClassName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        assertNotNull(started[0]);

        service = Robolectric.buildService(ChapterDownloadService.class, started[0]).create().startCommand(0, 1);
        // each chapter is marked downloaded once its file is in the book's cache
        await(() -> {
            for (BookCatalog c : chapters) {
                if (!BookFacade.getBook("1001", c.chapterId).downloaded) {
                    return false;
                }
            }
            return true;
        });
        for (BookCatalog c : chapters) {
            assertTrue(c.chapterId, BookFacade.getBook("1001", c.chapterId).downloaded);
            File cached = new File(CacheManager.getBookContainerFile("1001", c.chapterId));
            assertTrue(cached.getPath(), cached.isFile() && cached.length() > 0);
        }
    }
}
