/*
 * Turns SMS text into a CommandType and gives subclasses helpers for texting recipients; an
 * optional parent allows chaining. parse needs a prefix, a command word and a third token. A reset
 * is accepted only from a sender whose number matches a stored recipient, while other commands
 * need the correct password. Every failed check gives Unknown.
 */
package com.quanorix.emswbe.antitheft.sms;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.quanorix.emswbe.antitheft.exceptions.UnknownCommandException;
import com.quanorix.emswbe.library.PasswordManager;
import com.quanorix.emswbe.library.ProtectionFlags;

import java.util.List;

public abstract class SmsCommandHandler {
    private final SmsCommandHandler parent;

    public SmsCommandHandler() {
        parent = null;
    }

    public SmsCommandHandler(SmsCommandHandler handler) {
        parent = handler;
    }

    /**
     * Splits on single spaces, so doubled spaces produce empty tokens that shift the positions.
     * Trace: "ESET lock s3" gives ["eset","lock","s3"], which is Lock if "s3" passes the password
     * check. "#rc# remote reset" gives ResetPwd if number matches a recipient.
     */
    public static CommandType parse(String message, String number, String smsBody , StringBuilder extraContent, Context context) {
        CommandType result = CommandType.Unknown;

        String[] commandAndArguments = message.trim().split(" ");
        //we need:
        // [0] - prefix (#RC# or ESET, any case)
        // [1] - command (any case)
        // [2] - password (case sensitive)
        if (commandAndArguments.length < 3) return result;
        // Prefix and command are lowercased; token [2], the password, keeps its case.
        commandAndArguments[0] = commandAndArguments[0].toLowerCase();
        commandAndArguments[1] = commandAndArguments[1].toLowerCase();
        if (commandAndArguments[0].equals("#RC#".toLowerCase()) || commandAndArguments[0].equals("eset".toLowerCase())) {
            if (commandAndArguments[1].equals("PL".toLowerCase()) || commandAndArguments[1].equals("find".toLowerCase()))
                result = CommandType.Location;
            else if (commandAndArguments[1].equals("LP".toLowerCase()) || commandAndArguments[1].equals("lock".toLowerCase()))
                result = CommandType.Lock;
            else if (commandAndArguments[1].equals("DS".toLowerCase()) || commandAndArguments[1].equals("wipe".toLowerCase()))
                result = CommandType.Wipe;
            else if (commandAndArguments[1].equals("remote".toLowerCase())) {
                //remote reset
                if(commandAndArguments[2].toLowerCase().equals(("reset").toLowerCase()))
                    result = CommandType.ResetPwd;
            }
            // Tokens from index 3 on are appended, each followed by a space. This happens before
            // the password check, so extraContent is filled even when the result ends as Unknown.
            if (commandAndArguments.length > 3 && extraContent != null)
                for (int i = 3; i < commandAndArguments.length; i++) {
                    extraContent.append(commandAndArguments[i]);
                    extraContent.append(" ");
                }
            //password or sender check
            try{
                // For a reset, token [2] is the word reset, so the sender's number is checked in
                // place of a password.
                if (result == CommandType.ResetPwd) {
                    if (!containsNumber(RecipientStore.getInstance(context).getSelectedItems(), number, context))
                       result = CommandType.Unknown;
                }
                else if(!PasswordManager.getInstance().checkPassword(commandAndArguments[2]))
                    result = CommandType.Unknown;
            }catch(Exception e){
                ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                        "SMSCommandHandler.parse().catch+="+e.getMessage());
                ProtectionFlags.getInstance().sendLog(4, -1073741824, 50332928,
                        "SMSCommandHandler.parse().printStackTrace+="+ProtectionFlags.stackTraceToString(e.getStackTrace()));
                e.printStackTrace();
                result = CommandType.Unknown;
            }
        }
        return result;
    }

    /**
     * Compares each number of every recipient that has entries against phoneNumber using
     * PhoneNumberUtils.compare, returning true on the first match.
     */
    private static boolean containsNumber(List recipients, String phoneNumber, Context context){
        boolean result = false;
        if(!recipients.isEmpty())
            for(int i = 0; i < recipients.size(); i++){
                if(!((Recipient)recipients.get(i)).getEntries().isEmpty())
                    for(int j = 0; j < ((Recipient)recipients.get(i)).getNumbers(context, true).size(); j++)
                        if(PhoneNumberUtils.compare((String)((Recipient)recipients.get(i)).getNumbers(context, true).get(j), phoneNumber))
                            return true;
            }
        return result;
    }

    /**
     * Null when the no-argument constructor was used.
     */
    protected SmsCommandHandler getParent() {
        return parent;
    }

    public abstract void handle(CommandType commandType, String smsSender, String phoneNumber, String commandString) throws UnknownCommandException;

    // sends text to every number of the recipient
    protected void forwardToRecipients(String text, Recipient r, Context context) {
        // Sends nothing for a null recipient or one with no numbers. The number list is resolved
        // again on each loop pass.
        if (r == null || r.getNumbers(context, true).isEmpty()) return;
        for (int i = 0; i < r.getNumbers(context,true).size(); i++)
            SmsSender.getInstance(context).sendText((String)r.getNumbers(context, true).get(i), text);
    }

    // builds the message from header and text and sends it to every number of the recipient
    protected void forwardToRecipientsWith(String header, String message, Recipient r, Context context) {
        // Builds the message with SmsSender.buildMessage separately for each number.
        if (r == null || r.getNumbers(context, true).isEmpty()) return;
        for (int i = 0; i < r.getNumbers(context,true).size(); i++)
            SmsSender.getInstance(context).sendMessage((String)r.getNumbers(context, true).get(i), SmsSender.buildMessage(context, header, message));
    }

}
