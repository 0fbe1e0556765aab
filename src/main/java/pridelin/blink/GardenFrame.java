/*
 * Relays each incoming intent's action, data and type to MainFrameActivity, then finishes, both on
 * launch and on a new intent.
 */
package pridelin.blink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GardenFrame extends Activity {

    public final void launchMainFrame(Intent intent) {
        // forward the incoming action and data to the main activity
        final Intent wrapIntent = new Intent(GardenFrame.this, MainFrameActivity.class);
        // A null intent, or one without an action or data, still starts MainFrameActivity with a
        // bare intent.
        if (intent != null && null != intent.getAction()) {
            wrapIntent.setAction(intent.getAction());
        }
        if (intent != null && intent.getData() != null) {
            wrapIntent.setDataAndType(intent.getData(), intent.getType());
        }
        startActivity(wrapIntent);
        // Finishing right after the start keeps this activity out of the back stack.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchMainFrame(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchMainFrame(intent);
    }
}
