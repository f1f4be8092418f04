package unnamed;

public abstract class Constants {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        // Touches Logger2 so that its static state gets initialized
        Object debugEnabled = Logger2.DEBUG_ENABLED;
    }
}
