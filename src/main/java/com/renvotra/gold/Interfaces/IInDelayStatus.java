/*
 * Declares boolean queries about entry, exit, special exit and disarm delay states.
 */
package com.renvotra.gold.Interfaces;

public interface IInDelayStatus {

    boolean inEntryDelay();

    boolean inExitDelay();

    boolean inSpecialExitDelay();

    boolean wasInExitDelay();

    boolean inDisarmDelay();

    boolean wasInDisarmDelay();
}
