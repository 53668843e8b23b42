/*
 * Changes only how pictureBox elements become clips: each becomes an ImageBoxClip built from the
 * element's id, placeholder image, mesh and frame. Every other element type goes to Project's own
 * createElementClip.
 */
package prilaren.com.pack.bean;

import androidx.annotation.Nullable;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;

/**
 * A project on a template the user made. isEdit marks a project opened to edit the custom
 * template itself. Its picture box is one box clip, without a group: the box's mask image is
 * the mask its eraser edits, not a layer of its own.
 */
public class CustomProject extends Project {
    public boolean isEdit;

    public CustomProject() {
    }

    public CustomProject(TemplateProject templateProject, boolean isEdit) {
        super(templateProject);
        this.isEdit = isEdit;
    }

    @Nullable
    @Override
    protected ClipBase createElementClip(Template.Element element) {
        // The constant is on the left, so an element with a null type still goes to super.
        if (!"pictureBox".equals(element.type)) {
            return super.createElementClip(element);
        }
        // templateImage from Project resolves the placeholder image. The mesh is copied as it is,
        // and then x, y, w and h go to updateClipParams.
        ImageBoxClip box = new ImageBoxClip(element.elementId, templateImage(element.placeHolderImage));
        box.meshData = element.meshData;
        box.updateClipParams(element.x, element.y, element.w, element.h);
        return box;
    }
}
