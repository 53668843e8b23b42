// Stand-in for the maker's vavcomposition library: a video frame's width and height in pixels.
package com.prilaren.vavcomposition.utils.entity;

public class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
