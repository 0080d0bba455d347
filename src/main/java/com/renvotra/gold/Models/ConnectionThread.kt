/*
 * Performs the connection handshake on a background thread for a socket that is already open
 * inside a ConnectionResult, writing the outcome back into that same object. run clears success
 * and then takes one of two paths: a widget connection only keys the cipher, while a normal
 * connection also sends a connect command carrying the password and processes the reply. If the
 * socket is missing or not connected, it is closed and the event is logged. Exceptions are
 * printed, and success stays false.
 */
package com.renvotra.gold.Models

import android.util.Log
import com.renvotra.gold.Cryptor
import com.renvotra.gold.PNNewareCommand
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import java.io.IOException
import java.nio.charset.Charset

open class ConnectionThread() : Thread() {


	/**
	 * Shared with the caller: run writes success and cryptor into it and reads the socket and read
	 * buffer from it.
	 */
	var connectionResult: ConnectionResult? = null
	var connectOrDisconnectToIp150OrPcs: ConnectOrDisconnectToIp150OrPcs? = null

	/**
	 * Picks the branch in run: true only keys the cipher, false also sends the connect command.
	 */
	var widgetConnection = false

	constructor(widgetConnection: Boolean, connectionResult: ConnectionResult?, connectOrDisconnectToIp150OrPcs: ConnectOrDisconnectToIp150OrPcs?) : this() {
		this.connectionResult = connectionResult
		this.widgetConnection = widgetConnection
		this.connectOrDisconnectToIp150OrPcs = connectOrDisconnectToIp150OrPcs

		// Back-reference, so the result can reach the thread that fills it.
		connectionResult?.connectionThread = this
	}

	override fun run() {
		// Reset first, so the dead-socket path or any exception ends with success false.
		connectionResult?.success = false

		if (connectionResult?.socket != null && connectionResult?.socket?.isConnected == true) {
			try {
				if (widgetConnection) {
					// With no site or no site password, the default password is used as the key.
					initCryptor(connectionResult, connectionResult?.site?.siteServerPassword
							?: "paradox")
					connectionResult?.success = true
				} else {
					sendConnectToModule()
					// Only a return value of 0 counts as success; a null service gives -1, so
					// success is false.
					val result = connectOrDisconnectToIp150OrPcs?.processCommand(connectionResult?.readByteBuffer, connectionResult) ?: -1
					connectionResult?.success = result == 0
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

		} else {
			// Reached when the socket exists but is not connected; it is closed before logging.
			if (connectionResult?.socket != null) {
				connectionResult?.socket?.close()
			}
			Log.d(ConnectOrDisconnectToIp150OrPcs::class.java.name, "socket is dead")
		}
	}


	/**
	 * Keys the cipher first and then sends the connect command, using the same password for both;
	 * with a site but no password, an empty string is used.
	 */
	fun sendConnectToModule() {
		try {
			// Installer mode on a PCS module uses "admin"; without a site the default password is used
			initCryptor(connectionResult, if (connectionResult?.site == null) "paradox" else if (connectionResult?.site?.isInstallerMode == true && connectionResult?.site?.ipModuleModel?.isPcs == true) "admin" else connectionResult?.site?.siteServerPassword
					?: "")

			connectOrDisconnectToIp150OrPcs?.sendData(
					connectOrDisconnectToIp150OrPcs?.prepareCommandArray(_prepareConnectToModuleEarly(if (connectionResult?.site == null) "paradox" else if (connectionResult?.site?.isInstallerMode == true && connectionResult?.site?.ipModuleModel?.isPcs == true) "admin" else connectionResult?.site?.siteServerPassword
							?: ""), connectionResult, 0), connectionResult, false)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Replaces any existing cryptor; the key is the password's UTF-8 bytes.
	 */
	@Throws(Exception::class)
	fun initCryptor(connectionResult: ConnectionResult?, pass: String) {
		connectionResult?.cryptor = Cryptor()
		connectionResult?.cryptor?.type = Cryptor.e_cryptor_type.CRYPTOR_PDX_256_ECB
		connectionResult?.cryptor?.setKey(pass.toByteArray(Charset.forName("UTF-8")))
	}

	/**
	 * Returns null if the command constructor throws an IOException, and the caller passes that
	 * null on.
	 */
	fun _prepareConnectToModuleEarly(password: String): PNNewareCommand? {
		var command: PNNewareCommand? = null
		try {
			command = PNNewareCommand(0xf0, 0x00, password.toByteArray(Charset.forName("UTF-8")))
		} catch (e: IOException) {
			e.printStackTrace()
		}

		return command
	}
}
