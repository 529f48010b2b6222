/*
 * Keeps a fixed table of game sounds, indexed 0 to totalSounds-1, that play through one shared
 * SoundPool on the music stream. init(Context) must run first, because it creates the pool and the
 * three parallel per-sound arrays that every *Big method reads and writes. Each *Big method first
 * asks GLMediaPlayer.useSoundPool whether the index belongs to the pool, and returns early when it
 * does not or when the pool is null. A few helpers here also start other activities: the video
 * player, the overlay page and a browser.
 */
package com.solsatra.android.GAND.GloftSCHP.glive;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

class GLSoundPool {
	public static Context mContext;

    /**
     * Null before init(Context) and after releaseSoundPool; the *Big methods treat null as "do
     * nothing".
     */
    public static SoundPool soundPool = null;

	/**
	 * totalSounds sizes every per-sound array, so valid ids run from 0 to 680; maxStreams caps how
	 * many sounds the pool mixes at once.
	 */
	static public int maxStreams = 20, totalSounds = 681;

    static public AudioManager audioManager;

    public static final int STATE_NONE = 0, STATE_PENDING = 1, STATE_LOADED = 2;

    public static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    public static final String SOUND_ROOT_DIR = "/sdcard/vendor/games/SCHP";
    public static final String SOUND_DATA_DIR = SOUND_ROOT_DIR + "/data/sound/";

    /**
     * soundIds holds the pool's id, or -1 when unloaded, and streamIds holds the stream of the
     * latest play, or 0. Only one stream is kept per id, so replaying a sound overwrites the
     * earlier stream id, and only the newest one can be stopped, paused or resumed.
     */
    static public int[] soundIds, streamIds;
    static int[] soundStates;

	// Stop All Sounds
    public static void stopAllSounds() {
    }

    public static void stopAllSfx() {
    }

    // SoundPool Function
    public static void init() {
    }

    public static void init(int nbSounds, int nbChannel)
    {}

    /**
     * Each call reallocates the arrays and resets every slot to unloaded, dropping earlier load
     * state. Sounds are loaded later by loadSoundBig or initSoundPoolArray.
     */
    public static void init(Context m_context) {
        mContext = m_context;
        soundPool = new SoundPool(maxStreams, STREAM_TYPE, 0);

        audioManager = (AudioManager) (mContext.getSystemService(Context.AUDIO_SERVICE));

        soundIds = new int[totalSounds];
        soundStates = new int[totalSounds];
        streamIds = new int[totalSounds];

        for (int i = 0; i < totalSounds; i++) {
            soundIds[i] = -1;
            streamIds[i] = 0;
            soundStates[i] = STATE_NONE;
        }
    }

    public static void updateSoundVolume()
    {}

    /**
     * Recreates a released pool and loads every pool-managed sound. It relies on the arrays from
     * init(Context) already existing.
     */
    static void initSoundPoolArray() {
        if (soundPool == null)
            soundPool = new SoundPool(maxStreams, STREAM_TYPE, 0);

        for (int i = 0; i < totalSounds; i++) {
            if (useSoundPool(i)) {
                loadSoundBig(i);
            }
        }
    }

    /**
     * Resets every slot, including non-pool ones, then releases and nulls the pool. Later *Big
     * calls return early until a new pool is built.
     */
    static void releaseSoundPool() {
        if (soundPool == null)
            return;

        for (int i = 0; i < totalSounds; i++) {
            if (useSoundPool(i)) {
                unloadSoundBig(i);
            }
            soundIds[i] = -1;
            streamIds[i] = 0;
            soundStates[i] = STATE_NONE;
        }
        soundPool.release();
        soundPool = null;
    }

	public static boolean useSoundPool(int i) {
		return GLMediaPlayer.useSoundPool(i);
    }

    /**
     * Compares Build.MANUFACTURER exactly and case-sensitively with two names, giving 2 or 1; any
     * other value, including a case variant, gives 0.
     */
    public static int detectPhoneManufacturer() {
        return "HTC".equals(Build.MANUFACTURER) ? 2 : ("Motorola".equals(Build.MANUFACTURER) ? 1 : 0);
    }

    public static void destroySoundPool() {

    }

    public static boolean isMediaPlaying(int id) {
        return true;
    }

    private static void loadSound(int filename, int id) {

    }

    private static int isSoundLoaded(int id, int loop)
    {return 0;}

    /**
     * Returns 0 only when the slot has a pool id and a state other than NONE; otherwise it returns
     * -1.
     */
    public static int isSoundLoadedBig(int id) {
        if (soundPool == null)
            return -1;

        return (soundStates[id] != STATE_NONE && soundIds[id] >= 0) ? 0 : -1;
    }

    public static void loadSound(int filename, int id, Context m_context)
    {}

