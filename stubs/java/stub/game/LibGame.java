// Test hook of the stand-in for the game's native library libgame (stubs/c/game.c): what it has printed.
package stub.game;

/**
 * Reads back the lines that the stand-in libgame has printed, so a test can check which native
 * recall methods were reached and with which arguments.
 */
public class LibGame {
    static {
        System.loadLibrary("game");
    }

    /** Returns the lines printed since the last call ("" when none), and forgets them. */
    public static native String taken();
}
