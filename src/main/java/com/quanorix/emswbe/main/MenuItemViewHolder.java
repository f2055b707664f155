/*
 * Caches the child views of one inflated menu row so MenuItemAdapter can rebind a recycled row
 * without repeated findViewById lookups. The adapter fills every field once after inflating and
 * stores the holder in the row's tag.
 */
package com.quanorix.emswbe.main;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

class MenuItemViewHolder {

	final MenuItemAdapter adapter;

	MenuItemViewHolder(MenuItemAdapter adapter) {
		this.adapter = adapter;
	}

	protected ImageView iconView;
	protected ImageView activationIconView;
	protected TextView titleView;
	protected TextView descriptionView;
	protected TextView statusView;
	protected TableRow infoRow;
	protected TableLayout infoTable;
	protected LinearLayout greenHeaderLayout;
	protected TableLayout orangeHeaderLayout;
	protected TableLayout redHeaderLayout;
	protected TableLayout notActivatedHeaderLayout;
}
