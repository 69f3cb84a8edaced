/*
 * Lets the user activate a companion package by deriving a key from the device's IMEI (or its
 * model name when there is no IMEI), broadcasting that key to the package, and waiting ten seconds
 * for an answer. The static fields are shared with MessageReceiver, which updates the status text
 * and cancels the timeout when the answer arrives, so onCreate must have run first. ICfreeExists
 * decides whether the activate button and the store link are shown, and any failure while
 * activating is collected and offered as a mail report.
 */
package de.zalnoria.internetcompro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class KeyGenActivity extends Activity {
	/**
	 * Static so MessageReceiver can write the result into it; it stays null until onCreate runs,
	 * and the receiver checks for that.
	 */
	static TextView tv= null;
	
	protected static Handler taskHandler = new Handler();
	/**
	 * Timeout task that shows the failure text when it fires; MessageReceiver removes it on a
	 * successful reply.
	 */
	static Runnable checkIfSuccess;
	/**
	 * Accumulates across clicks and is never cleared, so a mailed report also carries the text of
	 * earlier attempts.
	 */
	static String errorOut="";
	Button bActivate;
	static Context mContext;
	static SharedPreferences mPrefs;
	static SharedPreferences.Editor editor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext=this;
		mPrefs=getSharedPreferences("InternetTimer", MODE_PRIVATE);
		editor=mPrefs.edit();
		// Assigned before the click listener exists, because each click posts this runnable.
		checkIfSuccess= new Runnable() {
			
			@Override
			public void run() {
				tv.setText("Activation Failed!!! Contact developper");
				tv.setTextColor(Color.RED);
				
			}
		};
		tv=(TextView)findViewById(R.id.textView1);
		bActivate=(Button)findViewById(R.id.activate);
		bActivate.setEnabled(true);
		bActivate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
					if (telephonyManager==null){
						errorOut+="Telefony manager not init";
						telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					}
	
					// May be null or empty, in which case genKey falls back to the model name.
					String IMEI=telephonyManager.getDeviceId();
					String model=Build.MODEL;
					errorOut+="IMEI = "+IMEI+" Free exists "+ICfreeExists()+"\n";
					String key=genKey(IMEI, model);
					Intent intent=new Intent("de.zalnoria.internetcom.ScreenReceiver.PRO");
					// Restricting the broadcast to the companion package means only that package
					// receives the key.
					intent.setPackage("de.zalnoria.internetcom");
					intent.putExtra("PRO", key);
					errorOut+="Sending broadCast";
					sendBroadcast(intent);
					tv.setText("In Progress");
					tv.setTextColor(Color.YELLOW);
					// Shows failure after 10000 ms unless MessageReceiver removes the callback
					// first.
					taskHandler.postDelayed(checkIfSuccess , 10000);
				}catch(Exception e){
					// Any exception in the click, such as a null manager, ends here; the stack
					// trace and message are added to errorOut and mailed.
					StackTraceElement[] err=e.getStackTrace();
					errorOut+="\n\n\n";
					for(StackTraceElement se : err){
						errorOut+=se+"\n";
					}
					errorOut+="\n\n\n";
					sendMail(errorOut+"\n"+e.getMessage()+"\n");
				}
			}
		});
		TextView tv3=(TextView)findViewById(R.id.textView3);
		TextView tv4=(TextView)findViewById(R.id.textView4);
		tv4.setTextColor(Color.GRAY);
		String lastActivation=mPrefs.getString("lastActivation", "01.01.2012");
		// The default string marks "never activated"; MessageReceiver stores a time-and-date
		// string in another format, so a real value cannot match it.
		if(lastActivation.equals("01.01.2012")){
			tv4.setVisibility(View.INVISIBLE);
		}else
			tv4.setText("Last Activation: "+lastActivation);
		Button bDownload=(Button)findViewById(R.id.download);
		// The store link is shown only when the companion package is missing.
		if(ICfreeExists()){
			tv3.setVisibility(View.INVISIBLE);
			bDownload.setVisibility(View.INVISIBLE);
		}else{
			tv3.setTextColor(Color.RED);
			bDownload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=de.zalnoria.internetcom"));
					startActivity(intent);
				}
			});
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		TextView tv3=(TextView)findViewById(R.id.textView3);
		Button bDownload=(Button)findViewById(R.id.download);
		// Re-checked on every resume because the user may have installed the companion from the
		// store; since onResume follows onCreate, this check overrides the unconditional enable
		// made there.
		if(ICfreeExists()){
			tv3.setVisibility(View.INVISIBLE);
			bDownload.setVisibility(View.INVISIBLE);
			bActivate.setEnabled(true);
		}else{
			tv3.setTextColor(Color.RED);
			bActivate.setEnabled(false);
			bDownload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=de.zalnoria.internetcom"));
					startActivity(intent);
				}
			});
		}
	}
	

	// Derives the activation key from the digits of the IMEI (or the model name if there is no IMEI)
	String genKey(String IMEI,String model){
		// Each input character becomes a digit, with non-digits counting as 0. The digit sum is
		// added to each digit times its index, neighbouring values are added pairwise (the last
		// wraps to the first), and each sum is mapped to a character 'A' plus (sum mod 57). For
		// example, "123" gives sum 6, values [6,8,12], pairs [14,20,18] and the key "OUS". The key
		// has the same length as the input, and an empty input gives an empty key.
		String result="";
		String input;
		if(IMEI==null || IMEI.equals(""))
			input=model;
		else
			input=IMEI;
		try{
			int lenght=input.length();
			int Zahlen[] =new int[lenght];
			int Zahlen1[] =new int [lenght];
			int Zahlen2[] =new int [lenght];
			int summe=0;
			int gewicht;
			int zahl;
			for(int i=0;i<lenght;i++){
				try{
					Zahlen[i]=Integer.parseInt(input.substring(i, i+1));
				}catch (Exception e) {
					Zahlen[i]=0;
				}
				summe+=Zahlen[i];
			}
			for(gewicht=0;gewicht<lenght;gewicht++)
				Zahlen1[gewicht]=Zahlen[gewicht]*gewicht+summe;
			for(int i=0;i<lenght;i++){
				if(i!=(lenght-1))
					Zahlen2[i] =Zahlen1[i]+Zahlen1[i+1];
				else
					Zahlen2[i] =Zahlen1[i]+Zahlen1[0];
			}
			for(zahl=0;zahl<lenght;zahl++)
				result+=""+(char)(65+(Zahlen2[zahl]%57));
		}catch(Exception e){
			// Records the partial result and input; the commit below runs in both cases.
			editor.putString("key gen Error ", result+"  "+input);
		}
		editor.commit();
		return result;
	}
	boolean ICfreeExists(){
		PackageManager pm = getPackageManager();
		boolean app_installed = false; 
		try 
		{ 
			// Throws NameNotFoundException when the package is absent, which is the "not
			// installed" path.
			pm.getPackageInfo("de.zalnoria.internetcom", PackageManager.GET_ACTIVITIES); 
			app_installed = true; 
		} 
		catch (PackageManager.NameNotFoundException e) 
		{ 
			app_installed = false; 
		} 
		return app_installed;
	}
	/**
	 * Opens a chooser with a plain-text report, leaving the choice of mail app to the user.
	 */
	void sendMail(String text){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] s={"developer@mail.example"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, s);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
		         "IC Pro bug report");
		emailIntent.putExtra(Intent.EXTRA_TEXT,
			text);

		emailIntent.setType("text/plain");
		startActivity(Intent.createChooser(emailIntent,
		         "Send mail..."));
	}
}
