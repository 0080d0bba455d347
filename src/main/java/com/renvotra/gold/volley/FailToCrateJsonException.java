/*
 * Checked exception with a fixed message about failed JSON building.
 */
package com.renvotra.gold.volley;

public class FailToCrateJsonException extends Exception {
    public FailToCrateJsonException() {
        super("Fail To Crate Json verify params for json are not null");
    }
}
