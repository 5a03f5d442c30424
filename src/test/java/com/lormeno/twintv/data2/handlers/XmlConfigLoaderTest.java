/*
 * Checks how XmlConfigLoader handles the operator configuration served by StandInBackend. An asset
 * with no stream of its own gets the default stream address. A later load of an unchanged
 * configuration parses the zip that login cached. The second test edits that cached zip so its
 * content differs from the server's, which shows which copy was read. find() locates the zip by
 * its name prefix in the app's cache directories.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;

import backendstub.StandInBackend;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The operator configuration as XmlConfigLoader reads it from the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XmlConfigLoaderTest {
    /** The test's own configuration adds a catalog holding an asset that names no stream. */
    @Rule
    public StandInBackend backend = new StandInBackend("operator.xml", "  <Catalog x=\"cat_apps\"",
            "  <Asset x=\"a_trailer\" id=\"asset-trailer\" name=\"trailer\" title=\"Trailer\" needsEntitlement=\"false\"/>\n"
                    + "  <Catalog x=\"cat_trailers\" id=\"catalog-trailers\" name=\"trailers\" title=\"Trailers\" catalogType=\"Catalog\">"
                    + "<Item x=\"a_trailer\"/></Catalog>\n  <Catalog x=\"cat_apps\"");

    @Test
    public void anAssetWithoutStreamPlaysTheDefaultAssetUrl() throws Exception {
        backend.login();
        Catalog trailers = null;
        // Looks up the added catalog by id among all catalogs; trailers stays null if it is
        // missing.
        for (Object item : Session.getInstance().getCatalogs()) {
            if ("catalog-trailers".equals(((Catalog) item).getId())) trailers = (Catalog) item;
        }

        Asset trailer = (Asset) trailers.getItems().get(0);
        // a_trailer names no stream, so its playback URL falls back to default.m3u8 under the
        // server's base URL.
        assertEquals(backend.stub.getBaseUrl() + "/streams/default.m3u8", trailer.getPlaybackUrl());
    }

    @Test
    public void anUnchangedVersionParsesTheCachedConfiguration() throws Exception {
        backend.login();
        File cached = find(RuntimeEnvironment.getApplication().getExternalCacheDir());
        // The external cache is searched first, then the internal cache when the first holds no
        // match or is unavailable.
        if (cached == null) cached = find(RuntimeEnvironment.getApplication().getCacheDir());
        String xml;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(cached))) {
            // Only the first zip entry is read, as one UTF-8 string.
            in.getNextEntry();
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Rewrites the zip with a single operator.xml entry in which the title "Demo News" becomes
        // "Cached News". The server still serves the old title.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(cached))) {
            out.putNextEntry(new ZipEntry("operator.xml"));
            out.write(xml.replace("Demo News", "Cached News").getBytes(StandardCharsets.UTF_8));
        }

        Session session = new XmlConfigLoader().loadOperator2();
        // Seeing "Cached News" proves the loader parsed the cache instead of the server's copy.
        assertEquals("Cached News", ((Channel) session.getChannels().get(0)).getTitle().toString());
    }

    /** The cached configuration zip under dir. */
    private static File find(File dir) {
        // A null directory, or one that cannot be listed, gives null files and so a null result.
        File[] files = dir == null ? null : dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // The search is depth first: a directory is searched fully before later entries, and
            // the first file whose name starts with "out_" wins.
            File found = files[i].isDirectory() ? find(files[i]) : files[i].getName().startsWith("out_") ? files[i] : null;
            if (found != null) return found;
        }
        return null;
    }
}
