/*
 * Lets the user look up the status of a complaint. A spinner is filled with reference IDs from a
 * locally stored XML file, and picking an ID fills in its registered date. Submit builds a small
 * XML request holding the reference number and one search field, and posts it through CallRestAPI
 * off the main thread. The reply is parsed when the callback runs, and after a three-second delay
 * CheckStatus opens with the extracted fields and this screen finishes. The submit button's
 * enabled state is the shared guard: it is turned off while a request is pending and turned back
 * on at every exit path.
 */
package com.dorvanex.ima.coms;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The activity implements OnItemSelectedListener, but its own callbacks are empty; the spinner
 * gets a separate anonymous listener in onCreate.
 */
public class CheckComplaint extends RootActivity implements
		OnItemSelectedListener {
	/**
	 * Bound in onCreate and read on submit; each value is trimmed before any check, so
	 * whitespace-only input counts as empty.
	 */
	private EditText referenceNo, nameOfComplainant, contactNo, dateOfIncident, trackEmail;
	private Button button_submit, button_clear;
	private Spinner referenceSpinner;
	/**
	 * Overwritten with today's date each time the date field is tapped, then used as the picker's
	 * starting date.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Created in onCreate and consulted at the start of every submit.
	 */
	private InternetCheck internetchk;
	AlertDialogManager alert = new AlertDialogManager();
	String complain;
	String SubComplain = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		// On API levels above 9 the thread policy is relaxed to permit everything, so the
		// synchronous file reads and parsing done on the main thread here do not trigger
		// StrictMode.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.check_complain);
		// Keeps the soft keyboard hidden when the screen first opens, even though it starts with
		// editable fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
	            R.color.actionbar_background)));
		actionBar.setHomeButtonEnabled(true);

		internetchk = new InternetCheck(CheckComplaint.this);

		// Tapping the action bar's home icon, like the image below, just closes this screen.
		View homeIcon = findViewById(android.R.id.home);
		homeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView imgView2 = (ImageView) findViewById(R.id.imageView2);
		imgView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Builds an HTML label: the reference-number caption in the greenhead colour followed by a
		// red asterisk. It is rendered as spannable text so both colours show in one TextView.
		String refNumberSetColor = "<font color='"+getResources().getColor(R.color.greenhead)+"'>" + getResources().getString(R.string.reference_no_txt) + "</font><font color='"+getResources().getColor(R.color.red)+"'>*</font>";
	    TextView refNoTXT = (TextView) findViewById(R.id.reference_no_txt);
	    refNoTXT.setText(Html.fromHtml(refNumberSetColor),TextView.BufferType.SPANNABLE);
		referenceNo = (EditText) findViewById(R.id.reference_no);
		nameOfComplainant = (EditText) findViewById(R.id.name_of_complainant);
		contactNo = (EditText) findViewById(R.id.contact_no);
		dateOfIncident = (EditText) findViewById(R.id.date_of_incident);
		trackEmail = (EditText) findViewById(R.id.track_email);

		// The local reference file is parsed once here to fill the spinner; the selection listener
		// parses it again for each lookup.
		Document doc = getDocumentObj();
		XPath xpath = xPathObj();
		
		ArrayList<String> referenceData = getReferenceIds(doc, xpath);
		// The sort is a plain string sort over every entry, including the placeholder added by
		// getReferenceIds, so the placeholder's position depends on its text. IDs compare
		// character by character, so "10" sorts before "9".
		Collections.sort(referenceData);
		
		referenceSpinner = (Spinner) findViewById(R.id.referencespinner);
		ArrayAdapter<String> referenceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				referenceData);
		referenceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		referenceSpinner.setAdapter(referenceAdapter);
		referenceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the placeholder clears the date field. Any other entry is looked up in
				// the file, and the date field shows that record's registerDate, or becomes empty
				// if no record matches.
				if (!referenceSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.selectpreference))) {
					String referneceDataSelected = referenceSpinner.getSelectedItem()
							.toString();
					Document doc = getDocumentObj();
					XPath xpath = xPathObj();
					String incDate = getReferenceDate(doc, xpath,	referneceDataSelected);
					dateOfIncident.setText(incDate);
				} else {
					dateOfIncident.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Tapping the date field opens a picker set to today. The chosen date is written
		// day/month/year, with month plus one because the picker's months start at zero:
		// monthOfYear 2 is shown as month 3.
		dateOfIncident.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dpd = new DatePickerDialog(
						CheckComplaint.this, new DatePickerDialog.OnDateSetListener() {
							public void onDateSet1(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								dateOfIncident.setText(checkDigit(dayOfMonth)
										+ "/" + checkDigit(monthOfYear + 1) + "/"
										+ year);
							}

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								dateOfIncident.setText(checkDigit(dayOfMonth)
										+ "/" + checkDigit(monthOfYear + 1) + "/"
										+ year);
							}
						}, mYear, mMonth, mDay);
				// The dialog style's window animation is set before show() so it applies when the
				// dialog appears.
				dpd.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;    //add the animation to the DatePicker here
				dpd.show();
			}
		});

		button_submit = (Button) findViewById(R.id.button_submit);
		button_clear = (Button) findViewById(R.id.button_clear);
		button_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Without a network connection no request is built; only an alert is shown.
				if(!internetchk.isNetworkAvalable()){ 
					alert.showAlertDialog(CheckComplaint.this, getResources().getString(R.string.network), getResources().getString(R.string.enablenet), false); 
				}
				else{
					// Disabled to block repeat taps while the request is pending. Every validation
					// failure and every response path below enables it again.
					button_submit.setEnabled(false);
					String strReferenceNo ="";
					
					final String strTxtReferenceNo = referenceNo.getText().toString().trim();
					final String strComplainantName = nameOfComplainant.getText().toString().trim();
					final String strContactNo = contactNo.getText().toString().trim();
					final String strDateOfIncident = dateOfIncident.getText().toString().trim();
					final String strTrackEmail = trackEmail.getText().toString().trim();
	
					// Chooses the reference number. Text empty: the spinner must hold a real ID,
					// otherwise an error is shown. Text given with the spinner on the placeholder:
					// the typed text is used. Both given: the spinner wins, so typing "A1" while
					// "B2" is selected sends "B2".
					if(strTxtReferenceNo.equals("")){
					if(referenceSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.selectpreference).trim())){
						alert.showAlertDialog(CheckComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.selectpref), false);
						button_submit.setEnabled(true);
						return;
					}else{
						strReferenceNo = referenceSpinner.getSelectedItem().toString();
					}
					}else if(!strTxtReferenceNo.equals("") && referenceSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.selectpreference).trim())){
						strReferenceNo = strTxtReferenceNo;
					}else if(!strTxtReferenceNo.equals("") && !referenceSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.selectpreference).trim())){
						strReferenceNo = referenceSpinner.getSelectedItem().toString();
					}
	
					// At least one of name, contact number, incident date or email must be filled
					// before anything is sent.
					if(strTrackEmail.equals("") && strContactNo.equals("") && strDateOfIncident.equals("") && strComplainantName.equals("")){
						button_submit.setEnabled(true);
						alert.showAlertDialog(CheckComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.selectone), false);
					}else{
						// The request is a single <xmlComplaint> root holding <referenceNo> and
						// exactly one search element chosen below.
						DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder docBuilder = null;
						try {
							docBuilder = docFactory.newDocumentBuilder();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
	
						// root elements
						Document doc = docBuilder.newDocument();
						Element rootElement = doc.createElement("xmlComplaint");
						doc.appendChild(rootElement);
	
						Element referenceNo = doc.createElement("referenceNo");
						referenceNo.setTextContent(strReferenceNo);
						rootElement.appendChild(referenceNo);

						final String responseDataNode;
						final String statusDisplay;
	
						// Exactly one field is sent, chosen by these branches in order. Name alone
						// sends name. Any contact number with no name sends mobileNumber, and any
						// date or email is ignored. A date with no name or number sends
						// incidentDate. Email alone sends emailid. Everything else, such as name
						// plus contact, falls to the final branch and sends name. responseDataNode
						// names the reply tag read back later, and statusDisplay is the matching
						// label passed on.
						if(!strComplainantName.equals("") && strContactNo.equals("") && strDateOfIncident.equals("") && strTrackEmail.equals("")){
							Element complainantName = doc.createElement("name");
							complainantName.setTextContent(strComplainantName);
							rootElement.appendChild(complainantName);
							responseDataNode = "name";
							statusDisplay = getString(R.string.name_hint);
						}else if(!strContactNo.equals("") && strComplainantName.equals("")){
							Element contactNo = doc.createElement("mobileNumber");
							contactNo.setTextContent(strContactNo);
							rootElement.appendChild(contactNo);
							responseDataNode = "mobileNumber";
							statusDisplay = getString(R.string.mobileno);
						}else if(!strDateOfIncident.equals("") && strContactNo.equals("") && strComplainantName.equals("")){
							Element dateOfIncident = doc.createElement("incidentDate");
							// The dd/MM/yyyy text from the picker or the lookup is passed through
							// getTimeConverter before it is sent.
							dateOfIncident.setTextContent(getTimeConverter(strDateOfIncident));
							rootElement.appendChild(dateOfIncident);
							responseDataNode = "incidentDate";
							statusDisplay = getString(R.string.inc_date_hint);
						}else if(!strTrackEmail.equals("") && strContactNo.equals("") && strDateOfIncident.equals("") && strComplainantName.equals("")){
							Element emailid = doc.createElement("emailid");
							emailid.setTextContent(strTrackEmail);
							rootElement.appendChild(emailid);
							responseDataNode = "emailid";
							statusDisplay = getString(R.string.email_tv);
						}else if(strTrackEmail.equals("") && strContactNo.equals("") && strDateOfIncident.equals("") && strComplainantName.equals("")){
							Element complainantName = doc.createElement("name");
							complainantName.setTextContent(strComplainantName);
							rootElement.appendChild(complainantName);
							responseDataNode = "name";
							statusDisplay = getString(R.string.name_hint);
						}else{
							Element complainantName = doc.createElement("name");
							complainantName.setTextContent(strComplainantName);
							rootElement.appendChild(complainantName);
							responseDataNode = "name";
							statusDisplay = getString(R.string.name_hint);
						}
	
	
						// A default Transformer serializes the DOM as-is into the string writer.
						TransformerFactory transformerFactory = TransformerFactory.newInstance();
						Transformer transformer = null;
						try {
							transformer = transformerFactory.newTransformer();
						} catch (TransformerConfigurationException e) {
							e.printStackTrace();
						}
	
						StringWriter writer = new StringWriter();
	
						try {
							transformer.transform(new DOMSource(doc), new StreamResult(writer));
						} catch (TransformerException e) {
							e.printStackTrace();
						}
						// Carriage returns and newlines are stripped so the request body is sent
						// as a single line.
						final String statusXml = writer.getBuffer().toString().replaceAll("\n|\r", "");
						final String urlString = "https://status-service.example/app/mobileservice/rest/complaint/status/";
						((ProgressBar)findViewById(R.id.confirmprogress)).getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
						findViewById(R.id.confirmprogress).setVisibility(View.VISIBLE);
						
						// The client holds both the response and any failure; the callback reads
						// them from it after the post completes.
						final CallRestAPI client = new CallRestAPI();
						// the request is sent off the main thread, and its reply is read back on it
						client.executePostInBackground(urlString, statusXml, CheckComplaint.this, new Runnable() {
							@Override
							public void run() {
								String referenceNoRes;
								String responseData, status, complaintType, complaintSubType, currDesignation, currDepartment, currZone, currDivision;
						
								try{
									// A failure the client recorded is rethrown so the outermost
									// catch reports the service as down.
									if (client.getFailure() != null) {
										throw client.getFailure();
									}
									final String response = client.getResponseStatus();
		
									DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
									try {
		
										currDesignation = "";
										currDepartment = "";
										currZone = "";
										currDivision = "";
		
										DocumentBuilder builder = factory.newDocumentBuilder();
										// The reply must contain referenceNo, the tag named by
										// responseDataNode, status, complaintType and
										// complaintSubType. If any is missing, item(0) returns
										// null and getTextContent throws, which lands in the catch
										// that shows the not-found message.
										Document responsedoc = builder.parse(new InputSource(new StringReader(response)));
										Element rootelement = responsedoc.getDocumentElement();
								
										referenceNoRes = rootelement.getElementsByTagName("referenceNo").item(0).getTextContent();
										responseData = rootelement.getElementsByTagName(responseDataNode).item(0).getTextContent();
										status = rootelement.getElementsByTagName("status").item(0).getTextContent();
										complaintType = rootelement.getElementsByTagName("complaintType").item(0).getTextContent();
										complaintSubType = rootelement.getElementsByTagName("complaintSubType").item(0).getTextContent();
										// The four curr* tags are optional; each one that is
										// missing or unreadable becomes an empty string instead of
										// failing the lookup.
										try{
											currDesignation = rootelement.getElementsByTagName("currDesignation").item(0).getTextContent();
										}catch(Exception e){
											currDesignation = "";
										}
										try{
											currDepartment = rootelement.getElementsByTagName("currDepartment").item(0).getTextContent();
										}catch(Exception e){
											currDepartment = "";
										}								
										try{
											currZone = rootelement.getElementsByTagName("currZone").item(0).getTextContent();
										}catch(Exception e){
											currZone = "";
										}								
										try{
											currDivision = rootelement.getElementsByTagName("currDivision").item(0).getTextContent();
										}catch(Exception e){
											currDivision = "";
										}
								
										try{
											final Intent in = new Intent(CheckComplaint.this, CheckStatus.class);
											in.putExtra("referenceNo", referenceNoRes);
											// The extra is always keyed "mobileNumber", but it
											// carries whichever field was matched, which may be a
											// name, date or email.
											in.putExtra("mobileNumber", responseData);
											in.putExtra("statusDisplay", statusDisplay);
											in.putExtra("status", status);
											in.putExtra("complaintType", complaintType);
											in.putExtra("complaintSubType", complaintSubType);
											in.putExtra("currDesignation", currDesignation);
											in.putExtra("currDepartment", currDepartment);
											in.putExtra("currZone", currZone);
											in.putExtra("currDivision", currDivision);
		
											// The Handler is created on the thread running this
											// callback, and after 3000 ms it hides the progress,
											// re-enables submit, opens CheckStatus and closes this
											// screen.
											final Handler handler = new Handler();
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													findViewById(R.id.confirmprogress).setVisibility(View.GONE);
													button_submit.setEnabled(true);
													startActivity(in);
													finish();
												}
											}, 3000); 	       
										}catch (Exception s) {
											findViewById(R.id.confirmprogress).setVisibility(View.GONE);
											button_submit.setEnabled(true);
											alert.showAlertDialog(CheckComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.comnotfound), false);
										}
									} catch(Exception e) {
										findViewById(R.id.confirmprogress).setVisibility(View.GONE);
										button_submit.setEnabled(true);
										alert.showAlertDialog(CheckComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.comnotfound), false);
									}
								} catch(Exception e){
									findViewById(R.id.confirmprogress).setVisibility(View.GONE);
									v.setVisibility(View.VISIBLE);
									button_submit.setEnabled(true);
									alert.showAlertDialog(CheckComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.servicedown), false);
								}
							}
						});
					}
				}
			}
		});

		// Empties every field and moves the spinner back to index 0. Setting the selection makes
		// its listener run again.
		button_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				referenceNo.setText("");
				nameOfComplainant.setText("");
				contactNo.setText("");
				dateOfIncident.setText("");
				trackEmail.setText("");
				referenceSpinner.setSelection(0);

			}
		});
	}

	/**
	 * Reads an app-private file into a string, using available() as the length and decoding with
	 * the platform default charset. On an IOException it returns null.
	 */
	private String getXml(String fileName) {
		String xmlString = null;
		FileInputStream fin;
		try {
			fin = openFileInput(fileName);
			int length = fin.available();

			byte[] data = new byte[length];
			fin.read(data);
			fin.close();

			xmlString = new String(data);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return xmlString;
	}

	/**
	 * Parses referenceRecord.xml with namespace awareness and returns null on any failure. A null
	 * from getXml makes the StringReader constructor throw, which the catch also absorbs.
	 */
	private Document getDocumentObj() {
		DocumentBuilder builder;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);

		Document doc = null;

		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new InputSource(new StringReader(
					getXml("referenceRecord.xml"))));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * A fresh XPath is built on every call, so no evaluation state is carried between lookups.
	 */
	private XPath xPathObj() {
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();
		return xpath;
	}

	/**
	 * Returns the trimmed placeholder first, followed by the text of every referenceId in document
	 * order. If the expression fails to compile, the list returned holds only what was added
	 * before the error.
	 */
	private ArrayList<String> getReferenceIds(Document doc, XPath xpath) {
		ArrayList<String> list = new ArrayList<String>();

		try {
			XPathExpression expr = xpath
					.compile("/xmlReferenceList/xmlReferenceData/referenceId/text()");
			NodeList nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

			list.add(getResources().getString(R.string.selectpreference).trim());
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add(nodes.item(i).getNodeValue());
			}

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the registerDate text of the first xmlReferenceData whose referenceId equals
	 * inputNode. The STRING result of a node-set that matches nothing is "", so an unknown ID
	 * gives an empty string. The ID is placed inside a single-quoted literal in the expression.
	 */
	private String getReferenceDate(Document doc, XPath xpath, String inputNode) {
		String outData = "";

		try {
			XPathExpression expr = xpath
					.compile("/xmlReferenceList/xmlReferenceData["
									+ "./referenceId/text()='" + inputNode + "']"
									+ "/registerDate/text()");
			outData = (String) expr.evaluate(doc, XPathConstants.STRING);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return outData;
	}

	@SuppressWarnings("unused")
	private String getComplaint(Document doc, XPath xpath, String inputNode) {
		String outData = "";

		try {
			XPathExpression expr = xpath
					.compile("/xmlReferenceList/xmlReferenceData["
									+ "./referenceId/text()='" + inputNode + "']"
									+ "/complainHindi/text()");
			outData = (String) expr.evaluate(doc, XPathConstants.STRING);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return outData;
	}

	@SuppressWarnings("unused")
	private String getSubComplaint(Document doc, XPath xpath, String inputNode) {
		String outData = "";

		try {
			XPathExpression expr = xpath
					.compile("/xmlReferenceList/xmlReferenceData["
									+ "./referenceId/text()='" + inputNode + "']"
									+ "/SubComplainHindi/text()");
			outData = (String) expr.evaluate(doc, XPathConstants.STRING);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}

		return outData;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		int id = item.getItemId();
		if (id == R.id.action_home) {
			finish();
		} else if (id == R.id.action_home_text) {
			finish();
		} else {
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back finishes the activity before the key is also passed to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK)   {
			finish();
        }
        return super.onKeyDown(keyCode, event);
	
    }
}
