/*
 * Converts cutout templates stored as JSON under the pokecut input folder into the app's logo and
 * mockup format, in two stages. selectPokeCutTemplates reads template_source.json and keeps the
 * groups whose English name is on a fixed tag list. It gives every kept template a sequential logo
 * id, writes the group list and a templateId-to-logoId map, and copies each selected template's
 * JSON from source/ into template/. pokeCutTemplateToMockup reads that map and waits for two
 * ConfigManager loads. It then loads the template/ files through getPokeTemplateSources and
 * writes, for each template, a LogoSources JSON, a thumbnail and a zip, plus lists of the fonts,
 * symbols and images they reference. The nested classes are the Jackson model of the template
 * JSON.
 */
package prilaren.com.pack.bean.cutout;

import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

import com.common.utils.json.JsonUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.entity.AreaF;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.config.ConfigManager;
import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.utils.ToastUtils;
import prilaren.com.pack.utils.ThreadUtils;

public class PokeCutoutSources {
    /**
     * Tag used for every log line in this class.
     */
    private static final String TAG = "PokeTemplateSources";
    /**
     * Used as the key into the templateIdToLogoId map and to build the thumbnail file name
     * thumb_template_<templateId>.png.
     */
    public String templateId; //templateId是模板本身唯一的id
    public String coverDir;
    public int boardId;
    public float preW;
    public float preH;
    /**
     * When present, w and h become the output width and height; when null, the output keeps its
     * defaults.
     */
    public SizeParams sizeParams;
    public CanvasBg canvasBg;
    /**
     * Converted in list order into output elements numbered from 2; null entries are skipped.
     */
    public List<MaterialBase> materials;

    /**
     * Subfolder of getInDirPath() that selectPokeCutTemplates fills with the selected template
     * JSON files and getPokeTemplateSources reads back.
     */
    private static final String CUTOUT_TEMPLATE_DIR = "template";

    /**
     * Ends with a slash, so callers can append file names to it directly.
     */
    public static String getInDirPath() {
        return FileManager.getInstance().getRootPath() + "/pokecut/";
    }

    /**
     * Parses each file in the template folder as one PokeCutoutSources inside a
     * ThreadUtils.runBackground task and reports the list through the callback. In the paths
     * shown, an empty list, never null, is reported for a missing folder or an error.
     */
    public static void getPokeTemplateSources(ResultCallback<List<PokeCutoutSources>> callback) {
        ThreadUtils.runBackground(() -> {
            try {
                String dirPath = getInDirPath() + File.separator + CUTOUT_TEMPLATE_DIR + File.separator;
                File file = new File(dirPath);
                File[] childFiles = file.listFiles();
                // File.listFiles returns null when the path is not a readable directory, so this
                // one check treats a missing folder and an unreadable one alike.
                if (!file.exists() || childFiles == null) {
                    Log.e(TAG, "getPokeTemplateSources: 无该文件夹");
                    callback.onResult(new ArrayList<>());
                    return;
                }
                List<PokeCutoutSources> pokeCutoutSources = new ArrayList<>();
                // Files are read in listFiles order, which java.io.File does not sort, so the
                // output order can differ from the file-name order.
                for (File item : childFiles) {
                        pokeCutoutSources.add(
                                ConfigManager.readCachedEntity(dirPath, item.getName(), new TypeReference<PokeCutoutSources>() {})
                        );
                }
                callback.onResult(pokeCutoutSources);
            } catch (Throwable t) {
                Log.e(TAG, "getIosLogoSources: " + t.getMessage());
                t.printStackTrace();
                callback.onResult(new ArrayList<>());
            }
        });
    }

