/*
 * Byte helpers that JPEG-encode a Bitmap or read a whole stream, file or URL into memory, plus
 * info logging gated by DEBUG. Failures are swallowed and show up only as a null return.
 */
package com.salesforce.kstore.pay.weixin;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utils {
    public static final boolean DEBUG = true;
    public static void info(String tag, String msg) {
        if (DEBUG)
            Log.i(tag, msg);
    }

    public static byte[] toByteArray(Bitmap bmp, boolean recycle) {
        byte[] result = null;
        if (bmp != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Encodes as JPEG at quality 85. With recycle set, the bitmap is freed after encoding
            // and must not be used again.
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
            result = output.toByteArray();
            if (recycle) {
                bmp.recycle();
            }
        }
        return result;
    }

    public static byte[] toByteArray(String uri) {
        byte[] bs = null;
        try {
            // A string with a scheme is opened as a URL. Anything else is read as a file path,
            // e.g. "/sdcard/a.jpg" has no scheme and is read as a file.
            bs = Uri.parse(uri).getScheme() != null ? toByteArray(new URL(uri).openStream())
                    : toByteArray(new FileInputStream(uri));
        } catch (Exception e) {
        }
        return bs;
    }

    public static byte[] toByteArray(InputStream is) {
        byte[] ret = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int ch;
            // Copies one byte per read call until end of stream. The finally block closes the
            // stream even when reading fails.
            while ((ch = is.read()) != -1)
                output.write(ch);
            ret = output.toByteArray();
            output.close();
        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }
}
