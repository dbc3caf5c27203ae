// Stand-in for the Zego live streaming SDK (not on Maven Central): extra audio to mix into a
// published stream.
package com.zego.zegoavkit2;

public class AuxData {
    public byte[] data;
    public int sampleRate;
    public int channelCount;
}
