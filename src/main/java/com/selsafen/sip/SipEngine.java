/*
 * Android service that owns one SipProvider, bound in the constructor to the local IPv4 address
 * and a random port, and routes incoming MESSAGE, NOTIFY and SUBSCRIBE requests to their
 * listeners. onCreate publishes the running instance through the static currentInstance, which
 * other classes read via getInstance. init() picks an outbound proxy from
 * SettingsActivity.inviteHasMap and creates the CallAgent and RegisterAgent, which report back
 * through statusChange. statusChange broadcasts each status with the
 * SettingsActivity.MAIN_ACTIVITY_BRECEIVER action, and the remaining methods manage the foreground
 * notification and forward balance, opcode and presence requests.
 */
package com.selsafen.sip;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bismidialer.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.object.UserProfile;
import com.selsafen.sip.net.SubescribeAgent;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.utils.Helper;

import java.util.ArrayList;
import java.util.Locale;

import org.zoolu.sip.address.SipURL;
import org.zoolu.sip.provider.MethodId;
import org.zoolu.sip.provider.SipProvider;

public class SipEngine extends IntentService {

	/**
	 * Null until onCreate runs, so getInstance can return null.
	 */
	public static SipEngine currentInstance = null;
	public static String AUTO_LOGIN = "user_autologin";
	public UserProfile userProfile = null;
	public SipProvider sipProvider = null;
	/**
	 * Static, so init() can halt the client of an earlier agent before replacing it.
	 */
	public static RegisterAgent registerAgent = null;
	public MessageSipListner messageAgent = null;
	public SubescribeAgent subescribeAgent = null;
	public CallAgent callAgent = null;
	public Intent statusIntent = null;
	public NotificationManager notificationManager = null;

	public static SipEngine getInstance() {
		return currentInstance;
	}

	public CallAgent getCallAgent() {
		return callAgent;
	}

	public SubescribeAgent getSubescribeAgent() {
		return subescribeAgent;
	}

	public MessageSipListner getMessageAgent() {
		return messageAgent;
	}

	public RegisterAgent getRegisterAgent() {
		return registerAgent;
	}

	public SipEngine() {
		super("SIPSERVICE");

		// Falls back to loopback when no local IPv4 address is found, whether null or empty.
		String ip = Helper.getLocalIp4Address();

		if (ip == null || ip.equals(""))
			ip = "127.0.0.1";

		try {
			// Sets the default locale of the whole process to en-US; any failure is ignored.
			Locale locale = new Locale("en", "us");
			Locale.setDefault(locale);
		} catch (Exception e) {
		}
		// Created once per service object; init() reuses it and only changes its outbound proxy.
		sipProvider = new SipProvider(ip, Helper.getRandomPortNumber());
		messageAgent = new MessageSipListner(this, sipProvider);
		// MESSAGE requests are routed to messageAgent, presence NOTIFY and SUBSCRIBE to their listeners.
		sipProvider.addSelectiveListener(new MethodId("MESSAGE"), messageAgent);
		sipProvider.addSelectiveListener(new MethodId("NOTIFY"), new NotifySipListner(this));
		sipProvider.addSelectiveListener(new MethodId("SUBSCRIBE"), new SubesribeSipListner(this, sipProvider));

	}

	/**
	 * Field initializers run before the constructor body, so this helper is built with the service
	 * before onCreate.
	 */
	public CallLogHelper callLogHelper = new CallLogHelper(this);

	@Override
	public void onCreate() {
		super.onCreate();

		currentInstance = this;

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Shared by every statusChange call, which stores the latest status in its "status" extra.
		statusIntent = new Intent(SettingsActivity.MAIN_ACTIVITY_BRECEIVER);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returning START_STICKY without calling super means IntentService never queues the
		// intent, so onHandleIntent is not reached through startService.
		return START_STICKY;
	}

	@Override
	public void onHandleIntent(Intent intent) {

	}

