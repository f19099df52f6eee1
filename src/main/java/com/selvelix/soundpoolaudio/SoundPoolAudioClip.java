package com.selvelix.soundpoolaudio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays one raw sound resource through a SoundPool.
 */
public class SoundPoolAudioClip {
	private SoundPool m_soundPool;
	private int m_nSoundId;

	public SoundPoolAudioClip(Context cxt, int nRaw) {
		m_soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		m_nSoundId = m_soundPool.load(cxt, nRaw, 1);
	}

	public void play() {
		m_soundPool.play(m_nSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void release() {
		m_soundPool.release();
	}
}
