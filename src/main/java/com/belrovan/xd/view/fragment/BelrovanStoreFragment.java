package com.belrovan.xd.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Placeholder tab page that only shows its title ("title" argument, or a default text).
 */
public class BelrovanStoreFragment extends Fragment {

    public static final String ARG_TITLE = "title";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.belrovan_fragment_store, container, false);
        String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title != null ? title : "敬请期待");
        return view;
    }
}
