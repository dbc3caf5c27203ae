// Stand-in for the Zego live streaming SDK (not on Maven Central): capture and encoding settings.
package com.zego.zegoavkit2;

public class ZegoAvConfig {
    public enum Level { VeryLow, Low, Generic, High, VeryHigh }

    int width = 640, height = 360, fps = 15, bitrate = 600000;

    public ZegoAvConfig() {
    }

    public ZegoAvConfig(Level level) {
        int i = level.ordinal();
        width = new int[] {320, 352, 640, 640, 1280}[i];
        height = new int[] {240, 288, 360, 360, 720}[i];
        bitrate = new int[] {250000, 300000, 480000, 600000, 1500000}[i];
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
