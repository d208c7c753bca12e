package com.weldalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Thread support data installation 
 *
 */

public class DataInstaller extends AsyncTask<Boolean, Integer, Boolean> {

	private static final int COPY_BUFFER_SIZE = 1024 * 4;
	private static final int DOWNLOAD = 1; 
	private static final int ERROR = 2;
	private static final int UNZIP = 3;
	private static final int CONNECT = 4;
	private static final int QUESTION = 0;

	private volatile boolean isPaused = true;

	private AlertDialog downDlg = null;
	private ProgressDialog zipDlg = null;
	private ProgressDialog connDlg = null;
	private ProgressBar level;
	private TextView actV, time, speed;

	private String url;
	private String pack;
	private Context ctx;
	private String pathToData;
	private long startTime = 0;
	private int download = 0;
	private int maxDownload = 0;

	// Interface for callback
	private TaskCallback mCallback;		
	
	public DataInstaller( Context cx, String url, String pack, TaskCallback callback) {
		isPaused = true;
		this.ctx = cx;  
		this.url = url;
		this.pack = pack;
		pathToData = "";
		this.mCallback = callback;
	}   

	/**
	 * Initial action prior to actually starting the background task, executed on the UI thread. 
	 * Create press to start downloading
	 */
	@Override
 	protected void onPreExecute() {
		//Create for start downloading
		AlertDialog startDown = DialogSetup ( QUESTION );
		startDown.show();
	}
   
	/**
	 *  Action to perform in the background
	 *  Waiting for setting up value isPaused to false and then try to make action
	 *  Maybe user can cancel this action
	 *  Return True is till ok 
	 *  False if there was error etc.
	 */
	@Override
 	protected Boolean doInBackground( Boolean... arg0) {
		boolean ret = true;
		//Wait for setting up value
		while ( isPaused ) {
			try {
				Thread.sleep( 500 );
			} catch (InterruptedException e) {			
				e.printStackTrace();
			}
		}
		if ( isCancelled() )
			ret = false;
		else {		//Really available downloading
				publishProgress( CONNECT );
				pathToData = install();
		}
		return  ret;
	}

	/**
	 * Update display with each new piece of data, this method is executed on the UI thread. 
	 * according type exist distincts actions for dialog which will be shown
	 * Handle dialog and all animation on this part
	 */
	@Override
	protected void onProgressUpdate(Integer... inc) {
		AlertDialog err;
		switch ( inc[0] ) {
			case DOWNLOAD: //What happens for downloading data
				//Destroy connection dialog
				if ( connDlg != null )  {
					connDlg.dismiss();
					connDlg = null;
				}
				if ( downDlg == null ) { //Setup new progress bar
					downDlg = DialogSetup( DOWNLOAD, inc[2]);
					downDlg.show();
				} 
				setNewVal( inc[1] );  //Set new value in progress bar
				break;
			case ERROR: //Something happen during downloading and extracting
				// Destroy other dialogs
				if ( downDlg != null ) {
					downDlg.dismiss();
					downDlg = null;
				}
				if ( zipDlg != null ) {
					zipDlg.dismiss();
					zipDlg = null;
				}
				if ( connDlg != null ) {
					connDlg.dismiss();
					connDlg = null;
				}
				//Setup new error dialog
				err = DialogSetup( ERROR, ctx.getResources().getString( R.string.downloadingError ) );
				err.show();
				break;
			case UNZIP: //Put Progress dialog for unzipping package
				if ( connDlg != null ) { // No download when the package is already in place
					connDlg.dismiss();
					connDlg = null;
				}
				if ( downDlg != null ) {
					downDlg.dismiss();
					downDlg = null;
				}
				if ( zipDlg == null ) {
					zipDlg =  ProgressDialog.show( ctx, "", Html.fromHtml( "<big>" + ctx.getResources().getString( R.string.downloadingZip) + "</big>" ) );
					zipDlg.show();
				}  else {
					zipDlg.dismiss();
					zipDlg = null;
				}
				break;
			case ( CONNECT ):
				if ( connDlg == null ) { // Create connection Dialog
						connDlg = ProgressDialog.show( ctx, "", Html.fromHtml( "<big>" + ctx.getResources().getString( R.string.downloadingConnect ) + "</big>" ) );
						connDlg.show();
				} else { // Destroy connection Dialog
					connDlg.dismiss();
					connDlg = null;
				}
				break;
		}        
	} 

