// Stand-in for the Zego live streaming SDK (not on Maven Central): who joins a channel.
package com.zego.zegoavkit2.entity;

public class ZegoUser {
    public final String id;
    public final String name;

    public ZegoUser(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
