package com.renvotra.stubs.cloud;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the cloud's TURN relay, through which the app reaches a module that has no static IP
 * (RFC 6062 TCP allocations, without credentials), on loopback. On a control connection the client
 * allocates and asks to Connect to a peer (the module's XOR-PEER-ADDRESS, as the cloud lists it in the
 * module's "xoraddr"); the relay opens a TCP connection to that peer and answers a CONNECTION-ID. A
 * ConnectionBind with that id on a new connection joins the two, and the relay copies the bytes both
 * ways until either side closes.
 *
 * Run: java TurnStandIn.java [port]. The app's TURN client uses the site's "turnuri" and otherwise
 * SwanInfo.setActualTurn("127.0.0.1") with SwanInfo.setTurnPort(port).
 */
public class TurnStandIn {
    static final int MAGIC = 0x2112A442;
    static final int XOR_PEER_ADDRESS = 0x0012;
    static final int CONNECTION_ID = 0x002A;

    private final ServerSocket server;
    private final Map<Integer, Socket> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    /** The peers the relay connected to, in order. */
    public final List<InetSocketAddress> peers = new CopyOnWriteArrayList<>();

    public TurnStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public TurnStandIn start() {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    daemon(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        close(server);
        pending.values().forEach(TurnStandIn::close);
    }

    /** The XOR-PEER-ADDRESS value of an IPv4 peer as 16 hex digits, as the cloud keeps it for a module. */
    public static String xorPeerAddress(String ip, int port) throws IOException {
        byte[] address = InetAddress.getByName(ip).getAddress();
        ByteBuffer value = ByteBuffer.allocate(8).put((byte) 0).put((byte) 1).putShort((short) (port ^ (MAGIC >>> 16)));
        value.putInt(ByteBuffer.wrap(address).getInt() ^ MAGIC);
        StringBuilder hex = new StringBuilder();
        for (byte b : value.array()) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                byte[] head = new byte[20];
                in.readFully(head);
                int method = ByteBuffer.wrap(head).getShort() & 0x3EEF;
                byte[] body = new byte[ByteBuffer.wrap(head).getShort(2) & 0xFFFF];
                in.readFully(body);
                if (method == 0x0003) {            // Allocate (TCP)
                    reply(client, head, 0x0103, new byte[0]);
                } else if (method == 0x000A) {     // Connect to the peer
                    byte[] peer = find(body, XOR_PEER_ADDRESS);
                    Socket socket = new Socket();
                    try {
                        InetSocketAddress address = peer(peer);
                        socket.connect(address, 3000);
                        peers.add(address);
                    } catch (Exception e) {
                        close(socket);
                        reply(client, head, 0x011A, attribute(0x0009, new byte[]{0, 0, 4, 47})); // 447 connection failure
                        continue;
                    }
                    int id = ids.getAndIncrement();
                    pending.put(id, socket);
                    reply(client, head, 0x010A, attribute(CONNECTION_ID, ByteBuffer.allocate(4).putInt(id).array()));
                } else if (method == 0x000B) {     // ConnectionBind: this connection now carries the peer's bytes
                    byte[] id = find(body, CONNECTION_ID);
                    Socket peer = id == null ? null : pending.remove(ByteBuffer.wrap(id).getInt());
                    if (peer == null) {
                        reply(client, head, 0x011B, attribute(0x0009, new byte[]{0, 0, 4, 0}));    // 400 bad request
                        continue;
                    }
                    reply(client, head, 0x010B, new byte[0]);
                    daemon(() -> copy(peer, client));
                    copy(client, peer);
                    return;
                } else {
                    reply(client, head, (method | 0x0110), attribute(0x0009, new byte[]{0, 0, 4, 0}));
                }
            }
        } catch (IOException e) {
            close(client);
        }
    }

    static InetSocketAddress peer(byte[] value) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(value);
        b.getShort();
        int port = (b.getShort() ^ (MAGIC >>> 16)) & 0xFFFF;
        byte[] address = ByteBuffer.allocate(4).putInt(b.getInt() ^ MAGIC).array();
        return new InetSocketAddress(InetAddress.getByAddress(address), port);
    }

    static void reply(Socket socket, byte[] request, int type, byte[] attributes) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(20 + attributes.length);
        out.putShort((short) type).putShort((short) attributes.length).put(request, 4, 16).put(attributes);
        socket.getOutputStream().write(out.array());
        socket.getOutputStream().flush();
    }

    static byte[] attribute(int type, byte[] value) {
        ByteBuffer b = ByteBuffer.allocate(4 + ((value.length + 3) & ~3));
        return b.putShort((short) type).putShort((short) value.length).put(value).array();
    }

    static byte[] find(byte[] attributes, int wanted) {
        ByteBuffer b = ByteBuffer.wrap(attributes);
        while (b.remaining() >= 4) {
            int type = b.getShort() & 0xFFFF;
            byte[] value = new byte[b.getShort() & 0xFFFF];
            b.get(value);
            b.position(Math.min(b.limit(), b.position() + ((4 - value.length % 4) % 4)));
            if (type == wanted) return value;
        }
        return null;
    }

    static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        close(from);
        close(to);
    }

    static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    static void daemon(Runnable run) {
        Thread thread = new Thread(run, "turn-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        TurnStandIn relay = new TurnStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 3478).start();
        System.out.println("TURN relay on 127.0.0.1:" + relay.port());
        Thread.currentThread().join();
    }
}
