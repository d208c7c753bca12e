/*
 * Static helpers for a dictionary app. Most methods read or write one key in the private
 * preferences file named by PREFS; the rest pick a device identifier, find the installed data
 * folder, map a theme index to resources, and show or hide the soft keyboard. Search options live
 * in a single int bitmask built from the BOTH to WHISPER flags. Favourites and numeric history are
 * stored as '|'-separated lists under keys that end with a suffix taken from LexDic's active
 * dictionary set, so those calls need that set to be chosen first. getDataPath returns an empty
 * string until a path has been stored under DATA_DIR.
 */
package com.weldalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import cz.weldalio.handylex.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers around the "WeldalioHandyLexPrefs" preferences file. Every setter uses commit(),
 * which writes synchronously before returning.
 */
public class Utils {
	/**
	 * Key for the absolute path of the folder whose "data" subfolder holds the dictionary files.
	 * InstaledData writes it and getDataPath reads it back unchanged.
	 */
	public static final String DATA_DIR = "dataDir";
	public static final String PREFS = "WeldalioHandyLexPrefs";
	public static final String DEFLANG = "defaultlang";
	public static final String DEFLANGS = "defaultlangString";
	public static final String DEFDIC = "defaultdict";
	public static final String DEFOPT = "defaultOptions";
	/**
	 * Used in two ways: on its own as the key for the word history, and with getSetSubstring
	 * appended as the key for the per-set numeric history.
	 */
	public static final String HISTORY = "history";
	public static final String CLIPBOARD = "clipboard";
	public static final int DEFAULT_FONT_SIZE = 14;
	public static final String FONT_SIZE = "fontSize";
	/**
	 * Never used alone: the favourites key is always this prefix followed by getSetSubstring(), so
	 * each dictionary set keeps its own list.
	 */
	public static final String FAVORITE = "favorite";
	public static final String LEFT_SIZE = "leftSize";
	public static final String RELS_SIZE = "relsSize";
	public static final String ACT_THEME = "themes";
	public static final int MAX_FONT_SIZE = 34;
	/**
	 * Every per-theme array below has exactly four entries, and entries at the same position
	 * belong together. Callers index them with the value from getActTheme, which defaults to 0, so
	 * a stored theme must stay within 0 to 3.
	 */
	public static final int[] THEMES = {R.style.AppThemeLight,R.style.AppThemeDark,R.style.AppThemeGreen,R.style.AppThemeBlue};  
	public static final int[] WEBVIEW_BG = {R.color.white,R.color.black,R.color.white,R.color.white}; 
	public static final String[] STYLES = {"style.css","style-dark.css","style.css","style.css"}; 
    public static final int[] BTN_ENABLE = {R.color.btnFilter1_light,R.color.btnFilter1_dark,R.color.btnFilter1_green,R.color.btnFilter1_blue}; 
    public static final int[] BTN_DISABLE = {R.color.btnFilter2_light,R.color.btnFilter2_dark,R.color.btnFilter2_green,R.color.btnFilter2_blue}; 
    public static final int[] FAVORITE_BTN = {R.drawable.ic_action_important_light,R.drawable.ic_action_important_black,R.drawable.ic_action_important_green,R.drawable.ic_action_important_blue}; 
    public static final int[] NOT_FAVORITE_BTN = {R.drawable.ic_action_not_important_light,R.drawable.ic_action_not_important_black,R.drawable.ic_action_not_important_green,R.drawable.ic_action_not_important_blue};
    public static final int[] CLEAR_BTN = {R.drawable.ic_action_cancel_light,R.drawable.ic_action_cancel_black,R.drawable.ic_action_cancel_green,R.drawable.ic_action_cancel_blue};
    public static final int[] ADD_BTN = {R.drawable.ic_action_new_light,R.drawable.ic_action_new_black,R.drawable.ic_action_new_green,R.drawable.ic_action_new_blue}; 
    public static final int[] REMOVE_BTN = {R.drawable.ic_action_remove_light,R.drawable.ic_action_remove_black,R.drawable.ic_action_remove_green,R.drawable.ic_action_remove_blue};
    public static final int[] DIVIDER_BG = {R.color.divider_light,R.color.divider_dark,R.color.divider_green,R.color.divider_blue}; 
	public static final String HELP = "whisper";
	public static final String DOWNLOAD_BASE = "http://downloads.example/dct/action.aspx"; 
	public static final String MAKE_FTX = "makeFtx"; 
	public static final String SCALE = "webScale";
	public static final String FTX_SIZE = "ftxSize";
	/**
	 * Value 0x7fffff (8388607). saveHistoryNum returns early for it, so this entry never enters
	 * the numeric history.
	 */
	public static final long HOME = 0x7fffff;
	
