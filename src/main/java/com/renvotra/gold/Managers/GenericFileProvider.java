/*
 * FileProvider subclass that adds a public constant holding its authority name.
 */
package com.renvotra.gold.Managers;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

    public static final String AUTHORITY_DEFAULT = "com.renvotra.gold.provider";
}
