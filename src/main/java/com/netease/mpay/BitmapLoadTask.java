/*
 * Fetches an image from a URL on a background thread and shows it in an ImageView unless the
 * activity is finishing. Without mounted external storage, each run downloads and decodes the
 * bytes. With mounted storage, the URL's digest names both a file in the image directory and a
 * PreferenceFileStore entry whose value records the saved byte count. A cached file is used only
 * while that record still matches it. A stale or undecodable file and its entry are dropped, and
 * the image is downloaded again.
 */
package com.netease.mpay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.netease.mpay.widget.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
    final GamePointsLoginDelegate flow;
    private ImageView imageView;
    private String url;
    /**
     * Returns null when the download fails or the bytes don't decode as an image.
     */
    protected Bitmap loadBitmap(Integer... params) {
        byte[] data = null;
        Bitmap bitmap = null;
        if (!PreferenceFileStore.isExternalStorageMounted()) {
            data = download(url);
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        else {
            String key = hashUrl(url);
            String fullPath = cachePath(url);
            PreferenceFileStore store = new PreferenceFileStore(flow.activity);
            CacheEntry entry = store.findCacheEntry(key);
            if (entry != null) {
                bitmap = loadCachedBitmap(url, entry);
                if (bitmap != null) {
                    return bitmap;
                }
                // Reached when the cached file was missing, stale or undecodable; removing the
                // entry stops a later run from trusting it.
                store.removeCacheEntry(entry);
            }

            data = download(url);
            if (data != null) {
                // A failed write saves no entry, but the downloaded bitmap is still decoded and
                // returned.
                if (writeFile(fullPath, data)) {
                    entry = new CacheEntry();
                    entry.key = key;
                    // The stamp is the key followed by the byte count; for key "k" and 2048 bytes
                    // it is "k2048".
                    entry.value = buildCacheStamp(key, data);
                    store.saveCacheEntry(entry);
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }

        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Skipped once the activity is finishing, so a late result doesn't touch a closing screen.
        if (!flow.activity.isFinishing() && imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public BitmapLoadTask(GamePointsLoginDelegate flow, String url, ImageView view) {
        this.flow = flow;
        this.url = url;
        imageView = view;
    }

    private Bitmap loadCachedBitmap(String url, CacheEntry entry) {
        String fullPath = cachePath(url);
        File file = new File(fullPath);
        if (file.exists() && file.isFile()) {
            // isCacheValid rebuilds the stamp from the file's name and current length, so a file
            // whose size differs from the saved count fails the check and is deleted.
            if (!isCacheValid(file, entry)) {
                file.delete();
            }
            else {
                Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
                if (bitmap != null) {
                    return bitmap;
                }
                else {
                    file.delete();
                }
            }
        }
        return null;
    }

    private String buildCacheStamp(File file) {
        String length = String.valueOf(file.length());
        return file.getName() + length;
    }

    private String hashUrl(String url) {
        return EncodeUtils.encode(EncodeUtils.digest(url.getBytes()));
    }

    private String buildCacheStamp(String key, byte[] data) {
        return key + String.valueOf(data.length);
    }

    private boolean isCacheValid(File file, CacheEntry entry) {
        String key = buildCacheStamp(file);
        return entry.value.equals(key);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then closes the stream before returning the
     * collected bytes.
     */
    private byte [] readAllBytes(InputStream stream) throws IOException{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while(true) {
            int len = stream.read(buffer);
            if (len != -1) {
                out.write(buffer, 0, len);
            }
            else {
                break;
            }
        }

        stream.close();
        return out.toByteArray();
    }

    private String cachePath(String url) {
        return new StringBuilder(PreferenceFileStore.getImageDirectory()).append(this.hashUrl(url)).toString();
    }

    private boolean writeFile(String path, byte [] data) {
        boolean success = false;
        File file = new File(path);
        // An existing file is removed first so the write starts empty; success turns true only
        // after both write and close finish without an IOException.
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            fout.write(data);
            fout.close();
            success = true;
        }
        catch (IOException e) {
            LogUtil.logException(e);
        }
        finally {
            PreferenceFileStore.closeStream(fout);
        }
        return success;
    }

    private byte[] download(String url) {
        byte [] data = null;
        HttpURLConnection urlConn = null;
        try {
            URL urlObj = new URL(url);
            urlConn = (HttpURLConnection)urlObj.openConnection();
            urlConn.setRequestMethod("GET");
            // Only the connect timeout is set, at 30000 ms; any IOException while connecting or
            // reading yields null.
            urlConn.setConnectTimeout(30000);
            data = readAllBytes(urlConn.getInputStream());
        }
        catch (IOException e) {
            LogUtil.logException(e);
        }

        return data;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        showBitmap(b);
    }
}
