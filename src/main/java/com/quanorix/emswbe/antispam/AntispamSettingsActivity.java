/*
 * Settings screen for call and message blocking. onStart loads the CLIR flag and two groups of
 * four allow/block flags from Preferences into lists of Pair(0 or 1, label), feeds them to two
 * multi-selection spinners, and registers listeners that edit the same lists and labels in place.
 * Done or the back key writes the flags back, broadcasts an update intent and closes the screen.
 * Cancel closes without saving.
 */
package com.quanorix.emswbe.antispam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emswbe.EmsApplication;
import com.quanorix.emswbe.LogFile;
import com.quanorix.emswbe.R;
import com.quanorix.emswbe.antivirus.ExtensionItemAdapter;
import com.quanorix.emswbe.library.Pair;
import com.quanorix.emswbe.library.gui.RightCheckBox;
import com.quanorix.emswbe.library.gui.RightSpinnerMulti;
import com.quanorix.emswbe.settings.Preferences;

import java.util.ArrayList;
import java.util.List;

public class AntispamSettingsActivity extends Activity
{
    /**
     * Filled by setText; the result is only the state word in its color, e.g. BLOCK in red.
     */
    private static final String TEXT_MASK = "<FONT COLOR=\"[COLOR]\">[STATE]</FONT>";
    private static final String NAME_MASK = "[TEXT]";
    private static final String COLOR_MASK = "[COLOR]";
    private static final String STATE_MASK = "[STATE]";
    /**
     * Stored in each Pair's first as the flag value, and also used as setName codes 0 and 1.
     */
    private static final int TRUE_VALUE = 1;
    private static final int FALSE_VALUE = 0;
    
