package com.evvitra.spider.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays a short plain tone for each game event. Without an audio device the game stays silent.
 */
public class SoundManager {
    private ToneGenerator tones;

    public SoundManager(Context context) {
        try {
            tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
        } catch (RuntimeException e) {
            tones = null;
        }
    }

    public void play(GameEvent event) {
        if (tones != null) {
            tones.startTone(event.tone, event.millis);
        }
    }

    /**
     * The events with their tone type and length in ms.
     */
    public enum GameEvent {
        DEAL_CARDS(ToneGenerator.TONE_PROP_BEEP2, 150),
        CARD_SET(ToneGenerator.TONE_PROP_BEEP, 60),
        CARD_RETURN(ToneGenerator.TONE_PROP_NACK, 120),
        HINT(ToneGenerator.TONE_PROP_PROMPT, 150),
        WIN(ToneGenerator.TONE_SUP_CONFIRM, 600);

        final int tone;
        final int millis;

        GameEvent(int tone, int millis) {
            this.tone = tone;
            this.millis = millis;
        }
    }
}
