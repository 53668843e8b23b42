/*
 * Builds the gallery pick intent and turns the URI it returns into a readable file path. Content
 * URIs are copied into a given folder to get that path.
 */
package prilaren.com.pack.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A picture picked from the system's image picker, as the editors put it in a box or a sticker.
 */
public class ImagePickUtils {

    public static Intent pickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
    }

    /**
     * A file's own path; a content URI's picture is read through the content resolver into the
     * folder, since its media store path is not readable on Android 10 and later. null when the
     * picture can't be read.
     */
    @Nullable
    public static String pathOf(Context context, Uri uri, String folder) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Any other scheme, such as file, is taken as a path already on disk.
            return uri.getPath();
        }
        // The file is named by the current time in milliseconds, so picks at different moments
        // write different files in the folder.
        File file = new File(folder, "image_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = FileUtils.openOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            // The partly written copy is removed and the caller gets null.
            file.delete();
            return null;
        }
    }
}
