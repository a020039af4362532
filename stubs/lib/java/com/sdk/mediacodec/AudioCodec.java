package com.sdk.mediacodec;

/**
 * Stand-in for the codec library's audio encoder (outside code): it hands the PCM on unchanged,
 * so a recording's audio records hold the samples as they came.
 */
public class AudioCodec {
    public static final int DEFAULT_SOURCE = 0;
    private int encodedLength;

    public AudioCodec(int source) {
    }

    public byte[] encode(byte[] pcm, int length) {
        encodedLength = pcm == null ? 0 : Math.min(length, pcm.length);
        return pcm;
    }

    /** The length of what the last encode returned. */
    public int getEncodedLength() {
        return encodedLength;
    }

    public void release() {
        encodedLength = 0;
    }
}
