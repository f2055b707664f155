package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.ContactCache;
import com.quanorix.emswbe.library.ListSelection;
import com.quanorix.emswbe.library.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stores recipients to file
 * 
 */
public class RecipientStore extends ContactCache implements ListSelection {

	/**
	 * Shared instance returned by getInstance; it is created on the first call and kept after
	 * that.
	 */
	private static RecipientStore instance = null;

	/**
	 * Creates a store backed by the recipients file
	 */
	public RecipientStore(final Context context) {
		// The same file name that saveSelection opens for writing, so the record layout in
		// writeRecord and parseRecord must stay in step.
		super( "recipients.rcf", "recipients.rcf", context ); //$NON-NLS-1$ //$NON-NLS-2$
		this.context = context;
	}

	/**
	 * Parses one phone record starting at counter and returns the offset just past it, or -1 when
	 * otherlst or buffer is null. A byte other than 'o' or 'p' returns counter unchanged. Example:
	 * o,1,0,3,'1','2','3' advances counter by 2+2+3 = 7.
	 */
	@SuppressWarnings("boxing")
	private int parseRecord( int counter, final List otherlst ) {
		if( otherlst == null ) {
			counter = -1;
		} else if( buffer == null ) {
			counter = -1;
		} else {
			if( buffer[counter] == 'o' ) {
				// one phone - search by phone number (the count byte after 'o' is skipped)
				counter += 2;
				final short stringLenght = readShort( buffer, counter );
				counter += 2;
				final String stringData = new String( buffer, counter, stringLenght );
				counter += stringLenght;
				// -120 marks a single-number entry; writeRecord checks the first pair for it to
				// choose the 'o' layout.
				otherlst.add( new Pair( -120, stringData ) );
			} else if( buffer[counter] == 'p' ) {
				// more phones - search by ID
				counter++;
				byte count = buffer[counter++];
				int tmpVal;
				for( byte I = 0; I < count; I++ ) {
					tmpVal = readShort( buffer, counter );
					// Slots holding -1 are skipped, so the list can end up shorter than count.
					if( tmpVal != -1 ) {
						otherlst.add( new Pair( tmpVal, "" ) );
					}
					counter += 2;
				}
			}
		}

		return counter;
	}

	/**
	 * Without a contact id the recipient is built from the stored name and numbers; otherwise it
	 * is resolved through the contacts provider.
	 */
	private Recipient toRecipient( final BaseCommand comm ) {
		final RemoteCommand hiddencomm = (RemoteCommand)comm;
		if( hiddencomm.getContactId() == null ) {
			return new Recipient( Contact.createFrom( hiddencomm.getName(), hiddencomm.getPhoneNumbers(), null, null ) );
		} else {
			return new Recipient( Contact.createFrom( context, queryLookupKey( hiddencomm.getContactId() ) ) );
		}
	}

	/**
	 * Creates a singleton instance
	 * 
	 * @param cont
	 *            android context
	 * @return singleton for recipients
	 */
	public static RecipientStore getInstance( final Context cont ) {
		if( instance == null ) {
			instance = new RecipientStore( cont );
		}

		return instance;
	}

	private Contact.LookupKey queryLookupKey(final String contactID) {
		final Cursor c = context.getContentResolver().query( ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", //$NON-NLS-1$
				"lookup", "display_name", "has_phone_number" }, "_id = ?", new String[] { contactID }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				null );
		final String lookupKey;
		try {
			c.moveToFirst();
			lookupKey = c.getString( c.getColumnIndexOrThrow( "lookup" ) ); //$NON-NLS-1$
		} finally {
			c.close();
		}

