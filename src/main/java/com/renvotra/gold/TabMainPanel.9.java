package com.renvotra.gold;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.renvotra.gold.Adapters.PgmAdapterSwitchHorizontal;
import com.renvotra.gold.Adapters.PgmAdapterSwitchVertical;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.AreaControlSummary;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Models.ZoneModelFromServer;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.BasicRequestSet;
import com.renvotra.gold.volley.CameraRequestGetZones;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener
{
	private PNNeware module = null;
	private ListView pgmListView;
	public AreaControlSystemFragment areaControlSystemFragment;
	private PgmAdapterSwitchVertical pgmAdapterSwitchVertical;
	private DraggableListView pgmListViewEdit;
	private RecyclerView selectedPgmListViewSys;
	private RecyclerView selectedPgmListViewCams;
	private int lastTab = 0;

	private ViewFlipperCleanupOnHome pgmFlipper;
	private SitesFromDbModel chosenSiteGlobal;
	private PgmAdapterSwitchHorizontal pgmAdapterSwitchHorizontal;
	private boolean siteWithCamerasOnly;
	private boolean dualMode;
	private CopyOnWriteArrayList<Pgm> selectedPGMs;
	private CopyOnWriteArrayList<Pgm> tempSelectedPGMs;
	private CopyOnWriteArrayList<PgmFromCameraModel> selectedPGMsFromCamera;
	private CopyOnWriteArrayList<PgmFromCameraModel> tempSelectedPGMsFromCamera;
	private ReclickableTabHost tabHost;
	private TAction<Pgm> pgm_edit_listener;
	private View.OnClickListener pgm_choose_listener;


	private static SitesFromDbModel value;
	
	private void reloadZones()
	{
		if (!isFinishing()) {
			if (!mReloadZonesRunning)
			{
				mReloadZonesRunning = true;

				BasicRequestSet pgrs = new BasicRequestSet();
				if (!activityPaused()) {
					if (chosenSiteGlobal != null && chosenSiteGlobal.getCameraFromSwanModelArrayList() != null) {
						int sLenCams = chosenSiteGlobal.getCameraFromSwanModelArrayList().size();

						for (int j = 0; j < sLenCams; j++) {
							CameraFromSwanModel camera = (CameraFromSwanModel) chosenSiteGlobal.getCameraFromSwanModelArrayList().get(j);
							if (checkIfSessionKeyAndSessionIdAreValid(camera)) {
								BasicRequest request = new CameraRequestGetZones(camera, null);
								// The request id is the camera's position in the site list.
								pgrs.addRequest(j, request);
							}
						}
					}
				}

				pgrs.run(this, new BasicRequestSet.OnCompletionListener()
				{
					boolean isSuccess = false;
					boolean allSessionOver = false;
					@Override
					public void onRequestCompleted(BasicRequestSet pgrs, int id, BasicRequest.Response resp)
					{
						if (!isFinishing()) {
							int rc = UtilsKt.getInt(resp.getHeader("Result-Code"), -1);
							// A single Result-Code of 3 from any camera ends the polling cycle for
							// the whole site. The value -1 matches neither 3 nor 0.
							allSessionOver = allSessionOver || rc == 3;
							// only the first successful response is parsed
							if (!isSuccess) {
								// Once a response with Result-Code 0 has been parsed, isSuccess
								// stays true for the rest of this set. Later responses only feed
								// allSessionOver.
								isSuccess = isSuccess || rc == 0;
								if (isSuccess) {
									{
										AreaControlSummary summary =
												CameraRequestGetZones.parseTheOpenZonesPerArea(resp, RuntimeStatusManager.getInstance()
														.getAreaControlSummary());
										RuntimeStatusManager.getInstance().setAreaControlSummary(summary);
									}

									parseZonesParams(resp);
									// After 2.5 s, each camera is matched to a zone number using
									// the list stored by parseZonesParams.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											for (int i = 0; i < chosenSiteGlobal.getCameraFromSwanModelArrayList().size(); i++) {
												locateZoneNumber((CameraFromSwanModel) chosenSiteGlobal.getCameraFromSwanModelArrayList().get(i), i);
											}
										}
									}, 2500);
								}
							}
						}
					}

					@Override
					public void onRequestSetCompleted(BasicRequestSet pgrs) {
						if (!isFinishing()) {
							areaControlSystemFragment.onStatusDataReceived();
						}
						if (!allSessionOver && !RuntimeStatusManager.getInstance().isStopKeepAlive()) {
							// The running flag is cleared only when another pass is scheduled.
							// Once sessions are over it stays true, so later reloadZones calls do
							// nothing.
							mReloadZonesRunning = false;

							// start a timer that will make another reload after X sec
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									reloadZones();
								}
							}, ConstantsData.getInstance().getGetStatusRefreshTime() * 1000); // scan every X seconds
						} else {
							Intent intent = new Intent("AllSessionsAreOver");
							LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							RuntimeStatusManager.getInstance().setSessionOver(true);
						}
					}
				});
			}
		}
	}

	private int getZoneView(String keyforInt, int defVal)
	{
		// Mode 0 is private mode.
		SharedPreferences sp = getSharedPreferences("ParadoxPrefsFile", 0);
		int x = sp.getInt(keyforInt, defVal);
		return x;
	}
	
	private void startActionGetZones()
	{
		reloadZones();
	}

	boolean mReloadZonesRunning;


	private TabHost.OnTabChangeListener tabChangeListener;




	private ArrayList<ZoneModelFromServer> parseZonesParams(BasicRequest.Response mResponse)
	{
		ArrayList<ZoneModelFromServer> zoneModelFromServerList = new ArrayList<>();
		if (mResponse != null && !TextUtils.isEmpty(mResponse.data)) {
			try {
				JSONObject data = new JSONObject(mResponse.data);
				// Camera responses use Label and Id. Other responses use ZoneLabel and ZoneNumber.
				if (ConstantsData.getInstance().getCameraType().isCamera()) {
					JSONArray zones_arr = data.getJSONArray("Zones");
					for (int i = 0; i < zones_arr.length(); i++) {
						zoneModelFromServerList.add(new ZoneModelFromServer(zones_arr.getJSONObject(i).getString("Label"),
								zones_arr.getJSONObject(i).getInt("Id")));
					}
				} else {
					JSONArray zones_arr = data.getJSONArray("Zones");
					for (int i = 0; i < zones_arr.length(); i++) {
						zoneModelFromServerList.add(new ZoneModelFromServer(zones_arr.getJSONObject(i).getString("ZoneLabel"),
								zones_arr.getJSONObject(i).getInt("ZoneNumber")));
					}
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		// The list is stored even if it is empty. If a JSONException is thrown partway, the
		// entries parsed before it are kept.
		RuntimeStatusManager.getInstance().setZoneModelFromServerArrayList(zoneModelFromServerList);
		return zoneModelFromServerList;
	}

	private void locateZoneNumber(CameraFromSwanModel camera, int position){
		ArrayList<ZoneModelFromServer> zoneModelFromServerList = RuntimeStatusManager.getInstance().getZoneModelFromServerArrayList();
		if(zoneModelFromServerList!= null){
			for (int i = 0; i < zoneModelFromServerList.size(); i++) {
				// Labels are compared after trimming, and the first match wins.
				if(zoneModelFromServerList.get(i).getZoneLabel().trim().equals(camera.getZoneName().trim())){
					((CameraFromSwanModel) chosenSiteGlobal.getCameraFromSwanModelArrayList().get(position)).setZoneNumber(zoneModelFromServerList.get(i).getZoneNumber());
					break;
				}
			}
		}
	}

	private void displayPGMsLvOnScreen() {
		// Thumbnail rows are set up only in dual mode or on camera-only sites.
		if(dualMode || siteWithCamerasOnly) {
			tabHost.setTag(null);
			findViewById(R.id.pgm_save_cancel_layout).setVisibility(View.GONE);
			if (selectedPgmListViewCams != null ) {
				if(pgmAdapterSwitchHorizontal != null) {
					pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
					pgmAdapterSwitchHorizontal.notifyDataSetChanged();
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
					mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					selectedPgmListViewCams.setLayoutManager(mLayoutManager);
				}
			}
			if (selectedPgmListViewSys != null) {
				if(pgmAdapterSwitchHorizontal != null) {
					pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
					pgmAdapterSwitchHorizontal.notifyDataSetChanged();
					LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
					mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
					selectedPgmListViewSys.setLayoutManager(mLayoutManager);
				}
			}
		}
	}

	private void refreshPGMsStatus() {
		// Posting to the UI thread lets this be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Empty adapters are not notified.
				if(pgmAdapterSwitchVertical != null && pgmAdapterSwitchVertical.getCount() > 0){
					pgmAdapterSwitchVertical.notifyDataSetChanged();
				}
				if(pgmAdapterSwitchHorizontal != null && pgmAdapterSwitchHorizontal.getItemCount() > 0){
					pgmAdapterSwitchHorizontal.notifyDataSetChanged();
				}
			}
		});
	}
	
	void initPgmFlipper() {
		if (pgmFlipper == null)
		{
			ViewStub vs = (ViewStub) findViewById(R.id.stub_pgm);
			View v = vs.inflate();
			pgmFlipper = (ViewFlipperCleanupOnHome) v.findViewById(R.id.pgm_flipper);
			pgmListView = (ListView) pgmFlipper.findViewById(R.id.lvPGMs);
			pgmFlipper.setOnHomeListener(new OnHomeListener() {
				@Override
				public void onHome(View arg0)
				{
	
					// Leaving the flipper's edit view drops the draggable list and its adapter.
					if (pgmListViewEdit != null) {
						pgmListViewEdit.setAdapter(null);
						pgmListViewEdit = null;
					}
				}
			});

		}
	}
	
	private void initPGM()
	{
		initPgmFlipper();
		initPgmAdapterSwitchVertical();
		refresh();
	}

	void initPgmAdapterSwitchVertical() {
		if (pgmListView != null) {
			// panel PGMs are only listed while the module socket is connected
			if (module != null && module._socket != null && module._socket.socket.isConnected()) {
				pgmAdapterSwitchVertical = new PgmAdapterSwitchVertical(this, R.layout.pgm_row,
						module._panel.getPGMs(), module._panel._config.pgms, pgm_edit_listener,
						pgm_choose_listener, false);
				PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(true));
			} else {
				pgmAdapterSwitchVertical = new PgmAdapterSwitchVertical(this, R.layout.pgm_row, null, null,
						pgm_edit_listener, pgm_choose_listener, false);
				PgmAdapterSwitchVertical.setIpModuleOnSite(getPGMEnabledCamera(false));
			}
			pgmListView.setAdapter(pgmAdapterSwitchVertical);
			// The loading overlay stays visible while the adapter is empty.
			toggleLoadingOverlay(pgmAdapterSwitchVertical.getCount() == 0, null);
		}
	}

	private void saveIndexInDB() {
		ArrayList<Integer> pgmNumsToBeSaved = new ArrayList<>();
		// Panel PGM indices are saved only while the module socket is connected. In every other
		// case the camera PGM ids are saved.
		if(PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected() && selectedPGMs != null)
		{
			for (int i = 0; i < selectedPGMs.size(); i++) {
				Integer index = new Integer(selectedPGMs.get(i).index());
				pgmNumsToBeSaved.add(index);
			}
		} else {
			if (selectedPGMsFromCamera != null) {
				for (int i = 0; i < selectedPGMsFromCamera.size(); i++) {
					Integer index = new Integer(selectedPGMsFromCamera.get(i).getId());
					pgmNumsToBeSaved.add(index);
				}
			}
		}
		value.setStoredPgmList(pgmNumsToBeSaved);
		// The string form of the list is written for this site's id.
		dataSource.updateChosenPGMs(value.getStoredPGMs(), chosenSiteGlobal.getId());

	}

	private void displayDisabledSelectedPgms() {
		CopyOnWriteArrayList<Pgm> selectedPgmList = new CopyOnWriteArrayList<>();

		String pgmNumbers = "";
		String a[];
		if(value != null && value.getStoredPGMs() != null) {
			pgmNumbers = value.getStoredPGMs();
			// The stored value looks like "[3, 5, 33]". The brackets are stripped from the first
			// and last pieces. An empty string splits into one empty piece, so nothing is parsed.
			a = pgmNumbers.split(",");
		}else {
			a = pgmNumbers.split(",");
		}

		try {
			if (a.length == 1 ) {
				if(!a[0].equals("")) {
					a[0] = a[0].replace("[", "").trim();
					a[0] = a[0].replace("]", "").trim();
				}
			}else if (a.length > 1){
				if(!a[0].equals("")){
					a[0] = a[0].replace("[", "").trim();
					a[a.length - 1] = a[a.length - 1].replace("]", "").trim();
				}
			}
			if(!a[0].equals("")) {
				int[] intArray = new int[a.length];
				for (int i = 0; i < a.length; i++) {
					intArray[i] = Integer.parseInt(a[i].trim());
				}


				int length = intArray.length;
				for (int i = 0; i < length; i++) {
					// Stored numbers above 31 are IP-module PGMs saved with an offset of 32. The
					// offset is removed and the PGM is flagged true: 35 becomes PGM 3 with the
					// flag set, while 3 stays PGM 3 with the flag clear.
					if (intArray[i] > 31) {
						intArray[i] = intArray[i] - 32;
						selectedPgmList.add(new Pgm(intArray[i], true));
					} else {
						selectedPgmList.add(new Pgm(intArray[i], false));
					}
				}
			}
			// The thumbnail adapter is replaced only if at least one number was parsed. Otherwise
			// the previous adapter stays.
			if(selectedPgmList.size() > 0) {
				pgmAdapterSwitchHorizontal = new PgmAdapterSwitchHorizontal(TabMainPanel.this, R.layout.pgm_row_for_thumbnails,
						selectedPgmList, null, null, null,true);
				PgmAdapterSwitchHorizontal.setIpModuleOnSite(true);
				pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
				pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
				pgmAdapterSwitchHorizontal.notifyDataSetChanged();
			}
		}catch(Exception e){
			// A number that fails to parse lands here, and the selection stays empty.
			e.printStackTrace();
		}
	}

	private Config_PGM[] getAmountOfConfigPGM(){
		// The array length always equals the selection size, and slot i holds the config of PGM i.
		Config_PGM[] configPgms = new Config_PGM[selectedPGMs.size()];
		for(int i = 0; i < selectedPGMs.size(); i++){
			configPgms[i] = selectedPGMs.get(i).config();
		}
		return configPgms;
	}

	private void checkIFPGMsStoredInDB() {
		try {
			// Runtime selections are reset before the rebuild, so a failed parse leaves nothing
			// stale behind.
			RuntimeStatusManager.getInstance().setSelectedPGMs(null);
			RuntimeStatusManager.getInstance().setTempSelectedPGMs(new CopyOnWriteArrayList<>());
			RuntimeStatusManager.getInstance().setConfigSelectedPGMs(null);
			tempSelectedPGMsFromCamera = new CopyOnWriteArrayList<>();
			selectedPGMsFromCamera = new CopyOnWriteArrayList<>();
			selectedPGMs = new CopyOnWriteArrayList<>();
			selectedPGMs.clear();
			String[] a;
			if(value.getStoredPGMs() != null) {
				a = value.getStoredPGMs().split(",");
			}else {
				String pgmNumbers = "";
				a = pgmNumbers.split(",");
			}
			int b;
			if (a.length == 1 ) {
				if(!a[0].equals("")) {
					a[0] = a[0].replace("[", "").trim();
					a[0] = a[0].replace("]", "").trim();
				}
			}else if (a.length > 1){
				if(!a[0].equals("")){
					a[0] = a[0].replace("[", "").trim();
					a[a.length - 1] = a[a.length - 1].replace("]", "").trim();
				}
			}
			if(!a[0].equals("")) {
				int[] intArray = new int[a.length];
				for (int i = 0; i < a.length; i++) {
					intArray[i] = Integer.parseInt(a[i].trim());
				}
				b = a.length;
				for (int i = 0; i < b; i++) {
					// This local shadows the static site field for the rest of the loop.
					int value = intArray[i];
					// Numbers above 31 index the module's PGM list after removing the 32 offset,
					// so 33 picks item 1. This branch is taken only when the module reports
					// supported IOs.
					if (value > 31 && this.module != null && this.module.pgmFromIpModuleHandler != null && module.supportedIOs) {
						CopyOnWriteArrayList<Pgm> pgmFromModule = module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule();
						Pgm bufferPgm = pgmFromModule.get(value - 32);
						PgmFromCameraModel cameraModel = dataSource.getPgmDataSource().getPgmForSiteAndIndex(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), bufferPgm.index());
						if (cameraModel != null && cameraModel.isAssignedToZoneForWidget()) {
							bufferPgm.setPgmZoneStatus(true);
						}
						selectedPGMs.add(bufferPgm);
					} else if(PgmAdapterSwitchVertical.isIpModuleOnSite() && module != null && module._panel != null && module._socket.socket.isConnected() && this.module._error == 0) {
						// Here the stored number indexes the panel's PGM list directly.
						Pgm bufferPgm = module._panel._pgms.get(value);
						PgmFromCameraModel cameraModel = dataSource.getPgmDataSource().getPgmForSiteAndIndex(chosenSiteGlobal.getSiteUserId(), chosenSiteGlobal.getSiteEmailId(), bufferPgm.index());
						if (cameraModel != null && cameraModel.isAssignedToZoneForWidget()) {
							bufferPgm.setPgmZoneStatus(true);
						}
						selectedPGMs.add(bufferPgm);
					} else {
						// Camera PGMs are used when the site has no IP module, or when there is no
						// module at all. In both cases the stored number is an index into the
						// camera list.
						if (!PgmAdapterSwitchVertical.isIpModuleOnSite()) {
							if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
								selectedPGMsFromCamera.add((PgmFromCameraModel) chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(value));
							}
						} else if (this.module == null){
							if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
								selectedPGMsFromCamera.add((PgmFromCameraModel) chosenSiteGlobal.getArrayOfPgmFromCameraModel().get(value));
							}
						}
					}
				}

				if(this.module != null && this.module._panel != null && module._socket.socket.isConnected() && this.module._error == 0) {
					RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMs);
				}else {
					// If the panel reports an error, or there is no module, the camera selection
					// is published instead of the panel selection.
					if(this.module != null && this.module._panel != null && this.module._error != 0) {
						if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
							RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMsFromCamera);
						}
					} else if (this.module == null){
						if(chosenSiteGlobal.getArrayOfPgmFromCameraModel() != null) {
							RuntimeStatusManager.getInstance().setSelectedPGMs(selectedPGMsFromCamera);
						}
					}
				}

				// The temporary panel selection is filled only while it is empty.
				if (tempSelectedPGMs.size() == 0) {
					tempSelectedPGMs.addAll(selectedPGMs);
				}

				tempSelectedPGMsFromCamera.addAll(selectedPGMsFromCamera);


				// The runtime temp list receives the camera selection, not tempSelectedPGMs.
				RuntimeStatusManager.getInstance().setTempSelectedPGMs(tempSelectedPGMsFromCamera);
				// The config array follows selectedPGMs index for index.
				RuntimeStatusManager.getInstance().setConfigSelectedPGMs(getAmountOfConfigPGM());
			}
		}catch(Exception e){
			// An out-of-range stored number stops the rebuild here. Lists filled up to that point
			// are kept.
			e.printStackTrace();
		}
	}

	// returns the list size when no PGM with this id is found
	private int filterSelectedPGMFromCamera(int i){
		int x;
		for(x = 0; x < tempSelectedPGMsFromCamera.size(); x++){
			if(tempSelectedPGMsFromCamera.get(x).getId() == i){
				break;
			}
		}
		return x;
	}

	private void displaySelectedPGMSOnThumbnails() {
		CopyOnWriteArrayList<Pgm> ctab = RuntimeStatusManager.getInstance().getSelectedPGMs();
		Config_PGM[] configSelectedPGMs = RuntimeStatusManager.getInstance().getConfigSelectedPGMs();


		if(ctab != null && ctab.size() > 0) {
			pgmAdapterSwitchHorizontal = new PgmAdapterSwitchHorizontal(TabMainPanel.this, R.layout.pgm_row_for_thumbnails,
					ctab, configSelectedPGMs, null, null, true);
			pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewSys);
			pgmAdapterSwitchHorizontal.attachToRecyclerView(selectedPgmListViewCams);
			pgmAdapterSwitchHorizontal.notifyDataSetChanged();
			// The IP-module flag is set after the adapter is attached.
			PgmAdapterSwitchHorizontal.setIpModuleOnSite(getPGMEnabledCamera(false));
		}
		// The current adapter is refreshed even when no new selection was published.
		if(pgmAdapterSwitchHorizontal != null) {
			pgmAdapterSwitchHorizontal.notifyDataSetChanged();
		}
	}

	private void pgmAddition() {
		// The current tab is saved before switching to tab 2.
		lastTab = tabHost.getCurrentTab();
		// This tag marks choose mode. displayPGMsLvOnScreen clears it.
		tabHost.setTag("TAB_PGM_CHOOSE");
		tabHost.setCurrentTab(2);
		// The camera selection is copied into the temp list so it can be edited.
		tempSelectedPGMsFromCamera.clear();
		tempSelectedPGMsFromCamera.addAll(selectedPGMsFromCamera);
		tabChangeListener.onTabChanged("tbPGM");
		selectedPGMs.clear();
		tempSelectedPGMs.clear();
		getStoredPgms(tempSelectedPGMs);
		if(pgmListView != null && pgmAdapterSwitchVertical != null){
			pgmListView.setAdapter(pgmAdapterSwitchVertical);
		}
	}
}
