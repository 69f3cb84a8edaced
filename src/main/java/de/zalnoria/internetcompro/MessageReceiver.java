/*
 * Receives two broadcasts: the companion's answer to an activation request, and a request to show
 * the launcher entry again. On a positive answer it writes into KeyGenActivity's static view,
 * cancels its timeout, saves the activation time through the shared editor, starts the companion's
 * main activity and disables the KeyGenActivity component so its launcher icon disappears. The
 * second action re-enables that component. Everything depends on the statics that
 * KeyGenActivity.onCreate sets.
 */
package de.zalnoria.internetcompro;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageReceiver extends BroadcastReceiver {
	Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept so the private helpers can reach the package manager and show toasts; it is only
		// meaningful during this call.
		mContext=context;
		if(intent.getAction().equals("de.zalnoria.internetcompro.PRO")){
			// If the activity was never created, the answer is ignored entirely: no date is
			// stored, nothing is launched and nothing is hidden.
			if(KeyGenActivity.tv!=null){
				if(intent.getBooleanExtra("PRO", false)){
					KeyGenActivity.tv.setText("Activation Successfull !!!");
					KeyGenActivity.tv.setTextColor(Color.GREEN);
					// Without this, the timeout would later overwrite the success text with the
					// failure text.
					KeyGenActivity.taskHandler.removeCallbacks(KeyGenActivity.checkIfSuccess);
					KeyGenActivity.editor.putString("lastActivation", currentDate());
					KeyGenActivity.editor.commit();
					Intent inte= new Intent(Intent.ACTION_MAIN); //technical stuff to start the free version
					inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					inte.setComponent(new ComponentName("de.zalnoria.internetcom","de.zalnoria.internetcom.InternetTimerActivity"));
					inte.setAction("startFromPro");
					context.startActivity(inte);
					// Runs after the launch; DONT_KILL_APP keeps the process alive while the
					// component is disabled.
					disableAppFromLauncher();
				}else{
					KeyGenActivity.tv.setText("Activation Failed !!!");
					KeyGenActivity.tv.setTextColor(Color.RED);
				}
			}
		}else if(intent.getAction().equals("de.zalnoria.internetcompro.enableVisibility")){
			enableAppInLauncher();
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	String currentDate() {
		// Hours, minutes and seconds, then day, month and year, which is the text shown as "Last
		// Activation".
		return new SimpleDateFormat("HH:mm:ss dd-MM-yyyy").format(new Date());
	}
	private void disableAppFromLauncher() {
	    ComponentName componentToDisable =
	        new ComponentName("de.zalnoria.internetcompro", "de.zalnoria.internetcompro.KeyGenActivity");

        mContext.getPackageManager().setComponentEnabledSetting(componentToDisable,
        		PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Toast.makeText(mContext, "IC Pro is no longer visible in the Launcher Icons", Toast.LENGTH_LONG).show();
	}
	private void enableAppInLauncher() {
	    ComponentName componentToEnable =
	        new ComponentName("de.zalnoria.internetcompro", "de.zalnoria.internetcompro.KeyGenActivity");

        mContext.getPackageManager().setComponentEnabledSetting(componentToEnable,
        		PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Toast.makeText(mContext, "IC Pro is visible in the Launcher Icons.\n\t\tActivate IC!!!", Toast.LENGTH_LONG).show();
	}
}
