// Stand-in for the maker's shader loader (com.prilaren.utils): gives a raw resource's text as it is stored; it decodes nothing.
package com.prilaren.utils;

import android.util.Log;

import java.io.IOException;

import prilaren.com.pack.App;

public class EncryptShaderUtil {

    public static final EncryptShaderUtil instance = new EncryptShaderUtil();

    /**
     * @return the raw resource's text, or null when it can't be read
     */
    public String getShaderStringFromRaw(int rawId) {
        try {
            return FileUtils.readString(App.context.getResources().openRawResource(rawId));
        } catch (IOException e) {
            Log.e("EncryptShaderUtil", "getShaderStringFromRaw: " + rawId, e);
            return null;
        }
    }
}
