package com.renvotra.jitsi.turnserver.turnClient;

import com.renvotra.gold.Constants.SwanInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * Stand-in for the maker's TURN TCP relay client (outside code that can't be had). It speaks plain
 * RFC 6062 without credentials: Allocate (TCP) and Connect to the module's XOR peer address on a
 * control connection, then ConnectionBind on the data socket that initSocket() handed out, which
 * afterwards carries the module's bytes.
 */
public class TurnTcpAllocationClient {

    private static final int MAGIC = 0x2112A442;
    private static final int ATTR_REQUESTED_TRANSPORT = 0x0019;
    private static final int ATTR_XOR_PEER_ADDRESS = 0x0012;
    private static final int ATTR_CONNECTION_ID = 0x002A;

    private final SecureRandom random = new SecureRandom();
    private Socket control;
    private Socket data;

    /** Two hex digits ("2a") as one byte. */
    public static byte hexStringToByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    public Socket initSocket() {
        data = new Socket();
        return data;
    }

    /**
     * @param turnUri     the relay, e.g. "https://turn.example:3478" (port 3478 when none is given); null for
     *                    the app's TURN server (SwanInfo.getTurnServerURL/getTurnServerPort)
     * @param xorAddress  the module's XOR-PEER-ADDRESS value as 16 hex digits
     */
    public void createSocketData(String turnUri, String xorAddress) throws IOException {
        URI uri = URI.create(turnUri != null ? turnUri
                : "https://" + SwanInfo.getTurnServerURL() + ":" + SwanInfo.getTurnServerPort());
        InetSocketAddress server = new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 3478);
        byte[] peer = new byte[xorAddress.length() / 2];
        for (int i = 0; i < peer.length; i++) {
            peer[i] = hexStringToByte(xorAddress.substring(i * 2, i * 2 + 2));
        }
        control = new Socket();
        control.connect(server, 3000);
        transact(control, 0x0003, attribute(ATTR_REQUESTED_TRANSPORT, new byte[]{6, 0, 0, 0}));
        byte[] connectionId = findAttribute(transact(control, 0x000A, attribute(ATTR_XOR_PEER_ADDRESS, peer)),
                ATTR_CONNECTION_ID);
        if (connectionId == null) throw new IOException("TURN connect gave no connection id");
        data.connect(server, 3000);
        transact(data, 0x000B, attribute(ATTR_CONNECTION_ID, connectionId));
    }

    public void shutDown() {
        for (Socket s : new Socket[]{data, control}) {
            try {
                if (s != null) s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] attribute(int type, byte[] value) {
        ByteBuffer b = ByteBuffer.allocate(4 + ((value.length + 3) & ~3));
        b.putShort((short) type).putShort((short) value.length).put(value);
        return b.array();
    }

    /** Sends one STUN request and returns the attributes of a success response. */
    private byte[] transact(Socket socket, int method, byte[] attributes) throws IOException {
        byte[] id = new byte[12];
        random.nextBytes(id);
        ByteBuffer req = ByteBuffer.allocate(20 + attributes.length);
        req.putShort((short) method).putShort((short) attributes.length).putInt(MAGIC).put(id).put(attributes);
        OutputStream out = socket.getOutputStream();
        out.write(req.array());
        out.flush();
        InputStream in = socket.getInputStream();
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[20];
        din.readFully(head);
        ByteBuffer h = ByteBuffer.wrap(head);
        int type = h.getShort() & 0xFFFF;
        byte[] body = new byte[h.getShort() & 0xFFFF];
        din.readFully(body);
        if (type != (method | 0x0100)) throw new IOException("TURN request 0x" + Integer.toHexString(method) + " refused");
        return body;
    }

    private static byte[] findAttribute(byte[] attributes, int wanted) {
        ByteBuffer b = ByteBuffer.wrap(attributes);
        while (b.remaining() >= 4) {
            int type = b.getShort() & 0xFFFF;
            int len = b.getShort() & 0xFFFF;
            byte[] value = new byte[len];
            b.get(value);
            b.position(Math.min(b.limit(), b.position() + ((4 - len % 4) % 4)));
            if (type == wanted) return value;
        }
        return null;
    }
}
