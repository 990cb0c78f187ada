/*
 * Initializes Crashlytics through Fabric, then Realm, once when the application process starts and
 * before any activity runs.
 */
package tr.com.cyriro.dodphoto.scenes.application;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

public class DODPhotoApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		Fabric.with(this, new Crashlytics());

		Realm.init(this);
	}
}
