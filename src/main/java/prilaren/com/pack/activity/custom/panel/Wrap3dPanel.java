/*
 * Shows the picture box's image on a mesh-warp view laid over the preview while this tab is open,
 * and turns each change of its control points into one recorded edit. A state is a two-slot array
 * holding the control points and then the mesh. state builds it before a change and warped builds
 * it after, and edit gets both. applyValue takes such an array back: it puts the points on the
 * view and the mesh on the box's element, then asks the previewer to redraw. show loads the image
 * only when its path changes.
 */
package prilaren.com.pack.activity.custom.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;

import com.media.composition.node.Layer;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.eraser.BaseCustomPanel;
import prilaren.com.pack.activity.mesh.MeshWarpView;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustom3dwrapBinding;
import prilaren.com.pack.preview.Previewer;

/**
 * The 3D tab: the picture box's image on a mesh over the preview; each drag of a control point
 * warps the box's mesh (with its perspective outer mesh), and reset makes it flat again. The 3D
 * switch shows the mesh's vertices.
 */
public class Wrap3dPanel extends BaseCustomPanel {
    private static final int GRID_SIZE = 4;
    private final Template.Element pictureBox;
    private final ClipBase boxClip;
    /**
     * The picture the grid shows.
     */
    private String image;
    private PanelCustom3dwrapBinding binding;
    private MeshWarpView meshView;
    /**
     * False until the first load has put the box's kept points on the view; until then a drag or a
     * reset records nothing.
     */
    private boolean loaded;
    /**
     * The state at touch-down, or null while no drag is going on; it is cleared on lift, so the
     * posted check works on its own copy.
     */
    private Object[] dragFrom;

    public Wrap3dPanel(MockupCustomActivity activity, ActivityCustomMockupBinding activityBinding,
                       Previewer previewer, ClipBase boxClip, Template.Element pictureBox) {
        super(activity, activityBinding, previewer, null);
        this.boxClip = boxClip;
        this.pictureBox = pictureBox;
    }

    @Override
    protected void onCreateView() {
        binding = PanelCustom3dwrapBinding.inflate(activity.getLayoutInflater(), activityBinding.tabContent, true);
        panelView = binding.getRoot();
        meshView = new MeshWarpView(activity);
        meshView.setVisibility(View.GONE);
        activityBinding.containerView.addView(meshView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        meshView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && loaded) {
                dragFrom = state();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && dragFrom != null) {
                // After the view has moved the point; a drag that moved none records nothing.
                Object[] from = dragFrom;
                v.post(() -> {
                    Object[] to = warped();
                    // Only the control points are compared, so a tap that moves no point leaves
                    // both arrays equal and records nothing.
                    if (!Arrays.equals((float[]) from[0], (float[]) to[0])) {
                        edit(from, to);
                    }
                });
                dragFrom = null;
            }
            // Returning false leaves the event to the view's own touch handling, which is what
            // moves the points.
            return false;
        });
        binding.resetWrap3dIcon.setOnClickListener(v -> {
            if (loaded) {
                Object[] from = state();
                // The state before the reset is taken first, so undo goes back to the warped mesh;
                // a reset is recorded even when the grid was already flat.
                meshView.setGridSize(GRID_SIZE);
                edit(from, warped());
            }
        });
        binding.switch3dIcon.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            meshView.setShowDataPoint(v.isSelected());
        });
    }

    /**
     * The view's control points and the box's mesh, the flat one of the view while the box has
     * none.
     */
    private Object[] state() {
        Object[] state = warped();
        if (pictureBox.meshData != null) {
            state[1] = pictureBox.meshData;
        }
        return state;
    }

    /**
     * The view's control points and the mesh they make.
     */
    private Object[] warped() {
        MeshData mesh = meshView.getMeshData();
        // The points array is copied, so later drags in the view cannot change a state already
        // handed to edit.
        return new Object[]{meshView.getControlPoints(),
                new MeshData(mesh.originWidth, mesh.originHeight, mesh.cols, mesh.rows, mesh.points.clone())};
    }

    /**
     * The grid shows the box's picture, loaded again when a retouch changed it, with the control
     * points of the box's mesh.
     */
    @Override
    public void show() {
        super.show();
        meshView.setVisibility(View.VISIBLE);
        activity.transformHelper.follow(meshView, 0, 0);
        Layer box = previewer.getLayer(pictureBox.elementId);
        String boxImage = ((ImageClip) boxClip).getMediaMetadata().filePath;
        // Opening the tab again on the same picture keeps the view's current points.
        if (!boxImage.equals(image) && box != null) {
            image = boxImage;
            // The size argument is the layer's larger side, rounded: a 300.4 by 200 layer gives
            // 300.
            meshView.loadImage(image, Math.round(Math.max(box.getWidth(), box.getHeight())),
                    box.getX(), box.getY(), box.getWidth(), box.getHeight(), 0);
            meshView.setGridSize(GRID_SIZE);
            // This runs later on the UI thread, after the flat grid is set, so the kept points
            // replace that grid instead of being overwritten by it.
            meshView.post(() -> {
                if (pictureBox.meshData != null) {
                    meshView.setControlPoints(controlPoints(pictureBox.meshData));
                }
                loaded = true;
            });
        }
    }

    /**
     * A kept mesh's control points: the mesh passes through them, control point [c][r] at vertex
     * column c * cols / (GRID_SIZE - 1), row r * rows / (GRID_SIZE - 1).
     */
    private static float[] controlPoints(MeshData mesh) {
        float[] xy = new float[GRID_SIZE * GRID_SIZE * 2];
        for (int i = 0; i < GRID_SIZE * GRID_SIZE; i++) {
            // i runs column by column, with i / GRID_SIZE as the column and i % GRID_SIZE as the
            // row. With 12 cols and rows, i = 5 gives column and row 1 * 12 / 3 = 4, vertex 4 * 13
            // + 4 = 56, so xy[10] and xy[11] take points[112] and points[113]. Multiplying before
            // dividing puts the last point on the last vertex.
            int row = i % GRID_SIZE * mesh.rows / (GRID_SIZE - 1);
            int col = i / GRID_SIZE * mesh.cols / (GRID_SIZE - 1);
            xy[2 * i] = mesh.points[2 * (row * (mesh.cols + 1) + col)];
            xy[2 * i + 1] = mesh.points[2 * (row * (mesh.cols + 1) + col) + 1];
        }
        return xy;
    }

    @Override
    public void hide() {
        super.hide();
        meshView.setVisibility(View.GONE);
    }

    @Override
    protected void applyValue(Object value) {
        Object[] state = (Object[]) value;
        meshView.setControlPoints((float[]) state[0]);
        pictureBox.meshData = (MeshData) state[1];
        previewer.updateMeshData(pictureBox, false, null);
    }
}
