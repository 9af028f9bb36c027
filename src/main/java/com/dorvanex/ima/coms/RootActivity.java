package com.dorvanex.ima.coms;

import android.app.Activity;

import java.text.SimpleDateFormat;

/**
 * Base of every activity of the app, with the date helpers of the complaint forms.
 */
public class RootActivity extends Activity {

	/**
	 * Pads 0 to 9 with a zero: 5 gives 05, 12 stays 12.
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}

	/** dd/MM/yyyy as yyyy-MM-dd, the service's form; empty when it doesn't parse */
	protected String getTimeConverter(String mydate){
		String myNewDate = "";
		try{

			// SimpleDateFormat is lenient by default, so 32/01/2026 rolls over to 2026-02-01
			// instead of failing.
			SimpleDateFormat inFmt = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd");
			myNewDate = outFmt.format(inFmt.parse(mydate));

		}catch (Exception e) {
		}	  
		return myNewDate;
	}
}
