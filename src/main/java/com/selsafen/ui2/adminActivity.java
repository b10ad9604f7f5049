/*
 * Declares a device-admin receiver with no callbacks of its own, plus a nested Activity. When
 * created, that Activity obtains the DevicePolicyManager and names the enclosing receiver in a
 * ComponentName. It then builds an ACTION_ADD_DEVICE_ADMIN intent carrying that component as
 * EXTRA_DEVICE_ADMIN.
 */
package com.selsafen.ui2;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class adminActivity extends DeviceAdminReceiver 
{


	public static class Controller extends Activity
	{
		public ComponentName compName;

		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			DevicePolicyManager deviceManger = (DevicePolicyManager)getSystemService(
					Context.DEVICE_POLICY_SERVICE);
			// Points at the enclosing receiver class, which is the component that
			// EXTRA_DEVICE_ADMIN must name.
			compName = new ComponentName(this, adminActivity.class);

			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,compName);
		}
	}
}
