package com.belrovan.xd.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Placeholder tab page of the tab demo; its layout shows a "coming soon" text.
 */
public class BelrovanStoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.belrovan_fragment_store, container, false);
    }
}
