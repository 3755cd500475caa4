/*
 * Covers starting the app and its main page. A normal start shows no dialog. A missing storage
 * permission is requested, and a denial closes the app. Without a network, a dialog closes the app
 * from either button. New and Load open their pages, and back on the main page finishes the
 * activity.
 */
package com.jw.tool.luckyprize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1 launch and J2 main page. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheMainPageWithoutDialog() {
        launch();
        assertEquals("New", text(R.id.newBtn));
        assertEquals("Load", text(R.id.loadNtn));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingPermissionIsRequestedAndDenialClosesTheApp() {
        // Built without launch(), so the storage permission is not granted and the activity must
        // ask for it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        // An empty result array, which is what an interrupted request delivers, must not close the
        // app.
        activity.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[0]);
        assertFalse("an interrupted request is no denial", activity.isFinishing());
        activity.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkBothDialogButtonsSaveAndClose() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals(activity.getString(R.string.check_network_status), dialogMessage());
        assertEquals(activity.getString(R.string.go_setting),
                dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button opens the system settings and finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        // A second launch builds a new activity. After the negative button, that activity starts
        // nothing and still finishes.
        launch();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newOpensAnEmptySetupPageAndLoadTheLoadPage() {
        launch();
        click(R.id.newBtn);
        // A new setup page starts with an empty name and no persons.
        assertEquals("", text(R.id.new_page_activity_name));
        assertEquals("Persons (0)", text(R.id.new_page_view_pager_person_btn));
        back();
        click(R.id.loadNtn);
        // Nothing was saved in this test, so the Load list is empty.
        assertEquals(0, list(activity.findViewById(R.id.mainContainer)).getAdapter().getItemCount());
        click(R.id.load_page_back_btn);
        assertEquals("New", text(R.id.newBtn));
    }

    @Test
    public void backOnTheMainPageClosesTheApp() {
        launch();
        back();
        assertTrue(activity.isFinishing());
    }
}
