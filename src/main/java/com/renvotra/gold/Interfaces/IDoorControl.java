package com.renvotra.gold.Interfaces;

import com.renvotra.gold.DoorModel;

/**
 * A class which represent all the methods that relevant to the Door Control functions
 */
public interface IDoorControl {

    /**
     * Each door command takes an array of doors, a flag for the long form of the command, and
     * arrays of success and failure callbacks.
     */
    boolean lockDoor(DoorModel[] zones, boolean isLongCommand, TAction<String>[] callbackAfterCommandSuccessAction, TAction<String>[] callbackAfterCommandFailedAction);

    boolean unlockDoorPresetTime(DoorModel[] zones, boolean isLongCommand, TAction<String>[] callbackAfterCommandSuccessAction, TAction<String>[] callbackAfterCommandFailedAction);

    boolean unlockDoorSteady(DoorModel[] zones, boolean isLongCommand, TAction<String>[] callbackAfterCommandSuccessAction, TAction<String>[] callbackAfterCommandFailedAction);
}
