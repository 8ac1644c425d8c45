/*
 * Feeds a spinner one text row per category, showing the category's name both in the closed
 * spinner and in its drop-down list, using the platform's stock single-text layouts. The list
 * given to the constructor is held as is, so each call reads whatever the list holds at that
 * moment. A null list gives a count of zero, so the spinner shows nothing.
 */
package com.belrovan.xd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovan.xd.model.entity.BelrovanCategory;

import java.util.List;

/**
 * 类别 Spinner 适配器
 */
public class BelrovanCategoryAdapter extends BaseAdapter {
    
    private Context context;
    private List<BelrovanCategory> categoryList;
    
    public BelrovanCategoryAdapter(Context context, List<BelrovanCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }
    
    @Override
    public int getCount() {
        return categoryList != null ? categoryList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return categoryList != null ? categoryList.get(position) : null;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is passed in. Otherwise the stock layout is inflated,
        // and its root is a TextView, so the cast below holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                android.R.layout.simple_spinner_item, parent, false);
        }
        
        TextView textView = (TextView) convertView;
        // The spinner only asks for positions below getCount, so a null list never reaches this
        // line.
        textView.setText(categoryList.get(position).getName());
        
        return convertView;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        
        TextView textView = (TextView) convertView;
        textView.setText(categoryList.get(position).getName());
        
        return convertView;
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list is reordered.
        return position;
    }
}
