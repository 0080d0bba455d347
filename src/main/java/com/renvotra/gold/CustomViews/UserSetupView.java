/*
 * Inflates a layout showing a user's name and email plus four image buttons, and keeps references
 * to these child views for later updates. loadUser fills the two text fields with fixed text.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotra.gold.R;

public class UserSetupView extends LinearLayout {

    Context mContext;

    /**
     * init needs mContext, so the context is stored before init is called.
     */
    public UserSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        init();

    }

    /**
     * The lookups find children of the layout just inflated into this view, so inflation must come
     * first.
     */
    void init() {

        LayoutInflater.from(mContext).inflate(R.layout.view_user_setup, this);

        mName = (TextView) findViewById(R.id.name);
        mEmail = (TextView) findViewById(R.id.email);

        mEditBtn = (ImageButton) findViewById(R.id.editBtn);
        mVodBtn = (ImageButton) findViewById(R.id.vodBtn);
        mEmailBtn = (ImageButton) findViewById(R.id.emailBtn);
        mPushBtn = (ImageButton) findViewById(R.id.pushBtn);

    }

    /**
     * Writes fixed strings into the name and email fields; it needs init to have run so both
     * fields are bound.
     */
    public void loadUser() {
        mName.setText("User");
        mEmail.setText("user@company.example");
    }

    TextView mName;
    TextView mEmail;
    ImageButton mEditBtn;
    ImageButton mVodBtn;
    ImageButton mEmailBtn;
    ImageButton mPushBtn;

    public void onPushBtnClick() {

    }

    public void onEmailBtnClick() {

    }

    public void onVodBtnClick() {

    }

    public void onEditBtnClick() {

    }
}
