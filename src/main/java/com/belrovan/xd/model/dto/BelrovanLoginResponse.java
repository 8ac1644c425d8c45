/*
 * Holds what a login returns: an access token, a refresh token, the user and the account list. It
 * is filled and read only through plain setters and getters, with no checks on any value.
 */
package com.belrovan.xd.model.dto;

import com.belrovan.xd.model.entity.BelrovanAccount;
import com.belrovan.xd.model.entity.BelrovanUser;

import java.util.List;

public class BelrovanLoginResponse {

    private String token;
    private BelrovanUser user;
    private List<BelrovanAccount> accountList;
    private String refreshToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public BelrovanUser getUser() {
        return user;
    }

    public void setUser(BelrovanUser user) {
        this.user = user;
    }

    public List<BelrovanAccount> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<BelrovanAccount> accountList) {
        this.accountList = accountList;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        // refreshToken is not part of this string, so printing or logging the object shows the
        // token, user and accounts but never the refresh token.
        return "BelrovanLoginResponse{" +
                "token='" + token + '\'' +
                ", user=" + user +
                ", accountList=" + accountList +
                '}';
    }
}
