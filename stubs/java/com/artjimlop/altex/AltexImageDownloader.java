// Stand-in for AltexImageDownloader (com.artjimlop.altex), which no registry here serves:
// downloads the image at url on a background thread into <external storage>/<folder>/.
package com.artjimlop.altex;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AltexImageDownloader {

    public static void writeToDisk(Context context, final String url, final String folder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory(), folder);
                dir.mkdirs();
                try (InputStream in = new URL(url).openStream();
                     OutputStream out = new FileOutputStream(new File(dir, Uri.parse(url).getLastPathSegment()))) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    Log.e("AltexImageDownloader", "download failed: " + e);
                }
            }
        }).start();
    }
}
