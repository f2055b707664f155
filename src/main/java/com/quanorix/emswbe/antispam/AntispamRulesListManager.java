package com.quanorix.emswbe.antispam;

import android.content.Context;
import android.net.Uri;

import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.library.Contact;
import com.quanorix.emswbe.library.ContactCache;
import com.quanorix.emswbe.library.ListSelection;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Rules list manager class
 *
 */
public class AntispamRulesListManager extends ContactCache implements
		ListSelection
{

	/**
	 * Created on the first getInstance call and then kept, so the context passed to any later call
	 * is ignored.
	 */
	private static AntispamRulesListManager instance = null;

	final Context context2;
	/**
	 * Rules held in memory. saveSelection writes them to "RulesList.lst", and
	 * loadSelection or setRules fills them.
	 */
	final List rules; // list of rules 

	/**
	 * Non-public constructor
	 * Instantiation works only through getInstance()
	 */
	private AntispamRulesListManager(final Context context)
	{
		// Both names given to the cache are the same rules file that readFromFile and
		// saveSelection open directly.
		super("RulesList.lst", "RulesList.lst", context);
		this.rules = new ArrayList();
		this.context2 = context;
	}

	/**
	 * Reads the flags from a cached list item.
	 */
	private int readFlagsAt(final int pos, final AntispamRulesListBase data)
	{
		// Flags take exactly one byte, with the same bit values as encodeFlags.
		final byte flags = this.buffer[pos];
		applyFlags(flags, data);
		return (pos + 1); // one byte
	}

	/**
	 * Reads the rule values from the cached buffer.
	 */
	private int readValuesAt( int pos, final List list)
	{
		if(list == null)
		{
			return -1;
		}

		if(this.buffer == null)
		{
			return -1;
		}

		// Type 111: type byte, marker byte (written as 1), two-byte length, then the string bytes.
		// A 5-byte string takes 1+1+2+5 = 9 bytes. It is stored under key -120, which writeValues
		// uses to pick this form.
		if(this.buffer[pos] == 111)
		{
			// String - type byte and a marker byte, then 2 bytes of length and the string bytes
			pos += 2;

			final short len = readShort(this.buffer, pos);
			final String result = new String(this.buffer, pos + 2, len);
			pos += (2 + len);

			list.add(new Pair(Integer.valueOf(-120), result));
		}
		else if(this.buffer[pos] == 112)
		{
			// List - next byte as array size, then 2 bytes per value
			pos++;
			// Type 112: count byte, then two bytes per value. For example, 3 values take 1+1+3*2 =
			// 8 bytes. Values equal to -1 are consumed but not added.
			for(byte i = this.buffer[pos++]; i > 0; i--)
			{
				final short val = readShort(this.buffer, pos);
				pos += 2;
				if(val != -1)
				{
					list.add(new Pair(Integer.valueOf(val), ""));
				}
			}
		}

		// Any other type byte adds nothing and returns pos unchanged, so the caller reads the flag
		// byte at the same position.
		return pos;
	}

	/**
	 * Reads the contact information from a cached list item.
	 */
	private int readContactAt(final byte[] buffer, int pos, final List list)
	{
		// Returns -1 for a missing buffer and -2 for a start position outside it, instead of a new
		// position.
		if(buffer == null)
		{
			return -1;
		}

		if(pos < 0 || pos >= buffer.length)
		{
			return -2;
		}

		final AntispamRulesListData data = new AntispamRulesListData();

		// Inline record: flag byte, two-byte name length, name bytes, then tagged fields until the
		// next record or the end of the buffer.
		applyFlagsDuplicate(buffer[pos], data);
		pos += 1;

		short len = readShort(buffer, pos);

		final String name = new String(buffer, pos + 2, len);
		pos += (2 + len);

		final List phones = new ArrayList();
		final List emails = new ArrayList();
		final List addrs = new ArrayList();

		Contact.Address address = null;
		while(pos < buffer.length)
		{
			final byte type = buffer[pos];
			// Type 0 or 1 starts the next record, so the fields stop here and parse resumes at
			// this position.
			if(type == 0 || type == 1)
			{
				break;
			}
			len = readShort(buffer, pos + 1);

			final String val = new String(buffer, pos + 3, len);
			// Field types: 2 is a phone, 3 an email, and 4 to 9 are address parts. Unknown types
			// are skipped by their length.
			if(type == 2)
			{
				phones.add(val);
			}
			else if(type == 3)
			{
				emails.add(val);
			}
			else if(type == 4)
			{
				// Each address starts with its pobox part.
				if(address != null)
				{
					addrs.add(address);
				}
				address = new Contact.Address();
				address.setPobox(val);
			}
			else if(type == 6)
			{
				if(address == null)
				{
					address = new Contact.Address();
				}
				address.setCity(val);
			}
			else if(type == 9)
			{
				if(address == null)
				{
					address = new Contact.Address();
				}
				address.setCountry(val);
			}
			else if(type == 8)
			{
				if(address == null)
				{
					address = new Contact.Address();
				}
				address.setPostCode(val);
			}
			else if(type == 7)
			{
				if(address == null)
				{
					address = new Contact.Address();
				}
				address.setRegion(val);
			}
			else if(type == 5)
			{
				if(address == null)
				{
					address = new Contact.Address();
				}
				address.setStreet(val);
			}

			pos += (3 + len);
		}
		if(address != null)
		{
			addrs.add(address);
		}
		// Empty phone, email or address lists are passed as null rather than empty arrays.
		data.myContact = Contact.createFrom(name, phones.size() != 0 ? (String[]) phones.toArray(new String[phones.size()]) : null, emails
				.size() != 0 ? (String[]) emails.toArray(new String[emails.size()]) : null, addrs.size() != 0 ? (Contact.Address[]) addrs
				.toArray(new Contact.Address[addrs.size()]) : null);

		list.add(data);

		return pos;
	}

	/**
	 * Sets the state of the provided structure.
	 * If the flags contain information that is false, it will remain so.
	 */
	private AntispamRulesListBase applyFlags(final byte flags, final AntispamRulesListBase data)
	{
		// Only sets fields. Bits that are absent leave the current value, so exact flags need a
		// freshly created data object.
		if(data == null)
		{
			return data;
		}

		if((flags & 4) == 4)
		{
			data.bAllowInCall = true;
		}

		if((flags & 2) == 2)
		{
			data.bAllowMms = true;
		}

		if((flags & 8) == 8)
		{
			data.bAllowOutCall = true;
		}

		if((flags & 1) == 1)
		{
			data.bAllowSms = true;
		}
		return data;
	}

	/**
	 * Creates a new antispam rule item
	 */
	private AntispamRule createItem(final AntispamRulesListBase data)
	{
		return new AntispamRule(data);
	}

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static AntispamRulesListManager getInstance(final Context context)
	{
		if(instance == null)
		{
			instance = new AntispamRulesListManager(context);
		}

		return instance;
	}

	/**
	 * Reads the list of rules (blocked contacts) from its original location.
	 */
	private List readFromFile(final String file)
	{
		FileInputStream fis = null;
		try
		{
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416,
					"AntispamRulesListManager.readFromFile() += entering method ...");
			
			// open file
			fis = this.context2.openFileInput(file);

			// file in byte array
			final int fileLen = (int) fis.getChannel().size();
			final byte[] buffer = new byte[fileLen];
			final int _readCount = fis.read(buffer, 0, fileLen);
			if(_readCount != fileLen)
			{
				ProtectionFlags.getInstance().sendLog(2, 0, 50332416,
						"AntispamRulesListManager.readFromFile() == _readCount != fileLen ");
				
				ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416,
						"AntispamRulesListManager.readFromFile() -= leaving method (null)...");
				return null;
			}

			fis.close();
			
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416,
					"AntispamRulesListManager.readFromFile() -= leaving method ...");
			
			return parse(buffer);
		}
		catch(final IOException e)
		{
			if(LogFile.loggingEnabled)
			{
				e.printStackTrace();
			}
			ProtectionFlags.getInstance().sendLog(2,
					Integer.MIN_VALUE, 50332416,
					"AntispamRulesListManager.readFromFile() == A IOException was thrown");
			ProtectionFlags.getInstance().sendLog(2,
					Integer.MIN_VALUE, 50332416,
					"AntispamRulesListManager.readFromFile() == IOException:message = "
							+ e.getMessage());
			ProtectionFlags.getInstance().sendLog(2,
					Integer.MIN_VALUE, 50332416,
					"AntispamRulesListManager.readFromFile() == IOException:stackTrace = "+ ProtectionFlags.stackTraceToString(e.getStackTrace()));
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(final IOException e)
				{
					if(LogFile.loggingEnabled)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Parse Rules list from byte array
	 * @param buffer byte array with Rules list
	 * @return List of RulesList objects
	 */
	private List parse(final byte[] buffer)
	{
		List list = null;

		// Returns null for a null or empty buffer, otherwise a list that may be empty. Record type
		// 0 is a URI-based contact, type 1 an inline contact, and the first other byte ends
		// parsing.
		if(buffer != null && buffer.length >= 1 )
		{
			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416,
					"AntispamRulesListManager.parse() += entering method ...");
			
			// parse
			list = new ArrayList();

			int i = 0;
			while(i < buffer.length)
			{
				if(buffer[i] == 0)
				{
					i++;
					i = readPhoneRecordAt( buffer, i, list );
					continue;
				}
				else if(buffer[i] == 1)
				{
					i++;
					i = readContactAt(buffer, i, list);
					continue;
				}
				else
				{
					break;
				}
			}

			ProtectionFlags.getInstance().sendLog(2, 268435456, 50332416,
					"AntispamRulesListManager.parse() += leaving method ...");
		}

		return list;
	}

	/**
	 * Writes the flags of a rule.
	 */
	private boolean writeItem(final AntispamRule item)
	{
		boolean success = false;
		try
		{
			// Writes only the flag byte. The values and the contact are written around it by
			// saveSelection.
			this.output.write(encodeFlags(item));
			success = true;
		}
		catch(final Exception e)
		{
			if(LogFile.loggingEnabled)
			{
				e.printStackTrace();
			}
			success = false;
		}
		return success;
	}

	/**
	 * Creates a value for saving the list.
	 */
	private byte encodeFlags(final AntispamRule item)
	{
		// Inverse of applyFlags. For example, SMS plus incoming calls allowed gives 1|4 = 5.
		byte flags = 0;

		if(item.isAllowInCall())
		{
			flags |= 4;
		}
		if(item.isAllowMms())
		{
			flags |= 2;
		}
		if(item.isAllowOutCall())
		{
			flags |= 8;
		}
		if(item.isAllowSms())
		{
			flags |= 1;
		}
		return flags;
	}

	/**
	 * Reads a contact given by its URI from a cached list item.
	 */
	private int readPhoneRecordAt(final byte[] buffer, int pos, final List outList)
	{
		if(buffer == null)
		{
			return -1;
		}

		if(pos < 0 || pos >= buffer.length)
		{
			return -2;
		}

		final AntispamRulesListData data = new AntispamRulesListData();

		// URI record: flag byte, two-byte length, URI string. A contact that cannot be resolved is
		// skipped, but the position still advances past it.
		applyFlagsDuplicate(buffer[pos], data);

		pos += 1;
		final short len = readShort(buffer, pos);
		data.myContact = Contact.createFrom(this.context2, Uri.parse(new String(buffer, pos + 2,
				len)));
		if(data.myContact != null)
		{
			outList.add(data);
		}

		pos += (2 + len);

		return pos;
	}

	/**
	 * Sets the state of the provided
	 * structure.
	 * If the flags contain information that is false, it will remain so.
	 */
	private AntispamRulesListBase applyFlagsDuplicate(final byte flags, final AntispamRulesListBase data)
	{
		if(data == null)
		{
			return data;
		}

		if((flags & 4) == 4)
		{
			data.bAllowInCall = true;
		}

		if((flags & 2) == 2)
		{
			data.bAllowMms = true;
		}

		if((flags & 8) == 8)
		{
			data.bAllowOutCall = true;
		}

		if((flags & 1) == 1)
		{
			data.bAllowSms = true;
		}
		return data;
	}

	/**
	 * Loads the rules list.
	 */
	@SuppressWarnings("unchecked")
	private boolean loadRules(final List list)
	{
		// False for a missing, unreadable or empty file, which makes loadSelection fall back
		// to reading the cache buffer.
		boolean ok = false;
		try {

			// load list
			final List rules = readFromFile( "RulesList.lst" );

			if ( rules != null && !rules.isEmpty() )
			{

				// create items
				AntispamRulesListBase rule = null;
				for ( Iterator iter = rules.iterator(); iter.hasNext(); ) {
					rule = (AntispamRulesListBase)iter.next();
					list.add( createItem( rule ) );
					rule = null;
				}

				// done
				ok = true;
				
			} else {
				
				// nothing to add
				ok = false;
				
			}

		} catch ( Exception e ) {
			if ( LogFile.loggingEnabled ) e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Writes the values of a rule to the output.
	 */
	private boolean writeValues(final List listContainer)
	{
		boolean success = false;
		try
		{
			// An empty list is written as a list of no values, so the file never starts with a flag
			// byte that readFromFile's parse would take for a record type.
			if(listContainer.size() == 0)
			{
				this.output.write(112);
				this.output.write((byte) 0);
			}
			else
			{
				// Only the first entry's key decides the form. -120 writes that one string; any
				// other key writes every key as a two-byte value.
				if(((Integer) ((Pair) listContainer.get(0)).first)
						.intValue() == -120)
				{
					//a string
					this.output.write(111);
					this.output.write((byte) 0x01);
					final byte[] bytes = ((String) ((Pair) listContainer.get(0)).second).getBytes();
					final short len = (short) bytes.length;
					this.output.write(shortToBytes(len));
					this.output.write(bytes);
				}
				else
				{
					this.output.write(112);
					// The count is written as a single byte.
					this.output.write((byte) listContainer.size());
					for(final Iterator iter = listContainer.iterator(); iter.hasNext();)
					{
						this.output.write(shortToBytes(((Integer) ((Pair) iter.next()).first).shortValue()));
					}
				}
			}
			success = true;
		}
		catch(final Exception e)
		{
			success = false;
		}
		return success;
	}

	/**
	 * Replaces the stored rules with the given ones.
	 */
	public void setRules(final List newRules)
	{
		// Null leaves the rules unchanged. Entries are copied, so later changes to newRules do not
		// affect this list.
		if(newRules != null)
		{
			this.rules.clear();
			for(int i = 0; i < newRules.size(); i++)
			{
				this.rules.add(newRules.get(i));
			}
		}
	}

	/**
	 * Replaces the stored rules with the given ones and writes them to the rules file.
	 */
	public boolean save(final List newRules)
	{
		setRules(newRules);
		return saveSelection();
	}

	/* ###################
	 * INTERFACE METHODS
	 * ##################*/

	@Override
	public boolean saveSelection()
	{
		boolean success = false;
		try
		{
			// Replaces the file's contents. Per rule it writes values, flag byte, then contact,
			// and stops at the first failure. With no rules it returns false.
			this.output = this.context2.openFileOutput("RulesList.lst",
					Context.MODE_PRIVATE);
			for(int i = 0; i < this.rules.size(); i++)
			{
				if(writeValues(((AntispamRule) this.rules.get(i)).getSelectedItems())
						&& writeItem(((AntispamRule) this.rules.get(i))))
				{
					success = saveContact(((AntispamRule) this.rules.get(i)).getContact());
					if(!success)
					{
						break;
					}
					continue;
				}
				success = false;
				break;
			}
			try
			{
				this.output.close();
			}
			catch(final IOException e)
			{
				if(LogFile.loggingEnabled)
				{
					e.printStackTrace();
				}
			}
		}
		catch(final FileNotFoundException e)
		{
			if(LogFile.loggingEnabled)
			{
				e.printStackTrace();
			}
		}
		return success;
	}

	@Override
	public boolean loadSelection(final boolean keepItems)
	{
		boolean loadingResult = false;
		// Runs only when load() succeeds, and release() then always follows.
		if(load())
		{
			int startIndex = 0;
			final List listRules = new ArrayList();
			loadingResult = loadRules(listRules);
			if(!loadingResult)
			{
				// Cache layout per rule: values, flag byte, contact entry. readEntry's first value
				// plus one is where the next rule starts.
				while(startIndex != -1
						&& startIndex < this.buffer.length)
				{
					final List listContainer = new ArrayList();
					final int indValues = readValuesAt(startIndex, listContainer);
					if(indValues == -1)
					{
						loadingResult = loadingResult || false;
						break;
					}
					final AntispamRulesListData rule = new AntispamRulesListData();
					final int pos = readFlagsAt(indValues, rule);
					final Pair records = readEntry(pos);
					final int index = ((Integer) records.first).intValue();
					if(records.second != null)
					{
						listRules.add(new AntispamRule((Contact) records.second,
								(ArrayList) listContainer, rule));
						loadingResult = loadingResult || true;
						startIndex = index + 1;
						continue;
					}
					loadingResult = loadingResult || false;
					break;
				}
			}

			// With keepItems the stored rules are replaced; otherwise the loaded rules are
			// appended after them.
			if(keepItems && loadingResult)
			{
				this.rules.clear();
				this.rules.addAll(listRules);
			}
			else if(loadingResult)
			{
				this.rules.addAll(listRules);
			}
			release();
		}
		return loadingResult;
	}

	@Override
	public List getSelectedItems()
	{
		// Sorts the stored list in place and returns that same list, not a copy.
		Collections.sort(this.rules, new AntispamRulesComparator(this));
		return this.rules;
	}

	@Override
	public void clearSelection()
	{
		this.rules.clear();
	}

}
