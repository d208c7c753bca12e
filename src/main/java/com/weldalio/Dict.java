package com.weldalio;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Provides access to library functions
 */
public class Dict {
	/**
	 * Bit flags that can be combined with OR; UPD_ALL sets all of the low eight bits.
	 */
	public static final short UPD_RELS=0x0001;
	public static final short UPD_HIST=0x0002;
	public static final short UPD_CURR=0x0004;
	public static final short UPD_PLAY=0x0008;
	public static final short UPD_ALL=(short) 0x00FF;
	
	/*keys defined in library */
	public static int IDOK=1;
	public static int IDCANCEL=2;
	public static int IDS_SDICT=101;
	public static int IDS_SENTR=102;
	public static int IDS_SSPEL=103;
	public static int IDS_SNEIB=104;
	public static int IDS_SFULL=105;
	public static int IDS_HISTR=106;
	public static int IDS_OPTIONS=110;
	public static int IDS_DICTS=111;
	public static int IDS_OPT_FIND=112;
	public static int IDS_OPT_PHON=113;
	public static int IDS_OPT_MORF=114;
	public static int IDS_OPT_BOTH=115;
	public static int IDS_OPT_FULL=116;
	public static int IDS_OPT_LANG=117;
	public static int IDS_OPT_AUTO=121;
	public static int IDS_OPT_PLAYALL=122;
	public static int IDS_OPT_HLPENTR=123;
	public static int IDS_OPT_FONT=126;
	
	public static int IDS_DICT_INST=131;
	public static int IDS_DICT_NEXT=132;
	public static int IDS_DICT_LOAD=133;

	public static int IDS_INF_WAIT=141;
	public static int IDS_INF_LOAD=142;
	public static int IDS_INF_INST=143;
	public static int IDS_INF_DONE=144;

	public static int IDS_SRELS=203;
	public static int IDS_ABOUT=204;
	public static int IDS_EXIT=205;
	public static int IDS_RESULT=206;
	public static int IDS_SAMPLES=207;
	public static int ID_CHNG_LNG=208;
	public static int IDS_MORF=62233;
	public static int IDS_FAVOURITES=62235;
	public static int IDS_CLIPBOARD_ENABLE=62232;
	public static int IDS_COLOR_SCHEME=62242;
	
	private static boolean  FTX=false;
	public static boolean isFTX() {
		return FTX;
	}
	
	public static void setFTX(boolean fTX) {
		FTX = fTX;
	}
		
	private Dict() {}	
	
