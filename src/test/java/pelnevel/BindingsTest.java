/*
 * These tests check the binding types without starting any node. They cover a git commit value set
 * and read back, a StringCollection's size and index access, the count BindLogger.write returns,
 * and RadixMonolith settings as seen through toString, equals and hashCode.
 */
package pelnevel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class BindingsTest {
    @Test void gitCommitReadsBack() {
        Pelnevel.setGitCommit("abc123");
        assertEquals("abc123", Pelnevel.getGitCommit());
    }

    @Test void stringCollectionHoldsItsStrings() {
        StringCollection c = new StringCollection();
        c.add("one");
        c.add("two");
        assertEquals(2, c.size());
        assertEquals("one", c.get(0));
        assertEquals("two", c.get(1));
        // Indexes past the end or below zero are expected to yield an empty string rather than
        // throw.
        assertEquals("", c.get(2));
        assertEquals("", c.get(-1));
    }

    @Test void loggerWriteTakesAllBytes() throws Exception {
        BindLogger l = new BindLogger();
        // write returns the number of bytes taken: five for the five ASCII letters here, and zero
        // for an empty array.
        assertEquals(5, l.write("hello".getBytes(StandardCharsets.UTF_8)));
        assertEquals(0, l.write(new byte[0]));
    }

    /**
     * Builds a node that is configured but never started, calling all twelve setters that appear
     * in the expected toString, so that two calls give equal objects.
     */
    private static RadixMonolith configured() {
        RadixMonolith m = new RadixMonolith();
        m.setStorageDirectory("/data");
        m.setCacheDirectory("/cache");
        m.setStorageConnString("conn");
        m.setHomeServer("home");
        m.setIDServer("id");
        m.setTestNet(true);
        m.setMinOffSrvProtocol("v2");
        m.setCacheStoreEndpoint("store");
        m.setOffSrvLimit(7);
        m.setKvNodeCount(3);
        m.setForbitIDServer(true);
        m.setForbitCacheStoreEndpoint(true);
        return m;
    }

    @Test void monolithSettingsReadBackAndCompare() {
        RadixMonolith a = configured(), b = configured();
        // Fields appear in setter order as Name:value pairs, each followed by a comma, the last
        // one included, before the closing brace.
        assertEquals("RadixMonolith{StorageDirectory:/data,CacheDirectory:/cache,StorageConnString:conn,"
            + "HomeServer:home,IDServer:id,TestNet:true,MinOffSrvProtocol:v2,CacheStoreEndpoint:store,"
            + "OffSrvLimit:7,KvNodeCount:3,ForbitIDServer:true,ForbitCacheStoreEndpoint:true,}", a.toString());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Changing one numeric setting on an otherwise equal node must break equality, so equals
        // takes that field into account.
        b.setKvNodeCount(4);
        assertNotEquals(a, b);
    }
}
