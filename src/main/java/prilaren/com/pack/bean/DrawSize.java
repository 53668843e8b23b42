/*
 * Immutable width and height pair with one shared instance, useSize. maxArea is the product, 2048
 * x 2048 = 4194304 pixels.
 */
package prilaren.com.pack.bean;

/**
 * The largest size the previews draw images at. Image textures are kept within maxArea() pixels of
 * useSize, the size in use on this device: 2048 x 2048, a texture size every GPU in use takes.
 */
public class DrawSize {
    public static final DrawSize useSize = new DrawSize(2048, 2048);

    public final int width;
    public final int height;

    public DrawSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int maxArea() {
        return width * height;
    }
}
