/*
 * Callback contract with one method receiving an int position.
 */
package com.renvotra.gold;

interface OnSetDisplayedChildListener {

	void onSetDisplayedChild(int position);
	
}
