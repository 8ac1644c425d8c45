/*
 * Screen for listing and adding custom tags stored by BelrovanTagManager. onCreate binds the views
 * and the navbar, gets the tag API from the shared client, wires the add button and fills the
 * list. The list is read again from the manager on each resume and after each add, replacing the
 * adapter's contents each time.
 */
package com.belrovan.xd.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.components.BelrovanTagItemView;
import com.belrovan.xd.model.api.BelrovanTagApi;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.utils.BelrovanTagManager;

import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class BelrovanTagActivity extends AppCompatActivity {
    private ListView lvTags;
    private EditText etNewTag;
    private Button btnAdd;
    private TextView tvEmpty;
    private ArrayAdapter<String> tagAdapter;
    private BelrovanTagApi tagApi;
    private BelrovanNavbar navbar;
    private BelrovanTagItemView tagItemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_tag);

        // initViews must run first: it creates tagAdapter and the views that loadTags and
        // setupListeners use.
        initViews();
        initApi();
        setupListeners();
        // onResume follows onCreate directly, so at start the list is loaded twice.
        loadTags();
    }

    private void initViews() {
        lvTags = findViewById(R.id.lv_tags);
        etNewTag = findViewById(R.id.et_new_tag);
        btnAdd = findViewById(R.id.btn_add);
        tvEmpty = findViewById(R.id.tv_empty);
        navbar = findViewById(R.id.navbar);
        navbar.setTitle("标签管理");
        navbar.setShowBack(true);
        // The navbar's back action just closes this screen.
        navbar.setOnBackClickListener(() -> {
            finish();
        });
        
        tagItemView = findViewById(R.id.tag_item_view);
        tagItemView.setOnItemClickListener(() -> {
        });

        // The adapter starts empty and uses the platform's one-line list item layout.
        tagAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvTags.setAdapter(tagAdapter);

        lvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void setupListeners() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewTag();
            }
        });
    }

    private void initApi() {
        // The tag API comes from the shared BelrovanApiClient instance.
        tagApi = BelrovanApiClient.getInstance().getTagApi();
    }

    private void loadTags() {
        // 自定义标签来自 BelrovanTagManager
        List<String> tags = BelrovanTagManager.getInstance(this).getAllCustomTags();
        // Clear plus addAll replaces the whole list rather than merging, so the adapter always
        // matches the manager's current tags.
        tagAdapter.clear();
        tagAdapter.addAll(tags);
        tagAdapter.notifyDataSetChanged();
        // The empty-state label is visible only when the manager returns no tags.
        tvEmpty.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addNewTag() {
        // Trimming means input made only of spaces ("   ") becomes empty and is ignored.
        String newTagName = etNewTag.getText().toString().trim();
        if (newTagName.isEmpty()) {
            return;
        }

        BelrovanTagManager.getInstance(this).addCustomTag(newTagName);

        // Clearing the field and reloading happen only after a tag was stored; empty input returns
        // earlier and leaves the field untouched.
        etNewTag.setText("");
        loadTags();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTags();
    }
}
