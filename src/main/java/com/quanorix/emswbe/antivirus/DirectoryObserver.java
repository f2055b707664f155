/*
 * Watches one folder for files that finish writing or are moved in. It reports each file's full
 * path to its OnAccessWatcher, which queues the file for a delayed scan.
 */
package com.quanorix.emswbe.antivirus;

import android.os.FileObserver;

import com.quanorix.emswbe.FileConstants;

class DirectoryObserver extends FileObserver {

    private String path;
    final OnAccessWatcher owner;

    public DirectoryObserver(OnAccessWatcher owner, String aPath) {
        super(aPath, FileObserver.CLOSE_WRITE|FileObserver.MOVED_TO|FileObserver.MOVE_SELF);
        this.owner = owner;
        path = aPath;
        // The stored path always ends in the separator, so onEvent can append a name directly and
        // prefix matches stop at a folder boundary.
        if (!path.endsWith(FileConstants.separator)) {
            path += FileConstants.separator;
        }
    }

    public String getPath() {
        return path;
    }

    public void onEvent(int event, String name) {
        // An event with no file name is dropped, since there is no file to queue.
        if (name == null) {
            return;
        }
        owner.addPendingPath(path + name);
    }
}
