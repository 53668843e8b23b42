/*
 * A container layer for a picture frame's children, built on the frame cache it is given.
 */
package prilaren.com.pack.preview;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.ContainerLayer;

/**
 * The group layer of a picture frame.
 */
public class PlainLayer extends ContainerLayer {

    public PlainLayer(FrameCache frameCache) {
        super(frameCache);
    }
}
