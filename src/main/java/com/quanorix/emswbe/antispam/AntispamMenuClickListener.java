package com.quanorix.emswbe.antispam;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the screen of the clicked row of the antispam menu: rules list, settings, logs or help.
 */
class AntispamMenuClickListener implements AdapterView.OnItemClickListener
{
	final AntispamActivity activity;

	AntispamMenuClickListener( final AntispamActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick( AdapterView parent, View view, int position, long id )
	{
		// rows in the order initMenu adds them
		switch ( position )
		{
		case 0:
			this.activity.showRuleslistActivity();
			break;
		case 1:
			this.activity.showSettingsActivity();
			break;
		case 2:
			this.activity.showLogsActivity();
			break;
		case 3:
			this.activity.showHelp();
			break;
		}
	}
}
