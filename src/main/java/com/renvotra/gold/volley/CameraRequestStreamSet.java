/*
 * Builds a request to /app/stream/set that opens or closes a camera's stream toward a target
 * address, port and quality, sent with the given session id and key. The body extends the base
 * body with the endpoint, the channel "mobile" and the open flag. execute checks the target first:
 * an open request without a usable target answers the listener with STATUS_SWITCH_TO_TCP instead
 * of being sent. isSuccessfulResponse lets callers test the reply.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.text.TextUtils;

import com.renvotra.gold.Constants.ResultCodes;
import com.renvotra.gold.UtilsKt;

import org.json.JSONObject;

import timber.log.Timber;

public class CameraRequestStreamSet extends BasicCameraRequest {

    /**
     * Status code that execute hands to the listener when an open request has no usable target.
     */
    public static final int STATUS_SWITCH_TO_TCP = 1001;

        public int mQuality;
        public boolean mOpen;
        public String mToAddress;
        public String mToPort;
        public boolean mIsLocal;


    public CameraRequestStreamSet(String cameraAddress,
                                  String cameraPort,
                                  String sessionId,
                                  String sessionKey,
                                  boolean open,
                                  int quality,
                                  String toAddress,
                                  String toPort,
                                  ResponseListener listener){
        super(cameraAddress,
                cameraPort,
                "/app/stream/set",
                sessionId,
                sessionKey,
                listener);

        mOpen = open;
        mQuality = quality;
        mToAddress = toAddress;
        mToPort = toPort;
    }

    @Override
    public JSONObject getJSONBody(){
        JSONObject json = super.getJSONBody();

        try{
            JSONObject endPoint = new JSONObject();

            endPoint.put("Ip", mToAddress);
            // The port text goes through UtilsKt.getInt with -1 as the fallback argument.
            endPoint.put("Port", UtilsKt.getInt(mToPort, -1));
            endPoint.put("Quality", mQuality);
            json.put("Endpoint", endPoint);

            json.put("ChannelIp", "mobile");
            json.put("Open", mOpen);

        }catch(Exception e){
        }

        return json;
    }


    @Override
    public void execute(Context context){
        Timber.e("STREAM SET "  + (mOpen?"OPEN":"CLOSE") + " * TO " + mToAddress + ":" + mToPort);

        if( mOpen == true && (TextUtils.isEmpty(mToAddress) || mToAddress.equals("0.0.0.0")) ) {
            // just inform to big module
            deliverResponse(STATUS_SWITCH_TO_TCP, null,null,0,null);
            return;
        }
        super.execute(context);
    }


    /**
     * Unlike the check in the UDP start request, this one also needs response.isSuccess(). After
     * that, a Result-Code of 0, or a mapped message whose part after the first bar is "ok", counts
     * as success.
     */
    static public boolean isSuccessfulResponse(Response response){
        if( response != null ){
            if( response.isSuccess() && response != null ){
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
        }
        return false;
    }
}
