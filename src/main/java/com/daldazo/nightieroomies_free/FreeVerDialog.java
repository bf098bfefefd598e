/*
 * Shows the trial dialog as soon as the activity is created. Its OK button opens the trial URL
 * with a view intent. However the dialog closes (OK, Cancel or back), it reaches onDismiss and
 * finishes the activity, so the activity never outlives its dialog.
 */
package com.daldazo.nightieroomies_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Points the free edition's user to the full edition; the activity ends with its dialog. */
public class FreeVerDialog extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dismiss listener goes on the dialog that show() returns, so it covers every way the
		// dialog can close.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.trial_title)
				.setMessage(R.string.trial_message)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null)
				.show()
				.setOnDismissListener(this);
	}

	/** Opens the full edition in the store. */
	public void onClick(DialogInterface dialog, int which) {
		// Runs only for the positive button, since Cancel has no listener; the dialog then
		// dismisses itself, which finishes the activity.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.trial_url))));
	}

	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
