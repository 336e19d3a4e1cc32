// Stand-in for Unity's UnityPlayer (Unity is an engine, not rebuilt here): only the member this
// plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	/** The activity Unity runs in. */
	public static Activity currentActivity;
}
