package com.renvotra.gold;

public class Area {
    public enum AlarmType { atUnknown, atFireAlarm, atAudibleAlarm, atSilentAlarm }
}