	/** 
	 * Run on the UI thread after doInBackground is complete. 
	 * Delete all dialogs and save return path save path
	 * Call callback handler for work with result of this task
	 */
	@Override
	protected void onPostExecute( Boolean res ) {
		if ( downDlg != null ) {
			downDlg.dismiss();
			downDlg = null;
		}
		if ( ! pathToData.isEmpty() ) { //Save path to shared preferencies
			SharedPreferences prefs = ctx.getSharedPreferences( Utils.PREFS, Context.MODE_PRIVATE );
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString( Utils.DATA_DIR, pathToData );
		    editor.commit();
		    mCallback.downloadCallback();
		} 
	}

	/**
	 * Actions which make when task will be destoyed 
	 * Destroy download progress dialog
	 */
	@Override
	protected void onCancelled() {
		// Destroy other dialogs
		if ( downDlg != null ) {
			downDlg.dismiss();
			downDlg = null;
		}
	}

	/**
	 * Setup types for dialog by type 
	 * there are may exists for situation
	 * ERROR, QUESTION
	 */
	protected AlertDialog DialogSetup( int type ) {
		return DialogSetup( type, 0, "" );
	}

	protected AlertDialog DialogSetup( int type, int max ) {
		return DialogSetup( type, max, "" );
	}

	protected AlertDialog DialogSetup( int type, String msg ) {
		return DialogSetup( type, 0, msg );
	}

