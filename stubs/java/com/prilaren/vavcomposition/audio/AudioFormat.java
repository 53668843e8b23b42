// Stand-in for the maker's vavcomposition library: the PCM format an audio source delivers.
package com.prilaren.vavcomposition.audio;

/**
 * channelConfig and encoding take android.media.AudioFormat's values (CHANNEL_OUT_*, ENCODING_PCM_*).
 */
public class AudioFormat {
    private final int sampleRate;
    private final int channelConfig;
    private final int encoding;

    public AudioFormat(int sampleRate, int channelConfig, int encoding) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.encoding = encoding;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getEncoding() {
        return encoding;
    }

    /**
     * Bytes of one frame: one sample for each channel, e.g. 4 for 16-bit stereo.
     */
    public int getBytesPerFrame() {
        int bytesPerSample;
        if (encoding == android.media.AudioFormat.ENCODING_PCM_8BIT) {
            bytesPerSample = 1;
        } else if (encoding == android.media.AudioFormat.ENCODING_PCM_FLOAT) {
            bytesPerSample = 4;
        } else {
            bytesPerSample = 2;
        }
        return Integer.bitCount(channelConfig) * bytesPerSample;
    }
}
