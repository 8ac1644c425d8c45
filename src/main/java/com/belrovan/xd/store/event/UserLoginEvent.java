/*
 * Plain holder for data gathered at login: user, account list, settings, two further untyped
 * objects and two int fields. The three-argument constructor fills only user, account list and
 * settings, which leaves backUp and product null and both ints at 0. The seven-argument
 * constructor fills every field. All fields are public and stay writable after construction.
 */
package com.belrovan.xd.store.event;

/**
 * 用户登录事件
 */
public class UserLoginEvent {
    public Object user;
    public Object accountList;
    public Object settings;
    public Object backUp;
    public Object product;
    public int freeAiBookingLimit;
    public int freeAiBookingNum;

    public UserLoginEvent(Object user, Object accountList, Object settings) {
        this.user = user;
        this.accountList = accountList;
        this.settings = settings;
    }

    public UserLoginEvent(Object user,
                          Object accountList,
                          Object settings,
                          Object backUp,
                          Object product,
                          int freeAiBookingLimit,
                          int freeAiBookingNum) {
        this.user = user;
        this.accountList = accountList;
        this.settings = settings;
        this.backUp = backUp;
        this.product = product;
        this.freeAiBookingLimit = freeAiBookingLimit;
        this.freeAiBookingNum = freeAiBookingNum;
    }

    public UserLoginEvent() {
    }
}