	protected AlertDialog DialogSetup( int type, int max, String msg ) {
		AlertDialog dlg = null;			
		//Setup of progress dialog for downloading
		AlertDialog.Builder builder = new AlertDialog.Builder( ctx );
		builder.setCancelable( false );
		Resources res = ctx.getResources();
		switch ( type ) {
			case ( DOWNLOAD ): 
					maxDownload = max; //save end value
					//Save actual time
					startTime = System.currentTimeMillis();
					//Setup layout of progress dialog
					LayoutInflater downLayout = ( ( Activity ) ctx ).getLayoutInflater();
					View myView = downLayout.inflate( R.layout.download, null );
					level = ( ProgressBar ) myView.findViewById( R.id.progressbar_level );
					level.setMax( max );
					level.setProgress( 0 );
					TextView maxV = ( TextView ) myView.findViewById( R.id.maxVel );
					DecimalFormat df = new DecimalFormat( "#.#" ); 
					maxV.setText( " / " + df.format( max / 1000000.0 ) + " MB" );
					actV = ( TextView ) myView.findViewById( R.id.actVel );
					actV.setText("0");
					time = ( TextView ) myView.findViewById( R.id.time );
					time.setText( "0" );
					speed = ( TextView ) myView.findViewById( R.id.speed );
					speed.setText( "0" );
						
					//Setup Dialog builder
					builder.setView( myView ).setTitle( res.getString( R.string.downloadingTitle ) ).setPositiveButton( res.getString( R.string.downloadingStop ), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id ) {
									cancel( true );
								}
							});
					//Create dialog
					dlg = builder.create();
					dlg.setCancelable( false );
					dlg.setCanceledOnTouchOutside( false );
					break;
			case ( ERROR ): //Setup of error dialog
					builder.setTitle( msg ).setPositiveButton( res.getString( R.string.downloadingAcept ), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id) {
								}
							});
					//Create dialog
					dlg = builder.create();
					dlg.setCancelable( false );
					dlg.setCanceledOnTouchOutside( false );
					break;
			case ( QUESTION ): //Setup of Question dialog for downloading
					builder.setTitle( res.getString( R.string.downloadingQuestion ) ).setPositiveButton( res.getString( R.string.downloadingPositive ), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id ) {
									isPaused = false;
								}
							}).setNegativeButton( res.getString( R.string.downloadingNegative ), new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id) {
									cancel( true );
									isPaused = false;
								}
							});
					//Create dialog
					dlg = builder.create();
					dlg.setCancelable( false );
					dlg.setCanceledOnTouchOutside(false);
					break;
			case ( UNZIP ):  //Setup of message dialog with the given title
				builder.setTitle( msg ).setPositiveButton( res.getString( R.string.downloadingAcept ), new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
							}
						});
				//Create dialog
				dlg = builder.create();
				dlg.setCancelable( false );
				dlg.setCanceledOnTouchOutside( false );
				break;
		}
		return dlg;
	}

	/**
	 * Set new value into progress bar
	 * Set new value of download
	 */
	protected void setNewVal( int val ) {
		download += val;
		level.incrementProgressBy( val );
		DecimalFormat df = new DecimalFormat( "#.#" ); 
		int actLevel = level.getProgress();
		actV.setText( df.format( actLevel / 1000000.0 ) );
		
		long stopTime = System.currentTimeMillis();
		if ((stopTime - startTime) > 1000)
		{
			double timeDiff = (stopTime - startTime) / 1000.0;
			double downloadSpeedBytes = download / timeDiff;
			double downloadSpeedKiloBytes = downloadSpeedBytes / 1024;
			double timeToStop = ( maxDownload - actLevel )/ downloadSpeedBytes;
			speed.setText( df.format( downloadSpeedKiloBytes ) + " KB/s" );
			time.setText( (int) timeToStop + " s" );
			startTime = stopTime;
			download = 0;
		}
	}

	/**
	 * Installs the data files for the application
	 * 
	 * @return Absolut path to data if all is ok,
	 * 			empty string if there was problem	
	 */
	protected String install() {
		String ret = "";
		String installDest = "/Android/data/"+ Utils.getAppName( ctx ) + "/files";
		File destDir;
		String tempDir, installPackage;
		if ( Utils.isSdAvail() ) {
			destDir = new File( Environment.getExternalStorageDirectory() + installDest );
			tempDir = Environment.getExternalStorageDirectory().toString();
		} else {
			destDir = ctx.getFilesDir();
			tempDir = ctx.getFilesDir().toString();
		}
		installPackage = tempDir+"/" + Utils.getAppName( ctx ) + ".zip";
		if ( installData( destDir.getAbsolutePath(), installPackage ) )
			ret = destDir.getAbsolutePath();
		return ret;
	}

	protected boolean installData( String destDir, String installPackage ) {
		boolean ret = true;
		try {
			if ( installPackage != null && ! ( new File( installPackage ) ).exists() ) {
				try { //Download package
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost( url );	
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 2 );
						nameValuePairs.add( new BasicNameValuePair( "data", LexDic.getRequest( LexDic.ACTION_DOWNLOAD, pack, Utils.getHWKey(ctx), ctx.getPackageManager().getPackageInfo(Utils.getAppName( ctx ), 0).versionName, "" ) ) );
						httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
						HttpResponse response = httpclient.execute( httppost );
						if ( response.getStatusLine().toString().indexOf("200 OK") >= 0)  {
							HttpEntity entity = response.getEntity();
							long downData = Long.valueOf( response.getHeaders( "Content-Length" )[0].getValue() );
							InputStream instream = entity.getContent();
							FileOutputStream fwos = new FileOutputStream( installPackage );
							try {
								byte[] buffer = new byte[ COPY_BUFFER_SIZE ];
								int length;
								while ( ( length = instream.read( buffer, 0, buffer.length ) ) > 0 && ! isCancelled() ) {
									fwos.write( buffer, 0, length );
									publishProgress( DOWNLOAD, length, (int) downData );
								}
							} finally {
								fwos.close();
							}
							if ( isCancelled() ) {
								( new File( installPackage ) ).delete();
								return false;
							}
						} else {
							publishProgress( ERROR );
							( new File( installPackage ) ).delete();
							return false;
						}
					} catch ( ClientProtocolException e ) { //Protocol probem
							publishProgress( ERROR );
							( new File( installPackage ) ).delete();
							return false;
					} catch ( IOException e ) { // Input or Output problem
							publishProgress( ERROR );
							( new File( installPackage ) ).delete();
							return false;
					} finally { // Closes the connection and the stream read from it
						httpclient.getConnectionManager().shutdown();
					}
				} catch ( Exception e ) {	
						publishProgress( ERROR );
						( new File( installPackage ) ).delete();
						return false;
				}
			} 
			publishProgress( UNZIP );	
			if ( ( new File( installPackage ) ).exists() ) 
				LexDic.extractPackage( installPackage, destDir, Utils.getHWKey( ctx ) );
			publishProgress( UNZIP );	
			( new File( installPackage ) ).delete();	
		} catch ( Exception e ) {	
				publishProgress( ERROR );
				( new File( installPackage ) ).delete();
				return false;
		}
		return ret;
	}
}
