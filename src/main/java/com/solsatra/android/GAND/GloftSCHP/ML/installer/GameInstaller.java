/*
 * Runs a one-shot installer on a worker thread that onStart starts and that calls update() every
 * 10 ms, moving state through license and device checks, download questions, the download and an
 * optional weekly version check until stateFinalize; run() then launches the game or exits.
 * setState is where state changes: it runs each state's entry actions and posts that state's
 * screen to the UI thread. The download reads one zlib pack holding all listed files back to back,
 * skips the files already on disk and checks each written file's CRC32. Lifecycle callbacks, Wi-Fi
 * broadcasts and buttons share these fields with the worker.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solsatra.android.GAND.GloftSCHP.ML.R;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.Device;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.GLDebug;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.SUtils;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.StreamConnection;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.Tracker;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.Tracking;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.Utils;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.XPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;

public class GameInstaller extends Activity implements Runnable {
   /**
    * Set by the constructor and cleared in onDestroy, so it is null whenever no installer activity
    * is alive.
    */
   public static GameInstaller instance = null;
   /**
    * Set by run() just before it starts the game activity.
    */
   public static boolean gameLaunched = false;
   public static int instanceCount = 0;
   /**
    * Starts at -1 and is set to 1 by stepWifiSetup once Wi-Fi is connected and the download
    * begins.
    */
   public static int downloadStatus = -1;
   private final boolean DEBUG = false;
   WifiManager wifiManager;
   public static TelephonyManager telephonyManager;
   ConnectivityManager connectivityManager;
   WifiManager.WifiLock wifiLock;
   NetworkInfo activeNetwork = null;
   private KeyValidator checker = null;
   public long launchTimeMillis = 0L;
   private boolean wifiSettingsOpened = false;
   /**
    * Largest number of pack bytes skipped or written by one downloadFile call (128 KiB), so each
    * update tick does a bounded amount of work and progress can be shown between chunks.
    */
   private final int bufferSize = 131072;
   private final int notificationId = 7176;
   private final boolean reservedFlag = false;
   static final String gamePackageName = "com.solsatra.android.GAND.GloftSCHP.glive.SCHP";
   /**
    * Every file path is this prefix plus a listed name, so the prefix must keep its trailing
    * slash.
    */
   String installDir = "/sdcard/vendor/games/SCHP/";
   /**
    * fileNames, fileSizes and fileChecksums are parallel arrays filled by loadInstallerConfig:
    * entry i of each describes the same file, and sizes and checksums are decimal strings parsed
    * where they are used.
    */
   String[] fileNames;
   /**
    * Indexes into fileNames of the files that still need downloading, in list order;
    * checkRequiredFiles only appends to it, so callers clear it first, and currentListPos walks it
    * during the download.
    */
   Vector fileIndexes = new Vector();
   String[] fileSizes;
   String[] fileChecksums;
   int totalBytes = 0;
   /**
    * Sum of the sizes of the files in fileIndexes; requiredMb is derived from it.
    */
   int requiredBytes = 0;
   int availableMb = 0;
   /**
    * Whole MiB needed, always rounded up by one: 3,500,000 bytes gives 3 + 1 = 4, and exactly
    * 1,048,576 bytes gives 2.
    */
   int requiredMb = 0;
   /**
    * Result codes kept in lastResult; resultRetry means a file step is still in progress or being
    * retried, and only resultFailed sends the download to its error screen.
    */
   final int resultSuccess = 0;
   final int resultNetworkError = -1;
   final int resultNotFound = -2;
   final int resultUnknown = -3;
   final int resultFailed = -4;
   final int resultRetry = -5;
   /**
    * Last outcome of a download step; run() launches the game only if it is resultSuccess when the
    * loop ends.
    */
   private int lastResult = 0;
   final int pollDelayMs = 1000;
   /**
    * Failures allowed before the download is declared failed; processFile shows how the count is
    * reached.
    */
   final int maxRetries = 3;
   int retryCount = 0;
   private String downloadUrl;
   private boolean installerStarted = false;
   private boolean gameStarted = false;
   private final int wifiWaitMs = 3000;
   /**
    * Time spent on the waiting-for-Wi-Fi screen with focus before update() moves the task to the
    * back.
    */
   private final int backgroundDelayMs = 30000;
   private long logoStartMs = 0L;
   private long lastInteractionMs = 0L;
   /**
    * Values of state; they are not contiguous, and setState gives each one the screen it shows.
    */
   public final int stateStart = 0;
   public final int stateLicense = 1;
   public final int stateCheckDevice = 2;
   public final int stateLogo = 3;
   public final int stateSdSpaceInfo = 4;
   public final int stateNoWifiQuestion = 5;
   public final int stateWifiSettings = 6;
   public final int stateWaitingForWifi = 7;
   public final int stateConfirmWaitingWifi = 8;
   public final int stateDownloadQuestion = 9;
   public final int stateConfirm3g = 10;
   public final int stateNoDataConnection = 11;
   public final int stateDownloadFiles = 12;
   public final int stateDownloadDone = 13;
   public final int stateDownloadError = 14;
   public final int stateDownloadAnytime = 19;
   public final int stateFinalize = 20;
   public final int stateInitUpdate = 23;
   public final int stateSearchingVersion = 24;
   public final int stateWaitUpdateResponse = 25;
   public final int stateUpdateResponseSpare = 26;
   public final int stateConfirmUpdate = 27;
   public final int stateRetryUpdate = 28;
   public final int stateSuccessUpdate = 29;
   public final int stateConfirmUpdateUrl = 30;
   /**
    * Values of substate while state is stateDownloadFiles: idle prepares a new connection, check
    * opens the pack stream, download copies chunks, and paused stops progress updates.
    */
   public final int subStateIdle = 0;
   public final int subStateCheck = 1;
   public final int subStateDownload = 2;
   public final int subStatePaused = 3;
   public int wifiStepIdle = 0;
   public int wifiStepOn = 1;
   public int wifiStepLock = 2;
   public int ACTION_CANCEL = 3;
   public final int wifiStepNone = 0;
   public final int wifiStepOne = 1;
   public final int wifiStepTwo = 2;
   public final int wifiStepSeven = 7;
   /**
    * Written by setState on the worker thread and by onResume on the UI thread, and read by the
    * worker loop, hence volatile.
    */
   public volatile int state;
   public int substate;
   public int previousState;
   public int savedSubstate;
   public int spareState;
   public int len;
   int currentFileIndex;
   /**
    * Outcome flags from stateCheckDevice, each 0 or 1: index 0 is set when external storage is not
    * mounted, 1 when free space is below requiredMb, and 2 when at least one file is missing.
    */
   public int[] stepFlags = new int[]{0, 0, 0};
   public String currentFileName;
   private final boolean enableWifiCheck = true;
   private final boolean enableNetworkCheck = true;
   public final boolean spareFlag = false;
   private final boolean enableSpaceCheck = true;
   private final boolean enableUpdateCheck = true;
   /**
    * Set when stepWifiSetup turned Wi-Fi on itself, so reaching stateDownloadDone turns it off
    * again.
    */
   public boolean wifiEnabledByUs = false;
   public boolean loopIdle = false;
   public boolean updateChecked = false;
   public boolean updateCheckEnabled = true;
   public int spareInt = 0;
   /**
    * Current step of stepWifiSetup, from 0 to 4; retryCounter counts its polls.
    */
   public int wifiStep = 0;
   public int retryCounter = 0;
   public final int maxWifiPolls = 30;
   public final int timeoutMs = 10000;
   int downloadedKb = 0;
   boolean updateInProgress = false;
   XPlayer player;
   private ArrayList<Button> viewList;
   Device device;
   /**
    * Index in fileNames of the file the pack stream is positioned at; downloadFile skips the sizes
    * of the files from here up to the one it writes.
    */
   int nextFileIndex = 0;
   public FileOutputStream outputStream = null;
   /**
    * Progress within the file being written: bytesWritten of fileSize, plus bytesSkipped of
    * fileOffset for the pack bytes passed over before writing starts.
    */
   public int bytesWritten = 0;
   public int fileSize = 0;
   public int fileOffset = 0;
   public int bytesSkipped = 0;
   public int currentListPos;
   private final int flagZero = 0;
   private final int flagOne = 1;
   AssetManager assets;
   public DataInputStream dataStream;
   StreamConnection source;
   /**
    * Mirrors window focus from onWindowFocusChanged; a finished download brings the installer back
    * to the front only when it lacks focus or a Wi-Fi wait was started.
    */
   public boolean hasFocus = false;
   BroadcastReceiver wifiReceiver = null;
   public boolean wifiWaitActive = false;
   public boolean wifiConnected = false;
   public boolean wifiRetryRequested = true;
   private int spareIndex = 0;
   int currentLayoutId = 0;
   int previousLayoutId = 0;
   public View.OnClickListener clickListener;

   /**
    * Wires up the shared click listener and the license checker and publishes this object through
    * instance before onCreate runs; SUtils gets this activity as its context.
    */
   public GameInstaller() {
      this.clickListener = new ButtonActionListener(this);
      this.fileIndexes.clear();
      this.currentListPos = 0;
      SUtils.setContext(this);
      this.checker = new KeyValidator();
      instance = this;
   }

   // Collects the files that still have to be downloaded; returns 1 if any are missing.
   final int checkRequiredFiles() {
      // The directory and its .nomedia marker are created first; the marker keeps the media
      // scanner from indexing the downloaded files, and failures here are ignored.
      int count = this.fileNames.length;
      new File(this.installDir).mkdirs();

      try {
         File noMedia = new File(this.installDir + ".nomedia");
         if (!noMedia.exists()) {
            noMedia.createNewFile();
            GLDebug.debugMessage(GLDebug.LEVEL_DEBUG, "GameInstaller", ".nomedia file created");
         }
      } catch (Exception e) {
      }

      // Totals restart on every call, but fileIndexes is only appended to, which is why update()
      // clears it beforehand. Example: sizes 1000 and 2000 with only the second missing give
      // requiredBytes 2000 and totalBytes 3000.
      this.requiredBytes = 0;
      this.totalBytes = 0;

      for (int i = 0; i < count; ++i) {
         // A size that is not a decimal integer throws NumberFormatException out of this method.
         int size = Integer.parseInt(this.fileSizes[i]);
         if (this.needsDownload(this.fileNames[i], size)) {
            this.fileIndexes.add(Integer.valueOf(i));
            GLDebug.debugMessage(GLDebug.LEVEL_DEBUG, "GameInstaller", "File required: " + this.fileNames[i]);
            this.requiredBytes += size;
         }

         this.totalBytes += size;
      }

      this.requiredMb = this.requiredBytes / 1048576 + 1;
      // The first test implies the second, so the result is 1 exactly when fileIndexes is
      // non-empty.
      return this.fileIndexes.size() == this.fileNames.length || this.fileIndexes.size() > 0 ? 1 : 0;
   }

   /**
    * Opens the pack URL and wraps it so reads return inflated bytes; on failure it returns false
    * and leaves a code in lastResult. SocketTimeoutException and FileNotFoundException have their
    * own handlers ahead of IOException, which would otherwise catch them, so timeouts count as
    * network errors and a missing pack as not found.
    */
   private boolean openDownloadStream() {
      try {
         this.logInfo("downloading: " + this.downloadUrl);
         InputStream stream = this.source.openInputStream(this.downloadUrl);
         if (stream == null) {
            this.logError("downloading: input file is null");
            this.lastResult = this.resultNotFound;
            return false;
         }

         this.dataStream = new DataInputStream(new InflaterInputStream(stream));
         return true;
      } catch (SocketException e) {
         e.printStackTrace();
         this.logError("downloading " + e.getMessage());
         this.lastResult = this.resultNetworkError;
      } catch (SocketTimeoutException e) {
         e.printStackTrace();
         this.logError("downloading " + e.getMessage());
         this.lastResult = this.resultNetworkError;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         this.logError("downloading " + e.getMessage());
         this.lastResult = this.resultNotFound;
      } catch (IOException e) {
         e.printStackTrace();
         this.logError("downloading " + e.getMessage());
         this.lastResult = this.resultNetworkError;
      }

      // Reached only on failure: closes whatever is open, the connection included, so nothing
      // half-open is left behind.
      this.closeStreams();
      return false;
   }

   /**
    * Advances the download by one step per update tick: idle prepares the connection, check opens
    * the pack stream, and download processes one chunk of the current file; the progress screen is
    * refreshed after every step.
    */
   private void handleDownloadSubstate() {
      switch(this.substate) {
      case subStateIdle:
         this.source = new StreamConnection();
         this.lastResult = this.resultSuccess;
         // len is the number of files to fetch; currentListPos was already reset to 0 in
         // stateCheckDevice.
         this.len = this.fileIndexes.size();
         this.substate = this.subStateCheck;
         this.logInfo("mSubstate = SUBSTATE_CHECK_MASTER_FILE");
         break;
      case subStateCheck:
         if (this.openDownloadStream()) {
            // A successful open resets retryCount, so the retry budget counts failures since this
            // step opened the stream.
            this.retryCount = 0;
            this.substate = this.subStateDownload;
            // makeDirs creates only the parent of its argument; installDir itself was made by
            // checkRequiredFiles.
            this.makeDirs(this.installDir);
            break;
         }

         this.setState(this.stateDownloadError);
         break;
      case subStateDownload:
         // Only a whole, checksum-verified file returns resultSuccess; chunk progress and retries
         // return resultRetry and keep this substate.
         int result = this.processFile(this.currentListPos);
         if (result == this.resultSuccess) {
            this.retryCount = 0;
            ++this.currentListPos;
            if (this.currentListPos == this.len) {
               this.setState(this.stateDownloadDone);
               // When the screen has focus and no Wi-Fi wait was started, the success screen is
               // already visible; otherwise the installer restarts its own intent with reorder
               // flags to come back to the front.
               if (!this.wifiWaitActive && this.hasFocus) {
                  break;
               }

               this.logInfo("Success download, opening app: " + this.getClass().getName());
               Intent intent = this.getIntent();

               try {
                  intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                  this.startActivity(intent);
               } catch (Exception e) {
               }
            }
            break;
         }

         // A checksum mismatch or exhausted retries end the download; the error state stops
         // further calls here.
         if (result == this.resultFailed) {
            this.setState(this.stateDownloadError);
         }
         break;
      default:
         break;
      }

      this.updateDownloadView();
   }

   /**
    * Posts ProgressUpdater to the UI thread only while downloading and not paused, so the worker
    * never touches views itself.
    */
   private void updateDownloadView() {
      if (this.state == this.stateDownloadFiles && this.substate != this.subStatePaused) {
         this.runOnUiThread(new ProgressUpdater(this));
      }

   }

   /**
    * Runs the optional version check; it is entered through stateFinalize's redirect while
    * updateChecked is false.
    */
   private void updateVersionCheck() {
      switch(this.state) {
      case stateInitUpdate:
         GLDebug.INFO("INFO", "STATE_INIT_UPDATE_VERSION");
         this.logAvailableSpace();
         // The check runs at most once per run, and only when shouldCheckUpdate finds the last
         // check a week old; the request helpers are built only in that case.
         if (this.updateCheckEnabled && !this.updateChecked && !this.updateInProgress && this.shouldCheckUpdate()) {
            this.logInfo("CheckDayToUpdateNewVertion ===============");
            this.gameStarted = false;
            this.device = new Device();
            this.player = new XPlayer(this.device);
            this.updateInProgress = true;
            this.setState(this.stateSearchingVersion);
         } else {
            // updateChecked is still false here, so setState redirects this back to
            // stateInitUpdate; the test after the switch then finalizes, once updateChecked is
            // true.
            this.setState(this.stateFinalize);
         }

         this.updateChecked = true;
         break;
      case stateSearchingVersion:
         GLDebug.INFO("INFO", "STATE_SEND_REQUEST");
         // The request body carries the text of the serialkey raw resource.
         String request = "key=" + this.readRawText(R.raw.serialkey);
         this.player.sendNewVersionRequest("http://confirmation.studio.example/partners/android/update_check.php", request);
         this.setState(this.stateWaitUpdateResponse);
         break;
      case stateWaitUpdateResponse:
         // Blocks the worker thread, polling every 50 ms, for as long as checkNewVersionResponse
         // returns false.
         while(!this.player.checkNewVersionResponse()) {
            try {
               Thread.sleep(50L);
            } catch (Exception e) {
            }
         }

         GLDebug.INFO("INFO", "===========XPlayer getlasError = " + XPlayer.getLastErrorCode());
         // No response text means the request failed, which leads to the retry screen.
         if (this.player.response != null) {
            if (this.player.response.contains("Error: No live release")) {
               this.setState(this.stateSuccessUpdate);
               break;
            }

            // Versions compare as exact strings: the whole infoversion resource against the five
            // characters parseServerVersion extracts, and any difference offers an update.
            String localVersion = "";
            String serverVersion = "";

            try {
               localVersion = this.readRawText(R.raw.infoversion);
               GLDebug.INFO("INFO", "===========local_version =(" + localVersion + ")");
               serverVersion = this.parseServerVersion(this.player.response);
               GLDebug.INFO("INFO", "===========server_version =(" + serverVersion + ")");
            } catch (Exception e) {
               // Clearing updateInProgress makes the block after the switch finalize, even though
               // a state is set further down first.
               this.updateInProgress = false;
            }

            if (localVersion.compareTo(serverVersion) == 0) {
               this.setState(this.stateSuccessUpdate);
               break;
            }

            this.setState(this.stateConfirmUpdate);
            break;
         }

         this.setState(this.stateRetryUpdate);
         break;
      case stateConfirmUpdateUrl:
         try {
            GLDebug.INFO("INFO", "GI_STATE_CONFIRM_UPDATE_VERSION Url =  (" + this.extractUrl(this.player.response) + ")");
            // Opens the update link from the response in a viewer; clearing updateCheckEnabled
            // then makes run() exit without launching the game. A response without "http" makes
            // extractUrl throw, and the state still moves to stateFinalize.
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.extractUrl(this.player.response))));
            this.updateCheckEnabled = false;
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.setState(this.stateFinalize);
         break;
      default:
         break;
      }

      // Any path that ends the check, a failed parse included, replaces the state chosen above
      // with stateFinalize.
      if (!this.updateInProgress) {
         this.setState(this.stateFinalize);
      }

   }

   /**
    * Reads the file in 1 MiB blocks into a CRC32. Returns -1 when the file cannot be opened and -2
    * on a read error; getValue is never negative, so these cannot be mistaken for a real checksum.
    */
   private long fileCrc32(File file) {
      CRC32 crc = new CRC32();
      byte[] buffer = new byte[1048576];

      try {
         FileInputStream stream = new FileInputStream(file);

         while(stream.available() > 0) {
            int read = stream.read(buffer);
            if (read <= 0) {
               break;
            }

            crc.update(buffer, 0, read);
         }

         stream.close();
      } catch (FileNotFoundException e) {
         return -1L;
      } catch (IOException e) {
         return -2L;
      }

      return crc.getValue();
   }

   // A file counts as present when it has its listed size; a matching .ogg is renamed to .glsnd.
   private boolean needsDownload(String fileName, long size) {
      // Example: a listed "a.glsnd" of 5000 bytes with an "a.ogg" of 5000 bytes on disk: the .ogg
      // is renamed and nothing is downloaded. A file of any other length is downloaded again in
      // full.
      String path = this.installDir + fileName;
      File file = new File(path);
      if (fileName.endsWith(".glsnd")) {
         String oggPath = path.substring(0, path.lastIndexOf('.')) + ".ogg";
         File oggFile = new File(oggPath);
         if (oggFile.exists()) {
            if (oggFile.length() == size) {
               oggFile.renameTo(file);
               this.logInfo("renaming file: " + oggPath);
               return false;
            }
         }
      }

      if (file.exists()) {
         if (file.length() == size) {
            return false;
         }
      }

      return true;
   }

   // Returns -2 while skipping to the file's offset, -1 while writing, 1 when done and 0 on error.
   private int downloadFile(String fileName) {
      // State lives between calls in outputStream, fileOffset, bytesSkipped and bytesWritten, so
      // each call does one skip or one write of at most bufferSize bytes.
      try {
         Utils.initTimer("download");
         // A null outputStream marks the start of a file: the file is created empty and its offset
         // in the pack computed.
         if (this.outputStream == null) {
            String path = this.installDir + fileName;
            File file = new File(path);
            this.logInfo("dest path: " + path);
            if (!file.exists()) {
               this.makeDirs(path);
               file.createNewFile();
            } else {
               this.logInfo("File already exist, remplacing");
               file.delete();
               file.createNewFile();
            }

            this.fileOffset = 0;
            this.bytesSkipped = 0;
            this.fileSize = Integer.parseInt(this.fileSizes[this.currentFileIndex]);
            // fileOffset adds the sizes of the files from nextFileIndex up to this one, which sit
            // in the pack between the stream position and this file. Example: sizes 100, 200 and
            // 300 with files 0 and 2 missing: file 0 has offset 0 and leaves nextFileIndex at 1,
            // then file 2 skips 200 bytes.
            if (this.nextFileIndex < this.currentFileIndex) {
               for (int i = this.nextFileIndex; i < this.currentFileIndex; ++i) {
                  this.fileOffset += Integer.parseInt(this.fileSizes[i]);
               }
            }

            this.nextFileIndex = this.currentFileIndex + 1;
            this.logInfo("size: " + this.fileSize);
            this.logInfo("offset: " + this.fileOffset);
            this.outputStream = new FileOutputStream(path);
            this.bytesWritten = 0;
         }

         // skipBytes may skip fewer bytes than asked, so only the count it reports is added.
         if (this.bytesSkipped < this.fileOffset) {
            int remaining = this.fileOffset - this.bytesSkipped;
            int chunk = remaining > this.bufferSize ? this.bufferSize : remaining;
            int skipped = this.dataStream.skipBytes(chunk);
            this.bytesSkipped += skipped;
            // Skipped bytes also count toward downloadedKb, truncated per chunk, so progress
            // covers all of the pack read so far.
            this.downloadedKb += skipped / 1024;
            return -2;
         }

         if (this.bytesWritten < this.fileSize) {
            int chunk = this.fileSize - this.bytesWritten;
            if (chunk > this.bufferSize) {
               chunk = this.bufferSize;
            }

            byte[] buffer = new byte[chunk];
            // readFully blocks until the chunk is filled; a pack that ends early throws
            // EOFException, which is handled as an IOException.
            this.dataStream.readFully(buffer);
            this.outputStream.write(buffer);
            this.outputStream.flush();
            this.downloadedKb += chunk / 1024;
            this.bytesWritten += chunk;
            return -1;
         }

         // All bytes are written: the file is closed and the fields reset so that the next call
         // starts the next file.
         try {
            this.outputStream.close();
         } catch (Exception e) {
         }

         this.outputStream = null;
         this.bytesWritten = 0;
         this.fileSize = 0;
         Utils.endTimer("download");
         return 1;
      } catch (SocketException e) {
         e.printStackTrace();
         this.logError("downloading SE " + e.getMessage());
         this.lastResult = this.resultNetworkError;
      } catch (SocketTimeoutException e) {
         e.printStackTrace();
         this.logError("downloading STO " + e.getMessage());
         this.lastResult = this.resultNetworkError;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         this.logError("downloading FNF " + e.getMessage());
         this.lastResult = this.resultNotFound;
      } catch (IOException e) {
         e.printStackTrace();
         this.logError("downloading IO " + e.getMessage());
         this.lastResult = this.resultNetworkError;
      } catch (NullPointerException e) {
         e.printStackTrace();
         this.logError("downloading NP " + e.getMessage());
         this.lastResult = this.resultNotFound;
      } catch (Exception e) {
         e.printStackTrace();
         this.logError("downloading EXC " + e.getMessage());
         this.lastResult = this.resultNetworkError;
      }

      // Any failure closes every stream and nulls outputStream, so the next attempt recreates this
      // file from scratch.
      this.closeStreams();
      return 0;
   }

   /**
    * Creates the parent directories of the given path, not the path itself; File drops a trailing
    * slash, so for a directory path this makes the directory above it. A path with no parent
    * throws inside the try and is only logged.
    */
   private void makeDirs(String root) {
      try {
         GLDebug.INFO("INFO", "GameInstaller, makeDir() root = " + root);
         File file = new File(root);
         GLDebug.INFO("INFO", "GameInstaller, makeDir() parent = " + file.getParent());
         new File(file.getParent()).mkdirs();
      } catch (Exception e) {
         GLDebug.INFO("INFO", "GameInstaller, makeDir() failed");
         e.printStackTrace();
      }
   }

   /**
    * Single place that changes state: it shows the state's screen through goToLayout and runs its
    * entry actions, then records the old state in previousState. States without a case keep the
    * current screen.
    */
   final void setState(int newState) {
      switch(newState) {
      case stateLicense:
         this.goToLayout(R.layout.gi_layout_license_info);
         break;
      case stateLogo:
         this.logoStartMs = System.currentTimeMillis();
         this.goToLayout(R.layout.gi_layout_logo);
         break;
      case stateSdSpaceInfo:
         this.goToLayout(R.layout.gi_layout_sd_space_info);
         break;
      case stateNoWifiQuestion:
         this.goToLayout(R.layout.gi_layout_download_files_no_wifi_question);
         break;
      case stateWifiSettings:
         // Opens the system Wi-Fi settings only once; onResume re-enters this state with the flag
         // still set, so the settings are not reopened, and then clears the flag.
         if (!this.wifiSettingsOpened) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            this.startActivity(intent);
            this.wifiSettingsOpened = true;
         }
         break;
      case stateWaitingForWifi:
         // Registers the Wi-Fi broadcast receiver if none is registered and starts the 30 s
         // background timer.
         this.startWifiWait();
         this.lastInteractionMs = System.currentTimeMillis();
         this.goToLayout(R.layout.gi_layout_waiting_for_wifi);
         break;
      case stateConfirmWaitingWifi:
         this.goToLayout(R.layout.gi_layout_confirm_waiting_for_wifi);
         break;
      case stateDownloadQuestion:
         this.goToLayout(R.layout.gi_layout_download_files_question);
         break;
      case stateConfirm3g:
         this.goToLayout(R.layout.gi_layout_confirm_3g);
         break;
      case stateNoDataConnection:
         this.goToLayout(R.layout.gi_layout_no_data_connection_found);
         break;
      case stateDownloadFiles:
         // Entering the download always restarts it from substate idle, with a new connection and
         // zero progress.
         this.downloadedKb = 0;
         this.substate = this.subStateIdle;
         this.goToLayout(R.layout.gi_layout_download_files);
         break;
      case stateDownloadDone:
         this.goToLayout(R.layout.gi_layout_success_downloaded);
         Tracker.TrackingResourcesDownloaded();
         // Wi-Fi is turned off again only if stepWifiSetup turned it on.
         if (this.wifiEnabledByUs) {
            this.wifiManager.setWifiEnabled(false);
         }
         break;
      case stateDownloadError:
         this.goToLayout(R.layout.gi_layout_download_files_error);
         break;
      case stateDownloadAnytime:
         this.goToLayout(R.layout.gi_layout_download_anytime);
         break;
      case stateFinalize:
         // The first time the installer would finish, it goes to the version check instead; the
         // return skips recording the state here because the nested call already did.
         if (!this.updateChecked && this.updateCheckEnabled) {
            this.setState(this.stateInitUpdate);
            return;
         }
         break;
      case stateSearchingVersion:
         this.goToLayout(R.layout.gi_layout_searching_for_new_version);
         break;
      case stateConfirmUpdate:
         this.goToLayout(R.layout.gi_layout_confirm_update);
         break;
      case stateRetryUpdate:
         this.goToLayout(R.layout.gi_layout_retry_update_version);
         break;
      case stateSuccessUpdate:
         this.goToLayout(R.layout.gi_layout_success_downloaded);
         break;
      default:
         break;
      }

      this.previousState = this.state;
      this.state = newState;
      GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "State:" + this.state);
   }

   /**
    * Closes the pack stream, the output file and the connection in separate try blocks so one
    * failure does not skip the others; source stays referenced, while the stream fields are
    * nulled.
    */
   public void closeStreams() {
      try {
         if (this.dataStream != null) {
            this.dataStream.close();
         }
      } catch (Exception e) {
      }

      try {
         if (this.outputStream != null) {
            this.outputStream.close();
         }
      } catch (Exception e) {
      }

      try {
         if (this.source != null) {
            this.source.close();
         }
      } catch (Exception e) {
      }

      this.dataStream = null;
      this.outputStream = null;
   }

   public void onInstallIdle() {
   }

   /**
    * True only for an active Wi-Fi network on which downloadUrl can actually be connected to; the
    * connect attempt blocks the calling thread.
    */
   public boolean isWifiConnected() {
      this.activeNetwork = this.connectivityManager.getActiveNetworkInfo();
      if (this.activeNetwork != null) {
         GLDebug.debugMessage(GLDebug.LEVEL_DEBUG, "GameInstaller", "mNetInfo.getTypeName(): " + this.activeNetwork.getTypeName());
      } else {
         GLDebug.debugMessage(GLDebug.LEVEL_DEBUG, "GameInstaller", "mNetInfo = null, thus no connection");
      }

      return this.activeNetwork != null && this.activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && this.canReachHost(this.downloadUrl);
   }

   // One step of turning wifi on and waiting for it; returns 1 once connected, -1 on timeout.
   public int stepWifiSetup() {
      // Each case either acts and decrements wifiStep, which the increment at the end cancels so
      // the same step is checked again on the next call, or finds its condition met and moves on.
      // Example: Wi-Fi off at step 0 is turned on and the step stays 0; the next call sees it
      // enabled and advances to 1.
      int result = 0;
      switch(this.wifiStep) {
      case 0:
         if (!this.wifiManager.isWifiEnabled()) {
            this.wifiEnabledByUs = true;
            this.wifiManager.setWifiEnabled(true);
            --this.wifiStep;
         }
         break;
      case 1:
         if (this.wifiLock == null) {
            this.wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Installer");
            --this.wifiStep;
         }
         break;
      case 2:
         // The lock stays held until onDestroy releases it.
         if (!this.wifiLock.isHeld()) {
            this.wifiLock.acquire();
            --this.wifiStep;
         }
         break;
      case 3:
         // Polls once a second; after maxWifiPolls failed polls the result is -1, but the step
         // stays at 3, so polling goes on if the method is called again.
         if (this.wifiManager.getConnectionInfo() == null) {
            --this.wifiStep;
            ++this.retryCounter;

            try {
               Thread.sleep(this.pollDelayMs);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (this.retryCounter > this.maxWifiPolls) {
               result = -1;
            }
         } else {
            this.retryCounter = 0;
         }
         break;
      case 4:
         // isWifiConnected also requires the pack host to be reachable.
         if (!this.isWifiConnected()) {
            --this.wifiStep;
            ++this.retryCounter;

            try {
               Thread.sleep(this.pollDelayMs);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (this.retryCounter > this.maxWifiPolls) {
               // On timeout wifiStep becomes 0 after the final increment, so a later call restarts
               // the whole sequence.
               this.wifiStep = -1;
               this.retryCounter = 0;
               result = -1;
            }
         } else {
            // On success wifiStep also wraps to 0, and the download starts through setState.
            this.retryCounter = -1;
            this.wifiStep = -1;
            downloadStatus = 1;
            Tracker.TrackingResourcesDownloadStart();
            this.setState(this.stateDownloadFiles);
            result = 1;
         }
         break;
      default:
         break;
      }

      ++this.wifiStep;
      return result;
   }

   /**
    * Like isWifiConnected but accepts any active network type, so it is the check for downloading
    * over mobile data.
    */
   public boolean isOtherNetAlive() {
      this.activeNetwork = this.connectivityManager.getActiveNetworkInfo();
      if (this.activeNetwork != null) {
         GLDebug.debugMessage(GLDebug.LEVEL_DEBUG, "GameInstaller::isOtherNetAlive()", "mNetInfo.getTypeName(): " + this.activeNetwork.getTypeName());
      } else {
         GLDebug.debugMessage(GLDebug.LEVEL_DEBUG, "GameInstaller::isOtherNetAlive()", "mNetInfo = null, thus no connection");
      }

      return this.activeNetwork != null && this.canReachHost(this.downloadUrl);
   }

   /**
    * 1 when external storage is neither mounted nor mounted read-only, otherwise 0; a read-only
    * card counts as present.
    */
   public int sdCardStatus() {
      String storageState = Environment.getExternalStorageState();
      return !Environment.MEDIA_MOUNTED.equals(storageState) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState) ? 1 : 0;
   }

   /**
    * Returns 1 when the free whole MiB on external storage are below requiredMb. The block count
    * is multiplied by a long block size, so the product does not overflow int; example: 10 MiB
    * free against a requiredMb of 10 returns 0.
    */
   public int checkFreeSpace() {
      StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
      long blockSize = stat.getBlockSize();
      this.availableMb = (int)(stat.getAvailableBlocks() * blockSize / 1048576L);
      return this.availableMb >= this.requiredMb ? 0 : 1;
   }

   /**
    * Replaces every occurrence of marker, or of "{SIZE}" when marker is null, in the string
    * resource.
    */
   public String formatResource(int resId, String marker, String value) {
      return this.getString(resId).replace(marker == null ? "{SIZE}" : marker, value);
   }

   public void setStepFlag(int index, int value) {
      this.stepFlags[index] = value;
   }

   /**
    * WifiStateReceiver is told of network state changes; stopWifiListener undoes this
    * registration.
    */
   public void registerWifiListener(Context context) {
      this.logInfo("start wifi listener");
      this.wifiReceiver = new WifiStateReceiver(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      context.registerReceiver(this.wifiReceiver, filter);
   }

   /**
    * wifiRetryRequested is reset only when a new receiver is registered, not when one already
    * exists.
    */
   public void startWifiWait() {
      this.wifiWaitActive = true;
      if (this.wifiReceiver == null) {
         this.wifiRetryRequested = true;
         this.registerWifiListener(this);
      }

   }

   /**
    * Nulling the field lets startWifiWait register a fresh receiver later.
    */
   public void stopWifiListener() {
      if (this.wifiReceiver != null) {
         this.unregisterReceiver(this.wifiReceiver);
         this.wifiReceiver = null;
      }

   }

   public ArrayList<Button> getViewList() {
      return this.viewList;
   }

   /**
    * The notification reopens this activity as single top; cancelNotification removes it by the
    * same id.
    */
   void showNotification() {
      NotificationManager manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
      String title = this.getString(R.string.NOTIFY_SOLSATRA_TITTLE);
      String message = this.getString(R.string.NOTIFY_MESSAGE);
      Intent intent = new Intent(this, GameInstaller.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
      String ticker = this.getString(R.string.NOTIFY_TICKET);
      Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(ticker).setWhen(System.currentTimeMillis())
         .setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
      manager.notify(this.notificationId, notification);
   }

   void cancelNotification() {
      ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(this.notificationId);
   }

   /**
    * Stores the current time in seconds followed by "/", overwriting InsTime; shouldCheckUpdate
    * reads this format back.
    */
   public boolean saveInstallTime() {
      String data = String.format("%d/", Long.valueOf(System.currentTimeMillis() / 1000L));
      System.out.println("SaveDateLastUpdate data = " + data);
      this.writeFile(this.installDir + "InsTime", data);
      return true;
   }

   // True when the last saved check is at least seven days old; the saved time is refreshed then.
   public boolean shouldCheckUpdate() {
      // A missing InsTime file is created with the current time and no check is made, so the first
      // run never checks.
      boolean result;
      if (!new File(this.installDir + "InsTime").exists()) {
         this.saveInstallTime();
         result = false;
      } else {
         // Only the first 10 characters are read and unread slots stay '\0'; when the stored text
         // is shorter than 10 characters, the leftover '\0' after the "/" becomes a second part of
         // the split.
         char[] buffer = new char[10];
         InputStreamReader reader = null;
         FileInputStream stream = null;
         String content = null;

         try {
            stream = new FileInputStream(this.installDir + "InsTime");
            reader = new InputStreamReader(stream);
            reader.read(buffer);
            content = new String(buffer);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            try {
               reader.close();
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         String[] parts = content.split("/");
         long savedSeconds = Long.parseLong(parts[0]);
         long nowSeconds = System.currentTimeMillis() / 1000L;
         // Any text after the "/" resets the saved time without requesting a check.
         if (parts.length > 1) {
            String data = String.format("%d/", Long.valueOf(nowSeconds));
            this.writeFile(this.installDir + "InsTime", data);
            result = false;
         } else if ((nowSeconds - savedSeconds) / 86400L >= 7L) {
            String data = String.format("%d/", Long.valueOf(nowSeconds));
            this.writeFile(this.installDir + "InsTime", data);
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }

   /**
    * Logs the free MiB on the internal data partition for diagnostics and always returns true.
    */
   public boolean logAvailableSpace() {
      StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      GLDebug.INFO("INFO", "********MB AVAILABLE: " + blockSize * availableBlocks / 1048576L);
      return true;
   }

   /**
    * Picks the texture package for this device, sets downloadUrl from it and loads that package's
    * file list. When the list cannot be read it returns false, and update() then skips straight to
    * the game.
    */
   public boolean loadInstallerConfig() {
      this.logInfo("MANUFACTURER: " + Build.MANUFACTURER);
      this.logInfo("DEVICE: " + Build.DEVICE);
      this.logInfo("MODEL: " + Build.MODEL);
      this.logInfo("PRODUCT: " + Build.PRODUCT);
      this.logInfo("CPU_ABI: " + Build.CPU_ABI);
      this.logInfo("TAGS: " + Build.TAGS);
      String manufacturer = Build.MANUFACTURER.toLowerCase();
      String model = Build.MODEL.toLowerCase();
      int resId;
      // Devices listed here get the ATC texture package, all others PVRT.
      if (manufacturer.indexOf("htc") == -1
         && (manufacturer.indexOf("sony") == -1 || model.indexOf("x10") == -1)
         && manufacturer.indexOf("sharp") == -1
         && (manufacturer.indexOf("lge") == -1 || model.indexOf("lg-su660") == -1)
         && (manufacturer.indexOf("sony") == -1 || model.indexOf("r800i") == -1)
         && (manufacturer.indexOf("toshiba") == -1 || model.indexOf("t-01c") == -1)
         && (manufacturer.indexOf("toshiba") == -1 || model.indexOf("is04") == -1)) {
         this.logInfo("Using PVRT package");
         resId = R.raw.installer_res;
         this.downloadUrl = this.getDataUrl(0);
      } else {
         this.logInfo("Using ATC package");
         resId = R.raw.installer_res_atc;
         this.downloadUrl = this.getDataUrl(1);
      }

      try {
         String config = this.readRawText(resId);
         if (config != null) {
            // The resource holds three "#enter"-separated sections of comma-separated values,
            // names then sizes then checksums, in the same file order. A missing section makes the
            // index throw, which the catch turns into false.
            String[] sections = config.split("#enter");
            if (sections.length > 0) {
               this.fileNames = sections[0].split(",");
               this.fileSizes = sections[1].split(",");
               this.fileChecksums = sections[2].split(",");
               return true;
            }
         }
      } catch (Exception e) {
      }

      return false;
   }

   public void setViewList(ArrayList<Button> list) {
      this.viewList = list;
   }

   /**
    * Reads the system airplane-mode setting; 0, off, is assumed when it is absent.
    */
   public boolean isAirplaneModeOn(Context context) {
      return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
   }

   /**
    * Replaces the file's contents with data; errors are only logged and true is returned
    * regardless.
    */
   public boolean writeFile(String path, String data) {
      FileOutputStream stream = null;
      OutputStreamWriter writer = null;

      try {
         stream = new FileOutputStream(path);
         writer = new OutputStreamWriter(stream);
         writer.append(data);
         writer.flush();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            if (writer != null) {
               writer.close();
               stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return true;
   }

   /**
    * Only the value 1 counts as set.
    */
   public boolean isStepFlagSet(int index) {
      return this.stepFlags[index] == 1;
   }

   /**
    * Handles one step of the file at listPos in fileIndexes and turns downloadFile's code into a
    * result for handleDownloadSubstate.
    */
   public int processFile(int listPos) {
      this.currentFileIndex = (Integer)this.fileIndexes.get(listPos);
      this.currentFileName = this.fileNames[this.currentFileIndex];
      int result = this.downloadFile(this.currentFileName);
      if (result == 1) {
         this.logInfo("----------Checking: " + this.currentFileName + "---------------");
         File file = new File(this.installDir + this.currentFileName);
         long checksum = this.fileCrc32(file);
         this.logInfo("----------Checksum: " + checksum + ", " + this.fileChecksums[this.currentFileIndex] + "---------------");
         // A mismatching file is deleted and the download fails without a retry.
         if (checksum != Long.parseLong(this.fileChecksums[this.currentFileIndex])) {
            this.logInfo("---------- Checksum failed ---------------");
            this.lastResult = this.resultFailed;

            try {
               file.delete();
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            this.logInfo("Downloading of file " + this.currentFileName + " was succesful. Installing.");
            this.lastResult = this.resultSuccess;
         }
      } else if (result == 0 && this.retryCount < this.maxRetries) {
         this.lastResult = this.resultRetry;
         this.logInfo("Downloading of file " + this.currentFileName + " failed, retrying " + (this.retryCount + 1) + "/3");

         try {
            Thread.sleep(1000L);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The failed read closed the streams: the pack is opened again and read from its start.
         this.nextFileIndex = 0;
         this.downloadedKb = 0;
         this.openDownloadStream();
         ++this.retryCount;
      } else if (result == -1 || result == -2) {
         this.lastResult = this.resultRetry;
      }

      if (this.retryCount >= this.maxRetries) {
         this.lastResult = this.resultFailed;
      }

      return this.lastResult;
   }

   /**
    * Reads the URL for packageType 0 (after "PVRT:") or 1 (after "ATC:") from the data raw
    * resource, up to the next carriage return or the end of the text.
    */
   public String getDataUrl(int packageType) {
      String data = this.readRawText(R.raw.data);
      int start;
      switch(packageType) {
      case 0:
         start = data.indexOf("PVRT:") + 5;
         break;
      case 1:
         start = data.indexOf("ATC:") + 4;
         break;
      default:
         start = -1;
         break;
      }

      int end = data.indexOf('\r', start);
      String url = data.substring(start, end == -1 ? data.length() : end);
      this.logInfo("Data URL " + url);
      return url;
   }

   /**
    * Maps a layout id to a name only for log messages; unknown ids are shown by number.
    */
   public String layoutName(int layoutId) {
      String name;
      switch(layoutId) {
      case R.layout.gi_layout_confirm_3g:
         name = "gi_layout_confirm_3g";
         break;
      case R.layout.gi_layout_confirm_update:
         name = "gi_layout_confirm_update";
         break;
      case R.layout.gi_layout_confirm_waiting_for_wifi:
         name = "gi_layout_confirm_waiting_for_wifi";
         break;
      case R.layout.gi_layout_download_anytime:
         name = "gi_layout_download_anytime";
         break;
      case R.layout.gi_layout_download_files:
         name = "gi_layout_download_files";
         break;
      case R.layout.gi_layout_download_files_cancel_question:
         name = "gi_layout_download_files_cancel_question";
         break;
      case R.layout.gi_layout_download_files_error:
         name = "gi_layout_download_files_error";
         break;
      case R.layout.gi_layout_download_files_no_wifi_question:
         name = "gi_layout_download_files_no_wifi_question";
         break;
      case R.layout.gi_layout_download_files_question:
         name = "gi_layout_download_files_question";
         break;
      case R.layout.gi_layout_license_info:
         name = "gi_layout_license_info";
         break;
      case R.layout.gi_layout_logo:
         name = "gi_layout_logo";
         break;
      case R.layout.gi_layout_no_data_connection_found:
         name = "gi_layout_no_data_connection_found";
         break;
      case R.layout.gi_layout_retry_update_version:
         name = "gi_layout_retry_update_version";
         break;
      case R.layout.gi_layout_sd_space_info:
         name = "gi_layout_sd_space_info";
         break;
      case R.layout.gi_layout_searching_for_new_version:
         name = "gi_layout_searching_for_new_version";
         break;
      case R.layout.gi_layout_searching_for_wifi:
         name = "gi_layout_searching_for_wifi";
         break;
      case R.layout.gi_layout_success_downloaded:
         name = "gi_layout_success_downloaded";
         break;
      case R.layout.gi_layout_waiting_for_wifi:
         name = "gi_layout_waiting_for_wifi";
         break;
      case R.layout.gi_main:
         name = "gi_main";
         break;
      default:
         name = "Unknown Layout(" + layoutId + ")";
         break;
      }

      return name;
   }

   /**
    * The button list is replaced before GoToLayoutTask builds the screen on the UI thread, so the
    * new layout appears after this method returns, not during it.
    */
   public void goToLayout(int layoutId) {
      this.logInfo("Installer: goToLayout(" + this.layoutName(layoutId) + ")");
      this.setViewList(new ArrayList());
      this.getViewList().clear();
      Context context = this.getApplicationContext();
      this.runOnUiThread(new GoToLayoutTask(this, layoutId, context));
   }

   /**
    * Counts the host as reachable only if a connection opens; a malformed address is an
    * IOException too and gives false. The call blocks the thread until connect finishes.
    */
   public boolean canReachHost(String address) {
      GLDebug.debugMessage(GLDebug.LEVEL_INFO, "Tracker", "canReach address=" + address);
      boolean reachable;

      try {
         new URL(address).openConnection().connect();
         reachable = true;
      } catch (IOException e) {
         e.printStackTrace();
         reachable = false;
      }

      return reachable;
   }

   /**
    * Reads as many bytes as available() reports, in a single read; returns null on any error.
    */
   public byte[] readRawBytes(int resId) {
      byte[] data;

      try {
         InputStream stream = this.getResources().openRawResource(resId);
         int available = stream.available();
         data = new byte[available];
         stream.read(data, 0, available);
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
         data = null;
      }

      return data;
   }

   /**
    * Copies the resource byte by byte and decodes it with the platform default charset; a read
    * error returns what was read so far.
    */
   public String readRawText(int resId) {
      InputStream stream = this.getResources().openRawResource(resId);
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      try {
         for(int read = stream.read(); read != -1; read = stream.read()) {
            output.write(read);
         }

         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return output.toString();
   }

   /**
    * Same rounding as requiredMb: every "$" becomes the required MiB plus one.
    */
   public String replaceSizeMarker(String text) {
      return text.replace("$", "" + (this.requiredBytes / 1048576 + 1));
   }

   public final void logInfo(String message) {
      GLDebug.debugMessage(GLDebug.LEVEL_DEBUG, "GameInstaller", message);
   }

   public final void logError(String message) {
      GLDebug.debugMessage(GLDebug.LEVEL_ERROR, "GameInstaller", "ERROR: " + message);
   }

   /**
    * Returns up to 255 characters; shorter files leave trailing '\0' characters in the string.
    */
   public String readFileHead(String path) {
      char[] buffer = new char[255];
      InputStreamReader reader = null;
      FileInputStream stream = null;
      String content = null;

      try {
         stream = new FileInputStream(path);
         reader = new InputStreamReader(stream);
         reader.read(buffer);
         content = new String(buffer);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            reader.close();
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return content;
   }

   /**
    * Returns the text from the first "http" to the end; with no "http" the index is -1 and
    * substring throws.
    */
   public String extractUrl(String response) {
      return response.substring(response.indexOf("http"));
   }

   /**
    * Takes the text between VERSION_AVAILABLE and DOWNLOAD_URL and keeps its characters 2 to 6.
    * Example: "VERSION_AVAILABLE: 1.2.3 DOWNLOAD_URL..." gives ": 1.2.3 " and then "1.2.3". Any
    * parsing failure returns the default string.
    */
   public String parseServerVersion(String response) {
      String version = "3.1.4";

      try {
         GLDebug.INFO("INFO", "str_response = " + response);
         String[] parts = response.split("DOWNLOAD_URL");
         GLDebug.INFO("INFO", "tmp[0] = " + parts[0]);
         String[] versionParts = parts[0].split("VERSION_AVAILABLE");
         GLDebug.INFO("INFO", "tmp2[0] =" + versionParts[0]);
         GLDebug.INFO("INFO", "tmp2[1] =" + versionParts[1]);
         version = versionParts[1].substring(2, 7);
      } catch (Exception e) {
      }

      return version;
   }

   /**
    * Runs before onStart starts the worker, so the system services the worker uses are fetched
    * here; the window is made full screen and kept on, and Tracking is initialised with the device
    * id.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      this.launchTimeMillis = System.currentTimeMillis();
      this.logInfo("onCreate");
      super.onCreate(savedInstanceState);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
      telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
      this.connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
      Tracking.init(telephonyManager.getDeviceId());
      this.setContentView(R.layout.gi_main);
   }

   /**
    * Releases the streams, the Wi-Fi receiver and the Wi-Fi lock, and clears instance so no
    * destroyed activity stays reachable through it.
    */
   @Override
   protected void onDestroy() {
      this.logInfo("onDestroy");
      super.onDestroy();
      this.closeStreams();
      this.stopWifiListener();
      if (this.wifiLock != null && this.wifiLock.isHeld()) {
         this.wifiLock.release();
      }
      this.installerStarted = false;
      this.gameStarted = false;
      instance = null;
      this.source = null;
   }

   /**
    * Returns false for the volume and camera keys so the system handles them, and true, consuming
    * the event, for every other key, Back included.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_CAMERA;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_CAMERA;
   }

   @Override
   protected void onPause() {
      this.logInfo("onPause");
      super.onPause();
   }

   @Override
   protected void onRestart() {
      this.logInfo("onRestart");
      super.onRestart();
   }

   @Override
   protected void onResume() {
      this.logInfo("onResume");
      super.onResume();
      if (this.wifiSettingsOpened) {
         // update() checks the connection on the installer's thread, not on this one.
         this.setState(this.stateWifiSettings);
         this.wifiSettingsOpened = false;
      }

   }

   /**
    * The worker thread is started only once per activity instance, guarded by installerStarted.
    */
   @Override
   protected void onStart() {
      this.logInfo("onStart");
      this.logInfo("mInstallerStarted: " + this.installerStarted);
      super.onStart();
      if (!this.installerStarted) {
         this.installerStarted = true;
         this.assets = this.getAssets();
         (new Thread(this)).start();
      }

   }

   @Override
   protected void onStop() {
      this.logInfo("onStop");
      super.onStop();
   }

   /**
    * Focus changes also restart the 30 s timer of the waiting-for-Wi-Fi state.
    */
   @Override
   public void onWindowFocusChanged(boolean focused) {
      this.hasFocus = focused;
      this.lastInteractionMs = System.currentTimeMillis();
   }

   /**
    * Worker thread body: it prepares a Looper for this thread, runs update() every 10 ms until
    * stateFinalize or the game starts, then launches the game or exits.
    */
   @Override
   public void run() {
      Looper.prepare();
      this.logInfo("GameInstaller...");
      this.logInfo("mGameStarted: " + this.gameStarted);
      this.logInfo("mState != STATE_FINALIZE: " + (this.state != this.stateFinalize));
      this.substate = this.subStateIdle;
      this.lastResult = this.resultSuccess;
      // state is assigned directly, bypassing setState, so no screen change or entry action
      // happens for stateStart.
      this.state = 0;
      this.updateCheckEnabled = true;

      while(this.state != this.stateFinalize && !this.gameStarted) {
         this.loopIdle = false;
         this.update();
         try {
            Thread.sleep(10L);
         } catch (Exception e) {
         }

         this.loopIdle = true;
      }

      // The game is launched only if the last step succeeded and the version check did not send
      // the user to an update link.
      if (this.lastResult == this.resultSuccess && this.updateCheckEnabled) {
         gameLaunched = true;
         Tracking.onLaunchGame();
         Intent intent = new Intent();
         intent.setClassName(this.getPackageName(), gamePackageName);
         this.startActivity(intent);
         this.gameStarted = true;
      } else {
         this.logInfo("Can't Install or Choose not to install");
      }

      this.closeStreams();
      this.assets = null;
      this.finish();
      // Without a launched game the whole process ends right after finish().
      if (!this.gameStarted) {
         System.exit(0);
      }

   }

   /**
    * One tick of the state machine, called only from run(); states not listed here wait for other
    * code, such as button handlers or the Wi-Fi receiver, to change state.
    */
   public void update() {
      switch(this.state) {
      case stateStart:
         // A failed license check shows the license screen and stays there.
         if (this.checker.checkLicense()) {
            this.setState(this.stateCheckDevice);
            break;
         }

         this.setState(this.stateLicense);
         break;
      case stateCheckDevice:
         if (this.loadInstallerConfig()) {
            this.lastResult = this.resultSuccess;
            this.setStepFlag(0, this.sdCardStatus());
            this.fileIndexes.clear();
            this.currentListPos = 0;
            this.setStepFlag(2, this.checkRequiredFiles());
            // Free space is measured only when the card is mounted and something is missing.
            if (!this.isStepFlagSet(0) && this.isStepFlagSet(2)) {
               this.setStepFlag(1, this.checkFreeSpace());
            }

            // With nothing missing and no storage problem, the state goes straight to
            // stateFinalize, which first runs the version check.
            if (this.isStepFlagSet(0) || this.isStepFlagSet(1) || this.isStepFlagSet(2)) {
               this.setState(this.stateLogo);
               break;
            }

            this.setState(this.stateFinalize);
            break;
         }

         // When the file list cannot be loaded the state is set directly, skipping the
         // version-check redirect, so run() ends the loop and launches the game.
         this.state = this.stateFinalize;
         this.lastResult = this.resultSuccess;
         this.updateCheckEnabled = true;
         break;
      case stateLogo:
         // The logo shows for 3 s; then storage problems lead to the storage info screen,
         // otherwise to the download question.
         if (System.currentTimeMillis() - this.logoStartMs > 3000L) {
            if (!this.isStepFlagSet(0) && !this.isStepFlagSet(1)) {
               this.setState(this.stateDownloadQuestion);
            } else {
               this.setState(this.stateSdSpaceInfo);
            }
         }
         break;
      case stateWifiSettings:
         // Re-entered from onResume after the Wi-Fi settings screen; a connection starts the
         // download, otherwise the no-Wi-Fi question is shown again.
         if (this.isWifiConnected()) {
            this.setState(this.stateDownloadFiles);
            break;
         }

         this.setState(this.stateNoWifiQuestion);
         break;
      case stateWaitingForWifi:
         // Send the installer to the background after 30 s of waiting in the foreground.
         if (this.hasFocus && System.currentTimeMillis() - this.lastInteractionMs > this.backgroundDelayMs) {
            this.moveTaskToBack(true);
         }
         break;
      case stateDownloadFiles:
         this.handleDownloadSubstate();
         break;
      case stateInitUpdate:
      case stateSearchingVersion:
      case stateWaitUpdateResponse:
      case stateConfirmUpdate:
      case stateRetryUpdate:
      case stateSuccessUpdate:
      case stateConfirmUpdateUrl:
         this.updateVersionCheck();
         break;
      default:
         break;
      }

   }
}
