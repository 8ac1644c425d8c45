package com.belrovan.xd.model.entity;

/**
 * 分类实体类
 * type 2 is an expense category and type 1 an income category (see BelrovanCategoryManager).
 */
public class BelrovanCategory {

    private String id;
    private String name;
    private String icon;
    private int type;
    private int sort;
    private boolean isDefault;

    public BelrovanCategory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * A plain ArrayAdapter shows toString(), so a spinner of categories shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
