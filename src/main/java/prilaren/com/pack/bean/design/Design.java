/*
 * Builds and saves a design. The constructors put a background clip into clipGroup and size the
 * sticker group. They start from a plain size with an image or colour, from an image's shown size,
 * or from a logo's element list. newClipId is the counter every create*Sticker call advances, and
 * the logo constructor first raises it past every element id. saveDesignInfo writes the whole
 * object to info.json. duplicateDesign and copyToClipDesign read that saved file back, so the
 * design must be saved first for them to see its current state.
 */
package prilaren.com.pack.bean.design;

import android.graphics.Color;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.common.utils.json.JsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.config.FileManager;

/**
 * A design: a background (clipGroup.get(0), an ImageColorClip) with stickers over it, laid out at
 * prw x prh; oriW x oriH is its original size. A design made from a logo keeps the logo's sources,
 * and its element clips have the element ids. It is saved under the design folder in <id>/, with
 * its image as image.png.
 */
public class Design {
    private static final String TAG = "Design";

    /**
     * The low 64 bits of a random UUID. It also names the design's folder.
     */
    public long id;
    public long editTime;
    /**
     * setSize sets prw/prh and oriW/oriH together, so they start equal.
     */
    public int prw;
    public int prh;
    public int oriW;
    public int oriH;
    /**
     * The next free clip id. Each create*Sticker call and the size constructor use it, then
     * increment it.
     */
    public int newClipId;
    @Nullable
    public LogoSources logoSources;
    /**
     * Index 0 is the background. getClipByElementId searches only this list, never the stickers.
     */
    public List<ClipBase> clipGroup = new ArrayList<>();
    /**
     * The parent of all stickers. setSize gives it the design's full area.
     */
    public ClipGroup clipStickers = new ClipGroup();

    public Design() {
    }

    /**
     * A design of the given size whose background is the image, or the colour without one;
     * noColor leaves the background empty.
     */
    public Design(int width, int height, @Nullable MediaMetadata bgMetadata, int bgColor, boolean noColor) {
        this.id = UUID.randomUUID().getLeastSignificantBits();
        this.editTime = System.currentTimeMillis();
        // Sets both the layout size and the original size, and stretches the sticker group to 0,
        // 0, width, height.
        setSize(width, height);
        // On a fresh design the background takes id 0 and newClipId moves to 1, so stickers start
        // at 1.
        ImageColorClip background = new ImageColorClip(newClipId++, bgMetadata, bgColor, noColor);
        // The background fills the whole design, e.g. 0, 0, 1080, 1080 for a 1080 x 1080 design.
        background.updateClipParams(0, 0, width, height);
        clipGroup.add(background);
    }

    /**
     * A design on the image, at the image's size.
     */
    public Design(MediaMetadata metadata) {
        // Uses the image's shown size with orientation applied, so a 4000 x 3000 photo shown
        // rotated gives a 3000 x 4000 design. The background colour is transparent, and noColor is
        // false.
        this(metadata.fixedW(), metadata.fixedH(), metadata, Color.TRANSPARENT, false);
    }

    /**
     * A design built from the logo's elements: the background element becomes the background,
     * the graphics, symbol and text elements become stickers.
     */
    public Design(Logo logo) {
        this.id = UUID.randomUUID().getLeastSignificantBits();
        this.editTime = System.currentTimeMillis();
        // The logo's sources object is kept by reference. setSize then reads the width and height
        // from it.
        this.logoSources = logo.logoSources;
        setSize(logoSources.width, logoSources.height);
        // First pass: raise newClipId above the largest element id, so stickers created later
        // never reuse an element's id. For example, ids 0, 3 and 5 leave newClipId at 6.
        for (LogoSources.Element element : logoSources.elements) {
            newClipId = Math.max(newClipId, element.elementId + 1);
        }
        for (LogoSources.Element element : logoSources.elements) {
            ClipBase clip;
            // Element ids become clip ids, so getClipByElementId can find the background by the
            // element it came from.
            switch (element.type) {
                case "background":
                    // image returns null when the element has no imageName, which leaves a
                    // colour-only background.
                    clip = new ImageColorClip(element.elementId, image(ImageSource.getImagePath(element.imageName), element),
                            element.backgroundColor, false);
                    ((ImageColorClip) clip).needCenter = element.needCenter;
                    clipGroup.add(clip);
                    break;
                case "graphics":
                    clip = new GraphicClip(element.elementId, image(ImageSource.getImagePath(element.imageName), element));
                    clipStickers.addChild(clip);
                    break;
                case "symbol":
                    // Logo symbols are made neither colourable nor pro, unlike those from
                    // createSymbolSticker.
                    clip = new SymbolClip(element.elementId, image(Symbol.getImagePath(element.imageName), element), false, false);
                    clipStickers.addChild(clip);
                    break;
                case "text":
                    clip = new TextClip(element.elementId, new TextExtra(element.textExtra));
                    clipStickers.addChild(clip);
                    break;
                default:
                    // Unknown types skip the placement steps below and add no clip.
                    continue;
            }
            // Element geometry is in the logo's pixels. That is the design's own space, since
            // setSize used the logo's size.
            clip.updateClipParams(element.x, element.y, element.w, element.h, element.angle, element.opacity);
            // Only the horizontal flip is carried over; Element has no vertical flip field.
            clip.visibilityParams.hFlip = element.hFlip;
            clip.canReplace = element.canReplace;
            // The outline is copied, so editing the clip does not alter the logo's element.
            if (element.outlineParams != null) {
                clip.setOutlineParams(new OutlineParams(element.outlineParams));
            }
        }
    }

