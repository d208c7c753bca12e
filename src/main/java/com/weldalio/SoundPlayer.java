package com.weldalio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

/**
 * Play sound data from buffer obtained by main library
 */
public class SoundPlayer extends AsyncTask<Long, Void, Void>{

	private AudioTrack at=null;
	private int FREQ=32000;
	/**
	 * Skips the 44-byte header of a canonical WAV file and plays the rest as raw 16-bit mono PCM
	 * at FREQ.
	 */
	private int wavHeader=44;
	public SoundPlayer(){
		int minSize = AudioTrack.getMinBufferSize(FREQ,AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		at=new AudioTrack(AudioManager.STREAM_MUSIC, FREQ, 
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM); 
	}
	@Override
	protected Void doInBackground(Long... params) {
		try{
			byte []soundByteArray=LexDic.getSoundBuffer(params[0]);
			if(soundByteArray!=null && soundByteArray.length>0){
				if(at!=null){
					at.play();
					at.write(soundByteArray,wavHeader,soundByteArray.length-wavHeader);
					at.flush();
					at.stop();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// The track is released after one try, so each SoundPlayer plays at most once.
			if(at!=null)
				at.release();
		}
		return null;
	}
}
