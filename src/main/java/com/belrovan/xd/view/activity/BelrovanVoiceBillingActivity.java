/*
 * Records speech, turns the recognized text into bills, and saves the first parsed bill with an
 * edited remark and generated tags. The flow starts after the microphone permission is granted.
 * The recognition callback fills the text and enables parsing. Parsing fills mParsedBills and
 * shows the first bill with its tags. Save writes that bill through the repository and resets the
 * form. startRecording, stopRecording and the callbacks keep isRecording and the button states in
 * step. The adapter holds the same list object as mParsedBills, so every change to that list must
 * be followed by a notify.
 */
package com.belrovan.xd.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovan.xd.analysis.BelrovanTrendAnalyzer;
import com.belrovan.xd.model.entity.BelrovanBill;
import com.belrovan.xd.repository.BelrovanBillRepository;
import com.belrovan.xd.service.BelrovanVoiceRecognitionService;
import com.belrovan.xd.utils.BelrovanTagManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 语音记账页面
 */
public class BelrovanVoiceBillingActivity extends AppCompatActivity {
    
    private static final String TAG = "VoiceBillingActivity";
    /**
     * Matched in onRequestPermissionsResult to tell this prompt's answer apart from other
     * permission requests.
     */
    private static final int REQUEST_RECORD_AUDIO = 1001;
    
    // UI组件
    private Button btnStartRecording;
    private Button btnStopRecording;
    private Button btnParse;
    private Button btnSave;
    private ImageView ivMicrophone;
    private TextView tvStatus;
    private TextView tvRecognizedText;
    private ProgressBar pbRecording;
    private LinearLayout llResult;
    private TextView tvBillInfo;
    private EditText etRemark;
    private RecyclerView rvTags;
    
    // 服务和工具类
    private BelrovanVoiceRecognitionService mVoiceService;
    private BelrovanTagManager mTagManager;
    private BelrovanTrendAnalyzer mTrendAnalyzer;
    private BelrovanBillRepository mBillRepository;
    
    // 数据
    private List<BelrovanBill> mParsedBills;
    /**
     * Built around the mParsedBills reference itself, so clearing or filling that list changes
     * what the adapter shows once it is notified.
     */
    private VoiceBillAdapter mAdapter;
    
