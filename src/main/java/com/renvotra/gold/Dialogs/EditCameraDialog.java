/*
 * Edits one camera's label and PIR LED indication, and offers Wi-Fi setup once the camera is found
 * on the local network. onCreate builds the layout, starts a background UDP discovery task,
 * registers a local receiver for "pirParamsChange" and asks PirSettingsService for the camera's
 * PIR data. The receiver stores the returned JSON in pir, hides the loading overlay and binds the
 * LED checkbox, which then edits pir in place. Save sends the new label and the whole pir JSON
 * through the services. When a discovery reply's serial matches this camera, the Wi-Fi button is
 * enabled and opens WifiConfigDialog. dismiss unregisters the receiver and cancels discovery.
 */
package com.renvotra.gold.Dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotra.gold.Adapters.UpgradeCamerasLVAdapter;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.NetworkConfigModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.PirSettingsService;
import com.renvotra.gold.Services.SettingsService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCameraDialog extends Dialog {

	private String title;
	/**
	 * One-element array shared with the caller; save sets index 0 to true so the caller can tell a
	 * label was sent after this dialog closes.
	 */
	private boolean[] changesMade;
	private InsightBaseActivity context;
	private CameraFromPMHModel cameraFromPMHModel;
	private WifiConfigDialog SSIdDialog;
	/**
	 * Set by onProgressUpdate when a discovery reply's serial number matches this camera, and
	 * handed to the Wi-Fi dialog.
	 */
	private LocateControl.LocatedDevice locatedCamera;
	private UpgradeCamerasLVAdapter upgradeCamerasLVAdapter;

	public EditCameraDialog(InsightBaseActivity context, CameraFromPMHModel cameraFromPMHModel, boolean[] changesMade, UpgradeCamerasLVAdapter upgradeCamerasLVAdapter, String title) {
		super(context);
		this.cameraFromPMHModel = cameraFromPMHModel;
		this.context = context;
		this.changesMade = changesMade;
		this.upgradeCamerasLVAdapter = upgradeCamerasLVAdapter;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openModifyDialog();
		checkForPanels = new CheckForPanels();
		checkForPanels.execute();
		// Registered before the PIR request below so that a quick reply sent by local broadcast
		// has a receiver to reach.
		LocalBroadcastManager.getInstance(context).registerReceiver(pirParamsChange, new IntentFilter("pirParamsChange"));

		PirSettingsService.startActionGetPirDataEnc(context, cameraFromPMHModel.getIpAddress(), cameraFromPMHModel.getHttpPort(), cameraFromPMHModel.getSessionKey(), cameraFromPMHModel.getSessionID());

		TextView editCamTitle = (TextView) findViewById(R.id.edit_cam_title);
		editCamTitle.setText("Edit Z-" + cameraFromPMHModel.getZoneNumber() + " Settings");
	}

	/**
	 * Hides the loading indicator and dim layer; called only once PIR data has arrived.
	 */
	private void disableDim() {
		findViewById(R.id.loading_edit_camera).setVisibility(View.GONE);
		findViewById(R.id.bac_dim_layout).setVisibility(View.GONE);
	}

	/**
	 * Camera PIR settings JSON; replaced on every "get" broadcast, edited in place by the LED
	 * checkbox and sent whole on save.
	 */
	JSONObject pir;

	/**
	 * The checkbox is checked only when PirSettings.LedIndication equals 1; if either key is
	 * missing the checkbox keeps its current state. Its state is set before the listener is
	 * attached, so loading values does not write them back into pir.
	 */
	private void initPirButton() {

		final CheckBox checkBox = (CheckBox) findViewById(R.id.settings_pir_led_cb);
		checkBox.setEnabled(true);

		try {
			if (pir.has("PirSettings")) {
				if (pir.getJSONObject("PirSettings").has("LedIndication")) {
					try {
						checkBox.setChecked(pir.getJSONObject("PirSettings").getInt("LedIndication") == 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				try {
					// Stores the checkbox state in pir as 1 for checked and 0 for unchecked;
					// nothing is sent until Save.
					if (checkBox.isChecked()) {
						pir.getJSONObject("PirSettings").remove("LedIndication");
						pir.getJSONObject("PirSettings").put("LedIndication", 1);
					} else {
						pir.getJSONObject("PirSettings").remove("LedIndication");
						pir.getJSONObject("PirSettings").put("LedIndication", 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void openSSIDDialog(LocateControl.LocatedDevice dev) {
		// The view-changing calls follow show() because a Dialog's views are created when it is
		// first shown.
		SSIdDialog = new WifiConfigDialog(context, null, dev);
		SSIdDialog.show();
		SSIdDialog.disableChangeLabel();
		SSIdDialog.disableConfigBtn();
	}

	public void openModifyDialog() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_camera_dialog);
		Button modifyDialogCancelBtn = (Button) findViewById(R.id.modify_CancelBtn);
		Button modifyDialogSaveBtn = (Button) findViewById(R.id.modify_SaveBtn);
		TextView label = (TextView) findViewById(R.id.category_label);
		label.setText("Camera Label: ");
		((Button) findViewById(R.id.edit_wifi_btn)).setTextColor(Color.GRAY);
		findViewById(R.id.edit_wifi_btn).setEnabled(false);

		final EditText modifyDialogEdit = (EditText) findViewById(R.id.category_textbox);
		modifyDialogEdit.setText(title);

		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		modifyDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		modifyDialogSaveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty label blocks the whole save with a toast, so neither the label nor the
				// PIR settings are sent.
				if (!modifyDialogEdit.getText().toString().isEmpty()) {
					changesMade[0] = true;
					SettingsService.startActionSetCameraLabel(context, modifyDialogEdit.getText().toString(), cameraFromPMHModel.getIpAddress(), cameraFromPMHModel.getHttpPort(),
							cameraFromPMHModel.getSessionKey(), cameraFromPMHModel.getSessionID());
					// The local model and list adapter are updated at once, so the list shows the
					// new name without waiting on the service.
					cameraFromPMHModel.setModuleName(modifyDialogEdit.getText().toString());
					upgradeCamerasLVAdapter.notifyDataSetChanged();

					PirSettingsService.startActionSetPirDataSingleCameraEnc(context, pir.toString(),
							cameraFromPMHModel.getIpAddress(), cameraFromPMHModel.getHttpPort(), cameraFromPMHModel.getSessionKey(), cameraFromPMHModel.getSessionID());

					dismiss();
				} else {
					context.setInsightToast(R.string.settings_activity_fill_all_the_filleds);

				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(pirParamsChange);
		checkForPanels.cancel(true);
	}

	CheckForPanels checkForPanels;

	/**
	 * Broadcasts a discovery query over UDP and parses each reply into a LocatedDevice, which it
	 * publishes as progress for onProgressUpdate to check on the UI thread.
	 */
	class CheckForPanels extends AsyncTask<Object, LocateControl.LocatedDevice, Long> {

		/**
		 * Used as the local bind port; queries are also sent to port 10000.
		 */
		public static final int PORT = 10000;
		private static final String TAG = "CheckForPanels";

		public CheckForPanels() {
			super();
			mSocket = null;
			tvStatus = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "Execute onPreExecute");
		}

		@Override
		protected void onCancelled() {
			try {
				if (mSocket != null) {
					mSocket.close();
					mSocket.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(LocateControl.LocatedDevice... values) {
			Log.d(TAG, "onProgressUpdate:" + values[0]);
			Log.d(TAG, "onProgressUpdate:" + values[0].mWiredMacAddress);
			Log.d(TAG, "onProgressUpdate:" + values[0].mWifiMacAddress);
			if (values[0].mSerialNumber.trim().toLowerCase().equals(cameraFromPMHModel.getSerialCameraNumber().trim().toLowerCase())) {
				Log.d(TAG, "camera faund");
				cancel(true);
				locatedCamera = values[0];
				EditCameraDialog.this.findViewById(R.id.edit_wifi_btn).setEnabled(true);
				((Button) EditCameraDialog.this.findViewById(R.id.edit_wifi_btn)).setTextColor(Color.WHITE);
				EditCameraDialog.this.findViewById(R.id.edit_wifi_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openSSIDDialog(locatedCamera);
						dismiss();
					}
				});
			}
		}

		/**
		 * Receive timeout of 2000 ms; each timeout resends the query, so it repeats about every
		 * two seconds until a reply arrives or the task is cancelled.
		 */
		private final int TIME_OUT_WAIT = (1000 * 2);
		private DatagramSocket mSocket = null;
		private TextView tvStatus = null;

		/**
		 * Returns the broadcast address of the last address on the interface that owns inetAddr.
		 * The result is null when no interface owns it or that address has no broadcast, for
		 * example an IPv6 one; the caller then falls back to 255.255.255.255.
		 */
		InetAddress getBroadcastAddress(InetAddress inetAddr) throws java.net.UnknownHostException {
			InetAddress iAddr = null;
			try {
				NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddr);
				if (networkInterface != null) {
					// The last interface address's broadcast address wins
					for (InterfaceAddress inetAddress : networkInterface.getInterfaceAddresses()) {
						iAddr = inetAddress.getBroadcast();
					}
				} else {
					InetAddress.getByName("255.255.255.255");
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
			return iAddr;
		}

		@Override
		protected Long doInBackground(Object... params) {
			Log.d(EditCameraDialog.this.getClass().getName(), "doInBackground...");
			Long cnt = 0L;

			try {
				mSocket = new MulticastSocket(PORT);
				mSocket.setBroadcast(true);
				mSocket.setReuseAddress(true);

				byte[] message = new String("paradoxip?").getBytes();
				InetAddress dest = getBroadcastAddress(LocateControl.getIpAddress());
				if (dest == null)
					dest = InetAddress.getByName("255.255.255.255");
				DatagramPacket p = new DatagramPacket(message, message.length, dest, 10000);
				mSocket.setSoTimeout(TIME_OUT_WAIT);
				mSocket.send(p);

				// Each pass waits for one datagram of at most 1024 bytes; longer replies are
				// truncated.
				while (!isCancelled()) {
					try {
						byte[] buf = new byte[1024];
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						mSocket.receive(packet);

						// Cancellation can happen while receive is blocked, so a late reply is
						// dropped unparsed.
						if (isCancelled()) {
							return null;
						}

						Log.d(EditCameraDialog.this.getClass().getName(), new String(packet.getData(), 0, packet.getLength(), "UTF-8"));

						String[] properties = new String(packet.getData(), 0, packet.getLength(), "UTF-8").split("&");
						String[] networksProperties = new String(packet.getData(), 0, packet.getLength(), "UTF-8").split("WIFI_LIST&");
						LocateControl.LocatedDevice dev = new LocateControl.LocatedDevice();
						boolean softwarePortSet = false;
						for (String devProps : properties) {

							String[] devProp = devProps.split("=");
							// Only exact key=value pairs count, so the bare "WIFI_LIST" token and
							// any value containing "=" are skipped.
							if (devProp != null && devProp.length == 2) {
								String field = devProp[0];
								String value = devProp[1];

								// The emptiness and zero checks keep the first occurrence of each
								// field. The software port uses a flag instead because it has no
								// empty value to test.
								if (dev.mSiteName.length() == 0 && field.equalsIgnoreCase("sitename")) {
									dev.mSiteName = value;
								} else if ((dev.mDeviceType.length() == 0 && field.equalsIgnoreCase("paradoxip!type")) || (dev.mDeviceType.length() == 0 && field.equalsIgnoreCase("type"))) {
									dev.mDeviceType = value;
								} else if (dev.mWiredIpAddress.length() == 0 && field.equalsIgnoreCase("ip")) {
									dev.mWiredIpAddress = value;
								} else if (dev.mWiredIpPort == 0 && field.equalsIgnoreCase("portweb")) {
									dev.mWiredIpPort = Integer.parseInt(value);
								} else if (!softwarePortSet && field.equalsIgnoreCase("portne")) {
									dev.setSoftwarePort(Integer.parseInt(value));
									softwarePortSet = true;
								} else if (dev.mSerialNumber.length() == 0 && field.equalsIgnoreCase("sn")) {
									dev.mSerialNumber = value;
								} else if ((dev.mWiredMacAddress.length() == 0 && field.equalsIgnoreCase("mac")) || (dev.mWiredMacAddress.length() == 0 && field.equalsIgnoreCase("paradoxip!mac"))) {
									dev.mWiredMacAddress = value;
								} else if (dev.mCameraVersion.length() == 0 && field.equalsIgnoreCase("ver")) {
									dev.mCameraVersion = value;
								} else if (dev.dhcpWired.length() == 0 && field.equalsIgnoreCase("dhcp")) {
									dev.dhcpWired = value;
								} else if (networksProperties != null && networksProperties.length == 2) {
									dev.networkConfigModelArrayList = new ArrayList<>();
									for (String devWifiNetworks : networksProperties[1].split("&")) {

										String[] devWifiNetwork = devWifiNetworks.split("=");
										if (devWifiNetwork.length == 2) {
											String field2 = devWifiNetwork[0];
											String value2 = devWifiNetwork[1];
											if (field2.equalsIgnoreCase("ssid")) {
												NetworkConfigModel networkConfigModel = new NetworkConfigModel();
												networkConfigModel.setSSID(value2);
												dev.networkConfigModelArrayList.add(networkConfigModel);
											} else if (field2.equalsIgnoreCase("strength") && dev.networkConfigModelArrayList.size() > 0 && dev.networkConfigModelArrayList.get(dev.networkConfigModelArrayList.size() - 1).getSignalStrength() == -1) {
												dev.networkConfigModelArrayList.get(dev.networkConfigModelArrayList.size() - 1).setSignalStrength(Integer.parseInt(value2));
											} else if (field2.equalsIgnoreCase("security") && dev.networkConfigModelArrayList.size() > 0 && dev.networkConfigModelArrayList.get(dev.networkConfigModelArrayList.size() - 1).getSecurity().equals("")) {
												dev.networkConfigModelArrayList.get(dev.networkConfigModelArrayList.size() - 1).setSecurity(value2);
											}
										}
									}
								}
							}
						}

						if ((dev.mWiredIpAddress != null && dev.mDeviceType != null && dev.mWiredIpPort != 0 && dev.mSiteName != null) || dev.mSerialNumber == null || dev.mWiredMacAddress == null || dev.mCameraVersion == null || dev.dhcpWired == null) {
							cnt = cnt + 1;
							// Publishing hands the device to onProgressUpdate on the UI thread;
							// cnt is the count returned if the task ends by error.
							publishProgress(dev);
						}
					} catch (SocketTimeoutException to) {
						// No answer yet: broadcast the query again
						to.printStackTrace();
						mSocket.send(p);
					} catch (SocketException sx) {
						sx.printStackTrace();
					} catch (Exception x) {
						x.printStackTrace();
						// Any other failure, such as a non-numeric port or strength reaching
						// parseInt, ends discovery and returns the count so far.
						return cnt;
					}

				}
				// Reached when the loop exits because the task was cancelled.
				return null;
			} catch (SocketException sx) {
				sx.printStackTrace();
			} catch (UnknownHostException ux) {
				ux.printStackTrace();
			} catch (IOException iox) {
				iox.printStackTrace();
			} finally {
				// Runs on every exit path, so the bound port is released whether discovery was
				// cancelled, failed or returned.
				if (mSocket != null) {
					mSocket.close();
					mSocket.disconnect();
					mSocket = null;
				}
			}
			return cnt;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			Log.d(TAG, "onPostExecute()" + " result=" + result);
		}

	}

	BroadcastReceiver pirParamsChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A reply with a "get" extra carries the PIR JSON. Any other intent on this action is
			// treated as a connection failure and only shows a toast.
			if (intent.hasExtra("get")) {
				try {
					pir = new JSONObject(intent.getStringExtra("get"));
					disableDim();
					initPirButton();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, context.getString(R.string.settings_activity_connection_problem), Toast.LENGTH_LONG).show();
			}
		}
	};
}
