// Stand-in for PictureSelector 2.x (com.luck.picture.lib): PictureSelector, the device's media picker and its result.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * create(activity).openGallery(kind)...forResult(code) asks the device's own picker
 * (ACTION_GET_CONTENT) for the media; the result arrives in the activity's onActivityResult, and
 * obtainMultipleResult(data) turns the returned data Uri or clip data into LocalMedia: a readable
 * file path (a content Uri without one is copied into the cache), its MIME type and, when the
 * request asked to compress an image, a JPEG copy in compressSavePath (files at or below
 * minimumCompressSize KB keep their own path as compressPath). At most maxSelectNum items are kept.
 */
public final class PictureSelector {

    private static final String TAG = "PictureSelector";
    private static final int MAX_COMPRESSED_SIDE = 1920;

    private static Context appContext;
    private static PictureSelectionModel lastRequest;

    private final WeakReference<Activity> activity;

    private PictureSelector(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    Activity getActivity() {
        return activity.get();
    }

    static void onRequested(PictureSelectionModel request) {
        lastRequest = request;
    }

    /**
     * Unlike the library, which reads back a list its own screen put in the intent, this stub
     * builds LocalMedia from the device picker's clip data or single data Uri. It applies the
     * limits and compression of the latest forResult request, which is held in a static field
     * shared by every selector.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        PictureSelectionModel request = lastRequest;
        // The library stops the user at maxSelectNum while picking. Here the device picker may
        // return more, and extra items are dropped in pick order. A max of zero or below, or no
        // earlier request, means no cap.
        int max = request != null && request.maxSelectNum > 0 ? request.maxSelectNum : Integer.MAX_VALUE;
        for (int i = 0; i < uris.size() && result.size() < max; i++) {
            LocalMedia media = toMedia(uris.get(i), i, request);
            if (media != null) {
                result.add(media);
            }
        }
        return result;
    }

    private static LocalMedia toMedia(Uri uri, int index, PictureSelectionModel request) {
        boolean askedVideo = request != null && request.mimeType == PictureMimeType.ofVideo();
        String mime = resolveMime(uri, askedVideo);
        if (request != null && !request.isGif && "image/gif".equals(mime)) {
            return null;
        }
        boolean video = mime.startsWith("video");
        String path = resolvePath(uri, mime, index);
        LocalMedia media = new LocalMedia(path, video ? PictureMimeType.ofVideo() : PictureMimeType.ofImage(), mime);
        if (!video && path != null && new File(path).isFile()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            media.setWidth(Math.max(bounds.outWidth, 0));
            media.setHeight(Math.max(bounds.outHeight, 0));
            if (request != null && request.compress) {
                compress(media, index, request);
            }
        }
        return media;
    }

    private static String resolveMime(Uri uri, boolean askedVideo) {
        String mime = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && appContext != null) {
            mime = appContext.getContentResolver().getType(uri);
        }
        String name = uri.getLastPathSegment();
        if (mime == null && name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
            }
            if (mime == null) {
                mime = URLConnection.guessContentTypeFromName(name);
            }
        }
        if (mime == null) {
            mime = askedVideo ? "video/mp4" : "image/jpeg";
        }
        return mime;
    }

    private static String resolvePath(Uri uri, String mime, int index) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme) || appContext == null) {
            return uri.toString();
        }
        ContentResolver resolver = appContext.getContentResolver();
        String dataPath = queryString(resolver, uri, MediaStore.MediaColumns.DATA);
        if (dataPath != null && new File(dataPath).canRead()) {
            return dataPath;
        }
        String name = queryString(resolver, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            name = "media_" + System.currentTimeMillis() + "_" + index + (ext != null ? "." + ext : "");
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File copy = new File(dir, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return uri.toString();
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot copy " + uri, e);
            return uri.toString();
        }
    }

    private static String queryString(ContentResolver resolver, Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int i = cursor.getColumnIndex(column);
                if (i >= 0 && !cursor.isNull(i)) {
                    return cursor.getString(i);
                }
            }
        } catch (RuntimeException e) {
            // A provider without this column: the caller falls back.
        }
        return null;
    }

    /**
     * Unlike the library's Luban compression, this stub takes the smallest power-of-two sample
     * that brings the longer side to 1920 or less and re-encodes the image as JPEG at
     * compressQuality. For a 4000-pixel side, a sample of 2 still gives 2000, so 4 is used, giving
     * 1000. A file at or below minimumCompressSize KB, or one that fails to decode or write, keeps
     * its own path as compressPath.
     */
    private static void compress(LocalMedia media, int index, PictureSelectionModel request) {
        String path = media.getPath();
        File source = new File(path);
        media.setCompressed(true);
        media.setCompressPath(path);
        if (source.length() <= request.minimumCompressSize * 1024L) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        while (Math.max(media.getWidth(), media.getHeight()) / sample > MAX_COMPRESSED_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        File dir = !TextUtils.isEmpty(request.compressSavePath)
                ? new File(request.compressSavePath)
                : new File(appContext != null ? appContext.getCacheDir() : source.getParentFile(), "luban_disk_cache");
        dir.mkdirs();
        File out = new File(dir, "compress_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, request.compressQuality, stream);
            media.setCompressPath(out.getAbsolutePath());
        } catch (IOException e) {
            Log.w(TAG, "cannot compress " + path, e);
        } finally {
            bitmap.recycle();
        }
    }
}
