/*
 * Screen that sends the user to system settings so the app's alarm is not held back by battery
 * saving. The layout's buttons are expected to call the two public view handlers, and the up arrow
 * in the action bar acts like the back key.
 */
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

public class BatteryManagement extends AppCompatActivity
{

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.battery_management);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Shows the up arrow. onOptionsItemSelected turns a tap on it into a back press.
      actionBar.setDisplayHomeAsUpEnabled(true);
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
    // Opens the device's general settings page and not a page specific to this app.
    Intent intent = new Intent(Settings.ACTION_SETTINGS);
    startActivity(intent);
  }

  public void whitelist(View view)
  {
    // The battery optimization settings action only exists from Android M on. Older versions get a
    // localized toast instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try
      {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Wrapped in a chooser with no title. If no activity can handle the action, the catch
        // below shows a toast and the app does not crash.
        startActivity(Intent.createChooser(intent, null));
      } catch (ActivityNotFoundException e) {
        Toast.makeText(this, "ACTIVITY_NOT_FOUND_EXCEPTION", Toast.LENGTH_LONG).show();
      }

    }
    else {
      Toast.makeText(this, getString(R.string.batteryActivityNotFound), Toast.LENGTH_LONG).show();
    }
  }
}
