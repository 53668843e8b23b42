/*
 * Drives a camera object from the keyframed data in a CameraBean. Each update(time) first samples
 * the optional linked transform into an ObjectTransform and rebuilds its model matrix. It then
 * samples the camera's position, target, three rotations and fov and passes them to the camera. In
 * linked mode, position and target are multiplied by that model matrix first. Two scratch vectors
 * are reused across calls.
 */
package app.render.bind;

import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.render.util.KeyFrameSampler;

import com.prilaren.edit3d.bean3d.entity.CameraBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.BaseTransform;
import com.prilaren.edit3d.bean3d.transform.CameraTransformBean;

import java.util.List;

public class CameraController implements PointConverter {
    private final CameraBean cameraBean;
    private j.b.i.a_2 camera;
    /**
     * Created only when the bean has a linked transform at construction; whether it exists decides
     * the linked branch in applyCameraTransform.
     */
    private ObjectTransform linkedTransform;
    private long startTime;
    private long endTime;

    private float zoom;
    private final int[] globalSize;

    /**
     * Scratch vectors shared by both apply methods; their contents are only meaningful within a
     * single call.
     */
    private final float[] tempVector = new float[4];
    private final float[] tempWorld = new float[4];
    private final float[] viewMatrix = new float[16];

    public CameraController(@Nullable CameraBean cameraBean, @NonNull int[] globalSize) {
        this.cameraBean = cameraBean;
        this.globalSize = globalSize;

        // With a null bean, the times and zoom stay 0 and update does nothing; the camera object
        // is still created below.
        if (cameraBean != null) {
            startTime = cameraBean.getStartTime();
            endTime = cameraBean.getEndTime();
            zoom = cameraBean.getZoom();
        }


        if (cameraBean != null && cameraBean.getLinkedTransform() != null)
            linkedTransform = new ObjectTransform();

        camera = new j.b.i.a_2();

        camera.D(10.0);
    }

    private void applyCameraTransform(CameraTransformBean transformBean, final long time) {
        List<KeyFrameArrayBean> positions = transformBean.getPosition();
        if (positions != null) {
            KeyFrameSampler.sampleVector(tempVector, transformBean.curFrameIndexes, time, positions, 1);
            // Keyframe positions use a top-left origin; convert recentres them and flips Y and Z
            // before they are used.
            convert(tempVector, transformBean.getGlobalSize());
            // 链接模型模式
            if (linkedTransform != null) {
                // 模型相对的世界坐标
                Matrix.multiplyMV(tempWorld, 0, linkedTransform.getModelMatrix(), 0, tempVector, 0);
                // tempWorld now holds the position multiplied by the linked model matrix, which
                // applyLinkedTransform has already rebuilt for this same time.
                camera.w(tempWorld[0], tempWorld[1], tempWorld[2]);
                Log.e("TemplateCamera", "updateCameraParams: came位置为{" + tempWorld[0] + ", " + tempWorld[1] + ", " + tempWorld[2] + "}");
            }
            // 非链接模型模式
            else {
                camera.w(tempVector[0], tempVector[1], tempVector[2]);
            }
        }

        List<KeyFrameArrayBean> targets = transformBean.getTarget();
        if (targets != null) {
            // Both branches leave the final target in tempWorld. The linked branch samples into
            // tempVector and transforms the result into tempWorld; the unlinked branch samples
            // directly into tempWorld.
            if (linkedTransform != null) {
                KeyFrameSampler.sampleVector(tempVector, transformBean.curFrameIndexes, time, targets, 0);
                convert(tempVector, transformBean.getGlobalSize());
                // 模型相对的世界坐标
                Matrix.multiplyMV(tempWorld, 0, linkedTransform.getModelMatrix(), 0, tempVector, 0);
            } else {
                KeyFrameSampler.sampleVector(tempWorld, transformBean.curFrameIndexes, time, targets, 0);
                convert(tempWorld, transformBean.getGlobalSize());
            }
            // 目标点
            camera.t(tempWorld[0], tempWorld[1], tempWorld[2]);
        }

        // Rotations and fov are single values, so only tempVector[0] is read after sampling.
        List<KeyFrameArrayBean> rotX = transformBean.getRotX();
        if (rotX != null) {
            KeyFrameSampler.sampleScalar(tempVector, transformBean.curFrameIndexes, time, rotX, 2);
            camera.I(tempVector[0]);
        }

        List<KeyFrameArrayBean> rotY = transformBean.getRotY();
        if (rotY != null) {
            KeyFrameSampler.sampleScalar(tempVector, transformBean.curFrameIndexes, time, rotY, 3);
            camera.K(tempVector[0]);
        }

        List<KeyFrameArrayBean> rotZ = transformBean.getRotZ();
        if (rotZ != null) {
            KeyFrameSampler.sampleScalar(tempVector, transformBean.curFrameIndexes, time, rotZ, 4);
            camera.J(tempVector[0]);
        }

        List<KeyFrameValueBean> fov = transformBean.getFov();
        if (fov != null) {
            KeyFrameSampler.sampleValue(tempVector, transformBean.curFrameIndexes, time, fov, 5);
            camera.M(tempVector[0]);
        }
    }

