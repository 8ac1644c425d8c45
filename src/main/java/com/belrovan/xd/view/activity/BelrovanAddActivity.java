/*
 * Lets the user record one bill: an amount, an expense or income direction, a category picked from
 * the spinner and a remark. The result is handed to BelrovanBillViewModel as a BelrovanBill.
 * currentDirection holds the chosen direction. The expense and income buttons change it, restyle
 * both buttons and rebuild the spinner so it offers only categories of the matching type. The
 * ViewModel completes the save: the message it posts is shown, and the page closes with a refresh
 * flag for the caller.
 */
package com.belrovan.xd.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.belrovan.xd.components.BelrovanCalendarView;
import com.belrovan.xd.components.BelrovanCategoryItemView;
import com.belrovan.xd.components.BelrovanNavbar;
import com.belrovan.xd.components.BelrovanTagItemView;
import com.belrovan.xd.manager.BelrovanCategoryManager;
import com.belrovan.xd.model.api.BelrovanBookApi;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.model.entity.BelrovanCategory;
import com.belrovan.xd.network.client.BelrovanApiClient;
import com.belrovan.xd.viewmodel.BelrovanBillViewModel;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 记账页面
 */
public class BelrovanAddActivity extends AppCompatActivity {
    private EditText etAmount;
    private Spinner spCategory;
    private EditText etRemark;
    private Button btnSave;
    private Button btnCancel;
    private Button btnExpense;
    private Button btnIncome;
    private BelrovanBookApi bookApi;
    private BelrovanBillViewModel billViewModel;
    /**
     * Every category from the manager, unfiltered. The spinner gets a filtered copy built from
     * this list each time the direction changes.
     */
    private List<BelrovanCategory> categoryList;
    private ArrayAdapter<BelrovanCategory> categoryAdapter;
    private int currentDirection = -1; // -1支出 1收入
    private BelrovanNavbar navbar;
    private BelrovanCalendarView calendarView;
    private BelrovanCategoryItemView categoryView;
    private BelrovanTagItemView tagView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_add);
        
        // Order matters: views must exist before listeners attach. categoryList must be loaded
        // before setupListeners, whose default-expense step filters it.
        initViews();
        initViewModel();
        initApi();
        loadCategories();
        setupListeners();
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        etAmount = findViewById(R.id.et_amount);
        spCategory = findViewById(R.id.sp_category);
        etRemark = findViewById(R.id.et_remark);
        btnSave = findViewById(R.id.btn_save);
        btnCancel = findViewById(R.id.btn_cancel);
        btnExpense = findViewById(R.id.btn_expense);
        btnIncome = findViewById(R.id.btn_income);
        
        // 初始化顶部导航栏
        navbar = findViewById(R.id.navbar);
        navbar.setTitle("记账");
        navbar.setShowBack(true);
        navbar.setOnBackClickListener(() -> finish());
        
        // 初始化日历视图
        calendarView = findViewById(R.id.calendar_view);
        calendarView.setOnDayClickListener(day -> {
            // 处理日历点击事件
        });
        
        // 初始化分类视图
        categoryView = findViewById(R.id.category_view);
        categoryView.setOnItemClickListener(() -> {
            // 处理分类点击事件
        });
        
        // 初始化标签视图
        tagView = findViewById(R.id.tag_view);
        tagView.setOnItemClickListener(() -> {
            // 处理标签点击事件
        });
    }
    
    /**
     * 初始化ViewModel
     */
    private void initViewModel() {
        billViewModel = new ViewModelProvider(this).get(BelrovanBillViewModel.class);
        // Each value posted to the result LiveData shows a toast and closes the page with
        // RESULT_OK and refresh=true, whatever the message says. Because this activity is the
        // owner, delivery stops once it is destroyed.
        billViewModel.getOperationResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                Toast.makeText(BelrovanAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                // 通知首页刷新
                Intent intent = new Intent();
                intent.putExtra("refresh", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    /**
     * 初始化API
     */
    private void initApi() {
        bookApi = BelrovanApiClient.getInstance().getBookApi();
    }
    
    /**
     * 加载分类
     */
    private void loadCategories() {
        // 分类来自分类管理器：类型 2 为支出，1 为收入
        categoryList = BelrovanCategoryManager.getInstance(this).getAllCategories();
        
        // 初始化分类适配器
        updateCategoryAdapter(-1);
    }
    
    /**
     * 更新分类适配器
     */
    private void updateCategoryAdapter(int direction) {
        // Keeps expense categories (type 2) for direction -1 and income categories (type 1) for
        // direction 1; a direction of 0 keeps all of them. An empty result leaves the spinner with
        // no items.
        List<BelrovanCategory> filteredCategories = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            BelrovanCategory category = categoryList.get(i);
            if (category.getType() == (direction == -1 ? 2 : 1) || direction == 0) {
                filteredCategories.add(category);
            }
        }
        // A fresh adapter is built on each call. If the filtered list has items, the spinner
        // selects the first one. If it is empty, getSelectedItem returns null, which saveBill
        // reports as no category chosen.
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, filteredCategories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(categoryAdapter);
    }
    
    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 支出按钮点击事件
        btnExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentDirection is set first because updateCategoryButtonState reads it. The
                // spinner filter takes the direction as an argument. Tapping income, for example,
                // sets 1, gives the income button its background with white text, and leaves only
                // type 1 categories.
                currentDirection = -1;
                updateCategoryButtonState();
                updateCategoryAdapter(-1);
            }
        });
        
        // 收入按钮点击事件
        btnIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDirection = 1;
                updateCategoryButtonState();
                updateCategoryAdapter(1);
            }
        });
        
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBill();
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 默认选择支出
        setDefaultExpense();
    }
    
    /**
     * 设置默认支出
     */
    private void setDefaultExpense() {
        currentDirection = -1;
        updateCategoryButtonState();
        updateCategoryAdapter(-1);
    }
    
    /**
     * 更新分类按钮状态
     */
    private void updateCategoryButtonState() {
        // Only -1 counts as expense. Any other value, including 0, styles income as the selected
        // button.
        if (currentDirection == -1) {
            // 支出选中状态
            btnExpense.setBackgroundResource(R.drawable.belrovan_bg_expense_button);
            btnExpense.setTextColor(getResources().getColor(android.R.color.white));
            btnIncome.setBackgroundResource(android.R.color.transparent);
            btnIncome.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            // 收入选中状态
            btnIncome.setBackgroundResource(R.drawable.belrovan_bg_income_button);
            btnIncome.setTextColor(getResources().getColor(android.R.color.white));
            btnExpense.setBackgroundResource(android.R.color.transparent);
            btnExpense.setTextColor(getResources().getColor(android.R.color.black));
        }
    }
    
    /**
     * 保存账单
     */
    private void saveBill() {
        // Checks run in this order: blank amount, no selected category, unparsable text, then
        // non-positive value. Each one stops with its own toast, and nothing reaches the
        // ViewModel.
        String amountStr = etAmount.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();
        
        if (amountStr.isEmpty()) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (spCategory.getSelectedItem() == null) {
            Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
            return;
        }
        
        try {
            // Text like "abc" throws here and lands in the catch below. "0" or "-5" parse but are
            // refused by the next check.
            double amount = Double.parseDouble(amountStr);
            if (amount <= 0) {
                Toast.makeText(this, "金额必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
            
            BelrovanBill bill = new BelrovanBill();
            // Rounded to the nearest fen, so 19.99 (1998.9999… as a double) becomes 1999.
            bill.setAmount(Math.round(amount * 100)); // 转换为分
            // -1 for expense, 1 for income. The value comes from the last button pressed, or from
            // the expense default set at start.
            bill.setDirection(currentDirection);
            bill.setRemark(remark);
            // The bill is stamped with the moment of saving, in epoch milliseconds.
            bill.setTime(System.currentTimeMillis());
            // The selected item is the BelrovanCategory object itself, because the adapter holds
            // those objects. Both its id and its name are copied into the bill.
            bill.setCategoryId(((BelrovanCategory) spCategory.getSelectedItem()).getId());
            bill.setCategoryName(((BelrovanCategory) spCategory.getSelectedItem()).getName());
            
            // 使用ViewModel保存账单
            billViewModel.saveBill(bill);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入有效的金额", Toast.LENGTH_SHORT).show();
        }
    }
}
