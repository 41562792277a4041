/*
 * Shows a vertical volume slider in a popup. The constructor loads the stored sound level into the
 * slider and its label, and sets the slider height for the current orientation before setting the
 * content view. When the user drags, the new level is stored, the label is refreshed and the
 * listener is told. show places the popup below the anchor box and centered on the anchor, unless
 * it is given a point.
 */
package com.zalravo.wherelive.recode.setting;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.core.PopupWindows;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.widget.seekbar.VerticalSeekBar;
import com.zalravo.wherelive.widget.seekbar.VerticalSeekBarWrapper;

public class CameraVolumeSeekbarWindow extends PopupWindows implements SeekBar.OnSeekBarChangeListener {

    private final YWMLog logger = new YWMLog(CameraVolumeSeekbarWindow.class);

    private Context context;
    
    private View rootView;
    private VerticalSeekBar seekbar_sound_level;
    private TextView text_sound_level;

    private View anchor;
    private View anchorBox;

	/**
	 * Must be non-null once the user can drag, since onProgressChanged calls it without a check.
	 */
	private VolumeChangeListener volumeChangeListener;

	public CameraVolumeSeekbarWindow(Context context, VolumeChangeListener volumeChangeListener) {
        super(context);
        this.context = context;
        this.volumeChangeListener = volumeChangeListener;

        // Create content view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.camera_volume_seekbar, null);
        
        // Init sound level seekbar
        seekbar_sound_level = (VerticalSeekBar) rootView.findViewById(R.id.seekbar_sound_level);
        seekbar_sound_level.setOnSeekBarChangeListener(this);
        
        text_sound_level = (TextView) rootView.findViewById(R.id.text_sound_level);
        
        // The seekbar listener is already attached, but setProgress reports fromUser false, so
        // this initial load is neither stored again nor sent to volumeChangeListener.
        setSoundLevel();
        
        VerticalSeekBarWrapper layout_seekbar_sound_level = (VerticalSeekBarWrapper) rootView.findViewById(R.id.layout_seekbar_sound_level);
        if(RecordPreferences.isPortraitMode(context)){
        	// The wrapper's height is changed in place before setContentView, so the first layout
        	// uses it.
        	layout_seekbar_sound_level.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.sound_level_portrait_height);
        }else{
        	layout_seekbar_sound_level.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.sound_level_landscape_height);
        }
        
        setContentView(rootView);
    }

	/**
	 * Reads the stored level and shows it on both the slider and the label; the label is formatted
	 * with the default locale.
	 */
	private void setSoundLevel() {
		int soundLevel = AutoBoyPerferernce.getSoundLevel(context);
        seekbar_sound_level.setProgress(soundLevel);
        text_sound_level.setText(String.format("%d", soundLevel));
	}

    public void show( View anchorBox, View anchor, int x, int y) {

     	this.anchor = anchor;
     	this.anchorBox = anchorBox;
    	preShow(Gravity.NO_GRAVITY);
    	
    	// (0,0) selects the computed default position, so an explicit 0,0 cannot be requested.
    	if(x == 0 && y == 0){
        	Point windowPos = getWindowPosition();
        	mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, windowPos.x, windowPos.y);	
        }else{
            mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }
    
    private Point getWindowPosition() {
        Point p = new Point();
        int[] screenPos = new int[2];
        anchor.getLocationOnScreen(screenPos);
        final Rect anchorRect =
            new Rect(screenPos[0], screenPos[1], screenPos[0] + anchor.getWidth(), screenPos[1]
                    + anchor.getHeight());

        int width = context.getResources().getDimensionPixelSize(R.dimen.volume_seekbar_width);

        // Centers volume_seekbar_width on the anchor: an anchor center of 450 and a width of 60
        // give x = 420. The top sits at anchorBox's height.
        p.x = anchorRect.centerX() - (width / 2);
        p.y =  anchorBox.getHeight();
        
        logger.e("point.x-->" + p.x);
        
        return p;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are handled. The setProgress in setSoundLevel repeats the current value,
		// so it does not loop back here.
		if(fromUser){
			AutoBoyPerferernce.setSoundLevel(context, progress);
			setSoundLevel();
			
			volumeChangeListener.onVolumeChanged(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	
	
	public interface VolumeChangeListener{
		public void onVolumeChanged(int volume);
	}
}
