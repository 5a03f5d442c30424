/*
 * Builds a codec exception score for the current device from an offline database, either
 * downloaded over HTTP or read from a local path. The database is stored XOR-chained with a 4-byte
 * key. It is decoded into a zip, and its three CSV tables are extracted into the app's files
 * directory. Those tables are then queried in a fixed order, with built-in rules on CPU
 * architecture and codec name as fallbacks. The static File fields and the key are shared state:
 * getCodecExceptionOffline sets them before any decoding or lookup helper runs, and failures
 * anywhere return -1.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.util.Log;

import com.drataza.LVSystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All members are static and the helpers read the static fields, so a call to
 * getCodecExceptionOffline must set them first; overlapping calls share and overwrite the same
 * files and key.
 */
final class FaasCodecExceptionDatabase {

    /**
     * Decoded zip written by decodeXored and opened for extraction; the helpers write to and read
     * from these fixed paths inside the files directory.
     */
    private static File dbZipFile = null;
    private static File dbOrigZipFile = null;
    private static File brandColorFormatCsv = null;
    private static File modelNameCsv = null;
    private static File deviceModelsVscCsv = null;
    /**
     * Running key for xorWithKey, rebuilt on each getCodecExceptionOffline call and changed as
     * bytes are decoded, so it is only valid for one pass over one file.
     */
    private static byte[] xorKey = null;

    /**
     * Scans the model-name table for the first line whose column 0 equals the encoded device
     * model; for example the line "Model_A;x;4;2" gives 2 on Android version 21 and 4 on version
     * 19. Returns -1 when no line matches or a read fails; a missing table file throws
     * FileNotFoundException to the caller.
     */
    private static int findExceptionByModelName(int androidVersion, String deviceModel)
        throws FileNotFoundException {

        int codecExceptionScore = -1;
        InputStream inputStream = new FileInputStream(modelNameCsv);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();
            while (line != null) {
                String[] splits = line.split(";");

                // contentEquals is an exact, case-sensitive match, so the caller must pass the
                // model in the same underscore and URL-encoded form the table uses.
                if (splits[0].contentEquals(deviceModel)) {
                    if (androidVersion >= 20) {
                        codecExceptionScore = Integer.parseInt(splits[3]);
                    } else {
                        codecExceptionScore = Integer.parseInt(splits[2]);
                    }
                    break;
                }

                line = reader.readLine();
            }

        } catch (IOException e) {
            Log.e("LVFragmentationManagerOffline", "checkExceptionForDeviceModel error when checking database faas");
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return codecExceptionScore;
    }

