/*
 * Shows a one-button info dialog. By default it inflates a text-and-button layout and fills the
 * text and button label from setText and setButtonText; a view passed to setToShow replaces that
 * layout entirely. The setters must run before the dialog builds its view, because onCreateView is
 * the only place that reads them. The button dismisses the dialog, and whenDone runs on every
 * pause of the fragment.
 */
package com.renvotra.gold.Dialogs;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvotra.gold.R;

public class InfoDialogFragment extends DialogFragment {
	private String text;
	private View toShow = null;
	private String buttonText;
	private Runnable whenDone = null;
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InfoDialogFragment.this.getDialog().dismiss();
		}
	};

    public InfoDialogFragment() {
    }

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}


	public void setWhenDone(Runnable whenDone) {
		this.whenDone = whenDone;
	}
	public void setToShow(View toShow) {
		this.toShow = toShow;
	}

	public View.OnClickListener getOnClick() {
		return onClick;
	}
	@Override
	public void onPause(){
		super.onPause();
		// This runs on each onPause, not only on dismissal, so the callback can fire more than
		// once for one dialog.
		if (whenDone != null)
			whenDone.run();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A supplied view is returned as is, so the text, button label and dismiss listener are
		// never applied to it.
		if (toShow == null) {
			View view = inflater.inflate(R.layout.info_layout, container);
			// Window features have to be requested before content is set, so this call runs before
			// the view is returned.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			if (text != null)
				((TextView) (view.findViewById(R.id.textView))).setText(text);
			view.findViewById(R.id.imageButton).setOnClickListener(onClick);
			if (buttonText != null) {
				((Button) (view.findViewById(R.id.imageButton)))
				.setText(buttonText);
			}
			return view;
		} else {
			return toShow;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// close the dialog
		InfoDialogFragment.this.dismiss();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
