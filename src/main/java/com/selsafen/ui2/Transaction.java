/*
 * Lets the user send an amount to another account: transactAcc checks that both fields are filled
 * in, shows a progress dialog and starts TransferTask with the two values. On a background thread
 * the task builds a JSON request from the saved subscriber credentials and the two inputs. It
 * Base64-encodes the request, posts it as the form field "key" to the transfer endpoint, and turns
 * the reply into one line of text. That text is shown as a Toast once the task finishes. The
 * dialog field links the click handler to onPostExecute, so transactAcc must assign it before a
 * task is started.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bismidialer.R;
import com.selsafen.utils.OkHttp_Connection;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction extends Activity{
	/**
	 * Keys into the default shared preferences, read by postData for the subscriber id and
	 * password sent with each transfer.
	 */
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_USERNAME = "userName_preference";

	public EditText toAccountField,amountField;
	public SharedPreferences preferences;
	public ProgressDialog dialog;
	/**
	 * Prefix for results where the server reply could not be parsed or the request threw; the
	 * exception message is appended after it.
	 */
	public static final String NOT_CONFIRMED = "Transaction not confirmed, check your balance before sending again: ";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);
		toAccountField = (EditText)findViewById(R.id.to_acc_no);
		amountField = (EditText)findViewById(R.id.amt_transact);
		// Read only in postData, so the credentials sent are whatever is stored when a transfer
		// runs.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * The account check runs first, so if both fields are empty only the account alert appears;
	 * text made only of spaces counts as filled.
	 */
	public void transactAcc(View view){
		if(toAccountField.getText().toString().equals("")){

			final AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Info");
			adb.setMessage("Please enter Account Number !").setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				// The empty handler leaves the button to its default behaviour of closing the
				// dialog.
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			final AlertDialog adb2=adb.create();
			adb2.show();			
		}
		else if(amountField.getText().toString().equals("")){
			final AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Info");
			adb.setMessage("Please enter Amount !").setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			final AlertDialog adb2=adb.create();
			adb2.show();			
		}
		
		else{
			// Kept in a field rather than a local so that TransferTask's onPostExecute can dismiss
			// it.
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait loading...");
			dialog.show();
			// Both values are read here on the UI thread and passed as parameters, so the
			// background work never touches the views.
			new TransferTask().execute(toAccountField.getText().toString(), amountField.getText().toString());
		}
		
	}
	
	/**
	 * The three type arguments are the parameters (account, amount), the unused progress type, and
	 * the result text that is toasted.
	 */
	private class TransferTask extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... post) {
			try {
				// post[0] is the account and post[1] the amount, in the order transactAcc passes
				// them; any exception reaching this point produces an empty toast.
				return postData(post[0], post[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		@Override
		public void onPostExecute(String result) {
			// A screen closed meanwhile has taken its dialog with it.
			if (!isDestroyed())
				dialog.dismiss();
			// Every result is toasted the same way, whether it reports success, a server refusal
			// or NOT_CONFIRMED.
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		}

		/** Sends the account number and amount as they were when send was tapped. */
		public String postData(String accNumber, String amount) {
			try{
				String key,message;
				JSONObject request = new JSONObject();
				request.put("subscriberId", preferences.getString(PREF_USERNAME, ""));
				request.put("subscriberPwd", preferences.getString(PREF_PASSWORD, ""));
				request.put("to", accNumber);
				request.put("amount", amount);
				message=request.toString();
				// Base64.DEFAULT wraps the output at 76 characters and ends it with a newline;
				// getBytes uses the platform default charset.
				key=Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
				// The path is appended directly to SettingsActivity.api_Url, and no separator is
				// added.
				String url=SettingsActivity.api_Url + "transferamount";
				OkHttp_Connection okHttp_Connection=new OkHttp_Connection();
				FormBody formBody = new FormBody.Builder().add("key", key).build();
				// Blocking network call, run here because postData is reached only from
				// doInBackground.
				String res=okHttp_Connection.getresponsefromformbody(url, formBody);
				try {
					JSONObject json = new JSONObject(res);
					// A code of 200 returns the server's own message as the result; a missing code
					// or a reply that is not JSON throws JSONException and becomes NOT_CONFIRMED.
					if(json.getInt("code")==200){
						return (json.getString("message"));
					}
					else if (json.getString("message").equals("INVALID USER")){
						return (json.getString("message"));
					}
					else if (json.getString("message").equals("Insufficient Balance In Master Pin")){
						return (json.getString("message"));
					}
					else if (json.getString("message").equals("Account Doesn't has MasterPin")){
						return ("Invalid Account");
					}
					else if (json.getString("message").equals("You are trying to transfer the amount  yourself")){
						return ("You are trying to transfer the amount yourself");
					}
					else if (json.getString("message").equals("Negative / 0 Value is  not allowed")){
						return (json.getString("message"));
					}
				}
				catch(JSONException e) {
					e.printStackTrace();
					return NOT_CONFIRMED + e.getMessage();
				}
			}
			catch(Exception e){
				// The server may have taken the transfer before the reply was lost.
				return NOT_CONFIRMED + e.getMessage();
			}
			// Reached for replies whose message matches none of the above.
			return("Transaction Failed!");
		}

	}
}
