// Stand-in for the game's SplashActivity: the game, its engine and content are not part of this
// source and are not rebuilt. It only opens and shows its window, so FirstActivity has a target.
package com.garberix.kxmwxxl;

import android.app.Activity;

public class SplashActivity extends Activity {
}
