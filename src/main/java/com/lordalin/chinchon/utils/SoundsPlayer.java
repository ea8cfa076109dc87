/*
 * Keeps the game's sound setting (ON, FX or OFF) in libGDX preferences and gates playback on it:
 * effects play unless the stored state is OFF, while music plays only when the stored state equals
 * the state the caller passes, which is ON in every call made here. Each getter and setter reads
 * or writes the preference afresh, so nothing about the setting is cached in memory. Gameplay
 * music is a shuffled playlist of three tracks. initGameplayMusic must run before
 * playGameplayMusic, which loads one track and, when it ends, moves on and loads the next.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

/**
 * This is a singleton. To consume the instance use SoundsPlayer.getInstance()
 */
public class SoundsPlayer {

    // Preferences handled by this class
    private static String PREF_STATE = "sounds_state";// Key in local storage

    /**
     * Created on the first getInstance call; the constructor is private, so callers share this one
     * object and its music fields.
     */
    private static SoundsPlayer instance = null;

     // Sounds states
    public enum SoundsState{ON, FX, OFF};

    // Music objects
    private Music mMenuMusic;
	private Music mGameplayMusic;
	/**
	 * Holds the track numbers 0, 1 and 2 in shuffled order; mIndex points at the current one and
	 * wraps back to 0 after the third.
	 */
	private Array<Integer> mPlaylist;
	private int mIndex;

    // Constructor -------------------------------------------------------------------

    private SoundsPlayer(){
            // This is a singleton
    }

    /**
     * Return singleton instance
     * @return
     */
    public static SoundsPlayer getInstance(){
            if (instance == null){
                    instance = new SoundsPlayer();
            }
            return instance;
    }

    /**
     * Returns current state for sounds
     * @return
     */
    public SoundsState getState(){
            Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            // A missing key counts as ON; valueOf throws IllegalArgumentException if the stored
            // string is not an enum constant name.
            String strState = prefs.getString(PREF_STATE, SoundsState.ON.toString());
            return SoundsState.valueOf(strState);
    }
    
    /**
	 * Returns current sound state, mostly used for dialogs
	 * When a state has "FX" back it will return "ON"
	 * since the user only cares if sounds are on
	 * @return
	 */
	public SoundsState getStateGameplay(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		String strState = prefs.getString(PREF_STATE, SoundsState.ON.toString());
		// FX collapses to ON so a dialog can show a plain on/off choice while FX is kept in
		// storage.
		if (SoundsState.FX.toString().equals(strState)){
			return SoundsState.ON;
		}
		return SoundsState.valueOf(strState);
	}

    /**
     * Sets as current State for sounds
     */
    public void saveState(SoundsState pSoundsState){
            Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            prefs.putString(PREF_STATE, pSoundsState.toString());
            prefs.flush();

    }

    /**
     * Simply permutes preferences for sound state
     */
    public SoundsState saveNextState(){
            Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
            String strState = prefs.getString(PREF_STATE, SoundsState.ON.toString());
            SoundsState soundsState = SoundsState.valueOf(strState);
            // Cycles ON to FX to OFF and back to ON; for example, a stored FX becomes OFF, is
            // flushed and is returned.
            if (soundsState == SoundsState.ON){
                    soundsState = SoundsState.FX;
            }else{
                    if (soundsState == SoundsState.FX){
                            soundsState = SoundsState.OFF;
                    }else{
                            if (soundsState == SoundsState.OFF){
                                    soundsState = SoundsState.ON;
                            }
                    }
            }
            prefs.putString(PREF_STATE, soundsState.toString());
            prefs.flush();

            return soundsState;
    }
    
