/*
 * Shows a form in a DialogFragment backed by an AlertDialog, which creates or edits one budget: a
 * name, an amount in yuan, a monthly or category type, an expense category and a year-month
 * period. onCreate gets the managers, restores the budget being edited from the budget_id
 * argument, sets the period to the current month and loads the categories. onCreateDialog then
 * inflates the form, binds the views, attaches listeners and fills the form, which depends on
 * those fields already being set. saveBudget validates the input, converts the amount to cents,
 * and either updates the edited budget or builds a new one. It stores the result through the
 * budget manager and, on success, reports it to OnBudgetSaveListener before dismissing.
 */
package com.belrovan.xd.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrovan.xd.manager.BelrovanBudgetManager;
import com.belrovan.xd.manager.BelrovanCategoryManager;
import com.belrovan.xd.model.entity.BelrovanBudget;
import com.belrovan.xd.model.entity.BelrovanCategory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 创建预算弹窗
 * 用于创建月度预算或分类预算
 */
public class BelrovanBudgetCreateDialog extends DialogFragment {

    private static final String TAG = "BudgetCreateDialog";

    // 管理类
    private BelrovanBudgetManager mBudgetManager;
    private BelrovanCategoryManager mCategoryManager;

    // UI组件
    private EditText etBudgetName, etBudgetAmount;
    private RadioGroup rgBudgetType;
    private RadioButton rbMonthlyBudget, rbCategoryBudget;
    private LinearLayout llCategorySelection;
    private Spinner spCategory;
    private TextView tvPeriod;
    private Button btnCancel, btnSave;

    // 数据
    private List<BelrovanCategory> mCategories;
    private CategorySpinnerAdapter mCategoryAdapter;

    // 预设数据
    private BelrovanBudget mEditBudget;
    /**
     * mEditBudget and mIsEditMode are set together, either by the editing factory or by onCreate
     * from the budget_id argument; when mIsEditMode is true, saveBudget changes mEditBudget in
     * place instead of building a new budget.
     */
    private boolean mIsEditMode = false;
    /**
     * mMonth runs from 1 to 12, unlike Calendar.MONTH, so every hand-off to Calendar or
     * DatePickerDialog subtracts 1 and every value read back adds 1.
     */
    private int mYear;
    private int mMonth;

    // 监听器
    private OnBudgetSaveListener mListener;

    /**
     * 预算保存监听接口
     */
    public interface OnBudgetSaveListener {
        /**
         * Called only after the manager reports success and before dismiss; for an edit, the
         * argument is the same object that was passed to newInstance or found in onCreate.
         */
        void onBudgetSaved(BelrovanBudget budget);
    }

    /**
     * 创建新预算实例
     */
    public static BelrovanBudgetCreateDialog newInstance() {
        // No arguments are set, so initData falls back to selecting a monthly budget.
        return new BelrovanBudgetCreateDialog();
    }

