/*
 * Stand-in for the uni-app runtime (DCloud SDK): its entry activity. The real one starts the
 * runtime and shows the app's pages; here it is a plain Activity in which the host start
 * (src/host) creates the plug-ins.
 */
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
