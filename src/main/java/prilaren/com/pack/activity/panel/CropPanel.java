/*
 * Runs a crop editor: gestures on a TransformView are folded into a working 3x3 matrix, and a copy
 * of its nine values goes to the CropCallback after every change. `setData` seeds both the
 * untouched origin matrix and the working crop matrix, and `setRotation` sets the rotation used to
 * map single-step drags. Each gesture update sends `done=false` and the end of a gesture sends
 * `done=true`. Close and done both hide the panel first and then report `onConfirmed` with false
 * or true.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.accordion.mockup.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.PanelEditCropMatrixBinding;
import prilaren.com.pack.utils.FontManager;
import prilaren.com.pack.utils.PanelAnimUtils;
import prilaren.com.pack.view.TransformView;

/**
 * Panel that edits a 3x3 crop matrix through a TransformView and reports the matrix to a
 * CropCallback. The constructor adds the panel's view to the parent, hidden until show().
 */
public class CropPanel {

    public interface CropCallback {
        void onVisibilityChanged(boolean v);
        void onMatrixChanged(float[] values, boolean done);
        void onConfirmed(boolean confirmed);
    }

    private PanelEditCropMatrixBinding binding;
    private View rootView;
    private Context context;
    private ViewGroup parent;
    private CropCallback listener;
    private boolean shown;
    /**
     * Only `setData` writes this matrix, so gestures never change it and `getOriginValues` always
     * returns the values the edit started from.
     */
    private Matrix originMatrix = new Matrix();
    private Matrix cropMatrix = new Matrix();
    /**
     * Identity until `setRotation` is called, so before that single-step drags pass through
     * unrotated.
     */
    private Matrix rotateMatrix = new Matrix();
    private SizeF imageSize;
    /**
     * Scratch buffer reused for every single-step drag so that mapping a point allocates nothing
     * per gesture event.
     */
    float[] point = new float[2];

    public CropPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        LayoutInflater inflater = LayoutInflater.from(context);
        binding = PanelEditCropMatrixBinding.inflate(inflater, parent, false);
        rootView = binding.getRoot();
        parent.addView(rootView);
        rootView.setVisibility(View.GONE);

        // Swallow clicks so they don't reach the views underneath the panel.
        rootView.setOnClickListener(v -> {});

        setup();
    }

    private void setup() {
        applyTypeface();
        bindListeners();
    }

    private void bindListeners() {
        binding.transformView.setCanRotate(true);
        binding.transformView.setChangeCallback(new TransformView.ChangeCallback() {

            @Override
            public void onTransformChanged(float transX, float transY, float scale, float rotation, PointF anchor, boolean transformOnce) {
                // Only the translation is used on this path; scale, rotation and anchor are
                // ignored. Example: with rotation 90 and a drag of (10, 0), `mapPoints` gives (0,
                // 10). A view 1000 wide over an image 500 wide would double x. If imageSize is
                // null, the else branch runs instead even for single-step events.
                if (transformOnce && imageSize != null) {
                    // Map the translation through the rotation and scale it from view to image size.
                    point[0] = transX;
                    point[1] = transY;
                    rotateMatrix.mapPoints(point);
                    cropMatrix.postTranslate(binding.transformView.getWidth() / imageSize.getWidth() * point[0], binding.transformView.getHeight() / imageSize.getHeight() * point[1]);
                } else {
                    // Each step is post-concatenated onto the existing crop, so the translation,
                    // then the scale and then the rotation about the same anchor act in view space
                    // on top of everything applied so far.
                    cropMatrix.postTranslate(transX, transY);
                    cropMatrix.postScale(scale, scale, anchor.x, anchor.y);
                    cropMatrix.postRotate(rotation, anchor.x, anchor.y);
                }

                if (listener != null) {
                    // A fresh array per call lets the listener keep the values without them
                    // changing under it on the next gesture.
                    float[] values = new float[9];
                    cropMatrix.getValues(values);
                    listener.onMatrixChanged(values, false);
                }
            }

            @Override
            public void onTransformFinished() {
                super.onTransformFinished();
                if (listener != null) {
                    float[] values = new float[9];
                    cropMatrix.getValues(values);
                    listener.onMatrixChanged(values, true);
                }
            }
        });

        binding.ivClose.setOnClickListener(this::onCloseClick);
        binding.ivDone.setOnClickListener(this::onDoneClick);
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontManager.getInstance().getTypeface());
    }

    private void onCloseClick(View v) {
        onClick(v);
    }

    private void onDoneClick(View v) {
        onClick(v);
    }

    /**
     * Returns a new nine-value array in `Matrix.getValues` order, so callers may modify it freely.
     */
    public float[] getCropValues() {
        float[] values = new float[9];
        cropMatrix.getValues(values);
        return values;
    }

    public float[] getOriginValues() {
        float[] values = new float[9];
        originMatrix.getValues(values);
        return values;
    }

    public void hide() {
        shown = false;
        if (listener != null) listener.onVisibilityChanged(false);
        PanelAnimUtils.slideOut(rootView, parent.getHeight(),0);
    }

    public void setCallback(CropCallback listener) {
        this.listener = listener;
    }

    /**
     * `hide` runs before `onConfirmed`, so the listener always sees `onVisibilityChanged(false)`
     * first. The event is tracked only when a listener is set.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                hide();
                if (listener != null) {
                    EventTracker.track("编辑页面","弯曲模板_裁剪_取消");
                    listener.onConfirmed(false);
                }
                break;
            case R.id.ivDone:
                hide();
                if (listener != null) {
                    EventTracker.track("编辑页面","弯曲模板_裁剪_确定");
                    listener.onConfirmed(true);
                }
                break;
        }
    }

    /**
     * Replaces the previous rotation rather than adding to it, and the angle is in degrees as
     * `Matrix.setRotate` expects. It does not touch `cropMatrix` and only affects later
     * single-step drags.
     */
    public void setRotation(float rotation) {
        rotateMatrix.setRotate(rotation);
    }

    /**
     * A null matrix resets both matrices to identity; otherwise both are set to the same values,
     * so the crop edit starts from the origin. Call this before `show` so that drags use the right
     * image size.
     */
    public void setData(@Nullable float[] matrix, SizeF imageSize) {
        if (matrix == null) {
            originMatrix.reset();
            cropMatrix.reset();
        } else {
            originMatrix.setValues(matrix);
            cropMatrix.setValues(matrix);
        }
        this.imageSize = imageSize;
    }

    /**
     * `show` does not reset the matrices, so reopening without `setData` continues from the last
     * crop.
     */
    public void show() {
        shown = true;
        if (listener != null) listener.onVisibilityChanged(true);
        PanelAnimUtils.slideIn(rootView, 0, parent.getHeight());
    }
}
