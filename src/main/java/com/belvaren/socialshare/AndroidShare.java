/*
 * Lets Unity code open the Android share sheet for plain text, for an image, or for an image with
 * a message. A text share builds an ACTION_SEND chooser at once on the current Unity activity. An
 * image share wraps the bytes in a SaveHelper and starts a SavePhotoAndShare task from the UI
 * thread. Its background step empties the external cache dir if it holds more than 5 MB and writes
 * the bytes to a new temp PNG there, and its post step hands that file to the media scanner. When
 * the scan finishes, onScanCompleted builds the share intent from the uri and from the title and
 * message held in the task's fields.
 */
package com.belvaren.socialshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class AndroidShare extends UnityPlayerActivity
{
	//UnityPlayerActivity creates the screen where Unity draws all of it's content
	
	//By inheriting from UnityPlayerActivity we can connect into the android activity
	//and override functions
	
	public static Bitmap m_bmp = null;
	
	static Intent _intent;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent (Intent _intent){
		Log.d( "UNITY", "onNewIntent");
		super.onNewIntent(_intent);
	}
	
	static Activity getUnityActivity()
	{
		// Every share method starts its chooser on this activity, and the image path also reads
		// its cache dir through it, so Unity must have a current activity set.
		return UnityPlayer.currentActivity;
	}
	
	public static void presentActivitySheetWithImage(final byte[] imgData, final String Title)
	{
		Log.d( "UNITY", "presentActivitySheetWithImage Called Native Side");
		// imgData must not be null, because its length is read before anything else.
		Log.d( "UNITY", "BYTE ARRAY LENGTH : " + imgData.length);
		Log.d( "UNITY", "TITLE : " + Title);
		// Message stays null here, so onScanCompleted later takes the single-image ACTION_SEND
		// branch.
		final SaveHelper helper = new SaveHelper(imgData,Title);	
		// The task is started on the UI thread, so onPostExecute and its scanner call run there,
		// and the calling thread returns at once.
		getUnityActivity().runOnUiThread( new Runnable(){
			public void run(){
				new SavePhotoAndShare().execute(helper);
			}
		});
		
	}
	
	public static void presentActivitySheetWithImageAndString(final byte[] imgData,final String _message,final String Title)
	{
		Log.d( "UNITY", "presentActivitySheetWithImageAndString Called native side");
		Log.d( "UNITY", "BYTE ARRAY LENGTH : " + imgData.length);
		Log.d( "UNITY", "MESSAGE : " + _message);
		Log.d( "UNITY", "TITLE : " + Title);
		final SaveHelper helper = new SaveHelper(imgData,Title);
		// A non-empty message selects ACTION_SEND_MULTIPLE with text plus image; an empty string
		// acts like presentActivitySheetWithImage.
		helper.Message = _message;
		
		getUnityActivity().runOnUiThread( new Runnable(){
			public void run(){
				new SavePhotoAndShare().execute(helper);
			}
		});
		

	}
	
	public static void presentActivitySheetWithString(final String Message,final String Title)
	{
		// No file is involved, so the chooser starts directly from the calling thread without the
		// background task.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, Message);
		sendIntent.setType("text/plain");
		Intent chooser = Intent.createChooser(sendIntent, Title);
		Log.d( "UNITY", "presentActivitySheetWithString Called native side");
		getUnityActivity().startActivity(chooser);
		
	}
	
	private static String bitmapPath;
	private static String SaveBitmap(byte[] imgdata) throws IOException{
			
		// A null dir is turned into an IOException, which leaves imgPath null so that
		// onPostExecute stops.
		File outputdir  = getUnityActivity().getApplicationContext().getExternalCacheDir();
		if(outputdir == null) throw new IOException("External storage isn't available");
		Log.d("TOPGAMES", "Inside SaveBitmap() , Path to cache directory: "+outputdir.getAbsolutePath());
		bitmapPath = outputdir + File.separator + "imgToShare.png";
		// createTempFile adds a unique part to the name, so each share writes its own file, e.g.
		// screenshot followed by a number and .png.
		File f = File.createTempFile("screenshot", ".png", outputdir);
		OutputStream fo = new BufferedOutputStream(new FileOutputStream(f));
		try {
			// The bytes are written as given, with no encoding, so they must already be PNG data
			// to match the image/png type used later.
			fo.write(imgdata);
			
			Log.d( "TOPGAMES", "Inside SaveBitmap path is : " + f.getAbsolutePath());
			fo.flush();
		} finally {
			fo.close();
		}
		return f.getAbsolutePath();
	}
	
	
	/**
	 * Each instance serves one share: it saves, then scans, then shares. The task is its own scan
	 * listener so the callback can read its fields.
	 */
	private static class SavePhotoAndShare extends AsyncTask<SaveHelper, Void, SaveHelper> implements MediaScannerConnection.OnScanCompletedListener
	{
		private String chooserTitle;
		private String message;
		/**
		 * 5*1024*1024 = 5,242,880 bytes; above this the whole cache dir is deleted before the new
		 * file is written.
		 */
		private static final long MAX_CACHE_SIZE = 5*1024*1024;//5 mb
		
		private static void checkCacheSize(){
			File cacheDir = getUnityActivity().getApplicationContext().getExternalCacheDir();
			if( cacheDir != null && getDirSize(cacheDir) > MAX_CACHE_SIZE ){
				deleteDir(cacheDir);
			}
		}
		private static long getDirSize(File dir){
			long size = 0;
			File[] files = dir.listFiles();
			for(File file : files){
				// Only files directly inside dir count toward the size; subfolders are skipped.
				if(file.isFile()){
						size+=file.length();
						
				}
				
			}
			return size;
		}
		/**
		 * Deletes the whole external cache dir, and any exception is swallowed.
		 */
		public static void trimCache(Context context) {
			      try {
			         File dir = context.getExternalCacheDir();
			         
			         if (dir != null && dir.isDirectory()) {
			           deleteDir(dir);
			         }
			      } catch (Exception e) {
			      }
			   } // end method trimCache()
		
		/**
		 * Depth-first, so children go before their parent, since File.delete removes only empty
		 * directories; the first child that fails stops the walk and returns false.
		 */
		public static boolean deleteDir(File dir) {
		      if (dir != null && dir.isDirectory()) {
		         String[] children = dir.list();

		         for(int i = 0; i < children.length; i++) {
		            boolean success = deleteDir(new File(dir, children[i]));
		 
		            if(!success) {
						Log.d("TOPGAMES", "Successfully cleared cache failed");
		            	return false;
		            }
		            Log.d("TOPGAMES", "Successfully cleared cache");
		         } // end for
		      } // end if

		      // Reached for plain files and for directories whose children were all removed; the
		      // result says whether this entry itself went.
		      return dir.delete();
		   } // end method deleteDir()
		
		@Override
		protected SaveHelper doInBackground(SaveHelper... datahelper){
			if(datahelper == null){
				Log.d("TOPGAMES", "byte parameter is null");
			}
			try {
				// The size check runs before saving, so it never removes the new file.
				checkCacheSize();
				// Only the first helper is used. On IOException imgPath stays null and the helper
				// is still returned.
				datahelper[0].imgPath = AndroidShare.SaveBitmap(datahelper[0].DATA);
				Log.d("TOPGAMES", "Called SaveBitmap img path is : " + datahelper[0].imgPath);
			}catch (IOException e){
				e.printStackTrace();
			}
			return datahelper[0];
		}

	
		@Override
		protected void onPostExecute(SaveHelper result){

			Log.d("TOPGAMES", "onPostExecute");
			// A null path means the save failed, so no share sheet opens.
			if(result.imgPath == null){
				Log.d("TOPGAMES", "onPostExecute the image wasn't saved");
				return;
			}
			File file = new File(result.imgPath);
			if(file.exists()){
				Log.d("TOPGAMES", "onPostExecute file does exist");
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(result.imgPath);
				// These are kept in this task's fields because onScanCompleted only receives the
				// path and uri; they are set first, as the scanner may answer on its own thread.
				chooserTitle = result.Title;
				message = result.Message;
				MediaScannerConnection.scanFile(getUnityActivity().getApplicationContext(),paths.toArray(new String[0]),new String[]{"image/png"},this);
			}else{
				Log.d("TOPGAMES", "onPostExecute file doesn't exist");
			}

		}
		@Override
		public void onScanCompleted(String path, Uri uri){
			Log.d("TOPGAMES", "onScanCompleted");
			// Android 11 and later index no file in an app's own storage and answer no uri: the
			// app's FileProvider gives one instead.
			if(uri == null){
				// The authority must match a provider the app declares, and the file must lie
				// under a path that provider exposes, or getUriForFile throws.
				uri = FileProvider.getUriForFile(getUnityActivity(), "com.belvaren.socialshare.fileprovider", new File(path));
			}
			Log.d("TOPGAMES", "onScanCompleted URI : "+uri.toString());
			Log.d("TOPGAMES", "onScanCompleted PATH : "+path);
			// These defaults apply when the helper had no title or no message; a null message
			// becomes empty and picks the single-image branch.
			String m_title = "Share Photo";
			String m_message = "";
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(uri);
			if(chooserTitle != null){
				m_title = chooserTitle;
			}	
			if(message != null){
				m_message = message;
			}
			Intent sendIntent = new Intent();
			Log.d("TOPGAMES", "img uri : " +uri.toString());
			if(!m_message.isEmpty()){
				sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, m_message);
				sendIntent.setType("image/*");
				sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
				Log.d("TOPGAMES", "m_message isnt null : "+m_message );
				
			}else {
				// Without a message, the single uri is sent as EXTRA_STREAM with type image/png.
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("image/png");
				sendIntent.putExtra(Intent.EXTRA_STREAM,uri);
			}	
			// The uri comes from the scanner or FileProvider. Read permission is set on both the inner
			// intent and the chooser so the chosen app can open it.
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Intent chooser = Intent.createChooser(sendIntent, m_title);
			chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			chooser.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The chooser is started from the current Unity activity, so it opens over the game.
			getUnityActivity().startActivity(chooser);
			
			
		}	
	}
	
  
}
