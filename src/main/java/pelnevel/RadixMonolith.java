/*
 * Proxies a native object: twelve get/set pairs read and write configuration fields kept on the
 * native side, and the remaining native methods, such as start and stop, act on the same object.
 * Every call goes through the refnum taken at construction, and loading the class first runs
 * Pelnevel's initializer so Seq and the native library are set up. equals, hashCode and toString
 * read only the twelve fields, each through a fresh native getter call, so their answers follow
 * the native state at the moment they run.
 */
package pelnevel;

import go.Seq;

public final class RadixMonolith implements Seq.Proxy {
    static { Pelnevel.touch(); }

    /**
     * Reference number naming the native object; being final, a proxy never switches objects, and
     * Seq tracks it from either constructor.
     */
    private final int refnum;

    /**
     * Counts one more Seq reference to the native object before the refnum is handed out, then
     * returns that same refnum.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);       return refnum;
    }

    /**
     * Package-private: wraps a refnum that already names a native object instead of asking __New
     * for a new one.
     */
    RadixMonolith(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public RadixMonolith() { this.refnum = __New();  Seq.trackGoRef(refnum, this); }
    private static native int __New();
    /**
     * Each accessor is native and keeps no Java copy of its field, so reading a field twice costs
     * two native calls.
     */
    public final  native String  getStorageDirectory();
    public final  native void    setStorageDirectory(String v);
    public final  native String  getCacheDirectory();
    public final  native void    setCacheDirectory(String v);
    public final  native String  getStorageConnString();
    public final  native void    setStorageConnString(String v);
    public final  native String  getHomeServer();
    public final  native void    setHomeServer(String v);
    public final  native String  getIDServer();
    public final  native void    setIDServer(String v);
    public final  native boolean getTestNet();
    public final  native void    setTestNet(boolean v);
    public final  native String  getMinOffSrvProtocol();
    public final  native void    setMinOffSrvProtocol(String v);
    public final  native String  getCacheStoreEndpoint();
    public final  native void    setCacheStoreEndpoint(String v);
    public final  native long    getOffSrvLimit();
    public final  native void    setOffSrvLimit(long v);
    public final  native long    getKvNodeCount();
    public final  native void    setKvNodeCount(long v);
    public final  native boolean getForbitIDServer();
    public final  native void    setForbitIDServer(boolean v);
    public final  native boolean getForbitCacheStoreEndpoint();
    public final  native void    setForbitCacheStoreEndpoint(boolean v);
    /**
     * None of the methods from here on feed equals, hashCode or toString; only the twelve accessor
     * fields do.
     */
    public native String  baseURL();
    public native String  connections();
    public native String  hostAddrs();
    public native long    listenPort();
    public native void    overrideConnString(String peerPubKey, String addr);
    public native long    peerCount();
    public native boolean running();
    public native void    setInterfacesString(String interfaces);
    public native void    setListenPort(long port);
    public native void    setMulticastEnabled(boolean enabled);
    public native void    setStaticPeer(String peer);
    public native void    start();
    public native void    stop();
    
    /**
     * Equality compares the twelve accessor values in declaration order and returns false at the
     * first mismatch; the refnum is not compared, so proxies for different native objects with the
     * same settings are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RadixMonolith)) {
            return false;
        }
        RadixMonolith that = (RadixMonolith)o;
        
        String thisStorageDirectory = this.getStorageDirectory();
        String thatStorageDirectory = that.getStorageDirectory();
        // Two null strings count as equal, a null against a non-null as different, and non-null
        // strings use String.equals; the same pattern repeats for each string field.
        if (thisStorageDirectory == null) { 
            if (thatStorageDirectory != null)
                { return false; }
        } else if (!thisStorageDirectory.equals(thatStorageDirectory))
            { return false; }
        
        String thisCacheDirectory = this.getCacheDirectory();
        String thatCacheDirectory = that.getCacheDirectory();
        if (thisCacheDirectory == null) { 
            if (thatCacheDirectory != null)
                { return false; }
        } else if (!thisCacheDirectory.equals(thatCacheDirectory))
            { return false; }
        
        String thisStorageConnString = this.getStorageConnString();
        String thatStorageConnString = that.getStorageConnString();
        if (thisStorageConnString == null) { 
            if (thatStorageConnString != null)
                { return false; }
        } else if (!thisStorageConnString.equals(thatStorageConnString))
            { return false; }
        
        String thisHomeServer = this.getHomeServer();
        String thatHomeServer = that.getHomeServer();
        if (thisHomeServer == null) { 
            if (thatHomeServer != null)
                { return false; }
        } else if (!thisHomeServer.equals(thatHomeServer))
            { return false; }
        
        String thisIDServer = this.getIDServer();
        String thatIDServer = that.getIDServer();
        if (thisIDServer == null) { 
            if (thatIDServer != null)
                { return false; }
        } else if (!thisIDServer.equals(thatIDServer))
            { return false; }
        
        // Booleans and longs are primitives, so != compares values directly; a long of 10 against
        // 10 passes, 10 against 11 returns false.
        if (this.getTestNet() != that.getTestNet())
            { return false; }
        
        String thisMinOffSrvProtocol = this.getMinOffSrvProtocol();
        String thatMinOffSrvProtocol = that.getMinOffSrvProtocol();
        if (thisMinOffSrvProtocol == null) { 
            if (thatMinOffSrvProtocol != null)
                { return false; }
        } else if (!thisMinOffSrvProtocol.equals(thatMinOffSrvProtocol))
            { return false; }
        
        String thisCacheStoreEndpoint = this.getCacheStoreEndpoint();
        String thatCacheStoreEndpoint = that.getCacheStoreEndpoint();
        if (thisCacheStoreEndpoint == null) { 
            if (thatCacheStoreEndpoint != null)
                { return false; }
        } else if (!thisCacheStoreEndpoint.equals(thatCacheStoreEndpoint))
            { return false; }
        
        if (this.getOffSrvLimit() != that.getOffSrvLimit())
            { return false; }
        
        if (this.getKvNodeCount() != that.getKvNodeCount())
            { return false; }
        
        if (this.getForbitIDServer() != that.getForbitIDServer())
            { return false; }
        
        if (this.getForbitCacheStoreEndpoint() != that.getForbitCacheStoreEndpoint())
            { return false; }
        
        return true;
    }
    /**
     * Hashes the same twelve fields as equals, so equal proxies hash alike; booleans and longs are
     * boxed and null strings add 0. Because the values are read live, the hash changes when a
     * setter changes a field, so a proxy used as a hash key must not be reconfigured.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            this.getStorageDirectory(),
            this.getCacheDirectory(),
            this.getStorageConnString(),
            this.getHomeServer(),
            this.getIDServer(),
            this.getTestNet(),
            this.getMinOffSrvProtocol(),
            this.getCacheStoreEndpoint(),
            this.getOffSrvLimit(),
            this.getKvNodeCount(),
            this.getForbitIDServer(),
            this.getForbitCacheStoreEndpoint()
        });
    }
    /**
     * Writes each field as Name:value followed by a comma, the last included, with nulls printed
     * as null, e.g. RadixMonolith{StorageDirectory:null,...,ForbitCacheStoreEndpoint:false,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RadixMonolith").append("{");
        b.append("StorageDirectory:").append(this.getStorageDirectory()).append(",");
        b.append("CacheDirectory:").append(this.getCacheDirectory()).append(",");
        b.append("StorageConnString:").append(this.getStorageConnString()).append(",");
        b.append("HomeServer:").append(this.getHomeServer()).append(",");
        b.append("IDServer:").append(this.getIDServer()).append(",");
        b.append("TestNet:").append(this.getTestNet()).append(",");
        b.append("MinOffSrvProtocol:").append(this.getMinOffSrvProtocol()).append(",");
        b.append("CacheStoreEndpoint:").append(this.getCacheStoreEndpoint()).append(",");
        b.append("OffSrvLimit:").append(this.getOffSrvLimit()).append(",");
        b.append("KvNodeCount:").append(this.getKvNodeCount()).append(",");
        b.append("ForbitIDServer:").append(this.getForbitIDServer()).append(",");
        b.append("ForbitCacheStoreEndpoint:").append(this.getForbitCacheStoreEndpoint()).append(",");
        return b.append("}").toString();
    }
}
