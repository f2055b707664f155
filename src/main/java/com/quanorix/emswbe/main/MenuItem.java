/*
 * Holds the data for one row of the main menu list: either a status header chosen by MenuItemType,
 * or an ordinary entry with an icon, a title and an optional description. MenuItemAdapter reads
 * the getters to draw rows. show() launches an entry's target through a PasswordGuardDialog that
 * is built on first use and then reused.
 */
package com.quanorix.emswbe.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.quanorix.emswbe.library.gui.PasswordGuardDialog;

public class MenuItem
{
	Drawable icon = null;
	String title = null;
	Class activityClass = null;
	String description;
	int passwordId;
	Intent intent = null;
	/**
	 * The no-argument constructor keeps this GreenHeader default, while the icon/title
	 * constructors overwrite it with NonHeader.
	 */
	MenuItemType type = MenuItemType.GreenHeader;
	boolean enabled;
	PasswordGuardDialog dialog;

	public MenuItem(Drawable icon, String title)
	{
		this.icon = icon;
		this.title = title;
		this.type = MenuItemType.NonHeader;
		this.activityClass = null;
		this.dialog = null;
		this.enabled = true;
		this.description = null;
	}

	public MenuItem(Drawable icon, String title, String description)
	{
		this(icon, title);
		this.description = description;
	}

	public MenuItem(Drawable icon, String title, Intent intent, int passwordResourceId)
	{
		this(icon, title);
		this.intent = intent;
		this.passwordId = passwordResourceId;
	}

	public MenuItem(Drawable icon, String title, Class activityClass, int passwordResourceId)
	{
		this(icon, title);
		this.activityClass = activityClass;
		this.passwordId = passwordResourceId;
	}

	/**
	 * Leaves type as GreenHeader and enabled as false, so the adapter's isEnabled(position)
	 * reports this row as not clickable.
	 */
	public MenuItem()
	{
		// Header
	}
	
	public MenuItem(MenuItemType type)
	{
		this.type = type;
		this.enabled = true;
	}

	public Drawable getIcon()
	{
		return this.icon;
	}

	public MenuItem setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		return this;
	}

	/**
	 * Does nothing when neither target is set, and activityClass wins if both are set. The dialog
	 * is created once with the first context passed and reused on later calls, so any later
	 * context is ignored.
	 */
	public void show(final Context context)
	{
		if (activityClass == null && intent == null)
			return;
		else if (dialog == null && activityClass != null)
			dialog = new PasswordGuardDialog(context, activityClass, passwordId);
		else if (dialog == null && intent != null)
			dialog = new PasswordGuardDialog(context, intent, passwordId);

		if (dialog != null)
			dialog.show();
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getDescription()
	{
		return this.description;
	}

	public MenuItemType getType()
	{
		return this.type;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

}