		final Uri selectedPair = Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey );
		
		return new Contact.LookupKey( selectedPair );
	}
	
	/**
	 * Tries the serialized form first, an ArrayList of commands. Any exception, including a wrong
	 * element type, returns false, and loadSelection then reads binary records instead.
	 */
	private boolean loadRecipients( final List list ) {
		ObjectInputStream input = null;
		try {
			input = new ObjectInputStream( this.input );

			final ArrayList in = (ArrayList)input.readObject();
			for( int I = 0; I < in.size(); I++ ) {
				list.add( toRecipient( (BaseCommand)in.get( I ) ) );
			}

			return true;
		} catch( final Exception e ) {
			return false;
		} finally {
			try {
				if( input != null ) {
					input.close();
				}
			} catch( final IOException e ) {
				if( LogFile.loggingEnabled ) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes single recipient record to the file
	 * 
	 * @param phoneLst
	 *            phone numbers to save
	 * @return true on success, otherwise false
	 */
	@SuppressWarnings("boxing")
	private boolean writeRecord( final List phoneLst ) {
		try {
			if( phoneLst.size() != 0 ) {
				// 'o' ... One telephone number follows (record format below):
				// [o][S][STRING (len in word)]
				//
				// 'p' ... More telephone numbers follows (record format below):
				// [p][S][N][N][N]... (S = number of N items, N = number or -1)
				// ('p' means phonebook, N means Number)
				if( ( (Integer)( (Pair)phoneLst.get( 0 ) ).first ).intValue() == -120 ) {
					// new o
					output.write( (byte)'o' ); // database model
					output.write( (byte)1 ); // one recipient
					final byte[] buf = ( (String)( ( (Pair)phoneLst.get( 0 ) ).second ) ).getBytes();
					final short numLen = (short)buf.length;
					output.write( shortToBytes( numLen ) );
					output.write( buf );

				} else {
					// new p
					output.write( (byte)'p' ); // database model
					output.write( (byte)phoneLst.size() ); // count of recipients

					for( final Iterator iterator = phoneLst.iterator(); iterator.hasNext(); ) {
						final Pair pair = (Pair)iterator.next();
						output.write( shortToBytes( (short)( (Integer)pair.first ).intValue() ) );
					}
				}
			}

			return true;
		} catch( final Exception e ) {
			return false;
		}
	}

	/**
	 * A null list leaves the current recipients untouched; otherwise they are replaced by the
	 * list's elements.
	 */
	public void setRecipients( final List list ) {
		if( list != null ) {
			this.recipients.clear();
			for( int I = 0; I < list.size(); I++ ) {
				this.recipients.add( list.get( I ) );
			}
		}
	}

	/**
	 * Writes all {@link #recipients} to storage
	 * 
	 * @return true when all entries were saved, otherwise false
	 */
	@SuppressWarnings("boxing")
	@Override
	public boolean saveSelection() {
		// Rewrites the whole file. Each record is followed by saveContact for its contact, and
		// writing stops at the first failure. An empty recipient list returns false because saved
		// starts false.
		boolean saved = false;

		try {
			output = context.openFileOutput( "recipients.rcf", Context.MODE_PRIVATE ); //$NON-NLS-1$
		} catch( final FileNotFoundException e1 ) {
			if( LogFile.loggingEnabled ) {
				e1.printStackTrace();
			}
			return false;
		}

		for( int I = 0; I < recipients.size(); I++ ) {
			if( writeRecord( ( (Recipient)recipients.get( I ) ).getEntries() ) ) {
				saved = this.saveContact( ( (Recipient)recipients.get( I ) ).getContact() );
				if( !saved ) {
					break;
				}
			} else {
				break;
			}
		}

		try {
			output.close();
		} catch( final IOException e ) {
			if( LogFile.loggingEnabled ) {
				e.printStackTrace();
			}
		}

		return saved;
	}

	/**
	 * Reads recipients from the file. toZero true replaces the current list and false appends to
	 * it. If nothing could be read, the list is left as it was.
	 */
	@SuppressWarnings({ "boxing", "deprecation" })
	@Override
	public boolean loadSelection( final boolean toZero ) {
		boolean ok = false;
		int pos = 0;
		if( this.load() ) {
			final ArrayList phoneRecipients = new ArrayList();
			ok = this.loadRecipients( phoneRecipients );
			if( ok == false ) {
				// fall back to the binary record format
				while( ( pos != -1 ) && ( pos < buffer.length ) ) {
					final ArrayList tmplist = new ArrayList();
					pos = this.parseRecord( pos, tmplist );

					if( pos == -1 ) {
						break;
					}

					final Pair posAndContact = readEntry( pos );
					final int entryEnd = ( (Integer)posAndContact.first ).intValue();
					if( posAndContact.second == null ) {
						break;
					}
					phoneRecipients.add( new Recipient( (Contact)posAndContact.second, (ArrayList)tmplist ) );
					ok = true;
					// The next record starts right after the position that readEntry reported for
					// the contact.
					pos = entryEnd + 1;
				}
			}

			if( toZero && ok ) {
				recipients.clear();
				recipients.addAll( phoneRecipients );
			} else if( ok ) {
				recipients.addAll( phoneRecipients );
			}

			// Reached only when load succeeded.
			this.release();
		}
		
		return ok;
	}

	@Override
	public List getSelectedItems() {
		// Sorts in place and returns the live list, so callers see and can change the stored
		// recipients.
		final RecipientComparator comparator = new RecipientComparator( this );
		Collections.sort( recipients, comparator );
		return recipients;
	}

	@Override
	public void clearSelection() {
		recipients.clear();
	}

	/**
	 * Internal list of recipients, filled by {@link #loadSelection(boolean)}
	 * and {@link #setRecipients(List)}
	 */
	final List recipients = new ArrayList();

	/**
	 * Any context
	 */
	final Context context;

}
