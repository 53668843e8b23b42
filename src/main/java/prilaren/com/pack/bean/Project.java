/*
 * Holds a saved project and builds its clip tree from a template. The constructor and
 * resetTemplate turn each template element into a clip through createElementClip, which takes
 * child ids from the newClipId counter. The sticker and aid factory methods take ids from the same
 * counter, so new ids always start above every element id and every id handed out before.
 * getBackgroundClip and getClipByElementId read the tree back by element id. saveProjectInfo
 * writes the whole object as JSON into the per-project folder that the static path helpers name.
 */
package prilaren.com.pack.bean;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.common.utils.json.JsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import prilaren.com.pack.bean.clip.BgAdjustClip;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.utils.ChannelUtils;

/**
 * A saved work: a template with the user's content. clipGroup holds one clip per template element
 * (the clip's id is the element id); a group element's children sit relative to the group.
 * Stickers go in clipStickers and helper clips (adjust layers) in clipAidStickers. Sizes are in
 * the units of prw x prh, the size the project was last laid out at (first the template size).
 * It is saved under the data folder in project/<id>/; the type tag brings a CustomProject back as
 * one.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "classTypeName",
        defaultImpl = Project.class)
@JsonSubTypes({@JsonSubTypes.Type(name = "CustomProject", value = CustomProject.class)})
public class Project {
    private static final String TAG = "Project";

    // Random id from the constructor. It also names the project folder, so it may be negative,
    // giving a folder such as project/-42/.
    public long id;
    // Milliseconds since the epoch: the time of creation, or of the last save that was asked to
    // update it.
    public long editTime;
    // Width of the layout that clip sizes are measured in. resetTemplate scales stickers by
    // template.width / prw before it overwrites this with the template width.
    public int prw;
    public int prh;
    public boolean pro;
    public boolean isAnimated;
    public Template template;
    /**
     * The app version the project was made with.
     */
    public int templateVersion;
    // Next free clip id, and it only ever increases. resetTemplate raises it past every element
    // id, and each created child or sticker takes the current value and then bumps it.
    public int newClipId;
    // Top-level clips, one for each element that createElementClip handles, in element order.
    // resetTemplate rebuilds the list from scratch.
    public List<ClipBase> clipGroup = new ArrayList<>();
    // User stickers. resetTemplate keeps these and rescales them to the new template size.
    public ClipGroup clipStickers = new ClipGroup();
    // Helper clips. Unlike clipStickers, these are not rescaled when the template changes.
    public ClipGroup clipAidStickers = new ClipGroup();
    // Stays null until updateUnlockTime is called.
    @Nullable
    public RangeLongBean unlockTime;

    public boolean needInitFromShared;
    public int isFromSharedPlatform;
    /**
     * Picture box params from a shared design, by element id, until the editor has applied them.
     */
    public Map<Integer, VisibilityParams> shareVpMap = new HashMap<>();

    // Lets Jackson create the object when info.json is read; fields keep their defaults until
    // Jackson fills them.
    public Project() {
    }

    // Makes a new project for the template with a random id, the current time as edit time and the
    // app's version code, then builds its clips. Nothing is written to disk until saveProjectInfo.
    public Project(TemplateProject templateProject) {
        this.id = UUID.randomUUID().getLeastSignificantBits();
        this.editTime = System.currentTimeMillis();
        this.templateVersion = ChannelUtils.getVersionCode();
        resetTemplate(templateProject);
    }

    // For example, id 42 gives <data path>project/42/. That folder holds info.json, the clip
    // folder and the preview and image PNGs.
    public static String getRootPath(long id) {
        return FileManager.getInstance().getDataPath() + "project/" + id + "/";
    }

    public static String getInfoPath(long id) {
        return getRootPath(id) + "info.json";
    }

    public static String getRootClipPath(long id) {
        return getRootPath(id) + "clip/";
    }

    // JsonIgnore keeps this getter, and the two below, out of the saved JSON.
    @JsonIgnore
    public String getRootPath() {
        return getRootPath(id);
    }

    @JsonIgnore
    public String getPreviewImagePath() {
        return getRootPath() + "preview.png";
    }

    @JsonIgnore
    public String getImagePath() {
        return getRootPath() + "image.png";
    }

    /**
     * Switches to the template and rebuilds the element clips at the template size. Stickers are
     * kept, taken from the last layout's units to the template's.
     */
    public void resetTemplate(TemplateProject templateProject) {
        this.template = templateProject.getTemplate();
        this.pro = templateProject.pro;
        this.isAnimated = templateProject.isAnimated;
        // The list is cleared before the null check, so a null template leaves the project with no
        // element clips.
        this.clipGroup = new ArrayList<>();
        if (template == null) {
            return;
        }
        // Stickers are scaled before prw and prh change, because the ratio needs the old size: a
        // 1000x1000 layout moved to a 2000x1500 template scales by 2 and 1.5. In the constructor
        // clipStickers is still empty, so the ratio is never computed while prw and prh are 0.
        clipStickers.forEachChild(clip -> clip.updateClipParams((float) template.width / prw,
                (float) template.height / prh));
        this.prw = template.width;
        this.prh = template.height;
        // The counter is raised before any child is built, so child ids never clash with the
        // element ids that groups use. For example, elements 1, 2 and 5 give newClipId 6, or more
        // if it was already higher.
        for (Template.Element element : template.elements) {
            newClipId = Math.max(newClipId, element.elementId + 1);
        }
        // Elements whose type createElementClip does not know give null and are left out, so
        // clipGroup can be shorter than template.elements.
        for (Template.Element element : template.elements) {
            ClipBase clip = createElementClip(element);
            if (clip != null) {
                clipGroup.add(clip);
            }
        }
    }

    /**
     * The clip of one element. A picture box is a group of the box, then a mask when
     * maskImageName is set, then a replace clip and a blend clip of imageName when it is set. A
     * background is a group of the background fill and its mask; a widget a group of its image
     * (when imageName is set), its colour fill and its mask. An overlay is a single image clip.
     */
    @Nullable
    protected ClipBase createElementClip(Template.Element element) {
        // An overlay is the only element clip that is not a group. It carries the element id
        // itself and its own position.
        if ("overlay".equals(element.type)) {
            ClipBase clip = new ImageClip(element.elementId, templateImage(element.imageName));
            clip.updateClipParams(element.x, element.y, element.w, element.h);
            return clip;
        }
        // The group takes the element id and the element's position. addChild then places each
        // child at 0,0 with the same size.
        ClipGroup group = new ClipGroup(element.elementId);
        group.updateClipParams(element.x, element.y, element.w, element.h);
        switch (element.type) {
            case "pictureBox":
                // The box is always child 0. Its image comes from placeHolderImage, and it shares
                // the element's mesh object rather than copying it.
                ImageBoxClip box = new ImageBoxClip(newClipId++, templateImage(element.placeHolderImage));
                box.meshData = element.meshData;
                addChild(group, box, element);
                addMask(group, element);
                if (element.imageName != null) {
                    addChild(group, new ImageClip(newClipId++, templateImage(element.imageName)), element);
                    addChild(group, new ImageClip(newClipId++, templateImage(element.imageName)), element);
                }
                return group;
            case "background":
                // Child 0 here is the fill that getBackgroundClip looks for. It starts white, with
                // imageName as its image (null when the element has none).
                addChild(group, new ImageBgClip(newClipId++, templateImage(element.imageName), Color.WHITE, false), element);
                addMask(group, element);
                return group;
            case "widget":
                if (element.imageName != null) {
                    addChild(group, new ImageClip(newClipId++, templateImage(element.imageName)), element);
                }
                // The colour fill starts with no image and a transparent colour, so
                // isTransparentColor is true until it is changed.
                addChild(group, new ImageColorClip(newClipId++, null, Color.TRANSPARENT, false), element);
                addMask(group, element);
                return group;
            default:
                // Unknown types give null, and resetTemplate skips them.
                return null;
        }
    }

    // Adds the mask as the next child, with a new id, only when the element names one.
    private void addMask(ClipGroup group, Template.Element element) {
        if (element.maskImageName != null) {
            addChild(group, new ImageClip(newClipId++, templateImage(element.maskImageName)), element);
        }
    }

    // Places the child at the group's origin with the element's size, so it covers the whole group
    // in the group's relative coordinates.
    private static void addChild(ClipGroup group, ClipBase child, Template.Element element) {
        child.updateClipParams(0, 0, element.w, element.h);
        group.addChild(child);
    }

    @Nullable
    protected MediaMetadata templateImage(@Nullable String imageName) {
        if (imageName == null) {
            return null;
        }
        return new MediaMetadata(MediaType.STATIC_IMAGE, template.getImagePath(imageName), template.fileFrom);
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

    /**
     * The fill of the template's background element, or null when the template has none.
     */
    @JsonIgnore
    @Nullable
    public ImageBgClip getBackgroundClip() {
        if (template == null) {
            return null;
        }
        // Returns the fill of the first background element whose clip is a group with an
        // ImageBgClip at index 0; other background elements are passed over.
        for (Template.Element element : template.elements) {
            if ("background".equals(element.type)) {
                ClipBase clip = getClipByElementId(element.elementId);
                if (clip instanceof ClipGroup && ((ClipGroup) clip).getChildAt(0) instanceof ImageBgClip) {
                    return (ImageBgClip) ((ClipGroup) clip).getChildAt(0);
                }
            }
        }
        return null;
    }

    // Each sticker takes the next id and is appended, so it sits at the front, above earlier
    // stickers.
    public ImageClip createImageSticker(MediaMetadata metadata) {
        ImageClip clip = new ImageClip(newClipId++, metadata);
        clipStickers.addChild(clip);
        return clip;
    }

    public ClipBase createTextSticker(TextExtra textExtra) {
        ClipBase clip = new TextClip(newClipId++, textExtra);
        clipStickers.addChild(clip);
        return clip;
    }

    public ClipBase createBrushSticker(MediaMetadata metadata) {
        ClipBase clip = new BrushClip(newClipId++, metadata);
        clipStickers.addChild(clip);
        return clip;
    }

    public ClipBase createDoodleSticker(MediaMetadata metadata) {
        ClipBase clip = new DoodleClip(newClipId++, metadata);
        clipStickers.addChild(clip);
        return clip;
    }

    /**
     * Adds an adjust layer for the widget image with the given index.
     */
    public ClipBase createBgAdjustAid(MediaMetadata metadata, int index, Adjust adjust) {
        // The clip goes into clipAidStickers, not clipStickers, so resetTemplate leaves its size
        // alone.
        ClipBase clip = new BgAdjustClip(newClipId++, index, metadata, adjust);
        clipAidStickers.addChild(clip);
        return clip;
    }

    /**
     * Records the time range in which the project's exclusive template is unlocked.
     */
    public void updateUnlockTime(RangeLongBean range) {
        this.unlockTime = range;
    }

    // Saves the project and stamps editTime with the current time.
    public void saveProjectInfo() {
        saveProjectInfo(true);
    }

    /**
     * Writes the project to its info file; updateEditTime marks it as edited now.
     */
    public void saveProjectInfo(boolean updateEditTime) {
        // Passing false writes the file but leaves editTime as it was.
        if (updateEditTime) {
            editTime = System.currentTimeMillis();
        }
        try {
            // The whole object goes through Jackson with the classTypeName tag, so a CustomProject
            // reads back as one. The getters marked JsonIgnore are left out.
            JsonUtils.writeValue(new File(getInfoPath(id)), this);
        } catch (IOException e) {
            // A failed write is only logged; the caller gets no signal.
            Logger.error(TAG, "saveProjectInfo: ", e);
        }
    }
}
