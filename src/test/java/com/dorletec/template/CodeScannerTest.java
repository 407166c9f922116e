/*
 * Tests code scanning through the bridge. Each test draws a real QR or EAN-13 image with ZXing
 * into a temp file and puts its path in CameraScannerModule's picture property, so the scan
 * decodes that picture. scanCode takes a JSON options string and a request id. The answer reaches
 * the page as a script that looks up R[id] and calls it, and scanReply parses that call's
 * argument. The property is cleared after each test, and a scan made without it ends as cancelled.
 */
package com.dorletec.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.core.CameraScannerModule;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;

public class CodeScannerTest extends AppTestSupport {
    /** The camera sees a picture of this code. */
    private static void picture(String value, BarcodeFormat format) throws Exception {
        File file = File.createTempFile("code", ".png");
        file.deleteOnExit();
        // 300 by 150 pixels leaves room for both the square QR code and the wide EAN-13 bars.
        MatrixToImageWriter.writeToPath(new MultiFormatWriter().encode(value, format, 300, 150), "png", file.toPath());
        System.setProperty(CameraScannerModule.PICTURE_PROPERTY, file.getPath());
    }

    private static JSONObject scanReply(String id) throws Exception {
        // The reply script fetches the page's callback with R[id] and calls it if it exists. The
        // text after f( is a JSON object, which the tokenizer reads up to its closing brace.
        List<String> found = scripts("R[" + JSONObject.quote(id) + "]; if (f)");
        assertEquals(1, found.size());
        String script = found.get(0);
        return (JSONObject) new JSONTokener(script.substring(script.indexOf("f(") + 2)).nextValue();
    }

    @After
    public void noPicture() {
        System.clearProperty(CameraScannerModule.PICTURE_PROPERTY);
    }

    @Test
    public void scansAQrCodeAndAnEan13() throws Exception {
        picture("https://www.example.com/item/42", BarcodeFormat.QR_CODE);
        // The request still matches despite the leading space and mixed case in " QR_Code", and
        // the reply names the format in lowercase as qr_code.
        bridge.scanCode("{\"formats\": [\" QR_Code\", \"ean_13\"]}", "qr");
        idle();
        JSONObject qr = scanReply("qr");
        assertTrue(qr.getBoolean("ok"));
        assertEquals("https://www.example.com/item/42", qr.getString("rawValue"));
        assertEquals("qr_code", qr.getString("format"));
        // busy is false again once the reply is sent; the second scan below relies on that.
        assertFalse(activity.codeScanner.busy);

        picture("4006381333931", BarcodeFormat.EAN_13);
        // An empty options object sets no format limit, so the EAN-13 is accepted.
        bridge.scanCode("{}", "ean");
        idle();
        assertEquals("4006381333931", scanReply("ean").getString("rawValue"));
        assertEquals("ean_13", scanReply("ean").getString("format"));
    }

    @Test
    public void keepsToTheFormatsAsked() throws Exception {
        picture("only a qr code", BarcodeFormat.QR_CODE);
        // Only EAN-13 is allowed while the picture holds a QR code, so the scan has to fail rather
        // than return the QR code's text.
        bridge.scanCode("{\"formats\": [\"ean_13\"]}", "ean");
        idle();
        assertEquals("failed", scanReply("ean").getString("code"));
        assertNotEquals("only a qr code", scanReply("ean").optString("rawValue"));
    }

    @Test
    public void refusesASecondScanWhileOneIsUnderWay() throws Exception {
        picture("first", BarcodeFormat.QR_CODE);
        bridge.scanCode("{}", "one");
        // This call comes before idle lets the first scan finish. It is refused with busy at once,
        // without the looper running.
        bridge.scanCode("{}", "two");
        assertEquals("busy", scanReply("two").getString("code"));
        idle();
        assertEquals("first", scanReply("one").getString("rawValue"));
    }

    @Test
    public void oldPlayServicesAndCancelledScansReplyTheirOwnCodes() throws Exception {
        // No picture property is set in this test, so the scan ends as cancelled.
        bridge.scanCode("{}", "cancelled");
        idle();
        assertEquals("cancelled", scanReply("cancelled").getString("code"));

        // Removing the package that launch installed makes the scanner answer unsupported even
        // though a picture is ready.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        picture("unseen", BarcodeFormat.QR_CODE);
        bridge.scanCode("{}", "old");
        idle();
        JSONObject old = scanReply("old");
        assertEquals("unsupported", old.getString("code"));
        assertTrue(old.getString("message").contains("Google Play Services"));
    }
}
