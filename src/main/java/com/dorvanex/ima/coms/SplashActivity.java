package com.dorvanex.ima.coms;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SplashActivity extends RootActivity{

	private SharedPreferences sharedPrefLanguage;
	private SharedPreferences.Editor editorLanguage;
	private String selectedLanguage;
	private Spinner spLanguage;
	ArrayAdapter<String> languageAdapter;
	
	/** Declare object of connection detector */
	private InternetCheck internetchk;

	private String callNumber = "138";
	private int spIndex=0;

	/** Declare object of alert dialog box */
	AlertDialogManager alert = new AlertDialogManager();
    /** The url */
	private String apiURL = "http://coms.indianrailways.gov.in/criscm/mobileservice/rest/complaint/";
   
	/** Counts back presses for the double-press exit */
	private int backPresses=0;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_ACTION_BAR);
	    // Allows network and disk access on the UI thread, because validateConfiguration below
	    // calls the server synchronously from onCreate.
	    if (android.os.Build.VERSION.SDK_INT > 9) {
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
	}
	ActionBar actionBar = getActionBar();
	//setting the color of the actionbar
	actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)
	    ));
	//Getting the Internet Connection Object
	internetchk = new InternetCheck(this);
	/**
	 * check the Internet Connection and show the alert dialog as per network problem 
	 * else check for server problem
	 */
	if(!internetchk.isNetworkAvalable()){
		alert.showAlertDialog(SplashActivity.this,getResources().getString(R.string.network), getResources().getString(R.string.enablenet),false);
	} else{
		// This runs before setContentView, so the screen stays blank until the version check and
		// any download finish.
		validateConfiguration();
	}
    //setting the content of the language when restarting of the application
	sharedPrefLanguage = getSharedPreferences("LanguagePref",MODE_PRIVATE);
	editorLanguage=sharedPrefLanguage.edit();
	String savedLanguage=sharedPrefLanguage.getString("LanguName", null);
	/**
	 * Checking the conditions whether it is english or hindi for updating configuration
	 */
	if(savedLanguage!=null)
	{
	
		Resources res = getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration conf = res.getConfiguration();
		conf.locale = new Locale(savedLanguage.toLowerCase());
		res.updateConfiguration(conf, dm);
	
		// Any saved code other than "en" maps to index 1, which must match the order of lCode in
		// forSpinner.
		if(savedLanguage.equals("en"))
		{
			spIndex=0;
		}
		else
		{
			spIndex=1;
		}
	}
	setContentView(R.layout.activity_splash2);
	LinearLayout llNext = (LinearLayout) findViewById(R.id.llNext);
	// The Next handler reads selectedLanguage, which only the spinner's onItemSelected callback
	// assigns.
	loadNext(llNext);
	forSpinner(savedLanguage);
	
	LinearLayout ll182 = (LinearLayout)findViewById(R.id.ll182);
	LinearLayout ll138 = (LinearLayout)findViewById(R.id.ll138);
	
	/**
	 * Calling phonecall for 182 number
	 */
	ll182.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// callNumber is set before the permission request because phonecall and
			// onRequestPermissionsResult both read this field.
			callNumber = "182";
			askForPermission(Manifest.permission.CALL_PHONE);
		}
	});
	/**
	 * Calling phonecall for 138 number
	 */
	ll138.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callNumber = "138";
			askForPermission(Manifest.permission.CALL_PHONE);
		}
	});
}
    
    /**
     * Requests the given permission, or places the call if it is already granted
     * @param permission
     */
    
    private void askForPermission(String permission) {
		// Places the call at once if CALL_PHONE is already granted; otherwise both branches send
		// the same request with code 2, and the call is made in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { permission },
								2);
			} else {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { permission },
								2);
			}
		}else {
			phonecall();
		}
	}
    
    /**
	 * Called when requesting permission.
	 */
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission is checked, by asking the system again rather than reading
        // grantResults; the number dialled is whichever button was tapped last.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0])
                == PackageManager.PERMISSION_GRANTED) {
			Intent CallIntent = new Intent(Intent.ACTION_CALL);
			CallIntent.setData(Uri.parse("tel:" + callNumber));
			startActivity(CallIntent);

			if (ActivityCompat
					.checkSelfPermission(
							this,
							android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				startActivity(CallIntent);
				return;
			}
		} else {
			Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Calling phone  call
     * 
     */
    private void phonecall(){
    	 // A SecurityException is swallowed, so no call is made and nothing is shown.
    	 try {
         	Intent callIntent = new Intent(Intent.ACTION_CALL);
         	callIntent.setData(Uri.parse("tel:"+callNumber));
         	startActivity(callIntent);
 } catch (SecurityException e) {
 }
}
	
	/**
	 * Compares the server's complaint type version with the stored one and
	 * refreshes the local complaint types when they differ; on first run
	 * also creates the empty reference record file.
	 * Shows the service down dialog, and keeps the stored version, when a
	 * server call or the saving of its reply fails.
	 */
	public void validateConfiguration(){
		
		// The reply is compared as an exact string with the text stored in cmsconfig.txt; any
		// difference triggers a full refresh of the complaint types.
		String urlString = apiURL+"comptypesversion";
	    RestClient client = new RestClient(urlString);
	    try {
	        client.Execute(RestClient.RequestMethod.GET);
	        String response = client.getResponse();
	        if(fileExistance("cmsconfig.txt")){
	        	String dbVersion = readFile("cmsconfig.txt");
	        	if (!response.equals(dbVersion)){
	        		// The types are downloaded before the new version is written, so a failed
	        		// download throws before the version changes and the refresh is retried on the
	        		// next launch.
	        		createComplaintTypeXml();
	        		writeToFile("cmsconfig.txt", response);
	        		readFile("complainttypes.xml");
	        	}
	        }else{
	        	// config.txt is not exist 
	        	//Create complaintTypes.xml
	        	createComplaintTypeXml();
	        	// referenceRecord.xml is created only on this first-run branch, when cmsconfig.txt
	        	// does not exist yet.
	        	writeToFile("cmsconfig.txt", response);	        	
	    		String referenceXml = createReferenceRecordXMl();
	    		writeToFile("referenceRecord.xml", referenceXml);	        	
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        alert.showAlertDialog(SplashActivity.this, getResources().getString(R.string.error),getResources().getString(R.string.servicedown),false);
	    }
	}
	/**
	 * Checks whether a file exists in the app's private storage
	 */
	private boolean fileExistance(String fname){
	    // Resolves the name inside the app's private files directory, where openFileOutput writes
	    // and openFileInput reads.
	    File file = getBaseContext().getFileStreamPath(fname);
	    return file.exists();   
	}
	/**
	 * Downloads the complaint types from the server and saves them;
	 * throws when the download or the saving fails
	 */
	private void createComplaintTypeXml() throws Exception{
		String urlStringComplain = apiURL+"complainttypes";
	    RestClient clientComplain = new RestClient(urlStringComplain);
	        clientComplain.Execute(RestClient.RequestMethod.GET);
	        String complaintResponse = clientComplain.getResponse();
	    	writeToFile("complainttypes.xml", complaintResponse);    
	}
	
	/* Write to file; throws when it fails */
    private void writeToFile(String myFileName, String fileData) throws Exception{
        // MODE_PRIVATE replaces any existing content, and the writer uses the platform default
        // charset.
        OutputStream os = openFileOutput(myFileName, Context.MODE_PRIVATE);
        OutputStreamWriter osw = new OutputStreamWriter(os);
        osw.write(fileData);
        osw.close();
    }
    
    /** Read file */
    private String readFile(String fileName){
        // Returns an empty string when the file is missing or cannot be read.
        String fileData = "";
    	try {
            FileInputStream fin = openFileInput(fileName);
            // available() is taken as the whole file length, and a single read fills the buffer.
            int length = fin.available();
            byte[] data = new byte[length];
            fin.read(data);
            fin.close();
            fileData = new String(data);
        }
        catch (Exception e) {
        
        }
        return fileData;
    }
    /*
     * Creates an empty reference record XML, used to keep the
     * recent complaint information
     */
    private String createReferenceRecordXMl(){
    	String referenceXML="";
    	try {
    		    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    	        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    	        // root element
    	       Document document = docBuilder.newDocument();
    	       // The root must be named xmlReferenceList, because SuccessActivity counts and
    	       // removes entries under this exact name.
    	       Element root = document.createElement("xmlReferenceList");
    	       document.appendChild(root);
    	       TransformerFactory transformerFactory = TransformerFactory.newInstance();
    	       Transformer transformer = transformerFactory.newTransformer();
    	       StringWriter writer = new StringWriter();
    	       transformer.transform(new DOMSource(document), new StreamResult(writer));
    	       // Line breaks are removed so the stored file is a single line. This method returns
    	       // an empty string if building the document fails.
    	       referenceXML = writer.getBuffer().toString().replaceAll("\n|\r", "");    	       

    	} catch (Exception e) {
    		
    	}
		return referenceXML;
    }

	private void forSpinner(String languageName){
		spLanguage = (Spinner) findViewById(R.id.spLanguage);
		
		// The positions of lCode and the display list must match, so that position 0 means English
		// and position 1 means Hindi.
		final String lCode[] = {"en","hi"};
		ArrayList<String> alselectLanguage = new ArrayList<String>();
		
			alselectLanguage.add("English");
			alselectLanguage.add("हिंदी");
	
		
		languageAdapter = new ArrayAdapter<String> (this, R.layout.my_spinner_style, alselectLanguage);
		languageAdapter.setDropDownViewResource(R.layout.my_spinner_style);
		spLanguage.setAdapter(languageAdapter);
		// spIndex is 0 unless a non-English language was saved earlier.
		spLanguage.setSelection(spIndex);
		
	
		spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedLanguage = lCode[position];
				
				TextView txtHome=(TextView)findViewById(R.id.txtHome);
				TextView txtLan=(TextView)findViewById(R.id.txtLan);
				TextView txtNext=(TextView)findViewById(R.id.txtNext);
				TextView txt138=(TextView)findViewById(R.id.txt138);
				TextView txt182=(TextView)findViewById(R.id.txt182);
				if(selectedLanguage.equals("en"))
				{
					txtHome.setText("We welcome your Complaints and Suggestions");
					txtLan.setText("Select Language");
					txtNext.setText("Next");
					txt138.setText("For Other Complaints/Suggestion call 138");
				    txt182.setText("For Security matters call 182");
				}
				else
				{
					txtHome.setText("हम आपकी शिकायतों और सुझावों का स्वागत करते है");
					txtLan.setText("भाषा चुनिए");
					txtNext.setText("अगला");
					txt138.setText("अन्य शिकायत / सुझाव के लिए 138 कॉल करें");
					txt182.setText("सुरक्षा मामलों के लिए 182 कॉल करें");
				}
				// getChildAt(0) is the view showing the current selection. It can be null before
				// the spinner has laid it out, and the catch keeps that from crashing.
				try {
		    		((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.greenTxt));
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * Next button: saves the chosen language and opens the main screen
	 * @param llNext
	 */
	private void loadNext(LinearLayout llNext){
		llNext.setOnClickListener(new View.OnClickListener() {
 	        @Override
 	        public void onClick(View v) {
 	        	// Applies the chosen locale for the current run and saves it, so that onCreate
 	        	// restores it on the next launch. commit writes synchronously.
 	        	if(!selectedLanguage.equals("select")){
					Resources res = getResources();
					// Change locale settings in the app.
					DisplayMetrics dm = res.getDisplayMetrics();
					android.content.res.Configuration conf = res.getConfiguration();
					conf.locale = new Locale(selectedLanguage.toLowerCase());
					res.updateConfiguration(conf, dm);
					
					editorLanguage.putString("LanguName", selectedLanguage);
					editorLanguage.commit();
				}
 	        	
 	        	final  Intent mainIn = new Intent(getApplicationContext(), MainActivity.class);
 	        	startActivity(mainIn);
 	        	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
 	        	
 	        }
 	     }); 
	
	}	
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The home actions are hidden on this first screen.
        menu.findItem(R.id.action_home).setVisible(false); 
		menu.findItem(R.id.action_home_text).setVisible(false); 
        return true;
    }
    
    @Override 
    public void onBackPressed() { 
       // A second press while backPresses is still above zero closes the screen.
       if(backPresses>0){
      //When the back button is pressed twice within the duration of 3 seconds to application will quit 
       finish();
       }
       else{
    	   Toast toast= Toast.makeText(getApplicationContext(), "Press again to exit", Toast.LENGTH_LONG);
    	   toast.setGravity(Gravity.BOTTOM, 0, 0);
    	   toast.show();
       }
       // Each press posts its own reset after 3000 ms. For example, a press at 0 s shows the
       // toast, a press at 2 s finishes, and a press at 4 s would show the toast again.
       backPresses++;
       Handler handler= new Handler();
       handler.postDelayed(new Runnable() {
		@Override
		public void run() {
			backPresses=0;			
		}
	}, 300*10);
       
   }
}
