/*
 * Models every figure on the field, acting as a fielder or as a batting-side figure depending on
 * whether its Board is batting. Each frame, update moves the figure toward a goal in x256 fixed
 * point. Fielders get goals from orders, catch the Projectile, count down a wind-up, and then
 * throw to a linked teammate or, when linked to the batter, arm a pitch that activate delivers.
 * Batting figures use slot and next with the shared Base objects from Display to run, turn back,
 * score or be put out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A figure on the field: one of the nine fielders, or the batter, a runner or a bench player of the batting side
public final class Target {

    // type codes of the fielders by position: P, C, 3B, SS, 2B, 1B, LF, CF, RF
    private static final int[] TYPES = { 3, 11, 14, 7, 13, 12, 8, 9, 10 };
    // the base each position covers
    private static final int[] BASES = { -1, 0, 3, 2, 2, 1, -1, -1, -1 };
    // sheet (u, ru, r, rd, d) for each 45 degree heading from the right, clockwise; 3..5 mirrored
    private static final int[] SHEETS = { 2, 3, 4, 3, 2, 1, 0, 1 };

    private Image image;
    private Board owner;
    private int index;
    int type;
    int x;
    int y;
    /**
     * Exact position x256; x and y are its integer part, so steps smaller than a pixel still add
     * up.
     */
    private int fx;
    private int fy;
    private int goalX;
    private int goalY;
    private int dir;
    private boolean mirror;
    private int animMs;
    private int offX;
    private int offY;
    boolean selected;
    /**
     * holding means the ball is in this fielder's hand; hasBall means he is the fielder assigned
     * to the ball, whether or not he has it yet.
     */
    boolean holding;
    private boolean hasBall;
    private Projectile ball;
    // fielder's order: 0 none, 1 run to a landing point, 2 chase the ball, 3 go to a spot, 4 cover the base
    private int order;
    /**
     * The band from moveTo, which picks the Projectile threshold that must pass before he runs to
     * the ball.
     */
    private int zone;
    /**
     * Throw target: a teammate, or the batter while a pitch is being set up.
     */
    private Target link;
    private boolean armed;
    /**
     * Wind-up countdown in ms: 300 after a catch, 250 before a throw, 600 before a pitch.
     */
    private int waitMs;
    private boolean flyTried;
    // batting side: last base reached safely (0 at bat), -1 on the bench; the base running to, -1 standing
    private int slot = -1;
    private int next = -1;
    private boolean done;
    private boolean scored;

    Target(Image image, Board owner) {
        this.image = image;
        this.owner = owner;
    }

    final Board getOwner() {
        return owner;
    }

    final void setImage(Image image) {
        this.image = image;
        setSlot(-1);
        next = -1;
    }

    // fielding position 0..8, -1 on the batting side
    private int position() {
        return owner.isBatting() ? -1 : index - 1;
    }

    final void setIndex(int index) {
        this.index = index;
        int p = position();
        if (p >= 0) {
            type = TYPES[p];
            place(Display.spots[p][0], Display.spots[p][1]);
        } else {
            // Reapplies the slot to refresh type; a bench figure keeps its place.
            setSlot(slot);
            if (slot == 0) {
                place(Display.spots[9][0], Display.spots[9][1]);
            } else if (slot > 0) {
                place(Display.getBase(slot).x, Display.getBase(slot).y);
            }
        }
    }

    final int getIndex() {
        return index;
    }

    private void setSlot(int s) {
        slot = s;
        // For example: bench 0, in the box 2, on first 4, on third 6.
        type = s < 0 ? 0 : (s == 0 ? 2 : 3 + s);
    }

    private void place(int px, int py) {
        x = goalX = px;
        y = goalY = py;
        fx = px << 8;
        fy = py << 8;
        dir = owner.isBatting() ? 0 : 4;
        mirror = false;
    }

    final int getX() {
        return x;
    }

    final int getY() {
        return y;
    }

    final boolean isPitcher() {
        return position() == 0;
    }

    final boolean isCatcher() {
        return position() == 1;
    }

    final boolean isBaseman() {
        return position() >= 2 && position() <= 5;
    }

    final boolean isOutfielder() {
        return position() >= 6;
    }

    final boolean isShortstop() {
        return position() == 3;
    }

    final boolean isSecondBaseman() {
        return position() == 4;
    }

    final boolean isAtBat() {
        return owner.isBatting() && slot == 0 && next < 0;
    }

    final boolean coversBase() {
        return getBaseIndex() >= 0;
    }

    final int getBaseIndex() {
        return owner.isBatting() ? -1 : BASES[index - 1];
    }

    final int getSlotIndex() {
        return slot;
    }

    final boolean isPlayable() {
        return !owner.isBatting() || !done && (slot > 0 || next >= 0);
    }

    final boolean isHeld() {
        return owner.isBatting() ? slot < 0 : armed;
    }

    final boolean isDone() {
        return done;
    }

    final boolean isScored() {
        return scored;
    }

    final boolean isActive() {
        return owner.isBatting() ? next >= 0 : x != goalX || y != goalY;
    }

    final boolean isBusy() {
        return isActive() || link != null;
    }

    final boolean hasBall() {
        return hasBall;
    }

    final boolean isReady() {
        return holding && waitMs <= 0 && link == null && !isActive();
    }

    final int getZone() {
        return zone;
    }

    final void resetSlot() {
        selected = holding = hasBall = flyTried = done = scored = false;
        zone = waitMs = 0;
    }

    final void refresh() {
        order = 0;
        next = -1;
        link = null;
        armed = false;
    }

    // Fielder: resume his own spot when idle; the pitcher with a pitch ready delivers it and the batter hits
    final void activate() {
        if (owner.isBatting()) {
            return;
        }
        // A fielder holding the ball does nothing until armed. Then the ball is locked to the
        // batter, freed and launched as the hit, and the batter runs.
        if (holding) {
            if (armed) {
                Target batter = link;
                ball.setLocked(true, batter);
                ball.setLocked(false, null);
                ball.launchHit();
                holding = hasBall = armed = false;
                link = null;
                batter.runFromPlate();
            }
        } else if (order == 0) {
            goalX = Display.spots[index - 1][0];
            goalY = Display.spots[index - 1][1];
        }
    }

    final void deactivate() {
        if (!owner.isBatting() && !holding && order == 0) {
            goalX = x;
            goalY = y;
        }
    }

    // The batter runs for first; the runners he forces run on
    private void runFromPlate() {
        // Finds the first empty base, and the runners on every base before it are forced. With
        // runners on 1 and 2, b stops at 3 and they move to 3 and 2; with runners on 1 and 3, only
        // the runner on first moves.
        int b = 1;
        while (b < 4 && Display.getBase(b).getRunner() != null) {
            b++;
        }
        // Moves runners from the highest base down; a runner on third goes to base 0, which is
        // home.
        for (b--; b >= 1; b--) {
            Target runner = Display.getBase(b).getRunner();
            runner.leave();
            Display.getBase(b + 1 > 3 ? 0 : b + 1).setIncoming(runner);
            Display.getBase(b).setRunner(null);
        }
        leave();
        Display.getBase(1).setIncoming(this);
        Display.getBase(0).setRunner(null);
    }

    final void moveTo(int px, int py, Projectile p, int k) {
        // Order 1 also claims the ball as its pending target, and zone picks when he leaves for it
        // (see update).
        order = 1;
        zone = k;
        goalX = px;
        goalY = py;
        ball = p;
        hasBall = true;
        p.setPendingTarget(this);
    }

    final void goTo(int px, int py) {
        order = 3;
        goalX = px;
        goalY = py;
    }

    final void stick(Projectile p) {
        order = 2;
        ball = p;
        hasBall = true;
        p.setPendingTarget(this);
    }

    // Fielder: cover his base (or go back to his spot); bench player: come to bat when the plate is free
    final void release() {
        if (owner.isBatting()) {
            // A bench figure steps into the box only while base 0 has no runner.
            if (slot < 0 && Display.getBase(0).getRunner() == null) {
                setSlot(0);
            }
            return;
        }
        order = 4;
        int b = getBaseIndex();
        goalX = b >= 0 ? Display.getBase(b).x : Display.spots[index - 1][0];
        goalY = b >= 0 ? Display.getBase(b).y : Display.spots[index - 1][1];
    }

    final void cancel() {
        selected = false;
    }

    // Stop chasing the ball
    final void clear() {
        order = zone = 0;
        hasBall = false;
        goalX = x;
        goalY = y;
    }

    final void acceptProjectile(Projectile p) {
        ball = p;
        order = zone = 0;
        goalX = x;
        goalY = y;
        p.setLocked(true, this);
        holding = hasBall = true;
        waitMs = 300;
    }

    // With a teammate: throw to him after a wind-up; with the batter: make the pitch ready
    final void link(Target t) {
        if (t == this) {
            t = null;
        }
        // a pitch under way is not turned into a throw
        if (t != link && (link == null || link.owner == owner)) {
            link = t;
            armed = false;
            waitMs = t != null && t.owner != owner ? 600 : 250;
        }
    }

    final void leave() {
        next = slot + 1 > 3 ? 0 : slot + 1;
        goalX = Display.getBase(next).x;
        goalY = Display.getBase(next).y;
    }

    // Runner turns back to the base he left
    final void hold() {
        // Only a runner on a base can turn back. He drops his claim on the base ahead and becomes
        // the incoming runner of his own base, so that base is not empty while he returns.
        if (slot > 0) {
            if (Display.getBase(next).incoming == this) {
                Display.getBase(next).incoming = null;
            }
            next = slot;
            goalX = Display.getBase(slot).x;
            goalY = Display.getBase(slot).y;
            Display.getBase(slot).setIncoming(this);
        }
    }

    // After a caught fly ball: back on the base he left
    final void finish() {
        next = -1;
        place(Display.getBase(slot).x, Display.getBase(slot).y);
        Display.getBase(slot).setRunner(this);
        done = true;
    }

    // Runner is out
    final void dismiss() {
        if (next >= 0 && Display.getBase(next).incoming == this) {
            Display.getBase(next).incoming = null;
        }
        next = -1;
        setSlot(-1);
        done = true;
    }

    final void scorePoint() {
        scored = false;
        done = true;
        setSlot(-1);
    }

    final void play() {
        animMs = 0;
    }

    final void update(Projectile p, int delta, boolean slow) {
        ball = p;
        // Speed in x256 units per frame: 5 for runners or 9 for fielders, times step, per 1000/32
        // ms. With step 70 and 20 ms, a fielder moves 403 units, about 1.6 px, and a runner 224.
        int move = (owner.isBatting() ? 5 : 9) * Display.step * delta * 32 / 1000;
        if (slow) {
            move >>= 2;
        }
        if (owner.isBatting()) {
            // On arrival a runner frees his incoming claim. At base 0 he has scored; otherwise he
            // becomes that base's runner.
            if (next >= 0 && walk(move, delta)) {
                Base b = Display.getBase(next);
                if (b.incoming == this) {
                    b.incoming = null;
                }
                if (next == 0) {
                    scored = true;
                } else {
                    b.runner = this;
                    setSlot(next);
                }
                next = -1;
            }
            return;
        }
        // If the ball is locked to someone else, this fielder is no longer assigned, and a run or
        // chase order is cancelled where he stands. goTo and cover orders stay in force.
        if (hasBall && p.isLocked() && p.getLockedTarget() != this) {
            hasBall = false;
            if (order == 1 || order == 2) {
                order = zone = 0;
                goalX = x;
                goalY = y;
            }
        }
        if (hasBall && !p.isLocked()) {
            // A resting ball turns any assigned fielder not on order 1 into a chaser.
            if (order != 1 && p.isResting()) {
                order = 2;
            }
            // An order-1 fielder waits at his landing point until his zone's threshold passes
            // (zone 1 the first, zone 2 the second, otherwise the ball resting). Then, like a
            // chaser, he follows the ball's origin point every frame.
            if (order == 2 || order == 1 && (zone == 1 ? p.passedFirstThreshold()
                    : zone == 2 ? p.passedSecondThreshold() : p.isResting())) {
                goalX = p.getOriginX();
                goalY = p.getOriginY();
            }
        }
        walk(move, delta);
        // A catch needs an assigned or ordered fielder, and a free ball aimed at nobody or at him.
        // The ball must also be within catchRadius of its origin point, with lift below
        // pitchSpriteSizes[0][1].
        if ((hasBall || order != 0) && !p.isLocked() && (!p.hasTarget() || p.getTarget() == this) && ImageLoader.distance(x, y, p.getOriginX(), p.getOriginY()) <= BaseballView.catchRadius
                && p.getLift() < BaseballView.pitchSpriteSizes[0][1]) {
            // A ball that is not arcing, or one with a target, is taken at once. An untargeted
            // arcing ball gives the assigned fielder one catch try, marked by selected, unless
            // isPowerMax.
            if (!p.isArcing() || p.hasTarget()) {
                acceptProjectile(p);
                selected = false;
            } else if (hasBall && !flyTried && !p.isPowerMax()) {
                selected = flyTried = true;
            }
        }
        if (holding) {
            // After the wind-up, a link to the batter arms the pitch for activate, and a link to a
            // teammate throws and hands hasBall to him.
            if (waitMs > 0) {
                waitMs -= delta;
            } else if (link != null && link.owner != owner) {
                armed = true;
            } else if (link != null) {
                p.setLocked(false, null);
                p.throwTo(link);
                link.hasBall = true;
                holding = hasBall = false;
                link = null;
            }
        }
        int b = getBaseIndex();
        if (b >= 0) {
            Base base = Display.getBase(b);
            boolean on = ImageLoader.distance(x, y, base.x, base.y) <= BaseballView.catchRadius;
            // He claims a free base while on it covering or holding the ball, and clears only his
            // own claim when he steps off.
            if (on && (order == 4 || holding) && base.guard == null) {
                base.guard = this;
            } else if (!on && base.guard == this) {
                base.guard = null;
            }
        }
    }

    // Steps towards the goal; true once there
    private boolean walk(int move, int delta) {
        int dx = (goalX << 8) - fx;
        int dy = (goalY << 8) - fy;
        int dist = ImageLoader.distance(0, 0, dx, dy);
        if (dist <= move) {
            fx = goalX << 8;
            fy = goalY << 8;
        } else {
            fx += (int) ((long) dx * move / dist);
            fy += (int) ((long) dy * move / dist);
            // Rounds the heading to the nearest 45 degrees: 100 gives 122 / 45 = 2, down, sheet 4;
            // 180 gives 4, sheet 2 mirrored for left.
            int a = (ImageLoader.atan2(dy, dx) + 22) / 45 % 8;
            dir = SHEETS[a];
            mirror = a >= 3 && a <= 5;
            animMs += delta;
        }
        x = fx >> 8;
        y = fy >> 8;
        return dist <= move;
    }

    final boolean contains(int px, int py) {
        // Bench figures never match. The point is shifted by the last draw offset and tested
        // against the sprite's half sizes plus 2.
        return (!owner.isBatting() || slot >= 0)
                && Math.abs(px + offX - x) <= BaseballView.pitchSpriteSizes[dir][2] + 2
                && Math.abs(py + offY - y) <= BaseballView.pitchSpriteSizes[dir][3] + 2;
    }

    final void draw(Graphics g, int ox, int oy) {
        offX = ox;
        offY = oy;
        if (owner.isBatting() && slot < 0) {
            return;
        }
        Sprite s = BaseballView.pitchSprites[dir];
        s.setTransform(mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        // Each player id has three frames; a moving figure cycles them every 150 ms, so an animMs
        // of 400 shows frame 2.
        s.setFrame(owner.getPlayerId() * 3 + (isActive() ? animMs / 150 % 3 : 0));
        s.setPosition(x - BaseballView.pitchSpriteSizes[dir][2] - ox, y - BaseballView.pitchSpriteSizes[dir][3] - oy);
        s.paint(g);
        // The index circle shows only while the board is not locked and the figure can be played.
        if (!owner.isLocked() && isPlayable()) {
            int cx = x - ox - BaseballView.circleHalfWidth;
            int cy = y - oy - BaseballView.pitchSpriteSizes[dir][3] - 2 * BaseballView.circleHalfWidth;
            g.drawImage(BaseballView.circleImage, cx, cy, 0);
            BaseballView.drawDigits(g, String.valueOf(index), cx + BaseballView.circleDigitOffsetX,
                    cy + BaseballView.circleDigitOffsetY, 1);
        }
    }
}
