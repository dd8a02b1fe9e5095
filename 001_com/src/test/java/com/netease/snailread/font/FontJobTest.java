package com.netease.snailread.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.netease.common.AppContext;
import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.BaseTask;
import com.netease.http.task.TaskExecutor;
import com.netease.http.task.TaskListener;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.database.FontDao;
import com.netease.snailread.request2.FontDownloadTransaction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job: fonts are listed (the stored ones first, then merged with the server's list) and a
 * downloaded font is applied: its files become the typefaces the reader asks for by tag.
 */
@RunWith(RobolectricTestRunner.class)
public class FontJobTest {

    private BackendStub stub;
    private TaskExecutor executor;

    static class Outcome implements TaskListener {
        final CountDownLatch done = new CountDownLatch(2);
        volatile Object first;
        volatile Integer failure;

        @Override
        public void onResult(int status, int jobType, int jobSerial, Object results) {
            if (first == null) {
                first = results;
            }
            done.countDown();
        }

        @Override
        public void onStatus(int status, int jobType, int jobSerial, Object results) {
            failure = status;
            done.countDown();
            done.countDown();
        }
    }

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        executor = new TaskExecutor();
        executor.setCallback(new RequestDispatcher(executor, new RequestQueue(2, 3)));
    }

    @After
    public void tearDown() {
        executor.shutdown();
        stub.stop();
    }

    private static FontInfo font(long id, String name, String url) throws Exception {
        return FontInfo.parseFromJson(new JSONObject().put("id", id).put("name", name).put("zipUrl", url).put("size", 1024));
    }

    @Test
    public void fontsAreListedAndADownloadedFontIsApplied() throws Exception {
        FontInfo kai = font(7, "Kai", "https://nos.example/font/kai.zip");
        kai.setDownloaded(true);
        assertTrue(FontDao.insertFont(kai));
        FontInfo gone = font(8, "Gone", "https://nos.example/font/gone.zip");
        assertTrue(FontDao.insertFont(gone));

        BaseTask list = FontDownloadTransaction.createFontList();
        Outcome outcome = new Outcome();
        list.setListener(outcome);
        list.setExecutor(executor);
        executor.submit(list);
        assertTrue(outcome.done.await(20, TimeUnit.SECONDS));
        assertNull(outcome.failure);
        // the stored fonts come first, marked as the cached list
        ParamBundle cached = (ParamBundle) outcome.first;
        assertEquals(Boolean.TRUE, cached.get(1));
        int stored = 0;
        for (Object font : (List<?>) cached.get(2)) {
            long id = ((FontInfo) font).getId();
            stored += id == 7 || id == 8 ? 1 : 0;
        }
        assertEquals(2, stored);
        // the server lists neither: the one never downloaded is dropped, the downloaded one kept
        assertNotNull(FontDao.queryById(7));
        assertNull(FontDao.queryById(8));

        File dir = new File(FontManager.getFontDir(kai.getZipUrl()));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        for (String name : new String[] {"main.ttf", "kai.ttf"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(new byte[] {0, 1, 0, 0});
            out.close();
        }
        FontManager manager = FontManager.getInstance();
        manager.setCurrentFont(kai);
        assertSame(kai, manager.getCurrentFont());
        Typeface kaiFace = manager.getTypeface("kai");
        assertNotNull(kaiFace);
        assertSame(kaiFace, manager.getTypeface("kai"));
        assertSame(Typeface.SERIF, manager.getTypeface("serif"));
        assertNotSame(kaiFace, manager.getTypeface("main"));
    }

    @Test
    public void aFontTheServerListsIsDownloadedAsTheReaderAsksAndThenApplied() throws Exception {
        final FontInfo[] served = new FontInfo[1];
        final long[] downloaded = {0};
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onGetFontListSuccess(int tag, boolean ifNeedCache, List<FontInfo> list) {
                for (FontInfo font : list != null ? list : new java.util.ArrayList<FontInfo>()) {
                    if (font.getId() == 1) {
                        served[0] = font;
                    }
                }
            }

            @Override
            public void onDownloadFontSuccess(int tag, long fontId, String path) {
                downloaded[0] = fontId;
            }

            @Override
            public void onDownloadFontError(int tag, int statusCode, String msg, long fontId) {
                downloaded[0] = -statusCode - 1;
            }
        };
        DataRepository.getInstance().addListener(callback);
        try {
            // the reading screen asks for the list, then for each font not yet downloaded
            DataRepository.getInstance().requestFontList();
            long end = System.currentTimeMillis() + 20000;
            while (served[0] == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertNotNull("the stand-in's font is not listed", served[0]);
            assertTrue(!served[0].isDownloaded() && served[0].getSize() > 0);
            DataRepository.getInstance().requestFontDownload(served[0].getId(), served[0].getZipUrl());
            while (downloaded[0] == 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(1, downloaded[0]);
            // a file that is no zip (a cover) is reported as failed and not marked downloaded
            downloaded[0] = 0;
            DataRepository.getInstance().requestFontDownload(8, "https://nos.example/cover/1001.png");
            while (downloaded[0] == 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(downloaded[0] < 0);
        } finally {
            DataRepository.getInstance().removeListener(callback);
        }
        // unpacked into the font's own folder and marked downloaded
        File[] files = new File(FontManager.getFontDir(served[0].getZipUrl())).listFiles();
        assertEquals(1, files.length);
        assertEquals(served[0].getSize(), files[0].length());
        FontInfo stored = FontDao.queryById(1);
        assertTrue(stored.isDownloaded());
        // applied as the reading screen's FontLoadTask applies it
        FontManager manager = FontManager.getInstance();
        manager.setCurrentFont(stored);
        Typeface primary = manager.getPrimaryTypeface(false);
        assertNotSame(Typeface.DEFAULT, primary);
        assertSame(primary, manager.getTypeface("nosuchtag"));
    }
}
