/*
 * Runs one shader program over a full-frame quad. init links the program through onInit and then
 * calls the onInitialized hook, where subclasses look up their own uniforms. The setters only
 * queue uniform writes. draw binds the program, runs the queue in order, feeds in the quad and
 * texture coordinates, lets drawOverlayTexture bind extra inputs and then draws. After destroy,
 * later draws return -1.
 */
package prilaren.com.pack.gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A one-pass GLES20 filter: a program of a vertex and a fragment shader, drawn on a quad with the
 * input texture on unit 0 ("inputImageTexture"). The shaders name the attributes "position" and
 * "inputTextureCoordinate". Uniform values set through the setters are uploaded at the next draw,
 * with the program in use on the GL thread.
 */
public class BaseFilter {

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Uniform writes in the order the setters were called; each needs the program in use, so they
     * wait for draw instead of running at once.
     */
    private final ArrayDeque<Runnable> pendingUploads = new ArrayDeque<>();
    protected int programId;
    private int positionLocation;
    private int coordLocation;
    private int textureLocation;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * A subclass that overrides onInit must still call it, or the attribute locations stay 0,
     * initialized stays false and draw keeps returning -1.
     */
    public void init() {
        onInit();
        onInitialized();
    }

    /**
     * Links the program and looks up its attributes and input sampler.
     */
    public void onInit() {
        programId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        coordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        initialized = true;
    }

    public void onInitialized() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgram() {
        return programId;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Draws the texture through the filter into the bound framebuffer.
     *
     * @return 1 when drawn, -1 before init
     */
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program is bound first because glUniform calls write to the program in use; before
        // init programId is 0, so the queue is still emptied and those values are not kept for a
        // later draw.
        GLES20.glUseProgram(programId);
        while (!pendingUploads.isEmpty()) {
            pendingUploads.poll().run();
        }
        if (!initialized) {
            return -1;
        }
        // The buffers may be shared, as VertexCoordinates' are, and GL reads from their current
        // position, so both are rewound; 2 floats per vertex over the 4 strip vertices reads 8
        // floats from each.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, where the input was just bound.
        GLES20.glUniform1i(textureLocation, 0);
        drawOverlayTexture();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attributes and the texture binding are undone so the next draw, by this or another
        // program, starts without them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * Binds further inputs, with the input texture bound and before the quad is drawn.
     */
    protected void drawOverlayTexture() {
    }

    public void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(programId);
    }

    public void release() {
        destroy();
    }

    protected void setInteger(int location, int value) {
        pendingUploads.add(() -> GLES20.glUniform1i(location, value));
    }

    protected void setFloat(int location, float value) {
        pendingUploads.add(() -> GLES20.glUniform1f(location, value));
    }

    protected void setFloatVec2(int location, float[] values) {
        pendingUploads.add(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(values)));
    }

    /**
     * The lambda holds the array itself, so whatever the array contains at the next draw is what
     * gets uploaded.
     */
    protected void setUniformMatrix4f(int location, float[] matrix) {
        pendingUploads.add(() -> GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0));
    }
}
