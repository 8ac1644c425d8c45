package com.belrovan.xd.model.entity;

/**
 * 账本（book）as the server sends it. The id is a public field named _id, because
 * BelrovanDetailFragment reads it by reflection with getField("_id").
 */
public class BelrovanAccount {

    public String _id;
    public String name;

    /**
     * The book's name, as screens that print the current book show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
