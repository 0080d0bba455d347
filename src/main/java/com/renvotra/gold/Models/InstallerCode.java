/*
 * An installer code with a validity flag; toString returns only the code, which may be null.
 */
package com.renvotra.gold.Models;

public class InstallerCode {
    public String code;
    public boolean valid;

    @Override
    public String toString() {
        return code;
    }
}
