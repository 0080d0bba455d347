package com.renvotra.gold.Interfaces;

import android.content.Context;

import com.renvotra.gold.Models.SitesFromDbModel;

/**
 * An interface which represent the methods that are responsible to the connection
 * phase / connections phase can be such as connect to site, connect to module, disconnect, etc...
 */
public interface IConnections {

    /**
     * Name kept as declared; implementers must match it exactly.
     */
    boolean IsConnnected();

    boolean connect() throws Exception;

    /**
     * The _prepare methods return a boolean result, while the matching _process methods take raw
     * byte data and return nothing.
     */
    boolean _prepareDisconnect();

    boolean disconnect(SitesFromDbModel site, Context context);

    void _processDisconnect(byte[]data);

    boolean connectToPanel() throws Exception;

    /**
     * Success and failure callbacks are passed as arrays of TAction.
     */
    boolean _prepareConnectToPanel(byte[] pcPass, int numberOfAPICommands, TAction<String>[] _callbackAfterPcConnectionSuccessAction, TAction<String>[] callbackAfterPcConnectionFailedAction);

    void _processConnectToPanel(byte[]data);
}
