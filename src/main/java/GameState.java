final class GameState {

    static void reset() {
    }
}
