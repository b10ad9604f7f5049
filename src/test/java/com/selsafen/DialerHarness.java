/*
 * JUnit rule that gives each test a fresh host for the app. before() resets the app's static
 * state, starts the operator server, grants permissions, installs the Contacts provider and points
 * the API URL and the Firebase opcode entry at the operator's ports; after() destroys the dialer,
 * then halts the SIP engine and finally the operator. Tests move through launch(), signIn(),
 * openDialer() and ready(), each building on the one before. waitFor() is how they let the main
 * looper and background threads catch up.
 */
package com.selsafen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.bismidialer.R;
import com.google.firebase.database.FirebaseDatabase;
import com.selsafen.sip.NotifySipListner;
import com.selsafen.sip.RegisterAgent;
import com.selsafen.sip.SipEngine;
import com.selsafen.sip.media.GenericAudio;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.StartActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.zoolu.sip.transaction.TransactionClient;

import standin.operator.OperatorServer;

/**
 * The host's part for the tests and the start command: the operator stand-in on loopback, the
 * permissions a user grants, the engine the system would create, and a contacts provider.
 */
public class DialerHarness extends ExternalResource {

	/**
	 * Data file handed to OperatorServer.start for each test.
	 */
	public static final String DATA = "stubs/standin/operator/operator-data.txt";
	/**
	 * Granted up front, so the app finds these already allowed instead of asking.
	 */
	public static final String[] PERMISSIONS = { "android.permission.READ_CONTACTS",
			"android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE" };

	public OperatorServer operator;
	public Application app;
	public ActivityController<StartActivity> start;
	public ActivityController<MainActivity> main;

	/**
	 * The index of an entry in this array is the contact's id in the provider.
	 */
	public final String[] contacts;

	/** Contacts as "number=Name". */
	public DialerHarness(String... contacts) {
		this.contacts = contacts;
	}

	@Override
	protected void before() throws Exception {
		// Static fields keep their values between tests, so each is set back before the app starts
		// again; the contacts reach the provider through its static field.
		Contacts.entries = contacts;
		RegisterAgent.registrationStatus = false;
		RegisterAgent.isUnRegister = false;
		NotifySipListner.notifiedContacts.clear();
		SettingsActivity.inviteHasMap = new LinkedHashMap<String, String>();
		SettingsActivity.fromMain = false;
		SettingsActivity.getbalcalled = false;
		SettingsActivity.fetch_opcode = "fetch_opcode";
		SettingsActivity.FIREBASE_BUILD_NO = 0;
		StartActivity.registerBalance = false;
		MainActivity.change_in_server = false;
		MainActivity.request_out = false;
		GenericAudio.isMute = true;
		TransactionClient.TIMEOUT_MS = 32000;
		// The ports the operator actually listens on are read back below for the API URL and the
		// SIP address.
		operator = OperatorServer.start(DATA, 0, 0);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		// Registers Contacts under the system contacts authority, so the app's contact queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SettingsActivity.api_Url = "http://127.0.0.1:" + operator.httpPort() + "/";
		// The fetch_opcode entry, the same name SettingsActivity.fetch_opcode is reset to above,
		// gets the operator's SIP address; storeupdate starts at 0 so no update prompt shows until
		// a test raises it.
		FirebaseDatabase.getInstance().getReference("fetch_opcode")
				.setValue("127.0.0.1:" + operator.sipPort());
		FirebaseDatabase.getInstance().getReference("storeupdate").setValue(0);
	}

	/** Starts the app as the launcher does, and creates the engine it asks for. */
	public StartActivity launch() {
		// Robolectric records the service the start screen starts without running it, so the
		// engine is built and created from that intent here.
		start = Robolectric.buildActivity(StartActivity.class).setup();
		Robolectric.buildService(SipEngine.class, shadowOf(app).getNextStartedService()).create();
		return start.get();
	}

