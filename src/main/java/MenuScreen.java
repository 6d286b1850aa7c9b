/*
 * Runs the opening menu as a small state machine: 0 waits for a canvas size, 1 loads the images, 3
 * and 5 each show a background for 1500 ms, 2 is the 2 by 3 language grid and 4 is the music yes
 * or no choice. update moves the timed states forward and paint draws the current state; paint
 * itself moves from 0 to 1 once the canvas has a size. Keys and touches choose a grid cell or skip
 * a wait. Choosing a language sets the text file path and switches to state 4; choosing there sets
 * the music setting and switches the Navigator to a new DressUpScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements GameScreen {

    /**
     * Kept static, so the last chosen language code stays set for any later MenuScreen.
     */
    private static String language = "en";
    private Canvas canvas;
    /**
     * Starts at 0 and only paint, update, selectLanguage and the key and touch handlers change it.
     */
    private int state;
    private long timer;
    private int gridX;
    private int gridY;
    private int spacing;
    /**
     * Highlighted cell; in the grid it is row * 2 + column, so row 2 column 1 gives 5.
     */
    private int selection;
    private int column;
    private int row;
    private int buttonX;
    private int buttonY;
    private int cellWidth;
    private int cellHeight;

    MenuScreen(Canvas canvas) {
        this.canvas = canvas;
        state = 0;
    }

    public final void onShow() {

    }

    /**
     * The waiting states return before repaint, so the screen is not redrawn while a timer counts
     * down.
     */
    public final void update(int delta) {
        Navigator.update(delta);
        switch(state) {
            case 1:
                BaseballView.loadImages();
                BaseballView.loadAllSprites();
                BaseballView.fieldImage = ImageLoader.loadImage("/inl.png");
                timer = 1500L;
                state = 3;
                break;
            // Counts delta down from 1500 ms; a key or tap sets timer to 0 so the next update
            // moves on at once.
            case 3:
                if (timer > 0L) {
                    timer -= delta;
                    return;
                }
                BaseballView.backgroundImage = ImageLoader.loadImage("/logo.png");
                timer = 1500L;
                state = 5;
                break;
            case 5:
                if (timer > 0L) {
                    timer -= delta;
                    return;
                }
                // Shift binds looser than minus, so the whole gap is halved to center the grid.
                // With width 240, flag width 60 and flag height 40, spacing is 20 and gridX is
                // (240 - 120 - 20) / 2 = 50.
                spacing = BaseballView.flagFrameHeight >> 1;
                gridX = Display.width - (BaseballView.flagFrameWidth << 1) - spacing >> 1;
                gridY = Display.height - BaseballView.flagFrameHeight * 3 - 2 * spacing >> 1;
                // Narrow screens of 128 pixels or less get a wider panel, four spacings wide
                // instead of three.
                if (Display.width <= 128) {
                    BaseballView.setPanel((BaseballView.flagFrameWidth << 1) + (spacing << 2), BaseballView.flagFrameHeight * 3 + 4 * spacing, Avatar.languageNames[0], null);
                } else {
                    BaseballView.setPanel((BaseballView.flagFrameWidth << 1) + spacing * 3, BaseballView.flagFrameHeight * 3 + 4 * spacing, Avatar.languageNames[0], null);
                }
                selection = (row << 1) + column;
                state = 2;
                break;
            default:
                break;
        }
        canvas.repaint();
    }

    public final void paint(Graphics g) {
        switch(state) {
            // Keeps drawing black until the canvas reports a nonzero size, then hands over to
            // update through state 1.
            case 0:
                Navigator.width = canvas.getWidth();
                Navigator.height = canvas.getHeight();
                Display.width = Navigator.width;
                Display.height = Navigator.height;
                g.setColor(0);
                g.fillRect(0, 0, Display.width, Display.height);
                if (Navigator.width != 0 && Navigator.height != 0) {
                    state = 1;
                }
                return;
            case 2:
                BaseballView.drawBackground(g);
                BaseballView.drawTiles(g);
                BaseballView.drawPanel(g);

                for (int i = 0; i < 6; ++i) {
                    // The highlighted flag uses the frame 6 above its own index.
                    BaseballView.flagSprite.setFrame(selection == i ? i + 6 : i);
                    BaseballView.flagSprite.setPosition(gridX + i % 2 * (
                            BaseballView.flagFrameWidth + spacing), gridY
                            + i / 2 * (BaseballView.flagFrameHeight + spacing));
                    BaseballView.flagSprite.paint(g);
                }

                BaseballView.drawMessage(g);
                break;
            case 3:
                BaseballView.drawBackground(g);
                return;
            case 4:
                BaseballView.drawBackground(g);
                BaseballView.drawTiles(g);
                BaseballView.drawPanel(g);

                for (int i = 0; i < 2; ++i) {
                    // The highlighted button uses frame i + 9, the others i + 3.
                    BaseballView.iconSprite.setFrame(selection == i ? i + 9 : i + 3);
                    BaseballView.iconSprite.setPosition(buttonX, buttonY + i * (
                            BaseballView.iconHeight + spacing));
                    BaseballView.iconSprite.paint(g);
                }
                return;
            case 5:
                BaseballView.drawBackground(g);
                return;
            default:
                break;
        }
    }

    public final void hideNotify() {
    }

    public final void keyPressed() {
        switch (state) {
        case 2:
            // Rows are clamped to 0 to 2 and columns to 0 to 1, matching the six flags.
            if (KeyHandler.actionUp && --row < 0) {
                row = 0;
            }
            if (KeyHandler.actionDown && ++row > 2) {
                row = 2;
            }
            if (KeyHandler.actionRight && ++column > 1) {
                column = 1;
            }
            if (KeyHandler.actionLeft && --column < 0) {
                column = 0;
            }
            if (KeyHandler.actionFire) {
                selectLanguage((row << 1) + column);
                return;
            }
            // Any key other than fire updates the highlight and shows that language's name.
            BaseballView.setMessageLine(Avatar.languageNames[selection = (row << 1) + column]);
            break;
        case 3:
            timer = 0L;
            return;
        case 4:
            if (KeyHandler.actionUp && --row < 0) {
                row = 0;
            }
            // Only two rows here; column stays 0 after selectLanguage, so row + column is just the
            // row.
            if (KeyHandler.actionDown && ++row > 1) {
                row = 1;
            }
            if (KeyHandler.actionFire) {
                startGame(row + column);
            }
            selection = row + column;
            return;
        case 5:
            timer = 0L;
            return;
        default:
            break;
        }
    }

    public final void pointerPressed(int x, int y) {
        switch (state) {
        case 2:
            // The panel is split into 2 columns of cellWidth and 3 rows of cellHeight.
            cellWidth = BaseballView.getPanelWidth() / 2;
            cellHeight = BaseballView.getPanelHeight() / 3;
            boolean flag = x >= BaseballView.getPanelX()
                    && x <= BaseballView.getPanelX()
                    + BaseballView.getPanelWidth()
                    && y >= BaseballView.getPanelY()
                    && y <= BaseballView.getPanelY()
                    + BaseballView.getPanelHeight();
            if (flag) {
                int k = (x - BaseballView.getPanelX()) / cellWidth;
                int l = (y - BaseballView.getPanelY()) / cellHeight;
                // A tap on the right or bottom edge divides to 2 or 3, so the index is clamped
                // back into the grid; with cellWidth 100, x at panelX + 200 gives 2 and becomes 1.
                if (k > 1) {
                    k = 1;
                }
                if (l > 2) {
                    l = 2;
                }
                selectLanguage((l << 1) + k);
                return;
            }
            break;
        case 4:
            // Each button row is an icon height plus half a spacing tall; with icon height 40 and
            // spacing 10 that is 45, so a tap 50 pixels below buttonY gives row 1 and music off.
            cellHeight = BaseballView.iconHeight + (spacing >> 1);
            if (x > buttonX
                    && x < buttonX + BaseballView.iconWidth
                    && y > buttonY
                    && y < buttonY
                    + (BaseballView.iconHeight << 1) + spacing) {
                startGame((y - buttonY) / cellHeight);
            }
            // falls through to reset the timer
        case 3:
        case 5:
            timer = 0L;
            break;
        default:
            break;
        }
    }

    public final void onResume() {
    }

    public final void pointerDragged(int key) {
    }

    public final void keyReleased() {
    }

    public final void pointerReleased() {
    }

    private void startGame(int i) {
        // Only the first button, index 0, turns music on.
        Settings.musicOn = i == 0;
        Navigator.current = Navigator.next = new DressUpScreen(canvas, false);
    }

    /**
     * Indexes 0 to 5 map to language codes in grid order; any other value keeps the previous
     * language.
     */
    private void selectLanguage(int i) {
        if (i == 0) {
            language = "en";
        } else if (i == 1) {
            language = "de";
        } else if (i == 2) {
            language = "es";
        } else if (i == 3) {
            language = "fr";
        } else if (i == 4) {
            language = "it";
        } else if (i == 5) {
            language = "pt";
        }
        // The path is set before Strings.get is called for the music panel title.
        Strings.path = "/lang/" + language + "/text.txt";
        row = 0;
        column = 0;
        if (Display.width == 128) {
            BaseballView.setPanel(BaseballView.iconWidth << 2,
                    BaseballView.iconWidth << 2, Strings.get(
                            "ENABLE_MUSIC").toUpperCase(), null);
        } else {
            BaseballView.setPanel(BaseballView.iconWidth * 3,
                    BaseballView.iconWidth << 2, Strings.get(
                            "ENABLE_MUSIC").toUpperCase(), null);
        }
        spacing = BaseballView.iconHeight / 4;
        // Centers the column of two buttons on the screen.
        buttonX = Display.width - BaseballView.iconWidth >> 1;
        buttonY = Display.height - (BaseballView.iconHeight << 1) - spacing >> 1;
        selection = 0;
        state = 4;
    }
}
