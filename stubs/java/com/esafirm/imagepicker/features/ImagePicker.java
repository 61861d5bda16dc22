package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for esafirm Image Picker's ImagePicker (android-image-picker 2.x, not served): start()
 * opens the system's ACTION_GET_CONTENT chooser for images and/or videos; the result is read back
 * as an Image with a local file path.
 */
public class ImagePicker {

    private static final int RC_IMAGE_PICKER = 553;
    // Kept to turn a content:// result into a file; the result helpers get no Context.
    private static Context appContext;

    private final Activity activity;
    private boolean single;
    private boolean includeVideo;
    private boolean onlyVideo;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker single() {
        single = true;
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public ImagePicker onlyVideo(boolean onlyVideo) {
        this.onlyVideo = onlyVideo;
        return this;
    }

    /**
     * Sends the system ACTION_GET_CONTENT request, whereas the library starts its own gallery
     * screen.
     */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        if (onlyVideo) {
            intent.setType("video/*");
        } else if (includeVideo) {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The first picked file, or null when there is none or it cannot be read. */
    public static Image getFirstImageOrNull(Intent data) {
        // The URI comes from the result's clip data or data field; the library instead reads the
        // images its picker put into the result as extras.
        ClipData clip = data.getClipData();
        Uri uri = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getUri() : data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            return new Image(new File(uri.getPath()).getName(), uri.getPath());
        }
        if (!"content".equals(uri.getScheme()) || appContext == null) return null;
        String name = uri.getLastPathSegment();
        String path = null;
        try (Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex("_data");
                if (nameColumn >= 0 && cursor.getString(nameColumn) != null) name = cursor.getString(nameColumn);
                if (dataColumn >= 0) path = cursor.getString(dataColumn);
            }
        }
        name = new File(name).getName();
        if (path == null) path = copyToCache(uri, name);
        return path == null ? null : new Image(name, path);
    }

    private static String copyToCache(Uri uri, String name) {
        File file = new File(appContext.getCacheDir(), name);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
