/*
 * A labelled text field with an error line, built from a layout inflated into this
 * ConstraintLayout. It reads the label from the XML hint and the starting enabled state from the
 * XML enabled attribute. Any edit to the text hides the error line, and losing focus hides the
 * keyboard. setEnabled swaps the background and text style together. The filter methods change the
 * input rules of the inner EditText.
 */
package com.dalvovo.ekycvideouploading.components;

import _____.______;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class OutlinedEditText extends ConstraintLayout {
    private TextView labelText;
    private EditText valueEditText;
    private TextView errorText;
    private ConstraintLayout subContainer;

    public OutlinedEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutlinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(______._____78(844));

        inflater.inflate(R.layout.ekyc_mb_outlined_edit_text, this);

        this.subContainer = findViewById(R.id.subContainer);

        // Index 0 is the hint, which becomes the label; index 1 is enabled, which defaults to true
        // when the XML does not give it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {
            android.R.attr.hint, android.R.attr.enabled,
        });

        String labelTextValue = typedArray.getString(0);
        boolean enabled = typedArray.getBoolean(1, true);
        typedArray.recycle();

        this.labelText = findViewById(R.id.label);
        this.labelText.setText(labelTextValue);

        this.valueEditText = findViewById(R.id.valueEditText);

        // Only the disabled look is set here, because the layout's own styling serves as the
        // enabled look.
        if (!enabled) {
            this.valueEditText.setEnabled(false);
            this.subContainer.setBackground(this.getResources().getDrawable(R.drawable.ekyc_mb_outlined_edit_text_disabled));
            this.valueEditText.setTextAppearance(getContext(), R.style.outlineEditTextValueDisabled);
        }

        this.valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the text, typed or set in code, clears the error shown by an
                // earlier validation.
                setError(null);
            }
        });

        this.valueEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                Utils.hideKeyboard(getContext(), view);
            }
        });

        this.errorText = findViewById(R.id.errorText);
    }

    public String getText() {
        return this.valueEditText.getText().toString();
    }

    /**
     * Overrides the view's own setEnabled and applies the value to the inner EditText only,
     * changing background and text style in step so the look matches the state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.valueEditText.setEnabled(enabled);
        if (!enabled) {
            this.subContainer.setBackground(this.getResources().getDrawable(R.drawable.ekyc_mb_outlined_edit_text_disabled));
            this.valueEditText.setTextAppearance(getContext(), R.style.outlineEditTextValueDisabled);
        } else {
            this.subContainer.setBackground(this.getResources().getDrawable(R.drawable.ekyc_mb_outlined_edit_text_active));
            this.valueEditText.setTextAppearance(getContext(), R.style.outlineEditTextValue);
        }
    }

    /**
     * Null or empty text is ignored, so an existing value cannot be cleared through this method.
     */
    public void setText(String text) {
        if (text != null && !text.isEmpty()) {
            this.valueEditText.setText(text);
        }
    }

    public void setFilters(InputFilter[] filters) {
        this.valueEditText.setFilters(filters);
    }

    /**
     * Replaces all filters with an empty array, which also drops any limit set by setMaxLength.
     */
    public void clearFilters() {
        this.valueEditText.setFilters(new InputFilter[0]);
    }

    /**
     * Adds a LengthFilter after the existing filters instead of replacing them; with two filters
     * already set, the new array has three entries and the limit sits at index 2.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] currentFilters = this.valueEditText.getFilters();
        InputFilter[] newFilters = null;
        if (currentFilters == null) {
            newFilters = new InputFilter[1];
            newFilters[0] = new InputFilter.LengthFilter(maxLength);
        } else {
            newFilters = new InputFilter[currentFilters.length + 1];
            for (int i = 0; i < currentFilters.length; i++) {
                newFilters[i] = currentFilters[i];
            }

            newFilters[currentFilters.length] = new InputFilter.LengthFilter(maxLength);
        }

        this.valueEditText.setFilters(newFilters);
    }

    public void setError(String errorText) {
        if (errorText != null && !errorText.isEmpty()) {
            this.errorText.setText(errorText);
            this.errorText.setVisibility(VISIBLE);
        } else {
            this.errorText.setText("");
            this.errorText.setVisibility(GONE);
        }
    }
}
