/*
 * Turns a Bitmap into the text of a QR code for the gallery pipeline. The ARGB pixels are copied
 * into an int array, wrapped in a luminance source and a hybrid-binarized bitmap, and passed to
 * ZXing's QRCodeReader with UTF-8, try-harder and QR-only hints. A null input or any decode
 * failure gives the empty string instead of an error. The input bitmap is recycled once decoding
 * ends, so callers must not use it afterwards.
 */
package app.scanner;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.rxjava3.functions.Function;

import java.util.HashMap;

public final class QrDecoder implements Function {
    public static final QrDecoder INSTANCE = new QrDecoder();

    @Override
    public final Object apply(Object o) {
        String result = "";

        Bitmap bMap = (Bitmap) o;

        if (null != bMap) {

            // One int per pixel: a 4000x3000 image needs 12,000,000 ints, about 48 MB.
            int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
            //copy pixel data from the Bitmap into the 'intArray' array
            bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

            RGBLuminanceSource h = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);

            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(h));
            try {
                Result scanResult;
                try {
                    QRCodeReader reader = new QRCodeReader();
                    HashMap<DecodeHintType, Object> hashtable = new HashMap<>();
                    hashtable.put(DecodeHintType.CHARACTER_SET, "utf-8");
                    hashtable.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                    // only QR codes are decoded
                    hashtable.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
                    // The broad catch turns "no code found" and every other decode failure into a
                    // null result.
                    scanResult = reader.decode(binaryBitmap, hashtable);
                } catch (Exception e) {
                    e.printStackTrace();
                    scanResult = null;
                } finally {
                    // The bitmap is recycled whether or not decoding succeeded.
                    if (!bMap.isRecycled()) {
                        bMap.recycle();
                    }
                }
                // Only a successful decode replaces the empty-string default.
                if (null != scanResult) result = scanResult.getText(); // content data

            } finally {
                // The isRecycled guard skips the call when the inner finally has already recycled
                // the bitmap.
                if (bMap != null && !bMap.isRecycled()) {
                    bMap.recycle();
                }
            }
        }

        return result;
    }
}
