/*
 * Holds four clip-space vertices of x, y, z 0, w 1, ordered bottom-left, top-left, bottom-right,
 * top-right, so a triangle strip over them covers the whole viewport; create fills them and
 * resetFullScreen restores them.
 */
package gl.geometry;

public class FullScreenQuad extends Vec4Buffer {

    public static FullScreenQuad create() {
        FullScreenQuad quad = new FullScreenQuad();
        quad.resetFullScreen();
        return quad;
    }

    private FullScreenQuad() {
        super(4);
    }

    public FullScreenQuad resetFullScreen() {
        data[0] = -1.0f;
        data[1] = -1.0f;
        data[2] = 0.0f;
        data[3] = 1.0f;


        data[4] = -1.0f;
        data[5] = 1.0f;
        data[6] = 0.0f;
        data[7] = 1.0f;

        data[8] = 1.0f;
        data[9] = -1.0f;
        data[10] = 0.0f;
        data[11] = 1.0f;

        data[12] = 1.0f;
        data[13] = 1.0f;
        data[14] = 0.0f;
        data[15] = 1.0f;
        buffer.put(data).position(0);
        return this;
    }
}
