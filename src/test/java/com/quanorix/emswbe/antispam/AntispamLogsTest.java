package com.quanorix.emswbe.antispam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.jniwrappers.CallLogEntry;
import com.quanorix.emswbe.library.AntispamLogValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logs list blocked messages and calls newest first; a message opens in its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class AntispamLogsTest extends AntispamTestBase {

	static void call(String number, int blocked) {
		CallLogEntry c = CallLogEntry.create();
		c.setBlocked(blocked);
		c.setCallType(CallLogEntry.CALL_TYPE_OUTGOING);
		c.setSender(number);
		c.addCall();
	}

	@Test
	public void listsNewestFirstAndShowsMessage() throws Exception {
		useRules();
		AntispamFilter.add2AntispamLog("5550801", "Win a prize", AntispamLogValues.LOGTYPE_MESSAGE, AntispamLogValues.BLOCKED);
		Thread.sleep(1100);
		call("5550802", CallLogEntry.BLOCKED_YES);
		call("5550803", CallLogEntry.BLOCKED_NO);
		AntispamLogsActivity a = Robolectric.buildActivity(AntispamLogsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.logsListView);
		AntispamLogEntry call = (AntispamLogEntry) list.getAdapter().getItem(0);
		AntispamLogEntry sms = (AntispamLogEntry) list.getAdapter().getItem(1);
		assertEquals(AntispamEventType.Out_Call + " " + a.getString(R.string.Antispam_STR_Phone) + " 5550802", call.getType() + " " + call.getPhone());
		assertEquals(AntispamEventType.In_SMS + " " + a.getString(R.string.Antispam_STR_Phone) + " 5550801", sms.getType() + " " + sms.getPhone());

		list.getOnItemClickListener().onItemClick(list, null, 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		AntispamLogDetailActivity d = Robolectric.buildActivity(AntispamLogDetailActivity.class, detail).setup().get();
		assertEquals("Win a prize", ((TextView) d.findViewById(R.id.textViewLogDetailMsg)).getText().toString());
		assertEquals(sms.getPhone(), ((TextView) d.findViewById(R.id.textViewLogDetailTitle)).getText().toString());
	}
}
