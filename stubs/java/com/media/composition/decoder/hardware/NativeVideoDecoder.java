// Stand-in for the GL render engine's hardware (MediaCodec) video decoder: the plain VideoDecoder.
package com.media.composition.decoder.hardware;

import com.media.composition.decoder.VideoDecoder;

public class NativeVideoDecoder extends VideoDecoder {
}
