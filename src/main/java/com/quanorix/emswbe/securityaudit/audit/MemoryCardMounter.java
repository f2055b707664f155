/*
 * Runnable that switches off USB mass storage through the mount service held by a
 * MemoryCardAuditItem and reports each outcome as a FixStatus ordinal in a Handler message. When a
 * handler is set, a missing service posts NotFixable, and a service with mass storage on is
 * disabled and posts Fixed. A RemoteException is only logged. Fixed is also posted after the try
 * block whenever a handler is set, so a listener may get two messages in one run.
 */
package com.quanorix.emswbe.securityaudit.audit;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.quanorix.emswbe.library.ProtectionFlags;

class MemoryCardMounter implements Runnable {

	final MemoryCardAuditItem cardAudit;
	private Handler handler;

	MemoryCardMounter(MemoryCardAuditItem cardAudit) {
		this.cardAudit = cardAudit;
	}

	@Override
	public void run() {

		try {
			if (this.cardAudit.mountService == null && this.handler != null) {
				this.handler.sendMessage(Message.obtain(null,
						FixStatus.NotFixable.ordinal()));
			}

			if (this.cardAudit.mountService != null
					&& this.cardAudit.mountService.isUsbMassStorageEnabled()) {
				this.cardAudit.mountService.setUsbMassStorageEnabled(false);
				if (this.handler != null) {
					this.handler.sendMessage(Message.obtain(null,
							FixStatus.Fixed.ordinal()));
				}
			}
		} catch (RemoteException e) {
			ProtectionFlags.getInstance().sendLog(8, 0xC0000000, 0x03000502,
					"MemoryCardAudit.MemoryCardMounter.run().catch+="
							+ e.getMessage());
			ProtectionFlags.getInstance().sendLog(
					8,
					0xC0000000,
					0x03000502,
					"MemoryCardAudit.MemoryCardMounter.run().printStackTrace+="
							+ ProtectionFlags.stackTraceToString(e
									.getStackTrace()));
			e.printStackTrace();
		}

		if (this.handler != null) {
			this.handler.sendMessage(Message.obtain(null,
					FixStatus.Fixed.ordinal()));
		}
	}

}
