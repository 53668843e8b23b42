/*
 * Keeps process-wide in-memory caches of projects, designs, favourite templates, custom templates,
 * recently used media and the device image list. Each cache is read from JSON files under
 * FileManager's data or design path the first time it is requested. Most getters take a callback:
 * if the cache is loaded they answer at once on the caller's thread, otherwise they queue a
 * background load that fills the field and then calls back. Mutators go through those getters,
 * change the list inside the callback and then queue a background save of the matching file.
 * Favourites are stored as an ordered id list and rebuilt by matching templates against those ids,
 * while the image list comes from a MediaStore query grouped by folder.
 */
package prilaren.com.pack.config;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.common.utils.json.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.CustomProject;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.RangeLongBean;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.file.FileKind;
import prilaren.com.pack.bean.file.GalleryFileItem;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.callback.ResetCallback;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.prefs.AppPrefs;
import prilaren.com.pack.helper.UnlockChecker;
import prilaren.com.pack.media.MediaType;
import prilaren.com.pack.utils.ToastUtils;
import prilaren.com.pack.utils.ThreadUtils;

//数据管理类
public class DataManager {

    /**
     * Lazily created single instance; the private constructor leaves getInstance as the only way
     * to obtain one.
     */
    private static DataManager instance;
    /**
     * Images read from MediaStore, newest first; rebuilt together with fileKinds by getFileKinds.
     */
    private List<FileItem> mediaItems;
    /**
     * Folders built from mediaItems by parent path, with a folder whose path contains DCIM/Camera
     * placed at the front.
     */
    private List<FileKind> fileKinds;

    /**
     * Holds at most 10 entries, most recent first; null until loadRecentlyUsed has read
     * recentlyUsedMedia.json.
     */
    private List<GalleryFileItem> recentlyUsed;//最近使用

    /**
     * Ids persisted in projectIds.json; each id names a project folder whose info file is read
     * back in loadProjects. Null means not loaded yet.
     */
    private volatile Set<Long> projectIds; // 工程ID
    /**
     * getProjects skips loading only when both this list and projectIds are non-null.
     */
    private volatile List<Project> projects; // 工程合集

    private volatile Set<Long> designIds; //设计作品ID
    private volatile List<Design> designs; //设计作品合集

    /**
     * Favourite template ids in display order, newest first, persisted to collectTemplateIds.json;
     * the index of an id is the slot of its template in pendingCollects and in the array built by
     * loadCollectTemplates.
     */
    private volatile List<Integer> collectTemplateIds;
    private volatile List<TemplateProject> collectTemplates;
    /**
     * Custom templates persisted whole to customTemplateProjects.json, newest first.
     */
    private volatile List<CustomTemplateProject> customTemplates;

    /**
     * Slots parallel to collectTemplateIds, filled by applyCollectState; flushPendingCollects
     * compacts the non-null slots into collectTemplates and clears this array.
     */
    private TemplateProject[] pendingCollects;

    private DataManager() {
    }

