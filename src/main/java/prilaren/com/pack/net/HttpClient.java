/*
 * Fetches a URL asynchronously and reports either a result or a ResponseBean failure;
 * requestEntity stacks JSON parsing on top of requestString, so both share one failure path. All
 * requests go through a single shared OkHttpClient.
 */
package prilaren.com.pack.net;

import androidx.annotation.NonNull;

import com.common.utils.json.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import prilaren.com.pack.http.resposeBean.ResponseBean;

/**
 * GET requests for texts and JSON entities. Callbacks run on OkHttp's thread.
 */
public class HttpClient {

    /**
     * One client for all calls, so they share its connection pool and threads rather than each
     * building new ones.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Exactly one of the two methods is called per request.
     */
    public interface Callback<T> {
        void onFailure(ResponseBean response);

        void onSuccess(T result);
    }

    public static void requestString(String url, Callback<String> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Transport failures such as no connection or a timeout have no HTTP status, so -1
                // stands for them; the message may be null.
                callback.onFailure(new ResponseBean(-1, e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the response on every path, which frees the connection
                // even when the body is never read.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        String body;
                        try {
                            // The body can be read only once; a read that fails midway is reported
                            // as a -1 failure rather than thrown to OkHttp.
                            body = r.body().string();
                        } catch (IOException e) {
                            callback.onFailure(new ResponseBean(-1, e.getMessage()));
                            return;
                        }
                        // Called outside the try, so an exception thrown by the caller's onSuccess
                        // is not turned into onFailure.
                        callback.onSuccess(body);
                    } else {
                        // A non-2xx answer passes its status code and reason phrase, for example
                        // 404 with its message; the body is dropped.
                        callback.onFailure(new ResponseBean(r.code(), r.message()));
                    }
                }
            }
        });
    }

    public static <T> void requestEntity(String url, TypeReference<T> type, Callback<T> callback) {
        requestString(url, new Callback<String>() {
            @Override
            public void onFailure(ResponseBean response) {
                // Network and HTTP failures pass through unchanged.
                callback.onFailure(response);
            }

            @Override
            public void onSuccess(String result) {
                T entity;
                try {
                    // Parse errors arrive as IOException and become a -1 failure carrying the
                    // parser's message.
                    entity = JsonUtils.readFromString(result, type);
                } catch (IOException e) {
                    callback.onFailure(new ResponseBean(-1, e.getMessage()));
                    return;
                }
                // Outside the try for the same reason as in requestString.
                callback.onSuccess(entity);
            }
        });
    }
}
