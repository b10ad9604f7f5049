/*
 * Signs a user in or skips to the dialer. onCreate records itself in thisStartActivity, mirrors a
 * Firebase value into preferences, starts the SipEngine service, then opens MainActivity at once
 * when AUTO_LOGIN is set or shows the sign-in form. onSignInClick saves the fields, shows a
 * progress dialog and asks SipEngine to fetch the opcode. The reply arrives through the
 * SipTransReceiver methods, which on the main thread either store the settings and open the dialer
 * or show a toast.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bismidialer.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selsafen.sip.SipEngine;

import org.json.JSONObject;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

/**
 * The start: signs a user in with opcode, user name and password, or goes straight to the dialer
 * once signed in. MessageSipListner calls the SipTransReceiver methods on an instance of its own,
 * so they work through the static fields.
 */
public class StartActivity extends Activity implements SipTransReceiver {

	public static Context startActivity;
	/**
	 * The last StartActivity created; the static helpers and the callbacks, which run on another
	 * instance, act on it.
	 */
	public static Context thisStartActivity;
	public static boolean registerBalance = false;
	/**
	 * Shown by onSignInClick and dismissed in onMain.
	 */
	public static ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisStartActivity = this;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		SettingsActivity.database = FirebaseDatabase.getInstance();
		SettingsActivity.databaseRefDialerUpdate = SettingsActivity.database
				.getReference(SettingsActivity.storeupdate);
		SettingsActivity.databaseRefFetch = SettingsActivity.database
				.getReference(SettingsActivity.fetch_opcode);
		// Stays registered: each change stores the value under FIREBASE_APIIP_SHRD, and a null
		// value leaves the stored one.
		SettingsActivity.databaseRefFetch.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				String servers = dataSnapshot.getValue(String.class);
				if (servers != null)
					prefs.edit().putString(SettingsActivity.FIREBASE_APIIP_SHRD, servers).apply();
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
			}
		});

		// Started before the auto-login branch, so it runs on both paths.
		SettingsActivity.service = new Intent(this, SipEngine.class);
		startService(SettingsActivity.service);

		// AUTO_LOGIN is set by onTransSuccessResponse, so a user signed in once skips the form
		// from then on.
		if (prefs.getBoolean(SettingsActivity.AUTO_LOGIN, false)) {
			openDialer();
			return;
		}
		setContentView(R.layout.activity_start);
	}

	public void onSignInClick(View v) {
		String opcode = ((EditText) findViewById(R.id.opcode_field)).getText().toString();
		// commit writes at once, so the values are stored before fetchOpcode is called.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(SettingsActivity.PREF_USERNAME,
						((EditText) findViewById(R.id.user_field)).getText().toString())
				.putString(SettingsActivity.PREF_PASSWORD,
						((EditText) findViewById(R.id.password_field)).getText().toString())
				.putString(SettingsActivity.OPCODE, opcode).commit();
		// onTransSuccessResponse reads this as the fallback map key and as the stored opcode.
		MainActivity.opcodeVal = opcode;
		SettingsActivity.fromMain = false;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait loading...");
		progressDialog.show();
		SipEngine.currentInstance.fetchOpcode(opcode);
	}

	private static void openDialer() {
		Activity start = (Activity) thisStartActivity;
		start.startActivity(new Intent(start, MainActivity.class));
		start.finish();
	}

	/** Runs on the main thread: closes the progress dialog, then does the rest. */
	private static void onMain(final String toast, final Runnable then) {
		// Posting to the main looper lets the callbacks touch the dialog, toasts and activities
		// from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
				if (toast != null)
					Toast.makeText(thisStartActivity, toast, Toast.LENGTH_SHORT).show();
				if (then != null)
					then.run();
			}
		});
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
	}

	/** Stores the opcode reply's settings, as MainActivity does, and opens the dialer. */
	@Override
	public void onTransSuccessResponse(TransactionClient tc, Message resp, boolean read) {
		// Replies without a ptime header return here with nothing stored.
		if (!resp.hasHeader("ptime"))
			return;
		String ip = resp.getHeader("out").getValue();
		String hostHeader = resp.getHeader("si").getValue();
		SettingsActivity.inviteHasMap.clear();
		try {
			// ptime holds JSON. The first INVITE element has keys INV_0 upward, and length minus
			// one of them are read, each value split at commas and stored second part to first;
			// with three keys, INV_0 and INV_1 are read.
			JSONObject invites = new JSONObject(resp.getHeader("ptime").getValue())
					.getJSONArray("INVITE").getJSONObject(0);
			for (int i = 0; i < invites.length() - 1; i++) {
				String[] invite = invites.getString("INV_" + i).split(",");
				SettingsActivity.inviteHasMap.put(invite[1], invite[0]);
			}
		} catch (Exception e) {
			// Any parse failure adds the opcode mapped to the out header value; entries put before
			// it remain.
			SettingsActivity.inviteHasMap.put(MainActivity.opcodeVal, ip);
		}
		thisStartActivity.getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("hashString", new Gson().toJson(SettingsActivity.inviteHasMap)).commit();
		// Splitting at ':' separates host and port: host:5060 stores the port 5060, and with no
		// colon the port keys are left as they were.
		String[] host = hostHeader.split(":"), outbound = ip.split(":");
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(thisStartActivity).edit()
				.putString(SettingsActivity.PREF_OMS_BALANCE_SETUP, resp.getHeader("btype").getValue().trim())
				.putString(SettingsActivity.PREF_HOST, host[0])
				.putString(SettingsActivity.OUTBOUND_HOST, outbound[0])
				.putString(SettingsActivity.FOOTER_TEXT, resp.getHeader("ft").getValue())
				.putString(SettingsActivity.HEADER_TEXT, resp.getHeader("hd").getValue())
				.putString(SettingsActivity.OPCODE, MainActivity.opcodeVal)
				.putBoolean(SettingsActivity.AUTO_LOGIN, true);
		if (host.length > 1)
			editor.putString(SettingsActivity.PREF_PORT, host[1]);
		if (outbound.length > 1)
			editor.putString(SettingsActivity.OUTBOUND_PORT, outbound[1]);
		editor.commit();
		onMain(null, new Runnable() {
			@Override
			public void run() {
				openDialer();
			}
		});
	}

	@Override
	public void onTransFailureResponse(TransactionClient tc, Message resp) {
		onMain("Invalid opcode!", null);
	}

	@Override
	public void onTransTimeout(TransactionClient tc) {
		onMain("Connection Timeout!", null);
	}
}
