/*
 * Day and night encoding settings for a camera. The constructor fills both with new TuningEncode
 * objects, so they start non-null.
 */
package com.renvotra.gold.Models;

import javax.annotation.Nullable;

public class CameraBitrateResponse  extends BasicConvertibleObject{
    @Nullable
    public TuningEncode Day;
    @Nullable
    public TuningEncode Night;

    public CameraBitrateResponse() {
        Day = new TuningEncode();
        Night = new TuningEncode();
    }
}
