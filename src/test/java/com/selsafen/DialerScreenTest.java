/*
 * Tests the dialer screen and the screens it opens, each after signing in as alice. Covered are
 * the dial pad's editing, the call history and contact picker filling the dial field, credit
 * transfer, settings, sign-out, the Firebase-driven update prompt, the rotating footer, the
 * privacy text and the device admin declaration. Started activities are built by hand from the
 * intents the dialer recorded, and results are handed back with receiveResult, since Robolectric
 * launches nothing itself. The contact 5551234=Ann comes from the harness's provider.
 */
package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.bismidialer.R;
import com.google.firebase.database.FirebaseDatabase;
import com.selsafen.db.CallLogHelper;
import com.selsafen.ui2.ListCallLogs;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingsActivity;
import com.selsafen.ui2.SettingsPreferenceActivity;
import com.selsafen.ui2.adminActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerScreenTest {

	@Rule
	public DialerHarness h = new DialerHarness("5551234=Ann");
	MainActivity dialer;

	/**
	 * Current text of the dial field.
	 */
	String field() {
		return h.text(dialer, R.id.dailedNumber);
	}

	/**
	 * Taps the given views in order.
	 */
	void click(int... ids) {
		for (int id : ids)
			dialer.findViewById(id).performClick();
	}

	/** Opens what the dialer started, as the system would. */
	<T extends Activity> T opened(Class<T> type) {
		// The next started intent must target the expected class before that activity is built
		// from it.
		Intent intent = shadowOf(dialer).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	String latestDialogMessage() {
		// Null when no alert dialog has been shown yet.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void dialPadInsertsAtTheCursorDeletesClearsGivesPlusAndRedials() {
		dialer = h.ready("1234", "alice", "alice123");
		// Digits go in at the cursor: 123, then with the cursor at 2 a nine gives 1293, and
		// back-delete removes the 9 just before the cursor, giving 123 again.
		click(R.id.num_one, R.id.num_two, R.id.num_three);
		assertEquals("123", field());
		((EditText) dialer.findViewById(R.id.dailedNumber)).setSelection(2);
		click(R.id.num_nine);
		assertEquals("1293", field());
		click(R.id.backDelete);
		assertEquals("123", field());
		// A long press on zero puts a plus at the cursor, still at 2, giving 12+3; a long press on
		// back-delete clears the field.
		dialer.findViewById(R.id.num_zero).performLongClick();
		assertEquals("12+3", field());
		dialer.findViewById(R.id.backDelete).performLongClick();
		assertEquals("", field());

		new CallLogHelper(dialer).insertContact("5550000", "1", "1", "Unknown", "127.0.0.1");
		// With the field empty, dial fills in the last logged number instead of calling.
		click(R.id.phone_dial);
		assertEquals("5550000", field());
	}

	@Test
	public void callHistoryListsNewestFirstAndATapFillsTheDialField() {
		dialer = h.ready("1234", "alice", "alice123");
		CallLogHelper log = new CallLogHelper(dialer);
		log.insertContact("5551111", "1", "1", "Ann", "127.0.0.1");
		log.insertContact("5552222", "1", "2", "Unknown", "127.0.0.1");
		log.insertContact("5553333", "1", "1", "Other", "other.host");
		dialer.onCallHistoryClick(null);
		ShadowActivity.IntentForResult request = shadowOf(dialer).getNextStartedActivityForResult();
		ListCallLogs history = Robolectric.buildActivity(ListCallLogs.class, request.intent).setup().get();
		ListView list = (ListView) history.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// The history's result is delivered to the dialer by hand; a tap on row 0 must put 5552222
		// in the dial field.
		shadowOf(dialer).receiveResult(request.intent, shadowOf(history).getResultCode(),
				shadowOf(history).getResultIntent());
		assertEquals("5552222", field());

		// Rows for the same number and host are kept apart by the second argument: setting the 1
		// row to 3 leaves the 2 row at 4.
		log.insertContact("5551111", "2", "4", "Ann", "127.0.0.1");
		log.updateContact("5551111", "1", "3", "127.0.0.1");
		assertEquals(3, log.checkContact("5551111", "1", "127.0.0.1"));
		assertEquals(4, log.checkContact("5551111", "2", "127.0.0.1"));
	}

	@Test
	public void pickedContactsNumberGoesToTheDialField() {
		dialer = h.ready("1234", "alice", "alice123");
		dialer.onContactClick(null);
		Intent pick = shadowOf(dialer).getNextStartedActivityForResult().intent;
		// Contact id 0 resolves through the harness provider to entry 0, so its number 5551234
		// lands in the dial field.
		shadowOf(dialer).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/0")));
		assertEquals("5551234", field());
	}

	@Test
	public void transferMovesCreditAndShowsEmptyFieldsAndRefusals() throws IOException {
		dialer = h.ready("1234", "alice", "alice123");
		shadowOf(dialer).clickMenuItem(R.id.action_transact);
		Activity transfer = opened(com.selsafen.ui2.Transaction.class);
		// An empty form is refused first for the account number, then, once frank is typed, for
		// the amount.
		transfer.findViewById(R.id.transactButton).performClick();
		assertEquals("Please enter Account Number !", latestDialogMessage());
		h.type(transfer, R.id.to_acc_no, "frank");
		transfer.findViewById(R.id.transactButton).performClick();
		assertEquals("Please enter Amount !", latestDialogMessage());

		h.type(transfer, R.id.amt_transact, "1.5");
		transfer.findViewById(R.id.transactButton).performClick();
		// Moving 1.5 must leave the operator reporting 4.0000 for frank and 8.5000 for alice.
		DialerHarness.waitFor("success", () -> "Transfer successful".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4.0000", h.operator.balance("frank"));
		assertEquals("8.5000", h.operator.balance("alice"));

		// An amount of 100 is refused by the operator and leaves alice's balance unchanged.
		h.type(transfer, R.id.amt_transact, "100");
		transfer.findViewById(R.id.transactButton).performClick();
		DialerHarness.waitFor("refusal",
				() -> "Insufficient Balance In Master Pin".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8.5000", h.operator.balance("alice"));

		// A server that answers 502 with no body, at which the API URL is pointed next.
		HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		garbled.createContext("/", exchange -> {
			exchange.sendResponseHeaders(502, -1);
			exchange.close();
		});
		garbled.start();
		SettingsActivity.api_Url = "http://127.0.0.1:" + garbled.getAddress().getPort() + "/";
		transfer.findViewById(R.id.transactButton).performClick();
		DialerHarness.waitFor("unconfirmed transfer",
				() -> ShadowToast.getTextOfLatestToast().startsWith(com.selsafen.ui2.Transaction.NOT_CONFIRMED));
		garbled.stop(0);
	}

	@Test
	public void settingsShowSummariesAndComingBackRegistersAgain() {
		// Written before sign-in, so the dialer's options menu shows the settings item.
		PreferenceManager.getDefaultSharedPreferences(h.app).edit()
				.putBoolean(SettingsActivity.PREF_SETTINGS, true).commit();
		dialer = h.ready("1234", "alice", "alice123");
		RoboMenu menu = new RoboMenu(dialer);
		dialer.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_settings).isVisible());

		SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class)
				.setup().get();
		PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content);
		// Summaries come from the stored values; once echo is set false through the dialer's
		// preferences, the open screen's summary changes to the prompt text.
		assertEquals("Medium", prefs.findPreference("optimization").getSummary().toString());
		assertEquals("Enabled", prefs.findPreference("echo").getSummary().toString());
		dialer.prefs.edit().putBoolean("echo", false).commit();
		assertEquals("Select AcousticEchoCanceler", prefs.findPreference("echo").getSummary().toString());

		dialer.onSettingsMenuClick(null);
		Intent request = shadowOf(dialer).getNextStartedActivityForResult().intent;
		// Operator log size before the result, so only entries logged after it are searched for
		// the new REGISTER.
		int registers = h.operator.log().size();
		// Returning from settings, even cancelled, must make the app register with the operator
		// again.
		shadowOf(dialer).receiveResult(request, Activity.RESULT_CANCELED, null);
		DialerHarness.waitFor("registered again", () -> h.operator.log().subList(registers, h.operator.log().size())
				.contains("SIP REGISTER alice -> 200 OK"));
		assertTrue(h.operator.isRegistered("alice"));
	}

	@Test
	public void signOutGoesBackToTheSignIn() {
		dialer = h.ready("1234", "alice", "alice123");
		shadowOf(dialer).clickMenuItem(R.id.action_signout);
		// Confirming sign-out must turn auto-login off, finish the dialer and start the sign-in
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialer.prefs.getBoolean(SettingsActivity.AUTO_LOGIN, true));
		assertTrue(dialer.isFinishing());
		assertEquals("com.selsafen.ui2.StartActivity",
				shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());

		// After the dialer is destroyed its wake lock must be released and a store update must no
		// longer prompt.
		h.main.pause().stop().destroy();
		assertFalse(dialer.wakeLock.isHeld());
		FirebaseDatabase.getInstance().getReference(SettingsActivity.storeupdate).setValue(1032);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(" Update Dialer , New Version Available !".equals(latestDialogMessage()));
	}

	@Test
	public void updatePromptOnlyPastBuild1031() {
		dialer = h.ready("1234", "alice", "alice123");
		// 1031 must not prompt; 1032 must.
		FirebaseDatabase.getInstance().getReference(SettingsActivity.storeupdate).setValue(1031);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(" Update Dialer , New Version Available !".equals(latestDialogMessage()));
		FirebaseDatabase.getInstance().getReference(SettingsActivity.storeupdate).setValue(1032);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" Update Dialer , New Version Available !", latestDialogMessage());
	}

	@Test
	public void footerItemsRotate() {
		dialer = h.ready("1234", "alice", "alice123");
		// The footer must first show one item, then switch to the next.
		DialerHarness.waitFor("first item", () -> h.text(dialer, R.id.footer).equals("Calls from 0.05 a minute"));
		DialerHarness.waitFor("second item", () -> h.text(dialer, R.id.footer).equals("Top up from the menu"));
	}

	@Test
	public void privacyPolicyShowsWhatIsSent() {
		dialer = h.ready("1234", "alice", "alice123");
		shadowOf(dialer).clickMenuItem(R.id.action_policy);
		// The privacy screen's text must mention IMEI.
		assertTrue(h.text(opened(com.selsafen.ui2.Privacypolicy.class), R.id.privacy_text).contains("IMEI"));
	}

	@Test
	public void deviceAdminReceiverIsDeclared() throws Exception {
		// The manifest must declare adminActivity as a receiver with the device admin permission
		// and metadata, and the Controller's compName must name that same receiver.
		ActivityInfo receiver = h.app.getPackageManager().getReceiverInfo(
				new ComponentName(h.app, adminActivity.class), PackageManager.GET_META_DATA);
		assertEquals("android.permission.BIND_DEVICE_ADMIN", receiver.permission);
		assertTrue(receiver.metaData.containsKey("android.app.device_admin"));
		assertEquals(new ComponentName(h.app, adminActivity.class),
				Robolectric.buildActivity(adminActivity.Controller.class).setup().get().compName);
	}
}
