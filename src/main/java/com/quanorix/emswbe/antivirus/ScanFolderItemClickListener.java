/*
 * List click handler for the folder picker. It takes the FileItem at the tapped position from the
 * activity's adapter and asks the activity to change into that file.
 */
package com.quanorix.emswbe.antivirus;

import android.view.View;
import android.widget.AdapterView;

class ScanFolderItemClickListener implements AdapterView.OnItemClickListener {

    final ScanFolderActivity activity;

    ScanFolderItemClickListener(ScanFolderActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {

        activity.ChangeDirectory(((FileItem) activity.myFileItemAdapter.getItem(position)).getFile());

    }
}
