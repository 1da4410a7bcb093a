// Small replacement for the jsbridge library's Logger, which no registry here serves: writes the
// bridge's messages to Android's log.
package com.gzsll.jsbridge;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("WVJBWebView", msg);
    }
}
