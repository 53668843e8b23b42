// Stand-in for the maker's crash library's debug screen (crash log browser): a plain empty activity.
package com.prilaren.crash.acitivity;

import android.app.Activity;

public class CrashBrowseActivity extends Activity {
}
