/*
 * Decides whether to offer a user-research survey and opens it when one is ready. init stores the
 * context and settings and picks endpoints. It then either downloads the survey JSON or, in
 * release mode, reuses the cached copy when the CDN version string matches the stored one. After a
 * download, defaultCallback applies the time window and random sampling, and checkSurveyNeeded
 * asks the server which content to show. A matching content id sets ableToStartSurvey, persists
 * the id and notifies the start callback, and startSurveyIfAble consumes that flag to open
 * UserResearchActivity. The fields are shared between OkHttp callback threads and the main thread,
 * and init must run before any other method because it sets prefs and URLs.
 */
package com.prilaren.userresearch.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import common.net.cdn.CdnResManager;

import com.prilaren.userresearch.UserResearchActivity;
import com.prilaren.userresearch.data.model.CheckSurveyNeededRequest;
import com.prilaren.userresearch.data.model.CheckSurveyNeededResponse;
import com.prilaren.userresearch.data.model.SendSurveyAnsRequest;
import com.prilaren.userresearch.data.model.SendSurveyAnsResponse;
import com.prilaren.userresearch.data.model.SurveyContent;
import com.prilaren.userresearch.data.model.SurveyModel;
import com.prilaren.userresearch.data.model.SurveyOpenedTimesRequest;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.LocaleUtil;
import com.prilaren.utils.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton that holds the loaded survey, the server's check result and the readiness
 * flags between the download, check and launch steps.
 */
public class UserResearchManager {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile UserResearchManager instance;

    private Context appContext;
    private String appName;
    private String packageName;
    private String baseUrl;
    /**
     * Read only by getSurveyJsonUrl, to build the survey URL in test mode.
     */
    private String localServerUrl;
    private boolean testMode = false;

    private OkHttpClient httpClient;
    private SharedPreferences prefs;

    /**
     * Set by fetchSurveyJson or loadCachedSurvey; launchSurveyActivity needs both this and
     * checkResponse to be non-null.
     */
    private SurveyModel survey;
    private CheckSurveyNeededResponse checkResponse;
    private SendSurveyAnsResponse sendResponse;

    /**
     * Installed by startSurveyIfAble and fed by notifyState.
     */
    private Consumer<Integer> stateListener;
    private SurveyStateCallback startCallback;

    /**
     * Set when the server's cid matches a survey content or a cached cid is still valid; cleared
     * by startSurveyIfAble so one check launches at most one survey.
     */
    private boolean ableToStartSurvey = false;  //判定问卷是否有效
    private boolean surveyEnabled = false;      //调查是否被启用
    private boolean forceSurvey = false;
    private boolean forceOpen = false;          //是否强制打开问卷

    private String cacheDir;

    private boolean contentReady = false;

    /**
     * Runs after every survey download, successful or not, on the thread that delivers the result.
     */
    private SurveyStateCallback defaultCallback = new SurveyStateCallback() {
        @Override
        public void onResult(boolean success) {
            // The stored cid is cleared first, so a content choice saved before this download is
            // not restored from cache later, even when the download failed.
            saveSurveyCid(-1);
            if (success && survey != null) {
                long nowTime = System.currentTimeMillis();
                Random random = new Random();
                // A value from 0 to 99 compared with samplePro as a percentage: with samplePro 30,
                // randomInt 45 skips the check unless forceOpen is set, while randomInt 12
                // proceeds.
                int randomInt = random.nextInt(100);
                Logger.log("UserResearchManager","randomInt: " + randomInt + " isAbleToStartSurvey: " + ableToStartSurvey);
                if (testMode) {
                    // The window is widened by 43200000 ms (twelve hours) on each side of
                    // startTime and endTime; test mode ignores whether this sid was already
                    // answered.
                    if (nowTime > (survey.startTime - 43200000) && nowTime < (survey.endTime + 43200000) && (randomInt < survey.samplePro || forceOpen)) {
                        checkSurveyNeeded();
                    }
                }else {
                    // The boolean pref keyed by the sid is set by sendSurveyAnswer after a
                    // successful submission, so an answered survey is never checked again outside
                    // test mode.
                    if (!getPrefBoolean(Integer.toString(survey.sid), false)
                            && (nowTime > (survey.startTime - 43200000)
                            && nowTime < (survey.endTime + 43200000)
                            && (randomInt < survey.samplePro || forceOpen))) {
                        checkSurveyNeeded();
                    }
                }
            }
        }
    };

