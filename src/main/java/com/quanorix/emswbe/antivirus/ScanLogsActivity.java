/*
 * Shows two tabbed lists: numbered scan logs and the threats read from the on-access threat log.
 * onCreate builds the tabs and binds one adapter to each list. onStart refills both lists through
 * LoadLogs each time the activity becomes visible. Tapping a scan log passes its number to
 * LogDetailActivity. Any exception while the screen is built is only logged, so the later calls
 * depend on onCreate having finished.
 */
package com.quanorix.emswbe.antivirus;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.quanorix.emswbe.R;
import com.quanorix.emswbe.library.ProductInfo;
import com.quanorix.emswbe.library.ProtectionFlags;
import com.quanorix.emswbe.library.Tools;
import com.quanorix.emswbe.jniwrappers.ScanLogEntry;
import com.quanorix.emswbe.jniwrappers.ThreatLogEntry;

import java.sql.Date;

public class ScanLogsActivity extends TabActivity {

	TabHost myTabHost;
	ListView myScanLogsListView;
	ListView myOnAccessLogsListView;

	LogItemAdapter myLogItemAdapter;
	OaLogItemAdapter myOaLogItemAdapter;

	int iLastPos = -1;

	/**
	 * Rebuilds both lists from the native logs, so it needs the adapters that onCreate creates.
	 */
	private void LoadLogs() {
		myLogItemAdapter.clear();

		ScanLogEntry logEntry = ScanLogEntry.create();
		int iLastScanLog = logEntry.getLastScanId();

		ProtectionFlags.getInstance().sendLog(1, 268435456, 50331904, "ScanLogsActivity.LoadLogs().+=Starting");

		// Scan ids run from 1 to the last id. An id whose log cannot be opened is skipped, so gaps
		// in the numbering are allowed.
		for (int iIndex = 1; iIndex <= iLastScanLog; iIndex++) {
			if (logEntry.openChecked(iIndex)) {
				String sName = getString(R.string.Antivirus_Logs_Item_Name) + " " + iIndex;
				long lUtcStart = logEntry.getUtcStart();
				// getUtcStart is multiplied by 1000 because Date takes milliseconds; for example,
				// 1000 becomes 1000000 ms.
				java.sql.Date dateTime = new java.sql.Date(lUtcStart * 1000);
				myLogItemAdapter.add(new LogItem(sName, dateTime));
				// Each handle is closed before the next id is opened.
				logEntry.closeLogHandle();
			}
		}

		// The list is sorted once, after all entries have been added.
		myLogItemAdapter.sort(new ScanLogDateComparator(this)  );
		myOaLogItemAdapter.clear();

		ThreatLogEntry threatLogEntry = ThreatLogEntry.create();
		// If the threat log cannot be opened, the on-access list stays empty and no sort is done.
		if (threatLogEntry.openLog()) {
			// readNextThreat returns 0 while there is another entry; any other value ends the
			// loop.
			while (threatLogEntry.readNextThreat() == 0) {
				ProductInfo product = new ProductInfo(threatLogEntry);
				myOaLogItemAdapter.add(product);
			}
			// Puts the newest threats first, by ProductInfo timestamp.
			myOaLogItemAdapter.sort(new ReverseDateComparator(this));
		}

		myOaLogItemAdapter.notifyDataSetChanged();

		ProtectionFlags.getInstance().sendLog(1, 268435456, 50331904, "ScanLogsActivity.LoadLogs().+=OK");
	}


	private void addTab(int labelId, int tabContentId) {
		TabSpec spec = myTabHost.newTabSpec("tab" + labelId);
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		spec.setIndicator(tabIndicator);
		spec.setContent(tabContentId);
		myTabHost.addTab(spec);
	}


	private void setBackground() {
		BitmapDrawable bitmapDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.pattern_gray);
		bitmapDraw.setTileModeXY(android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);

		LinearLayout linLayout = (LinearLayout) findViewById(R.id.linearLayoutBackground);
		linLayout.setBackgroundDrawable(bitmapDraw);
	}

	/**
	 * Removes the localized item name from the label and trims it, which leaves the log number.
	 * For a label made of that name plus " 7", the extra SCANLOG_FILE is "7". A blank name does
	 * nothing.
	 */
	public void ShowLog(final int iPos) {
		LogItem item = (LogItem) myLogItemAdapter.getItem(iPos);
		
		String strName = item.name;
		if (Tools.isBlank(strName) == false) {
			
			strName = strName.replace(getString(R.string.Antivirus_Logs_Item_Name), "");
			strName=strName.trim();//trim leading and trailing spaces
			
			Intent intent = new Intent(this, LogDetailActivity.class);
			intent.putExtra("SCANLOG_FILE", strName);
			startActivity(intent);
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Failures below, including a missing list view, are caught and only logged, which leaves
		// the activity partly set up.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antivirus_scanlogs_layout);

			myTabHost = getTabHost();
			addTab(R.string.Antivirus_Logs_ScanTab, R.id.scanLogsLayout);
			addTab(R.string.Antivirus_Logs_OnAccessTab, R.id.onAccessLogsLayout);
			myTabHost.setCurrentTab(0);

			myScanLogsListView = (ListView) findViewById(R.id.logsScanListView);
			if (myScanLogsListView == null) {
				throw (new Exception("Invalid or wrong layout, cant find logsScanListView"));
			}
			myOnAccessLogsListView = (ListView) findViewById(R.id.logsOnAccessListView);
			if (myOnAccessLogsListView == null) {
				throw (new Exception("Invalid or wrong layout, cant find logsOnAccessListView"));
			}

			myLogItemAdapter = new LogItemAdapter(this, R.layout.listview_log_item);
			myScanLogsListView.setAdapter(myLogItemAdapter);

			myOaLogItemAdapter = new OaLogItemAdapter(this, R.layout.listview_oalog_item);
			myOnAccessLogsListView.setAdapter(myOaLogItemAdapter);

			setBackground();
			// Only the scan list responds to taps; on-access entries open no detail screen.
			myScanLogsListView.setOnItemClickListener(new ScanLogsItemClickListener(this));
		}
		catch (Exception ex) {
			Log.e("Ems", "-ScanLogsActivity onCreate catch");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.antivirus_logs_menu, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item closes the activity.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// iLastPos survives recreation through the instance-state bundle.
		iLastPos = state.getInt("iLastPos");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("iLastPos", iLastPos);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs are reloaded on every start, so returning from LogDetailActivity shows the current
		// entries.
		LoadLogs();
	}

}
