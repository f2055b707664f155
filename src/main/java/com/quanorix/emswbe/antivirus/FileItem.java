/*
 * Wraps a File for the file picker list and keeps a per-item selection flag, which starts false.
 * The icon is chosen once, at construction, from whether the file is a directory.
 */
package com.quanorix.emswbe.antivirus;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quanorix.emswbe.R;

import java.io.File;

public class FileItem {
	
	private Drawable icon;
	private boolean selected;
	private File file;
	
	public FileItem(File file, Context context) {
		this.file = file;
		if (this.file.isDirectory()) {
			this.icon = context.getResources().getDrawable(R.drawable.icon_dir);
		} else {
			this.icon = context.getResources().getDrawable(R.drawable.icon_file);
		}
		selected = false;
	}
	
	public Drawable getIcon() {
		return this.icon;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return this.file.getName();
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * FileItem does not override hashCode, so this is the object's identity hash widened to long.
	 */
	public long getStableId() {
		return this.hashCode();
	}
	
	public File getFile() {
		return file;
	}
}
