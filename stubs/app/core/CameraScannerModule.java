// Stand-in for the camera scanner module, a device. It "sees" the picture named by the system
// property dorletec.scanner.picture and decodes it with ZXing, keeping to the formats asked for.
// With no picture set the person is taken to have cancelled.
package app.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class CameraScannerModule {
    public static final String PICTURE_PROPERTY = "dorletec.scanner.picture";

    /** A decoded code: its text and its format bit. */
    public static final class Barcode {
        public final String rawValue;
        public final int format;

        public Barcode(String rawValue, int format) {
            this.rawValue = rawValue;
            this.format = format;
        }
    }

    private static final BarcodeFormat[] FORMATS = {
        BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
        BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
        BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
        BarcodeFormat.AZTEC};

    public static ScanTask scan(ScanOptions options) {
        ScanTask task = new ScanTask();
        String picture = System.getProperty(PICTURE_PROPERTY);
        if (picture == null || picture.isEmpty()) {
            task.cancel();
            return task;
        }
        try {
            ArrayList<BarcodeFormat> allowed = new ArrayList<>();
            for (int i = 0; i < FORMATS.length; i++) {
                if (options.format == 0 || (options.format & (1 << i)) != 0) {
                    allowed.add(FORMATS[i]);
                }
            }
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, allowed);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new File(picture)))));
            Result result = new MultiFormatReader().decode(bitmap, hints);
            int bit = 1 << Arrays.asList(FORMATS).indexOf(result.getBarcodeFormat());
            task.setResult(new Barcode(result.getText(), bit));
        } catch (Exception e) {
            task.setException(new ScannerException("No code was read: " + e, 2));
        }
        return task;
    }
}
