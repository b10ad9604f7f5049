/*
 * Runs the dialer's main screen and its in-call screen on one Activity. It swaps layouts with
 * setContentView when a call starts, and when a call ends it rebuilds itself by calling onCreate
 * again. Call progress arrives as status broadcasts to mainReceiver, which drive onCallEnd, the
 * call timer, balance refreshes and server re-fetches. SIP transaction results come through the
 * onTrans callbacks, which store balance text or server settings and re-initialise SipEngine.
 * State is shared through static fields here and on SettingsActivity and StartActivity, so
 * mainActivity and mContext must be set in onCreate before any receiver or callback uses them.
 * What onCreate registers or creates is freed together in releaseSetup before a rebuild or on
 * destroy.
 */
package com.selsafen.ui2;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bismidialer.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.CallAgent;
import com.selsafen.sip.IStatusCommand;
import com.selsafen.sip.RegisterAgent;
import com.selsafen.sip.SipEngine;
import com.selsafen.sip.media.AudioControl;
import com.selsafen.sip.media.GenericAudio;
import com.selsafen.sip.media.udp.UdpAudio;
import com.selsafen.utils.Helper;
import com.selsafen.utils.ProximityServiceHelper;
import com.selsafen.utils.keyguard.CallProximityManager;
import com.selsafen.utils.keyguard.KeyguardWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

/**
 * Also listens to the proximity sensor itself during calls and implements the proximity director
 * with tracking turned off.
 */
