/*
 * Declares the operations a panel implementation offers: user read, write and delete, arming, zone
 * bypass, PGM control and timers, labels, alarm memory and panic, plus counts and capability
 * queries named supports. Most commands report their outcome through success and failure
 * TAction<String> callbacks passed as arrays; setZoneAssignmentAndTimer and setPgmTimer take
 * single actions, and setSystemArmingLevel takes none. processRead is the entry point for an
 * incoming message given by id and body.
 */
package com.renvotra.gold.Interfaces;

import com.renvotra.gold.PNPanel;
import com.renvotra.gold.Zone;

/**
 * An interface which represent panels ( IP150, PCS )
 */
public interface IPanel {

    void getUsersFromPanel(TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    void getUsersProgramListFromPanel(TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    void sendUserDataToPanel(int currentUser, final String userData, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    void deleteUserFromPanel(int currentUser, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean sendPanicType(PNPanel.PanelPanicType panicType, int indexInRecyclerView, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    /**
     * Takes a message id and its raw body, with no callbacks and no return value.
     */
    void processRead(short messageId, byte[] body);

    boolean supportZoneAssignment();

    boolean canSetSystemArmingLevel();

    int zoneCount();

    int areaCount();

    int pgmCount();

    /**
     * Two overloads differ only in how the state is given: an int here, a byte array below.
     */
    boolean setPgm(int index, int state, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean setPgm(int index, byte[] state, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    /**
     * Takes indices and states as two separate int arrays.
     */
    boolean setPgmMulti(int[] index, int[] state, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    /**
     * Unlike setAreaArmingLevel, this takes no callbacks, so its only result is the returned
     * boolean.
     */
    boolean setSystemArmingLevel(PNPanel.AreaAction setType);

    boolean setAreaArmingLevel(int areaId, PNPanel.AreaAction setType, boolean forceArm, boolean bypassArm, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean setAreaArmingLevelAll(PNPanel.AreaAction setType, boolean forceArm, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean setZoneBypass(final Zone[] zones, final boolean isToBypass, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    /**
     * New labels are passed as raw bytes, not as a String, in this and the other label setters.
     */
    boolean setZoneLabel(int zoneInternalIndex, byte[] newLabel, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    /**
     * Takes single callbacks rather than arrays, unlike most commands here.
     */
    boolean setZoneAssignmentAndTimer(final int zoneInternalIndex, final int pgmInternalIndex, final boolean isToAssociate, final int timer, final boolean isHours, TAction<String> callbackAfterActionSuccessAction, TAction<String> callbackAfterActionFailedAction);

    /**
     * The only method here declared to throw a checked exception.
     */
    boolean setPgmTimer(final int index, boolean isOutputMode, final int timer, final boolean isHours, TAction<String> callbackAfterActionSuccessAction, TAction<String> callbackAfterActionFailedAction) throws Exception;

    boolean setAccessLabel(int accessInternalIndex, byte[] newLabel, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean setAreaLabel(int areaInternalIndex, byte[] newLabel, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean setUserLabel(int userInternalIndex, byte[] newLabel, TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean clearAlarmInMemory(TAction<String>[] callbackAfterActionSuccessAction, TAction<String>[] callbackAfterActionFailedAction);

    boolean supportsClearAlarmInMemory();

    int getPgmZoneAssignmentFromEepromAddress(int pgmIndex);

    int getPgmZoneAssignmentFailDelay(int pgmIndex);

    int doorCount();

    boolean supportsByPassAll();

    boolean supportsActionCommands();

    boolean supportsPgmTimers();

    boolean supportsPgmTimerHours();

    boolean supportsPanic();

    boolean supportsFuturePanic();

    int moduleCount();

    int usersCount();
}
