package com.belrovan.xd.store.event;

/**
 * 数据准备就绪事件
 */
public class DataReadyEvent {
}
