/*
 * Manages bill categories of two types, expense (2) and income (1). A radio group picks the type,
 * loadCategories refills the RecyclerView's list from BelrovanCategoryManager, and an empty-state
 * panel replaces the list when there is nothing to show. Adding, renaming and deleting go through
 * AlertDialogs that call the manager and then reload the current type, so the list shows what the
 * manager returns after each change. Tapping a row opens the bill list of that category.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovan.xd.manager.BelrovanCategoryManager;
import com.belrovan.xd.model.entity.BelrovanCategory;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 分类管理Activity
 */
public class BelrovanCategoryManageActivity extends AppCompatActivity {

    private static final String TAG = "CategoryManageActivity";

    // UI组件
    private RadioGroup rgCategoryType;
    private RecyclerView rvCategories;
    private LinearLayout llNoCategory;
    private TextView tvEmptyMessage;
    private Button btnAddCategory;
    
    // 数据
    private List<BelrovanCategory> mCategories;
    private CategoryAdapter mAdapter;
    private BelrovanCategoryManager mCategoryManager;
    /**
     * The type of the list on screen, 2 for expense and 1 for income. New categories get this
     * type, and every reload after a dialog uses it.
     */
    private int mCurrentType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_category_manage);

        initViews();
        setupToolbar();
        initData();
        setupListeners();
    }

    private void initViews() {
        rgCategoryType = findViewById(R.id.rg_category_type);
        rvCategories = findViewById(R.id.rv_categories);
        llNoCategory = findViewById(R.id.ll_no_category);
        tvEmptyMessage = findViewById(R.id.tv_empty_message);
        btnAddCategory = findViewById(R.id.btn_add_category);
        
        mCategories = new ArrayList<>();
        // The adapter keeps this same list object, so loadCategories changes it in place with
        // clear and addAll rather than replacing it.
        mAdapter = new CategoryAdapter(mCategories);
        
        rvCategories.setLayoutManager(new LinearLayoutManager(this));
        rvCategories.setAdapter(mAdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("分类管理");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * The manager must exist before setupListeners runs, because the radio and button callbacks
     * use it. Expense categories are loaded first, which matches the starting value of
     * mCurrentType.
     */
    private void initData() {
        mCategoryManager = BelrovanCategoryManager.getInstance(this);

        // 初始化默认分类
        mCategoryManager.initDefaultCategories();
        
        // 加载支出分类（2: 支出，1: 收入）
        loadCategories(2);
    }

    private void setupListeners() {
        // 分类类型切换
        rgCategoryType.setOnCheckedChangeListener((group, checkedId) -> {
            // Any other checked id, including -1 when the selection is cleared, leaves the list
            // unchanged.
            if (checkedId == R.id.rb_expense) {
                loadCategories(2);
            } else if (checkedId == R.id.rb_income) {
                loadCategories(1);
            }
        });

        // 添加分类
        btnAddCategory.setOnClickListener(v -> showCategoryNameDialog(null));
    }

    private void loadCategories(int type) {
        mCategories.clear();
        mCurrentType = type;
        
        if (type == 2) {
            mCategories.addAll(mCategoryManager.getExpenseCategories());
            tvEmptyMessage.setText("暂无支出分类");
        } else {
            mCategories.addAll(mCategoryManager.getIncomeCategories());
            tvEmptyMessage.setText("暂无收入分类");
        }
        
        // A full refresh is needed because the list contents were replaced without per-item
        // notifications.
        mAdapter.notifyDataSetChanged();
        
        // 根据数据长度显示/隐藏空状态
        if (mCategories.isEmpty()) {
            llNoCategory.setVisibility(View.VISIBLE);
            rvCategories.setVisibility(View.GONE);
        } else {
            llNoCategory.setVisibility(View.GONE);
            rvCategories.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.belrovan_menu_category_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu's add action and the add button open the same dialog in add mode.
        if (id == R.id.action_add) {
            showCategoryNameDialog(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 添加（category 为 null）或重命名分类的对话框
     */
    private void showCategoryNameDialog(BelrovanCategory category) {
        // One dialog serves both cases. A null category creates a new one with the current type;
        // otherwise the existing object is renamed and passed to updateCategory.
        EditText etName = new EditText(this);
        etName.setHint("分类名称");
        if (category != null) {
            etName.setText(category.getName());
        }
        new AlertDialog.Builder(this)
                .setTitle(category == null ? "添加分类" : "编辑分类")
                .setView(etName)
                .setPositiveButton("确定", (dialog, which) -> {
                    String name = etName.getText().toString().trim();
                    // The name is trimmed first, so a name of only spaces counts as empty. The
                    // dialog still closes when its button is pressed, so the user has to open it
                    // again.
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(this, "请输入分类名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    boolean success;
                    if (category == null) {
                        BelrovanCategory newCategory = new BelrovanCategory();
                        newCategory.setName(name);
                        newCategory.setType(mCurrentType);
                        success = mCategoryManager.createCategory(newCategory);
                    } else {
                        // The name is set on the list's own object before updateCategory. The
                        // reload below replaces the list with the manager's data whether or not
                        // the save succeeded.
                        category.setName(name);
                        success = mCategoryManager.updateCategory(category);
                    }
                    Toast.makeText(this, success ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
                    loadCategories(mCurrentType);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 删除分类确认对话框
     */
    private void showDeleteCategoryDialog(BelrovanCategory category) {
        new AlertDialog.Builder(this)
                .setTitle("删除分类")
                .setMessage("确定要删除分类 \"" + category.getName() + "\" 吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    // Deletion is by id, and the reload runs after both success and failure.
                    boolean success = mCategoryManager.deleteCategory(category.getId());
                    Toast.makeText(this, success ? "分类已删除" : "删除失败", Toast.LENGTH_SHORT).show();
                    loadCategories(mCurrentType);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 分类适配器
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        
        private List<BelrovanCategory> categories;
        
        public CategoryAdapter(List<BelrovanCategory> categories) {
            this.categories = categories;
        }
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached to it, so the RecyclerView sizes and
            // attaches the row itself.
            View view = getLayoutInflater().inflate(R.layout.belrovan_item_category, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BelrovanCategory category = categories.get(position);
            
            holder.tvCategoryName.setText(category.getName());
            holder.tvCategoryId.setText(category.getId());
            
            // 设置默认标记
            if (category.isDefault()) {
                // Visibility is set in both branches because holders are reused across rows and
                // would otherwise keep the previous row's state.
                holder.tvDefault.setVisibility(View.VISIBLE);
            } else {
                holder.tvDefault.setVisibility(View.GONE);
            }
            
            // 设置点击事件
            holder.itemView.setOnClickListener(v -> {
                // 查看该分类的账单
                Intent intent = new Intent(BelrovanCategoryManageActivity.this, BelrovanCategoryBillsActivity.class);
                // Listeners are reassigned on every bind, so a reused holder acts on the category
                // now at its position.
                intent.putExtra("categoryId", category.getId());
                intent.putExtra("categoryName", category.getName());
                startActivity(intent);
            });
            
            // 编辑按钮
            holder.btnEdit.setOnClickListener(v -> showCategoryNameDialog(category));
            
            // 删除按钮
            holder.btnDelete.setOnClickListener(v -> showDeleteCategoryDialog(category));
        }
        
        @Override
        public int getItemCount() {
            return categories.size();
        }
        
        // ViewHolder类
        class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row views are looked up once per holder rather than on each bind.
             */
            TextView tvCategoryName, tvCategoryId, tvDefault;
            Button btnEdit, btnDelete;
            
            ViewHolder(View itemView) {
                super(itemView);
                tvCategoryName = itemView.findViewById(R.id.tv_category_name);
                tvCategoryId = itemView.findViewById(R.id.tv_category_id);
                tvDefault = itemView.findViewById(R.id.tv_default);
                btnEdit = itemView.findViewById(R.id.btn_edit);
                btnDelete = itemView.findViewById(R.id.btn_delete);
            }
        }
    }
}
