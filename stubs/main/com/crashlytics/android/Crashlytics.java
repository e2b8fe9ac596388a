/*
 * Stand-in for the Crashlytics kit of the Fabric crash-report service: a kit with no behaviour,
 * handed to Fabric.with.
 */
package com.crashlytics.android;

public class Crashlytics {
}
