/*
 * Checked exception with a fixed message telling callers to set the POST body first.
 */
package com.renvotra.gold.volley;

public class NoPostSetException extends Exception  {
    public NoPostSetException() {
        super("Camera Request POST message was not set pleas set use CameraRequestNewFullEncryptionBase.setPost");
    }
}
