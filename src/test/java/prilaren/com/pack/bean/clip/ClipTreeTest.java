/*
 * Exercises the clip tree, in which a ClipGroup keeps its children in order and each child links
 * back to the group through getParent. Reordering moves a child within that list. Clone
 * deep-copies a subtree, so edits to the copy leave the source untouched. A project's sticker and
 * aid groups go through a save to JSON and a read back, and must keep each child's concrete class
 * and parent link. Two helpers build image metadata under one folder and list a group's child
 * classes in order, so kinds can be compared as a single list.
 */
package prilaren.com.pack.bean.clip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.common.utils.json.JsonUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.CustomProject;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;

@RunWith(RobolectricTestRunner.class)
public class ClipTreeTest {

    /**
     * Two calls with the same name must compare equal, because the aid check at the end compares a
     * fresh one against the loaded metadata.
     */
    private static MediaMetadata image(String name) {
        return new MediaMetadata(MediaType.STATIC_IMAGE, "/images/" + name);
    }

    /**
     * Records the runtime class of each child in iteration order, so one list comparison checks
     * both the kind and the position of every child.
     */
    private static List<Class<?>> kinds(ClipGroup group) {
        List<Class<?>> kinds = new ArrayList<>();
        group.forEachChild(child -> kinds.add(child.getClass()));
        return kinds;
    }

    @Test
    public void bringToFrontAndBringToMoveTheClipInItsGroup() {
        ClipGroup group = new ClipGroup(10);
        ImageClip a = new ImageClip(1, image("a.png"));
        ImageClip b = new ImageClip(2, image("b.png"));
        ImageClip c = new ImageClip(3, image("c.png"));
        group.addChild(a);
        group.addChild(b);
        group.addChild(c);

        // bringToFront moves a to the end of the list, so [a, b, c] becomes [b, c, a]. bringTo(1)
        // then puts it at index 1, giving [b, a, c].
        a.bringToFront();
        assertEquals(Arrays.asList(b, c, a), group.getChildren());
        a.bringTo(1);
        assertEquals(Arrays.asList(b, a, c), group.getChildren());
        // Moving a child within its group must not clear or change its parent link.
        assertSame(group, a.getParent());
    }

    @Test
    public void cloneCopiesTheTreeAndItsChildrenBelongToTheCopy() {
        ClipGroup group = new ClipGroup(10);
        ImageClip a = new ImageClip(1, image("a.png"));
        // Gives the source an x of 5, so moving the copy to 0,0 can show whether the two share one
        // area object.
        a.updateClipParams(5, 6, 100, 50);
        // The assertion below expects a fresh Adjust to hold brightness 100, the value the copy's
        // change to 0 must not reach.
        a.setAdjust(new Adjust());
        group.addChild(a);

        ClipGroup copy = group.clone();
        ClipBase copied = copy.getChildAt(0);
        assertNotSame(a, copied);
        // equals compares by value, so the copy must match the source while being a different
        // object.
        assertEquals(a, copied);
        assertSame(copy, copied.getParent());
        copied.visibilityParams.area.setPos(0, 0);
        copied.getAdjust().brightness = 0;
        // The source keeps x 5 and brightness 100 after the copy changes both, so clone copied the
        // nested area and Adjust rather than sharing them.
        assertEquals(5f, a.visibilityParams.area.x, 0f);
        assertEquals(100, a.getAdjust().brightness);

        // A clone is detached, so it can join another group.
        ClipBase single = a.clone();
        assertNull(single.getParent());
        new ClipGroup(20).addChild(single);
    }

    @Test
    public void savedProjectReadsBackWithItsClipKindsAndParentLinks() throws Exception {
        Project project = new CustomProject();
        project.id = 42;
        project.createImageSticker(image("photo.png"));
        TextExtra text = new TextExtra();
        text.text = "Hello";
        project.createTextSticker(text);
        project.createDoodleSticker(image("doodle.png"));
        project.createBrushSticker(image("brush.png"));
        // Post-increment hands out newClipId and then advances it, so the group and both of its
        // children get distinct ids.
        ClipGroup nested = new ClipGroup(project.newClipId++);
        nested.addChild(new SymbolClip(project.newClipId++, image("star.png"), true, false));
        nested.addChild(new ImageColorClip(project.newClipId++, null, Color.RED, false));
        // Added after the four create calls, so the nested group sits at index 4 of clipStickers;
        // both the kinds check and the cast below depend on that.
        project.clipStickers.addChild(nested);
        Adjust adjust = new Adjust();
        adjust.hue = 150;
        // The index 2 and the Adjust with hue 150 must both come back equal after the round trip.
        project.createBgAdjustAid(image("widget.png"), 2, adjust);
        // id was set to 42, so this write lands at the path Project.getInfoPath(42) gives, which
        // the read below opens.
        project.saveProjectInfo();

        // DataManager reads every saved project this way.
        Project loaded = JsonUtils.readFromFile(new File(Project.getInfoPath(42)), Project.class);

        // The read is declared as Project, so this checks that the subclass survives the JSON
        // round trip.
        assertTrue(loaded instanceof CustomProject);
        assertEquals(Arrays.asList(ImageClip.class, TextClip.class, DoodleClip.class, BrushClip.class, ClipGroup.class),
                kinds(loaded.clipStickers));
        assertEquals("Hello", ((TextClip) loaded.clipStickers.getChildAt(1)).textExtra.text);
        ClipGroup loadedNested = (ClipGroup) loaded.clipStickers.getChildAt(4);
        assertEquals(Arrays.asList(SymbolClip.class, ImageColorClip.class), kinds(loadedNested));
        assertEquals(Color.RED, ((ImageColorClip) loadedNested.getChildAt(1)).getColor());
        // Every child of both the top group and the nested group must point back at the group that
        // holds it after the read.
        loaded.clipStickers.forEachChild(child -> assertSame(loaded.clipStickers, child.getParent()));
        loadedNested.forEachChild(child -> assertSame(loadedNested, child.getParent()));
        BgAdjustClip aid = (BgAdjustClip) loaded.clipAidStickers.getChildAt(0);
        assertEquals(2, aid.index);
        assertEquals(adjust, aid.getAdjust());
        assertEquals(image("widget.png"), aid.getMediaMetadata());

        // With the links back, a loaded sticker can be brought to the front.
        ClipBase first = loaded.clipStickers.getChildAt(0);
        first.bringToFront();
        // Index 4 is the last of the five stickers, so the first child moved to the end.
        assertSame(first, loaded.clipStickers.getChildAt(4));
    }
}
