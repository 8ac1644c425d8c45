/*
 * Plain holder for the account now in use; the no-argument constructor leaves it null.
 */
package com.belrovan.xd.store.event;

/**
 * 账户切换事件
 */
public class AccountSwitchEvent {
    public Object currentAccount;

    public AccountSwitchEvent(Object currentAccount) {
        this.currentAccount = currentAccount;
    }

    public AccountSwitchEvent() {
    }
}