    /**
	 * Switches the sound state between ON and OFF
	 */
	public SoundsState saveNextGameplayState(){
		Preferences prefs = Gdx.app.getPreferences("PREFS_CHINCHON");
		String strState = prefs.getString(PREF_STATE, SoundsState.ON.toString());
		SoundsState soundsState = SoundsState.valueOf(strState);
		// FX counts as on here, so toggling from FX gives OFF and the next call gives ON; this
		// method never returns FX.
		if (soundsState == SoundsState.ON || soundsState == SoundsState.FX){
			soundsState = SoundsState.OFF;
		}else{
			if (soundsState == SoundsState.OFF){
				soundsState = SoundsState.ON;
			}
		}
		prefs.putString(PREF_STATE, soundsState.toString());
		prefs.flush();

		return soundsState;
	}

    // FX -------------------------------------------------------------------

    public void playSound(String name){
            // The name is resolved to an asset path, so "deal" loads "sfx/deal.mp3" from
            // AssetsHandler's asset manager, which must already hold it.
            playSound(AssetsHandler.getInstance().assetManager.get("sfx/"+name+".mp3", Sound.class));
    }
    
    /**
     * Plays a sound
     * @param String name name of the sound
     * @param float volume from 0 to 1
     * @param boolean loop whether or not it will loop
     */
    public void playSound(String name, float volume, boolean loop){
            playSound(AssetsHandler.getInstance().assetManager.get("sfx/"+name+".mp3", Sound.class), volume, loop);
    }

    public void stopSound(String name){
            stopSound(AssetsHandler.getInstance().assetManager.get("sfx/"+name+".mp3", Sound.class));
    }

    public void stopSound(Sound pSound){
            stopSound(pSound, SoundsState.ON);
    }

    public void playPitchedSound(Sound pSound){
            playPitchedSound(pSound, SoundsState.ON, false);
    }

    public void playPitchedSound(Sound pSound, boolean ignoreState){
            playPitchedSound(pSound, SoundsState.ON, ignoreState);
    }

    public void playPitchedSound(Sound pSound, SoundsState pSoundsState, boolean ignoreState){
            // Plays at full volume, pitch 1.1 and centred pan when the state is ON or FX, or
            // whenever ignoreState is true; pSoundsState is not consulted, and any exception from
            // play is swallowed.
            if (getState() != SoundsState.OFF || ignoreState){
            	try {
            		pSound.play(1, 1.1f, 0);
            	} catch (Exception e) {
				}
            }
    }
    
    public void playSound(Sound pSound, boolean ignoreState){
            playSound(pSound, SoundsState.ON, ignoreState);
    }

    public void playSound(Sound pSound){
            playSound(pSound, SoundsState.ON, false);
    }

    public void playSound(Sound pSound, SoundsState pSoundsState){
            playSound(pSound, pSoundsState, false);
    }

    public void playSound(Sound pSound, SoundsState pSoundsState, boolean ignoreState){
            if (getState() != SoundsState.OFF || ignoreState){
            	try {
            		pSound.play();
            	} catch (Exception e) {
				}
            }
    }
    
    /**
     * Plays a sound
     * @param Sound sound
     * @param float volume from 0 to 1
     * @param boolean loop 
     */
    public void playSound(Sound pSound, float volume, boolean loop){
            if (getState() != SoundsState.OFF){
                    // Unlike the other overloads this one has no ignoreState and catches nothing;
                    // looping is set only on the instance id returned by play.
                    long id = pSound.play(volume);
                    if (loop){
                            pSound.setLooping(id, loop);
                    }
            }
    }

    public void stopSound(Sound pSound, SoundsState pSoundsState){
            if (pSound != null){
            	try {
            		pSound.stop();
            	} catch (Exception e) {
				}
            }
    }

    // MUSIC -------------------------------------------------------------------

    public void playMusic(Music pMusic){
            playMusic(pMusic, SoundsState.ON);
    }
    
    /**
     * Play menu music (looped)
     */
    public void playMenuMusic(){
    	try {
    		// On Android a new Music object is built on every call; on other platforms it is built
    		// once and reused.
    		if (Tools.isAndroid() || mMenuMusic == null){
        		mMenuMusic = Gdx.audio.newMusic(Gdx.files.internal("mfx/menu_theme.mp3"));
        	}
        	playMusic(mMenuMusic);
		} catch (Exception e) {
		}
    }
    
