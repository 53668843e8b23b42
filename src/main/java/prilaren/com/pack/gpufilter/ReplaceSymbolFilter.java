/*
 * Two-input filter that runs the mockupreplacesymbol fragment shader. Its draw and onInitialized
 * only call the parent, so TwoInputFilter does all texture binding and setup.
 */
package prilaren.com.pack.gpufilter;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.FloatBuffer;

public class ReplaceSymbolFilter extends TwoInputFilter {
    public ReplaceSymbolFilter() {
        super(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupreplacesymbol)
        );
    }

    @Override
    public int draw(int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        return super.draw(texId, vertexBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

}
