/*
 * A BaseCommand subclass that adds no members.
 */
package com.quanorix.emswbe.antitheft.sms;

public class RemoteCommand extends BaseCommand {
}
