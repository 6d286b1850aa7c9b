/*
 * Runs the screens shown before a match: the main menu, instructions, a version screen, a quit
 * prompt, and a setup page where the player picks two different teams (0–7), an innings count and
 * a difficulty. The int field state decides what keyPressed, pointerPressed and paint do. Each
 * transition first sets up BaseballView's shared panel, text and buttons, then changes state so
 * the next paint draws the new page. initLayout works out every setup-page coordinate once, and
 * the draw helpers reuse those fields. Confirming setup stores the choices in Avatar, announces a
 * random side, and the next key or tap hands control to GameScreen2 through Navigator.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class DressUpScreen implements GameScreen {

    /**
     * State codes held in state. Code 0 is the start state, which update turns into the main menu;
     * pointerPressed also handles code 5, written as a literal.
     */
    private static final int STATE_MENU = 1;
    private static final int STATE_INSTR = 2;
    private static final int STATE_QUIT_CONFIRM = 3;
    private static final int STATE_SIDE = 7;
    private static final int STATE_DIFF = 9;
    private static final int STATE_CHAR = 13;
    private static final int STATE_SETUP = 14;
    private static final int STATE_STAFF = 16;
    private static final int STATE_ABOUT_VER = 17;

    private Canvas canvas;
    /**
     * Current page. It starts at 0 and changes only when a page's panel and text have been set up,
     * so paint never draws a page before its layout fields exist.
     */
    private int state;
    /**
     * Set to false in the constructor and never changed here, so showMainMenu always takes the
     * plain menu branch.
     */
    private boolean sideMode = false;
    /**
     * Reused buffer for building panel messages. It is cleared with setLength(0) before each use,
     * so text from an earlier message never carries over.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private int textX;
    private int textY;
    private int paletteIndex;
    private int aiIndex;
    /**
     * Left offset of each innings string within the value row, in the same order as inningsValues,
     * so that string is centered.
     */
    private int[] inningsValueX = new int[3];
    private int inningsIndex = 0;
    /**
     * Innings choices, indexed by inningsIndex. The chosen entry is parsed with Integer.parseInt
     * when setup is confirmed, so every entry must be a plain decimal number.
     */
    private String[] inningsValues = {"9", "6", "3"};
    /**
     * Team index (0–7) for the player slot. The move methods keep it different from itemAvatar2.
     */
    private int itemAvatar1;
    private int itemAvatar2;
    /**
     * Number of frame tiles across one team slot, including the two end caps.
     */
    private int tileWidth;
    /**
     * Running x position shared by all the tile-drawing helpers. Each helper resets it to its own
     * start x before drawing, so no value carries from one call to the next.
     */
    private int drawX;
    private int iconOffsetX;
    private int iconOffsetRow2;
    /**
     * Width in pixels of one team slot (tileWidth tiles of logoBigSelectWidth). It also serves as
     * the width of a value row and the distance between a slot's two arrows.
     */
    private int iconRightX;
    private int unitTopY;
    private int valueArrowY;
    private int avatarLeftX;
    private int avatarRightX;
    private int avatarTop;
    private int leftLabelX;
    private int rightLabelX;
    private int avatarBottom;
    private int labelTiles;
    /**
     * Number of innings tiles that fit across a slot width. The value rows and the centering of
     * their text both use this.
     */
    private int valueTiles;
    private int avatarBottomY;
    private int labelY;
    private int valueY;
    private int nameTextOffset;
    private String playerLabel;
    private String opponentLabel;
    private String inningsLabel;
    private String difficultyLabel;
    private int playTextX;
    private int optionsTextX;
    private int inningsTextX;
    private int diffTextX;
    private int smallLabelTiles;
    private int labelOffsetX;
    private int labelTextY;
    private int labelWidth;
    /**
     * Left offset of each difficulty name, so the name is centered in its value row.
     */
    private int[] diffNameX = new int[3];
    private int difficulty = 0;
    private String[] diffNames = new String[3];
    private int diffBoxWidth;
    private int diffBoxHeight;
    private int diffBoxOffsetY;
    private int diffBoxX;
    /**
     * Focused setup field: 0 player team, 1 opponent team, 2 innings, 3 difficulty. paint and the
     * move methods both use this numbering.
     */
    private int selection = 1;
    /**
     * Focus from before the latest tap on the setup page. It lets a second tap on the same field
     * change that field's value.
     */
    private int previousSelection = 0;
    private int versionX;
    private int versionY;
    private String versionText;
    private int logoY;
    private int[][] arrowPositions = new int[4][2];
    private int colorMode = 0;
    private int firstPalette;
    private int secondPalette;

    /**
     * Resets the shared key state, so a key still held from the previous screen does not act here.
     * It then restarts music track 0 according to the saved music setting and starts in state 0.
     */
    DressUpScreen(Canvas canvas, boolean bSoundOn) {
        this.canvas = canvas;
        KeyHandler.gameAction = 9999;
        KeyHandler.keyFlags = 0;
        KeyHandler.pressed = false;
        Sound.stop();
        Sound.setMusic(Settings.musicOn);
        Sound.play(0, -1);
        sideMode = false;
        state = 0;
    }

    /**
     * On the first tick after construction (state 0), clears leftover sprites and builds the main
     * menu, which moves state away from 0. Every tick requests a repaint, whatever the state.
     */
    public final void update(int dt) {
        switch (state) {
            case 0:
                BaseballView.clearSprites();
                showMainMenu();
                break;
            default:
                break;
        }
        canvas.repaint();
    }

    /**
     * Reads the action and soft-key flags in KeyHandler and acts according to the current page.
     * Branches that change page return right away, so the rest of the flags are not read against
     * the new page's rules.
     */
    public final void keyPressed() {
        switch (state) {
            case 0:
                return;
            case STATE_MENU:
                // Up/down step the highlighted menu button and left/right adjust it. Fire passes
                // the button's index to onMenuChoice.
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
                    onMenuChoice(BaseballView.getSelectedButton());
                }
                if (KeyHandler.rightSoftDown) {
                    // The quit prompt is three quarters of the screen wide. Its text is wrapped to
                    // that width minus one border cell on each side, and the panel is three lines
                    // of style-1 text tall.
                    int aW = (Display.width * 3) / 4;
                    String aMsg = Strings.get("REALLY_QUIT");
                    BaseballView.setCenteredText(aMsg.toUpperCase(), aW - (BaseballView.backCellWidth << 1), 3 * TextRenderer.lineHeight(1), 0, true);
                    BaseballView.setPanel(aW, 3 * TextRenderer.lineHeight(1), null, BaseballView.logoImage);

                    state = STATE_QUIT_CONFIRM;
                    return;
                }
                break;
            case STATE_INSTR:
                if (KeyHandler.actionUp) {
                    BaseballView.scrollUp();
                }
                if (KeyHandler.actionDown) {
                    BaseballView.scrollDown();
                }
                if (KeyHandler.rightSoftDown) {
                    showMainMenu();
                    return;
                }
                break;
            case STATE_QUIT_CONFIRM:
                // In the quit prompt, the left soft key stops the sound before quitting the
                // application. The right soft key returns to the menu.
                if (KeyHandler.leftSoftDown) {
                    Sound.stop();
                    App.quit();
                }
                if (KeyHandler.rightSoftDown) {
                    showMainMenu();
                }
                break;
            case STATE_DIFF:
                // Any key on this page goes straight into a match with side 0.
                openScreen(0);
                return;
            case STATE_SETUP:
                if (KeyHandler.rightSoftDown) {
                    showMainMenu();
                }
                // Confirm: saves difficulty, both teams and the parsed innings count to Avatar. It
                // then flips a coin for aiIndex; random(100) < 50 picks 0, so each side has even
                // odds if random returns values in 0–99. The message chosen for that side, a blank
                // line and the continue prompt are set as centered text, and the page moves to
                // STATE_STAFF.
                if (KeyHandler.leftSoftDown) {
                    Avatar.setDifficulty(difficulty);
                    Avatar.setTeams(itemAvatar1, itemAvatar2);
                    Avatar.innings = Integer.parseInt(inningsValues[inningsIndex]);
                    aiIndex = (ImageLoader.random(100) < 50) ? 0 : 1;
                    textBuffer.setLength(0);
                    if (aiIndex == 0) {
                        textBuffer.append(Strings.get("MSS_5"));
                    } else {
                        textBuffer.append(Strings.get("MSS_6"));
                    }
                    textBuffer.append("\n \n");
                    textBuffer.append(Strings.get("CONT_K").toUpperCase());
                    BaseballView.setCenteredText(textBuffer.toString(), (Display.width * 3) / 4 - (BaseballView.backCellWidth << 1), Display.height, 0, true);
                    // Panel height is the wrapped text height plus one border cell above and one
                    // below.
                    BaseballView.setPanel((Display.width * 3) / 4, BaseballView.textHeight() + (BaseballView.backCellWidth << 1), null, null);
                    state = STATE_STAFF;
                }
                // On the setup page, up and down change the focused field's value. Left and right
                // move focus across the four fields, wrapping between 0 and 3.
                if (KeyHandler.actionUp) {
                    moveLeft();
                }
                if (KeyHandler.actionDown) {
                    moveRight();
                }
                if (KeyHandler.actionLeft) {
                    if (--selection < 0) {
                        selection = 3;
                    }
                }
                if (KeyHandler.actionRight) {
                    if (++selection > 3) {
                        selection = 0;
                    }
                    return;
                }
                break;
            case STATE_STAFF:
                // Fire starts the match with the announced side. The right soft key rebuilds the
                // setup page through initLayout, which also resets the teams, innings and focus.
                if (KeyHandler.actionFire) {
                    openScreen(aiIndex);
                }
                if (KeyHandler.rightSoftDown) {
                    initLayout();
                    return;
                }
                break;
            case STATE_ABOUT_VER:
                if (KeyHandler.rightSoftDown) {
                    showMainMenu();
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void keyReleased() {
    }

    public final void onShow() {
    }

    /**
     * Builds the four main-menu entries. The music entry shows the current setting, such as MUSIC
     * plus the upper-case ON text, so it must be rebuilt each time the setting changes.
     */
    private void showMainMenu() {
        BaseballView.setMenuWithImage(BaseballView.logoImage, new String[]{Strings.get("PLAY"), Strings.get("INSTRUCTIONS"), new StringBuffer().append(Strings.get("MUSIC")).append(" ").append(Settings.musicOn ? Strings.get("ON").toUpperCase() : Strings.get("OFF").toUpperCase()).toString(), Strings.get("QUIT")});
        if (sideMode) {
            BaseballView.setTitleAndMenu(Strings.get("SIDE"), new String[]{Strings.get("S1"), Strings.get("S2")}, true);
            state = STATE_SIDE;
        } else {
            state = STATE_MENU;
        }
        // Menu panel size comes from the icon width. With iconWidth 20 it is 80 wide and 40 + 15 =
        // 55 tall.
        BaseballView.setPanel(BaseballView.iconWidth << 2, (BaseballView.iconWidth << 1) + ((BaseballView.iconWidth * 3) / 4), null, BaseballView.logoImage);
        BaseballView.setButtons(5, BaseballView.frameOrder);
    }

    /**
     * Sets up the setup page. It loads the label strings, resets the choices to teams 0 and 1,
     * innings index 0 and focus 0, and computes every position the setup paint and draw helpers
     * use, in pixels. Many values build on earlier ones, so keep this order if you change it.
     */
    private void initLayout() {
        diffNames[0] = Strings.get("DIFF_1");
        diffNames[1] = Strings.get("DIFF_2");
        diffNames[2] = Strings.get("DIFF_3");
        playerLabel = Strings.get("ITM_PL");
        opponentLabel = Strings.get("ITM_OP");
        inningsLabel = Strings.get("ITM_INN");
        difficultyLabel = Strings.get("ITM_DIF");
        itemAvatar1 = 0;
        itemAvatar2 = 1;
        // Slot tile count is the logo width in tiles plus padding that depends on screen width: 6
        // tiles at 128 px wide, 10 at 220, otherwise 4.
        switch (Display.width) {
            case 128:
                tileWidth = BaseballView.logoBigWidth / BaseballView.logoBigSelectWidth;
                tileWidth += 6;
                break;
            case 220:
                tileWidth = BaseballView.logoBigWidth / BaseballView.logoBigSelectWidth;
                tileWidth += 10;
                break;
            default:
                tileWidth = BaseballView.logoBigWidth / BaseballView.logoBigSelectWidth;
                tileWidth += 4;
                break;
        }
        iconRightX = tileWidth * BaseballView.logoBigSelectWidth;
        // Vertical offset that centers the arrows on the slot's height (logoBigSelectHeight minus
        // arrowHalfHeight, halved).
        unitTopY = (BaseballView.logoBigSelectHeight - BaseballView.arrowHalfHeight) >> 1;
        // Gap that centers the logo across the slot. It is also used as the space between the two
        // slots and as the panel padding.
        iconOffsetX = ((tileWidth * BaseballView.logoBigSelectWidth) - BaseballView.logoBigWidth) >> 1;
        iconOffsetRow2 = (BaseballView.logoBigSelectHeight - BaseballView.logoBigHeight) >> 1;
        selection = 0;
        previousSelection = 0;
        // Centers both slots and the gap between them. For example, on a 176 px screen with 72 px
        // slots and a 16 px gap: (176 − 144 − 16) / 2 = 8, so the right slot starts at 8 + 72 + 16
        // = 96 and ends at 168.
        avatarLeftX = ((Display.width - (iconRightX << 1)) - iconOffsetX) >> 1;
        avatarRightX = avatarLeftX + iconRightX + iconOffsetX;
        // The panel width depends on the screen: full width at 128, width minus two logo tiles at
        // 220, otherwise both slots plus three gaps. The height is the same on all three: slot
        // height, four gaps, half of the tall label back, the innings row and half of a name box.
        if (Display.width == 128) {
            BaseballView.setPanel(Display.width, BaseballView.logoBigSelectHeight + (iconOffsetX << 2) + (BaseballView.textBackSprite3Height >> 1) + BaseballView.inningsHeight + (BaseballView.textBackHeight / 2), null, null);
        } else if (Display.width == 220) {
            BaseballView.setPanel(Display.width - (BaseballView.logoBigSelectWidth << 1), BaseballView.logoBigSelectHeight + (iconOffsetX << 2) + (BaseballView.textBackSprite3Height >> 1) + BaseballView.inningsHeight + (BaseballView.textBackHeight / 2), null, null);
        } else {
            BaseballView.setPanel((iconRightX << 1) + (3 * iconOffsetX), BaseballView.logoBigSelectHeight + (iconOffsetX << 2) + (BaseballView.textBackSprite3Height >> 1) + BaseballView.inningsHeight + (BaseballView.textBackHeight / 2), null, null);
        }
        // Leaves room above the slots for half of a name box, which paint draws to overlap the top
        // edge of each slot.
        avatarTop = BaseballView.getPanelY() + iconOffsetX + (BaseballView.textBackHeight / 2);
        avatarBottom = avatarTop + iconOffsetX + BaseballView.logoBigSelectHeight;
        valueTiles = iconRightX / BaseballView.inningsWidth;
        // The value rows start two thirds of the way down the label back, so the label row
        // overlaps the top third of each value row.
        avatarBottomY = avatarBottom + ((2 * BaseballView.textBackSprite3Height) / 3);
        valueArrowY = (BaseballView.inningsHeight - BaseballView.arrowHeight) >> 1;
        // Text and digits are centered vertically in the part of the value row below that
        // overlapped top third.
        labelY = (BaseballView.textBackSprite3Height / 3) + (((BaseballView.inningsHeight - (BaseballView.textBackSprite3Height / 3)) - TextRenderer.lineHeight(0)) >> 1);
        valueY = (BaseballView.textBackSprite3Height / 3) + (((BaseballView.inningsHeight - (BaseballView.textBackSprite3Height / 3)) - BaseballView.digitSizes[4][1]) >> 1);
        diffBoxWidth = 0;
        // Finds the widest difficulty name, which sets the width of the backing box, and centers
        // each name in the value row.
        for (int index = 0; index < 3; index++) {
            int sw = TextRenderer.width(diffNames[index], 0);
            diffBoxWidth = diffBoxWidth <= sw ? sw : diffBoxWidth;
            diffNameX[index] = ((valueTiles * BaseballView.inningsWidth) - sw) >> 1;
        }
        for (int index = 0; index < 3; index++) {
            inningsValueX[index] = ((valueTiles * BaseballView.inningsWidth) - (BaseballView.digitSizes[4][0] * inningsValues[index].length())) >> 1;
        }
        if (Display.width == 128) {
            labelWidth = Display.width >> 1;
        } else {
            labelWidth = 11 * BaseballView.textBackWidth;
        }
        // Rounds up labelWidth / wideTextBackWidth, then subtracts the two caps that drawTileRow
        // places separately. For example, 88 / 16 rounds up to 6, minus 2 gives 4.
        labelTiles = labelWidth / BaseballView.wideTextBackWidth;
        labelTiles += (labelTiles * BaseballView.wideTextBackWidth < labelWidth) ? 1 : 0;
        labelTiles -= 2;
        leftLabelX = avatarLeftX + ((iconRightX - labelWidth) >> 1);
        rightLabelX = avatarRightX + ((iconRightX - labelWidth) >> 1);
        // The same rounding as above for the narrow boxes used only on 128 px screens.
        smallLabelTiles = labelWidth / BaseballView.textBackWidth;
        smallLabelTiles += (smallLabelTiles * BaseballView.textBackWidth < labelWidth) ? 1 : 0;
        smallLabelTiles -= 2;
        // The shift binds after the subtraction, so each value is (labelWidth − text width) / 2,
        // which centers the label text in its box.
        playTextX = labelWidth - TextRenderer.width(playerLabel, 0) >> 1;
        optionsTextX = labelWidth - TextRenderer.width(opponentLabel, 0) >> 1;
        inningsTextX = labelWidth - TextRenderer.width(inningsLabel, 0) >> 1;
        diffTextX = labelWidth - TextRenderer.width(difficultyLabel, 0) >> 1;
        labelOffsetX = iconRightX - labelWidth >> 1;
        labelTextY = BaseballView.textBackSprite3Height - TextRenderer.lineHeight(0) >> 1;
        nameTextOffset = BaseballView.textBackHeight - TextRenderer.lineHeight(0) >> 1;
        inningsIndex = 0;
        // Pads the difficulty box by one line height of width. It is 1.5 lines tall and starts a
        // quarter line above the text.
        diffBoxWidth += TextRenderer.lineHeight(0);
        diffBoxHeight = (3 * TextRenderer.lineHeight(0)) / 2;
        diffBoxX = (valueTiles * BaseballView.inningsWidth) - diffBoxWidth >> 1;
        diffBoxOffsetY = TextRenderer.lineHeight(0) >> 2;
        state = STATE_SETUP;
    }

    /**
     * Draws one team-name box as a row of narrow back tiles with the label text. It draws only
     * when the screen is 128 px wide; on other widths it does nothing.
     */
    private void drawLabelBox(Graphics gImage, int x, int y, String str, int textOffset, boolean bLightMode) {
        // The small label boxes are only drawn on 128 pixel wide screens
        if (Display.width == 128) {
            drawX = x;
            // Draws smallLabelTiles + 2 tiles, a start cap then fill tiles. The end cap is then
            // drawn at the box's right edge, half the screen width from x, over whatever tile is
            // there.
            for (int tile = 0; tile < smallLabelTiles + 2; tile++) {
                BaseballView.textBackSprite.setFrame((tile == 0) ? 0 : 1);
                BaseballView.textBackSprite.setPosition(drawX, y);
                BaseballView.textBackSprite.paint(gImage);
                drawX += BaseballView.textBackWidth;
            }
            BaseballView.textBackSprite.setFrame(2);
            BaseballView.textBackSprite.setPosition((x + (Display.width >> 1)) - BaseballView.textBackWidth, y);
            BaseballView.textBackSprite.paint(gImage);
            if (bLightMode) {
                TextRenderer.bold.drawText(gImage, x + textOffset, y + nameTextOffset, str);
                return;
            }
            TextRenderer.normal.drawText(gImage, x + textOffset, y + nameTextOffset, str);
        }
    }

    /**
     * Draws a label row labelWidth wide: labelTiles tiles from the left, then a fill tile and an
     * end cap placed against the right edge. Any space a whole tile count would leave is covered
     * by overlap. The label is bold when its field is focused.
     */
    private void drawTileRow(Graphics gImage, int x, int y, String str, int textOffset, boolean bLightMode) {
        drawX = x;
        for (int tile = 0; tile < labelTiles; tile++) {
            BaseballView.wideTextBackSprite.setFrame((tile == 0) ? 0 : 1);
            BaseballView.wideTextBackSprite.setPosition(drawX, y);
            BaseballView.wideTextBackSprite.paint(gImage);
            drawX += BaseballView.wideTextBackWidth;
        }
        BaseballView.wideTextBackSprite.setFrame(1);
        BaseballView.wideTextBackSprite.setPosition((x + labelWidth) - (BaseballView.wideTextBackWidth << 1), y);
        BaseballView.wideTextBackSprite.paint(gImage);
        BaseballView.wideTextBackSprite.setFrame(2);
        BaseballView.wideTextBackSprite.setPosition((x + labelWidth) - BaseballView.wideTextBackWidth, y);
        BaseballView.wideTextBackSprite.paint(gImage);
        if (bLightMode) {
            TextRenderer.bold.drawText(gImage, x + textOffset, y + labelTextY, str);
            return;
        }
        TextRenderer.normal.drawText(gImage, x + textOffset, y + labelTextY, str);
    }

    /**
     * Draws a value row with valueTiles tiles, matching the width used to center its contents. It
     * uses the highlighted back when focused and shows either the difficulty name over a filled
     * box or the innings digits.
     */
    private void drawValueRow(Graphics gImage, int x, int y, boolean highlighted, boolean showDifficulty) {
        // Assigns the shared BaseballView.inningsSprite to the chosen back sprite, so anything
        // else that draws with that field afterwards uses the last choice made here.
        BaseballView.inningsSprite = highlighted ? BaseballView.inningsBackSelectSprite : BaseballView.inningsBackSprite;
        drawX = x;
        BaseballView.inningsSprite.setFrame(0);
        BaseballView.inningsSprite.setPosition(drawX, y);
        BaseballView.inningsSprite.paint(gImage);
        drawX += BaseballView.inningsWidth;
        // Starting at 2 counts the two caps, so there are valueTiles − 2 fill tiles.
        for (int tile = 2; tile < valueTiles; tile++) {
            BaseballView.inningsSprite.setFrame(1);
            BaseballView.inningsSprite.setPosition(drawX, y);
            BaseballView.inningsSprite.paint(gImage);
            drawX += BaseballView.inningsWidth;
        }
        BaseballView.inningsSprite.setFrame(2);
        BaseballView.inningsSprite.setPosition(drawX, y);
        BaseballView.inningsSprite.paint(gImage);
        if (showDifficulty) {
            gImage.setColor(2105376);
            // The box sits behind the name so the name reads against a plain fill rather than the
            // tiles.
            gImage.fillRect(x + diffBoxX, y + labelY - diffBoxOffsetY, diffBoxWidth, diffBoxHeight);
            if (highlighted) {
                TextRenderer.bold.drawText(gImage, x + diffNameX[difficulty], y + labelY, diffNames[difficulty]);
                return;
            }
            TextRenderer.normal.drawText(gImage, x + diffNameX[difficulty], y + labelY, diffNames[difficulty]);
            return;
        }
        // Uses digit set 4, the same set whose size was used to center inningsValueX.
        BaseballView.drawDigits(gImage, inningsValues[inningsIndex], x + inningsValueX[inningsIndex], y + valueY, 4);
    }

    /**
     * Draws one team slot as tileWidth frame tiles (highlighted back when focused), then the
     * team's logo frame centered inside using iconOffsetX and iconOffsetRow2.
     */
    private void drawSlot(Graphics gImage, int x, int y, int frame, boolean highlighted) {
        Sprite sprite;
        sprite = highlighted ? BaseballView.logoBigSelectBackSprite : BaseballView.logoBigBackSprite;
        BaseballView.logoBigFrameSprite = sprite;
        drawX = x;
        BaseballView.logoBigFrameSprite.setFrame(0);
        BaseballView.logoBigFrameSprite.setPosition(drawX, y);
        BaseballView.logoBigFrameSprite.paint(gImage);
        drawX += BaseballView.logoBigSelectWidth;
        for (int tile = 2; tile < tileWidth; tile++) {
            BaseballView.logoBigFrameSprite.setFrame(1);
            BaseballView.logoBigFrameSprite.setPosition(drawX, y);
            BaseballView.logoBigFrameSprite.paint(gImage);
            drawX += BaseballView.logoBigSelectWidth;
        }
        BaseballView.logoBigFrameSprite.setFrame(2);
        BaseballView.logoBigFrameSprite.setPosition(drawX, y);
        BaseballView.logoBigFrameSprite.paint(gImage);
        BaseballView.logoBigSprite.setFrame(frame);
        BaseballView.logoBigSprite.setPosition(x + iconOffsetX, y + iconOffsetRow2);
        BaseballView.logoBigSprite.paint(gImage);
    }

    /**
     * Draws arrows centered on the left and right edges of the focused element. Row 0 (the slots)
     * uses the slot-centering offset; other rows use the value-row offset. On 128 and 220 px
     * screens the second pair of frames sits one arrow height below the first; otherwise it sits
     * half an arrow above y.
     */
    private void drawArrows(Graphics gImage, int x, int y, int row) {
        if (row == 0) {
            BaseballView.arrowSprite.setFrame(0);
            BaseballView.arrowSprite.setPosition(x - BaseballView.arrowHalfWidth, y + unitTopY);
            BaseballView.arrowSprite.paint(gImage);
            BaseballView.arrowSprite.setFrame(1);
            BaseballView.arrowSprite.setPosition((x + iconRightX) - BaseballView.arrowHalfWidth, y + unitTopY);
            BaseballView.arrowSprite.paint(gImage);
        } else {
            BaseballView.arrowSprite.setFrame(0);
            BaseballView.arrowSprite.setPosition(x - BaseballView.arrowHalfWidth, y + valueArrowY);
            BaseballView.arrowSprite.paint(gImage);
            BaseballView.arrowSprite.setFrame(1);
            BaseballView.arrowSprite.setPosition((x + iconRightX) - BaseballView.arrowHalfWidth, y + valueArrowY);
            BaseballView.arrowSprite.paint(gImage);
        }
        if (Display.width == 128 || Display.width == 220) {
            if (row == 0) {
                BaseballView.arrowSprite.setFrame(2);
                BaseballView.arrowSprite.setPosition(x - BaseballView.arrowHalfWidth, (y + unitTopY) + BaseballView.arrowHeight);
                BaseballView.arrowSprite.paint(gImage);
                BaseballView.arrowSprite.setFrame(3);
                BaseballView.arrowSprite.setPosition((x + iconRightX) - BaseballView.arrowHalfWidth, (y + unitTopY) + BaseballView.arrowHeight);
                BaseballView.arrowSprite.paint(gImage);
            } else {
                BaseballView.arrowSprite.setFrame(2);
                BaseballView.arrowSprite.setPosition(x - BaseballView.arrowHalfWidth, (y + valueArrowY) + BaseballView.arrowHeight);
                BaseballView.arrowSprite.paint(gImage);
                BaseballView.arrowSprite.setFrame(3);
                BaseballView.arrowSprite.setPosition((x + iconRightX) - BaseballView.arrowHalfWidth, (y + valueArrowY) + BaseballView.arrowHeight);
                BaseballView.arrowSprite.paint(gImage);
            }
        } else {
            BaseballView.arrowSprite.setFrame(2);
            BaseballView.arrowSprite.setPosition(x - BaseballView.arrowHalfWidth, y - BaseballView.arrowHalfHeight);
            BaseballView.arrowSprite.paint(gImage);
            BaseballView.arrowSprite.setFrame(3);
            BaseballView.arrowSprite.setPosition((x + iconRightX) - BaseballView.arrowHalfWidth, y - BaseballView.arrowHalfHeight);
            BaseballView.arrowSprite.paint(gImage);
        }
    }

    /**
     * Steps the focused field's value back with wraparound: difficulty and innings wrap 2 → 0,
     * teams wrap 0 → 7. Keeps the two teams different.
     */
    private void moveLeft() {
        if (selection == 3) {
            int value = difficulty - 1;
            difficulty = value;
            if (value < 0) {
                difficulty = 2;
                return;
            }
            return;
        }
        if (selection == 2) {
            int value = inningsIndex - 1;
            inningsIndex = value;
            if (value < 0) {
                inningsIndex = 2;
                return;
            }
            return;
        }
        // If the player team steps onto the opponent's team, the opponent steps forward, so the
        // two effectively swap. For example, player 2 and opponent 1: the player becomes 1, then
        // the opponent becomes 2.
        if (selection == 0) {
            int value = itemAvatar1 - 1;
            itemAvatar1 = value;
            if (value < 0) {
                itemAvatar1 = 7;
            }
            if (itemAvatar1 == itemAvatar2 && ++itemAvatar2 > 7) {
                itemAvatar2 = 0;
                return;
            }
            return;
        }
        // If the opponent team steps onto the player's team, it steps once more and skips over it.
        // For example, player 3 and opponent 4: the opponent goes 4 → 3 → 2.
        if (selection == 1) {
            int value = itemAvatar2 - 1;
            itemAvatar2 = value;
            if (value < 0) {
                itemAvatar2 = 7;
            }
            if (itemAvatar1 == itemAvatar2 && --itemAvatar2 < 0) {
                itemAvatar2 = 7;
            }
        }
    }

    /**
     * Mirror of moveLeft: steps the value forward with wraparound (2 → 0, 7 → 0) and keeps the
     * teams different by the same swap or skip rules, in the opposite direction.
     */
    private void moveRight() {
        if (selection == 3) {
            int value = difficulty + 1;
            difficulty = value;
            if (value > 2) {
                difficulty = 0;
                return;
            }
            return;
        }
        if (selection == 2) {
            int value = inningsIndex + 1;
            inningsIndex = value;
            if (value > 2) {
                inningsIndex = 0;
                return;
            }
            return;
        }
        if (selection == 0) {
            int value = itemAvatar1 + 1;
            itemAvatar1 = value;
            if (value > 7) {
                itemAvatar1 = 0;
            }
            if (itemAvatar1 == itemAvatar2 && --itemAvatar2 < 0) {
                itemAvatar2 = 7;
                return;
            }
            return;
        }
        if (selection == 1) {
            int value = itemAvatar2 + 1;
            itemAvatar2 = value;
            if (value > 7) {
                itemAvatar2 = 0;
            }
            if (itemAvatar1 == itemAvatar2 && ++itemAvatar2 > 7) {
                itemAvatar2 = 0;
            }
        }
    }

    /**
     * Loads the palette file named after paletteIndex (for example /3.pal) together with the image
     * resource /dress.p.
     */
    private void loadPalette() {
        ImageLoader.loadPaletteImage(new StringBuffer().append("/").append(paletteIndex).append(".pal").toString(), "/dress.p", 69);
    }

    /**
     * Handles a chosen main-menu index. 0 opens setup, 1 shows the image and version page, 2 shows
     * the scrolling instructions, and 3 toggles music and updates that button in place.
     */
    private void onMenuChoice(int choice) {
        if (choice == 0) {
            initLayout();
            return;
        }
        if (choice == 1) {
            BaseballView.menuImage = ImageLoader.loadImage("/inl.png");
            BaseballView.setPanel(BaseballView.iconWidth << 2, ImageLoader.loadImage("/inl.png").getHeight() + (4 * TextRenderer.lineHeight(0)), null, BaseballView.logoImage);
            // The version comes from the standard MIDlet-Version application property.
            versionText = new StringBuffer().append("VERSION: ").append(App.midlet.getAppProperty("MIDlet-Version")).toString();
            versionX = Display.width - TextRenderer.width(versionText, 0) >> 1;
            logoY = BaseballView.getPanelY() + TextRenderer.lineHeight(0);
            // The image is drawn one line below the panel top, and the version line one line below
            // the image.
            versionY = logoY + BaseballView.menuImage.getHeight() + TextRenderer.lineHeight(0);
            state = STATE_ABOUT_VER;
            return;
        }
        if (choice == 2) {
            textBuffer.setLength(0);
            textBuffer.append(Strings.get("INSTRUCTIONS_KEY"));
            BaseballView.setPanel(BaseballView.iconWidth << 2, Display.height >> 1, null, BaseballView.logoImage);
            // The instructions are wrapped to the half-screen panel minus one border cell on each
            // side. textX and textY keep the inset origin for paint.
            BaseballView.setCenteredText(textBuffer.toString(), BaseballView.getPanelWidth() - (BaseballView.backCellWidth << 1), BaseballView.getPanelHeight() - (BaseballView.backCellWidth << 1), 2, false);
            textX = BaseballView.getPanelX() + BaseballView.backCellWidth;
            textY = BaseballView.getPanelY() + BaseballView.backCellWidth;
            state = STATE_INSTR;
            return;
        }
        if (choice == 3) {
            // Toggles the saved setting and restarts track 0 under it. The button is set to value
            // 3 when music is on and 4 when off, instead of rebuilding the menu.
            Settings.musicOn = !Settings.musicOn;
            Sound.setMusic(Settings.musicOn);
            Sound.play(0, -1);
            BaseballView.setButtonValue(choice, Settings.musicOn ? 3 : 4);
        }
    }

    /**
     * Creates the match screen for the given side and makes it both the next and the current
     * screen in Navigator.
     */
    private void openScreen(int aiSide) {
        Navigator.next = new GameScreen2(canvas, aiSide);
        Navigator.current = Navigator.next;
    }

    public final void paint(Graphics gImage) {
        // State 0 draws nothing, since update has not yet built the menu. Every other page draws
        // background, tiles and panel first so its own content appears on top.
        switch (state) {
            case 0:
                return;
            case STATE_MENU:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawPanel(gImage);
                BaseballView.drawButtons(gImage);
                BaseballView.drawIconA(gImage, 11);
                return;
            case STATE_INSTR:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawPanel(gImage);
                BaseballView.drawCenteredText(gImage, textX, textY);
                BaseballView.drawArrows(gImage);
                BaseballView.drawIconA(gImage, 9);
                return;
            case STATE_QUIT_CONFIRM:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawPanel(gImage);
                BaseballView.drawCenteredText(gImage, BaseballView.getPanelX() + BaseballView.backCellWidth, BaseballView.getPanelY());
                BaseballView.drawIconB(gImage, 0);
                BaseballView.drawIconA(gImage, 1);
                break;
            case STATE_SIDE:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawButtons(gImage);
                BaseballView.drawFrame(gImage);
                return;
            case STATE_DIFF:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawMenuPanel(gImage);
                TextRenderer.drawText(gImage, 0, 0, null, 2);
                TextRenderer.drawText(gImage, Display.width - TextRenderer.width(null, 2) >> 1, 0 + 3 * TextRenderer.lineHeight(2) / 2, null, 2);
                ((Sprite) null).setFrame(1);
                ((Sprite) null).setPosition(0, 0);
                ((Sprite) null).paint(gImage);
                return;
            case STATE_SETUP:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawPanel(gImage);
                BaseballView.drawIconA(gImage, 9);
                BaseballView.drawIconB(gImage, 0);
                // Slots and value rows are drawn before the label rows, so each label row covers
                // the top third of the value row beneath it. Arrows are drawn only for the focused
                // field.
                drawSlot(gImage, avatarLeftX, avatarTop, itemAvatar1, selection == 0);
                drawSlot(gImage, avatarRightX, avatarTop, itemAvatar2, selection == 1);
                drawValueRow(gImage, avatarLeftX, avatarBottomY, selection == 2, false);
                drawValueRow(gImage, avatarRightX, avatarBottomY, selection == 3, true);
                drawTileRow(gImage, leftLabelX, avatarBottom, inningsLabel, inningsTextX, selection == 2);
                drawTileRow(gImage, rightLabelX, avatarBottom, difficultyLabel, diffTextX, selection == 3);
                if (selection == 0) {
                    drawArrows(gImage, avatarLeftX, avatarTop, 0);
                }
                if (selection == 1) {
                    drawArrows(gImage, avatarRightX, avatarTop, 0);
                }
                if (selection == 2) {
                    drawArrows(gImage, avatarLeftX, avatarBottomY, 1);
                }
                if (selection == 3) {
                    drawArrows(gImage, avatarRightX, avatarBottomY, 1);
                }
                // On 128 px screens each name box fills one half of the screen. On wider screens
                // the boxes are centered over their slots. They are drawn last so they lie over
                // the top edge of the slots.
                if (Display.width == 128) {
                    drawLabelBox(gImage, 0, avatarTop - (BaseballView.textBackHeight / 2), playerLabel, playTextX, selection == 0);
                    drawLabelBox(gImage, Display.width >> 1, avatarTop - (BaseballView.textBackHeight / 2), opponentLabel, optionsTextX, selection == 1);
                    return;
                }
                drawLabelBox(gImage, avatarLeftX + labelOffsetX, avatarTop - (BaseballView.textBackHeight / 2), playerLabel, playTextX, selection == 0);
                drawLabelBox(gImage, avatarRightX + labelOffsetX, avatarTop - (BaseballView.textBackHeight / 2), opponentLabel, optionsTextX, selection == 1);
                return;
            case STATE_STAFF:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawPanel(gImage);
                BaseballView.drawIconA(gImage, 9);
                BaseballView.drawCenteredText(gImage, BaseballView.getPanelX() + BaseballView.backCellWidth, 0);
                return;
            case STATE_ABOUT_VER:
                BaseballView.drawBackground(gImage);
                BaseballView.drawTiles(gImage);
                BaseballView.drawPanel(gImage);
                BaseballView.drawIconA(gImage, 9);
                // The image is centered across the screen, with its top-left corner as the anchor.
                gImage.drawImage(BaseballView.menuImage, (Display.width - BaseballView.menuImage.getWidth()) >> 1, logoY, 0);
                TextRenderer.drawText(gImage, versionX, versionY, versionText, 0);
                return;
            default:
                break;
        }
    }

    public final void onResume() {
    }

    /**
     * A tap on either soft-key icon acts like that key: it sets one soft-key flag, clears the
     * other and runs keyPressed. Any other tap is handled by the current page.
     */
    public final void pointerPressed(int x, int y) {
        if (BaseballView.isInsideIconB(x, y)) {
            KeyHandler.leftSoftDown = true;
            KeyHandler.rightSoftDown = false;
            keyPressed();
            return;
        }
        if (BaseballView.isInsideIconA(x, y)) {
            KeyHandler.leftSoftDown = false;
            KeyHandler.rightSoftDown = true;
            keyPressed();
            return;
        }
        switch (state) {
            case STATE_MENU:
                if (BaseballView.isButtonHit(x, y)) {
                    onMenuChoice(BaseballView.buttonIndexAt(x, y));
                    return;
                }
                break;
            case STATE_INSTR:
                if (BaseballView.isInsidePanel(x, y)) {
                    BaseballView.setScrollTarget(y);
                    return;
                }
                break;
            case STATE_QUIT_CONFIRM:
                return;
            // In state 5, a tap on the panel's left half steps paletteIndex back and a tap on its
            // right half steps it forward, wrapping within 0–7 and reloading the palette each
            // time. A tap exactly on the midline meets both tests.
            case 5:
                if (BaseballView.isInsidePanel(x, y)) {
                    if (x <= Display.width >> 1) {
                        if (--paletteIndex < 0) {
                            paletteIndex = 7;
                        }
                        loadPalette();
                    }
                    if (x >= Display.width >> 1) {
                        if (++paletteIndex > 7) {
                            paletteIndex = 0;
                        }
                        loadPalette();
                    }
                    return;
                }
                break;
            case STATE_DIFF:
                // A tap inside the panel starts the match with side 0.
                if (BaseballView.isInsidePanel(x, y)) {
                    openScreen(0);
                }
                break;
            case STATE_CHAR:
                // Taps on the left half of the screen edit the first palette; taps elsewhere edit
                // the second.
                colorMode = x < (Display.width >> 1) ? 0 : 1;
                if (y < arrowPositions[0][1] + ((Layer) null).getHeight() && y > arrowPositions[0][1] - (((Layer) null).getHeight() << 1)) {
                    cyclePalette(true);
                }
                if (y > arrowPositions[1][1] && y < arrowPositions[1][1] + ((Layer) null).getHeight() * 3) {
                    cyclePalette(false);
                    return;
                }
                break;
            case STATE_SETUP:
                // Maps a tap inside the panel to a field: the half of the panel gives column 0 or
                // 1, and taps below avatarBottom add 2 to reach the value rows. For example, with
                // panel x 10, width 160 and 72 px slots, a tap at x 130 gives (130 − 10) / 80 = 1.
                // Its split is 80 + 36 = 116, and 120 ≥ 116, so a repeat tap there calls
                // moveRight.
                int halfWidth = BaseballView.getPanelWidth() / 2;
                // Recorded even when the tap misses the panel, in which case the focus stays as it
                // was.
                previousSelection = selection;
                if (x > BaseballView.getPanelX() && x < BaseballView.getPanelX() + BaseballView.getPanelWidth() && y > BaseballView.getPanelY() && y < BaseballView.getPanelY() + BaseballView.getPanelHeight()) {
                    selection = (x - BaseballView.getPanelX()) / halfWidth;
                    int split = (selection == 0 ? 0 : halfWidth) + (iconRightX >> 1);
                    selection += y > avatarBottom ? 2 : 0;
                    // Tapping the already selected field changes its value
                    if (previousSelection == selection) {
                        if (x - BaseballView.getPanelX() < split) {
                            moveLeft();
                            return;
                        }
                        moveRight();
                    }
                }
                return;
            case STATE_STAFF:
                // Any tap on the side announcement starts the match with the announced side.
                openScreen(aiIndex);
                return;
            default:
                break;
        }
    }

    /**
     * Only the instructions page responds to drags, passing the value on to BaseballView's scroll
     * update.
     */
    public final void pointerDragged(int keyCode) {
        switch (state) {
            case STATE_INSTR:
                BaseballView.updateScroll(keyCode);
                break;
            default:
                break;
        }
    }

    public final void pointerReleased() {
    }

    public final void hideNotify() {
    }

    /**
     * Steps the first palette (colorMode 0) or the second (colorMode 1) within 0–7 and reloads
     * each palette file it changes. The two indexes are kept different.
     */
    private void cyclePalette(boolean backward) {
        if (colorMode == 0) {
            if (backward) {
                if (--firstPalette < 0) {
                    firstPalette = 7;
                }
            } else if (++firstPalette > 7) {
                firstPalette = 0;
            }
            ImageLoader.loadPaletteImage(new StringBuffer().append("/").append(firstPalette).append(".pal").toString(), "/dress.p", 69);
            // When the first palette lands on the second, the second moves the opposite way, so
            // they effectively trade places. The second's file is then reloaded too.
            if (firstPalette == secondPalette) {
                if (backward) {
                    if (++secondPalette > 7) {
                        secondPalette = 0;
                    }
                } else if (--secondPalette < 0) {
                    secondPalette = 7;
                }
                ImageLoader.loadPaletteImage(new StringBuffer().append("/").append(secondPalette).append(".pal").toString(), "/dress.p", 69);
            }
        } else if (colorMode == 1) {
            if (backward) {
                if (--secondPalette < 0) {
                    secondPalette = 7;
                }
                // When the second palette lands on the first, it steps once more in the same
                // direction, skipping over it.
                if (secondPalette == firstPalette && --secondPalette < 0) {
                    secondPalette = 7;
                }
            } else {
                if (++secondPalette > 7) {
                    secondPalette = 0;
                }
                if (secondPalette == firstPalette && ++secondPalette > 7) {
                    secondPalette = 0;
                }
            }
            ImageLoader.loadPaletteImage(new StringBuffer().append("/").append(secondPalette).append(".pal").toString(), "/dress.p", 69);
        }
    }
}