    public static void loadSoundBig(int id) {
        if (!useSoundPool(id) || soundPool == null)
            return;

        try {
            // The -1 check stops a loaded sound from being loaded twice. If load throws, the slot
            // stays at -1 and NONE.
            if (soundIds[id] < 0) {
                String filename = SOUND_DATA_DIR + getSoundName(id);
                soundIds[id] = soundPool.load(filename, 1);
                soundStates[id] = STATE_LOADED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playSound(int id, int loop, float volume)
    {}

    public static void playSoundBig(int id, float volume, boolean loop) {
        if (!useSoundPool(id) || soundPool == null)
            return;

        // Both channels get the getVolumeBig level, at priority 1, with loop -1 (forever) or 0
        // (once) and normal rate. The returned stream id is stored for stop, pause and resume.
        if ((isSoundLoadedBig(id)) >= 0) {
              streamIds[id] = soundPool.play(soundIds[id], getVolumeBig(soundStates[id]), getVolumeBig(soundStates[id]),
                      1, loop ? -1 : 0, 1.0f);
        }
    }

    private static void setPitch(int id, int loop, float rate)
    {}

    private static void stopSound(int id, int loop)
    {}

    public static void stopSoundBig(int id, int fadeTime) {
        if (!useSoundPool(id) || soundPool == null)
            return;

        // Stops only the stream recorded by the last playSoundBig for this id, then clears that
        // stream id to 0.
        soundPool.stop(streamIds[id]);
        streamIds[id] = 0;
    }

    private static void setVolume(int volume, int id, float gain)
    {}

    private static void setVolumeBig(int id, float gain)
    {}

    /**
     * Pads ids below 100 to three digits: 7 gives raw_007.ogg, 42 gives raw_042.ogg and 123 gives
     * raw_123.ogg.
     */
    private static String getSoundName(int soundId) {
        String base_name = "raw_0";
        if (soundId < 10)
            base_name += "0" + soundId + ".ogg";
        else if (soundId < 100)
            base_name += soundId + ".ogg";
        else
            base_name = "raw_" + soundId + ".ogg";

        return base_name;
    }

    /**
     * Loaded and pending sounds both use GLMediaPlayer.musicVolume; any other state plays silent.
     */
    private static float getVolumeBig(int soundState) {
        if (soundState == STATE_LOADED)
            return GLMediaPlayer.musicVolume;
        else if (soundState == STATE_PENDING)
            return GLMediaPlayer.musicVolume;
        return 0;
    }

    /**
     * Passes the file name under the "video_name" key, which MyVideoView reads. Does nothing while
     * SCHP.instance is null.
     */
    public static void loadMovie(String videofilename) {
        if (SCHP.instance == null)
            return;

        try {
            Intent i = new Intent(SCHP.instance, MyVideoView.class);
            i.putExtra("video_name", videofilename);
            SCHP.instance.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	private static void resumeSound(int i, int j) {

    }

    public static void resumeAllSoundBig() {
        for (int i = 0; i < totalSounds; i++)
            resumeSoundBig(i);
    }

    private static void pauseSound(int i, int j) {

    }

    public static void pauseSoundBig(int i) {
        if (!useSoundPool(i) || soundPool == null)
            return;

        soundPool.pause(streamIds[i]);
    }

    public static void pauseAllSoundBig() {
        for (int i = 0; i < totalSounds; i++)
            pauseSoundBig(i);
    }

    public static void resumeSoundBig(int i) {
        if (!useSoundPool(i) || soundPool == null)
            return;

        soundPool.resume(streamIds[i]);
    }

    public static void Paused() {
        SCHP.instance.moveTaskToBack(true);
    }

    public static void PausedVideo() {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work from GameRenderer.mContext, which need not be an
     * Activity.
     */
    public static void OpenGLive(int l) {

        Intent i = new Intent(GameRenderer.mContext, GLiveMain.class);
        i.putExtra("language", l);
        i.putExtra("gginame", "24415");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameRenderer.mContext.startActivity(i);
    }

    public static int detectPhoneLang() {
        return -1;
    }

    private static void unloadSound(int id, int j)
    {}

    private static void stopAllBig(int j)
    {}

    private static void stopAllPool(int j)
    {}

    private static void resetSound(int id)
    {}

    public static void unloadSoundBig(int id) {
        if (!useSoundPool(id) || soundPool == null)
            return;

        // Resetting the slot to -1 and NONE lets a later loadSoundBig load the file again.
        soundPool.unload(soundIds[id]);
        soundIds[id] = -1;
        soundStates[id] = STATE_NONE;
    }

    /**
     * Null or empty strings are ignored. A failure to start a viewer, such as no app handling the
     * URI, is caught and printed.
     */
    public static void openBrowser(String url) {
        if (url != null && url.length() > 0)
        {try
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            GameRenderer.mContext.startActivity(i);
        }catch (Exception e){e.printStackTrace();}
        }
    }
}
