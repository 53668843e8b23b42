/*
 * Keeps a scene node in step with an Object3DResBean. Each update checks the inclusive start/end
 * window and passes the bound flag. It then runs onBeforeTransform, the keyframed transform and
 * onAfterTransform; the two hooks are empty here, left for subclasses. The transform interpolates
 * anchor, position, scale, rotations and opacity through one shared scratch buffer into a
 * persistent ObjectTransform. The index, replace and attach methods walk the node tree
 * recursively, act on every node whose P() result reports the given name, and report dropped
 * geometry to the listener.
 */
package app.render.bind;

import android.text.TextUtils;

import app.render.util.KeyFrameUtils;

import com.prilaren.edit3d.bean3d.entity.Object3DResBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.BaseTransform;
import com.prilaren.edit3d.text3d.Text3DObject;

import java.util.List;

public class ObjectBinding implements PointConverter {
    protected final Object3DResBean object3D;
    protected j.b.d_2 node;

    /**
     * Kept across frames: a track with no keyframes leaves the values stored by earlier updates in
     * place, such as the anchor subtracted from position.
     */
    protected ObjectTransform transformState = new ObjectTransform();
    protected final float[] scratchValues = new float[4];
    protected long startTime;
    protected long endTime;
    /**
     * Optional; notifyRemoved does nothing while it or its o() result is null.
     */
    protected j.b.p.c_2 listener;

    public ObjectBinding(Object3DResBean object3D, j.b.d_2 node) {
        this.object3D = object3D;
        this.node = node;
        this.startTime = object3D.getStartTime();
        this.endTime = object3D.getEndTime();
        node.o0(object3D.getId());
    }

    @Override
    public void convert(float[] out, int[] renderSize) {
        ScreenCoordinateUtils.convert(this, out, renderSize);
    }

    public j.b.d_2 getNode() {
        return node;
    }

    public void setListener(j.b.p.c_2 listener) {
        this.listener = listener;
    }

    public void setIndex(String name, int index) {
        if (node == null || TextUtils.isEmpty(name)) {
            return;
        }
        setIndexByName(node, name, index);
    }

    protected void onAfterTransform(long timestamp) {

    }

    /**
     * The recursion does not stop at a match but goes on into the children, so every node in the
     * subtree with that name is emptied and given the index. Each removed geometry gets K with its
     * holder and is reported before the list is cleared.
     */
    private void setIndexByName(j.b.d_2 node, String name, int index) {
        if (node == null) return;
        if (TextUtils.isEmpty(name)) return;
        j.b.l.b_2 image = node.P();
        if (image != null && name.equals(image.l())) {
            for (j.b.l.g.d_2 geometry : image.m()) {
                geometry.K(image);
                notifyRemoved(geometry);
            }
            image.m().clear();
            image.v(index);
        }
        for (int i = 0; i < node.R(); i++) {
            setIndexByName(node.M(i), name, index);
        }
    }

    public void replaceNode(String name, j.b.l.g.d_2 geometry) {
        if (node == null) return;
        if (TextUtils.isEmpty(name)) return;
        if (geometry == null) return;

        replaceNodeByName(node, name, geometry);
    }

