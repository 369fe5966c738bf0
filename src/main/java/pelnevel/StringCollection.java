/*
 * Proxies a native string collection identified by a refnum; add, get and size pass straight to
 * native code, with get taking a long index to match size. The class initializer runs Pelnevel's
 * setup first.
 */
package pelnevel;

import go.Seq;

// StringCollection represents a simple collection of strings
public final class StringCollection implements Seq.Proxy {
    static { Pelnevel.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);       return refnum;
    }

    StringCollection(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public StringCollection() { this.refnum = __New();  Seq.trackGoRef(refnum, this); }
    private static native int __New();
    
    public native void add(String arg);
    public native String get(long index);
    public native long size();
    
    /**
     * Any two StringCollection instances compare equal and hash to 1, the hash of an empty array,
     * whatever they hold.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof StringCollection)) {
            return false;
        }
        return true;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
        });
    }
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("StringCollection").append("{");
        return b.append("}").toString();
    }
}