    /**
     * Selects template groups by English category name, turns their templates into LogoGroup
     * entries with new ids, and copies the matching template JSON files into the template folder.
     */
    public static void selectPokeCutTemplates() {
        List<String> shouldSelectTemplateTag = new ArrayList<>();
        shouldSelectTemplateTag.add("Paint Blobs");
        shouldSelectTemplateTag.add("children clothes");
        shouldSelectTemplateTag.add("collage art");
        shouldSelectTemplateTag.add("Elegant");
        shouldSelectTemplateTag.add("fitness poster");
        shouldSelectTemplateTag.add("Floating Booth");
        shouldSelectTemplateTag.add("food");
        shouldSelectTemplateTag.add("Daily Furniture");
        shouldSelectTemplateTag.add("gradient");
        shouldSelectTemplateTag.add("jewel");
        shouldSelectTemplateTag.add("podcast cover");
        shouldSelectTemplateTag.add("Social Media Profile");
        shouldSelectTemplateTag.add("vibrant");
        // Lowercases the tags so that the match against lowercased group names ignores case; for
        // example, a group named "paint blobs" matches the tag "Paint Blobs".
        for (int i = 0; i < shouldSelectTemplateTag.size(); i++) {
            shouldSelectTemplateTag.set(i, shouldSelectTemplateTag.get(i).toLowerCase());
        }
        ThreadUtils.runBackground(() -> {
            try {
                // Reads the full group list from template_source.json in the input root; this
                // method does not need the template folder to exist yet.
                List<TemplateModelGroup> templateModelGroups = ConfigManager.readCachedEntity(getInDirPath(), "template_source.json", new TypeReference<List<TemplateModelGroup>>() {});
                if (templateModelGroups == null || templateModelGroups.size() == 0) {
                    Log.e(TAG, "selectPokeCutTemplates 无该文件夹");
                    return;
                }
                List<TemplateModelGroup> selectTemplateModelGroups = new ArrayList<>();
                // One flag per tag, set when some group matches it, so that tags matching no group
                // can be logged afterwards.
                boolean[] foundFlags = new boolean[shouldSelectTemplateTag.size()];
                for (int i = 0; i < templateModelGroups.size(); i++) {
                    TemplateModelGroup group = templateModelGroups.get(i);
                    if (group == null) {
                            continue;
                    }
                    if (group.localizedName == null) {
                        continue;
                    }
                    if (group.localizedName.en == null) {
                        continue;
                    }
                    // Matches only the English localized name; the checks above skip groups with a
                    // null group, name or English name. If two groups share a name, both are
                    // selected and both set the same flag.
                    if (shouldSelectTemplateTag.contains(group.localizedName.en.toLowerCase())) {
                        selectTemplateModelGroups.add(group);
                        foundFlags[shouldSelectTemplateTag.indexOf(group.localizedName.en.toLowerCase())] = true;
                    }
                }
                for (int i = 0; i < foundFlags.length; i++) {
                    if (!foundFlags[i]) {
                        Log.e(TAG, "selectPokeCutTemplates: not found: " + shouldSelectTemplateTag.get(i));
                    }
                }
                if (selectTemplateModelGroups.size() == 0) {
                    Log.e(TAG, "selectPokeCutTemplates: 选中TemplateModelGroup为null");
                    return;
                }
                // Ids keep counting across all selected groups in selection order. For example, a
                // first group with 3 templates takes 10000 to 10002, and the next group starts at
                // 10003.
                int startId = 10000;
                Map<String, Long> templateIdToLogoId = new HashMap<>();
                List<String> needSelectTemplateIds = new ArrayList<>();
                List<LogoGroup> logoGroups = new ArrayList<>();
                for (TemplateModelGroup templateModelGroup : selectTemplateModelGroups) {
                    if (templateModelGroup == null) continue;
                    if (templateModelGroup.templates == null) continue;
                    LogoGroup logoGroup = new LogoGroup();
                    logoGroup.logos = new ArrayList<>();
                    logoGroup.localizedName = templateModelGroup.localizedName;
                    logoGroup.name = templateModelGroup.categoryName;
                    for (TemplateModel templateModel : templateModelGroup.templates) {
                        if (templateModel == null) continue;
                        Logo logo = new Logo();
                        logo.height = templateModel.pixelHeight;
                        logo.width = templateModel.pixelWidth;
                        //minVersion = 13 -> 15
                        // 0 -> 3
                        if (templateModel.minVersion == 13) {
                            logo.minVersion = 15;
                        } else if (templateModel.minVersion == 0) {
                            logo.minVersion = 3;
                        }

                        // The logo name is the decimal form of its id, so template 10004 is named
                        // "10004".
                        logo.id = startId++;
                        // Keyed by the raw templateId; pokeCutTemplateToMockup reads this map
                        // later to find each template's logo id.
                        templateIdToLogoId.put(templateModel.templateId, (long) logo.id);
                        logo.name = String.valueOf(logo.id);
                        logo.unlockType = templateModel.unlockType;
                        logo.newAdd = true;
                        logo.isCutoutTemplate = true;
                        logoGroup.logos.add(logo);
                        // The logo and map entry are added before this check, so a template with
                        // an empty id still appears in the group output; only its file copy is
                        // skipped.
                        if (TextUtils.isEmpty(templateModel.templateId)) {
                            Log.e(TAG, "selectPokeCutTemplates: " + templateModelGroup.categoryName + "templateId is null");
                            continue;
                        } else {
                            // Files in source/ and template/ are named "template_" + templateId +
                            // ".json".
                            needSelectTemplateIds.add("template_" + templateModel.templateId);
                        }
                    }
                    logoGroups.add(logoGroup);
                }
                // Sets NON_NULL on the shared JsonUtils mapper so that null fields are left out;
                // the setting stays on that mapper for later writes too.
                JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                JsonUtils.writeValue(FileUtils.openOutputStream(new File(getInDirPath() + "cutout_group_gp.json")), logoGroups);
                // Written to the input root, where pokeCutTemplateToMockup reads it back as its
                // list of known templates.
                JsonUtils.writeValue(FileUtils.openOutputStream(new File(getInDirPath() + "templateIdToLogoId.json")), templateIdToLogoId);

                String targetDirPath = getInDirPath() + CUTOUT_TEMPLATE_DIR;
                // Creates the target folder before the copy loop writes into it.
                FileUtils.createDir(targetDirPath);
                for (String s : needSelectTemplateIds) {
                    String sourceFilePath = getInDirPath() + "source" + File.separator + s + ".json";
                    String targetFilePath = targetDirPath + File.separator + s + ".json";
                    // Copies source/template_<id>.json to template/template_<id>.json for each
                    // selected template with a non-empty id.
                    FileUtils.copyFile(sourceFilePath, targetFilePath);
                }

            } catch (Exception e) {
                // Failures are only printed; this method has no callback, so the caller gets no
                // result.
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds mockup output from the selected templates. It needs templateIdToLogoId.json and the
     * template folder that selectPokeCutTemplates writes, and reports false through the callback
     * when the map is missing or empty.
     */
    public static void pokeCutTemplateToMockup(ResultCallback<Boolean> callback) {
        ToastUtils.show("开始进行");
        // Output goes to a separate output/pokecut/ tree; each template gets its own subfolder
        // there.
        String dirOutPath = FileManager.getInstance().getRootPath() + "/output/pokecut/";
        FileUtils.createDir(dirOutPath);
        // Read synchronously on the calling thread, before any background work starts.
        Map<String, Long> tempLogoRelations = ConfigManager.readCachedEntity(getInDirPath(), "templateIdToLogoId.json", new TypeReference<Map<String, Long>>() {});
        if (tempLogoRelations == null || tempLogoRelations.size() == 0) {
            Log.e(TAG, "pokeCutTemplateToMockup: templateIdToLogoId is empty");
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        List<String> fontIncrease = new ArrayList<>();
        List<String> symbolsIncrease = new ArrayList<>();
        List<String> imagesIncrease = new ArrayList<>();
        List<String> patternIncrease = new ArrayList<>();
        // These four paths receive the resource lists gathered over all templates once the loop
        // ends.
        String textFontJsonPath = dirOutPath + "新增字体资源.json";
        String symbolJsonPath = dirOutPath + "新增symbol资源.json";
        String imageJsonPath = dirOutPath + "新增image资源.json";
        String patternJsonPath = dirOutPath + "新增pattern资源.json";

        // Countdown starting at 2, held in an array so the lambda can change it. Each of the two
        // ConfigManager callbacks below decrements it, and conversion starts only when the second
        // one arrives, whichever finishes first.
        int[] awaitCount = {2};
        Runnable checkAwaitAndExecute = () -> {
            awaitCount[0]--;
            if (awaitCount[0] != 0) {
                return;
            }
            // All conversion work runs inside the getPokeTemplateSources callback.
            getPokeTemplateSources(pokeCutoutSourcesList -> {
                Log.d(TAG, "pokeCutTemplateToMockup: " + pokeCutoutSourcesList.size());
                if (pokeCutoutSourcesList.isEmpty() && callback != null) {
                    callback.onResult(false);
                    return;
                }
                for (PokeCutoutSources templateSource : pokeCutoutSourcesList) {
                    LogoSources sourcesOut = new LogoSources();

                    if (templateSource == null) {
                        Log.d(TAG, "pokeCutTemplateToMockup: json有问题");
                        continue;
                    }
                    // A template file whose id is not in the map gets no logo id and is skipped.
                    Long mappedLogoId = tempLogoRelations.get(templateSource.templateId);
                    if (mappedLogoId == null) {
                        Log.e(TAG, "pokeCutTemplateToMockup: no logoId for " + templateSource.templateId);
                        continue;
                    }
                    sourcesOut.logoId = mappedLogoId.intValue();
                    sourcesOut.elements = new ArrayList<>();

                    if (templateSource.sizeParams != null) {
                        sourcesOut.width = templateSource.sizeParams.w;
                        sourcesOut.height = templateSource.sizeParams.h;
                    }
                    // Matches the file name that the thumbnail is copied to inside the template
                    // folder further down.
                    sourcesOut.image = "cutout_" + sourcesOut.logoId + "_image.png";

                    LogoSources.Element logoBgEle = new LogoSources.Element();
                    // The background is always element 1 and is added first, even when canvasBg is
                    // null.
                    logoBgEle.elementId = 1;
                    logoBgEle.type = "background";
                    logoBgEle.needCenter = true;

                    CanvasBg canvasBg = templateSource.canvasBg;
                    if (canvasBg != null) {
                        logoBgEle.canReplace = canvasBg.canReplace;
                        // A media file wins over the pure color. The texture is named fileId +
                        // ".webp" and recorded once in the image list.
                        if (canvasBg.mediaInfo != null) {
                            logoBgEle.imageName = templateSource.canvasBg.mediaInfo.fileId + ".webp";
                            if (!imagesIncrease.contains(logoBgEle.imageName)) {
                                imagesIncrease.add(logoBgEle.imageName);
                            }
                        } else {
                            logoBgEle.backgroundColor = canvasBg.pureColor;
                        }
                        if (canvasBg.visibleParams != null && canvasBg.visibleParams.area != null) {
                            logoBgEle.w = (int) canvasBg.visibleParams.area.w;
                            logoBgEle.h = (int) canvasBg.visibleParams.area.h;
                            logoBgEle.x = (int) canvasBg.visibleParams.area.x;
                            logoBgEle.y = (int) canvasBg.visibleParams.area.y;
                            logoBgEle.angle = canvasBg.visibleParams.area.r;
                            // Background opacity is copied unchanged, while material opacity below
                            // is divided by 100; for example, a material opacity of 80 becomes
                            // 0.8.
                            logoBgEle.opacity = canvasBg.visibleParams.opacity;
                        }
                    }

                    sourcesOut.elements.add(logoBgEle);

                    // Material ids continue from 2 in list order; a null material is skipped
                    // without using up an id.
                    int elementId = 2;
                    for (MaterialBase material : templateSource.materials) {
                        if (material == null) continue;
                        LogoSources.Element ele = new LogoSources.Element();
                        ele.elementId = elementId;
                        ele.canReplace = material.canReplace;
                        elementId++;
                        // The int casts truncate the float area; for example, x = 12.7 becomes 12.
                        if (material.visibleParams != null && material.visibleParams.area != null) {
                            ele.w = (int) material.visibleParams.area.w;
                            ele.h = (int) material.visibleParams.area.h;
                            ele.x = (int) material.visibleParams.area.x;
                            ele.y = (int) material.visibleParams.area.y;
                            ele.angle = material.visibleParams.area.r;
                            ele.opacity = material.visibleParams.opacity / 100f;
                            ele.hFlip = material.visibleParams.hFlip;
                        }
                        // The subclass chooses the output type: image gives "graphics", sticker
                        // (PureColorStickerMaterial included, as a subclass) gives "symbol", and
                        // text gives "text". Any other subclass leaves the type unset.
                        if (material instanceof ImageMaterial) {
                            ele.type = "graphics";
                            ImageMaterial image = (ImageMaterial) material;
                            if (image.mediaInfo != null) {
                                ele.imageName = image.mediaInfo.fileId + ".webp";
                                if (!imagesIncrease.contains(ele.imageName)) {
                                    imagesIncrease.add(ele.imageName);
                                }
                            }

                            //描边
                            if (image.outlineParams != null && image.outlineParams.enabled) {
                                // Converted only when outline is enabled; the float size is
                                // truncated into the int sizePro.
                                prilaren.com.pack.bean.OutlineParams outlineParamsOut = new prilaren.com.pack.bean.OutlineParams();
                                outlineParamsOut.color = image.outlineParams.color;
                                outlineParamsOut.sizePro = (int)image.outlineParams.size;
                                ele.outlineParams = outlineParamsOut;
                            }
                        } else if (material instanceof StickerMaterial) {
                            ele.type = "symbol";
                            StickerMaterial sticker = (StickerMaterial) material;
                            if (sticker.mediaInfo != null) {
                                // Sticker files go to the symbol list, not the image list, and
                                // each name is recorded once.
                                ele.imageName = sticker.mediaInfo.fileId + ".webp";
                                if (!symbolsIncrease.contains(ele.imageName)) {
                                    symbolsIncrease.add(ele.imageName);
                                }
                            }

                            //描边
                            if (sticker.outlineParams != null && sticker.outlineParams.enabled) {
                                prilaren.com.pack.bean.OutlineParams outlineParamsOut = new prilaren.com.pack.bean.OutlineParams();
                                outlineParamsOut.color = sticker.outlineParams.color;
                                outlineParamsOut.sizePro = (int)sticker.outlineParams.size;
                                ele.outlineParams = outlineParamsOut;
                            }

                            if (sticker instanceof PureColorStickerMaterial) {
                            }
                        } else if (material instanceof TextMaterial) {
                            ele.type = "text";
                            TextMaterial text = (TextMaterial) material;
                            // Text settings go into a TextExtra; geometry stays on the element
                            // itself.
                            ele.textExtra = new TextExtra();

                            if (text.textParams != null) {
                                ele.textExtra.colorColor = text.textParams.textColor;
                                ele.textExtra.backgroundColor = text.textParams.backgroundColor;
                                ele.textExtra.text = text.textParams.text;
                                ele.textExtra.spacingH = (int) text.textParams.letterSpacing;
                                ele.textExtra.spacingV = (int) text.textParams.lineSpacing;
                                ele.textExtra.typefaceName = text.textParams.fontName;
                                ele.textExtra.typefaceFile = text.textParams.fileName;

                                // Gravity values other than the three CustomGravity constants
                                // leave the alignment unset.
                                switch (text.textParams.gravity) {
                                    default:
                                        break;
                                    case CustomGravity.LEFT:
                                        ele.textExtra.alignment = Layout.Alignment.ALIGN_NORMAL;
                                        break;
                                    case CustomGravity.CENTER:
                                        ele.textExtra.alignment = Layout.Alignment.ALIGN_CENTER;
                                        break;
                                    case CustomGravity.RIGHT:
                                        ele.textExtra.alignment = Layout.Alignment.ALIGN_OPPOSITE;
                                        break;
                                }
                                // Each font file name is recorded once in the font list.
                                if (!fontIncrease.contains(ele.textExtra.typefaceFile)) {
                                    fontIncrease.add(text.textParams.fileName);
                                }
                            }

                            //描边
                            if (text.outlineParams != null && text.outlineParams.enabled) {
                                // A text outline goes into the TextExtra stroke fields rather than
                                // ele.outlineParams, so text elements are not enlarged by the zoom
                                // below.
                                TextExtra strokeExtra = ele.textExtra;
                                strokeExtra.strokeColor = text.outlineParams.color;
                                strokeExtra.strokeW = (int)text.outlineParams.size;
                            }
                        }

                        // Elements with an outline are scaled by 1.24 about the same center. For
                        // example, w=100, h=50, x=10, y=20 gives w=124, h=62, x=10+50-62=-2,
                        // y=20+25-31=14.
                        if (ele.outlineParams != null) {
                            float zoom = 1.24f;
                            float newW = ele.w * zoom;
                            float newH = ele.h * zoom;
                            float newX = ele.x + ele.w / 2f - newW / 2f;
                            float newY = ele.y + ele.h / 2f - newH / 2f;
                            ele.w = (int)newW;
                            ele.h = (int)newH;
                            ele.x = (int)newX;
                            ele.y = (int)newY;
                        }
                        sourcesOut.elements.add(ele);
                    }

                    // Each template's folder and JSON file are both named
                    // cutout_template_<logoId>.
                    String templateFolderName = "cutout_template_" + sourcesOut.logoId;
                    String templateFolderPath = dirOutPath + templateFolderName;
                    String templateJsonPath = templateFolderPath + "/" + templateFolderName +".json";



                    try {
                        JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                        JsonUtils.writeValue(FileUtils.openOutputStream(new File(templateJsonPath)), sourcesOut);
                        // The source thumbnail comes from the input thumb/ folder and is named
                        // after the templateId, not the logo id.
                        String thumbPath = getInDirPath() + "thumb" + File.separator + "thumb" + "_" + "template" + "_" + templateSource.templateId + ".png";
                        FileUtils.copyFile(thumbPath, templateFolderPath + "/" + "cutout" + "_" + sourcesOut.logoId + "_image.png");

                        //硬盘备份一份图片文件
                        String thumbNailDir = dirOutPath + "thumb";
                        // mkdir creates only this one level; its parent output folder was created
                        // at the start of the method.
                        File dirFile = new File(thumbNailDir);
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        // A second copy of the thumbnail, named cutout_image_<logoId>.png, is kept
                        // in output/pokecut/thumb.
                        FileUtils.copyFile(thumbPath, thumbNailDir + File.separator + "cutout_image_" + sourcesOut.logoId + ".png");

                        //硬盘备份一份压缩包
                        String zipDir = dirOutPath + "zip";
                        File zipDirFile = new File(zipDir);
                        if (!zipDirFile.exists()) {
                            zipDirFile.mkdir();
                        }
                        // Zipped after the JSON and image are written, so the archive holds both.
                        FileUtils.zipDir(templateFolderPath, zipDir + File.separator + templateFolderName + ".zip");
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false);
                            return;
                        }
                    }
                }

                // The resource lists are written once after all templates. Each holds the distinct
                // names gathered across every template.
                try {
                    JsonUtils.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                    JsonUtils.writeValue(FileUtils.openOutputStream(new File(textFontJsonPath)), fontIncrease);
                    JsonUtils.writeValue(FileUtils.openOutputStream(new File(symbolJsonPath)), symbolsIncrease);
                    JsonUtils.writeValue(FileUtils.openOutputStream(new File(imageJsonPath)), imagesIncrease);
                    JsonUtils.writeValue(FileUtils.openOutputStream(new File(patternJsonPath)), patternIncrease);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shows the toast and reports true even if writing the lists above failed, because
                // that catch only prints.
                ToastUtils.show("完成");
                if (callback != null) {
                    callback.onResult(true);
                }
            });
        };

        // Starts both loads; each callback counts down the same awaitCount.
        ConfigManager.getInstance().getTextFonts(fonts -> checkAwaitAndExecute.run());
        ConfigManager.getInstance().getSymbolGroups(symbols -> checkAwaitAndExecute.run());
    }

    /**
     * One entry of template_source.json: a category with its templates and localized name.
     */
    public static class TemplateModelGroup {
        public List<TemplateModel> templates;
        public LocalizedCategory localizedName;
        public String categoryName;
    }

    /**
     * Per-template metadata; selectPokeCutTemplates copies the size, unlock type and minVersion
     * onto the generated Logo.
     */
    public static class TemplateModel {
        public String templateId;
        public int unlockType;
        public int minVersion;
        public int pixelWidth;
        public int pixelHeight;
    }

    /**
     * Int constants for unlock types; with SOURCE retention the annotation is not present at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnlockType {
        int UNLOCK = 0;
        int PRO = 1;
    }

    /**
     * Canvas size read from the template JSON; w and h become the output width and height.
     */
    public static class SizeParams {
        public int w;
        public int h;
        public int sizeId;
    }

    /**
     * When the JSON omits pureColor and has no mediaInfo, the output background color is the
     * Color.RED default.
     */
    public static class CanvasBg extends ItemBase {//画布Bg
        public @interface BgType {
            int PURE_COLOR = 0; //纯色
            int TEXTURE = 1; //贴图
        }

        public @BgType int type = BgType.PURE_COLOR;
        public int pureColor = Color.RED;
        public MediaInfo mediaInfo;
        public VisibleParams visibleParams;
    }

    /**
     * Common base of all layer types; visibleParams supplies the element geometry, flip and
     * opacity.
     */
    public static abstract class MaterialBase extends ItemBase {
        public int layerIndex;
        public VisibleParams visibleParams;
    }

    public static abstract class MediaMaterial extends MaterialBase {
        /**
         * Its fileId plus ".webp" gives the image name written to the output.
         */
        public MediaInfo mediaInfo; //资源包内资源信息
    }

    public static class ImageMaterial extends MediaMaterial {//图片
        public ShadowParams shadowParams;
        public ReflectionParams reflectionParams;
        public OutlineParams outlineParams;
        public AdjustParams adjustParams;
        public FilterParams filterParams;
    }

    /**
     * Matched before TextMaterial in conversion and written as type "symbol".
     */
    public static class StickerMaterial extends MediaMaterial {//Symbol
        public ShadowParams shadowParams;
        public ReflectionParams reflectionParams;
        public OutlineParams outlineParams;
    }

    public static class PureColorStickerMaterial extends StickerMaterial {//纯色Symbol
        public OverColorParams overColorParams;
    }

    public static class TextMaterial extends MaterialBase {//文字
        public ShadowParams shadowParams;
        public ReflectionParams reflectionParams;
        public OutlineParams outlineParams;
        public TextParams textParams;
    }

    /**
     * area holds position, size and rotation r; conversion reads area, opacity and hFlip.
     */
    public static class VisibleParams {
        public AreaF area;
        public float rx, ry;
        public boolean hFlip;
        public boolean vFlip;
        public float opacity;
    }

    //文字
    public static class TextParams {

        public static final float MAX_LETTER_SPACE_SIZE = 1f;//预设最大字母间距
        public static final float MAX_LINE_SPACE_SIZE = 100f;//预设最大行间距

        public String text;
        public String fontName;
        public String fileName;
        public int textColor;//字颜色
        public float letterSpacing;//字间距
        public float lineSpacing;//行间距

        /**
         * Expected to be one of the CustomGravity constants; any other value leaves the alignment
         * unset.
         */
        @CustomGravity
        public int gravity;

        public int backgroundColor;//文字背景色

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomGravity {
        int LEFT = 0;
        int CENTER = 1;
        int RIGHT = 2;
    }

    public static class FilterParams {

        public static final float STRENGTH_MAX_OFFSET_FACTOR = 1f;
        public static final float STRENGTH_MIN_OFFSET_FACTOR = 0f;

        public String filterName;
        public float strength;

    }

    public static class AdjustParams {
        public static final int MIN_VALUE = -100;
        public static final int MAX_VALUE = 100;

        public float exposure;
        public float contrast;
        public float highlight;
        public float shadows;
        public float brightness;
        public float vibrance;
        public float saturation;
    }

    /**
     * Conversion reads only enabled, size and color; size is truncated to an int.
     */
    public static class OutlineParams {

        public static final float OUTLINE_ADD_MAX_SIZE = 0.1f;
        public static final int OUTLINE_MIN_ALPHA = 80;
        public static final float TEXT_OUTLINE_MAX_SIZE = 50f;//文字描边最大值

        public boolean enabled;
        public float size;
        public int color;
    }

    public static class OverColorParams {
        public boolean enabled;
        public int color;
    }

    // Polymorphic JSON: the concrete type is chosen by the "classTypeName" property
    @JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "classTypeName", use = JsonTypeInfo.Id.NAME)
    @JsonSubTypes({@JsonSubTypes.Type(name = "ImageMaterial", value = ImageMaterial.class),
            @JsonSubTypes.Type(name = "StickerMaterial", value = StickerMaterial.class),
            @JsonSubTypes.Type(name = "PureColorStickerMaterial", value = PureColorStickerMaterial.class),
            @JsonSubTypes.Type(name = "CanvasBg", value = CanvasBg.class),
            @JsonSubTypes.Type(name = "TextMaterial", value = TextMaterial.class)})
    public static abstract class ItemBase {
        // Jackson picks the concrete subclass from classTypeName, which must be one of the five
        // listed names.
        public int id;
        public boolean locked;
        // Copied to each output element's canReplace flag, the background included.
        public boolean canReplace;
        public AreaF previewAreaF;
    }

    public static class ShadowParams {
        public static final float SHADOW_MIN_OFFSET_FACTOR = 0f;
        public static final float SHADOW_MAX_OFFSET_FACTOR = 0.5f;
        public static final float SHADOW_MIN_BLUR_SIZE = 0f;
        public static final float SHADOW_MAX_BLUR_SIZE = 4f;

        public boolean enabled;
        public float opacity;

        public float offset = -1f;

        public float angle = -1f;

        public float xOffset;
        public float yOffset;

        public float shapeOffsetX;
        public float shapeOffsetY;
        public float blur;

        public int color;
    }

    public static class ReflectionParams {
        public static final float INVERTED_MAX_OFFSET_FACTOR = 0.5f;
        public static final float INVERTED_MIN_OFFSET_FACTOR = 0f;
        public static final float INVERTED_MAX_SCOPE_FACTOR = 1f;
        public static final float INVERTED_MIN_SCOPE_FACTOR = 0f;

        public boolean enabled;
        public float offset;
        public float scope;
        public float opacity;
    }
}
