/*
 * Runs a title menu and its sub-screens as a stack of integer states, and draws dialog frames.
 * pushState and popState keep stateStack, stackTop and currentState in step; handleInput acts only
 * on currentState, while render draws every state on the stack from the bottom up, so a screen
 * left beneath another still shows. Menu actions pop before they push, which replaces the screen
 * instead of overlaying it and clears GameCore.textLines so help or about text is split again. A
 * static initializer builds centred rectangles into cache, and drawDialog chooses its rectangles
 * through getDialogLayout.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	/**
	 * Rows whose first value is negative are picked up by the static initializer, which reads
	 * values 4 and 5 of a row as width and height.
	 */
	private static final short[][] entries = {};
	/**
	 * Indexed [i][j][k]; each innermost array holds triples of entry index, x and y.
	 */
	private static short[][][][] frameTable = {};

	/**
	 * The cache of entries
	 */
	private static Hashtable cache;

	/**
	 * The state handleInput reacts to; -1 once the stack is empty.
	 */
	private static int currentState;
	/**
	 * Screens from the bottom (index 0) up to stackTop; unused slots hold -1.
	 */
	private static int[] stateStack;
	private static int stackTop;

	static {
		stateStack = new int[15];
		stackTop = -1;
		currentState = -1;

		for (int i = stateStack.length - 1; i >= 0; --i) {
			stateStack[i] = -1;
		}

		cache = new Hashtable();
		// Keys are row indices as strings, so frameTable triples can be matched with
		// String.valueOf of their first value.
		Hashtable cacheIndices = new Hashtable();
		for (int i = 0; i < entries.length; ++i) {
			if (entries[i][0] < 0) {
				cacheIndices.put(String.valueOf(i), entries[i]);
			}
		}
		if (cacheIndices.size() != 0) {
			for (int i = 0; i < frameTable.length; ++i) {
				for (int j = 0; j < frameTable[i].length; ++j) {
					for (int k = 0; k < frameTable[i][j].length; ++k) {
						Vector goodEntries = new Vector();
						int entriesCount = frameTable[i][j][k].length / 3;
						if (entriesCount == 0) {
							entriesCount = 1;
						}
						for (int l = 0; l < entriesCount; ++l) {
							String index = String
									.valueOf(frameTable[i][j][k][l * 3 + 0]);
							if (cacheIndices.containsKey(index)) {
								short[] e = (short[]) cacheIndices.get(index);
								short image = e[0];
								short w = e[4];
								short h = e[5];
								short x = frameTable[i][j][k][l * 3 + 1];
								short y = frameTable[i][j][k][l * 3 + 2];
								// The stored x and y are the top-left corner of a w-by-h box
								// centred on (x+120, y+160); e.g. x=10, y=5, w=40, h=20 gives 110,
								// 155.
								goodEntries.addElement(new int[] { image,
										x - (w >> 1) + 120, y - (h >> 1) + 160, w,
										h });
							}
						}
						// A frame with no matching entry gets no cache key, so a lookup for it
						// finds nothing.
						if (goodEntries.size() == 0) {
							continue;
						}
						final int[][] cacheFrame = new int[goodEntries.size()][5];
						for (int l = 0; l < cacheFrame.length; ++l) {
							cacheFrame[l] = (int[]) goodEntries.elementAt(l);
						}
						// Packs the three indices into one key; i=1, j=2, k=3 gives 65536+512+3 =
						// "66051". The keys stay distinct only while j and k are below 256.
						cache.put(String.valueOf(i << 16 | j << 8 | k),
								cacheFrame);
					}
				}
			}
		}
	}

	/**
	 * Byte 0 is the selection, byte 1 the item count and byte 2 the orientation; handleInput wraps
	 * byte 0 within 0 to count-1.
	 */
	private static void initState(byte[] cursor, int itemCount, int index) {
		cursor[0] = 0; // the currently selected item index.
		cursor[1] = (byte) itemCount; // the maximum number of items.
		cursor[2] = 0; // 0:vertical,1:horizontal
	}

	public static void loadHelpImage() {
		try {
			// If loading fails, helpImage keeps its previous value.
			helpImage = Image.createImage("/bin/help.png");
		} catch (Exception e) {
			System.out.println("MenuScreen:loadHelpImage():ERROR!");
		}
	}

	/**
	 * Rect layout is {unused, x, y, w, h}; the anchor is a sum of Graphics flags, e.g.
	 * HCENTER|BOTTOM gives the bottom centre point. An unlisted anchor returns 0,0.
	 */
	private static int[] computeAnchor(int[] rect, int anchor) {
		int[] anchors = new int[2];
		switch (anchor) {
		case Graphics.HCENTER | Graphics.BOTTOM:
			anchors[0] = rect[1] + (rect[3] >> 1);
			anchors[1] = rect[2] + rect[4];
			break;
		case Graphics.LEFT | Graphics.BOTTOM:
			anchors[0] = rect[1];
			anchors[1] = rect[2] + rect[4];
			break;
		case Graphics.RIGHT | Graphics.BOTTOM:
			anchors[0] = rect[1] + rect[3];
			anchors[1] = rect[2] + rect[4];
			break;
		case Graphics.HCENTER | Graphics.TOP:
			anchors[0] = rect[1] + (rect[3] >> 1);
			anchors[1] = rect[2];
			break;
		case Graphics.LEFT | Graphics.TOP:
			anchors[0] = rect[1];
			anchors[1] = rect[2];
			break;
		case Graphics.RIGHT | Graphics.TOP:
			anchors[0] = rect[1] + rect[3];
			anchors[1] = rect[2];
			break;
		case Graphics.HCENTER | Graphics.VCENTER:
			anchors[0] = rect[1] + (rect[3] >> 1);
			anchors[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.LEFT | Graphics.VCENTER:
			anchors[0] = rect[1];
			anchors[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.RIGHT | Graphics.VCENTER:
			anchors[0] = rect[1] + rect[3];
			anchors[1] = rect[2] + (rect[4] >> 1);
			break;
		case Graphics.HCENTER | Graphics.BASELINE:
			anchors[0] = rect[1] + (rect[3] >> 1);
			anchors[1] = rect[2] + (rect[4] >> 1) + Constants.BASELINE_OFFSET;
			break;
		}
		return anchors;
	}

	/**
	 * Splits text into lines no wider than rect[3] and draws them from rect[2] down, one line
	 * every FONT_HEIGHT+2 pixels. It returns the y just past the last line drawn, before distanceY
	 * is added, or 0 when nothing is drawn.
	 */
	public static final int drawWrappedText(Graphics g, String text,
			int distanceY, int[] rect, int alignment) {
		String line = null;
		int lineStartIndex = 0;
		int lineLength = 0;
		int x = rect[1];
		int y = rect[2];
		int maxWidth = rect[3];
		int lastY = 0;
		for (int i = 0; i < text.length(); ++i) {
			lineLength += g.getFont().charWidth(text.charAt(i));
			// An '&' ends the line without being drawn; two '&' in a row give an empty line, which
			// still moves y down.
			if (text.charAt(i) == '&') {
				line = text.substring(lineStartIndex, i);
				lineStartIndex = i + 1;
				lineLength = 0;
			} else if (lineLength > maxWidth) {
				// the overflowing character starts the next line
				--i;
				// i was stepped back, so this line stops before the overflowing character, and the
				// loop's ++i reads that character again as the first of the next line.
				line = text.substring(lineStartIndex, i + 1);

				lineLength = 0;

				lineStartIndex = i + 1;
			} else if (i == text.length() - 1) {
				line = text.substring(lineStartIndex, i + 1);

				lineLength = 0;
			}

			if (line == null) {
				continue;
			}
			// Each line is clipped to the rectangle, and the full 240x320 clip is restored after
			// the line is drawn.
			g.setClip(rect[1], rect[2], rect[3], rect[4]);
			int[] anchors = computeAnchor(new int[] { -1, x, y, rect[3],
					Constants.FONT_HEIGHT + 2 }, Graphics.LEFT | Graphics.TOP);
			// distanceY shifts only where the text is drawn, not the y that is returned.
			g.drawString(line, anchors[0], anchors[1] + distanceY, Graphics.LEFT | Graphics.TOP);
			y = y + (Constants.FONT_HEIGHT + 2);
			lastY = y;
			line = null;
			g.setClip(0, 0, 240, 320);
		}

		return lastY;
	}

	static Image helpImage;
	private static int helpPage = 0;

	private static final String[] optionLabels = { "xx", "yy" };
	private static byte[] optionState;

	private static final String[] mainMenuItems = { "新游戏", "继续游戏", "帮助",
			"关于", "退出" };
	private static byte[] menuState;

	private static boolean quitDialogShown;
	static {
		String[][] optionValues = { { "名称", "价格", "数量" }, {
				"名称", "熟练度", "消耗MP" } };
		optionState = new byte[3];
		// Both cursors start on item 0 with vertical orientation.
		initState(optionState, optionLabels.length, 0);

		menuState = new byte[3];
		initState(menuState, mainMenuItems.length, 0);

		helpPage = 0;

	}

	/**
	 * One group of {unused, x, y, w, h} rectangles per dialog type, chosen by getDialogLayout. The
	 * last group is centred: 58+124/2 = 120 across, and it spans FONT_HEIGHT above and below
	 * y=160.
	 */
	private static int[][][] dialogLayouts = {
			{ { -1, 8, 262, 224, 58 },
					{ -1, 8, 228, 80, 22 },
					{ -1, 170, 200, 70, 50 }, },
			{ { -1, 8, 262, 224, 58, },
					{ -1, 232, 228, 80, 22, },
					{ -1, 0, 200, 70, 50, } },
			{ { -1, 0, 262, 240, 58, },
					{ -1, 0, 246, 16, 16, }, },
			{ { -1, 58, 160 - Constants.FONT_HEIGHT, 124, 2 * Constants.FONT_HEIGHT } },

	};

	/**
	 * Handles keys for currentState only; screens lower on the stack get no input.
	 */
	public static void handleInput() {
		switch (currentState) {
		case 0:

			// The menu ignores keys until render has moved the title animation past action 0.
			if (GameCore.titleAction != 0) {
				// While the quit prompt is up, the confirm key 327680 pops the title and exits,
				// and the back key 131072 closes the prompt and restarts the title animation at
				// action 0.
				if (quitDialogShown) {
					if (KeyInput.isPressed(327680)) {
						popState();
						GameCore.exitGame();
						break;
					}
					if (KeyInput.isPressed(131072)) {
						GameCore.titleAction = 0;
						GameCore.resetTitleAnimation();
						quitDialogShown = false;
					}
					break;
				}
				// Moving back from item 0 wraps to the last item, and moving forward from the last
				// wraps to 0; with 5 items, 0 goes to 4 and 4 goes to 0.
				if (menuState[2] == 0 && KeyInput.isPressed(4) || menuState[2] == 1
						&& KeyInput.isPressed(1)) {
					menuState[0] = --menuState[0] < 0 ? (byte) (menuState[1] - 1)
							: menuState[0];
				}
				if (menuState[2] == 0 && KeyInput.isPressed(8) || menuState[2] == 1
						&& KeyInput.isPressed(2)) {
					menuState[0] = ++menuState[0] > menuState[1] - 1 ? 0
							: menuState[0];
				}
				// The back key sets -2, which no case handles, so back does nothing on the main
				// menu.
				int flag = 0;
				if (KeyInput.isPressed(327680)) {
					flag = -1;
				} else if (KeyInput.isPressed(131072)) {
					flag = -2;
				}
				switch (flag) {
				case -1:
					switch (menuState[0]) {
					case 0:
						GameCore.currentLevel = 0;

						// The title is popped before setState, so menu input stops once the game
						// state takes over.
						popState();

						GameCore.frameDelay = 70L;

						GameCore.setState((byte) 15);

						return;
					case 1:
						GameCore.loadSaveData();

						popState();

						GameCore.enterLevel(GameCore.currentLevel);

						GameCore.frameDelay = 70L;
						break;
					case 2:
						GameCore.titleAction = 0;
						GameCore.resetTitleAnimation();

						// Popping first empties the stack and clears textLines; the pushed screen
						// then replaces the title, and its text is split again.
						popState();

						pushState(3);
						break;
					case 3:
						GameCore.titleAction = 0;
						GameCore.resetTitleAnimation();

						popState();

						pushState(4);
						break;
					case 4:
						quitDialogShown = true;
						break;
					}
					break;
				}
			}
			break;
		case 1:
			if (KeyInput.isPressed(131072)) {
				// back key

				popState();

				pushState(0);
			}

			break;
		case 3:
			if (KeyInput.isPressed(131072)) {
				// back key

				popState();

				pushState(0);
			}
			// The back branch does not break, so the paging checks still run in the same call;
			// pageIndex stays within 0 to pageCount-1.
			if (KeyInput.isPressed(8)) {
				if (GameCore.pageIndex < GameCore.pageCount - 1) {
					GameCore.pageIndex++;
				}
			} else if (KeyInput.isPressed(4)) {
				if (GameCore.pageIndex > 0) {
					GameCore.pageIndex--;
				}
			}
			break;
		case 4:
			if (KeyInput.isPressed(131072)) {
				// back key

				popState();

				pushState(0);
			}
			if (KeyInput.isPressed(8)) {
				if (GameCore.pageIndex < GameCore.pageCount - 1) {
					GameCore.pageIndex++;
				}
			} else if (KeyInput.isPressed(4)) {
				if (GameCore.pageIndex > 0) {
					GameCore.pageIndex--;
				}
			}
			break;
		case 2:
			if (KeyInput.isPressed(131072)) {
				// back key

				GameCore.saveSettings();

				popState();

				pushState(0);

				break;
			}
			// Any of these three keys toggles sound.
			if (KeyInput.isPressed(65536) || KeyInput.isPressed(262144) || KeyInput.isPressed(512)) {
				GameCore.soundOn = !GameCore.soundOn;
			}
			break;
		}
	}

	public static void render(Graphics g) {
		// Draws from the bottom of the stack up, so a higher screen is painted over the ones below
		// it.
		for (int i = 0; i <= stackTop; i++) {
			switch (stateStack[i]) {
			case 0:
				g.setClip(0, 0, 240, 320);
				g.drawImage(GameCore.titleBackground, 0, 0, 0);

				// The title sprite is drawn from the title resources, and game resources are
				// restored afterwards for the rest of the frame.
				SpriteSet.setResources(GameCore.titleResources);
				GameCore.titleSprites[0].drawAction(g, GameCore.titleAction, GameCore.titleFrameState, 120,
						160, false);
				// When action 0 finishes, the title moves on to action 1; that draws the menu
				// strip and lets handleInput accept menu keys.
				if (GameCore.isActionFinished(GameCore.titleFrameState)) {
					GameCore.titleAction = 1;
					GameCore.resetTitleAnimation();
				}

				SpriteSet.setResources(GameCore.gameResources);
				if (GameCore.titleAction == 1) {
					g.setClip(65, 285, 130, 28);

					// The menu image is a column of 28-pixel strips, and the clip shows one of
					// them; with item 2 the image top is at 229, so rows 56 to 84 show at 285 to
					// 313.
					g.drawImage(GameCore.menuImage, 120, 285 - menuState[0] * 28,
							Graphics.HCENTER | Graphics.TOP);
				}

				if (quitDialogShown) {
					GameCore.drawShade(g, 0);
					g.setColor(0xffffff);
					g.drawString("退出游戏吗？", 120, 160,
							Graphics.HCENTER | Graphics.BASELINE);
					GameCore.drawSoftKeys("确定", "返回");
				}
				break;
			case 1:
				g.setClip(0, 0, 240, 320);
				g.fillRect(0, 0, 120, 320);
				g.fillRect(120, 0, 120, 320);
				// Darkens the screen behind the record list.
				ResourceLoader.fillTranslucentRect(g, 0, 0, 240, 320, 0x66000000);
				if (GameCore.records.length == 0) {
					g.setColor(0xffffff);
					g.drawString("没有任何记录快玩游戏留下的记录", 120,
							160, Graphics.HCENTER
									| Graphics.TOP);
				} else {
					// One row per record, 20 pixels apart, with the rank at x=30, the name at 70
					// and the score digits at 150.
					byte rowCount = GameCore.recordTable.getCount();
					for (int iter = 0; iter < rowCount; iter++) {
						g.setColor(0xffffff);
						g.drawString("第" + (iter + 1) + "名", 30, 42
								+ 20 * iter, 0);
						GameCore.drawRecordName(
								g,
								GameCore.records[iter][1],
								new int[] { 0, 70,
										46 + 20 * iter,
										55, 12 }, 0);
						ResourceLoader.drawNumber(g, GameCore.digitImage,
								GameCore.records[iter][2], new int[] { 0, 150,
										46 + 20 * iter,
										55, 12 }, 8,
								10);
						// The full clip is reset after each row, before the next row is drawn.
						g.setClip(0, 0, 240, 320);

					}
				}
				GameCore.drawSoftKeys("", "返回");
				break;
			case 2:
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.drawString("设置", 120, 20, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0);
				if (GameCore.soundOn) {
					g.drawString("声音：开", 120, 140, Graphics.HCENTER
							| Graphics.TOP);
				} else {
					g.drawString("声音：关", 120, 140, Graphics.HCENTER
							| Graphics.TOP);
				}

				GameCore.drawSoftKeys("", "返回");
				break;
			case 3:
				helpPage++;
				GameCore.drawTextPage(g, "帮助");

				GameCore.drawSoftKeys("", "返回");
				break;
			case 4:
				GameCore.drawTextPage(g, "关于");

				GameCore.drawSoftKeys("", "返回");
				break;
			}
		}
	}

	/**
	 * If state is already on the stack, every screen above it is dropped and it becomes current;
	 * otherwise it is pushed on top. E.g. with stack [0, 3], pushState(0) leaves only [0]. The
	 * setup below runs in both cases.
	 */
	public static void pushState(int state) {
		boolean foundOnStack = false;
		for (int i = 0; i <= stackTop; i++) {
			if (stateStack[i] == state) {
				foundOnStack = true;
				stackTop = i;
				currentState = stateStack[stackTop];
				break;
			}
		}
		if (!foundOnStack) {
			currentState = state;
			stackTop++;
			stateStack[stackTop] = currentState;
		}

		switch (currentState) {
		case 0:

			return;
		case 1:
			GameCore.loadRecords();
			// The table is sized from the records just loaded, so it must come after loadRecords.
			GameCore.recordTable = new RecordTable(GameCore.records.length, 10);
			GameCore.digitImage = ResourceLoader.loadImage("shuzi");
			GameCore.fontImage = ResourceLoader.loadImage("font");
			break;
		case 3:

			// Text is split only when textLines is null, and popState clears it; without the pop,
			// help could show text split for about, or the reverse.
			if (GameCore.textLines == null) {

				GameCore.textLines = GameCore.splitText(
						"《内容简介》&&功夫熊猫2又来了，新的一集里敌人更加强大，剧情更加丰富。熊猫人的身世之谜也即将解开，而且还有精彩的爱情故事等待熊猫人来挑战哦。&&《主菜单操作》&&方向键：移动选项&左软键：确定&右软键：返回&&游戏操作：&方向键或(1,3,7,9,2,4,6,8键)：控制主角移动&连续按2下方向键或(连续按2下1,3,7,9,2,4,6,8键)：控制主角跑动&中间键或(5键)：攻击&跑动下按攻击键：跑攻击&*，0，#键控制主角释放大招。&游戏中:左软键调出菜单",
						Constants.SCREEN_WIDTH, 180);

			}
			break;
		case 4:

			if (GameCore.textLines == null) {

				GameCore.textLines = GameCore
						.splitText("1.0.0", Constants.SCREEN_WIDTH, 180);

			}
			break;
		}
	}

	/**
	 * Clears textLines and drops the top screen. Popping an empty stack leaves stackTop at -1 and
	 * currentState at -1; e.g. stackTop 0 becomes -1, and a second pop gives -2, which is clamped
	 * back to -1.
	 */
	private static void popState() {
		GameCore.textLines = null;

		if (--stackTop < 0) {
			currentState = -1;
			if (stackTop < -1) {
				stackTop = -1;
			}
		} else {
			currentState = stateStack[stackTop];
		}
	}

	/**
	 * Loaded on the first drawDialog call; while dialogBackground is null, each call tries the
	 * load again.
	 */
	private static Image dialogBackground;
	private static Image dialogBackground2;
	private static Image dialogNameImage;

	/**
	 * Draws dialog type 327683 as one centred panel. The other types draw the bottom bar when
	 * dialogVisible[1] is set, and their name plate and speaker name when dialogVisible[0] is set.
	 * The caller's colour is restored at the end.
	 */
	public static final void drawDialog(Graphics g, int dialogType, int from,
			boolean loaded) {
		int originalColor = g.getColor();

		int[][] rects = getDialogLayout(dialogType);

		if (dialogBackground == null) {
			try {
				dialogNameImage = ResourceLoader.loadImage("dlgname");
				dialogBackground = ResourceLoader.loadImage("dlg");
				dialogBackground2 = ResourceLoader.loadImage("dlg2");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dialogBackground != null && dialogType != 327683) {
			if (GameCore.dialogVisible[1]) {
				// Every translate here is undone right after its draw, so later drawing uses the
				// original origin.
				g.translate(0, GameCore.dialogOffsetY);
				// Bottom-aligned: its top left at y = 320 minus image height; dialogOffsetY slides
				// it vertically.
				g.drawImage(dialogBackground, 0, 320
						- dialogBackground.getHeight(), Graphics.LEFT | Graphics.TOP);
				g.translate(0, -GameCore.dialogOffsetY);
			}
			if (dialogType == 327680) {
				if (GameCore.dialogVisible[0]) {
					g.translate(-GameCore.nameOffsetX, 0);
					// The name plate sits on the bar's top edge at the left; type 327681 places it
					// on the right.
					g.drawImage(dialogNameImage, 0, 320 - dialogBackground.getHeight(),
							Graphics.LEFT | Graphics.BOTTOM);
					g.translate(GameCore.nameOffsetX, 0);
				}
			} else if (dialogType == 327681) {
				if (GameCore.dialogVisible[0]) {
					g.translate(GameCore.nameOffsetX, 0);
					g.drawImage(dialogNameImage, 240, 320 - dialogBackground.getHeight(),
							Graphics.RIGHT | Graphics.BOTTOM);
					g.translate(-GameCore.nameOffsetX, 0);
				}
			}

		}

		if (dialogBackground2 != null && dialogType == 327683) {
			g.drawImage(dialogBackground2, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}

		// Only layouts with a third rectangle place a speaker name, at its bottom centre:
		// {-1,170,200,70,50} gives (205, 250) for 327680, and {-1,0,200,70,50} gives (35, 250) for
		// 327681.
		if (rects.length > 2) {

			int[] pos = computeAnchor(rects[2], Graphics.HCENTER | Graphics.BOTTOM);
			if (dialogType == 327680) {

				if (GameCore.dialogVisible[0]) {
					g.translate(GameCore.nameOffsetX, 0);
					GameCore.drawSpeakerName(g, (byte) 1, from, pos[0], pos[1]);
					g.translate(-GameCore.nameOffsetX, 0);
				}
			} else if (dialogType == 327681) {
				if (GameCore.dialogVisible[0]) {
					g.translate(-GameCore.nameOffsetX, 0);
					GameCore.drawSpeakerName(g, (byte) 1, from, pos[0], pos[1]);
					g.translate(GameCore.nameOffsetX, 0);
				}
			}
		}

		g.setColor(originalColor);
	}

	/**
	 * Gets the dialog layout
	 * 
	 * @param dialogType
	 *            The type of dialog
	 * @return The layout of the dialog
	 */
	public static final int[][] getDialogLayout(int dialogType) {

		// Any type other than the four listed returns null.
		int[][] rects = null;
		switch (dialogType) {
		case 327680:
			rects = dialogLayouts[0];
			break;
		case 327681:
			rects = dialogLayouts[1];
			break;
		case 327682:
			rects = dialogLayouts[2];
			break;
		case 327683:
			rects = dialogLayouts[3];
			break;
		default:
			break;
		}

		return rects;
	}
}
