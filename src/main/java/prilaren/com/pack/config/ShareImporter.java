/*
 * Imports shared mockup designs from a share key on the clipboard, and uploads designs to get
 * share links. An import is a chain of asynchronous steps. First the key is posted to the server
 * and the returned ShareInfo is wrapped in a ShareTemplate. Its zip is then reused or downloaded
 * and unzipped, and a "normal" template also looks up and downloads its TemplateProject. Finally
 * each referenced background, graphic, symbol, font and filter is gathered into a list and fetched
 * one at a time, with one ShareCallback passed through every step while the singleton's importing
 * and cancelled flags gate the steps.
 */
package prilaren.com.pack.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import common.base.share.ShareIntentBuilder;
import com.common.utils.json.JsonUtils;

import com.accordion.mockup.R;
import com.prilaren.vavcomposition.utils.entity.AreaF;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.filters.FilterGroup;
import prilaren.com.pack.bean.share.DesignInfoReq;
import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareProject;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.bean.share.spbean.SPAttachment;
import prilaren.com.pack.bean.share.spbean.SPDesign;
import prilaren.com.pack.bean.share.spbean.SPLocation;
import prilaren.com.pack.bean.share.spbean.SPPictureBoxInfo;
import prilaren.com.pack.bean.share.spbean.SPWidgetInfo;
import prilaren.com.pack.bean.template.CustomTemplate;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.dialog.common.MessageDialog;
import prilaren.com.pack.dialog.common.ProgressDialog;
import prilaren.com.pack.net.NetworkHelper;
import prilaren.com.pack.utils.ClipboardUtils;
import prilaren.com.pack.utils.ThreadUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.utils.download.errorfeedback.PostMan;

import org.json.JSONObject;

import com.prilaren.utils.Logger;

public class ShareImporter {
    /**
     * 外部导入功能是否启用
     */
    public static boolean enabled = false;

    /**
     * Single shared instance; the import flags below live on it, so every import path must go
     * through getInstance to see the same state.
     */
    private static final ShareImporter INSTANCE = new ShareImporter();
    /**
     * True from the moment importShareProject starts loading until its wrapper callback sees
     * success, failure, cancel or an expired link. While true, a new clipboard import is ignored
     * and cancelImport is allowed to set cancelled.
     */
    private boolean importing = false;
    /**
     * Set by cancelImport and polled at the start of fetchShareProject, downloadTemplate,
     * downloadTemplateProject and downloadShareProjectResources, and before each item in
     * downloadResourceAt. The first check that sees it reports onCancel, and the import wrapper's
     * terminal callbacks clear it again.
     */
    private boolean cancelled = false;
    /**
     * Read by isDownloaded; a key with no entry counts as not downloaded.
     */
    public final Map<String, Boolean> downloadFlags = new HashMap<>();

    private ShareImporter() {
    }

    /**
     * One instance is handed through every import step. The outcome arrives through onFailed,
     * onSuccess or onCancel, while an expired link stops after onInfoReceived with none of them.
     */
    public interface ShareCallback {
        /**
         * 请求到数据
         */
        void onInfoReceived(ShareInfo info);

        /**
         * 加载失败，如网络失败、反序列化失败
         */
        void onFailed();

        /**
         * 加载成功
         */
        void onSuccess(ShareTemplate shareTemplate);

        /**
         * @param step 0：请求 url 阶段进度，进度可能无意义，会一直显示 0
         *              1：下载 zip
         *              2：下载模板工程文件
         */
        void onProgress(int step, float progress);

        /**
         * 用户取消：点击取消按钮或调用 cancelImport 方法
         */
        void onCancel();

    }

    /**
     * onUploaded receives the shareLink and shareKey from the server's data object, and is reached
     * only when both are non-empty.
     */
    public interface UploadCallback {
        void onUploaded(String link, String key);

        void onUploadFailed();
    }

    /**
     * One resource a shared design depends on. type is one of "symbol", "graphics", "background",
     * "text" or "filter" and selects how downloadResourceAt fetches it. textFontItem and
     * filterItem stay null until bindTextFonts or bindFilters finds a config entry with the same
     * name.
     */
    private static class ResourceItem {
        public String type;
        public String name;
        public TextFontItem textFontItem;
        public Filter filterItem;

