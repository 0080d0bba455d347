/*
 * Defines the command codes and sub-command codes used with the network module, together with the
 * methods a command handler implements. The prepare methods build outgoing commands and return a
 * success flag. The process methods handle responses from the module. Every method takes one array
 * of success actions and one of error actions.
 */
package com.renvotra.gold;

import com.renvotra.gold.Interfaces.TAction;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface ICommands
{
    //commands for the Network module
    int NEIP_cmdPassThru = 0x00,
            NEIP_cmdUNDisconnect = 0x01,
            NEIP_cmdConnect = 0xf0,             // Create logical connection to panel
            NEIP_cmdSendUserLabel = 0xf1,
            NEIP_cmdUpploadDownloadConnection = 0xf3,
            NEIP_cmdUploadDownloadDisconnection = 0xf4,
            NEIP_cmdDisconnect = 0xff,
            NEIP_cmdKeepAliveRequest = 0xF2,
            NEIP_cmdMulticmd = 0xfb,
            NEIP_cmdReset = 0xf9,
            NEIP_rawDataSendFromApp = 0x33;

    //Sub Commands for command: multicmd
    int NEIP_scMGSPMultiread = 0x01,
            NEIP_scUNIFIEDMultipid = 0x2f;

    /**
     * Builds the command given by aCommand into aNeCmd and returns whether preparation succeeded.
     * It may throw IOException.
     */
    boolean prepareCommand(PNNewareCommand aNeCmd, int aCommand, TAction<String>[] aActions, TAction<String>[] aErrActions) throws IOException;

    /**
     * Processes command responses received from the module.
     *
     * @param aPkgData received packet data
     */
    void processCommand(ByteBuffer aPkgData, TAction<String>[] aActions, TAction<String>[] aErrActions) throws Exception;

    //region multicommand definitions
    void _processGenericMulticmd(byte[] aCmdData, TAction<String>[] aActions, TAction<String>[] aErrActions);
    void _processMGSPMultiread(byte[] aCmdData, TAction<String>[] aActions, TAction<String>[] aErrActions);
    /**
     * aSubCount gives the number of sub-commands packed into aCmdData.
     */
    void _processMulticmd(byte[] aCmdData, int aSubCount, TAction<String>[] aActions, TAction<String>[] aErrActions);

    boolean _prepareMulticmd(byte[] aCmdData, int aSubCount, TAction<String>[] aActions, TAction<String>[] aErrActions);
    boolean prepareGenericMulticmd(byte[] aCmdData, int aSubCount, TAction<String>[] aActions, TAction<String>[] aErrActions);
    boolean prepareMGSPMultiread(byte[] aCmdData, TAction<String>[] aActions, TAction<String>[] aErrActions);

    //Sub Commands for command: NEIP_cmdMulticmd
    int NEIP_scUNIFIEDsinglepid = 0xdd;
    /**
     * Both single-pid and multiread hold 0xdd, so a switch on the value cannot have a separate
     * case for each.
     */
    int NEIP_scUNIFIEDMultiread = 0xdd;

    //sub commands used for general multicommands
    //Sub Commands for command: NEIP_cmdMulticmd
    int
            NEIP_scGenericMulticmd = 0x00,
            NEIP_scEnableIO = 0x01;

    /**
     * Sub Commands for command: NEIP_cmdConnect
     */
    int
            NEIP_scConnectToModule = 0x00,
            NEIP_scConnectToPanel = 0x03,
            NEIP_scConnectToUnPanel = 0x04;

    /**
     * These values repeat sub-command codes defined for other commands. The command byte they are
     * sent with decides their meaning.
     */
    int NEIP_scStartKeepAlive = 0x00,
            NEIP_scStopKeepAlive = 0x01;
    //------------

    int NEIP_cmdBootLoader = 0xf5,
            NEIP_cmdWebPageConnect = 0xf6,
            NEIP_cmdWebPageDisconnect = 0xf7,
            NEIP_cmdToggleKeepAlive = 0xf8,
            NEIP_cmdSetBaudRate = 0xfa,
            NEIP_Cmd_Single_Panel = 0xfc,
            NEIP_cmdUnsuppRequest = 0xfd,
            NEIP_cmdBootIP = 0xfe;


}
