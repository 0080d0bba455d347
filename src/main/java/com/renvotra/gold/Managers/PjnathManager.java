/*
 * Wraps a native ICE library: the static initializer loads it, public methods forward to native
 * setup, start and stop, and the native side reports back through callback and
 * connection_callback. callback publishes a relay address to RuntimeStatusManager and
 * connection_callback keeps the streaming flag current.
 */
package com.renvotra.gold.Managers;

public class PjnathManager {
    static {
        System.loadLibrary("icedemo");
    }

    /**
     * True only while the last result passed to connection_callback contained "streaming".
     */
    public boolean streaming = false;

    /**
     * Runs setup before start, the same order as calling the two init methods.
     */
    public void PjnathRefresh() {
        this.nativePjnathSetup();
        this.nativePjnathStart();

    }

    public void PjnathStop() {
        this.nativePjnathStop();
    }

    public void initNativePjnathSetup() {
        this.nativePjnathSetup();
    }

    public void initNativePjnathStart() {
        this.nativePjnathStart();
    }

    private native void nativePjnathSetup();

    private native void nativePjnathRefresh();

    private native void nativePjnathStart();

    private native void nativePjnathStop();

    public void callback(final String ips, final String ports) {
        // Only a value containing ':' is kept as the relay address; anything else clears it, and
        // ports is not used.
        if (ips.contains(":")) {
            RuntimeStatusManager.getInstance().setXorRelayAddress(
                    ips);
        } else {
            RuntimeStatusManager.getInstance().setXorRelayAddress(null);
        }
    }

    public void connection_callback(final String result) {
        if (result.contains("streaming")) {
            streaming = true;
        } else {
            streaming = false;
        }

    }
}
