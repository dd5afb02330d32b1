/*
 * Checks which of the requested permissions are still missing, and asks the system only for those.
 * The outcome always reaches the subclass through one of the two abstract callbacks, carrying the
 * caller's request code so a subclass can tell its requests apart. The granted callback runs at
 * once when nothing is missing, otherwise after the system's prompt returns.
 */
package com.online.photo.frames;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome: onPermissionsGranted when every one asked
 * for is granted, at once or after the system's prompt, else onPermissionsDenied.
 */
public abstract class RuntimePermissionsActivity extends Activity {

    public void requestAppPermissions(String[] requestedPermissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already held no prompt is shown and the callback runs
        // synchronously, before this method returns.
        if (missing.isEmpty()) {
            onPermissionsGranted(requestCode);
        } else {
            // Only the missing permissions are asked for, and the same request code comes back in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the prompt was cancelled, which counts as a denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // A single denied result makes the whole request count as denied; for example results
            // of granted and denied give false.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);
}
