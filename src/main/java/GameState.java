/**
 * Holds no state of its own; reset is an empty hook.
 */
final class GameState {

    // Called once while the sprites load (BaseballView.loadAllSprites); the match state lives in
    // GameScreen2, Board and Avatar, which set themselves up, so there is nothing more to reset here.
    static void reset() {
    }
}
