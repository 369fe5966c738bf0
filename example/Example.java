// The library's example: two nodes linked by a static peer, build info, a StringCollection and a BindLogger.
// After `mvn -B verify`: java -Djava.library.path=target -cp target/classes example/Example.java
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import pelnevel.*;

/**
 * Two nodes start in one temporary directory. The second is pointed at the first's loopback listen
 * port, which is read only after start. It then waits in 50 ms steps, with no time limit, until it
 * reports a peer. The first node's base URL is fetched over HTTP, and the second node's
 * connections are printed. After that, main runs the git commit setter and getter, a
 * StringCollection and a BindLogger write without any node, then stops both nodes. Only the first
 * node has a home server set.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Path dir = Files.createTempDirectory("pelnevel");
        RadixMonolith first = new RadixMonolith(), second = new RadixMonolith();
        first.setStorageDirectory(dir.resolve("first").toString());
        first.setHomeServer("home.example");
        second.setStorageDirectory(dir.resolve("second").toString());
        first.start();
        second.start();
        second.setStaticPeer("127.0.0.1:" + first.listenPort());
        while (second.peerCount() < 1) Thread.sleep(50);
        System.out.println("baseURL: " + first.baseURL());
        System.out.println("GET: " + new String(new URL(first.baseURL()).openStream().readAllBytes()));
        System.out.println("connections: " + second.connections());

        Pelnevel.setGitCommit("0123abc");
        System.out.println("git commit: " + Pelnevel.getGitCommit());
        StringCollection names = new StringCollection();
        names.add("first");
        names.add("second");
        System.out.println("collection: " + names.get(0) + ", " + names.get(1) + " (" + names.size() + ")");
        new BindLogger().write("a line through BindLogger".getBytes());
        first.stop();
        second.stop();
    }
}
