package com.weldalio;

/**
 * Access to methods implemented in external library
 */
public class LexDic {
	/**
	 * Values for the actionType argument of getRequest.
	 */
	public static final int ACTION_DOWNLOAD = 0;
	public static final int ACTION_PRODUCTS = 1;
	public static final int ACTION_VERIFY = 2;
	/**
	 * run before library is used in any way
	 */
	static {
		// This runs once, when the class is first initialized, before any native method can be
		// called. Android resolves the name to libLexDic.so. If loading fails,
		// UnsatisfiedLinkError is thrown here and the class cannot be initialized, so every later
		// call through LexDic fails. That includes the Dict methods that delegate to it.
		System.loadLibrary("LexDic");
		
	}
	/**
	 * Initialize main structure
	 * @param data_dir data directory
	 * @param hw_key hardware key
	 * @param lang default language
	 * @param user_data user information
	 */
	public native static void initSci(String data_dir,String hw_key,String lang,String user_data);
	/**
	 * Initialize data
	 * read indices into memory
	 */
	public native static void initDict();
	/**
	 * Test if mono dictionary mode is set
	 * @return true or false
	 */
	public native static boolean isMono();
	/**
	 * called to get string related to id with language set
	 * @param id of localized string
	 * @return localized string
	 */
	public native static String getString(int id); 
	
	/**
	 * Get current sets
	 * @return array of current sets
	 */
	public native static String[] getAllDictSet();
	
	/**
	 * Get capabilities for current set.
	 * @return capabilities
	 */
	public native static int getSetCapabs(); 
	/**
	 * sets active set
	 * @param set_actual_s
	 */
	public native static void setActDictSet(int set_actual_s); 
	/**
	 * sets active localization
	 * @param lang_actual_num
	 */
	public native static void setActLocalization(int lang_actual_num); 
	/**
	 * Get array of languages of current set
	 * @param lang_string
	 * @return array of languages
	 */
	public native static String[] getAllLocalizations(String lang_string); 
	/**
	 * gets dictionary id
	 * @return dict id
	 */
	public native static int getActDictSet(); 
	/**
	 * gets dictionary string
	 * @return dict name string
	 */
	public native static String getStringActDictSet(); 
	/**
	 * gets language id
	 * @return language id
	 */
	public native static int getActLocalization(); 
	/**
	 * gets language string
	 * @return language name string
	 */
	public native static String getActLocalizationString();
	/**
	 * gets whispers
	 * @param word word to fill the list with
	 * @return array of whispers
	 */    
	public native static String[] fillNeib(String word); 
	/**
	 * Test word entered by user. Is here something to show?
	 * @param filter word entered by user
	 * @param star_add_type 
	 * @return ids of items found
	 */   
	public native static long[] entrFind(String filter,int star_add_type);
	/**
	 * test if is anything to show
	 * @return true if something found
	 */   
	public native static boolean isNext();
	/**
	 * test if there is a next item
	 * @return true if next item exists
	 */   
	public native static boolean hasNext(long curr_id);

	/**
	 * test if is there anything previous to show
	 * @return true if something found
	 */   
	public native static boolean isPrev();
	/**
	 * test if there is a previous item
	 * @return true if previous item exists
	 */   
	public native static boolean hasPrev(long curr_id);
	/**
	 * get current item and increase the internal index
	 * @return one entry id
	 */   
	public native static long drawNext();
    /**
	 * get previous item and decrease the internal index
	 * @return one entry id
	 */    
    public native static long drawPrev();
    /**
	 * Test if item has related items
	 * param curr_id item to test
	 * @return nonzero if there is a possible relation to this item 
	 */    
    public native static int  existMrf(long curr_id);
    /**
     * Return samples options
     * param curr_id item to read samples for
     * @return mark of the item
     */    
    public native static short getMark(long curr_id);
	/**
	 * clear internal parameters and get first items
	 * @return array of items
	 */   
   public native static long[] MkFirst();
	/**
	 * add relations to buffer
	 * @param id entry id 
	 * @param ext get:
	 * 		  0x0001,UPD_RELS : add new possible relations (UPD_MRF)
	 *        to history:0x0002 UPD_HIST
	 *        to current screen:0x0004 UPD_CURR
	 *        to player UPD_PLAY
	 *        all:UPD_ALL
	 * @return array of relations
	 */  
	public native static long[] MkRels(long id,int ext);
	/**
	 * get list of samples
	 * @param itemid word ID
	 * @param text word text
	 * @return array of samples from dictionary
	 */
	public native static String[] showMrf(long itemid,String text);
	/**
	 * get whole entry and return string
	 * @param id entry id
	 * @param nt2List list option
	 * @param shw output style
	 * @return string containing whole entry in current language
	 */
	public native static String redraw(long id,int nt2List,int shw);
	
	/**
	 * get whole ftx entry and return string
	 * @param id entry id
	 * @param ext update flags
	 * @return string containing whole entry in current language
	 */
	public native static String makeFtxSamp(long id,int ext);
	/**
	 * get only entry word
	 * @param id entry id
	 * @param lang demanded language
	 * @return string containing only entry in the language
	 */
	public native static String wordRead(long id,int lang);
	/**
	 * play sound with current id
	 * @param id current id
	 * @param word word to play
	 * @return true if sound has been played
	 */    
	public native static boolean getSound(int id,String word);
	/**
	 * prepare for play
	 * @return sound index
	 */    
	public native static long getSoundIndx();
	/**
	 * return sound buffer to play accordingly to id
	 * @param id sound id
	 * @return sound buffer
	 */    
	public native static byte[] getSoundBuffer(long id);
	/**
	 * Compare filters in buffers if they are the same
	 * @return 1 if filters are the same
	 */    
	public native static int verify();
	/**
	 * Update sci plus data 
	 * @param _path path to backup file
	 * @param _fmt file name type
	 * @param HW hardware identification string
	 */    
	public native static void update(String _path,String _fmt,String HW);
	/**
	 * Change localization and dictionary set to next option
	 */    
    public native static void ChangeLng();
	/**
	 * Switch dictionary
	 */    
    public native static long[] SwitchDict();
    /**
	 * set final find options
	 * @param find_options parameter external
	 */ 
	public native static void setFindOptions(int find_options);
	/**
	 * handler for custom server calls
	 * @param actionType call type
	 * @return returns server response in string 
	 */
	public native static String getRequest(final int actionType,final String param2,final String param3,final String param4,final String param5);
	/**
	 * unpack backup file to working folder
	 * @param zip_file file to unpack
	 * @param dest destination directory
	 * @param hw_key key corresponding to device HW 
	 */    
	public native static int extractPackage(final String zip_file,final String dest,final String hw_key);
	/**
	 * set dictionary display mode
	 * @param mode set show mode
	 */    
	public native static void setShow(int mode);
	/**
	 * convert to Speex. 
	 * @param pcmbytes wav input data 
	 * @param quality positive number or 0
	 * @return spx output data
	 */     
	public native static byte[] toSpeex(byte[] pcmbytes,int quality);
}
