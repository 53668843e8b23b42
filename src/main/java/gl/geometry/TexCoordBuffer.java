package gl.geometry;

import android.graphics.Matrix;

import com.prilaren.vavcomposition.utils.entity.AreaF;

public class TexCoordBuffer extends Vec2Buffer {

    private TexCoordBuffer() {
        super(4);
    }

    /**
     * Four vertices in strip order (0,0), (0,1), (1,0), (1,1), the same corner order as
     * FullScreenQuad, so uv (0,0) lands on clip (-1,-1).
     */
    public static TexCoordBuffer createDefault() {
        TexCoordBuffer tcb = new TexCoordBuffer();

        tcb.data[0] = 0.0f; tcb.data[1] = 0.0f;
        tcb.data[2] = 0.0f; tcb.data[3] = 1.0f;
        tcb.data[4] = 1.0f; tcb.data[5] = 0.0f;
        tcb.data[6] = 1.0f; tcb.data[7] = 1.0f;
        tcb.buffer.put(tcb.data).position(0);

        return tcb;
    }


    private final float[] coords = new float[4 * 2];
    private final Matrix matrix = new Matrix();

    /**
     * Corners are the whole image shifted by the region origin, with y measured from the bottom
     * via flippedY. They are rotated r degrees about the region centre, then x is divided by w and y by
     * h. Example: imgW 100, x 10, w 50, r 0 gives x coords -0.2 and 1.8.
     */
    public void setRotatedRegion(int imgW, int imgH, float x, float y, float w, float h, float r) {
        float flippedY = imgH - y - h;

        coords[0] = -x;
        coords[1] = -flippedY;

        coords[2] = -x;
        coords[3] = y + h;

        coords[4] = imgW - x;
        coords[5] = -flippedY;

        coords[6] = imgW - x;
        coords[7] = y + h;

        matrix.reset();
        matrix.setRotate(r, w / 2f, h / 2f);
        matrix.mapPoints(coords);

        for (int i = 0; i < coords.length; i += 2) {
            data[i] = coords[i] / w;
        }
        for (int i = 1; i < coords.length; i += 2) {
            data[i] = coords[i] / h;
        }

        buffer.put(data).position(0);
    }

    public void setRegionFromArea(int imgW, int imgH, AreaF area) {
        setRotatedRegion(imgW, imgH, area.x(), area.y(), area.w(), area.h(), area.r());
    }

    /**
     * Corners are rotated r degrees about (px, py), flipped about imgH/2 and scaled into 0..1.
     * Example: imgH 100, y 0, h 40, r 0: y 40 flips to 60, giving 0.6.
     */
    public void setFlippedRegion(float imgW, float imgH, float x, float y, float w, float h, float r, float px, float py) {
        data[0] = x;
        data[1] = h + y;

        data[2] = x;
        data[3] = y;

        data[4] = x + w;
        data[5] = h + y;

        data[6] = x + w;
        data[7] = y;

        matrix.reset();
        matrix.setRotate(r, px, py);
        matrix.postScale(1f, -1f, 0, imgH / 2f);
        matrix.postScale(1f / imgW, 1f / imgH, 0, 0);
        matrix.mapPoints(data);

        buffer.put(data).position(0);
    }

}
