/*
 * Wraps a Material TextInputLayout and its inner edit text in a single inflated view and binds
 * both through ButterKnife. The constructor reads up to seven custom XML attributes and applies
 * them to the inner views. Text, hint, enabled state and errors are passed through to those inner
 * views. Static data-binding adapters provide two-way binding of android:text, with the
 * textAttrChanged event driving the inverse direction, and turn a boolean "error" attribute into
 * markError or clearError.
 */
package com.renvotra.gold.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;

public class TextInputEditText extends RelativeLayout {

    @BindView(R.id.textInputLayout)
    public TextInputLayout textInputLayout;
    @BindView(R.id.editText)
    public com.google.android.material.textfield.TextInputEditText editText;

    public TextInputEditText(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_text_input_edit_text, this);
        // Binding must follow inflation, because the inflated layout supplies textInputLayout and
        // editText, and every later step dereferences them.
        ButterKnife.bind(this);
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextInputEditText, 0, 0);
            try {
                if (ta.hasValue(2)) {
                    TypedValue typedValue = new TypedValue();
                    ta.getValue(2, typedValue);
                    // A reference or a non-zero resource id is resolved through
                    // TranslationManager; otherwise the attribute held a literal string, which is
                    // used as is.
                    if (typedValue.type == TypedValue.TYPE_REFERENCE || typedValue.resourceId != 0) {
                        this.setHint(TranslationManager.getString(typedValue.resourceId));
                    } else {
                        this.setHint(typedValue.string.toString());
                    }
                }

                if (ta.hasValue(5)) {
                    // The TYPE_NULL fallback is never reached in practice, since hasValue has
                    // already confirmed that the attribute exists.
                    int integer = ta.getInt(5, InputType.TYPE_NULL);
                    editText.setInputType(integer);
                }

                if (ta.hasValue(3)) {
                    int maxLength = ta.getInt(3, 0);
                    // The array returned by addInputFilter, built from the current filters plus a
                    // LengthFilter of maxLength, replaces the edit text's filters.
                    editText.setFilters(UtilsKt.addInputFilter(editText.getFilters(), new InputFilter.LengthFilter(maxLength)));
                }

                if (ta.hasValue(6)) {
                    // The target id is read as a plain int, and the IME action becomes Next so the
                    // keyboard button can move focus to that view.
                    int nextFocusForwardId = ta.getInt(6, 0);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setNextFocusForwardId(nextFocusForwardId);
                }

                if (ta.hasValue(0)) {
                    TypedValue typedValue = new TypedValue();
                    ta.getValue(0, typedValue);
                    // A dimension resource is resolved to pixels directly; a literal dimension is
                    // converted by the TypedArray, with the default text size dimen as its
                    // fallback. Both paths pass COMPLEX_UNIT_PX because the value is already in
                    // pixels.
                    if (typedValue.resourceId != 0) {
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(typedValue.resourceId));
                    } else {
                        int pixelSize = getResources().getDimensionPixelSize(R.dimen.textinputedittext_text_size);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(0, pixelSize));
                    }
                }

                if (ta.hasValue(1)) {
                    TypedValue typedValue = new TypedValue();
                    ta.getValue(1, typedValue);
                    if (typedValue.resourceId != 0) {
                        editText.setTextColor(getResources().getColor(typedValue.resourceId));
                    } else {
                        // A literal colour string goes through convertToParsableColor before
                        // Color.parseColor, which throws IllegalArgumentException if it cannot
                        // parse the result.
                        editText.setTextColor(Color.parseColor(UtilsKt.convertToParsableColor(typedValue.string.toString())));
                    }
                }

                if (ta.hasValue(4)) {
                    TypedValue typedValue = new TypedValue();
                    ta.getValue(4, typedValue);
                    String digits = typedValue.type == TypedValue.TYPE_REFERENCE || typedValue.resourceId != 0 ? TranslationManager.getString(typedValue.resourceId) : typedValue.string.toString();
                    setDigits(digits);
                }
            } finally {
                // Recycling in finally returns the TypedArray even if one of the parsing steps
                // above throws.
                ta.recycle();
            }
        }
    }

    /**
     * Errors are shown or hidden by swapping the error text appearance, not by removing the error,
     * so the error value itself stays set.
     */
    public void showErrorView() {
        textInputLayout.setErrorTextAppearance(R.style.ErrorTextAppearanceVisible);
    }

    public void hideErrorView() {
        textInputLayout.setErrorTextAppearance(R.style.ErrorTextAppearanceHidden);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Focus given to the wrapper is handed on to the inner edit text, so keyboard and focus
        // navigation reach the field.
        if (focused) {
            editText.requestFocus();
        }
    }

    @OnClick(R.id.textInputLayout)
    void onTextInputLayoutClick() {
        // A click on the layout is forwarded as a click on the edit text, so click listeners set
        // on the inner field also fire.
        editText.performClick();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(int resId) {
        editText.setText(TranslationManager.getString(resId));
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setHint(CharSequence hint) {
        textInputLayout.setHint(hint);
    }

    public void setHint(int hint) {
        textInputLayout.setHint(TranslationManager.getString(hint));
    }

    public CharSequence getHint() {
        return textInputLayout.getHint();
    }

    public void setDigits(String digits) {
        if (digits != null) {
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
    }

    public void setError(CharSequence error) {
        // A null or empty error selects the hidden appearance and a non-empty one the visible
        // appearance; in both cases the value is then passed to the layout.
        if (!TextUtils.isEmpty(error)) {
            showErrorView();
        } else {
            hideErrorView();
        }

        textInputLayout.setError(error);
    }

    public void markError() {
        // A single space counts as a non-null error, so hasError returns true, while the hidden
        // appearance keeps the message out of sight. The result is a field flagged as invalid but
        // showing no text.
        textInputLayout.setError(" ");
        hideErrorView();
    }

    public void clearError() {
        textInputLayout.setError(null);
        hideErrorView();
    }

    public boolean hasError() {
        // Becomes false only after an error of null is set, for example through clearError.
        return textInputLayout.getError() != null ? true : false;
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // The wrapper and the inner edit text are kept in the same enabled state, so disabling the
        // wrapper also blocks typing.
        editText.setEnabled(enabled);
    }

    // DataBinding bind methods ==========================
    @BindingAdapter("textAttrChanged")
    public static void setTextAttrChanged(final TextInputEditText view, final InverseBindingListener textAttrChanged) {
        // A null listener adds nothing; each non-null call adds a further watcher that notifies
        // data binding after every edit.
        if (textAttrChanged != null) {
            view.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    textAttrChanged.onChange();
                }
            });
        }
    }

    @BindingAdapter("android:text")
    public static void setText(final TextInputEditText view, final String text) {
        // Skipping identical text prevents an endless loop, because setting text fires the
        // watcher, which reads the value back through getText. When text is null, equals returns
        // false, so the field is cleared and the cursor is placed at 0.
        if (!view.getText().toString().equals(text)) {
            view.setText(text);
            // Puts the cursor after the new text; for "abc" the selection index is 3.
            view.editText.setSelection(text == null ? 0 : text.length());
        }
    }

    @InverseBindingAdapter(attribute = "android:text", event = "textAttrChanged")
    public static String getText(final TextInputEditText view) {
        return view.getText().toString();
    }

    @BindingAdapter("error")
    public static void setError(final TextInputEditText view, final boolean error) {
        // true flags the field without a visible message (markError); false removes any error
        // (clearError).
        if (error) {
            view.markError();
        } else {
            view.clearError();
        }
    }
    // DataBinding bind methods ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
}
