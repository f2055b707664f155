/*
 * Click handler that starts whatever activity class ActivationActivityResolver returns, using the
 * owning adapter's context; MenuItemAdapter attaches it to the two will-expire activation headers.
 */
package com.quanorix.emswbe.main;

import android.content.Intent;
import android.view.View;

import com.quanorix.emswbe.activation.core.ActivationActivityResolver;

class ActivationInfoClickListener implements View.OnClickListener {

	final MenuItemAdapter adapter;

	ActivationInfoClickListener(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(adapter.context, ActivationActivityResolver.getActivityClass());
		adapter.context.startActivity(i);
	}
}
