/*
 * Logs into one camera with two chained requests on an iterative request set. The session request
 * authenticates with the server password and stores the returned session id and key on the camera.
 * Its handler then appends the login request, which carries the module password and installer
 * flag, only when the session is valid and the serials match. Camera login status moves to 1 while
 * in progress, 2 on success and 3 on any failure. On success the login reply, pingable flag,
 * account type and subtype, and area id are copied onto the camera, and where built from a site,
 * the camera is written back at its position.
 */
package com.renvotra.gold.volley;

import android.content.Context;

import com.renvotra.gold.Activities.SiteLogin;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.CameraLoginResponse;
import com.renvotra.gold.Models.CameraSessionResponse;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.util.Calendar;

import timber.log.Timber;

public class CameraLoginProcess extends BasicIterativeRequestSet {
    CameraFromSwanModel mCamera;
    SitesFromDbModel mSite;
    String mServerPassword;
    String mPassword;
    boolean mInstaller;
    int mCameraPosition;
    boolean mLoginSuccessful;
    Object mTag;

    /**
     * Built this way, mSite stays null, so nothing is written back to a site and the area id
     * reaches only the camera.
     */
    public CameraLoginProcess(CameraFromSwanModel camera, String serverPassword, String modulePassword) {
        super();
        mCamera = camera;
        mServerPassword = serverPassword;
        mPassword = modulePassword;
    }

    public CameraLoginProcess(SitesFromDbModel site, int cameraPosition, String modulePassword, boolean asInstaller) {
        super();
        mSite = site;
        mCameraPosition = cameraPosition;
        mPassword = modulePassword;
        mInstaller = asInstaller;

        if (site != null) {
            mServerPassword = site.getSiteServerPassword();

            // An out-of-range position leaves mCamera null, and setupRequests then adds no request
            // at all.
            if (site.getCameraFromSwanModelArrayList() != null
                    && site.getCameraFromSwanModelArrayList().size() > cameraPosition && cameraPosition >= 0)
                mCamera = site.getCameraFromSwanModelArrayList().get(cameraPosition);
        }
    }

    void setupRequests() {
        // Reset on every setup, so isLoginSuccessful reflects only the current run.
        mLoginSuccessful = false;

        if (mCamera != null) {
            String cameraAddress = mCamera.getIpAddress();
            String cameraPort = mCamera.getHttpPort();
            // login in process
            mCamera.setLoginStatus(1);

            addRequest(new CameraRequestSession(cameraAddress, cameraPort, mServerPassword,
                    new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            CameraSessionResponse sessionResponse = BasicConvertibleObject.fromJSON(response.data, CameraSessionResponse.class);

                            // A reply without a session object ends the chain here with status 3,
                            // and no login request is added.
                            if (sessionResponse != null && sessionResponse.session != null) {
                                mCamera.setSessionID(sessionResponse.session.id);
                                mCamera.setSessionKey(sessionResponse.session.key);
                                // Writing back now lets the site hold the new session even if the
                                // later login fails.
                                updateSiteWithCamera();
                                sendLogin();
                            } else {
                                // login failed
                                mCamera.setLoginStatus(3);
                            }
                        }
                    }));
        }
    }

    void sendLogin() {
        String ipAddress = mCamera.getIpAddress();
        String httpPort = mCamera.getHttpPort();
        String sessionID = mCamera.getSessionID();
        String sessionKey = mCamera.getSessionKey();

        String SerialNumber = mCamera.getSerialCameraNumber();
        String serialCameraNumberFromPmh = mCamera.getSerialCameraNumberFromPmh();

        // If the session is invalid or the serials do not match, no login request is added. The
        // status then becomes 3 (failed).
        if (InsightBaseActivity.checkIfSessionKeyAndSessionIdAreValid(mCamera)) {
            if (SiteLogin.Companion.checkIfSerialMatch(serialCameraNumberFromPmh, SerialNumber)) {
                // The base class's mIsRunning flag is lowered while the login request is appended
                // and raised again right after the call.
                mIsRunning = false;
                addRequest(new CameraRequestLogin(ipAddress, httpPort, sessionID, sessionKey, mPassword, mInstaller,
                        new BasicRequest.ResponseListener() {
                            @Override
                            public void onResponse(BasicRequest.Response response) {
                                // Success is judged by CameraRequestLogin.isSuccess; loginResponse
                                // can still be null if the body fails to parse, and then only the
                                // status and pingable flag change.
                                if (CameraRequestLogin.isSuccess(response)) {
                                    mLoginSuccessful = true;
                                    CameraLoginResponse loginResponse = BasicConvertibleObject.fromJSON(response.data, CameraLoginResponse.class);

                                    // login successful
                                    mCamera.setLoginStatus(2);
                                    mCamera.loginResponse = loginResponse;

                                    Timber.e("CAMERA X " + mCamera.getSerialNumber() + " LOGGED IN " + Calendar.getInstance().getTimeInMillis());

                                    //Also Camera is pingable when it's able to succesfully login
                                    mCamera.setPingable(true);

                                    // get areaID
                                    if (loginResponse != null) {
                                        if (loginResponse.account != null) {
                                            mCamera.setCpUserType(loginResponse.account.type);
                                            mCamera.setSubType(loginResponse.account.subtype);
                                        }

                                        if (loginResponse.module != null && loginResponse.module.assignment != null) {
                                            // The first area is used. For example, areas with ids
                                            // 4 and 7 set area 4 on both camera and site; with no
                                            // areas, a zone id goes to the site only and the
                                            // camera's area is left unchanged.
                                            if (loginResponse.module.assignment.areas != null &&
                                                    loginResponse.module.assignment.areas.size() > 0 &&
                                                    loginResponse.module.assignment.areas.get(0) != null) {
                                                mCamera.setAreaID(loginResponse.module.assignment.areas.get(0).id);

                                                if (mSite != null) {
                                                    mSite.setAreaId(loginResponse.module.assignment.areas.get(0).id);
                                                }
                                            } else {
                                                if (mSite != null && loginResponse.module.assignment.zone != null) {
                                                    mSite.setAreaId(loginResponse.module.assignment.zone.id);
                                                }
                                            }
                                        }
                                    }

                                    // A second write-back stores the login fields set above into
                                    // the site's list.
                                    updateSiteWithCamera();

                                } else {
                                    // login failed
                                    mCamera.setLoginStatus(3);
                                }
                            }
                        }));

                mIsRunning = true;
            } else {
                // login failed
                mCamera.setLoginStatus(3);
            }
        } else {
            // login failed
            mCamera.setLoginStatus(3);
        }
    }

    void updateSiteWithCamera(){
        // The write-back is skipped when there is no site, the position is negative or the
        // position is beyond the list.
        if (mSite != null && mCameraPosition >= 0 &&
                mSite.getCameraFromSwanModelArrayList() != null &&
                mSite.getCameraFromSwanModelArrayList().size() > mCameraPosition)
            mSite.getCameraFromSwanModelArrayList().set(mCameraPosition, mCamera);
    }

    public CameraFromSwanModel getCamera() {
        return mCamera;
    }

    public SitesFromDbModel getSite() {
        return mSite;
    }

    @Override
    public void run(final Context context, final BasicIterativeRequestSet.OnCompletionListener listener) {
        setupRequests();

        super.run(context, listener);
    }

    public boolean isLoginSuccessful() {
        return mLoginSuccessful;
    }

    public int getCameraPosition() {
        return mCameraPosition;
    }

    public CameraLoginProcess setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public Object getTag() {
        return mTag;
    }
}
