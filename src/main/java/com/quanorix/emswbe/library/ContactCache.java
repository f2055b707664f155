package com.quanorix.emswbe.library;

import android.content.Context;
import android.net.Uri;

import com.quanorix.emswbe.library.Contact.Address;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for caches of contact records stored in a file
 */
public abstract class ContactCache {

	final Context context;
	protected FileInputStream input;
	protected FileOutputStream output;
	protected byte[] buffer;
	protected final String fileName;
	protected final String storageKey;

	protected ContactCache(String storageKey, String fileName, Context context) {
		this.storageKey = storageKey;
		this.fileName = fileName;
		this.context = context;
	}

	/**
	 * Parse record from cache
	 * 
	 * @param offsetToRecord
	 *            Offset to check
	 * @return Pair of next offset and contact
	 */
	private Pair parseEntry(int offsetToRecord) {
		if (buffer[offsetToRecord] == 0) {
			// Perform reading the lookup contact as current contact record does
			// not
			// contain full structure

			return parseLookupContact(offsetToRecord + 1);
		}
		if (buffer[offsetToRecord] == 1) {
			return parseFullContact(offsetToRecord + 1);
		}
		return new Pair(-1, null);
	}

	/**
	 * Write the lookup key to output stream with type and length prefixes, type
	 * = 1 byte, length = 2 bytes (short)
	 * 
	 * @param contact
	 *            Contact data
	 * @return boolean result True on success
	 */
	private boolean writeLookupKey(Contact contact) {
		boolean result = false;
		try {
			// get lookup key as string and convert it to bytes
			output.write(0);
			byte[] bytes = contact.getLookUpKey().toString().getBytes();
			short size = (short) bytes.length;
			output.write(shortToBytes(size));
			output.write(bytes);

			// Add delimiter to the end of the contact record
			output.write(127);
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Reads a single Contact information from input starting at offset and
	 * stores it internally in the cache.
	 * 
	 * @param offsetToRecord
	 *            Offset
	 * @return Pair int
	 */
	private Pair parseFullContact(int offsetToRecord) {
		if (offsetToRecord < 0 || offsetToRecord >= buffer.length) {
			return new Pair(-1, null);
		}
		// Create a temporary buffer to store contact numbers and extract other
		// required contact parts
		short size = readShort(buffer, offsetToRecord);
		String name = new String(buffer, offsetToRecord + 2, size);
		List<String> numbers = new ArrayList<String>();
		List<String> emails = new ArrayList<String>();
		List<Address> usrAddresses = new ArrayList<Address>();
		int offset = offsetToRecord + 2 + size;
		Address addresses = null;
		String tmpString;
		while (offset < buffer.length && buffer[offset] != 0x7F) {
			size = readShort(buffer, offset + 1);
			tmpString = new String(buffer, offset + 3, size);
			if (buffer[offset] == 2) {
				// add number to string list
				numbers.add(tmpString);
			} else if (buffer[offset] == 3) {
				// add email to string list
				emails.add(tmpString);
			} else if (buffer[offset] == 4) {
				// use offset to modify new address instance
				if (addresses != null) {
					usrAddresses.add(addresses);
				}
				addresses = new Address();
				addresses.setPobox(tmpString);
			} else if (buffer[offset] == 6) {
				// use offset to modify new address instance
				if (addresses == null) {
					addresses = new Address();
				}
				addresses.setCity(tmpString);
			} else if (buffer[offset] == 9) {
				// use offset to modify new address instance
				if (addresses == null) {
					addresses = new Address();
				}
				addresses.setCountry(tmpString);
			} else if (buffer[offset] == 8) {
				// use offset to modify new address instance
				if (addresses == null) {
					addresses = new Address();
				}
				addresses.setPostCode(tmpString);
			} else if (buffer[offset] == 7) {
				// use offset to modify new address instance
				if (addresses == null) {
					addresses = new Address();
				}
				addresses.setRegion(tmpString);
			} else if (buffer[offset] == 5) {
				// use offset to modify new address instance
				if (addresses == null) {
					addresses = new Address();
				}
				addresses.setStreet(tmpString);
			}
			offset += size + 3;
		}
		if (addresses != null) {
			usrAddresses.add(addresses);
		}

		String[] numbersArray = numbers.size() == 0 ? null : numbers.toArray(new String[numbers.size()]);
		String[] emailsArray = emails.size() == 0 ? null : emails.toArray(new String[emails.size()]);
		Address[] addressesArray = usrAddresses.size() == 0 ? null : usrAddresses.toArray(new Address[usrAddresses
				.size()]);
		Contact contact = Contact.createFrom(name, numbersArray, emailsArray, addressesArray);
		return new Pair(offset, contact);
	}

	/**
	 * Write the full contact information to output stream with its internal
	 * structure
	 * 
	 * @param contact
	 *            Contact data
	 * @return boolean true if writing successful
	 */
	private boolean writeFullContact(Contact contact) {
		boolean result = false;
		try {
			byte[] bytes;

			// Mark that the full contact contains the full structure of data
			output.write(1);
			bytes = contact.getDisplayName(context).getBytes();
			output.write(shortToBytes((short) bytes.length));
			output.write(bytes);

			List<String> numbers = contact.getPhones(context);
			if (numbers != null) {
				for (int num = 0; num < numbers.size(); num++) {
					bytes = numbers.get(num).getBytes();
					output.write(2);
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);
				}
			}

			List<String> emails = contact.getEmails(context);
			if (emails != null) {
				for (int email = 0; email < emails.size(); email++) {
					bytes = emails.get(email).getBytes();
					output.write(3);
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);
				}

			}
			List<Address> addresses = contact.getAddresses(context);
			if (addresses != null) {
				for (int address = 0; address < addresses.size(); address++) {
					// Add a pobox bytes to the buffer
					output.write(4);
					bytes = addresses.get(address).getPobox().getBytes();
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);

					// Add a street bytes to the buffer
					output.write(5);
					bytes = addresses.get(address).getStreet().getBytes();
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);

					// Add a city bytes to the buffer
					output.write(6);
					bytes = addresses.get(address).getCity().getBytes();
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);

					// Add a region bytes to the buffer
					output.write(7);
					bytes = addresses.get(address).getRegion().getBytes();
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);