    /**
     * Runs the whole pipeline (clean, derive key, fetch or read, decode, extract, look up, clean)
     * and returns the first score found. The lookup order is: VSC-specific table, model-name
     * table, brand and color-format table, x86 architecture, then codec-name rules, which never
     * leave -1. Any download, decode, open or extraction error returns -1.
     */
    static int getCodecExceptionOffline(Context context, LVSystemInfo systemInfo, String hardware, String databaseUrlOrPath) {

        int codecExceptionScore = -1;
        File files = context.getFilesDir();


        final int androidVersion = systemInfo.androidVersion;
        // Spaces become underscores and then the name is URL-encoded, for example "My Phone+"
        // becomes "My_Phone%2B"; the brand below only gets the underscore step.
        String deviceModel = systemInfo.deviceModel.replace(" ", "_");
        try {
            deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        final String deviceBrand = systemInfo.deviceBrand.replace(" ", "_");
        final String codecName = systemInfo.codecName;
        final int codecColorFormat = systemInfo.codecColorFormat;
        final String osArch = systemInfo.osArch;
        final int codecTypeException = systemInfo.codecTypeException;

        // Leftovers from an earlier run are deleted first, because early error returns further
        // down skip the cleanup at the end.
        dbZipFile = new File(files.getAbsolutePath() + "/" + "dbFaasOfflineSquadeo.zip");
        dbZipFile.delete();

        dbOrigZipFile = new File(files.getAbsolutePath() + "/" + "dbFaasOfflineSquadeo_orig.zip");
        dbOrigZipFile.delete();

        brandColorFormatCsv = new File(files.getAbsolutePath() + "/faas_v1-codecexceptionbybrandandcolorformat.csv");
        brandColorFormatCsv.delete();

        modelNameCsv = new File(files.getAbsolutePath() + "/faas_v1-codecexceptionbymodelname.csv");
        modelNameCsv.delete();

        deviceModelsVscCsv = new File(files.getAbsolutePath() + "/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
        deviceModelsVscCsv.delete();

        // The key is derived by a fixed sequence of byte operations on a fresh array, each masked
        // to 8 bits, so every call starts decoding with the same four bytes; it must be complete
        // before decodeXored runs.
        xorKey = new byte[4];
        xorKey[0] = (byte)((xorKey[0] - 14 | 189) & 255);
        xorKey[1] = (byte)(xorKey[1] + 94 - 232 & 255);
        xorKey[3] = (byte)(xorKey[3] - 69 & 255);
        xorKey[0] = (byte)(xorKey[0] + 191 & 255);
        xorKey[2] = (byte)((xorKey[2] | xorKey[3]) - xorKey[1] & 255);
        xorKey[3] = (byte)((xorKey[3] | 232) + 199 & 255);
        xorKey[0] = (byte)(xorKey[0] + xorKey[1] & 255);
        xorKey[3] = (byte)(xorKey[3] + xorKey[0] + xorKey[1] & 255);
        xorKey[3] = (byte)(xorKey[3] - 246 & 255);
        xorKey[2] = (byte)(xorKey[2] - 162 & 255);
        xorKey[0] = (byte)((xorKey[0] & 6) - xorKey[1] & 255);
        xorKey[3] = (byte)(xorKey[3] * 25 & 255);
        xorKey[0] = (byte)((xorKey[0] | xorKey[0]) * 40 & 255);
        xorKey[1] = (byte)((xorKey[1] | 190) & 228 & 255);
        xorKey[1] = (byte)((xorKey[1] | 79) & 255);
        xorKey[0] = (byte)(xorKey[0] + xorKey[2] + 209 & 255);
        xorKey[2] = (byte)(xorKey[2] - 86 & 255);
        xorKey[1] = (byte)(xorKey[1] - 80 - 37 & 255);
        xorKey[0] = (byte)(xorKey[0] - 13 & 255);
        xorKey[2] = (byte)(xorKey[2] + 21 & 255);
        xorKey[3] = (byte)(xorKey[3] * 200 & 192 & 255);
        xorKey[0] = (byte)((xorKey[0] & xorKey[3] ^ 36) & 255);
        xorKey[2] = (byte)((xorKey[2] | 238) & 255);
        xorKey[3] = (byte)((xorKey[3] & 189 | 100) & 255);
        xorKey[0] = (byte)((xorKey[0] ^ xorKey[2]) & 255);
        xorKey[0] = (byte)((xorKey[0] | xorKey[2]) & 133 & 255);
        xorKey[3] = (byte)(xorKey[3] + xorKey[0] + xorKey[3] & 255);
        xorKey[3] = (byte)((xorKey[3] ^ 154) + xorKey[1] & 255);
        xorKey[0] = (byte)(xorKey[0] * xorKey[1] & 255);
        xorKey[2] = (byte)(xorKey[2] + 9 & 255);
        xorKey[2] = (byte)(xorKey[2] & xorKey[0] & 160 & 255);
        xorKey[2] = (byte)(xorKey[2] - 211 & 255);
        xorKey[0] = (byte)(xorKey[0] * 222 & 255);
        xorKey[2] = (byte)(xorKey[2] - xorKey[1] & 255);
        xorKey[0] = (byte)((xorKey[0] ^ 233) & 255);
        xorKey[3] = (byte)(xorKey[3] * 126 * xorKey[0] & 255);
        xorKey[3] = (byte)(xorKey[3] - 42 & 255);
        xorKey[2] = (byte)((xorKey[2] ^ 203) & 255);
        xorKey[0] = (byte)((xorKey[0] ^ 4 | xorKey[1]) & 255);
        xorKey[2] = (byte)(xorKey[2] * xorKey[3] * 126 & 255);
        xorKey[3] = (byte)(xorKey[3] + 175 & 255);
        xorKey[0] = (byte)(xorKey[0] - 24 - 95 & 255);
        xorKey[3] = (byte)((xorKey[3] & 43) * 110 & 255);
        xorKey[0] = (byte)(xorKey[0] * xorKey[0] * 7 & 255);
        xorKey[2] = (byte)((xorKey[2] + xorKey[1] ^ xorKey[1]) & 255);
        xorKey[3] = (byte)(xorKey[3] + xorKey[3] & xorKey[3] & 255);
        xorKey[3] = (byte)(xorKey[3] & 35 & 255);
        xorKey[0] = (byte)(((xorKey[0] | xorKey[3]) ^ xorKey[1]) & 255);
        xorKey[0] = (byte)(xorKey[0] * xorKey[3] & 255);
        xorKey[2] = (byte)(xorKey[2] * 49 & 255);
        xorKey[3] = (byte)((xorKey[3] ^ 123 ^ xorKey[0]) & 255);
        xorKey[3] = (byte)(xorKey[3] & 215 & 255);
        xorKey[3] = (byte)((xorKey[3] | 184) & 255);
        xorKey[2] = (byte)((xorKey[2] - xorKey[0] ^ 5) & 255);
        xorKey[3] = (byte)((xorKey[3] | 199) & 255);
        xorKey[3] = (byte)(xorKey[3] & xorKey[1] & 186 & 255);
        xorKey[3] = (byte)((xorKey[3] & 38) - xorKey[0] & 255);
        xorKey[2] = (byte)((xorKey[2] - xorKey[1]) * 62 & 255);
        xorKey[0] = (byte)((xorKey[0] | xorKey[1]) & 255);
        xorKey[3] = (byte)((xorKey[3] | 199) - xorKey[1] & 255);
        xorKey[2] = (byte)((xorKey[2] - 132 | 127) & 255);
        xorKey[0] = (byte)(xorKey[0] + xorKey[3] & 255);
        xorKey[0] = (byte)(xorKey[0] * 98 & 255);
        xorKey[3] = (byte)(xorKey[3] + 136 - xorKey[1] & 255);
        xorKey[0] = (byte)((xorKey[0] & 73) - 130 & 255);
        xorKey[2] = (byte)(xorKey[2] - 187 & 255);
        xorKey[2] = (byte)(xorKey[2] & xorKey[1] & xorKey[3] & 255);
        xorKey[0] = (byte)((xorKey[0] | 166) & 255);
        xorKey[0] = (byte)((xorKey[0] ^ xorKey[3]) & 255);
        xorKey[2] = (byte)(xorKey[2] * xorKey[3] & 239 & 255);
        xorKey[3] = (byte)(xorKey[3] - xorKey[1] & 255);
        xorKey[2] = (byte)((xorKey[2] ^ 56) + xorKey[2] & 255);
        xorKey[3] = (byte)((xorKey[3] | xorKey[1]) & 255);
        xorKey[3] = (byte)((xorKey[3] & 206 ^ 134) & 255);
        xorKey[3] = (byte)((xorKey[3] ^ 155) & 255);
        xorKey[3] = (byte)(xorKey[3] + 67 & 255);
        xorKey[0] = (byte)((xorKey[0] | xorKey[0] | 81) & 255);
        xorKey[2] = (byte)((xorKey[2] * xorKey[2] | 104) & 255);
        xorKey[2] = (byte)((xorKey[2] | 184) * 8 & 255);
        xorKey[0] = (byte)((xorKey[0] ^ 73 ^ 56) & 255);
        xorKey[0] = (byte)(xorKey[0] + 239 & 255);
        xorKey[2] = (byte)((xorKey[2] ^ 170) + 204 & 255);
        xorKey[0] = (byte)((xorKey[0] + xorKey[3] ^ 189) & 255);
        xorKey[3] = (byte)((xorKey[3] ^ xorKey[2]) * 216 & 255);
        xorKey[3] = (byte)((xorKey[3] | 225) & 255);
        xorKey[2] = (byte)(xorKey[2] + 173 & 255);
        xorKey[0] = (byte)((xorKey[0] ^ xorKey[3]) & 255);
        xorKey[0] = (byte)((xorKey[0] + xorKey[1] ^ 92) & 255);
        xorKey[2] = (byte)(xorKey[2] - xorKey[1] & 255);
        xorKey[2] = (byte)((xorKey[2] | 143) & 255);
        xorKey[2] = (byte)((xorKey[2] & xorKey[3]) * 101 & 255);
        xorKey[2] = (byte)((xorKey[2] ^ xorKey[2]) & 255);
        xorKey[0] = (byte)((xorKey[0] | 80) & 255);
        xorKey[3] = (byte)((xorKey[3] ^ 175) & 255);
        xorKey[2] = (byte)(xorKey[2] + xorKey[1] + xorKey[2] & 255);
        xorKey[2] = (byte)(xorKey[2] * 179 & xorKey[0] & 255);
        xorKey[2] = (byte)(xorKey[2] - 170 & 255);
        xorKey[0] = (byte)(xorKey[0] - 182 & 255);
        xorKey[3] = (byte)((xorKey[3] ^ 146) & 255);
        xorKey[2] = (byte)((xorKey[2] ^ 21 | xorKey[0]) & 255);

        // download the database from the given URL
        if (databaseUrlOrPath.startsWith("http")) {

            String fileName = files.getAbsolutePath() + "/" + "dbFaasOfflineSquadeo.zip";

            try {

                HttpClient httpclient = new DefaultHttpClient();
                try {
                    // The response body is saved raw to dbOrigZipFile; only the decoded copy in
                    // dbZipFile is read as a zip.
                    HttpResponse response = httpclient.execute(new HttpGet(databaseUrlOrPath));

                    StatusLine statusLine = response.getStatusLine();
                    // Any status other than 200 returns -1 before any file is decoded; a 200 with
                    // no entity writes nothing, so decodeXored then fails to open the source and
                    // the IOException handler returns -1.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            byte[] buf = new byte[2048];
                            InputStream in = entity.getContent();
                            try {

                                FileOutputStream out = new FileOutputStream(dbOrigZipFile);
                                try {
                                    int nbBytes = 0;
                                    // read returns -1 at end of stream, so the loop stops there;
                                    // the stream is copied in chunks of up to 2048 bytes.
                                    while ((nbBytes = in.read(buf)) > 0) {
                                        out.write(buf, 0, nbBytes);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }

                        }
                    } else {
                        return codecExceptionScore;
                    }
                } finally {
                    // The connection manager is shut down whether the request succeeded, returned
                    // early on a bad status, or threw.
                    httpclient.getConnectionManager().shutdown();
                }

                // decode with xorwithkey with block of 4 bytes
                decodeXored(dbOrigZipFile);

            } catch (ClientProtocolException e) {
                Log.e("LVFragmentationManagerOffline", "getCodecExceptionOffline error when downloading database faas");
                return codecExceptionScore;
            } catch (IOException e) {
                Log.e("LVFragmentationManagerOffline", "getCodecExceptionOffline error when downloading database faas");
                return codecExceptionScore;
            }
        } else {

            String fileName = files.getAbsolutePath() + "/" + "dbFaasOfflineSquadeo.zip";
            try {

                // decode with xorwithkey with block of 4 bytes
                decodeXored(new File(databaseUrlOrPath));

            } catch (IOException e) {
                Log.e("LVFragmentationManagerOffline", "getCodecExceptionOffline error when copying database faas");
                return codecExceptionScore;
            }

        }

        ZipFile zipFile = null;
        try {

            // Opening fails with an IOException when the decoded bytes are not a valid zip, for
            // example after the wrong key or a truncated download, and -1 is returned.
            zipFile = new ZipFile(dbZipFile);
            new StringBuilder("getCodecExceptionOffline : zipFile.size() ").append(zipFile.size());

        } catch (IOException e) {
            Log.e("LVFragmentationManagerOffline", "getCodecExceptionOffline error when opening database faas");
            return codecExceptionScore;
        }

        try {

            // enumerate files in the zip
            Enumeration<? extends ZipEntry> e = zipFile.entries();

            while (e.hasMoreElements()) {

                ZipEntry entry = e.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                // only the known database files are accepted
                String fileNameLower = entry.getName().toLowerCase();
                // A single unexpected non-directory entry rejects the whole archive before the
                // remaining entries are looked at, although entries already extracted stay on disk
                // until the next cleanup.
                if ((!fileNameLower.contentEquals("faas_v1-codecexceptionbybrandandcolorformat.csv")) &&
                    (!fileNameLower.contentEquals("faas_v1-codecexceptionbymodelname.csv")) &&
                    (!fileNameLower.contentEquals("faas_v1-exceptionsfordevicemodels_vsc_sdk.csv"))) {
                    Log.e("LVFragmentationManagerOffline",
                        "getCodecExceptionOffline error when extracting database faas, filename not match :" + fileNameLower);
                    zipFile.close();
                    return codecExceptionScore;
                }

                // extract it
                int size;
                byte[] buffer = new byte[1024];
                // Entries are written under their lowercased names, which are exactly the paths
                // held in the static CSV fields, so the lookups below open what was just
                // extracted.
                String fileNameComplete = files.getAbsolutePath() + "/" + fileNameLower;
                File f = new File(fileNameComplete);

                InputStream inStream = zipFile.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(f);
                    try {
                        while ((size = inStream.read(buffer)) > 0) {
                            out.write(buffer, 0, size);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    inStream.close();
                }

            }

            zipFile.close();

        } catch (IOException e) {
            Log.e("LVFragmentationManagerOffline", "getCodecExceptionOffline error when extracting database faas");
            try {
                zipFile.close();
            } catch (IOException e2) {
            }
            return codecExceptionScore;
        }

        try {

            // Each lookup returns -1 for "not found", so each later step runs only while the score
            // is still -1. If a table the zip did not contain is needed, FileNotFoundException
            // ends the lookup and the current score is returned.
            codecExceptionScore = checkQPSDKSpecificException(hardware, androidVersion, deviceModel, codecName);

            // if not found, look for device model
            if (codecExceptionScore == -1) {
                codecExceptionScore = findExceptionByModelName(androidVersion, deviceModel);
            }

            // if not found, look for brand and color format
            if (codecExceptionScore == -1) {
                codecExceptionScore = checkExceptionForBrandAndColorFormat(deviceBrand, codecColorFormat);
            }

            // if not found, look for arch
            if (codecExceptionScore == -1) {

                // Only these three exact architecture strings count as x86: version 16 and above
                // gives 2, below gives 5.
                if ((osArch.contentEquals("i686")) || (osArch.contentEquals("x86_64")) || (osArch.contentEquals("x86"))) {
                    if (androidVersion >= 16) {
                        codecExceptionScore = 2;
                    } else {
                        codecExceptionScore = 5;
                    }
                }
            }

            if (codecExceptionScore == -1) {
                codecExceptionScore = -1;
            }

            // if still not found, guess from the codec name
            if (codecExceptionScore == -1) {
                // The branch order matters because later tests are broad substring matches:
                // without this first, more specific test, "OMX.ST.VFM.H264Dec" would fall through
                // to the "ST" branch. All tests are case-sensitive, so "k3" only matches
                // lowercase.
                if ((codecTypeException == 3) && (codecName.contentEquals("OMX.ST.VFM.H264Dec")) && (codecColorFormat == 2141192192)) {
                    codecExceptionScore = 4;
                } else if ((codecName.contains("Nvidia")) && (codecColorFormat == 19)) {
                    if (androidVersion < 20) {
                        codecExceptionScore = 4;
                    } else {
                        codecExceptionScore = 0;
                    }
                } else if (codecName.contains("DUCATI1")) {
                    if (androidVersion >= 20) {
                        codecExceptionScore = 2;
                    } else {
                        codecExceptionScore = 4;
                    }
                } else if (codecName.contains("Exynos")) {
                    if (androidVersion >= 16) {
                        codecExceptionScore = 2;
                    } else {
                        codecExceptionScore = 4;
                    }
                } else if (codecName.contains("SEC")) {
                    if (androidVersion >= 16) {
                        codecExceptionScore = 2;
                    } else {
                        codecExceptionScore = 4;
                    }
                } else if (codecName.contains("MSVDX")) {
                    if (androidVersion >= 16) {
                        codecExceptionScore = 2;
                    } else {
                        codecExceptionScore = 4;
                    }
                } else if (codecName.contains("k3")) {
                    if (androidVersion >= 16) {
                        codecExceptionScore = 1;
                    } else {
                        codecExceptionScore = 5;
                    }
                } else if (codecName.contains("MARVELL")) {
                    if (androidVersion >= 16) {
                        codecExceptionScore = 2;
                    } else {
                        codecExceptionScore = 5;
                    }
                } else if (codecName.contains("MTK")) {
                    if (androidVersion >= 16) {
                        codecExceptionScore = 2;
                    } else {
                        codecExceptionScore = 5;
                    }
                } else if (codecName.contains("ST")) {
                    // Reached only when no earlier name test matched; for example a name
                    // containing "ST" gives 2 on version 21, 4 on version 18 and 5 on version 15.
                    if (androidVersion >= 20) {
                        codecExceptionScore = 2;
                    } else if (androidVersion >= 16) {
                        codecExceptionScore = 4;
                    } else {
                        codecExceptionScore = 5;
                    }
                } else {
                    codecExceptionScore = -1;
                }
                // An unrecognised codec name ends as 0, so once this stage runs the result is
                // never -1.
                if (codecExceptionScore == -1) {
                    codecExceptionScore = 0;
                }
            }

        } catch (FileNotFoundException e) {
            Log.e("LVFragmentationManagerOffline", "getCodecExceptionOffline error when checking database faas");
            return codecExceptionScore;
        }

        // The cleanup runs only on this successful path and removes both zips and all three
        // extracted tables.
        dbZipFile = new File(files.getAbsolutePath() + "/" + "dbFaasOfflineSquadeo.zip");
        dbZipFile.delete();

        dbOrigZipFile = new File(files.getAbsolutePath() + "/" + "dbFaasOfflineSquadeo_orig.zip");
        dbOrigZipFile.delete();

        brandColorFormatCsv = new File(files.getAbsolutePath() + "/faas_v1-codecexceptionbybrandandcolorformat.csv");
        brandColorFormatCsv.delete();

        modelNameCsv = new File(files.getAbsolutePath() + "/faas_v1-codecexceptionbymodelname.csv");
        modelNameCsv.delete();

        deviceModelsVscCsv = new File(files.getAbsolutePath() + "/faas_v1-exceptionsfordevicemodels_vsc_sdk.csv");
        deviceModelsVscCsv.delete();

        return codecExceptionScore;

    }

    /**
     * Finds the first line whose column 1 equals the brand and whose column 2, parsed as an int,
     * equals the color format, and returns column 3; column 0 is not read. For example
     * "x;Brand_B;19;3" gives 3 for brand "Brand_B" and format 19. Returns -1 with no match; a
     * missing table throws FileNotFoundException.
     */
    private static int checkExceptionForBrandAndColorFormat(String deviceBrand, int codecColorFormat)
        throws FileNotFoundException {

        int codecExceptionScore = -1;
        InputStream inputStream = new FileInputStream(brandColorFormatCsv);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();
            while (line != null) {

                String[] splits = line.split(";");

                if ((splits[1].contentEquals(deviceBrand)) && (Integer.parseInt(splits[2]) == codecColorFormat)) {

                    codecExceptionScore = Integer.parseInt(splits[3]);
                    break;
                }

                line = reader.readLine();
            }

        } catch (IOException e) {
            Log.e("LVFragmentationManagerOffline", "checkExceptionForBrandAndColorFormat error when checking database faas");
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return codecExceptionScore;

    }

    /**
     * Consults the VSC table only when the hardware string contains "vsc" and the codec name
     * contains "sec", both ignoring case; otherwise it returns -1 without opening the file. A
     * model found in column 0 gives 5 below Android 16 and 2 from 16 on; the table supplies no
     * score column.
     */
    private static int checkQPSDKSpecificException(String hardwareFromCPUInfo, int androidVersion, String deviceModel, String codecName)
        throws FileNotFoundException {

        int codecExceptionScore = -1;

        if ((hardwareFromCPUInfo.toLowerCase().contains("vsc")) && (codecName.toLowerCase().contains("sec"))) {
            InputStream inputStream = new FileInputStream(deviceModelsVscCsv);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = reader.readLine();
                while (line != null) {

                    String[] splits = line.split(";");

                    if (splits[0].contentEquals(deviceModel)) {
                        if (androidVersion < 16) {
                            codecExceptionScore = 5;
                        } else {
                            codecExceptionScore = 2;
                        }
                        break;
                    }

                    line = reader.readLine();
                }

            } catch (IOException e) {
                Log.e("LVFragmentationManagerOffline", "checkQPSDKSpecificException error when checking database faas");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

        }
        return codecExceptionScore;

    }

    /**
     * Decodes the file into dbZipFile with xorWithKey, in blocks of 4 bytes; both streams are
     * closed, also when a read or write fails.
     */
    private static void decodeXored(File source) throws IOException {
        // The 4-byte buffer matches the key length, so key byte i always meets byte i of a block.
        byte[] bufXored = new byte[4];
        InputStream in = new FileInputStream(source);
        try {
            FileOutputStream out = new FileOutputStream(dbZipFile);
            try {
                int nbBytes = 0;
                // The key index is the offset within each read, so decoding stays aligned only
                // while every read except the last fills all four bytes; a final short block uses
                // just the first key bytes.
                while ((nbBytes = in.read(bufXored)) > 0) {
                    xorWithKey(bufXored, nbBytes);
                    out.write(bufXored, 0, nbBytes);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * After each byte is decoded, the key byte takes its decoded value, so block n+1 is decoded
     * with the plaintext of block n. The key therefore has to start from its derived value for
     * every file and be used on the bytes strictly in order.
     */
    private static void xorWithKey(byte[] buffer, int bufferSize) {
        for (int i = 0; i < bufferSize; i++) {
            // Example: key byte 0x10 and stored byte 0x35 give 0x25, which is both the output byte
            // and the key byte for the same position in the next block.
            buffer[i] = (byte) ((int) xorKey[i] ^ (int) buffer[i]);
            xorKey[i] = buffer[i];
        }
    }

}
