/*
 * Shows one complaint's status using values passed in the launching Intent: reference number,
 * searched value, status, complaint type and sub type, and the current designation, department,
 * zone and division. The language saved under "LanguName" in the "LanguagePref" preferences picks
 * the path. For "en" the type codes are shown as received. Otherwise each code is looked up in
 * complainttypes.xml, which is read from the app's private files, parsed into a DOM and queried
 * with XPath for its hindi text. The status is reduced to two labels, closed only for
 * UNIT_FINAL_FEEDBACK, and back and home actions leave the screen.
 */
package com.dorvanex.ima.coms;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Activity used to show the status of complaint
 */
public class CheckStatus extends RootActivity implements AdapterView.OnItemSelectedListener
{
	/**
	 * Preferences holding the user's chosen language, read once in onCreate.
	 */
	private SharedPreferences sharedPrefLanguage;

	/**
	 * Starts as "en" but is overwritten in onCreate by the stored value, whose default is null
	 * when nothing has been saved.
	 */
	private String selectedLan = "en";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.complain_stat);

		ActionBar mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.actionbar_background)));

		mActionBar.setHomeButtonEnabled(true);

		sharedPrefLanguage = getSharedPreferences("LanguagePref", MODE_PRIVATE);

		selectedLan = sharedPrefLanguage.getString("LanguName", null);

		// Both the action bar home icon and imageView2 only finish this activity.
		View homeIcon = findViewById(android.R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView imgView2 = (ImageView) findViewById(R.id.imageView2);
		imgView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Intent beforeIntent = getIntent();

		// Strings to hold received data from callee
		String referenceNo = beforeIntent.getStringExtra("referenceNo");
		String statusDisplay = beforeIntent.getStringExtra("statusDisplay");
		String searchedValue = beforeIntent.getStringExtra("mobileNumber");

		// Strings to hold status and complain type
		String status = beforeIntent.getStringExtra("status");
		String complaintType = beforeIntent.getStringExtra("complaintType");
		String complaintSubType = beforeIntent.getStringExtra("complaintSubType");
		String currDesignation = beforeIntent.getStringExtra("currDesignation");
		String currDepartment = beforeIntent.getStringExtra("currDepartment");
		String currZone = beforeIntent.getStringExtra("currZone");
		String currDivision = beforeIntent.getStringExtra("currDivision");

		// Textview reference to display the data
		TextView referenceNoEdit = (TextView) findViewById(R.id.complaint_ref_no_txt);
		TextView statusDisplayEdit = (TextView) findViewById(R.id.mobile_no);
		TextView searchedValueEdit = (TextView) findViewById(R.id.mobile_no_txt);
		TextView statusEdit = (TextView) findViewById(R.id.statustxt);
		TextView complaintTypeEdit = (TextView) findViewById(R.id.main_complaint_cat_txt);
		TextView complaintSubTypeEdit = (TextView) findViewById(R.id.sub_complaint_nametxt);
		TextView currDesignationEdit = (TextView) findViewById(R.id.designationtxt);
		TextView currDepartmentEdit = (TextView) findViewById(R.id.departmenttxt);
		TextView currZoneEdit = (TextView) findViewById(R.id.zonetxt);
		TextView currDivisionEdit = (TextView) findViewById(R.id.divisiontxt);

		TableRow tableRowDivision = (TableRow) findViewById(R.id.tableRowDivision);

		// Sets the data to the textview
		referenceNoEdit.setText(referenceNo);
		statusDisplayEdit.setText(statusDisplay);
		searchedValueEdit.setText(searchedValue);

		// Any stored language other than exactly "en" takes the lookup branch below.
		if (selectedLan.equals("en")) {
			complaintTypeEdit.setText(complaintType);
			complaintSubTypeEdit.setText(complaintSubType);

			// The match ignores case, so "unit_final_feedback" also shows Closed; every other
			// status, including an empty one, shows Open.
			if (status.equalsIgnoreCase("UNIT_FINAL_FEEDBACK")) {
				statusEdit.setText("Closed");
			} else {
				statusEdit.setText("Open");
			}

		} else {
			// Look up the Hindi names of the complaint type and sub type
			String comp = getComplaint(getDocumentObj(), xPathObj(),
					complaintType);
			// Each lookup parses the XML file again and builds a fresh XPath. A code with no match
			// evaluates to an empty string, so its text view is left blank.
			String subComp = getSubComplaint(getDocumentObj(), xPathObj(),
					complaintSubType);

			complaintTypeEdit.setText(comp);
			complaintSubTypeEdit.setText(subComp);

			// Same closed/open rule as the English branch, with fixed Hindi labels.
			if (status.equalsIgnoreCase("UNIT_FINAL_FEEDBACK")) {
				statusEdit.setText("बन्द है");
			} else {
				statusEdit.setText("खुला");
			}

		}

		currDesignationEdit.setText(currDesignation);
		currDepartmentEdit.setText(currDepartment);
		currZoneEdit.setText(currZone);

		// currDivision must be present in the intent. An empty string hides the whole division
		// row, so the row takes no space.
		if (currDivision.equals("")) {
			tableRowDivision.setVisibility(View.GONE);
		} else {
			currDivisionEdit.setText(currDivision);
		}

	}

	/**
	 * Uses the shared main menu; both home items close this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_home:
			finish(); // go home
			return true;
		case R.id.action_home_text:
			finish(); // go home
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Back starts a new CheckComplaint and finishes this one; the key event is still passed to the
	 * superclass afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent backIn = new Intent(getApplicationContext(),
					CheckComplaint.class);
			startActivity(backIn);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds an XPath that selects the hindi text of the complaintType whose code child equals
	 * inputNode, and evaluates it as a string. For code "A1" the path is
	 * /complaintTypeList/complaintType[code='A1']/hindi/text(). When several nodes match, the
	 * string result is the first node's text. On a compile or evaluation error the method returns
	 * "".
	 */
	private String getComplaint(Document inputDocument, XPath xpath,
			String inputNode) {

		XPathExpression expr;
		String outData = "";
		try {
			expr = xpath
					.compile("/complaintTypeList/complaintType[code='"
							+ inputNode + "']/hindi/text()");
			outData = (String) expr.evaluate(inputDocument,
					XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return outData;
	}

	/**
	 * Works like getComplaint but searches subCompType elements under any complaintType, so a sub
	 * type code matches without knowing its parent type.
	 */
	private String getSubComplaint(Document inputDocument, XPath xpath,
			String inputNode) {
		XPathExpression expr;
		String outData = "";
		try {
			expr = xpath.compile("/complaintTypeList/complaintType/subCompType[code='"
										+ inputNode
										+ "']/hindi/text()");
			outData = (String) expr.evaluate(inputDocument,
					XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return outData;
	}

	/**
	 * Returns null if the file cannot be read or parsed, because any exception is printed and
	 * swallowed.
	 */
	private Document getDocumentObj()
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder;
		Document doc = null;
		try
		{
			builder = factory.newDocumentBuilder();
			// A null from getXml makes the StringReader constructor throw, and the catch below
			// absorbs that as well.
			doc = builder.parse(new InputSource(new StringReader(getXml("complainttypes.xml"))));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * A new XPath is built on every call; none is kept between lookups.
	 */
	private XPath xPathObj() {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();
		return xpath;
	}

	/**
	 * Reads the whole private file in a single read into a buffer sized by available(), and
	 * returns null on IOException.
	 */
	private String getXml(String fileName) {
		FileInputStream inputStream;
		String xmlString = null;

		try {
			inputStream = openFileInput(fileName);
			int size;
			byte[] buffer;
			size = inputStream.available();
			buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			// Decodes the bytes with the platform default charset.
			xmlString = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();

		}

		return xmlString;
	}

}
