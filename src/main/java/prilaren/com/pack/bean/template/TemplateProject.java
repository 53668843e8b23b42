/*
 * Locates, checks, unpacks and loads one catalogue template. A download goes from getFileUrl to
 * getFileZipPath, and unZipFile then unpacks it into getFileDir. updateDownloadState and
 * getTemplate both look for template.json there first and in the bundled assets second.
 * getTemplate parses the JSON once, tags it so Jackson builds a ModelTemplate or a plain Template,
 * and records where its images live so Template.getImagePath can resolve them. The parsed template
 * is cached, so it should be read after the files are in place; before that it returns null and
 * tries again on the next call.
 */
package prilaren.com.pack.bean.template;

import com.common.utils.json.JsonUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.File;
import java.io.IOException;

import prilaren.com.pack.config.FileManager;
import prilaren.com.pack.net.AssetUtils;
import prilaren.com.pack.utils.AssetFileUtils;
import prilaren.com.pack.utils.ChannelUtils;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * A template of the catalogue. Its files (template.json and the images) are downloaded as
 * templates/<name>.zip and unpacked into the resource folder under templates/<name>/. A template
 * bundled in the assets under templates/<name>/ counts as downloaded.
 */
public class TemplateProject {
    private static final String TAG = "TemplateProject";
    private static final String DIR_NAME = "templates/";
    private static final String TEMPLATE_FILE = "template.json";
    private static final String MODEL_TYPE = "3dtemplate";

    public int templateId;
    public String name;
    public String templateType;
    public int newVersion;
    public int minVersion;
    public boolean pro;
    public String categoryName;
    public boolean isAnimated;
    public boolean isCollect;
    /**
     * Stays FAIL until updateDownloadState finds the files.
     */
    public DownloadState downloadState = DownloadState.FAIL;
    public Template template;

    @JsonIgnore
    public boolean isCanUseByVersion() {
        // Equal version codes pass.
        return ChannelUtils.getVersionCode() >= minVersion;
    }

    /**
     * Sets downloadState from the files: SUCCESS when the template is on disk or bundled.
     */
    public boolean updateDownloadState() {
        // The disk is checked before the assets; template.json in either place counts as
        // downloaded.
        boolean success = new File(getFileDir() + TEMPLATE_FILE).exists()
                || AssetFileUtils.exists(getAssetDir() + TEMPLATE_FILE);
        downloadState = success ? DownloadState.SUCCESS : DownloadState.FAIL;
        return success;
    }

    @JsonIgnore
    public String getFileUrl() {
        // Uses the same relative name as the local zip: a name of "t1" gives templates/t1.zip.
        return AssetUtils.getResourceUrl(DIR_NAME + name + ".zip");
    }

    @JsonIgnore
    public String getFileZipPath() {
        return FileManager.getInstance().getResourceDir() + DIR_NAME + name + ".zip";
    }

    @JsonIgnore
    public String getFileDir() {
        // Ends with a slash, so file names can be appended directly.
        return FileManager.getInstance().getResourceDir() + DIR_NAME + name + "/";
    }

    @JsonIgnore
    public String getAssetDir() {
        // Relative to the assets root, with no resource folder in front.
        return DIR_NAME + name + "/";
    }

    /**
     * Unpacks the downloaded zip into the template's folder and deletes the zip, whether or not
     * unpacking worked. A missing zip returns false.
     */
    public boolean unZipFile() {
        File zip = new File(getFileZipPath());
        boolean success = false;
        if (zip.exists()) {
            // The zip is deleted right after, so a failed unpack needs a new download.
            success = FileUtils.unzip(zip.getPath(), getFileDir());
            FileUtils.deleteFile(zip);
        }
        return success;
    }

    /**
     * The template, read from the downloaded or bundled template.json on first use; null while
     * it is neither.
     */
    public Template getTemplate() {
        // Only a null template starts a read. A failed read leaves it null, so the next call tries
        // again.
        if (template == null) {
            try {
                File file = new File(getFileDir() + TEMPLATE_FILE);
                if (file.exists()) {
                    // A downloaded template's images are read from disk under the same folder.
                    template = readTemplate(FileUtils.readText(file.getPath()), getFileDir(), MediaMetadata.FROM_FILE);
                } else if (AssetFileUtils.exists(getAssetDir() + TEMPLATE_FILE)) {
                    // The bundled copy is read from the asset stream, and its fileDir is then an
                    // asset path.
                    String json = FileUtils.readString(AssetFileUtils.instance.open(getAssetDir() + TEMPLATE_FILE));
                    template = readTemplate(json, getAssetDir(), MediaMetadata.FROM_ASSET);
                }
            } catch (IOException e) {
                // A read or parse failure is logged, and the method then returns null.
                Logger.error(TAG, "getTemplate: ", e);
            }
        }
        return template;
    }

    private Template readTemplate(String json, String fileDir, int fileFrom) throws IOException {
        // The file has no type tag; the catalogue's templateType says whether it is a model template.
        ObjectNode node = (ObjectNode) JsonUtils.mapper.readTree(json);
        // put replaces any classTypeName already in the file, so the catalogue's type always wins.
        // "3dtemplate" maps to ModelTemplate and anything else to Template.
        node.put("classTypeName", MODEL_TYPE.equals(templateType) ? "ModelTemplate" : "Template");
        // The JsonTypeInfo on Template reads the tag and builds the matching class.
        Template result = JsonUtils.mapper.treeToValue(node, Template.class);
        // The paths are set after parsing, so they reflect where this copy was found rather than
        // anything in the file.
        result.fileDir = fileDir;
        result.fileFrom = fileFrom;
        return result;
    }
}
