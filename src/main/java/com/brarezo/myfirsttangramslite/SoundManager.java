/*
 * Keeps one shared SoundPool for short effects. The first load call creates the pool and looks up
 * the audio service, so load must run before play or unload. Later calls reuse both, and play
 * scales each sample by the current music volume.
 */
package com.brarezo.myfirsttangramslite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
	private static boolean m_init = false;
	private static SoundPool m_pool;
	private static AudioManager m_manager;

	private static void init(Context context) {
		m_init = true;
		m_pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		m_manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public static int load(Context context, int resid) {
		if (! m_init)
			init(context);
		
		return m_pool.load(context, resid, 1);
	}
	
	public static void unload(int sampleId) {
		m_pool.unload(sampleId);
	}
	
	public static void play(int sampleId) {
		float vol = m_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Dividing the current level by the maximum gives a gain from 0 to 1; for example, level 5
		// of 15 plays at about 0.33.
		vol  /= m_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		m_pool.play(sampleId, vol, vol, 1, 0, 1f);
	}
}
