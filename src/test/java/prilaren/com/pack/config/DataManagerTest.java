/*
 * Checks that DataManager keeps data across simulated restarts. restart() clears both singletons,
 * and later lookups must find projects, designs, collected templates and custom templates that
 * were written to JSON files before it. Those writes finish on the app's own threads, so tests
 * poll the files with Await.until before restarting. Other tests cover stamping projects when
 * their template is unlocked, grouping gallery photos served by a fake MediaStore provider, and
 * capping the recently used list at ten.
 */
package prilaren.com.pack.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.file.FileKind;
import prilaren.com.pack.bean.file.GalleryFileItem;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private DataManager manager;

    @Before
    public void setUp() {
        restart();
    }

    /**
     * A new process: both managers start empty and read what was saved.
     */
    private void restart() {
        Await.newInstance(DataManager.class);
        Await.newInstance(ConfigManager.class);
        manager = DataManager.getInstance();
    }

    /**
     * Relative names are resolved under FileManager's data path.
     */
    private static boolean saved(String name, String content) {
        return saved(new File(FileManager.getInstance().getDataPath() + name), content);
    }

    /**
     * True only when the file exists and its text contains content. A read error counts as not
     * saved, so Await.until keeps polling.
     */
    private static boolean saved(File file, String content) {
        try {
            return file.exists() && com.prilaren.utils.FileUtils.readText(file.getPath()).contains(content);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private TemplateProject template(int id) {
        return Await.result(cb -> ConfigManager.getInstance().findTemplateById(id, cb));
    }

    @Test
    public void savedProjectsAreKeptAcrossARestartAndDeleted() {
        Project project = manager.createProject(template(101));
        project.saveProjectInfo();
        // Waits until the id list on disk names the project, so the restart that follows can read
        // it back.
        Await.until(() -> saved("projectIds.json", String.valueOf(project.id)));

        restart();
        Project loaded = Await.result(cb -> manager.getProject(project.id, cb));
        assertEquals(101, loaded.template.templateId);

        manager.deleteProject(loaded);
        // The project's root folder is gone as soon as deleteProject returns, but the id list is
        // rewritten later, hence the wait below.
        assertFalse(new File(loaded.getRootPath()).exists());
        Await.until(() -> !saved("projectIds.json", String.valueOf(project.id)));
        restart();
        // After a restart, a deleted id answers null.
        assertNull(Await.<Project>result(cb -> manager.getProject(project.id, cb)));
    }

    @Test
    public void savedDesignsAreKeptAcrossARestart() {
        Design design = new Design(300, 200, null, Color.WHITE, false);
        design.saveDesignInfo();
        manager.addDesign(design);
        // The design id list is kept under the design path, not the data path the saved helper
        // uses for names.
        File ids = new File(FileManager.getInstance().getDesignPath() + "designIds.json");
        Await.until(() -> saved(ids, String.valueOf(design.id)));

        restart();
        Design loaded = Await.result(cb -> manager.getDesign(design.id, cb));
        // prw keeps the 300 passed first to the constructor.
        assertEquals(300, loaded.prw);
    }

    @Test
    public void collectedTemplatesAreMarkedWhenTheCatalogueLoadsAfterARestart() {
        TemplateProject tshirt = template(201);
        // The collected list is loaded before adding to it, the same order the custom-template
        // test follows.
        Await.result(manager::getCollectTemplates);
        manager.collectTemplate(tshirt);
        Await.until(() -> saved("collectTemplateIds.json", "201"));

        restart();
        List<TemplateGroup> groups = Await.result(ConfigManager.getInstance()::getTemplateGroups);
        for (TemplateGroup group : groups) {
            for (TemplateProject project : group.templates) {
                // Only template 201 may carry isCollect, so this checks both that it was marked
                // and that no other template was.
                assertEquals(project.templateId == 201, project.isCollect);
            }
        }
        List<TemplateProject> collected = Await.result(manager::getCollectTemplates);
        assertEquals(1, collected.size());
        assertEquals(201, collected.get(0).templateId);
    }

    @Test
    public void customTemplatesAreKeptInTheCustomGroup() {
        CustomTemplateProject custom = new CustomTemplateProject();
        custom.templateId = 7001;
        Await.result(manager::getCustomTemplates);
        manager.addCustomTemplate(custom);
        Await.until(() -> saved("customTemplateProjects.json", "7001"));

        restart();
        TemplateProject loaded = Await.result(cb -> manager.getCustomTemplate(7001, cb));
        // A custom template read back after a restart reports the custom group's name as its
        // category.
        assertEquals(TemplateGroup.getCustomTemplateGroupName(), loaded.categoryName);
        assertNull(Await.<TemplateProject>result(cb -> manager.getCustomTemplate(7002, cb)));
    }

    @Test
    public void unlockingATemplateStampsItsProjects() {
        Await.result(manager::getProjects);
        Project onTemplate = manager.createProject(template(102));
        Project other = manager.createProject(template(101));

        // unlockTemplate signals completion with a Runnable; the lambda turns that into a result
        // so Await can wait for it.
        Await.result(cb -> manager.unlockTemplate(102, () -> cb.onResult(true)));
        assertNotNull(onTemplate.unlockTime);
        assertTrue(onTemplate.unlockTime.end > onTemplate.unlockTime.start);
        assertNull(other.unlockTime);
        // Only the project built on template 102 is stamped with an unlock window whose end is
        // after its start, and the stamp reaches its saved info.json.
        assertTrue(saved("project/" + onTemplate.id + "/info.json", "unlockTime"));
    }

    /**
     * The device's photos, as MediaStore lists them.
     */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row supplies six values by position, so the manager's projection must ask for
            // six columns in the order these rows assume.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/Pictures/a.png", "a.png", 10, "1", "300", 1});
            cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/b.jpg", "b.jpg", 20, "2", "100", 2});
            cursor.addRow(new Object[]{"/sdcard/Pictures/c.png", "c.png", 30, "3", "200", 3});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryGroupsPhotosByFolderWithTheCameraFirst() {
        // Registers the fake under MediaStore's authority, so the manager's queries reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        List<FileKind> kinds = manager.getFileKinds(true);
        assertEquals(2, kinds.size());
        assertTrue(kinds.get(0).getFileItems().get(0).getParentPath().contains("DCIM/Camera"));
        assertEquals(2, kinds.get(1).getFileItems().size());
        // Three photos in two folders make two kinds. The camera folder comes first even though
        // its photo is not the last row. The Pictures kind holds a and c, with dateModified 300,
        // matching a.png's row.
        assertEquals(300, kinds.get(1).dateModified);
    }

    @Test
    public void recentlyUsedMediaKeepsTheNewestTen() {
        Await.result(manager::getRecentlyUsed);
        for (int i = 0; i < 12; i++) {
            // Twelve items, 0 to 11, run past the limit of ten.
            manager.addRecentlyUsed(new FileItem("/sdcard/" + i + ".png", i + ".png", "0", i, "", i));
        }
        // Re-adding item 5 moves it to the front rather than adding a second copy; the size stays
        // 10.
        manager.addRecentlyUsed(new FileItem("/sdcard/5.png", "5.png", "0", 5, "", 5));
        List<GalleryFileItem> recent = Await.result(manager::getRecentlyUsed);
        assertEquals(10, recent.size());
        // The expected items use a blank name and 0 in the fourth argument, so the equality relied
        // on here rests on the other fields.
        assertEquals(new GalleryFileItem(new FileItem("/sdcard/5.png", "", "0", 0, "", 5)), recent.get(0));
        assertEquals(new GalleryFileItem(new FileItem("/sdcard/11.png", "", "0", 0, "", 11)), recent.get(1));
    }
}
