/*
 * Screen for entering a bank card. The user picks a bank from a fixed list in a dialog, types a
 * card number, and enters a name. A TextWatcher regroups the number into blocks of four separated
 * by spaces and keeps a digit counter updated. initData fills bankCards and preselects the first
 * entry, which the dialog and submit rely on. submit strips the spaces and stores the number and
 * name on the selected BankCard, and isValidBankCard checks their lengths.
 */
package io.dcloud.activity.bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import io.dcloud.activity.BaseActivity;
import uni.dcloud.io.uniplugin_module.R;

import java.util.ArrayList;
import java.util.List;

public class BindBankCardActivity extends BaseActivity {

    private TextView tvBankType;
    private EditText etCardNum, etName;
    private TextView tvCardNumCount;

    private List<BankCard> bankCards = new ArrayList<>();
    /**
     * Currently selected bank: index 0 until the user picks another in the dialog, and the card
     * that receives the number and name in submit.
     */
    private BankCard bankCard;

    /**
     * Started for a result so the caller can match requestCode in onActivityResult.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BindBankCardActivity.class), requestCode);
    }

    @Override
    protected void onWmCreate(Bundle savedInstanceState) {
        useCustomActionBar(R.layout.activity_bind_bank_card);
        // Views and listeners are bound before initData fills the bank list.
        initView();
        initData();
    }

    private void initView(){
        tvBankType = findViewById(R.id.tvBankType);
        tvBankType.setOnClickListener(v -> showBanksDialog());
        etCardNum = findViewById(R.id.etCardNum);
        etCardNum.addTextChangedListener(getTextWatcher());
        tvCardNumCount = findViewById(R.id.tvCardNumCount);
        etName = findViewById(R.id.etName);
    }

    private void initData(){
        // The list order is the dialog order, and index 0 becomes the default selection.
        bankCards.add(new BankCard("ICBKCNBJ"));
        bankCards.add(new BankCard("PCBCCNBJ"));
        bankCards.add(new BankCard("ABOCCNBJ"));
        bankCards.add(new BankCard("COMMCNSH"));
        bankCards.add(new BankCard("CMBCCNBS"));
        bankCards.add(new BankCard("CIBKCNBJ"));
        bankCards.add(new BankCard("SPDBCNSH"));
        bankCards.add(new BankCard("SZDBCNBS"));
        bankCards.add(new BankCard("MSBCCNBJ"));
        bankCards.add(new BankCard("SZCBCNBS"));

        bankCard = bankCards.get(0);
    }

    private void showBanksDialog(){
        String[] bankNames = new String[bankCards.size()];

        // Names are built in list order, so the dialog's click index i maps straight back to
        // bankCards.get(i).
        for (int i = 0, length = bankCards.size(); i < length; i ++){
            bankNames[i] = bankCards.get(i).getBankName();
        }

        new AlertDialog.Builder(this)
                .setItems(bankNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        bankCard = bankCards.get(i);
                        tvBankType.setText(bankCard.getBankName());
                    }
                })
                .show();
    }

    private void submit(){
        // Removes the grouping spaces inserted by the watcher, so only the typed characters are
        // stored.
        String cardNum = etCardNum.getText().toString().replace(" ", "");
        String name = etName.getText().toString();

        bankCard.setCardNum(cardNum);
        bankCard.setName(name);

    }

    /**
     * The card number must be exactly 16 or 19 characters and the name 2 to 13 characters;
     * anything else returns false.
     */
    private boolean isValidBankCard(BankCard bankCard){
        int length = bankCard.getCardNum().length();

        // Lengths 16 and 19 fall through to the name check.
        if (length == 16 || length == 19) {

        } else {
            return false;
        }

        if (TextUtils.isEmpty(bankCard.getName())
                || bankCard.getName().length() < 2
                || bankCard.getName().length() > 13){
            return false;
        }

        return true;
    }

    private TextWatcher getTextWatcher(){
       return new TextWatcher() {
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            // Count of spaces in the text before the edit, compared later with the spaces inserted
            // to decide how far the cursor moves.
            int konggeNumberB = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextLength = s.length();
                // The buffer is emptied before each edit and refilled with the new text in
                // onTextChanged.
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                // The counter updates on every change, including the watcher's own setText.
                tvCardNumCount.setText(getLength(onTextLength));
                buffer.append(s.toString());
                // Reformatting is skipped when the length is unchanged or is 3 or less. The
                // isChanged check stops recursion: setText in afterTextChanged re-enters here
                // while isChanged is still true, so this call resets it and returns, and the
                // nested afterTextChanged does nothing.
                if (onTextLength == beforeTextLength || onTextLength <= 3
                        || isChanged) {
                    isChanged = false;
                    return;
                }
                isChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // Cursor end before reformatting; it is shifted right by any newly added
                    // spaces.
                    location = etCardNum.getSelectionEnd();
                    int index = 0;
                    // index advances only when nothing was deleted, so consecutive spaces are all
                    // removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Indices are checked against the growing buffer, so each inserted space
                        // shifts later digits. For example, 12345678 becomes "1234 5678", and 20
                        // digits become "1234 5678 9012 3456 7890".
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Moves the cursor only forward; a drop in the space count leaves it to the
                    // clamp below.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamps to the range [0, length] because Selection.setSelection throws on an
                    // out-of-range index.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    etCardNum.setText(str);
                    Editable etable = etCardNum.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        };
    }

    /**
     * Converts the formatted length to a digit count by subtracting the separator spaces: 9
     * characters ("1234 5678") gives 8, 14 gives 12, 19 gives 16, and 24 gives 20. A length of 0
     * shows a single space instead of "0".
     */
    private String getLength(int length){
        if(length > 4 && length < 10) {
            length = length - 1;
        } else if(length > 10 && length < 15) {
            length = length - 2;
        } else if(length > 15 && length < 20) {
            length = length - 3;
        } else if (length > 20) {
            length = length - 4;
        }
        return length!= 0 ? length + "" : " ";
    }
}
