package com.renvotra.gold;

/**
 * This is a triggering class to use the Data-Binding library.
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {}
