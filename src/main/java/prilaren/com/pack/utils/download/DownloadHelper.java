/*
 * Downloads one URL per call with a shared OkHttp client and streams the body into a sibling
 * ".tmp" file, which is renamed onto the destination only once the whole body is written. The
 * listener hears ING after each buffer, then SUCCESS or FAIL, with the caller's key passed back so
 * one listener can follow several downloads. Except for an unparsable URL, every callback comes
 * from OkHttp's background threads, not the main thread.
 */
package prilaren.com.pack.utils.download;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file to a path: ING with the progress while it comes in, then SUCCESS or FAIL.
 * The file is written beside the target first, so a failed download leaves no partial file.
 */
public class DownloadHelper {

    public interface Listener {
        void onDownload(String key, long current, long total, DownloadState state);
    }

    private static final DownloadHelper instance = new DownloadHelper();
    private final OkHttpClient client = new OkHttpClient();

    public static DownloadHelper getInstance() {
        return instance;
    }

    public void download(String key, String url, String destPath, Listener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownload(key, 0, 0, DownloadState.FAIL);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.onDownload(key, 0, 0, DownloadState.FAIL);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                File target = new File(destPath);
                File temp = new File(destPath + ".tmp");
                // try-with-resources closes the response, and its body with it, on every path,
                // including the early FAIL return.
                try (Response r = response) {
                    ResponseBody body = r.body();
                    if (!r.isSuccessful() || body == null) {
                        listener.onDownload(key, 0, 0, DownloadState.FAIL);
                        return;
                    }
                    // contentLength is -1 when the server sends no length, so listeners that turn
                    // current and total into a percentage must handle a total of -1.
                    long total = body.contentLength();
                    long current = 0;
                    // The result of mkdirs is not checked; if the folder still does not exist,
                    // opening the stream throws and the download ends in FAIL.
                    if (temp.getParentFile() != null) {
                        temp.getParentFile().mkdirs();
                    }
                    try (InputStream in = body.byteStream(); OutputStream out = new java.io.FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Each read returns at most 8192 bytes. For a 20000-byte body read in full
                        // buffers, ING reports current as 8192, 16384 and then 20000.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            current += n;
                            listener.onDownload(key, current, total, DownloadState.ING);
                        }
                    }
                    // The rename happens only after the output stream is closed, so the target
                    // never holds a partial body. A failed rename goes to the same FAIL path as a
                    // read error.
                    if (!temp.renameTo(target)) {
                        throw new IOException("cannot move " + temp);
                    }
                    listener.onDownload(key, current, total, DownloadState.SUCCESS);
                } catch (IOException e) {
                    // Removes the partial temp file. FAIL always reports 0 for both counters,
                    // however much had arrived.
                    temp.delete();
                    listener.onDownload(key, 0, 0, DownloadState.FAIL);
                }
            }
        });
    }
}
