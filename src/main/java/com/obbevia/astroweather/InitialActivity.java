/*
 * A launch screen that gates the app on location permission. If coarse location is already
 * granted, MainActivity starts at once. Otherwise a dialog that cannot be cancelled explains the
 * request, and its button triggers the system permission prompt. A grant then starts MainActivity;
 * a denial or an empty result finishes this activity.
 */
package com.obbevia.astroweather;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class InitialActivity extends Activity {

    Intent mainActivity;
    /**
     * Both permissions are requested together, but only the first one is checked at start and only
     * the first result is read.
     */
    String[] perms = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * onRequestPermissionsResult does not compare against this code, so any result reaching it is
     * handled the same way.
     */
    int permissionsRequestCode = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = new Intent(this, MainActivity.class);
        setContentView(R.layout.activity_main);

        checkLocationPermissions();


    }

    private void checkLocationPermissions() {

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                perms[0]);


        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            final AlertDialog dialog = new AlertDialog(this);
            dialog.setTitle(getString(R.string.perm_dialog_title));
            dialog.setDescription(getString(R.string.perm_dialog_body));
            dialog.setBtnText(getString(R.string.perm_dialog_button));
            dialog.setType(AlertDialog.TYPE.INFO);
            // The system prompt appears only after the user taps the dialog button, the one way on:
            // back or a touch outside does not close it.
            dialog.setCancelable(false);
            dialog.setListener(new OnButtonClickListener() {
                @Override
                public void onClick() {
                    ActivityCompat.requestPermissions(InitialActivity.this,
                            new String[]{perms[0], perms[1]},
                            permissionsRequestCode);
                }
            });
            dialog.show();

        } else {
            // This activity is not finished here, so it stays beneath MainActivity.
            startActivity(mainActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which Android gives when the request is interrupted, counts as a
        // denial and leads to finish().
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(mainActivity);
            return;
        }
        finish();
    }

}
