// Stand-in for the maker's analytics library's debug screen (events browser): a plain empty activity.
package com.prilaren.googleanalysis.debug.activity;

import android.app.Activity;

public class EventSelectActivity extends Activity {
}
