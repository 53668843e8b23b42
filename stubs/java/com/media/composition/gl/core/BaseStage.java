// Stand-in for the GL render engine: a shader stage built from vertex and fragment sources; no program is compiled.
package com.media.composition.gl.core;

public abstract class BaseStage {

    private final String vertexShader;
    private final String fragmentShader;

    protected BaseStage(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Uses the program and sets its uniforms before subclasses draw. The stand-in draws nothing.
     */
    public void draw() {
    }

    /**
     * No program is linked, so every attribute is reported missing, as GL does with -1.
     */
    protected int getAttribLocation(String name) {
        return -1;
    }
}
