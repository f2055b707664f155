package com.quanorix.emswbe.antivirus;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.emswbe.main.MenuItem;

/**
 * Opens the screen of the tapped antivirus menu row. Positions follow the add order in
 * AntivirusActivity.initMenu; a disabled row does nothing.
 */
class AntivirusMenuClickListener implements AdapterView.OnItemClickListener
{
	final AntivirusActivity activity;

	AntivirusMenuClickListener(AntivirusActivity self)
	{
		activity = self;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3)
	{
		MenuItem item = (MenuItem)activity.myItemsAdapter.getItem(position);
		if (!item.isEnabled())
			return;
		switch (position) {
		case 0:
			activity.showOdScanActivity();
			break;
		case 1:
			activity.showScanFolderActivity();
			break;
		case 2:
			activity.showScanLogsActivity();
			break;
		case 3:
			activity.showQuarantineActivity();
			break;
		case 4:
			activity.showSettingsActivity();
			break;
		case 5:
			activity.showHelp();
			break;
		}
	}
}
