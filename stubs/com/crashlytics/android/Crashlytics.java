// Stand-in for the Crashlytics kit: collects and sends no crash reports.
package com.crashlytics.android;

public class Crashlytics {
}
