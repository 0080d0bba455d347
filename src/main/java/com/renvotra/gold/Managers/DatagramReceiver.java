/*
 * Thread that listens for UDP datagrams on one port and hands each to a listener. run binds a
 * broadcast-enabled socket with address reuse and loops on receive until kill clears the running
 * flag or an exception ends the loop. It then closes the socket and calls onSocketClose, passing
 * whether kill had been called and any exception message.
 */
package com.renvotra.gold.Managers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class DatagramReceiver extends Thread {

    public interface OnPackageReceivedListener {
        void onPackageReceived(DatagramReceiver instance, DatagramPacket packet);

        void onSocketClose(DatagramReceiver instance, boolean expected, String message);
    }

    private int mPortToListen;
    private volatile boolean mKeepRunning = true;

    private OnPackageReceivedListener mOnPackageReceivedListener;

    public DatagramReceiver(int portNumber, OnPackageReceivedListener packetReceivedListener) {
        mOnPackageReceivedListener = packetReceivedListener;
        mPortToListen = portNumber;
    }


    private static final int MAX_UDP_DATAGRAM_LEN = 1500;
    DatagramSocket mSocket = null;

    @Override
    public void run() {
        // One buffer and packet are reused for every receive, so a listener must copy the data
        // before returning; datagrams longer than 1500 bytes are truncated.
        byte[] message = new byte[MAX_UDP_DATAGRAM_LEN];
        DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
        String errorMessage = null;

        mKeepRunning = true;

        // With a port of 0 or less, run returns at once without opening a socket or calling the
        // listener.
        if (mPortToListen > 0) {
            try {
                // Created unbound so address reuse can be enabled before bind, which is when that
                // option takes effect.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setBroadcast(true);
                mSocket.bind(new InetSocketAddress(mPortToListen));

                while (mKeepRunning) {
                    // receive blocks, so kill alone does not wake the loop: it ends after the next
                    // datagram, or when receive throws, for example because the socket was closed
                    // through getSocket.
                    mSocket.receive(datagramPacket);

                    if (mOnPackageReceivedListener != null) {
                        mOnPackageReceivedListener.onPackageReceived(DatagramReceiver.this, datagramPacket);
                    }
                }
            } catch (Throwable e) {
                errorMessage = e.getMessage();
            }

            if (mSocket != null) {
                mSocket.close();
            }

            if (mOnPackageReceivedListener != null) {
                // expected is true whenever kill ran before the loop ended, even if an exception
                // also gave an error message.
                mOnPackageReceivedListener.onSocketClose(DatagramReceiver.this, !mKeepRunning, errorMessage);
            }
        }
    }

    public void kill() {
        mKeepRunning = false;
    }

    /**
     * Null until run has created the socket.
     */
    public DatagramSocket getSocket() {
        return mSocket;
    }
}
