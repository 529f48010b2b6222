/*
 * Decides whether the game may run, first by matching a device-bound license file against the
 * device ID, then by querying a validation URL, and finally by falling back to a local key file.
 * checkLicense is the entry point. It reads the serial key from a raw resource and uses
 * licenseMatchesDevice, refreshKeyFile and getDeviceId along the way. When it refuses, it stores a
 * message string resource in GameInstaller.instanceCount. Both files are read and written through
 * EncryptedFile in 512-byte blocks. GameInstaller.instance and GameInstaller.telephonyManager must
 * be set before checkLicense is called.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import com.solsatra.android.GAND.GloftSCHP.ML.R;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.EncryptedFile;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KeyValidator {
    /**
     * Size of every read and write of the key and license files; the counter at byte 12 of the key
     * file must lie inside it.
     */
    private final int bufferSize = 512;
    private final int retryCount = 2;
    private String requestMethod = "GET";
    /**
     * checkLicense fills the #KEY#, #PRODUCT_ID# and #IMEI# placeholders with plain
     * String.replace, so the values go into the URL without URL encoding.
     */
    private String validateUrlTemplate = "http://confirmation.example/partners/android/validate_key.php?key=#KEY#&product=#PRODUCT_ID#&imei=#IMEI#";
    private String baseDir = "/data/data/com.solsatra.android.GAND.GloftSCHP.ML/";
    /**
     * Both paths are built from baseDir when the fields are initialised, so a later change to
     * baseDir does not move them.
     */
    private String licenseFilePath = baseDir + "drwmfl.bin";
    private String keyFilePath = baseDir + "armdkf.bin";
    /**
     * Set during checkLicense, either from the license match or from the key file write, and read
     * back within the same call.
     */
    private boolean licensed = false;
    private long timeOffset = 0;

    /**
     * Rewrites the key file with 512 random bytes in 0..127 and keeps only a counter at byte 12,
     * which goes up by one per rewrite; a new file starts the counter at 1. Returns true only when
     * the write and close finish without an exception. Any failure is swallowed and gives false.
     */
    private boolean refreshKeyFile() {
        boolean success = false;

        File file = new File(this.keyFilePath);
        String imei = getDeviceId();

        if (file.exists()) {
            EncryptedFile encryptedFile;

            try {
                byte[] bytes = new byte[bufferSize];
                encryptedFile = new EncryptedFile(keyFilePath);
                encryptedFile.read(bytes);
                encryptedFile.close();

                // byte 12 counts how often the key file was refreshed
                byte counter = (byte) (bytes[12] + 1);

                // The counter is saved before this loop overwrites every byte, byte 12 included.
                // Adding one to 127 wraps to -128 in the byte cast.
                for (int pos = 0; pos < bufferSize; pos++) {
                    bytes[pos] = (byte) (Math.random() * 128);
                }

                bytes[12] = counter;

                encryptedFile.write(bytes);
                encryptedFile.close();
                success = true;
            }
            catch (Exception ex) {

            }
        } else { //Create key file
            EncryptedFile encryptedFile;

            try {
                encryptedFile = new EncryptedFile(keyFilePath);

                byte[] bytes = new byte[bufferSize];

                for (int pos = 0; pos < bufferSize; pos++)
                {
                    bytes[pos] = (byte) (Math.random() * 128);
                }

                bytes[12] = 1;

                encryptedFile.write(bytes);
                encryptedFile.close();
                success = true;
            }
            catch (Exception ex) {

            }
        }
        return success;
    }

    private boolean licenseFileExists() {
        File file = new File(licenseFilePath);
        return file.exists();
    }

    /**
     * Returns true when the decrypted license bytes begin with the device ID, compared over the
     * ID's length only, so trailing bytes are ignored. For example, the ID "GL_00" matches a file
     * that starts with "GL_00". A missing file or a read error gives false.
     */
    private boolean licenseMatchesDevice() {
        File file = new File(licenseFilePath);

        String deviceId = getDeviceId();
        String control = new String(deviceId);
        boolean result = false;
        if (file.exists()) {
            try {
                byte[] bytes = new byte[bufferSize];
                EncryptedFile encryptedFile = new EncryptedFile(licenseFilePath);
                encryptedFile.read(bytes);
                encryptedFile.close();

                String key = new String(bytes);
                result = control.regionMatches(0, key, 0, control.length());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Has three outcomes. A matching license returns true. A license file that exists but does not
     * match returns false with INVALID_LICENSE. With no license file, the online path runs; any
     * exception in it leads to refreshKeyFile, and a failed write there sets
     * SERVER_VALIDATE_REQUIRED.
     */
    public boolean checkLicense() {
        String key = "";
        boolean result = false;

        long launchTime = GameInstaller.instance.launchTimeMillis;
        timeOffset = launchTime + 19279;
        // The raw resource bytes are decoded with the default charset and put into the URL as they
        // are.
        byte[] bytes = GameInstaller.instance.readRawBytes(R.raw.serialkey);

        key = new String(bytes);
        licensed = licenseMatchesDevice();

        if (!licensed && !licenseFileExists()) {
            try {
                String imei = getDeviceId();

                String urlStr = validateUrlTemplate.replace("#KEY#", key).replace("#PRODUCT_ID#", "YOUR_PRODUCT_ID").replace("#IMEI#", imei);

                URL url = new URL(urlStr);
                HttpURLConnection unheritableSocket = (HttpURLConnection) url.openConnection();
                unheritableSocket.setRequestMethod(requestMethod);
                int responseCode = unheritableSocket.getResponseCode();

                InputStream inputStream = unheritableSocket.getInputStream();
                byte[] buffer = new byte[512];
                inputStream.read(buffer);
                // Only the first two characters of the single 512-byte read are kept.
                String response = new String(buffer);
                response = response.substring(0, 2);
                byte[] digits = response.getBytes();
                long code = 0;
                // no bound check: the loop only ends by running past the array,
                // and that exception falls through to the key file fallback below
                for (int i = 0; ; i++) {
                    int value = (digits[i] & 255) << (i * 8);
                    code += value;
                }

            }
            catch (Exception ex) {
                // Every exception from the online path lands here, so the result depends on
                // whether the key file can be written.
                licensed = refreshKeyFile();
                if (!licensed) {
                    GameInstaller.instanceCount = R.string.SERVER_VALIDATE_REQUIRED;
                } else {
                    result = true;
                }
            }

        } else if (!licensed && licenseFileExists()) {

            // An existing license file that does not match this device is refused without
            // contacting the server.
            GameInstaller.instanceCount = R.string.INVALID_LICENSE;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Falls back to "GL_00" when the telephony manager reports no ID, so this never returns null.
     * The same fallback is used both in the URL and in the license match.
     */
    public String getDeviceId() {
        String deviceId = GameInstaller.telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = "GL_00";
        }
        return deviceId;
    }
}
