/*
 * Plain holder for a network type string; the no-argument constructor leaves it null.
 */
package com.belrovan.xd.store.event;

/**
 * 网络类型变化事件
 */
public class NetworkTypeEvent {
    public String networkType;

    public NetworkTypeEvent(String networkType) {
        this.networkType = networkType;
    }

    public NetworkTypeEvent() {
    }
}
