/*
 * Shows a read-only text field on top of a Spinner: tapping the field opens the spinner, and each
 * selection writes the item's display text into the field and reports the item to a
 * SpinnerActionListener. The items live in mSpinnerData, which is the same list the ArrayAdapter
 * shows; the adapter is created on the first setDataList call. When a listener is set, it supplies
 * each item's display text and enabled state; otherwise toString and the adapter defaults apply.
 * The hint can come from an XML attribute, either as a resource resolved through
 * TranslationManager or as a literal string.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class TextInputSpinner extends RelativeLayout {


    /**
     * Callbacks that let the owner react to selection and decide, per item, whether it can be
     * chosen and how it is shown.
     */
    public interface SpinnerActionListener {
        void onItemSelected(TextInputSpinner spinner, Object obj, int position);
        boolean isItemEnabled(TextInputSpinner spinner, Object obj, int position);
        String getSpinnerItemDisplayText(TextInputSpinner spinner, Object obj, int position);
    }

    @BindView(R.id.textInputEditText)
    public TextInputEditText editText;

    @BindView(R.id.spinner)
    public Spinner spinner;

    @BindView(R.id.arrow)
    public ImageView arrow;

    /**
     * Created lazily by initSpinner, so it stays null until the first setDataList call.
     */
    ArrayAdapter mSpinnerAdapter;

    /**
     * Passed to the ArrayAdapter in initSpinner, so clearing or filling it changes the adapter's
     * contents directly.
     */
    ArrayList mSpinnerData;

    void init(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_text_input_spinner, this);
        ButterKnife.bind(this);
        mSpinnerData = new ArrayList();

        if (attributeSet != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TextInputSpinner, 0, 0);
            try {
                // the first attribute of the styleable holds the hint
                if (styledAttributes.hasValue(0)) {
                    TypedValue ti_hint = new TypedValue();
                    styledAttributes.getValue(0, ti_hint);
                    // A reference value or a non-zero resource id is treated as a string resource;
                    // any other value is used as its literal text.
                    if (ti_hint.type == TypedValue.TYPE_REFERENCE || ti_hint.resourceId != 0) {
                        setHint(TranslationManager.getString(ti_hint.resourceId));
                    } else {
                        setHint(ti_hint.string.toString());
                    }
                }
            } finally {
                styledAttributes.recycle();
            }
        }

        // Posted so the padding is computed after layout; before the first layout pass the width
        // and the arrow position are still zero.
        editText.editText.post(new Runnable() {
            @Override
            public void run() {
                updatePadding();
            }
        });

        // The field never takes focus or opens a keyboard; it only forwards taps to the spinner.
        editText.editText.setFocusable(false);
        editText.editText.setFocusableInTouchMode(false);
        editText.editText.setInputType(EditorInfo.TYPE_NULL);
        editText.editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the spinner is GONE, taps on the field do nothing.
                if (spinner.getVisibility() != View.GONE) {
                    spinner.performClick();
                }
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                editText.setText(getItemDisplayText(mSpinnerData.get(position), position));

                if (mSpinnerActionListener != null) {
                    // The item is passed as null when the position lies outside mSpinnerData.
                    mSpinnerActionListener.onItemSelected(TextInputSpinner.this,mSpinnerData.size()>position?mSpinnerData.get(position):null,position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Posted so the initial text is set after construction; with no data, getSelectedItem
        // gives null and the field shows the listener's text or null.
        post(() -> editText.setText(getItemDisplayText(getSelectedItem(), spinner.getSelectedItemPosition())));
    }

    /**
     * Refreshing an existing adapter redraws rows with the new listener's text and enabled state,
     * so the listener can be set before or after the data.
     */
    public void setSpinnerActionListener(SpinnerActionListener listener){
        this.mSpinnerActionListener = listener;
        if(mSpinnerAdapter!=null){
            mSpinnerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener's text wins; if it returns null or no listener is set, the item's toString is
     * used, and a null item yields null.
     */
    String getItemDisplayText(Object object, int position){
        String displayText = null;
        if(mSpinnerActionListener!=null){
            displayText = mSpinnerActionListener.getSpinnerItemDisplayText(this,object,position);
        }
        if(displayText == null){
            if(object != null) {
                displayText = object.toString();
            }else displayText = null;
        }

        return displayText;
    }

    public Object getSelectedItem(){
        // The spinner reports -1 when nothing is selected; both bounds are checked, so
        // out-of-range positions return null.
        if(spinner.getSelectedItemPosition() >=0 && mSpinnerData.size() > spinner.getSelectedItemPosition()) {
            return mSpinnerData.get(spinner.getSelectedItemPosition());
        }else{
            return null;
        }
    }

    public int getSelectedPosition(){
        return spinner.getSelectedItemPosition();
    }


    /**
     * The right padding spans from the arrow's x to this view's right edge, so the text stops
     * before the arrow: a width of 400 and an arrow x of 350 give 50.
     */
    void updatePadding() {
        editText.editText.setPadding(editText.editText.getPaddingLeft(),
                editText.editText.getPaddingTop(),
                (int) ((this.getWidth() - arrow.getX())),
                editText.editText.getPaddingBottom());
    }

    void initSpinner() {
        // Rows are bound to display text rather than the raw objects, so the field and the list
        // show the same strings.
        mSpinnerAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, mSpinnerData) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused; otherwise a new one is inflated from the platform's
                // dropdown item layout.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                }

                Object str = mSpinnerData.get(position);
                if (convertView instanceof TextView) {
                    ((TextView) convertView).setText(getItemDisplayText(str,position));
                }

                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {

                // With a listener, it alone decides whether a row can be chosen; without one, the
                // ArrayAdapter default applies.
                if(mSpinnerActionListener!=null){
                    return mSpinnerActionListener.isItemEnabled(TextInputSpinner.this,mSpinnerData.size()>position?mSpinnerData.get(position):null, position);
                }

                return super.isEnabled(position);
            }

            @Override
            public Object getItem(int position) {

                Object spinnerItem = mSpinnerData.get(position);
                    // Returns the display text instead of the stored object, so any code that
                    // reads items through the adapter gets strings.
                    return getItemDisplayText(spinnerItem, position);

            }
        };

        spinner.setAdapter(mSpinnerAdapter);
    }

    public void setHint(CharSequence text) {
        editText.setHint(text);
    }

    public void setHint(int resId) {
        editText.setHint(TranslationManager.getString(resId));
    }

    public CharSequence getHint() {
        return editText.getHint();
    }

    /**
     * Creates the adapter on the first call; a null list leaves the spinner empty.
     */
    public void setDataList(List list) {
        if (mSpinnerAdapter == null)
            initSpinner();

        mSpinnerData.clear();

        if (list != null)
            mSpinnerData.addAll(list);

        // The list is changed in place, so the adapter must be notified to redraw.
        mSpinnerAdapter.notifyDataSetChanged();
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(int resId) {
        editText.setText(resId);
    }

    public void setError(CharSequence error) {
        editText.setError(error);
    }

    public void markError() {
        editText.markError();
    }

    public void clearError() {
        editText.clearError();
    }

    /**
     * Only the XML-inflation constructor exists; init inflates and binds the child views before
     * anything else uses them.
     */
    public TextInputSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also enables or disables the inner text field, which is what receives taps.
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    /**
     * Null until setSpinnerActionListener is called; every read checks it and falls back to
     * defaults.
     */
    SpinnerActionListener mSpinnerActionListener;
}
