/*
 * Holds the game's screen images, sprites and layout numbers as static state, and draws shared
 * screen elements: digit strings, word-wrapped scrolling text, title menus, tiled panels with a
 * message box and icon header, a four-button grid, corner icons and a flat bar. loadAllSprites
 * reads the interface art, the catcher image and per-resolution constants first. The field setups
 * (initFirstField, initSecondField, loadPitchSprites) then use those values to place the players,
 * pitch targets and ball. Setters such as setCenteredText, setPanel and setButtons store positions
 * in fields that the matching draw and hit-test methods read every frame, so each setter must run
 * before its drawer. The wrapped text, the panel and the buttons each have a single set of fields,
 * so a new setup replaces the previous one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BaseballView {

  /**
   * After initFirstField this is half the size of the first pitch-target image; initSecondField
   * stores the full width and height of its frame image here instead.
   */
  public static int ballHalfWidth;
  public static int ballHalfHeight;
  public static Image pitchImage3;
  public static Image backgroundImage;
  /**
   * One horizontal strip per digit font, each cut into ten equal cells in '0' to '9' order, as
   * drawDigits reads them; filled by loadAllSprites.
   */
  private static Image digitImages[] = new Image[5];
  /**
   * For each digit font, [0] is one cell's width (strip width / 10) and [1] is the strip height.
   */
  public static int digitSizes[][] = new int[5][2];
  public static Sprite ballSprite;
  public static int ballFrameWidth;
  public static int ballFrameHeight;
  public static Image ballTrailImage;
  private static int ballTrailWidth;
  private static int ballTrailHeight;
  public static int ballTrailHalfWidth;
  public static int ballTrailHalfHeight;
  public static Image menuImage;

  // wrapped text state
  private static Vector leftTextLines = new Vector();
  private static Vector centeredTextLines = new Vector();
  /**
   * X offset of each wrapped line inside the text area; the arrays have room for 175 lines.
   */
  private static int centeredLineX[] = new int[175];
  private static int leftLineX[] = new int[175];
  private static int centeredTopOffset;
  private static int leftTopOffset;
  /**
   * Line count of whichever text was set last; setCenteredText and setLeftText both overwrite it,
   * and scrollDown and drawArrows bound the scroll position with it.
   */
  private static int textLineCount;
  private static int textFontId;
  private static int leftFontId;
  private static int textDrawY;
  private static int textLineHeight;
  private static int visibleLineCount;
  private static int visibleLeftLineCount;
  /**
   * Index of the first wrapped line to draw; scrollDown and scrollUp keep it between 0 and
   * textLineCount - visibleLineCount.
   */
  private static int scrollIndex;
  /**
   * Pointer y of the last one-line scroll step; updateScroll measures each new pointer position
   * against it.
   */
  private static int scrollTarget;
  /**
   * True when the wrapped text has more lines than fit; drawArrows paints nothing while it is
   * false.
   */
  private static boolean scrollable;

  /**
   * Five directional sprite sheets loaded by loadPitchSprites, in the same order as the rows of
   * pitchSpriteSizes.
   */
  public static Sprite pitchSprites[] = new Sprite[5];
  /**
   * One row per pitch sprite: frame width, frame height, half width, half height.
   */
  public static int pitchSpriteSizes[][] = new int[5][4];
  private static Sprite flagSprites[] = new Sprite[2];
  private static Sprite umpireSprites[] = new Sprite[3];
  private static Sprite runnerSprites[] = new Sprite[3];
  private static Sprite fielderSprites[] = new Sprite[3];
  private static Sprite batterSprites[] = new Sprite[4];
  private static Sprite catcherSprites[] = new Sprite[5];

  private static Image tileImage;
  private static int tileWidth;
  private static int tileHeight;
  /**
   * Number of tiles across and down, one more than whole tiles fit, so partial tiles cover the
   * right and bottom edges.
   */
  private static int tileColumns = 0;
  private static int tileRows = 0;

  public static Sprite flagSprite;
  public static int flagFrameWidth;
  public static int flagFrameHeight;

  // title and menu state
  private static int menuItemCount;
  private static int menuHeight;
  private static int selectedMenuIndex;
  private static int menuGap;
  private static Image titleImage;
  private static int titleY;
  /**
   * The menu setters replace this with the caller's array; menuItemX has 10 entries, so a menu may
   * have at most 10 labels.
   */
  private static String menuItemLabels[] = new String[10];
  private static int menuItemX[] = new int[10];
  private static Vector titleLines = new Vector();
  private static int titleLineCount;
  /**
   * Centered x of each title line; setTitleAndMenu reallocates it to the wrapped line count.
   */
  private static int titleLineX[];

  public static Sprite fieldSprite;
  public static Image fieldImage;
  public static int fieldWidth;
  private static int fieldHeight;
  public static int fieldX;
  public static int fieldY;

  public static Image catcherImage;
  public static int catcherX;
  private static int catcherWidth;
  public static int catcherHeight;

  public static int batterX;
  public static int batterY;
  public static int batterWidth;
  public static int batterHeight;
  public static int pitcherX;
  public static int pitcherY;
  public static int pitcherWidth;
  public static int pitcherHeight;

  public static Image pitchPanelImage;
  public static int pitchPanelX;
  public static int pitchPanelY;
  public static int pitchPanelWidth;
  public static int pitchPanelHeight;
  public static int pitchCellHalfWidth;
  public static int pitchCellHalfHeight;
  public static int pitchCellWidth;
  public static int pitchCellHeight;
  public static Sprite pitchMarkerSprite;
  public static int pitchMarkerWidth;
  public static int pitchMarkerHeight;
  public static Image secondPitchImage;
  public static int secondPitchX;
  public static int secondPitchY;
  public static Image firstPitchImage;
  public static int firstPitchX;
  public static int firstPitchY;
  public static int ballCenterX;
  public static int ballCenterY;
  /**
   * Set by initFirstField from the catcher and pitcher positions.
   */
  public static int catcherHomeX;
  /**
   * These four are derived in initBallSprites from the ball frame width.
   */
  public static int catchRangeX;
  public static int catchRangeMaxX;
  public static int catchRangeY;
  public static int catchRangeMaxY;
  private static int hitBatterTop;
  /**
   * Half the width of the first pitch sprite, but never below 3; set by loadPitchSprites.
   */
  static int minSpriteGap;

  // panel state
  private static Sprite panelSprite;
  /**
   * Frame width of the normal panel sprite; setPanel measures the panel in cells of this width and
   * panelCellHeight.
   */
  public static int backCellWidth;
  private static int panelCellHeight;
  private static Sprite panelDarkSprite;
  private static int panelDarkCellWidth;
  public static Sprite textBackSprite;
  public static int textBackWidth;
  public static int textBackHeight;
  public static Image logoImage;
  private static Image panelIcon;
  private static int logoWidth;
  private static int logoHeight;
  private static int panelX;
  private static int panelY;
  private static int panelWidth;
  private static int panelHeight;
  private static int panelColumns;
  private static int panelRows;
  private static int panelDrawX;
  private static int panelDrawY;
  /**
   * Title text of a menu screen or the panel message; drawMenuPanel draws the title lines only
   * while it is non-null.
   */
  private static String messageText;
  /**
   * Number of dark header rows reserved above the panel body for the icon, zero when setPanel got
   * no icon; getPanelY skips this many rows.
   */
  private static int iconRows;
  private static int iconX;
  private static int iconOffsetY;

  static Sprite iconSprite;
  static int iconWidth;
  static int iconHeight;
  private static Sprite smallIconSprite;
  private static int smallIconWidth;
  private static int smallIconHeight;
  private static int smallIconMargin;
  private static int leftIconX;
  private static int rightIconX;
  private static int smallIconY;
  /**
   * Body size as requested in setPanel; getters, drawArrows, setButtons and isInsidePanel all use
   * it.
   */
  private static int panelBoxWidth;
  private static int panelBoxHeight;

  public static Image winImage4;
  public static int selectionWidth;
  public static Sprite selectionSprite;
  public static int selectionSpriteWidth;
  public static int selectionSpriteHeight;
  public static Image scoreBackImage;
  public static int scoreBackWidth;
  public static int scoreBackHeight;
  public static Sprite logoSmallSprite;
  public static int logoSmallWidth;
  public static int logoSmallHeight;
  public static Sprite nameSprites[] = new Sprite[2];
  public static int nameSpriteWidth;
  public static int nameSpriteHeight;
  public static Image winImage;
  public static int winWidth;
  public static int winHeight;
  public static Sprite winSprite3b;
  public static int winSprite3bWidth;
  public static int winSprite3bHeight;
  public static Sprite winSprite1;
  public static int winSprite1Width;
  public static int winSprite1Height;
  public static Image circleImage;
  private static int circleWidth;
  private static int circleHeight;
  public static int circleHalfWidth;
  public static int circleDigitOffsetX;
  public static int circleDigitOffsetY;
  public static Sprite logoBigSprite;
  public static int logoBigWidth;
  public static int logoBigHeight;
  public static Sprite logoBigSelectBackSprite;
  public static Sprite logoBigBackSprite;
  public static Sprite logoBigFrameSprite;
  public static int logoBigSelectWidth;
  public static int logoBigSelectHeight;
  public static Sprite arrowSprite;
  private static int arrowWidth;
  public static int arrowHeight;
  public static int arrowHalfWidth;
  public static int arrowHalfHeight;
  public static Sprite wideTextBackSprite;
  public static int wideTextBackWidth;
  public static int textBackSprite3Height;
  public static Sprite inningsSprite;
  public static Sprite inningsBackSprite;
  public static Sprite inningsBackSelectSprite;
  public static int inningsWidth;
  public static int inningsHeight;
  public static Image scoreNumbersImage;
  public static int scoreNumbersWidth;
  public static int scoreNumbersHeight;
  public static Sprite gloveSprite;
  public static int gloveWidth;
  public static Image batImage;
  private static int batImageWidth;
  public static int batHeight;
  public static int batHalfWidth;
  public static int batHalfHeight;
  public static Image batRoundImage;
  public static int batRoundWidth;
  public static int batRoundHeight;
  public static int batRoundHalfWidth;
  public static int batRoundHalfHeight;
  public static Sprite batSprite;
  public static int batSpriteWidth;
  public static int batSpriteHeight;

  /**
   * Size passed to setPanel; the right border cells and the last two rows are anchored to these
   * values rather than to the cell count, so the panel ends exactly there.
   */
  private static int panelRequestedWidth;
  private static int panelRequestedHeight;
  /**
   * Top of the panel body, recorded by drawPanel after the dark header rows.
   */
  private static int panelBodyY;

  // button state
  private static int buttonCount;
  /**
   * Only value 2 is set and handled: one button on a top row and three below.
   */
  private static int buttonLayout;
  private static int buttonsX;
  private static int buttonsY;
  private static int buttonGap;
  /**
   * Button drawn with the highlighted frame; equal to buttonRow + buttonColumn, so 0 is the top
   * button and 1 to 3 are the bottom row from the left.
   */
  private static int selectedButton;
  private static int buttonColumn;
  private static int buttonRow;
  /**
   * Icon frame index per button; setButtons keeps the caller's array itself, so setButtonValue
   * writes into that array.
   */
  private static int buttonValues[];

  static int frameOrder[] = { 0, 1, 2, 3 };
  static int frameOrderAlt[] = { 0, 1, 5, 3 };
  /**
   * Starting bar placement, used until setPanelBarHeight centers a bar of another height.
   */
  private static int barY = 60;
  private static int barHeight = 150;
  private static Image wideTextBackImage;
  /**
   * Palette-colored player frames filled by loadFieldImages: 12 batter, 9 alternate batter, 8
   * pitcher and 9 alternate pitcher frames.
   */
  static Image batterImages[] = new Image[12];
  static Image batterAltImages[] = new Image[9];
  static Image pitcherImages[] = new Image[8];
  static Image pitcherAltImages[] = new Image[9];
  static int pitchOffsetX;
  static int pitchOffsetY;
  static int hitOffsetX;
  static int hitOffsetY;
  static int pitchDistance;
  static int pitchSpanLarge;
  static int pitchSpanSmall;
  static int hitSpan;
  static int hitSpeed;
  static int pitchOffset;
  static int pitchGap;
  static int laneOffset;
  static int rowPadX;
  static int rowPadY;
  static int rowGap;

  // message box state
  private static int messageWidth;
  private static int messageColumns;
  private static int messageCellWidth;
  private static int messageCellHeight;
  private static int messageDrawX;
  private static int messageX;
  private static int messageY;
  private static int messageLineX;
  private static int messageTextOffsetY;
  private static int messageLineCount;
  private static int messageLineHeight;
  /**
   * X offsets of wrapped message lines; with three entries, a setPanel message can wrap to at most
   * three lines.
   */
  private static int messageLinesX[] = new int[3];
  private static Vector messageLines;
  private static Sprite messageBackSprite;
  /**
   * When non-null, drawMessage draws this single line instead of messageLines.
   */
  private static String messageLine;

  // resolution dependent layout values
  static int arcAdjust;
  static int arcLarge;
  static int arcSmall;
  static int arcAngle;
  static int ballSpanLarge;
  static int ballSpanSmall;
  static int ballStepLarge;
  static int ballStepSmall;
  private static int hitPitcherAdjustY;
  static int speedStep;
  static int speedMin;
  static int speedC;
  static int catchRadius;
  private static int hitBatterAdjustY;
  static int angleMin;
  static int angleMax;
  private static int pitcherBaseX;
  private static int pitcherBaseY;
  private static int batterBaseX;
  private static int batterBaseY;
  static int baseLineY;
  static int baseLineX;
  static int fallSpeed;
  static int bgTop;
  static int bgBottom;
  static int fontOffsetY;

  // Draws a number using the digit strip of the given font index.
  public static final void drawDigits(Graphics g, String s, int x, int y,
                                      int number) {
    // Each character picks its cell by its position in the digit string, e.g. '3' gives idx 3; any
    // other character gives -1.
    for (int i = 0; i < s.length(); i++) {
      int idx = "0123456789".indexOf(s.charAt(i));
      // The clip shows exactly one cell at x; the whole strip is then drawn shifted left by idx
      // cells, so with 8-pixel cells a '3' is drawn at x - 24 and columns 24 to 31 appear. Anchor
      // 20 is TOP | LEFT.
      g.setClip(x, y, digitSizes[number][0], digitSizes[number][1]);
      g.drawImage(digitImages[number], x - (digitSizes[number][0] * idx), y,
                  20);
      x += digitSizes[number][0];
    }
    // Restores the full-screen clip so later drawing is not cut to the last digit cell.
    g.setClip(0, 0, Display.width, Display.height);
  }

  // Splits text into lines that fit into the given width.
  private static Vector wrapText(String s, int width, int i) {
    // Line breaks are only looked for at spaces and newlines. pos is where the current line
    // starts, and lastSpace is the latest space that still fitted, with 0 meaning none has been
    // seen; a space at index 0 also counts as none.
    char c[] = s.toCharArray();
    Vector v = new Vector();
    int charNum = c.length;
    int pos = 0;
    int lastSpace = 0;

    for (int i2 = 0; i2 < charNum; i2++) {
      if (c[i2] != ' ' && c[i2] != '\n')
        continue;
      // Measures the run from pos up to this break with the given font; a line must be strictly
      // narrower than width.
      if (measureText(c, pos, i2 - pos, i) >= width) {
        // Too wide but an earlier space fitted: emit up to that space and start the next line
        // there. A newline steps i2 back so it is examined again against the shorter new line.
        if (lastSpace != 0) {
          v.addElement(new String(c, pos, lastSpace - pos).trim());
          // a line break is processed again on the next pass
          if (c[i2] == '\n')
            i2--;
          pos = lastSpace;
          lastSpace = i2 + 1;
        } else {
          // No earlier space fitted, so one word is wider than width; it is emitted whole on its
          // own line rather than cut.
          v.addElement(new String(c, pos, i2 - pos).trim());
          pos = i2 + 1;
          lastSpace = pos;
        }
      } else {
        // The run fits: a newline still forces a line end, while a space just becomes the new
        // fallback break.
        if (c[i2] == '\n') {
          v.addElement(new String(c, pos, i2 - pos).trim());
          pos = i2 + 1;
          lastSpace = pos;
        } else {
          lastSpace = i2;
        }
      }
    }
    // Trailing text after the last break. If it does not fit, it is split once at lastSpace.
    // Example for a font where ten characters fit, "aaaa bbbb cccc": spaces at 4 and 9 both fit,
    // the tail of 14 characters does not, so the lines are "aaaa bbbb" and "cccc".
    if (pos < charNum) {
      if (measureText(c, pos, c.length - pos, i) < width) {
        v.addElement(new String(c, pos, charNum - pos).trim());
      } else {
        v.addElement(new String(c, pos, lastSpace - pos).trim());
        v.addElement(new String(c, lastSpace, c.length - lastSpace)
            .trim());
      }
    }
    // Asks for a collection of the temporary strings and arrays made while wrapping.
    System.gc();
    return v;
  }

  /**
   * Pixel width of len characters from offset in the given font id, as reported by that font's
   * measure.
   */
  private static int measureText(char ch[], int i, int i1, int i2) {
    return TextRenderer.getFont(i2).measure(ch, i, i1);
  }

  /**
   * Height of the visible text block: visible rows times line height, but never more rows than
   * exist.
   */
  public static final int textHeight() {
    return visibleLineCount >= textLineCount ? textLineCount * textLineHeight
        : visibleLineCount * textLineHeight;
  }

  /**
   * Wraps t to width with the given font and works out how many lines fit: height / lineHeight,
   * limited to the line count. Scrolling restarts at the top. With isFit the block is centered
   * vertically and each line horizontally; otherwise both offsets are 0. Example: height 100, line
   * height 12 and 5 lines give 8 rows limited to 5, and a top offset of (100 - 60) >> 1 = 20.
   */
  public static final void setCenteredText(String t, int width, int height,
                                           int font, boolean isFit) {
    centeredTextLines = wrapText(t, width, font);
    textLineCount = centeredTextLines.size();
    textFontId = font;
    textLineHeight = TextRenderer.lineHeight(font);
    visibleLineCount = height / textLineHeight;
    visibleLineCount = visibleLineCount > textLineCount ? textLineCount
        : visibleLineCount;
    scrollIndex = scrollTarget = 0;
    centeredTopOffset = isFit ? height - visibleLineCount * textLineHeight >> 1
        : 0;
    scrollable = textLineCount > visibleLineCount;
    for (int i = 0; i < textLineCount; i++) {
      if (isFit)
        centeredLineX[i] = (width - TextRenderer
            .width(centeredTextLines.elementAt(i).toString(), font)) >> 1;
      else
        centeredLineX[i] = 0;
    }
  }

  /**
   * Wraps with font 1, keeping its own line list, row count and offsets, but shares textLineCount,
   * textLineHeight and scrollIndex with the centered text. Each line is centered in width, and the
   * block is always centered vertically in height.
   */
  public static final void setLeftText(String t, int width, int height) {
    leftTextLines = wrapText(t, width, 1);
    textLineCount = leftTextLines.size();
    leftFontId = 1;
    textLineHeight = TextRenderer.lineHeight(leftFontId);
    visibleLeftLineCount = height / textLineHeight;
    visibleLeftLineCount = visibleLeftLineCount > textLineCount ? textLineCount
        : visibleLeftLineCount;
    scrollIndex = scrollTarget = 0;
    leftTopOffset = height - visibleLeftLineCount * textLineHeight >> 1;
    scrollable = textLineCount > visibleLeftLineCount;
    for (int i = 0; i < textLineCount; i++)
      leftLineX[i] = (width - TextRenderer.width(leftTextLines.elementAt(i)
          .toString(), leftFontId)) >> 1;
  }

  /**
   * Draws visibleLineCount lines starting at scrollIndex, one line height apart; scrollDown's
   * limit keeps scrollIndex + visibleLineCount within the wrapped lines. Nothing is drawn before
   * any text has been set.
   */
  public static final void drawCenteredText(Graphics g, int x, int y) {
    if (textLineCount == 0) {
      return;
    }
    textDrawY = 0 + y + centeredTopOffset;
    for (int i2 = 0; i2 < visibleLineCount; i2++) {
      TextRenderer.drawText(g, 0 + x + centeredLineX[scrollIndex + i2],
          textDrawY, centeredTextLines.elementAt(scrollIndex + i2).toString(),
          textFontId);
      textDrawY += textLineHeight;
    }
  }

  /**
   * Same as drawCenteredText, but with the list, offsets and row count from setLeftText.
   */
  public static final void drawLeftText(Graphics g, int x, int y) {
    if (textLineCount == 0) {
      return;
    }
    textDrawY = 0 + y + leftTopOffset;
    for (int i2 = 0; i2 < visibleLeftLineCount; i2++) {
      TextRenderer.drawText(g, 0 + x + leftLineX[scrollIndex + i2], textDrawY,
          leftTextLines.elementAt(scrollIndex + i2).toString(), leftFontId);
      textDrawY += textLineHeight;
    }
  }

  /**
   * Advances one line but stops where the last wrapped line is in the last visible row.
   */
  public static void scrollDown() {
    scrollIndex++;
    if (scrollIndex > textLineCount - visibleLineCount)
      scrollIndex = textLineCount - visibleLineCount;
  }

  /**
   * Moves back one line, stopping at the first line.
   */
  public static void scrollUp() {
    scrollIndex--;
    if (scrollIndex < 0)
      scrollIndex = 0;
  }

  /**
   * Sets the pointer y that updateScroll measures from, typically where a drag starts.
   */
  public static void setScrollTarget(int i) {
    scrollTarget = i;
  }

  // Scrolls by one line once the pointer has moved at least one line height.
  public static boolean updateScroll(int pointerY) {
    // dy > 0 means the pointer moved up by at least one line height, which scrolls down; dy < 0
    // scrolls up. The target is then moved to the pointer, so a long drag scrolls one line per
    // line height. Example: line height 14, target 100, pointer 85 gives dy 15, scrollDown, and a
    // new target of 85. The result is true even if the scroll limit stopped the move.
    int dy;
    if (Math.abs(dy = scrollTarget - pointerY) >= TextRenderer
        .lineHeight(textFontId)) {
      if (dy < 0)
        scrollUp();
      if (dy > 0) {
        scrollDown();
      }
      scrollTarget = pointerY;
      return true;
    }
    return false;
  }

  /**
   * Anchor 3 is HCENTER | VCENTER, so the background is centered on the screen whatever its size.
   */
  public static void drawBackground(Graphics g) {
    if (backgroundImage != null) {
      g.drawImage(backgroundImage, Display.width >> 1, Display.height >> 1, 3);
    }
  }

  /**
   * Repeats the menu tile over a grid from the top-left corner; anchor 0 draws each tile from its
   * top-left.
   */
  public static void drawTiles(Graphics g) {
    for (int column = 0; column < tileColumns; column++)
      for (int row = 0; row < tileRows; row++)
        g.drawImage(tileImage, column * tileWidth, row * tileHeight, 0);
  }

  /**
   * Loads the background and tile images and sizes the tile grid; e.g. a 240-wide screen with
   * 50-pixel tiles gives 240 / 50 + 1 = 5 columns.
   */
  public static void loadImages() {
    backgroundImage = ImageLoader.loadImage("/inl.png");
    tileImage = ImageLoader.loadImage("/ui-menu0.png");
    tileWidth = tileImage.getWidth();
    tileHeight = tileImage.getHeight();
    tileColumns = Display.width / tileWidth + 1;
    tileRows = Display.height / tileHeight + 1;
  }

  /**
   * Wraps the title across the full screen width in font 3 and centers each title line and each
   * menu label. With panelHeight 0, panelY works out to (Display.height + menuHeight) >> 1, and
   * the title starts menuHeight + 1 above it. Example: a 320-pixel screen and two 20-pixel title
   * lines give panelY 180 and titleY 139. Setting messageText to the title makes drawMenuPanel
   * draw these lines.
   */
  static void setTitleAndMenu(String t1, String s1[], boolean fit) {
    titleLines.setSize(0);
    titleLines = wrapText(t1, Display.width, 3);
    titleLineCount = titleLines.size();
    titleLineX = new int[titleLineCount];
    for (int i = 0; i < titleLineCount; i++)
      titleLineX[i] = (Display.width - TextRenderer
          .width(titleLines.elementAt(i).toString(), 2)) >> 1;
    titleImage = null;
    messageText = t1;
    menuItemLabels = s1;
    for (int i = 0; i < menuItemLabels.length; i++)
      menuItemX[i] = (Display.width - TextRenderer.width(menuItemLabels[i], 2)) >> 1;
    selectedMenuIndex = 0;
    menuHeight = titleLineCount * TextRenderer.lineHeight(3);
    menuGap = 2;
    menuItemCount = menuItemLabels.length;
    panelWidth = Display.width;
    panelHeight = 0;
    panelY = Display.height - panelHeight - menuGap + menuHeight + menuGap >> 1;
    titleY = panelY - menuHeight - 1;
  }

  /**
   * Same menu layout, but the image replaces the title text: menuHeight is the image height, and
   * clearing messageText makes drawMenuPanel draw only the image. The image must not be null.
   */
  static void setMenuWithImage(Image i, String s[]) {
    titleImage = i;
    messageText = null;
    menuItemLabels = s;
    for (int i1 = 0; i1 < menuItemLabels.length; i1++) {
      menuItemX[i1] = (Display.width - TextRenderer.width(menuItemLabels[i1], 2)) >> 1;
    }
    selectedMenuIndex = 0;
    menuHeight = i.getHeight();
    menuGap = 2;
    menuItemCount = menuItemLabels.length;
    panelWidth = Display.width;
    panelHeight = 0;
    panelY = Display.height - panelHeight - menuGap + menuHeight + menuGap >> 1;
  }

  /**
   * Four color bands placed around panelY, each panelHeight tall. Both menu setters leave
   * panelHeight at 0, while setPanel and setPanelBarHeight's sibling setPanel change it.
   */
  static void drawMenuPanel(Graphics g) {
    g.setColor(336686);
    g.fillRect(panelX, panelY + menuGap, panelWidth, panelHeight);
    g.setColor(1925755);
    g.fillRect(panelX, panelY - menuHeight - menuGap, panelWidth, panelHeight);
    g.setColor(404537);
    g.fillRect(panelX, panelY - menuHeight, panelWidth, panelHeight);
    g.setColor(737367);
    g.fillRect(panelX, panelY, panelWidth, panelHeight);
    // The image is centered horizontally and centered vertically halfway up the title area above
    // panelY.
    if (titleImage != null) {
      g.drawImage(titleImage, Display.width >> 1, panelY - (menuHeight >> 1)
          - (menuGap >> 1), 3);
    }
    if (messageText != null) {
      int y = titleY;
      for (int i = 0; i < titleLineCount; i++) {
        TextRenderer.drawText(g, titleLineX[i], y, titleLines.elementAt(i)
            .toString(), 3);
        y += TextRenderer.lineHeight(3);
      }
    }
  }

  /**
   * Releases the player, umpire, flag and catcher sprite slots and requests a collection;
   * pitchSprites and the loaded images are kept.
   */
  public static void clearSprites() {
    umpireSprites[0] = null;
    umpireSprites[1] = null;
    umpireSprites[2] = null;
    runnerSprites[0] = null;
    runnerSprites[1] = null;
    runnerSprites[2] = null;
    fielderSprites[0] = null;
    fielderSprites[1] = null;
    fielderSprites[2] = null;
    batterSprites[0] = null;
    batterSprites[1] = null;
    batterSprites[2] = null;
    batterSprites[3] = null;
    flagSprites[0] = null;
    flagSprites[1] = null;
    catcherSprites[0] = null;
    catcherSprites[1] = null;
    catcherSprites[2] = null;
    catcherSprites[3] = null;
    catcherSprites[4] = null;
    System.gc();
  }

  static void drawFrame(Graphics g) {
    g.setColor(336686);
    g.fillRect(0, Display.height, Display.width, 0);
    ((Sprite) null).setFrame(0);
    ((Sprite) null).setPosition(Display.width - 2, Display.height + 2);
    ((Sprite) null).paint(g);
  }

  // Draws the scroll arrows below the panel for scrollable text.
  static void drawArrows(Graphics g) {
    // Arrows are placed half an arrow above the bottom of the panel body that setPanel laid out.
    if (!scrollable) {
      return;
    }
    int x = Display.width >> 1;
    int y = getPanelY() + panelBoxHeight - arrowHalfHeight;
    // At the first line only frame 3 is drawn, centered, since scrolling back is not possible.
    if (scrollIndex == 0) {
      x = Display.width - arrowWidth >> 1;
      arrowSprite.setFrame(3);
      arrowSprite.setPosition(x, y);
      arrowSprite.paint(g);
      return;
    }
    // At the last line, the position scrollDown stops at, only frame 2 is drawn, centered.
    if (scrollIndex == textLineCount - visibleLineCount) {
      x = Display.width - arrowWidth >> 1;
      arrowSprite.setFrame(2);
      arrowSprite.setPosition(x, y);
      arrowSprite.paint(g);
      return;
    } else {
      // In between, frames 2 and 3 sit left and right of the screen center with a gap of half an
      // arrow. Example: 240-wide screen and 16-wide arrows put them at x 100 and 124.
      arrowSprite.setFrame(2);
      arrowSprite.setPosition(x - arrowWidth - (arrowWidth >> 2), y);
      arrowSprite.paint(g);
      arrowSprite.setFrame(3);
      arrowSprite.setPosition(x + (arrowWidth >> 2), y);
      arrowSprite.paint(g);
      return;
    }
  }

  /**
   * Sets up the pitching screen. loadAllSprites must have run first, because catcherImage and
   * catcherHeight are read here and in setupPitchLayout. The order matters: loadFieldImages places
   * the pitcher, setupPitchLayout then shifts pitcherY, and only after that is the pitch panel's
   * bottom lined up with the pitcher's bottom.
   */
  public static void initFirstField(int CpaletteIndex, int BpaletteIndex) {
    fieldImage = ImageLoader.loadImage("/field1.png");
    fieldX = Display.width - fieldImage.getWidth() >> 1;
    fieldY = 0;
    loadFieldImages(true, CpaletteIndex, BpaletteIndex);
    setupPitchLayout();
    pitchPanelImage = ImageLoader.loadImage("/nadhod5.png");
    pitchPanelX = Display.width - pitchPanelImage.getWidth() >> 1;
    pitchPanelY = pitcherY + (pitcherHeight - pitchPanelImage.getHeight());
    pitchPanelWidth = pitchPanelImage.getWidth();
    pitchPanelHeight = pitchPanelImage.getHeight();
    // The pitch panel is split into a three by three grid of cells.
    pitchCellWidth = pitchPanelWidth / 3;
    pitchCellHeight = pitchPanelHeight / 3;
    pitchCellHalfWidth = pitchCellWidth >> 1;
    pitchCellHalfHeight = pitchCellHeight >> 1;
    // Half the distance from the pitcher's center to the catcher's center, measured from a quarter
    // of the pitcher's width. Example: catcher center 170, pitcherX 50, width 40: (170 - 70) >> 1
    // = 50, plus 50 + 10 gives 110.
    catcherHomeX = (catcherX + (catcherImage.getWidth() >> 1) - pitcherX - (pitcherWidth >> 1) >> 1)
        + pitcherX + (pitcherWidth >> 2);
    pitchMarkerSprite = ImageLoader.loadSprite("/nadhod6.png", 4, 1);
    pitchMarkerWidth = pitchMarkerSprite.getWidth();
    pitchMarkerHeight = pitchMarkerSprite.getHeight();
    secondPitchImage = ImageLoader.loadImage("/nadhod2.png");
    secondPitchX = Display.width - secondPitchImage.getWidth() >> 1;
    // The second target starts half its height below the pitch panel, and the first sits three of
    // its own heights below that.
    secondPitchY = pitchPanelY + pitchPanelImage.getHeight()
        + (secondPitchImage.getHeight() >> 1);
    firstPitchImage = ImageLoader.loadImage("/nadhod1.png");
    firstPitchX = Display.width - firstPitchImage.getWidth() >> 1;
    firstPitchY = secondPitchY + firstPitchImage.getHeight() * 3;
    ballHalfWidth = firstPitchImage.getWidth() >> 1;
    ballHalfHeight = firstPitchImage.getHeight() >> 1;
    pitchImage3 = ImageLoader.loadImage("/nadhod3.png");
    initBallSprites();
    ballTrailImage = ImageLoader.loadImage("/lopta-tien.png");
    ballTrailWidth = ballTrailImage.getWidth();
    ballTrailHeight = ballTrailImage.getHeight();
    ballTrailHalfWidth = ballTrailWidth >> 1;
    ballTrailHalfHeight = ballTrailHeight >> 1;
    // Center of the first pitch target, the point the ball is aimed from.
    ballCenterX = firstPitchX + (firstPitchImage.getWidth() / 2);
    ballCenterY = firstPitchY + (firstPitchImage.getHeight() / 2);
  }

  /**
   * Derives the ball distances from one ball frame width. Example with width 10: spans 40 and 20,
   * steps 20 and 10, catch range 20 to 50 across and 10 to 25 down.
   */
  private static void initBallSprites() {
    ballSprite = ImageLoader.loadSprite("/lopta.png", 3, 1);
    ballFrameWidth = ballSprite.getWidth();
    ballFrameHeight = ballSprite.getHeight();
    ballTrailImage = ImageLoader.loadImage("/lopta-tien.png");
    ballTrailWidth = ballTrailImage.getWidth();
    ballTrailHeight = ballTrailImage.getHeight();
    ballTrailHalfWidth = ballTrailWidth >> 1;
    ballTrailHalfHeight = ballTrailHeight >> 1;
    ballSpanLarge = ballFrameWidth << 2;
    ballSpanSmall = ballFrameWidth << 1;
    ballStepLarge = ballSpanLarge / 2;
    ballStepSmall = ballSpanSmall / 2;
    catchRangeX = ballStepLarge;
    catchRangeMaxX = 5 * catchRangeX / 2;
    catchRangeY = ballStepSmall;
    catchRangeMaxY = 5 * ballStepSmall / 2;
  }

  /**
   * Type 0 is top-aligned and centered, type 1 is centered both ways, and type 2 is bottom-aligned
   * with a centered span of twice the sprite width, and also loads the glove. Any other type
   * leaves everything unchanged.
   */
  public static void setField(int type) {
    if (type == 0) {
      fieldImage = ImageLoader.loadImage("/field1.png");
      fieldWidth = fieldImage.getWidth();
      fieldHeight = fieldImage.getHeight();
      fieldX = Display.width - fieldImage.getWidth() >> 1;
      fieldY = 0;
    } else {
      if (type == 1) {
        fieldImage = ImageLoader.loadImage("/field2.png");
        fieldWidth = fieldImage.getWidth();
        fieldHeight = fieldImage.getHeight();
        fieldX = Display.width - fieldImage.getWidth() >> 1;
        fieldY = Display.height - fieldImage.getHeight() >> 1;
      } else {
        if (type == 2) {
          fieldSprite = ImageLoader.loadSprite("/field3.png", 1, 1);
          fieldWidth = fieldSprite.getWidth();
          fieldHeight = fieldSprite.getHeight();
          fieldX = Display.width - (fieldWidth << 1) >> 1;
          fieldY = Display.height - fieldHeight;
          gloveSprite = ImageLoader.loadSprite("/rukavica5.png", 1, 1);
          gloveWidth = gloveSprite.getWidth();
        }
      }
    }
  }

  /**
   * Sets up the hitting screen. hitBatterTop must be set before loadFieldImages(false), which
   * places the batter from it. setupPitchLayout then adds its per-resolution shift to pitcherY.
   */
  public static void initSecondField(int CpaletteIndex, int p2) {
    hitBatterTop = 64;
    fieldImage = ImageLoader.loadImage("/field2.png");
    fieldX = Display.width - fieldImage.getWidth() >> 1;
    fieldY = Display.height - fieldImage.getHeight() >> 1;
    fieldWidth = fieldImage.getWidth();
    fieldHeight = fieldImage.getHeight();
    loadFieldImages(false, CpaletteIndex, p2);
    setupPitchLayout();
    initBallSprites();
    firstPitchImage = ImageLoader.loadImage("/odpal-ramcek.png");
    ballHalfWidth = firstPitchImage.getWidth();
    ballHalfHeight = firstPitchImage.getHeight();
    firstPitchX = Display.width - firstPitchImage.getWidth() >> 1;
    // The frame's bottom is lined up with the pitcher's bottom, and raised another half frame on
    // 480-wide screens.
    firstPitchY = pitcherY + pitcherHeight - ballHalfHeight;
    if (Display.width == 480)
      firstPitchY -= ballHalfHeight / 2;
    ballTrailImage = ImageLoader.loadImage("/lopta-tien.png");
    ballTrailWidth = ballTrailImage.getWidth();
    ballTrailHeight = ballTrailImage.getHeight();
    ballTrailHalfWidth = ballTrailWidth >> 1;
    ballTrailHalfHeight = ballTrailHeight >> 1;
  }

  /**
   * Drops the field image and loads the five direction sheets, then fills the size table that
   * callers use for centering and bounds.
   */
  public static void loadPitchSprites() {
    fieldImage = null;
    pitchSprites[0] = ImageLoader.loadSprite("/u.png", 3, 8);
    pitchSprites[1] = ImageLoader.loadSprite("/ru.png", 3, 8);
    pitchSprites[2] = ImageLoader.loadSprite("/r.png", 3, 8);
    pitchSprites[3] = ImageLoader.loadSprite("/rd.png", 3, 8);
    pitchSprites[4] = ImageLoader.loadSprite("/d.png", 3, 8);
    for (int i = 0; i < 5; i++) {
      pitchSpriteSizes[i][0] = pitchSprites[i].getWidth();
      pitchSpriteSizes[i][1] = pitchSprites[i].getHeight();
      pitchSpriteSizes[i][2] = pitchSpriteSizes[i][0] >> 1;
      pitchSpriteSizes[i][3] = pitchSpriteSizes[i][1] >> 1;
    }
    // The half width of the first sprite, but at least 3. Example: width 10 gives 5, width 4 gives
    // 2 and so 3.
    minSpriteGap = (minSpriteGap = pitchSpriteSizes[0][0] >> 1) <= 3 ? 3
        : minSpriteGap;
    // Four thirds of the first sprite's height plus 10 percent, in integer steps; height 30 gives
    // 40 and then 44.
    speedC = 4 * pitchSpriteSizes[0][1] / 3;
    speedC = 110 * speedC / 100;
    initBallSprites();
    // Passes the field origin on to Display.
    Display.setOffset(fieldX, fieldY);
  }

  /**
   * Fills the shared bat fields with bat art. loadGloveSprites writes the same fields, so
   * whichever of the two ran last decides what these images are.
   */
  public static void loadBatSprites() {
    gloveSprite = ImageLoader.loadSprite("/rukavica5.png", 1, 1);
    gloveWidth = gloveSprite.getWidth();
    batImage = ImageLoader.loadImage("/palka-lopta.png");
    batImageWidth = batImage.getWidth();
    batHeight = batImage.getHeight();
    batHalfWidth = batImageWidth >> 1;
    batHalfHeight = batHeight >> 1;
    batRoundImage = ImageLoader.loadImage("/palka-kruh.png");
    batRoundWidth = batRoundImage.getWidth();
    batRoundHeight = batRoundImage.getHeight();
    batRoundHalfWidth = batRoundWidth >> 1;
    batRoundHalfHeight = batRoundHeight >> 1;
    batSprite = ImageLoader.loadSprite("/palka.png", 4, 1);
    batSpriteWidth = batSprite.getWidth();
    batSpriteHeight = batSprite.getHeight();
  }

  /**
   * Glove version of loadBatSprites: the same fields get glove art, and the animated sheet has 3
   * frames instead of 4.
   */
  public static void loadGloveSprites() {
    gloveSprite = ImageLoader.loadSprite("/rukavica5.png", 1, 1);
    gloveWidth = gloveSprite.getWidth();
    batImage = ImageLoader.loadImage("/rukavica2.png");
    batImageWidth = batImage.getWidth();
    batHeight = batImage.getHeight();
    batHalfWidth = batImageWidth >> 1;
    batHalfHeight = batHeight >> 1;
    batRoundImage = ImageLoader.loadImage("/rukavica1.png");
    batRoundWidth = batRoundImage.getWidth();
    batRoundHeight = batRoundImage.getHeight();
    batRoundHalfWidth = batRoundWidth >> 1;
    batRoundHalfHeight = batRoundHeight >> 1;
    batSprite = ImageLoader.loadSprite("/rukavica3.png", 3, 1);
    batSpriteWidth = batSprite.getWidth();
    batSpriteHeight = batSprite.getHeight();
  }

  /**
   * Loads the interface art, sizes every sprite, and sets per-resolution constants. It must run
   * before the field setups and before any panel, menu or arrow drawing, because those read values
   * set here.
   */
  public static void loadAllSprites() {
    tileImage = ImageLoader.loadImage("/ui-menu0.png");
    tileWidth = tileImage.getWidth();
    tileHeight = tileImage.getHeight();
    tileColumns = Display.width / tileWidth + 1;
    tileRows = Display.height / tileHeight + 1;
    winImage = ImageLoader.loadImage("/win-sml-2.png");
    winWidth = winImage.getWidth();
    winHeight = winImage.getHeight();
    scoreBackImage = ImageLoader.loadImage("/score-back.png");
    scoreBackWidth = scoreBackImage.getWidth();
    scoreBackHeight = scoreBackImage.getHeight();
    logoSmallSprite = ImageLoader.loadSprite("/loga-small.png", 8, 1);
    logoSmallWidth = logoSmallSprite.getWidth();
    logoSmallHeight = logoSmallSprite.getHeight();
    winSprite3b = ImageLoader.loadSprite("/win-sml-3b.png", 2, 2);
    winSprite3bWidth = winSprite3b.getWidth();
    winSprite3bHeight = winSprite3b.getHeight();
    winSprite1 = ImageLoader.loadSprite("/win-sml-1.png", 2, 1);
    winSprite1Width = winSprite1.getWidth();
    winSprite1Height = winSprite1.getHeight();
    circleImage = ImageLoader.loadImage("/kruzok1.png");
    circleWidth = circleImage.getWidth();
    circleHeight = circleImage.getHeight();
    circleHalfWidth = circleWidth >> 1;
    nameSprites[0] = ImageLoader.loadSprite("/nazvy1.png", 1, 8);
    nameSprites[1] = ImageLoader.loadSprite("/nazvy2.png", 1, 8);
    nameSpriteWidth = nameSprites[0].getWidth();
    nameSpriteHeight = nameSprites[0].getHeight();
    winImage4 = ImageLoader.loadImage("/win-sml-4.png");
    selectionWidth = winImage4.getWidth();
    selectionSprite = ImageLoader.loadSprite("/mety.png", 2, 1);
    selectionSpriteWidth = selectionSprite.getWidth();
    selectionSpriteHeight = selectionSprite.getHeight();
    panelSprite = ImageLoader.loadSprite("/back-normal.png", 3, 3);
    backCellWidth = panelSprite.getWidth();
    panelCellHeight = panelSprite.getHeight();
    textBackSprite = ImageLoader.loadSprite("/txt-back1.png", 3, 1);
    textBackWidth = textBackSprite.getWidth();
    textBackHeight = textBackSprite.getHeight();
    logoImage = ImageLoader.loadImage("/logo_game.png");
    logoWidth = logoImage.getWidth();
    logoHeight = logoImage.getHeight();
    panelDarkSprite = ImageLoader.loadSprite("/back-dark.png", 3, 3);
    panelDarkCellWidth = panelDarkSprite.getWidth();
    flagSprite = ImageLoader.loadSprite("/vlajkyUp.png", 6, 2);
    flagFrameWidth = flagSprite.getWidth();
    flagFrameHeight = flagSprite.getHeight();
    iconSprite = ImageLoader.loadSprite("/icons-big.png", 6, 2);
    iconWidth = iconSprite.getWidth();
    iconHeight = iconSprite.getHeight();
    smallIconSprite = ImageLoader.loadSprite("/icons-unactive.png", 14, 1);
    smallIconWidth = smallIconSprite.getWidth();
    smallIconHeight = smallIconSprite.getHeight();
    logoBigSprite = ImageLoader.loadSprite("/loga-big.png", 8, 1);
    logoBigWidth = logoBigSprite.getWidth();
    logoBigHeight = logoBigSprite.getHeight();
    logoBigSelectBackSprite = ImageLoader.loadSprite("/back-loga-big-select.png", 3, 1);
    logoBigBackSprite = ImageLoader.loadSprite("/back-loga-big.png", 3, 1);
    logoBigSelectWidth = logoBigSelectBackSprite.getWidth();
    logoBigSelectHeight = logoBigSelectBackSprite.getHeight();
    arrowSprite = ImageLoader.loadSprite("/sipky.png", 4, 2);
    arrowWidth = arrowSprite.getWidth();
    arrowHeight = arrowSprite.getHeight();
    arrowHalfWidth = arrowWidth >> 1;
    arrowHalfHeight = arrowHeight >> 1;
    wideTextBackSprite = ImageLoader.loadSprite("/txt-back3.png", 3, 1);
    wideTextBackWidth = wideTextBackSprite.getWidth();
    textBackSprite3Height = wideTextBackSprite.getHeight();
    scoreNumbersImage = ImageLoader.loadImage("/back-score-numbers2.png");
    scoreNumbersWidth = scoreNumbersImage.getWidth();
    scoreNumbersHeight = scoreNumbersImage.getHeight();
    inningsBackSprite = ImageLoader.loadSprite("/back-num-innings.png", 3, 1);
    inningsBackSelectSprite = ImageLoader.loadSprite("/back-num-innings-select.png", 3, 1);
    inningsWidth = inningsBackSprite.getWidth();
    inningsHeight = inningsBackSprite.getHeight();
    // Each digit strip is cut into ten cells of equal width; strip 1 is the one used for the
    // numbers inside the circle.
    digitImages[0] = ImageLoader.loadImage("/fnt-score-numbers.png");
    digitSizes[0][0] = digitImages[0].getWidth() / 10;
    digitSizes[0][1] = digitImages[0].getHeight();
    digitImages[1] = ImageLoader.loadImage("/kruzok2.png");
    digitSizes[1][0] = digitImages[1].getWidth() / 10;
    digitSizes[1][1] = digitImages[1].getHeight();
    digitImages[2] = ImageLoader.loadImage("/fnt-score-numbers3.png");
    digitSizes[2][0] = digitImages[2].getWidth() / 10;
    digitSizes[2][1] = digitImages[2].getHeight();
    digitImages[3] = ImageLoader.loadImage("/fnt-score-numbers2.png");
    digitSizes[3][0] = digitImages[3].getWidth() / 10;
    digitSizes[3][1] = digitImages[3].getHeight();
    digitImages[4] = ImageLoader.loadImage("/fnt-num-innings.png");
    digitSizes[4][0] = digitImages[4].getWidth() / 10;
    digitSizes[4][1] = digitImages[4].getHeight();
    // Offsets that center a strip-1 digit inside the circle image, raised by one pixel.
    circleDigitOffsetX = circleWidth - digitSizes[1][0] >> 1;
    circleDigitOffsetY = (circleHeight - digitSizes[1][1] >> 1) - 1;
    // The small corner icons sit a third of their width in from the bottom-left and bottom-right
    // corners.
    smallIconMargin = smallIconWidth / 3;
    smallIconY = Display.height - smallIconHeight - smallIconMargin;
    leftIconX = smallIconMargin;
    rightIconX = Display.width - smallIconMargin - smallIconWidth;
    catcherWidth = (catcherImage = ImageLoader.loadImage("/nadhod-chytac.png")).getWidth();
    catcherHeight = catcherImage.getHeight();
    // The catcher is centered, then moved right by two fifths of its width. Example: a 240-wide
    // screen and a 50-wide catcher give 95 + 20 = 115.
    catcherX = (Display.width - catcherWidth >> 1) + 2 * catcherWidth / 5;
    GameState.reset();
    TextRenderer.reset();
    speedMin = 3;
    speedStep = 6;
    angleMin = 225;
    angleMax = 315;
    // Base positions and arc values for each supported width, and for 240 also by height. Any
    // screen size not matched leaves the affected fields at their previous values, which are zero
    // on the first run.
    if (Display.width == 480) {
      baseLineX = 205;
      baseLineY = 305;
      pitcherBaseX = 95;
      pitcherBaseY = 370;
      batterBaseX = 50;
      batterBaseY = 750;
      arcAdjust = -3;
      hitBatterAdjustY = 270;
      arcLarge = 31;
      arcSmall = 20;
      arcAngle = 90;
      hitPitcherAdjustY = -87;
      catchRadius = 16;
    } else if (Display.width == 360) {
      pitcherBaseX = 85;
      pitcherBaseY = 255;
      baseLineX = 155;
      baseLineY = 225;
      batterBaseX = 50;
      batterBaseY = 555;
      arcAdjust = -3;
      hitBatterAdjustY = 90;
      arcLarge = 26;
      arcSmall = 15;
      arcAngle = 90;
      hitPitcherAdjustY = -205;
      catchRadius = 16;
    } else if (Display.width == 320) {
      pitcherBaseX = 106;
      pitcherBaseY = 128;
      baseLineX = 152;
      baseLineY = 60;
      batterBaseX = 99;
      batterBaseY = 230;
      arcAdjust = -3;
      hitBatterAdjustY = -15;
      arcLarge = 12;
      arcSmall = 8;
      arcAngle = 40;
      hitPitcherAdjustY = 0;
      catchRadius = 8;
    } else if (Display.width == 240) {
      arcAngle = 45;
      arcLarge = 17;
      arcSmall = 17;
      if (Display.height <= 320) {
        pitcherBaseX = 52;
        pitcherBaseY = 172;
        baseLineX = 120;
        baseLineY = 74;
        batterBaseX = 30;
        batterBaseY = 283;
        hitPitcherAdjustY = 0;
        catchRadius = 8;
      } else if (Display.height <= 400) {
        pitcherBaseX = 54;
        pitcherBaseY = 212;
        baseLineX = 120;
        baseLineY = 115;
        batterBaseX = 30;
        batterBaseY = 315;
        hitPitcherAdjustY = -30;
        hitBatterAdjustY = 35;
        catchRadius = 8;
      } else if (Display.height <= 432) {
        pitcherBaseX = 54;
        pitcherBaseY = 233;
        baseLineX = 120;
        baseLineY = 135;
        batterBaseX = 30;
        batterBaseY = 335;
        hitBatterAdjustY = 60;
        hitPitcherAdjustY = -45;
        catchRadius = 8;
      }
    } else if (Display.width == 220) {
      pitcherBaseX = 70;
      pitcherBaseY = 93;
      baseLineX = 105;
      baseLineY = 45;
      batterBaseX = 62;
      batterBaseY = 165;
      arcAdjust = 2;
      hitBatterAdjustY = -30;
      arcLarge = 9;
      arcSmall = 6;
      arcAngle = 30;
      hitPitcherAdjustY = 0;
      catchRadius = 8;
    } else if (Display.width == 176) {
      pitcherBaseX = 34;
      pitcherBaseY = 140;
      baseLineX = 80;
      baseLineY = 55;
      batterBaseX = 25;
      batterBaseY = 200;
      arcAdjust = -3;
      hitBatterAdjustY = -15;
      arcLarge = 12;
      arcSmall = 8;
      arcAngle = 40;
      hitPitcherAdjustY = 20;
      catchRadius = 8;
      fallSpeed = 25;
      bgTop = 4;
      bgBottom = 2;
      fontOffsetY = 5;
    } else if (Display.width == 128) {
      pitcherBaseX = 34;
      pitcherBaseY = 95;
      baseLineX = 55;
      baseLineY = 40;
      batterBaseX = 10;
      batterBaseY = 140;
      arcAdjust = 2;
      hitBatterAdjustY = -30;
      arcLarge = 9;
      arcSmall = 6;
      arcAngle = 30;
      hitPitcherAdjustY = 0;
      catchRadius = 8;
    }
    // prerender a full-width strip of the wide text background
    Graphics g = (wideTextBackImage = Image.createImage(Display.width, textBackSprite3Height)).getGraphics();
    // One more column than fits whole, so the strip covers the full screen width.
    int columns = Display.width / wideTextBackWidth + 1;
    wideTextBackSprite.setFrame(1);
    for (int i = 0; i < columns; i++) {
      wideTextBackSprite.setPosition(i * wideTextBackWidth, 0);
      wideTextBackSprite.paint(g);
    }
    System.gc();
  }

  // panels

  // Lays out a tiled panel of the given size with an optional message and icon.
  public static void setPanel(int width, int height, String message, Image icon) {
    // The panel is requested in pixels and drawn from whole cells. Columns and rows are rounded
    // up, e.g. width 200 with 16-pixel cells gives 12 columns, since 192 < 200 this becomes 13,
    // and height 100 with 16-pixel rows gives 7.
    messageBackSprite = null;
    panelRequestedWidth = width;
    panelRequestedHeight = height;
    panelDrawY = 0;
    iconRows = 0;
    panelColumns = width / backCellWidth;
    panelRows = height / panelCellHeight;
    panelColumns += ((panelColumns * backCellWidth) < panelRequestedWidth) ? 1 : 0;
    panelRows += ((panelRows * panelCellHeight) < panelRequestedHeight) ? 1 : 0;
    // border cells are drawn separately
    panelColumns -= 3;
    panelRows -= 2;
    panelWidth = panelRequestedWidth;
    panelHeight = panelRequestedHeight;
    panelX = Display.width - panelRequestedWidth >> 1;
    panelY = Display.height - panelRequestedHeight >> 1;
    messageText = null;
    panelIcon = null;
    messageText = message;
    panelIcon = icon;
    if (messageText != null) {
      // The message box is four fifths of the panel width; a 200-wide panel gives 160.
      int maxWidth = (width << 2) / 5;
      String text = messageText;
      int y = panelY;
      // Wraps in font 0. Messages of two or more lines get the wide background sprite, single
      // lines the normal one.
      messageBackSprite = (messageLineCount = (messageLines = wrapText(text, maxWidth, 0)).size()) > 1 ? wideTextBackSprite : textBackSprite;
      messageCellWidth = messageBackSprite.getWidth();
      messageCellHeight = messageBackSprite.getHeight();
      messageWidth = maxWidth;
      messageColumns = messageWidth / messageCellWidth;
      messageColumns += (messageCellWidth * messageColumns) < messageWidth ? 1 : 0;
      messageColumns -= 3;
      messageX = Display.width - messageWidth >> 1;
      // The box starts above the panel's centered top by part of its own height: four fifths of it
      // on 128- and 220-wide screens, half elsewhere. So it overlaps the panel's top edge.
      messageY = y
          - (Display.width == 128 || Display.width == 220 ? (4 * messageCellHeight / 5)
              : (2 * messageCellHeight / 4));
      messageTextOffsetY = messageBackSprite.getHeight() - (messageLineCount * TextRenderer.lineHeight(0)) >> 1;
      messageLineHeight = TextRenderer.lineHeight(0);
      // Several lines are centered one by one in messageLinesX. A single line keeps its text in
      // messageLine, which switches drawMessage to its single-line branch.
      if (messageLineCount > 1) {
        messageLine = null;
        for (int i = 0; i < messageLineCount; i++) {
          messageLinesX[i] = (maxWidth - TextRenderer.width(messageLines.elementAt(i).toString(), 0)) >> 1;
        }
      } else {
        messageLineX = (maxWidth - TextRenderer.width(text, 0)) >> 1;
        messageTextOffsetY = messageBackSprite.getHeight() - TextRenderer.lineHeight(0) >> 1;
        messageLine = text;
      }
    }
    // The icon header gets enough rows for the logo height plus two. panelY is then moved up so
    // header and body together are centered. Example: 320-pixel screen, 100-pixel body, 40-pixel
    // logo and 16-pixel rows give 4 rows and a panelY of 78.
    if (panelIcon != null) {
      iconRows = logoHeight / panelCellHeight + 2;
      iconX = Display.width - logoWidth >> 1;
      iconOffsetY = (iconRows * panelCellHeight - logoHeight) >> 1;
      panelRows += iconRows;
      panelY = (Display.height - panelRequestedHeight - iconRows * panelCellHeight) >> 1;
    }
    panelBoxWidth = panelWidth;
    panelBoxHeight = panelHeight;
  }

  public static int getPanelWidth() {
    return panelBoxWidth;
  }

  public static int getPanelHeight() {
    return panelBoxHeight;
  }

  public static int getPanelX() {
    return panelX;
  }

  /**
   * Top of the panel body, below any icon header rows; callers place content relative to this and
   * getPanelHeight.
   */
  public static int getPanelY() {
    return panelY + iconRows * panelCellHeight;
  }

  /**
   * Draws dark header rows first, using the top frame for the first and middle frames below it.
   * Then come the body rows, which start with the top frame only when there is no header. The two
   * rows anchored to the requested height close the body with middle and bottom frames. The icon
   * and message box are drawn last, on top of the rows.
   */
  public static void drawPanel(Graphics g) {
    int y = panelY;
    panelDrawY = y;
    for (int i2 = 0; i2 < iconRows; i2++) {
      if (i2 == 0)
        drawPanelRowDark(g, panelDrawY, 0);
      else
        drawPanelRowDark(g, panelDrawY, 3);
      panelDrawY += panelCellHeight;
    }
    panelBodyY = panelDrawY;
    for (int i2 = iconRows; i2 < panelRows; i2++) {
      if (i2 == 0)
        drawPanelRow(g, panelDrawY, 0);
      else
        drawPanelRow(g, panelDrawY, 3);
      panelDrawY += panelCellHeight;
    }
    drawPanelRow(g, panelBodyY + panelRequestedHeight - (panelCellHeight << 1), 3);
    drawPanelRow(g, panelBodyY + panelRequestedHeight - panelCellHeight, 6);

    if (panelIcon != null) {
      g.drawImage(panelIcon, iconX, panelY + iconOffsetY, 0);
    }
    drawMessage(g);
  }

  // Draws one row of panel cells; firstFrame selects the top, middle or bottom row.
  private static void drawPanelRow(Graphics g, int my, int firstFrame) {
    // firstFrame 0, 3 or 6 picks the top, middle or bottom row of the panel sheet; +1 and +2 are
    // its middle and right cells. The last middle cell and the right edge cell are placed from the
    // requested width, so they may overlap the loop's last cell but the row always ends at panelX
    // + width.
    int startX = panelX;
    panelDrawX = startX;
    panelSprite.setFrame(firstFrame);
    panelSprite.setPosition(panelDrawX, my);
    panelSprite.paint(g);
    panelDrawX += backCellWidth;
    for (int i = 0; i < panelColumns; i++) {
      panelSprite.setFrame(firstFrame + 1);
      panelSprite.setPosition(panelDrawX, my);
      panelSprite.paint(g);
      panelDrawX += backCellWidth;
    }
    panelSprite.setFrame(firstFrame + 1);
    panelSprite.setPosition(startX + panelRequestedWidth - (backCellWidth << 1), my);
    panelSprite.paint(g);
    panelSprite.setFrame(firstFrame + 2);
    panelSprite.setPosition(startX + panelRequestedWidth - backCellWidth, my);
    panelSprite.paint(g);
  }

  /**
   * Same row layout as drawPanelRow, drawn from the dark sheet for the icon header.
   */
  private static void drawPanelRowDark(Graphics g, int i, int firstFrame) {
    int startX = panelX;
    panelDrawX = startX;
    panelDarkSprite.setFrame(firstFrame);
    panelDarkSprite.setPosition(panelDrawX, i);
    panelDarkSprite.paint(g);
    panelDrawX += panelDarkCellWidth;
    for (int column = 0; column < panelColumns; column++) {
      panelDarkSprite.setFrame(firstFrame + 1);
      panelDarkSprite.setPosition(panelDrawX, i);
      panelDarkSprite.paint(g);
      panelDrawX += panelDarkCellWidth;
    }
    panelDarkSprite.setFrame(firstFrame + 1);
    panelDarkSprite.setPosition(startX + panelRequestedWidth - (backCellWidth << 1), i);
    panelDarkSprite.paint(g);
    panelDarkSprite.setFrame(firstFrame + 2);
    panelDarkSprite.setPosition(startX + panelRequestedWidth - backCellWidth, i);
    panelDarkSprite.paint(g);
  }

  // buttons

  // Sets up a grid with one button on the first row and three on the second.
  static void setButtons(int buttonCount, int buttonsValues[]) {
    // The passed count is not used: the layout is fixed to 2 with four buttons. Values 3 and 4 are
    // both rewritten to 3 while Settings.musicOn is set and to 4 otherwise.
    BaseballView.buttonCount = 5;
    buttonLayout = 2;
    buttonValues = buttonsValues;
    for (int i = 0; i < buttonValues.length; i++)
      if (buttonValues[i] == 3 || buttonValues[i] == 4)
        buttonValues[i] = Settings.musicOn ? 3 : 4;
    if (buttonLayout == 2) {
      BaseballView.buttonCount = 4;
      // The grid is three icons wide with gaps of an eighth of an icon, centered on screen, and
      // two rows tall, centered in the panel body. Example: 48-pixel icons on a 240-wide screen
      // give gap 6, width 156 and buttonsX 42.
      buttonGap = iconWidth >> 3;
      buttonsX = (Display.width - (iconWidth * 3) - 2 * buttonGap) >> 1;
      buttonsY = getPanelY() + ((panelBoxHeight - ((iconWidth * 2) + buttonGap)) >> 1);
    }
  }

  /**
   * Changes the icon frame of one button; index must be below the array length.
   */
  static void setButtonValue(int index, int value) {
    buttonValues[index] = value;
  }

  /**
   * Highlighted buttons use their frame plus 6, the matching frame in the second half of the icon
   * sheet. Button 0 is drawn over the middle column of the top row, and buttons 1 to 3 fill the
   * bottom row from the left.
   */
  static void drawButtons(Graphics g) {
    for (int i2 = 0; i2 < buttonCount; i2++) {
      if (buttonLayout == 2) {
        iconSprite.setFrame(selectedButton == i2 ? buttonValues[i2] + 6 : buttonValues[i2]);
        if (i2 == 0) {
          iconSprite.setPosition(buttonsX + iconWidth + buttonGap, buttonsY);
        } else {
          iconSprite.setPosition(buttonsX + (i2 - 1) * (iconWidth + buttonGap), buttonsY + buttonGap + iconWidth);
        }
        iconSprite.paint(g);
      }
    }
  }

  /**
   * A strict test against the whole grid rectangle, including the empty spots beside button 0.
   */
  static boolean isButtonHit(int px, int py) {
    if (px > buttonsX && px < (buttonsX + 2 * buttonGap + 3 * iconWidth)
        && py > buttonsY && py < (buttonsY + buttonGap + 2 * iconHeight))
      return true;
    return false;
  }

  /**
   * Any point on the top row maps to button 0. Below it the index is 1 plus the column. Example
   * with 48-pixel icons and gap 6: 60 down and 110 across gives row 60 / 51 = 1 and column 110 /
   * 54 = 2, so button 3. Points outside the grid give values with no button, so isButtonHit should
   * pass first.
   */
  static int buttonIndexAt(int px, int py) {
    int rowHeight = iconHeight + (buttonGap >> 1);
    int columnWidth = iconWidth + buttonGap;
    int row = (py - buttonsY) / rowHeight;
    int column = (px - buttonsX) / columnWidth;
    if (row == 0)
      return 0;
    return row + column;
  }

  static int getSelectedButton() {
    return selectedButton;
  }

  private static void updateSelection() {
    selectedButton = buttonRow + buttonColumn;
  }

  /**
   * Moves from the top button to the bottom row, keeping the current column.
   */
  static void moveSelectionNext() {
    if (buttonLayout == 2)
      if (++buttonRow > 1)
        buttonRow = 1;
    updateSelection();
  }

  /**
   * Going up from the bottom row goes back to the top button, and the column resets to 0.
   */
  static void moveSelectionPrev() {
    if (buttonLayout == 2) {
      --buttonRow;
      if (buttonRow <= 0) {
        buttonRow = 0;
        buttonColumn = 0;
      }
    }
    updateSelection();
  }

  /**
   * Works only on the bottom row; moving left past the first column wraps to the top button.
   */
  static void decrementSelection() {
    if (buttonLayout == 2 && buttonRow != 0) {
      --buttonColumn;
      if (buttonColumn < 0) {
        buttonRow = 0;
        buttonColumn = 0;
      }
    }
    updateSelection();
  }

  /**
   * Moving right past the third column wraps to the top button, e.g. row 1, column 2 becomes row
   * 0, column 0, which is selection 0.
   */
  static void incrementSelection() {
    if (buttonLayout == 2 && buttonRow != 0) {
      ++buttonColumn;
      if (buttonColumn > 2) {
        buttonRow = 0;
        buttonColumn = 0;
      }
    }
    updateSelection();
  }

  // icons

  static void drawIconA(Graphics g, int frame) {
    // Drawn at the bottom-right corner spot set up by loadAllSprites.
    smallIconSprite.setFrame(frame);
    smallIconSprite.setPosition(rightIconX, smallIconY);
    smallIconSprite.paint(g);
  }

  static void drawIconB(Graphics g, int frame) {
    smallIconSprite.setFrame(frame);
    // Drawn at the bottom-left corner spot.
    smallIconSprite.setPosition(leftIconX, smallIconY);
    smallIconSprite.paint(g);
  }

  // bar

  static void setPanelBarHeight(int height) {
    // Centers the bar vertically, e.g. 150 high on a 320-pixel screen gives barY 85, and clears
    // the menu title text.
    barHeight = height;
    barY = Display.height - height >> 1;
    messageText = null;
  }

  static void drawBar(Graphics g) {
    // Layered fills: an outer band, an inner fill one pixel in from top and bottom, and one-pixel
    // lines below the top and above the bottom edge.
    g.setColor(0x1a1a1a);
    g.fillRect(0, barY, Display.width, barHeight);
    g.setColor(0x333333);
    g.fillRect(0, barY + 1, Display.width, barHeight - 2);
    g.setColor(0x4a4a4a);
    g.fillRect(0, barY + 1, Display.width, 1);
    g.setColor(0x2a2a2a);
    g.fillRect(0, barY + barHeight - 2, Display.width, 1);
  }

  static int getBarY() {
    return barY;
  }

  // touch areas
  public static boolean isInsideIconA(int px, int py) {
    // Hit area from the right icon's left edge and top down to the screen corner.
    if (px >= rightIconX && py >= smallIconY)
      return true;
    return false;
  }

  public static boolean isInsideIconB(int px, int py) {
    // Hit area from the left screen edge across the left icon plus one margin, below the icons'
    // top.
    if (px <= leftIconX + smallIconHeight + smallIconMargin && py >= smallIconY)
      return true;
    return false;
  }

  static boolean isInsidePanel(int px, int py) {
    // Strict test against the panel body only, without any icon header rows.
    if (px > panelX && px < panelX + panelBoxWidth && py > getPanelY() && py < getPanelY() + panelBoxHeight) {
      return true;
    }
    return false;
  }

  // Loads the palette based player images and places the two players.
  private static void loadFieldImages(boolean setSprites, int CpaletteIndex,
                                      int BpaletteIndex) {
    // Palette file names come from the two indices. The C index colors batterImages and
    // pitcherAltImages, the B index colors pitcherImages and batterAltImages.
    ImageLoader.reset();
    for (int i = 0; i < 12; i++) {
      batterImages[i] = ImageLoader.loadPaletteImage("/" + CpaletteIndex + ".pal",
          "/b" + (i + 1) + ".p", 66);
    }
    for (int i = 0; i < 8; i++) {
      pitcherImages[i] = ImageLoader.loadPaletteImage("/" + BpaletteIndex + ".pal",
          "/s" + (i + 1) + ".p", 66);
    }
    for (int i = 0; i < 9; i++) {
      pitcherAltImages[i] = ImageLoader.loadPaletteImage("/" + CpaletteIndex + ".pal",
          "/ss" + (i + 1) + ".p", 66);
    }
    for (int i = 0; i < 9; i++) {
      batterAltImages[i] = ImageLoader.loadPaletteImage("/" + BpaletteIndex + ".pal",
          "/bs" + (i + 1) + ".p", 66);
    }
    // For the pitching view the pitcher's top-left and bottom sit at the per-resolution base
    // point, and the batter is centered on its base x with its bottom at the base y.
    if (setSprites) {
      batterWidth = batterImages[0].getWidth();
      batterHeight = batterImages[0].getHeight();
      pitcherWidth = pitcherImages[0].getWidth();
      pitcherHeight = pitcherImages[0].getHeight();
      pitcherX = pitcherBaseX;
      pitcherY = pitcherBaseY - pitcherHeight;
      batterX = batterBaseX - batterWidth / 2;
      batterY = batterBaseY - batterHeight;
      return;
    }
    // For the hitting view the pitcher sits a sixth of its width left of center, 14/12 of its
    // height above the screen bottom plus the adjustment. Example: 320-high screen, 60-high frame,
    // no adjustment gives 250. The batter's bottom is placed from hitBatterTop and fieldY.
    pitcherWidth = pitcherAltImages[0].getWidth();
    pitcherHeight = pitcherAltImages[0].getHeight();
    pitcherX = (Display.width >> 1) - pitcherWidth / 6;
    pitcherY = Display.height - ((14 * pitcherHeight) / 12) + hitPitcherAdjustY;
    batterWidth = batterAltImages[0].getWidth();
    batterHeight = batterAltImages[0].getHeight();
    batterX = (Display.width - batterWidth >> 1) + (batterWidth >> 4);
    batterY = hitBatterTop - batterHeight + fieldY + hitBatterAdjustY;
  }

  /**
   * Must run after loadFieldImages, which sets pitcherY fresh, because each branch adds its shift
   * to it. Most widths scale pitchDistance with the catcher height, e.g. 39 gives 280 * 39 / 78 =
   * 140. Widths not listed keep the previous values.
   */
  private static void setupPitchLayout() {
    if (Display.width == 480) {
      hitOffsetX = 2;
      hitOffsetY = 2;
      pitchOffsetX = 1;
      pitchOffsetY = 1;
      pitcherY += 130;
      pitchDistance = (280 * catcherHeight) / 78;
      pitchSpanLarge = 117;
      pitchSpanSmall = 73;
      hitSpan = 66;
      hitSpeed = 65;
    } else if (Display.width == 360) {
      hitOffsetX = 0;
      hitOffsetY = 0;
      pitchOffsetX = 0;
      pitchOffsetY = 0;
      pitcherY += 120;
      pitchDistance = (280 * catcherHeight) / 78;
      pitchSpanLarge = 117;
      pitchSpanSmall = 73;
      hitSpan = 66;
      hitSpeed = 65;
    } else if (Display.width == 320) {
      hitOffsetX = 2;
      hitOffsetY = 2;
      pitchOffsetX = 1;
      pitchOffsetY = 1;
      pitcherY += 5;
      pitchDistance = (280 * catcherHeight) / 78;
      pitchSpanLarge = 50;
      pitchSpanSmall = 30;
      hitSpan = 35;
      hitSpeed = 65;
    } else if (Display.width == 240) {
      if (Display.height <= 320) {
        hitOffsetY = 0;
        hitOffsetX = 0;
        pitchOffsetX = 0;
        pitchOffsetY = 0;
        pitchDistance = 300;
        pitchSpanLarge = 89;
        pitchSpanSmall = 23;
        hitSpan = 48;
        hitSpeed = 80;
      } else if (Display.height <= 400) {
        hitOffsetY = 0;
        hitOffsetX = 0;
        pitchOffsetX = 0;
        pitchOffsetY = 0;
        pitchDistance = 280;
        pitchSpanLarge = 89;
        pitchSpanSmall = 23;
        hitSpan = 48;
        hitSpeed = 80;
      } else if (Display.height <= 432) {
        hitOffsetY = 0;
        hitOffsetX = 0;
        pitchOffsetX = 0;
        pitchOffsetY = 0;
        pitchDistance = 280;
        pitchSpanLarge = 89;
        pitchSpanSmall = 23;
        hitSpan = 48;
        hitSpeed = 80;
      }
    } else if (Display.width == 220) {
      hitOffsetX = 2;
      hitOffsetY = 2;
      pitchOffsetX = 1;
      pitchOffsetY = 1;
      pitcherY += 2;
      pitchDistance = (280 * catcherHeight) / 78;
      pitchSpanLarge = 50;
      pitchSpanSmall = 30;
      hitSpan = 35;
      hitSpeed = 65;
    } else if (Display.width == 176) {
      hitOffsetX = 2;
      hitOffsetY = 2;
      pitchOffsetX = 1;
      pitchOffsetY = 1;
      pitcherY -= 13;
      pitchDistance = (280 * catcherHeight) / 78;
      pitchSpanLarge = 50;
      pitchSpanSmall = 30;
      hitSpan = 35;
      hitSpeed = 65;
      pitchOffset = 20;
      pitchGap = 10;
      laneOffset = 20;
      rowPadX = 14;
      rowPadY = 10;
      rowGap = 22;
    } else if (Display.width == 128) {
      hitOffsetX = 2;
      hitOffsetY = 2;
      pitchOffsetX = 1;
      pitchOffsetY = 1;
      pitcherY -= 2;
      pitchDistance = (280 * catcherHeight) / 78;
      pitchSpanLarge = 50;
      pitchSpanSmall = 30;
      hitSpan = 35;
      hitSpeed = 65;
    }
  }

  /**
   * Draws nothing until setPanel has been given a message. The box row has a left cap, the middle
   * cells, then a middle cell and right cap anchored to the message width, like drawPanelRow.
   * Single-line text is drawn once; wrapped lines are drawn two pixels closer than the font's line
   * height and one pixel lower.
   */
  public static void drawMessage(Graphics g) {
    if (messageBackSprite == null) {
      return;
    }
    messageDrawX = messageX;
    messageBackSprite.setFrame(0);
    messageBackSprite.setPosition(messageDrawX, messageY);
    messageBackSprite.paint(g);
    messageDrawX += messageCellWidth;
    for (int i2 = 0; i2 < messageColumns; i2++) {
      messageBackSprite.setFrame(1);
      messageBackSprite.setPosition(messageDrawX, messageY);
      messageBackSprite.paint(g);
      messageDrawX += messageCellWidth;
    }
    messageBackSprite.setFrame(1);
    messageBackSprite.setPosition(messageX + messageWidth - (messageCellWidth << 1), messageY);
    messageBackSprite.paint(g);
    messageBackSprite.setFrame(2);
    messageBackSprite.setPosition(messageX + messageWidth - messageCellWidth, messageY);
    messageBackSprite.paint(g);
    if (messageLine != null) {
      TextRenderer.drawText(g, messageX + messageLineX, messageY + messageTextOffsetY, messageLine, 1);
      return;
    }
    for (int i2 = 0; i2 < messageLineCount; i2++) {
      TextRenderer.drawText(g, messageX + messageLinesX[i2], messageY + messageTextOffsetY + (i2 * (messageLineHeight - 2)) + 1, messageLines
          .elementAt(i2).toString(), 1);
    }
  }

  /**
   * Needs a previous setPanel call with a message, because messageBackSprite's height is read. It
   * centers s in the message width and, since messageLine is now non-null, makes drawMessage draw
   * this single line.
   */
  public static void setMessageLine(String s) {
    messageLineX = messageWidth - TextRenderer.width(s, 0) >> 1;
    messageTextOffsetY = messageBackSprite.getHeight() - TextRenderer.lineHeight(0) >> 1;
    messageLine = s;
  }

}