public class MainActivity extends Activity implements SipTransReceiver,
		SensorEventListener, CallProximityManager.ProximityDirector {
	public static final String TAG = "MainActivity";
	public static String OPCODE = "opcode";
	public static int RESULT_ACCEPT = 1;
	public static int RESULT_REJECT = 2;

	public CallLogHelper callLogHelper;
	public TextView statusView;
	public TableLayout dtmfLayout;
	/**
	 * Balance lookup setup as a JSON string read from preferences in onCreate, default "na";
	 * GetBalance reads its swu field to build the request.
	 */
	public static String omsBalanceSetup = "";
	public ProgressDialog progressDialog = null;
	public Timer footerTimer; // Rotates the footer messages
	public static Context mContext;
	public static MainActivity mainActivity;
	/**
	 * Last formatted balance, written by onTransSuccessResponse and shown in the balance view; it
	 * is empty when the reply was rejected or held no number.
	 */
	public static String balanceText = "";
	/**
	 * When this holds "2", the next onResume switches to the answered-call controls through
	 * changeCallAttend; onResume sets it back to "1" on every resume.
	 */
	public static String fromIncommingAct = "1";
	/**
	 * One single-item list per semicolon-separated footer message, built by LoadFooter and cycled
	 * by footerSet.
	 */
	public ArrayList<List<String>> footerItems;
	public static String burl_from_oms;
	public String footerText = "", headerText = null;
	public static String opcodeVal;
	public static String username = "", password = "";
	public static String outIp, outPort;
	public static boolean isConnected;
	public TextView footerView;
	/**
	 * Index of the next footer message to show; it wraps to 0 after the last one.
	 */
	public int footerIndex = 0;
	/**
	 * Finds the first signed decimal, with optional exponent, in balance text, such as "12.5" in
	 * "Bal 12.5 USD", or "1.5e3".
	 */
	public String numberPattern = "[-+]?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?";
	/**
	 * callEnded stops onCallEnd from running twice for one call, inCall sends keypad presses to
	 * DTMF instead of the dial field, and bluetoothOn and speakerOn track the audio route toggles.
	 */
	public boolean bluetoothOn = false, callEnded = false,
			keypadVisible = false, inCall = false, speakerOn = false;
	public EditText dialInput;
	/**
	 * Number from the launching intent's PhoneNumber extra, put back into the dial field on each
	 * onCreate.
	 */
	public String initialNumber;
	/**
	 * Volume booster dialog built by onSettingsPad; calling onSettingsPad with a null view
	 * dismisses it.
	 */
	public Dialog volumeDialog = null;
	/**
	 * beforeDialRow holds the idle controls and afterDialRow the in-call ones; changeCallAttend
	 * hides the first and shows the second.
	 */
	public TableRow beforeDialRow, afterDialRow;

	/**
	 * Volume stream in use before any call, captured at the start of onCreate and restored at call
	 * end and on exit.
	 */
	public int savedVolumeStream;
	public String host;
	public KeyguardWrapper keyguardManager;
	/**
	 * Tone source for local keypad feedback; created in onCreate and released in releaseSetup.
	 */
	public ToneGenerator toneGenerator = null;
	public Chronometer callTimer;
	public SharedPreferences prefs = null;
	public boolean settingsEnabled = false;
	public Intent commandIntent = null;
	public Intent serviceIntent = null;

	// Request codes for startActivityForResult
	public int contactPickRequest = 1;
	public int numberResultRequest = 5;
	public int callLogRequest = 4;
	public int incomingCallRequest = 2;
	public int settingsRequest = 3;

	/**
	 * Status -1 means the intent carried no status extra, and the broadcast is then ignored;
	 * otherwise the status text is shown first and the code then chooses the action.
	 */
	public final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Copies the current opcode into SettingsActivity on every broadcast, before the
			// status is checked.
			SettingsActivity.fetch_opcode = opcodeVal;
			if (arg1.getIntExtra("status", -1) != -1) {
				updateStatusMessage(MainActivity.this,
						SettingsPreferenceActivity.getMsg(arg1.getIntExtra(
								"status", -1)));
				String balance = arg1.getStringExtra("balance");
				switch (arg1.getIntExtra("status", -1)) {

				// All three ways a call can finish share onCallEnd, whose callEnded flag keeps
				// repeated end statuses from tearing the screen down twice.
				case IStatusCommand.CallClosed:
				case IStatusCommand.CallBye:
				case IStatusCommand.CallRefused:
					onCallEnd(null);
					break;
				// A caller hanging up before answer stops ringing and closes the incoming screen,
				// then runs the normal end path.
				case IStatusCommand.Cancel:
					cancelIncoming(MainActivity.this);
					onCallEnd(null);
					break;
				// Starts the proximity service and sends the wake-up broadcast from wakeUp.
				case IStatusCommand.CallIncoming:
					ProximityServiceHelper.startService(mContext);
					wakeUpActivity(MainActivity.this);
					break;
				// Hardware volume keys now control the call stream and the timer starts from zero;
				// a failure taking the wifi lock or locking the keyguard is ignored so the call
				// still goes on.
				case IStatusCommand.CallAccepted:
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					startTimer();
					try {
						Helper.wifiLock(mContext);
						getKeyguardManager(MainActivity.this).lock();
					} catch (Exception e) {
					}
					break;
				case IStatusCommand.CallRinging:
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					break;
				// A non-empty balance in the broadcast is shown directly and marks the balance as
				// known; otherwise a fetch runs only if neither the registration nor an earlier
				// fetch produced a balance.
				case IStatusCommand.REGISTER_SUCCESS:
					if (balance != null && !balance.equals("")) {
						TextView balanceView = (TextView) mainActivity
								.findViewById(R.id.balance);
						if (balanceView != null)
							balanceView.setText(balance);
						StartActivity.registerBalance = true;
					} else if (!StartActivity.registerBalance
							&& !SettingsActivity.getbalcalled)
						getBalance();

					break;
				case IStatusCommand.TimerReInitilize:
					reInitilizeTimer();
					break;
				case IStatusCommand.Expired:
					showExpired("Please Contact Administrator", true);
					break;
				case IStatusCommand.LimitExceed:
					showExpired("Call Limit Exceed!", false);
					break;
				// Re-fetches server settings only when no call is up and no change is already in
				// flight; change_in_server stays true until onTransSuccessResponse clears it.
				case IStatusCommand.ServerReset:
					if ((!SipEngine.currentInstance.getCallAgent()
							.isActiveCall()) && !change_in_server) {

						serverInchange();
					}
					break;
				// Same guard using request_out; the call is ended whether or not a fetch starts.
				case IStatusCommand.timeout:
					 if ((!SipEngine.currentInstance.getCallAgent()
					 .isActiveCall()) && !request_out) {
						 timeoutfetch();
					 }
					onCallEnd(null);
					break;

				}
			}
		}
	};

	/**
	 * Shows the in-call controls for a call answered from the incoming screen: swaps the rows,
	 * puts the incoming caller's number in the dial field, shows the end button and starts the
	 * timer from zero.
	 */
	private void changeCallAttend() {
		setStatusMsg("connected");
		beforeDialRow.setVisibility(View.GONE);
		afterDialRow.setVisibility(View.VISIBLE);
		clearDisplay();
		dialInput.setText(CallAgent.incomming_Call_No);
		onCallStatus(null);
		startTimer();
	}

	
	/**
	 * Set while a server re-fetch from serverInchange or timeoutfetch is in flight, so
	 * mainReceiver does not start a second one; both are cleared when the settings reply arrives
	 * with a host.
	 */
	public static boolean change_in_server, request_out;

	/**
	 * Starts a server settings re-fetch for the stored opcode only when a network is connected and
	 * available: it clears registration status, shows a non-cancelable progress dialog that the
	 * onTrans callbacks dismiss, and asks SipEngine to fetch. Without a network it only shows a
	 * toast and leaves change_in_server false, so a later ServerReset can try again.
	 */
	public void serverInchange() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.isAvailable()) {
			RegisterAgent.registrationStatus = false;
			SettingsActivity.fromMain = true;
			change_in_server = true;

			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Loading");
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Please wait loading...");
			progressDialog.show();
			SipEngine.currentInstance.fetchOpcode(opcodeVal);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check your Internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Signs out and returns to StartActivity: unregisters at once, then on a worker thread clears
	 * notifications, waits 5 seconds, halts the engine, stops the service and finishes this
	 * screen.
	 */
	public void showMenu() {
		SipEngine.currentInstance.getRegisterAgent().unRegister();
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("Please wait Signing out...");
		progress.show();
		AudioControl.restoreAudioState();
		new Thread() {
			public void run() {
				try {
					SipEngine.currentInstance.clearNotify();
				} catch (Exception ex) {
				}
				try {
					Thread.sleep(5000);
					SipEngine.currentInstance.halt();
					stopService(serviceIntent);
					progress.dismiss();
					MainActivity.this.finish();
					startActivity(new Intent(MainActivity.this,
							StartActivity.class));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Same re-fetch as serverInchange, but it sets request_out instead of change_in_server, so the
	 * two guards in mainReceiver work apart.
	 */
	public void timeoutfetch() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.isAvailable()) {
			RegisterAgent.registrationStatus = false;
			SettingsActivity.fromMain = true;
			request_out = true;
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading..Wait..");
			progressDialog.show();
			SipEngine.currentInstance.fetchOpcode(opcodeVal);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check your Internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Handles each returning screen by request code: the call log and number pickers return the
	 * number in the result extra, the contact picker needs a lookup, the incoming screen's OK or
	 * CANCELED answers or rejects the call, and any return from settings restarts registration.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == callLogRequest && resultCode == RESULT_OK) {
			String res = data.getStringExtra("result");
			dialInput.setText(res);
		}
		if (requestCode == numberResultRequest && resultCode == RESULT_OK) {
			String res = data.getStringExtra("result");
			dialInput.setText(res);
		}
		// A null data skips this branch, and since the later branches need other request codes,
		// nothing happens.
		if (requestCode == contactPickRequest && data != null) {
			if (resultCode == RESULT_OK) {

				clearDisplay();

				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);

				if (cursor != null && cursor.moveToFirst()) {
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					String hasNumberString = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER is read as text and counts only when it equals "1".
					boolean hasNumber = hasNumberString.equalsIgnoreCase("1");
					if (hasNumber) {
						// Reads phone rows whose Phone._ID equals the contact's _ID; each row's
						// DATA value loses every character that is not a letter or digit, so "+1
						// (23) 4" becomes "1234", and the last row read is what stays in the
						// field.
						Cursor numberCursor = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone._ID + " = ?",
								new String[] { id }, null);
						while (numberCursor.moveToNext()) {
							String phoneType = numberCursor
									.getString(numberCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
							phoneType = phoneType
									.replaceAll("[^a-zA-Z0-9]+", "");

							dialInput.setText(phoneType);
						}
						numberCursor.close();
					}
				}
				if (cursor != null)
					cursor.close();
			}
		} else if ((requestCode == incomingCallRequest)
				&& (RESULT_OK == resultCode)) {
			SipEngine.currentInstance.getCallAgent().acceptIncoming();
			clearDisplay();
			onCallStatus(null);
		} else if ((requestCode == incomingCallRequest)
				&& (RESULT_CANCELED == resultCode)) {
			SipEngine.currentInstance.getCallAgent().rejectIncoming();
		} else if (requestCode == settingsRequest) {
			SipEngine.currentInstance.getRegisterAgent().unRegister();
			SipEngine.currentInstance.init();
		}
	}

	/**
	 * Back only offers the exit dialog when no call is active; during a call it does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (!SipEngine.currentInstance.getCallAgent().isActiveCall())
			onExitClick();

	}

	/**
	 * Starts an outgoing call from the dial field. It does nothing while the status view shows the
	 * forbidden, registration failed or server reset message, and it fills the field through
	 * redial when it is empty. It needs granted permissions and a working microphone before it
	 * logs the number, swaps to the in-call layout and dials.
	 */
	public void onCallClick(View v) {
		if (this.statusView.getText().toString()
				.equals(SettingsPreferenceActivity.getMsg(IStatusCommand.FORBIDDEN))
				|| this.statusView.getText().toString()
						.equals(SettingsPreferenceActivity.getMsg(IStatusCommand.REGISTER_FAIL))
				|| this.statusView.getText().toString()
						.equals(SettingsPreferenceActivity.getMsg(IStatusCommand.ServerReset)))
			return;
		// Resets speaker and mute state for the new call; onCallmute keeps muteToggled and
		// GenericAudio.isMute opposite, starting here from false and true.
		speakerOn = false;
		muteToggled = false;
		GenericAudio.isMute = true;
		final String dialNumber = dialInput.getText().toString();

		// An empty field only loads the last number through redial; the call button must be
		// pressed again to dial it.
		if ("".equals(dialNumber)) {
			redial();
		} else {

			if (Helper.checkAndRequestPermissions(mContext, mainActivity)) {
				if (!validateMicAvailability()) {
					micavailability("Mic access denied by other apps, pls c other background apps and try ");

				} else {

					if (!"".equals(dialNumber)) {
						// for calllog
						inCall = true;
						String outName = "Unknown";
						String number = "";
						if (!dialNumber.equals("false") || dialNumber.length() > 0) {
							// getContactName returns "Unknown" for numbers not in contacts; the
							// lookup uses the number before spaces are removed.
							outName = getContactName(
									getApplicationContext(),
									(number = dialNumber));
							number = number.replaceAll("\\s", "");
							try {

								host = prefs.getString(
										SettingsActivity.PREF_HOST, "");
								// checkContact gives -1 for a number not yet logged, which is
								// inserted with count 1; a known number is deleted and reinserted
								// with count + 1, so a stored count of 2 becomes "3".
								int count = callLogHelper.checkContact(number,
										"1", host);
								if (count == -1) {
									callLogHelper.insertContact(number, "1",
											"1", outName, host);
								} else {
									callLogHelper.deleteContact(number);
									callLogHelper.insertContact(number, "1",
											(count + 1) + "", outName, host);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Callers not found in contacts show the app name as the heading.
						final String name = outName.equals("Unknown") ? getResources()
								.getString(R.string.app_name) : outName;
						// Replaces the whole view tree, so statusView, dtmfLayout and callTimer
						// must be looked up again from the in-call layout before use.
						setContentView(R.layout.activity_aftercall);
						final ImageView iv1 = (ImageView) findViewById(R.id.caller_imageview);
						Bitmap bitmap = openDisplayPhoto(number);
						iv1.setImageBitmap(bitmap);
						statusView = (TextView) findViewById(R.id.statusMsg);
						dtmfLayout = (TableLayout) findViewById(R.id.dtmf_Num_layout);
						callEnded = false;

						final TextView dailedNumber = (TextView) findViewById(R.id.phno);
						// The number line is centred, drawn at 60 percent size and white, below
						// the name line.
						Spannable word = new SpannableString(number);
						word.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
								word.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						word.setSpan(new RelativeSizeSpan(0.6f), 0,
								word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						word.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
								word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						dailedNumber.setText(TextUtils
								.concat(name + "\n", word));

						callTimer = (Chronometer) findViewById(R.id.callTimer);

						final String num = dialNumber.replaceAll("\\s", "");
						try {
							// Saves the audio state so the exit paths can restore it with
							// restoreAudioState; a failure here does not stop the call.
							AudioControl.backupAudioState();
						} catch (Exception ex) {
						}
						// This listener drives onSensorChanged during the call and is removed in
						// onCallEnd.
						sensorManager.registerListener(this, proximitySensor,
								SensorManager.SENSOR_DELAY_NORMAL);
						SipEngine.currentInstance.getCallAgent().call(num);

					}
				}
			}
		}

	}

	/**
	 * With this lock level held, the system turns the screen off while the proximity sensor is
	 * covered.
	 */
	public int wakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
	public SensorManager sensorManager;
	public Sensor proximitySensor;
	public PowerManager.WakeLock wakeLock;
	/**
	 * Database listener from checkUpdate, kept so releaseSetup can remove it.
	 */
	public ValueEventListener updateListener;

	/**
	 * Builds the idle dialer screen; onCallEnd also calls it again to rebuild the screen after a
	 * call, and releaseSetup frees what it registers and creates before that second call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; on a rebuild from onCallEnd the stream has already been set
		// back, so the saved value stays the idle one.
		savedVolumeStream = getVolumeControlStream();

		super.onCreate(savedInstanceState);
		// Registered here and unregistered in releaseSetup.
		registerReceiver(mainReceiver, new IntentFilter(
				SettingsActivity.MAIN_ACTIVITY_BRECEIVER));

		// Static handles read by the receiver, GetBalance and the SIP callbacks; they always point
		// at the latest instance.
		mainActivity = this;
		StartActivity.startActivity = getApplicationContext();
		setContentView(R.layout.activity_main);

		callLogHelper = new CallLogHelper(this);

		// permitAll lifts StrictMode's main-thread checks, so network and disk work started on the
		// UI thread runs without a policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()

		.permitAll().build();

		StrictMode.setThreadPolicy(policy);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// These values are stored by onTransSuccessResponse; footerText and headerText stay null
		// until a settings reply has stored them.
		footerText = prefs.getString(SettingsActivity.FOOTER_TEXT, null);
		opcodeVal = prefs.getString(SettingsActivity.OPCODE, null);

		omsBalanceSetup = prefs.getString(
				SettingsActivity.PREF_OMS_BALANCE_SETUP, "na");
		username = prefs.getString(SettingsActivity.PREF_USERNAME, "");
		password = prefs.getString(SettingsActivity.PREF_PASSWORD, "");
		headerText = prefs.getString(SettingsActivity.HEADER_TEXT, null);
		outIp = prefs.getString(SettingsActivity.OUTBOUND_HOST, null);
		outPort = prefs.getString(SettingsActivity.OUTBOUND_PORT, null);

		settingsEnabled = prefs.getBoolean(SettingsActivity.PREF_SETTINGS,
				false);
		footerView = (TextView) findViewById(R.id.footer);

		// The footer rotation is built on a background task only when footer text exists.
		if (footerText != null) {
			footerView.setText(footerText);
			new GetFooter().execute();
		} else
			footerView.setText(" ");

		setupActionBar();

		toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 0);
		mContext = getApplicationContext();
		this.keyguardManager = KeyguardWrapper.getKeyguardManager(this);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Not reference counted, so one release frees the lock however many acquire calls came
		// before; onSensorChanged checks isHeld before switching it.
		wakeLock = powerManager.newWakeLock(wakeLockLevel, "SipService");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		try {

			// Restores the invite map saved by onTransSuccessResponse; a parse failure is
			// swallowed and leaves the map cleared.
			loadInvHasMap();
		} catch (Exception e) {
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		beforeDialRow =(TableRow)findViewById(R.id.beforeDialRow);
		afterDialRow=(TableRow)findViewById(R.id.afterDialRow);

		callTimer = (Chronometer) findViewById(R.id.callTimer);

		ImageButton dialZero = (ImageButton) findViewById(R.id.num_zero);

		ImageButton backspace = (ImageButton) findViewById(R.id.backDelete);
		dialInput = (EditText) findViewById(R.id.dailedNumber);
		// The PhoneNumber extra seeds the field; a missing extra leaves it empty.
		initialNumber = getIntent().getStringExtra("PhoneNumber");
		dialInput.setText(initialNumber);
		statusView = (TextView) findViewById(R.id.statusMsg);

		try {
			SipEngine.currentInstance.init();
		} catch (Exception e) {

		}
		// Selection and text are captured at tap time because backPressed works on these fields
		// rather than on the view.
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionStart = dialInput.getSelectionStart();
				selectionEnd = dialInput.getSelectionEnd();
				currentText = dialInput.getText().toString();
				handleBackPressed(MainActivity.this);
			}
		});

		// Long press on zero inserts "+", which displayKey adds without a tone.
		dialZero.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				pressKey(MainActivity.this, "+");
				return true;
			}
		});
		// Long press on backspace clears the whole field.
		backspace.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				clearDialInput(MainActivity.this);
				return true;
			}
		});

		// Warn when there is no usable network connection
		ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork == null || !activeNetwork.isConnected()
				|| !activeNetwork.isAvailable()) {
			Toast.makeText(mContext, "Please Check your Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
		// Asks for any missing permissions at start; the actions that need them check again before
		// running.
		Helper.checkAndRequestPermissions(mContext, mainActivity);
		// Subscribes to the build number in the database so an update prompt can be shown.
		checkUpdate();

	}

	/**
	 * These static wrappers let the receiver and other code reach private instance methods through
	 * a given activity.
	 */
	public static void wakeUpActivity(MainActivity st) {
		st.wakeUp();
	}

	public static void updateStatusMessage(MainActivity mActivity, String msg) {
		mActivity.setStatusMsg(msg);
	}

	public static void cancelIncoming(MainActivity mActivity) {

		mActivity.incomingCallCancelled();
	}

	public static void pressKey(MainActivity mActivity, String key) {
		mActivity.displayKey(key);
	}

	/**
	 * During a call the key is appended to the in-call DTMF display and sent as DTMF, but only
	 * while the call agent reports an active call; otherwise it plays a local tone and is inserted
	 * at the cursor.
	 */
	private void displayKey(String key) {
		if (inCall) {
			try {
				if (SipEngine.currentInstance.getCallAgent().isActiveCall()) {
					TextView tv = (TextView) findViewById(R.id.dailedNumber_dtmf);
					tv.setText(tv.getText() + key);
					UdpAudio.sendDTMF(key);
				}
			} catch (Exception e) {
			}
		} else {
			String display = this.dialInput.getText().toString();

			selectionStart = dialInput.getSelectionStart();

			// # and * use the pound and star tones, + plays none, and any other key is parsed as a
			// digit, which works because ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9 equal 0 to 9.
			if (key.equals("#"))
				toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
			else if (key.equals("*"))
				toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
			else if (key.equals("+")) {
			} else
				toneGenerator.startTone(Integer.parseInt(key), 100);
			// Inserts at the cursor and moves the cursor past the key: "123" with the cursor at 1
			// and key "9" becomes "1923" with the cursor at 2.
			String reset = display.substring(0, selectionStart) + key
					+ display.substring(selectionStart, display.getBytes().length);
			selectionStart += 1;
			dialInput.setText(reset);
			dialInput.setSelection(selectionStart);
		}
	}

	public static KeyguardWrapper getKeyguardManager(MainActivity mA) {
		return mA.keyguardManager;
	}

	/**
	 * Snapshot of the selection and text taken by the backspace listener and read by backPressed.
	 */
	public int selectionStart, selectionEnd;
	public String currentText;

	private void clearDisplay() {

		this.dialInput.setText("");
	}

	/**
	 * Ignores null and the literal text "null"; "Ready" is held back while a call is active so it
	 * does not replace the call status. If checking the call agent throws, the message is shown
	 * anyway.
	 */
	private void setStatusMsg(String msg) {
		try {
			if (msg != null) {
				if (msg.equals("null")) {
				} else {
					if ("Ready".equals(msg)) {
						if (!SipEngine.currentInstance.getCallAgent()
								.isActiveCall()) {
							this.statusView.setText(msg);
						}
					} else {
						this.statusView.setText(msg);
					}
				}
			}
		} catch (Exception e) {
			this.statusView.setText(msg);
		}
	}

	public static String handleBackPressed(MainActivity st) {
		return st.backPressed();
	}

	/**
	 * Deletes from the snapshot. With a caret it removes the character before it: "1234" with
	 * caret 2 gives "134" and caret 1. With a range it removes the selection: "1234" from 1 to 3
	 * gives "14" and caret 1. With caret and selection both at 0 nothing changes.
	 */
	private String backPressed() {
		String resultText = currentText, value = currentText;
		if (!(selectionStart == 0 && selectionEnd == 0)) {
			if (selectionStart == selectionEnd && selectionStart > 0) {
				String start = value.substring(0, selectionStart);
				String end = value.substring(selectionStart, currentText.getBytes().length);
				String deleted = start.substring(0, start.getBytes().length - 1);
				resultText = deleted + end;
				selectionStart--;
			} else if (selectionStart != selectionEnd) {
				String start = value.substring(0, selectionStart);
				String end = value.substring(selectionEnd, currentText.getBytes().length);
				resultText = start + end;
			}
		}
		dialInput.setText(resultText);
		dialInput.setSelection(selectionStart);
		return resultText;
	}

	public static void clearDialInput(MainActivity st) {
		st.clearDisplay();
	}

	/**
	 * Looks the number up through PhoneLookup's filter URI; it returns null when the query gives
	 * no cursor, "Unknown" when it finds no row, and otherwise the first row's display name.
	 */
	public static String getContactName(Context context, String number) {

		// define the columns I want the query to return
		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME
		};

		// encode the phone number and build the filter URI
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

		// query time
		Cursor cursor = context.getContentResolver().query(contactUri,
				projection, null, null, null);

		if (cursor == null) {
			return null;
		} else {
			String name = null;
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			return name != null ? name : "Unknown";
		}
	}

	/**
	 * Stops ringing and closes the incoming screen only if one is open; any error is dropped.
	 */
	private void incomingCallCancelled() {

		try {
			if (IncomingCallActivity.incomingCallActivity != null) {
				SettingsPreferenceActivity.getAudioControl().stopRinging();
				IncomingCallActivity.incomingCallActivity.finish();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * For example "-3" and "2.50" match, while "1e3", ".5" and "+4" do not.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?"); // match a number with optional
												// '-' and decimal.
	}

	/**
	 * Rounds half up to the given places and prints without an exponent: "12.34565" with 4 gives
	 * "12.3457" and "7" gives "7.0000"; text that is not a number throws NumberFormatException.
	 */
	public static String round(String value, int places) {
		BigDecimal bd = new BigDecimal(value);

		bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
		return bd.toPlainString();
	}

	/**
	 * Replaces the action bar content with a custom layout that fills it, putting headerText on
	 * the logo button when a settings reply has supplied one.
	 */
	private void setupActionBar() {

		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);

		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowCustomEnabled(true);

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflator = LayoutInflater
				.from(getApplicationContext());
		View v = inflator.inflate(R.layout.actionbar_layout, null);
		Button logo = (Button) v.findViewById(R.id.logo1);
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.footer_bg));
		if (headerText != null)
			logo.setText(headerText);
		bar.setCustomView(v, params);
	}

	/**
	 * Accepts keys only while the dial field holds fewer than 40 characters, a check made on the
	 * dial field even during a call; each tap blinks the button by fading out over 100 ms and back
	 * once.
	 */
	public void numberOnClick(View v) {

		if (dialInput.getText().toString().length() < 40) {
			Animation anim2 = new AlphaAnimation(1.0f, 0.0f);
			anim2.setDuration(100);
			anim2.setInterpolator(new LinearInterpolator());
			anim2.setBackgroundColor(android.R.color.white);
			anim2.setRepeatCount(1);
			anim2.setRepeatMode(Animation.REVERSE);
			v.startAnimation(anim2);

			switch (v.getId()) {
			case R.id.num_one:
				displayKey("1");
				break;
			case R.id.num_two:
				displayKey("2");
				break;
			case R.id.num_three:
				displayKey("3");
				break;
			case R.id.num_four:
				displayKey("4");
				break;
			case R.id.num_five:
				displayKey("5");
				break;
			case R.id.num_six:
				displayKey("6");
				break;
			case R.id.num_seven:
				displayKey("7");
				break;
			case R.id.num_eight:
				displayKey("8");
				break;
			case R.id.num_nine:
				displayKey("9");
				break;
			case R.id.num_star:
				displayKey("*");
				break;
			case R.id.num_zero:
				displayKey("0");
				break;
			case R.id.num_hash:
				displayKey("#");
				break;
			}
		}

	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument.
	 */
	private void showDialogOK(
			String message,
			android.content.DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", onClickListener)
				.setNegativeButton("Cancel", onClickListener).create().show();
	}

	/**
	 * Probes the microphone by opening a 44100 Hz mono recorder with a 44100-byte buffer and
	 * trying to record. It counts as available only if the recorder starts in the stopped state
	 * and then reaches the recording state; once created, the recorder is released in finally on
	 * every path.
	 */
	@SuppressWarnings("deprecation")
	private boolean validateMicAvailability() {
		boolean available = true;
		AudioRecord recorder = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC,
				44100, android.media.AudioFormat.CHANNEL_IN_MONO,
				android.media.AudioFormat.ENCODING_DEFAULT, 44100);
		try {

			if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
				available = false;

			}

			recorder.startRecording();
			if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

				recorder.stop();
				available = false;

			}
			recorder.stop();
		} catch (IllegalStateException e) {
			// The recorder could not start, as when another app holds the microphone.
			available = false;
		} finally {

			recorder.release();
			recorder = null;
		}

		return available;
	}

	/**
	 * Sends a broadcast with a fixed custom action; mainReceiver calls it when an incoming call
	 * status arrives.
	 */
	private void wakeUp() {

		Intent intent = new Intent();
		intent.setAction("com.tutorialspoint.CUSTOM_INTENT");
		sendBroadcast(intent);

	}

	/**
	 * Builds the balance request off the main thread. The swu field of the balance setup JSON has
	 * its spaces removed and $u and $p replaced by username and password, so "$u-$p" with "ab" and
	 * "cd" gives "ab-cd", and the result goes to fetchBalance. When the setup string is not a JSON
	 * object with that field, the exception is swallowed and no request is made.
	 */
	private static class GetBalance extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... params) {

			String url;
			url = omsBalanceSetup;
			try {
				JSONObject balanceJsonObject = new JSONObject(omsBalanceSetup);
				url = balanceJsonObject.getString("swu");
				url = url.trim().replace(" ", "");
				url = url.replace("$u", username);
				url = url.replace("$p", password);
				url = url.replace(" ", "");
				SipEngine.currentInstance.fetchBalance(url);

			} catch (Exception e) {
			}

			// Returns whatever balanceText already holds, and onPostExecute ignores it; the
			// balance view is updated by onTransSuccessResponse and the REGISTER_SUCCESS case.
			return balanceText;
		}

		@Override
		public void onPostExecute(String result) {
		}
	}

	/**
	 * Runs Helper.iterateInstalledApps off the main thread; onResume starts it when the microphone
	 * probe fails.
	 */
	private class CheckMicAccess extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... params) {
			try {
				Helper.iterateInstalledApps();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		public void onPostExecute(String result) {

		}
	}

	/**
	 * Calls LoadFooter on a background thread; the footer timer it starts posts each view update
	 * through runOnUiThread.
	 */
	private class GetFooter extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... params) {
			LoadFooter();
			return null;
		}

		@Override
		public void onPostExecute(String result) {

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Set in onCreate; the Bluetooth, speaker and call-end code use it.
	 */
	public AudioManager audioManager = null;

	/**
	 * Toggles audio routing through Bluetooth SCO and swaps the icon; onCallEnd also stops SCO and
	 * clears the flag if it was left on.
	 */
	public void onBluetooth(View v) {
		ImageButton bluetooth = (ImageButton) findViewById(R.id.call_bluetooth);
		try {
			if (!bluetoothOn) {
				audioManager.setBluetoothScoOn(true);
				audioManager.startBluetoothSco();
				bluetoothOn = true;
				bluetooth.setImageResource(R.drawable.ic_bluetooth_on);
				bluetooth.setColorFilter(Color.argb(255, 255, 255, 255));
			} else {
				audioManager.setBluetoothScoOn(false);
				audioManager.stopBluetoothSco();
				bluetoothOn = false;
				bluetooth.setImageResource(R.drawable.ic_bluetooth);
			}

		} catch (Exception ex) {

		}
	}

	public void onCallConf(View v) {

	}

	/**
	 * Tears down a call and rebuilds the idle screen. callEnded makes later calls return at once
	 * until onCallClick resets it. Hangup runs on its own thread, the main layout comes back, the
	 * balance is refreshed, and Bluetooth SCO, keyguard and sensor listener are released before
	 * the rebuild.
	 */
	public void onCallEnd(View v) {
		if (callEnded)
			return;
		callEnded = true;
		// A null view only dismisses the volume dialog if it is open.
		onSettingsPad(null);
		inCall = false;
		SettingsActivity.getbalcalled = false;

		ProximityServiceHelper.stopService(MainActivity.mContext);
		setVolumeControlStream(savedVolumeStream);
		//
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					SipEngine.currentInstance.getCallAgent().hangup();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		t.start();

		setContentView(R.layout.activity_main);
		
		getBalance();
		if (bluetoothOn) {
			bluetoothOn = false;
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
		}
		// Keyguard and sensor errors are ignored so the teardown continues.
		try {
			keyguardManager.unlock();
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
		}
		Bundle bun = new Bundle();

		// releaseSetup must come first, because onCreate registers the receiver and update
		// listener again and builds a new wake lock and tone generator.
		releaseSetup();
		onCreate(bun);

	}

	/**
	 * Opens the call log list only when permissions are granted; the chosen number comes back to
	 * onActivityResult under callLogRequest.
	 */
	public void onCallHistoryClick(View v) {

		if (Helper.checkAndRequestPermissions(mContext, mainActivity)) {
			Intent intent = new Intent(MainActivity.this, ListCallLogs.class);
			startActivityForResult(intent, callLogRequest);

		}
	}

	public void onCallHold(View v) {

	}

	/**
	 * Toggles the speakerphone and its icon; adjustStreamVolume with ADJUST_SAME only shows the
	 * system volume panel for the music stream.
	 */
	public void onCallLoud(View v) {

		ImageButton loud = (ImageButton) findViewById(R.id.call_loud);

		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		if (!speakerOn) {
			speakerOn = true;
			audioManager.setSpeakerphoneOn(true);
			loud.setImageResource(R.drawable.speakerloud);
		} else {
			speakerOn = false;
			audioManager.setSpeakerphoneOn(false);
			loud.setImageResource(R.drawable.speaker);
		}
	}

	/**
	 * Swaps the dial button for the end button in the current layout.
	 */
	public void onCallStatus(View v) {
		ImageButton dialButton = (ImageButton) findViewById(R.id.phone_dial);
		ImageButton phoneEnd = (ImageButton) findViewById(R.id.phone_end);
		dialButton.setVisibility(View.GONE);
		phoneEnd.setVisibility(View.VISIBLE);

	}

	public boolean muteToggled = false;

	/**
	 * Flips the mute pair and the icon, keeping muteToggled and GenericAudio.isMute opposite after
	 * each tap.
	 */
	public void onCallmute(View v) {

		ImageButton mute = (ImageButton) findViewById(R.id.call_mute);
		if (!muteToggled) {
			GenericAudio.isMute = false;
			muteToggled = true;
			mute.setImageResource(R.drawable.muted);
		} else {
			GenericAudio.isMute = true;

			muteToggled = false;
			mute.setImageResource(R.drawable.mutee);
		}

	}

	/**
	 * Opens the contacts picker limited to phone items; the choice is handled in onActivityResult
	 * under contactPickRequest.
	 */
	public void onContactClick(View v) {

		if (Helper.checkAndRequestPermissions(mContext, mainActivity)) {

			Intent contactIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(contactIntent, contactPickRequest);
		}
	}


	/**
	 * The first menu item is shown only when the settings preference is on, which relies on the
	 * menu resource listing it first.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		if (settingsEnabled)
			menu.getItem(0).setVisible(true);
		else
			menu.getItem(0).setVisible(false);
		return true;
	}

	/**
	 * Stops the footer rotation and frees the onCreate resources; any failure is swallowed so
	 * super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try {
			if (footerTimer != null) {
				footerTimer.cancel();
				footerTimer.purge();
				footerTimer = null;
			}
			releaseSetup();
			SettingsActivity.getbalcalled = false;
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/** Frees what onCreate makes, before onCreate runs again or the screen is destroyed. */
	private void releaseSetup() {
		wakeLock.release();
		toneGenerator.release();
		// The listener from checkUpdate is removed here so a rebuilt screen does not leave the old
		// one attached to the shared database reference.
		SettingsActivity.databaseRefDialerUpdate.removeEventListener(updateListener);
		unregisterReceiver(mainReceiver);
	}

	public void onExistsClick(View v) {
		dialerExit();
	}

	/**
	 * Signs out and ends the process: one worker thread unregisters and restores the volume stream
	 * and audio state, then a second thread clears notifications, waits 2 seconds, halts the
	 * engine, stops the service, finishes the screen and kills the process.
	 */
	public void dialerExit() {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("Please Wait Signing out...");
		progress.show();
		new Thread() {
			public void run() {
				try {
					SipEngine.currentInstance.getRegisterAgent().unRegister();
					setVolumeControlStream(savedVolumeStream);
					AudioControl.restoreAudioState();
					new Thread() {
						public void run() {
							try {
								SipEngine.currentInstance.clearNotify();
							} catch (Exception ex) {
							}
							try {
								Thread.sleep(2000);
								SipEngine.currentInstance.halt();
								stopService(SettingsActivity.service);
								progress.dismiss();
								MainActivity.this.finish();
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Asks before exiting; on yes it runs the same steps as dialerExit, but it unregisters on the
	 * UI thread and also marks stored contacts offline before the pause.
	 */
	public void onExitClick() {
		new AlertDialog.Builder(this)
				.setTitle("Exit")
				.setMessage("Do you want to Exit ?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								SipEngine.currentInstance.getRegisterAgent()
										.unRegister();
								final ProgressDialog progress = new ProgressDialog(
										MainActivity.this);
								progress.setMessage("Please wait Signing out...");
								progress.show();
								setVolumeControlStream(savedVolumeStream);
								AudioControl.restoreAudioState();

								new Thread() {
									public void run() {
										try {
											SipEngine.currentInstance
													.clearNotify();
											// Contacts are marked offline in the same try as
											// clearNotify, so a failure in either skips the rest
											// of that block but not the shutdown.
											changeContactStatus();
										} catch (Exception ex) {
										}
										try {
											Thread.sleep(2000);
											SipEngine.currentInstance.halt();
											stopService(SettingsActivity.service);
											progress.dismiss();
											MainActivity.this.finish();
											android.os.Process
													.killProcess(android.os.Process
															.myPid());

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();

							}

						}).create().show();
	}

	// Marks the stored contacts as offline
	public void changeContactStatus() {
		callLogHelper.offlineContact("offline");
	}

	/**
	 * Listens for the build number in the database: a non-zero value is stored in
	 * FIREBASE_BUILD_NO and update runs on the UI thread; a null value throws on intValue and is
	 * dropped by the catch, and cancellations are ignored.
	 */
	public void checkUpdate() {
		updateListener = SettingsActivity.databaseRefDialerUpdate
				.addValueEventListener(new ValueEventListener() {
					@Override
					public void onCancelled(DatabaseError databaseError) {
					}

					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						try {
							int buildNo = dataSnapshot.getValue(Integer.class)
									.intValue();
							if (buildNo != 0) {
								SettingsActivity.FIREBASE_BUILD_NO = buildNo;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									update();
								}
							});
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Menu actions are ignored during a call. Sign out turns off auto-login at once and then asks
	 * for confirmation through resetOpcode; unknown items are consumed without action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!inCall) {
			Intent intent = null;
			switch (item.getItemId()) {
			case R.id.action_settings:
				intent = new Intent(this, SettingsPreferenceActivity.class);
				break;
			case R.id.action_signout:
				resetPreference();
				resetOpcode();
				return true;
			case R.id.action_transact:
				intent = new Intent(this, Transaction.class);
				break;
			case R.id.action_policy:
				intent = new Intent(this, Privacypolicy.class);
				break;
			default:
				return true;
			}
			startActivity(intent);

		}
		return true;
	}

	/**
	 * Proximity tracking through the manager stays off; the activity's own sensor listener handles
	 * the screen during calls.
	 */
	@Override
	public void onProximityTrackingChanged(boolean isTracking) {

	}

	@Override
	public boolean shouldActivateProximity() {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// The map starts with all three permissions marked granted and is then overwritten by the
		// results, so a permission missing from the reply counts as granted. If any is denied, the
		// user gets a dialog whose OK asks again when the system would show a rationale, or
		// otherwise a toast pointing to settings.
		if (requestCode == 106) {

			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initialize the map with the requested permissions
			perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
			// Fill with actual results from user
			if (grantResults.length > 0) {
				// permissions and grantResults are paired by index, and each result replaces its
				// default by name.
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check that all permissions are granted
				if (perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

				} else {
					// Permission Denied

					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.READ_CONTACTS)
							|| ActivityCompat
									.shouldShowRequestPermissionRationale(
											this,
											Manifest.permission.RECORD_AUDIO)
							|| ActivityCompat
									.shouldShowRequestPermissionRationale(
											this,
											Manifest.permission.READ_PHONE_STATE)) {
						showDialogOK(
								"Contacts,Audio,PhoneState Permission required for this app",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											Helper.checkAndRequestPermissions(
													mContext, mainActivity);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
										}
									}
								});
					} else {
						Toast.makeText(this,
								"Go to settings and enable permissions",
								Toast.LENGTH_LONG).show();

					}
				}
			}
		}

	}

	/**
	 * Each resume probes the microphone, refreshes the balance and, when fromIncommingAct is "2",
	 * switches to the answered-call controls; resetting the flag makes that switch happen once.
	 */
	@Override
	public void onResume() {
		try {
			if (!validateMicAvailability()) {
				new CheckMicAccess().execute();
			}

		} catch (Exception e) {
		}

		getBalance();
		if (fromIncommingAct.equals("2")) {
			changeCallAttend();
		}
		fromIncommingAct = "1";

		super.onResume();

	}

	/**
	 * A reading of 0 means something is close, so the proximity wake lock is held and the screen
	 * can turn off; any other distance releases it if it is held.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float distance = event.values[0];
		if (distance == 0) {
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			} else {
				return;
			}
		}
	}

	/**
	 * Opens the ListCDR screen.
	 */
	public void onSettingsClick(View v) {
		startActivity(new Intent(this, ListCDR.class));
	}

	/**
	 * Opens settings for a result so onActivityResult restarts registration on return.
	 */
	public void onSettingsMenuClick(MenuItem v) {

		Intent intent = new Intent(this, SettingsPreferenceActivity.class);
		startActivityForResult(intent, settingsRequest);
	}

	/**
	 * With a null view, as from onCallEnd, it only dismisses the volume dialog. Otherwise it
	 * builds the dialog with mic and speaker sliders read from preferences, default "100", each
	 * enabled only when both the static flag and the stored checkbox preference are on.
	 */
	public void onSettingsPad(View v) {
		if (v == null) {
			if (this.volumeDialog != null)
				this.volumeDialog.dismiss();
			return;
		}
		volumeDialog = new Dialog(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.volume_booster_dialog,
				(ViewGroup) findViewById(R.id.vol_booster_layout));

		volumeDialog.setTitle("Volume Booster");
		volumeDialog.setContentView(layout);
		final CheckBox micboosterBox = (CheckBox) volumeDialog
				.findViewById(R.id.checkbox_MicBooster);
		final CheckBox spkboosterBox = (CheckBox) volumeDialog
				.findViewById(R.id.checkbox_SpkBooster);

		SeekBar micvolumeBar = (SeekBar) volumeDialog
				.findViewById(R.id.seek_volume);
		SeekBar spkvolumeBar = (SeekBar) volumeDialog
				.findViewById(R.id.seek_spk_volume);
		micvolumeBar.setProgress(Integer.parseInt(prefs.getString(
				SettingsActivity.MIC_VOLUME, "100")));
		spkvolumeBar.setProgress(Integer.parseInt(prefs.getString(
				SettingsActivity.SPK_VOLUME, "100")));
		if (SettingsActivity.enable_mic_vol_boost
				&& prefs.getBoolean(SettingsActivity.Enable_mic_Vol_Booster,
						false)) {
			micvolumeBar.setEnabled(true);
			micboosterBox.setChecked(true);
		} else {
			micvolumeBar.setEnabled(false);
			micboosterBox.setChecked(false);
		}
		if (SettingsActivity.enable_spk_vol_boost
				&& prefs.getBoolean(SettingsActivity.Enable_spk_Vol_Booster,
						false)) {
			spkboosterBox.setChecked(true);
			spkvolumeBar.setEnabled(true);
		} else {

			spkboosterBox.setChecked(false);
			spkvolumeBar.setEnabled(false);
		}
		// Checking a box updates the static flag, enables its slider and saves the choice; the
		// editor and slider are captured once, when the listener is created.
		micboosterBox.setOnClickListener(new View.OnClickListener() {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(
							MainActivity.this).edit();
			SeekBar micvolumeBar = (SeekBar) MainActivity.this.volumeDialog
					.findViewById(R.id.seek_volume);

			@Override
			public void onClick(View arg0) {
				boolean checked = micboosterBox.isChecked();
				SettingsActivity.enable_mic_vol_boost = checked;
				micvolumeBar.setEnabled(checked);
				editor.putBoolean(SettingsActivity.Enable_mic_Vol_Booster,
						checked);
				editor.commit();
				editor.apply();
			}
		});
		spkboosterBox.setOnClickListener(new View.OnClickListener() {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(
							MainActivity.this).edit();
			SeekBar spkvolumeBar = (SeekBar) MainActivity.this.volumeDialog
					.findViewById(R.id.seek_spk_volume);

			@Override
			public void onClick(View arg0) {
				boolean checked = spkboosterBox.isChecked();
				SettingsActivity.enable_spk_vol_boost = checked;
				spkvolumeBar.setEnabled(checked);
				editor.putBoolean(SettingsActivity.Enable_spk_Vol_Booster,
						checked);
				editor.commit();
				editor.apply();
			}
		});
		micvolumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(
									MainActivity.this)
							.edit();

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						// The boost factor is 1 plus progress over 1000, so progress 250 gives
						// 1.25 and 0 gives 1.0; the live value changes while dragging, and the
						// progress is saved as text only when the touch ends.
						SettingsActivity.volume_boost = 1 + ((double) arg0
								.getProgress() / 1000);
						editor.putString(SettingsActivity.MIC_VOLUME, String
								.valueOf(arg0.getProgress()));
						editor.commit();
						editor.apply();
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						SettingsActivity.volume_boost = 1 + ((double) progress / 1000);
					}
				});
		spkvolumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(
									MainActivity.this)
							.edit();

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						SettingsActivity.spk_volume_boost = 1 + ((double) arg0
								.getProgress() / 1000);
						editor.putString(SettingsActivity.SPK_VOLUME, String
								.valueOf(arg0.getProgress()));
						editor.commit();
						editor.apply();
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						SettingsActivity.spk_volume_boost = 1 + ((double) progress / 1000);
					}
				});
		volumeDialog.show();

	}

	/**
	 * A failed settings request dismisses any progress dialog and reports an invalid opcode, both
	 * on the UI thread.
	 */
	@Override
	public void onTransFailureResponse(TransactionClient tc, Message resp) {
		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (MainActivity.mainActivity.progressDialog != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainActivity.mainActivity.progressDialog.dismiss();
						}
					});

				}
				Toast.makeText(mContext, "Invalid opcode!", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
	}

	/**
	 * read selects the reply type. With read true the balance header is cleaned into display text;
	 * otherwise the reply carries server settings in the out, btype, si, hd, ft and ptime headers,
	 * which are stored and then used to restart registration.
	 */
	@Override
	public void onTransSuccessResponse(TransactionClient tc, final Message resp,boolean read) {
		if (read) {

			try {
				if (resp.hasHeader("balance")) {
					balanceText = resp.getHeader("balance").getValue();
					// Text containing "<", or the words html, not, invalid, error or timeout in
					// any case, is treated as no balance.
					if (balanceText.toLowerCase().contains("html")
							|| balanceText.contains("<")
							|| balanceText.toLowerCase().contains("not")
							|| balanceText.toLowerCase().contains("invalid")
							|| balanceText.toLowerCase().contains("error")
							|| balanceText.toLowerCase().contains("timeout")) {
						balanceText = "";
					} else {

						// Keeps the first number found and shows it with four places, so "Bal
						// 12.5" becomes "$ 12.5000"; getbalcalled then stops the REGISTER_SUCCESS
						// case from fetching again.
						balanceText = matches(balanceText);
						if (!balanceText.equals("")) {

							balanceText = "$" + " " + round(balanceText, 4);
							SettingsActivity.getbalcalled = true;

						} else {
							balanceText = "";
						}

					}
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TextView balancetextView = (TextView) MainActivity.mainActivity
									.findViewById(R.id.balance);
							if (balancetextView != null)
								balancetextView.setText(balanceText);

						}
					});

				}
			} catch (Exception e) {
			}
		} else {
			final String ip = resp.getHeader("out").getValue();
			final String btype = resp.getHeader("btype").getValue();
			final String hostHeader = resp.getHeader("si").getValue();
			final String header = resp.getHeader("hd").getValue();
			final String footer = resp.getHeader("ft").getValue();
			final String puser = resp.getHeader("ptime").getValue();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(
										StartActivity.thisStartActivity)
								.edit();
						JSONArray jsonArray;
						String invSeval;
						// When ptime is JSON with an INVITE array, the map is rebuilt from that
						// array's first object, reading keys INV_0 onward for the object's key
						// count minus one; each value "a,b" is stored as b mapped to a. In every
						// other case the opcode is mapped to the out value.
						if (Helper.isJSONValid(puser)) {
							JSONObject sett_json_obj = new JSONObject(puser);
							if (sett_json_obj.has("INVITE")) {
								SettingsActivity.inviteHasMap.clear();

								jsonArray = sett_json_obj.getJSONArray("INVITE");
								for (int i = 0; i < jsonArray.getJSONObject(0)
										.length() - 1; i++) {
									invSeval = jsonArray.getJSONObject(0)
											.getString("INV_" + i);
									SettingsActivity.inviteHasMap.put(
											invSeval.split(",")[1],
											invSeval.split(",")[0]);
								}
							} else
								SettingsActivity.inviteHasMap.put(opcodeVal, ip);

						} else {
							SettingsActivity.inviteHasMap.put(opcodeVal, ip);
						}
						// The map is saved as JSON under hashString in the test preferences file,
						// where loadInvHasMap reads it back.
						if (!SettingsActivity.inviteHasMap.isEmpty()) {
							Gson gson = new Gson();
							invSeval = gson.toJson(SettingsActivity.inviteHasMap);
							mContext.getSharedPreferences("test",
									Context.MODE_PRIVATE).edit()
									.putString("hashString", invSeval).apply();
						}
						editor.putString(
								SettingsActivity.PREF_OMS_BALANCE_SETUP,
								btype.trim());
						// A value with a colon is split into host and port, so "h:9" gives host h
						// and port 9; without a colon only the host is written and the stored port
						// is left as it was.
						if (hostHeader.indexOf(":") != -1) {

							try {
								editor.putString(SettingsActivity.PREF_PORT,
										hostHeader.split(":")[1]);
								editor.putString(SettingsActivity.PREF_HOST,
										hostHeader.split(":")[0]);
							} catch (Exception e) {
							}
						} else {
							editor.putString(SettingsActivity.PREF_HOST,
									hostHeader);

						}
						// Same split for the out value into the outbound host and port.
						if (ip.indexOf(":") != -1) {

							try {
								editor.putString(
										SettingsActivity.OUTBOUND_HOST,
										ip.split(":")[0]);
								editor.putString(
										SettingsActivity.OUTBOUND_PORT,
										ip.split(":")[1]);
							} catch (Exception e) {
							}
						} else {
							editor.putString(SettingsActivity.OUTBOUND_HOST,
									ip);

						}

						editor.putString(SettingsActivity.FOOTER_TEXT, footer);
						editor.putString(SettingsActivity.HEADER_TEXT, header);
						editor.putString(SettingsActivity.OPCODE, opcodeVal);
						editor.commit();
						editor.apply();

						// Clears both re-fetch guards, refreshes the balance and runs engine init
						// so registration restarts with the stored settings.
						if (hostHeader != null) {
							change_in_server = false;
							request_out = false;
							SettingsActivity.fromMain = true;
							try {
								// start registration
								SettingsPreferenceActivity
										.getUserProfile(mContext)
										.toString();
								SettingsActivity.getUserProfile(mContext);
								getBalance();
								SipEngine.currentInstance.init();

							} catch (Exception e) {
							}
						}

						// The progress dialog is dismissed after the work above, on both the
						// success and the failure path.
						if (MainActivity.mainActivity.progressDialog != null) {
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainActivity.mainActivity.progressDialog
											.dismiss();
								}
							});
						}
					} catch (Exception e) {

						if (MainActivity.mainActivity.progressDialog != null) {
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MainActivity.mainActivity.progressDialog
											.dismiss();
								}
							});
						}
						e.printStackTrace();

					}

				}

			});

		}

	}

	/**
	 * Dismisses any progress dialog and shows a timeout toast, both on the UI thread.
	 */
	@Override
	public void onTransTimeout(TransactionClient arg0) {

		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MainActivity.mainActivity.progressDialog != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainActivity.mainActivity.progressDialog.dismiss();
						}
					});

				}
				Toast.makeText(mContext, "Connection Timeout!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the first substring matching numberPattern, or "" when there is none, which
	 * onTransSuccessResponse treats as no balance.
	 */
	public String matches(String str) {

		Pattern pattern = Pattern.compile(numberPattern);
		Matcher matcher = pattern.matcher(str);
		boolean flags;
		String result = "";
		flags = matcher.find();

		if (flags) {
			result = matcher.group();
		}

		return result;
	}

	public void micavailability(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert");
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Hides the soft keyboard for the activity's focused view; a view must have focus when this
	 * runs.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Replaces SettingsActivity.inviteHasMap with the map stored by onTransSuccessResponse; clear
	 * runs first, so if parsing throws, the old map is left empty.
	 */
	public void loadInvHasMap() {
		SettingsActivity.inviteHasMap.clear();
		SettingsActivity.inviteHasMap = new Gson().fromJson(
				mContext.getSharedPreferences("test", Context.MODE_PRIVATE)
						.getString("hashString", "oopsDintWork"),
				new TypeToken<LinkedHashMap<String, String>>() {
				}.getType());
	}

	/**
	 * Resets the chronometer base to now so the display counts up from 0:00; it posts to the UI
	 * thread, so the receiver and callbacks can call it from any thread.
	 */
	public void startTimer() {
		MainActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					callTimer.setBase(SystemClock.elapsedRealtime());
					callTimer.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Only rewrites the shown text to 0:00; the chronometer keeps its base and running state, so
	 * its next tick shows the elapsed time again.
	 */
	public void reInitilizeTimer() {

		MainActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					callTimer.setText("0:00");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Shows a progress dialog, then after 2 seconds on a worker thread restores audio, halts the
	 * engine, stops the service and starts StartActivity with change_In_Server set to true.
	 */
	public void timeout() {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(" Request timeout ! Please wait... ");
		progress.show();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					setVolumeControlStream(savedVolumeStream);
					AudioControl.restoreAudioState();
					SipEngine.currentInstance.halt();
					stopService(SettingsActivity.service);
					progress.dismiss();
					MainActivity.this.finish();
					startActivity((new Intent(MainActivity.this,
							StartActivity.class)).putExtra(
							"change_In_Server", true));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * FIREBASE_BUILD_NO changes only in checkUpdate, so this prompt follows a value arriving from
	 * the database that is above 1031.
	 */
	public void update() {
		if (1031 < SettingsActivity.FIREBASE_BUILD_NO) {
			Helper.updatedialer(mainActivity,
					" Update Dialer , New Version Available !");
		}
	}

	/**
	 * Puts the contact_id value of the first row from the call log helper into the dial field; an
	 * empty log leaves the field as it is.
	 */
	public void redial() {
		Cursor cursor = callLogHelper.getfirst_Contact();
		if (cursor.moveToFirst()) {
			try {
				dialInput
						.setText(cursor
								.getString(cursor
										.getColumnIndex("contact_id")));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		cursor.close();
	}

	/**
	 * Each call makes a new GetBalance, since an AsyncTask instance can only be executed once.
	 */
	public void getBalance() {

		GetBalance service = new GetBalance();
		service.execute();
	}

	/**
	 * Builds footerItems from the semicolon-separated footer text and starts the rotation, but
	 * only while no footer timer exists; "A;B" gives two single-item lists.
	 */
	public void LoadFooter() {
		if (footerTimer == null) // only when the footer rotation has not started
		{

			footerItems = new ArrayList<>();

			for (int i = 1; i <= footerText.split(";").length; i++) {
				List<String> stringObjects = Arrays.asList(footerText.split(";")[i - 1]);
				footerItems.add(stringObjects);
			}

			footerSet();
		}
	}

	/**
	 * Text with semicolons rotates every 5 seconds starting at once, plain text is shown as it is,
	 * and null hides the footer.
	 */
	public void footerSet() {
		try {
			if (footerText != null) {
				footerView.setVisibility(View.VISIBLE);
				if (footerText.contains(";")) {
					footerTimer = new Timer("desired_name");
					footerTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (footerIndex < footerItems.size()) {
											// A one-item list prints as "[A]", so the brackets are
											// cut off: length 3 minus 1 gives an end of 2, and
											// substring(1, 2) gives "A".
											String word = "" + footerItems.get(footerIndex);
											int length = word.length() - 1;
											word = word.trim().substring(1, length);
											footerView.setText(word);
											footerView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.animation));
											//
											if (footerIndex == footerItems.size() - 1)
												footerIndex = 0;
											else
												footerIndex++;
										}
									} catch (Exception e) {

									}
								}
							});

						}
					}, 0, 5000);

				} else {
					footerView.setText(footerText);
				}
			} else {
				footerView.setVisibility(View.GONE);
				footerView.setText("");
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Looks up the contact photo for a phone number through PhoneLookup and loads it; no match, a
	 * missing or empty photo URI, or a load failure all fall back to the bundled unknown image.
	 */
	public Bitmap openDisplayPhoto(String contactId) {
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver
				.query(Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(contactId)), new String[] {
					ContactsContract.PhoneLookup.PHOTO_URI
				}, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			String uri = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
			cursor.close();
			if (uri != null)
				try {
					if (!uri.equals(""))
						return MediaStore.Images.Media.getBitmap(
								contentResolver, Uri.parse(uri));
				} catch (Exception e) {

				}
		} else if (cursor != null)
			cursor.close();
		return BitmapFactory.decodeResource(getResources(), R.drawable.unknown);
	}

	/**
	 * Puts the mute and speaker icons back to their off images in the current layout.
	 */
	public void resetIcons() {
		((ImageButton) findViewById(R.id.call_mute))
				.setImageResource(R.drawable.mutee);
		((ImageButton) findViewById(R.id.call_loud))
				.setImageResource(R.drawable.speaker);
	}

	/**
	 * After confirmation, turns off auto-login, clears registration status and the balance flag,
	 * halts the engine, stops the service and returns to StartActivity.
	 */
	public void resetOpcode() {
		new AlertDialog.Builder(this)
				.setTitle("Reset Username/Password")
				.setMessage("Do you want to Reset?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								SharedPreferences.Editor editor = PreferenceManager
										.getDefaultSharedPreferences(
												MainActivity.this)
										.edit();
								editor.putBoolean(SettingsActivity.AUTO_LOGIN,
										false);
								editor.commit();
								editor.apply();
								RegisterAgent.registrationStatus = false;
								
								SettingsActivity.getbalcalled = false;
								SipEngine.currentInstance.halt();
								stopService(SettingsActivity.service);
								MainActivity.this.finish();
								startActivity(new Intent(MainActivity.this,
										StartActivity.class));
							}

						}).create().show();

	}

	/**
	 * Turns off auto-login only; the running session is left as it is.
	 */
	public void resetPreference() {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(SettingsActivity.AUTO_LOGIN, false);
		editor.commit();
		editor.apply();
	}

	/**
	 * Adds command and type extras to the shared commandIntent and broadcasts it; each call
	 * overwrites the extras of the previous one.
	 */
	public void sendCommand(int type, String command) {
		commandIntent.putExtra("command", command);
		commandIntent.putExtra("type", type);
		sendBroadcast(commandIntent);
	}

	public void setVolumnMode() {
	}

	/**
	 * With resetLogin true, as for an expired account, OK also turns off auto-login, clears
	 * registration and returns to StartActivity; with false, as for the call limit, OK only
	 * dismisses.
	 */
	public void showExpired(String message, final boolean resetLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (resetLogin) {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this)
							.edit();
					editor.putBoolean(SettingsActivity.AUTO_LOGIN, false);
					editor.commit();
					editor.apply();
					RegisterAgent.registrationStatus = false;
					MainActivity.this.finish();
					startActivity(new Intent(MainActivity.this,
							StartActivity.class));
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Slides the in-call DTMF pad up from its own height or back down and swaps the keypad icon;
	 * dtmfLayout is assigned only in onCallClick, so this belongs to the in-call layout.
	 */
	public void showKeypadClick(View v) {
		ImageButton keypadButton = (ImageButton) findViewById(R.id.show_dtmf);
		if (!keypadVisible) {
			dtmfLayout.setVisibility(View.VISIBLE);
			TranslateAnimation slideIn = new TranslateAnimation(0.0f, 0.0f,
					dtmfLayout.getHeight(), 0.0f);
			slideIn.setDuration(500);
			dtmfLayout.startAnimation(slideIn);
			keypadVisible = true;
			keypadButton.setImageResource(R.drawable.keypadiconon);
		} else {
			TranslateAnimation slideOut = new TranslateAnimation(0.0f, 0.0f,
					0.0f, dtmfLayout.getHeight());
			slideOut.setDuration(500);
			dtmfLayout.startAnimation(slideOut);
			dtmfLayout.setVisibility(View.INVISIBLE);
			keypadVisible = false;
			keypadButton.setImageResource(R.drawable.keypadicon);
		}
	}

}
