/*
 * Assigns a fixed integer id to each of 43 named properties, from _all at 0 through wan2 at 42,
 * numbered consecutively in alphabetical order of the names, so code elsewhere can refer to a
 * property by a compact int instead of a string.
 */
package com.renvotra.gold;

public class BR {
  /**
   * _all holds 0, and the named properties run upward from 1.
   */
  public static final int _all = 0;
  public static final int accountLabel = 1;
  public static final int accountList = 2;
  public static final int areaList = 3;
  public static final int armDisarmAlarmEvent = 4;
  public static final int checked = 5;
  public static final int delegate = 6;
  public static final int disablePolling = 7;
  public static final int email = 8;
  public static final int gateway = 9;
  public static final int hasAdd = 10;
  public static final int inputText = 11;
  public static final int ioEvent = 12;
  public static final int ipAddress = 13;
  public static final int isDHCP = 14;
  public static final int isMgSp = 15;
  public static final int isSwanSite = 16;
  public static final int item = 17;
  /**
   * Because the order is alphabetical, the numbered item ids follow item directly, giving item
   * through item4 the run 17 to 21.
   */
  public static final int item1 = 18;
  public static final int item2 = 19;
  public static final int item3 = 20;
  public static final int item4 = 21;
  public static final int localIp = 22;
  public static final int localPort = 23;
  public static final int optionList = 24;
  public static final int outgoingServer = 25;
  public static final int panelSerial = 26;
  public static final int password = 27;
  public static final int passwordError = 28;
  public static final int port = 29;
  public static final int primaryDns = 30;
  public static final int publicIp = 31;
  public static final int publicPort = 32;
  public static final int secondaryDns = 33;
  public static final int staticIpEnabled = 34;
  public static final int subnetMask = 35;
  public static final int title = 36;
  public static final int troublesEvent = 37;
  public static final int username = 38;
  public static final int viewModel = 39;
  public static final int visibleItems = 40;
  public static final int wan1 = 41;
  public static final int wan2 = 42;
}
