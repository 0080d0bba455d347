/*
 * Compound switch made of an on label, an off label and a checkbox, with the labels filled from
 * translated strings. Text given in the layout's XML attributes can replace those labels, either
 * as a resource to translate or as literal text. Checked, enabled and focus state are all handled
 * by the inner checkbox, so callers read and set the switch through it.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvotra.gold.Managers.TranslationManager;

import ir.mahdi.mzip.R;

public class OnOffSwitch extends RelativeLayout {


    @BindView(com.renvotra.gold.R.id.labelOn)
    public TextView labelOn;

    @BindView(com.renvotra.gold.R.id.labelOff)
    public TextView labelOff;

    @BindView(R.id.checkbox)
    public CheckBox checkbox;

    public OnOffSwitch( Context context, AttributeSet attrs ){
        super( context, attrs );
        init( context, attrs );
    }

    void init( Context context, AttributeSet attrs ) {
        LayoutInflater.from( context ).inflate( com.renvotra.gold.R.layout.view_on_off_switch, this );

        // Binding must come after inflation, because the bound ids exist only once the layout has
        // been added to this view.
        ButterKnife.bind( this );

        // Translated defaults are set first, so any label left out in XML keeps them.
        labelOn.setText( TranslationManager.getString(com.renvotra.gold.R.string.check_box_on ) );
        labelOff.setText( TranslationManager.getString( com.renvotra.gold.R.string.check_box_off ) );

        if ( attrs != null ) {
            // Styleable: index 0 is the "off" label, index 1 the "on" label.
            TypedArray values = context.getTheme().obtainStyledAttributes(attrs, com.renvotra.gold.R.styleable.OnOffSwitch, 0, 0 );
            try {
                if ( values.hasValue( 0 ) ) {
                    TypedValue tv = new TypedValue();

                    values.getValue( 0, tv );

                    // A reference, or any value that carries a resource id, is looked up through
                    // TranslationManager; anything else is used as literal text.
                    if ( tv.type == TypedValue.TYPE_REFERENCE || tv.resourceId != 0 ) {
                        labelOff.setText( TranslationManager.getString( tv.resourceId ) );
                    }
                    else {
                        labelOff.setText( tv.string.toString() );
                    }
                }
                if ( values.hasValue( 1 ) ) {
                    TypedValue tv = new TypedValue();

                    values.getValue( 1, tv );

                    if ( tv.type == TypedValue.TYPE_REFERENCE || tv.resourceId != 0 ) {
                        labelOn.setText(TranslationManager.getString(tv.resourceId));
                    }
                    else {
                        labelOn.setText( tv.string.toString() );
                    }
                }
            } finally {
                // The TypedArray is recycled in finally so it is returned even if reading a value
                // throws.
                values.recycle();
            }
        }
    }

    public void setOnCheckChangeListener( CompoundButton.OnCheckedChangeListener listener ){
        checkbox.setOnCheckedChangeListener( listener );
    }

    public void setClickListener( View.OnClickListener listener ){ checkbox.setOnClickListener( listener ); }

    public boolean isChecked() {
        return checkbox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkbox.setChecked( checked );
    }

    /**
     * Only the checkbox is enabled or disabled; super is not called, so the layout's own enabled
     * flag does not change.
     */
    @Override
    public void setEnabled( boolean enable ) { checkbox.setEnabled( enable ); }

    @Override
    public void setFocusable( boolean focusable ) {
        // Both flags are set together, so touch mode follows the same focus setting.
        checkbox.setFocusable( focusable );
        checkbox.setFocusableInTouchMode( focusable );
    }
}
