/*
 * Displays a remote-admin notification whose title, message and level arrive as string extras. The
 * extras are read at creation and again when a new intent reaches the running activity. The title
 * is rendered as HTML so the level can colour it; the message is shown as plain text.
 */
package com.quanorix.emswbe.ra.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.logging.Logger;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.library.gui.AutoResizeTextView;

public class RemoteAdminNotifyDialog extends Activity {
	public static void debug(int loggingLevel, Object... message) {
		Logger.log(loggingLevel, RemoteAdminNotifyDialog.class, message);
	}

	/**
	 * Keys of the extras; RA_LEVEL carries the level as a decimal string, not as an int extra.
	 */
	public final static String RA_MESSAGE = "RA_MESSAGE";
	public final static String RA_TITLE = "RA_TITLE";
	public final static String RA_LEVEL = "RA_LEVEL";
	String m_message;
	String m_title;
	int m_level;
	TextView m_textMessage;
	TextView m_textTitle;
	Button buttonDone;
	
	
	/**
	 * Needs the text views to be bound already, so onCreate calls it only after findViewById.
	 */
	private void processingIntent(Intent intent) {
		if (intent != null) {
			m_title = intent.getStringExtra(RA_TITLE);
			m_message = intent.getStringExtra(RA_MESSAGE);
			// Line-break conversion and colouring happen only when both title and message are
			// non-blank; otherwise the extras are shown as they arrived.
			if (!Tools.isBlank(m_title) && !Tools.isBlank(m_message)) {
				// Turns the escaped CR LF character-reference pair into a real newline.
				m_title = m_title.replaceAll("&#x000D;&#x000A;", "\n");
				m_message = m_message.replaceAll("&#x000D;&#x000A;", "\n");

				String levelText = intent.getStringExtra(RA_LEVEL);
				if (!Tools.isBlank(levelText)) {
					// Integer.parseInt throws NumberFormatException for non-numeric text, and
					// nothing here catches it.
					m_level = Integer.parseInt(levelText);
				}
				else {
					m_level = 0x10000000; // default level when none is given
				}
				// the title colour depends on the message level
				switch (m_level) {
				case 1073741824:
					m_title = "<font color=#f7a131>" + m_title + "</font>";
					break;
					
				case -2147483648:
					m_title = "<font color=#de0000>" + m_title + "</font>";
					break;
				}
			}
			m_textTitle.setText(Html.fromHtml(m_title));
			m_textMessage.setText(m_message);
		}
	}

	
	private void setMenuHeader(int resource) {
		AutoResizeTextView menutextHeader = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader);
		if (menutextHeader != null) {
			menutextHeader.setText(getResources().getString(resource));
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		debug(1, "onCreate");
		setContentView(R.layout.remote_admin_dialog);
		setMenuHeader(R.string.ra_notify_header);
		
		m_textTitle = (TextView)findViewById(R.id.textTitle);
		m_textMessage = (TextView)findViewById(R.id.textMessage);
		buttonDone = (Button)findViewById(R.id.ButtonDone);
		buttonDone.setOnClickListener(new FinishNotifyDialogListener(this));
		
		processingIntent(getIntent());
		debug(32, "onCreate");
	}

	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processingIntent(intent);
	}
}
