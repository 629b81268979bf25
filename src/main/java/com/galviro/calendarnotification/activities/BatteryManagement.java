package com.galviro.calendarnotification.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.galviro.calendarnotification.R;

/**
 * Screen whose buttons open system settings. settings and whitelist take a single View, which is
 * the signature a layout onClick handler needs.
 */
public class BatteryManagement extends AppCompatActivity
{

  @Override public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.battery_management);
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null) {
      localActionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public void settings(View view)
  {
    Intent localIntent = new Intent(Settings.ACTION_SETTINGS);
    startActivity(localIntent);
  }

  public void whitelist(View view)
  {
    String str = "ACTIVITY_NOT_FOUND_EXCEPTION";
    // The battery optimization settings action exists only from API 23, so older versions show a
    // message instead of sending an intent nothing could handle.
    if (Build.VERSION.SDK_INT >= 23) {
      try
      {
        Intent localIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // If no activity resolves the intent, startActivity throws ActivityNotFoundException, and
        // a long toast is shown instead.
        Intent localIntent2 = Intent.createChooser(localIntent, null);
        startActivity(localIntent2);
      } catch (ActivityNotFoundException localActivityNotFoundException) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
      }

    }
    else {
      Toast.makeText(this, getString(R.string.batteryActivityNotFound), Toast.LENGTH_LONG).show();
    }
  }
}