    private void applyLinkedTransform(BaseTransform transform, final long time) {
        // With no linked transform there is nothing to rebuild. When one exists, this relies on
        // linkedTransform having been created for it in the constructor.
        if (transform == null) return;

        List<KeyFrameArrayBean> anchor = transform.getAnchor();
        if (anchor != null) {
            KeyFrameSampler.sampleVector(tempVector, transform.curFrameIndexes, time, anchor, 0);
            int[] globalSize = transform.getGlobalSize();
            // Anchor and position are recentred inside ObjectTransform using this transform's own
            // global size, not through convert.
            linkedTransform.setAnchor(tempVector, globalSize[0], globalSize[1]);
        }

        List<KeyFrameArrayBean> position = transform.getPosition();
        if (position != null) {
            KeyFrameSampler.sampleVector(tempVector, transform.curFrameIndexes, time, position, 1);
            int[] globalSize = transform.getGlobalSize();
            linkedTransform.setPosition(tempVector, globalSize[0], globalSize[1]);
        }

        List<KeyFrameArrayBean> scale = transform.getScale();
        if (scale != null) {
            KeyFrameSampler.sampleVector(tempWorld, transform.curFrameIndexes, time, scale, 2);
            linkedTransform.setScale(tempWorld);
        }

        List<KeyFrameArrayBean> rotX = transform.getRotX();
        if (rotX != null) {
            KeyFrameSampler.sampleScalar(tempVector, transform.curFrameIndexes, time, rotX, 3);
            linkedTransform.setRotX(tempVector[0]);
            tempWorld[0] = -tempVector[0];
        } else
            tempWorld[0] = 0;

        List<KeyFrameArrayBean> rotY = transform.getRotY();
        if (rotY != null) {
            KeyFrameSampler.sampleScalar(tempVector, transform.curFrameIndexes, time, rotY, 4);
            linkedTransform.setRotY(tempVector[0]);
            tempWorld[1] = -tempVector[0];
        } else
            tempWorld[1] = 0;

        List<KeyFrameArrayBean> rotZ = transform.getRotZ();
        if (rotZ != null) {
            KeyFrameSampler.sampleScalar(tempVector, transform.curFrameIndexes, time, rotZ, 5);
            linkedTransform.setRotZ(tempVector[0]);
            tempWorld[2] = -tempVector[0];
        } else
            tempWorld[2] = 0;

        // ! 触发一下，生成真正的模型矩阵
        linkedTransform.updateMatrix();
    }

    @Override
    public void convert(float[] vec3, int[] globalSize) {
        // Rewrites vec3 in place, passing this controller as the converter.
        ScreenCoordinateUtils.convert(this, vec3, globalSize);
    }

    /**
     * Start and end times of -1 both mark a camera with no time range; a null bean leaves them at
     * 0, so that camera does not count as unbounded.
     */
    public boolean isUnbounded() {
        return startTime == -1 && endTime == -1;
    }

    public j.b.i.a_2 getCamera() {
        return camera;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getZoom() {
        return zoom;
    }

    public void update(final long time) {
        // Order matters here. The linked transform must be rebuilt first because
        // applyCameraTransform reads its model matrix; swapping the calls would use the matrix
        // from the previous update.
        if (cameraBean == null) return;

        // 应用到Model矩阵
        applyLinkedTransform(cameraBean.getLinkedTransform(), time);
        // 应用到Camera上
        applyCameraTransform(cameraBean.getCameraTransform(), time);
    }
}
