/*
 * Loads, caches and serves the app's configuration and resource catalogues: the main config,
 * credits settings, area prices, template, logo and symbol groups, colors, patterns, gradients,
 * themes, fonts, filters, brushes, VIP features and guides. Most getters keep the same shape: if
 * the in-memory field is set, they answer at once. Otherwise they either read the cache in the
 * background (local-only mode) or request the resource URL, parse and prune the text, write the
 * raw text to the cache, store the field and call back. A network failure or a parse error falls
 * back to the cache reader, which in turn falls back to the bundled asset of the same relative
 * name. The refresh methods skip the in-memory check and overwrite the field when the download
 * succeeds.
 */
package prilaren.com.pack.config;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.common.utils.json.JsonUtils;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;
import prilaren.com.pack.App;
import prilaren.com.pack.bean.Config;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.bean.EraserGuide;
import prilaren.com.pack.bean.GuideInfo;
import prilaren.com.pack.bean.SplashGuide;
import prilaren.com.pack.bean.Suggestions;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.SymbolGroup;
import prilaren.com.pack.bean.TipInfo;
import prilaren.com.pack.bean.VipFeature;
import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.bean.brush.BrushGroup;
import prilaren.com.pack.bean.downloadSource.GradientSource;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.downloadSource.PatternSource;
import prilaren.com.pack.bean.downloadSource.ThemeSource;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.filters.FilterGroup;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.bean.price.AreaPriceInfo;
import prilaren.com.pack.bean.price.AreaPriceInfoGroup;
import prilaren.com.pack.bean.price.PriceInfo;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.bean.textFont.TextFontGroup;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.callback.ResetCallback;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.http.resposeBean.ResponseBean;
import prilaren.com.pack.prefs.AppPrefs;
import prilaren.com.pack.net.AssetUtils;
import prilaren.com.pack.net.HttpClient;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.ChannelUtils;
import prilaren.com.pack.utils.MemoryUtils;
import prilaren.com.pack.utils.ThreadUtils;

/**
 * Lazily created singleton; every field below is shared state that the getters fill in once and
 * then hand out on later calls, so callers receive the same list instances and see changes made to
 * them.
 */
public class ConfigManager {
    /**
     * Set once by getInstance; the outer null check skips the lock after the first creation.
     */
    private static ConfigManager instance;
    // preferLocal: 为 true 且 App.isGoogle 时，获取配置只读取缓存/本地资源，不请求网络
    private static boolean preferLocal = true;

    /**
     * Private so that instances come only from getInstance.
     */
    private ConfigManager() {
    }

    /**
     * Double-checked creation: the second null check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    // ###################################################################################################
    // ##############################################  属性 ###############################################
    // ###################################################################################################

    private Config config;
    /**
     * Credits settings, filled from the cache by refreshCreditsConfig and replaced by a later
     * download or by getCreditsConfig.
     */
    private CreditsConfig creditsConfig;

    /**
     * Template groups after pruning: versions not supported, 3D templates on low-memory devices,
     * and groups left with no templates and no logos have been removed.
     */
    private List<TemplateGroup> templateGroups;
    private List<LogoGroup> logoGroups;
    private List<LogoGroup> cutoutGroups;
    private List<LogoGroup> featureGroups;
    private List<LogoGroup> designGroups;
    /**
     * Filled by getSelectedDesignGroups only after the bundled images of its logos have been
     * copied into place.
     */
    private List<LogoGroup> selectedDesignGroups;
    private List<SymbolGroup> symbolGroups;
    private List<Suggestions> suggestions;
    /**
     * Price data read from one of two files chosen by areaPriceInfoPath, so it depends on the
     * stored price group.
     */
    private AreaPriceInfoGroup areaPriceInfoGroup;
    /**
     * ARGB color ints parsed from the bundled palette; stays null until loadColors completes
     * without an exception.
     */
    private List<Integer> colors;
    private List<ImageSource> patterns;
    private List<ImageSource> gradients;
    private List<ImageSource> themes;
    /**
     * A flat list of every font item across all font categories, in category order.
     */
    private List<TextFontItem> textFonts;
    private List<FilterGroup> filterGroups;
    private List<BrushGroup> brushGroups;
    private List<VipFeature> vipFeatures;
    /**
     * Credits-specific VIP features, read from their own bundled file separately from vipFeatures.
     */
    private List<VipFeature> creditsVipFeatures;
    private List<SplashGuide> splashGuides;
    private List<TipInfo> mockupGuides;
    private List<EraserGuide> eraserGuides;
    private List<GuideInfo> customGuides;

    // ###################################################################################################
    // ##############################################  方法 ###############################################
    // ###################################################################################################

    public boolean shouldUseLocalOnly() {
        // Both conditions are needed: with the default preferLocal of true, only builds where
        // App.isGoogle is set skip the network; other builds still download.
        return App.isGoogle && preferLocal;
    }


    /**
     * Called at startup. getConfig may answer from the bundled file right away, while the two
     * refresh calls first read their caches synchronously on the calling thread and then start
     * downloads that replace the fields later.
     */
    public void loadAllConfigs() {
        getConfig();
        refreshCreditsConfig();
        refreshAreaPriceInfo();
    }

    /**
     * Picks the config file by distribution channel; the same relative name is used for the
     * download URL and for the bundled fallback, so all three files must share one layout.
     */
    private String configFileName() {
        int channel = ChannelUtils.getChannel();
        String customizedConfigFilename;
        if (channel == ChannelUtils.CHANNEL_CN) {
            customizedConfigFilename = "config/config_cn.json";
        } else if (channel == ChannelUtils.CHANNEL_HW) {
            customizedConfigFilename = "config/config_hw.json";
        } else {
            customizedConfigFilename = "config/config.json";
        }
        return customizedConfigFilename;
    }

    /**
     * Stores a rating in AppPrefs only when the config targets a newer build. For example, app
     * version code 120 with config version code 125 copies config.getRating(); 125 against 125
     * stores 0. The config field must be set before this runs.
     */
    private void applyRating(boolean local) {
        if (ChannelUtils.getVersionCode() < config.getVersionCode()) {
            AppPrefs.getInstance().setRating(config.getRating());
        } else {
            AppPrefs.getInstance().setRating(0);
        }
    }

    /**
     * Fallback that reads the bundled config asset directly, without the cache, and only when no
     * config has been set yet.
     */
    private void loadLocalConfig() {
        if (config != null) {
            // 已经从服务器或本地读取到配置
            return;
        }

        // 无网络或者下载失败，就使用本地配置
        Config c = ConfigManager.readEntity(configFileName(),  new TypeReference<Config>() {
        });
        // A null result (missing or unreadable asset) leaves config null, so the next getConfig
        // call tries the whole load again.
        if (c != null) {
            config = c;
            applyRating(false);
        }
    }

    /**
     * The network request does not block: loadLocalConfig runs right after it is started, so the
     * bundled config is usually in place first and the downloaded one replaces it whenever
     * onSuccess arrives.
     */
    public void loadConfig() {
        if (!shouldUseLocalOnly()) {
            // AssetUtils.getConfigUrl turns the channel-specific relative name into the remote
            // address.
            String configUrl = AssetUtils.getConfigUrl(configFileName());
            HttpClient.requestEntity(configUrl, new TypeReference<Config>() {
                    },
                    new HttpClient.Callback<Config>() {
                        @Override
                        public void onFailure(ResponseBean response) {
                            Log.e("ConfigManager", "download config file error:" + configUrl);
                        }

                        @Override
                        public void onSuccess(Config result) {
                            // Overwrites whatever loadLocalConfig stored, so the downloaded config
                            // wins whenever it arrives; the rating is then worked out again from
                            // the new version code.
                            config = result;
                            applyRating(true);
                        }
                    });
        }
        // In local-only mode this is the only source, so getConfig then returns the bundled config
        // synchronously.
        loadLocalConfig();
    }

