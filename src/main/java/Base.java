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

    final void setTarget(Target t) {
        runner = t;
    }

    final Target getTarget() {
        return runner;
    }

    final void receive(Target t) {
        incoming = t;
    }

    final boolean isEmpty() {
        return runner == null && incoming == null;
    }

    // the ball is at this base
    final boolean isReached() {
        return guard != null && guard.holding;
    }

    final boolean isReady() {
        return runner != null && !runner.isActive();
    }

    final boolean isHighlighted() {
        return runner != null;
    }

    final boolean isCovered() {
        return incoming != null;
    }

    // the runner on his way here may not go back: he left home, or the base behind him is taken
    final boolean isForced() {
        return incoming != null && (incoming.getSlotIndex() == 0 || !Display.getPlayer(incoming.getSlotIndex()).isEmpty());
    }

    final void setPending(Target t) {
        guard = t;
    }

    final Target getPending() {
        return incoming;
    }

    final Target getHolder() {
        return guard;
    }

    final boolean isFrozen() {
        return guard != null;
    }

    final void releaseHolder() {
        guard = null;
    }

    final void clearReached() {
        incoming = null;
    }
}
