// Stand-in for Unity's player class (unity-classes.jar): only the current activity the scripts use.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
