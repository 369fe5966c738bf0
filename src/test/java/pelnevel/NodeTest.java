/*
 * These tests start real nodes on the loopback interface in a per-test temporary directory. They
 * check serving, key persistence and three ways of finding peers: a static peer address, a per-key
 * connection-string override and multicast. Every node built by node() is started at once and
 * recorded, so the after-each hook stops it even when a test fails. A node's key is read from the
 * JSON its base URL serves, and waits poll a condition instead of sleeping a fixed time.
 */
package pelnevel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NodeTest {
    @TempDir Path dir;
    final List<RadixMonolith> nodes = new ArrayList<>();

    @AfterEach void stopAll() { nodes.forEach(RadixMonolith::stop); }

    RadixMonolith node(String name) { return node(name, false); }

    /**
     * Storage goes under the temporary directory by name, so a later node with the same name
     * reuses that storage; the home server embeds the name so the served body can be matched.
     */
    RadixMonolith node(String name, boolean multicast) {
        RadixMonolith m = new RadixMonolith();
        m.setStorageDirectory(dir.resolve(name).toString());
        m.setHomeServer("home." + name);
        m.setInterfacesString("lo");
        m.setMulticastEnabled(multicast);
        m.start();
        nodes.add(m);
        return m;
    }

    /**
     * Fails the test on any status other than 200 and decodes the body as UTF-8.
     */
    static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Takes the first 64-hex-digit value of a "key" field in the served JSON and fails the test if
     * none is found.
     */
    static String key(RadixMonolith m) throws IOException {
        Matcher k = Pattern.compile("\"key\":\"([0-9a-f]{64})\"").matcher(get(m.baseURL()));
        assertTrue(k.find());
        return k.group(1);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a
     * condition that never holds fails the test.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test void startServesAndStopEnds() throws Exception {
        RadixMonolith a = node("a");
        assertTrue(a.running());
        assertTrue(a.listenPort() > 0);
        assertTrue(get(a.baseURL()).contains("home.a"));
        key(a);
        RadixMonolith b = new RadixMonolith();
        // A node asked for the port the running node already holds is expected to be not running
        // after start.
        b.setListenPort(a.listenPort());
        b.start();
        assertFalse(b.running());
        a.stop();
        assertFalse(a.running());
        assertEquals("", a.baseURL());
    }

    @Test void keySurvivesRestart() throws Exception {
        RadixMonolith a = node("a");
        String k = key(a);
        a.stop();
        // The same name means the same storage directory, so the restarted node must report the
        // same key.
        assertEquals(k, key(node("a")));
    }

    @Test void staticPeersLinkAndDrop() throws Exception {
        RadixMonolith a = node("a"), b = node("b");
        b.setStaticPeer("127.0.0.1:" + a.listenPort());
        await(() -> a.peerCount() == 1 && b.peerCount() == 1);
        assertTrue(a.connections().contains(key(b)));
        assertTrue(b.connections().contains(key(a)));
        a.stop();
        await(() -> b.peerCount() == 0);
        // An address with a non-numeric port must not yield a peer; the fixed 200 ms sleep gives
        // the node time to try.
        b.setStaticPeer("127.0.0.1:no-port");
        Thread.sleep(200);
        assertEquals(0, b.peerCount());
    }

    @Test void overrideKeepsOnlyTheNamedKey() throws Exception {
        RadixMonolith a = node("a"), b = node("b"), c = node("c");
        String addr = "127.0.0.1:" + a.listenPort();
        // c maps b's key, and b maps a's key, to a's address; the test expects only b, whose
        // mapped key matches the node listening there, to link, while c ends with no peers.
        c.overrideConnString(key(b), addr);
        b.overrideConnString(key(a), addr);
        await(() -> b.peerCount() == 1);
        assertTrue(b.connections().contains(key(a)));
        await(() -> a.peerCount() == 1);
        assertEquals(0, c.peerCount());
    }

    @Test void multicastFindsOnlyAnnouncingNodes() throws Exception {
        RadixMonolith a = node("a", true), b = node("b"), c = node("c");
        // Multicast is turned on for b after it has started, so the setting must act on a running
        // node; c never turns it on.
        b.setMulticastEnabled(true);
        await(() -> a.peerCount() == 1 && b.peerCount() == 1);
        assertTrue(a.connections().contains(key(b)));
        assertTrue(b.connections().contains(key(a)));
        // A fixed 1.5 s wait gives c time to hear announcements, and it must still have no peers.
        Thread.sleep(1500);
        assertEquals(0, c.peerCount());
    }

    @Test void hostAddrsFollowInterfaces() {
        RadixMonolith m = new RadixMonolith();
        m.setInterfacesString("lo");
        assertTrue(m.hostAddrs().contains("\"127.0.0.1\""));
        // An unknown interface name yields an empty JSON array, while loopback yields its address
        // as a quoted string.
        m.setInterfacesString("no-such-interface");
        assertEquals("[]", m.hostAddrs());
    }
}
