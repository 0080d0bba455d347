/*
 * Shows the panel's enabled doors that the user may access, as a sorted list. Each row has an open
 * button and an unlock/lock button. Every notifyDataSetChanged rebuilds the door list from the
 * panel. getView then picks icons, text and animations from each door's state, unlock type and
 * wait timer. Each row button carries its door as a view tag. Clicks send open, unlock or lock
 * requests through the panel's IDoorControl interface, and unlock requests wait for a confirmation
 * dialog; the list then refreshes. When a timed unlock gets a non-empty reply, the door is reset
 * and an access-denied dialog is shown on the main thread.
 */
package com.renvotra.gold.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotra.gold.Dialogs.SimpleDialog;
import com.renvotra.gold.DoorModel;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Interfaces.IDoorControl;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.PNNeware;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.ViewFlipperCleanupOnHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class DoorListUnlockAdapter extends BaseAdapter {
    /**
     * Bit flags for the view mask. FILT_ALL combines all three (1 | 2 | 4 = 7) and is the starting
     * mask.
     */
    public static int FILT_OPEN = 1, FILT_CLOSED = 2, FILT_UNLOCKED = 4, FILT_ALL = FILT_OPEN | FILT_CLOSED | FILT_UNLOCKED;
    /**
     * Enabled doors that the user may access, in source order. The list is cleared and refilled in
     * place on each refresh.
     */
    private final CopyOnWriteArrayList<DoorModel> listBase;
    private int filter_mask = FILT_ALL;
    /**
     * Sorted copy of listBase that the adapter methods read. It is replaced by a new list on every
     * rebuild and is null only until the constructor's first build.
     */
    private CopyOnWriteArrayList<DoorModel> listDisplay;
    private final int mResource;
    private final LayoutInflater mInflater;
    private final ViewFlipperCleanupOnHome vfUnlockFlipperNavigatorWidgit;
    /**
     * Source of the door list on refresh: notifyDataSetChanged reads module._panel.doors(), so
     * both must be non-null whenever it runs.
     */
    private PNNeware module;
    Context mContext;

    public DoorListUnlockAdapter(Context context, int textViewResourceId, CopyOnWriteArrayList<DoorModel> objects, ViewFlipperCleanupOnHome vfUnlockFlipperNavigatorWidgit, PNNeware module) {
        super();
        mContext = context;
        mResource = textViewResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.vfUnlockFlipperNavigatorWidgit = vfUnlockFlipperNavigatorWidgit;
        listBase = new CopyOnWriteArrayList<>();
        this.module = module;
        // Only the constructor uses the passed list; every later refresh pulls the doors from the
        // panel instead.
        for (DoorModel w : objects) {
            if (w.isEnabled() && w.isAccessibleForUser()) {
                listBase.add(w);
            }
        }
        buildDisplayList();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds from the panel before the base class tells the list to redraw, so each redraw
        // binds the current door objects in their current order.
        listBase.clear();
        for (DoorModel w : module._panel.doors()) {
            if (w.isEnabled() && w.isAccessibleForUser()) {
                listBase.add(w);
            }
        }
        buildDisplayList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards the window before the first build, while listDisplay is still null.
        return listDisplay == null ? 0 : listDisplay.size();
    }

    @Override
    public Object getItem(int position) {
        if ((listDisplay == null) || (listDisplay.size() == 0)) {
            return null;
        }
        // Throws for a position outside 0..getCount()-1, while an empty list returns null instead.
        return listDisplay.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the sort order changes.
        return position;
    }

    /**
     * Copies listBase into a plain ArrayList, sorts it by DoorModel's natural ordering, then
     * copies the result into a fresh CopyOnWriteArrayList. Returns false only when listBase is
     * null.
     */
    private boolean buildDisplayList() {
        if (listBase == null) return false;
        listDisplay = new CopyOnWriteArrayList<DoorModel>();
        // Sort
        ArrayList<DoorModel> Sorted = new ArrayList<>();
        for (DoorModel mw : listBase) {
            Sorted.add(mw);
        }
        // The order comes from DoorModel's compareTo, which Collections.sort requires the element
        // type to provide.
        Collections.sort(Sorted);
        for (DoorModel mw : Sorted) {
            listDisplay.add(mw);
        }

        return true;
    }

    /**
     * Stores the new mask and rebuilds the list. If the rebuild succeeds, it triggers a full
     * refresh from the panel. The stored mask is returned and can be read back through
     * getViewType.
     */
    public int setViewType(int new_filter_mask) {
        filter_mask = new_filter_mask;
        if (buildDisplayList()) {
            notifyDataSetChanged();
        }
        return filter_mask;
    }

    public int getViewType() {
        return filter_mask;
    }

    /**
     * Clears the background before loading the animation resource, so the drawable is reloaded
     * from that resource. The resource must be an animation-list, because the background is cast
     * to AnimationDrawable. If the freshly loaded drawable is not running it is started; otherwise
     * the view falls back to defaultResID and the animation is stopped.
     */
    final void startViewAnimation(ImageView v, int animationResID, int defaultResID) {
        v.clearAnimation();
        v.setBackgroundResource(0);
        v.setBackgroundResource(animationResID);
        AnimationDrawable frameAnimation =
                (AnimationDrawable) v.getBackground();
        if (!frameAnimation.isRunning()) {
            frameAnimation.start();
        }
        else
        {
            v.setBackgroundResource(defaultResID);
            frameAnimation.stop();
        }
    }

    final void stopViewAnimation(ImageView v) {
        // Does nothing unless the background is a frame animation, so static icons are left alone.
        // Otherwise it stops the animation and clears the background, and the caller sets the next
        // icon.
        if (v.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) v.getBackground();
            if (frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
            v.clearAnimation();
            v.setBackgroundResource(0);
        }
    }

    private void startRotateAnimation(ImageView animationImageView, int animationResID) {
        // Returning when an animation is already attached stops repeated binds of a loading row
        // from restarting the spin.
        if ((animationImageView == null) || (animationImageView.getAnimation() != null))
            return;
        animationImageView.setBackgroundResource(animationResID);
        // Set up the rotation animation.

        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Spins a full turn around the view's centre every 1500 ms at constant speed, repeating
        // until stopRotateAnimation clears it.
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1500);
        animationImageView.setVisibility(View.VISIBLE);
        animationImageView.startAnimation(rotate);
    }

    private void stopRotateAnimation(ImageView animationImageView) {
        if (animationImageView != null) {
            // Both detaching and clearing are needed so that the next startRotateAnimation sees
            // getAnimation() as null and can start again.
            animationImageView.setAnimation(null);
            animationImageView.clearAnimation();
            animationImageView.setBackgroundResource(0);
            // INVISIBLE rather than GONE keeps the row layout from shifting when the spinner
            // stops.
            animationImageView.setVisibility(View.INVISIBLE);
        }
    }

    // --- Custom Dialog View ----------------------------------------------------

    private void showCustomDialog(Dialog dialog, CharSequence title, CharSequence message,
                                  CharSequence okBtnTitle , CharSequence cancelBtnTitle,
                                  final View.OnClickListener okBtnClickListener,
                                  final View.OnClickListener cancelBtnClickListener){

        // Fills doors_custom_dialog with the title, the message and two labelled buttons, then
        // shows it. A null dialog is ignored.
        if (dialog == null) return;

        // The no-title feature must be requested before setContentView, because Android rejects
        // window features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.doors_custom_dialog);

        TextView titleTextView = dialog.findViewById(R.id.title);
        titleTextView.setText(title);

        TextView messageTextView = dialog.findViewById(R.id.message);
        messageTextView.setText(message);

        Button okButton = dialog.findViewById(R.id.dlgOkButton);
        okButton.setText(okBtnTitle);
        // Neither button closes the dialog here; the passed listeners must dismiss it themselves.
        okButton.setOnClickListener(okBtnClickListener);


        Button cancelButton = dialog.findViewById(R.id.dlgCancelButton);
        cancelButton.setText(cancelBtnTitle);
        cancelButton.setOnClickListener(cancelBtnClickListener);

        dialog.show();
    }
    //---------------------------------------------------------------------------

    private View.OnClickListener doorOpenButtonOnClickListener(final DoorListUnlockAdapter.ViewHolder holder) {
        // Each row holder gets its own listener, because the refusal path must reset that row's
        // open icon and label. The door comes from the tag that getView sets on each bind, so it
        // follows the row when the view is recycled.
        return new View.OnClickListener() {
        //----------------------------------------------------------------------------------
        @Override
        public void onClick(final View v) {
            final DoorModel door = (DoorModel) v.getTag();
            // Only a door in state 2, which getView draws with the red open icon, can be opened.
            // Other clicks do nothing, not even a refresh.
            if (door.state() != 2) return;
            // The opening animation starts at once, before the panel replies.
            startViewAnimation(holder.openDoor, R.drawable.door_open_animation, R.drawable.door_open_red);
            CopyOnWriteArrayList<DoorModel> doorList = new CopyOnWriteArrayList<DoorModel>();
            doorList.add(door);
            // The panel API takes an array, so the single door is wrapped in a one-element array.
            final DoorModel[] doorArray = doorList.toArray(new DoorModel[doorList.size()]);
            // The request carries one callback, and the reply string it receives decides whether
            // the door is reset.
            if (door.panel() instanceof IDoorControl) {
                Log.d("Unlock door (time)" + door.getLabel(), "");
                ((IDoorControl) door.panel()).unlockDoorPresetTime(doorArray, true, null,
                        new TAction[] {
                                new TAction<String>() {
                                    @Override
                                    public void execute(final String param) {
                                        // A non-empty reply means the door was refused (out of schedule)
                                        if (!param.isEmpty()) {
                                            // Puts the door back to state 2 with its wait timer
                                            // and retry count at zero. The next bind then shows it
                                            // closed with the plain unlock button rather than a
                                            // spinner.
                                            for (DoorModel door : doorArray) {
                                                door.state(2);
                                                door.waitStateTimer(0);
                                                door.waitStateRetryCount(0);
                                            }

                                            // The view changes and the dialog are posted to the
                                            // main looper, since Android allows view updates only
                                            // on the main thread.
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            mainHandler.post(() -> {
                                                // Stops the opening animation and restores the red
                                                // open icon and the OPEN label on this row.
                                                stopViewAnimation(holder.openDoor);

                                                holder.openDoorText.setText(TranslationManager.getString(R.string.OPEN));
                                                holder.openDoor.setBackgroundResource(R.drawable.door_open_red);

                                                new SimpleDialog(mContext)
                                                        .setDialogTitle(TranslationManager.getString(R.string.access_denied))
                                                        .setDialogMessage(TranslationManager.getString(R.string.out_of_schedule))
                                                        .setOnActionListener(new SimpleDialog.OnActionListener() {
                                                            @Override
                                                            public void onShow(SimpleDialog dialog) {
                                                                // Only the OK button stays visible; the negative and
                                                                // neutral buttons are hidden.
                                                                dialog.getPositiveButton().setText(TranslationManager.getString(R.string.OK));
                                                                dialog.getNegativeButton().setVisibility(View.GONE);
                                                                dialog.getNeutralButton().setVisibility(View.GONE);
                                                            }

                                                            @Override
                                                            public void onViewClick(SimpleDialog dialog, View view) {
                                                            }
                                                        }).show();
                                            });
                                        }
                                    }
                                }
        });
        }
        // Runs right after the request is sent, whether or not the panel supports IDoorControl, so
        // the list rebuilds from the panel before any reply arrives.
        notifyDataSetChanged();
        //----------------------------------------------------------------------------------
        }
        };
    }

    /**
     * A single listener is shared by every row, and the target door is read from the clicked
     * view's tag. A door in state 2, or one unlocked with a timer, gets a confirmation dialog
     * before unlockDoorSteady. Any other door is locked at once without asking.
     */
    private View.OnClickListener doorUnlockButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        final DoorModel door = (DoorModel) v.getTag();
        final CopyOnWriteArrayList<DoorModel> doorList = new CopyOnWriteArrayList<DoorModel>();
        doorList.add(door);
        final DoorModel[] doorArray = doorList.toArray(new DoorModel[doorList.size()]);
        if (door.panel() instanceof IDoorControl) {
            // State 2 is the state that getView draws with the UNLOCK label.
            if (door.state() == 2) {
                Log.d("Unlock door (steady)"+door.getLabel(),"");
                mContext.getResources();

                // Show a dialog
                CharSequence title = UtilsKt.stringFormat("%s %s.", TranslationManager.getString(R.string.Unlock), door.getLabel());
                final Dialog dialog = new Dialog(mContext);
                showCustomDialog(  dialog, title ,
                        TranslationManager.getString(R.string.AreYouSure),
                        TranslationManager.getString(R.string.YES),
                        TranslationManager.getString(R.string.Cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Execute Action - start Unlock;
                                ((IDoorControl) door.panel()).unlockDoorSteady(doorArray, true, null, null);
                                // Refreshes so the row picks up the door's new state before the
                                // dialog closes.
                                notifyDataSetChanged();
                                // Dismiss dialog
                                dialog.dismiss();
                            }
                        },
                new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        dialog.dismiss();
                        }
                });
            } else if (door.unlockType() == DoorModel.DoorUnlockType.doorUnlockedTimed) {
                // A timed unlock is turned into a steady unlock, with the same confirmation as a
                // closed door.
                Log.d("Unlock door (steady)"+door.getLabel(),"");
                mContext.getResources();

                // Show a dialog
                CharSequence title = UtilsKt.stringFormat("%s %s.", TranslationManager.getString(R.string.Unlock), door.getLabel());
                final Dialog dialog = new Dialog(mContext);
                showCustomDialog(  dialog, title ,
                        TranslationManager.getString(R.string.AreYouSure),
                        TranslationManager.getString(R.string.YES),
                        TranslationManager.getString(R.string.Cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Execute Action - start Unlock;
                                ((IDoorControl) door.panel()).unlockDoorSteady(doorArray, true, null, null);
                                notifyDataSetChanged();
                                // Dismiss dialog
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            } else {
                // The door is neither in state 2 nor timed-unlocked, so the button shows LOCK and
                // the request goes out without a dialog.
                Log.d("Lock door" + door.getLabel(), "");
                ((IDoorControl) door.panel()).lockDoor(doorArray, true, null, null);
            }
        }

        // Runs right after the confirmation dialog opens, before the user answers. A confirmed
        // unlock refreshes again.
        notifyDataSetChanged();
        }
    };

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so any recycled convertView carries a ViewHolder tag
        // that getView can cast.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Caches a row's views in the row's tag, so binds don't search the layout again.
     */
    static class ViewHolder {
        protected ImageView openDoor;
        protected TextView doorName;
        protected ImageView unlockDoor;
        protected TextView unlockDoorText;
        protected TextView openDoorText;
        protected ImageView unlockDoorLoading;

    }

    /**
     * provides the view for an item in the list.  Think of the item like a row in the list
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binds one door to a row in three cases. State 2 shows the red open icon and UNLOCK. A
        // timed unlock shows UNLOCK and runs the open animation. Anything else shows the gray open
        // icon and LOCK. In the first and last cases, a positive wait timer swaps the button for
        // the spinner.
        final DoorListUnlockAdapter.ViewHolder holder;
        // Listeners and unlock-button visibility are set only when a row is first inflated.
        // Recycled rows keep them and have only their data rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            holder = new DoorListUnlockAdapter.ViewHolder();
            // door name
            holder.doorName = (TextView) convertView.findViewById(R.id.tvDoorName_for_unlock);
            //door open button
            holder.openDoor = (ImageView) convertView.findViewById(R.id.doorOpenButton);
            holder.openDoor.setOnClickListener(doorOpenButtonOnClickListener(holder));
            // door lock/unlock button
            holder.unlockDoor = (ImageView)convertView.findViewById(R.id.doorUnlockButton);
            holder.unlockDoor.setOnClickListener(doorUnlockButtonOnClickListener);

            holder.openDoorText = (TextView)convertView.findViewById(R.id.doorOpenButtonText);
            holder.unlockDoorText = (TextView)convertView.findViewById(R.id.doorUnlockButtonText);

            holder.unlockDoorLoading = (ImageView)convertView.findViewById(R.id.doorUnlockLoading);

            // Hide the door button according to if panel if supported
            boolean panelSupported = checkIfPanelSupported(module);
            // The unlock button shows when the panel fails checkIfPanelSupported, or for a master
            // user. Example: a panel at version 7 revision 12 with a non-master user hides it,
            // while version 6 shows it to everyone.
            boolean displayDoorUnlockBtn = !panelSupported || InsightBaseActivity.isMasterUserForAccess();

            displayOrHideUnlockBtn(holder, displayDoorUnlockBtn);

            // On row click activity
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping the body of a row flips the navigator back to its first child.
                    vfUnlockFlipperNavigatorWidgit.setDisplayedChild(0);
                }
            });
            convertView.setTag(holder);
        }
        else {
            holder = (DoorListUnlockAdapter.ViewHolder) convertView.getTag();
        }
        // The cast has no null check, so the position must be within getCount().
        DoorModel door = (DoorModel) getItem(position);

        // Rows are numbered from the door's index, not from the row position: index 0 labelled
        // "Front" shows "1. Front".
        String doorName = UtilsKt.stringFormat("%d. %s", (door.index()+1), door.getLabel() );
        holder.doorName.setText(doorName);
        // Set the Tag for Handlers. Tag stores associated door
        holder.openDoor.setTag(door);
        holder.unlockDoor.setTag(door);



        holder.openDoorText.setText(TranslationManager.getString(R.string.OPEN));
        if (door.state() == 2) {
            // LOGIC REGION FOR CLOSED DOOR
            holder.openDoor.setBackgroundResource(R.drawable.door_open_red);


            // A positive wait timer shows the spinner in place of the unlock icon and clears its
            // label.
            if(door.waitStateTimer() > 0) {
                startRotateAnimation(holder.unlockDoorLoading, R.drawable.loading_icon);
                holder.unlockDoor.setBackgroundResource(0);
                holder.unlockDoorText.setText("");
            }
            else
            {
                stopRotateAnimation(holder.unlockDoorLoading);
                holder.unlockDoor.setBackgroundResource(R.drawable.door_unlock_btn);
                holder.unlockDoorText.setText(TranslationManager.getString(R.string.UNLOCK));
            }
        }

        else if (door.unlockType() == DoorModel.DoorUnlockType.doorUnlockedTimed) {
            // LOGIC REGION FOR OPEN DOOR
            stopRotateAnimation(holder.unlockDoorLoading);
            holder.unlockDoor.setBackgroundResource(R.drawable.door_unlock_btn);
            holder.unlockDoorText.setText(TranslationManager.getString(R.string.UNLOCK));
            // startViewAnimation toggles. It starts the frames unless the freshly loaded drawable
            // already reports running, in which case it shows the red icon instead.
            startViewAnimation(holder.openDoor, R.drawable.door_open_animation, R.drawable.door_open_red);


        }

            else
        {
            // LOGIC REGION FOR UNLOCKED DOOR
            stopViewAnimation(holder.openDoor);
            holder.openDoor.setBackgroundResource(R.drawable.door_open_gray);
            // Same wait-timer rule as the state 2 case, except that the idle button is LOCK.
            if(door.waitStateTimer() > 0) {
                startRotateAnimation(holder.unlockDoorLoading, R.drawable.loading_icon);
                holder.unlockDoor.setBackgroundResource(0);
                holder.unlockDoorText.setText("");
            }
            else
            {
                stopRotateAnimation(holder.unlockDoorLoading);
                holder.unlockDoor.setBackgroundResource(R.drawable.door_lock_btn);
                holder.unlockDoorText.setText(TranslationManager.getString(R.string.LOCK));
            }

        }
        return convertView;
    }


    private void displayOrHideUnlockBtn(ViewHolder holder, boolean displayDoorUnlockBtn)
    {
        // INVISIBLE keeps each row's layout the same whether or not the buttons are shown.
        holder.unlockDoor.setVisibility(displayDoorUnlockBtn ?  View.VISIBLE : View.INVISIBLE );
        holder.unlockDoorLoading.setVisibility(displayDoorUnlockBtn ?  View.VISIBLE : View.INVISIBLE );
        holder.unlockDoorText.setVisibility(displayDoorUnlockBtn ?  View.VISIBLE : View.INVISIBLE );
    }

    private static boolean checkIfPanelSupported(PNNeware module)
    {
        boolean panelSupported = false;

        // True for panel software above version 7, or for version 7 from revision 10 up. Examples:
        // 7.9 gives false, 7.10 gives true, 8.0 gives true. A null module or panel gives false.
        if(module != null && module._panel != null && (module._panel._swVer > 7 || (module._panel._swVer == 7 && module._panel._swRev >= 10)))
            panelSupported = true;

        return panelSupported;
    }
}
