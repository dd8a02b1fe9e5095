package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: scan a QR code from a picture in the album; its link opens as a camera scan's does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeActivityTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void aQrCodePictureFromTheAlbumOpensItsLink() throws Exception {
        String link = "https://www.example.com/event/qr";
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album-qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrcodeActivity scan = Robolectric.buildActivity(QrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QrcodeActivity.class)).setup().get();
        scan.findViewById(R.id.tv_right).performClick();
        ShadowActivity shadow = shadowOf(scan);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.getNextStartedActivity();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        long end = System.currentTimeMillis() + 30000;
        while (shadow.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent opened = shadow.getNextStartedActivity();
        assertNotNull("the album picture led nowhere", opened);
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));
    }
}
