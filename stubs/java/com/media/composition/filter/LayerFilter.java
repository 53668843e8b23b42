// Stand-in for the GL render engine: what a layer's filter and mask slots hold (a blend mode or a special pass).
package com.media.composition.filter;

public interface LayerFilter {
}
