/**
 * Holds the music on/off choice in one static flag.
 */
final class Settings {

    static boolean musicOn;
}
