/*
 * Edit text that regroups its digits with spaces after every change. afterTextChanged strips
 * spaces, cuts the digits to the maximum length and inserts a space before each position the
 * ExpandParameter matches. It then replaces the text and puts the cursor back after the same
 * number of digits. Nothing is formatted until setExpand is called, which also reformats the
 * current text.
 */
package cn.lannonix.owl.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import cn.lannonix.common.view.numberseparateedittext.ExpandParameter;

/**
 * 分隔显示号码的输入框（如手机号 3-4-4），getNumber() 返回不带空格的号码
 */
public class PfNumberSeparateEditText extends AppCompatEditText implements TextWatcher {
    // no field initializers: the super constructor may already set text
    private int mMaxLength;
    private ExpandParameter mExpand;
    /**
     * Set while this class rewrites the text. The nested afterTextChanged call triggered by
     * s.replace then returns at once instead of recursing.
     */
    private boolean mFormatting;

    public PfNumberSeparateEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public PfNumberSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    /**
     * @param maxLength 号码最大位数
     * @param expand    matching(i) 为 true 时在第 i 位数字前加空格
     */
    public void setExpand(int maxLength, ExpandParameter expand) {
        mMaxLength = maxLength;
        mExpand = expand;
        // Setting the same text again fires afterTextChanged, which applies the new grouping to
        // what is already typed.
        setText(getText());
    }

    public String getNumber() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting || mExpand == null) return;
        String digits = s.toString().replace(" ", "");
        // A mMaxLength of 0 or less means no limit. Extra digits are dropped from the end.
        if (mMaxLength > 0 && digits.length() > mMaxLength) digits = digits.substring(0, mMaxLength);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // For example, with matching true for 3 and 7, "12345678901" becomes "123 4567 8901".
            if (i > 0 && mExpand.matching(i)) b.append(' ');
            b.append(digits.charAt(i));
        }
        // Text that is already formatted returns here. This check also ends the cycle after the
        // replace below.
        if (b.toString().equals(s.toString())) return;
        int end = Math.max(0, Math.min(getSelectionEnd(), s.length()));
        // Counts the digits left of the cursor so the cursor can stay after the same digit while
        // spaces move. For example, a cursor after "123 4" counts 4 digits.
        int before = s.subSequence(0, end).toString().replace(" ", "").length();
        mFormatting = true;
        s.replace(0, s.length(), b);
        mFormatting = false;
        int pos = 0;
        // Walks the new text until `before` digits have been passed; spaces are stepped over
        // without being counted.
        for (int n = 0; pos < b.length() && n < before; pos++) {
            if (b.charAt(pos) != ' ') n++;
        }
        setSelection(pos);
    }
}
