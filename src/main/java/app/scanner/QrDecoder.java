package app.scanner;

import android.graphics.Bitmap;

import e.c.c.o_2;
import e.c.c.z.h_2;

import f.a.a.e.d_2;

import java.util.HashMap;

/**
 * Turns a Bitmap into decoded QR text. It returns "" for a null bitmap, a failed decode or no
 * result. The bitmap is always recycled, so callers must not use it afterwards.
 */
public final class QrDecoder implements d_2 {
    public static final QrDecoder INSTANCE = new QrDecoder();

    @Override
    public final Object apply(Object o) {
        String result = "";

        Bitmap bMap = (Bitmap) o;
        int decodeFlags = ScannerFragment.DEFAULT_FLAGS;

        if (null != bMap) {

            // One int per pixel. A 1000 x 1000 image needs 1,000,000 ints, about 4 MB.
            int[] intArray = new int[bMap.getWidth() * bMap.getHeight()];
            //copy pixel data from the Bitmap into the 'intArray' array
            bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

            o_2 h = new o_2(bMap.getWidth(), bMap.getHeight(), intArray);

            e.c.c.c_2 binaryBitmap = new e.c.c.c_2(new h_2(h));
            try {
                e.c.c.r scanResult;
                try {
                    e.c.c.e0.a reader = new e.c.c.e0.a();
                    HashMap<e.c.c.e_2, Object> hashtable = new HashMap<>();
                    hashtable.put(e.c.c.e_2.CHARACTER_SET, "utf-8");
                    hashtable.put(e.c.c.e_2.TRY_HARDER, Boolean.TRUE);
                    // only QR codes are decoded
                    hashtable.put(e.c.c.e_2.POSSIBLE_FORMATS, e.c.c.a.QR_CODE);
                    scanResult = reader.b(binaryBitmap, hashtable);
                } catch (Exception e) {
                    e.printStackTrace();
                    scanResult = null;
                } finally {
                    // Recycling right after the decode frees pixel memory early. The isRecycled
                    // check lets the outer finally run without recycling twice.
                    if (!bMap.isRecycled()) {
                        bMap.recycle();
                    }
                }
                if (null != scanResult) result = scanResult.a; // content data

            } finally {
                if (bMap != null && !bMap.isRecycled()) {
                    bMap.recycle();
                }
            }
        }

        return result;
    }
}
