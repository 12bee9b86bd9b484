/*
 * Queues downloads on one worker thread, so they run in order and never overlap. Each job streams
 * the response into a .part file and reports whole-percent progress. On success it renames the
 * file into place; on any exception it deletes the partial file and reports failure.
 */
package com.quaronia.caller.id.screen.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches effect files over HTTP, one at a time on a background thread, to
 * CallUtils.getFilePath(url). The listener is called on that thread.
 */
public class DownloadManager {

    public interface DownloadListener {
        void onDownloadProgress(int progress);

        void onDownloadComplete();

        void onDownloadFailed();
    }

    private static DownloadManager instance;

    /**
     * Single thread: a second download waits until the first finishes.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(final String url, final DownloadListener listener) {
        executor.execute(() -> {
            File file = new File(CallUtils.getFilePath(url));
            // Written beside the target first, so a broken download never looks complete.
            File part = new File(file.getPath() + ".part");
            try {
                // Creates the call_screen folder on first use.
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // -1 when the server sends no length.
                    long total = connection.getContentLength();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // Example: with a total of 200000, after 16384 bytes this gives 8.
                            // With no length it stays 0, so progress is reported just once.
                            // Multiplying as long keeps large files from overflowing.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Reports only when the whole percent changes, so 8 KB reads of a
                            // large file do not flood the listener; last starts at -1 so that 0 is
                            // reported too.
                            if (percent != last) {
                                last = percent;
                                listener.onDownloadProgress(percent);
                            }
                        }
                    }
                } finally {
                    // In finally so the connection is released on a bad status or a read error
                    // too.
                    connection.disconnect();
                }
                if (!part.renameTo(file)) {
                    throw new IOException("rename failed: " + file);
                }
                listener.onDownloadComplete();
            } catch (Exception e) {
                part.delete();
                listener.onDownloadFailed();
            }
        });
    }
}
