package com.belrovan.xd.model.entity;

/**
 * 用户 as carried in the login reply and client/info, in the fields the screens show; the names
 * are the server's.
 */
public class BelrovanUser {

    public String username;
    public String nickname;
    public String phone;
}
