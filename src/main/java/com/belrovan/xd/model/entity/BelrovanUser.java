package com.belrovan.xd.model.entity;

/**
 * 用户 as carried in the login reply and client/info. No caller reads a member of it.
 */
public class BelrovanUser {
}
