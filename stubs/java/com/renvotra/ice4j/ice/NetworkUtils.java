/*
 * Stand-in for NetworkUtils of the maker's ice4j library (outside code that can't be had): the one
 * member the app calls, picking a random port for a UDP stream to be received on.
 */
package com.renvotra.ice4j.ice;

import java.net.DatagramSocket;
import java.util.Random;

public class NetworkUtils {

    public static final int MIN_PORT_NUMBER = 1024;
    public static final int MAX_PORT_NUMBER = 65535;

    private static final Random random = new Random();

    /**
     * A random port in [MIN_PORT_NUMBER, MAX_PORT_NUMBER] that no local UDP socket holds at the
     * moment of the call (after a few tries, any random port in the range).
     */
    public static int getRandomPortNumber() {
        int port = 0;
        for (int i = 0; i < 10; i++) {
            port = MIN_PORT_NUMBER + random.nextInt(MAX_PORT_NUMBER - MIN_PORT_NUMBER + 1);
            try (DatagramSocket socket = new DatagramSocket(port)) {
                return port;
            } catch (Exception e) {
                // taken: try another one
            }
        }
        return port;
    }
}