    public void playMenuMusicIn(){
    	playMusic(mMenuMusic);
    }

    public void playMusic(Music pMusic, SoundsState pSoundsState){
            // Requires an exact match, so passing ON keeps music silent in both FX and OFF; music
            // that is already playing is not restarted.
            if (pSoundsState == getState() && pMusic != null
                            && pMusic.isPlaying() == false){
                    pMusic.setLooping(true);
                    pMusic.play();
            }
    }

    public void playMusicNonLoopable(Music pMusic, SoundsState pSoundsState){
            if (pSoundsState == getState() && pMusic != null
                            && pMusic.isPlaying() == false){
                    LogUtil.i("Playing non loopable...");
                    pMusic.setLooping(false);
                    pMusic.play();
            }
    }

    public void stopMusic(Music pMusic){
            if (pMusic != null && pMusic.isPlaying()){
                    pMusic.stop();
            }
    }

    public void pauseMenuMusic(){
    	pauseMusic(mMenuMusic);
    }
    
    public void stopMenuMusic(){
    	stopMusic(mMenuMusic);
    }
    
    public void pauseMusic(Music pMusic){
            if (pMusic != null && pMusic.isPlaying()){
            	// On HTML5 the music is stopped rather than paused.
            	if (Tools.isHtml5()){
            		pMusic.stop();
            	}
            	else{
            		pMusic.pause();
            	}
            }
    }
    
    public void initGameplayMusic() {
		mPlaylist = new Array<Integer>();
		mPlaylist.add(0);
		mPlaylist.add(1);
		mPlaylist.add(2);
		// Randomizes the track order for this session, and mIndex restarts at the first shuffled
		// entry.
		mPlaylist.shuffle();
		mIndex = 0;
		LogUtil.i("Playlist is: " + mPlaylist);
	}
    
    /**
     * Plays the current playlist track and moves on to the next one when it ends
     */
    public void playGameplayMusic() {
		try {
			// The previous track is stopped and disposed before the next is loaded, so only one
			// gameplay Music object is held at a time.
			if (mGameplayMusic != null) {
				stopGameplayMusic();
				mGameplayMusic.dispose();
			}
			String name = "mfx/gameplay_theme_" + String.valueOf(mPlaylist.get(mIndex)) + ".mp3";
			LogUtil.i("Playing: " + name);
			mGameplayMusic = Gdx.audio.newMusic(Gdx.files.internal(name));
			mGameplayMusic.setOnCompletionListener(new Music.OnCompletionListener() {
				
				@Override
				public void onCompletion(Music music) {
					LogUtil.i("GOT TO END OF MUSIC");
					mIndex++;
					// Wraps at the playlist size of three: index 2 becomes 3, then 0, so the
					// shuffled order repeats.
					if (mIndex == 3) {
						mIndex = 0;
					}
					LogUtil.i("Index is: " + mIndex);
					// Re-enters playGameplayMusic, which disposes the finished track and loads the
					// next, so the playlist keeps going for as long as the state stays ON.
					playGameplayMusic();
				}
			});
			
        	// Played without looping so the completion listener fires; a looping track would never
        	// complete and the playlist would stall.
        	playMusicNonLoopable(mGameplayMusic, SoundsState.ON);
		} catch (Exception e) {
            // Don't think anything of this
		}
    }
    
    /**
     * Resumes the current track without reloading it; does nothing if the state is not ON or the
     * track is already playing.
     */
    public void playGameplayMusicIn(){
    	playMusicNonLoopable(mGameplayMusic, SoundsState.ON);
    }
    
    public void pauseGameplayMusic(){
    	pauseMusic(mGameplayMusic);
    }
    
    public void stopGameplayMusic(){
    	stopMusic(mGameplayMusic);
    }

}
