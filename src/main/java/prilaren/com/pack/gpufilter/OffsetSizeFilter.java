/*
 * Two-input filter that runs a fragment shader supplied by the caller and passes it a width, a
 * height and an x/y offset as float uniforms. The four values are set only through the
 * constructor. onInit finds their uniform locations and onInitialized uploads them once, using the
 * names width, height, offsetX and offsetY.
 */
package prilaren.com.pack.gpufilter;

import android.opengl.GLES20;

/**
 * @Note 偏移裁剪
 *
 */
public class OffsetSizeFilter extends TwoInputFilter {

    private int widthLocation;
    private int heightLocation;
    private int offsetXLocation;
    private int offsetYLocation;

    private float width;
    private float height;
    private float offsetX;
    private float offsetY;

    public OffsetSizeFilter(String fragmentShaderStr, float width, float height, float offsetX, float offsetY) {
        super(fragmentShaderStr);
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Called from onInitialized, after onInit has filled in the four locations.
     */
    private void uploadValues() {
        setFloat(widthLocation, width);
        setFloat(heightLocation, height);
        setFloat(offsetXLocation, offsetX);
        setFloat(offsetYLocation, offsetY);
    }

    @Override
    public void onInit() {
        super.onInit();

        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        offsetXLocation = GLES20.glGetUniformLocation(getProgram(), "offsetX");
        offsetYLocation = GLES20.glGetUniformLocation(getProgram(), "offsetY");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadValues();
    }
}
