/*
 * Opens one OkHttp WebSocket and forwards its events to the single Listener given at construction.
 * connect builds the handshake request from the URI plus each extra header, then opens the socket
 * and keeps it for send. OkHttp delivers the callbacks on its own threads, not on the caller's
 * thread. send does nothing until connect has stored a socket.
 */
package com.renvotra.gold.Managers;

import com.renvotra.gold.HttpCustomClient.HeaderObject;

import java.net.URI;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A WebSocket client (over OkHttp) that reports the socket's events to a Listener. The extra
 * headers go with the opening handshake.
 */
public class WebSocketManager {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI mUri;
    private final Listener mListener;
    private final List<HeaderObject> mExtraHeaders;
    /**
     * Each manager builds its own client.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private WebSocket mWebSocket;

    public WebSocketManager(URI uri, Listener listener, List<HeaderObject> extraHeaders) {
        mUri = uri;
        mListener = listener;
        mExtraHeaders = extraHeaders;
    }

    public void connect() {
        Request.Builder builder = new Request.Builder().url(mUri.toString());
        // A null header list sends the handshake with the URL alone. addHeader keeps repeated
        // names instead of replacing them.
        if (mExtraHeaders != null) {
            for (HeaderObject header : mExtraHeaders) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        mWebSocket = mClient.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                mListener.onConnect();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mListener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are handed on as a plain byte array, so listeners need no okio
                // types.
                mListener.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with the same code so the close handshake completes.
                // OkHttp then calls onClosed, which is where onDisconnect fires.
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                mListener.onDisconnect(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                // OkHttp reports a Throwable; an Error is wrapped so the listener always receives
                // an Exception.
                mListener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }

    public void send(String message) {
        // A message sent before connect is dropped with no notice, and the result of the socket's
        // send is not passed on.
        if (mWebSocket != null) {
            mWebSocket.send(message);
        }
    }
}
