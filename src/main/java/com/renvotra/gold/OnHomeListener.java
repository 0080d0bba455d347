/*
 * Callback contract with one method receiving the View it concerns.
 */
package com.renvotra.gold;

import android.view.View;

interface OnHomeListener 
{
	void onHome(View view);
}
