/*
 * Fills one ringtone settings row from a RingtoneSetting. The constructor binds whichever of the
 * optional views the row layout contains. loadRingtoneSetting first hides every control. It then
 * turns back on only the ones that the setting's type and flags call for, so a reused row keeps
 * nothing from its previous setting. The setting field keeps the last value that was passed in.
 */
package com.renvotra.gold.Models;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

import java.util.Arrays;

import javax.annotation.Nullable;

public class RingtonesListItemViewHolder {

  @Nullable @BindView(R.id.name)
  public TextView name;

  @Nullable @BindView(R.id.details)
  public TextView details;

  @Nullable @BindView(R.id.switchBtn)
  public CheckBox switchBtn;

  @Nullable @BindView(R.id.disclosure)
  public ImageView disclosure;

  @Nullable @BindView(R.id.checkmark)
  public ImageView checkmark;

  @Nullable @BindView(R.id.separatorShort)
  public View separatorShort;

  @Nullable @BindView(R.id.separatorLong)
  public View separatorLong;

  @Nullable @BindView(R.id.contentContainer)
  public RelativeLayout contentContainer;

  @Nullable @BindView(R.id.playBtn)
  public ImageButton playBtn;

  @Nullable @BindView(R.id.switchBtn2)
  public CheckBox switchBtn2;

  @Nullable @BindView(R.id.alwaysOnLabel)
  public TextView alwaysOnLabel;

  @Nullable @BindView(R.id.switchBtnContainer)
  public ViewGroup switchBtnContainer;

  /**
   * Last setting passed to loadRingtoneSetting, stored even when it is null.
   */
  public RingtoneSetting setting;

  /**
   * Views whose ids are missing from rowView stay null, since every binding is optional.
   */
  public RingtonesListItemViewHolder(View rowView) {
    ButterKnife.bind(this, rowView);
  }

  public void loadRingtoneSetting(RingtoneSetting setting) {

    // The field is updated before the null check, so a null setting clears it but leaves the views
    // showing whatever they showed before.
    this.setting = setting;

    if (setting == null) {
      return;
    }

    if (name != null) {
      name.setText(setting.getDisplayLabel());
      // Only TYPE_BROWSE_AUDIO rows are bold, and action rows take the accent color.
      name.setTypeface(Typeface.DEFAULT,
          Arrays.asList(new Integer[]{RingtoneSetting.TYPE_BROWSE_AUDIO}).contains(setting.type) ? Typeface.BOLD : Typeface.NORMAL);
      name.setTextColor(name.getContext().getResources().getColor(setting.isAction() ? R.color.accentColor : R.color.media_files_list_item_label_color));
      // An empty label hides the name view entirely instead of leaving a blank line.
      name.setVisibility(TextUtils.isEmpty(name.getText()) ? View.GONE : View.VISIBLE);
    }

    // A row that has a details view must also carry every other control used below, since those
    // are used without null checks.
    if (details != null) {
      // Text is cleared and all controls are hidden first, so nothing from an earlier binding
      // survives.
      details.setText("");
      switchBtn.setVisibility(View.GONE);
      switchBtn2.setVisibility(View.GONE);
      disclosure.setVisibility(View.GONE);
      checkmark.setVisibility(View.GONE);
      separatorShort.setVisibility(View.GONE);
      separatorLong.setVisibility(View.GONE);
      playBtn.setVisibility(View.GONE);
      alwaysOnLabel.setVisibility(View.GONE);
      alwaysOnLabel.setText(TranslationManager.getString(R.string.always_on).toUpperCase());

      switchBtnContainer.setVisibility(View.GONE);

      int color;

      // For ringtone-selectable rows the switch reads as not muted, and for other rows it mirrors
      // boolValue.
      switchBtn.setChecked(setting.isRingtoneSelectable() ? !setting.muted : setting.boolValue);

      switchBtn2.setChecked(!setting.muted);

      switchBtn.setEnabled(true);
      switchBtn.setVisibility((setting.isBooleanEditable() || setting.isRingtoneSelectable()) ? View.VISIBLE : View.GONE);
      // Site events alarm rows cannot be switched off, so the switch gives way to the always-on
      // label.
      if(setting.type==RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM){
        switchBtn.setVisibility(View.GONE);
        alwaysOnLabel.setVisibility(View.VISIBLE);
      }

      disclosure.setVisibility(View.GONE);

      // The checkmark shows only for a selected TYPE_RINGTONE row.
      checkmark.setVisibility((Arrays.asList(new Integer[]{RingtoneSetting.TYPE_RINGTONE}).contains(setting.type) && setting.selected) ? View.VISIBLE : View.GONE);

      if (setting.isRingtoneSelectable()) {

        if (setting.ringtone != null) {
          details.setText(setting.ringtone.getDisplayTitle());
        }

        // Muted rows tint the name and the disclosure with the same color.
        color = details.getContext().getResources().getColor(setting.muted ? R.color.media_files_group_action_btn_enabled : R.color.media_files_list_item_label_color);
        name.setTextColor(color);
        disclosure.setColorFilter(color);
      }

      // The container shows when either the switch or the always-on label is visible. For example,
      // an alarm row has the switch GONE and the label VISIBLE, so the container stays VISIBLE.
      switchBtnContainer.setVisibility(switchBtn.getVisibility() == View.GONE && alwaysOnLabel.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);

    }
  }
}
