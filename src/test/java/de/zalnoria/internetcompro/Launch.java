/*
 * Finds the activity the launcher would start, opens it under Robolectric and prints its title and
 * screen. print() walks the view tree depth-first from the content root and writes one line per
 * text view with its resource name, class, visibility, enabled state and text.
 */
package de.zalnoria.internetcompro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints its screen: mvn -B test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name from the launch intent, so the run follows whichever
		// activity the manifest names.
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, intent).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + intent.getComponent().getShortClassName() + ")");
		print(activity.findViewById(android.R.id.content));
	}

	static void print(View view) {
		// Groups print nothing themselves; only their text descendants appear, in child order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i));
		} else if (view instanceof TextView) {
			// A line looks like "activate [Button, visible, disabled]: text"; every text view
			// passed here needs a resource id so that its name can be read.
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + " [" + view.getClass().getSimpleName()
					+ (view.getVisibility() == View.VISIBLE ? ", visible" : ", hidden")
					+ (view.isEnabled() ? ", enabled" : ", disabled") + "]: " + ((TextView) view).getText());
		}
	}
}