    // 状态
    private boolean isRecording = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belrovan_activity_voice_billing);
        
        initViews();
        initServices();
        setupListeners();
    }
    
    private void initViews() {
        btnStartRecording = findViewById(R.id.btn_start_recording);
        btnStopRecording = findViewById(R.id.btn_stop_recording);
        btnParse = findViewById(R.id.btn_parse);
        btnSave = findViewById(R.id.btn_save);
        ivMicrophone = findViewById(R.id.iv_microphone);
        tvStatus = findViewById(R.id.tv_status);
        tvRecognizedText = findViewById(R.id.tv_recognized_text);
        pbRecording = findViewById(R.id.pb_recording);
        llResult = findViewById(R.id.ll_result);
        tvBillInfo = findViewById(R.id.tv_bill_info);
        etRemark = findViewById(R.id.et_remark);
        rvTags = findViewById(R.id.rv_tags);
        
        // 初始化列表
        mParsedBills = new ArrayList<>();
        // The adapter keeps this exact list, so mParsedBills must be created before the adapter
        // and must never be reassigned.
        mAdapter = new VoiceBillAdapter(mParsedBills);
        rvTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // After this, updateUI sets the start state. Nothing is recording, so start is on and stop
        // is off. Parse is off because the recognized text is still empty.
        rvTags.setAdapter(mAdapter);
        
        // 初始状态
        updateUI();
    }
    
    private void initServices() {
        // 初始化语音识别服务
        mVoiceService = new BelrovanVoiceRecognitionService(this);
        
        // 检查语音识别是否可用
        if (!mVoiceService.isRecognitionAvailable()) {
            // This is only a warning and the screen stays open; startRecording checks again before
            // each listen.
            Toast.makeText(this, 
                "设备不支持语音识别\n请检查：\n1. 是否安装了Google语音服务\n2. 语音引擎是否已启用", 
                Toast.LENGTH_LONG).show();
        }
        
        // The callback is set here, before any listening can begin, because listening only starts
        // from a button tap.
        mVoiceService.setCallback(new BelrovanVoiceRecognitionService.VoiceRecognitionCallback() {
            @Override
            public void onVoiceResult(List<String> commands, String recognizedText) {
                Log.d(TAG, "语音识别结果: " + recognizedText);
                // runOnUiThread runs the block at once on the main thread and posts it from any
                // other thread, so the views are touched safely either way. A result ends
                // listening and turns parse on for the new text.
                runOnUiThread(() -> {
                    tvRecognizedText.setText(recognizedText);
                    tvStatus.setText("识别完成");
                    pbRecording.setVisibility(View.GONE);
                    btnParse.setEnabled(true);
                    btnStartRecording.setEnabled(true);
                    btnStopRecording.setEnabled(false);
                    isRecording = false;
                    updateMicrophoneIcon();
                });
            }
            
            @Override
            public void onVoiceError(String errorMessage) {
                Log.e(TAG, "语音识别错误: " + errorMessage);
                // btnParse is left alone here. startRecording turned it off, so it stays off until
                // a later successful result.
                runOnUiThread(() -> {
                    Toast.makeText(BelrovanVoiceBillingActivity.this, 
                        "识别失败: " + errorMessage, Toast.LENGTH_SHORT).show();
                    tvStatus.setText("识别失败");
                    pbRecording.setVisibility(View.GONE);
                    btnStartRecording.setEnabled(true);
                    btnStopRecording.setEnabled(false);
                    isRecording = false;
                    updateMicrophoneIcon();
                });
            }
            
            @Override
            public void onListeningStateChanged(boolean isListening) {
                runOnUiThread(() -> {
                    // Only the start of listening is handled. The end is shown by stopRecording
                    // and by the result and error paths.
                    if (isListening) {
                        tvStatus.setText("正在监听...");
                        pbRecording.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        
        // 初始化工具类
        mTagManager = BelrovanTagManager.getInstance(this);
        mTrendAnalyzer = new BelrovanTrendAnalyzer();
        mBillRepository = new BelrovanBillRepository(this);
    }
    
    private void setupListeners() {
        btnStartRecording.setOnClickListener(v -> {
            // If the permission is missing, the check requests it and returns false. Recording
            // then starts from onRequestPermissionsResult, and only if the permission is granted.
            if (checkAudioPermission()) {
                startRecording();
            }
        });
        
        btnStopRecording.setOnClickListener(v -> {
            stopRecording();
        });
        
        btnParse.setOnClickListener(v -> {
            parseVoiceText();
        });
        
        btnSave.setOnClickListener(v -> {
            saveBill();
        });
    }
    
    private boolean checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) 
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, 
                new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return false;
        }
        return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, 
                                          @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty grantResults array occurs when the prompt is dismissed, and it is treated
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, "需要麦克风权限才能使用语音记账", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void startRecording() {
        Log.d(TAG, "开始语音识别");
        
        // 检查语音识别是否可用
        if (!mVoiceService.isRecognitionAvailable()) {
            // Checked again on every start, because the check in initServices only warned.
            Toast.makeText(this, 
                "设备不支持语音识别或语音引擎未安装\n请检查：\n1. 是否安装了Google语音服务\n2. 语音引擎是否已启用", 
                Toast.LENGTH_LONG).show();
            return;
        }
        
        // The status and progress bar switch at once, without waiting for onListeningStateChanged.
        mVoiceService.startListening();
        isRecording = true;
        btnStartRecording.setEnabled(false);
        btnStopRecording.setEnabled(true);
        tvStatus.setText("正在监听...");
        pbRecording.setVisibility(View.VISIBLE);
        // Parse stays off while listening, so the previous text cannot be parsed while new text is
        // coming in.
        btnParse.setEnabled(false);
        updateMicrophoneIcon();
    }
    
    private void stopRecording() {
        Log.d(TAG, "停止语音识别");
        // The buttons and isRecording are reset here without waiting for a result or error
        // callback.
        mVoiceService.stopListening();
        isRecording = false;
        btnStartRecording.setEnabled(true);
        btnStopRecording.setEnabled(false);
        tvStatus.setText("停止录音");
        pbRecording.setVisibility(View.GONE);
        updateMicrophoneIcon();
    }
    
    private void parseVoiceText() {
        // The text is read back from the view, so whatever onVoiceResult last displayed is what
        // gets parsed. Trimming makes a text of only spaces count as empty.
        String voiceText = tvRecognizedText.getText().toString().trim();
        if (voiceText.isEmpty()) {
            Toast.makeText(this, "请先进行语音识别", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Log.d(TAG, "解析语音文本: " + voiceText);
        
        // 解析语音文本
        List<BelrovanBill> bills = mVoiceService.parseVoiceToBill(voiceText);
        
        // The old bills are replaced only when parsing yields something. An empty result keeps the
        // earlier bills, panel and tags as they were. Tags are generated from the first bill only.
        if (!bills.isEmpty()) {
            mParsedBills.clear();
            mParsedBills.addAll(bills);
            // This notify is needed because the adapter reads the same list that was just
            // refilled.
            mAdapter.notifyDataSetChanged();
            
            // 显示解析结果
            showParsedResult(bills);
            
            // 生成标签
            generateTags(bills.get(0));
        } else {
            Toast.makeText(this, "未能识别出有效的账单信息", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void showParsedResult(List<BelrovanBill> bills) {
        if (!bills.isEmpty()) {
            BelrovanBill bill = bills.get(0);
            // The amount is in hundredths, so 1250 becomes ¥12.50. A direction of 1 means income
            // and any other value means expense. The time is epoch milliseconds, formatted to the
            // minute.
            String info = String.format(
                "方向: %s\n金额: ¥%.2f\n类别: %s\n时间: %s",
                bill.getDirection() == 1 ? "收入" : "支出",
                bill.getAmount() / 100.0,
                bill.getCategoryName(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(bill.getTime()))
            );
            
            tvBillInfo.setText(info);
            // The remark box starts with the parsed remark, and saveBill reads it back from here.
            etRemark.setText(bill.getRemark());
            
            llResult.setVisibility(View.VISIBLE);
            btnSave.setEnabled(true);
        }
    }
    
    /**
     * updateTags swaps in the new list and notifies. The tags only sit in the adapter for saveBill
     * to read, because the item count and binding use bills alone.
     */
    private void generateTags(BelrovanBill bill) {
        // 生成智能标签
        List<String> tags = mTagManager.generateTags(bill);
        
        // 更新标签列表
        mAdapter.updateTags(tags);
    }
    
    private void saveBill() {
        // Saving needs a successful parse first. After a save, resetUI clears the list, so a
        // second tap shows this toast.
        if (mParsedBills.isEmpty()) {
            Toast.makeText(this, "没有可保存的账单", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 获取当前解析的账单
        BelrovanBill currentBill = mParsedBills.get(0);
        
        // 更新备注
        String remark = etRemark.getText().toString().trim();
        // A blank box keeps the bill's parsed remark instead of clearing it.
        if (!remark.isEmpty()) {
            // The remark box starts with the parsed remark, so what it holds now is the remark.
            currentBill.setRemark(remark);
        }
        
        // 保存标签
        List<String> tags = mAdapter.getTags();
        // An empty tag list leaves the bill's tags as the parser set them.
        if (!tags.isEmpty()) {
            currentBill.setTags(tags);
        }
        
        Log.d(TAG, "保存账单: " + currentBill);
        // The results are shown through runOnUiThread. resetUI runs as soon as saveBill returns,
        // not from these callbacks, so the form is cleared even when the save reports an error.
        mBillRepository.saveBill(currentBill, new BelrovanBillRepository.BelrovanOperationCallback() {
            @Override
            public void onSuccess(String message) {
                runOnUiThread(() -> Toast.makeText(BelrovanVoiceBillingActivity.this,
                    "账单保存成功", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> Toast.makeText(BelrovanVoiceBillingActivity.this,
                    "保存失败: " + error, Toast.LENGTH_SHORT).show());
            }
        });
        
        // 重置界面
        resetUI();
    }
    
    /**
     * The recording buttons and status text are left alone. Parse is turned off because the
     * recognized text is now empty. The adapter's tags stay until the next successful parse
     * replaces them.
     */
    private void resetUI() {
        mParsedBills.clear();
        mAdapter.notifyDataSetChanged();
        tvRecognizedText.setText("");
        tvBillInfo.setText("");
        etRemark.setText("");
        llResult.setVisibility(View.GONE);
        btnSave.setEnabled(false);
        btnParse.setEnabled(false);
    }
    
    /**
     * Works out the buttons from isRecording and from whether text is present. It is called only
     * while the views are set up.
     */
    private void updateUI() {
        updateMicrophoneIcon();
        btnStartRecording.setEnabled(!isRecording);
        btnStopRecording.setEnabled(isRecording);
        btnParse.setEnabled(!tvRecognizedText.getText().toString().trim().isEmpty());
    }
    
    private void updateMicrophoneIcon() {
        if (isRecording) {
            ivMicrophone.setImageResource(android.R.drawable.ic_btn_speak_now);
        } else {
            ivMicrophone.setImageResource(android.R.drawable.ic_btn_speak_now);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is null only if onCreate never reached initServices.
        if (mVoiceService != null) {
            mVoiceService.destroy();
        }
    }
    
    // 语音账单适配器
    private class VoiceBillAdapter extends RecyclerView.Adapter<VoiceBillAdapter.ViewHolder> {
        /**
         * This is the activity's mParsedBills list itself, not a copy.
         */
        private List<BelrovanBill> bills;
        private List<String> tags;
        
        public VoiceBillAdapter(List<BelrovanBill> bills) {
            this.bills = bills;
            this.tags = new ArrayList<>();
        }
        
        public void updateTags(List<String> tags) {
            this.tags = tags;
            notifyDataSetChanged();
        }
        
        public List<String> getTags() {
            return tags;
        }
        
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.belrovan_item_voice_bill, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is ignored and the first bill is always bound, which fits the single
            // row that getItemCount allows.
            if (!bills.isEmpty()) {
                BelrovanBill bill = bills.get(0);
                holder.tvAmount.setText(String.format("¥%.2f", bill.getAmount() / 100.0));
                holder.tvCategory.setText(bill.getCategoryName());
                holder.tvDirection.setText(bill.getDirection() == 1 ? "收入" : "支出");
            }
        }
        
        @Override
        public int getItemCount() {
            // There is at most one row, however many bills the parser returned.
            return bills.isEmpty() ? 0 : 1;
        }
        
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvAmount;
            TextView tvCategory;
            TextView tvDirection;
            
            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvAmount = itemView.findViewById(R.id.tv_amount);
                tvCategory = itemView.findViewById(R.id.tv_category);
                tvDirection = itemView.findViewById(R.id.tv_direction);
            }
        }
    }
}
