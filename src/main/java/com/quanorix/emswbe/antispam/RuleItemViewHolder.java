/*
 * Holds one list row's image and text views, tied to the log item adapter that is passed to the
 * constructor.
 */
package com.quanorix.emswbe.antispam;

import android.widget.ImageView;
import android.widget.TextView;

class RuleItemViewHolder {
	final AntispamLogItemAdapter owner;
	RuleItemViewHolder(final AntispamLogItemAdapter owner) {
		super();
		this.owner = owner;
	}
	ImageView badgeView;
	TextView titleView;
	TextView detailView;
	TextView dateView;
	ImageView imageView;
}
