package com.weldevel.base.utils.cache;

import com.valrirel.fangyan.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Page contents cached on disk by url and condition: read back, timed out when absent, replaced on
 * save, and variants of one url dropped when sameKeyDeleted.
 */
public class FileDiskCacheTest extends AppTestCase {

    @Test
    public void savedContentIsReadBackUntilReplaced() {
        FileDiskCache cache = FileDiskCache.getInstance();
        String url = "http://test.app.example/page?" + System.nanoTime();
        assertTrue(cache.isFileCacheTimeOut(url, null));
        assertNull(cache.getDiskCacheFileContent(url, null));

        cache.saveFile(url, null, "{\"v\":1}");
        assertFalse(cache.isFileCacheTimeOut(url, null));
        assertEquals("{\"v\":1}", cache.getDiskCacheFileContent(url, null));

        cache.saveFile(url, null, "{\"v\":2}");
        assertEquals("{\"v\":2}", cache.getDiskCacheFileContent(url, null));
    }

    @Test
    public void sameKeyDeletedKeepsOneConditionPerUrl() {
        FileDiskCache cache = FileDiskCache.getInstance();
        String url = "http://test.app.example/list?" + System.nanoTime();
        cache.saveFile(url, "page1", "a", true);
        cache.saveFile(url, "page2", "b", true);
        // a second save for an existing condition removes every variant of the url first
        cache.saveFile(url, "page2", "c", true);

        assertNull(cache.getDiskCacheFileContent(url, "page1"));
        assertEquals("c", cache.getDiskCacheFileContent(url, "page2"));
    }
}
