/*
 * Backs a list of antispam log entries: entries are appended with add, and getView binds each one
 * to a row layout reused through a view holder. A row shows the title, the phone text split onto
 * two lines, a date and an icon chosen by event type, and only incoming SMS rows show the badge
 * image. Failures during binding are logged and a row view is still returned.
 */
package com.quanorix.emswbe.antispam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorix.emswbe.R;

import java.util.ArrayList;
import java.util.Date;

public class AntispamLogItemAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private int layoutResId;

	private ArrayList items;

	/**
	 * For text ending in ')' and containing '(', the result is the part before the '(' minus its
	 * last character, a newline, then the text between the '(' and the final ')'. For example,
	 * "Home (555)" has '(' at index 5 and gives "Home" + "\n" + "555". Each '(' found overwrites
	 * temp, so the last one decides, and Math.max keeps the cut at zero when '(' is the first
	 * character.
	 */
	private String formatPhoneLabel( final String text )
	{
		if( ( text.endsWith( ")" ) ) && ( text.contains( "(" ) ) )
		{
			String temp = text;
			for( int i = 0; i < text.length(); i++ )
			{
				if( text.charAt( i ) == '(' )
				{
				    temp = text.subSequence(0, Math.max(0, i-1)) + "\n" + text.subSequence(i+1, text.length() - 1);
				}
			}
			return temp;
		}
		else
		{
			return text;
		}
	}

	public AntispamLogItemAdapter( final Context context, final int layoutResId  )
	{
		this.inflater = LayoutInflater.from( context );
		this.items = new ArrayList();
		this.layoutResId = layoutResId;
	}

	public void clear()
	{
		this.items.clear();
	}

	public void add( final AntispamLogEntry item )
	{
		final ArrayList list = this.items;
		list.add( item );
		notifyDataSetChanged();
	}

	public ArrayList getItems()
	{
		return this.items;
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem( final int position )
	{
		return this.items.get( position );
	}

	@Override
	public long getItemId( final int position )
	{
		return position;
	}

	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent )
	{
		View view = null;
		View view2 = convertView;

		try
		{
			RuleItemViewHolder holder;
			// Only a freshly inflated row looks up its child views; recycled rows reuse the holder
			// stored in their tag.
			if( view2 == null )
			{
				view2 = this.inflater.inflate( this.layoutResId, null );
				holder = new RuleItemViewHolder( this );
				holder.titleView = ( (TextView) view2.findViewById( R.id.TextViewItemTitle ) );
				holder.detailView = ( (TextView) view2.findViewById( R.id.TextViewItemPhone ) );
				holder.dateView = ( (TextView) view2.findViewById( R.id.TextViewItemDateText ) );
				holder.badgeView = ( (ImageView) view2.findViewById( R.id.imageViewNextIcon ) );
				holder.imageView = ( (ImageView) view2.findViewById( R.id.imageViewSpamIcon ) );
				view2.setTag( holder );
			}
			else
			{
				holder = (RuleItemViewHolder) view2.getTag();
			}

			final String title = ( (AntispamLogEntry) this.items.get( position ) ).getTitle();
			holder.titleView.setText( title );

			final CharSequence detail = formatPhoneLabel( ( (AntispamLogEntry) this.items.get( position ) ).getPhone() );
			
			holder.detailView.setText( detail );

			String timeStamp = ( (AntispamLogEntry) this.items.get( position ) ).getDate();
			// without a timestamp the current date is shown
			CharSequence text = "";
			if( timeStamp == null )
			{
				text = ( new Date() ).toLocaleString();
			}
			else
			{
			    // The stored date is read as seconds since the epoch and scaled to milliseconds,
			    // so "1000" becomes 1000000 ms. A non-numeric string throws here and ends in the
			    // catch below.
			    Date timeStampDate = new Date( Long.parseLong( timeStamp ) * 1000L );
                text = timeStampDate.toLocaleString();
			}
			holder.dateView.setText( text );

			// The badge is hidden on every bind because a recycled row may still show the badge
			// from an earlier In_SMS entry.
			holder.badgeView.setVisibility( View.INVISIBLE );

			switch( ( (AntispamLogEntry) this.items.get( position ) ).getType() )
			{
			case In_Call:
				holder.imageView.setImageResource( R.drawable.icon_spam_in_call );
				break;
			case Out_Call:
				holder.imageView.setImageResource( R.drawable.icon_spam_out_call );
                break;
			case In_MMS:
				holder.imageView.setImageResource( R.drawable.icon_spam_in_mms );
                break;
			case In_SMS:
				holder.imageView.setImageResource( R.drawable.icon_spam_in_sms );
				holder.badgeView.setVisibility( View.VISIBLE );
                break;
			case Out_MMS:
				holder.imageView.setImageResource( R.drawable.icon_spam_out_mms );
                break;
			case Out_SMS:
				holder.imageView.setImageResource( R.drawable.icon_spam_out_sms );
                break;
			}

			view = view2;
		}
		catch( final Exception localException )
		{
		    Log.e("Ems","-AntispamLogItemAdapter getView catch", localException);
			// On failure this returns the row view as far as it was bound, never null.
			view = ( view2 != null ) ? view2 : this.inflater.inflate( this.layoutResId, null );

		}
		return view;
	}
}
