/*
 * Carries request–response exchanges over one socket held in a ConnectionResult. write sends a
 * byte buffer, then read blocks for one reply chunk and passes it, with the success and failure
 * callbacks, to the IDataReceivedHandler. run only sets socket options and caches the output
 * stream before it returns, and it shares the object lock with read, so the two never overlap.
 * disconnect tears the connection down and clears connectionResult.
 */
package com.renvotra.gold;

import android.util.Log;

import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Models.ConnectionResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class CommHandler extends Thread {
    private final String TAG = "RX";
    private IDataReceivedHandler mRxDataHandler;
    /**
     * Set by the constructor and nulled by disconnect; write, read and run all dereference it
     * without a null check.
     */
    ConnectionResult connectionResult;
    OutputStream mStrmOut;
    public CommHandler(ConnectionResult socket, IDataReceivedHandler dataHandler)
    {
        connectionResult=socket;
        mRxDataHandler = dataHandler;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    /**
     * Waits two seconds, then shuts down input, shuts down output and closes the connection, each
     * in its own try so that a failure in one step does not skip the rest; it always returns
     * false.
     */
    public  boolean disconnect(){
        try {
            if(connectionResult!=null) {
                try {
                    Log.e(getName(),"Warning disconnect");
                    Thread.sleep(2000);
                    connectionResult.socket.shutdownInput();
                }   catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    connectionResult.socket.shutdownOutput();
                }   catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    connectionResult.close("PNEware Comhandler disconnect");
                }   catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if ((isAlive()) && (!interrupted())) {
                    try {
                        interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
            }
            try {
                if(mStrmOut!=null){
                    mStrmOut.close();
                    mStrmOut=null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // After this, write throws a NullPointerException that escapes its IOException
                // handler, while read catches it and returns false.
                connectionResult=null;

            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns read's result, which is true only when a reply arrives and the handler accepts it;
     * an IOException during the send returns false without reading.
     */
    public  boolean write(byte[] buffer,int connectionTimeOut, TAction<String>[] good, TAction<String>[] bad) {
        try {
            Log.d("CommHandler", "write begin");
            mStrmOut = connectionResult.socket.getOutputStream();
            mStrmOut.write(buffer, 0, buffer.length);
            mStrmOut.flush();
            return read(connectionTimeOut, good, bad);
        } catch (IOException e) {
            Log.e("write", "sendto failed: EPIPE (Broken pipe)");
            e.printStackTrace();
        }
        return false;
    }

    private void proccessDisconect() {
        try {
            if (mRxDataHandler != null) {
                mRxDataHandler.processDisconnect(0);
            }
        }catch (Exception e){
        }
    }

    @Override
    public synchronized void run()  {
        try {
            Log.d(TAG, "Thread starting");
            InputStream inputStream = connectionResult.socket.getInputStream();
            ByteBuffer buffer = ByteBuffer.wrap(new byte[8192]);
            connectionResult.socket.setSoTimeout(20000);
            connectionResult.socket.setReceiveBufferSize(8192);
            connectionResult.socket.setTcpNoDelay(true);
            connectionResult.socket.setKeepAlive(true);
            mStrmOut = connectionResult.socket.getOutputStream();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean read(int connectionTimeOut, TAction<String>[] good, TAction<String>[] bad) {
        try {
            Log.d(TAG, "Thread starting");
            InputStream inputStream = connectionResult.socket.getInputStream();
            ByteBuffer buffer = ByteBuffer.wrap(new byte[8192]);
            // The caller's timeout applies to the single read below; for a Socket, 0 means wait
            // without limit.
            connectionResult.socket.setSoTimeout(connectionTimeOut);
            connectionResult.socket.setReceiveBufferSize(8192);
            connectionResult.socket.setTcpNoDelay(true);
            connectionResult.socket.setKeepAlive(true);
            mStrmOut = connectionResult.socket.getOutputStream();

            int bytes = 0;
            int ret = 0;
            // Every path leaves the loop after one pass, so at most one read call is made and only
            // the bytes it returns, up to 8192, are delivered; a longer reply is cut to its first
            // chunk.
            while (true) {
                try {
                    Log.d(TAG, " waiting for socket read");
                    ret = inputStream.read(buffer.array());
                    // End of stream returns -1 and leaves bytes at 0, so it is handled the same as
                    // no data.
                    if (ret != -1) {
                        bytes += ret;
                    }
                } catch (SocketTimeoutException e) {
                    Log.w(TAG, "read Timed out: isConnected()=" + connectionResult.socket.isConnected() + " isClosed()=" + connectionResult.socket.isClosed());
                    break;
                }
                // End of stream is not logged as received data
                if (ret != -1) {
                    Log.d(TAG, "Got " + bytes + " bytes. ret=" + ret + "  isConnected()=" + connectionResult.socket.isConnected() + " isClosed()=" + connectionResult.socket.isClosed());
                }
                break;
            }
            if (bytes > 0) {
                if (mRxDataHandler != null) {
                    try {
                        // Example: a 300-byte reply gives ret 300 and bytes 300, so a limit of 300
                        // with position 0 exposes exactly those bytes to the handler.
                        buffer.limit(bytes);
                        mRxDataHandler.processDataReceived(buffer, good, bad);
                        Log.d("CommHandler", "read data");
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.w("RX<<<<<<<<<<", "NO data read");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
