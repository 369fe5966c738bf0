package pelnevel;

import go.Seq;

public abstract class Pelnevel {
    private Pelnevel() {}

    static {
        // Seq must be initialised before this package's native setup runs in _init.
        Seq.touch();
        _init();
    }

    private static native void _init();

    // Calling this forces the static initializer of this class to run.
    public static void touch() {}

    public static native void setGitCommit(String commit);

    public static native String getGitCommit();

    public static final boolean ObjectBoxSupport =
      false;
    
}
