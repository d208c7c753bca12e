/*
 * Builds the settings screen: onCreateView fills in the labels, the dictionary-set and language
 * spinners, the search-option checkboxes, the colour-theme buttons and the exit row, but only when
 * the fragment was created with a context. Choices are stored through Utils and applied through
 * LexDic, and changes that need a reload are passed to the TaskCallback. The field option holds
 * the active option bits shared by every checkbox listener, and setCheckbox reloads it whenever
 * the dictionary set or the language changes.
 */
package com.weldalio.handylex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldalio.Dict;
import com.weldalio.LexDic;
import com.weldalio.Utils;
import com.listeners.TaskCallback;

import cz.weldalio.handylex.R;

@SuppressLint("SetJavaScriptEnabled")
public class SettingFragment extends Fragment {
	private Context ctx;
	private TaskCallback mListener;
		
	public SettingFragment(){}
	public SettingFragment(Context ctx) {
		this.ctx= ctx; 
		// ctx must implement TaskCallback, or this cast throws.
		mListener=(TaskCallback)ctx;		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting,	container, false);
		// The no-argument constructor leaves ctx null, so the layout is returned without labels or
		// listeners.
		if (ctx!=null){
			setSpinner(rootView);
			setLang(rootView);
			setCheckbox(rootView);
			setStyles(rootView);
			setExit(rootView);		
		}		
		return rootView;
	}
	/**
	 * Each flag is true until its spinner's first selection event, which only restores the stored
	 * choice; events after that count as user changes.
	 */
	private boolean initializedS=true;
	private boolean initializedJ=true;
	/**
	 * Sets each section label from Dict strings, so it is rerun after the language changes.
	 */
	private void setLang(View v){
		TextView u = (TextView) v.findViewById(R.id.optSlovniky);
		u.setText(Dict.getString(ctx, Dict.IDS_DICTS));	
		u = (TextView) v.findViewById(R.id.optHledani);
		u.setText(Dict.getString(ctx, Dict.IDS_OPT_FIND));	
		u = (TextView) v.findViewById(R.id.optKomunikace);
		u.setText(Dict.getString(ctx, Dict.IDS_OPT_LANG));	
		u = (TextView) v.findViewById(R.id.optStyle);
		u.setText(Dict.getString(ctx, Dict.IDS_COLOR_SCHEME));	
		u = (TextView) v.findViewById(R.id.optAutomat);
		u.setText(Dict.getString(ctx, Dict.IDS_OPT_AUTO));
		u = (TextView) v.findViewById(R.id.optAbout);
		u.setText(Dict.getString(ctx, Dict.IDS_ABOUT));	
		u = (TextView) v.findViewById(R.id.optExit);
		u.setText(Dict.getString(ctx, Dict.IDS_EXIT));
	}
	/**
	 * Bit set of active options loaded from Utils.getActOptions; only its low four bits go to
	 * LexDic.setFindOptions.
	 */
	private int option=0;	

	private void setBox(final CheckBox c,int opt, final int poz){		
	   // A checkbox is shown only when every bit of poz is set in the capability mask opt;
	   // otherwise it is unchecked, disabled and hidden.
	   if ((opt & poz)==poz){
		c.setVisibility(View.VISIBLE);
		boolean pom = ((option & poz)==poz);
		c.setChecked(pom);
		c.setEnabled(true);
		c.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {				
			// Adding or subtracting poz flips its bit only while the check state matches that bit:
			// with option 5 and poz 2, checking gives 7 and unchecking gives 5 again.
			if (((CheckBox)v).isChecked()) 
				option=option+poz;
			else option=option-poz;
			// The mask 0x000f passes only the low four bits to the search side, while the full
			// mask is saved.
			LexDic.setFindOptions(option & 0x000f);
			Utils.setActOptions(ctx, option);
		};});
	   } else{
		   c.setChecked(false);
		   c.setEnabled(false);
		   c.setVisibility(View.GONE); 
	   }
	}
	private void userSetBox(CheckBox c, int opt){
		// The clipboard box reflects a separate int preference, checked when it is above zero, and
		// writes 1 or 0 back; it is not part of option.
		boolean pom=(opt > 0);
		c.setChecked(pom);
		c.setEnabled(true);
		c.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (((CheckBox)v).isChecked()) 
					Utils.saveIntPref(ctx, Utils.CLIPBOARD, 1);
					else {
						Utils.saveIntPref(ctx, Utils.CLIPBOARD, 0);
					}
			}
		});
	}
	private void setCheckbox(View v){
		CheckBox oba_smery = (CheckBox) v.findViewById(R.id.checkHlVObou);
		oba_smery.setText(Dict.getString(ctx, Dict.IDS_OPT_BOTH));
		CheckBox tvaroslovne = (CheckBox) v.findViewById(R.id.checkTvaroslovne);
		tvaroslovne.setText(Dict.getString(ctx, Dict.IDS_OPT_MORF));
		CheckBox foneticke = (CheckBox) v.findViewById(R.id.checkFoneticke);
		foneticke.setText(Dict.getString(ctx, Dict.IDS_OPT_PHON));
		CheckBox fulltext = (CheckBox) v.findViewById(R.id.checkFulltext);
		fulltext.setText(Dict.getString(ctx, Dict.IDS_OPT_FULL));
		CheckBox vyslovovat = (CheckBox) v.findViewById(R.id.checkVyslovovat);
		vyslovovat.setText(Dict.getString(ctx, Dict.IDS_OPT_PLAYALL));
		CheckBox napovidat = (CheckBox) v.findViewById(R.id.checkNapovidat);
		napovidat.setText(Dict.getString(ctx, Dict.IDS_OPT_HLPENTR));
		CheckBox clipboard = (CheckBox) v.findViewById(R.id.checkClipboard);
		clipboard.setText(Dict.getString(ctx, Dict.IDS_CLIPBOARD_ENABLE));
		// Capabilities of the active dictionary set decide which boxes are shown.
		int opt = LexDic.getSetCapabs();
		option=Utils.getActOptions(ctx);

		setBox(oba_smery, opt,Utils.BOTH);
		setBox(tvaroslovne,opt,Utils.MORF);
		setBox(foneticke,opt,Utils.FONETIC);
		setBox(fulltext,opt,Utils.FULLTEXT);
		setBox(vyslovovat,opt,Utils.SOUND);
		// Passing WHISPER as its own mask means this box is always shown.
		setBox(napovidat,Utils.WHISPER,Utils.WHISPER);
		userSetBox(clipboard,Utils.getIntPref(ctx, Utils.CLIPBOARD));
	}
	private void setSpinner(final View v){
		final Spinner slovniky = (Spinner)v.findViewById(R.id.spinnerSlovniky);
		final Spinner jazyk 	 = (Spinner)v.findViewById(R.id.spinnerKomunikace);
				
		// Language names are requested for the current localization, which is why setSpinner runs
		// again after a language change.
		String[] JAZYKY = LexDic.getAllLocalizations(LexDic.getActLocalizationString());	
		String[] SLOVNIKY = LexDic.getAllDictSet();
		    
		slovniky.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int actSet =Utils.getActDicSet(ctx);
				// On the first event the stored set is reselected and nothing else happens.
				if (initializedS){
					initializedS=false;
					slovniky.setSelection(actSet);
				}
				else if(actSet!=position){					
					LexDic.setActDictSet(position);
					Utils.setActDicSet(ctx,position);
					mListener.restartDictionary();
					setCheckbox(v);				
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {	}		
		});
		
		jazyk.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int actLng=Utils.getActLang(ctx);
				if (initializedJ){
					initializedJ=false;
					// The first event applies the stored language to LexDic before relabelling.
					LexDic.setActLocalization(actLng);
					jazyk.setSelection(actLng);
					setLang(v);
				}
				else if(actLng!=position){
					LexDic.setActLocalization(position);
					Utils.setActLang(ctx,position);
					setLang(v);
					// Rerunning setSpinner reloads both lists and replaces the listeners;
					// initializedS and initializedJ stay false, so later events compare with the
					// stored values.
					setSpinner(v);
					setCheckbox(v);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {	}		
		});			
		if (SLOVNIKY!=null && ctx!=null){					
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(ctx,R.layout.spinner_list_one, SLOVNIKY);
			adapter.setDropDownViewResource(R.layout.spinner_list);
			slovniky.setAdapter(adapter);		
			// Selections are set after the adapters so the spinners start on the stored dictionary
			// set and language.
			slovniky.setSelection(Utils.getActDicSet(ctx));
		}
		if (JAZYKY!=null){
			ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(ctx,R.layout.spinner_list_one, JAZYKY);
			adapter2.setDropDownViewResource(R.layout.spinner_list);
			jazyk.setAdapter(adapter2);
			jazyk.setSelection(Utils.getActLang(ctx));			 
		}
	}		
	private void setStyles(View v){
		int[] btn = new int[]{R.id.styleLight,R.id.styleBlack,R.id.styleGreen,R.id.styleBlue};
		for (int i=0;i<btn.length;i++){
			Button b =(Button)v.findViewById(btn[i]);
			// A button's index in btn is the theme number that gets saved, so the order of btn
			// must match the theme numbering.
			final int poz=i;
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking the current theme does nothing; any other theme is saved and the app
					// is restarted.
					if (poz!=Utils.getActTheme(ctx)){
						Utils.setActTheme(ctx,poz);
						mListener.restartApplication();						
					}					
				}
			});
		}
	}
	private void setExit(View v){
		RelativeLayout exit=(RelativeLayout)v.findViewById(R.id.buttonExit);
		exit.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Closing is left to the TaskCallback.
			mListener.closeDictionary();							
		}});	
	}
}
