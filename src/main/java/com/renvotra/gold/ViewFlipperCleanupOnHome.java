/*
 * Makes a ViewFlipper whose only navigation is setDisplayedChild, which picks a horizontal slide
 * direction by whether the target index is above or below the current one. Moving back to child 0
 * from another child fires an optional home listener. Depending on a flag set with the listener,
 * it fires when the incoming slide ends or at once before the switch. A second listener receives
 * every index passed to setDisplayedChild. Static factory methods build the 160 ms translate
 * animations used for the slides.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class ViewFlipperCleanupOnHome extends ViewFlipper {
        public ViewFlipperCleanupOnHome(Context context) {
                super(context);
        }

        public ViewFlipperCleanupOnHome(Context context, AttributeSet attrs) {
                super(context, attrs);
        }

        /**
         * The listener notified when the flipper returns to the first child.
         */
        private OnHomeListener mHomeListener = null;

        /**
         * The listener notified whenever a child is set as displayed.
         */

        private OnSetDisplayedChildListener mSDCListener = null;

        /**
         * Disabled: does nothing.
         */
        @Override
        public void showNext() {

        }

        /**
         * Disabled: does nothing.
         */
        @Override
        public void showPrevious() {

        }

        /**
         * Passes the view displayed at the time of the call: the outgoing view when called before
         * the switch, or child 0 when called from the animation end.
         */
        private void OnHome()
        {
                if(mHomeListener != null)
                {
                        mHomeListener.onHome(super.getCurrentView());
                }
        }

        /**
         * When true, the home listener waits for the incoming animation to end; the one-argument
         * setter turns this on.
         */
        private boolean mWaitAniDone = false;

        public void setOnHomeListener(OnHomeListener listener) {

                mWaitAniDone = true;

                mHomeListener = listener;
        }

        public void setOnHomeListener(boolean waitAniDone,OnHomeListener listener) {

                mWaitAniDone = waitAniDone;

                mHomeListener = listener;

        }

        public void setOnSetDisplayedChildListener(OnSetDisplayedChildListener listener) {

                mSDCListener = listener;
        }

        /**
         * Hook that is called when the current View needs to be switched
         * to the View the matches the whichChild parameter passed in.
         * @param whichChild the index in the view collection to display
         */
        @Override
        public void setDisplayedChild(int whichChild) {

                // The animations are set before super.setDisplayedChild, which plays them. A
                // higher index slides in from the right and a lower one from the left.
                if(whichChild > super.getDisplayedChild())
                {
                        this.setInAnimation(inFromRightAnimation());
                        this.setOutAnimation(outToLeftAnimation());
                }
                else if (whichChild < super.getDisplayedChild())
                {
                        this.setInAnimation(inFromLeftAnimation());
                        this.setOutAnimation(outToRightAnimation());
                }
                else
                {
                        //should not get here since in animation and actual movement is referenced on each
                        //other
                        Log.e("setDisplayedChild", " NOT MOVING");
                }

                // Home fires only on a real move to index 0, so asking for child 0 while it is
                // already shown does not fire it.
                if(whichChild == 0 && whichChild != super.getDisplayedChild())
                {
                        if(mWaitAniDone)
                        {
                                // A new animation object is built on each call, so this listener
                                // belongs to this one transition only.
                                getInAnimation().setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {}

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {}

                                        @Override
                                        public void onAnimationEnd(Animation animation) {

                                                OnHome();

                                        }}

                                );
                        }
                        else
                        {
                                // Runs before the switch below, so the listener receives the view
                                // still on screen.
                                OnHome();
                        }


                }

                super.setDisplayedChild(whichChild);

                // Called after the switch for every requested index, including one equal to the
                // current child.
                if(mSDCListener != null)
                {
                        mSDCListener.onSetDisplayedChild(whichChild);
                }
        }

        public static Animation upToTop() {

                // ABSOLUTE values are pixels, so the view moves 100 pixels straight up from its
                // place over mDuration.
                TranslateAnimation inFromBottom = new TranslateAnimation(
                                Animation.ABSOLUTE, 0.0f,
                                Animation.ABSOLUTE, 0.0f,
                                Animation.ABSOLUTE, 0.0f,
                                Animation.ABSOLUTE, -100.0f
                                );
                inFromBottom.setDuration(mDuration);
                inFromBottom.setInterpolator(new AccelerateInterpolator());
                return inFromBottom;
        }

        public static Animation inFromRightAnimation() {

                // Starts one parent width to the right and ends in place; the other slide
                // factories mirror this for entering from the left and for leaving.
                Animation inFromRight = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
                                );
                inFromRight.setDuration(mDuration);
                inFromRight.setInterpolator(new AccelerateInterpolator());
                return inFromRight;
        }

        /**
         * Duration in milliseconds for every animation built here.
         */
        public static final int mDuration = 160;

        public static Animation outToLeftAnimation() {

                Animation outtoLeft = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
                                );
                outtoLeft.setDuration(mDuration);
                outtoLeft.setInterpolator(new AccelerateInterpolator());
                return outtoLeft;
        }

        public static Animation inFromLeftAnimation() {

                Animation inFromRight = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
                                );
                inFromRight.setDuration(mDuration);
                inFromRight.setInterpolator(new AccelerateInterpolator());
                return inFromRight;
        }

        public static Animation outToRightAnimation() {
                Animation outtoLeft = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
                                );

                outtoLeft.setDuration(mDuration);
                outtoLeft.setInterpolator(new AccelerateInterpolator());
                return outtoLeft;
        }

}
