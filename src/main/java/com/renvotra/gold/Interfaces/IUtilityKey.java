/*
 * Declares a utility key count and a pulse command on a Pgm that reports through success and
 * failure callback arrays.
 */
package com.renvotra.gold.Interfaces;

import com.renvotra.gold.Pgm;

public interface IUtilityKey {

    int utilityKeyCount();

    boolean pulseUtilityKey(Pgm pgm, TAction<String>[] callbackAfterCommandSuccessAction, TAction<String>[] callbackAfterCommandFailedAction);
}
