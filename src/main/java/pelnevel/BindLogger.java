/*
 * Proxies a native object held under an integer refnum, with one native write call that takes a
 * byte array and returns a long or throws. Either constructor registers the refnum with Seq, and
 * loading the class first runs Pelnevel's initializer.
 */
package pelnevel;

import go.Seq;

// BindLogger represents a logging interface
public final class BindLogger implements Seq.Proxy {
    static { Pelnevel.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);       return refnum;
    }

    BindLogger(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public BindLogger() { this.refnum = __New();  Seq.trackGoRef(refnum, this); }
    private static native int __New();
    
    public native long write(byte[] bytes) throws Exception; 
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BindLogger)) {
            return false;
        }
        return true;
    }
    /**
     * Always 1, the hash of an empty array, which matches equals treating any two instances as
     * equal.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BindLogger").append("{");
        return b.append("}").toString();
    }
}
