/*
 * Shows the buy-now layout in a window with no title bar.
 */
package com.quanorix.emswbe.activation.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.quanorix.emswbe.R;

public class BuyNowActivity extends Activity {

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Must precede setContentView; Android rejects window features requested once content
	        // exists.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.buynow_layout);
	    }

}