    /**
     * 创建编辑预算实例
     */
    public static BelrovanBudgetCreateDialog newInstance(BelrovanBudget budget) {
        BelrovanBudgetCreateDialog dialog = new BelrovanBudgetCreateDialog();
        // These direct field assignments do not survive recreation of the fragment; onCreate
        // rebuilds both from the argument set below.
        dialog.mEditBudget = budget;
        dialog.mIsEditMode = true;
        // 预算ID放进参数，弹窗被重建（如旋转屏幕）后仍是编辑这个预算
        Bundle args = new Bundle();
        args.putString("budget_id", budget.getId());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化管理器
        mBudgetManager = BelrovanBudgetManager.getInstance(getActivity());
        mCategoryManager = BelrovanCategoryManager.getInstance(getActivity());

        // 重建后按参数中的预算ID恢复编辑状态
        String budgetId = getArguments() != null ? getArguments().getString("budget_id") : null;
        // Searches only while the field is still empty, which is the case after recreation; the
        // loop does not stop at a match, so if ids repeat, the last match wins.
        if (mEditBudget == null && budgetId != null) {
            for (BelrovanBudget budget : mBudgetManager.getAllBudgets()) {
                if (budget.getId().equals(budgetId)) {
                    mEditBudget = budget;
                    mIsEditMode = true;
                }
            }
        }

        // 初始化当前年月
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1: for March, Calendar gives 2 and mMonth
        // becomes 3.
        mMonth = calendar.get(Calendar.MONTH) + 1;

        // 加载分类数据
        loadCategories();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 加载布局
        View dialogView = createDialogView();
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        // The width is set to fill the parent while the height follows the form's content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * 创建弹窗视图
     */
    private View createDialogView() {
        // The parent is null because the AlertDialog supplies the container for the view. The
        // activity's inflater is used: the fragment's own would call onCreateDialog again.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.belrovan_dialog_budget_create, null);

        // initData must follow setupListeners, because checking a radio button there fires the
        // type listener, which shows or hides the category row and sets the name hint.
        initViews(view);
        setupListeners();
        initData();

        return view;
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        etBudgetName = view.findViewById(R.id.et_budget_name);
        etBudgetAmount = view.findViewById(R.id.et_budget_amount);
        rgBudgetType = view.findViewById(R.id.rg_budget_type);
        rbMonthlyBudget = view.findViewById(R.id.rb_monthly_budget);
        rbCategoryBudget = view.findViewById(R.id.rb_category_budget);
        llCategorySelection = view.findViewById(R.id.ll_category_selection);
        spCategory = view.findViewById(R.id.sp_category);
        tvPeriod = view.findViewById(R.id.tv_period);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSave = view.findViewById(R.id.btn_save);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 预算类型切换
        rgBudgetType.setOnCheckedChangeListener((group, checkedId) -> {
            // Choosing monthly hides the category row; the spinner keeps its selection, but
            // saveBudget reads it only for the category type.
            if (checkedId == R.id.rb_monthly_budget) {
                llCategorySelection.setVisibility(View.GONE);
                etBudgetName.setHint("请输入月度预算名称");
            } else if (checkedId == R.id.rb_category_budget) {
                llCategorySelection.setVisibility(View.VISIBLE);
                etBudgetName.setHint("请输入分类预算名称");
            }
        });

        // 期间选择
        tvPeriod.setOnClickListener(v -> showDatePicker());

        // 取消按钮
        btnCancel.setOnClickListener(v -> dismiss());

        // 保存按钮
        btnSave.setOnClickListener(v -> saveBudget());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 设置期间显示
        updatePeriodText();

        // 初始化分类适配器
        mCategoryAdapter = new CategorySpinnerAdapter(getActivity(), mCategories);
        spCategory.setAdapter(mCategoryAdapter);

        // 如果是编辑模式，填充数据
        if (mIsEditMode && mEditBudget != null) {
            // The budget's own type decides which radio button is checked, overriding any
            // budget_type argument.
            loadBudgetData();
        } else if (getArguments() != null && "CATEGORY".equals(getArguments().getString("budget_type"))) {
            // 调用方指定分类预算
            rbCategoryBudget.setChecked(true);
        } else {
            // 默认选择月度预算
            rbMonthlyBudget.setChecked(true);
        }
    }

    /**
     * 加载分类数据
     */
    private void loadCategories() {
        // 确保默认分类已初始化
        mCategoryManager.initDefaultCategories();

        // 获取支出分类列表
        mCategories = mCategoryManager.getExpenseCategories();
    }

    /**
     * 加载预算数据到表单
     */
    private void loadBudgetData() {
        if (mEditBudget == null)
            return;

        // 填充名称
        etBudgetName.setText(mEditBudget.getName());

        // 填充金额
        double amountInYuan = mEditBudget.getTotalAmount() / 100.0;
        // Stored amounts are in cents; 12345 becomes 123.45 through division by 100.0, and 100
        // cents is printed as 1.0.
        etBudgetAmount.setText(String.valueOf(amountInYuan));

        // 设置预算类型
        if (mEditBudget.getType() != BelrovanBudget.BudgetType.MONTHLY) {
            // Any type other than MONTHLY is shown as a category budget.
            rbCategoryBudget.setChecked(true);

            // 选择分类
            for (int i = 0; i < mCategories.size(); i++) {
                // Matches by category id; if nothing matches, the spinner keeps its default
                // position.
                if (mCategories.get(i).getId().equals(mEditBudget.getCategoryId())) {
                    spCategory.setSelection(i);
                    break;
                }
            }
        } else {
            rbMonthlyBudget.setChecked(true);
        }
        // 预算使用其自身的年月
        mYear = mEditBudget.getYear();
        // Replaces the current month set in onCreate, so an edited budget keeps its own period
        // unless the user picks another.
        mMonth = mEditBudget.getMonth();

        // Refreshes the period label, because mYear and mMonth were replaced by the budget's.
        updatePeriodText();
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        // 使用DatePickerDialog选择年月
        Calendar calendar = Calendar.getInstance();
        // Builds the picker's starting date from the stored period on day 1, converting mMonth
        // back to Calendar's zero-based month.
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(),
                (view, year, month, dayOfMonth) -> {
                    // The picked day is discarded; only the year and month are kept, with the
                    // zero-based month shifted into the range 1 to 12.
                    mYear = year;
                    mMonth = month + 1;
                    updatePeriodText();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // 不允许选择今天之前的日期
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * 更新期间显示文本
     */
    private void updatePeriodText() {
        // The pattern prints the year, then the month as two digits, so mMonth 3 shows as 03.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth - 1);
        // The day is pinned to 1 before getTime so that a current day such as the 31st cannot roll
        // the date into the following month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        tvPeriod.setText(format.format(calendar.getTime()));
    }

    /**
     * 保存预算
     */
    private void saveBudget() {
        // 验证输入
        String name = etBudgetName.getText().toString().trim();
        String amountStr = etBudgetAmount.getText().toString().trim();

        // The name was trimmed, so a name made only of spaces is rejected here.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), "请输入预算名称", Toast.LENGTH_SHORT).show();
            etBudgetName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(amountStr)) {
            Toast.makeText(getActivity(), "请输入预算金额", Toast.LENGTH_SHORT).show();
            etBudgetAmount.requestFocus();
            return;
        }

        double amount;
        try {
            // Any string that Double.parseDouble accepts passes this step; zero and negative
            // values are refused just below, and the accepted value is later rounded to whole
            // cents, so 12.3 yuan becomes 1230.
            amount = Double.parseDouble(amountStr);
            if (amount <= 0) {
                Toast.makeText(getActivity(), "预算金额必须大于0", Toast.LENGTH_SHORT).show();
                etBudgetAmount.requestFocus();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入有效的金额", Toast.LENGTH_SHORT).show();
            etBudgetAmount.requestFocus();
            return;
        }

        // 转换为分
        long amountInCents = Math.round(amount * 100);

        // 创建预算对象
        BelrovanBudget budget;
        // Edit mode writes every form value onto mEditBudget itself, including its type and
        // period, before asking the manager to update it.
        if (mIsEditMode) {
            // 编辑模式
            budget = mEditBudget;
            budget.setName(name);
            budget.setTotalAmount(amountInCents);
            budget.setYear(mYear);
            budget.setMonth(mMonth);
            budget.setType(rbCategoryBudget.isChecked()
                    ? BelrovanBudget.BudgetType.CATEGORY : BelrovanBudget.BudgetType.MONTHLY);

            // Category fields are written only for a category budget; switching an edited budget
            // to monthly leaves its earlier category id and name on the object.
            if (rbCategoryBudget.isChecked()) {
                BelrovanCategory category = (BelrovanCategory) spCategory.getSelectedItem();
                budget.setCategoryId(category.getId());
                budget.setCategoryName(category.getName());
            }
        } else {
            // 新建模式
            if (rbMonthlyBudget.isChecked()) {
                // 月度预算
                budget = BelrovanBudget.createMonthlyBudget(name, amountInCents, mYear, mMonth);
            } else {
                // 分类预算
                BelrovanCategory selectedCategory = (BelrovanCategory) spCategory.getSelectedItem();
                // getSelectedItem returns null when the spinner has no items, for example when
                // there are no expense categories, and the form then stays open.
                if (selectedCategory == null) {
                    Toast.makeText(getActivity(), "请选择预算分类", Toast.LENGTH_SHORT).show();
                    return;
                }
                budget = BelrovanBudget.createCategoryBudget(name, amountInCents, mYear, mMonth,
                        selectedCategory.getId(), selectedCategory.getName());
            }
        }

        // 保存预算
        boolean success;
        // On a false result, neither the listener nor dismiss runs, so the form stays filled in
        // and the user can retry.
        if (mIsEditMode) {
            success = mBudgetManager.updateBudget(budget);
        } else {
            success = mBudgetManager.createBudget(budget);
        }

        if (success) {
            Toast.makeText(getActivity(), mIsEditMode ? "预算更新成功" : "预算创建成功", Toast.LENGTH_SHORT).show();

            // 通知监听器
            if (mListener != null) {
                mListener.onBudgetSaved(budget);
            }

            // dismiss comes after the listener call, so the caller receives the saved budget while
            // the dialog is still attached.
            dismiss();
        } else {
            Toast.makeText(getActivity(), mIsEditMode ? "预算更新失败" : "预算创建失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置保存监听器
     */
    public void setOnBudgetSaveListener(OnBudgetSaveListener listener) {
        // The listener is held only in a field, so a recreated dialog has none until the caller
        // sets it again.
        mListener = listener;
    }

    /**
     * 分类Spinner适配器
     */
    private static class CategorySpinnerAdapter extends ArrayAdapter<BelrovanCategory> {

        public CategorySpinnerAdapter(Context context, List<BelrovanCategory> categories) {
            super(context, android.R.layout.simple_spinner_item, categories);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // After the default binding, the text is replaced with the category name, so the shown
            // label does not depend on the category's toString.
            View view = super.getView(position, convertView, parent);
            BelrovanCategory category = getItem(position);

            // The cast holds because the platform's simple_spinner_item layout is a single
            // TextView.
            TextView textView = (TextView) view;
            textView.setText(category.getName());

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Applies the same name labelling to the rows of the open drop-down list.
            View view = super.getDropDownView(position, convertView, parent);
            BelrovanCategory category = getItem(position);

            TextView textView = (TextView) view;
            textView.setText(category.getName());

            return view;
        }
    }
}
