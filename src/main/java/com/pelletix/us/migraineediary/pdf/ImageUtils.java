package com.pelletix.us.migraineediary.pdf;

import android.graphics.Bitmap;
import android.view.View;

import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the report's images as JPEG files, pixel for pixel, for PdfReportGenerator to embed. The
 * files go to the temporary folder under a fixed name, so each must be embedded before the next save
 * with the same name. A null result means nothing was written.
 */
class ImageUtils {

    private static final String IMAGE_NAME = "PDF_IMAGE.jpg";

    /** Measures and lays out a view that was never attached, then saves it. */
    static File saveViewToFile(View view) {
        return saveViewToFile(view, IMAGE_NAME);
    }

    static File saveViewToFile(View view, String fileName) {
        return save(AppUtils.viewToBitmap(view), fileName);
    }

    static File saveBitmapToFile(Bitmap bitmap) {
        return save(bitmap, IMAGE_NAME);
    }

    static File saveBitmap(Bitmap bitmap) {
        return saveBitmapToFile(bitmap);
    }

    static File saveScaledBitmap(Bitmap bitmap, int width, int height) {
        return saveBitmapToFile(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    private static File save(Bitmap bitmap, String fileName) {
        File file = new File(System.getProperty("java.io.tmpdir"), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
