/*
 * Rebuilds an editable Project from a shared template package and packs a Project into the same
 * package layout for upload. Everything lives in a folder named by shareKey under the
 * share-project directory. That folder holds a project subfolder, with project.json, attachments
 * and design_N folders, and a thumbnail.png beside it; the zip sits next to the folder. On import,
 * unZipFile extracts the zip, getShareProject parses project.json once, and getProject overlays
 * the parsed data onto a Project created from templateProject, then saves it. Text fonts and
 * filters are matched by name against textFontItemList and filterItemList, so those lists only
 * take effect if they are filled before getProject runs.
 */
package prilaren.com.pack.bean.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.common.utils.json.JsonUtils;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.share.spbean.SPAttachment;
import prilaren.com.pack.bean.share.spbean.SPAttribute;
import prilaren.com.pack.bean.share.spbean.SPBackground;
import prilaren.com.pack.bean.share.spbean.SPDesign;
import prilaren.com.pack.bean.share.spbean.SPPictureBoxInfo;
import prilaren.com.pack.bean.share.spbean.SPWidgetInfo;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.bean.textFont.TextFontItem;
import prilaren.com.pack.config.DataManager;
import prilaren.com.pack.config.ShareImporter;
import prilaren.com.pack.utils.BitmapUtils;
import prilaren.com.pack.utils.download.DownloadState;

public class ShareTemplate {
    private static final String TAG = "ShareTemplate";

    /**
     * Name of the preview image at the top of the share folder; getThumbnailPath builds the same
     * name from a literal.
     */
    public static final String THUMBNAIL_NAME = "thumbnail.png";

    /**
     * Names both the share folder and the zip, so every path getter below derives from it.
     */
    public String shareKey;
    public ShareInfo shareInfo;
    /**
     * Cached result of parsing project.json; stays null until getShareProject succeeds.
     */
    public ShareProject shareProject;
    /**
     * getProject passes this to DataManager.createProject as the base that the shared data is
     * overlaid on.
     */
    public TemplateProject templateProject;

    /**
     * Fonts searched by name for text attachments; a font is used only once its download state
     * reads SUCCESS.
     */
    public final List<TextFontItem> textFontItemList = new ArrayList<>();
    /**
     * Filters searched by name in initClipByAttribute; a clone of a downloaded match is what gets
     * attached to a clip.
     */
    public final List<Filter> filterItemList = new ArrayList<>();

    /**
     * Starts as FAIL; updateDownloadState sets it from the folder's existence, and a failed parse
     * resets it to FAIL.
     */
    public DownloadState downloadState = DownloadState.FAIL;

    public ShareTemplate(String key, ShareInfo shareInfo) {
        this.shareKey = key;
        this.shareInfo = shareInfo;
    }

    /**
     * Parses lazily and caches the result. On any parse failure the whole share folder is deleted,
     * the state becomes FAIL and null is returned; shareProject stays null, so the next call tries
     * to parse again.
     */
    public ShareProject getShareProject() {
        if(shareProject == null) {
            try {
                shareProject = JsonUtils.readFromFile(new File(getProjectJsonFile()), ShareProject.class);
            } catch (Throwable e) {
                FileUtils.deleteFile(getFileDir());
                downloadState = DownloadState.FAIL;
                Logger.log(TAG, "getShareProject: json readValue failed.");
                return null;
            }
        }
        return shareProject;
    }

