/*
 * Opens every activity declared in the manifest with setup() and checks that each one has a
 * content view, after songs are put in the media library. The count of 13 ties the test to the
 * manifest: adding or removing an activity fails it until the number is changed.
 */
package com.vallenix.justahda;

import static com.vallenix.justahda.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.vallenix.justahda.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		Host.prepareMedia(app());
		ActivityInfo[] activities = app().getPackageManager()
				.getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		assertEquals(13, activities.length);
		for (ActivityInfo info : activities) {
			// info.name is a fully qualified class name; asSubclass throws if a declared class is
			// not an Activity.
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// the result screen is always opened with its search key
			Intent intent = new Intent(app(), type).putExtra("album", "First Album");
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// The message is the class name, so a failing screen is named in the report.
			assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
}
