/*
 * Two-input filter that runs the mockupoverlay fragment shader with TwoInputFilter's default
 * vertex shader and texture setup.
 */
package prilaren.com.pack.gpufilter;

import com.accordion.mockup.R;
import com.prilaren.utils.EncryptShaderUtil;

public class OverlayFilter extends TwoInputFilter {

    public OverlayFilter() {
        super(
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupoverlay)
        );
    }
}
