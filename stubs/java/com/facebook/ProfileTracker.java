// Stand-in for the Facebook SDK's ProfileTracker.
package com.facebook;

public abstract class ProfileTracker {
	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
