/*
 * Backs a checkbox list of files built from a File array, with directories first and plain files
 * after, each group sorted by name. Each row shows an icon, a name and a checkbox whose tag is the
 * file name. This adapter handles the checkbox clicks itself, finding the item by that name and
 * storing the checked state on it. getSelectedFiles reads those flags back.
 */
package com.quanorix.emswbe.antivirus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emswbe.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Bit-like codes that are compared with ==, so each filterFiles call matches exactly one kind.
	 */
	private static byte FILTER_DIRS = 0x01;
	private static byte FILTER_FILES = 0x02;

	private LayoutInflater inflater;
	private List items;
	private List selectedItems;
	private int layoutId;
	private Context context;
	
	public FileListAdapter(Context context, int layoutId) {
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList();
		this.selectedItems = new ArrayList();
		this.layoutId = layoutId;
		this.context = context;
	}
	
	/**
	 * Keeps entries that are directories or regular files, as the filter asks, then sorts them by
	 * name. Entries that are neither are dropped in both passes.
	 */
	private List filterFiles(File[] filesToSort, byte filter) {
		List outputFiles = new ArrayList();
		for (int i = 0; i < filesToSort.length; i++) {
			if (filter == FILTER_DIRS && filesToSort[i].isDirectory()) {
				outputFiles.add(filesToSort[i]);
			} 
			if (filter == FILTER_FILES && filesToSort[i].isFile()) {
				outputFiles.add(filesToSort[i]);
			}
		}
		
		Collections.sort(outputFiles, new FileNameComparator(this));
		return outputFiles;
	}
	
	public void clearItems() {
		this.items.clear();
	}

	
	/**
	 * Appends to the current items without clearing them, so clearItems must come first to replace
	 * the list. Example: for [b.txt, c/, a/] the order is a/, c/, b.txt.
	 */
	public void setFiles(File[] files) {
		List directoryFiles = filterFiles(files, FILTER_DIRS);
		List documentFiles = filterFiles(files, FILTER_FILES);

		for (int i = 0; i < directoryFiles.size(); i++) {
			items.add(new FileItem((File) directoryFiles.get(i), this.context));
		}
		for (int i = 0; i < documentFiles.size(); i++) {
			items.add(new FileItem((File) documentFiles.get(i), this.context));
		}
		this.selectedItems.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds and returns the same internal list on every call, so a list returned earlier
	 * changes when this is called again.
	 */
	public List getSelectedFiles() {
		this.selectedItems.clear();
		for (int i = 0; i < this.items.size(); i++) {
			if (((FileItem) this.items.get(i)).isSelected()) {
				this.selectedItems.add(this.items.get(i));
			}
		}
		return this.selectedItems;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position)  {
		return items.get(position);
	}

	@Override
	public long getItemId(int position)  {
		// Identity-based ids stay the same for an item while it is in the list.
		return ((FileItem) items.get(position)).getStableId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}
		
		ImageView fileImage = (ImageView) convertView.findViewById(R.id.listViewItemFileImage);
		TextView fileName = (TextView) convertView.findViewById(R.id.listViewItemNameText);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.listViewItemSelected);

		fileImage.setImageDrawable(((FileItem) items.get(position)).getIcon());
		fileName.setText(((FileItem) items.get(position)).getName());
		checkBox.setChecked(((FileItem) items.get(position)).isSelected());
		// onClick finds the item by this name tag.
		checkBox.setTag(((FileItem) items.get(position)).getName());
		checkBox.setOnClickListener(this);
		
		return convertView;

	}
	
	@Override
	public void onClick(View view) {
		CheckBox selectedCheckBox = (CheckBox) view;
		String tag = (String) selectedCheckBox.getTag();
		// Stops at the first item whose name equals the tag.
		for (int i = 0; i < this.items.size(); i++) {
			if (((FileItem) this.items.get(i)).getName().equals(tag)) {
				((FileItem) this.items.get(i)).setSelected(selectedCheckBox.isChecked());
				break;
			}
		}
	}
}
