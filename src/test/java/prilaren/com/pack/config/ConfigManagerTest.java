/*
 * Checks ConfigManager's catalogues as loaded from bundled config, and from a local ResourceServer
 * where a test starts one. setUp clears the ConfigManager and DataManager singletons, so each test
 * reads through a new manager. Almost every getter answers through a callback, so lookups go
 * through Await.result. Tests that start a server switch App.isGoogle to false, and tearDown stops
 * the server and restores the flag. The last test drives a brush download end to end through the
 * design screen: first against a broken zip, then against a valid one.
 */
package prilaren.com.pack.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prilaren.com.pack.activity.custom.MockupCustomActivityTest.waitFor;
import static prilaren.com.pack.dialog.Fingers.tap;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.accordion.mockup.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.design.DesignEditActivity;
import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.bean.brush.BrushGroup;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.utils.download.DownloadState;
import resourceserver.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private ConfigManager manager;
    private ResourceServer server;

    @Before
    public void setUp() {
        // DataManager is reset too, since the custom-template test reaches through it.
        Await.newInstance(ConfigManager.class);
        Await.newInstance(DataManager.class);
        manager = ConfigManager.getInstance();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
            // Any test that started a server gets the flag set back to true, which covers the test
            // that changed it to false.
            App.isGoogle = true;
        }
    }

    @Test
    public void appConfigLoadsFromTheBundledFileAndClearsTheRatingOfACurrentVersion() {
        // Seeds a rating of 5 so the next assertion can show getConfig reset it. The -1 default
        // tells an absent key apart from a stored 0.
        App.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("rating", 5).commit();
        assertEquals(2, manager.getConfig().getMockupVersion());
        assertEquals(0, App.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("rating", -1));
    }

    @Test
    public void creditsConfigGivesPricesAndTheCostBySource() {
        assertEquals("3.99", Await.<prilaren.com.pack.bean.CreditsConfig>result(manager::getCreditsConfig).lowPrice);
        // getDataByType looks up a cost entry by its source name; in the bundled config, "logo"
        // costs 2.
        assertEquals(2, Await.<prilaren.com.pack.bean.CreditsConfig>result(manager::getCreditsConfig).getDataByType("logo").price);
    }

    @Test
    public void theAppsStartLoadsTheConfigSoTheNewTemplatesAreMarked() {
        // Runs the application's own start-up, so config loading is triggered by that path and not
        // by the test before the flags are read.
        RuntimeEnvironment.getApplication().onCreate();
        List<TemplateGroup> groups = Await.result(ConfigManager.getInstance()::getTemplateGroups);
        assertTrue(groups.get(0).haveNewTemplate);
        assertFalse(groups.get(1).haveNewTemplate);
    }

    @Test
    public void templateCatalogueFindsByIdAndPutsTheCustomGroupFirst() {
        List<TemplateGroup> groups = Await.result(manager::getTemplateGroups);
        assertEquals(2, groups.size());
        assertEquals("tshirt_1", Await.<TemplateProject>result(cb -> manager.findTemplateById(201, cb)).name);
        // An unknown id must still call back with null; if the callback never came, Await would
        // fail after ten seconds.
        assertNull(Await.<TemplateProject>result(cb -> manager.findTemplateById(999, cb)));
        assertEquals("Apparel", manager.findTemplateGroupById(202).name);

        CustomTemplateProject custom = new CustomTemplateProject();
        custom.templateId = 9001;
        // The custom list is read before adding to it, the same order the DataManager test
        // follows.
        Await.result(DataManager.getInstance()::getCustomTemplates);
        DataManager.getInstance().addCustomTemplate(custom);
        List<TemplateGroup> withCustom = Await.result(manager::getTemplateGroupsWithCustom);
        // Two bundled groups plus the custom one make three, and the custom group must be at index
        // 0.
        assertEquals(3, withCustom.size());
        assertEquals(9001, withCustom.get(0).templates.get(0).templateId);
        assertEquals(9001, Await.<TemplateProject>result(cb -> manager.findTemplateByIdWithCustom(9001, cb)).templateId);
    }

    @Test
    public void featuredTemplatesComeInTheListedOrder() {
        List<TemplateProject> featured = Await.result(manager::getFeaturedTemplates);
        // The order follows the featured list rather than template id, so 201 comes before 101.
        assertEquals(201, featured.get(0).templateId);
        assertEquals(101, featured.get(1).templateId);
    }

    @Test
    public void featuredTemplatesFromTheServerAreUsedAtOnce() throws Exception {
        server = ResourceServer.start(ResourceServer.FOLDER);
        // With a local server running and isGoogle false, the featured list is taken from the
        // server, which the assertions show names only template 102.
        App.isGoogle = false;

        List<TemplateProject> featured = Await.result(manager::getFeaturedTemplates);
        assertEquals(1, featured.size());
        assertEquals(102, featured.get(0).templateId);
    }

    @Test
    public void logoGroupsComeByType() {
        List<LogoGroup> logos = Await.result(cb -> manager.getLogoGroupsByType(1, cb));
        List<LogoGroup> selected = Await.result(cb -> manager.getLogoGroupsByType(4, cb));
        assertEquals(2, logos.size());
        // The two type values must yield different first logos, which shows the type actually
        // filters the groups.
        assertFalse(logos.get(0).logos.get(0).id == selected.get(0).logos.get(0).id);
    }

    @Test
    public void symbolsLoadAndAreFoundByImage() {
        assertEquals(2, Await.<List<prilaren.com.pack.bean.SymbolGroup>>result(manager::getSymbolGroups).size());
        // Takes an image from the second group, so the lookup has to search past the first group.
        String image = Await.<List<prilaren.com.pack.bean.SymbolGroup>>result(manager::getSymbolGroups).get(1).symbols.get(0).image;
        assertEquals(image, Await.<prilaren.com.pack.bean.Symbol>result(cb -> manager.findSymbolByImage(image, cb)).image);
    }

    @Test
    public void areaPricesFollowThePriceGroupAndTheCountry() {
        // With price group 10, the first price entry must read $5.99.
        App.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("price_group", 10).commit();
        assertEquals("$5.99", Await.<List<prilaren.com.pack.bean.price.PriceInfo>>result(manager::getPriceInfos).get(0).price);
    }

    @Test
    public void coloursParseTheHexList() {
        List<Integer> colors = Await.result(manager::getColors);
        assertEquals(10, colors.size());
        // Comparing against Color.parseColor keeps the expected value in the same signed ARGB form
        // as the parsed list.
        assertEquals(Color.parseColor("#FFFFFF"), (int) colors.get(0));
    }

    @Test
    public void suggestionsDropThoseForNewerVersions() {
        // The test's name says suggestions meant for newer app versions are dropped; two remain.
        assertEquals(2, Await.<List<prilaren.com.pack.bean.Suggestions>>result(manager::getSuggestions).size());
    }

    @Test
    public void backgroundSourcesLoadEachKind() {
        assertEquals(2, Await.<List<prilaren.com.pack.bean.downloadSource.ImageSource>>result(manager::getPatterns).size());
        assertEquals(2, Await.<List<prilaren.com.pack.bean.downloadSource.ImageSource>>result(manager::getGradients).size());
        assertEquals(2, Await.<List<prilaren.com.pack.bean.downloadSource.ImageSource>>result(manager::getThemes).size());
    }

    @Test
    public void fontsAreFlattenedFromTheirGroups() {
        List<TextFontItem> fonts = Await.result(manager::getTextFonts);
        List<String> names = new ArrayList<>();
        for (TextFontItem font : fonts) {
            names.add(font.name);
        }
        // Fonts from all groups come back as one flat list of four, with Pacifico among them.
        assertEquals(4, fonts.size());
        assertTrue(names.contains("Pacifico"));
    }

    @Test
    public void filtersAndBrushesLoadWithTheirDownloadState() throws InterruptedException {
        assertEquals(2, Await.<List<prilaren.com.pack.bean.filters.FilterGroup>>result(manager::getFilterGroups).size());
        List<prilaren.com.pack.bean.brush.BrushGroup> brushes = Await.result(manager::getBrushGroups);
        assertEquals(prilaren.com.pack.utils.download.DownloadState.SUCCESS, brushes.get(0).brushes.get(0).downloadState);
        // The second brush of the second group is not on disk yet, so it reads FAIL until it has
        // been downloaded.
        assertEquals(prilaren.com.pack.utils.download.DownloadState.FAIL, brushes.get(1).brushes.get(1).downloadState);

        // A bundled brush reports one SUCCESS and starts no download that could turn it to FAIL.
        prilaren.com.pack.bean.brush.Brush bundled = brushes.get(0).brushes.get(0);
        // A copy-on-write list, because downloadBrush may report its states from another thread.
        List<Object> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        prilaren.com.pack.bean.brush.Brush.downloadBrush(bundled, states::add);
        // Half a second gives any download that had started time to report, so the single-entry
        // check below is meaningful.
        Thread.sleep(500);
        assertEquals(java.util.Collections.singletonList(prilaren.com.pack.utils.download.DownloadState.SUCCESS), states);
        assertEquals(prilaren.com.pack.utils.download.DownloadState.SUCCESS, bundled.downloadState);
        // The bundled brush's images load as two bitmaps.
        assertEquals(2, bundled.getImageBitmaps().size());
    }

    @Test
    public void vipFeaturesAndGuidesLoad() {
        // Each getter takes a plain list listener; the lambda forwards the list into the
        // ResultCallback that Await expects.
        assertEquals(3, Await.<List<?>>result(cb -> manager.getVipFeatures(list -> cb.onResult(list))).size());
        assertEquals(2, Await.<List<?>>result(cb -> manager.getCreditsVipFeatures(list -> cb.onResult(list))).size());
        assertEquals(3, Await.<List<?>>result(cb -> manager.getMockupGuides(list -> cb.onResult(list))).size());
        assertEquals(2, Await.<List<?>>result(cb -> manager.getSplashGuides(list -> cb.onResult(list))).size());
        assertEquals(2, Await.<List<?>>result(cb -> manager.getCustomGuides(list -> cb.onResult(list))).size());
        assertEquals(2, Await.<List<?>>result(cb -> manager.getEraserGuides(list -> cb.onResult(list))).size());
    }

    @Test
    public void aBrushTappedInTheBrushPanelUnpacksFromTheServerAndABrokenZipStaysNotDownloaded() throws IOException {
        File broken = new File(App.context.getCacheDir(), "broken/brush/spray.zip");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // Serves cacheDir/broken, which holds brush/spray.zip as plain text, so the download
        // succeeds but unpacking fails.
        server = ResourceServer.start(broken.getParentFile().getParent());
        DesignEditActivity activity = Robolectric.buildActivity(DesignEditActivity.class).setup().get();
        // The design menu's seventh item opens the brush panel; its fourth cell is the remote spray.
        ((ViewGroup) activity.findViewById(R.id.menuLayout)).getChildAt(6).performClick();
        RecyclerView list = activity.findViewById(R.id.rvList);
        // Polls until the brush panel has bound its fourth cell before tapping it.
        waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        Brush spray = Await.<List<BrushGroup>>result(manager::getBrushGroups).get(1).brushes.get(1);
        tap(list.findViewHolderForAdapterPosition(3).itemView);
        // The download makes the brushes' folder; the failed unpack then drops the spray's own.
        File folder = new File(spray.getLocalFileDir());
        waitFor(() -> folder.getParentFile().exists() && !folder.exists());
        // With no unpacked files left, updateDownloadState reports the spray as not downloaded.
        assertFalse(spray.updateDownloadState());
        server.stop();

        // The real resource folder serves a valid zip, so the second tap downloads and unpacks the
        // spray.
        server = ResourceServer.start(ResourceServer.FOLDER);
        tap(list.findViewHolderForAdapterPosition(3).itemView);
        waitFor(() -> spray.downloadState == DownloadState.SUCCESS);
        assertEquals(2, spray.getImageBitmaps().size());
        // The cell ends up selected once the brush is ready.
        waitFor(() -> list.findViewHolderForAdapterPosition(3).itemView.isSelected());
    }
}
