// One of the four bases (0 home, 1 first, 2 second, 3 third)
public final class Base {

    int x;
    int y;
    // the batting side's figure standing on the base
    Target runner;
    // the runner on his way to the base
    Target incoming;
    // the fielder standing on the base
    Target guard;

    final void setRunner(Target t) {
        runner = t;
    }

    final Target getRunner() {
        return runner;
    }

    final void setIncoming(Target t) {
        incoming = t;
    }

    /**
     * A base counts as taken while a runner stands on it or one is on his way to it.
     */
    final boolean isEmpty() {
        return runner == null && incoming == null;
    }

    // the ball is at this base
    final boolean holdsBall() {
        return guard != null && guard.holding;
    }

    /**
     * A runner stands here and has stopped running (his isActive is false).
     */
    final boolean isReady() {
        return runner != null && !runner.isActive();
    }

    final boolean hasRunner() {
        return runner != null;
    }

    final boolean hasIncoming() {
        return incoming != null;
    }

    // the runner on his way here may not go back: he left home, or the base behind him is taken
    final boolean isForced() {
        // getSlotIndex is the base he left. Slot 0, the batter, is always forced.
        return incoming != null && (incoming.getSlotIndex() == 0 || !Display.getBase(incoming.getSlotIndex()).isEmpty());
    }

    final void setGuard(Target t) {
        guard = t;
    }

    final Target getIncoming() {
        return incoming;
    }

    final Target getGuard() {
        return guard;
    }

    final boolean hasGuard() {
        return guard != null;
    }

    final void clearGuard() {
        guard = null;
    }

    final void clearIncoming() {
        incoming = null;
    }
}