	public void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the sign-in form, taps the button and waits for the dialer. */
	public MainActivity signIn(String opcode, String user, String password) {
		StartActivity activity = launch();
		type(activity, R.id.opcode_field, opcode);
		type(activity, R.id.user_field, user);
		type(activity, R.id.password_field, password);
		activity.findViewById(R.id.sign_in).performClick();
		return openDialer();
	}

	/** Opens the dialer that the start screen asked for. */
	public MainActivity openDialer() {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; each pass idles the
		// looper first, so the start screen can open the dialer after a network reply arrives.
		waitFor("the dialer to be opened", () -> (next[0] = shadowOf(start.get()).getNextStartedActivity()) != null);
		main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		return main.get();
	}

	/**
	 * Signs in and waits until the dialer's status line reads Ready.
	 */
	public MainActivity ready(String opcode, String user, String password) {
		MainActivity activity = signIn(opcode, user, password);
		waitForStatus("Ready");
		return activity;
	}

	public String status() {
		return main.get().statusView.getText().toString();
	}

	public void waitForStatus(String text) {
		waitFor("status " + text, () -> text.equals(status()));
	}

	public String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, for 15 s at most. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Each pass runs the due main-looper tasks, checks the condition, then sleeps 20 ms so
		// background threads can progress; an interrupt ends the wait early without failing.
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Whether a cursor opened in the given "Class.method" is still open. */
	public static boolean cursorLeftOpen(String method) {
		// Each CloseGuard error carries the stack from where the resource was opened; one about
		// Cursor.close counts if any frame ends with the given name, so CallLogHelper.checkContact
		// matches com.selsafen.db.CallLogHelper.checkContact.
		for (Throwable open : ShadowCloseGuard.getErrors())
			if (open.getMessage().contains("Cursor.close"))
				for (StackTraceElement frame : open.getStackTrace())
					if ((frame.getClassName() + "." + frame.getMethodName()).endsWith(method))
						return true;
		return false;
	}

	@Override
	public void after() {
		// A test may have destroyed the dialer itself, as sign-out does, so it is only torn down
		// if still alive.
		if (main != null && !main.get().isDestroyed())
			main.pause().stop().destroy();
		// Registration, media and the engine are halted before the operator is stopped.
		if (SipEngine.currentInstance != null) {
			if (SipEngine.registerAgent != null)
				SipEngine.registerAgent.halt();
			if (SipEngine.currentInstance.callAgent != null)
				SipEngine.currentInstance.callAgent.stopMedia();
			SipEngine.currentInstance.halt();
		}
		operator.stop();
	}

	/** A contacts provider that knows a few numbers: phone lookup, a picked contact, its phone. */
	public static class Contacts extends ContentProvider {
		/**
		 * Set from the rule's entries in before().
		 */
		static String[] entries = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Matches by the first path segment: phone_lookup compares the number with the last
			// segment, contacts compares the id in the second segment, and any other path compares
			// the first selection argument with the id; for contacts/0 and entries {5551234=Ann}
			// the one row is entry 0.
			List<String> path = uri.getPathSegments();
			// With no projection, the id, the has-phone flag and the number are returned.
			String[] columns = projection != null ? projection
					: new String[] { "_id", "has_phone_number", "data1" };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < entries.length; i++) {
				String[] entry = entries[i].split("=");
				boolean match = path.get(0).equals("phone_lookup") ? entry[0].equals(uri.getLastPathSegment())
						: path.get(0).equals("contacts") ? path.get(1).equals(String.valueOf(i))
						: args != null && args[0].equals(String.valueOf(i));
				if (!match)
					continue;
				List<Object> row = new ArrayList<Object>();
				// display_name gives the name, _id the index, has_phone_number 1, data1 the
				// number, and any other column null.
				for (String column : columns)
					row.add(column.equals("display_name") ? entry[1] : column.equals("_id") ? i
							: column.equals("has_phone_number") ? "1" : column.equals("data1") ? entry[0] : null);
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
