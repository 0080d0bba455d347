/*
 * Takes each fully received message buffer with success and error actions, and a reason code on
 * disconnect.
 */
package com.renvotra.gold;

import com.renvotra.gold.Interfaces.TAction;

import java.nio.ByteBuffer;

interface IDataReceivedHandler
{

    /**
     * Handles a completely received message.
     */
    void processDataReceived(ByteBuffer aDataBuffer, TAction<String>[] aActions, TAction<String>[] aErrActions) throws Exception;

    void processDisconnect(int aReason);
}
