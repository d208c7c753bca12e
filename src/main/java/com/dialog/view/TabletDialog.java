/*
 * Shows one of four content fragments in a dialog window, with enter and exit animations, an
 * optional screen position and size, and closing when the user touches outside the content.
 * newInstance stores type and idx in the arguments, and onCreate reads them back, restores
 * geometry and content from saved state, and loads the animations. onCreateView places the window,
 * inflates the layout and inserts the chosen fragment; onResume applies the size and installs the
 * outside-touch listener. Both animatedDismiss and outside touches close the dialog through the
 * exit animation, whose end callback calls dismiss.
 */
package com.dialog.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.weldalio.handylex.fragments.FavFragment;
import com.weldalio.handylex.fragments.HistFragment;
import com.weldalio.handylex.fragments.MorfFragment;
import com.weldalio.handylex.fragments.MorfViewFragment;

import cz.weldalio.handylex.R;

@SuppressLint("ClickableViewAccessibility")
public class TabletDialog extends DialogFragment {

	/**
	 * Values for type: onCreate uses slide animations for 0 and 1 and pop animations for the rest,
	 * and onCreateView maps each value to a fragment.
	 */
	public static final int HISTORY_DIALOG = 0;
	public static final int FAVORITE_DIALOG = 1;
	public static final int MORFOLOGY_DIALOG = 2;
	public static final int MORFOLOGY_DIALOG_VIEW = 3;
	
	private Animation slidedown;
	private Animation slideup;
	private View view;
	private int type;
	private long idx;
	/**
	 * Screen offset, applied in onCreateView only when x or y is positive.
	 */
	private int x;
	private int y;
	/**
	 * Window size, applied in onResume when either is positive; if only one is set, the other goes
	 * to setLayout as 0.
	 */
	private int width;
	private int height;
	/**
	 * Text given to MorfViewFragment for MORFOLOGY_DIALOG_VIEW.
	 */
	private String content;
	
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public TabletDialog() {
		super();
		x = 0;
		y = 0;
		idx = 0;
		width = 0;
		height = 0;
		view = null; 
	}	

	public static TabletDialog newInstance( int type, long idx ) {
		return newDialog( type, idx );
	}

	/**
	 * The arguments bundle survives recreation, unlike the fields, so type and idx are read back
	 * from it in onCreate.
	 */
	private static TabletDialog newDialog( int type, long idx ) {
		TabletDialog f = new TabletDialog();
		Bundle args = new Bundle();
		args.putInt( "type", type );	
		args.putLong( "idx", idx );	
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Animated dismiss
	 */
	public void animatedDismiss() {
		// The hasStarted check stops a repeated call from restarting the exit; needs onCreate and
		// onCreateView to have set slideup and view.
		if ( ! slideup.hasStarted() )
			view.startAnimation( slideup );
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    type = getArguments().getInt( "type" );
	    idx = getArguments().getLong( "idx" );
	    if ( savedInstanceState != null ) { // Recreated: the fields come back from onSaveInstanceState
	    	int[] geometry = savedInstanceState.getIntArray( "geometry" );
	    	// Array order x, y, width, height must match onSaveInstanceState.
	    	x = geometry[0];
	    	y = geometry[1];
	    	width = geometry[2];
	    	height = geometry[3];
	    	content = savedInstanceState.getString( "content" );
	    }
	    // Prepare animations
	    if (type <= FAVORITE_DIALOG) { //History or Favorites
			slidedown = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_in_top );
		    slideup = AnimationUtils.loadAnimation( getActivity(), R.anim.slide_out_bottom );
		} else { //Morphology
		    slidedown = AnimationUtils.loadAnimation( getActivity(), R.anim.pop_in );
		    slideup = AnimationUtils.loadAnimation( getActivity(), R.anim.pop_out );
		}
	    // Add listener to slideup animation to easy callback
	    slideup.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationEnd(Animation animation) 
			{
				// Dismissing only at the animation's end lets the content visibly leave first.
				dismiss();
			}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationStart(Animation animation) {}

	    });
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
	    super.onSaveInstanceState( outState );
	    outState.putIntArray( "geometry", new int[] { x, y, width, height } );
	    outState.putString( "content", content );
	}

	@Override
	public void onStart() {
	    super.onStart();   
	    //dim the background behind the dialog
	    Window window = getDialog().getWindow(); 
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.dimAmount = 0.1f;
		wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes( wlp );
	}

	@Override
	public void onResume() {
	    super.onResume();
	    if (width > 0 || height > 0) {
	    	Window window = getDialog().getWindow();
		    window.setLayout( width, height );
	    }
	    // Hit test in raw screen coordinates against the content view; an outside touch starts the
	    // exit once and consumes the event.
	    getDialog().getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				float x = event.getRawX();
				float y =  event.getRawY();
				int location[] = new int[2];
				view.getLocationOnScreen(location);
				// Example: view at (100, 200) sized 300x400; a touch at (50, 250) lies left of
				// 100, so it is outside.
				if ( ( x < location[0] || x > location[0] + view.getWidth() ) || ( y < location[1] || y > location[1] + view.getHeight() ) ) {
					flag = true;
					if ( ! slideup.hasStarted() )
						view.startAnimation( slideup );
				}
				return flag;
			}
		});
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    Dialog dialog = getDialog(); 
	    Window window = dialog.getWindow();
	    // The built-in outside cancel is turned off so the touch listener can run the animated
	    // exit instead.
	    dialog.setCanceledOnTouchOutside(false);
		// Must be requested before the dialog's content is set, which is why it happens here.
		window.requestFeature( Window.FEATURE_NO_TITLE );
		if ( x > 0 || y > 0) {
			// With TOP|LEFT gravity, params.x and params.y become offsets from the top-left
			// corner.
			window.setGravity( Gravity.TOP | Gravity.LEFT );
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = x;
			params.y = y;
			window. setAttributes( params );
		}
		// A transparent window background leaves only the inflated layout visible.
		window.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		
		//Preparing the view for fragment
		view = inflater.inflate( R.layout.dialog, container, false );
		Fragment fragment = null;
		// An unknown type leaves fragment null and the frame empty.
		switch ( type ) {
			case ( HISTORY_DIALOG ): 
				fragment = new HistFragment( getActivity() ); 
				break;
			case ( FAVORITE_DIALOG ):
				fragment = new FavFragment( idx, getActivity() ); 
				break;
			case ( MORFOLOGY_DIALOG ):
				fragment = new MorfFragment( idx, getActivity() ); 
				break;
			case ( MORFOLOGY_DIALOG_VIEW ):
				fragment = new MorfViewFragment( content, getActivity() ); 
				break;
			default: break;
		}
		if ( fragment != null ) {
			FragmentManager fragmentManager = getChildFragmentManager(); 
	    	// The child manager ties the fragment to this dialog; commitAllowingStateLoss
	    	// tolerates a commit after state was saved.
	    	fragmentManager.beginTransaction().replace( R.id.hist_frame, fragment ).commitAllowingStateLoss();
		}
	
		// setAnimation runs slidedown when the view is first drawn.
		view.setAnimation( slidedown );
	    return view;
	}
}
