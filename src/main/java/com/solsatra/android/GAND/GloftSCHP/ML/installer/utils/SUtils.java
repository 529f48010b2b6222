/*
 * Static helpers built around a single Context stored by setContext: asset reading, airplane mode,
 * toasts, and logging under the "AutoUpdater" tag. setContext and release also pass the context on
 * to Tracker, keeping the two in step. Every helper that touches currentContext needs setContext
 * first. Only getContext logs when the context is unset; the others use it directly.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public class SUtils implements Config {
    /**
     * One context for the whole process; release sets it back to null.
     */
    private static Context currentContext = null;

    public static Context getContext() {
        if (currentContext == null) {
            GLDebug.debugMessage(GLDebug.LEVEL_ERROR, "AutoUpdater", "SUtils getContext currentContext NOT PREVIOUSLY SET!!!");
        }
        return currentContext;
    }

    /**
     * Returns null when the asset cannot be opened, after logging the IOException.
     */
    public static InputStream getResourceAsStream(String path) {
        AssetManager assets = currentContext.getAssets();
        InputStream input = null;
        try {
            input = assets.open(path);
        } catch (IOException e) {
            log(e);
        }
        return input;
    }

    /**
     * nextDouble in [0,1) is scaled by (max - min + 1) and shifted by min, then truncated, so the
     * result covers min..max inclusive. For example, min 1 and max 6 give 1..6.
     */
    protected static int getUniqueCode(int min, int max) {
        Random rand = new Random();
        return (int) (rand.nextDouble() * (max - min + 1) + min);
    }

    /**
     * A missing AIRPLANE_MODE_ON setting counts as 0, which means off.
     */
    public static boolean isAirplaneModeOn() {
        if (Settings.System.getInt(currentContext.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
            return true;
        }
        return false;
    }

    public static void log(Object o) {
        if (o == null)
            Log.d("AutoUpdater", "can't log o, is null");
        else if (o instanceof Exception) {
            Exception e = (Exception) o;
            Log.e("AutoUpdater", o.toString(), e);
        } else
            Log.d("AutoUpdater", o.toString());
    }

    protected static void logWindowMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * toString is called on each element, so a null element throws.
     */
    protected static String[] objectArrayToStringArray(Object[] objectArray) {
        String result[] = new String[objectArray.length];
        for (int i = 0; i < result.length; i++)
            result[i] = objectArray[i].toString();

        return result;
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it with enc, then splits
     * on '\n' only, so any '\r' stays at the end of a line. For example, "a\n\nb" gives ["a", "",
     * "b"]. A failed read leaves result null and returns null. A missing asset gives a null
     * stream, whose NullPointerException the second catch logs.
     */
    protected static String[] readTextFile(String path, String enc) {
        String result = null;
        InputStream input = getResourceAsStream(path);
        try {
            byte b[] = new byte[input.available()];
            input.read(b);
            result = new String(b, enc);
            input.close();
            input = null;
        } catch (IOException e) {
            log(e);
        } catch (Exception e) {
            log(e);
        }

        if (result != null) {
            String tmp = "";
            String textLines[] = null;
            Vector v = new Vector();

            for (int i = 0; i < result.length(); i++) {
                char c = result.charAt(i);

                if (c == '\n') {
                    v.addElement(tmp);
                    tmp = "";
                } else
                    tmp = tmp + c;
            }
            // the last line, when no newline ends it
            if (tmp.length() > 0)
                v.addElement(tmp);

            textLines = new String[v.size()];
            v.copyInto(textLines);
            v = null;

            return textLines;
        }

        return null;
    }

    public static void release() {
        log("******* SUtils " + "******** Release context");
        Tracker.release();
        currentContext = null;
    }

    /**
     * Returns early when the device is already in the requested state. Otherwise it writes the
     * setting and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the extra "state" set to 0 or 1 to
     * match.
     */
    public static void setAirplaneMode(boolean airplaneOn) {
        boolean currentAirplaneOn = isAirplaneModeOn();

        if ((currentAirplaneOn && airplaneOn) ||
                (!currentAirplaneOn && !airplaneOn)) {
            return;
        }

        if (currentAirplaneOn && !airplaneOn) {
            Settings.System.putInt(
                    currentContext.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0);

            Intent intent = new Intent(
                    Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", 0);
            currentContext.sendBroadcast(intent);
        } else if (!currentAirplaneOn && airplaneOn) {
            //Device currently DOES NOT have airplane mode ON but it should
            Settings.System.putInt(
                    currentContext.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 1);

            Intent intent = new Intent(
                    Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", 1);
            currentContext.sendBroadcast(intent);
        }
    }

    public static void setContext(Context activity) {
        log("******* SUtils " + "******** " + " Set context");
        currentContext = activity;
        Tracker.setContext(activity);
    }
}