    private void replaceNodeByName(j.b.d_2 node, String name, j.b.l.g.d_2 geometry) {
        if (node == null) return;
        if (TextUtils.isEmpty(name)) return;
        if (geometry == null) return;
        j.b.l.b_2 image = node.P();
        if (image != null && name.equals(image.l())) {
            for (j.b.l.g.d_2 geometry1 : image.m()) {
                geometry1.K(image);
                notifyRemoved(geometry1);
            }
            image.m().clear();
            image.v(0);
            // An exception from c is printed and the walk still continues into the children; the
            // same geometry instance is handed to every matching node.
            try {
                image.c(geometry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < node.R(); i++) {
            replaceNodeByName(node.M(i), name, geometry);
        }
    }

    public void attachNode(String name, j.b.l.g.d_2 geometry) {
        if (node == null) return;
        if (TextUtils.isEmpty(name)) return;
        if (geometry == null) return;

        attachNodeByName(node, name, geometry);
    }

    private void attachNodeByName(j.b.d_2 node, String name, j.b.l.g.d_2 geometry) {
        if (node == null) return;
        if (TextUtils.isEmpty(name)) return;
        if (geometry == null) return;
        j.b.l.b_2 image = node.P();
        // Unlike replace, the existing geometry stays. A geometry already in the list is skipped,
        // so repeated calls add it only once per node. When m() returns null nothing is added,
        // although v(0) has already run.
        if (image != null && name.equals(image.l())) {
            image.v(0);
            try {
                if (image.m() != null && !image.m().contains(geometry)) {
                    image.c(geometry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < node.R(); i++) {
            attachNodeByName(node.M(i), name, geometry);
        }
    }

    public void update(long timestamp) {
        // Outside the inclusive window, v0 receives false and the transform is left untouched for
        // this call.
        if (timestamp < startTime || timestamp > endTime) {
            node.v0(false);
            return;
        }
        node.v0(true);

        node.t0(this.object3D.showBound);

        this.onBeforeTransform(timestamp);
        this.applyTransform(this.object3D.getBaseTransform(), timestamp);
        this.onAfterTransform(timestamp);
    }

    protected void onBeforeTransform(long timestamp) {

    }

    private void notifyRemoved(j.b.l.g.d_2 geometry) {
        // Geometry whose t() is true is never reported.
        if (geometry.t()) return;
        if (listener != null && listener.o() != null) {
            listener.o().d(geometry);
        }
    }

    private void applyTransform(BaseTransform baseTransform, long timestamp) {
        if (baseTransform == null) return;
        List<KeyFrameArrayBean> anchor = baseTransform.getAnchor();
        if (anchor != null) {
            KeyFrameUtils.interpolateArray(scratchValues, baseTransform.curFrameIndexes, timestamp, anchor, 0);
            int[] size = baseTransform.getLocalSize();
            // The anchor uses the local size and must be set before position, because the position
            // step subtracts it.
            transformState.setAnchor(scratchValues, size[0], size[1]);
        }
        List<KeyFrameArrayBean> position = baseTransform.getPosition();
        if (position != null) {
            KeyFrameUtils.interpolateArray(scratchValues, baseTransform.curFrameIndexes, timestamp, position, 1);
            int[] size = baseTransform.getGlobalSize();
            transformState.setPosition(scratchValues, size[0], size[1]);
            node.w(transformState.getPosX() - transformState.getAnchorX(), transformState.getPosY() - transformState.getAnchorY(), transformState.getPosZ() - transformState.getAnchorZ());
        }
        // Example: keyed scale (1, 2, 1) with a custom scale of 0.5 gives (0.5, 1, 0.5); with no
        // scale keys, z receives 0.5 alone.
        float globalScale = object3D.getCustomScale();
        final List<KeyFrameArrayBean> scale = baseTransform.getScale();
        if (scale != null) {
            KeyFrameUtils.interpolateArray(scratchValues, baseTransform.curFrameIndexes, timestamp, scale, 2);
            transformState.setScale(scratchValues);
            node.A(transformState.getScaleX() * globalScale, transformState.getScaleY() * globalScale, transformState.getScaleZ() * globalScale);
        } else {
            node.z(globalScale);
        }
        if (node instanceof Text3DObject) {
            Text3DObject textNode = (Text3DObject) node;
            textNode.d().r(textNode.x0());
        }
        node.y(0, 0, 0);
        // 调整模型根坐标系
        j.b.m.f.a_2 rotX = new j.b.m.f.a_2(0, 1, 0);
        j.b.m.f.a_2 rotY = new j.b.m.f.a_2(0, 0, 1);
        // The two axis vectors start as (0,1,0) and (0,0,1). An X track feeds each of them to z
        // with the negated X angle in radians (90 degrees gives about -1.571). The Y track then
        // passes rotX to r and updates rotY through an e_2 built from rotX and the negated Y
        // angle. The Z track passes rotY to r, so each stage depends on the earlier ones and the
        // X, Y, Z order matters.
        List<KeyFrameArrayBean> rotXFrames = baseTransform.getRotX();
        if (rotXFrames != null) {
            KeyFrameUtils.interpolateAngle(scratchValues, baseTransform.curFrameIndexes, timestamp, rotXFrames, 3);
            transformState.setRotX(scratchValues[0]);
            node.q(j.b.m.f.a_2.b_2.X, transformState.getRotX());
            rotX.z(-Math.toRadians(transformState.getRotX()));
            rotY.z(-Math.toRadians(transformState.getRotX()));
        }
        List<KeyFrameArrayBean> rotYFrames = baseTransform.getRotY();
        if (rotYFrames != null) {
            KeyFrameUtils.interpolateAngle(scratchValues, baseTransform.curFrameIndexes, timestamp, rotYFrames, 4);
            transformState.setRotY(scratchValues[0]);
            node.r(rotX, transformState.getRotY());
            rotY.y(new j.b.m.e_2(rotX, -transformState.getRotY()));
        }
        List<KeyFrameArrayBean> rotZFrames = baseTransform.getRotZ();
        if (rotZFrames != null) {
            KeyFrameUtils.interpolateAngle(scratchValues, baseTransform.curFrameIndexes, timestamp, rotZFrames, 5);
            transformState.setRotZ(scratchValues[0]);
            node.r(rotY, transformState.getRotZ());
        }
        List<KeyFrameValueBean> opacityFrames = baseTransform.getOpacity();
        if (opacityFrames != null) {
            KeyFrameUtils.interpolateValue(scratchValues, baseTransform.curFrameIndexes, timestamp, opacityFrames, 6);
            node.c0(scratchValues[0]);
            // Opacity below 0.5 also passes false to v0, overriding the true set in update: 0.4
            // triggers it, 0.5 does not.
            if (scratchValues[0] < 0.5f) {
                node.v0(false);
            }
        }
    }
}
