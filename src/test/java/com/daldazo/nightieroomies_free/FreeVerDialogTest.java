/*
 * Runs FreeVerDialog under Robolectric. It reads the shown dialog's title and message, clicks OK,
 * and checks the view intent with the trial URL and that the activity is finishing.
 */
package com.daldazo.nightieroomies_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeVerDialogTest {
	@Test
	public void showsTheTrialTextOpensTheStoreAndFinishesWithTheDialog() {
		Application app = RuntimeEnvironment.getApplication();
		// Started as trialFunc() starts it.
		Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(app, app.getPackageName() + ".FreeVerDialog");
		// setup() runs onCreate through onResume, so the dialog is already showing.
		FreeVerDialog activity = Robolectric.buildActivity(FreeVerDialog.class, intent).setup().get();
		// The latest dialog is the one onCreate showed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ShadowAlertDialog shown = shadowOf(dialog);
		assertEquals(app.getString(R.string.trial_title), shown.getTitle());
		assertEquals(app.getString(R.string.trial_message), shown.getMessage());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the dismiss that follows the click, whose listener calls
		// finish().
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow records startActivity without launching anything.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse(app.getString(R.string.trial_url)), opened.getData());
		assertTrue(activity.isFinishing());
	}
}
