/*
 * Stand-in for the Unity engine's UnityPlayer, which is not on any registry: it holds the current
 * activity and logs each message that Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs the message; Unity delivers it to the GameObject.
		Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
