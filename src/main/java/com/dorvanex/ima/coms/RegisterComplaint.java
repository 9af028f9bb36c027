/*
 * Builds a complaint form whose type and subtype lists come from the saved complaint-type XML,
 * checks the entries, and posts the complaint as XML to the web service. The type spinner's
 * selection drives typePath(), and every XPath lookup here builds on it: it fills the subtype
 * list, and on submit it picks the codes to send and the Hindi names to pass on. The post runs on
 * a background thread through CallRestAPI. Its reply comes back on the main thread and either
 * shows an error alert or starts SuccessActivity with the reference the service returned, then
 * finishes this screen.
 */
package com.dorvanex.ima.coms;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Registers a complaint with the web service and hands its reference to SuccessActivity.
 */
public class RegisterComplaint extends RootActivity {
	private Spinner complaintTypeSpinner, subComplaintTypeSpinner;
	private EditText dateOfIncident, nameOfComplainant, contactNo, email, description;
	private Button button_submit;
	private InternetCheck internetchk;
	/** The complaint types that SplashActivity saved */
	private Document complaintTypes;
	/**
	 * Set once in onCreate. When true the spinner lists show Hindi names, but the values sent are
	 * still the codes.
	 */
	private boolean hindi;
	AlertDialogManager alert = new AlertDialogManager();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.register_complaint);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.actionbar_background)));
		actionBar.setHomeButtonEnabled(true);

		internetchk = new InternetCheck(RegisterComplaint.this);

		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(android.R.id.home).setOnClickListener(close);
		findViewById(R.id.imageView2).setOnClickListener(close);

		// Calling equals on the literal gives false when no language was saved, so a missing
		// preference shows the codes.
		hindi = "hi".equals(getSharedPreferences("LanguagePref", MODE_PRIVATE).getString("LanguName", null));
		// This has to be loaded before the spinners are filled, because namesAdapter and getValue
		// both query this document.
		complaintTypes = getDocumentObj();

		complaintTypeSpinner = (Spinner) findViewById(R.id.complainttypespinner);
		subComplaintTypeSpinner = (Spinner) findViewById(R.id.subcomplainttypespinner);
		complaintTypeSpinner.setAdapter(namesAdapter("/complaintTypeList/complaintType", R.string.select_type));
		// Each new type selection replaces the subtype adapter. That puts the subtype spinner back
		// on its select item, so a subtype from another type can't stay chosen.
		complaintTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				subComplaintTypeSpinner.setAdapter(namesAdapter(typePath() + "/subCompType", R.string.select_subtype));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// At first the type spinner is on its select item, position 0. XPath counts from 1, so
		// complaintType[0] matches no node, and the subtype list holds only its select item until
		// a type is picked.
		subComplaintTypeSpinner.setAdapter(namesAdapter(typePath() + "/subCompType", R.string.select_subtype));

		dateOfIncident = (EditText) findViewById(R.id.date_of_incident);
		nameOfComplainant = (EditText) findViewById(R.id.name_of_complainant);
		contactNo = (EditText) findViewById(R.id.contact_no);
		email = (EditText) findViewById(R.id.email);
		description = (EditText) findViewById(R.id.description);

		dateOfIncident.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date.
				final Calendar c = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(
						RegisterComplaint.this, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								// monthOfYear counts from 0, hence the + 1. For example, day 5
								// with monthOfYear 0 becomes 05/01/ followed by the year, the
								// dd/MM/yyyy form that getTimeConverter reads.
								dateOfIncident.setText(checkDigit(dayOfMonth)
										+ "/" + checkDigit(monthOfYear + 1) + "/"
										+ year);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dpd.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
				dpd.show();
			}
		});

		button_submit = (Button) findViewById(R.id.button_submit);
		button_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before any field, so with no connection only the
				// enablenet alert shows.
				if (!internetchk.isNetworkAvalable()) {
					alert.showAlertDialog(RegisterComplaint.this, getResources().getString(R.string.network), getResources().getString(R.string.enablenet), false);
					return;
				}
				String strDateOfIncident = dateOfIncident.getText().toString().trim();
				String strContactNo = contactNo.getText().toString().trim();
				String strDescription = description.getText().toString().trim();
				// Position 0 of either spinner is its select item, so it counts as unfilled. Name
				// and email may stay empty, and trimming makes a field of spaces count as empty.
				if (complaintTypeSpinner.getSelectedItemPosition() == 0
						|| subComplaintTypeSpinner.getSelectedItemPosition() == 0
						|| strDateOfIncident.equals("") || strContactNo.equals("")
						|| strDescription.equals("")) {
					alert.showAlertDialog(RegisterComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.fillrequired), false);
					return;
				}
				// The subtype position indexes straight into the chosen type's subCompType list,
				// for the same reason that typePath() uses the type position.
				String subTypePath = typePath() + "/subCompType[" + subComplaintTypeSpinner.getSelectedItemPosition() + "]";
				final String urlString = "https://status-service.example/app/mobileservice/rest/complaint/register/";
				try {
					// The codes are sent whatever the display language, and the order of the pairs
					// here sets the order of the child elements.
					final String complaintXml = getComplaintXml(new String[][] {
							{"complaintType", getValue(typePath() + "/code")},
							{"complaintSubType", getValue(subTypePath + "/code")},
							{"incidentDate", getTimeConverter(strDateOfIncident)},
							{"name", nameOfComplainant.getText().toString().trim()},
							{"mobileNumber", strContactNo},
							{"emailid", email.getText().toString().trim()},
							{"description", strDescription}});
					final Intent in = new Intent(RegisterComplaint.this, SuccessActivity.class);
					in.putExtra("incidentDateC", strDateOfIncident);
					// SuccessActivity gets the Hindi names, and the date in the dd/MM/yyyy form
					// the user saw, not the converted one.
					in.putExtra("complain", getValue(typePath() + "/hindi"));
					in.putExtra("subcomplain", getValue(subTypePath + "/hindi"));
					// The button stays disabled until the reply arrives, so a second tap can't
					// post the same complaint twice. The reply turns it back on before checking
					// the outcome.
					button_submit.setEnabled(false);
					final CallRestAPI client = new CallRestAPI();
					// the complaint is sent off the main thread, and the reply is handled back on it
					client.executePostInBackground(urlString, complaintXml, RegisterComplaint.this, new Runnable() {
						@Override
						public void run() {
							button_submit.setEnabled(true);
							// A non-null failure means the post threw, either for a connection
							// error or for an error status. The form stays filled so the user can
							// send it again.
							if (client.getFailure() != null) {
								client.getFailure().printStackTrace();
								alert.showAlertDialog(RegisterComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.servicedown), false);
								return;
							}
							// The reply body is the complaint's reference, passed on as
							// SuccessCode.
							in.putExtra("SuccessCode", client.getResponseStatus());
							startActivity(in);
							finish();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					alert.showAlertDialog(RegisterComplaint.this, getResources().getString(R.string.error), getResources().getString(R.string.servicedown), false);
				}
			}
		});
	}

	/** XPath of the chosen complaint type: the "select" item heads the list, so position n is the n-th type */
	private String typePath() {
		// For example, the first real type sits at position 1 and gives complaintType[1].
		return "/complaintTypeList/complaintType[" + complaintTypeSpinner.getSelectedItemPosition() + "]";
	}

	/** A spinner list of the codes, or in Hindi of the hindi names, headed by a "select" item */
	private ArrayAdapter<String> namesAdapter(String path, int selectText) {
		// The select item takes position 0, which lines each later position up with its 1-based
		// XPath index.
		ArrayList<String> names = new ArrayList<String>();
		names.add(getResources().getString(selectText));
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(path + (hindi ? "/hindi" : "/code"), complaintTypes, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				names.add(nodes.item(i).getTextContent());
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Returns the text of the first node the path matches, or an empty string when it matches
	 * none, as XPath string conversion does.
	 */
	private String getValue(String path) throws XPathExpressionException {
		return XPathFactory.newInstance().newXPath().evaluate(path, complaintTypes);
	}

	/**
	 * Builds an xmlComplaint root with one child element per name and value pair. It then
	 * serialises the document and removes newline and carriage-return characters, so the result is
	 * a single line.
	 */
	private String getComplaintXml(String[][] fields) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element rootElement = doc.createElement("xmlComplaint");
		doc.appendChild(rootElement);
		for (String[] field : fields) {
			Element element = doc.createElement(field[0]);
			element.setTextContent(field[1]);
			rootElement.appendChild(element);
		}
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		return writer.getBuffer().toString().replaceAll("\n|\r", "");
	}

	/**
	 * Reads and parses the complaint types that SplashActivity saved in the app's private files.
	 * On any exception it logs the error and returns null.
	 */
	private Document getDocumentObj() {
		Document doc = null;
		try {
			FileInputStream fin = openFileInput("complainttypes.xml");
			byte[] data = new byte[fin.available()];
			fin.read(data);
			fin.close();
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(new String(data))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Both home menu items close this screen.
		if (id == R.id.action_home || id == R.id.action_home_text) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
