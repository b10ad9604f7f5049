/*
 * Lists the account's call records: onCreate starts a background task that posts the saved user
 * name and password as JSON, Base64-encoded in form field key, to the API URL plus cdr. The task
 * turns the reply's data array into CDRListPojo rows, and onPostExecute binds them to the list or
 * shows a toast.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.ListView;
import android.widget.Toast;

import com.bismidialer.R;
import com.selsafen.ui2.adapter.CDRAdapter;
import com.selsafen.ui2.pojo.CDRListPojo;
import com.selsafen.utils.OkHttp_Connection;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's call records, asked of the operator's API as Transaction asks it.
 */
public class ListCDR extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		new CdrTask().execute();
	}

	private class CdrTask extends AsyncTask<String, String, ArrayList<CDRListPojo>> {

		@Override
		public ArrayList<CDRListPojo> doInBackground(String... params) {
			try {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ListCDR.this);
				JSONObject request = new JSONObject();
				// Unset credentials are sent as empty strings.
				request.put("subscriberId", preferences.getString(SettingsActivity.PREF_USERNAME, ""));
				request.put("subscriberPwd", preferences.getString(SettingsActivity.PREF_PASSWORD, ""));
				FormBody formBody = new FormBody.Builder().add("key",
						Base64.encodeToString(request.toString().getBytes(), Base64.DEFAULT)).build();
				JSONArray data = new JSONObject(new OkHttp_Connection().getresponsefromformbody(
						SettingsActivity.api_Url + "cdr", formBody)).getJSONArray("data");
				ArrayList<CDRListPojo> records = new ArrayList<CDRListPojo>();
				// Each row needs name, number, duration and amount; one missing fails the whole
				// task.
				for (int i = 0; i < data.length(); i++) {
					JSONObject row = data.getJSONObject(i);
					CDRListPojo pojo = new CDRListPojo();
					pojo.setName(row.getString("name"));
					pojo.setNumber(row.getString("number"));
					pojo.setDuration(row.getString("duration"));
					pojo.setAmount(row.getString("amount"));
					records.add(pojo);
				}
				return records;
			} catch (Exception e) {
				// Any failure, whether network, a non-JSON reply or a missing field, gives null,
				// which onPostExecute tells apart from an empty list.
				return null;
			}
		}

		@Override
		public void onPostExecute(ArrayList<CDRListPojo> records) {
			// null shows Call records not available and an empty list No call records; neither
			// touches the list view.
			if (records == null || records.isEmpty()) {
				Toast.makeText(ListCDR.this, records == null ? "Call records not available"
						: "No call records", Toast.LENGTH_LONG).show();
				return;
			}
			((ListView) findViewById(R.id.list)).setAdapter(new CDRAdapter(ListCDR.this, records));
		}
	}
}
