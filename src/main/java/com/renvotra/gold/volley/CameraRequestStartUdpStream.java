/*
 * Builds a request that asks a server to open or close a UDP stream. It posts a JSON body with the
 * endpoint's IP, port and quality, the channel "mobile" and the open flag, and encrypts it with
 * the session id and key when the base request says so. The constructor resolves the endpoint
 * address at once through checkAddress. If no usable address exists, it notifies the listener with
 * "moveToTcp" and leaves the request invalid, so execute later sends nothing.
 */
package com.renvotra.gold.volley;

import android.content.Context;

import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.Encryption.AESNewCrypt;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

import timber.log.Timber;

public class CameraRequestStartUdpStream extends BasicCameraRequest {


    int mQuality;
    boolean mOpen;


    /**
     * Set only by checkAddress: true once an endpoint address was resolved. While it is false,
     * execute sends nothing.
     */
    boolean mValidRequest;

    public CameraRequestStartUdpStream(String cameraAddress,
                                       String cameraPort,
                                       String serverUrl,
                                       String sessionId,
                                       String sessionKey,
                                       boolean open,
                                       int quality,
                                       ResponseListener listener){
        super(cameraAddress,
                cameraPort,
                null,
                sessionId,
                sessionKey,
                listener);


        // Assigned after super, so the server URL replaces the null path given to the base
        // constructor; getBody also uses it when encrypting.
        mUrl = serverUrl;
        mOpen = open;
        mQuality = quality;

        // Runs during construction, so a "moveToTcp" response can reach the listener before the
        // caller even holds the object.
        checkAddress();
    }

    @Override
    public JSONObject getJSONBody(){
        JSONObject json = new JSONObject();

        try{
            JSONObject endPoint = new JSONObject();
            endPoint.put("Ip", mCameraAddress);
            endPoint.put("Port", UtilsKt.getInt(mCameraPort, -1));
            endPoint.put("Quality", mQuality);
            json.put("Endpoint", endPoint);

            json.put("ChannelIp", "mobile");
            json.put("Open", mOpen);

        }catch(Exception e){
            e.printStackTrace();
        }

        return json;
    }


    void checkAddress(){
        mValidRequest = false;

        if( (mCameraAddress == null || mCameraAddress.equals("127.0.0.1")) && RuntimeStatusManager.getInstance().getXorRelayAddress() == null ){
            // just inform to big module
            deliverResponse(0, "moveToTcp", null, 0, null);
            return;

        }else if(mCameraAddress == null || mCameraAddress.equals("127.0.0.1")){
            String []xorAddress = RuntimeStatusManager.getInstance().getXorRelayAddress().split(":");

            mCameraAddress = xorAddress[0];
            mCameraPort = xorAddress[1];

            if(mCameraAddress == null || mCameraAddress.equals("0.0.0.0")){

                // just inform to big module
                deliverResponse(0,"moveToTcp",null,0,null);
                return;

            }
        }else{
            // A real camera address is replaced by the host part of the UDP address, while the
            // camera port stays as given.
            String []xorAddress = RuntimeStatusManager.getInstance().getUdpAddress().split(":");
            mCameraAddress = xorAddress[0];
        }

        mValidRequest = true;
    }

    @Override
    public byte[] getBody(){
        try{
            JSONObject jsonBody = getJSONBody();
            Timber.e("Request body = " + jsonBody.toString());
            if(!isEncrypted()){
                return jsonBody.toString().getBytes();
            } else {
               return AESNewCrypt.setPostParamsWithModuleSessionNewEncryption(jsonBody, mUrl, mSessionId, mSessionKey).getBodyArrayForPost();
            }
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }


    @Override
    public void execute(Context context){

        if( mValidRequest == true ){
            super.execute(context);
        }
    }


    /**
     * True when the Result-Code header is 0, unless its mapped message holds a bar; in that case
     * the text after the first bar decides, compared to "ok" in any case. For a mapped message
     * "Done|OK" the status is "OK" and the result is true. A null response or a missing header
     * gives false.
     */
    static public boolean isValidResponse(Response response){
        if( response != null ){
            String resultCode = response.getHeader("Result-Code");

            String returnMsg = "";
            String returnStatusString = "";
            int returnStatus = -1;

            if (resultCode != null) {
                returnStatus = UtilsKt.getInt(resultCode, -1);
                returnMsg = ResultCodes.returnIntegerResult(returnStatus);
                if (returnStatus == 0) {
                    returnStatusString = "ok";
                }
            }

            if (returnMsg != null && returnMsg.contains("|")) {
                String[] splitResult = returnMsg.split("\\|");
                returnMsg = splitResult[0];
                returnStatusString = splitResult[1];
            }

            if( returnStatusString.equalsIgnoreCase("ok")){
                return true;
            }
        }
        return false;
    }


}
