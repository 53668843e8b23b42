/*
 * Keeps a Design inside one clip of a project, where projectId, clipId and tempTime alone decide
 * its folder. The static path helpers nest from the project's clip folder down to a per-tempTime
 * folder and its info.json. duplicateDesign rebuilds a copy from the saved JSON with a new id and
 * edit time. copyToNormalDesign moves the files into the ordinary Design folder for the same id
 * and reloads them as a plain Design.
 */
package prilaren.com.pack.bean.design;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.common.utils.json.JsonUtils;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.Logger;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.File;
import java.util.UUID;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.logo.Logo;

public class ClipDesign extends Design {
    private static final String TAG = "ClipDesign";

    /**
     * These three fields together form the root path, so changing any of them points the design at
     * a different folder.
     */
    public long projectId;
    public int clipId;
    public long tempTime;

    public ClipDesign() {
    }

    public ClipDesign(long projectId,int clipId,long tempTime) {
        this.projectId = projectId;
        this.clipId = clipId;
        this.tempTime = tempTime;
    }

    public ClipDesign(MediaMetadata metadata,
                      long projectId,
                      int clipId,
                      long tempTime) {
        super(metadata);

        this.projectId = projectId;
        this.clipId = clipId;
        this.tempTime = tempTime;
    }

    public ClipDesign(Logo logo,
                      long projectId,
                      int clipId,
                      long tempTime) {
        super(logo);
        this.projectId = projectId;
        this.clipId = clipId;
        this.tempTime = tempTime;
    }

    @Override
    @WorkerThread
    public @Nullable ClipDesign duplicateDesign() {
        ClipDesign duplicate = null;
        try {
            // Parsing the stored JSON rather than this object's fields gives the copy whatever was
            // last saved; null is returned if reading fails.
            duplicate = JsonUtils.readFromString(FileUtils.readText(getInfoPath()), ClipDesign.class);
            // Only the low 64 bits of a random UUID are kept, so the id can be negative.
            duplicate.id = UUID.randomUUID().getLeastSignificantBits();
            duplicate.editTime = System.currentTimeMillis();

            // The root path ignores id, so after parsing the same fields both paths match and no
            // file copy happens unless the saved values differ.
            if (!getRootPath().equals(duplicate.getRootPath())) {
                FileUtils.copyDirectory(getRootPath(), duplicate.getRootPath());
            }
        }catch (Exception e) {
            Logger.error(TAG, "duplicateDesign: ", e);
        }
        return duplicate;
    }

    @WorkerThread
    public @Nullable Design copyToNormalDesign() {
        try {
            // Files keep the same id, so the normal design's folder is derived from this id.
            FileUtils.copyDirectory(getRootPath(), Design.getRootPath(id));

            Design design = JsonUtils.readFromFile(new File(Design.getInfoPath(id)), Design.class);
            design.saveDesignInfo();
            return design;
        }catch (Exception e) {
            Logger.error(TAG, "copyToClipDesign: ",e);
        }
        return null;
    }

    @JsonIgnore
    public static String getClipDesignPath(long projectId, int clipId) {
        // For projectId 5 and clipId 3 this gives the project's clip root plus "3/clipDesign/".
        return Project.getRootClipPath(projectId) + clipId + "/clipDesign/";
    }

    @JsonIgnore
    public static String getDesignRootPath(long projectId, int clipId, long tempTime) {
        // With tempTime 1000 the example above gains "1000/".
        return getClipDesignPath(projectId, clipId) + tempTime + "/";
    }

    @JsonIgnore
    @Override
    public String getRootPath() {
        return getDesignRootPath(projectId, clipId,tempTime);
    }

    @JsonIgnore
    public static String getDesignInfoPath(long projectId, int clipId, long tempTime) {
        return getDesignRootPath(projectId,clipId,tempTime) + "info" + ".json";
    }
}
