/*
 * Home screen with four rows: one opens RegisterComplaint, one opens CheckComplaint, and two dial
 * fixed numbers. A tapped call row stores its number in callNumber before asking for CALL_PHONE.
 * That shared field is read later, either by phonecall or by onRequestPermissionsResult once the
 * grant arrives, so the number must be set first. On start the screen relaxes the thread policy
 * and shows a dialog when no network is found.
 */
package com.dorvanex.ima.coms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MainActivity extends RootActivity
{
	private LinearLayout complainttext, checkcomplaint;
	private InternetCheck internetchk;
	/**
	 * Number dialled by both call paths; it starts as "138" and each call row overwrites it.
	 */
	private String callNumber = "138";

	AlertDialogManager alert = new AlertDialogManager();

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		// From API 10 up, a permit-all policy stops StrictMode from flagging network or disk work
		// done on the main thread.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.activity_main);

		ActionBar mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));

		internetchk = new InternetCheck(MainActivity.this);
		// The activity keeps setting up its views after this alert is shown.
		if (!internetchk.isNetworkAvalable())
		{
			alert.showAlertDialog(MainActivity.this, getResources().getString(R.string.network), getResources().getString(R.string.enablenet), false);
		}

		complainttext = (LinearLayout) findViewById(R.id.regis_complain_sugges_txt);

		checkcomplaint = (LinearLayout) findViewById(R.id.trak_complain_sugges_txt);

		complainttext.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent registerIn = new Intent(MainActivity.this, RegisterComplaint.class);
				startActivity(registerIn);

			}
		});

		checkcomplaint.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent checkComplain = new Intent(MainActivity.this, CheckComplaint.class);
				startActivity(checkComplain);
			}
		});

		LinearLayout ll182 = (LinearLayout) findViewById(R.id.ll182);
		LinearLayout ll138 = (LinearLayout) findViewById(R.id.ll138);

		ll182.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callNumber = "182";
				askForPermission(Manifest.permission.CALL_PHONE);
			}
		});

		ll138.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callNumber = "138";
				askForPermission(Manifest.permission.CALL_PHONE);
			}
		});

	}

	/**
	 * If the permission is not yet granted, both branches request it with request code 2, and the
	 * call is then placed in onRequestPermissionsResult. If it is already granted, the call is
	 * placed at once.
	 */
	private void askForPermission(String permission)
	{
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission))
			{
				ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
			} else
			{
				ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
			}
		} else
		{
			phonecall();
		}
	}

	/**
	 * Checks the current grant state of the first permission rather than grantResults. For
	 * example, after the 182 row is tapped and CALL_PHONE is granted, this dials "tel:182". An
	 * empty permissions array shows the denied toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED)
		{

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + callNumber));
			startActivity(callIntent);

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
			{
				startActivity(callIntent);
			}

		} else
		{
			Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used when the permission was already held; a SecurityException from startActivity is caught
	 * and nothing is shown.
	 */
	private void phonecall()
	{
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + callNumber));
			startActivity(callIntent);
		} catch (SecurityException e)
		{

		}

	}


	/**
	 * Hides the two home items used on other screens and shows the main-activity text item
	 * instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.main, menu);

		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_home_text).setVisible(false);
		menu.findItem(R.id.action_mainactivitye_text).setVisible(true);
		return true;
	}

	/**
	 * Both action_home_icon and the main-activity text item finish this activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{

			case R.id.action_home_icon:
				finish(); // go home
				return true;
			case R.id.action_mainactivitye_text:
				finish(); // go home
				return true;

		}

		return super.onOptionsItemSelected(item);
	}


}
