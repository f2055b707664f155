/*
 * Shows antispam rules in a list and tracks one selected row. refresh pulls the sorted rules from
 * AntispamRulesListManager and replaces the adapter contents through setItems. removeSelected
 * drops the selected rule from the adapter without writing to the manager. getView writes the
 * contact's display name and, for SMS, MMS, incoming and outgoing calls, an allow or block label
 * coloured green or red. The selection is a plain index set by the item click listeners and reset
 * to INVALID_POSITION after a removal.
 */
package com.quanorix.emswbe.antispam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emswbe.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for showing Antispam-rules
 */
public class AntispamRulesListAdapter extends ArrayAdapter implements Serializable
{
	Context context;

	LayoutInflater inflater;
	int layoutResId;
	/**
	 * INVALID_POSITION means no row is selected, and removeSelected checks for it before removing
	 * anything.
	 */
	private int selectedPosition = AdapterView.INVALID_POSITION;


	public AntispamRulesListAdapter( final Context context, final int layoutResId )
	{
		super( context, layoutResId );
		this.layoutResId = layoutResId;
		this.inflater = LayoutInflater.from( context );
		this.context = context;
	}

	/**
     * Get position of current selected item
     * @return selected position 
     */
	public int getSelectedPosition(){
		 return this.selectedPosition;
	}

	/**
     * Set position of new selected item
     * @param position selected position 
     */
    public void setSelectedPosition( final int position ){
		// Callers must pass a valid row index, since removeSelected later hands it to getItem
		// without a range check.
		this.selectedPosition = position;
		notifyDataSetChanged();
	}


    /**
     * Set internal Items of view 
     * @param objects list of rules
     */
    @SuppressWarnings("unchecked")
    public void setItems( final List objects ) {
    	// On an ArrayAdapter, clear and each add already notify the list by default; the final
    	// notifyDataSetChanged also covers an empty input list.
    	clear();
		for ( int i = 0; i < objects.size(); i++ )
		{
			add( objects.get( i ) );
		}
		notifyDataSetChanged();
	}

    /**
     * Get internal Items of view
     * @return list of rules
     */
    public List getItems() {
    	// Builds a new list copied from the adapter, so adding to or removing from it leaves the
    	// adapter's contents unchanged.
    	final List items = new ArrayList();
		for ( int i = 0; i < getCount(); i++ )
		{
			items.add( getItem( i ) );
		}
		return items;
	}

    /**
     * Show the rules held by the rules list manager
     */
    public void refresh() {
    	// getSelectedItems sorts the manager's rule list in place before it is copied in here.
    	setItems( AntispamRulesListManager.getInstance( this.context ).getSelectedItems() );
	}

    /**
     * Remove selected item 
     */
    public boolean removeSelected()
    {
        boolean result = false;
        if ( this.selectedPosition != AdapterView.INVALID_POSITION )
        {
            // ArrayAdapter.remove takes the item object, so the rule at the selected index is
            // looked up first. The selection is then reset, so a second call removes nothing and
            // returns false.
            this.remove( getItem(this.selectedPosition) );
            this.selectedPosition = AdapterView.INVALID_POSITION;
            notifyDataSetChanged();
            result = true;
        }
        return result; 
    }

	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent )
	{
		View view = null;
		View view2 = convertView;
		try
		{
			// Recycled rows keep their inflated layout. Only new rows are inflated and made
			// non-clickable, which leaves row clicks to the list's item click listeners.
			if ( view2 == null )
			{
				view2 = this.inflater.inflate( this.layoutResId, null );
				view2.setClickable( false );
			}
			final TextView titleView  = (TextView) view2.findViewById(R.id.textViewPhone);
			final TextView smsView    = (TextView) view2.findViewById(R.id.textViewSMSBlock);
			final TextView mmsView    = (TextView) view2.findViewById(R.id.textViewMMSBlock);
			final TextView inCallView = (TextView) view2.findViewById(R.id.textViewInCallBlock);
			final TextView outCallView = (TextView) view2.findViewById(R.id.textViewOutCallBlock);
			final AntispamRule antispamRule = (AntispamRule) getItem(position);

			// title is the contact's display name
			final CharSequence title  = antispamRule.getContact().getDisplayName(context);
			titleView.setText(title);

			//Allow/Blocked SMS options
			String allowSMS = "";
			// Each of the four permissions follows the same pattern: the allow string in dark
			// green when the rule permits it, otherwise the block string in dark red.
			if ( antispamRule.isAllowSms() ) {
				allowSMS += this.context.getString( R.string.Antispam_AddRulesDialog_Allow );
				smsView.setTextColor(context.getResources().getColor(R.color.dark_green));
			} else {
				allowSMS += this.context.getString( R.string.Antispam_AddRulesDialog_Block );
				smsView.setTextColor(context.getResources().getColor(R.color.dark_red));
			}
			smsView.setText(allowSMS);

			// Allow/ Blocked MMS options
			String allowMMS = "";
			if ( antispamRule.isAllowMms() )
			{
				allowMMS += this.context.getString( R.string.Antispam_AddRulesDialog_Allow );
				mmsView.setTextColor(context.getResources().getColor(R.color.dark_green));
			}
			else
			{
				allowMMS += this.context.getString( R.string.Antispam_AddRulesDialog_Block );
				mmsView.setTextColor(context.getResources().getColor(R.color.dark_red));
			}
			mmsView.setText(allowMMS);

			//Allow/Blocked CALL IN options
			String allowCIC = "";
			if ( antispamRule.isAllowInCall() )
			{
				allowCIC += this.context.getString( R.string.Antispam_AddRulesDialog_Allow );
				inCallView.setTextColor(context.getResources().getColor(R.color.dark_green));
			}
			else
			{
				allowCIC += this.context.getString( R.string.Antispam_AddRulesDialog_Block );
				inCallView.setTextColor(context.getResources().getColor(R.color.dark_red));
			}
			inCallView.setText(allowCIC);

			// Allow/ Blocked CALL OUT options
			String allowCOC = "";
			if ( antispamRule.isAllowOutCall() )
			{
				allowCOC += this.context.getString( R.string.Antispam_AddRulesDialog_Allow );
				outCallView.setTextColor(context.getResources().getColor(R.color.dark_green));
			}
			else
			{
				allowCOC += this.context.getString( R.string.Antispam_AddRulesDialog_Block );
				outCallView.setTextColor(context.getResources().getColor(R.color.dark_red));
			}
			outCallView.setText(allowCOC);

			// View with new row
			view = view2;
		}
		catch ( final Exception localException )
		{
			// The row is returned as far as it was bound before the failure.
			Log.e("Ems","-AntispamRulesListAdapter getView catch");
			view = view2;
		}
		return view;
	}

}