    /**
     * 获取实例
     *
     * @return DataManager
     */
    public static DataManager getInstance() {
        // The unlocked check avoids taking the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解锁专属的模板
     */
    public void unlockTemplate(long templateId, ResetCallback callback) {
        // The range is taken from UnlockChecker once, before the projects load, so every project
        // using this template receives the same range and rewrites its info through
        // saveProjectInfo(false).
        RangeLongBean unlockRange = UnlockChecker.getInstance().unlock(templateId);
        getProjects(allProjects -> {
            for (Project project : allProjects) {
                Template template = project.template;
                if (template != null && template.templateId == templateId) {
                    project.updateUnlockTime(unlockRange);
                    project.saveProjectInfo(false);
                }
            }
            // Runs after the loop, on whichever thread getProjects delivered the list, so the
            // callback sees the updated projects.
            if (callback != null) {
                callback.call();
            }
        });
    }

    /**
     * 锁定专属的模板
     */
    public void lockTemplate(long templateId, ResetCallback callback) {
        // Unlike unlockTemplate, only UnlockChecker state changes here; no project info is
        // rewritten.
        UnlockChecker.getInstance().lock(templateId);
        if (callback != null) {
            callback.call();
        }
    }

    /**
     * 收藏模板
     */
    public void collectTemplate(TemplateProject templateProject) {
        // The new favourite is prepended once the favourites are loaded, so it becomes the first
        // entry in both the id list and collectTemplates.
        getCollectTemplates(templateProjects -> prependCollectTemplate(templateProject, templateProjects));
    }

    //将某个项目收藏状态改为true
    public void applyCollectState(TemplateProject project) {
        // When the ids are not loaded yet, an empty list is set first and the file is read here,
        // on the loading thread, before the marking runs, so the templates after this one are
        // marked too. If the file is missing or unreadable, the project is not marked.
        Runnable task = () -> fillPendingCollect(project);
        // A null id list means the favourite ids have not been read by any path yet.
        if (collectTemplateIds == null) {
            collectTemplateIds = new ArrayList<>();
            readCollectTemplateIds(task);
        } else {
            task.run();
        }
    }

    public void flushPendingCollects() {
        // Order follows collectTemplateIds and empty slots are dropped. Example: ids [7, 3, 9]
        // with only 7 and 9 marked gives [template7, template9].
        List<TemplateProject> collect = new ArrayList<>();
        if (pendingCollects != null) {
            for (int i = 0; i < pendingCollects.length; i++) {
                TemplateProject pendingCollect = pendingCollects[i];
                if (pendingCollect != null) {
                    collect.add(pendingCollect);
                }
            }
        }
        // Cleared so the next round of applyCollectState allocates fresh slots sized to the
        // current id list.
        pendingCollects = null;
        // Replaced wholesale, empty if nothing was pending; once collectTemplateIds is also set,
        // getCollectTemplates answers from this list without reading the file.
        collectTemplates = collect;
    }

    //取消收藏模板
    public void uncollectTemplate(TemplateProject templateProject) {
        // Removal waits for the favourites to load, then drops the template from both lists and
        // queues a save.
        getCollectTemplates(templateProjects -> removeCollectTemplateEntry(templateProject, templateProjects));
    }

    /**
     * 获取收藏的模板
     */
    public void getCollectTemplates(ResultCallback<List<TemplateProject>> callback) {
        // Either list missing triggers a full reload; the id list is set to empty here and
        // replaced with the file's contents inside loadCollectTemplates.
        if (collectTemplateIds == null || collectTemplates == null) {
            collectTemplateIds = new ArrayList<>();
            ThreadUtils.runBackground(() -> loadCollectTemplates(callback));
        } else {
            // Loaded case: the callback runs synchronously on the caller's thread with the live
            // list, not a copy.
            callback.onResult(collectTemplates);
        }
    }

    //保存收藏模板
    @WorkerThread
    public void saveCollectTemplates() {
        // Nothing to write before the ids exist, so a save before any load leaves the file
        // untouched.
        if (collectTemplateIds == null) return;
        try {
            // The name is appended directly to getDataPath, so that path has to end with a
            // separator for the file to land inside it.
            File file = new File(FileManager.getInstance().getDataPath() + "collectTemplateIds.json");
            file = FileUtils.ensureFile(file);
            // Failures are swallowed; the in-memory ids stay as they are and the next save
            // rewrites the whole list.
            JsonUtils.writeValue(file, collectTemplateIds);
        } catch (Exception ignore) {
        }
    }

    /**
     * 获取保存的自定义模板
     */
    public void getCustomTemplates(ResultCallback<List<CustomTemplateProject>> callback) {
        // No placeholder list is set first; loadCustomTemplates checks the field again under its
        // lock.
        if (customTemplates == null) {
            ThreadUtils.runBackground(() -> loadCustomTemplates(callback));
        } else {
            callback.onResult(customTemplates);
        }
    }

    /**
     * 获取某个自定义模板
     */
    public void getCustomTemplate(int templateId, ResultCallback<TemplateProject> callback) {
        getCustomTemplates(templateProjects -> {
            for (TemplateProject ct : templateProjects) {
                // Null entries are skipped; the first template with a matching id is delivered and
                // the scan stops.
                if (ct != null && ct.templateId == templateId) {
                    if (callback != null) {
                        callback.onResult(ct);
                    }
                    return;
                }
            }
            // Null is delivered when no custom template has the id, including when the list is
            // empty.
            if (callback != null) {
                callback.onResult(null);
            }
        });
    }

    /**
     * 保存自定义模板
     */
    @WorkerThread
    public void saveCustomTemplates() {
        // Skipped until the templates have been loaded, so an early save leaves the file
        // untouched.
        if (customTemplates != null) {
            try {
                File file = new File(FileManager.getInstance().getDataPath() + "customTemplateProjects.json");
                file = FileUtils.ensureFile(file);
                JsonUtils.writeValue(file, customTemplates);
            } catch (Exception e) {
                Logger.error("DataManager", "saveCustomTemplates: ", e);
            }
        }
    }

    /**
     * 添加保存的自定义模板
     */
    public void addCustomTemplate(CustomTemplateProject template) {
        // The prefs counter is bumped at once, while the insert itself may happen later on a
        // background thread.
        AppPrefs.getInstance().onCustomTemplateAdded();
        getCustomTemplates(templates -> insertCustomTemplate(template, templates));
    }

    /**
     * 删除自定义模板
     */
    public void removeCustomTemplate(TemplateProject removeTemplate) {
        getCustomTemplates(templateProjects -> removeCustomTemplateEntry(removeTemplate, templateProjects));
    }

    /**
     * 更新自定义模板
     */
    public void updateCustomTemplate(CustomTemplateProject template) {
        getCustomTemplates(templates -> replaceCustomTemplate(template, templates));
    }

    /**
     * 获得所有工程
     */
    public void getProjects(ResultCallback<List<Project>> callback) {
        // A fresh list is handed to loadProjects, which fills it and publishes it only if no other
        // load finished first.
        if (projectIds == null || projects == null) {
            List<Project> projects = new ArrayList<>();
            ThreadUtils.runBackground(() -> loadProjects(projects, callback));
        } else {
            if (callback != null) {
                // The callback is optional here, unlike in getProject, which always passes one.
                callback.onResult(projects);
            }
        }
    }

    @WorkerThread
    public void saveProjectIds() {
        if (projectIds == null) return;
        try {
            File file = new File(FileManager.getInstance().getDataPath() + "projectIds.json");
            file = FileUtils.ensureFile(file);
            // Only the ids are stored here; each project's details live in its own info file, read
            // back per id by loadProjects.
            JsonUtils.writeValue(file, projectIds);
        } catch (Exception e) {
            Logger.error("DataManager", "saveProjectIds: ", e);
        }
    }

    /**
     * 添加工程
     */
    public void addProject(Project project) {
        if (project == null) return;
        getProjects(allProjects -> insertProject(project, allProjects));
    }

    /**
     * 删除工程
     */
    public void deleteProject(Project project) {
        if (project == null) return;
        // Files are deleted straight away, before the project leaves the list, which may happen
        // only after a background load.
        FileUtils.deleteFile(project.getRootPath());
        getProjects(allProjects -> removeProjectEntry(project, allProjects));
    }

    /**
     * 获取某个工程
     */
    public void getProject(long projectId, ResultCallback<Project> callback) {
        getProjects(allProjects -> {
            // Linear scan by id; null entries are skipped and the first match is delivered.
            for (int i = 0, size = allProjects.size(); i < size; i++) {
                Project project = allProjects.get(i);
                if (project == null) continue;
                if (project.id == projectId) {
                    callback.onResult(project);
                    return;
                }
            }
            // The callback must be non-null here; it receives null when no project matches.
            callback.onResult(null);
        });
    }

    public Project createProject(TemplateProject template) {
        Project project;
        // Custom templates produce a CustomProject built with false as its second argument; any
        // other template produces a plain Project.
        if (template instanceof CustomTemplateProject) {
            project = new CustomProject(template, false);
        } else {
            project = new Project(template);
        }
        // The project is returned at once, while adding it to the list and saving the ids may
        // finish later in the background.
        addProject(project);
        return project;
    }

    /**
     * 获得所有设计模板
     */
    public void getDesigns(ResultCallback<List<Design>> callback) {
        // Same lazy pattern as getProjects, except that the id file lives under getDesignPath
        // instead of getDataPath.
        if (designIds == null || designs == null) {
            List<Design> designs = new ArrayList<>();
            ThreadUtils.runBackground(() -> loadDesigns(designs, callback));
        } else {
            if (callback != null) {
                callback.onResult(designs);
            }
        }
    }

    //保存制作模板id
    @WorkerThread
    public void saveDesignIds() {
        if (designIds == null) return;
        try {
            File file = new File(FileManager.getInstance().getDesignPath() + "designIds.json");
            file = FileUtils.ensureFile(file);
            JsonUtils.writeValue(file, designIds);
        } catch (Exception e) {
            Logger.error("DataManager", "saveDesignIds: ", e);
        }
    }

    /**
     * 添加设计模板
     */
    public void addDesign(Design design) {
        if (design == null) return;
        getDesigns(allDesigns -> insertDesign(design, allDesigns));
    }

    /**
     * 删除记录过的设计模板
     */
    public void deleteDesign(Design design) {
        if (design == null) return;
        // Files go first, as in deleteProject, then the entry leaves the list and the id set once
        // designs are loaded.
        FileUtils.deleteFile(design.getRootPath());
        getDesigns(allDesigns -> removeDesignEntry(design, allDesigns));
    }

    /**
     * 获取某个设计模板
     */
    public void getDesign(long designId, ResultCallback<Design> callback) {
        getDesigns(allDesigns -> {
            for (int i = 0, size = allDesigns.size(); i < size; i++) {
                Design design = allDesigns.get(i);
                if (design == null) continue;
                if (design.id == designId) {
                    callback.onResult(design);
                    return;
                }
            }
            callback.onResult(null);
        });
    }

    /**
     * 更新某个设计模板
     */
    public void updateDesign(Design design) {
        if (design == null) return;
        getDesigns(allDesigns -> {
            // The first entry with the same id is replaced in place and no match adds nothing; no
            // save is queued because the id set does not change.
            for (int i = 0, size = allDesigns.size(); i < size; i++) {
                Design existing = allDesigns.get(i);
                if (existing == null) continue;
                if (existing.id == design.id) {
                    allDesigns.set(i, design);
                    break;
                }
            }
        });
    }

    /**
     * 获得最近使用的文件信息
     */
    public void getRecentlyUsed(ResultCallback<List<GalleryFileItem>> callback) {
        // Delivers from memory when loaded; otherwise loadRecentlyUsed reads the file on a
        // background thread.
        if (recentlyUsed == null) {
            ThreadUtils.runBackground(() -> loadRecentlyUsed(callback));
        } else {
            callback.onResult(recentlyUsed);
        }
    }

    //保存最近使用记录
    private void saveRecentlyUsed() {
        // No null check is needed: this is only queued from insertRecentlyUsed, after the list has
        // been loaded.
        try {
            File file = new File(FileManager.getInstance().getDataPath() + "recentlyUsedMedia.json");
            file = FileUtils.ensureFile(file);
            JsonUtils.writeValue(file, recentlyUsed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加最近使用的文件信息
     */
    public void addRecentlyUsed(FileItem fileItem) {
        // Wrapped so recents are kept as GalleryFileItem, which insertRecentlyUsed matches with
        // equals through indexOf.
        addRecentlyUsedItem(new GalleryFileItem(fileItem));
    }

    public void addRecentlyUsedItem(GalleryFileItem item) {
        getRecentlyUsed(galleryFileItems -> insertRecentlyUsed(item, galleryFileItems));
    }

    /**
     * 获取FileKind，耗时
     */
    @WorkerThread
    public synchronized List<FileKind> getFileKinds(boolean resetCache) {
        // Synchronized so two worker threads do not rebuild the lists at once; resetCache forces a
        // fresh MediaStore query.
        if (resetCache || mediaItems == null || fileKinds == null) {
            // New lists are set before the query, so a failed query leaves them empty rather than
            // null.
            mediaItems = new ArrayList<>();
            fileKinds = new ArrayList<>();
            loadMediaImages();
            buildFileKinds();
        }
        return fileKinds;
    }

    //获得资源item
    @WorkerThread
    public List<FileItem> getFileItems(boolean resetCache) {
        // Not synchronized itself; a rebuild goes through the synchronized getFileKinds(true).
        if (resetCache || mediaItems == null || fileKinds == null) {
            getFileKinds(true);
        }
        // Returns the live list that getFileKinds filled, not a copy.
        return mediaItems;
    }

    private synchronized void loadProjects(List<Project> projects, ResultCallback<List<Project>> callback) {
        // A second call while the first loads gets the loaded list, so no project added
        // meanwhile is lost.
        if (projectIds != null && this.projects != null) {
            if (callback != null) {
                callback.onResult(this.projects);
            }
            return;
        }
        // Reset to an empty set so that a missing file yields an empty project list.
        projectIds = new HashSet<>();
        try {
            File file = new File(FileManager.getInstance().getDataPath() + "projectIds.json");
            if (file.exists()) {
                projectIds = JsonUtils.readFromFile(file, new TypeReference<HashSet<Long>>() {
                });
            }
        } catch (Exception e) {
            // A read failure is only printed, leaving projectIds as the empty set and the project
            // list empty.
            e.printStackTrace();
        }

        if (projectIds != null) {
            // Iterates a copy because ids are removed from projectIds inside the loop.
            List<Long> temp = new ArrayList<>(projectIds);
            for (Long id : temp) {
                try {
                    File infoFile = new File(Project.getInfoPath(id));
                    // Ids whose info file is gone are dropped and their folder deleted; the pruned
                    // set reaches disk on the next saveProjectIds.
                    if (!infoFile.exists()) {
                        projectIds.remove(id);
                        //清除文件搭建
                        FileUtils.deleteFile(Project.getRootPath(id));
                        continue;
                    }

                    Project project = JsonUtils.readFromFile(infoFile, Project.class);
                    if (project == null) {
                        projectIds.remove(id);
                        //清除文件搭建
                        FileUtils.deleteFile(Project.getRootPath(id));
                        continue;
                    }
                    projects.add(project);
                } catch (Exception e) {
                    // On a read error the id is dropped but its folder stays on disk.
                    projectIds.remove(id);
                    e.printStackTrace();
                }
            }
        }

        // Assigned last; because getProjects also checks this field, callers keep triggering a
        // load until this point.
        this.projects = projects;

        if (callback != null) {
            callback.onResult(this.projects);
        }
    }

    private synchronized void loadDesigns(List<Design> designs, ResultCallback<List<Design>> callback) {
        // Same sequence as loadProjects, applied to designs under getDesignPath.
        if (designIds != null && this.designs != null) {
            if (callback != null) {
                callback.onResult(this.designs);
            }
            return;
        }
        designIds = new HashSet<>();
        try {
            File file = new File(FileManager.getInstance().getDesignPath() + "designIds.json");
            if (file.exists()) {
                designIds = JsonUtils.readFromFile(file, new TypeReference<HashSet<Long>>() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (designIds != null) {
            // Iterates a copy because designIds shrinks inside the loop.
            List<Long> temp = new ArrayList<>(designIds);
            for (Long id : temp) {
                try {
                    File infoFile = new File(Design.getInfoPath(id));
                    if (!infoFile.exists()) {
                        designIds.remove(id);
                        //清除文件搭建
                        FileUtils.deleteFile(Design.getRootPath(id));
                        continue;
                    }

                    Design design = JsonUtils.readFromFile(infoFile, Design.class);
                    if (design == null) {
                        designIds.remove(id);
                        //清除文件搭建
                        FileUtils.deleteFile(Design.getRootPath(id));
                        continue;
                    }

                    designs.add(design);
                } catch (Exception e) {
                    // On a read error the id is dropped but the design folder is left in place.
                    designIds.remove(id);
                    e.printStackTrace();
                }
            }
        }

        this.designs = designs;

        if (callback != null) {
            callback.onResult(this.designs);
        }
    }

    private void loadCollectTemplates(ResultCallback<List<TemplateProject>> callback) {
        try {
            File file = new File(FileManager.getInstance().getDataPath() + "collectTemplateIds.json");
            // No file means no favourites: an empty list is published and delivered at once.
            if (!file.exists()) {
                collectTemplates = new ArrayList<>();
                callback.onResult(collectTemplates);
                return;
            }
            // Replaces the empty id list set by getCollectTemplates; a read error instead
            // publishes an empty collectTemplates and leaves the ids empty.
            collectTemplateIds = JsonUtils.readFromFile(file, new TypeReference<List<Integer>>() {
            });
        } catch (Exception e) {
            collectTemplates = new ArrayList<>();
            callback.onResult(collectTemplates);
            e.printStackTrace();
            return;
        }
        if (collectTemplateIds == null) {
            return;
        }
        // One slot per saved id, so templates land in favourite order whatever order they are
        // visited in. Example: ids [12, 5] with template 5 visited before 12 fill slot 1, then
        // slot 0, giving [12, 5].
        TemplateProject[] array = new TemplateProject[collectTemplateIds.size()];
        // fillCollectSlot handles each template ConfigManager passes in, and
        // onCollectTemplatesLoaded compacts the slots and answers the caller.
        ConfigManager.getInstance().getTemplateGroupsAndEach(templateGroups -> onCollectTemplatesLoaded(array, callback, templateGroups),
                templateProject -> fillCollectSlot(array, templateProject));
    }

    private synchronized void loadCustomTemplates(ResultCallback<List<CustomTemplateProject>> callback) {
        // A second call while the first loads gets the loaded list, so no template added
        // meanwhile is lost.
        if (customTemplates != null) {
            callback.onResult(customTemplates);
            return;
        }
        try {
            File file = new File(FileManager.getInstance().getDataPath() + "customTemplateProjects.json");
            if (!file.exists()) {
                customTemplates = new ArrayList<>();
                callback.onResult(customTemplates);
                return;
            }
            customTemplates = JsonUtils.readFromFile(file, new TypeReference<List<CustomTemplateProject>>() {
            });

            //兼容处理,把自定义模板的分类名置为自定义模板组名
            for (TemplateProject templateProject : customTemplates) {
                // Applied on every load, so whatever category the saved JSON carries is
                // overwritten.
                templateProject.categoryName = TemplateGroup.getCustomTemplateGroupName();
            }
            callback.onResult(customTemplates);
        } catch (Exception e) {
            // Any read failure publishes and delivers an empty list, so the next call does not
            // retry the file.
            customTemplates = new ArrayList<>();
            callback.onResult(customTemplates);
            e.printStackTrace();
        }
    }

    private synchronized void loadRecentlyUsed(ResultCallback<List<GalleryFileItem>> callback) {
        // Second check under the lock: a load queued while another was running answers from the
        // list the first one read.
        if (recentlyUsed != null) {
            callback.onResult(recentlyUsed);
            return;
        }
        try {
            File file = new File(FileManager.getInstance().getDataPath() + "recentlyUsedMedia.json");
            if (file.exists()) {
                // A failed read is caught below and yields an empty list.
                recentlyUsed = JsonUtils.readFromFile(file, new TypeReference<List<GalleryFileItem>>() {
                });
            } else {
                recentlyUsed = new ArrayList<>();
            }
            callback.onResult(recentlyUsed);
        } catch (Exception e) {
            recentlyUsed = new ArrayList<>();
            callback.onResult(recentlyUsed);
            e.printStackTrace();
        }
    }

    private void fillPendingCollect(TemplateProject project) {
        // Templates whose id is not among the favourites are left untouched; the int id is boxed
        // so indexOf compares by value.
        int index = collectTemplateIds.indexOf(project.templateId);
        if (index != -1) {
            if (pendingCollects == null) {
                // Allocated on the first match, with one slot per favourite id.
                pendingCollects = new TemplateProject[collectTemplateIds.size()];
            }
            pendingCollects[index] = project;
            // The flag is set only on templates that matched a favourite id.
            project.isCollect = true;
        }
    }

    private void readCollectTemplateIds(Runnable task) {
        try {
            File file = new File(FileManager.getInstance().getDataPath() + "collectTemplateIds.json");
            // With no file the task never runs, so nothing is marked and the ids stay the empty
            // list set by applyCollectState.
            if (!file.exists()) {
                return;
            }
            collectTemplateIds = JsonUtils.readFromFile(file, new TypeReference<List<Integer>>() {
            });
            // The task runs only after the ids are in place, on the thread that called
            // applyCollectState.
            task.run();
        } catch (Exception ignored) {
        }
    }

    @WorkerThread
    private boolean loadMediaImages() {
        try {
            ContentResolver resolver = App.context.getContentResolver();
            // The loop below reads columns by index into this array: 0 path, 1 name, 3 date added,
            // 4 date modified, 5 id; index 2 is queried but not read.
            final String[] filterColumns = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media._ID,
            };

            // Five placeholders, one per entry in queryArgs; the two must keep the same count.
            String onlyImage = MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";

            String[] queryArgs = new String[]{
                    "image/jpg",
                    "image/jpeg",
                    "image/png",
                    "image/webp",
                    "image/bmp"
            };

            //直接按照时间降序
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    filterColumns,
                    onlyImage,
                    queryArgs,
                    MediaStore.Images.Media.DATE_ADDED + " desc"
            );

            // The user is told, false is returned and the lists stay empty.
            if (cursor == null) {
                ToastUtils.show("Can't query MediaStore.");
                return false;
            }

            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(filterColumns[0]));
                    String title = cursor.getString(cursor.getColumnIndex(filterColumns[1]));
                    String dateAdded = cursor.getString(cursor.getColumnIndex(filterColumns[3]));
                    String dateModified = cursor.getString(cursor.getColumnIndex(filterColumns[4]));
                    int imageId = cursor.getInt(cursor.getColumnIndex(filterColumns[5]));

                    // Stays 0 when the column does not parse, so such an item never raises its
                    // folder's dateModified.
                    long dateModifiedLong = 0;
                    try {
                        dateModifiedLong = Long.parseLong(dateModified);
                    } catch (NumberFormatException e) {
                        Log.e("DataManager", "getPhotos: ", e);
                    }

                    String contentUri = "content://media/external/images/media/" + imageId;
                    FileItem mediaItem = new FileItem(path, title, dateAdded, dateModifiedLong, contentUri, imageId);
                    mediaItem.setType(MediaType.IMAGE);
                    if (mediaItems != null) {
                        mediaItems.add(mediaItem);
                    }
                }
            }
            cursor.close();

            return true;
        } catch (SecurityException e) {
            Log.e("DataManager", "getPhotos: ", e);
            ToastUtils.show("No permission to read and write file! If the app does not work properly, please tap the \"Settings\" into Management to enable the access for normal use.");
            return false;
        } catch (Throwable e) {
            Log.e("DataManager", "getPhotos: ", e);
            ToastUtils.show("Error:" + e.getMessage());
            return false;
        }
    }

    private void buildFileKinds() {
        // Groups items by parent folder path; within each folder the newest-first order of the
        // query is kept.
        HashMap<String, List<FileItem>> itemsMap = new HashMap<>();
        for (FileItem mi : mediaItems) {
            List<FileItem> items = itemsMap.get(mi.getParentPath());
            if (items == null) {
                items = new ArrayList<>();
                itemsMap.put(mi.getParentPath(), items);
            }
            items.add(mi);
        }

        Set<String> keySet = itemsMap.keySet();
        for (String kind : keySet) {
            FileKind fileKind = new FileKind(kind, itemsMap.get(kind));

            // Each camera folder is inserted at index 0, so with several matches the last one
            // visited ends up first; the other folders follow in HashMap order, which is
            // unspecified.
            if (kind.contains("DCIM/Camera")) {
                fileKinds.add(0, fileKind);
            } else {
                fileKinds.add(fileKind);
            }
        }

        // Raises each folder's dateModified to the largest item value. Example: items modified at
        // 100, 300 and 200 leave the folder at 300.
        for (FileKind fileKind : fileKinds) {
            for (FileItem fileItem : fileKind.getFileItems()) {
                if (fileItem.getDateModified() > fileKind.dateModified) {
                    fileKind.dateModified = fileItem.getDateModified();
                }
            }
        }
    }

    private void onCollectTemplatesLoaded(TemplateProject[] array,
                                          ResultCallback<List<TemplateProject>> callback,
                                          List<TemplateGroup> templateGroups) {
        // Drops slots whose id matched no template, keeping favourite order.
        List<TemplateProject> temp = new ArrayList<>();
        for (TemplateProject templateProject : array) {
            if (templateProject != null) {
                temp.add(templateProject);
            }
        }
        collectTemplates = temp;
        callback.onResult(collectTemplates);
    }

    private void fillCollectSlot(TemplateProject[] array,
                                 TemplateProject templateProject) {
        // An id that matches no template leaves its slot null, and onCollectTemplatesLoaded later
        // drops it.
        int targetIndex = collectTemplateIds.indexOf(templateProject.templateId);
        if (targetIndex != -1) {
            array[targetIndex] = templateProject;
            templateProject.isCollect = true;
        }
    }

    // Each mutator below receives the loaded list and schedules its own
    // background save.
    private void prependCollectTemplate(TemplateProject templateProject, List<TemplateProject> current) {
        // Both lists take the entry at index 0 so their order stays aligned.
        collectTemplateIds.add(0, templateProject.templateId);
        collectTemplates.add(0, templateProject);
        ThreadUtils.runBackground(this::saveCollectTemplates);
    }

    private void removeCollectTemplateEntry(TemplateProject templateProject, List<TemplateProject> current) {
        // Integer.valueOf selects the remove(Object) overload; passing the int would remove by
        // index.
        collectTemplateIds.remove(Integer.valueOf(templateProject.templateId));
        collectTemplates.remove(templateProject);
        ThreadUtils.runBackground(this::saveCollectTemplates);
    }

    private void insertCustomTemplate(CustomTemplateProject template, List<CustomTemplateProject> current) {
        // New custom templates go to the front of the list.
        current.add(0, template);
        ThreadUtils.runBackground(this::saveCustomTemplates);
    }

    private void replaceCustomTemplate(CustomTemplateProject template, List<CustomTemplateProject> current) {
        // Searches customTemplates, the list the getter delivered; the first entry with the same
        // id is replaced, and when none matches the list is unchanged but a save is still queued.
        for (int i = 0; i < customTemplates.size(); i++) {
            if (customTemplates.get(i).templateId == template.templateId) {
                customTemplates.set(i, template);
                break;
            }
        }
        ThreadUtils.runBackground(this::saveCustomTemplates);
    }

    private void removeCustomTemplateEntry(TemplateProject template, List<CustomTemplateProject> current) {
        // Removal matches the given object with equals.
        current.remove(template);
        ThreadUtils.runBackground(this::saveCustomTemplates);
    }

    private void insertProject(Project project, List<Project> current) {
        current.add(project);
        // projectIds is a set, so the id is stored once however often it is added.
        projectIds.add(project.id);
        ThreadUtils.runBackground(this::saveProjectIds);
    }

    private void removeProjectEntry(Project project, List<Project> current) {
        // The id leaves the set as well, so it is not listed again after the next save and reload.
        current.remove(project);
        projectIds.remove(project.id);
        ThreadUtils.runBackground(this::saveProjectIds);
    }

    private void insertDesign(Design design, List<Design> current) {
        current.add(design);
        designIds.add(design.id);
        ThreadUtils.runBackground(this::saveDesignIds);
    }

    private void removeDesignEntry(Design design, List<Design> current) {
        current.remove(design);
        designIds.remove(design.id);
        ThreadUtils.runBackground(this::saveDesignIds);
    }

    private void insertRecentlyUsed(GalleryFileItem item, List<GalleryFileItem> current) {
        // An equal item already present is moved rather than duplicated. Example: [A, B, C] with B
        // added again gives [B, A, C].
        int index = current.indexOf(item);
        if (index >= 0) {
            current.remove(index);
        }
        current.add(0, item);
        // Trims from the end so only the 10 most recent remain. Example: 11 items lose the one at
        // index 10.
        if (current.size() > 10) {
            for (int i = current.size() - 1; i >= 10; i--) {
                current.remove(i);
            }
        }
        ThreadUtils.runBackground(this::saveRecentlyUsed);
    }
}
