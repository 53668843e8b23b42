/*
 * Keeps the project for an animated template, and the source and time of the latest frame request.
 * Each renderFrame call replaces both, so only the last one counts.
 */
package prilaren.com.pack.preview.t4;

import com.media.composition.gl.cache.FrameCache;
import com.media.composition.layer.ContainerLayer;
import com.media.composition.node.Layer;

import prilaren.com.pack.bean.Project;

/**
 * Draws an animated template's frame, with the static template layer as its source.
 */
public class AnimateTemplateLayer extends Layer {

    private final Project project;
    private ContainerLayer source;
    private long timeUs;

    public AnimateTemplateLayer(Project project, FrameCache frameCache) {
        super(frameCache);
        this.project = project;
    }

    /**
     * Takes the frame at timeUs of the animation over source; the engine stand-in draws nothing.
     */
    public void renderFrame(ContainerLayer source, long timeUs) {
        this.source = source;
        this.timeUs = timeUs;
    }
}
