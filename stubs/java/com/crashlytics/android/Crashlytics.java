// Stand-in for the Crashlytics kit (Fabric Crashlytics has shut down and is not served): a kit
// that Fabric.with accepts and that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
