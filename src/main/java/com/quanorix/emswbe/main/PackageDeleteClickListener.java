/*
 * Click handler that asks the system to uninstall this app by sending ACTION_DELETE with a
 * package: URI built from the wizard's own package name.
 */
package com.quanorix.emswbe.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class PackageDeleteClickListener implements View.OnClickListener {

	final UninstallWizard wizard;

	PackageDeleteClickListener(UninstallWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + wizard.getPackageName()));
		wizard.startActivity(intent);
	}
}