    /**
     * Returns synchronously. On first use with the network enabled, the result is normally the
     * bundled config, and a later call may return the downloaded one.
     */
    public Config getConfig() {
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    /**
     * Two stages: a synchronous cache read (falling back to the bundled asset) fills creditsConfig
     * at once, then a download replaces it and rewrites the cache. A failed download keeps the
     * cached value without notice.
     */
    public void refreshCreditsConfig() {
        String cachePath = FileManager.getInstance().getConfigCachePath();
        creditsConfig = ConfigManager.readCachedEntity(cachePath, "config/credits_config.json", new TypeReference<CreditsConfig>() {
        });
        // Unlike getCreditsConfig, this download ignores shouldUseLocalOnly and runs on every
        // build.
        HttpClient.requestString(AssetUtils.getResourceUrl("config/credits_config.json"), new HttpClient.Callback<String>() {
            @Override
            public void onFailure(ResponseBean response) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    // 读取服务器获取的新文本
                    creditsConfig = JsonUtils.readFromString(result, new TypeReference<CreditsConfig>() {
                    });
                    // 写入缓存文件
                    ConfigManager.saveToCache(cachePath, "config/credits_config.json", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Answers from memory when it can. Otherwise it downloads or, in local-only mode or after any
     * failure, reads the cache through loadCreditsConfig, so the callback is called once on each
     * path.
     */
    public void getCreditsConfig(ResultCallback<CreditsConfig> callback) {
        if (creditsConfig == null) {
            String cachePath = FileManager.getInstance().getConfigCachePath();
            // Built once and shared by the local-only path, the network failure path and the
            // parse-error path, so all three fall back the same way.
            ResetCallback runnable = () -> loadCreditsConfig(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("config/credits_config.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        // 读取服务器获取的新文本
                        CreditsConfig temp = JsonUtils.readFromString(result, new TypeReference<CreditsConfig>() {
                        });
                        // 写入缓存文件
                        ConfigManager.saveToCache(cachePath, "config/credits_config.json", result);

                        // Assigned only after the text parses and is written to the cache; an
                        // exception before this leaves the field untouched and goes to the cache
                        // fallback.
                        creditsConfig = temp;
                        callback.onResult(creditsConfig);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(creditsConfig);
        }
    }

    /**
     * Cache fallback: it keeps an existing value and stores the cached one only if the field is
     * still null, so a download that finished first is not replaced by older cached data. The
     * callback may receive null if neither the cache nor the bundled asset can be read.
     */
    private void loadCreditsConfig(String cachePath, ResultCallback<CreditsConfig> callback) {
        // 若存在缓存文件，读取缓存文件内容
        CreditsConfig temp = ConfigManager.readCachedEntity(cachePath, "config/credits_config.json", new TypeReference<CreditsConfig>() {
        });

        if (creditsConfig == null) {
            creditsConfig = temp;
        }

        callback.onResult(creditsConfig);
    }


    /**
     * Downloads (or reads from cache in local-only mode) the featured-template id list, then
     * clears featuredTemplates so the next getFeaturedTemplates call rebuilds it. The callback is
     * optional and receives no data.
     */
    public void refreshFeaturedTemplateIds(ResetCallback callback) {
        String cachePath = FileManager.getInstance().getConfigCachePath();
        ResetCallback runnable = () -> loadFeaturedTemplateIds(cachePath, callback);

        if (shouldUseLocalOnly()) {
            ThreadUtils.runBackground(runnable::call);
            return;
        }

        HttpClient.requestString(AssetUtils.getResourceUrl("config/template_group_featured_gp.json"), new HttpClient.Callback<String>() {
            @Override
            public void onFailure(ResponseBean response) {
                runnable.call();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Parsed before the cache write, so text that does not parse never overwrites
                    // the cached copy.
                    featuredTemplateIds = JsonUtils.readFromString(result, new TypeReference<List<Integer>>() {
                    });
                    ConfigManager.saveToCache(cachePath, "config/template_group_featured_gp.json", result);

                    // Clearing this forces getFeaturedTemplates to resolve the projects again
                    // instead of returning an old list.
                    featuredTemplates = null;
                    if (callback != null) {
                        callback.call();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runnable.call();
                }
            }
        });
    }

    // 加载缓存/本地
    private void loadFeaturedTemplateIds(String cachePath, ResetCallback callback) {
        // May set featuredTemplateIds to null when neither the cache nor the bundled file can be
        // read; featuredTemplates is cleared either way.
        featuredTemplateIds = ConfigManager.readCachedEntity(cachePath, "config/template_group_featured_gp.json",
                new TypeReference<List<Integer>>() {
                });

        featuredTemplates = null;
        if (callback != null) {
            callback.call();
        }
    }

    /**
     * Resolves the featured id list into template projects. The ids come from the download, the
     * cache or the bundled file. When they are present, the projects are looked up in the template
     * groups through loadProjectsById; when they are null, an empty list is stored and returned.
     */
    public void getFeaturedTemplates(ResultCallback<List<TemplateProject>> callback) {
        if (featuredTemplates == null) {
            String cacheFilePath = FileManager.getInstance().getConfigCachePath();
            // Raw ResultCallback so that the List<Integer> from either source can be passed to
            // loadProjectsById.
            ResultCallback idsCallback = (ResultCallback<List>) list -> loadProjectsById(callback, list);
            // Cache fallback used for local-only mode, download failure and parse errors alike.
            ResetCallback runnable = () -> loadFeaturedTemplates(cacheFilePath, idsCallback, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("config/template_group_featured_gp.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String text) {
                    try {
                        List<Integer> temp = JsonUtils.readFromString(text, new TypeReference<List<Integer>>() {
                        });
                        // 写入缓存文件
                        ConfigManager.saveToCache(cacheFilePath, "config/template_group_featured_gp.json", text);
                        // Checked again because another call may have filled featuredTemplates
                        // while this download was running; in that case the existing list is
                        // returned and the ids are not resolved.
                        if (featuredTemplates == null) {
                            if (temp != null) {
                                idsCallback.onResult(temp);
                                return;
                            } else {
                                featuredTemplates = new ArrayList<>();
                            }
                        }
                        callback.onResult(featuredTemplates);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(featuredTemplates);
        }
    }

    // 加载
    private void loadFeaturedTemplates(String cacheFilePath, ResultCallback<List<Integer>> idsCallback, ResultCallback<List<TemplateProject>> callback) {
        // Same decision as the network branch, but working on the cached or bundled id list.
        List<Integer> temp = ConfigManager.readCachedEntity(cacheFilePath, "config/template_group_featured_gp.json",
                new TypeReference<List<Integer>>() {
                });
        // A null id list is turned into an empty featured list, so callers get an empty list
        // rather than null.
        if (featuredTemplates == null) {
            if (temp != null) {
                idsCallback.onResult(temp);
                return;
            } else {
                featuredTemplates = new ArrayList<>();
            }
        }
        callback.onResult(featuredTemplates);
    }

    /**
     * Volatile because these two fields are written from download and background callbacks and
     * read by later callers on other threads, so a write is visible to the next read.
     */
    private volatile List<Integer> featuredTemplateIds;
    private volatile List<TemplateProject> featuredTemplates;

    /**
     * Loads (or reuses) every template group and uses the per-project visitor to place each
     * matching project at the position of its id, which keeps the id order whatever order the
     * groups are walked in.
     */
    private void loadProjectsById(ResultCallback<List<TemplateProject>> callback, List<Integer> ids) {
        // One slot per id. Slots whose id matches no project stay null and are dropped in
        // onFeaturedTemplatesCollected.
        TemplateProject[] result = new TemplateProject[ids.size()];
        // 所有分类
        getInstance().getTemplateGroupsAndEach(
                (groups) -> onFeaturedTemplatesCollected(result, callback, groups),
                (project) -> {
                    // indexOf finds the first occurrence, so with a repeated id only the first
                    // slot is filled; if two projects share an id, the one visited last takes the
                    // slot.
                    int index = ids.indexOf(project.templateId);
                    if (index != -1) {
                        result[index] = project;
                    }
                });
    }

    /**
     * Compacts the slot array into a list in id order. For example, ids [7, 3, 9] where only 3 and
     * 9 exist give slots [null, p3, p9] and the list [p3, p9], which becomes the cached featured
     * list.
     */
    private void onFeaturedTemplatesCollected(TemplateProject[] result, ResultCallback<List<TemplateProject>> callback, List<TemplateGroup> groups) {
        List<TemplateProject> list = new ArrayList<>();
        // Runs after every project has been visited, because getTemplateGroupsAndEach calls
        // eachProject before it calls the groups callback.
        for (TemplateProject p : result) {
            if (p != null) {
                list.add(p);
            }
        }
        featuredTemplates = list;
        callback.onResult(featuredTemplates);
    }

    /**
     * Same search as findTemplateById, but over the list with the custom group placed first, so a
     * custom template with a matching id is found before a built-in one. Null is passed when
     * nothing matches.
     */
    public void findTemplateByIdWithCustom(int templateId, ResultCallback<TemplateProject> callback) {
        getTemplateGroupsWithCustom(templateGroups -> {
            for (TemplateGroup group : templateGroups) {
                for (TemplateProject project : group.templates) {
                    if (project.templateId == templateId) {
                        if (callback != null) {
                            callback.onResult(project);
                        }
                        return;
                    }
                }
            }

            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Walks groups and templates in order and reports the first project whose templateId matches,
     * or null when none does; a null callback makes the search silent.
     */
    public void findTemplateById(int templateId, ResultCallback<TemplateProject> callback) {
        getTemplateGroups(templateGroups -> {
            for (TemplateGroup group : templateGroups) {
                for (TemplateProject project : group.templates) {
                    if (project.templateId == templateId) {
                        if (callback != null) {
                            callback.onResult(project);
                        }
                        return;
                    }
                }
            }

            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Reads the cached templateGroups field directly, so it has to be called only after the
     * template groups have been loaded; it returns the first group holding the id, or null.
     */
    @Nullable
    public TemplateGroup findTemplateGroupById(int templateId) {
        for (TemplateGroup templateGroup : templateGroups) {
            for (TemplateProject project : templateGroup.templates) {
                if (project.templateId == templateId) {
                    return templateGroup;
                }
            }
        }

        return null;
    }

    /**
     * Same as getTemplateGroupsAndEach without a per-project visitor.
     */
    public void getTemplateGroups(ResultCallback<List<TemplateGroup>> callback) {
        getTemplateGroupsAndEach(callback, null);
    }

    /**
     * 获取模板分类信息，自定义模板分类排在最前
     *
     * @param callback 回调
     */
    public void getTemplateGroupsWithCustom(ResultCallback<List<TemplateGroup>> callback) {
        // 自定义模板的分类
        int[] latch = {1};
        List<TemplateGroup> finalGroups = new ArrayList<>();
        TemplateGroup[] customGroup = new TemplateGroup[1];

        // 自定义模板
        Runnable task = () -> {
            // The counter starts at 1, so the first run of this task brings it to 0 and builds the
            // result.
            latch[0]--;
            if (latch[0] == 0) {
                List<TemplateGroup> result = new ArrayList<>();
                // customGroup has a single slot; a null slot is skipped so that only real groups
                // reach the result.
                for (TemplateGroup group : customGroup) {
                    if (group != null) {
                        result.add(group);
                    }
                }

                // The custom group goes in front of the regular groups. For example, regular
                // groups [A, B] with custom group C give [C, A, B].
                result.addAll(finalGroups);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        // 所有分类
        getInstance().getTemplateGroups(groups -> {
            // Copies the groups into a new list, so the prepended custom group never enters the
            // shared templateGroups list.
            finalGroups.addAll(groups);

            // 自定义组
            DataManager.getInstance().getCustomTemplates(customs -> {
                // The custom templates are fetched only after the regular groups have arrived, so
                // the task runs after both are known.
                customGroup[0] = TemplateGroup.createCustomTemplate(customs);
                task.run();
            });
        });
    }

    /**
     * Central template-group loader. When the groups are already in memory it walks every stored
     * project with eachProject, last group and last template first, and then returns the list;
     * otherwise it downloads, or reads from cache in local-only mode or on failure, prunes the
     * list and tags the projects.
     */
    public void getTemplateGroupsAndEach(ResultCallback<List<TemplateGroup>> callback, ResultCallback<TemplateProject> eachProject) {
        if (templateGroups == null) {
            // Templates use the resource cache path, not the config cache path used by the credits
            // and price files.
            String cachePath = FileManager.getInstance().getResourceCachePath();
            ResetCallback runnable = () -> loadTemplateGroups(cachePath, eachProject, callback);

            // In local-only mode the cache loader runs in the background through ThreadUtils, and
            // no request is made.
            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            // The raw text is written to the cache only after pruning succeeds, so the cache holds
            // the full server text, and the next cache read repeats the same pruning.
            HttpClient.requestString(AssetUtils.getResourceUrl("templates/template_group_gp.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        List<TemplateGroup> temp = JsonUtils.readFromString(result, new TypeReference<List<TemplateGroup>>() {
                        });
                        // 内存是否小于3GB
                        boolean isUnder3GB = MemoryUtils.getTotalMemory() / 1024f / 1024 / 1024 < 3;
                        // Walks backwards so that removing a group or template does not shift the
                        // entries still waiting to be visited.
                        for (int i = temp.size() - 1; i >= 0; i--) {
                            TemplateGroup group = temp.get(i);

                            // The memory check is done once per response, not once per project;
                            // for example, a total of 3221225472 divided by 1024 three times gives
                            // exactly 3.0, which is not under 3, so 3D templates are kept.
                            for (int j = group.templates.size() - 1; j >= 0; j--) {
                                TemplateProject project = group.templates.get(j);
                                // Null entries are skipped but stay in the list, so code that
                                // iterates the stored templates still has to handle null.
                                if (project == null) {
                                    continue;
                                }
                                // Templates that isCanUseByVersion rejects are removed first,
                                // whatever their type.
                                if (!project.isCanUseByVersion()) {
                                    group.templates.remove(j);
                                } else if (isUnder3GB && "3dtemplate".equals(project.templateType)) {
                                    // 内存不足时去掉3D模板
                                    group.templates.remove(j);
                                } else {
                                    // Marks the group when a project's newVersion is non-zero and
                                    // equals the config's mockup version; for example, mockup
                                    // version 5 flags projects with newVersion 5. With no config
                                    // loaded, no group is flagged.
                                    if (config != null) {
                                        if (project.newVersion != 0 && project.newVersion == config.getMockupVersion()) {
                                            group.haveNewTemplate = true;
                                        }
                                    }

                                    project.categoryName = group.name;
                                    project.isAnimated = group.isAnimated;

                                    project.updateDownloadState();
                                    if (eachProject != null) {
                                        eachProject.onResult(project);
                                    }
                                    DataManager.getInstance().applyCollectState(project);
                                }

                            }

                            // A group is dropped only when it has no templates left and also has
                            // no logos list, so logo-only groups survive.
                            if (group.templates.size() == 0 && group.logos == null) {
                                temp.remove(group);
                            }
                        }
                        // Written before the field is set; an IOException in parsing jumps to the
                        // cache fallback instead, and the cache is left as it was.
                        ConfigManager.saveToCache(cachePath, "templates/template_group_gp.json", result);
                        // Runs after applyCollectState has been called for every kept project.
                        DataManager.getInstance().flushPendingCollects();
                        // Overwrites any list that the cache fallback may have stored first.
                        templateGroups = temp;
                        callback.onResult(templateGroups);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            // With a loaded list, eachProject is called for each non-null project, still last to
            // first, before the groups callback; loadProjectsById relies on this order.
            if (eachProject != null) {
                for (int i = templateGroups.size() - 1; i >= 0; i--) {
                    TemplateGroup group = templateGroups.get(i);

                    for (int j = group.templates.size() - 1; j >= 0; j--) {
                        TemplateProject project = group.templates.get(j);

                        if (project == null) {
                            continue;
                        }

                        eachProject.onResult(project);
                    }
                }
            }
            callback.onResult(templateGroups);
        }
    }

    /**
     * Cache fallback with the same pruning and tagging as the download path. The field is set only
     * when still null, and the callback always receives the field, so a download that finished
     * first wins over this result.
     */
    private void loadTemplateGroups(String cachePath, ResultCallback<TemplateProject> eachProject, ResultCallback<List<TemplateGroup>> callback) {
        // 本地模板缓存信息
        List<TemplateGroup> temp = ConfigManager.readCachedEntity(cachePath, "templates/template_group_gp.json", new TypeReference<List<TemplateGroup>>() {
        });
        // 内存是否小于3GB
        boolean isUnder3GB = MemoryUtils.getTotalMemory() / 1024f / 1024 / 1024 < 3;
        // A missing cache and a missing bundled file give an empty list, so the callback never
        // receives null from this path.
        if (temp == null) {
            temp = new ArrayList<>();
        }
        // Same pruning rules as the download branch, applied to cached or bundled data.
        for (int i = temp.size() - 1; i >= 0; i--) {
            TemplateGroup group = temp.get(i);

            for (int j = group.templates.size() - 1; j >= 0; j--) {
                TemplateProject project = group.templates.get(j);
                if (project == null) {
                    continue;
                }
                if (!project.isCanUseByVersion()) {
                    group.templates.remove(j);
                } else if (isUnder3GB && "3dtemplate".equals(project.templateType)) {
                    // 内存不足时去掉3D模板
                    group.templates.remove(j);
                } else {
                    if (config != null) {
                        if (project.newVersion != 0 && project.newVersion == config.getMockupVersion()) {
                            group.haveNewTemplate = true;
                        }
                    }
                    project.categoryName = group.name;
                    project.isAnimated = group.isAnimated;

                    project.updateDownloadState();
                    if (eachProject != null) {
                        eachProject.onResult(project);
                    }
                    DataManager.getInstance().applyCollectState(project);
                }
            }

            if (group.templates.size() == 0 && group.logos == null) {
                temp.remove(group);
            }
        }
        // If another load filled the field first, the list built here is thrown away, although its
        // projects have already been passed to eachProject.
        if (templateGroups == null) {
            templateGroups = temp;
        }
        DataManager.getInstance().flushPendingCollects();
        callback.onResult(templateGroups);
    }

    /**
     * Forced re-download that ignores the in-memory list and shouldUseLocalOnly. There is no
     * per-project visitor, a failed request does nothing, and the callback runs only after a
     * successful parse.
     */
    public void refreshTemplateGroups(ResultCallback<List<TemplateGroup>> callback) {
        String cachePath = FileManager.getInstance().getResourceCachePath();
        HttpClient.requestString(AssetUtils.getResourceUrl("templates/template_group_gp.json"), new HttpClient.Callback<String>() {
            @Override
            public void onFailure(ResponseBean response) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    List<TemplateGroup> temp = JsonUtils.readFromString(result, new TypeReference<List<TemplateGroup>>() {
                    });
                    // 内存是否小于3GB
                    boolean isUnder3GB = MemoryUtils.getTotalMemory() / 1024f / 1024 / 1024 < 3;
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        TemplateGroup group = temp.get(i);

                        for (int j = group.templates.size() - 1; j >= 0; j--) {
                            TemplateProject project = group.templates.get(j);

                            if (project == null) {
                                continue;
                            }

                            if (!project.isCanUseByVersion()) {
                                group.templates.remove(j);
                            } else if (isUnder3GB && "3dtemplate".equals(project.templateType)) {
                                // 内存不足时去掉3D模板
                                group.templates.remove(j);
                            } else {
                                if (config != null) {
                                    if (project.newVersion != 0 && project.newVersion == config.getMockupVersion()) {
                                        group.haveNewTemplate = true;
                                    }
                                }
                                project.categoryName = group.name;
                                project.isAnimated = group.isAnimated;

                                project.updateDownloadState();
                                DataManager.getInstance().applyCollectState(project);
                            }

                        }

                        if (group.templates.size() == 0 && group.logos == null) {
                            temp.remove(group);
                        }
                    }
                    ConfigManager.saveToCache(cachePath, "templates/template_group_gp.json", result);
                    DataManager.getInstance().flushPendingCollects();
                    templateGroups = temp;
                    callback.onResult(templateGroups);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps a type code to a catalogue: 0 features, 1 logos, 2 cutouts, 3 design templates, 4
     * selected designs. Any other code does nothing and the callback is not called.
     */
    public void getLogoGroupsByType(int type, ResultCallback<List<LogoGroup>> callback) {
        switch (type) {
            case 0:
                getFeatureGroups(callback);
                break;
            case 1:
                getLogoGroups(callback);
                break;
            case 2:
                getCutoutGroups(callback);
                break;
            case 3:
                getDesignGroups(callback);
                break;
            case 4:
                getSelectedDesignGroups(callback);
                break;
        }
    }

    /**
     * Lazily loads logo/logo_group_gp.json through downloadLogoGroups; afterwards the cached list
     * is returned.
     */
    public void getLogoGroups(ResultCallback<List<LogoGroup>> callback) {
        if (logoGroups == null) {
            // The field is set by onLogoGroupsLoaded through ThreadUtils.runOnUiThread while the
            // callback receives the list directly, so a call made before that assignment runs
            // loads the file again.
            downloadLogoGroups("logo/logo_group_gp.json", (logos) -> onLogoGroupsLoaded(callback, logos));
        } else {
            callback.onResult(logoGroups);
        }
    }

    /**
     * Reports the first logo with the given id across all logo groups; when no logo matches, the
     * callback is not called.
     */
    public void findLogoById(long logoId, ResultCallback<Logo> callback) {
        getLogoGroups(logoGroups -> {
            for (LogoGroup logoGroup : logoGroups) {
                for (Logo logo : logoGroup.logos) {
                    if (logo.id == logoId) {
                        callback.onResult(logo);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Same search as findLogoById but over the design groups (type 3); no callback runs when
     * nothing matches.
     */
    public void findDesignLogoById(long logoId, ResultCallback<Logo> callback) {
        getLogoGroupsByType(3, logoGroups -> {
            for (LogoGroup logoGroup : logoGroups) {
                for (Logo logo : logoGroup.logos) {
                    if (logo.id == logoId) {
                        callback.onResult(logo);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Feature catalogue, loaded and stored like the logo groups but from its own file.
     */
    private void getFeatureGroups(ResultCallback<List<LogoGroup>> callback) {
        if (featureGroups == null) {
            downloadLogoGroups("feature/feature_group_gp.json", logos -> onFeatureGroupsLoaded(callback, logos));
        } else {
            callback.onResult(featureGroups);
        }
    }

    private void getCutoutGroups(ResultCallback<List<LogoGroup>> callback) {
        if (cutoutGroups == null) {
            downloadLogoGroups("cutout/cutout_group_gp.json", logos -> onCutoutGroupsLoaded(callback, logos));
        } else {
            callback.onResult(cutoutGroups);
        }
    }

    private void getDesignGroups(ResultCallback<List<LogoGroup>> callback) {
        if (designGroups == null) {
            downloadLogoGroups("templates/design_tempt.json", logos -> onDesignGroupsLoaded(callback, logos));
        } else {
            callback.onResult(designGroups);
        }
    }

    /**
     * Cache fallback for every logo-style catalogue. Unlike the template loaders it does not touch
     * any field itself; the callback passed in by the getter stores the list.
     */
    private void loadLogoGroups(String cachePath, String fileName, ResultCallback<List<LogoGroup>> callback) {
        List<LogoGroup> temp = ConfigManager.readCachedEntity(cachePath, fileName, new TypeReference<List<LogoGroup>>() {
        });
        if (temp == null) {
            temp = new ArrayList<>();
        }
        // Backward walk, so removals do not skip entries.
        for (int i = temp.size() - 1; i >= 0; i--) {
            LogoGroup group = temp.get(i);

            for (int j = group.logos.size() - 1; j >= 0; j--) {
                Logo logo = group.logos.get(j);

                if (logo == null) {
                    continue;
                }

                // Logos rejected by isCanUseByVersion are removed; the ones kept carry their
                // group's name, and one newAdd logo is enough to mark the whole group as having
                // new logos.
                if (!logo.isCanUseByVersion()) {
                    group.logos.remove(j);
                } else {
                    if (logo.newAdd) {
                        group.haveNewLogo = true;
                    }
                    logo.categoryName = group.name;
                }

            }

            // Logo groups are dropped as soon as they are empty, with no exception like the logo
            // check for template groups.
            if (group.logos.size() == 0) {
                temp.remove(group);
            }
        }
        callback.onResult(temp);
    }

    /**
     * Shared by all five logo-style catalogues: itemPath is both the remote resource name and the
     * cache file name, and the callback decides which field gets the result.
     */
    private void downloadLogoGroups(String itemPath, ResultCallback<List<LogoGroup>> callback) {
        String cachePath = FileManager.getInstance().getResourceCachePath();
        ResetCallback runnable = () -> loadLogoGroups(cachePath, itemPath, callback);

        // Local-only mode skips the request and runs the cache loader in the background.
        if (shouldUseLocalOnly()) {
            ThreadUtils.runBackground(runnable::call);
            return;
        }

        HttpClient.requestString(AssetUtils.getResourceUrl(itemPath), new HttpClient.Callback<String>() {
            @Override
            public void onFailure(ResponseBean response) {
                runnable.call();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    List<LogoGroup> temp = JsonUtils.readFromString(result, new TypeReference<List<LogoGroup>>() {
                    });

                    // The same version pruning and group marking as loadLogoGroups, so the
                    // downloaded and the cached lists come out the same.
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        LogoGroup group = temp.get(i);

                        for (int j = group.logos.size() - 1; j >= 0; j--) {
                            Logo logo = group.logos.get(j);

                            if (logo == null) {
                                continue;
                            }

                            if (!logo.isCanUseByVersion()) {
                                group.logos.remove(j);
                            } else {
                                if (logo.newAdd) {
                                    group.haveNewLogo = true;
                                }
                                logo.categoryName = group.name;
                            }

                        }

                        if (group.logos.size() == 0) {
                            temp.remove(group);
                        }
                    }
                    // The unpruned server text is cached; pruning is repeated each time the cache
                    // is read.
                    ConfigManager.saveToCache(cachePath, itemPath, result);
                    callback.onResult(temp);
                } catch (IOException e) {
                    e.printStackTrace();
                    runnable.call();
                }
            }
        });
    }

    /**
     * Selected designs also copy bundled images for their logos (cacheSelectedDesignGroups) before
     * the list is stored.
     */
    private void getSelectedDesignGroups(ResultCallback<List<LogoGroup>> callback) {
        if (selectedDesignGroups == null) {
            downloadLogoGroups("templates/template_selected_design.json", logos -> cacheSelectedDesignGroups(callback, logos));
        } else {
            callback.onResult(selectedDesignGroups);
        }
    }

    /**
     * Forced reload of the main logo catalogue. It assigns logoGroups directly rather than through
     * the UI-thread post, and a failed request or parse error calls nothing.
     */
    public void refreshLogoGroups(ResultCallback<List<LogoGroup>> callback) {
        String cachePath = FileManager.getInstance().getResourceCachePath();
        HttpClient.requestString(AssetUtils.getResourceUrl("logo/logo_group_gp.json"), new HttpClient.Callback<String>() {
            @Override
            public void onFailure(ResponseBean response) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    List<LogoGroup> temp = JsonUtils.readFromString(result, new TypeReference<List<LogoGroup>>() {
                    });
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        LogoGroup group = temp.get(i);

                        for (int j = group.logos.size() - 1; j >= 0; j--) {
                            Logo logo = group.logos.get(j);

                            if (logo == null) {
                                continue;
                            }

                            if (!logo.isCanUseByVersion()) {
                                group.logos.remove(j);
                            } else {
                                if (logo.newAdd) {
                                    group.haveNewLogo = true;
                                }
                                logo.categoryName = group.name;
                            }

                        }

                        if (group.logos.size() == 0) {
                            temp.remove(group);
                        }
                    }
                    logoGroups = temp;
                    ConfigManager.saveToCache(cachePath, "logo/logo_group_gp.json", result);
                    callback.onResult(logoGroups);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // symbol
    public void getSymbolGroups(ResultCallback<List<SymbolGroup>> callback) {
        // Loads symbol groups with the usual download, cache and bundled fallback. Symbols are not
        // filtered by version; they only get their group's name, and empty groups are removed.
        if (symbolGroups == null) {
            String cachePath = FileManager.getInstance().getResourceCachePath();
            ResetCallback runnable = () -> loadSymbols(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("symbol/symbol_gp.json"), new HttpClient.Callback<String>() {

                @Override
                public void onFailure(ResponseBean response) {
                    Logger.log("ConfigManager", "onFailure: " + response.getResultCode() + " " + response.getData());
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        List<SymbolGroup> temp = JsonUtils.readFromString(result, new TypeReference<List<SymbolGroup>>() {
                        });
                        // Backward walk, so a removed group does not shift the groups still to be
                        // visited.
                        for (int i = temp.size() - 1; i >= 0; i--) {
                            SymbolGroup group = temp.get(i);

                            for (int j = group.symbols.size() - 1; j >= 0; j--) {
                                Symbol symbol = group.symbols.get(j);

                                if (symbol == null) {
                                    continue;
                                }

                                symbol.categoryName = group.name;
                            }

                            if (group.symbols.size() == 0) {
                                temp.remove(group);
                            }
                        }
                        // Assigned before the cache write; if the write throws an IOException, the
                        // cache fallback runs after the field has already been set.
                        symbolGroups = temp;
                        ConfigManager.saveToCache(cachePath, "symbol/symbol_gp.json", result);
                        callback.onResult(symbolGroups);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(symbolGroups);
        }
    }

    /**
     * Matches symbols by image name and reports the first match, or null. With a null callback the
     * check fails every time and the search simply runs to the end.
     */
    public void findSymbolByImage(String image, ResultCallback<Symbol> callback) {
        getSymbolGroups(symbolGroups -> {
            if (symbolGroups != null) {
                for (SymbolGroup group : symbolGroups) {
                    for (Symbol symbol : group.symbols) {
                        // Calls equals on the symbol's image, so each stored symbol needs a
                        // non-null image for the search to pass it.
                        if (symbol.image.equals(image) && callback != null) {
                            callback.onResult(symbol);
                            return;
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Cache fallback for symbols. It stores its list only when the field is still null and then
     * returns the field.
     */
    private void loadSymbols(String cachePath, ResultCallback<List<SymbolGroup>> callback) {
        List<SymbolGroup> temp = ConfigManager.readCachedEntity(cachePath, "symbol/symbol_gp.json", new TypeReference<List<SymbolGroup>>() {
        });
        if (temp == null) {
            temp = new ArrayList<>();
        }
        for (int i = temp.size() - 1; i >= 0; i--) {
            SymbolGroup group = temp.get(i);

            for (int j = group.symbols.size() - 1; j >= 0; j--) {
                Symbol symbol = group.symbols.get(j);

                if (symbol == null) {
                    continue;
                }

                symbol.categoryName = group.name;
            }

            if (group.symbols.size() == 0) {
                temp.remove(group);
            }
        }
        // Keeps a downloaded list that may have arrived first.
        if (symbolGroups == null) {
            symbolGroups = temp;
        }
        callback.onResult(symbolGroups);
    }

    // area price info
    @NonNull
    private String areaPriceInfoPath() {
        // The stored price group picks the file: 63 or below reads area_priceInfo_group.json, and
        // 64 or above reads area_priceInfo_group_new.json. The choice is made on each call, so the
        // download, the cache write and the cache read agree only while the stored value stays the
        // same.
        if (AppPrefs.getInstance().getPriceGroup() < 64) {
            return "config/area_priceInfo_group.json";
        } else {
            return "config/area_priceInfo_group_new.json";
        }
    }

    /**
     * Area prices with the usual pattern; the config cache path is used, and any exception while
     * parsing or caching goes to the cache fallback.
     */
    public void getAreaPriceInfoGroup(ResultCallback<AreaPriceInfoGroup> callback) {
        if (areaPriceInfoGroup == null) {
            String cachePath = FileManager.getInstance().getConfigCachePath();
            ResetCallback runnable = () -> loadAreaPriceInfo(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl(areaPriceInfoPath()), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        AreaPriceInfoGroup temp = JsonUtils.readFromString(result, new TypeReference<AreaPriceInfoGroup>() {
                        });
                        // The cache name is worked out again here, not stored from the request,
                        // and must match the name that was requested.
                        ConfigManager.saveToCache(cachePath, areaPriceInfoPath(), result);
                        areaPriceInfoGroup = temp;
                        callback.onResult(areaPriceInfoGroup);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(areaPriceInfoGroup);
        }
    }

    /**
     * Synchronous cache read followed by a silent download that replaces the field and the cache.
     * Unlike getAreaPriceInfoGroup, this builds the address with AssetUtils.getConfigUrl.
     */
    public void refreshAreaPriceInfo() {
        String cachePath = FileManager.getInstance().getConfigCachePath();
        // The cached value is available to callers as soon as this returns, before the download
        // completes.
        areaPriceInfoGroup = ConfigManager.readCachedEntity(cachePath, areaPriceInfoPath(), new TypeReference<AreaPriceInfoGroup>() {
        });
        // Runs on every build, whatever shouldUseLocalOnly says.
        HttpClient.requestString(AssetUtils.getConfigUrl(areaPriceInfoPath()), new HttpClient.Callback<String>() {
            @Override
            public void onFailure(ResponseBean response) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    areaPriceInfoGroup = JsonUtils.readFromString(result, new TypeReference<AreaPriceInfoGroup>() {
                    });
                    ConfigManager.saveToCache(cachePath, areaPriceInfoPath(), result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes on the price list that the group picks for the current area; the group itself comes
     * from getAreaPriceInfoGroup and may come from cache or bundle.
     */
    public void getPriceInfos(ResultCallback<List<PriceInfo>> callback) {
        getAreaPriceInfoGroup(group -> {
            if (callback != null) {
                callback.onResult(group.getPriceInfoByArea());
            }
        });
    }

    /**
     * Passes on the area entry that the group picks; the lookup by area is done inside
     * AreaPriceInfoGroup.
     */
    public void getAreaPriceInfo(ResultCallback<AreaPriceInfo> callback) {
        getAreaPriceInfoGroup(group -> {
            if (callback != null) {
                callback.onResult(group.getAreaPriceInfoByArea());
            }
        });
    }

    /**
     * Cache fallback for prices. It keeps an existing group and may pass null when neither the
     * cache nor the bundled file can be read.
     */
    private void loadAreaPriceInfo(String cachePath, ResultCallback<AreaPriceInfoGroup> callback) {
        AreaPriceInfoGroup temp = ConfigManager.readCachedEntity(cachePath, areaPriceInfoPath(), new TypeReference<AreaPriceInfoGroup>() {
        });
        if (areaPriceInfoGroup == null) {
            areaPriceInfoGroup = temp;
        }
        callback.onResult(areaPriceInfoGroup);
    }

    /**
     * Colors come only from the bundled asset, never from the network, and are read in the
     * background on first use.
     */
    public void getColors(ResultCallback<List<Integer>> callback) {
        if (colors == null) {
            ThreadUtils.runBackground(() -> loadColors(callback));
        } else {
            callback.onResult(colors);
        }
    }

    /**
     * Parses the bundled palette with fastjson rather than JsonUtils, reading each object's
     * colorHexStr; for example, "#FF0000" becomes the int 0xFFFF0000.
     */
    private void loadColors(ResultCallback<List<Integer>> callback) {
        List<Integer> colors = new ArrayList<>();
        try {
            InputStream colorIs = AssetFileUtils.instance.open("config/color.json");
            String json = FileUtils.readString(colorIs);
            colorIs.close();
            // parseArray returns null for text that holds no array, and the null check below then
            // leaves the list empty.
            com.alibaba.fastjson.JSONArray colorArray = com.alibaba.fastjson.JSON.parseArray(json);
            // Replaces the empty list created above; 50 is only the starting capacity and does not
            // limit the number of colors.
            colors = new ArrayList<>(50);
            if (colorArray != null) {
                for (int i = 0; i < colorArray.size(); i++) {
                    // Color.parseColor throws IllegalArgumentException on text it cannot read; the
                    // catch below then returns without storing anything or calling the callback.
                    String c = colorArray.getJSONObject(i).getString("colorHexStr");
                    colors.add(Color.parseColor(c));
                }
            }

            // The field is set only after every entry has parsed, so a partly parsed palette is
            // never stored.
            this.colors = colors;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The callback gets the local list, which is the same instance just stored in the field.
        callback.onResult(colors);
    }

    // suggestions
    public void getSuggestions(ResultCallback<List<Suggestions>> callback) {
        // Suggestions with the usual download, cache and bundled fallback; entries rejected by
        // isCanUseByVersion are removed before the list is stored.
        if (suggestions == null) {
            String cachePath = FileManager.getInstance().getConfigCachePath();
            ResetCallback runnable = () -> loadSuggestions(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("config/suggestions_gp.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        List<Suggestions> temp = JsonUtils.readFromString(result, new TypeReference<List<Suggestions>>() {
                        });
                        // Backward removal by index keeps the later indices valid.
                        for (int i = temp.size() - 1; i >= 0; i--) {
                            Suggestions suggestions = temp.get(i);
                            if (!suggestions.isCanUseByVersion()) {
                                temp.remove(i);
                            }
                        }
                        ConfigManager.saveToCache(cachePath, "config/suggestions_gp.json", result);
                        suggestions = temp;
                        callback.onResult(suggestions);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(suggestions);
        }
    }

    /**
     * Cache fallback for suggestions. A missing source gives an empty list, and the field is set
     * only when still null.
     */
    private void loadSuggestions(String cachePath, ResultCallback<List<Suggestions>> callback) {
        List<Suggestions> temp = ConfigManager.readCachedEntity(cachePath, "config/suggestions_gp.json", new TypeReference<List<Suggestions>>() {
        });
        if (temp == null) {
            temp = new ArrayList<>();
        }
        for (int i = temp.size() - 1; i >= 0; i--) {
            if (!temp.get(i).isCanUseByVersion()) {
                temp.remove(i);
            }
        }
        // Keeps a downloaded list that arrived first.
        if (suggestions == null) {
            suggestions = temp;
        }
        callback.onResult(suggestions);
    }

    // config patterns
    public void getPatterns(ResultCallback<List<ImageSource>> callback) {
        // Patterns are parsed as PatternSource and exposed as ImageSource.
        if (patterns == null) {
            String cachePath = FileManager.getInstance().getResourceCachePath();
            ResetCallback runnable = () -> loadPatterns(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("config/pattern.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        List<PatternSource> temp = JsonUtils.readFromString(result, new TypeReference<List<PatternSource>>() {
                        });
                        // Copied into a new list because a List<PatternSource> cannot be used as a
                        // List<ImageSource> in Java generics.
                        patterns = new ArrayList<>(temp);
                        ConfigManager.saveToCache(cachePath, "config/pattern.json", result);
                        callback.onResult(patterns);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(patterns);
        }
    }

    /**
     * Cache fallback for patterns. A null read becomes an empty list, and an existing field is
     * kept.
     */
    private void loadPatterns(String cachePath, ResultCallback<List<ImageSource>> callback) {
        List<PatternSource> temp = ConfigManager.readCachedEntity(cachePath, "config/pattern.json", new TypeReference<List<PatternSource>>() {
        });
        // The null check comes before the copy, so a pattern list that arrived first is kept.
        if (patterns == null) {
            if (temp == null) {
                patterns = new ArrayList<>();
            } else {
                patterns = new ArrayList<>(temp);
            }
        }
        callback.onResult(patterns);
    }

    // gradients
    public void getGradients(ResultCallback<List<ImageSource>> callback) {
        // Gradients follow the pattern flow, parsed as GradientSource.
        if (gradients == null) {
            String cachePath = FileManager.getInstance().getResourceCachePath();
            ResetCallback runnable = () -> loadGradients(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("config/gradient.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        List<GradientSource> temp = JsonUtils.readFromString(result, new TypeReference<List<GradientSource>>() {
                        });
                        // Same covariance copy as for patterns, turning the GradientSource list
                        // into an ImageSource list.
                        gradients = new ArrayList<>(temp);
                        ConfigManager.saveToCache(cachePath, "config/gradient.json", result);
                        callback.onResult(gradients);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(gradients);
        }
    }

    /**
     * Cache fallback for gradients. It gives an empty list when no source can be read and keeps a
     * field that is already set.
     */
    private void loadGradients(String cachePath, ResultCallback<List<ImageSource>> callback) {
        List<GradientSource> temp = ConfigManager.readCachedEntity(cachePath, "config/gradient.json", new TypeReference<List<GradientSource>>() {
        });
        if (gradients == null) {
            if (temp == null) {
                gradients = new ArrayList<>();
            } else {
                gradients = new ArrayList<>(temp);
            }
        }
        callback.onResult(gradients);
    }

    // theme
    public void getThemes(ResultCallback<List<ImageSource>> callback) {
        // Themes follow the same flow, parsed as ThemeSource.
        if (themes == null) {
            String cachePath = FileManager.getInstance().getResourceCachePath();
            ResetCallback runnable = () -> loadThemes(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("config/theme.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        List<ThemeSource> temp = JsonUtils.readFromString(result, new TypeReference<List<ThemeSource>>() {
                        });
                        // Copied into an ImageSource list for the same generics reason as
                        // patterns.
                        themes = new ArrayList<>(temp);
                        ConfigManager.saveToCache(cachePath, "config/theme.json", result);
                        callback.onResult(themes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(themes);
        }
    }

    /**
     * Cache fallback for themes, with the same null and keep-existing rules as patterns and
     * gradients.
     */
    private void loadThemes(String cachePath, ResultCallback<List<ImageSource>> callback) {
        List<ThemeSource> temp = ConfigManager.readCachedEntity(cachePath, "config/theme.json", new TypeReference<List<ThemeSource>>() {
        });
        if (themes == null) {
            if (temp == null) {
                themes = new ArrayList<>();
            } else {
                themes = new ArrayList<>(temp);
            }
        }
        callback.onResult(themes);
    }

    // text font
    public void getTextFonts(ResultCallback<List<TextFontItem>> callback) {
        // The font catalogue is stored as categories but exposed as one flat list of items.
        if (textFonts == null) {
            String cachePath = FileManager.getInstance().getResourceCachePath();
            ResetCallback runnable = () -> loadTextFonts(cachePath, callback);

            if (shouldUseLocalOnly()) {
                ThreadUtils.runBackground(runnable::call);
                return;
            }

            HttpClient.requestString(AssetUtils.getResourceUrl("config/font_categories.json"), new HttpClient.Callback<String>() {
                @Override
                public void onFailure(ResponseBean response) {
                    runnable.call();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        List<TextFontGroup> temp = JsonUtils.readFromString(result, new TypeReference<List<TextFontGroup>>() {
                        });
                        // Items are appended one category after another; for example, categories
                        // with 3 and 2 items give a list of 5 in that order.
                        List<TextFontItem> list = new ArrayList<>();
                        for (TextFontGroup group : temp) {
                            list.addAll(group.items);
                        }
                        textFonts = list;
                        ConfigManager.saveToCache(cachePath, "config/font_categories.json", result);
                        callback.onResult(textFonts);
                    } catch (IOException e) {
                        e.printStackTrace();
                        runnable.call();
                    }
                }
            });
        } else {
            callback.onResult(textFonts);
        }
    }

    /**
     * Cache fallback that flattens the categories the same way. A missing source gives an empty
     * list, and an existing field is kept.
     */
    private void loadTextFonts(String cachePath, ResultCallback<List<TextFontItem>> callback) {
        List<TextFontGroup> temp = ConfigManager.readCachedEntity(cachePath, "config/font_categories.json", new TypeReference<List<TextFontGroup>>() {
        });
        if (temp == null) {
            temp = new ArrayList<>();
        }
        List<TextFontItem> list = new ArrayList<>();
        for (TextFontGroup group : temp) {
            list.addAll(group.items);
        }
        // Only the first list to arrive is stored; a later one is discarded.
        if (textFonts == null) {
            textFonts = list;
        }
        callback.onResult(textFonts);
    }

    // filter
    public void getFilterGroups(ResultCallback<List<FilterGroup>> callback) {
        // Filters come only from the bundled asset and are read in the background on first use.
        if (filterGroups == null) {
            ThreadUtils.runBackground(() -> loadFilters(callback));
        } else {
            callback.onResult(filterGroups);
        }
    }

    /**
     * Reads the bundled filter file, refreshes each filter's download state and stores the groups
     * if none are stored yet.
     */
    private void loadFilters(ResultCallback<List<FilterGroup>> callback) {
        List<FilterGroup> temp = ConfigManager.readEntity("filter/filters.json", new TypeReference<List<FilterGroup>>() {
        });
        if (temp == null) {
            temp = new ArrayList<>();
        }
        // Each filter is asked to update its own download state once per load, so the list
        // reflects what is on disk at that moment.
        for (FilterGroup group : temp) {
            for (Filter filter : group.filters) {
                filter.updateDownloadState();
            }
        }
        if (filterGroups == null) {
            filterGroups = temp;
        }
        callback.onResult(filterGroups);
    }

    // brush
    public void getBrushGroups(ResultCallback<List<BrushGroup>> callback) {
        // Brushes come only from the bundled asset, read in the background on first use.
        if (brushGroups == null) {
            ThreadUtils.runBackground(() -> loadBrushes(callback));
        } else {
            callback.onResult(brushGroups);
        }
    }

    /**
     * Same shape as loadFilters: bundled file, per-brush download state update, store only when
     * empty.
     */
    private void loadBrushes(ResultCallback<List<BrushGroup>> callback) {
        List<BrushGroup> temp = ConfigManager.readEntity("brush/brushes.json", new TypeReference<List<BrushGroup>>() {
        });
        if (temp == null) {
            temp = new ArrayList<>();
        }
        for (BrushGroup group : temp) {
            for (Brush brush : group.brushes) {
                brush.updateDownloadState();
            }
        }
        if (brushGroups == null) {
            brushGroups = temp;
        }
        callback.onResult(brushGroups);
    }

    // VIP features
    public void getVipFeatures(ResultCallback<List<VipFeature>> callback) {
        // The bundled VIP feature list is read asynchronously; the handler stores whatever comes
        // back, including null, and a null result means the next call reads the file again.
        if (vipFeatures == null) {
            readEntityAsync("config/vip_features.json", new TypeReference<List<VipFeature>>() {
            }, list -> onVipFeaturesLoaded(callback, list));
        } else {
            callback.onResult(vipFeatures);
        }
    }

    /**
     * Credits VIP features use their own bundled file and their own cache field.
     */
    public void getCreditsVipFeatures(ResultCallback<List<VipFeature>> callback) {
        if (creditsVipFeatures == null) {
            readEntityAsync("config/credits_vip_features.json", new TypeReference<List<VipFeature>>() {
            }, list -> setCreditsVipFeatures(callback, list));
        } else {
            callback.onResult(creditsVipFeatures);
        }
    }

    /**
     * Mockup guides are bundled-only and cached in memory after the first read.
     */
    public void getMockupGuides(ResultCallback<List<TipInfo>> callback) {
        if (mockupGuides == null) {
            readEntityAsync("guides/mockup_guide.json", new TypeReference<List<TipInfo>>() {
            }, list -> onMockupGuidesLoaded(callback, list));
        } else {
            callback.onResult(mockupGuides);
        }
    }

    /**
     * Splash guides follow the same read-once pattern from the bundled file.
     */
    public void getSplashGuides(ResultCallback<List<SplashGuide>> callback) {
        if (splashGuides == null) {
            readEntityAsync("guides/splash_guide.json", new TypeReference<List<SplashGuide>>() {
            }, list -> onSplashGuidesLoaded(callback, list));
        } else {
            callback.onResult(splashGuides);
        }
    }

    /**
     * Custom guides follow the same read-once pattern.
     */
    public void getCustomGuides(ResultCallback<List<GuideInfo>> callback) {
        if (customGuides == null) {
            readEntityAsync("guides/custom_guide.json", new TypeReference<List<GuideInfo>>() {
            }, list -> setCustomGuides(callback, list));
        } else {
            callback.onResult(customGuides);
        }
    }

    /**
     * Eraser guides follow the same read-once pattern.
     */
    public void getEraserGuides(ResultCallback<List<EraserGuide>> callback) {
        if (eraserGuides == null) {
            readEntityAsync("guides/eraser_guide.json", new TypeReference<List<EraserGuide>>() {
            }, list -> onEraserGuidesLoaded(callback, list));
        } else {
            callback.onResult(eraserGuides);
        }
    }

    /**
     * Stores the list before passing it on, so that a later getCreditsVipFeatures call answers
     * from memory.
     */
    private void setCreditsVipFeatures(ResultCallback<List<VipFeature>> callback, List<VipFeature> list) {
        creditsVipFeatures = list;
        callback.onResult(creditsVipFeatures);
    }

    /**
     * Store-then-return handler for VIP features; it runs on the thread that readEntityAsync uses
     * for the read.
     */
    private void onVipFeaturesLoaded(ResultCallback<List<VipFeature>> callback, List<VipFeature> list) {
        vipFeatures = list;
        callback.onResult(vipFeatures);
    }

    private void onMockupGuidesLoaded(ResultCallback<List<TipInfo>> callback, List<TipInfo> list) {
        mockupGuides = list;
        callback.onResult(mockupGuides);
    }

    private void onSplashGuidesLoaded(ResultCallback<List<SplashGuide>> callback, List<SplashGuide> list) {
        splashGuides = list;
        callback.onResult(splashGuides);
    }

    // cache, write contents to cache
    public static void saveToCache(String cachePath, String fileName, String contents) {
        // Plain string concatenation, so cachePath has to end with a separator; fileName may hold
        // subdirectories, for example "config/pattern.json".
        FileUtils.writeString(contents, cachePath + fileName);
    }

    private void setLogoGroups(List<LogoGroup> logos) {
        logoGroups = logos;
    }

    /**
     * The callback receives the list at once, while the field is assigned later on the UI thread
     * through ThreadUtils.
     */
    private void onLogoGroupsLoaded(ResultCallback<List<LogoGroup>> callback, List<LogoGroup> logos) {
        // The assignment is posted rather than made directly; the same pattern is used for the
        // cutout, design, selected-design and feature groups.
        ThreadUtils.runOnUiThread(() -> setLogoGroups(logos));
        callback.onResult(logos);
    }

    private void setCutoutGroups(List<LogoGroup> logos) {
        cutoutGroups = logos;
    }

    private void onCutoutGroupsLoaded(ResultCallback<List<LogoGroup>> callback, List<LogoGroup> logos) {
        ThreadUtils.runOnUiThread(() -> setCutoutGroups(logos));
        callback.onResult(logos);
    }

    private void setDesignGroups(List<LogoGroup> logos) {
        designGroups = logos;
    }

    private void onDesignGroupsLoaded(ResultCallback<List<LogoGroup>> callback, List<LogoGroup> logos) {
        ThreadUtils.runOnUiThread(() -> setDesignGroups(logos));
        callback.onResult(logos);
    }


    /**
     * A bundled logo's images are copied where the downloaded ones live, the first time.
     */
    private static void installBundled(LogoSources sources) {
        // Copies each element image from the bundled image/ folder only when the target file is
        // missing, so images already downloaded or copied are left alone.
        for (LogoSources.Element element : sources.elements) {
            if (element.imageName != null && !new File(ImageSource.getImagePath(element.imageName)).exists()) {
                AssetFileUtils.copy("image/" + element.imageName, ImageSource.getImagePath(element.imageName));
            }
        }
        // getImagePath(true) names the preview file; the copy below runs only when that file is
        // missing.
        String preview = sources.getImagePath(true);
        if (!new File(preview).exists()) {
            // The bundled preview sits under a folder named after the logo id; for example, logoId
            // 12 with image "a.png" reads cutout/cutout_template_12/a.png.
            AssetFileUtils.copy("cutout/cutout_template_" + sources.logoId + "/" + sources.image, preview);
        }
    }

    private void setSelectedDesignGroups(List<LogoGroup> logos) {
        selectedDesignGroups = logos;
    }

    /**
     * Before storing the selected designs, it copies the bundled images of every non-null logo
     * that has logoSources, so the images are on disk by the time the callback runs.
     */
    private void cacheSelectedDesignGroups(ResultCallback<List<LogoGroup>> callback, List<LogoGroup> logos) {
        for (LogoGroup group : logos) {
            for (Logo logo : group.logos) {
                if (logo != null && logo.logoSources != null) {
                    installBundled(logo.logoSources);
                }
            }
        }
        // The copies above are done on the calling thread, before the field is posted to the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> setSelectedDesignGroups(logos));
        callback.onResult(logos);
    }


    private void setFeatureGroups(List<LogoGroup> logos) {
        featureGroups = logos;
    }

    /**
     * Handler for the feature catalogue, using the same post-to-UI-thread assignment as the other
     * logo-style groups.
     */
    private void onFeatureGroupsLoaded(ResultCallback<List<LogoGroup>> callback, List<LogoGroup> logos) {
        ThreadUtils.runOnUiThread(() -> setFeatureGroups(logos));
        callback.onResult(logos);
    }


    // 必须保证T和type一致，否则会崩溃
    @Nullable
    public static <T> T readEntity(String fileFullName, TypeReference<T> type) {
        // Reads a bundled asset and parses it with the given type reference. An IOException is
        // logged and gives null, which every caller above handles as a missing source.
        T data = null;
        try {
            InputStream stream = AssetFileUtils.instance.open(fileFullName);
            data = JsonUtils.readFromStream(stream, type);
        } catch (IOException e) {
            Log.e("ConfigManager", "getEntity: " + fileFullName + " ", e);
        }
        return data;
    }

    // 必须保证T和type一致，否则会崩溃
    @Nullable
    public static <T> T readCachedEntity(String cachePath, String fileName, TypeReference<T> type) {
        // Prefers the cache file at cachePath + fileName and falls back to the bundled asset with
        // the same relative fileName, so a cached copy is used first when there is one.
        T data = null;
        try {
            File cacheFile = new File(cachePath + fileName);
            // Without a cache file the bundled asset is read directly.
            if (cacheFile.exists()) {
                data = JsonUtils.readFromFile(cacheFile, type);
                // A cache file that parses to null, for example one holding a JSON null, also
                // falls back to the bundled copy.
                if (data == null) {
                    data = readEntity(fileName, type);
                }
            } else {
                data = readEntity(fileName, type);
            }
        } catch (IOException e) {
            // An IOException while reading the cache also falls back to the bundled copy.
            data = readEntity(fileName, type);
        }
        return data;
    }

    /**
     * Reads a bundled asset through ThreadUtils.runBackground and calls the callback from inside
     * that task, so the callback runs wherever that task runs and may receive null.
     */
    public static <T> void readEntityAsync(String fileFullName, TypeReference<T> type, @NonNull ResultCallback<T> callback) {
        ThreadUtils.runBackground(() -> {
            callback.onResult(readEntity(fileFullName, type));
        });
    }

    /**
     * Stores the custom guides so that later calls answer from memory, then passes them on.
     */
    private void setCustomGuides(ResultCallback<List<GuideInfo>> callback, List<GuideInfo> list) {
        this.customGuides = list;
        callback.onResult(customGuides);
    }

    /**
     * Stores the eraser guides so that later calls answer from memory, then passes them on.
     */
    private void onEraserGuidesLoaded(ResultCallback<List<EraserGuide>> callback, List<EraserGuide> list) {
        this.eraserGuides = list;
        callback.onResult(eraserGuides);
    }

}
