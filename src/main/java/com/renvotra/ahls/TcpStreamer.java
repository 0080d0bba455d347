package com.renvotra.ahls;

import android.util.Log;

import com.renvotra.ahls.getter.Ahls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

class TcpStreamer {
	
	private Ahls _ahls = null;
	private ServerSocketChannel _serverSocket;
	private SocketChannel _socket = null;
	private Thread _thread = null;
	private byte[] _pending = null;
	
	public TcpStreamer(Ahls ahls) throws IOException {
		_ahls = ahls;
		_serverSocket = ServerSocketChannel.open();
		_serverSocket.socket().bind(new InetSocketAddress( 
				InetAddress.getByName("127.0.0.1"), 0), 1);
		_start();
	}

	public int getPort() {
		return _serverSocket.socket().getLocalPort();
	}
	
	public String getAddress() {
		return _serverSocket.socket().getInetAddress().getHostAddress().toString();
	}
	
	private void _start() {
        _thread = new Thread(new Runnable() {
            public void run() {
                try {
					while (true) {
						_socket = _serverSocket.accept();
						// A failed connection is logged and the loop goes back to accept the next
						// one; only an accept failure or an interrupt ends the thread.
						try {
							_processConnection();
						}
						catch (IOException e) {
							Log.e("TcpStream", "IOException");
						}
					}
				}
				catch (IOException e) {
					Log.e("TcpStream", "IOException");
				}
				catch (InterruptedException e) {
					
				}
            }
        });
        _thread.start();
	}
	
	/**
	 * Closing the channels as well as interrupting unblocks the thread if it waits in accept,
	 * write or read.
	 */
	public void interrupt() {
		if (null != _thread) {
			_thread.interrupt();
			try {
				if (null != _socket)
					_socket.close();
				if (null != _serverSocket)
					_serverSocket.close();
			} catch (IOException e) {
				Log.e("TcpStreamer", e.toString());
			}
		}
	}
	
	public void join() {
		if (null == _thread)
			return;
		try {
			_thread.join();
		} catch (InterruptedException e) {
			
		}
	}
	
	private void _processConnection() throws InterruptedException, IOException {
		try {
			while (true) {
				byte[] binarySegment = (null != _pending) ? _pending : _ahls.segments().take();
				_pending = binarySegment;
				ByteBuffer out = ByteBuffer.wrap(binarySegment);
				_socket.write(out);
				_pending = null;
				_socket.read(out);
			}
		}
		finally {
			_socket.close();
		}
	}
}
