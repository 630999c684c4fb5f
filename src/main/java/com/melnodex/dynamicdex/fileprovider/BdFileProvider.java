/*
 * Empty subclass that inherits every behavior of the support-library FileProvider unchanged.
 */
package com.melnodex.dynamicdex.fileprovider;

import android.support.v4.content.FileProvider;

public class BdFileProvider extends FileProvider {
}
