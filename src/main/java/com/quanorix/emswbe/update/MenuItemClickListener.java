/*
 * Maps taps on the update menu list to UpdateActivity actions by row position: 0 starts a manual
 * update, 1 opens settings, 2 opens help, and any other position does nothing.
 */
package com.quanorix.emswbe.update;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final UpdateActivity updateActivity;

    MenuItemClickListener(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
                            int position, long id) {
        switch (position) {
            case 0: // Update start
                updateActivity.startManualUpdate();
                break;
            // Positions must match the order in which UpdateActivity.initMenu adds its rows.
            case 1:
                updateActivity.showSettingsActivity();
                break;
            case 2: // Show help
                updateActivity.showHelp();
                break;
        }
    }
}
