package com.belrovan.xd.model.dto;

/**
 * Body of POST client/login; Gson sends the two fields as username and password.
 */
public class BelrovanLoginRequest {

    private String username;
    private String password;

    public BelrovanLoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
