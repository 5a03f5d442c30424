// Stand-in for HockeySDK for Android (net.hockeyapp.android), written from the callers in this
// tree: the listener type TwinTVBaseActivity passes to CrashManager.register (the project's
// HockeyAppListener extends it). The stand-in CrashManager calls none of its methods.
package net.hockeyapp.android;

public abstract class CrashManagerListener {
}
