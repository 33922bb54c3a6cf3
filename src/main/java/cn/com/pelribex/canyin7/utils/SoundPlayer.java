/*
 * Loads three raw sounds into a SoundPool that allows one stream, so only one of them can play at
 * a time.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import cn.com.pelribex.canyin7.R;

public class SoundPlayer {	
	Context context;
	public SoundPool soundPool;
	/**
	 * These ids are static, so each new SoundPlayer overwrites them. An id is only valid with the
	 * soundPool of the instance that loaded it.
	 */
	public static int soundId;
	public static int tipsSoundId;
	public static int dididiSoundId;
	
	public SoundPlayer(Context c){
		context = c;
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(context, R.raw.sound, 1);
		tipsSoundId = soundPool.load(context, R.raw.tips, 1);
		dididiSoundId = soundPool.load(context, R.raw.dididi, 1);
	}
	
}
