/*
 * Plain holder for a list of tag groups and an int flag. The no-argument constructor leaves the
 * list null and the int at 0.
 */
package com.belrovan.xd.store.event;

import java.util.List;

/**
 * 标签组事件
 */
public class TagGroupEvent {
    public List<Object> tagGroups;
    public int identifyTagOpen;

    public TagGroupEvent(List<Object> tagGroups, int identifyTagOpen) {
        this.tagGroups = tagGroups;
        this.identifyTagOpen = identifyTagOpen;
    }

    public TagGroupEvent() {
    }
}