	/**
	 * Bit flags for the options mask, each a distinct power of two so they can be summed or ORed.
	 * BOTH, MORF, FONETIC and FULLTEXT form the search part (mask 15); SOUND and WHISPER are
	 * display switches.
	 */
	public static int BOTH = 1;
	public static int MORF = 2;
	public static int FONETIC = 4;
	public static int FULLTEXT = 8;
	public static int SOUND = 256;
	public static int WHISPER = 512;
	


	private Utils() {
	}
	
	/**
	 * Returns the first non-null value from this chain: the telephony device id, then the Wi-Fi
	 * MAC address, then Settings.Secure.ANDROID_ID, and finally the fixed string "Android".
	 */
	public static String getHWKey(Context ctx) {
		
		TelephonyManager tel = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String res = tel.getDeviceId();
        
        if (res == null) {
	        // Each Wi-Fi step checks for null, so a missing manager or connection info moves on to
	        // the next source instead of stopping.
	        WifiManager wifiMgr = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE); 
	        if (wifiMgr != null) {
	        	WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	        	if (wifiInfo != null) {
	        		res = wifiInfo.getMacAddress();
	        	}
	        }
        }
        if (res == null) {
        	res = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (res == null) 
        	res = "Android"; 
        		
		return res;
	}
	
	// Builds an identifier from the serial number and public key modulus of the app's signing certificate.
	@SuppressWarnings("unused")
	public static String getInfo(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
	    String packageName = ctx.getPackageName();
	    int flags = PackageManager.GET_SIGNATURES;
	    PackageInfo packageInfo = null;
	    try {
	            packageInfo = pm.getPackageInfo(packageName, flags);
	    } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	    }
	    Signature[] signatures = packageInfo.signatures;
	    byte[] cert = signatures[0].toByteArray();
	    
	    InputStream input = new ByteArrayInputStream(cert);

	    CertificateFactory cf = null;
	    try {
	     cf = CertificateFactory.getInstance("X509");
	    } catch (CertificateException e) {
	     e.printStackTrace();
	    }
	    X509Certificate c = null;
	    try {
	     c = (X509Certificate) cf.generateCertificate(input);
	    } catch (CertificateException e) {
	     e.printStackTrace();
	    }

	    String temp = c.getPublicKey().toString();
	    // The group captures the text after "modulus", any spaces, and one separator character, up
	    // to the next non-word character. The loop keeps only the last match, so s stays empty
	    // when the key text has no modulus.
	    Pattern MY_PATTERN = Pattern.compile("modulus\\s*.\\s*(.*?)[\\W]");

	    Matcher m = MY_PATTERN.matcher(temp);

