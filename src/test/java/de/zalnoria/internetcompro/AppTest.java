/*
 * Drives KeyGenActivity under Robolectric, which stands in for the device, the package list and
 * the main looper. launch() can install the free package first, then runs the activity through its
 * startup. Taps on the activity's views start broadcasts, activities and timers, which the tests
 * read back from the shadows. answer() delivers the free app's reply and runs the main looper, so
 * the receiver has run before any assertion. KeyGenActivity.tv is a static status view that each
 * assertion reads from the last launched activity.
 */
package de.zalnoria.internetcompro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Package of the free app; the activity checks for it, the activate broadcast targets it, and
	 * the final activity start opens one of its activities.
	 */
	static final String FREE = "de.zalnoria.internetcom";
	Application app = RuntimeEnvironment.getApplication();
	PackageManager pm = app.getPackageManager();
	/**
	 * The launcher entry; tests read and change its enabled state to check launcher visibility.
	 */
	ComponentName keyGen = new ComponentName(app, KeyGenActivity.class);

	KeyGenActivity launch(boolean freeInstalled) {
		// Installing an empty PackageInfo is enough for the package manager to list the free app
		// before the activity starts up.
		if (freeInstalled) {
			PackageInfo free = new PackageInfo();
			free.packageName = FREE;
			shadowOf(pm).installPackage(free);
		}
		// setup() runs create, start and resume, so the buttons and texts are already in their
		// start state.
		return Robolectric.buildActivity(KeyGenActivity.class).setup().get();
	}

	static TelephonyManager telephony(KeyGenActivity a) {
		return (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
	}

	void answer(Intent intent) {
		app.sendBroadcast(intent);
		// A broadcast is only queued; idling the main looper runs the receiver now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * tv is static, so it holds the status view of the last launched activity.
	 */
	static void assertStatus(String text, int color) {
		assertEquals(text, KeyGenActivity.tv.getText().toString());
		assertEquals(color, KeyGenActivity.tv.getCurrentTextColor());
	}

	@Test
	public void launchScreenAsksForTheFreeAppAndShowsTheLastActivation() {
		// The launch intent must resolve to KeyGenActivity, the same component that later tests
		// disable and enable again.
		assertEquals(keyGen, pm.getLaunchIntentForPackage(app.getPackageName()).getComponent());
		KeyGenActivity a = launch(false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView3).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.download).getVisibility());
		assertFalse(a.findViewById(R.id.activate).isEnabled());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.textView4).getVisibility());

		// The time is saved before the second launch so that startup reads it and shows it under
		// the "Last Activation: " prefix.
		app.getSharedPreferences("InternetTimer", 0).edit().putString("lastActivation", "10:20:30 01-02-2026").commit();
		a = launch(true);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.textView3).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.download).getVisibility());
		assertTrue(a.findViewById(R.id.activate).isEnabled());
		TextView last = a.findViewById(R.id.textView4);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals("Last Activation: 10:20:30 01-02-2026", last.getText().toString());
	}

	@Test
	public void activateSendsTheKeyAndFailsAfterTenSecondsWithoutAnswer() {
		KeyGenActivity a = launch(true);
		shadowOf(telephony(a)).setDeviceId("123");
		a.findViewById(R.id.activate).performClick();
		// The activate click must have sent a broadcast, and it is the first one recorded.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("de.zalnoria.internetcom.ScreenReceiver.PRO", sent.getAction());
		assertEquals(FREE, sent.getPackage());
		// The PRO extra carries the key the activity built from device id 123.
		assertEquals("OUS", sent.getStringExtra("PRO"));
		assertStatus("In Progress", Color.YELLOW);
		// With no reply, ten seconds on the main looper are enough for the timeout to switch the
		// status to failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertStatus("Activation Failed!!! Contact developper", Color.RED);
	}

	@Test
	public void refusedDeviceIdOpensABugReportMail() {
		KeyGenActivity a = launch(true);
		// With the permission denied, the telephony shadow refuses getDeviceId, and the activity
		// sends the failure out as a mail, not a key.
		shadowOf(telephony(a)).setReadPhoneStatePermission(false);
		a.findViewById(R.id.activate).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("IC Pro bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body names the call that failed.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("TelephonyManager.getDeviceId"));
	}

	@Test
	public void downloadOpensTheFreeAppInTheMarket() {
		KeyGenActivity a = launch(false);
		a.findViewById(R.id.download).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("market://details?id=de.zalnoria.internetcom"), view.getData());
	}

	@Test
	public void answerOfTheFreeAppShowsTheResultAndHidesTheApp() {
		KeyGenActivity a = launch(true);
		a.findViewById(R.id.activate).performClick();
		// One activity takes several replies in a row; a false extra only sets the failure status.
		answer(new Intent("de.zalnoria.internetcompro.PRO").putExtra("PRO", false));
		assertStatus("Activation Failed !!!", Color.RED);

		answer(new Intent("de.zalnoria.internetcompro.PRO").putExtra("PRO", true));
		assertStatus("Activation Successfull !!!", Color.GREEN);
		// Once it succeeds, the ten-second timeout must not overwrite the status.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertStatus("Activation Successfull !!!", Color.GREEN);
		String saved = app.getSharedPreferences("InternetTimer", 0).getString("lastActivation", "");
		// The saved time must match the hh:mm:ss dd-MM-yyyy form that the launch test reads back.
		assertTrue(saved, saved.matches("\\d\\d:\\d\\d:\\d\\d \\d\\d-\\d\\d-\\d{4}"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(FREE, FREE + ".InternetTimerActivity"), started.getComponent());
		assertEquals("startFromPro", started.getAction());
		// Success disables the launcher component, which hides the icon.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(keyGen));
		assertEquals("IC Pro is no longer visible in the Launcher Icons", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enableVisibilityShowsTheAppInTheLauncherAgain() {
		// The component is disabled first so that the test shows the broadcast alone enabling it
		// again, with no activity started.
		pm.setComponentEnabledSetting(keyGen, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		answer(new Intent("de.zalnoria.internetcompro.enableVisibility"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(keyGen));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IC Pro is visible in the Launcher Icons."));
	}

	@Test
	public void genKeyTakesTheImeiDigitsOrElseTheModelAndCountsOtherCharactersAsZero() {
		KeyGenActivity a = launch(false);
		assertEquals("GYP", a.genKey("999", "A-1"));
		// A null or empty IMEI makes the key come from the model alone, so both cases give the
		// same key.
		assertEquals("CEE", a.genKey(null, "A-1"));
		assertEquals("CEE", a.genKey("", "A-1"));
	}
}
