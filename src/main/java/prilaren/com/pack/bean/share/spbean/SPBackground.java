/*
 * Records a page background for a shared project and applies it back to a background clip. create
 * reads the clip through BgClipCreateHolder and stores at most one source: a transparent flag, a
 * bundled material name, an imported image name or a color string. For an imported image, create
 * copies the file into the attachment directory. initBgClip reverses this, copying an imported
 * image from the attachment directory into the image store before pointing the clip at the copy.
 * BgClipCreateHolder lets both methods work with either an ImageColorClip or an ImageBgClip.
 */
package prilaren.com.pack.bean.share.spbean;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;

import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.share.ShareProject;

public class SPBackground {
    //颜色值
    public String color;
    public String importName;
    public String materialName;
    public boolean isTrans;

    /**
     * Returns null when the holder reports no color, which includes a holder that wraps no clip.
     * File names containing gradient or pattern are treated as bundled materials and saved by name
     * only; any other file is copied to the attachment directory under its own name.
     */
    @Nullable
    public static SPBackground create(@NonNull BgClipCreateHolder holder) {
        if (holder.isNoColor()) {
            return null;
        }

        SPBackground spBackground = new SPBackground();
        spBackground.isTrans = holder.isTransparentColor();
        if (!spBackground.isTrans) {
            MediaMetadata metadata = holder.getMetadata();
            if (metadata != null) {
                String fileName = FileUtils.getFileName(metadata.filePath);
                if (!fileName.contains("gradient") && !fileName.contains("pattern")) {
                    spBackground.importName = fileName;
                    FileUtils.copyFile(metadata.filePath, holder.getAttachmentImagePath(fileName));
                } else {
                    spBackground.materialName = fileName;
                }
            } else {
                spBackground.color = holder.getColor();
            }
        }
        return spBackground;
    }

    /**
     * First resizes the background area to the holder's w and h, then applies the first usable
     * source in this order: material name, import name, color. A transparent background, or names
     * that fail isPlainFileName with no color set, end with null metadata and a transparent color.
     */
    @JsonIgnore
    public void initBgClip(@Nullable BgClipCreateHolder holder) {
        if (holder == null) {
            return;
        }
        VisibilityParams bgVp = holder.getBgVp();
        bgVp.area.setSize(holder.w, holder.h);
        if (this.isTrans
                || !TextUtils.isEmpty(materialName)
                || !TextUtils.isEmpty(importName)
                || !TextUtils.isEmpty(color)) {
            int color = Color.TRANSPARENT;
            MediaMetadata metadata = null;
            if (isPlainFileName(materialName)) {
                metadata = new MediaMetadata(MediaType.STATIC_IMAGE, ImageSource.getImagePath(materialName));
            } else {
                if (isPlainFileName(importName)) {
                    String targetImgPath = ImageSource.getImagePath(this.importName);
                    FileUtils.copyFile(holder.getAttachmentImagePath(importName), targetImgPath);
                    metadata = new MediaMetadata(MediaType.STATIC_IMAGE, targetImgPath);
                } else {
                    if (!TextUtils.isEmpty(this.color)) {
                        color = Color.parseColor(this.color);
                    }
                }
            }
            holder.setImageColor(metadata, color, false);
        }
    }

    /**
     * Accepts only a bare name with no directory part. For example, "a/b.png" fails because File
     * reports its name as b.png, and "." and ".." are refused outright.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && name.equals(new File(name).getName())
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * Wraps one of two background clip types, and each accessor checks imageColorClip first. With
     * neither clip set, the getters return null, isTransparentColor is false, isNoColor is true
     * and setImageColor does nothing.
     */
    public static class BgClipCreateHolder {
        public ImageColorClip imageColorClip;
        public ImageBgClip imageBgClip;
        public int w;
        public int h;
        public String attachmentDirPath;

        public BgClipCreateHolder(ImageColorClip imageColorClip, int w, int h, String attachmentDirPath) {
            this.imageColorClip = imageColorClip;
            this.w = w;
            this.h = h;
            this.attachmentDirPath = attachmentDirPath;
        }

        public BgClipCreateHolder(ImageBgClip imageBgClip, int w, int h, String attachmentDirPath) {
            this.imageBgClip = imageBgClip;
            this.w = w;
            this.h = h;
            this.attachmentDirPath = attachmentDirPath;
        }

        public String getAttachmentImagePath(String name) {
            return attachmentDirPath + "/" + name;
        }

        @Nullable
        public String getColor() {
            if (imageColorClip != null) {
                return ShareProject.getColorString(imageColorClip.color);
            }
            if (imageBgClip != null) {
                return ShareProject.getColorString(imageBgClip.color);
            }
            return null;
        }

        @Nullable
        public VisibilityParams getBgVp() {
            if (imageColorClip != null) {
                return imageColorClip.getVisibilityParams();
            }
            if (imageBgClip != null) {
                return imageBgClip.getVisibilityParams();
            }
            return null;
        }

        @Nullable
        public MediaMetadata getMetadata() {
            if (imageColorClip != null) {
                return imageColorClip.mediaMetadata;
            }
            if (imageBgClip != null) {
                return imageBgClip.mediaMetadata;
            }
            return null;
        }

        public boolean isTransparentColor() {
            if (imageColorClip != null) {
                return imageColorClip.isTransparentColor();
            }
            if (imageBgClip != null) {
                return imageBgClip.isTransparentColor();
            }
            return false;
        }

        public boolean isNoColor() {
            if (imageColorClip != null) {
                return imageColorClip.isNoColor();
            }
            if (imageBgClip != null) {
                return imageBgClip.isNoColor();
            }
            return true;
        }

        public void setImageColor(@Nullable MediaMetadata metadata, int color, boolean isStaticTex) {
            if (imageColorClip != null) {
                imageColorClip.setImageColor(metadata, color, isStaticTex);
            } else if (imageBgClip != null) {
                imageBgClip.setImageColor(metadata, color, isStaticTex);
            }
        }
    }
}
