/*
 * Plays the game's numbered sounds and launches the video, browser and GLive activities. Each
 * sound index goes either through GLSoundPool or through its own IndexedMediaPlayer read from
 * SOUND_DATA_DIR, and useSoundPool picks the route for every Big method. Parallel static arrays
 * sized by totalSounds hold each index's player, STATE_ value, play flag, last start time, and
 * fade level and step. An init overload must therefore run before any other sound call. Volumes
 * depend on index ranges scaled by musicVolume or voiceVolume, and updateSoundVolume advances the
 * fades that stopSoundBig starts.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

import java.util.Vector;

class GLMediaPlayer {

	/**
	 * Starts GLiveMain with the language code and a fixed gginame extra. FLAG_ACTIVITY_NEW_TASK
	 * lets the start go through from a context that is not an Activity.
	 */
	public static void OpenGLive(int language) {
		Intent intent = new Intent(GameRenderer.mContext, GLiveMain.class);
        intent.putExtra("language", language);
    	intent.putExtra("gginame", "24415");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameRenderer.mContext.startActivity(intent);
	}
	
	public static void PausedVideo() {
	}
	
	/**
	 * Sends the whole task of SCHP.instance to the background. The true argument makes this work
	 * whether or not that activity is the root of its task.
	 */
	public static void Paused() {
		SCHP.instance.moveTaskToBack(true);
	}

	/**
	 * A null or empty URL is ignored. Any failure to start a viewer, such as no app handling the
	 * URI, is printed and swallowed.
	 */
	public static void openBrowser(String url) {
		if (url != null && url.length() > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				GameRenderer.mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static int detectPhoneLang() {
		return -1;
	}

	/**
	 * Compares Build.MANUFACTURER exactly, case included, against two names, giving 2 or 1; every
	 * other device gives 0.
	 */
	public static int detectPhoneManufacturer() {
		if ("HTC".equals(Build.MANUFACTURER)) return 2;
		if ("Motorola".equals(Build.MANUFACTURER)) return 1;
		return 0;
	}

	/**
	 * Stops and releases every non-null media player, clearing its play flag and leaving its slot
	 * null in STATE_IDLE. Sounds routed through GLSoundPool are not touched here.
	 */
	public static void destroySoundPool() {
		for (int i = 0; i < totalSounds; i++) {
			if (bigPlayers[i] != null) {
				playingFlags[i] = false;
				bigPlayers[i].stop();
				bigPlayerStates[i] = STATE_RELEASING;
				bigPlayers[i].release();
				bigPlayers[i] = null;
				bigPlayerStates[i] = STATE_IDLE;
			}
		}
	}

    /************************************************************************************\
    *       CONSTANT DEFINITIONS
    \************************************************************************************/

    public static final int MAX_STREAMS_PER_SOUND	= 20;
    public static final int POOL_SOUND_TYPE		= AudioManager.STREAM_MUSIC;

    public static final int LOOP_NONE	= 0;

    public static final float DEFAULT_VOLUME	= 1.0f;
    public static final float DEFAULT_RATE		= 1.0f;
    public static final float DEFAULT_PITCH		= 1.0f;
					
    public static final int LOOP_OFF		= 0;
    public static final int LOOP_ON		= 1;
    public static final int LOOP_COUNT	= 2;

    // Volume types used by getVolumeBig / setVolumeBig
    public static final int VOLUME_MUSIC	= 1;
    public static final int VOLUME_VOICE	= 2;

    /**
     * Per-index SoundPool sample IDs, where a negative value marks a sample as not loaded.
     */
    static int[] soundIds;

    /** Working Vectors **/
    static Vector		soundStreams[];
  
    public static SoundPool soundPool = null;
    public static int totalSounds;
    public static int soundsOfSameInstance;
    
    /**
     * True while an index is known to be playing. isMediaPlaying reads it and clears it whenever
     * the index has no player.
     */
    public static boolean playingFlags[] = null;

    /**
     * Time of the last accepted playSoundBig per index, in milliseconds, used to drop repeats
     * within 100 ms.
     */
    public static long lastPlayTime[] = null;
    
    /************************************************************************************\
    *       DATA MEMBERS
    \************************************************************************************/
    public static float voiceVolume = 1.0f;
	public static float musicVolume = 1.0f;

    /*************************************************************************************
    *       OPEN/CLOSE AUDIO MANAGEMENT
    *************************************************************************************/
    static int currentIndex = 0;
    public static final String GAME_DIR = "/sdcard/vendor/games/SCHP";
    public static final String SOUND_DATA_DIR = "/sdcard/vendor/games/SCHP/data/sound/"; 
    /**
     * One media player per index, created on demand by loadSoundBig and set back to null when
     * stopped or unloaded.
     */
    public static IndexedMediaPlayer[] bigPlayers = null;
    /**
     * Holds one STATE_ value per player. isSoundLoadedBig counts PREPARING, PREPARED, PLAYING,
     * PAUSED and STOPPED as loaded.
     */
    public	static int[] bigPlayerStates = null;
    public static final int STATE_EMPTY		= 0;
    public static final int STATE_IDLE			= 1;
    public static final int STATE_ERROR		= 2;
    public static final int STATE_PREPARING	= 3;
    public static final int STATE_INITIALIZED	= 4;
    public static final int STATE_PREPARED		= 5;
    public static final int STATE_PLAYING		= 6;
    public static final int STATE_RELEASING	= 7;
    public static final int STATE_PAUSED		= 8;
    public static final int STATE_STOPPED		= 9;

    /**
     * Set only by the no-argument init, where it stops a second call from reallocating the player
     * and fade arrays. The SoundPool methods return early while it is false.
     */
    static boolean initialized = false;
    public static boolean enabled = true;
    static String currentFileName = "";
    
    /**
     * Fade level per index, -1 when no fade is running. fadeStep holds the amount
     * updateSoundVolume subtracts on each call.
     */
    public static float fadeVolume[] = null;
    public static float fadeStep[] = null;
    
    public static String currentPath = null;

    /**
     * Asks native code for the sound counts, then sizes the arrays. soundIds and soundStreams are
     * rebuilt on every call, but the player, state, fade, time and flag arrays are allocated only
     * on the first, so players made earlier are kept.
     */
    static void init() {
	nativeInit(0);
	
	totalSounds = nativeGetTotalSounds();
	soundsOfSameInstance = nativeGetTotalSoundsOfSameInstance();
	
	// Sound stuff
	soundIds = new int[totalSounds];
	soundStreams = new Vector[totalSounds];

	if (!initialized) {
	    bigPlayers = new IndexedMediaPlayer[totalSounds];
	    bigPlayerStates = new int[totalSounds];
	    fadeVolume = new float[totalSounds];
	    fadeStep = new float[totalSounds];
	    lastPlayTime = new long[totalSounds];
		
	    playingFlags = new boolean[totalSounds];
	    
	    for (int i = 0; i < totalSounds; i++) {
		fadeVolume[i] = -1.0f;
		fadeStep[i] = 0;
		playingFlags[i] = false;
		lastPlayTime[i] = 0;
	    }
	}
	initialized = true;
    }
    
    /**
     * Sizes and resets every per-index array from the given counts with no native calls. Unlike
     * init(), it reallocates the player arrays each time, dropping references to existing players,
     * and leaves initialized unchanged.
     */
    public static void init(int numSounds, int numSameInstance) {
	// Sound stuff
	totalSounds = numSounds;
	soundsOfSameInstance = numSameInstance;
	soundIds = new int[totalSounds];
	soundStreams = new Vector[totalSounds];
	bigPlayers = new IndexedMediaPlayer[totalSounds];
	bigPlayerStates = new int[totalSounds];
	fadeVolume = new float[totalSounds];
	fadeStep = new float[totalSounds];
	lastPlayTime = new long[totalSounds];
	playingFlags = new boolean[totalSounds];
	
	for (int i = 0; i < totalSounds; i++) {
	    fadeVolume[i] = -1.0f;
	    fadeStep[i] = 0;
	    playingFlags[i] = false;
	    lastPlayTime[i] = 0;
	}
    }
    
    static void initSoundPoolArray()
    {
	GLSoundPool.initSoundPoolArray();
    }
    
    private static native void nativeInit(int useHeadset);

    /**
     * Returns -1 before init or when the sample ID is negative, else 0.
     */
    private static int isSoundLoaded(int index, int action) { /** returns 0 if the sound is already loaded*/
	if (!initialized) return -1;
	
	if (soundIds[index] < 0) return -1;
	
	return 0;
    }
    
    public static void loadMovie(final String fileName) {
    	if(SCHP.instance != null) {
    		try {
				Intent intent = new Intent(SCHP.instance, MyVideoView.class);
				intent.putExtra("video_name", fileName);
				SCHP.instance.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Returns 1 once MyVideoView has set its completed flag, else 0. resetVideo clears that flag
     * along with the saved position.
     */
    public static int isVideoCompleted() {
    	return MyVideoView.completed ? 1 : 0;
    }
    
    public static void resetVideo() {
    	MyVideoView.pausedPosition = 0;
    	MyVideoView.completed = false;
    }
    
    private static void loadSound(int index, int loadLateFlag) {
	loadSound(index, loadLateFlag, null);
    }
    
    /** Only checks the state; nothing is loaded into the SoundPool here. */
    public static void loadSound(int index, int loadLateFlag, Context context) {
	// Returns early before init or when the sample is already loaded. An index outside soundIds
	// throws, and the exception is printed.
	try {
	if (!initialized || soundIds[index] >= 0) return;	
	} catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Out-of-range indexes report 0. A null player clears the flag first, so a released index
     * never reports as playing.
     */
    public static int isMediaPlaying(int index) {
    	if (index < 0 || index >= totalSounds) return 0;
    	
    	if (bigPlayers[index] == null) {
    		playingFlags[index] = false;
    	}
    	
    	return playingFlags[index] ? 1 : 0;
    }
    
	/**
	 * Any type other than VOLUME_MUSIC or VOLUME_VOICE gives 0.
	 */
	private static float getVolumeBig(int streamType) {
		if (streamType == VOLUME_MUSIC) { 
			return musicVolume;
		}
		if (streamType == VOLUME_VOICE) { 
			return voiceVolume;
		}
			
		return 0.0f;
	}
    
	/**
	 * Returns 0 when loaded and -1 otherwise. Pool sounds defer to GLSoundPool; others need a
	 * player in one of the loaded states.
	 */
	private static int isSoundLoadedBig(int index) {
		if (useSoundPool(index)) {
			return GLSoundPool.isSoundLoadedBig(index);
		}
		else {
			if ( (bigPlayers[index] != null) && 
					(bigPlayerStates[index] != STATE_EMPTY) && (bigPlayerStates[index] != STATE_IDLE) && (bigPlayerStates[index] != STATE_INITIALIZED) && (bigPlayerStates[index] != STATE_RELEASING) && (bigPlayerStates[index] != STATE_ERROR) )
			{
				return 0;
			}	
			else 					return -1;
		}
	}

	private static void loadSoundBig(int index) { 
		if (index >= totalSounds || index < 0) return;
		if(useSoundPool(index)) {
			GLSoundPool.loadSoundBig(index);
		}
		
		else{
			try {
				// An existing player is reused as is, so only the first call for an index opens
				// its file.
				if (bigPlayers[index] == null) { 			
					bigPlayers[index] = new IndexedMediaPlayer(index);
					bigPlayerStates[index] = STATE_EMPTY;
					// The file name is the index zero-padded to three digits: 7 gives raw_007.ogg,
					// 42 gives raw_042.ogg and 150 gives raw_150.ogg.
					if(index < 10) currentFileName = "raw_00"+index+".ogg";
					else if (index < 100) currentFileName = "raw_0"+index+".ogg";
					else currentFileName = "raw_"+index+".ogg";
					bigPlayers[index].setDataSource(SOUND_DATA_DIR+currentFileName);

					// If setDataSource throws, this step is skipped and the player stays in the
					// array in STATE_EMPTY with no listeners.
					bigPlayerStates[index] = STATE_INITIALIZED;

					if (bigPlayers[index] != null) {
						currentIndex = index;

						bigPlayers[index].setOnCompletionListener(new MediaCompletionListener());
						bigPlayers[index].setOnPreparedListener(new MediaPreparedListener());
						bigPlayers[index].setOnErrorListener(new MediaErrorListener());
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Plays a SoundPool sample into slot pool of that index's stream list, keeping the returned
	 * stream ID there for later pause, stop or rate calls.
	 */
	public static void playSound(int index, int pool, float volume) {	
	try {
		if (!initialized) return;
		if (soundStreams == null) return;
		if (soundStreams[index] == null) return;
		
		if (soundIds[index] < 0) loadSound(index, pool);
		if (soundIds[index] <= -1) return;
		// A slot past the end pads the list with -1 up to pool, then appends the new stream. With
		// size 1 and pool 3, two -1 entries go in and the stream lands at position 3.
		if (pool >= soundStreams[index].size()) 
		{
		    while (pool > soundStreams[index].size()) {
			soundStreams[index].addElement(Integer.valueOf(-1));
		    }
		    soundStreams[index].addElement(soundPool.play(soundIds[index], volume, volume, 0, LOOP_NONE, DEFAULT_RATE));

		} else {
		    // An existing slot has its old stream stopped before the new stream ID replaces it.
		    playingFlags[index] = false;
		    stopSound(index, pool);
		    soundStreams[index].setElementAt(soundPool.play(soundIds[index], volume, volume, 0, LOOP_NONE, DEFAULT_RATE), pool);
		}
	} catch(Exception e) { e.printStackTrace(); };
	}
	
	public static void playSoundBig(int index, float dist, boolean loop) {
		if (index >= totalSounds || index < 0) return;
		
		// Calls within 100 ms of the last accepted one are dropped: with a last time of 1000, a
		// call at 1050 returns and one at 1100 plays. A clock that went backwards resets the
		// stored time and lets the call through.
		long currTime = System.currentTimeMillis();
		
		if ( currTime < lastPlayTime[index]) {
			lastPlayTime[index] = currTime;
		}
		else if ( (currTime - lastPlayTime[index]) < 100) {
			return;
		}
		
		lastPlayTime[index] = currTime;
	    
		if(useSoundPool(index)) {
			GLSoundPool.playSoundBig(index, dist, loop);
		}
		
		else{
			// The volume drops with the distance
			float volume;
			// Volume steps by distance: up to 1 gives 1.0, up to 8 gives 0.8, up to 125 gives 0.6,
			// up to 512 gives 0.3, up to 3375 gives 0.1, above 3375 gives 0. For example, a
			// distance of 200 with musicVolume 0.5 gives 0.3 × 0.5 = 0.15.
			volume = 1f;
			if (dist > 3375.0f) volume = 0f;
			else if (dist > 512.0f) volume = 0.1f;
			else if (dist > 125.0f) volume = 0.3f;
			else if (dist > 8.0f) volume = 0.6f;
			else if (dist > 1.0f) volume = 0.8f;    
			
			try {
				// Creates the player if needed, so the volume calls below have a player to act on.
				loadSoundBig(index);
				
				// Indexes 282 to 394 and above 681 use voiceVolume with no distance factor. The
				// rest use the distance level times musicVolume, and indexes 35 to 42 are scaled
				// by a further 0.8.
				if ( (index >= 282) && ( (index < 395) || (index > 681)) ) {
					bigPlayers[index].setVolume(voiceVolume, voiceVolume);
				}
				else {
					volume = volume * musicVolume;
					if ( (index >= 35) && (index <= 42)  ) {
						volume = volume * 0.8f;
					}
					bigPlayers[index].setVolume(volume, volume);
				}
				
				// Index 147 is set to full volume after either branch.
				if ( (index == 147) ) {
					bigPlayers[index].setVolume(1.0f, 1.0f);
				}
				
				// Cancels any fade in progress so updateSoundVolume does not lower or stop this
				// new start.
				fadeVolume[index] = -1.0f;
				fadeStep[index] = 0;
				
				// An index that is already playing restarts from the beginning rather than
				// starting a second time. Indexes 223 and 130 always take the start branch
				// instead.
				if ( isMediaPlaying(index) > 0 && ( (index != 223)) && ( (index != 130) ) ) {
					
					// When GameRenderer.isMotoPhone() returns 11, the player is stopped and
					// prepared again before start. On other devices it seeks to 0 and keeps
					// playing.
					if (GameRenderer.isMotoPhone() == 11) {		//MOTOROLA HACK!!!
	
						bigPlayers[index].stop();
						bigPlayers[index].prepare();
						bigPlayers[index].setLooping(loop);
						bigPlayers[index].start();
						playingFlags[index] = true;
						bigPlayerStates[index] = STATE_PLAYING;
					}
					else {
						bigPlayers[index].seekTo(0);
						bigPlayers[index].setLooping(loop);
					}
				}
				else {	
					// Only a player still in STATE_INITIALIZED is prepared here, and prepare
					// blocks until the file is ready.
					if (bigPlayerStates[index] == STATE_INITIALIZED) bigPlayers[index].prepare();
					bigPlayers[index].setLooping(loop);
					bigPlayers[index].start();
					playingFlags[index] = true;
					bigPlayerStates[index] = STATE_PLAYING;
				}
			} catch (Exception ex) {
				// A failure leaves the index reported as not playing.
				playingFlags[index] = false;
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Pauses only a player that isPlaying reports as playing, marking it STATE_PAUSED;
	 * resumeSoundBig later restarts only players in that state.
	 */
	private static void pauseSoundBig(int index) {
		if(useSoundPool(index)) {
			GLSoundPool.pauseSoundBig(index);
		}
		
		else{
			try {
				if ( bigPlayers[index] != null && bigPlayers[index].isPlaying() ) 
				{
					playingFlags[index] = false;
					bigPlayers[index].pause();
					bigPlayerStates[index] = STATE_PAUSED;
				}
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}
	
	public static void pauseAllSoundBig() {
		for(int i=0; i<totalSounds; i++)
			pauseSoundBig(i);
	}
	
	private static void resumeSoundBig(int index) {
		if(useSoundPool(index)) {
			GLSoundPool.resumeSoundBig(index);
		}
		else{
			try {
				if ( bigPlayers[index] != null && bigPlayerStates[index] == STATE_PAUSED) {
					bigPlayers[index].start();
					bigPlayerStates[index] = STATE_PLAYING;
					playingFlags[index] = true;					
				}
			} catch (Exception ex) {ex.printStackTrace();}
		}
	}
	
	/**
	 * Each call moves every active fade one step. While level and step are both positive, the
	 * level is applied and then reduced by the step; once the level reaches 0 or below, the sound
	 * is stopped and the fade cleared. Level 1.0 with step 0.2 applies 1.0, 0.8, 0.6, 0.4 and 0.2,
	 * leaving float rounding aside.
	 */
	public static void updateSoundVolume() { 
		for (int i = 0; i < totalSounds; i++) {
			
			if (bigPlayers[i] != null) { 
				if (fadeVolume[i] > 0 && fadeStep[i] > 0) {
					bigPlayers[i].setVolume(fadeVolume[i], fadeVolume[i]);
					fadeVolume[i] -= fadeStep[i];
				}
				else if (fadeVolume[i] <= 0 && fadeStep[i] > 0) {
					fadeVolume[i] = -1.0f; 
					fadeStep[i] = 0;
					stopSoundBig(i, 0);
				}
				else if (fadeVolume[i] > 0 && fadeStep[i] <= 0) {
					fadeVolume[i] = -1.0f; 
					fadeStep[i] = 0;
					stopSoundBig(i, 0);	
				}
				else if (fadeVolume[i] <= 0 && fadeStep[i] <= 0) {
				}
			}
		}
	}
	
	public static void resumeAllSoundBig() {
		for(int i=0; i<totalSounds; i++)
			resumeSoundBig(i);
	}
	
	/**
	 * An out-of-range index returns first; a null player returns unless the index is a pool sound.
	 */
	private static void stopSoundBig(int index, int fadeTime) {
		if (index >= totalSounds || index < 0) return;
		if(bigPlayers[index] == null && !useSoundPool(index)) return;
		
		if(useSoundPool(index)) {
			GLSoundPool.stopSoundBig(index, fadeTime);
		}
		else{
                    // A positive fadeTime on a playing sound with no fade yet starts a
                    // fade-out instead of stopping. For example, volume 1.0 with flag 500 gives a
                    // step of 1000 / 5000 = 0.2, which takes about 5 updateSoundVolume ticks.
                    if ( (isMediaPlaying(index) > 0) && (fadeTime > 0) && (fadeVolume[index] <= 0) && (fadeStep[index] <= 0) ) {
                        // Start a fade out instead of stopping at once
                        if (index >= 282 && (index < 395 || index > 681)) {
                            fadeVolume[index] = voiceVolume;
                        }
                        else {
                            fadeVolume[index] = musicVolume;

                        }

                        fadeStep[index]	 = (fadeVolume[index] * 1000) / (fadeTime * 10);
                        
                        // A volume level of 0 gives no fade to run, so a playing or paused sound
                        // is stopped and released at once.
                        if (fadeVolume[index] <= 0 || fadeStep[index] <= 0) {
                            try {
                                if ( (isMediaPlaying(index) > 0) || (bigPlayerStates[index] == STATE_PAUSED) )
                                {
                                    playingFlags[index] = false;
                                    bigPlayers[index].stop();
                                    bigPlayerStates[index] = STATE_RELEASING;
                                    bigPlayers[index].release();
                                    bigPlayers[index] = null;
                                    bigPlayerStates[index] = STATE_IDLE;
                                }
                            } catch ( Exception e) {}
                        }
                    }
                    else {
                        try {
                            // A player that is neither playing nor paused, such as one only
                            // initialized or prepared, is left as it is.
                            if ( (isMediaPlaying(index) > 0) || (bigPlayerStates[index] == STATE_PAUSED) )
                            {
                                    playingFlags[index] = false;
                                    bigPlayers[index].stop();
                                    bigPlayerStates[index] = STATE_RELEASING;
                                    bigPlayers[index].release();	      
                                    bigPlayers[index] = null;
                                    bigPlayerStates[index] = STATE_IDLE;
                            }
                        } catch (Exception e) { }
		    }
        } 
	}
	
	/**
	 * Skips slots in STATE_EMPTY or STATE_RELEASING. stopSoundBig then stops the remaining pool
	 * sounds and any playing or paused player at once.
	 */
	public static void stopAllSounds() {
		if (bigPlayers !=null){
			for (int i = 0; i < totalSounds; i++) {
				if ( (bigPlayerStates[i] != STATE_EMPTY) && (bigPlayerStates[i] != STATE_RELEASING) ) {
					stopSoundBig(i, 0);
				}
			}
		}
	}
	
        
	public static void stopAllSfx() {
		if (bigPlayers !=null){
			// Stops indexes 0 to 281, all with no fade.
			for (int i = 0; i < 282; i++) {
				stopSoundBig(i, 0);
			}
		}
	}
	
	public static void stopAllVoice() {
		if (bigPlayers !=null){
			// Stops indexes 276 to 281 and 395 to 680. The first range is also covered by
			// stopAllSfx.
			for (int i = 276; i < 282; i++) {
				stopSoundBig(i, 0);
			}
			for (int i = 395; i < 681; i++) {
				stopSoundBig(i, 0);
			}
		}
	}
	
	public static void stopAllMusic() {
		if (bigPlayers !=null){
			// Stops indexes 282 to 394.
			for (int i = 282; i < 395; i++) {
				stopSoundBig(i, 0);
			}
		}
	}
	
	private static void unloadSoundBig(int index)
	{
		if(useSoundPool(index)) {
			GLSoundPool.unloadSoundBig(index);
		}
		
		else{
			try {
				// The slot is cleared and marked idle even when it held no player.
				if (bigPlayers[index] != null)
					bigPlayers[index].release();
				bigPlayers[index] = null ;
                                playingFlags[index] = false;
				bigPlayerStates[index] = STATE_IDLE;
			} catch (Exception e) { e.printStackTrace();}
	        }
	}

	private static void setVolume(int index, int pool, float leftVolume)
	{
	}
	
	/**
	 * Stores the new level and applies it at once to every player in the matching range with no
	 * fade running. VOLUME_MUSIC covers 0 to 281 and 395 upward, VOLUME_VOICE covers 282 to 394,
	 * and any other id changes nothing. The raw level is applied without the distance factor that
	 * playSoundBig uses.
	 */
	private static void setVolumeBig(int id, float volume) {
		try { 
			if (id == VOLUME_MUSIC) {
				musicVolume = volume;
				for (int index = 0; index < 282; index++) {
				
					if(bigPlayers[index] != null) { 
						if (fadeVolume[index] <= 0 && fadeStep[index] <= 0) {
							
								bigPlayers[index].setVolume(musicVolume, musicVolume);
							
							}
					}
				}
				for (int index = 395; index < totalSounds; index++) {
					if(bigPlayers[index] != null) { 
						if (fadeVolume[index] <= 0 && fadeStep[index] <= 0) {
							bigPlayers[index].setVolume(musicVolume, musicVolume);
							}
					}
				}
			}
			else if (id == VOLUME_VOICE) {
				voiceVolume = volume;
				for (int index = 282; index < 395; index++) {
					if(bigPlayers[index] != null) { 
						if (fadeVolume[index] <= 0 && fadeStep[index] <= 0) {
							bigPlayers[index].setVolume(voiceVolume, voiceVolume);
							}
					}
				}
			}
		}catch(Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Looks up the stream ID in slot pool and passes the pitch as its playback rate. A missing
	 * list, a slot past the end or an ID of 0 or below is skipped.
	 */
	private static void setPitch(int index,	int pool, float pitch)
	{
	try { 
	if (!initialized) return;
	if (soundStreams[index] == null) return;
	if (soundStreams[index].size() <= 0) return;
	if (pool >= soundStreams[index].size()) return;
	if (((Integer) soundStreams[index].elementAt(pool)).intValue() <= 0) return;
	
	soundPool.setRate(((Integer) soundStreams[index].elementAt(pool)).intValue(), pitch);
	} catch(Exception e) { e.printStackTrace(); }
	}
	
	private static void resumeSound(int index, int pool) 
	{
	try {
	if (!initialized) return;
	if (soundStreams[index] == null) return;
	if (soundStreams[index].size() <= 0) return;
	if (pool >= soundStreams[index].size()) return;
	if (((Integer) soundStreams[index].elementAt(pool)).intValue() <= 0) return;
	
	soundPool.resume(((Integer) soundStreams[index].elementAt(pool)).intValue() );
	
	playingFlags[index] = true;
	} catch(Exception e) { e.printStackTrace();}
	
	}

	private static void pauseSound(int index, int pool) 
	{
	try {
		
	if (!initialized) return;
	if (soundStreams[index] == null) return;
	if (soundStreams[index].size() <= 0) return;
	if (pool >= soundStreams[index].size()) return;
	if (((Integer) soundStreams[index].elementAt(pool)).intValue() <= 0) return;
	
	// The flag is cleared before the pool call, so it stays cleared even if pause throws.
	playingFlags[index] = false;
	soundPool.pause(((Integer) soundStreams[index].elementAt(pool)).intValue() );
	} catch(Exception e) { e.printStackTrace();}
	
	}

	private static void stopSound(int index, int pool)
	{
	try {	
	if (!initialized) return;
	if (soundStreams[index] == null) return;
	if (soundStreams[index].size() <= 0) return;
	if (pool >= soundStreams[index].size()) return;
	if (((Integer) soundStreams[index].elementAt(pool)).intValue() <= 0) return;
	
	playingFlags[index] = false;
	soundPool.stop(((Integer) soundStreams[index].elementAt(pool)).intValue());
	} catch(Exception e) { e.printStackTrace();}
	
	}

	private static void unloadSound(int index, int pool)
	{
 	try { 
	// Unloads only a loaded sample and marks it -1 so isSoundLoaded and playSound treat it as not
	// loaded. The pool argument is not used.
	if (soundIds[index] > -1) {
	    soundPool.unload(soundIds[index]);
	    soundIds[index] = -1;
	}
	} catch(Exception e) 
	{ 
	    e.printStackTrace();
	}
	}

	private static void resetSound(int index) 
	{
	}

    /**
     * Releases the current GLSoundPool state before building it again.
     */
    static void refreshSoundPool() {
    	releaseSoundPool();
    	initSoundPoolArray();
    }
    
    static void releaseSoundPool() {
    	GLSoundPool.releaseSoundPool();
    }
	
	/**
	 * Stops every stream of every loaded sample except the given index, so an out-of-range index
	 * such as -1 stops them all.
	 */
	private static void stopAllPool(int index) {
		if(!initialized) return;
		for(int i=0; i<totalSounds; i++) {
			if(i != index && soundIds != null && soundIds[i] > -1) {
				if(soundStreams != null && soundStreams[i] != null) {
					int streamSize = soundStreams[i].size();
					for(int j=0; j<streamSize; j++) {
						stopSound(i, j);
					}
				}
			}
		}
	}
	
	/**
	 * Works like stopAllSounds but leaves the given index untouched.
	 */
	private static void stopAllBig(int index) {
		if(bigPlayers != null) {
			for(int i=0; i<totalSounds; i++) {
				if(i != index && bigPlayerStates[i] != STATE_EMPTY && bigPlayerStates[i] != STATE_RELEASING) {
					stopSoundBig(i, 0);
				}
			}
		}
	}
	
	/** Sounds in these index ranges are played through GLSoundPool instead of a media player. */
	public static boolean useSoundPool(int index) {
		// Membership is a fixed list of ranges and single indexes. Any index not listed, negative
		// ones included, uses a media player.
		if( ((index >= 74) && (index <= 85)	) 	||
			( (index >= 3) 	&& (index <= 22)	) 	||
            (index == 68) 		||
            (index == 70) 		||
            (index == 100) 		||
            (index == 101) 		||
            ( (index >= 117) 	&& (index <= 119)	) 	||
            ( (index >= 139) 	&& (index <= 144)	) 	||
            (index == 149) 		||
            ( (index >= 151) 	&& (index <= 165)	) 	||
            ( (index >= 168) 	&& (index <= 175)	) 	||
            (index == 210) 		||
            (index == 224) 	)
        {
	    return true;
	}
	return false;
}

    static native void nativeSetStopOnMusic(int flag);
    
    /**
     * Both counts come from native code and are read only by init().
     */
    private static native int nativeGetTotalSounds();
    private static native int nativeGetTotalSoundsOfSameInstance();
}
