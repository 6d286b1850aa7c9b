/*
 * Turns MIDP key events into input state that the game reads through static fields. keyFlags is a
 * bitmask of held directions and buttons that stays set across presses. The one-shot booleans are
 * recomputed from the most recent key only. Each handler updates keyFlags for its own key, then
 * refreshes the booleans through updateKeyStates, which reads pressed.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyHandler {

	private Canvas canvas;
	/**
	 * 9999 matches none of the actions tested here (1 up, 2 left, 5 right, 6 down, 8 fire), so it
	 * means no action.
	 */
	static int gameAction = 9999;
	// held keys: 2 up, 4 left, 0x20 right, 0x40 down, 0x100 fire, 0x200 left soft key, 0x400 right soft key
	static int keyFlags = 0;
	static boolean pressed = false;
	private static int lastKey = 0;
	static boolean leftSoftDown;
	static boolean rightSoftDown;
	static boolean actionFire;
	static boolean actionLeft;
	static boolean actionRight;
	static boolean actionUp;
	static boolean actionDown;
	static boolean keyR;
	static boolean keyT;
	static boolean keyZOr3;
	static boolean keyF;
	static boolean keyG;
	static boolean keyH;
	static boolean keyV;
	static boolean keyB;
	static boolean keyN;
	private static int softLeftCode;
	private static int softRightCode;

	KeyHandler(Canvas canvas) {
		this.canvas = canvas;
		gameAction = 9999;
		keyFlags = 0;
		pressed = false;
		lastKey = 0;
		softLeftCode = -6;
		softRightCode = -7;
		String leftCode = "-6";
		String rightCode = "-7";
		softLeftCode = Integer.parseInt(leftCode);
		softRightCode = Integer.parseInt(rightCode);
	}

	/**
	 * Every boolean is false unless pressed is true, so a refresh after release clears them all;
	 * letter codes are ASCII, with g, f, h, t and b doubling as fire and directions.
	 */
	private static void updateKeyStates(int keyCode) {
		leftSoftDown = pressed && softLeftCode == keyCode;
		rightSoftDown = pressed && softRightCode == keyCode;
		actionFire = pressed && (keyCode == 103 || gameAction == 8);
		actionLeft = pressed && (keyCode == 102 || gameAction == 2);
		actionRight = pressed && (keyCode == 104 || gameAction == 5);
		actionUp = pressed && (keyCode == 116 || gameAction == 1);
		actionDown = pressed && (keyCode == 98 || gameAction == 6);
		keyR = pressed && keyCode == 114;
		keyT = pressed && keyCode == 116;
		keyZOr3 = pressed && (keyCode == 122 || keyCode == 51);
		keyF = pressed && keyCode == 102;
		keyG = pressed && keyCode == 103;
		keyH = pressed && keyCode == 104;
		keyV = pressed && keyCode == 118;
		keyB = pressed && keyCode == 98;
		keyN = pressed && keyCode == 110;
	}

	public final void keyPressed(int keyCode) {
		pressed = true;
		lastKey = keyCode;
		gameAction = 9999;
		// Only codes below 10 are mapped to game actions; digit codes 48-57 keep 9999 and are
		// matched by value below.
		if(lastKey != softLeftCode && lastKey != softRightCode && lastKey < 10) {
			try {
				gameAction = canvas.getGameAction(lastKey);
			} catch (Exception e) {
			}
		}

		updateKeyStates(keyCode);
		// Digits 9, 3, 7 and 1 are diagonals: 57 sets right 0x20 and down 0x40 and clears up and
		// left, since -7 is ~6.
		if(keyCode == 57) {
			keyFlags |= 96;
			keyFlags &= -7;
		} else if(keyCode == 51) {
			keyFlags |= 34;
			keyFlags &= -69;
		} else if(keyCode == 55) {
			keyFlags |= 68;
			keyFlags &= -35;
		} else if(keyCode == 49) {
			keyFlags |= 6;
			keyFlags &= -97;
		} else if(keyCode != 56 && gameAction != 6) {
			if(keyCode != 50 && gameAction != 1) {
				if(keyCode != 52 && gameAction != 2) {
					if(keyCode != 54 && gameAction != 5) {
						if(keyCode != 53 && gameAction != 8) {
							if(keyCode == softLeftCode) {
								keyFlags |= 512;
							} else if(keyCode == softRightCode) {
								keyFlags |= 1024;
							}
						} else {
							keyFlags |= 256;
						}
					} else {
						keyFlags |= 32;
						keyFlags &= -5;
					}
				} else {
					keyFlags |= 4;
					keyFlags &= -33;
				}
			} else {
				keyFlags |= 2;
			}
		} else {
			keyFlags |= 64;
		}

	}

	public final void keyReleased(int keyCode) {
		gameAction = 9999;
		// Release clears the bits the matching press set; e.g. 51 clears right and up with -35,
		// which is ~34.
		if(softLeftCode != keyCode && softRightCode != keyCode) {
			gameAction = canvas.getGameAction(keyCode);
		}

		if(keyCode == 57) {
			keyFlags &= -97;
		} else if(keyCode == 51) {
			keyFlags &= -35;
		} else if(keyCode == 55) {
			keyFlags &= -69;
		} else if(keyCode == 49) {
			keyFlags &= -7;
		} else if(keyCode != 56 && gameAction != 6) {
			if(keyCode != 50 && gameAction != 1) {
				if(keyCode != 52 && gameAction != 2) {
					if(keyCode != 54 && gameAction != 5) {
						if(keyCode == 53 || gameAction == 8) {
							keyFlags &= -257;
						}
					} else {
						keyFlags &= -33;
					}
				} else {
					keyFlags &= -5;
				}
			} else {
				keyFlags &= -3;
			}
		} else {
			keyFlags &= -65;
		}

		// pressed is cleared before the refresh so all one-shot booleans end false.
		pressed = false;
		updateKeyStates(keyCode);
	}
}
