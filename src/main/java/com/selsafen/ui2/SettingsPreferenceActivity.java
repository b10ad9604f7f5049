/*
 * Shows a preference screen through PrefsFragment, loaded from R.xml.setting_preference, and keeps
 * each preference's summary matched to its stored value. The static part repeats
 * SettingsActivity's key names, status texts, AudioControl holder and getUserProfile, but maps
 * FORBIDDEN to "Password Wrong" and falls back to "345" for the outbound port. The fragment draws
 * summaries once in onCreate, listens for SharedPreferences changes only between onResume and
 * onPause, and each change re-runs displayUpdatedValue for the optimization list and the echo,
 * noise and gain checkboxes.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.bismidialer.R;
import com.selsafen.object.UserProfile;
import com.selsafen.sip.IStatusCommand;
import com.selsafen.sip.media.AudioControl;

public class SettingsPreferenceActivity extends PreferenceActivity{
	public static String PREF_USERNAME = "userName_preference";
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_DISP_NAME = "display_name";
	public static String PREF_HOST = "user_host";
	public static String REALM = "realm";
	public static String OUTBOUND_HOST = "outbound_host";
	public static String OPCODE = "opcode";
	public static String PREF_PORT ="userName_port";

	public static String OUTBOUND_PORT ="outbound_port";
	public static String AUTO_LOGIN = 	"user_autologin";
	/**
	 * Stored values of this list are treated by displayUpdatedValue as 1-based positions in its
	 * entries.
	 */
	public static String PREF_OPTIMIZATION ="optimization";

	public static String PREF_NOISE ="noise";

	public static String PREF_ECHO ="echo";
	public static String PREF_GAINT ="gaint";


	public static UserProfile userProfile;

	public static SparseArray<String> messageMap=new SparseArray<String>();
	public static AudioControl audioControl=new AudioControl();
	public static String SIP_ENGINE_BRECEIVER="com.vays.broadcast.sipengine";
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

		messageMap.put(IStatusCommand.Timeout,"Timeout");
		messageMap.put(IStatusCommand.TransTimeout,"Timeout");

		messageMap.put(IStatusCommand.TransSuccessResponse, "Connected");
		messageMap.put(IStatusCommand.Invite,"Trying...");
		messageMap.put(IStatusCommand.CallIncoming,"Incoming call...");
		messageMap.put(IStatusCommand.CallClosed,"Call terminated...");
		messageMap.put(IStatusCommand.CallProgress,"Ringing...");

		// Differs from SettingsActivity, where the same code maps to "Forbidden".
		messageMap.put(IStatusCommand.FORBIDDEN,"Password Wrong");


	}

	public  SettingsPreferenceActivity() {

	}


	/**
	 * Returns null for any code without an entry in the static block.
	 */
	public static String getMsg(int id){
		return messageMap.get(id);
	}

	public static AudioControl getAudioControl(){
		if(audioControl == null) audioControl=new AudioControl();
		return audioControl;

	}


	/**
	 * Returns the parent activity when one exists, otherwise the activity itself.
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


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs on every onCreate, so after the activity is recreated, a fragment restored by the
		// framework is replaced by a fresh one.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();

	}


	public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener	{



		/**
		 * The isAdded check skips the update when the fragment is not attached to an activity. The
		 * casts require the XML to declare these keys with these preference types.
		 */
		private void displayUpdatedValue(SharedPreferences sharedPreferences){
			if (isAdded()) {

				ListPreference listPrefOpt = (ListPreference) findPreference(PREF_OPTIMIZATION);
				CharSequence summary;
				// With nothing stored, writes "2" and shows the second entry label, matching the
				// 1-based rule in the else branch.
				if (listPrefOpt.getValue() == null) {
					// no value stored yet: default to the second entry
					listPrefOpt.setValue("2");
					summary = listPrefOpt.getEntries()[1];
				} else {
					// The value maps to index value minus one: "3" shows entries[2]. A non-numeric
					// value, or one outside 1 to entries.length, throws here.
					summary = listPrefOpt.getEntries()[(Integer.parseInt(listPrefOpt.getValue()) -1 )];
				}
				listPrefOpt.setSummary(summary);


				CheckBoxPreference checkPrefEcho = (CheckBoxPreference) findPreference(PREF_ECHO);

				CheckBoxPreference checkPrefNoise = (CheckBoxPreference) findPreference(PREF_NOISE);

				CheckBoxPreference checkprefgain = (CheckBoxPreference) findPreference(PREF_GAINT);

				// An absent key reads as true, so each box shows checked with "Enabled" until the
				// user unchecks it.
				if (sharedPreferences.getBoolean(PREF_ECHO, true)) {
					checkPrefEcho.setChecked(true);

					checkPrefEcho.setSummary("Enabled");
				}else {
					checkPrefEcho.setChecked(false);
					checkPrefEcho.setSummary("Select AcousticEchoCanceler");
				}

				if (sharedPreferences.getBoolean(PREF_NOISE, true)) {
					checkPrefNoise.setChecked(true);
					checkPrefNoise.setSummary("Enabled");
				}else {
					checkPrefNoise.setChecked(false);
					checkPrefNoise.setSummary("Select Noise Suppressor");
				}

				if (sharedPreferences.getBoolean(PREF_GAINT, true)) {
					checkprefgain.setChecked(true);
					checkprefgain.setSummary("Enabled");
				}else {
					checkprefgain.setChecked(false);
					checkprefgain.setSummary("Select AutomaticGainControl");
				}
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.setting_preference);
			ListPreference listPrefOpt = (ListPreference) findPreference(PREF_OPTIMIZATION);

			// Updates the summary from the new value before it is saved, so the label changes as
			// soon as the user picks an item.
			listPrefOpt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					ListPreference lp = (ListPreference) preference;
					// Index stays 0 when no entry value matches, so an unknown value shows the
					// first label. If newValue equals the third entry value, index becomes 2 and
					// the third label is shown.
					int index = 0;
					for (int i = 0; i < lp.getEntryValues().length; i++) {
						if (lp.getEntryValues()[i].equals(newValue.toString())) {
							index = i;
							break;
						}
					}
					preference.setSummary(lp.getEntries()[index]);
					// Returning true lets the ListPreference save the value, which then triggers
					// onSharedPreferenceChanged while the fragment is resumed.
					return true;
				}
			});
			// Summaries are drawn here once because the change listener is only registered in
			// onResume.
			SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
			displayUpdatedValue(sharedPreferences);
		}

		@Override
		public void onPause() {
			// Unregistering here, paired with registering in onResume, means changes made while
			// paused are not delivered to this fragment.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		@Override
		public void onResume() {
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			super.onResume();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// The key is ignored: any change refreshes all four summaries.
			displayUpdatedValue(sharedPreferences);
		}
	}

	/**
	 * Unlike the SettingsActivity version, there is no try block, so a non-numeric stored port
	 * makes parseInt throw to the caller. Default ports are written before any field is read, and
	 * the static userProfile field is not assigned.
	 */
	public static UserProfile getUserProfile(Context context)
	{
		UserProfile userProfile                 = new UserProfile();
		SharedPreferences defaultSharedPreferences   = PreferenceManager.getDefaultSharedPreferences(context);


		if("".equals(defaultSharedPreferences.getString(OUTBOUND_PORT,""))) {
			SharedPreferences sharedPref         = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor mEditor         = sharedPref.edit();
			mEditor.putString(OUTBOUND_PORT,"345");
			mEditor.commit();
			mEditor.apply(); }

		if("".equals(defaultSharedPreferences.getString(PREF_PORT,""))) {
			SharedPreferences sharedPref         = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor mEditor         = sharedPref.edit();
			mEditor.putString(PREF_PORT,"5060");
			mEditor.commit();
			mEditor.apply(); }

		userProfile.setUserName(defaultSharedPreferences.getString(PREF_USERNAME, ""));
		userProfile.setPassword(defaultSharedPreferences.getString(PREF_PASSWORD, "")); 
		userProfile.setHost(defaultSharedPreferences.getString(PREF_HOST, ""));
		userProfile.setDisplayName(defaultSharedPreferences.getString(PREF_DISP_NAME,""));
		userProfile.setPort(Integer.parseInt(defaultSharedPreferences.getString(PREF_PORT,"5060")));
		userProfile.setOutBound(defaultSharedPreferences.getString(OUTBOUND_HOST,""));
		// The "345" fallback is the same value written above when the key was empty.
		userProfile.setOutBoundPort(Integer.parseInt(defaultSharedPreferences.getString(OUTBOUND_PORT,"345")));
		userProfile.setOpCode(defaultSharedPreferences.getString(OPCODE,""));
		userProfile.setRealm(defaultSharedPreferences.getString(REALM,""));

		// Set on every call that gets past both parseInt calls, after the string overload above
		// has stored the outbound host.
		userProfile.setOutBound(true);


		return userProfile;
	}



}
