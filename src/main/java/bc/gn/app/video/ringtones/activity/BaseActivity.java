/*
 * Base activity that turns the answer to a runtime permission request into one of two outcomes.
 * When every requested permission was granted, the subclass's onPermissionGranted runs with the
 * same request code. Otherwise a long Snackbar asks the user to enable the permissions and offers
 * a SETTING action that opens this app's page in system settings. Subclasses must implement
 * onPermissionGranted and issue the request themselves.
 */
package bc.gn.app.video.ringtones.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import bc.gn.app.video.ringtones.R;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void onPermissionGranted(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when every
        // result is a grant; for example {0, -1} sums to -1 and counts as a refusal.
        int permissionCheck = 0;
        for (int i : grantResults) permissionCheck += i;

        // Android can deliver an empty results array when the request is interrupted; the length
        // check sends that case to the refusal branch even though its sum is 0.
        if (grantResults.length > 0 && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            // Any failure while building, styling or showing the Snackbar is only logged, so a
            // refusal never crashes the activity.
            try {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content),
                                "Please enable all permissions from app settings.",
                                Snackbar.LENGTH_LONG)
                        .setAction("SETTING", new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // These flags start the settings page as its own task, outside
                                // this activity's back stack, with no history entry and no recents
                                // entry.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                // R.id.snackbar_text is the design library's id for the message view inside a
                // Snackbar.
                TextView textView = (TextView) snackbar.getView().findViewById(
                        R.id.snackbar_text);
                textView.setTextColor(Color.CYAN);
                snackbar.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
