/*
 * Feeds album pictures to ScanActivity and checks the outcome. A picture holding a QR code with a
 * school code opens LoginActivity with that code as `school_domain`; a blank picture gives a toast
 * instead. `png` draws test pictures with ZXing. `pick` walks from JoinSelectActivity to
 * ScanActivity and answers the album request with a content URI whose stream returns those bytes.
 * Native graphics mode makes Bitmap drawing and PNG encoding produce real pixels that the decoder
 * can read.
 */
package com.gensee.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.gensee.dezhou.R;
import com.gensee.server.ServerTestSupport;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Join a school by a QR code picked from the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinByQrTest extends ServerTestSupport {

    /**
     * Draws a 300×300 white bitmap. A null text leaves it blank, which is the
     * picture-without-a-code case.
     */
    private static byte[] png(String qrText) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            // The matrix is encoded at the bitmap's own size, so each matrix cell maps onto
            // exactly one pixel and set cells are painted black.
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the decoder sees exactly the drawn pixels; the quality value does
        // not affect PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** JoinSelectActivity -> iv_qr -> ScanActivity -> album -> the picture picked. */
    private ScanActivity pick(byte[] picture) {
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        select.findViewById(R.id.iv_qr).performClick();
        Intent intent = shadowOf(select).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        scan.findViewById(R.id.scan_album).performClick();
        Intent request = shadowOf(scan).getNextStartedActivity();
        // The album button must request a picture with `ACTION_PICK`.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the picture bytes for this URI, so the activity's content resolver reads them
        // when it opens the URI; the supplier returns a new stream each time.
        shadowOf(scan.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(picture));
        // Delivers the pick result as if the user had chosen that image in the album.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return scan;
    }

    @Test
    public void schoolQrPictureOpensLogin() throws Exception {
        ScanActivity scan = pick(png("20168"));
        Intent next = nextStarted(scan);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20168", next.getStringExtra("school_domain"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void pictureWithoutQrShowsMessage() throws Exception {
        ScanActivity scan = pick(png(null));
        String expected = scan.getString(R.string.join_no_qr_code);
        // Decoding finishes asynchronously, so the test polls until the latest toast shows the
        // no-QR-code text.
        assertTrue(waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
