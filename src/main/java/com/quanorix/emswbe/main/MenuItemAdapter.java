/*
 * Feeds the main menu ListView from a list of MenuItem rows, inflating one shared layout per row
 * and reusing it through a MenuItemViewHolder kept in the view tag. getView hides every header
 * block, then shows the one the item's MenuItemType selects, wires its click listener and, as a
 * side effect of drawing, pushes a matching status to NotificationController. Ordinary rows get an
 * icon, a title and an optional description, greyed out when disabled. isEnabled reports that flag
 * so disabled rows cannot be selected.
 */
package com.quanorix.emswbe.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.NotificationController;
import com.quanorix.emswbe.library.NotificationStatus;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {
		
		/**
		 * Each listener holds this adapter and uses its context to start an activity, and one
		 * instance of each is shared by all rows.
		 */
		final private View.OnClickListener issuesClickListener = new IssuesFixClickListener(this);
		final private View.OnClickListener activationClickListener = new ActivationScreenClickListener(this);
		final private View.OnClickListener activationInfoClickListener = new ActivationInfoClickListener(this);
		/**
		 * Package-visible so the click listeners can start activities with it.
		 */
		final Context context;

		private LayoutInflater inflater;
		private ArrayList<MenuItem> items;
		/**
		 * Layout resource inflated for every row; it must contain all the view ids that getView
		 * looks up.
		 */
		private int itemLayoutResId;
		
		private final ColorMatrixColorFilter grayFilter;
		private final ColorMatrix colorMatrix;

		public MenuItemAdapter(Context context, int itemLayoutResId) {
			super();
			inflater = LayoutInflater.from(context);
			items = new ArrayList<MenuItem>();
			this.itemLayoutResId = itemLayoutResId;
			this.context = context;

			// get gray image
			colorMatrix = new ColorMatrix();
			// A saturation of 0.2 keeps a fifth of the colour (1 leaves it unchanged, 0 is pure
			// grey), so disabled icons look mostly grey.
			colorMatrix.setSaturation(0.2f);
			grayFilter = new ColorMatrixColorFilter(colorMatrix);
				
		}

		/**
		 * Like add, this does not call notifyDataSetChanged, so the ListView only redraws once
		 * that is called.
		 */
		public void clear() {
			items.clear();
		}

		/**
		 * Null items are dropped silently, so positions count only the non-null additions.
		 */
		public void add(MenuItem menuItem) {
			if (menuItem != null) {
				items.add(menuItem);
			}
		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int position) {
			return this.items.get(position);
		}

		/**
		 * The position doubles as the id, so ids do not survive a clear and re-add.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds or recycles a row view and configures it for the item at position. On any
		 * exception it logs through ProtectionFlags and android.util.Log, then returns the partly
		 * set-up row, or an empty View if none was inflated.
		 */
		public View getView(int position, View additionalView, ViewGroup parent) {
			View rowView = null;
			MenuItemViewHolder holder = null;
			Drawable iconDrawable;
			Bitmap b;
			
			try{
				if(additionalView == null) {
					// Inflated with a null parent, so layout params declared on the XML root are
					// not applied to the row.
					rowView = inflater.inflate(itemLayoutResId, null);
					
					holder = new MenuItemViewHolder(this);
					holder.iconView = (ImageView) rowView.findViewById(R.id.listViewMenuItemImage);
					holder.activationIconView = (ImageView)rowView.findViewById(R.id.imageViewActivationIcon);
					holder.descriptionView = (TextView)rowView.findViewById(R.id.listViewMenuItemDescText);
					holder.statusView = (TextView)rowView.findViewById(R.id.textViewActivationStatus);
					holder.titleView = (TextView) rowView.findViewById(R.id.listViewMenuItemHeaderText);
					holder.infoRow = (TableRow) rowView.findViewById(R.id.tableRowMenuItemInfo);
					holder.infoTable = (TableLayout)rowView.findViewById(R.id.tableLayoutMenuItem);
					holder.greenHeaderLayout = (LinearLayout)rowView.findViewById(R.id.relativeLayoutHeaderGreen);
					holder.orangeHeaderLayout = (TableLayout)rowView.findViewById(R.id.relativeLayoutHeaderOrange);
					holder.redHeaderLayout = (TableLayout)rowView.findViewById(R.id.relativeLayoutHeaderRed);
					holder.notActivatedHeaderLayout = (TableLayout)rowView.findViewById(R.id.relativeLayoutHeaderNotActivated);
					// Storing the holder in the tag lets recycled rows skip the findViewById
					// lookups; the else branch relies on every recycled view having come from this
					// method.
					rowView.setTag(holder);
				}
				else {
					rowView = additionalView;
					holder = (MenuItemViewHolder) rowView.getTag();
				}

				// Every section is reset first because a recycled view may still show the header
				// or info row of the item it held before; each branch below turns on only its own
				// section.
				holder.greenHeaderLayout.setVisibility(View.GONE);
				holder.orangeHeaderLayout.setVisibility(View.GONE);
				holder.redHeaderLayout.setVisibility(View.GONE);
				holder.notActivatedHeaderLayout.setVisibility(View.GONE);
				holder.infoRow.setVisibility(View.GONE);
				
				if(this.items.get(position).getType() == MenuItemType.NonHeader) {
					if(this.items.get(position).isEnabled()) {
						// mutate() gives this drawable its own state, so changes to it do not
						// spread to other users of the same icon resource.
						iconDrawable = ((MenuItem)this.items.get(position)).getIcon().mutate();
						holder.titleView.setTextColor(Color.BLACK);
					} else {
						// The disabled path requires the icon to be a BitmapDrawable; any other
						// type throws ClassCastException into the catch block. The bitmap is
						// copied as a mutable ARGB_8888 image and wrapped in a new drawable before
						// the grey filter is applied, so the original icon stays in colour.
						b = ((BitmapDrawable)((MenuItem)this.items.get(position)).getIcon()).getBitmap();
						b = b.copy(Bitmap.Config.ARGB_8888, true);
						iconDrawable = new BitmapDrawable(b);
						iconDrawable.setColorFilter(grayFilter);
						holder.titleView.setTextColor(Color.GRAY);
					}

					holder.iconView.setBackgroundDrawable(iconDrawable);

					holder.titleView.setText(this.items.get(position).getTitle());

					if(((MenuItem)this.items.get(position)).getDescription() != null) {
						holder.descriptionView.setVisibility(View.VISIBLE);
						holder.descriptionView.setText(this.items.get(position).getDescription());
					}
					else {
						holder.descriptionView.setVisibility(View.GONE);
					}

					holder.infoRow.setVisibility(View.VISIBLE);
					// Pixel padding (left 5, top 15, right 0, bottom 15) is applied only to
					// ordinary rows, and every header branch sets it back to zero because a view
					// can be recycled between the two kinds.
					holder.infoTable.setPadding(5, 15, 0, 15);
				} else if(this.items.get(position).getType() == MenuItemType.GreenHeader) {

					// Tiling repeats the pattern bitmap across the header instead of stretching
					// it.
					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_green);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.greenHeaderLayout.setVisibility(View.VISIBLE);				
					holder.greenHeaderLayout.setBackgroundDrawable(textBg);

					// Drawing this header sets the app-wide notification status to AllOk, so the
					// status follows whichever header was rendered last, including redraws while
					// scrolling.
					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.AllOk);

					holder.infoTable.setPadding(0, 0, 0, 0);
				} else if(this.items.get(position).getType() == MenuItemType.OrangeHeader) {

					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_orange);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.orangeHeaderLayout.setVisibility(View.VISIBLE);				
					holder.orangeHeaderLayout.setBackgroundDrawable(textBg); 
					// Orange and red headers open IssuesFixActivity when tapped.
					holder.orangeHeaderLayout.setOnClickListener(issuesClickListener);

					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.Warning);

					holder.infoTable.setPadding(0, 0, 0, 0);
				} else if(this.items.get(position).getType() == MenuItemType.RedHeader) {

					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_red);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.redHeaderLayout.setVisibility(View.VISIBLE);				
					holder.redHeaderLayout.setBackgroundDrawable(textBg);
					holder.redHeaderLayout.setOnClickListener(issuesClickListener);

					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.Error);

					holder.infoTable.setPadding(0, 0, 0, 0);
				} else if(this.items.get(position).getType() == MenuItemType.NotActivatedHeader) {
					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_red);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.notActivatedHeaderLayout.setVisibility(View.VISIBLE);
					holder.notActivatedHeaderLayout.setBackgroundDrawable(textBg);
					// The not-activated header and both expired headers share this layout and open
					// the activation screen; the will-expire variants use the same layout with
					// activationInfoClickListener.
					holder.notActivatedHeaderLayout.setOnClickListener(activationClickListener);
					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.NotActivated);
					holder.infoTable.setPadding(0, 0, 0, 0);
				} else if(this.items.get(position).getType() == MenuItemType.ActivationWillExpireHeader) {
					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_orange);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.notActivatedHeaderLayout.setVisibility(View.VISIBLE);
					holder.notActivatedHeaderLayout.setBackgroundDrawable(textBg);
					holder.notActivatedHeaderLayout.setOnClickListener(activationInfoClickListener);
					// Only the two will-expire branches set the orange status icon, and the
					// expired branches set only the status text.
					holder.activationIconView.setImageResource(R.drawable.icon_status_orange);
					holder.statusView.setText(R.string.GlobalStatus_WillExpire);
					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.WillExpire);
					holder.infoTable.setPadding(0, 0, 0, 0);
				} else if(this.items.get(position).getType() == MenuItemType.ActivationExpiredHeader) {
					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_red);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.notActivatedHeaderLayout.setVisibility(View.VISIBLE);
					holder.notActivatedHeaderLayout.setBackgroundDrawable(textBg);
					holder.notActivatedHeaderLayout.setOnClickListener(activationClickListener);
					holder.statusView.setText(R.string.GlobalStatus_Expired);
					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.Expired);
					holder.infoTable.setPadding(0, 0, 0, 0);
				} else if(this.items.get(position).getType() == MenuItemType.ActivationTrialWillExpireHeader) {
					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_orange);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.notActivatedHeaderLayout.setVisibility(View.VISIBLE);
					holder.notActivatedHeaderLayout.setBackgroundDrawable(textBg);
					holder.notActivatedHeaderLayout.setOnClickListener(activationInfoClickListener);
					holder.activationIconView.setImageResource(R.drawable.icon_status_orange);
					holder.statusView.setText(R.string.GlobalStatus_TrialWillExpire);
					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.TrialWillExpire);
					holder.infoTable.setPadding(0, 0, 0, 0);
				} else if(this.items.get(position).getType() == MenuItemType.ActivationTrialExpiredHeader) {
					BitmapDrawable textBg = (BitmapDrawable) rowView.getResources().getDrawable(R.drawable.pattern_red);
					textBg.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
					holder.notActivatedHeaderLayout.setVisibility(View.VISIBLE);
					holder.notActivatedHeaderLayout.setBackgroundDrawable(textBg);
					holder.notActivatedHeaderLayout.setOnClickListener(activationClickListener);
					holder.statusView.setText(R.string.GlobalStatus_TrialExpired);
					NotificationController.getInstance().setStatus((Application)(this.context.getApplicationContext()), NotificationStatus.TrialExpired);
					holder.infoTable.setPadding(0, 0, 0, 0);
				} 

			} catch (Exception e) {
				
				// The failure is reported twice through ProtectionFlags, first with the message
				// and then with the stack trace as text, using the same three numeric arguments.
				ProtectionFlags.getInstance().sendLog(
						256,
						-1073741824,
						50331904,
						"MenuItemAdapter.getView().catch+=" + e.getMessage()
						);
				
				ProtectionFlags.getInstance().sendLog(
						256,
						-1073741824,
						50331904,
						"MenuItemAdapter.getView().printStackTrace+=" + ProtectionFlags.stackTraceToString(e.getStackTrace())
						);
				
				// String.valueOf turns a null exception message into the text "null" for the
				// EMS_GUI log entry.
				Log.d("EMS_GUI", String.valueOf(e.getMessage()), e);
				// If the row was never inflated, an empty View is substituted so the ListView
				// still gets a view; if that also throws, the error is ignored and null is
				// returned.
				try {
					if (rowView == null) {
						rowView = new View(context);
					}
				} catch (Exception e1) {
				}
			}
			return rowView;
		}

		/**
		 * Disabled MenuItems make their rows unselectable in the ListView, and headers built with
		 * the no-argument constructor count as disabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			return ((MenuItem)this.items.get(position)).isEnabled();
		}

	}
