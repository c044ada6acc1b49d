/*
 * Turns a picked picture's Uri into a File that can be uploaded.
 */
package com.norvovel.berp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norvovel.berp.app.BC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri to File.
 */
public class FilesUtils {

    /**
     * A file Uri or one of this app's FileProvider is the file itself; any other content is copied
     * into a temp file.
     */
    public static File getFile(Context context, Uri uri) {
        // A file-scheme Uri already holds the path, so no copy is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Uris under this app's own provider authority point back at app files; PicCropUtils turns
        // them into the real path.
        if (TextUtils.equals(uri.getAuthority(), BC.INSTANCE.getFileProviderName(context))) {
            return new File(PicCropUtils.INSTANCE.parseOwnUri(context, uri));
        }
        // Any other content gets a fresh name from the current milliseconds, so two copies taken
        // in the same run don't overwrite each other.
        File file = BC.INSTANCE.getTempFile("upload" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            ILog.INSTANCE.e(e.toString());
        }
        return file;
    }
}