	    String s = "";
	    while (m.find()) {
	     s = m.group(1);
	    } 
	    // The result is the certificate serial in decimal followed directly by the captured
	    // modulus text, with no separator.
	    return c.getSerialNumber().toString() + s;
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED. A read-only mount and every other state give false, so
	 * callers treat "available" as "writable".
	 */
	public static boolean isSdAvail() {
	    boolean mExternalStorageWriteable = false;
	    String state = Environment.getExternalStorageState();
	
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mExternalStorageWriteable = false;
	    } else {
	        mExternalStorageWriteable = false;
	    }
	    return mExternalStorageWriteable;
	}
	
	public static String getAppName(Context ctx) {
		return ctx.getPackageName();
	}
	
	/**
	 * Returns true at once when the stored path already has data. Otherwise it checks the default
	 * install location and, if that has data, saves its absolute path under DATA_DIR and returns
	 * true. It returns false only when neither place has data.
	 */
	public static boolean InstaledData(Context ctx) {
		
		boolean result = true;
		
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		String path = prefs.getString(DATA_DIR, "");
		File destDir = new File(path);
		
		if(!hasData(destDir)){
			// Built from the package name: for the package "a.b" this gives external storage +
			// "/Android/data/a.b/files". When external storage is not writable, the app's internal
			// files directory is used instead.
			String installDest = "/Android/data/"+getAppName(ctx)+"/files";
			File installDir ;
			if(isSdAvail()){
				installDir = new File(Environment.getExternalStorageDirectory()+installDest);
			}else{
				installDir = ctx.getFilesDir();
			}
			if(hasData(installDir)){
				SharedPreferences.Editor editor = prefs.edit();
			    editor.putString(DATA_DIR, installDir.getAbsolutePath());
			    editor.commit();
			}
			else{
				return false;
			}
		}
		return result;
		
	}
	
	/**
	 * A folder counts as holding data only if it exists and contains a "data" subdirectory with at
	 * least one entry. An existing but empty "data" folder returns false.
	 */
	public static boolean hasData(File destDir){
		if(destDir.exists()){
			File dataDir = new File(destDir.getAbsolutePath()+"/data");
			if(dataDir.exists() && dataDir.isDirectory()){
				if(dataDir.listFiles().length>0){
					return true;
				}
			}
		}
		return false;
	}
	
	public static String getDataPath(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		String path = prefs.getString(DATA_DIR, "");
		return path;

	}
	
	public static int getActLang(Context ctx) {
		int lang = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getInt(DEFLANG, 0);
		return lang;
	}
	
	public static void setActLang(Context ctx, int lng) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(DEFLANG, lng);
	    editor.commit();
	}
	
	public static int getActDicSet(Context ctx) {
		int set = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getInt(DEFDIC, 0);
		return set;
	}
	
	public static void setActDicSet(Context ctx, int set) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(DEFDIC, set);
	    editor.commit();
	}
	
	public static int getActOptions(Context ctx) {
		// The default when nothing is stored is 1+2+4+8+512 = 527: every search flag plus WHISPER,
		// without SOUND.
		int opt = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getInt(DEFOPT, BOTH + MORF + FONETIC + FULLTEXT + WHISPER);
		return opt;
	}
	public static void setActOptions(Context ctx, int opt) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(DEFOPT, opt);
	    editor.commit();
	}
	public static int getFindOptions(Context ctx) {
		int opt = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getInt(DEFOPT, BOTH + MORF + FONETIC + FULLTEXT + WHISPER);
		// Keeps only the low four search bits (mask 15). For example, 527 & 15 = 15 and 256 & 15 =
		// 0.
		opt = opt & (BOTH + MORF + FONETIC + FULLTEXT) ;
		return opt;
	}
	/**
	 * The result is inverted: it returns WHISPER (512) when the WHISPER bit is clear, and 0 when
	 * it is set. With the default 527 the bit is set, so this returns 0.
	 */
	public static int showWhisper(Context ctx) {
		int w = getActOptions(ctx) & WHISPER;
		return w ==  0?WHISPER:0;
	}
	
	/**
	 * Returns -1 when no scale has been saved, so callers can tell "never set" apart from a real
	 * zoom value.
	 */
	public static Float getScale(Context ctx) {
		return ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getFloat(SCALE, -1);
	}
	
	public static void saveScale(Context ctx, float scale) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putFloat(SCALE, scale);
	    editor.commit();
	}
	
	/**
	 * HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly by the user. Clearing
	 * focus afterwards stops the field from bringing the keyboard straight back.
	 */
	public static void hideSoftKeyboard(Context ctx, EditText input) {
	    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm != null)
	    	imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    if(input != null)
	    	input.clearFocus();
	}

	public static void showSoftKeyboard(Context ctx, EditText input) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the current state, so calling this while the keyboard is
		// already showing hides it.
		if(imm != null)
	    	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		if(input != null)
	    	input.requestFocus();
	}	
	
	public static boolean isTablet(Context ctx) {
		// Compares only the size bits of screenLayout. Both LARGE and XLARGE count as a tablet;
		// NORMAL and SMALL do not.
		int intScreenSize = ctx.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK;
		return (intScreenSize 	  == Configuration.SCREENLAYOUT_SIZE_LARGE ||
								   intScreenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	public static int getFontSize(Context ctx) {
		return ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getInt(FONT_SIZE, DEFAULT_FONT_SIZE);
	}
	
	public static void saveFontSize(Context ctx, int size) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(FONT_SIZE, size);
	    editor.commit();
	}

	/**
	 * Returns 256 when the SOUND bit is set and 0 otherwise. Callers treat the result as a boolean
	 * flag, not as a count.
	 */
	public static int playSound(Context ctx) {
		return getActOptions(ctx) & SOUND;
	}
	
	public static String[] getHistory(Context ctx) {
		String str = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getString(HISTORY, "");
		// Returns null, not an empty array, when nothing is stored. Callers therefore need a null
		// check before they iterate.
		return str.length() == 0?null:str.split("\\|");
	}
	
	/**
	 * Moves the trimmed word to the front and drops any exact matches later in the list. For
	 * example, the history "b|a" saved with "a" becomes "a|b". The list has no size limit.
	 */
	public static void saveHistory(Context ctx, String word) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		String s = word.trim();
		String[] hist = getHistory(ctx);
		StringBuilder  b = new StringBuilder();
		b.append(s);
		if(hist != null) {
			for(String item : hist ) {
				if(s.compareTo(item)!= 0) {
					b.append("|");
					b.append(item);
				}
			}
		}
	    editor.putString(HISTORY,b.toString() );
	    editor.commit();
	}
	public static void clearHistory(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(HISTORY,"" );
	    editor.commit();
	}
	// Suffix taken from the active dictionary set name, used to keep per-set preference keys apart.
	private static String getSetSubstring() {
		String s = LexDic.getStringActDictSet();

		// Takes the text from the last "lg_" up to, but not including, the final character. For
		// example, "dict/lg_encz/" gives "lg_encz". An empty set name gives "", which leaves the
		// bare key.
		return s.length()>0?s.substring(s.lastIndexOf("lg_"),s.length()-1):"";
	}
	
	/**
	 * Parses the '|'-separated ids of the active set into longs. It returns null when the stored
	 * string is empty.
	 */
	public static long[] getFavorite(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		String str = prefs.getString(FAVORITE+getSetSubstring(), "");
		if(str.length()>0) {
			String[] strFav = str.split("\\|");
			long[] ls = new long[strFav.length];
			for(int i=0;i<strFav.length;i++) {
				// An empty segment, such as one produced by "1||2", leaves a 0 in its slot instead
				// of being removed, so the array length always matches the number of segments.
				if(strFav[i].length()>0) {
					ls[i] = Long.parseLong(strFav[i]);
				}
			}
			return ls;
		}
		else {
			return null;
		}
		
		
	}
	
	/**
	 * Same move-to-front rule as saveHistory, but for ids. For example, the list "5|7|9" saved
	 * with 7 becomes "7|5|9". Saving the same id twice never creates a duplicate.
	 */
	public static void saveFavorite(Context ctx, long word) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		long[] fav = getFavorite(ctx);
		StringBuilder  b = new StringBuilder();
		b.append(word);
		if(fav != null) {
			for(long item : fav ) {
				if(item!= word) {
					b.append("|");
					b.append(item);
				}
			}
		}
	    editor.putString(FAVORITE+getSetSubstring(),b.toString() );
	    editor.commit();
	}
	public static void clearFavorite(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(FAVORITE+getSetSubstring(),"" );
	    editor.commit();
	}

	public static boolean isFavorite(Context ctx, long index) {
		long[] fav = getFavorite(ctx);
		boolean found = false;
		if(fav != null) {
			for(long i: fav){
				if(i == index) {
					found=true;
					break;
				}
			}
		}
		return found;
		
	}
	
	/**
	 * Returns the id's position in the stored order, where 0 is the most recent, or -1 when the id
	 * is absent or there are no favourites.
	 */
	public static int getFavoritePos(Context ctx, long index) {
		long[] fav = getFavorite(ctx);
		if(fav != null) {
			for(int i=0;i<fav.length;i++){
				if(fav[i] == index) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Replaces the whole list, keeping the order of the array. The trailing '|' is removed, so
	 * {3,4} is stored as "3|4". An empty array stores "", which getFavorite then reads back as
	 * null.
	 */
	public static void saveFavorites(Context ctx, long[] word) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		StringBuilder  b = new StringBuilder();
		for(long l: word) {
			b.append(l);
			b.append("|");
		}
		if(b.length()>0) {
			b.deleteCharAt(b.length()-1);
		}
		
	    editor.putString(FAVORITE+getSetSubstring(),b.toString() );
	    editor.commit();
	}
	
	public static long[] getHistoryNum(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		String str = prefs.getString(HISTORY+getSetSubstring(), "");
		if(str.length()>0) {
			String[] strFav = str.split("\\|");
			long[] ls = new long[strFav.length];
			for(int i=0;i<strFav.length;i++) {
				if(strFav[i].length()>0) {
					ls[i] = Long.parseLong(strFav[i]);
				}
			}
			return ls;
		}
		else {
			return null;
		}
	}
	
	public static void saveHistoryNum(Context ctx, long word) {
		// HOME is filtered out before anything is read or written, so this call leaves the history
		// unchanged.
		if(word == HOME) return;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		long[] fav = getHistoryNum(ctx);
		StringBuilder  b = new StringBuilder();
		b.append(word);
		if(fav != null) {
			for(long item : fav ) {
				if(item!= word) {
					b.append("|");
					b.append(item);
				}
			}
		}
	    editor.putString(HISTORY+getSetSubstring(),b.toString() );
	    editor.commit();
 		
	}
	public static void clearHistoryNum(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(HISTORY+getSetSubstring(),"" );
	    editor.commit();
	}
	public static void saveIntPref(Context ctx, String key, int value){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * A missing key returns -1. The layout helpers below rely on this and treat any value of 0 or
	 * less as "not saved".
	 */
	public static int getIntPref(Context ctx, String key){
		return ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getInt(key, -1);
		
	}
	/**
	 * Applies a saved width in pixels only when the value is positive. Otherwise the layout keeps
	 * the width from its XML. The cast assumes the view sits inside a RelativeLayout parent.
	 */
	public static void setLayoutWidth(Context ctx, String key, RelativeLayout l){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) l.getLayoutParams();
		int w = getIntPref(ctx, key);
		if(w>0){
			params.width = w;
			l.setLayoutParams(params);
		}
	}
	
	public static void setLayoutHeight(Context ctx, String key, RelativeLayout l){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) l.getLayoutParams();
		int h = getIntPref(ctx, key);
		if(h>0){
			params.height = h;
			l.setLayoutParams(params);
		}
	}
	
	/**
	 * Multiplies by the screen density. For example, 14 dip at density 2.0 gives 28 px.
	 */
	public static float dipToPixels(Context ctx, float dipValue) {
	    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
	public static void setActTheme(Context ctx, int opt) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(ACT_THEME, opt);
	    editor.commit();
	}
	
	public static int getActTheme(Context ctx) {
		int opt = ctx.getSharedPreferences(PREFS,ctx.MODE_PRIVATE).getInt(ACT_THEME, 0);
		return opt;
	}
	/**
	 * True only when the FULLTEXT bit (8) is set in the capabilities of LexDic's active dictionary
	 * set, not in the user's options mask.
	 */
	public static boolean hasFtx() {
		return  ((LexDic.getSetCapabs() & Utils.FULLTEXT) == Utils.FULLTEXT) ;
	}
	/**
	 * Same steps as hideSoftKeyboard, but for a SearchView: it hides the keyboard using the view's
	 * window token, then clears the view's focus.
	 */
	public static void hideKeyboard(Context ctx, SearchView searchView) {
	    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm != null)
	    	imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    if(searchView != null)
	    	searchView.clearFocus();
	}		

}