    RightCheckBox chboxBlockCLIR;
    ListView myExtensionsListView;
    ExtensionItemAdapter myExtensionItemAdapter;
    RightSpinnerMulti myKnownOptions;
    RightSpinnerMulti myUnknownOptions;
    /**
     * Labels in list order: 0 SMS, 1 MMS, 2 incoming calls, 3 outgoing calls.
     */
    TextView[] myKnownSelections;
    TextView[] myUnknownSelections;
    /**
     * Four Pair(Integer 0 or 1, label) entries in the label order; the change listeners find
     * entries by label, so the four labels must differ.
     */
    List myKnownSelected;
    List myUnknownSelected;
	Preferences mySettings;
    

    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	try
		{
		    super.onCreate(savedInstanceState);
			requestWindowFeature( Window.FEATURE_NO_TITLE ); 
		    setContentView(R.layout.antispam_settings_layout);
        				
		    mySettings = ((EmsApplication)getApplication()).getSettings();
		    		    
		    chboxBlockCLIR = (RightCheckBox) findViewById(R.id.checkBlockCLIR);
		    
		    myKnownOptions = (RightSpinnerMulti) findViewById(R.id.spinnerKnownContacts);
		    myUnknownOptions = (RightSpinnerMulti) findViewById(R.id.spinnerUnknownContacts);		    	    
		    
		    myKnownSelections = new TextView[4];
		    myKnownSelections[0] = (TextView) findViewById(R.id.textViewKnown0);
		    myKnownSelections[1] = (TextView) findViewById(R.id.textViewKnown1);
		    myKnownSelections[2] = (TextView) findViewById(R.id.textViewKnown2);
		    myKnownSelections[3] = (TextView) findViewById(R.id.textViewKnown3);
		    
		    myUnknownSelections = new TextView[4];
		    myUnknownSelections[0] = (TextView) findViewById(R.id.textViewUnknown0);
		    myUnknownSelections[1] = (TextView) findViewById(R.id.textViewUnknown1);
		    myUnknownSelections[2] = (TextView) findViewById(R.id.textViewUnknown2);
		    myUnknownSelections[3] = (TextView) findViewById(R.id.textViewUnknown3);
		    		                
		}
		catch (Exception ex) 
		{
			// Setup failures are logged only when LogFile.loggingEnabled is set; otherwise they
			// pass silently.
			if (LogFile.loggingEnabled) Log.e("Ems", "-AntispamSettingsActivity onCreate catch");
		}        		        		        
	}

	@Override
	public void onStart()
	{
	    super.onStart();
	    
	    // Must run before the spinners are fed, since it creates the lists. Because onStart runs
	    // on every return to the screen, unsaved choices are replaced by the stored flags.
	    LoadSettings();
	    
	    //Allow/Block Known
	    myKnownOptions.setData(myKnownSelected);	    
	    myKnownOptions.setSelectedItems(filterSelected(myKnownSelected));		    		    
	    
	    //Allow/Block Unknowns	    
	    myUnknownOptions.setData(myUnknownSelected);	    
	    myUnknownOptions.setSelectedItems(filterSelected(myUnknownSelected));
	    
	    // New listener objects are registered on each onStart; they read the activity's lists and
	    // labels through its fields.
	    myKnownOptions.SetOnInitBeforeStartListener(new AntispamKnownInitListener(this));
	    myKnownOptions.setOnMultipleSelectionChanged(new AntispamKnownChangeListener(this));

	    myUnknownOptions.SetOnInitBeforeStartListener(new AntispamUnknownInitListener(this));
	    myUnknownOptions.setOnMultipleSelectionChanged(new AntispamUnknownChangeListener(this));
	}
	
    private void getBack()
    {
    	finish();
    }
    
    private void saveAndGetBack()
    {
        // Flags are written before the broadcast, so receivers see the new values; a failed
        // broadcast is only logged and the screen still closes.
        SaveSettings();
        Intent iii = new Intent("BROADCAST_ANTISPAM_UPDATE_SETTINGS");
        try {
            sendBroadcast(iii);
        } catch(Exception eee){
            Log.e("Ems", "-AntispamSettingsActivity saveAndGetBack catch");
        }
    	finish();
    }
    
    private void SaveSettings()
	{
    	// Block Phone using Caller ID Restriction
    	mySettings.setBoolean("60000", chboxBlockCLIR.isChecked());

    	// Reads indices 0 to 3, so a nonempty list must hold four entries, as LoadSettings builds
    	// them.
    	if (myKnownSelected != null && !myKnownSelected.isEmpty()) {
	    	mySettings.setBoolean("60002", toBool((Integer)((Pair)myKnownSelected.get(0)).first));
	    	mySettings.setBoolean("60003", toBool((Integer)((Pair)myKnownSelected.get(1)).first));
	    	mySettings.setBoolean("60004", toBool((Integer)((Pair)myKnownSelected.get(2)).first));
	    	mySettings.setBoolean("60005", toBool((Integer)((Pair)myKnownSelected.get(3)).first));
    	}
    	if (myUnknownSelected != null && !myUnknownSelected.isEmpty()) {
	    	mySettings.setBoolean("60006", toBool((Integer)((Pair)myUnknownSelected.get(0)).first));
	    	mySettings.setBoolean("60007", toBool((Integer)((Pair)myUnknownSelected.get(1)).first));
	    	mySettings.setBoolean("60008", toBool((Integer)((Pair)myUnknownSelected.get(2)).first));
	    	mySettings.setBoolean("60009", toBool((Integer)((Pair)myUnknownSelected.get(3)).first));
    	}
	}
	
	private void LoadSettings()
	{
	    myKnownSelected = new ArrayList();
	    myUnknownSelected = new ArrayList();

	    // Keys 60002 to 60005 are the known group and 60006 to 60009 the unknown group, each in
	    // SMS, MMS, incoming, outgoing order.
	    chboxBlockCLIR.setChecked( mySettings.getFlag("60000"));
	    
	    myKnownSelections[0].setText(setText(mySettings.getFlag("60002"), "60002"));
	    myKnownSelected.add(new Pair(toInt(mySettings.getFlag("60002")), setName("60002")));
	    myKnownSelections[1].setText(setText(mySettings.getFlag("60003"), "60003"));
	    myKnownSelected.add(new Pair(toInt(mySettings.getFlag("60003")), setName("60003")));
	    myKnownSelections[2].setText(setText(mySettings.getFlag("60004"), "60004"));
	    myKnownSelected.add(new Pair(toInt(mySettings.getFlag("60004")), setName("60004")));
	    myKnownSelections[3].setText(setText(mySettings.getFlag("60005"), "60005"));
	    myKnownSelected.add(new Pair(toInt(mySettings.getFlag("60005")), setName("60005")));
	    
	    myUnknownSelections[0].setText(setText(mySettings.getFlag("60006"), "60006"));
	    myUnknownSelected.add(new Pair(toInt(mySettings.getFlag("60006")), setName("60006")));
	    myUnknownSelections[1].setText(setText(mySettings.getFlag("60007"), "60007"));
	    myUnknownSelected.add(new Pair(toInt(mySettings.getFlag("60007")), setName("60007")));
	    myUnknownSelections[2].setText(setText(mySettings.getFlag("60008"), "60008"));
	    myUnknownSelected.add(new Pair(toInt(mySettings.getFlag("60008")), setName("60008")));
	    myUnknownSelections[3].setText(setText(mySettings.getFlag("60009"), "60009"));
	    myUnknownSelected.add(new Pair(toInt(mySettings.getFlag("60009")), setName("60009")));	    
	}
	
	/**
	 * Returns the positions of the entries whose first is 1, meaning BLOCK. A null list gives an empty list.
	 */
	protected List filterSelected (List list)
	{
		List new_list = new ArrayList();

		if (list != null)
			for(Object item : list) {
				// The first is unboxed, so a null first would throw. For example firsts [0,1,0,1]
				// give positions [1,3].
				if ((Integer) ((Pair) item).first == 1)
					new_list.add(list.indexOf(item));
			}	
		return new_list;
	}
	
	protected void resetFields(List list, TextView[] array)
	{
		// Clears every flag to 0 and sets every label to ALLOW, the state that each change
		// listener then overwrites for the selected entries.
		for(Object item : list)
			((Pair)item).first = 0;

	    for (int ii = 0; ii < array.length; ii++) {
	    	array[ii].setText(setText(false, FALSE_VALUE));
	    }
	}	
	
	/**
	 * Builds the label HTML from the mask; Html.fromHtml turns the FONT color into styling.
	 */
	private Spanned setText (boolean status, int type)
	{								
		String html_text = TEXT_MASK;
		html_text = html_text.replace(NAME_MASK, setName(type));
		html_text = html_text.replace(COLOR_MASK, setColor(status));
		html_text = html_text.replace(STATE_MASK, setState(status));
		
		return Html.fromHtml(html_text);
	}
	
	Spanned setText (boolean status, String type)
	{								
		String html_text = TEXT_MASK;
		html_text = html_text.replace(NAME_MASK, setName(type));
		html_text = html_text.replace(COLOR_MASK, setColor(status));
		html_text = html_text.replace(STATE_MASK, setState(status));
		
		return Html.fromHtml(html_text);
	}
	
	/**
	 * Maps codes 0 to 3 to the SMS, MMS, incoming-call and outgoing-call labels; any other code
	 * gives an empty string.
	 */
	private String setName (int inValue)
	{	
		String str_name = "";		
		
		switch (inValue) {
		  case FALSE_VALUE:
			  str_name = getString(R.string.Antispam_CheckBox_BlockSMS); //SMS
		    break;

		  case TRUE_VALUE:
			  str_name = getString(R.string.Antispam_CheckBox_BlockMMS); //MMS
			break;
			
		  case 2:
			  str_name = getString(R.string.Antispam_CheckBox_BlockInCalls); //In Calls
				break;			
					
		  case 3:
			  str_name = getString(R.string.Antispam_CheckBox_BlockOutCalls); //Out Calls
				break;			
		}
				
		return str_name;
	}
	
	private String setName (String setting)
	{	
		String str_name = "";
		
		// Each label belongs to one key from each group; any other key gives an empty string.
		if ("60002".equals(setting) || "60006".equals(setting))
			str_name = getString(R.string.Antispam_CheckBox_BlockSMS); //SMS
		else
		if ("60003".equals(setting) || "60007".equals(setting))
			str_name = getString(R.string.Antispam_CheckBox_BlockMMS); //MMS
		else
		if ("60004".equals(setting) || "60008".equals(setting))
			str_name = getString(R.string.Antispam_CheckBox_BlockInCalls); //In calls
		else
		if ("60005".equals(setting) || "60009".equals(setting))
			str_name = getString(R.string.Antispam_CheckBox_BlockOutCalls); //Out calls

		return str_name;
	}
	
	private String setState (boolean status)
	{								
		String str_state = "";
		
		if (status == false)
			str_state = getString(R.string.Antispam_AddRulesDialog_Allow); //ALLOW
		else
			str_state = getString(R.string.Antispam_AddRulesDialog_Block);	 //BLOCK
					
		return str_state;
	}
	
	private String setColor (boolean status)
	{								
		String str_color = "";
		int color;
		
		if (status == false) {			
		    // Green for ALLOW, red for BLOCK.
		    color = getResources().getColor(R.color.dark_green);
			str_color = Integer.toHexString(color);		    
		}
		else {  		
			color = getResources().getColor(R.color.dark_red);
			str_color = Integer.toHexString(color);			
		}
		
		// Drops the alpha byte from the ARGB hex, e.g. 0xFF336699 gives "ff336699" and then
		// "#336699"; this relies on an alpha of at least 0x10, so the hex string has eight digits.
		str_color = "#" + str_color.substring(2);
		
		return str_color;
	}
	

	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        // Reuses the antivirus settings menu for its Done and Cancel items.
        inflater.inflate(R.menu.antivirus_settings_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
	

	@Override
	public boolean onOptionsItemSelected (MenuItem menuItem) 
	{
	    switch (menuItem.getItemId())
	    {
		    case R.id.Antivirus_Menu_Settings_Done:
		    	saveAndGetBack();
		    	break;
		    	
		    case R.id.Antivirus_Menu_Settings_Cancel:
		    	getBack();
		    	break;
	    }
		
	    return super.onOptionsItemSelected(menuItem);
	}
	
	private Integer toInt (boolean inb)
	{	
		return inb == false ? FALSE_VALUE : TRUE_VALUE;
	}
	
	private boolean toBool (Integer ini)
	{		
		// The Integer is unboxed, so only 1 maps to true and a null would throw.
		return ini == TRUE_VALUE ? true : false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean consumed = false;
	    // Back saves just like Done. Any other key returns false and is not passed to super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	saveAndGetBack();
	        consumed = true;
	    }  
	    return consumed;
	}

    @Override
    public void onDestroy()
	{
		super.onDestroy();			
	}


}
