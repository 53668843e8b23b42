// Stand-in for the maker's software (native) video decoder: the plain VideoDecoder of the engine stand-in.
package com.prilaren.vavcomposition.video.softdecoder;

import com.media.composition.decoder.VideoDecoder;

public class SDecoder extends VideoDecoder {
}