	/**
	 * Builds an ongoing notification with a running chronometer whose tap opens MainActivity, and
	 * makes the service foreground with it.
	 */
	public void Notify(int icon, String notificationText) {
		String title = "Voxa";

		String ticker = "Voxa";
		Intent notificationIntent;
		notificationIntent = new Intent(this, MainActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		@SuppressLint("NewApi") Notification.Builder builder = new Notification.Builder(this);

		builder.setSmallIcon(R.drawable.ic_launcher);

		builder.setOngoing(true);

		builder.setUsesChronometer(true);

		builder.setContentIntent(contentIntent);

		builder.setTicker(ticker);

		builder.setContentText(notificationText);

		builder.setContentTitle(title);

		// Both the foreground start and notify use id 12345, so they update the same notification
		// that notifyWithChannel and clearNotify use.
		startForeground(12345, builder.getNotification());
		notificationManager.notify(12345, builder.getNotification());

	}

	@TargetApi(Build.VERSION_CODES.O)
	public void notifyWithChannel(String message){
		// The channel id and channel name are both the app name and the channel has no sound; the
		// result replaces the foreground notification under id 12345.
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);
		NotificationChannel notificationChannel = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
		}
		notificationChannel.setDescription(NOTIFICATION_CHANNEL_ID);
		notificationChannel.setSound(null,null);
		notificationManager.createNotificationChannel(notificationChannel);
		Notification notification = new Notification.Builder(this,NOTIFICATION_CHANNEL_ID)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message)
				.setTicker(getResources().getText(R.string.app_name))
				.setSmallIcon(R.drawable.ic_launcher)
				.setPriority(Notification.PRIORITY_DEFAULT)
                .setUsesChronometer(true)
				.build();
		startForeground(12345,notification);

	}

	public void clearNotify() {
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

	/**
	 * Statuses callEnd, CallClosed, CallBye and CallRefused are transient: after 5 seconds a
	 * background thread sends REGISTER_SUCCESS unless another status came meanwhile. Each broadcast sends a copy of the shared
	 * statusIntent, so a status sent right after another does not overwrite it before it is
	 * delivered.
	 */
	public synchronized void statusChange(int s) {
		statusIntent.putExtra("status", s);
		sendBroadcast(new Intent(statusIntent));

		if (s == IStatusCommand.CallBye
				|| s == IStatusCommand.CallClosed
				|| s == IStatusCommand.callEnd
				|| s == IStatusCommand.CallRefused) {
			Thread thread = new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						synchronized (SipEngine.this) {
							// This check runs under the same monitor as statusChange. Example:
							// callEnd at 0 s and again at 2 s start two threads; at 5 s the first
							// finds callEnd and sends REGISTER_SUCCESS, and at 7 s the second
							// finds REGISTER_SUCCESS and sends nothing.
							if (statusIntent.getIntExtra("status", 0) == s)
								statusChange(IStatusCommand.REGISTER_SUCCESS);
						}
					} catch (InterruptedException e) {
					}
				}
			};
			thread.start();
		}
	}

	public void init() {

		userProfile = SettingsActivity.getUserProfile(getApplicationContext());

		int rand;
		// A single proxy gives index 0; otherwise Helper.generateRandom picks an index between 0
		// and size minus 1 into the map's values.
		if (SettingsActivity.inviteHasMap.size() == 1) {
			rand = 0;
		} else {
			rand = Helper.generateRandom(0,SettingsActivity.inviteHasMap.size() - 1);
		}

		ArrayList<String> invite = new ArrayList<>(SettingsActivity.inviteHasMap.values());
		String inviteIp = invite.get(rand);

			// The old agent's client is halted before the proxy changes and a new agent replaces
			// it.
			if (registerAgent != null) {
				registerAgent.halt();
			}

			sipProvider.setOutboundProxy(new SipURL(
					inviteIp.split(":")[0],Integer.parseInt(inviteIp.split(":")[1])));

		// The call agent comes first: a registration answer reads it.
		callAgent = new CallAgent(this, sipProvider);

		registerAgent = new RegisterAgent(this, sipProvider);
		registerAgent.register();

	}

	public void halt() {
		if (sipProvider != null)
			sipProvider.halt();

		// Runs after the provider is stopped; errors from clearNotify are ignored.
		try {
			clearNotify();
		} catch (Exception e) {

		}
	}

	public void fetchOpcode(String mopcode) {
		// The opcode MESSAGE goes out with no outbound proxy, and the proxy stays unset until
		// init() sets one again.
		sipProvider.setOutboundProxy(null);

		messageAgent.sendIMMsg(mopcode, "opcode",
				getApplicationContext());

	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}

	public void fetchBalance(String number) {
		// userProfile is filled only by init(), so init() must have run first; the destination is
		// the profile's outbound host and port joined by a colon.
		messageAgent.sendBalMsg(userProfile.getOutBound() + ":"
				+ userProfile.getOutBoundPort(), number);

	}

	/**
	 * Stores the presence status of a phone book contact.
	 *
	 * @param mNumber the contact address
	 * @param status the new status
	 */
	public void notifyStatus(String mNumber, String status) {

		callLogHelper.updatePhoneBookContact(mNumber, status);

	}
}