    /**
     * Returns null when project.json cannot be parsed. Otherwise it fills a new Project in four
     * passes: background, picture boxes, widgets and loose attachments. It then saves the project
     * and copies the thumbnail across as its preview image.
     */
    public Project getProject() {
        getShareProject();
        if(shareProject == null) {
            return null;
        }
        // The size recorded in the share, used to scale every shared location into the new
        // project's areas; the background pass uses project.prw/prh instead.
        int prw = shareProject.width;
        int prh = shareProject.height;

        Project project = DataManager.getInstance().createProject(templateProject);//根据模板创建工程
        project.needInitFromShared = true;
        project.isFromSharedPlatform = shareProject.platform;

        // 背景
        ImageBgClip backgroundClip = project.getBackgroundClip();
        // The background is applied only when the share has one and the template project has a
        // background clip; its images are read from the project folder.
        if(shareProject.background != null && backgroundClip != null) {
            shareProject.background.initBgClip(new SPBackground.BgClipCreateHolder(
                    backgroundClip,
                    project.prw,
                    project.prh,
                    getProjectDirPath())
            );
        }

        // 设置图片框内容
        List<SPPictureBoxInfo> pictureBoxInfos = shareProject.pictureBoxInfos;
        // Each picture box names its element id as a string; an id that does not parse as an int
        // is logged and skipped.
        if(pictureBoxInfos != null) {
            ClipBase child;
            ImageBoxClip imageBoxClip;
            VisibilityParams boxParams;
            for (SPPictureBoxInfo spInfo: pictureBoxInfos) {
                int shareElementId;
                try {
                    shareElementId = Integer.parseInt(spInfo.pictureBoxId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                ClipBase coverNPictureBoxClip = project.getClipByElementId(shareElementId);
                // Only a ClipGroup whose first child is an ImageBoxClip is treated as a picture
                // box; anything else is skipped without error.
                if(!(coverNPictureBoxClip instanceof ClipGroup)) {
                    continue;
                }
                child = ((ClipGroup) coverNPictureBoxClip).getChildAt(0);
                //应该是pictureBoxClip
                if (child instanceof ImageBoxClip) {
                    imageBoxClip = ((ImageBoxClip) child);
                } else {
                    continue;
                }
                // 应用图片框位置
                boxParams = new VisibilityParams(imageBoxClip.visibilityParams);
                ShareImporter.applyLocation(
                        boxParams.area,
                        spInfo.location,
                        prw,
                        prh
                );
                //填图
                project.shareVpMap.put(shareElementId, boxParams);

                // A designId of -1 means the box has no design attached, so the box keeps its
                // template content.
                if (spInfo.designId != -1) {
                    initDesign(project, imageBoxClip, spInfo.designId);
                }
            }
        }

        // 设置可替换模块
        List<SPWidgetInfo> widgetInfos = shareProject.widgetInfos;
        // Gives each widget element its ordinal among widget elements only, in template order. For
        // elements [image 5, widget 7, text 8, widget 9] the map is {7:0, 9:1}, and that ordinal
        // is the insert index passed to createBgAdjustAid.
        if(widgetInfos != null && !widgetInfos.isEmpty()) {
            Map<Integer, Integer> shareWidgetIdMap = new HashMap<>();
            int index = 0;
            for (Template.Element element: project.template.elements) {
                if ("widget".equals(element.type)) {
                    shareWidgetIdMap.put(element.elementId, index);
                    index++;
                }
            }
            for (SPWidgetInfo spInfo: shareProject.widgetInfos) {
                int shareElementId;
                try {
                    shareElementId = Integer.parseInt(spInfo.widgetId);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                ClipBase clipBase = project.getClipByElementId(shareElementId);
                if (!(clipBase instanceof ClipGroup)) {
                    continue;
                }
                ClipGroup clipGroup = (ClipGroup) clipBase;
                //第二个图层是摆件内容
                ClipBase childAt = clipGroup.getChildAt(1);
                if (!(childAt instanceof ImageColorClip)) {
                    continue;
                }
                ImageColorClip imageColorClip = (ImageColorClip) childAt;
                // 替换摆件内容
                if (!TextUtils.isEmpty(spInfo.materialName)) {
                    imageColorClip.setImageColor(
                            new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(spInfo.materialName)),
                            Color.TRANSPARENT,
                            false
                    );
                } else if (!TextUtils.isEmpty(spInfo.color)) {
                    imageColorClip.setImageColor(
                            null,
                            Color.parseColor(spInfo.color),
                            false
                    );
                }
                //调色
                Integer insertIndex = shareWidgetIdMap.get(shareElementId);
                // Adjusting needs both the shared parameters and a widget ordinal; the ordinal is
                // null when the id is not a widget element in the template.
                if (spInfo.adjustParam != null && insertIndex != null) {
                    ClipBase bgClipBase = clipGroup.getChildAt(0);
                    if (bgClipBase instanceof ImageClip) {
                        //调整参数
                        project.createBgAdjustAid(
                                new MediaMetadata(MediaType.STATIC_IMAGE, ((ImageClip) bgClipBase).getMediaMetadata().filePath),
                                insertIndex,
                                spInfo.adjustParam.getAdjust()
                        ).updateClipParams(0.0f, 0.0f, project.prw, project.prh);
                    }
                }

            }
        }

        // 设置离散贴纸
        List<SPAttachment> attachments = shareProject.attachments;
        // An empty or unknown type gives a null clip, and a null clip skips the location step, so
        // such attachments are dropped.
        if(attachments != null) {
            for (SPAttachment spAttachment: attachments) {
                ClipBase clipBase;
                if(TextUtils.isEmpty(spAttachment.type)) {
                    continue;
                }
                switch (spAttachment.type) {
                    case "design":
                        // Starts as a sticker with empty metadata; initDesign, when it finds the
                        // design, points it at the rendered design image.
                        ImageClip report = project.createImageSticker(new MediaMetadata());
                        clipBase = report;
                        if (spAttachment.designId != -1) {
                            initDesign(project, report, spAttachment.designId);
                        }
                        break;
                    case "text":
                        if (spAttachment.attribute == null) {
                            clipBase = null;
                            break;
                        }
                        TextExtra text = spAttachment.attribute.getTextExtra();
                        //检查字体的download状态
                        for (TextFontItem item: textFontItemList) {
                            if(!item.name.equals(text.typefaceName)) {
                                continue;
                            }
                            item.updateDownloadState();
                            if(item.downloadState == DownloadState.SUCCESS) {
                                text.typefaceFile = item.file;
                            }
                        }
                        clipBase = project.createTextSticker(text);
                        break;
                    case "sticker":
                        // The name must be a bare file name, so that both the read from the
                        // attachments folder and the write into the ImageSource location stay
                        // inside their folders. A name with a directory part, ".", ".." or no name
                        // at all drops the attachment.
                        if (!isPlainFileName(spAttachment.imageName)) {
                            clipBase = null;
                            break;
                        }
                        String stickerName = ImageSource.getImagePath(spAttachment.imageName);
                        // The file is copied out of the share folder into the ImageSource
                        // location, and the clip is built on that copy.
                        FileUtils.copyFile(getAttachmentImagePath(spAttachment.imageName) ,stickerName);
                        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, stickerName);
                        clipBase = project.createImageSticker(metadata);
                        break;
                    case "icon":
                        // Icons use Symbol's image path directly; nothing is copied from the share
                        // folder.
                        String iconName = Symbol.getImagePath(spAttachment.imageName);
                        MediaMetadata iconMData = new MediaMetadata(MediaType.STATIC_IMAGE, iconName);
                        clipBase = project.createImageSticker(iconMData);
                        break;
                    case "brush":
                        if (!isPlainFileName(spAttachment.imageName)) {
                            clipBase = null;
                            break;
                        }
                        String brushName =  ImageSource.getImagePath(spAttachment.imageName);
                        FileUtils.copyFile(getAttachmentImagePath(spAttachment.imageName),brushName);
                        MediaMetadata brushMData = new MediaMetadata(MediaType.STATIC_IMAGE, brushName);
                        clipBase = project.createBrushSticker(brushMData);
                        break;
                    case "doodle":
                        if (!isPlainFileName(spAttachment.imageName)) {
                            clipBase = null;
                            break;
                        }
                        String doodleName =  ImageSource.getImagePath(spAttachment.imageName);
                        FileUtils.copyFile(getAttachmentImagePath(spAttachment.imageName),doodleName);
                        MediaMetadata doodleMData = new MediaMetadata(MediaType.STATIC_IMAGE, doodleName);
                        clipBase = project.createDoodleSticker(doodleMData);
                        break;
                    default:
                        clipBase = null;
                        break;
                }
                // 应用位置
                if(clipBase != null){
                    ShareImporter.applyLocation(
                            clipBase.getVisibilityParams().area,
                            spAttachment.location,
                            prw,
                            prh
                    );
                }

            }
        }

        // The project info is saved before the share thumbnail is copied over as the project's
        // preview image.
        project.saveProjectInfo();
        // 把缩略图复制过来
        FileUtils.copyFile(getThumbnailPath(), project.getPreviewImagePath());
        return project;
    }

    /**
     * Checks only that the share folder exists, not that project.json or the thumbnail inside it
     * are present.
     */
    public boolean updateDownloadState() {
        boolean success;
        File file = new File(getFileDir());
        success = file.exists();
        if(success) {
            downloadState = DownloadState.SUCCESS;
        } else {
            downloadState = DownloadState.FAIL;
        }
        return success;
    }
    //接收时，分离PNG和projectjson
    public boolean unZipFile() {
        File zip = new File(getZipPath());
        String zipName = shareKey;
        String unZipFileDir = zip.getParent() + "/" + zipName;
        boolean success = false;
        if (zip.exists()) {
            success = FileUtils.unzip(
                    zip.getPath(),
                    unZipFileDir
            );
            FileUtils.deleteFile(zip);
        }
        return success;
    }
    //压缩
    public String packUploadZip(Project project, Bitmap previewBmp) {
        // 根据Project创建ShareProject
        File dir = new File(getFileDir());
        FileUtils.deleteFile(dir);
        boolean success = dir.mkdirs();
        if (!success) {
            return null;
        }

        // Built from the project and from this template; it is serialized immediately after.
        ShareProject shareProject = new ShareProject(project, this);
        // Json
        String json = JsonUtils.writeValueAsString(shareProject);
        FileUtils.writeString(json, getProjectJsonFile());
        // Thumbnail
        BitmapUtils.saveBitmap(previewBmp, getThumbnailPath(), true);
        // Zip
        FileUtils.zip(
                new String[]{getProjectDirPath(), getThumbnailPath()},
                getZipPath()
        );
        return getZipPath();
    }

    /**
     * Sits at the folder root beside the project subfolder. Key "abc" gives
     * <shareDir>abc/thumbnail.png.
     */
    public String getThumbnailPath() {
        return getFileDir() + "thumbnail.png";
    }

    public String getProjectJsonFile() {
        return getProjectDirPath() + "/project.json";
    }

    /**
     * Ends with "/", unlike the other directory getters, which have no trailing slash, so their
     * callers add "/" themselves. An empty key returns "" instead of a path under the share
     * directory.
     */
    public String getFileDir() {
        if (TextUtils.isEmpty(shareKey)) {
            return "";
        }
        return ShareImporter.getInstance().getShareProjectDir() + shareKey + "/";
    }

    /**
     * Key "abc" gives <shareDir>abc/project, with project.json and attachments inside it.
     */
    public String getProjectDirPath() {
        return getFileDir() + "project";
    }

    /**
     * The zip sits beside the share folder, not inside it: key "abc" gives <shareDir>abc.zip.
     */
    public String getZipPath() {
        return ShareImporter.getInstance().getShareProjectDir() + shareKey + ".zip";
    }

    public String getAttachmentDirPath() {
        return getProjectDirPath() + "/attachments";
    }

    public String getAttachmentImagePath(String imageName) {
        return getAttachmentDirPath() + "/" + imageName;
    }

    /**
     * Each design has its own folder by index, such as project/design_3, with its own
     * project.json, original.png and attachments.
     */
    public String getDesignDirPath(int designIndex) {
        return getProjectDirPath() + "/design_" + designIndex;
    }

    public String getDesignAttachmentDirPath(int designIndex) {
        return getDesignDirPath(designIndex) + "/attachments";
    }

    public String getDesignAttachmentImagePath(int designIndex, String iamgeName) {
        return getDesignAttachmentDirPath(designIndex) + "/" + iamgeName;
    }

    /**
     * Reads design_N/project.json and builds a Design at the shared size. That Design is saved and
     * copied into a ClipDesign tied to the project and clip. The background and attachments are
     * filled into it in design coordinates, and the design's original.png becomes the image the
     * clip displays. If the design cannot be read or copied, the clip is left unchanged.
     */
    private void initDesign(Project project, ImageClip imageClip, int designId) {
        if (imageClip == null
                || project == null
                || designId == -1) {
            return;
        }
        // project/design_designId
        String designPath = getDesignDirPath(designId);
        // design
        SPDesign spDesign = null;
        try {
            spDesign = JsonUtils.readFromFile(new File(designPath + "/project.json"), SPDesign.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "initDesign: " + e.getMessage());
        }
        // A parse failure is only logged; the method returns here without touching imageClip.
        if (spDesign == null) {
            return;
        }
        Design design = new Design(spDesign.width, spDesign.height, null, 0, true);
        // The new design's info is saved before copyToClipDesign is called.
        design.saveDesignInfo();
        ClipDesign clipDesign = design.copyToClipDesign(project.id, imageClip.id, System.nanoTime());
        if (clipDesign == null) {
            return;
        }
        // The first clip of the design group is used as the design background, but only when it is
        // an ImageColorClip.
        ClipBase clipBase = clipDesign.clipGroup.get(0);
        //处理背景
        if (spDesign.background != null && clipBase instanceof ImageColorClip) {
            ImageColorClip imageColorClip = (ImageColorClip) clipBase;
            //初始化背景分支
            spDesign.background.initBgClip(
                    new SPBackground.BgClipCreateHolder(
                            imageColorClip,
                            spDesign.width,
                            spDesign.height,
                            getDesignAttachmentDirPath(designId)
                    )
            );
            //处理可视范围
            clipDesign.clipStickers.getVisibilityParams().area.copyValue(
                    imageColorClip.getVisibilityParams().area);
        }

        //逐个贴纸处理
        if (spDesign.attachments != null && !spDesign.attachments.isEmpty()) {
            for (SPAttachment spAttachment : spDesign.attachments) {
                ClipBase clip;
                if (TextUtils.isEmpty(spAttachment.type)) {
                    continue;
                }
                switch (spAttachment.type) {
                    case "text":
                        if (spAttachment.attribute == null) {
                            clip = null;
                            break;
                        }
                        TextExtra text = spAttachment.attribute.getTextExtra();
                        for (TextFontItem item : textFontItemList) {
                            if (!item.name.equals(text.typefaceName)) {
                                continue;
                            }
                            item.updateDownloadState();
                            if (item.downloadState == DownloadState.SUCCESS) {
                                text.typefaceFile = item.file;
                            }
                        }
                        clip = clipDesign.createTextSticker(text);
                        break;
                    case "sticker":
                        // 有裁剪参数时裁剪后保存，否则直接复制
                        if (!isPlainFileName(spAttachment.imageName)) {
                            clip = null;
                            break;
                        }
                        String stickerName = ImageSource.getImagePath(spAttachment.imageName);
                        String stickerPath = getDesignAttachmentImagePath(designId, spAttachment.imageName);
                        if (spAttachment.attribute != null && spAttachment.attribute.cropModel != null) {
                            SPAttribute.SPCropModel cropModel = spAttachment.attribute.cropModel;
                            Bitmap stickerBmp = null;
                            try {
                                stickerBmp = BitmapUtils.cropBitmap(stickerPath, cropModel.getClipPos());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (BitmapUtils.isAvailable(stickerBmp)) {
                                BitmapUtils.saveBitmap(stickerBmp, stickerName, true);
                            }
                        } else {
                            FileUtils.copyFile(stickerPath, stickerName);
                        }
                        clip = clipDesign.createGraphicSticker(new MediaMetadata(MediaType.STATIC_IMAGE, stickerName));
                        break;
                    case "icon":
                        // With a crop model, the cropped icon is saved under a new
                        // crop_<millis>.png name, and a failed crop drops the icon. Without one, a
                        // SymbolClip is created directly on the Symbol path.
                        String iconName = Symbol.getImagePath(spAttachment.imageName);
                        MediaMetadata iconMData;
                        if (spAttachment.attribute != null) {
                            SPAttribute.SPCropModel cropModel = spAttachment.attribute.cropModel;
                            if (cropModel != null) {
                                Bitmap symbolBmp = null;
                                try {
                                    symbolBmp = BitmapUtils.cropBitmap(iconName, cropModel.getClipPos());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (BitmapUtils.isAvailable(symbolBmp)) {
                                    String path = ImageSource.getImagePath("crop_" + System.currentTimeMillis() + ".png");
                                    BitmapUtils.saveBitmap(symbolBmp, path, true);
                                    clip = clipDesign.createGraphicSticker(new MediaMetadata(MediaType.STATIC_IMAGE, path));
                                    break;
                                }
                                clip = null;
                                break;
                            } else {
                                iconMData = new MediaMetadata(MediaType.STATIC_IMAGE, iconName);
                                // newClipId++ uses the current id and then advances it, so the
                                // next sticker in this design gets a different id.
                                clip = new SymbolClip(clipDesign.newClipId++, iconMData, false, false);
                                clipDesign.addSticker(clip);
                                break;
                            }
                        } else {
                            iconMData = new MediaMetadata(MediaType.STATIC_IMAGE, iconName);
                            clip = new SymbolClip(clipDesign.newClipId++, iconMData, false, false);
                            clipDesign.addSticker(clip);
                            break;
                        }
                    case "doodle":
                        if (!isPlainFileName(spAttachment.imageName)) {
                            clip = null;
                            break;
                        }
                        String doodleName = ImageSource.getImagePath(spAttachment.imageName);
                        FileUtils.copyFile(getDesignAttachmentImagePath(designId, spAttachment.imageName), doodleName);
                        MediaMetadata doodleMData = new MediaMetadata(MediaType.STATIC_IMAGE, doodleName);
                        clip = clipDesign.createDoodleSticker(doodleMData);
                        break;

                    case "brush":
                        if (!isPlainFileName(spAttachment.imageName)) {
                            clip = null;
                            break;
                        }
                        String brushName = ImageSource.getImagePath(spAttachment.imageName);
                        FileUtils.copyFile(getDesignAttachmentImagePath(designId, spAttachment.imageName), brushName);
                        MediaMetadata brushMData = new MediaMetadata(MediaType.STATIC_IMAGE, brushName);
                        clip = clipDesign.createBrushSticker(brushMData);
                        break;
                    default:
                        clip = null;
                        break;
                }
                // 应用属性
                if (clip != null) {
                    // Design attachments are scaled against the design's own size, not the
                    // project's.
                    ShareImporter.applyLocation(
                            clip.getVisibilityParams().area,
                            spAttachment.location,
                            spDesign.width,
                            spDesign.height
                    );
                    // Attributes are applied after the location is set.
                    initClipByAttribute(clip, spAttachment.attribute, spDesign, designId);
                }
            }
        }
        // The design's original.png is copied in as the ClipDesign image, and the clip's metadata
        // is pointed at that image.
        FileUtils.copyFile(designPath + "/original.png", clipDesign.getImagePath());
        clipDesign.saveDesignInfo();
        imageClip.setClipDesign(clipDesign);
        imageClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, clipDesign.getImagePath()));
    }


    /**
     * Accepts only a bare name. "a.png" passes; "sub/a.png" fails because getName returns "a.png";
     * ".", "..", null and empty strings fail.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Returns without changes when any argument is null. Otherwise it applies, in order, the flip
     * and opacity, an eraser mask, a shadow and an outline (not for text), a filter, an adjust, a
     * feather, and a material or color overlay.
     */
    public void initClipByAttribute(ClipBase clipBase, SPAttribute spAttribute, SPDesign spDesign, int designId) {
        if (clipBase == null
                || spAttribute == null
                || spDesign == null) {
            return;
        }
        clipBase.getVisibilityParams().vFlip = spAttribute.vFlip;
        clipBase.getVisibilityParams().hFlip = spAttribute.hFlip;
        clipBase.getVisibilityParams().opacity = spAttribute.alpha;
        // 擦除
        if (isPlainFileName(spAttribute.eraseMaskName)) {
            String maskName = ImageSource.getImagePath(spAttribute.eraseMaskName);
            String srcMaskPath = getDesignAttachmentImagePath(designId, spAttribute.eraseMaskName);
            Bitmap mask = BitmapUtils.decodeFile(srcMaskPath);
            Bitmap redMask = BitmapUtils.convertMask(mask);
            if (BitmapUtils.isAvailable(redMask)
                    && BitmapUtils.saveBitmap(redMask, maskName, true)) {
                EraserParams eraserParams = new EraserParams();
                eraserParams.erasePath = maskName;
                eraserParams.ratio = spDesign.width * 1.0f / spDesign.height;
                eraserParams.VFlip = spAttribute.vFlip;
                eraserParams.HFlip = spAttribute.hFlip;
                clipBase.setEraserParams(eraserParams);
            }
            BitmapUtils.recycle(mask);
            BitmapUtils.recycle(redMask);
        }


        // 阴影
        if (spAttribute.shadowModel != null && !(clipBase instanceof TextClip)) {
            clipBase.setShadowParams(spAttribute.shadowModel.getShadowParams());
        }
        // 描边
        if (spAttribute.strokeModel != null && !(clipBase instanceof TextClip)) {
            clipBase.setOutlineParams(spAttribute.strokeModel.getOutlineParams());
        }
        // 滤镜
        if (spAttribute.filterModel != null) {
            // Each downloaded filter with a matching name is cloned and given the shared
            // intensity, so the list item itself is not changed; if several match, the last one
            // set wins.
            for (Filter item : filterItemList) {
                if (!item.name.equals(spAttribute.filterModel.name)) {
                    continue;
                }
                if (item.updateDownloadState()) {
                    Filter itemClone = item.clone();
                    itemClone.currLutPercent = spAttribute.filterModel.intensity;
                    clipBase.setFilter(itemClone);
                }
            }
        }
        // 调色
        if (spAttribute.adjustModel != null) {
            clipBase.setAdjust(spAttribute.adjustModel.getAdjust());
        }
        // 羽化
        if (spAttribute.featherValue != 0) {
            clipBase.setFeatherParams(new FeatherParams((int) spAttribute.featherValue));
        }
        // A material image overlay takes precedence over an overlay color, the same rule as for
        // widgets.
        if (!TextUtils.isEmpty(spAttribute.materialName)) {
            clipBase.setOverlayMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(spAttribute.materialName)));
        } else if (!TextUtils.isEmpty(spAttribute.color)) {
            clipBase.setOverlayColor(Color.parseColor(spAttribute.color));
        }
    }

}
