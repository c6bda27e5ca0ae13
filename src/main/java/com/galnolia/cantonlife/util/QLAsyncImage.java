/*
 * Loads bitmaps for URLs off the UI thread and hands each result to an ImageCallback on the
 * activity's UI thread. A lookup checks the in-memory map of soft references first. On a miss, a
 * pooled task decodes the file under cache/images named by MD5.encode of the URL bytes, and
 * downloads it only when the captured load type is 2. release() increments a generation counter,
 * clears the map and stops the pool. Tasks carry the generation they were submitted under, so work
 * that finishes after a release neither fills the cache nor reaches its callback.
 */
package com.galnolia.cantonlife.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载图片：内存缓存 -> 磁盘缓存（cache/images，文件名为地址的 MD5） -> 网络下载。
 * 回调总在 UI 线程。
 */
public class QLAsyncImage {

    /**
     * Gets the bitmap, or null when the URL is null, the file cannot be decoded or the download
     * fails, together with the URL that was asked for.
     */
    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    /** 2：缓存没有时从网络下载；3：只读缓存（列表滑动时） */
    private int loadType = 2;
    private final Activity activity;
    private final File cacheDir;
    /**
     * Keyed by URL. The garbage collector may clear a soft reference under memory pressure, and a
     * cleared entry is then treated as a miss.
     */
    private final Map<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<>();
    /**
     * Created lazily by getExecutor() and dropped by release(), so a load after release() starts a
     * new pool.
     */
    private ExecutorService executor;
    /** release() 之后，之前提交的任务不再回调 */
    private volatile int generation;

    /**
     * The activity supplies both the cache directory and the UI thread that post() runs callbacks
     * on.
     */
    public QLAsyncImage(Activity activity) {
        this.activity = activity;
        this.cacheDir = new File(activity.getCacheDir(), "images");
    }

    /**
     * 某个图片地址在磁盘缓存中的文件
     */
    public static File getCacheFile(Context context, String url) {
        // Uses the same directory and name rule as loadFromDisk() and download(), so callers can
        // locate a downloaded image; the file may not exist yet.
        return new File(new File(context.getCacheDir(), "images"), MD5.encode(url.getBytes()));
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void loadImage(final String url, final ImageCallback callback) {
        if (url == null) {
            // A null URL skips both caches and still gets a callback, with a null bitmap.
            post(null, url, callback, generation);
            return;
        }
        SoftReference<Bitmap> ref = memoryCache.get(url);
        // The entry may exist while its bitmap has been collected; both cases fall through to the
        // disk and network path.
        Bitmap cached = ref == null ? null : ref.get();
        if (cached != null) {
            // Activity.runOnUiThread runs at once when called on the UI thread, so a memory hit
            // from the UI thread calls back before loadImage returns.
            post(cached, url, callback, generation);
            return;
        }
        // Captured at submission, so a later setLoadType() or release() does not change what this
        // queued task does or whether it may report.
        final int type = loadType;
        final int gen = generation;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadFromDisk(url);
                // Any type other than 2 stops after the disk lookup, and the callback then gets
                // null.
                if (bitmap == null && type == 2) {
                    bitmap = download(url);
                }
                // After a release() the bitmap is not cached, so the map cleared by release()
                // stays empty.
                if (bitmap != null && gen == generation) {
                    memoryCache.put(url, new SoftReference<>(bitmap));
                }
                post(bitmap, url, callback, gen);
            }
        });
    }

    public void release() {
        // Incremented before the pool is stopped, so tasks that still complete see a stale
        // generation and stay silent. shutdownNow() interrupts running tasks.
        generation++;
        memoryCache.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Synchronized so concurrent first calls build only one pool: three daemon threads, which do
     * not keep the process alive.
     */
    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "QLAsyncImage");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    private Bitmap loadFromDisk(String url) {
        // Same name rule as getCacheFile(), so files written by download() are found here.
        File file = new File(cacheDir, MD5.encode(url.getBytes()));
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // An undecodable file is removed. With load type 2, the same task then downloads the
            // image again.
            file.delete();
        }
        return bitmap;
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        File tmp = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read give up after 10 seconds, and the exception path then
            // returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e("图片下载失败", url + " " + conn.getResponseCode());
                return null;
            }
            cacheDir.mkdirs();
            File file = new File(cacheDir, MD5.encode(url.getBytes()));
            // The body is written to a .tmp sibling and renamed afterwards, so the final name only
            // ever holds a complete download.
            tmp = new File(cacheDir, file.getName() + ".tmp");
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            } finally {
                os.close();
                is.close();
            }
            if (!tmp.renameTo(file)) {
                return null;
            }
            // The bitmap is decoded from the saved file, not the stream. If decoding fails,
            // loadFromDisk deletes the file and null comes back.
            return loadFromDisk(url);
        } catch (Exception e) {
            LogUtils.e("图片下载失败", url + " " + e.getMessage());
            return null;
        } finally {
            // Removes a .tmp left by a failed write or a failed rename. After a successful rename
            // it no longer exists.
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(final Bitmap bitmap, final String url, final ImageCallback callback, final int gen) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, so results submitted before a release(), and null
                // callbacks, are dropped.
                if (gen == generation && callback != null) {
                    callback.imageLoaded(bitmap, url);
                }
            }
        });
    }
}
