/*
 * Holds encoder settings with defaults: one stream config (H264, 1080P, frame rate 15, bit rate
 * 600, VBR), an advanced config, and a stream type of UDP with an empty TCP URL. Every setting is
 * kept as a string.
 */
package com.renvotra.gold.Models;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Nullable;

public class TuningEncode extends BasicConvertibleObject {
    public static final String STREAM_TYPE_TCP = "TCP";
    public static final String STREAM_TYPE_UDP = "UDP";

    /**
     * The field has the same name as its nested type, which Java allows.
     */
    public Encode Encode = new Encode();
    /**
     * Meant to hold one of the two STREAM_TYPE constants.
     */
    public String streamType = STREAM_TYPE_UDP;
    public String tcpUrl = "";

    public static class Encode extends BasicConvertibleObject {
        @Nullable
        public AdvanceEncodeConfig AdvanceEncodeConfig = new AdvanceEncodeConfig();
        @Nullable
        public ArrayList<EncodeConfig> EncodeConfig = new ArrayList<>(Arrays.asList(new EncodeConfig()));
    }

    public static class EncodeConfig extends BasicConvertibleObject {
        /**
         * Numbers are stored as text, for example "600" rather than 600.
         */
        @Nullable
        public String BitRate = "600";
        @Nullable
        public String BitRateControl = "VBR";
        @Nullable
        public String BitRateQuality = "0";
        @Nullable
        public String Enable = "1";
        @Nullable
        public String EncodeFormat = "H264";
        @Nullable
        public String FrameRate = "15";
        @Nullable
        public String Initquant = "30";
        @Nullable
        public String Resolution = "1080P";
        @Nullable
        public String Stream = "1";
    }

    public static class AdvanceEncodeConfig extends BasicConvertibleObject {
        @Nullable
        public String DisablePrivateData = "1";
        @Nullable
        public String EncodeProfile = "0";
    }

}
