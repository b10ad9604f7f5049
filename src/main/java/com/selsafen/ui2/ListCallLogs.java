/*
 * Shows call history rows for the host saved under PREF_HOST, in the order CallLogHelper returns
 * them; a tap returns that row's number to the caller under result and finishes.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bismidialer.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.ui2.adapter.CallLogAdapter;
import com.selsafen.ui2.pojo.CallLogPojo;

import java.util.ArrayList;

/**
 * The call history of the signed-in host, newest first; a tap hands the number back to the dialer.
 */
public class ListCallLogs extends Activity {

	/**
	 * The same list backs the adapter and the click handler, so a clicked position indexes its
	 * row.
	 */
	public final ArrayList<CallLogPojo> callLogs = new ArrayList<CallLogPojo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		CallLogHelper callLogHelper = new CallLogHelper(this);
		// An unset host queries with an empty string.
		Cursor cursor = callLogHelper.getCallLogList(PreferenceManager
				.getDefaultSharedPreferences(this).getString(SettingsActivity.PREF_HOST, ""));
		while (cursor.moveToNext()) {
			CallLogPojo pojo = new CallLogPojo();
			pojo.setContactNo(cursor.getString(cursor.getColumnIndex("contact_id")));
			pojo.setContactType(cursor.getString(cursor.getColumnIndex("flag")));
			pojo.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
			// The time column holds milliseconds, shown as day/month/year and 12-hour time with
			// AM/PM.
			pojo.setTime(DateFormat.format("dd/MM/yyyy hh:mm a",
					cursor.getLong(cursor.getColumnIndex("time"))).toString());
			pojo.setNoOfTimes(cursor.getString(cursor.getColumnIndex("noOfTimes")));
			callLogs.add(pojo);
		}
		// Cursor and helper close before the list is bound, since the rows are already copied.
		cursor.close();
		callLogHelper.close();

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new CallLogAdapter(this, callLogs));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("result",
						callLogs.get(position).getContactNo()));
				finish();
			}
		});
	}
}