        public ResourceItem(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    public static ShareImporter getInstance() {
        return INSTANCE;
    }

    /**
     * Base address with a trailing slash; request paths are appended directly, as
     * fetchShareProject and uploadDesign do.
     */
    public static String getServerUrl() {
        return "https://share-server.example/";
    }

    /**
     * Copies the text to the clipboard and opens a plain-text share chooser titled with the link
     * string; null or empty text does nothing.
     */
    public static void shareText(Activity activity, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardUtils.copyToClipboard(text);
        ShareIntentBuilder builder = new ShareIntentBuilder(activity);
        builder.setType("text/plain")
                .setText(text)
                .setChooserTitle(activity.getString(R.string.mockitup_link))
                .startChooser();
    }

    /**
     * 绑定滤镜
     */
    private void bindFilters(List<ResourceItem> resourceItemList, ShareTemplate template, Runnable callback) {
        // Matching runs inside the ConfigManager callback, so the continuation is only run from
        // there, after the filter groups are available.
        ConfigManager.getInstance().getFilterGroups(data -> {
            // Cleared first so binding the same template again does not pile up duplicate filters.
            template.filterItemList.clear();
            // 将所有滤镜放到一个 list
            List<Filter> filterList = new ArrayList<>();
            for (FilterGroup group : data) {
                // Null groups and groups without filters are skipped when flattening.
                if (group != null && group.filters != null && !group.filters.isEmpty()) {
                    filterList.addAll(group.filters);
                }
            }
            for (ResourceItem item : resourceItemList) {
                if ("filter".equals(item.type)) {
                    for (Filter filterItem : filterList) {
                        // Matching is by exact name. Every filter with that name is added to the
                        // template, and item.filterItem ends as the last match. An item with no
                        // match keeps a null filterItem, which downloadResourceAt then skips.
                        if (filterItem.name.equals(item.name)) {
                            template.filterItemList.add(filterItem);
                            item.filterItem = filterItem;
                        }
                    }
                }
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    private void collectAttachmentResources(
            List<ResourceItem> resourceItemList,
            ShareTemplate template,
            List<SPAttachment> attachments
    ) {
        // Icons become symbols, text attachments add their font, and design attachments recurse
        // into that design's project.json. Independently of type, a filter name or material name
        // in the attribute adds a filter or background item. A null or empty list adds nothing.
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (SPAttachment attachment : attachments) {
            if (attachment == null) {
                continue;
            }

            // attachment type
            if ("icon".equals(attachment.type)) {
                resourceItemList.add(new ResourceItem("symbol", attachment.imageName));
            } else if ("text".equals(attachment.type)) {
                if (attachment.attribute != null && !TextUtils.isEmpty(attachment.attribute.fontName)) {
                    resourceItemList.add(new ResourceItem("text", attachment.attribute.fontName));
                }
            } else if ("design".equals(attachment.type)) {
                // Mutually recursive with collectDesignResources, so designs nested inside designs
                // are walked to any depth.
                collectDesignResources(resourceItemList, template, attachment.designId);
            }

            // attribute
            if (attachment.attribute != null) {
                // 滤镜
                if (attachment.attribute.filterModel != null && !TextUtils.isEmpty(attachment.attribute.filterModel.name)) {
                    resourceItemList.add(new ResourceItem("filter", attachment.attribute.filterModel.name));
                }
                if(!TextUtils.isEmpty(attachment.attribute.materialName)) {
                    resourceItemList.add(new ResourceItem("background", attachment.attribute.materialName));
                }
            }
        }
    }

    private void collectDesignResources(
            List<ResourceItem> resourceItemList,
            ShareTemplate template,
            int designId
    ) {
        // -1 marks an attachment or picture box with no design, so nothing is read.
        if (designId == -1) {
            return;
        }
        try {
            String designIdDir = template.getDesignDirPath(designId);
            // Each design keeps its description in project.json under the template's directory for
            // that design id.
            File designFile = new File(designIdDir + "/project.json");
            SPDesign spDesign = JsonUtils.readFromFile(designFile, SPDesign.class);
            if (spDesign == null) {
                return;
            }
            // Transparent backgrounds need no material, so only non-transparent ones with a name
            // are queued.
            if (spDesign.background != null && !spDesign.background.isTrans && !TextUtils.isEmpty(spDesign.background.materialName)) {
                resourceItemList.add(new ResourceItem("background", spDesign.background.materialName));
            }
            collectAttachmentResources(resourceItemList, template, spDesign.attachments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindTextFonts(List<ResourceItem> resourceItemList, ShareTemplate template, Runnable callback) {
        // Same pattern as bindFilters, but items of type "text" are matched against the configured
        // fonts by exact name. Unmatched fonts keep a null textFontItem and are later skipped
        // rather than failing the import.
        ConfigManager.getInstance().getTextFonts(data -> {
            template.textFontItemList.clear();
            for (ResourceItem item : resourceItemList) {
                if ("text".equals(item.type)) {
                    for (TextFontItem textFontItem : data) {
                        if (textFontItem.name.equals(item.name)) {
                            template.textFontItemList.add(textFontItem);
                            item.textFontItem = textFontItem;
                        }
                    }
                }
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    // ===== 导出 =====
    public static SPLocation toSpLocation(@NonNull AreaF area, float contentWidth, float contentHeight) {
        // Turns an absolute area into fractions of the content size so it can be placed on content
        // of another size. For example, a center x of 300 in 600-wide content gives centerX 0.5,
        // and a width of 150 gives 0.25. The angle is copied unscaled, and a zero content size
        // gives Infinity or NaN fractions.
        SPLocation location = new SPLocation();
        location.centerX = area.cx() / contentWidth;
        location.centerY = area.cy() / contentHeight;
        location.width = area.w() / contentWidth;
        location.height = area.h() / contentHeight;
        location.angle = area.r();
        return location;
    }

    /**
     * Only still, non-custom designs can be shared: animated projects and projects whose template
     * is a CustomTemplate return false.
     */
    public static boolean isShareable(Project info) {
        return !info.isAnimated && !(info.template instanceof CustomTemplate);
    }

    // ==== 导入资源文件 =======


    private void attachFiltersAndDownload(
            List<ResourceItem> resourceItemList,
            ShareTemplate template,
            ShareCallback callback
    ) {
        // Runs after fonts are bound: it binds filters next and only then starts the sequential
        // download. That way every text and filter item already has its config entry when
        // downloadResourceAt reaches it.
        bindFilters(resourceItemList, template,
                () -> downloadTemplateResources(resourceItemList, callback, template));
    }

    private void downloadTemplateResources(List<ResourceItem> resourceItemList,
                                           ShareCallback callback, ShareTemplate template) {
        // Starts the chain at index 0 with an adapter. downloadResourceAt ends with
        // onSuccess(null), and the adapter swaps that null for the template the caller expects.
        // Info and progress from the chain are dropped.
        downloadResourceAt(resourceItemList, 0, new ShareCallback() {
            @Override
            public void onInfoReceived(ShareInfo info) {
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }

            @Override
            public void onSuccess(ShareTemplate shareTemplate) {
                callback.onSuccess(template);
            }

            @Override
            public void onProgress(int step, float progress) {
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private void onTemplateProjectFetched(
            ShareTemplate template,
            ShareCallback callback,
            TemplateProject project
    ) {
        // Stores the project on the template before downloading it, so the success handler can
        // reach it through the template.
        template.templateProject = project;
        downloadTemplateProject(project, template, callback);
    }

    private void onTemplateProjectResolved(
            ShareTemplate template,
            ShareCallback callback,
            TemplateProject project
    ) {
        // Same steps as onTemplateProjectFetched; this one is reached after a fresh zip download
        // rather than from a cached zip.
        template.templateProject = project;
        downloadTemplateProject(project, template, callback);
    }

    private void onTemplateZipDownloaded(
            ShareTemplate template,
            ShareInfo info,
            ShareCallback callback,
            String key,
            long progress,
            long current,
            DownloadState state
    ) {
        // A finished zip must still unzip. Only then is the template marked SUCCESS, so a later
        // downloadTemplate call on the same template returns it at once.
        if (state == DownloadState.SUCCESS) {
            if (template.unZipFile()) {
                template.downloadState = DownloadState.SUCCESS;
                // Only the "normal" template type depends on a template project that must be
                // looked up and downloaded; other types are complete after unzipping.
                if (info.designInfo.templateType.equals("normal")) {
                    // 查询模版
                    ConfigManager.getInstance().findTemplateById(info.designInfo.templateId, project ->
                            onTemplateProjectResolved(template, callback, project));
                } else {
                    callback.onSuccess(template);
                }
            } else {
                callback.onFailed();
            }
        } else if (state == DownloadState.FAIL) {
            callback.onFailed();
        } else if (state == DownloadState.ING) {
            // Step 1 is the share zip. The fraction is the ratio of the two values the helper
            // reports, so 512 and 1024 give 0.5; a zero second value gives Infinity or NaN, not an
            // exception.
            callback.onProgress(1, 1f * progress / current);
        }
    }

    private void onProjectZipDownloaded(
            TemplateProject project,
            ShareTemplate template,
            ShareCallback callback,
            String key,
            long progress,
            long current,
            DownloadState state
    ) {
        // Once the template project unzips, the share's own resources are collected and downloaded
        // next.
        if (state == DownloadState.SUCCESS) {
            if (project.unZipFile()) {
                project.downloadState = DownloadState.SUCCESS;
                downloadShareProjectResources(template, callback);
            } else {
                project.downloadState = DownloadState.FAIL;
                callback.onFailed();
            }
        } else if (state == DownloadState.FAIL) {
            project.downloadState = DownloadState.FAIL;
            callback.onFailed();
        } else {
            // Every state other than SUCCESS and FAIL is treated as in progress and reported as
            // step 2.
            project.downloadState = DownloadState.ING;
            callback.onProgress(2, 1f * progress / current);
        }
    }

    private void onSymbolDownloaded(
            List<ResourceItem> resourceItemList,
            int currentIndex,
            ShareCallback callback,
            String key,
            long progress,
            long current,
            DownloadState state
    ) {
        // A finished symbol advances to the next item, while a failure aborts the whole import.
        // Other states, such as progress, are ignored.
        if (state == DownloadState.SUCCESS) {
            downloadResourceAt(resourceItemList, currentIndex + 1, callback);
        } else if (state == DownloadState.FAIL) {
            callback.onFailed();
        }
    }

    private void onImageDownloaded(
            List<ResourceItem> resourceItemList,
            int currentIndex,
            ShareCallback callback,
            String key,
            long progress,
            long current,
            DownloadState state
    ) {
        // Same rule as symbols: backgrounds and graphics are required, so a failure aborts the
        // import.
        if (state == DownloadState.SUCCESS) {
            downloadResourceAt(resourceItemList, currentIndex + 1, callback);
        } else if (state == DownloadState.FAIL) {
            callback.onFailed();
        }
    }

    private void onTextFontDownloaded(
            List<ResourceItem> resourceItemList,
            int currentIndex,
            ShareCallback callback,
            DownloadState state
    ) {
        // Fonts are optional: success and failure both advance to the next item, so a font that
        // cannot be fetched never fails the import.
        if (state == DownloadState.SUCCESS || state == DownloadState.FAIL) {
            downloadResourceAt(resourceItemList, currentIndex + 1, callback);
        }
    }

    private void onFilterDownloaded(
            List<ResourceItem> resourceItemList,
            int currentIndex,
            ShareCallback callback,
            DownloadState state
    ) {
        // Filters are optional too: either finished state moves on to the next item.
        if (state == DownloadState.SUCCESS || state == DownloadState.FAIL) {
            downloadResourceAt(resourceItemList, currentIndex + 1, callback);
        }
    }

    /**
     * Walks resourceItemList by recursion. Each branch either finds the resource present and calls
     * itself with index + 1 at once, or starts a download whose callback does so. Passing the end
     * reports onSuccess(null); with three items already on disk, indices 0, 1 and 2 recurse at
     * once and index 3 reports success.
     */
    private void downloadResourceAt(@NonNull List<ResourceItem> resourceItemList, int index, @NonNull ShareCallback callback) {
        // Checked before every item, so a cancel takes effect between downloads, not in the middle
        // of one.
        if (cancelled) {
            callback.onCancel();
            return;
        }
        // An empty list reaches here with index 0 and succeeds immediately.
        if (index < 0 || index >= resourceItemList.size()) {
            callback.onSuccess(null);
            return;
        }
        ResourceItem item = resourceItemList.get(index);

        if ("symbol".equals(item.type)) {
            // An existing file at the target path counts as downloaded, so a symbol saved earlier
            // is not fetched again.
            if (new File(Symbol.getImagePath(item.name)).exists()) {
                downloadResourceAt(resourceItemList, index + 1, callback);
            } else {
                // The item name serves as download key and is also used to build the URL and the
                // target path.
                DownloadHelper.getInstance().download(item.name, Symbol.getImageUrl(item.name), Symbol.getImagePath(item.name),
                        (key, progress, current, state) -> onSymbolDownloaded(resourceItemList, index, callback, key, progress, current, state));
            }
        } else if ("graphics".equals(item.type) || "background".equals(item.type)) {
            if (new File(ImageSource.getImagePath(item.name)).exists()) {
                downloadResourceAt(resourceItemList, index + 1, callback);
            } else {
                DownloadHelper.getInstance().download(item.name, ImageSource.getImageUrl(item.name), ImageSource.getImagePath(item.name),
                        (key, progress, current, state) -> onImageDownloaded(resourceItemList, index, callback, key, progress, current, state));
            }
        } else if ("text".equals(item.type)) {
            // A font name with no config match cannot be downloaded and is skipped.
            if (item.textFontItem == null) {
                downloadResourceAt(resourceItemList, index + 1, callback);
            } else {
                // Refreshes the font's download state before it is read, so the check below sees
                // its current value.
                item.textFontItem.updateDownloadState();
                if (item.textFontItem.downloadState == DownloadState.SUCCESS) {
                    downloadResourceAt(resourceItemList, index + 1, callback);
                } else {
                    item.textFontItem.downloadText(state -> onTextFontDownloaded(resourceItemList, index, callback, state));
                }
            }
        } else if ("filter".equals(item.type)) {
            if (item.filterItem == null) {
                downloadResourceAt(resourceItemList, index + 1, callback);
            } else {
                item.filterItem.updateDownloadState();

                if (item.filterItem.downloadState == DownloadState.SUCCESS) {
                    downloadResourceAt(resourceItemList, index + 1, callback);
                } else {
                    item.filterItem.download(state -> onFilterDownloaded(resourceItemList, index, callback, state));
                }
            }
        } else {
            // Unknown types are skipped.
            downloadResourceAt(resourceItemList, index + 1, callback);
        }
    }

    /* =============================
     * 导入：从分享链接
     * =============================
     */

    public void importShareProjectOnView(Context context, View view, ShareCallback callback, Runnable onImporting) {
        // View.post runs the import on the UI thread, where importShareProject creates and shows
        // its dialogs.
        view.post(() -> {
            importShareProject(context, onImporting, callback);
        });
    }

    /**
     * cancelImport only sets the flag, so the dialog closes right away while the running step
     * reports onCancel at its next check.
     */
    private void onImportLoadingCancel(BaseDialog dialog) {
        //导入文件加载取消
        EventTracker.track("外部导入文件_loading弹窗_取消");
        cancelImport();
        dialog.dismiss();
    }

    private void importShareProject(Context context, Runnable onImporting, ShareCallback callback) {
        // 读取剪贴板：shareKey
        String content = ClipboardUtils.getClipboardText();
        // Only clipboard text starting with the share prefix starts an import; anything else
        // leaves the clipboard untouched. The prefix "mockup_design_shareid:" is 22 characters, so
        // substring(22) leaves only the key. The clipboard is cleared before the network and busy
        // checks, so the key is used up even when those checks stop the import.
        if (TextUtils.isEmpty(content) || !content.startsWith("mockup_design_shareid:")) {
            return;
        }
        // 清空剪贴板
        ClipboardUtils.clearClipboard();

        // 去掉前缀
        String shareKey = content.substring(22);

        // 开始加载
        if (!NetworkHelper.instance.isNetworkAvailable()) {
            // 没有网络，相关提示
            new MessageDialog(context).setMessage(context.getString(R.string.Network_connection_failed)).show();
            return;
        }
        // Ignored while another import runs; this clipboard key has already been cleared above.
        if (importing) {
            // 正在加载不能进行二次加载
            return;
        }
        // onImporting runs only once an import actually starts, after every early exit.
        if (onImporting != null) {
            onImporting.run();
        }
        importing = true;

        // The dialog's cancel button routes to onImportLoadingCancel.
        ProgressDialog progressDialog = new ProgressDialog(context)
                .setCancelCallback(this::onImportLoadingCancel);
        progressDialog.show();
        EventTracker.track("外部导入文件_loading弹窗");

        // The wrapper owns the shared flags: each terminal path resets importing and cancelled so
        // the next import can start. Dialog work goes through ThreadUtils.runOnUiThread, so it
        // runs on the UI thread whatever thread delivers the callback.
        ShareImporter.getInstance().fetchShareProject(shareKey, new ShareCallback() {
            @Override
            public void onInfoReceived(ShareInfo info) {
                if (info != null) {
                    // An expired link gets no further callback from fetchShareProject, so the
                    // flags must be reset here or importing would stay true and block later
                    // imports.
                    if (info.urlExpired) {
                        // 链接已过期，重置导入状态
                        importing = false;
                        cancelled = false;

                        ThreadUtils.runOnUiThread(() -> {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // 分享链接已过期提示
                            new MessageDialog(context).setMessage(context.getString(R.string.import_share_project_expired_hint)).show();
                        });
                    } else if (info.designInfo != null) {
                        // Shows the design's preview image in the loading dialog while the
                        // download runs.
                        ThreadUtils.runOnUiThread(() -> progressDialog.setPreviewImage(info.designInfo.previewImage));
                    }
                }
                if (callback != null) {
                    callback.onInfoReceived(info);
                }
            }

            @Override
            public void onFailed() {
                importing = false;
                cancelled = false;

                ThreadUtils.runOnUiThread(() -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new MessageDialog(context).setMessage(context.getString(R.string.import_share_project_failed_hint)).show();
                    EventTracker.track("外部导入文件_不支持弹窗");
                });
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onSuccess(ShareTemplate shareTemplate) {
                importing = false;
                cancelled = false;

                EventTracker.track("外部导入文件_成功导入");
                ThreadUtils.runOnUiThread(() -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.setProgress(1f);
                        progressDialog.dismiss();
                    }
                });
                if (callback != null) {
                    callback.onSuccess(shareTemplate);
                }
            }

            @Override
            public void onProgress(int step, float progress) {
                // Only step 1, the share zip, moves the dialog's bar; steps 0 and 2 are only
                // forwarded.
                if (step == 1) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.setProgress(progress);
                        }
                    });
                }
                if (callback != null) {
                    callback.onProgress(step, progress);
                }
            }

            @Override
            public void onCancel() {
                // Resets the flags so a later clipboard import can start again.
                importing = false;
                cancelled = false;
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    // ===== 网络请求 & 下载 =====


    /**
     * 上传 design 文件与信息，成功后回调分享链接与分享 key
     *
     * @param info     design 信息
     * @param filePath design 文件本地路径
     * @param callback 上传结果回调
     */
    public void uploadDesign(DesignInfoReq info, String filePath, UploadCallback callback) {
        // A missing path or file fails at once, before any network call.
        if (TextUtils.isEmpty(filePath)) {
            callback.onUploadFailed();
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            callback.onUploadFailed();
            return;
        }

        // Sends the design info and file to the upload endpoint; a network error or a non-2xx
        // status reports onUploadFailed.
        PostMan.getInstance().uploadFile(getServerUrl(), "mockup/api/design/file/upload", info, file, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onUploadFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful()) {
                    callback.onUploadFailed();
                    return;
                }
                if (response.body() != null) {
                    try {
                        JSONObject responseObj = new JSONObject(response.body().string());
                        // Success needs resultCode 100 and a data field, and data is itself a JSON
                        // string holding shareLink and shareKey. Any missing part falls through to
                        // onUploadFailed below, and a parse error is caught and ends the same way.
                        if (responseObj.has("resultCode") && responseObj.getInt("resultCode") == 100 && responseObj.has("data")) {
                            String dataStr = responseObj.getString("data");
                            if (!TextUtils.isEmpty(dataStr)) {
                                JSONObject dataObj = new JSONObject(dataStr);
                                String shareLink = dataObj.has("shareLink") ? dataObj.getString("shareLink") : null;
                                String shareKey = dataObj.has("shareKey") ? dataObj.getString("shareKey") : null;
                                if (!TextUtils.isEmpty(shareLink) && !TextUtils.isEmpty(shareKey)) {
                                    callback.onUploaded(shareLink, shareKey);
                                    return;
                                }
                            }
                        }
                        callback.onUploadFailed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onUploadFailed();
                    }
                }
            }
        });
    }

    /**
     * Only sets a flag: nothing in flight is aborted, and the cancel is seen at the pipeline's
     * next cancelled check. With no import running it does nothing, so a stray call cannot cancel
     * the next import.
     */
    public void cancelImport() {
        if (!importing) {
            return;
        }

        cancelled = true;

    }


    /**
     * 从远程服务端获取分享项目详细数据，下载并构建分享工程，用于导入到应用中。
     *
     * @param shareKey 分享项目的分享 key
     * @param callback 获取结果回调
     */
    public void fetchShareProject(String shareKey, @NonNull ShareCallback callback) {
        // A cancel still pending from earlier stops here, before any request is sent.
        if (cancelled) {
            callback.onCancel();
            return;
        }
        if (TextUtils.isEmpty(shareKey)) {
            callback.onFailed();
            return;
        }
        // Step 0 has no real measure, so 0 is reported once to mark the request phase.
        callback.onProgress(0, 0f);
        // Posts the key to the query endpoint. A network error, non-2xx status, resultCode other
        // than 100, missing data or unparsable ShareInfo all end in onFailed.
        PostMan.getInstance().postShareKey(shareKey, getServerUrl() + "mockup/api/design/q", new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Logger.log("downloadShareProject", "onFailure: 上传失败" + e.getMessage());
                callback.onFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful()) {
                    callback.onFailed();
                    return;
                }
                if (response.body() != null) {
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        // 成功才需要继续处理
                        if (obj.has("resultCode") && obj.getInt("resultCode") == 100 && obj.has("data")) {
                            String dataStr = obj.getString("data");
                            ShareInfo shareInfo = JsonUtils.readFromString(dataStr, ShareInfo.class);
                            if (shareInfo != null) {
                                // Info is delivered before downloading so the caller can show the
                                // preview or the expiry hint. For an expired link the method then
                                // returns with no further callback.
                                callback.onInfoReceived(shareInfo);
                                // 未过期才继续下载
                                if (!shareInfo.urlExpired) {
                                    // The template is built from the key and info; the zip and
                                    // design paths used later come from ShareTemplate.
                                    ShareTemplate template = new ShareTemplate(shareKey, shareInfo);
                                    downloadTemplate(template, callback);
                                }
                                return;
                            }
                        }
                        callback.onFailed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed();
                    }
                }
            }
        });
    }

    // ===== 工具方法 =====

    public String getShareProjectDir() {
        // Builds the hidden .shareProject/ folder path under the base directory and asks
        // FileManager to create it on each call before returning it.
        String filesDir = FileManager.getInstance().getBaseDir();
        String shareTemplateDir = filesDir + ".shareProject/";
        FileManager.getInstance().makeDirs(shareTemplateDir);
        return shareTemplateDir;
    }

    public boolean isDownloaded(String info) {
        // A missing entry reads as null and is reported as false.
        Boolean downloaded = downloadFlags.get(info);
        return downloaded != null && downloaded;
    }

    // ==== 文件下载 ======

    private void downloadTemplate(ShareTemplate template, @NonNull ShareCallback callback) {
        // Checks run in a fixed order: cancel, missing info, template already marked SUCCESS, a
        // zip left on disk by an earlier run, and only then a network download.
        if (cancelled) {
            callback.onCancel();
            return;
        }
        if (template == null || template.shareInfo == null) {
            callback.onFailed();
            return;
        }
        ShareInfo info = template.shareInfo;

        // 下载
        // 是否已经成功下载了
        if (template.downloadState == DownloadState.SUCCESS) {
            // A template already marked SUCCESS returns at once, without looking up its template
            // project again.
            callback.onSuccess(template);
            return;
        }

        // 文件已经存在
        if (new File(template.getZipPath()).exists()) {
            // A cached zip that fails to unzip is not fatal: control falls through and downloads
            // it again from zipUrl.
            if (template.unZipFile()) {
                template.downloadState = DownloadState.SUCCESS;
                if (info.designInfo.templateType.equals("normal")) {
                    // 查询模版
                    ConfigManager.getInstance().findTemplateById(info.designInfo.templateId, project ->
                            onTemplateProjectFetched(template, callback, project));

                } else {
                    callback.onSuccess(template);
                }
                return;
            }
        }

        if (TextUtils.isEmpty(info.zipUrl)) {
            callback.onFailed();
            return;
        }

        // 联网去下载
        DownloadHelper downloadHelper = DownloadHelper.getInstance();
        // The share key is the download key, so it identifies this zip within DownloadHelper.
        downloadHelper.download(template.shareKey, info.zipUrl, template.getZipPath(),
                (key, progress, current, state) -> onTemplateZipDownloaded(
                        template, info, callback, key, progress, current, state
                ));
    }


    private void downloadTemplateProject(TemplateProject project, ShareTemplate template, @NonNull ShareCallback callback) {
        // Reached with the template project of a "normal" template. The project is reused if
        // already downloaded, or else fetched as a zip, before the share's own resources are
        // collected.
        if (cancelled) {
            callback.onCancel();
            return;
        }
        // The state is refreshed before it is checked, so the branch below sees its current value.
        project.updateDownloadState();
        if (project.downloadState == DownloadState.SUCCESS) {
            downloadShareProjectResources(template, callback);
        } else {
            // 联网去下载
            DownloadHelper downloadHelper = DownloadHelper.getInstance();
            downloadHelper.download(project.name, project.getFileUrl(), project.getFileZipPath(),
                    (key, progress, current, state) -> onProjectZipDownloaded(
                            project, template, callback, key, progress, current, state
                    ));
        }
    }


    private void downloadShareProjectResources(ShareTemplate template, @NonNull ShareCallback callback) {
        // Last stage: gathers the share's background, picture box designs, widgets and attachments
        // into one list. It then binds fonts, then filters, then downloads the list in order.
        if (cancelled) {
            callback.onCancel();
            return;
        }
        ShareProject shareProject = template.getShareProject();
        // Without a parsed share project there is nothing to import, and that counts as failure.
        if (shareProject == null) {
            callback.onFailed();
            return;
        }

        List<ResourceItem> resourceItemList = new ArrayList<>();
        // 背景
        if (shareProject.background != null && !shareProject.background.isTrans && !TextUtils.isEmpty(shareProject.background.materialName)) {
            resourceItemList.add(new ResourceItem("background", shareProject.background.materialName));
        }
        // 图片框
        if (shareProject.pictureBoxInfos != null && !shareProject .pictureBoxInfos.isEmpty()) {
            for (SPPictureBoxInfo pictureBoxInfo : shareProject.pictureBoxInfos) {
                // Each picture box may point to a nested design, whose resources are collected
                // recursively.
                collectDesignResources(resourceItemList, template, pictureBoxInfo.designId);
            }
        }
        // 组件
        if (shareProject.widgetInfos != null && !shareProject.widgetInfos.isEmpty()) {
            for (SPWidgetInfo widgetInfo : shareProject.widgetInfos) {
                if (widgetInfo != null && !TextUtils.isEmpty(widgetInfo.materialName)) {
                    resourceItemList.add(new ResourceItem("graphics", widgetInfo.materialName));
                }
            }
        }
        // 附加
        if (shareProject.attachments != null && !shareProject.attachments.isEmpty()) {
            collectAttachmentResources(resourceItemList, template, shareProject.attachments);
        }

        // Each step runs inside the previous ConfigManager callback, so the order fonts, filters,
        // downloads is fixed and every item is bound before its download is considered.
        bindTextFonts(resourceItemList, template,
                () -> attachFiltersAndDownload(resourceItemList, template, callback));
    }


    /**
     * Inverse of toSpLocation: it scales the fractions back by the content size, so centerX 0.5 on
     * 600-wide content gives 300. A null target or location leaves everything unchanged.
     */
    public static void applyLocation(AreaF target, SPLocation location, float contentWidth, float contentHeight) {
        if (target == null || location == null) {
            return;
        }
        // Size is set first, then the center, then rotation by location.angle, which is used
        // unscaled.
        target.setSize(location.width * contentWidth, location.height * contentHeight);
        target.setCenterPos(location.centerX * contentWidth, location.centerY * contentHeight);
        target.rotate(location.angle);
    }

}
