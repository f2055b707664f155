/*
 * Holds the text, checked state and tagged marker of one extension row; text and checked have no
 * setters here and are set by field access.
 */
package com.quanorix.emswbe.antivirus;

/**
 * Item of the extensions list adapter
 */
public class ExtensionItem {
	boolean checked;
	String text;
	boolean tagged;

	public String getText(){
		return this.text;
	}

	public void setTagged(boolean tagged){
		this.tagged = tagged;
	}

	public boolean isChecked(){
		return checked;
	}

	public boolean isTagged(){
		return tagged;
	}

}