	/**
	 * Perform start up actions: init the library with the stored data directory,
	 * select the stored dictionary set and localization and set find options
	 */
	public static void afterCreate(Context c){
		// If no data directory has been stored, the library is never initialized and none of the
		// steps below run.
		SharedPreferences prefs = c.getSharedPreferences(Utils.PREFS, Context.MODE_PRIVATE);
		String data_dir=prefs.getString(Utils.DATA_DIR, "");
		if(!data_dir.isEmpty()){
			// initSci has to run before initDict and any other library call. The data directory is
			// passed with a trailing slash.
			LexDic.initSci(data_dir+"/", Utils.getHWKey(c), prefs.getString(Utils.DEFLANGS,"en"), Utils.getInfo(c));
			LexDic.initDict();
			LexDic.isMono();
			// The dictionary set is selected first, so the localizations listed below are those of
			// that set.
			LexDic.setActDictSet(prefs.getInt(Utils.DEFDIC, 0));

			LexDic.getAllDictSet();			
			LexDic.getAllLocalizations(LexDic.getActLocalizationString());
			LexDic.setActLocalization(prefs.getInt(Utils.DEFLANG,0));
			
			SharedPreferences.Editor edit=prefs.edit();
			// Stores the localization string that is active after the stored index is applied.
			// commit writes it synchronously.
			edit.putString("ACTL", LexDic.getActLocalizationString());
			edit.commit();
			
			LexDic.setFindOptions(Utils.getFindOptions(c));
		}		
		
	}
	/**
	 * Show entry with the given full text mode set for this call only
	 * @param id entry id
	 * @param shw type of view
	 * @param ftx full text mode
	 * @return text to display
	 */
	public static String showEntry(long id,int shw,Boolean ftx){
		// FTX is a shared static flag, and this call always leaves it false whatever it was
		// before. Passing null throws NullPointerException on unboxing.
		setFTX(ftx);
		String entr=Dict.showEntry(id, shw);
		setFTX(false);
		return entr;		
	}
	/**
	 * Build the text of an entry
	 * @param id entry id
	 * @param shw type of view
	 * @return text to display
	 */
	public static String showEntry(long id,int shw){
		if(Dict.isFTX()) LexDic.setShow(1);
		StringBuilder output=new StringBuilder();
		// This id produces two linked sections separated by a rule instead of a single entry.
		if(id == Utils.HOME){
			output.append("<a href=\"call?cmd=goto&param=1\">"+LexDic.redraw(id, 0, 1)+"</a>");
			output.append("<br/>");
			output.append("<hr/>");
			output.append("<br/>");
			output.append("<a href=\"call?cmd=goto&param=80000001\">"+LexDic.redraw(-2139095041l, 0, 1)+"</a>");
		}        			
		else{
			output.append(LexDic.redraw(id, 0, 1));
		}
		// Display mode 1 is set only in the full text case and is put back to 0 before returning.
		if(Dict.isFTX()) LexDic.setShow(0);
		return output.toString();
	}
	/**
	 * Build the full text samples of an entry
	 * @param id entry id
	 * @return text to display
	 */
	public static String showFtx(long id){
		String output="";
		LexDic.setShow(1);
		if(Dict.isFTX()){
			// In full text mode only the current screen is updated; otherwise every update flag is
			// passed.
			output=LexDic.makeFtxSamp(id,Dict.UPD_CURR);
		}
		else{
			output=(LexDic.makeFtxSamp(id,Dict.UPD_ALL));
		}
		LexDic.setShow(0);
		return output;		
	}
	/**
	 * Remove combining accents and some punctuation from the text
	 * @param text text to clean
	 * @return cleaned text
	 */
	public static String removeAccent(String text){
		int ch=0;
		StringBuilder sb=new StringBuilder();
        for (int i = 0; i < text.length(); i++){
        	ch=Character.codePointAt(text, i);
        	// Drops the combining acute accent (U+0301), the combining dot below (U+0323) and the
        	// characters " ( ) , . ? and keeps everything else in order. Example: "dog?" becomes
        	// "dog".
        	if(ch != 0x301 && ch != 0x323 && ch != 34 && ch !=40 && ch !=41 && ch !=44 && ch !=46 && ch !=63){
        		sb.append(text.charAt(i));
        	}
        }
        return sb.toString();
	}
	/**
	 * Sort the array and remove empty and duplicate strings
	 * @param mArrayList strings to process
	 * @return sorted unique non-empty strings
	 */
	public static String[] removeDuplicates(String[] mArrayList){
		// Sorts the caller's array in place with the default locale's Collator, which puts
		// duplicates next to each other. A null array throws NullPointerException.
		Arrays.sort(mArrayList,Collator.getInstance());
		List<String> strings = new ArrayList<String>();
		// remove empty strings
	    for (String str : mArrayList) {
	        if (str != null && str.length() > 0) {
	            strings.add(str);
	        }
	    }
	    // LinkedHashSet keeps the sorted order while dropping equal strings. Strings that the
	    // collator ranks equal but that are not equal are both kept.
	    mArrayList = new LinkedHashSet<String>(strings).toArray(new String[0]);
	    return mArrayList;
	}
/**
 * Get whispers for the entered text
 * @param text entered text
 * @return sorted unique whispers
 */
	public static String[] updateWhisper(String text){
		return removeDuplicates(LexDic.fillNeib(text));		
	}
/**
 * Find entries for the entered text
 * @param text entered text
 * @param options find options
 * @return ids of found entries
 */
	public static long[] entrFind(String text, int options){
		return LexDic.entrFind(removeAccent(text), 0);
	}
	/**
	 * Called to update relations object
	 * @param id entry id
	 * @return list of possible relations of entry of specific id
	 */
	public static long[] makeRels(long id){
		return LexDic.MkRels(id, UPD_ALL);
	}
	/**
	 * called to get string with language set
	 * @param q string to get
	 * @return localized string
	 */
	public static String getString(Context c,int q) {
		// Each call switches the library's active localization to the current app language.
		LexDic.setActLocalization(Utils.getActLang(c));
		return LexDic.getString(q); 
	}

	/**
	 * test on special option set for words
	 * @param par array passed to select array 
	 * @return true when select array support this option
	 */	
	public static boolean showItems(long[] par){
		boolean fRet=false;
		// True for three or more items unless the first is 0x2000000 and the third is 0x4000000 at
		// the same time. Example: {0x2000000, 5, 0x4000000} gives false, and {0x2000000, 5, 7}
		// gives true.
		if((par!=null && par.length >2) && ( par[0] != 0x2000000 || par[2] != 0x4000000) ){
			fRet=true;
		}
		return fRet;		
	}
	/**
	 * Set full text mode when the full text marker precedes the given item in the array
	 * @param mArray array of items to search
	 * @param shlp item where the search stops
	 * @return true when full text mode was set
	 */
	public static boolean  markFtx(long[] mArray,long shlp){
		boolean fRet=false;
		// The flag is reset first so that a value from an earlier call never survives when no
		// marker is found.
		FTX=false;
		for(long x:mArray){
			// The marker is tested before shlp, so a shlp equal to 0x4000000 still sets full text
			// mode. A null array throws NullPointerException.
			if(x==0x4000000 ){
				FTX=true;
				fRet=FTX;
				break;
			}
			if(x==shlp){
				break;
			}
		}
		return fRet;
	}
}
