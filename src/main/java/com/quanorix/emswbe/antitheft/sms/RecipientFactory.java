package com.quanorix.emswbe.antitheft.sms;

import com.quanorix.emswbe.library.Contact;

/**
 * Creates new recipients.
 * 
 */
public abstract class RecipientFactory extends BaseCommand {

	/**
	 * Creates a Recipient and checks if all is in order
	 * 
	 * @param name
	 *            A name
	 * @param telno
	 *            A phone number
	 * @return the recipient, or {@code null} if at least one of the parameters
	 *         is invalid
	 */
	public static Recipient createRecipient( final String name, final String telno ) {
		// Returns null rather than throwing for a null or empty name or number; callers must check
		// the result.
		if( name == null || name.length() < 1 ) {
			return null;
		}
		if( telno == null || telno.length() < 1 ) {
			return null;
		}
		return new Recipient( Contact.createFrom( name, new String[] { telno }, null, null ), telno );
	}
}
