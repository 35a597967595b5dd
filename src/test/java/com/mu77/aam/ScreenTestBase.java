package com.mu77.aam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Finds the SDK's screens by the views they hold. */
public abstract class ScreenTestBase extends GameTestBase {

    /** Starts the game and forgets what it started on the way (the permission request). */
    @Override
    protected AppActivity startGame() throws Exception {
        super.startGame();
        // The single | runs both calls on every pass, so both queues are popped each time. The
        // loop stops only once a pass finds both empty.
        while (shadowOf(activity).getNextStartedActivity() != null
                | shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drained
        }
        // Both queues are now empty, so a test's first started activity is one its own calls made.
        return activity;
    }

    /** A view id of the app's resources (usable before the game has started). */
    protected static int viewId(String name) {
        // getIdentifier gives 0 for a name with no such id.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.mu77.aam");
    }

    /** The newest dialog on screen holding a view with this id, or null. */
    protected Dialog dialogWith(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end so the newest dialog wins. Dismissed dialogs stay in the list, hence
        // the isShowing check.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.findViewById(viewId(idName)) != null) {
                return d;
            }
        }
        return null;
    }

    protected Dialog waitForDialog(String idName) {
        waitFor("a dialog with " + idName, () -> dialogWith(idName) != null);
        // Looks the dialog up again after the wait, so a newer matching dialog would be returned
        // instead.
        return dialogWith(idName);
    }

    protected String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(viewId(idName))).getText().toString();
    }

    protected void click(Dialog dialog, String idName) {
        dialog.findViewById(viewId(idName)).performClick();
        // Runs the work the click posted, so a dismissal has happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the clock pass the SDK's repeated-click guard. */
    protected void laterClick() {
        // Moves the main looper's clock on by two seconds. This must be longer than the guard's
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