    private UserResearchManager() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Connect, read and write timeouts are each 120 seconds.
        builder.connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS);
        httpClient = builder.build();
    }

    public static UserResearchManager getInstance() {
        if (instance == null) {
            synchronized (UserResearchManager.class) {
                if (instance == null) {
                    instance = new UserResearchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the text after the last '?' in the CDN URL as the version, e.g. "x/app.json?v=3" gives
     * "v=3". A URL without '?' returns the whole URL, and one made only of '?' characters splits
     * into an empty array and gives "".
     */
    private String getLocalJsonVersion() {
        //当地文件版本号
        String localJsonVersion = CdnResManager.getInstance().getResUrl(true, "gzy/" + packageName + ".json");
        String[] split = localJsonVersion.split("\\?");
        if (split.length > 0) {
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * Resolved once and cached: external files dir when storage is mounted, else internal files
     * dir, else "".
     */
    private String getCacheDir() {
        if (cacheDir == null) {
            File diskCacheDir = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                diskCacheDir = appContext.getExternalFilesDir("");
            }
            if (diskCacheDir == null) {
                diskCacheDir = appContext.getFilesDir();
            }
            if (diskCacheDir != null) {
                cacheDir = diskCacheDir.getAbsolutePath();
            } else {
                cacheDir = "";
            }
        }
        return cacheDir;
    }

    /**
     * Holds the raw JSON of the last downloaded survey; read back by loadCachedSurveyFiles.
     */
    private String getSurveyJsonPath() {
        return getCacheDir() + "/.userresearch/survey.json";
    }

    /**
     * Holds the raw JSON of the last enabled check response, written by checkSurveyNeeded.
     */
    private String getResponseFilePath() {
        return getCacheDir() + "/.userresearch/response.json";
    }

    /**
     * Release mode uses the same CDN URL whose query part getLocalJsonVersion treats as the
     * version.
     */
    private String getSurveyJsonUrl() {
        if (testMode) {
            return localServerUrl + appName + "/gzy/" + packageName + ".json";
        } else {
            return CdnResManager.getInstance().getResUrl(true, "gzy/" + packageName + ".json");
        }
    }

    /**
     * Only baseUrl differs between debug and release; localServerUrl is the same in both branches.
     */
    private void configureUrls(boolean isDebug) {
        if (isDebug) {
            baseUrl = "http://10.17.1.11:8080/surveysys/";
            localServerUrl = "http://10.17.2.97:8090/";
        } else {
            baseUrl = "https://survey.example/service/";
            localServerUrl = "http://10.17.2.97:8090/";
        }
    }

    private void savePrefBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private boolean getPrefBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * -1 means no pending content; loadSurveyConfig only restores from cache when a real cid is
     * stored.
     */
    private void saveSurveyCid(int cid) {
        prefs.edit().putInt("surveyCid", cid).apply();
    }

    /**
     * Compared against getLocalJsonVersion in loadSurveyConfig to decide whether to download
     * again.
     */
    private void saveLocalJsonVersion(String version) {
        prefs.edit().putString("localJsonVersion", version).apply();
    }

    /**
     * Downloads and parses the survey, then reports true; network, read or parse errors report
     * false. A response with a null body reports nothing at all.
     */
    private void fetchSurveyJson(final SurveyStateCallback callback) {
        sendGetRequest(getSurveyJsonUrl(), null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("UserResearchManager", "get survey json failed");
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String json;
                    try {
                        json = response.body().string();
                    } catch (IOException e) {
                        // Routes a body read error through the same path as a network failure so
                        // the callback gets false.
                        onFailure(call, e);
                        return;
                    }
                    Logger.log("UserResearchManager", "getSurveyJson response 11111---" + System.currentTimeMillis());
                    try {
                        // survey is replaced before the callback runs, because defaultCallback
                        // reads its sid, times and samplePro.
                        survey = JsonUtil.fromJson(json, SurveyModel.class);
                        //缓存问卷文件
                        new Thread(() -> {
                            FileUtils.writeString(json, getSurveyJsonPath());
                            saveLocalJsonVersion(getLocalJsonVersion());
                        }).start();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Callbacks from OkHttp arrive on its worker threads; this posts work to the main looper
     * instead.
     */
    private void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Restores state from the cached strings on the main thread. Only the content whose id equals
     * the stored cid counts: if the survey is unanswered and inside the twelve-hour-widened
     * window, the survey becomes startable; otherwise the stored cid is cleared. No matching
     * content leaves everything unchanged.
     */
    private void loadCachedSurvey(String json, String responseContent) {
        survey = JsonUtil.fromJson(json, SurveyModel.class);
        checkResponse = JsonUtil.fromJson(responseContent, CheckSurveyNeededResponse.class);
        if (survey != null && checkResponse != null) {
            for (SurveyContent content : survey.svContents) {
                if (prefs.getInt("surveyCid", -1) != content.contentId) {
                    continue;
                }
                long nowTime = System.currentTimeMillis();
                if (!getPrefBoolean(Integer.toString(survey.sid), false) && (nowTime > (survey.startTime - 43200000) && nowTime < (survey.endTime + 43200000))) {
                    ableToStartSurvey = true;
                    if (startCallback != null) {
                        startCallback.onResult(true);
                    }
                    Logger.log("UserResearchManager", "isAbleToStartSurvey: " + true);
                    return;
                }

                saveSurveyCid(-1);
                return;
            }
        }
    }

    /**
     * File reads happen on the calling background thread; only parsing and flag updates are posted
     * to the main thread.
     */
    private void loadCachedSurveyFiles() {
        String json = FileUtils.readText(getSurveyJsonPath());
        String response = FileUtils.readText(getResponseFilePath());
        runOnMainThread(() -> loadCachedSurvey(json, response));
    }

    /**
     * Adds "?" when absent, then appends each param as "&key=value" URL-encoded, e.g. "u" with {q:
     * "a b"} becomes "u?&q=a+b". The request runs asynchronously and results arrive through
     * callback.
     */
    private void sendGetRequest(String url, Map<String, String> params, Callback callback) {
        if (!url.contains("?")) {
            url += "?";
        }
        StringBuilder urlBuilder = new StringBuilder(url);
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    urlBuilder.append("&")
                            .append(key).append("=")
                            .append(URLEncoder.encode(params.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Request request = new Request.Builder().url(urlBuilder.toString()).get().build();
        httpClient.newCall(request).enqueue(callback);
    }

    private void sendPostRequest(String url, String postJson, Callback callback) {
        // Sends the JSON string as an application/json body and enqueues the call asynchronously.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
        Request request = new Request.Builder().url(url).post(body).build();
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Asks the server whether this user should get the current survey, sending sid plus region and
     * language codes; survey must already be loaded. Failures are only logged. Readiness is
     * signalled on the OkHttp thread through startCallback.
     */
    private void checkSurveyNeeded() {
        CheckSurveyNeededRequest request = new CheckSurveyNeededRequest();
        request.sid = survey.sid;
        request.rc = LocaleUtil.getRegionCode();
        request.lc = LocaleUtil.getLanguageCode();

        sendPostRequest(baseUrl + "ans/check", JsonUtil.toJson(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("UserResearchManager", "check is survey needed failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    Logger.log("UserResearchManager"," getSurveyJson response 222---" + System.currentTimeMillis());
                    String json = response.body().string();
                    checkResponse = JsonUtil.fromJson(json, CheckSurveyNeededResponse.class);
                    if (checkResponse != null && checkResponse.data != null && survey != null) {
                        Logger.log("UserResearchManager"," checkSurveyNeededResponse.data.enabled:" + checkResponse.data.enabled);
                        //100是正常的返回码
                        if (checkResponse.resultCode == 100 && checkResponse.data.enabled) {
                            // This cached response is what loadCachedSurvey later parses into
                            // checkResponse.
                            new Thread(() -> {
                                FileUtils.writeString(json, getResponseFilePath());
                            }).start();
                            if (survey == null || survey.svContents == null) {
                                return;
                            }

                            // The first content whose id equals the returned cid wins. If none
                            // matches, the response stays cached but nothing becomes startable.
                            for (SurveyContent content : survey.svContents) {
                                if (checkResponse.data.cid == content.contentId) {
                                    contentReady = true;
                                    ableToStartSurvey = true;
                                    saveSurveyCid(content.contentId);

                                    if (startCallback != null) {
                                        startCallback.onResult(ableToStartSurvey);
                                    }
                                    Logger.log("UserResearchManager", "isAbleToStartSurvey: " + true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports true to the consumer before starting the activity; when survey or checkResponse is
     * missing it reports false and starts nothing.
     */
    private void launchSurveyActivity(Consumer consumer, Activity activity) {
        if (survey != null && checkResponse != null) {
            if (consumer != null) {
                consumer.accept(true);
            }
            activity.startActivity(new Intent(activity, UserResearchActivity.class));
        } else if (consumer != null) {
            consumer.accept(false);
        }
    }

    /**
     * Returns -1 until a check response with data exists.
     */
    public int getCheckedCid() {
        if (checkResponse != null && checkResponse.data != null) {
            return checkResponse.data.cid;
        }
        return -1;
    }

    /**
     * Must be called before any other method. Debug mode always downloads the survey JSON; release
     * mode may reuse the cache.
     */
    public void init(Context context, String appName, boolean isDebug, SurveyStateCallback callback) {
        this.appContext = context;
        this.appName = appName;
        this.testMode = isDebug;
        this.packageName = context.getPackageName();
        this.startCallback = callback;

        this.prefs = context.getSharedPreferences("UserResearchManager", Context.MODE_PRIVATE);
        configureUrls(isDebug);

        if (isDebug) {
            fetchSurveyJson(defaultCallback);
        } else {
            loadSurveyConfig(defaultCallback);
        }
    }

    /**
     * Downloads when the CDN version is empty or differs from the stored one, e.g. stored "v=3"
     * and CDN "v=4". Otherwise the cache is reloaded on a background thread only if a cid was
     * saved; that path bypasses defaultCallback and signals startCallback directly.
     */
    private void loadSurveyConfig(SurveyStateCallback callback) {
        String localJsonVersion = getLocalJsonVersion();
        Boolean localJsonChanged = TextUtils.isEmpty(localJsonVersion) || !localJsonVersion.equals(prefs.getString("localJsonVersion", ""));
        if (localJsonChanged) {
            fetchSurveyJson(callback);
        } else {
            Logger.log("UserResearchManager", "useLocalSurveyJson");
            if (prefs.getInt("surveyCid", -1) != -1) {
                contentReady = true;
                Logger.log("UserResearchManager","LocalSurveyJson cid available");
                new Thread(this::loadCachedSurveyFiles).start();
            }
        }
    }

    public void setSurveyEnabled(boolean enabled) {
        this.surveyEnabled = enabled;
    }

    /**
     * forceOpen lets defaultCallback skip the random sampling.
     */
    public void setForceSurvey(boolean forceSurvey) {
        this.forceSurvey = forceSurvey;
        this.forceOpen = forceSurvey;
    }

    public boolean getSurveyEnabled() {
        return surveyEnabled;
    }

    public boolean getAbleToStartSurvey() {
        return ableToStartSurvey;
    }

    /**
     * Sends 2 when finished and 1 otherwise; nothing happens until startSurveyIfAble has installed
     * a listener.
     */
    public void notifyState(boolean finished) {
        if (stateListener != null) {
            stateListener.accept(finished ? 2 : 1);
        }
    }

    /**
     * Always downloads again and reruns defaultCallback, which clears the stored cid.
     */
    public void reloadSurveyJson() {
        fetchSurveyJson(defaultCallback);
    }

    /**
     * Consumes readiness: the flags and stored cid are cleared before the launch is posted, so a
     * second call returns false until a new check succeeds. stateConsumer is installed only when a
     * survey is startable.
     */
    public void startSurveyIfAble(Activity activity, Consumer<Boolean> consumer, Consumer<Integer> stateConsumer) {
        if (ableToStartSurvey) {
            stateListener = stateConsumer;

            ableToStartSurvey = false;
            contentReady = false;
            saveSurveyCid(-1);
            runOnMainThread(() -> launchSurveyActivity(consumer, activity));
        } else {
            if (consumer != null) {
                consumer.accept(false);
            }
            Logger.log("UserResearch", "no survey available...");
        }
    }

    /**
     * Linear search by contentId, returning null when nothing matches; survey must already be
     * loaded.
     */
    public SurveyContent getSurveyContent(int cid) {
        for (SurveyContent content : survey.svContents) {
            if (cid == content.contentId) {
                return content;
            }
        }
        return null;
    }

    /**
     * Returns -1 until a check response with data exists.
     */
    public int getCheckedSid() {
        if (checkResponse != null && checkResponse.data != null) {
            return checkResponse.data.sid;
        }
        return -1;
    }

    /**
     * Success requires resultCode 100 and data equal to 1; then the sid is marked answered in
     * prefs before the callback. Every outcome is delivered on the main thread, but a null body
     * delivers none.
     */
    public void sendSurveyAnswer(SendSurveyAnsRequest request, UserResearchActivity.SendAnswerCallback callback) {
        sendPostRequest(baseUrl + "ans/send", JsonUtil.toJson(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.log("UserResearchManager", "send survey answer failed");
                runOnMainThread(() -> callback.onResult(false));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String json;
                    try {
                        json = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    sendResponse = JsonUtil.fromJson(json, SendSurveyAnsResponse.class);
                    if (sendResponse != null) {
                        //100是正常的返回码
                        if (sendResponse.resultCode == 100 && sendResponse.data == 1) {
                            savePrefBoolean(Integer.toString(survey.sid), true);
                            runOnMainThread(() -> {
                                callback.onResult(true);
                            });
                        } else {
                            runOnMainThread(() -> callback.onResult(false));
                        }
                    } else {
                        runOnMainThread(() -> callback.onResult(false));
                    }
                }
            }
        });
    }

    /**
     * Fire-and-forget: sends the current sid and the checked cid (-1 if there was no check), and
     * ignores both the response and any failure.
     */
    public void reportSurveyOpened() {
        SurveyOpenedTimesRequest request = new SurveyOpenedTimesRequest();
        request.sid = survey.sid;
        request.cid = getCheckedCid();

        sendPostRequest(baseUrl + "ans/oc/m", JsonUtil.toJson(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
            }
        });
    }

    /**
     * onResult may run on an OkHttp thread or on the main thread, depending on which step calls
     * it.
     */
    public interface SurveyStateCallback {
        void onResult(boolean success);
    }
}
