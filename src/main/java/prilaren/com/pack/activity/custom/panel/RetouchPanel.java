/*
 * Overlays a RetouchView on the picture box and keeps the box's current image in imagePath. Each
 * inpaint result is saved as a temporary file and recorded through edit; applyValue, used for
 * edits, undo and redo, points the box's clip at that file, refreshes the preview and reloads the
 * view. On release, a confirmed change is copied over the template's placeholder image and the
 * temporary files are dropped.
 */
package prilaren.com.pack.activity.custom.panel;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.media.composition.node.Layer;
import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.util.Collections;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.eraser.BaseCustomPanel;
import prilaren.com.pack.activity.retouch.view.MotionListener;
import prilaren.com.pack.activity.retouch.view.RetouchView;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.dialog.PopupDialog;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.utils.BitmapUtils;

/**
 * The Retouch tab: a brush over the picture box's image that fills what it covers from around;
 * each result goes to the preview as the box's image.
 */
public class RetouchPanel extends BaseCustomPanel {
    private final ClipBase boxClip;
    private final Template template;
    private final Template.Element pictureBox;
    /**
     * The image the box started with, fixed at construction; onRelease compares imagePath with it
     * to tell whether anything changed.
     */
    private final String placeholderPath;
    private String imagePath;
    private RetouchView retouchView;

    public RetouchPanel(MockupCustomActivity activity, ActivityCustomMockupBinding activityBinding,
                        Previewer previewer, ClipBase boxClip, Template template, Template.Element pictureBox) {
        super(activity, activityBinding, previewer, null);
        this.boxClip = boxClip;
        this.template = template;
        this.pictureBox = pictureBox;
        placeholderPath = template.getImagePath(pictureBox.placeHolderImage);
        imagePath = placeholderPath;
    }

    @Override
    protected void onCreateView() {
        // Runs from the base constructor, before this class's fields are set, so only the view is
        // built here.
        retouchView = new RetouchView(activity);
        panelView = retouchView;
        retouchView.setVisibility(View.GONE);
        // Added to the preview's container after the TextureView at index 0, so it lies above the
        // preview.
        activityBinding.containerView.addView(retouchView);
        retouchView.setMotionListener(new MotionListener() {
        });
        retouchView.setInpaintCallback(new RetouchView.InpaintCallback() {
            public void postAction(PopupDialog.Callback callback) {
                activity.runOnUiThread(callback::call);
            }

            public void onStart() { }

            public void onResult(Bitmap result, boolean sharpen) {
                // Named by the current milliseconds and registered under this panel's owner key,
                // so the clear in onRelease removes it.
                String path = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "retouch");
                SourcePathManager.addTempPath(tempPathOwner, path);
                BitmapUtils.saveBitmap(result, path);
                // Captured before posting, so the old value is the path current when the result
                // arrived.
                String from = imagePath;
                // edit is posted to the UI thread since applyValue changes views.
                activity.runOnUiThread(() -> edit(from, path));
            }

            public void onFinish() { }
        });
    }

    /**
     * The view lies over the box, at the box's size, so a finger's point is the image's; it is
     * panned and zoomed as the preview is.
     */
    @Override
    public void show() {
        Layer box = previewer.getLayer(boxClip.id);
        // Without a layer for the box the tab stays hidden.
        if (box != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(box.getWidth()), Math.round(box.getHeight()));
            lp.leftMargin = Math.round(box.getX());
            lp.topMargin = Math.round(box.getY());
            retouchView.setLayoutParams(lp);
            activity.transformHelper.follow(retouchView, lp.leftMargin, lp.topMargin);
            // The brush radius is a quarter of the box width: 100 px for a 400 px box.
            retouchView.setRadius(lp.width / 4f);
            loadImage(lp.width, lp.height);
            super.show();
        }
    }

    private void loadImage(int width, int height) {
        retouchView.setSourceBitmap(BitmapUtils.loadScaledBitmap(imagePath, Math.max(width, height), width, height));
    }

    @Override
    protected void applyValue(Object value) {
        imagePath = (String) value;
        // The picture changes in the box's place and size, which the box keeps.
        ((ImageClip) boxClip).setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, imagePath));
        previewer.refreshClip(boxClip, false);
        loadImage(retouchView.getLayoutParams().width, retouchView.getLayoutParams().height);
    }

    /**
     * Next keeps the retouched image as the template's placeholder.
     */
    @Override
    public void onRelease() {
        // Copied only on Next and only when the image changed; undoing back to the start copies
        // nothing.
        if (activity.isEditConfirmed() && !imagePath.equals(placeholderPath)) {
            // The target is recomputed from the template here instead of using placeholderPath,
            // which was fixed at construction.
            FileUtils.copyFile(imagePath, template.getImagePath(pictureBox.placeHolderImage));
        }
        // Cleared after the copy, so the retouched temp file is read before its path is dropped.
        SourcePathManager.clearTempPath(tempPathOwner, Collections.emptyList());
    }
}
