/*
 * Builds a vertical pair of a multi-line EditText and a counter TextView below it. A text watcher
 * refreshes the counter after each edit, and setMaxNum both replaces the length filter and
 * refreshes the counter, so the shown cap and the enforced one match.
 */
package com.ralsanex.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A multi-line input with an "n/max" counter under it; setMaxNum caps the length.
 */
public class EditTextWithMaxNum extends LinearLayout {
    private final EditText editText;
    private final TextView numView;
    private int maxNum = 200;

    public EditTextWithMaxNum(Context context) {
        this(context, null);
    }

    public EditTextWithMaxNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(4);
        editText.setBackground(null);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Height 0 with weight 1 gives the input the space left after the counter.
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        numView = new TextView(context);
        numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        numView.setTextColor(Color.parseColor("#858B9C"));
        LayoutParams numParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        numParams.gravity = Gravity.END;
        addView(numView, numParams);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showNum();
            }
        });
        // Runs after the watcher is attached and numView exists, so the default 200 is both
        // enforced and shown, e.g. "0/200" on an empty field.
        setMaxNum(String.valueOf(maxNum));
    }

    public void setTextHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * max as a number, e.g. "200"; text over it is cut.
     */
    public void setMaxNum(String max) {
        // Surrounding spaces are trimmed first; a non-numeric string makes parseInt throw
        // NumberFormatException.
        maxNum = Integer.parseInt(max.trim());
        // setFilters replaces any earlier filters, so only this cap applies.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
        showNum();
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    private void showNum() {
        // Counts the current characters, e.g. 12 typed under a cap of 200 shows "12/200".
        numView.setText(editText.length() + "/" + maxNum);
    }
}
