/*
 * Holds app-wide settings as static fields: preference key names, a table from status codes to
 * display text, a shared AudioControl, and Firebase, service and flag fields that other classes
 * read and assign. The static block fills messageMap once, when the class loads, so getMsg works
 * without any instance. getUserProfile builds a new UserProfile from the default SharedPreferences
 * and first writes default port values when they are empty. The activity itself only calls the
 * superclass onCreate.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selsafen.object.UserProfile;
import com.selsafen.sip.IStatusCommand;
import com.selsafen.sip.media.AudioControl;

import java.util.LinkedHashMap;

public class SettingsActivity extends Activity{

	/**
	 * These key strings equal the same-named keys in SettingsPreferenceActivity, and both classes
	 * read the default SharedPreferences, so either class sees values saved through the other.
	 */
	public static String PREF_USERNAME = "userName_preference";
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_DISP_NAME = "display_name";
	public static String PREFIX = "310";
	public static String PREF_HOST = "user_host";
	public static String REALM = "realm";
	public static String OUTBOUND_HOST = "outbound_host";
	public static String OPCODE = "opcode";
	public static String PREF_PORT ="userName_port";
	public static String OUTBOUND_PORT_REG ="outbound_port_reg";
	public static String OUTBOUND_PORT ="outbound_port";
	public static String HEADER_TEXT ="header_text";
	public static String FOOTER_TEXT ="footer_text";
	public static String BALANCEURL ="balance_url";
	public static String OUTBOUND_HOST_REG = "outbound_host_reg";
	public static String AUTO_LOGIN = 	"user_autologin";
	public static String PREF_SETTINGS ="settings";
	public static String UserAgent ="bA";
	public static String FIREBASE_APIIP_SHRD ="firebase_apiip_shrd";
	public static int FIREBASE_BUILD_NO =0;
	public static UserProfile userProfile;
	public static String PREF_BGCOLOR ="bgColor";
	public static String MIC_VOLUME ="mic_volume";
	public static String SPK_VOLUME ="spk_volume";
	public static String UDP_FETCH_IPS ="203.0.113.1:3001,203.0.113.2:3004,203.0.113.3:3004";
	public static String PREF_SEMIPLATINUM ="semiplatinum";
	
	public static String PREF_OMS_BALANCE_SETUP = "PREF_OMS_BALANCE_SETUP";
	//Variable for Debugging messages
	public static Boolean LOG=true;

	public static String mparam  = "001:ccxxxx:16";



	/**
	 * Keyed by IStatusCommand int codes; a code with no put below has no entry.
	 */
	public static SparseArray<String> messageMap=new SparseArray<String>();
	/**
	 * Created when the class loads, so getAudioControl only builds a new instance if some caller
	 * has set this field to null.
	 */
	public static AudioControl audioControl=new AudioControl();
	public static boolean enable_mic_vol_boost=false;
	public static double volume_boost=1;
	public static boolean enable_spk_vol_boost=false;
	public static double spk_volume_boost=1;
	public static String Enable_mic_Vol_Booster="ena_vol_booster";
	public static String Enable_spk_Vol_Booster="ena_spk_booster";
	public static String app_Url="https://app-server.example/uniqueid?";
	public static String api_Url="https://dialer-api.example/";

	public static String fetch_opcode="fetch_opcode";
	/**
	 * LinkedHashMap keeps entries in insertion order when iterated.
	 */
	public static LinkedHashMap<String, String> inviteHasMap = new LinkedHashMap<String, String>();
	public static Intent service;
	public static boolean fromMain=false;
	public static String storeupdate="storeupdate";
	public static boolean getbalcalled=false;
	public static FirebaseDatabase database;
	public static DatabaseReference databaseRefFetch;
	public static DatabaseReference databaseRefDialerUpdate;
	public static String MAIN_ACTIVITY_BRECEIVER = "com.vays.broadcast.main";

	static{
		//Build all the message map 
		messageMap.put(IStatusCommand.REGISTER_SUCCESS,"Ready");
		messageMap.put(IStatusCommand.REGISTER_FAIL,"Offline");
		messageMap.put(IStatusCommand.CallAccepted,"Connected");
		messageMap.put(IStatusCommand.CallRefused,"Refused");
		messageMap.put(IStatusCommand.CallRinging,"Ringing");
		messageMap.put(IStatusCommand.CallBye,"Bye");
		messageMap.put(IStatusCommand.callEnd,"Disconnected");
		// Timeout and TransTimeout share one text, as do CallAccepted and TransSuccessResponse.
		messageMap.put(IStatusCommand.Timeout,"Timeout");
		messageMap.put(IStatusCommand.TransTimeout,"Timeout");
		messageMap.put(IStatusCommand.TransSuccessResponse, "Connected");
		messageMap.put(IStatusCommand.Invite,"Trying...");
		messageMap.put(IStatusCommand.CallIncoming,"Incoming call...");
		messageMap.put(IStatusCommand.CallClosed,"Call terminated...");
		messageMap.put(IStatusCommand.CallProgress,"Ringing...");
		messageMap.put(IStatusCommand.FORBIDDEN,"Forbidden");




	}

	public SettingsActivity() {
	}


	/**
	 * Returns null for any code not put in the static block, because SparseArray.get returns null
	 * for a missing key.
	 */
	public static String getMsg(int id){
		return messageMap.get(id);
	}

	public static AudioControl getAudioControl(){
		if(audioControl == null) 
			audioControl=new AudioControl();

		return audioControl;

	}




	
	
	/**
	 * Returns the parent activity when this activity is embedded in one, otherwise the activity
	 * itself.
	 */
	public static Context getDialogContext(Activity activity)
	{
		Context context;
		if (activity.getParent() != null)
			context = activity.getParent();
		else
			context = activity;
		return context;
	}



	/**
	 * Returns a new UserProfile on each call; the static userProfile field is shadowed by the
	 * local and is not assigned here.
	 */
	public static UserProfile getUserProfile(Context context)
	{
		UserProfile userProfile                 = new UserProfile();
		SharedPreferences defaultSharedPreferences   = PreferenceManager.getDefaultSharedPreferences(context);

		userProfile.setUserName(defaultSharedPreferences.getString(PREF_USERNAME, ""));
		userProfile.setPassword(defaultSharedPreferences.getString(PREF_PASSWORD, ""));
		userProfile.setDisplayName(defaultSharedPreferences.getString(PREF_DISP_NAME,""));
		userProfile.setHost(defaultSharedPreferences.getString(PREF_HOST, ""));

		try
		{
			// Writes "345" when the outbound port is missing or empty, so the read below finds it
			// and its "2005" fallback is normally not reached.
			if("".equals(defaultSharedPreferences.getString(OUTBOUND_PORT,""))) {
				SharedPreferences sharedPref         = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor mEditor         = sharedPref.edit();
				mEditor.putString(OUTBOUND_PORT,"345");
				mEditor.commit();
				mEditor.apply(); }

			// Same pattern for the SIP port: an empty or missing value is replaced by "5060"
			// before it is parsed.
			if("".equals(defaultSharedPreferences.getString(PREF_PORT,""))) {
				SharedPreferences sharedPref         = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor mEditor         = sharedPref.edit();
				mEditor.putString(PREF_PORT,"5060");
				mEditor.commit();
				mEditor.apply(); }

			// A stored port that is not a number makes parseInt throw; the empty catch then leaves
			// this and every later field at UserProfile's defaults. Example: PREF_PORT "50a0"
			// keeps user name, password, display name and host, but leaves port, outbound, opcode
			// and realm unset.
			userProfile.setPort(Integer.parseInt(defaultSharedPreferences.getString(PREF_PORT,"5060")));
			userProfile.setOutBound(defaultSharedPreferences.getString(OUTBOUND_HOST,""));
			userProfile.setOutBoundPort(Integer.parseInt(defaultSharedPreferences.getString(OUTBOUND_PORT,"2005")));
			userProfile.setOpCode(defaultSharedPreferences.getString(OPCODE,""));
			userProfile.setDisplayName(defaultSharedPreferences.getString(PREF_DISP_NAME,""));
			userProfile.setRealm(defaultSharedPreferences.getString(REALM,""));
			// This boolean overload is separate from the string call above; it runs only if both
			// parseInt calls succeeded.
			userProfile.setOutBound(true);

		}

		catch(Exception ex)
		{
		}

		return userProfile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