    @Nullable
    private static MediaMetadata image(String path, LogoSources.Element element) {
        return element.imageName == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, path);
    }

    private void setSize(int width, int height) {
        this.prw = this.oriW = width;
        this.prh = this.oriH = height;
        // The sticker group covers the whole design from the origin.
        clipStickers.updateClipParams(0, 0, width, height);
    }

    public static String getRootPath(long id) {
        // Each design lives in its own folder, named by its id, under the design path.
        return FileManager.getInstance().getDesignPath() + id + "/";
    }

    public static String getInfoPath(long id) {
        return getRootPath(id) + "info.json";
    }

    @JsonIgnore
    public String getRootPath() {
        return getRootPath(id);
    }

    @JsonIgnore
    public String getInfoPath() {
        return getRootPath() + "info.json";
    }

    @JsonIgnore
    public String getImagePath() {
        return getRootPath() + "image.png";
    }

    @Nullable
    public ClipBase getClipByElementId(int elementId) {
        for (ClipBase clip : clipGroup) {
            if (clip.id == elementId) {
                return clip;
            }
        }
        return null;
    }

    public void addSticker(ClipBase clip) {
        clipStickers.addChild(clip);
    }

    /**
     * Each create*Sticker method takes the next id, adds the clip to the sticker group and returns
     * it for the caller to place.
     */
    public ClipBase createGraphicSticker(MediaMetadata metadata) {
        ClipBase clip = new GraphicClip(newClipId++, metadata);
        addSticker(clip);
        return clip;
    }

    /**
     * A symbol sticker; a symbol that is not free is marked pro.
     */
    public ClipBase createSymbolSticker(Symbol symbol) {
        // canColor comes from the symbol itself.
        ClipBase clip = new SymbolClip(newClipId++, new MediaMetadata(MediaType.STATIC_IMAGE, symbol.getImagePath()),
                symbol.canColor, !symbol.isFree());
        addSticker(clip);
        return clip;
    }

    public ClipBase createTextSticker(TextExtra textExtra) {
        ClipBase clip = new TextClip(newClipId++, textExtra);
        addSticker(clip);
        return clip;
    }

    public ClipBase createBrushSticker(MediaMetadata metadata) {
        ClipBase clip = new BrushClip(newClipId++, metadata);
        addSticker(clip);
        return clip;
    }

    public ClipBase createDoodleSticker(MediaMetadata metadata) {
        ClipBase clip = new DoodleClip(newClipId++, metadata);
        addSticker(clip);
        return clip;
    }

    /**
     * Writes the whole design to info.json as JSON, leaving out the JsonIgnore getters. A write
     * failure is only logged, and the method returns normally.
     */
    public void saveDesignInfo() {
        try {
            JsonUtils.writeValue(new File(getInfoPath()), this);
        } catch (IOException e) {
            Logger.error(TAG, "saveDesignInfo: ", e);
        }
    }

    /**
     * A copy under a new id, with the folder copied; null when the info file cannot be read. The
     * caller saves it.
     */
    @WorkerThread
    public @Nullable Design duplicateDesign() {
        // Reads the saved file, not this object, so edits that were never saved are missing from
        // the copy.
        Design duplicate = null;
        try {
            duplicate = JsonUtils.readFromFile(new File(getInfoPath()), Design.class);
            // A new id gives the copy its own folder path. A null read result would throw here and
            // be caught, so the method returns null.
            duplicate.id = UUID.randomUUID().getLeastSignificantBits();
            duplicate.editTime = System.currentTimeMillis();
            // Copies the whole folder, including image.png and the old info.json. The copied
            // info.json still holds the source id until the caller saves.
            FileUtils.copyDirectory(getRootPath(), duplicate.getRootPath());
        } catch (Exception e) {
            Logger.error(TAG, "duplicateDesign: ", e);
        }
        return duplicate;
    }

    /**
     * Copies the saved design into the folder of a clip of a project and returns it as that
     * clip's design, saved; null when it cannot be read.
     */
    @WorkerThread
    public @Nullable ClipDesign copyToClipDesign(long projectId, int clipId, long tempTime) {
        try {
            // The folder is copied first, so the clip design is read from its own copied
            // info.json.
            FileUtils.copyDirectory(getRootPath(), ClipDesign.getDesignRootPath(projectId, clipId, tempTime));
            ClipDesign clipDesign = JsonUtils.readFromFile(
                    new File(ClipDesign.getDesignInfoPath(projectId, clipId, tempTime)), ClipDesign.class);
            // Set before saving, so the written info records the project, the clip and the temp
            // time.
            clipDesign.projectId = projectId;
            clipDesign.clipId = clipId;
            clipDesign.tempTime = tempTime;
            clipDesign.saveDesignInfo();
            return clipDesign;
        } catch (Exception e) {
            Logger.error(TAG, "copyToClipDesign: ", e);
        }
        return null;
    }
}
