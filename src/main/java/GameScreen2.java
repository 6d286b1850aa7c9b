/*
 * Runs one baseball match screen as a state machine. update advances the current state once per
 * frame and always ends with a repaint, paint draws whatever that state shows, and the key and
 * pointer handlers change the same fields in between. The int mode picks the play view: 0 while
 * boardA fields and aims a swinging line of rings over a 3x3 grid, 1 while boardA bats and times a
 * press and release against a pitched ball, and 2 for the scrolling field where both boards chase
 * the ball and run bases. A result from mode 0 or 1 goes either to startFieldPlay or to
 * showMessage, whose state 11 bar hands off to advanceTurn for the next pitch, the side change,
 * the inning count and finally the state 13 winner screen. Static flags such as walk, homeRun and
 * hintShown outlive a single instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen2 implements GameScreen {
    /**
     * Static so the static backToMainMenu can reach it; it is set in the constructor, and every
     * update call ends by repainting it.
     */
    private static Canvas canvas;
    /**
     * Screen state read by update, paint and the input handlers: 0 builds the match on the first
     * update, 1 is live play, 8 instructions, 9 pause menu, 11 message bar, 12 reload for a new
     * half inning, 13 final result, 14 and 15 the swing and catch interludes, 16 quit
     * confirmation.
     */
    private int state;
    /**
     * State to return to when menu option 0 (resume) is chosen; pushState records it before
     * opening the menu.
     */
    private int nextState;

    /**
     * Half width and half height of the window around a grid cell centre that upgrades a hit on a
     * cell marked 1 or 3; set in state 0 to a sixth of pitchCellHeight on hard and a quarter
     * otherwise.
     */
    private static int toleranceX;
    private static int toleranceY;


    /**
     * Reused for the instructions text so no new buffer is built on each visit to the menu.
     */
    private StringBuffer messageBuffer = new StringBuffer();
    /**
     * Top-left corner of the instructions text, taken from the panel position plus one
     * backCellWidth of padding.
     */
    private int hintX;
    private int hintY;


    /**
     * X of the mirrored glove sprite in drawBackground; computeOffset sets it to Display.width
     * minus gloveWidth so that copy sits flush with the right edge.
     */
    private int scrollX;

    /**
     * Position of the falling bat image in states 14 and 15; batY grows by speed on each update of
     * those states.
     */
    private int batX;
    private int batY;

    /**
     * Fixed point the falling bat must meet: a swing counts in state 14, and a catch is judged in
     * state 15, when batY comes close to ballY.
     */
    private int ballX;
    private int ballY;
    /**
     * Placement of batSprite in the interludes; state 14 paints it at x 0 and state 15 at figureX.
     */
    private int figureY;
    private int figureX;
    /**
     * Current batSprite frame in the interludes; frameTicks collects milliseconds until the next
     * frame step.
     */
    private int frameIndex;
    private int frameTicks;
    /**
     * Pixels the bat falls per update; range is the state 14 window, in pixels below ballY, in
     * which a finished swing counts as a home run.
     */
    private int speed;
    private int range;

    /**
     * True once input has started the interlude; in state 14 it also gates the fall itself.
     */
    private boolean moving = false;
    /**
     * Set by settleAtTarget when the bat was close enough above ballY at the first press in state
     * 15, which turns the interlude into a catch.
     */
    private boolean nearHit = false;
    /**
     * True while the state 14 swing frames are still advancing; cleared when frame 3 is reached.
     */
    private boolean swinging = false;
    /**
     * Index of the winning board for drawRows (0 boardA, 1 boardB); winnerId is that board's
     * player id, used as logo frame and team name index.
     */
    private int winnerSide = 0;
    private int winnerId = 0;
    private String winnerName;

    // touch gestures
    private int touchStartY;
    /**
     * With the unnumbered touchStartY above, drives the mode 1 power choice by touch: a vertical
     * drag of more than ballHalfHeight from the press point sets dragging, and a release while
     * dragging makes the swing a power shot.
     */
    private boolean dragging = false;

    /**
     * Direction of the mode 0 aim line in degrees, fed to ImageLoader.cos and sin; it starts at
     * 270 and moves by swingStep on each update while rings are active.
     */
    private int swingAngle = 0;
    /**
     * Base index of the focused fielder in human fielding, used only to look up that base's guard.
     */
    private int targetSlot = 0;

    /**
     * Text drawn at the top-left corner in state 3.
     */
    private StringBuffer infoText = new StringBuffer();
    /**
     * Used by the state 5 key and pointer handling; keys R, T and Z or 3 set aimIndex only while
     * it is -1.
     */
    private int aimTimer;
    private int aimIndex;


    /**
     * One entry per hint index 0 to 5: 0 means not shown yet, and setHintFrame sets it to 9 once
     * shown. Being static, a hint shown in one match stays marked for later instances.
     */
    static byte[] hintShown = new byte[6];


    /**
     * True while a hint panel is up; the next press is swallowed by consumePause to close the
     * hint, and update logic in mode 2 and both interludes stands still meanwhile.
     */
    private boolean paused = false;
    private String hintText;


    /**
     * Step of mode 2 field play: 0 start, 1 wait for a fielder to lock the ball, 2 react to the
     * batted ball, 3 send fielders, 4 runners and throws, 6 wait for the batting side to stop.
     */
    private int subPhase = 0;

    /**
     * Play view: 0 boardA fields and aims rings, 1 boardA bats, 2 field play. update, paint and
     * the handlers all branch on it.
     */
    private int mode = 0;
    /**
     * Outcome of the last mode 0 pitch. 1 puts the ball in play through the deflect in
     * updateTimers; 0 and 4 become a strike once the ball stops if the swing animation ran; 2 and
     * 3 otherwise end as a ball. It is static and is not cleared between pitches.
     */
    private static int shotResult = 0;


    /**
     * Mode 0 pitch step: 0 while aiming, 1 once the release commits the aim and the pitcher
     * animation runs, 2 after the outcome has been decided.
     */
    private int stage = 0;
    /**
     * Index into batterImages or batterAltImages drawn by drawTopPanel; tickAccum collects
     * milliseconds and steps it once per 75.
     */
    private int pitcherFrame = 0;
    private int tickAccum = 0;

    /**
     * Index into pitcherImages or pitcherAltImages drawn by drawBottomPanel; animAccum collects
     * milliseconds for its steps.
     */
    private int animFrame = 0;
    private int animAccum = 0;
    /**
     * Swing animation stage: 0 idle loop, 2 winding up while the mode 1 input is held, 1 swinging,
     * 3 mode 1 swing finished.
     */
    private int animState = 0;

    /**
     * Point the mode 1 pitch aims at, offset from corners[5] when the pitcher frame reaches 4.
     */
    private int targetX;
    private int targetY;


    /**
     * The two sides. Exactly one bats at a time, and toggleSide flips both together;
     * getActivePlayer returns the batting one and getInactivePlayer the fielding one.
     */
    private Board boardA;
    private Board boardB;
    private Target focusTarget;

    /**
     * The single ball shared by every view; each mode drives it with its own update call.
     */
    private Projectile ball = new Projectile();

    /**
     * Milliseconds spent in mode 2 before field logic starts; the logic waits until it passes 500.
     */
    private int introTimer;


    /**
     * Current position in frameOrder and its last valid index for the mode 0 idle loop; seqIndex
     * wraps to 0 after seqLast.
     */
    private int seqIndex;
    private int seqLast;

    /**
     * Pixel spacing of rings along the aim line; swingStep is the degrees added per update and
     * becomes 0 once fire stops the swing; ringTime is the running distance while rings are
     * placed.
     */
    private int ringStep;
    private int swingStep;
    private int ringTime;

    /**
     * ringTotal rows of screen x and y, one per ring; only the first ringShown rows are filled and
     * drawn.
     */
    private int[][] ringPositions;

    /**
     * Frame sequence of the mode 0 idle loop; resetState points it back at defaultFrameOrder.
     */
    private int[] frameOrder;

    private int[] defaultFrameOrder = new int[]{0, 1, 2, 2, 1};

    /**
     * 3x3 cell kinds from Avatar.randomGrid, indexed [column][row]. Kind 4 is not drawn; kinds 0
     * to 3 decide the outcome when the last ring lands in that cell.
     */
    private byte[][] grid;

    /**
     * Milliseconds since the last ring was added after the swing stopped; it resets each time
     * Avatar.ringInterval is reached.
     */
    private int ringTimer;

    private boolean gridVisible = true;

    private boolean ringsActive = true;

    /**
     * Six reference points inside the strike zone rectangle whose origin is firstPitchX,
     * firstPitchY and whose size is ballHalfWidth by ballHalfHeight; the mode 1 pitch targets are
     * offset from corners[5].
     */
    private int[][] corners = new int[6][2];

    /**
     * Number of rings on screen, starting at 8 and growing after the stop up to ringTotal - 1;
     * ringTotal is the length of ringPositions.
     */
    private int ringShown;
    private int ringTotal;

    /**
     * Mode 1 idle loop frames, stepped every 125 ms and wrapping after index 3.
     */
    private int[] pitchFrames = new int[]{0, 1, 2, 1};

    /**
     * delayTimer is the random 100 to 500 ms wait between the mode 1 press and the pitch.
     * messageKind records which showMessage call opened state 11 so advanceTurn knows what
     * follows: 0 next pitch, 1 field play, 2 new at-bat.
     */
    private int delayTimer;
    private int cellSize;
    private int messageKind;

    /**
     * Set once the mode 0 swing has deflected the ball, so deflect runs only once and leaving the
     * screen counts as a hit going into play rather than as a ball.
     */
    private boolean ended;
    private Target hoverTarget;
    /**
     * True when the batter chose the power swing; a good-timed power hit opens the state 14
     * interlude instead of a normal hit.
     */
    private boolean powerShot = false;
    /**
     * Built by updateLabelsNow as fielding board balls, a space, then batting board strikes, for
     * example "2 1".
     */
    private StringBuffer statusBuffer = new StringBuffer();
    private String statusText = "0 0";
    /**
     * In state 11, true shows the full inning table instead of a single text line.
     */
    private boolean showInfo = false;
    /**
     * Set to 1 when the catch interlude starts, so a boardA fly catch opens it only once per field
     * play; startFieldPlay clears it.
     */
    private int finished = 0;
    /**
     * panelWidth is the full countdown bar width; timerBarWidth shrinks in proportion to timerMs,
     * which counts down from 1500.
     */
    private int panelWidth;
    private int timerBarWidth;
    private int timerMs;


    /**
     * timerRunning is true while the mode 2 countdown runs; timerEnabled, when false, keeps it
     * from ever starting.
     */
    private boolean timerRunning = false;
    private boolean timerEnabled = true;

    /**
     * Set by showTurnMessage when the fielding board's balls reach a multiple of 4; field play
     * then runs as a walk, and a later advanceTurn clears it once tookHit is set.
     */
    private static boolean walk = false;
    /**
     * homeRun is set by a max-power hit and cleared by showMessage; slowMotion is passed to
     * ball.update and both board ticks; tookHit marks that the last field play ended normally in
     * subPhase 6; swingActivated marks that the human fielder has sent a player after the ball.
     */
    private static boolean homeRun = false;
    private static boolean slowMotion;
    private static boolean tookHit = false;
    private static boolean swingActivated;

    /**
     * Distances from an outfielder thrower to the five near fielders, and the indices sortByKey
     * orders by them.
     */
    private int[] dists = new int[5];
    private int[] order = new int[5];
    /**
     * Field-choice costs over the ball's three arc points: nearA to nearC from outfield candidate
     * B, nearAA to nearCC from infield candidate A, and dA to dC from the base before A's base.
     */
    private int nearA;
    private int nearB;
    private int nearC;
    private int nearAA;
    private int nearBB;
    private int nearCC;
    private int dA;
    private int dB;
    private int dC;
    /**
     * sumA to sumC are base-to-point plus infielder-to-point; thirdA to thirdC are
     * outfielder-to-point plus two thirds of base-to-point. The smaller family decides who chases
     * the ball.
     */
    private int sumA;
    private int sumB;
    private int sumC;
    private int thirdA;
    private int thirdB;
    private int thirdC;
    /**
     * True when the ball's first arc point lies in the left half of the screen; it picks which
     * middle infielder stays back or covers.
     */
    private boolean preferLeft;

    private Target pickedTarget;
    private Target candidateA;
    private Target candidateB;
    /**
     * Distances from the ball's origin to all nine fielders, and the index order sortByKey sorts
     * by them, used to drop the farther fielders from their slots.
     */
    private int[] ballDist = new int[9];
    private int[] ballOrder = new int[9];

    /**
     * panelX is the left edge of the base-runner panel, placed one sixth of its width from the
     * right edge; panelPad is that same sixth, used as the screen margin around the scoreboard
     * pieces.
     */
    private int panelX;
    private int panelPad;


    private int iconX;

    /**
     * Name rows of the scoreboard: nameTop centres two name sprites vertically, nameX1 and nameX2
     * centre one score digit in the space right of the logo and name, and nameDy centres a digit
     * inside a name row.
     */
    private int nameTop;
    private int nameX1;
    private int nameX2;
    private int nameDy;
    private int nameWidth;
    /**
     * roundDx and roundDy centre the inning digits in the left third of the win panel.
     */
    private int roundDx;
    private int roundDy;

    /**
     * labelX centres the two batting-side markers over the inning digits; scoreX and scoreDy place
     * the balls and strikes text in the right two thirds; scoreDx centres the out markers.
     */
    private int labelX;
    private int scoreX;
    private int scoreDy;
    private int scoreDx;
    /**
     * Current inning, starting at 1; turnCount counts half innings, and each even count starts a
     * new inning.
     */
    private int roundCount = 1;
    private int turnCount;
    private String scoreTextA;
    private String scoreTextB;
    /**
     * Inning number as drawn, kept equal to Integer.toString(roundCount).
     */
    private String labelText = "1";
    /**
     * menuHeight vertically centres digits in the top half of the win panel; menuPad is the y of
     * the out markers in its bottom half; panelMargin is the top y of the win panel.
     */
    private int menuHeight;
    private int menuPad;
    private int panelMargin;

    /**
     * Inning table layout from prepareLayout: header band height and the icon and text offsets
     * inside it, plus digit offsets for one and two digit run counts.
     */
    private int headerHeight;
    private int headerIconDy;
    private int headerTextDy;
    private int cellTextDy;
    private int oneDigitDx;
    private int twoDigitDx;
    /**
     * rowSpacing is a quarter of a digit height used as padding; rowY is scratch for drawRows;
     * rowsHeight is the height of one board's row of boxes; rowsX centres all the inning columns.
     */
    private int rowSpacing;
    private int rowY;
    private int rowsHeight;
    private int rowsX;

    /**
     * Per-inning label x offsets and texts "1" to "15", so up to 15 innings can be labelled.
     */
    private int[] numberX = new int[15];
    private String[] numberLabels = new String[15];
    /**
     * Upper-case team names for the two table headers, with the x at which each header group is
     * centred.
     */
    private String label1;
    private String label2;
    private int headerX1;
    private int headerX2;


    /**
     * Camera offset of the mode 2 field. Pan stays within panMinX to panMaxX horizontally and
     * panMinY to 0 vertically; panDx and panDy are the step applied this frame.
     */
    private int panX;
    private int panY;
    private int panMaxX;
    private int panMinX;
    private int panMinY;
    private int panDx;
    private int panDy;
    /**
     * Dead zone in view coordinates: while the ball stays strictly inside it the camera stands
     * still, and once the ball leaves it the camera follows by the overshoot. deadW and deadH are
     * its size.
     */
    private int deadLeft;
    private int deadTop;
    private int deadRight;
    private int deadBottom;
    private int deadW;
    private int deadH;

    /**
     * Side 0 starts boardA batting in mode 1 and any other value starts it fielding in mode 0.
     * Match music is restarted with -1 as loop count, and state 0 defers all building to the first
     * update.
     */
    GameScreen2(Canvas canvasArg, int sideArg) {
        mode = sideArg == 0 ? 1 : 0;
        Sound.stop();
        Sound.setMusic(Settings.musicOn);
        Sound.play(App.matchMusic, -1);
        canvas = canvasArg;
        state = 0;
    }


    public final void update(int delta) {

        // Each case handles one screen state, and after the switch the canvas is always repainted,
        // even when nothing changed.
        switch (state) {
            case 0: {

                // boardA bats first exactly when mode is 1, and boardB gets the opposite role, so
                // one side bats and one fields from the start.
                boolean battingFirst = (mode == 1);
                Display.reset();

                boardA = new Board(Avatar.teamA, battingFirst, false, battingFirst);
                boardB = new Board(Avatar.teamB, !battingFirst, true, !battingFirst);
                Avatar.clearRuns();

                // Loads the assets for whichever view is opening; mode 2 cannot occur here because
                // the constructor only sets 0 or 1.
                if (mode == 0) {
                    BaseballView.initFirstField(boardA.getPlayerId(), boardB.getPlayerId());
                } else if (mode == 1) {
                    BaseballView.initSecondField(boardA.getPlayerId(), boardB.getPlayerId());
                } else if (mode == 2) {
                    BaseballView.loadPitchSprites();
                }

                ImageLoader.init();
                ball.reset();

                // Same reset as resetState, done inline, so the idle animation starts from frame 0
                // of defaultFrameOrder.
                frameOrder = defaultFrameOrder;
                seqLast = frameOrder.length - 1;
                animState = 0;
                animFrame = 0;
                seqIndex = 0;
                // initLevel does nothing outside mode 0; in mode 0 the block below then draws a
                // fresh grid and sets the ring values again.
                initLevel();

                if (mode == 0) {
                    loadBoard();
                    swingAngle = 270;
                    swingStep = Avatar.swingStart;
                    ringShown = 8;
                    // Eight rings span from ballCenterY up to secondPitchY, and ringTotal is how
                    // many such steps reach pitchPanelY plus 5 spares. For example ballCenterY
                    // 200, secondPitchY 120 and pitchPanelY 60 give ringStep 10 and ringTotal 14 +
                    // 5 = 19. ballCenterY must be at least 8 pixels below secondPitchY, or
                    // ringStep is 0 and the next division fails.
                    ringStep = (BaseballView.ballCenterY - BaseballView.secondPitchY) / ringShown;
                    ringTotal = (BaseballView.ballCenterY - BaseballView.pitchPanelY) / ringStep + 5;
                    ringPositions = new int[ringTotal][2];

                    ringsActive = true;
                    gridVisible = true;
                    ringTimer = 0;
                }

                // Reference points inside the strike zone: top-left, top-right, bottom-left, right
                // edge middle, centre, and bottom edge middle.
                corners[0][0] = BaseballView.firstPitchX;
                corners[0][1] = BaseballView.firstPitchY;
                corners[1][0] = BaseballView.firstPitchX + BaseballView.ballHalfWidth;
                corners[1][1] = BaseballView.firstPitchY;
                corners[2][0] = BaseballView.firstPitchX;
                corners[2][1] = BaseballView.firstPitchY + BaseballView.ballHalfHeight;
                corners[3][0] = BaseballView.firstPitchX + BaseballView.ballHalfWidth;
                corners[3][1] = BaseballView.firstPitchY + BaseballView.ballHalfHeight / 2;
                corners[4][0] = BaseballView.firstPitchX + BaseballView.ballHalfWidth / 2;
                corners[4][1] = BaseballView.firstPitchY + BaseballView.ballHalfHeight / 2;
                corners[5][0] = BaseballView.firstPitchX + BaseballView.ballHalfWidth / 2;
                corners[5][1] = BaseballView.firstPitchY + BaseballView.ballHalfHeight;

                cellSize = 40;

                panelX = Display.width - BaseballView.selectionWidth - BaseballView.selectionWidth / 6;
                panelPad = BaseballView.selectionWidth / 6;
                // Centres the selection sprite within the panel width; as in the lines below, the
                // minus is applied before the shift, so (a - b) >> 1 is half the spare space.
                iconX = panelX + (BaseballView.selectionWidth - BaseballView.selectionSpriteWidth >> 1);
                // Centres two stacked name sprites in the score back: with a height of 40 and
                // names 12 high, (40 - 24) >> 1 = 8.
                nameTop = BaseballView.scoreBackHeight - (BaseballView.nameSpriteHeight << 1) >> 1;

                nameWidth = BaseballView.scoreBackWidth - BaseballView.logoSmallWidth - BaseballView.nameSpriteWidth;
                nameX1 = panelPad + BaseballView.logoSmallWidth + BaseballView.nameSpriteWidth + (nameWidth - BaseballView.digitSizes[0][0] >> 1);
                nameX2 = panelPad + BaseballView.logoSmallWidth + BaseballView.nameSpriteWidth + (nameWidth - BaseballView.digitSizes[0][0] >> 1);
                nameDy = (BaseballView.nameSpriteHeight - BaseballView.digitSizes[0][1] >> 1) - 1;
                // Centres a digit in the left third of the win panel: a width of 90 and digits 6
                // wide give (30 - 6) >> 1 = 12.
                roundDx = BaseballView.winWidth / 3 - BaseballView.digitSizes[0][0] >> 1;
                roundDy = BaseballView.winHeight - BaseballView.digitSizes[0][1] >> 1;
                labelX = panelPad + roundDx + (BaseballView.digitSizes[0][0] - BaseballView.winSprite3bWidth >> 1) + 1;
                scoreX = panelPad + BaseballView.winWidth / 3;
                scoreDy = 2 * BaseballView.winWidth / 3 - BaseballView.digitSizes[0][1] * 3 >> 1;
                // Two out markers of width w set 1.5w apart span 2.5w, so this centres them in the
                // right two thirds: with winWidth 90 and w 8, (60 - 20) >> 1 = 20.
                scoreDx = 2 * BaseballView.winWidth / 3 - 5 * BaseballView.winSprite1Width / 2 >> 1;


                // Fills the score and count strings before the first paint, which draws them only
                // when both are set.
                updateLabelsNow();


                // The win panel sits panelPad above the bottom edge; menuPad then centres the out
                // markers in that panel's lower half.
                panelMargin = Display.height - panelPad - BaseballView.winHeight;
                menuHeight = (BaseballView.winHeight >> 1) - BaseballView.digitSizes[0][1] >> 1;
                menuPad = panelMargin + (BaseballView.winHeight >> 1) + ((BaseballView.winHeight >> 1) - BaseballView.winSprite1Height >> 1);
                // Shows hint 0 on a mode 0 start and hint 1 on a mode 1 start, each only the first
                // time; this also pauses play until a press.
                setHintFrame(mode == 0 ? 0 : 1);

                // A smaller tolerance on hard makes the precise-hit upgrade on cells 1 and 3
                // harder to earn.
                if (Avatar.isHard()) {
                    toleranceX = BaseballView.pitchCellHeight / 6;
                    toleranceY = BaseballView.pitchCellHeight / 6;
                } else {
                    toleranceX = BaseballView.pitchCellHeight >> 2;
                    toleranceY = BaseballView.pitchCellHeight >> 2;
                }

                state = 1;
                break;
            }
            case 1: {
                if (mode == 0) {
                    // Steps the fielder animation, and once the swing frames finish it deflects a
                    // ball that is in play.
                    updateTimers(delta);
                    if (ringsActive) {
                        // ringTime restarts at 0 so ring i is placed i * ringStep pixels from the
                        // ball centre along the current angle.
                        ringTime = 0;
                        swingAngle += swingStep;
                        // Both tests hold between 232 and 308 and cancel out, so the step only
                        // reverses once the angle leaves that band. From 270 with step 4 the angle
                        // climbs to 310, only the first test flips, and it swings back with -4
                        // until it falls below 232.
                        if (swingAngle >= 232) swingStep = -swingStep;
                        if (swingAngle <= 308) swingStep = -swingStep;

                        // After fire sets swingStep to 0 the line stops, and one ring is added
                        // every Avatar.ringInterval ms up to ringTotal - 1, which stretches the
                        // line toward the grid.
                        if (swingStep == 0) {
                            ringTimer += delta;
                            if (ringTimer >= Avatar.ringInterval) {
                                ringTimer = 0;
                                ringShown++;
                                if (ringShown > ringTotal - 1) ringShown = ringTotal - 1;
                            }
                        }

                        for (int i = 0; i < ringShown; i++) {
                            // The trig results are multiplied and shifted right by 8, so
                            // ImageLoader.cos and sin are used as fixed point with 8 fractional
                            // bits; with ringTime 40 and a cosine of 256 the ring lands 40 pixels
                            // along x.
                            ringPositions[i][0] = BaseballView.ballCenterX + (ringTime * ImageLoader.cos((long) swingAngle) >> 8);
                            ringPositions[i][1] = BaseballView.ballCenterY + (ringTime * ImageLoader.sin((long) swingAngle) >> 8);
                            ringTime += ringStep;
                        }
                    }
                    // Runs only in stage 1, after the release committed the aim; every 75 ms the
                    // pitcher frame advances, and the step past frame 11 resolves the pitch once
                    // and moves to stage 2.
                    if (stage != 0 && stage != 2) {
                        tickAccum += delta;
                        if (tickAccum > 75) {
                            tickAccum -= 75;
                            pitcherFrame++;
                            if (pitcherFrame > 11) {
                                stage = 2;
                                pitcherFrame = 11;
                                // Last ring relative to the pitch panel's top-left corner; that
                                // ring is the landing point judged against the grid.
                                int rx = ringPositions[ringShown - 1][0] - BaseballView.pitchPanelX;
                                int ry = ringPositions[ringShown - 1][1] - BaseballView.pitchPanelY;
                                int hitOutcome;
                                int centerX = BaseballView.pitchPanelX + (BaseballView.pitchPanelWidth >> 1);
                                // A landing left of or above the panel misses the grid: -1 when it
                                // is left of the panel's centre line, 0 otherwise.
                                if (rx < 0 || ry < 0) {
                                    hitOutcome = (ringPositions[ringShown - 1][0] < centerX) ? -1 : 0;
                                } else {
                                    // Multiplying by 3 before dividing keeps integer precision:
                                    // with panel width 90 and rx 50, 150 / 90 gives column 1.
                                    int gx = rx * 3;
                                    int gy = ry * 3;
                                    int cellI = gx / BaseballView.pitchPanelWidth;
                                    int cellJ = gy / BaseballView.pitchPanelHeight;
                                    // Right of or below the panel gives an index of 3 or more and
                                    // uses the same left-or-right miss rule.
                                    if (cellI >= 3 || cellJ >= 3) {
                                        hitOutcome = (ringPositions[ringShown - 1][0] < centerX) ? -1 : 0;
                                    } else if (grid[cellI][cellJ] == 0) {
                                        // Cell kind 0 is a plain hit, outcome 2.
                                        hitOutcome = 2;
                                    } else if (grid[cellI][cellJ] == 1 || grid[cellI][cellJ] == 3) {
                                        // Kinds 1 and 3 become outcome 4 only if the landing is
                                        // within the tolerance of the cell centre on both axes,
                                        // otherwise a plain hit; the centre is the panel origin
                                        // plus the cell index times the cell size plus half a
                                        // cell.
                                        int dxAbs = Math.abs(BaseballView.pitchPanelX + cellI * BaseballView.pitchCellWidth + BaseballView.pitchCellHalfWidth - ringPositions[ringShown - 1][0]);
                                        int dyAbs = Math.abs(BaseballView.pitchPanelY + cellJ * BaseballView.pitchCellHeight + BaseballView.pitchCellHalfHeight - ringPositions[ringShown - 1][1]);
                                        hitOutcome = (dxAbs <= toleranceX && dyAbs <= toleranceY) ? 4 : 2;
                                    } else {
                                        // Kind 2 is outcome 1, and any other kind is outcome 3.
                                        hitOutcome = (grid[cellI][cellJ] == 2) ? 1 : 3;
                                    }
                                }
                                // The ball always starts at the batter before its launch is chosen
                                // below, whatever the outcome.
                                ball.place(BaseballView.batterX + BaseballView.pitchOffset, BaseballView.batterY + BaseballView.batterHeight, BaseballView.batterHeight - BaseballView.pitchGap);
                                powerShot = false;
                                if (hitOutcome == 2) {
                                    // Outcome 2: 70 percent medium power and otherwise low; the
                                    // ball is in play (shotResult 1).
                                    if (ImageLoader.random(100) < 70) ball.setPowerMedium(); else ball.setPowerLow();
                                    shotResult = 1;
                                } else if (hitOutcome == 1) {
                                    // Outcome 1 counts occupied bases 0 to 3; with three or more
                                    // runners the shot is a power shot, and a quarter of those
                                    // become max power and a home run. Every outcome 1 ends with
                                    // shotResult 1.
                                    int pressed = 0;
                                    for (int i = 0; i < 4; i++) {
                                        if (Display.hasRunner(i)) pressed++;
                                    }
                                    if (pressed >= 3) {
                                        powerShot = true;
                                        if (ImageLoader.random(100) < 25) {
                                            ball.setPowerMax();
                                            homeRun = true;
                                        } else {
                                            ball.setPowerHigh();
                                        }
                                        shotResult = 1;
                                    } else {
                                        ball.setPowerHigh();
                                    }
                                    shotResult = 1;
                                } else if (hitOutcome == 3) {
                                    // Outcome 3: power is drawn from a table that gives more
                                    // high-power shots on harder levels; with none of easy, medium
                                    // or hard set the power stays as it was.
                                    int r = ImageLoader.random(100);
                                    if (Avatar.isEasy()) {
                                        if (r <= 20) ball.setPowerHigh();
                                        else if (r <= 80) ball.setPowerMedium();
                                        else ball.setPowerLow();
                                    } else if (Avatar.isMedium()) {
                                        if (r <= 30) ball.setPowerHigh();
                                        else if (r <= 80) ball.setPowerMedium();
                                        else ball.setPowerLow();
                                    } else if (Avatar.isHard()) {
                                        if (r <= 40) ball.setPowerHigh();
                                        else if (r <= 90) ball.setPowerMedium();
                                        else ball.setPowerLow();
                                    }
                                    shotResult = 1;
                                } else if (hitOutcome == 0) {
                                    // Outcome 0 is shotResult 2, which launches to the far lane
                                    // without a swing.
                                    shotResult = 2;
                                } else if (hitOutcome == 4) {
                                    // Outcome 4 becomes shotResult 4 with 80 percent chance and 0
                                    // otherwise; both are launched like a hit but only end as a
                                    // strike.
                                    shotResult = (ImageLoader.random(100) < 80) ? 4 : 0;
                                } else {
                                    // Outcome -1 (a miss left of centre) is shotResult 3, which
                                    // drops the ball toward the catcher's home point.
                                    shotResult = 3;
                                }

                                // Results 0, 1 and 4 bounce toward the same lane with the flag
                                // true; 2 goes further right with it false; 3 uses dropTo instead.
                                if (shotResult == 0) {
                                    ball.launchBounce(BaseballView.baseLineX + BaseballView.laneOffset, BaseballView.baseLineY + 5 * BaseballView.catcherImage.getHeight() / 6, true, BaseballView.pitchDistance);
                                } else if (shotResult == 1) {
                                    ball.launchBounce(BaseballView.baseLineX + BaseballView.laneOffset, BaseballView.baseLineY + 5 * BaseballView.catcherImage.getHeight() / 6, true, BaseballView.pitchDistance);
                                } else if (shotResult == 2) {
                                    ball.launchBounce(BaseballView.baseLineX + 6 * BaseballView.catcherImage.getWidth() / 5, BaseballView.baseLineY + 5 * BaseballView.catcherImage.getHeight() / 6, false, BaseballView.pitchDistance);
                                } else if (shotResult == 3) {
                                    ball.dropTo(BaseballView.catcherHomeX, BaseballView.pitcherY + 4 * BaseballView.pitcherHeight / 6, BaseballView.pitchDistance);
                                } else if (shotResult == 4) {
                                    ball.launchBounce(BaseballView.baseLineX + BaseballView.laneOffset, BaseballView.baseLineY + 5 * BaseballView.catcherImage.getHeight() / 6, true, BaseballView.pitchDistance);
                                }
                                // Starts the swing animation for results 1 and 4; other results
                                // keep the idle loop.
                                advanceRingsOrShot();
                            }
                            // Also starts the swing on the tick where the frame reaches 8, before
                            // this pitch's outcome is set at frame 12, so it reads shotResult as
                            // left from earlier.
                            if (shotResult == 4 && pitcherFrame == 8) {
                                advanceRingsOrShot();
                            }
                        }
                    }
                    // Advances the bounce every frame in mode 0, whether or not a pitch is under
                    // way.
                    ball.updateBounce();
                } else if (mode == 1) {
                    updateTimers(delta);
                    // A positive delay counts down after a press, and an exact 0 is turned into -1
                    // so that 0 keeps meaning no press yet. With 300 ms and 100 ms frames it goes
                    // 200, 100, 0, -1; with 120 ms frames it goes 180, 60, -60, which is already
                    // non-zero.
                    if (delayTimer > 0) {
                        delayTimer -= delta;
                        if (delayTimer == 0) {
                            delayTimer = -1;
                        }
                    } else if (delayTimer != 0) {
                        // Any non-zero, non-positive delay lets the pitcher animation advance
                        // every 75 ms.
                        tickAccum += delta;
                        if (tickAccum > 75) {
                            tickAccum -= 75;
                            pitcherFrame++;
                            // Frame 4 releases the pitch exactly once, since the frame only grows
                            // and is capped at 8 below.
                            if (pitcherFrame == 4) {
                                ball.setupPitch(BaseballView.batterX + BaseballView.rowPadX, BaseballView.batterY + BaseballView.rowPadY, BaseballView.rowGap);
                                // On easy the pitch is always straight and lands near corners[5]
                                // with a random offset; otherwise half the pitches curve.
                                boolean curved = ImageLoader.random(100) < 50;
                                if (Avatar.isEasy()) {
                                    targetX = corners[5][0] + ImageLoader.randomOffset(BaseballView.ballHalfWidth >> 1);
                                    targetY = corners[5][1] + ImageLoader.randomOffset(5);
                                    curved = false;
                                } else {
                                    int r = ImageLoader.random(100);
                                    if (curved) {
                                        // A curved pitch aims 30 percent of the time exactly half
                                        // a half-width right of corners[5], and otherwise within a
                                        // quarter half-width of it and somewhat above.
                                        if (r < 30) {
                                            targetX = corners[5][0] + (BaseballView.ballHalfWidth >> 1);
                                            targetY = corners[5][1];
                                        } else {
                                            targetX = corners[5][0] + ImageLoader.randomOffset(BaseballView.ballHalfWidth >> 2);
                                            targetY = corners[5][1] - ImageLoader.random(BaseballView.ballHalfHeight >> 2);
                                        }
                                    } else {
                                        targetX = corners[5][0] + ImageLoader.randomOffset(BaseballView.ballHalfWidth >> 1);
                                        targetY = corners[5][1] - ImageLoader.randomOffset(BaseballView.ballHalfHeight >> 1);
                                    }
                                }
                                ball.setStrikeZone(BaseballView.firstPitchX, BaseballView.firstPitchY, BaseballView.ballHalfWidth, BaseballView.ballHalfHeight);
                                int tx = targetX;
                                int ty = targetY;
                                int speedValue = Avatar.pitchSpeed;
                                // Pitch speed scales with catcherHeight over 78, so a
                                // catcherHeight of 78 uses Avatar.pitchSpeed as it is.
                                ball.pitchTo(tx, ty, speedValue * BaseballView.catcherHeight / 78, curved);
                            }
                            // Holds the last pitcher frame at 8 after the release.
                            if (pitcherFrame > 8) pitcherFrame = 8;
                        }
                    }
                    // Moves the pitch every frame against the strike zone origin.
                    ball.updatePitch(BaseballView.firstPitchX, BaseballView.firstPitchY);
                }
                else if (mode == 2) {
                    // A hint panel freezes field play completely until it is dismissed.
                    if (!paused) {
                        // 500 ms of the field is shown before any field logic runs.
                        if (introTimer <= 500) {
                            introTimer += delta;
                        } else {
                            // Leaves the start step; a walk skips straight to step 2, where it
                            // ends in resolveMoves.
                            if (subPhase == 0) {
                                subPhase = 1;
                                swingActivated = false;
                                slowMotion = false;
                                if (homeRun) {
                                    subPhase = 1;
                                }
                                if (walk) {
                                    subPhase = 2;
                                }
                            } else if (subPhase == 1) {
                                // Waits for some fielder to lock the ball, then links that holder
                                // to the other board's batter and moves on.
                                if (ball.getLockedTarget() != null) {
                                    Target held = ball.getLockedTarget();
                                    Board enemy = held.getOwner() == boardA ? boardB : boardA;
                                    held.link(enemy.getBatter());
                                    subPhase = 2;
                                }
                            } else if (subPhase == 2) {
                                // A walk goes to step 6 and lets the batting board move its
                                // runners at once.
                                if (walk) {
                                    subPhase = 6;
                                    getActivePlayer().resolveMoves();
                                }
                                else if (ball.getLockedTarget() != null) {
                                    // Once the locker really holds the ball the hit plays out:
                                    // slow motion unless it is a home run, the batting board ends
                                    // its turn and step 3 follows; a home run goes straight to
                                    // step 6.
                                    if (ball.getLockedTarget().isHeld()) {
                                        slowMotion = !homeRun;
                                        Target held = ball.getLockedTarget();
                                        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                                        held.play();
                                        held.activate();
                                        if (!homeRun) {
                                            subPhase = 3;
                                            getActivePlayer().finishTurn();
                                        } else {
                                            subPhase = 6;
                                        }
                                        // When boardA bats and none of its runners is moving, a
                                        // successful resolveMoves cancels the countdown.
                                        if (!boardB.isBatting() && !boardA.anyActive() && boardA.resolveMoves()) {
                                            resetTimeout();
                                        }
                                    } else {
                                        // The lock was not a held ball, so step 1 waits for the
                                        // next lock.
                                        subPhase = 1;
                                    }
                                }
                            } else if (subPhase == 3) {
                                // Human fielding: boardA picks fielders itself, so only an
                                // infielder and an outfielder for the ball's angle band are
                                // offered as slots 1 and 2 while the ball is free.
                                if (boardA.isFielding()) {
                                    if (!boardA.anyActive() && getActivePlayer().resolveMoves()) {
                                        resetTimeout();
                                    }
                                    if (!ball.isLocked() && !walk) {
                                        candidateA = getInactivePlayer().getInfielder(getInfieldBand());
                                        candidateB = getInactivePlayer().getOutfielder(getOutfieldBand());
                                        Board.assignSlot(1, candidateA);
                                        Board.assignSlot(2, candidateB);
                                    }
                                } else {
                                    // Computer fielding picks who chases the ball by comparing
                                    // costs over three points on the ball's path.
                                    candidateA = null;
                                    candidateB = null;
                                    candidateA = getInactivePlayer().getInfielder(getInfieldBand());
                                    candidateB = getInactivePlayer().getOutfielder(getOutfieldBand());
                                    preferLeft = ball.getArc0X() < Display.width >> 1;
                                    // The base before the infielder's own base, wrapping 0 to 3;
                                    // base distances are measured from it.
                                    int prevBase = candidateA.getBaseIndex() - 1 < 0 ? 3 : candidateA.getBaseIndex() - 1;
                                    int baseIndex = prevBase < 0 ? 0 : prevBase;
                                    nearA = ImageLoader.distance(candidateB.getX(), candidateB.getY(), ball.getArc0X(), ball.getArc0Y());
                                    nearB = ImageLoader.distance(candidateB.getX(), candidateB.getY(), ball.getArc1X(), ball.getArc1Y());
                                    nearC = ImageLoader.distance(candidateB.getX(), candidateB.getY(), ball.getArc2X(), ball.getArc2Y());
                                    nearAA = ImageLoader.distance(candidateA.getX(), candidateA.getY(), ball.getArc0X(), ball.getArc0Y());
                                    nearBB = ImageLoader.distance(candidateA.getX(), candidateA.getY(), ball.getArc1X(), ball.getArc1Y());
                                    nearCC = ImageLoader.distance(candidateA.getX(), candidateA.getY(), ball.getArc2X(), ball.getArc2Y());
                                    dA = ImageLoader.distance(Display.basePositions[baseIndex][0], Display.basePositions[baseIndex][1], ball.getArc0X(), ball.getArc0Y());
                                    dB = ImageLoader.distance(Display.basePositions[baseIndex][0], Display.basePositions[baseIndex][1], ball.getArc1X(), ball.getArc1Y());
                                    dC = ImageLoader.distance(Display.basePositions[baseIndex][0], Display.basePositions[baseIndex][1], ball.getArc2X(), ball.getArc2Y());
                                    sumA = dA + nearAA;
                                    sumB = dB + nearBB;
                                    sumC = dC + nearCC;
                                    thirdA = nearA + 2 * dA / 3;
                                    thirdB = nearB + 2 * dB / 3;
                                    thirdC = nearC + 2 * dC / 3;
                                    // indexOfMin returns 1 to 3 for arc points 0 to 2.
                                    int firstPick = indexOfMin(sumA, sumB, sumC);
                                    int secondPick = indexOfMin(thirdA, thirdB, thirdC);
                                    int minThird = minOfThree(thirdA, thirdB, thirdC);
                                    int minSum = minOfThree(sumA, sumB, sumC);
                                    int maxSum = Math.max(sumA, Math.max(sumB, sumC));
                                    // The outfielder's best cost beats every infield cost: it runs
                                    // to its best point, and the middle infielder on the ball's
                                    // side heads to a point on the path while the other one goes
                                    // back if its base is unguarded.
                                    if (minThird < minSum) {
                                        int arcX = ball.getArc0X();
                                        int arcY = ball.getArc0Y();
                                        // For pick 1 the infielder shares the outfielder's point;
                                        // for pick 2 it goes to point 0, and for pick 3 to point
                                        // 1, one point short.
                                        if (secondPick == 1) {
                                            candidateB.moveTo(ball.getArc0X(), ball.getArc0Y(), ball, 1);
                                            arcX = ball.getArc0X();
                                            arcY = ball.getArc0Y();
                                        }
                                        if (secondPick == 2) {
                                            candidateB.moveTo(ball.getArc1X(), ball.getArc1Y(), ball, 2);
                                            arcX = ball.getArc0X();
                                            arcY = ball.getArc0Y();
                                        }
                                        if (secondPick == 3) {
                                            candidateB.moveTo(ball.getArc2X(), ball.getArc2Y(), ball, 3);
                                            arcX = ball.getArc1X();
                                            arcY = ball.getArc1Y();
                                        }
                                        if (preferLeft) {
                                            releaseIfFree(getInactivePlayer().getSecondBaseman());
                                            getInactivePlayer().getShortstop().goTo(arcX, arcY);
                                        } else {
                                            releaseIfFree(getInactivePlayer().getShortstop());
                                            getInactivePlayer().getSecondBaseman().goTo(arcX, arcY);
                                        }
                                    } else if (maxSum < minThird) {
                                        if (thirdC > sumC) {
                                            if (firstPick == 1) {
                                                candidateA.moveTo(ball.getArc0X(), ball.getArc0Y(), ball, 1);
                                            }
                                            if (firstPick == 2) {
                                                candidateA.moveTo(ball.getArc1X(), ball.getArc1Y(), ball, 2);
                                            }
                                            if (firstPick == 3) {
                                                candidateA.moveTo(ball.getArc2X(), ball.getArc2Y(), ball, 3);
                                            }
                                            // A corner infielder going leaves the middle infielder
                                            // opposite the ball's side free to return; a middle
                                            // infielder only pulls its partner back once its
                                            // chosen point is farther than one pitch sprite height
                                            // from the base.
                                            if (!candidateA.isSecondBaseman() && !candidateA.isShortstop()) {
                                                if (preferLeft) {
                                                    releaseIfFree(getInactivePlayer().getSecondBaseman());
                                                } else {
                                                    releaseIfFree(getInactivePlayer().getShortstop());
                                                }
                                            } else if (candidateA.getZone() == 1) {
                                                if (dA > BaseballView.pitchSpriteSizes[0][1]) {
                                                    checkLinkedTarget(candidateA);
                                                }
                                            } else if (candidateA.getZone() == 2) {
                                                if (dB > BaseballView.pitchSpriteSizes[0][1]) {
                                                    checkLinkedTarget(candidateA);
                                                }
                                            } else if (candidateA.getZone() == 3 && dC > BaseballView.pitchSpriteSizes[0][1]) {
                                                checkLinkedTarget(candidateA);
                                            }
                                        }
                                        // Once the infielder has the ball the outfielder sticks to
                                        // it as backup.
                                        if (candidateA.hasBall()) {
                                            candidateB.stick(ball);
                                        }
                                    } else {
                                        // Mixed costs: the outfielder takes its best point, and
                                        // for picks 2 and 3 the infielder also cuts in at point 0.
                                        if (secondPick == 1) {
                                            candidateB.moveTo(ball.getArc0X(), ball.getArc0Y(), ball, 1);
                                        }
                                        if (secondPick == 2) {
                                            candidateB.moveTo(ball.getArc1X(), ball.getArc1Y(), ball, 2);
                                            candidateA.goTo(ball.getArc0X(), ball.getArc0Y());
                                            checkLinkedTarget(candidateA);
                                        }
                                        if (secondPick == 3) {
                                            candidateB.moveTo(ball.getArc2X(), ball.getArc2Y(), ball, 3);
                                            candidateA.goTo(ball.getArc0X(), ball.getArc0Y());
                                            checkLinkedTarget(candidateA);
                                        }
                                        // Returns false unless the infielder plays the middle, in
                                        // which case the middle infielder on the ball's side goes
                                        // back instead.
                                        if (!checkLinkedTarget(candidateA)) {
                                            if (preferLeft) {
                                                releaseIfFree(getInactivePlayer().getShortstop());
                                            } else {
                                                releaseIfFree(getInactivePlayer().getSecondBaseman());
                                            }
                                        }
                                    }
                                }
                                // Step 4 follows no matter which branch ran above.
                                subPhase = 4;
                            } else if (subPhase == 4) {
                                // Human fielding: the batting runners advance automatically when
                                // the field leaves an opening.
                                if (boardA.isFielding()) {
                                    if (boardA.isFielding() && !boardA.anyActive()) {
                                        Board active = getActivePlayer();
                                        Projectile projectile = ball;
                                        active.dirty = false;
                                        boolean advanced;
                                        // A ball locked by the pitcher stops all automatic
                                        // advances this frame.
                                        if (projectile.isLocked() && projectile.getLockedTarget().isPitcher()) {
                                            advanced = false;
                                        } else {
                                            // move runners up where the next base is open and no fielder covers it
                                            for (int base = 3; base >= 0; base--) {
                                                // Walks bases from 3 down to 0 so a lead runner
                                                // moves before the runner behind it can be blocked
                                                // by it; after base 3 the next base is home, open
                                                // while base 0 does not hold the ball.
                                                int nextBase = base + 1;
                                                boolean nextOpen = nextBase >= 4 ? !Display.getBase(0).holdsBall()
                                                        : Display.getBase(nextBase).isEmpty();
                                                if (Display.hasRunner(base) && nextOpen && !Board.isThrownToBase(base + 1, projectile)
                                                        && !Board.isThrownToBase(base, projectile)) {
                                                    int wrapped = base + 1 > 3 ? 0 : base + 1;
                                                    // No advance when the locked fielder stands at the
                                                    // destination without the ball and is not busy,
                                                    // since it can take the throw there.
                                                    boolean heldAtNext = projectile.isLocked() && !projectile.getLockedTarget().hasBall()
                                                            && !projectile.getLockedTarget().isBusy()
                                                            && projectile.getLockedTarget().getBaseIndex() == wrapped;
                                                    if (!heldAtNext) {
                                                        boolean basemanCovers;
                                                        // A locked baseman whose base comes just before the
                                                        // destination counts as covering it.
                                                        if (projectile.isLocked() && projectile.getLockedTarget().isBaseman()) {
                                                            int coveredBase = projectile.getLockedTarget().getBaseIndex() + 1 > 3 ? 0
                                                                    : projectile.getLockedTarget().getBaseIndex() + 1;
                                                            basemanCovers = coveredBase == wrapped;
                                                        } else {
                                                            basemanCovers = false;
                                                        }
                                                        // The chain requires the ball to be locked by an
                                                        // outfielder, and vetoes the move when the current
                                                        // base or the one across holds the ball, a baseman
                                                        // covers the destination, or, by difficulty, the
                                                        // ball is headed for a pitcher, baseman or catcher.
                                                        // Since the ball must be locked and a later term
                                                        // needs not-hard or not-locked, these advances never
                                                        // happen on hard.
                                                        if (!basemanCovers && !Display.getBase(base).holdsBall()
                                                                && !Display.getBase(base + 2 > 3 ? base - 2 : base + 2).holdsBall()
                                                                && !(!projectile.isLocked() && projectile.hasTarget() && projectile.getTarget().isPitcher())
                                                                && !(!Avatar.isEasy() && projectile.hasTarget() && projectile.getTarget().isBaseman())
                                                                && !(Avatar.isHard() && projectile.isLocked() && projectile.getLockedTarget().isBaseman())
                                                                && !(projectile.isLocked() && projectile.getLockedTarget().isBaseman()
                                                                        && projectile.getLockedTarget().getBaseIndex() == wrapped)
                                                                && projectile.isLocked() && projectile.getLockedTarget().isOutfielder()
                                                                && (!Avatar.isHard() || !projectile.isLocked())
                                                                && (!Avatar.isHard() || !(projectile.hasTarget() && projectile.getTarget().isCatcher()))) {
                                                            // The runner leaves its base, becomes the incoming
                                                            // runner of the next one, and dirty records that
                                                            // something moved.
                                                            Display.getRunner(base).leave();
                                                            Display.setIncoming(base + 1, Display.getRunner(base));
                                                            Display.clearRunner(base);
                                                            active.dirty = true;
                                                        }
                                                    }
                                                }
                                            }
                                            advanced = active.dirty;
                                        }
                                        // Any advance restarts the idle countdown.
                                        if (advanced) {
                                            resetTimeout();
                                        }
                                    }
                                    // A human-held infielder or catcher lets go of its base when
                                    // that base has no guard, and for a middle infielder only when
                                    // its partner is not busy.
                                    if (!boardA.isBatting() && ball.isLocked() && !walk) {
                                        focusTarget = ball.getLockedTarget();
                                        if (focusTarget != null && !focusTarget.isOutfielder() && !focusTarget.isPitcher()) {
                                            targetSlot = focusTarget.getBaseIndex();
                                            if (targetSlot >= 0 && !Display.getBase(targetSlot).hasGuard()
                                                    && (focusTarget.isShortstop() ? !getInactivePlayer().getSecondBaseman().isBusy()
                                                    : !focusTarget.isSecondBaseman() || !getInactivePlayer().getShortstop().isBusy())) {
                                                focusTarget.release();
                                            }
                                        }
                                    }
                                } else if (ball.isLocked()) {
                                    // Computer fielding: the holder picks a receiver by position.
                                    Target holder;
                                    Target receiver;
                                    if (ball.getLockedTarget().isOutfielder()) {
                                        if (ball.getLockedTarget().isReady()) {
                                            holder = ball.getLockedTarget();
                                            Target thrower = ball.getLockedTarget();
                                            // An outfielder throws to the closest of the five near
                                            // fielders, the first index after sorting by distance.
                                            for (int i = 0; i < 5; i++) {
                                                dists[i] = ImageLoader.distance(thrower.getX(), thrower.getY(),
                                                        getInactivePlayer().getNearFielder(i).getX(), getInactivePlayer().getNearFielder(i).getY());
                                                order[i] = i;
                                            }
                                            ImageLoader.sortByKey(order, dists, 0, 4);
                                            receiver = getInactivePlayer().getNearFielder(order[0]);
                                            holder.link(receiver);
                                        }
                                    } else if (ball.getLockedTarget().isPitcher()) {
                                        if (ball.getLockedTarget().isReady()) {
                                            Target thrower = ball.getLockedTarget();
                                            Target coverer;
                                            // The pitcher throws home to the catcher when a runner
                                            // comes in to base 0, else to the baseman of the
                                            // highest base from 3 down to 1 with an incoming
                                            // runner, else to no one.
                                            if (!Display.getBase(0).hasIncoming()) {
                                                int base = 3;
                                                while (true) {
                                                    if (base <= 0) {
                                                        coverer = null;
                                                        break;
                                                    }
                                                    if (Display.getBase(base).hasIncoming()) {
                                                        coverer = getInactivePlayer().getBaseman(base);
                                                        break;
                                                    }
                                                    base--;
                                                }
                                            } else {
                                                coverer = getInactivePlayer().getCatcher();
                                            }
                                            thrower.link(coverer);
                                        }
                                    } else if (ball.getLockedTarget().isCatcher()) {
                                        if (ball.getLockedTarget().isReady()) {
                                            Target thrower = ball.getLockedTarget();
                                            // The catcher throws to baseman 3 when base 3 is
                                            // forced, then baseman 1 for base 1, then the pitcher
                                            // for base 2, otherwise to null.
                                            thrower.link(Display.getBase(3).isForced() ? getInactivePlayer().getBaseman(3)
                                                    : Display.getBase(1).isForced() ? getInactivePlayer().getBaseman(1)
                                                    : Display.getBase(2).isForced() ? getInactivePlayer().getPitcher() : null);
                                        }
                                    } else if (ball.getLockedTarget().isBaseman()) {
                                        // A baseman covers a runner coming to its own base first,
                                        // then the next base, then the previous one, throwing to
                                        // the guard if there is one and to that base's baseman if
                                        // not; an unguarded own base makes it release instead.
                                        holder = ball.getLockedTarget();
                                        int base = ball.getLockedTarget().getBaseIndex();
                                        int next = base + 1 > 3 ? 0 : base + 1;
                                        int prev = base - 1 < 0 ? 3 : base - 1;
                                        if (base >= 0) {
                                            if (Display.getBase(base).hasIncoming() && !Display.getBase(base).hasGuard()) {
                                                ball.getLockedTarget().release();
                                                receiver = null;
                                            } else if (Display.getBase(base).hasIncoming() && Display.getBase(base).hasGuard()) {
                                                receiver = Display.getBase(base).getGuard();
                                            } else if (Display.getBase(next).hasIncoming() && Display.getBase(next).hasGuard()) {
                                                receiver = Display.getBase(next).getGuard();
                                            } else if (Display.getBase(next).hasIncoming() && !Display.getBase(next).hasGuard()) {
                                                receiver = getInactivePlayer().getBaseman(next);
                                            } else if (Display.getBase(prev).hasIncoming() && Display.getBase(prev).hasGuard()) {
                                                receiver = Display.getBase(prev).getGuard();
                                            } else if (Display.getBase(prev).hasIncoming() && !Display.getBase(prev).hasGuard()) {
                                                receiver = getInactivePlayer().getBaseman(prev);
                                            } else {
                                                // With a runner coming to the base across the
                                                // diamond, 60 percent of the time the ball goes to
                                                // the pitcher.
                                                if (Display.getBase(base + 2 > 3 ? base - 2 : base + 2).hasIncoming()) {
                                                    if (ImageLoader.random(100) < 60) {
                                                        receiver = getInactivePlayer().getPitcher();
                                                    } else {
                                                        Board fielding = getInactivePlayer();
                                                        int after = base + 1;
                                                        int before = base - 1;
                                                        if (before < 0) {
                                                            before = 3;
                                                        }
                                                        if (after > 3) {
                                                            after = 0;
                                                        }
                                                        int chosen;
                                                        // Otherwise the previous base wins if occupied; with
                                                        // neither neighbour occupied, base 1 and base 3 pick
                                                        // base 0 and base 2 picks base 3; else the next
                                                        // base.
                                                        if (Display.getBase(before).hasRunner()) {
                                                            chosen = before;
                                                        } else if (!Display.getBase(after).hasRunner()) {
                                                            if (base == 1) {
                                                                chosen = 0;
                                                            } else if (base == 2) {
                                                                chosen = 3;
                                                            } else if (base == 3) {
                                                                chosen = 0;
                                                            } else {
                                                                chosen = after;
                                                            }
                                                        } else {
                                                            chosen = after;
                                                        }
                                                        receiver = fielding.getBaseman(chosen);
                                                    }
                                                } else if (Display.getBase(base).hasRunner() && !Display.getBase(base).hasGuard()) {
                                                    ball.getLockedTarget().release();
                                                    receiver = null;
                                                } else if (Display.getBase(base).hasRunner() && Display.getBase(base).hasGuard()) {
                                                    receiver = Display.getBase(base).getGuard();
                                                } else {
                                                    receiver = null;
                                                }
                                            }
                                        } else {
                                            receiver = null;
                                        }
                                        // Called even when the receiver is null.
                                        holder.link(receiver);
                                    }
                                }
                            } else if (subPhase == 6) {
                                // After a home run the play ends only through resolveMoves once
                                // the batting board is still; a normal play shows a message when
                                // it is still.
                                if (homeRun) {
                                    if (!getActivePlayer().anyActive()) {
                                        getActivePlayer().resolveMoves();
                                    }
                                } else if (!getActivePlayer().anyActive()) {
                                    tookHit = true;
                                    // homeRun is false on this path, so key MSS_3 is the message
                                    // used.
                                    if (homeRun) {
                                        showMessage(2, Strings.get("MSS_4"));
                                    } else {
                                        showMessage(2, Strings.get("MSS_3"));
                                    }
                                }
                            }
                            // Slow motion from the step handling above slows the ball as well as
                            // both boards' ticks below.
                            ball.update(slowMotion);

                            // keep the ball inside the dead zone by panning the field
                            int relX = ball.getRawX() - panX;
                            // Overshoot past a dead-zone edge becomes this frame's pan step; a
                            // ball at rest or strictly inside the zone zeroes both steps.
                            int relY = ball.getRawY() - panY;
                            if (relX < deadLeft) {
                                panDx = relX - deadLeft;
                            } else if (relX > deadRight) {
                                panDx = relX - deadRight;
                            }
                            if (relY > deadBottom) {
                                panDy = relY - deadBottom;
                            } else if (relY < deadTop) {
                                panDy = relY - deadTop;
                            }
                            if (ball.isResting()) {
                                panDx = 0;
                                panDy = 0;
                            }
                            if (relX > deadLeft && relX < deadRight && relY > deadTop && relY < deadBottom) {
                                panDx = 0;
                                panDy = 0;
                            }
                            boolean outOfBounds = false;
                            // A step that would carry the camera outside its limits, including
                            // above panY 0, is dropped.
                            if (panX + panDx < panMinX) {
                                panDx = 0;
                                panDy = 0;
                                outOfBounds = true;
                            }
                            if (panX + panDx > panMaxX) {
                                panDx = 0;
                                panDy = 0;
                                outOfBounds = true;
                            }
                            if (panY + panDy > 0) {
                                panDx = 0;
                                panDy = 0;
                                outOfBounds = true;
                            }
                            if (panY + panDy < panMinY) {
                                panDx = 0;
                                panDy = 0;
                                outOfBounds = true;
                            }
                            // Out of bounds instead eases back toward the origin by an eighth per
                            // frame: panX -40 gives a step of +5, and -3 gives +1 because -3 >> 3
                            // is -1.
                            if (outOfBounds) {
                                panDx = -(panX >> 3);
                                panDy = -(panY >> 3);
                            }
                            panX += panDx;
                            panY += panDy;

                            // Human fielding with a locked ball: the nine fielders get slots 1 to
                            // 9, then all but the three nearest to the ball's origin lose theirs
                            // unless they are basemen or the catcher. The holder's distance is
                            // 1000 so it ranks as far away.
                            if (!walk && !boardA.isBatting() && ball.isLocked() && subPhase >= 3) {
                                int slot = 1;
                                for (int i = 0; i < 9; i++) {
                                    Board.assignSlot(slot++, getInactivePlayer().getFielder(i));
                                    ballDist[i] = 1000;
                                    if (getInactivePlayer().getFielder(i) != ball.getLockedTarget()) {
                                        ballDist[i] = ImageLoader.distance(ball.getOriginX(), ball.getOriginY(),
                                                getInactivePlayer().getFielder(i).getX(), getInactivePlayer().getFielder(i).getY());
                                    }
                                    ballOrder[i] = i;
                                }
                                ImageLoader.sortByKey(ballOrder, ballDist, 0, 8);
                                for (int i = 3; i < 9; i++) {
                                    focusTarget = getInactivePlayer().getFielder(ballOrder[i]);
                                    if (!focusTarget.isBaseman() && !focusTarget.isCatcher()) {
                                        Board.assignSlot(-1, getInactivePlayer().getFielder(ballOrder[i]));
                                    }
                                }
                            }
                            // When the human has sent a fielder, slow motion runs only while the
                            // locked fielder holds the ball; when boardA bats it is always off.
                            if (!boardA.isBatting()) {
                                if (swingActivated) {
                                    if (ball.isLocked() && ball.getLockedTarget().hasBall()) {
                                        slowMotion = true;
                                    } else {
                                        slowMotion = false;
                                    }
                                }
                            } else {
                                slowMotion = false;
                            }
                            // Starts a 1500 ms countdown once the play has settled past step 2
                            // (but not at step 6) and the batting board is idle.
                            if (subPhase != 6 && subPhase >= 3 && !timerRunning && !getActivePlayer().anyActive()) {
                                if (timerEnabled) {
                                    timerMs = 1500;
                                    timerRunning = true;
                                }
                            }
                            boardA.tick(ball, delta, slowMotion);
                            boardB.tick(ball, delta, slowMotion);
                            // A boardB catch settles the batting board right away; a boardA catch
                            // while fielding opens the catch interlude once, with the bat starting
                            // one round-height above the top.
                            if (boardB.hasFlyCatch()) {
                                boardB.dropPending(ball);
                                finishTurnState();
                            } else if (boardA.hasFlyCatch()) {
                                if (finished == 0 && !boardA.isBatting()) {
                                    finished = 1;
                                    setHintFrame(5);
                                    BaseballView.loadGloveSprites();
                                    computeOffset();
                                    figureY = Display.height - BaseballView.batSpriteHeight;
                                    figureX = Display.width - BaseballView.batSpriteWidth >> 1;
                                    ballX = (Display.width >> 1) + (BaseballView.batHalfWidth >> 1);
                                    ballY = figureY + (BaseballView.batSpriteHeight - BaseballView.batRoundHeight) / 2 + (BaseballView.batRoundHeight >> 2);
                                    batX = ballX;
                                    batY = -BaseballView.batRoundHeight;
                                    speed = BaseballView.fallSpeed / 5;
                                    frameIndex = 0;
                                    frameTicks = 0;
                                    moving = false;
                                    nearHit = false;
                                    state = 15;
                                }
                            }
                            // A base that holds the ball with an incoming runner makes an out: the
                            // runner is dismissed and the batting board counts it.
                            if (subPhase > 2) {
                                for (int i = 0; i < 4; i++) {
                                    if (Display.getBase(i).holdsBall() && Display.getBase(i).hasIncoming()) {
                                        Display.getBase(i).getIncoming().dismiss();
                                        getActivePlayer().addOut();
                                        Display.getBase(i).clearIncoming();
                                    }
                                }
                            }
                            if (timerRunning) {
                                timerMs -= delta;
                                // Bar width is proportional to time left: 750 ms of 1500 with a
                                // 240 wide panel gives 120.
                                timerBarWidth = timerMs * panelWidth / 1500;
                                // Once the countdown runs out the play ends with message kind 2.
                                if (timerMs < 0) {
                                    showMessage(2, Strings.get("CONT_K").toUpperCase());
                                }
                            }
                            // A free ball at rest near its target fielder is handed to it, and if
                            // that fielder had been guarding its base the guard is cleared first.
                            if (!ball.isLocked() && ball.getTarget() != null && !ball.getTarget().isCatcher()
                                    && ball.getTarget().isActive() && ball.getTarget().hasBall() && ball.isResting()) {
                                if (ball.getTarget().getBaseIndex() != -1
                                        && Display.getBase(ball.getTarget().getBaseIndex()).getGuard() == ball.getTarget()) {
                                    Display.getBase(ball.getTarget().getBaseIndex()).clearGuard();
                                }
                                ball.getTarget().stick(ball);
                            }
                            updateLabelsNow();
                        }
                    }
                }
                // Whenever field play has no movable batting piece, the play ends; after a home
                // run the message key is MSS_4.
                if (mode == 2 && !getActivePlayer().hasMovable()) {
                    if (homeRun) {
                        showMessage(2, Strings.get("MSS_4"));
                    } else {
                        showMessage(2, Strings.get("CONT_K").toUpperCase());
                    }
                }
                // In mode 1 a ball leaving the top starts field play. Within the screen width or
                // below pitcherY it is judged once it falls past the strike zone; a ball off to
                // the side above pitcherY also goes to field play. The test reads as (x in range
                // and) or y past pitcherY.
                if (mode == 1) {
                    if (ball.getRawY() < 0) {
                        startFieldPlay();
                        state = 1;
                    } else if (ball.getRawX() >= 0 && ball.getRawX() <= Display.width || ball.getRawY() >= BaseballView.pitcherY) {
                        if (ball.getDrawY() > BaseballView.firstPitchY + BaseballView.ballHalfHeight) {
                            checkDeadZone();
                        }
                    } else {
                        startFieldPlay();
                        state = 1;
                    }
                }
                if (mode == 0) {
                    // After the deflect a ball leaving the screen goes into field play; before it,
                    // leaving the screen counts as a ball.
                    if (ended) {
                        if (ball.getRawX() < 0 || ball.getRawY() < 0 || ball.getRawX() > Display.width || ball.getRawY() > Display.height) {
                            startFieldPlay();
                        }
                    } else if (ball.getRawX() < 0 || ball.getRawY() < 0 || ball.getRawX() > Display.width || ball.getRawY() > Display.height) {
                        showTurnMessage();
                    }
                    // A pitch not in play that has stopped is scored: result 0 or a swing under
                    // way is a strike, anything else a ball.
                    if (shotResult != 1 && ball.getSpeed() <= 0 && Projectile.isLaunched()) {
                        if (shotResult == 0) {
                            showMessage(1, Strings.get("MSS_2").toUpperCase());
                            getActivePlayer().addStrike();
                        } else if (animState == 1) {
                            showMessage(1, Strings.get("MSS_2").toUpperCase());
                            getActivePlayer().addStrike();
                        } else {
                            showTurnMessage();
                        }
                        updateLabelsNow();
                    }
                }
                break;
            }
            // Half-inning change: reloads the view for boardA's new role and starts batting or
            // pitching, then clears the bases. Both start methods already set state 1.
            case 12: {
                if (mode == 0) {
                    BaseballView.initFirstField(boardA.getPlayerId(), boardB.getPlayerId());
                } else if (mode == 1) {
                    BaseballView.initSecondField(boardA.getPlayerId(), boardB.getPlayerId());
                }
                if (mode == 1) {
                    startBatting();
                } else {
                    startPitching();
                }
                boardA.reloadImages();
                boardB.reloadImages();
                resetPlayers();
                state = 1;
                break;
            }

            case 14:
                updateSlide(delta);
                break;

            case 15:
                updateDrop(delta);
                break;

            default:
                break;
        }
        // Repaint follows every update, even in states that change nothing.
        canvas.repaint();
    }

    public final void paint(Graphics graphics) {
        switch (state) {
            case 1:
                drawScene(graphics); break;
            case 3:
                drawScene(graphics);
                TextRenderer.drawText(graphics, 0, 0, infoText.toString(), 4); break;
            case 8:
                drawScene(graphics);
                BaseballView.drawTiles(graphics);
                BaseballView.drawPanel(graphics);
                BaseballView.drawCenteredText(graphics, hintX, hintY);
                BaseballView.drawArrows(graphics);
                BaseballView.drawIconA(graphics, 9); break;

            case 9:
                drawScene(graphics);
                BaseballView.drawTiles(graphics);
                BaseballView.drawPanel(graphics);
                BaseballView.drawButtons(graphics); break;

            case 11:
                drawScene(graphics);
                // The inning table stacks a header and a row of run boxes for each team, with a
                // padding of two row spacings at the top.
                if (showInfo) {
                    BaseballView.drawBar(graphics);
                    int y = BaseballView.getBarY();
                    y += rowSpacing << 1;
                    drawHeader(graphics, y, Avatar.teamA, label1, headerX1);
                    y += headerHeight;
                    drawRows(graphics, y, 0);
                    y += rowsHeight;
                    drawHeader(graphics, y, Avatar.teamB, label2, headerX2);
                    y += headerHeight;
                    drawRows(graphics, y, 1);
                } else {
                    BaseballView.drawBar(graphics);
                    BaseballView.drawLeftText(graphics, BaseballView.backCellWidth, 0);
                } break;

            case 13: {
                BaseballView.drawTiles(graphics);
                BaseballView.drawBar(graphics);
                BaseballView.drawIconB(graphics, 8);
                BaseballView.drawIconA(graphics, 10);

                // The winner's large logo sits a quarter of its height below the bar top, and the
                // header and the winner's row of run boxes follow below it.
                int logoY = BaseballView.getBarY() + (BaseballView.logoBigHeight >> 2);
                BaseballView.logoBigSprite.setFrame(winnerId);
                BaseballView.logoBigSprite.setPosition(Display.width - BaseballView.logoBigWidth >> 1, logoY);
                BaseballView.logoBigSprite.paint(graphics);

                int headerY = logoY + (BaseballView.logoBigHeight + (BaseballView.logoBigHeight >> 2));
                drawHeader(graphics, headerY, winnerId, winnerName, headerX1);

                headerY += headerHeight;
                drawRows(graphics, headerY, winnerSide);
                break;
            }

            case 14:
                drawBackground(graphics);
                // The round image is drawn with batRoundHalfWidth on both axes, so it is
                // positioned as a square around ballX, ballY.
                graphics.drawImage(BaseballView.batRoundImage, ballX - BaseballView.batRoundHalfWidth, ballY - BaseballView.batRoundHalfWidth, 0);
                graphics.drawImage(BaseballView.batImage, batX - BaseballView.batHalfWidth, batY - BaseballView.batHalfHeight, 0);
                BaseballView.batSprite.setFrame(frameIndex);
                BaseballView.batSprite.setPosition(0, figureY);
                BaseballView.batSprite.paint(graphics);
                break;

            case 15:
                drawBackground(graphics);
                BaseballView.batSprite.setFrame(frameIndex);
                BaseballView.batSprite.setPosition(figureX, figureY);
                BaseballView.batSprite.paint(graphics);
                // The round is hidden from frame 1 on and the bat at frame 2, once the catch shows
                // it in hand.
                if (frameIndex < 1) {
                    graphics.drawImage(BaseballView.batRoundImage, ballX - BaseballView.batRoundHalfWidth, ballY - BaseballView.batRoundHalfWidth, 0);
                }
                if (frameIndex != 2) {
                    graphics.drawImage(BaseballView.batImage, batX - BaseballView.batHalfWidth, batY - BaseballView.batHalfHeight, 0);
                }
                break;

            case 16:
                drawScene(graphics);
                BaseballView.drawTiles(graphics);
                BaseballView.drawPanel(graphics);
                BaseballView.drawCenteredText(graphics, BaseballView.getPanelX() + BaseballView.backCellWidth, BaseballView.getPanelY());
                BaseballView.drawIconA(graphics, 1);
                BaseballView.drawIconB(graphics, 0); break;
            default:
                break;
        }
        // The hint panel overlays every state except the pause menu, which draws its own panel.
        if (paused && state != 9) {
            BaseballView.drawPanel(graphics);
            BaseballView.drawCenteredText(graphics, BaseballView.getPanelX() + BaseballView.backCellWidth, BaseballView.getPanelY() + BaseballView.backCellWidth);
        }
    }

    private void computeOffset() {
        scrollX = Display.width - BaseballView.gloveWidth;
    }

    /**
     * Waits for the press in startShot, then the bat falls every update; the swing frames step
     * every 15 ms, and at the last frame a bat 0 to range pixels below ballY is a home run.
     * Missing that, the bat keeps falling and, once below the screen, finishes as a medium hit.
     */
    private void updateSlide(int delta) {
        if (paused) {
            return;
        }
        if (!moving) {
            return;
        }
        batY += speed;
        if (swinging) {
            frameTicks += delta;
            if (frameTicks > 15) {
                frameTicks -= 15;
                frameIndex++;
                if (frameIndex > 3) {
                    frameIndex = 3;
                    swinging = false;
                    int offsetY = batY - ballY;
                    if (offsetY >= 0 && offsetY <= range) {
                        speed = 0;
                        ball.setPowerMax();
                        ball.finishSwing(true, false, powerShot);
                        homeRun = true;
                        state = 1;
                    }
                }
            }
        }
        if (batY > Display.height) {
            ball.setPowerMedium();
            ball.finishSwing(false, false, powerShot);
            state = 1;
        }
    }

    /**
     * The bat falls until a press; at that press settleAtTarget either stops it on ballY or lets
     * it keep falling. A stopped catch steps frames every 75 ms to 2, then settles the batting
     * board and drops the pending play onto the ball, back in field play; a miss drops it with
     * null once the bat is below the screen.
     */
    private void updateDrop(int delta) {
        if (paused) {
            return;
        }
        batY += speed;
        if (moving) {
            frameTicks += delta;
            if (frameTicks >= 75) {
                frameTicks -= 75;
                if (nearHit) {
                    frameIndex++;
                    if (frameIndex > 2) {
                        frameIndex = 2;
                        finishTurnState();
                        boardA.dropPending(ball);
                        mode = 2;
                        state = 1;
                    }
                } else {
                    frameIndex++;
                    if (frameIndex > 1) {
                        frameIndex = 1;
                    }
                }
            }
        }
        if (batY >= Display.height + BaseballView.batRoundHeight) {
            boardA.dropPending(null);
            mode = 2;
            state = 1;
        }
    }

    /**
     * Both glove copies share one sprite, so the mirror transform is set before each paint.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(461322);
        graphics.fillRect(0, 0, Display.width, Display.height);
        BaseballView.gloveSprite.setTransform(Sprite.TRANS_NONE);
        BaseballView.gloveSprite.setFrame(0);
        BaseballView.gloveSprite.setPosition(0, 0);
        BaseballView.gloveSprite.paint(graphics);
        BaseballView.gloveSprite.setTransform(Sprite.TRANS_MIRROR);
        BaseballView.gloveSprite.setFrame(0);
        BaseballView.gloveSprite.setPosition(scrollX, 0);
        BaseballView.gloveSprite.paint(graphics);
    }

    /**
     * A press that only closes a hint does not start the swing.
     */
    private void startShot() {
        if (consumePause()) {return;}
        swinging = true;
        moving = true;
    }

    /**
     * Only the first press counts: if the bat is 0 to three steps above ballY it snaps onto it and
     * stops, so with speed 4 the window is 12 pixels.
     */
    private void settleAtTarget() {
        if (consumePause()) {return;}
        if (!moving) {
            moving = true;
            nearHit = ballY - batY >= 0 && ballY - batY <= speed * 3;
            if (nearHit) {
                speed = 0;
                batY = ballY;
            }
        }
    }

    /**
     * Runs when state 11 is confirmed. Three outs change sides, and every second half inning
     * closes an inning; after the last inning the winner screen opens, with a tie going to boardA.
     * Otherwise messageKind decides between the next pitch, field play or a new at-bat.
     */
    private void advanceTurn() {
        if (tookHit) {
            walk = false;
        }
        if (isSideOut()) {
            boardA.toggleSide();
            boardB.toggleSide();
            // Two half innings make an inning, so the inning number and the totals move only on
            // even counts.
            ++turnCount;
            if (turnCount % 2 == 0) {
                ++roundCount;
                labelText = Integer.toString(roundCount);
                boardA.addToTotal(boardA.getScore());
                boardB.addToTotal(boardB.getScore());
                if (roundCount > Avatar.innings) {
                    // prepareLayout must run first because the header x below uses its
                    // headerIconDy.
                    prepareLayout();
                    BaseballView.setPanelBarHeight(7 * BaseballView.logoBigHeight / 4 + headerHeight + rowsHeight);
                    if (boardA.getTotal() >= boardB.getTotal()) {
                        winnerSide = 0;
                        winnerId = boardA.getPlayerId();
                    } else {
                        winnerSide = 1;
                        winnerId = boardB.getPlayerId();
                    }
                    winnerName = Avatar.teamNames[winnerId].toUpperCase();
                    headerX1 = Display.width - (BaseballView.logoSmallWidth + headerIconDy + TextRenderer.width(winnerName, 0)) >> 1;
                    state = 13;
                    return;
                }
                boardA.resetRound();
                boardB.resetRound();
            }
            updateLabelsNow();
            // The new mode follows boardA's new role, and state 12 reloads the view.
            mode = boardA.isBatting() ? 1 : 0;
            state = 12;
            return;
        }
        if (messageKind == 0) {
            restartGame();
        } else if (messageKind == 1) {
            startFieldPlay();
        } else {
            // Any other messageKind returns without changing state, leaving the bar up.
            if (messageKind != 2) {
                return;
            }
            getActivePlayer().resetStrikes();
            if (boardA.isBatting()) {
                startBatting();
            } else {
                startPitching();
            }
        }
        state = 1;
    }

    /**
     * Dispatches presses by state; pointerPressed reuses it for the two soft icons by setting the
     * soft-key flags first.
     */
    public final void keyPressed() {
        boolean handled;
        switch (state) {
            case 1:
                // While a hint is up, up and down scroll its text without closing it; any other
                // key closes it.
                if (paused) {
                    if (KeyHandler.actionUp) {
                        BaseballView.scrollUp();
                        handled = true;
                    } else if (KeyHandler.actionDown) {
                        BaseballView.scrollDown();
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                if (handled) {
                    return;
                }
                if (consumePause()) {
                    return;
                }
                if (KeyHandler.rightSoftDown) {
                    pushState(state);
                    return;
                }
                if (mode == 0) {
                    // In mode 0 fire only stops the aim line; the release then commits it in
                    // keyReleased.
                    if (KeyHandler.actionFire && swingStep != 0) {
                        swingStep = 0;
                        return;
                    }
                } else if (mode == 1) {
                    // In mode 1 from idle, fire winds up a normal swing and down winds up a power
                    // swing; either waits a random 100 to 500 ms before the pitch.
                    if (animState == 0) {
                        if (KeyHandler.actionFire) {
                            animState = 2;
                            delayTimer = (ImageLoader.random(5) + 1) * 100;
                            animAccum = 0;
                            powerShot = false;
                            ball.setBigRing(powerShot);
                        }
                        if (KeyHandler.actionDown) {
                            animState = 2;
                            delayTimer = (ImageLoader.random(5) + 1) * 100;
                            animAccum = 0;
                            powerShot = true;
                            ball.setBigRing(powerShot);
                            return;
                        }
                    }
                }
                else if (mode == 2) {
                    // Batting in mode 2: R, T, Z or 3 and F try to move runners 1 to 4, and a move
                    // restarts the countdown.
                    if (boardA.isBatting()) {
                        if (KeyHandler.keyR && boardA.tryMove(1)){
                            resetTimeout();
                        }
                        if (KeyHandler.keyT && boardA.tryMove(2)){
                            resetTimeout();
                        }
                        if (KeyHandler.keyZOr3 && boardA.tryMove(3)){
                            resetTimeout();
                        }
                        if (KeyHandler.keyF && boardA.tryMove(4)){
                            resetTimeout();
                            return;
                        }
                    }
                    else {
                        // Fielding in mode 2: keys R to N pick the fielder in slots 1 to 9; if
                        // several are held the last test in this order wins.
                        hoverTarget =null;
                        if (KeyHandler.keyR){
                            hoverTarget =boardA.getLaid(1);
                        }
                        if (KeyHandler.keyT){
                            hoverTarget = boardA.getLaid(2);
                        }
                        if (KeyHandler.keyZOr3){
                            hoverTarget = boardA.getLaid(3);
                        }
                        if (KeyHandler.keyF){
                            hoverTarget = boardA.getLaid(4);
                        }
                        if (KeyHandler.keyG){
                            hoverTarget = boardA.getLaid(5);
                        }
                        if (KeyHandler.keyH){
                            hoverTarget = boardA.getLaid(6);
                        }
                        if (KeyHandler.keyV){
                            hoverTarget = boardA.getLaid(7);
                        }
                        if (KeyHandler.keyB){
                            hoverTarget = boardA.getLaid(8);
                        }
                        if (KeyHandler.keyN){
                            hoverTarget = boardA.getLaid(9);
                        }
                        handleTarget(hoverTarget);
                    }
                }
                return;
            case 3:
                if (KeyHandler.rightSoftDown) {
                    pushState(state);
                    return;
                }
                return;
            case 4:
                if (KeyHandler.actionFire) {
                    return;
                }
                return;
            case 5:
                if (consumePause()) {
                    return;
                }
                if (aimIndex == -1) {
                    if (KeyHandler.keyR) {
                        aimIndex = 1;
                    }
                    if (KeyHandler.keyT) {
                        aimIndex = 2;
                    }
                    if (KeyHandler.keyZOr3) {
                        aimIndex = 3;
                    }
                    // aimIndex is set only while it is -1, and the timer is cleared if it is 0.
                    aimTimer *= 3;
                    if (aimIndex == 0) {
                        aimTimer = 0;
                    }
                    return;
                }
                return;
            default:
                return;
            case 8:
                if (KeyHandler.actionUp) {
                    BaseballView.scrollUp();
                }
                if (KeyHandler.actionDown) {
                    BaseballView.scrollDown();
                }
                if (KeyHandler.rightSoftDown) {
                    enterTransition();
                    return;
                }
                return;
            case 9:
                if (KeyHandler.actionUp) {
                    BaseballView.moveSelectionPrev();
                }
                if (KeyHandler.actionDown) {
                    BaseballView.moveSelectionNext();
                }
                if (KeyHandler.actionLeft) {
                    BaseballView.decrementSelection();
                }
                if (KeyHandler.actionRight) {
                    BaseballView.incrementSelection();
                }
                if (KeyHandler.actionFire) {
                    handleMenuOption(BaseballView.getSelectedButton());
                    return;
                }
                return;
            case 11:
                if (KeyHandler.rightSoftDown) {
                    pushState(state);
                }
                if (KeyHandler.actionFire) {
                    advanceTurn();
                    return;
                }
                return;
            case 13:
                // Restarts the whole match: scores, inning and runs are cleared; if boardA bats
                // both sides toggle, otherwise startPitching runs, and state 12 rebuilds the view
                // for boardA's role.
                if (KeyHandler.leftSoftDown) {
                    restartGame();
                    boardA.resetAll();
                    boardB.resetAll();
                    roundCount = 1;
                    labelText = Integer.toString(roundCount);
                    Avatar.clearRuns();
                    mode = 0;
                    if (boardA.isBatting()) {
                        boardA.toggleSide();
                        boardB.toggleSide();
                    } else if (boardA.isBatting()) {
                        startBatting();
                    } else {
                        startPitching();
                    }
                    updateLabelsNow();
                    mode = boardA.isBatting() ? 1 : 0;
                    state = 12;
                    return;
                }
                if (KeyHandler.rightSoftDown) {
                    backToMainMenu();
                    return;
                }
                return;
            case 14:
                startShot();
                return;
            case 15:
                settleAtTarget();
                return;
            case 16:
                if (KeyHandler.leftSoftDown) {
                    backToMainMenu();
                }
                if (KeyHandler.rightSoftDown) {
                    enterTransition();
                    return;
                }
                return;
        }
    }

    /**
     * Releases commit inputs: in mode 0, releasing after the line stopped hides the rings and grid
     * and starts the pitch; in mode 1, a release while winding up starts the swing.
     */
    public final void keyReleased() {
        switch (state) {
            case 1:
                if (mode == 0) {
                    if (stage == 0 && swingStep == 0) {
                        ringsActive = false;
                        gridVisible = false;
                        stage = 1;
                        return;
                    }
                    return;
                }
                if (mode == 1) {
                    if (KeyHandler.actionFire) {
                        if (animState == 2) {
                            animState = 1;
                        }
                    }
                    if (KeyHandler.actionDown) {
                        if (animState == 2) {
                            animState = 1;
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * The soft icons are tested before any state logic, so they work in every state by reusing
     * keyPressed.
     */
    public final void pointerPressed(int x, int y) {
        if (BaseballView.isInsideIconB(x, y)) {
            KeyHandler.leftSoftDown = true;
            KeyHandler.rightSoftDown = false;
            keyPressed();
            return;
        } else if (BaseballView.isInsideIconA(x, y)) {
            KeyHandler.leftSoftDown = false;
            KeyHandler.rightSoftDown = true;
            keyPressed();
            return;
        }
        switch (state) {
            case 1:
                if (consumePause()) {
                    return;
                }
                if (mode == 0) {
                    if (swingStep != 0) {
                        swingStep = 0;
                        return;
                    }
                    return;
                } else if (mode == 1) {
                    // A touch from idle winds up a normal swing and records y; the drag decides
                    // power and the release swings.
                    if (animState == 0) {
                        animState = 2;
                        delayTimer = (ImageLoader.random(5) + 1) * 100;
                        animAccum = 0;
                        dragging = false;
                        powerShot = false;
                        touchStartY = y;
                        ball.setBigRing(dragging);
                        return;
                    }
                    return;
                }
                else if (mode == 2) {
                    if (boardA.isBatting()) {
                        // A tap on a batting runner tries to move it; when fielding, a tap picks
                        // the fielder under the touch.
                        pickedTarget = boardA.findAt(x, y);
                        if (pickedTarget != null && boardA.tryMove(pickedTarget.getIndex())) {
                            resetTimeout();
                            return;
                        }
                    }
                    else {
                        hoverTarget = boardA.findAt(x, y);
                        handleTarget(hoverTarget);
                    }
                }
                return;
            case 4:
                return;
            case 5:
                if (consumePause()) {
                    return;
                }
                // The first line's value is overwritten at once, so the timer ends at 0.
                aimTimer *= 3;
                aimTimer = 0;
                return;
            case 8:
                if (BaseballView.isButtonHit(x, y)) {
                    BaseballView.setScrollTarget(y);
                    return;
                }
                return;
            case 9:
                if (BaseballView.isInsidePanel(x, y)) {
                    handleMenuOption(BaseballView.buttonIndexAt(x, y));
                    return;
                }
                return;
            case 11:
                advanceTurn();
                return;
            case 14:
                startShot();
                return;
            case 15:
                settleAtTarget();
                return;
            case 16:
                return;
            default:
                return;
        }
    }

    public final void pointerDragged(int y) {
        switch (state) {
            case 1:
                if (mode == 1) {
                    // Dragging further than ballHalfHeight from the press enlarges the ring to
                    // show a power swing; dragging back removes it.
                    dragging = Math.abs(touchStartY - y) > BaseballView.ballHalfHeight;
                    ball.setBigRing(dragging);
                    return;
                }
                return;
            case 8:
                BaseballView.updateScroll(y);
                return;
            default:
                return;
        }
    }

    public final void pointerReleased() {
        switch (state) {
            case 1:
                if (mode == 0) {
                    // Same commit as keyReleased: only after the line stopped and before a pitch
                    // started.
                    if (stage != 0 || swingStep != 0) {
                        return;
                    }
                    ringsActive = false;
                    gridVisible = false;
                    stage = 1;
                    return;
                } else if (mode == 1) {
                    if (animState == 2) {
                        animState = 1;
                    }
                    // A drag at release makes this swing a power shot.
                    if (dragging) {
                        powerShot = true;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Going to the background opens the pause menu, except in the states that already are menus.
     */
    public final void hideNotify() {
        pushState(state);
    }

    /**
     * Replaces the current screen with the dress-up screen and clears the pending next screen.
     */
    private static void backToMainMenu() {
        Navigator.current = Navigator.next = new DressUpScreen(canvas, false);
        Navigator.next = null;
    }

    /**
     * States 8, 9 and 16 are menu screens already, so they never nest; every other state is saved
     * in nextState to resume later.
     */
    private void pushState(int returnState) {
        switch (returnState) {
            case 8:
            case 9:
            case 16:
                return;
            default:
                BaseballView.setPanel(BaseballView.iconWidth << 2, (BaseballView.iconWidth << 1) + BaseballView.iconWidth / 2, null, BaseballView.logoImage);
                BaseballView.setButtons(5, BaseballView.frameOrderAlt);
                nextState = returnState;
                state = 9;
                return;
        }
    }

    /**
     * Reopens the pause menu from instructions or the quit dialog without touching nextState, so
     * resume still returns to the state saved when the menu first opened.
     */
    private void enterTransition() {
        BaseballView.setPanel(BaseballView.iconWidth << 2, (BaseballView.iconWidth << 1) + BaseballView.iconWidth / 2, null, BaseballView.logoImage);
        BaseballView.setButtons(5, BaseballView.frameOrderAlt);
        state = 9;
    }

    private void handleMenuOption(int option) {
        switch (option) {
            case 0:
                // If a hint was up before the menu, the panel goes back to hint size so the pause
                // overlay draws right on resume.
                if (paused) {
                    int width = Display.width <= 130 ? Display.width : 5 * Display.width / 6;
                    int height = BaseballView.textHeight() + (BaseballView.backCellWidth << 1);
                    BaseballView.setPanel(width, height, null, null);
                }
                state = nextState;
                return;
            case 1:
                messageBuffer.setLength(0);
                messageBuffer.append(Strings.get("INSTRUCTIONS_KEY"));
                // A 128 wide screen uses the full width for the instructions panel; others use
                // four icon widths.
                if (Display.width == 128) {
                    BaseballView.setPanel(Display.width, Display.height >> 1, null, BaseballView.logoImage);
                    BaseballView.setCenteredText(messageBuffer.toString(),
                            BaseballView.getPanelWidth() - (BaseballView.backCellWidth << 1),
                            BaseballView.getPanelHeight() - (BaseballView.backCellWidth << 1), 2, false);
                } else {
                    BaseballView.setPanel(BaseballView.iconWidth << 2, Display.height >> 1, null, BaseballView.logoImage);
                    BaseballView.setCenteredText(messageBuffer.toString(),
                            BaseballView.getPanelWidth() - (BaseballView.backCellWidth << 1),
                            BaseballView.getPanelHeight() - (BaseballView.backCellWidth << 1), 2, false);
                }
                hintX = BaseballView.getPanelX() + BaseballView.backCellWidth;
                hintY = BaseballView.getPanelY() + BaseballView.backCellWidth;
                state = 8;
                return;
            case 2:
                BaseballView.setCenteredText(Strings.get("CONF_MENU").toUpperCase(), 3 * Display.width / 4 - (BaseballView.backCellWidth << 1), TextRenderer.lineHeight(1) * 3, 0, true);
                BaseballView.setPanel(3 * Display.width / 4, TextRenderer.lineHeight(1) * 3, null, BaseballView.logoImage);
                state = 16;
                return;
            case 3:
                Settings.musicOn = !Settings.musicOn;
                Sound.setMusic(Settings.musicOn);
                Sound.play(App.matchMusic, -1);
                // The music button shows frame 3 when music is on and 4 when off.
                BaseballView.setButtonValue(3, Settings.musicOn ? 3 : 4);
                return;
            default:
                return;
        }
    }

    private void drawScene(Graphics graphics) {
        if (mode == 0) {
            drawTable(graphics);
        } else if (mode == 1) {
            drawTable(graphics);
        }
        else if (mode==2) {
            // The field image is drawn twice, the second copy mirrored to the right of the first,
            // and the transform is set back to none so later users of the sprite are not mirrored.
            int dx = BaseballView.fieldX - panX;
            int dy = BaseballView.fieldY - panY;
            graphics.setColor(1645848);
            graphics.fillRect(0, 0, Display.width, Display.height);
            if (BaseballView.fieldSprite != null) {
                BaseballView.fieldSprite.setFrame(0);
                BaseballView.fieldSprite.setPosition(dx, dy);
                BaseballView.fieldSprite.paint(graphics);
                BaseballView.fieldSprite.setTransform(Sprite.TRANS_MIRROR);
                BaseballView.fieldSprite.setFrame(0);
                BaseballView.fieldSprite.setPosition(dx + BaseballView.fieldWidth, dy);
                BaseballView.fieldSprite.paint(graphics);
                BaseballView.fieldSprite.setTransform(Sprite.TRANS_NONE);
            }
            boardA.paint(graphics, panX, panY);
            boardB.paint(graphics, panX, panY);
            ball.draw(graphics, panX, panY);
            // The countdown bar paints two bands: the full-width background first, then the
            // shrinking part over it.
            if (timerRunning) {
                graphics.setColor(527373);
                graphics.fillRect(0, 0, Display.width, BaseballView.bgTop);
                graphics.setColor(3624017);
                graphics.fillRect(0, 0, Display.width, BaseballView.bgBottom);
                graphics.setColor(1626042);
                graphics.fillRect(0, 0, timerBarWidth, BaseballView.bgTop);
                graphics.setColor(7532261);
                graphics.fillRect(0, 0, timerBarWidth, BaseballView.bgBottom);
            }
        }
        BaseballView.drawIconA(graphics, 2);
    }

    private void drawTable(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Display.width, Display.height);
        if (BaseballView.fieldImage != null) {
            graphics.drawImage(BaseballView.fieldImage, BaseballView.fieldX, BaseballView.fieldY, 0);
        }
        if (mode == 1) {
            drawTopPanel(graphics);
            ball.draw(graphics, 0, 0);
            drawBottomPanel(graphics);
            graphics.drawImage(BaseballView.firstPitchImage, BaseballView.firstPitchX, BaseballView.firstPitchY, 0);
        } else if (mode == 0) {
            if (BaseballView.catcherImage != null) {
                graphics.drawImage(BaseballView.catcherImage, BaseballView.catcherX, BaseballView.baseLineY, 0);
            }
            // A ball above the top is drawn behind both player panels; otherwise it goes between
            // the fielder and the batter panel.
            if (0 > ball.getRawY()) {
                ball.draw(graphics, 0, 0);
                drawBottomPanel(graphics);
                drawTopPanel(graphics);
            } else {
                drawBottomPanel(graphics);
                ball.draw(graphics, 0, 0);
                drawTopPanel(graphics);
            }
            if (gridVisible) {
                int cellX = BaseballView.pitchPanelX + BaseballView.hitOffsetX;
                int cellY = BaseballView.pitchPanelY + BaseballView.hitOffsetY;
                // The inner loop moves cellX to the right, so its index is the column and grid is
                // read as [column][row], as in update.
                for (int col = 0; col < 3; ++col) {
                    for (int row = 0; row < 3; ++row) {
                        if (grid[row][col] != 4) {
                            BaseballView.pitchMarkerSprite.setFrame(grid[row][col]);
                            BaseballView.pitchMarkerSprite.setPosition(cellX, cellY);
                            BaseballView.pitchMarkerSprite.paint(graphics);
                        }
                        cellX += BaseballView.pitchMarkerWidth + BaseballView.pitchOffsetX;
                    }
                    cellX = BaseballView.pitchPanelX + BaseballView.hitOffsetX;
                    cellY += BaseballView.pitchMarkerHeight + BaseballView.pitchOffsetY;
                }
                graphics.drawImage(BaseballView.pitchPanelImage, BaseballView.pitchPanelX, BaseballView.pitchPanelY, 0);
                graphics.drawImage(BaseballView.secondPitchImage, BaseballView.secondPitchX, BaseballView.secondPitchY, 0);
                for (int ring = 0; ring < ringShown; ++ring) {
                    graphics.drawImage(BaseballView.pitchImage3, ringPositions[ring][0], ringPositions[ring][1], 0);
                }
                graphics.drawImage(BaseballView.firstPitchImage, BaseballView.firstPitchX, BaseballView.firstPitchY, 0);
            }
        }
        graphics.drawImage(BaseballView.winImage4, panelX, panelPad, 0);
        int iconXLocal = iconX;
        // Runner lights for bases 2, 3 and 1, placed top, left and right like a diamond.
        BaseballView.selectionSprite.setFrame(Display.getBase(2).hasRunner() ? 1 : 0);
        BaseballView.selectionSprite.setPosition(iconXLocal, panelPad + (BaseballView.selectionSpriteHeight >> 1) - 1 + BaseballView.fontOffsetY);
        BaseballView.selectionSprite.paint(graphics);
        BaseballView.selectionSprite.setFrame(Display.getBase(3).hasRunner() ? 1 : 0);
        BaseballView.selectionSprite.setPosition(iconXLocal - (BaseballView.selectionSpriteWidth >> 1) - 1, panelPad + BaseballView.selectionSpriteHeight + BaseballView.fontOffsetY);
        BaseballView.selectionSprite.paint(graphics);
        BaseballView.selectionSprite.setFrame(Display.getBase(1).hasRunner() ? 1 : 0);
        BaseballView.selectionSprite.setPosition(iconXLocal + (BaseballView.selectionSpriteWidth >> 1) + 1, panelPad + BaseballView.selectionSpriteHeight + BaseballView.fontOffsetY);
        BaseballView.selectionSprite.paint(graphics);
        graphics.drawImage(BaseballView.scoreBackImage, panelPad, panelPad, 0);
        // isRemote picks which board fills the top score row, matching the order updateLabelsNow
        // uses for scoreTextA and scoreTextB.
        BaseballView.logoSmallSprite.setFrame(boardA.isRemote() ? boardA.getPlayerId() : boardB.getPlayerId());
        BaseballView.logoSmallSprite.setPosition(panelPad, panelPad);
        BaseballView.logoSmallSprite.paint(graphics);
        BaseballView.logoSmallSprite.setFrame(boardA.isRemote() ? boardB.getPlayerId() : boardA.getPlayerId());
        BaseballView.logoSmallSprite.setPosition(panelPad, panelPad + BaseballView.logoSmallHeight);
        BaseballView.logoSmallSprite.paint(graphics);
        BaseballView.nameSprites[0].setFrame(boardA.isRemote() ? boardA.getPlayerId() : boardB.getPlayerId());
        BaseballView.nameSprites[0].setPosition(panelPad + BaseballView.logoSmallWidth + 1, panelPad + nameTop);
        BaseballView.nameSprites[0].paint(graphics);
        BaseballView.nameSprites[1].setFrame(boardA.isRemote() ? boardB.getPlayerId() : boardA.getPlayerId());
        BaseballView.nameSprites[1].setPosition(panelPad + BaseballView.logoSmallWidth + 1, panelPad + nameTop + BaseballView.nameSpriteHeight + 1);
        BaseballView.nameSprites[1].paint(graphics);
        if (scoreTextA != null && scoreTextB != null) {
            BaseballView.drawDigits(graphics, scoreTextA, nameX1, panelPad + nameTop + nameDy, 0);
            BaseballView.drawDigits(graphics, scoreTextB, nameX2, panelPad + nameTop + BaseballView.nameSpriteHeight + 1 + nameDy, 0);
        }
        graphics.drawImage(BaseballView.winImage, panelPad, Display.height - panelPad - BaseballView.winHeight, 0);
        BaseballView.drawDigits(graphics, labelText, panelPad + roundDx, Display.height - panelPad - BaseballView.winHeight + roundDy, 0);
        // The two markers beside the inning digits swap frames to show whether the remote side or
        // the other one is batting.
        BaseballView.winSprite3b.setFrame(getActivePlayer().isRemote() ? 0 : 3);
        BaseballView.winSprite3b.setPosition(labelX, Display.height - panelPad - BaseballView.winHeight + roundDy - (BaseballView.winSprite3bHeight << 1));
        BaseballView.winSprite3b.paint(graphics);
        BaseballView.winSprite3b.setFrame(getActivePlayer().isRemote() ? 2 : 1);
        BaseballView.winSprite3b.setPosition(labelX, Display.height - panelPad - BaseballView.winHeight + roundDy + BaseballView.digitSizes[0][1] + BaseballView.winSprite3bHeight);
        BaseballView.winSprite3b.paint(graphics);
        BaseballView.drawDigits(graphics, statusText, scoreX + scoreDy, panelMargin + menuHeight, 0);
        // Two out markers, lit for each out already counted on the batting board; the third out
        // ends the half inning.
        for (int i = 0; i < 2; ++i) {
            BaseballView.winSprite1.setFrame(i < getActivePlayer().getOutCount() ? 1 : 0);
            BaseballView.winSprite1.setPosition(scoreX + scoreDx + i * (BaseballView.winSprite1Width + BaseballView.winSprite1Width / 2), menuPad);
            BaseballView.winSprite1.paint(graphics);
        }
    }

    private void drawTopPanel(Graphics graphics) {
        // Clips to the batter rectangle one pixel below its top, and resets the clip to the whole
        // screen so later draws are not cut.
        graphics.setClip(BaseballView.batterX, BaseballView.batterY + 1, BaseballView.batterWidth, BaseballView.batterHeight);
        if (mode == 1) {
            graphics.drawImage(BaseballView.batterAltImages[pitcherFrame], BaseballView.batterX, BaseballView.batterY, 0);
        } else {
            graphics.drawImage(BaseballView.batterImages[pitcherFrame], BaseballView.batterX, BaseballView.batterY, 0);
        }
        graphics.setClip(0, 0, Display.width, Display.height);
    }

    private void drawBottomPanel(Graphics graphics) {
        graphics.setClip(BaseballView.pitcherX, BaseballView.pitcherY + 1, BaseballView.pitcherWidth, BaseballView.pitcherHeight);
        if (mode == 1) {
            graphics.drawImage(BaseballView.pitcherAltImages[animFrame], BaseballView.pitcherX, BaseballView.pitcherY, 0);
        } else {
            graphics.drawImage(BaseballView.pitcherImages[animFrame], BaseballView.pitcherX, BaseballView.pitcherY, 0);
        }
        graphics.setClip(0, 0, Display.width, Display.height);
    }

    /**
     * Steps the swing animations. Mode 0 loops frameOrder every 100 ms, or swings every 65 ms to
     * frame 7 and deflects an in-play ball once. Mode 1 loops pitchFrames every 125 ms, winds to
     * frame 3, or swings every 50 ms to frame 8, hitting the ball at frames 6 and 7 if it is in
     * reach.
     */
    private void updateTimers(int delta) {
        if (mode == 0) {
            if (animState == 0) {
                animAccum += delta;
                if (animAccum > 100) {
                    animAccum -= 100;
                    animFrame = frameOrder[seqIndex];
                    ++seqIndex;
                    if (seqIndex > seqLast) seqIndex = 0;
                }
            } else if (animState == 1) {
                animAccum += delta;
                if (animAccum > 65) {
                    animAccum -= 65;
                    ++animFrame;
                    if (animFrame >= 7) {
                        animFrame = 7;
                        // The ended flag keeps the deflect to one call per pitch, since frame 7
                        // repeats on every later step.
                        if (shotResult == 1 && !ended) {
                            ended = true;
                            ball.deflect(isSideClear());
                        }
                    }
                }
            }
        }
        if (mode == 1) {
            if (animState == 0) {
                animAccum += delta;
                if (animAccum > 125) {
                    animAccum -= 125;
                    animFrame = pitchFrames[seqIndex];
                    seqIndex++;
                    if (seqIndex > 3) seqIndex = 0;
                }
            } else if (animState == 2) {
                animAccum += delta;
                if (animAccum > 125) {
                    animAccum -= 125;
                    ++animFrame;
                    if (animFrame > 3) animFrame = 3;
                }
            } else if (animState == 1) {
                animAccum += delta;
                if (animAccum > 50) {
                    animAccum -= 50;
                    ++animFrame;
                    if (animFrame > 8) {
                        animFrame = 8;
                        animState = 3;
                    }
                    if ((animFrame == 6 || animFrame == 7) && ball.isHit()) {
                        int result;
                        // Grade 0 is the best timing: a power swing turns it into the state 14
                        // interlude, and otherwise it is a grade 2 hit whose flag follows
                        // isSideClear.
                        if ((result = ball.getTimingGrade()) == 0) {
                            if (powerShot) {
                                setHintFrame(4);
                                BaseballView.loadBatSprites();
                                computeOffset();
                                moving = false;
                                swinging = false;
                                figureY = Display.height - BaseballView.batSpriteHeight;
                                range = 25 * BaseballView.batRoundHeight / 100;
                                ballX = BaseballView.batSpriteWidth - BaseballView.batRoundWidth;
                                ballY = figureY - BaseballView.batRoundHalfHeight;
                                frameIndex = 0;
                                speed = range / 2;
                                batX = ballX;
                                // The bat starts a whole number of steps above ballY:
                                // batRoundHeight 40 gives range 10 and speed 5, and with ballY 203
                                // it starts at 203 - 44 * 5 = -17, landing on ballY after 44
                                // steps. batRoundHeight must be at least 8 or speed is 0 and this
                                // divides by zero.
                                batY = ballY - (ballY / speed + 4) * speed;
                                moving = true;
                                state = 14;
                                return;
                            }
                            ball.hitBall(powerShot, 2, isSideClear());
                        } else if (result == 1) {
                            // Grade 1 hits with a random flag; any other grade is a grade 0 hit
                            // flagged when a runner is on base 2 or 3.
                            ball.hitBall(powerShot, 1, ImageLoader.random(100) < 50);
                        } else {
                            ball.hitBall(powerShot, 0, !isSideClear());
                        }
                    }
                }
            }
        }
    }

    /**
     * True when bases 2 and 3 are both empty.
     */
    private static boolean isSideClear() {
        return !Display.getBase(3).hasRunner() && !Display.getBase(2).hasRunner();
    }

    /**
     * Sorts the ball's end angle into three bands by Display.outfieldBounds, so an angle equal to
     * a bound stays in the middle band.
     */
    private int getOutfieldBand() {
        if (ball.getEndAngle() < Display.outfieldBounds[0]) {
            return 0;
        }
        if (ball.getEndAngle() > Display.outfieldBounds[1]) {
            return 2;
        }
        return 1;
    }

    /**
     * Sorts the end angle into four bands by the three Display.infieldBounds; an angle equal to a
     * bound goes to the higher band.
     */
    private int getInfieldBand() {
        if (ball.getEndAngle() < Display.infieldBounds[0]) {
            return 0;
        }
        if (ball.getEndAngle() < Display.infieldBounds[1]) {
            return 1;
        }
        if (ball.getEndAngle() < Display.infieldBounds[2]) {
            return 2;
        }
        return 3;
    }

    /**
     * Unlike initLevel it keeps ringStep, ringTotal and ringPositions, so it relies on them being
     * set up already.
     */
    private void resetBoard() {
        grid = Avatar.randomGrid();
        swingAngle = 270;
        swingStep = Avatar.swingStart;
        ringShown = 8;
        ringsActive = true;
        gridVisible = true;
        ringTimer = 0;
    }

    private void loadBoard() {
        grid = Avatar.randomGrid();
    }

    private void resetState() {
        ended = false;
        frameOrder = defaultFrameOrder;
        seqLast = frameOrder.length - 1;
        animState = 0;
        animFrame = 0;
        seqIndex = 0;
    }

    private void clearCounters() {
        stage = 0;
        tickAccum = 0;
        pitcherFrame = 0;
        delayTimer = 0;
    }

    /**
     * Mode 0 only; builds a new grid and sizes the ring array from the current field, as explained
     * in state 0.
     */
    private void initLevel() {
        if (mode != 0) {
            return;
        }
        grid = Avatar.randomGrid();
        swingAngle = 270;
        swingStep = Avatar.swingStart;
        ringShown = 8;
        ringStep = (BaseballView.ballCenterY - BaseballView.secondPitchY) / ringShown;
        ringTotal = (BaseballView.ballCenterY - BaseballView.pitchPanelY) / ringStep + 5;
        ringPositions = new int[ringTotal][2];
        ringsActive = true;
        gridVisible = true;
        ringTimer = 0;
    }

    /**
     * Prepares the next pitch; in field play it also returns to step 0 and hands the ball to the
     * fielding board's first cell.
     */
    private void restartGame() {
        ball.reset();
        resetState();
        clearCounters();
        resetBoard();
        if (mode == 2) {
            subPhase = 0;
            introTimer = 0;
            clearCounters();
            resetState();
            resetPlayers();
            ball.resetPosition();
            getInactivePlayer().cells[0].acceptProjectile(ball);
        }
    }

    /**
     * Settles whichever board is batting.
     */
    private void finishTurnState(){
        if(boardA.isBatting()) {
            boardA.settle();
        } else {
            boardB.settle();
        }
    }
    /**
     * Pairs the middle infielders: when one is given work the other goes back if its base is
     * unguarded, and true marks that a pair was handled.
     */
    private boolean checkLinkedTarget(Target target) {
        if (target == null) {
            return false;
        }
        if (target.isShortstop()) {
            releaseIfFree(getInactivePlayer().getSecondBaseman());
            return true;
        }
        if (target.isSecondBaseman()) {
            releaseIfFree(getInactivePlayer().getShortstop());
            return true;
        }
        return false;
    }
    /**
     * Human fielding order: with the ball locked the holder throws to the chosen fielder;
     * otherwise a non-catcher runs to the next arc point the ball has not yet passed or takes it
     * at once, after clearing any earlier pending chaser.
     */
    private void handleTarget(Target target){
        if (walk) {
            return;
        }
        if (boardA.isBatting()) {
            return;
        }
        if (target == null) {
            return;
        }
        if (ball.isLocked()) {
            ball.getLockedTarget().link(target);
            return;
        }
        if (!target.isCatcher()) {
            swingActivated = true;
            if (ball.hasPendingTarget()) {
                ball.getPendingTarget().clear();
                ball.clearPendingTarget();
            }
            if (!ball.passedFirstThreshold()) {
                target.moveTo(ball.getArc0X(), ball.getArc0Y(), ball, 1);
            } else if (!ball.passedSecondThreshold()) {
                target.moveTo(ball.getArc1X(), ball.getArc1Y(), ball, 2);
            } else {
                target.stick(ball);
            }
        }
        // Middle infielders use the pair rule; other fielders send one middle infielder back
        // according to the ball's side.
        if (target.isSecondBaseman() || target.isShortstop()) {
            checkLinkedTarget(target);
            return;
        }
        if (preferLeft) {
            releaseIfFree(getInactivePlayer().getSecondBaseman());
        } else {
            releaseIfFree(getInactivePlayer().getShortstop());
        }
    }
    /**
     * Starts the mode 0 swing at frame 0 once, for results 1 and 4; result 1 starts with 50 ms
     * banked, so its first frame comes after 16 ms instead of 66.
     */
    private void advanceRingsOrShot() {
        if (animState == 1) {
            return;
        }
        if (shotResult != 1 && shotResult != 4) {
            return;
        }
        animState = 1;
        animAccum = (shotResult == 4) ? 0 : 50;
        animFrame = 0;
    }
    /**
     * The scores are ordered by isRemote, so the top row always belongs to the same side that
     * drawTable shows as the top logo.
     */
    private void updateLabelsNow() {
        statusBuffer.setLength(0);
        statusBuffer.append(getInactivePlayer().getBalls()).append(" ").append(getActivePlayer().getStrikes());
        statusText = statusBuffer.toString();
        if (boardA.isRemote()) {
            scoreTextA = Integer.toString(boardA.getScore());
            scoreTextB = Integer.toString(boardB.getScore());
        } else {
            scoreTextA = Integer.toString(boardB.getScore());
            scoreTextB = Integer.toString(boardA.getScore());
        }
    }
    /**
     * Ignored while a message is already up. Kind 0 leads to field play, 1 to the next pitch and
     * anything else to a new at-bat; homeRun is cleared here. At the third out of the second half
     * of an inning the inning table is shown instead of the text.
     */
    private void showMessage(int kind, String text) {
        System.out.println("tak musim zavolat mesage");
        if (state == 11) {
            return;
        }
        if (kind == 0) {
            messageKind = 1;
        } else if (kind == 1) {
            messageKind = 0;
        } else {
            messageKind = 2;
        }
        BaseballView.setPanelBarHeight(100);
        showInfo = false;
        homeRun = false;
        if ((turnCount + 1) % 2 == 0 && isSideOut()) {
            prepareLayout();
            showInfo = true;
        } else {
            BaseballView.setLeftText(text, Display.width - (BaseballView.backCellWidth << 1), Display.height);
            BaseballView.setPanelBarHeight(BaseballView.textHeight() + BaseballView.backCellWidth);
        }
        state = 11;
    }
    /**
     * Adds a ball; at 4, 8 and so on it is a walk that goes to field play, and any other count
     * gives the next pitch.
     */
    private void showTurnMessage() {
        getInactivePlayer().addBall();
        updateLabelsNow();
        walk = getInactivePlayer().getBalls() % 4 == 0;
        showMessage(walk ? 0 : 1, Strings.get("MSS_1").toUpperCase());
    }
    /**
     * A swing under way or finished counts as a strike; otherwise a ball crossing inside the
     * zone's x range is a strike and anything else a ball.
     */
    private void checkDeadZone() {
        if (animState == 1 || animState == 3) {
            getActivePlayer().addStrike();
            showMessage(1, Strings.get("MSS_2").toUpperCase());
        } else if (ball.getRawX() >= BaseballView.firstPitchX && ball.getRawX() <= (BaseballView.firstPitchX + BaseballView.ballHalfWidth)) {
            getActivePlayer().addStrike();
            showMessage(1, Strings.get("MSS_2").toUpperCase());
        } else {
            showTurnMessage();
        }
        updateLabelsNow();
    }
    /**
     * Clears all bases and rebuilds both boards' slots.
     */
    private void resetPlayers() {
        Display.clearBases();
        boardA.updateSlots();
        boardB.updateSlots();
    }
    /**
     * Exactly one board bats, so these two never return the same board.
     */
    private Board getActivePlayer() {
        if (boardA.isBatting()) {
            return boardA;
        }
        return boardB;
    }
    private Board getInactivePlayer() {
        if (!boardA.isBatting()) {
            return boardA;
        }
        return boardB;
    }
    /**
     * Shows the field hint for boardA's role, then stops if field play is already running;
     * otherwise it sets up step 0, hands the ball to the fielding board and sets the camera.
     */
    private void startFieldPlay() {
        setHintFrame(boardA.isBatting() ? 2 : 3);
        if (mode == 2) {
            return;
        }
        BaseballView.setField(2);
        mode = 2;
        BaseballView.loadPitchSprites();
        if (mode == 2) {
            subPhase = 0;
            introTimer = 0;
            clearCounters();
            resetState();
            resetPlayers();
            ball.setSize(BaseballView.ballFrameWidth, BaseballView.ballFrameHeight);
            ball.resetPosition();
            ball.clearArcVisible();
            getInactivePlayer().cells[0].acceptProjectile(ball);
        }
        // A timer left at or below 0, as after resetTimeout, resets the bar to full width; timerMs
        // is then set to 0 in every case.
        if (timerMs <= 0) {
            panelWidth = Display.width;
            timerBarWidth = panelWidth;
            timerMs = 1500;
            timerRunning = false;
        }
        tookHit = false;
        timerMs = 0;
        finished = 0;
        // The camera may pan from fieldX to its mirror, matching the doubled field in drawScene,
        // and vertically from fieldY to 0.
        panMaxX = Math.abs(BaseballView.fieldX);
        panMinX = BaseballView.fieldX;
        panMinY = BaseballView.fieldY;
        panX = 0;
        panY = 0;
        panDx = 0;
        panDy = 0;
        // The margin is a sixteenth of the larger side: on 240 by 320 it is 20, giving a dead zone
        // from 20 to 220 across and 20 to 300 down.
        int margin = Display.width < Display.height ? Display.height >> 4 : Display.width >> 4;
        deadW = Display.width - (margin << 1);
        deadH = Display.height - (margin << 1);
        deadLeft = Display.width - deadW >> 1;
        deadTop = Display.height - deadH >> 1;
        deadRight = deadLeft + deadW;
        deadBottom = deadTop + deadH;
        ball.clearAimed();
    }
    private void startBatting() {
        setHintFrame(1);
        BaseballView.setField(1);
        ball.reset();
        resetState();
        clearCounters();
        mode = 1;
        state = 1;
    }
    private void startPitching() {
        setHintFrame(0);
        BaseballView.setField(0);
        ball.reset();
        resetState();
        clearCounters();
        resetBoard();
        mode = 0;
        initLevel();
        state = 1;
    }
    /**
     * Stops the countdown and leaves timerMs negative so the next startFieldPlay refills the bar.
     */
    private void resetTimeout() {
        timerRunning = false;
        timerMs = -999;
    }
    private static int minOfThree(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }
    /**
     * Returns 1, 2 or 3 for the position of the smallest value, with ties going to the earlier
     * one: 5, 3, 3 gives 2.
     */
    private static int indexOfMin(int a, int b, int c) {
        int min;
        if ((min = Math.min(a, Math.min(b, c))) == a) {
            return 1;
        }
        if (min == b) {
            return 2;
        }
        return 3;
    }
    /**
     * Three outs on the batting board end the half inning.
     */
    private boolean isSideOut() {
        if (getActivePlayer().getOutCount() >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Records the inning's scores and lays out the inning table. Labels 1 to 9 centre one digit
     * and 10 to 15 two; rowsX centres innings boxes with one pixel gaps, so 9 innings of width 20
     * span 188.
     */
    private void prepareLayout() {
        Avatar.recordInning(roundCount - 1, boardA.getScore(), boardB.getScore());
        headerHeight = 3 * BaseballView.logoSmallHeight / 2;
        headerIconDy = headerHeight - BaseballView.logoSmallHeight >> 1;
        headerTextDy = headerHeight - TextRenderer.lineHeight(0) >> 1;
        label1 = Avatar.teamNames[Avatar.teamA].toUpperCase();
        label2 = Avatar.teamNames[Avatar.teamB].toUpperCase();
        headerX1 = Display.width - (BaseballView.logoSmallWidth + headerIconDy + TextRenderer.width(label1, 0)) >> 1;
        headerX2 = Display.width - (BaseballView.logoSmallWidth + headerIconDy + TextRenderer.width(label2, 0)) >> 1;
        cellTextDy = BaseballView.scoreNumbersHeight - BaseballView.digitSizes[3][1] >> 1;
        oneDigitDx = BaseballView.scoreNumbersWidth - BaseballView.digitSizes[3][0] >> 1;
        twoDigitDx = BaseballView.scoreNumbersWidth - (BaseballView.digitSizes[3][0] << 1) >> 1;
        for (int i = 0; i < 15; i++) {
            numberLabels[i] = Integer.toString(i + 1);
            if (i < 9) {
                numberX[i] = BaseballView.scoreNumbersWidth - BaseballView.digitSizes[3][0] >> 1;
            } else {
                numberX[i] = BaseballView.scoreNumbersWidth - 2 * BaseballView.digitSizes[3][0] >> 1;
            }
        }
        rowSpacing = BaseballView.digitSizes[0][1] >> 2;
        rowsHeight = rowSpacing * 3 + BaseballView.digitSizes[0][1] + BaseballView.scoreNumbersHeight;
        rowsX = Display.width - BaseballView.scoreNumbersWidth * Avatar.innings - (Avatar.innings - 1) >> 1;
        BaseballView.setPanelBarHeight((headerHeight << 1) + 2 * rowsHeight + (rowSpacing << 2));
    }
    /**
     * Fills a full-width band, then draws the logo and the name, with headerTextDy used both as
     * the gap after the logo and as the text's top offset.
     */
    private void drawHeader(Graphics graphics, int y, int frame, String text, int x) {
        graphics.setColor(2763306);
        graphics.fillRect(0, y, Display.width, headerHeight);
        BaseballView.logoSmallSprite.setFrame(frame);
        BaseballView.logoSmallSprite.setPosition(x, y + headerIconDy);
        BaseballView.logoSmallSprite.paint(graphics);
        if (text != null) {
            TextRenderer.font.drawText(graphics, x + headerTextDy + BaseballView.logoSmallWidth, y + headerTextDy, text);
        }
    }
    /**
     * For each inning draws the number, the box and, if recorded, the side's runs, centred as one
     * or two digits.
     */
    private void drawRows(Graphics graphics, int y, int side) {
        int rowX = rowsX;
        for (int i = 0; i < Avatar.innings; i++) {
            rowY = y + rowSpacing;
            BaseballView.drawDigits(graphics, numberLabels[i], rowX + numberX[i], rowY, 0);
            rowY += BaseballView.digitSizes[0][1] + rowSpacing;
            graphics.drawImage(BaseballView.scoreNumbersImage, rowX, rowY, 0);
            if (side == 0 && Avatar.runsA[i] != null) {
                BaseballView.drawDigits(graphics, Avatar.runsA[i], rowX + (Avatar.runsA[i].length() <= 1 ? oneDigitDx : twoDigitDx), rowY + cellTextDy, 3);
            }
            if (side == 1 && Avatar.runsB[i] != null) {
                BaseballView.drawDigits(graphics, Avatar.runsB[i], rowX + (Avatar.runsB[i].length() <= 1 ? oneDigitDx : twoDigitDx), rowY + cellTextDy, 3);
            }
            rowX += BaseballView.scoreNumbersWidth + 1;
        }
    }
    /**
     * A fielder whose base already has a guard stays where it is.
     */
    private static void releaseIfFree(Target target) {
        if (target == null) {return;}
        if (Display.getBase(target.getBaseIndex()).hasGuard()) {return;}
        target.release();
    }
    /**
     * Each hint index from 0 to 5 is shown at most once; showing it pauses play and sizes the
     * panel to the wrapped text.
     */
    private void setHintFrame(int index) {
        if (!(hintShown[index] == 0)) {
            return;
        }
        hintShown[index] = 9;
        Sound.play();
        paused = true;
        if (index == 0) {
            hintText = Strings.get("HINT_4");
        }
        if (index == 1) {
            hintText = Strings.get("HINT_1");
        }
        if (index == 2) {
            hintText = Strings.get("HINT_3");
        }
        if (index == 3) {
            hintText = Strings.get("HINT_5");
        }
        if (index == 4) {
            hintText = Strings.get("HINT_2");
        }
        if (index == 5) {
            hintText = Strings.get("HINT_6");
        }
        int panelW = Display.width <= 130 ? Display.width : 5 * Display.width / 6;
        BaseballView.setCenteredText(hintText, panelW - (BaseballView.backCellWidth << 1), 3 * Display.height / 4, 2, false);
        BaseballView.setPanel(panelW, BaseballView.textHeight() + (BaseballView.backCellWidth << 1), null, null);
    }
    /**
     * True means this press only closed a hint and must do nothing else.
     */
    private boolean consumePause() {
        if (!paused) {
            return false;
        }
        paused = false;
        return true;
    }
}
