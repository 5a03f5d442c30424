/*
 * Downloads a zipped guide file, unpacks it into the app cache and copies or merges it into the
 * EPG database, recording each key's state in the handler's epgLoadedMap. The params are read as
 * url, key and mode. start marks the key "loading", doInBackground does the work, and
 * onPostExecute records "loaded" or a timestamped failure, posts the channel request on success
 * and saves the state. cancel removes the key's entry instead. Every access to the map in this
 * class is synchronized on the map.
 */
package com.lormeno.twintv.data2.handlers;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import com.lormeno.twintv.data.utils.AppHelper;
import com.lormeno.twintv.data.utils.HttpClient2;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.tasks.BackgroundTask;

final class GuideDownloadTask extends BackgroundTask
{
    /**
     * Key of the file this task handles and of its epgLoadedMap entry; null until start runs.
     */
    String currentKey;
    final GuideCompilerHandler compilerHandler;

    GuideDownloadTask(GuideCompilerHandler guidecompilerhandler)
    {
        super();
        currentKey = null;
        compilerHandler = guidecompilerhandler;
    }

    GuideDownloadTask(GuideCompilerHandler guidecompilerhandler, byte unused)
    {
        this(guidecompilerhandler);
    }

    @Override
    public final BackgroundTask start(Object[] params) {
        return start((String[]) params);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return downloadAndExtract((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A non-empty result is the loaded key and null is a failure stored with the current time
        // in milliseconds. An empty result, returned when no key was given, changes no entry.
        String loadedKey = (String) result;
        synchronized (compilerHandler.epgLoadedMap) {
            if (loadedKey != null && loadedKey.length() > 0) {
                compilerHandler.epgLoadedMap.put(currentKey, "loaded");
                NotificationCenter.getInstance().post(compilerHandler.channelRequest);
            } else if (loadedKey == null) {
                compilerHandler.epgLoadedMap.put(currentKey, "failed_" + System.currentTimeMillis());
            }
        }
        (new StringBuilder("GuideCompilerHandler.loadEventDataSync: ")).append(currentKey).append(" was ").append((String) compilerHandler.epgLoadedMap.get(currentKey));
        compilerHandler.saveEpgState();
    }

    public final BackgroundTask start(String... params) {
        // The key's entry is set to "loading" before the task itself is started.
        currentKey = params[1];
        (new StringBuilder(">GuideCompilerHandler.DownoadAndExtractFileAsync ")).append(currentKey);
        synchronized (compilerHandler.epgLoadedMap) {
            if (currentKey != null)
                compilerHandler.epgLoadedMap.put(currentKey, "loading");
        }
        return super.start(params);
    }

    @Override
    public final boolean cancel(boolean flag) {
        // The entry is dropped entirely, so the key reads as neither loading, loaded nor failed.
        synchronized (compilerHandler.epgLoadedMap) {
            if (currentKey != null)
                compilerHandler.epgLoadedMap.remove(currentKey);
        }
        return super.cancel(flag);
    }

    private String downloadAndExtract(String params[])
    {
        // A null url skips the download, but the invalid-database check and the mode switch below
        // still run.
        String url = params[0];
        String fileKey = params[1];
        String mode = params[2];
        String cacheDir = AppHelper.getActivity().getCacheDir().getAbsolutePath();
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try
        {
            if (url != null)
            {
                URL downloadUrl = new URL(url);
                URLConnection urlconnection = downloadUrl.openConnection();
                urlconnection.connect();
                int contentLength = urlconnection.getContentLength();
                inputstream = new BufferedInputStream(downloadUrl.openStream());
                // The archive goes to <cache>/<key>.zip and is unpacked to <cache>/<key>, the path
                // later copied or merged.
                outputstream = new FileOutputStream(cacheDir + "/" + fileKey + ".zip");
                byte buffer[] = new byte[1024];
                long total = 0L;
                int read;
                while ((read = inputstream.read(buffer)) != -1)
                {
                    total += read;
                    // progress value is computed but not published
                    String progress[] = new String[1];
                    progress[0] = "" + (int) ((100L * total) / contentLength);
                    outputstream.write(buffer, 0, read);
                }
                outputstream.flush();
                outputstream.close();
                inputstream.close();
                HttpClient2.unzip(cacheDir + "/" + fileKey + ".zip", cacheDir + "/" + fileKey);
            }

            EpgDatabaseHelper epgdatabasehelper = EpgDatabaseHelper.getInstance(AppHelper.getAppContext().getApplicationContext());
            // When the database is flagged invalid, the handler's loaded states are cleared, the
            // mode is forced to "overwrite" so the merge path rebuilds the table, and the flag is
            // reset.
            if (epgdatabasehelper.isDataInvalid())
            {
                compilerHandler.clearEpgDataLoaded();
                mode = "overwrite";
                epgdatabasehelper.resetDataInvalid();
            }
            boolean success;
            switch (GuideCompilerHandler.epgMode)
            {
            case EpgDeleteMode.SINGLE_FILE:
                // the extracted file replaces the database
                if (fileKey != null)
                    epgdatabasehelper.copyDatabase(cacheDir + "/" + fileKey);
                success = true;
                break;
            case EpgDeleteMode.CHANNEL_DAY:
            case EpgDeleteMode.DAY:
            case EpgDeleteMode.CHANNEL:
                // the extracted file is merged into the database
                if ("overwrite".equals(mode))
                {
                    epgdatabasehelper.clearEpg();
                    compilerHandler.createEpgTable();
                }
                if (fileKey != null)
                {
                    success = epgdatabasehelper.mergeEpgFrom(cacheDir + "/" + fileKey);
                    break;
                }
                success = true;
                break;
            default:
                success = true;
                break;
            }
            if (!success)
                return null;
            // Returns the key on success, "" when no key was given, and null when the merge fails
            // or any exception is thrown.
            return fileKey != null ? fileKey : "";
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                if (outputstream != null)
                    outputstream.close();
                if (inputstream != null)
                    inputstream.close();
            }
            catch (IOException ioexception)
            {
            }
        }
    }
}
