/*
 * Application class that installs MultiDex in attachBaseContext, which runs before onCreate, and
 * then sets up the shared library with a tracking id and a font file name.
 */
package com.galvivik.football;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.galvivik.lib.GalvivikLib;
import com.galvivik.scratch.football.quiz.R;

public class MyApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		GalvivikLib.initializeGalvivikLib(this, getString(R.string.ga_trackingId),"game.ttf");
		try
		{
			// Loads and initialises AsyncTask on the main thread at startup; any Throwable is
			// swallowed so startup continues.
			Class.forName("android.os.AsyncTask");
		}
		catch(Throwable ignore) {}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

}
