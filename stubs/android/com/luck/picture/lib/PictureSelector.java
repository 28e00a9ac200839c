// Stand-in for PictureSelector 2.x (not served): hands the pick to the system gallery or camera and reads the result back.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands picks to the system gallery or camera instead of the library's own picker, ignoring
 * mimeType. obtainMultipleResult reads the system's answer (clip items, a single Uri or the
 * camera's "data" bitmap) rather than the library's result extra, and needs create to have run
 * first so appContext is set.
 */
public final class PictureSelector {
    static Context appContext;
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    /** The picked images: the gallery's Uri(s) as file paths, or the camera's photo (its "data" bitmap) saved to a file (JPEG, quality 100). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                String path = pathOf(clip.getItemAt(i).getUri());
                if (path != null) result.add(new LocalMedia(path));
            }
        } else if (data != null && data.getData() != null) {
            String path = pathOf(data.getData());
            if (path != null) result.add(new LocalMedia(path));
        } else if (data != null && data.getParcelableExtra("data") instanceof Bitmap) {
            File out = new File(appContext.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            if (ImageUtils.save((Bitmap) data.getParcelableExtra("data"), out, Bitmap.CompressFormat.JPEG)) {
                result.add(new LocalMedia(out.getAbsolutePath()));
            }
        }
        return result;
    }

    private static String pathOf(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = appContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (Exception ignored) {
        }
        // No file path behind the Uri: copy its content into the cache.
        File out = new File(appContext.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            return FileIOUtils.writeFileFromIS(out, in) ? out.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