					// Add a postcode bytes to the buffer
					output.write(8);
					bytes = addresses.get(address).getPostCode().getBytes();
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);

					// Add a country bytes to the buffer
					output.write(9);
					bytes = addresses.get(address).getCountry().getBytes();
					output.write(shortToBytes((short) bytes.length));
					output.write(bytes);
				}
			}

			// Add delimiter to the end of the contact record
			output.write(127);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads a Contact looked up by a Lookup Key from input starting at offset
	 * and stores it internally in the cache.
	 * 
	 * @param offset
	 *            Contact's lookup Uri contained as a String in the cache.
	 * @return Pair Int
	 */
	private Pair parseLookupContact(int offset) {
		if (offset < 0 || offset >= buffer.length) {
			return new Pair(-1, null);
		}
		short size = readShort(buffer, offset);
		Contact contact = Contact.createFrom(context, Uri.parse(new String(buffer, offset + 2, size)));
		if (contact != null) {
			return new Pair(offset + 2 + size, contact);
		}
		return new Pair(-1, null);
	}

	/**
	 * Read entry
	 * 
	 * @param currentOffset
	 *            Current offset
	 * @return Pair Int
	 */
	public Pair readEntry(int currentOffset) {
		try {
			if (currentOffset == -1) {
				return new Pair(-1, null);
			}
			if (buffer == null) {
				return new Pair(-1, null);
			}

			return parseEntry(currentOffset);
		} catch (Exception e) {
		}
		return new Pair(-1, null);
	}

	/**
	 * Read short from byte buffer.
	 * 
	 * @param buffer
	 *            Buffer of bytes
	 * @param offset
	 *            offset in the buffer
	 * @return The requested short
	 */
	protected short readShort(byte[] buffer, int offset) {
		ByteBuffer b = ByteBuffer.allocate(2);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.put(buffer, offset, 2);
		return b.getShort(0);
	}

	/**
	 * Save contact details
	 * 
	 * @param contact
	 *            Contact to save
	 * @return result true if contact was saved successfully
	 */
	public boolean saveContact(Contact contact) {

		if (contact == null) {
			return false;
		} else if (contact.getLookUpKey() != null) {
			return writeLookupKey(contact);
		} else {
			return writeFullContact(contact);
		}
	}

	/**
	 * Converts a short to a pair of bytes.
	 * 
	 * @param value
	 *            The short to convert.
	 * @return bytes representing the value
	 */
	protected byte[] shortToBytes(short value) {
		byte[] buffer = new byte[2];
		buffer[0] = (byte) (value & 0xff);
		buffer[1] = (byte) ((value >> 8) & 0xff);
		return buffer;
	}

	/**
	 * Load data from the cache file
	 * 
	 * @return true if file has been loaded successful
	 */
	public boolean load() {
		boolean result = false;
		try {

			// Load the file into the buffer
			input = context.openFileInput(fileName);
			int size = (int) input.getChannel().size();
			if (size == 0) {
				input.close();
				return result;
			}

			buffer = new byte[size];
			int read = input.read(buffer, 0, size);
			input.close();
			if (read == size) {
				result = true;
			}
		} catch (Exception e) {
			try {
				if (input != null)
					input.close();
			} catch (Exception e1) {
			}
		}

		return result;
	}

	/** Release every resources */
	public void release() {
		// Remove all data from the buffer
		buffer = null;
		System.gc();
	}
}
