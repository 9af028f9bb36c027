/*
 * Shows the result of a complaint submission passed in intent extras, keeps a history of accepted
 * references in the private file referenceRecord.xml, and routes every exit back to MainActivity.
 * onCreate reads the extras, checks the reference with validateOutput, counts stored entries with
 * getXmlCount, drops the oldest with deleteXml when the count is above 20, and then appends the
 * new entry with updateReferenceXml. getXml and writeToFile are the shared read and write path,
 * and both XML edits rewrite the whole file with line breaks stripped. The home icon, header
 * image, both home menu items and the back key each start MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finish this activity.
 */
package com.dorvanex.ima.coms;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SuccessActivity extends RootActivity {

	/** Declare object of Edit text*/
	private EditText succesMessEdit;
    /** The variables for clip board option to captire and copy */
	private ClipboardManager myClipboard;
	private ClipData myClip;
	
	/** Declare object of alert dialog box */
	AlertDialogManager alert = new AlertDialogManager();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    setContentView(R.layout.success);
	    ActionBar actionBar = getActionBar();
	    //setting the color of the actionbar
	    actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
	    //enabling cursor pressed to navigate to Front page
	    actionBar.setHomeButtonEnabled(true);  	
	    View homeView =  findViewById(android.R.id.home);
		// pressing the action bar home icon navigates to the main page
	    homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent backIn = new Intent(SuccessActivity.this, MainActivity.class);
				// CLEAR_TOP reuses a MainActivity already in the task and closes the activities
				// above it, so repeated home presses do not stack new copies.
				backIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backIn);
                finish();
				}
			});
	    ImageView imgView2=(ImageView) findViewById(R.id.imageView2);
	    // pressing the header image navigates to the main page
        imgView2.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent backIn = new Intent(SuccessActivity.this, MainActivity.class);
    			backIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backIn);
                finish();
    			}
    		});
		//retriving data from the previous page
	    Intent intent = getIntent();
		String messCode = getResources().getString(R.string.pleasenote);
		String succesMess = intent.getStringExtra("SuccessCode");
		String incidentDateC = intent.getStringExtra("incidentDateC");
		String complain = intent.getStringExtra("complain");
		String subcomplain = intent.getStringExtra("subcomplain");
		try {
			// A reference counts as registered unless it is "Failure", "failure", empty or "Null".
			// A missing extra is null, so equals throws here, and the catch below shows the
			// service down dialog instead.
			if(!succesMess.equals("Failure") && !succesMess.equals("failure") && !succesMess.equals("") && !succesMess.equals("Null"))
			{ 
				String fileName = "referenceRecord.xml";
				//This is for pop up message
				openDialog();
				// References failing validateOutput are still shown on screen but are not added to
				// the history file.
				if(validateOutput(succesMess)){
					
					// The new entry is appended while the count is 20 or less, so the file can
					// reach 21 entries. At 21, for example, deleteXml drops one (leaving 20) and
					// the append brings it back to 21.
					int xmlCount = getXmlCount(fileName);					
					if(xmlCount <= 20){
						updateReferenceXml(fileName, succesMess, incidentDateC, complain, subcomplain);
					}else{
						/*
						 * Deleted the 1st xml list and append the new one at the end
						 */						
						boolean del = deleteXml(fileName);
						// If the delete fails, the new reference is not stored at all, so the file
						// never grows past 21 through this branch.
						if(del){
							updateReferenceXml(fileName, succesMess, incidentDateC, complain, subcomplain);
						}
					}
				}
				
			}
			else
			{
				// Only the label text is replaced; the raw extra is still placed in the reference
				// field below.
				messCode = "Your complaint is not registered please try after some time";
			}
			TextView succesDataEdit = (TextView) findViewById(R.id.successmess);
			succesMessEdit = (EditText) findViewById(R.id.complaintresgistersuccess);
			succesDataEdit.setText(messCode);
			succesMessEdit.setText(succesMess);
		} catch (Exception e) {			
			e.printStackTrace();
			alert.showAlertDialog(SuccessActivity.this, getResources().getString(R.string.error),getResources().getString(R.string.servicedown),false);
		}
		
	  
	}
	@SuppressLint("NewApi")
	public void copy(View view)
    {
    	// Copies whatever the reference field holds at press time. The field is set in onCreate
    	// only if the findViewById call there was reached before any exception.
    	String text = succesMessEdit.getText().toString();
		
    	myClip = ClipData.newPlainText("text", text);
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        myClipboard.setPrimaryClip(myClip);
        Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT).show();
    }
	/* Open a dialog when user present on activity */
	private void openDialog()
	{

		// Shown only on the registered path; the posted runnable calls Dismiss 15000 ms (15
		// seconds) later.
		alert.showAlertDialog(SuccessActivity.this, getResources().getString(R.string.message), getResources().getString(R.string.dialog_msg), true);
		Handler handlerView = new Handler();
		handlerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				alert.Dismiss();  
			}
		}, 15000);
	}
	
	private boolean validateOutput(String myStr) {
		/** Check that the reference starts with "w" */
		boolean status=false;
		String myString="w";
		String chkString=myStr.toLowerCase();
    	try{
        	// The lowercase, trimmed value must begin with "w", and the contains check adds
        	// nothing beyond that. For example, " W123 " passes as "w123", while "aw1" fails.
        	if(chkString.trim().contains(myString) && (chkString.trim().startsWith(myString)))
            status = true;     	
        }
		catch(Exception e)
	       {
	    	status=false;
	    	e.printStackTrace();
			alert.showAlertDialog(SuccessActivity.this, getResources().getString(R.string.error),
					getResources().getString(R.string.servicedown),

					false);
	       }
		return status;
	}

	private int getXmlCount(String fileName){
	
		 //This variable  used to store the total count of the nodes
		double nodeCount = 0;	
		try {
			XPath xp = XPathFactory.newInstance().newXPath();			
			//Convert String to InputSource so that XPath can parse the data			
			String data = getXml(fileName);			
			InputSource xmlSource = new InputSource(new StringReader(data));			
			// XPath count returns a Double, which the int cast truncates. If the file is missing,
			// getXml returns null and StringReader throws, so the count stays 0 and the caller
			// goes on to append.
			nodeCount = (Double) xp.evaluate("count(//xmlReferenceList/xmlReferenceData)", xmlSource, XPathConstants.NUMBER);
			
		} catch (Exception e) {			
			System.out.println("Exception"+e);
		}
		return (int)nodeCount;
	}
	
	private boolean deleteXml(String fileName){			
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		boolean status = true;
		try {			
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(getXml(fileName))));
					
			// Evaluating with NODE returns the first match in document order. Because
			// updateReferenceXml appends at the end, that first match is the oldest entry.
			XPathFactory xpathFactory = XPathFactory.newInstance();
            //Create XPath object
            XPath xpath = xpathFactory.newXPath();
			//Select the reference entries
	        XPathExpression expr = xpath.compile("/xmlReferenceList/xmlReferenceData");
            //Get the first (oldest) reference entry
	        Node referenceNode = (Node) expr.evaluate(doc, XPathConstants.NODE);
	        // With no entries, referenceNode is null and this line throws. The catch then returns
	        // false, so the caller skips storing the new reference.
	        Node parentRef = referenceNode.getParentNode();
	        parentRef.removeChild(referenceNode);
	        TransformerFactory transformerFactory = TransformerFactory.newInstance();
	        Transformer transformer = transformerFactory.newTransformer();
	        StringWriter writer = new StringWriter();
		       transformer.transform(new DOMSource(doc), new StreamResult(writer));
		       // Line breaks are stripped so the rewritten file keeps the single-line form the
		       // file was created in.
		       String saveRefenenceDataXML = writer.getBuffer().toString().replaceAll("\n|\r", "");
		       writeToFile(fileName, saveRefenenceDataXML);
		    	
		} catch (Exception e) {				
			e.printStackTrace();
			status=false;
			System.out.println("exception in deleet"+e);
		}
		return status;
	}	
	
	private String getXml(String fileName){
		// Stays null when the file cannot be opened or read, and callers pass that null on to
		// StringReader.
		String xmlString=null;
		try { 			
			FileInputStream fin = openFileInput(fileName);
			// available() is taken as the whole file length, and one read fills the buffer. The
			// bytes are then decoded with the platform default charset.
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
	

	
	private void updateReferenceXml(String fileName,String refId, String incDate, String complain, String subcomplain){		
		
		try {
			FileInputStream  xmlFile = openFileInput(fileName);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// Parses straight from the file stream rather than through getXml, so a missing file
			// throws here and is caught at the end of this method.
			Document document = documentBuilder.parse(xmlFile);
			xmlFile.close();
			Element documentElement = document.getDocumentElement();
			
			Element referenceId = document.createElement("referenceId");
			referenceId.setTextContent(refId);
			
			Element registerDate = document.createElement("registerDate");
			registerDate.setTextContent(incDate);
			
			Element comh = document.createElement("complainHindi");
		    comh.setTextContent(complain);
			
			Element subcomH = document.createElement("SubComplainHindi");
			subcomH.setTextContent(subcomplain);
			
			// Each stored entry holds, in order, referenceId, registerDate, complainHindi and
			// SubComplainHindi, and it is appended as the last child of the root.
			Element nodeElement = document.createElement("xmlReferenceData");
			nodeElement.appendChild(referenceId);
			nodeElement.appendChild(registerDate);
			nodeElement.appendChild(comh);
			nodeElement.appendChild(subcomH);			
			
			documentElement.appendChild(nodeElement);
			
			document.replaceChild(documentElement, documentElement);
			
		       TransformerFactory transformerFactory = TransformerFactory.newInstance();
		       Transformer transformer = transformerFactory.newTransformer();
		       StringWriter writer = new StringWriter();
		       transformer.transform(new DOMSource(document), new StreamResult(writer));
		       String saveRefenenceDataXML = writer.getBuffer().toString().replaceAll("\n|\r", "");
		       // The file is written only after the whole document has been built, so a failure in
		       // any earlier step leaves the stored history unchanged.
		       writeToFile(fileName, saveRefenenceDataXML);

		 }catch(Exception ex) {
		        // Failures are printed only; the caller gets no signal that the reference was not
		        // saved.
		        System.out.println(ex);
		    }
	}
	
	/* Write to file */
    private void writeToFile(String myFileName, String fileData){
        try
        {
            // MODE_PRIVATE replaces the file's previous contents. Errors are only logged, so
            // deleteXml still returns true when this write fails.
            OutputStream os = openFileOutput(myFileName, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(os);
            osw.write(fileData);
            osw.close();
        }
        catch(Exception e) {
	        Log.i("ReadNWrite, fileCreate()", "Exception e = "+e);
        }
    }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    // Unlike the splash screen, this screen keeps both home items visible; they are handled in
    // onOptionsItemSelected.
    return true;
  }
  
  @Override
  	public boolean onOptionsItemSelected(MenuItem item) {
          int id = item.getItemId();
          // Both home items lead to the same navigation as the action bar icon and the header
          // image.
          if(id == R.id.action_home){
              Intent backIn = new Intent(SuccessActivity.this, MainActivity.class);
              backIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(backIn);
              finish();			
          }
          else if(id == R.id.action_home_text){
   	            Intent backIn = new Intent(SuccessActivity.this, MainActivity.class);
   	            backIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	            startActivity(backIn);
   	            finish();
   	        }
          else{
   	            return super.onOptionsItemSelected(item);
   	        }
   	        return true;
    }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Check for the Keypad backbutton keyCode and finish activity. 
      if (keyCode == KeyEvent.KEYCODE_BACK) { 

      // The back key always returns to MainActivity through CLEAR_TOP, so back never lands on the
      // screen that submitted the complaint.
      Intent backIn = new Intent(SuccessActivity.this, MainActivity.class);
   	  backIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(backIn);
      finish();

      }
      // The key event still reaches the superclass after finish() has been requested.
      return super.onKeyDown(keyCode, event);
  }
}
