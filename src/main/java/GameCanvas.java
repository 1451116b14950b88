/*
 * Runs the game on its own thread. The loop drains a queue of key, tick, repaint and quit events,
 * advances the current screen's state, and repaints, aiming for 50 ms per frame. State has two
 * levels: currentScreen picks the top-level screen (boot, language choice, menu, play, stats, bar
 * minigame and so on), and screen picks the sub-state while playing. Most transitions are
 * deferred: queueChange or queueScreen store a pending id, paint draws a loading footer for one
 * frame, and the next tick applies it. Images load in stages that first release every other
 * stage's images. Settings and the career profile are kept through SaveData, and text comes from
 * per-language resources through getString.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Four animated stars shown around the menu; tick advances them on screens 8 and 45, and
	 * drawMenuBackground draws them.
	 */
	PingPongAnimation starTopLeft;
	
	PingPongAnimation starBottomLeft;
	
	PingPongAnimation starTopRight;
	
	PingPongAnimation starBottomRight;
	
	/**
	 * At the end of each loop pass this holds the milliseconds that pass took; run sleeps for the
	 * rest of the 50 ms frame.
	 */
	long frameDelta;
	
	long frameTime;
	
	BitmapFont bigFont;
	
	/**
	 * The player's career profile, persisted by saveGameState. The stats editor and the bar
	 * minigame change it, and it can be replaced as a whole by loadGameState.
	 */
	Settings dudeStats;
	
	/**
	 * Fixed profile that startMatch gives the human in match types 16 and 48, so those matches
	 * never touch career progress.
	 */
	Settings dudeStart;
	
	Settings secondPlayerStats;
	
	Settings npcStats;
	
	/**
	 * Profile for challenge match types 64 and 80; its skill is 32768 when longLane is on and
	 * 10000 otherwise, set in setupBowlers and again when the option is toggled.
	 */
	Settings challengeStats;
	
	/**
	 * Two boards: index 0 is always the human player, index 1 the computer or the second human.
	 * activeBowler selects which one updates and paints.
	 */
	GameBoard[] boards;
	
	BitmapFont smallFont;
	
	Random random;
	
	/**
	 * Row colours indexed by the low four bits of a layout line's flags; drawWrappedText also uses
	 * entry 0 for a boxed fill and entry 1 for its border.
	 */
	static final int[] palette = {16777214, 6052961, 14540253};
	
	SaveData saveStream;
		
	SoundManager soundManager;
	
	/**
	 * Line table built by layoutText. After layout, element 0 holds the line count, and line n
	 * takes slots 3n+1..3n+3: start index, end index and flag word in lastText.
	 */
	int[] textLines;
	
	/**
	 * Row table built by layoutText. After layout, element 0 holds the number of 16-pixel rows,
	 * and element r+1 holds the index of the first line on row r.
	 */
	int[] lineOffsets;
	
	String[] strings;
	
	/**
	 * Phase of the bar minigame (screen 40): 0 intro hints, 1 drinking with the two meters live, 2
	 * glass full, 3 result message shown, 4 waiting to go back to the lane.
	 */
	byte barPhase;
	
	byte selectedSlot;
	
	/**
	 * Mode code set by startMatch (27, 29, 30, 38, 39) or by the menu (8 for plain menu use, 29 or
	 * 30 while a stats or player-select screen leads into a match).
	 */
	byte gameMode;
	
	/**
	 * Sub-state used while currentScreen is 9: 1 first frame, 2 bowling, 3 pause, 4 quit prompt, 6
	 * message, 7/8/9 score views, 16/17 statistics, 18 challenge summary.
	 */
	byte screen;
	
	byte language;
	
	byte currentScreen;
	
	/**
	 * Screen or sub-state change waiting for the next tick; 0 means nothing is pending, so id 0
	 * can never be queued.
	 */
	byte pendingScreen;
	
	/**
	 * Language picked on screen 7; changeScreen copies it into language when leaving that screen.
	 * The loading footer uses it so the text already matches the new choice.
	 */
	byte langPending;
	
	byte pendingChange;
	
	byte statsRow;
	
	/**
	 * Sound choice from the startup prompt (0 off, 3 on); setupGame copies it into
	 * soundManager.mask.
	 */
	byte soundMask;
	
	int messageId;
	
	int tickTimer;
	
	/**
	 * Last digits typed on the menu, kept as a decimal number with a trailing zero ready for the
	 * next digit.
	 */
	int cheatCode;
	
	int activeBowler;
	
	int cachedId;
	
	/**
	 * meterLow and meterHigh are the levels of the two bar-minigame buttons, kept between 1 and 5
	 * while drinking. drawBar also uses them as the buttons' tile index.
	 */
	int meterLow;
	
	int meterHigh;
	
	short hintPage;
	
	int clipHeight;
	
	int textWidth;
	
	/**
	 * Offset added to each colour channel of the drink, 0..200 from the share of scoreHigh,
	 * clamped so every channel stays within 0..255.
	 */
	int shade;
	
	int matchType;
	
	int hintTopic;
	
	/**
	 * resultsState drives the score-view animation in updateStateTimers; resultsSlide is its 16.16
	 * fixed-point position, where 65536 means 1.0.
	 */
	int resultsState;
	
	int resultsSlide;
	
	int opponentCount;
	
	int[] pinXs;
	
	int selectedA;
	
	int selectedB;
	
	int editAccuracy;
	
	int editPower;
	
	int minAccuracy;
	
	int minSpin;
	
	int minControl;
	
	int editSpin;
	
	int editPoints;
	
	int editControl;
	
	/**
	 * Index of the pyramid cell marked by the last throw, or -1 when none was marked.
	 */
	int pyramidHit;
	
	int scrollOffset;
	
	/**
	 * Vertical offset of scrolled text in pixels; 0 shows the top and negative values scroll down
	 * to clipHeight minus the text height.
	 */
	int scrollY;
	
	/**
	 * scoreLow and scoreHigh add up the meter levels every tick of the drinking phase; their ratio
	 * sets the drink colour and the skill gain.
	 */
	int scoreLow;
	
	int scoreHigh;
	
	/**
	 * Ten x,y pairs filled in setupGame, forming a triangle of pin spots with 13-pixel spacing.
	 */
	int[] pinPositions;
	
	/**
	 * Target pin counts for the 21 pyramid cells; pyramidMarks records which have been hit.
	 */
	int[] pyramidNumbers;
	
	/**
	 * upperBound and lowerBound mark the skill target zone in 16.16 fixed point (65536 is the top
	 * of the meter), set by computeBounds.
	 */
	int upperBound;
	
	int lowerBound;
	
	/**
	 * Drink height in 16.16 fixed-point pixels; the drinking phase ends once it passes 30 pixels.
	 */
	int drinkLevel;
	
	Image arrowImage;
	
	Image ballTrail;
	
	Image bgBowl;
	
	Image bgEdge;
	
	Image dashA;
	
	Image dashB;
	
	Image ballAim;
	
	Image dbLeft;
	
	Image dbRight;
	
	Image meterBase;
	
	Image meterFill;
	
	Image edgeImage;
	
	Image hudBar;
	
	Image highlight;
	
	Image introImage;
	
	Image laneImage;
	
	Image laneShadow;
	
	Image laneBg;
	
	Image laneLight;
	
	Image laneLight2;
	
	Image splashImage;
	
	Image menuBottom;
	
	Image menuTop;
	
	Image overlayImage;
	
	Image[] portraits;
	
	Image[] portraitIcons;
	
	Image pinStanding;
	
	Image pinStandingSelected;
	
	Image pinSpot;
	
	Image pinSpotSelected;
	
	Image playerIcon;
	
	Image pinBarA;
	
	Image pinBarB;
	
	Image pinBg;
	
	Image pyramidBall;
	
	Image pyramidCircle;
	
	Image spareImage;
	
	Image splitImage;
	
	Image strikeImage;
	
	Image markerSelect;
	
	Image splashLogo;
	
	MenuItem settingsMenu;
	
	/**
	 * stateTimer counts time in the current sub-state and screenTimer time on the current screen,
	 * both in 16.16 seconds (each tick adds 3276, about 0.05).
	 */
	long stateTimer;
	
	long screenTimer;
	
	/**
	 * textScrollIndex, lineFlags and lineCount are scratch values shared by layoutText and
	 * drawWrappedText; neither keeps a meaning between calls.
	 */
	int textScrollIndex;
	
	int lineFlags;
	
	int lineCount;
	
	/**
	 * Text whose layout fills textLines and lineOffsets; it is compared by reference, so only the
	 * same String object reuses the layout.
	 */
	String lastText;
	
	FrameSheet ballSprite;
	
	TileSheet glass;
	
	FrameSheet frameNumbers;
	
	TileSheet buttonL;
	
	TileSheet buttonR;
	
	FrameSheet pinSprite;
	
	FrameSheet starSprite;
	
	String cachedString;
	
	String leftKeyPrefix;
	
	String langKey;
	
	String resourcePath;
	
	String lineText;
	
	String scoreTextA;
	
	String scoreTextB;
	
	String rightKeySuffix;
	
	/**
	 * Events from keyPressed, keyReleased and the loop itself, handled in order on the game thread
	 * by run.
	 */
	Vector eventQueue;
	
	final GameMIDlet midlet;
	
	MenuRenderer languageMenu;
	
	MenuRenderer optionsMenu;
	
	static final char[] separators = {' ', '-', '/'};
	
	boolean careerMatch;
	
	boolean barHintsOn;
	
	boolean waiting;
	
	boolean cheatEnabled;
	
	boolean menuRebuild;
	
	boolean longLane;
	
	boolean hintsOn;
	
	boolean barHintShown;
	
	/**
	 * Direction keys currently held, set in handleKey and cleared in releaseKey; updateScroll
	 * scrolls text while up or down is held.
	 */
	boolean keyUpHeld;
	
	boolean keyLeftHeld;
	
	boolean keyRightHeld;
	
	boolean keyDownHeld;
	
	/**
	 * Record which image stage loadStage last loaded, so changeScreen reloads a stage only when a
	 * different one has replaced it.
	 */
	boolean barLoaded;
	
	boolean lanesLoaded;
	
	boolean menuLoaded;
	
	/**
	 * needsRepaint makes paint draw only the loading footer; pendingRepaint stops tick until that
	 * frame has been painted, so a deferred change shows its footer first.
	 */
	boolean needsRepaint;
	
	boolean secondSelecting;
	
	boolean pendingRepaint;
	
	boolean singlePlayer;
	
	boolean musicPending;
	
	boolean challenge;
	
	boolean[] pyramidMarks;
	
	GameCanvas(GameMIDlet loader)
	{
		eventQueue = new Vector(10, 2);
		leftKeyPrefix = "";
		rightKeySuffix = "";
		musicPending = false;
		soundMask = 0;
		// Screen 2 makes the first tick run setupBowlers, then the language screen follows.
		currentScreen = 2;
		gameMode = 8;
		singlePlayer = false;
		careerMatch = false;
		screen = 0;
		needsRepaint = false;
		pendingChange = 0;
		pendingScreen = 0;
		strings = new String[0];
		langKey = "";
		cachedId = -1;
		menuRebuild = true;
		Font.getDefaultFont();
		editPoints = 8;
		boards = new GameBoard[2];
		portraits = new Image[10];
		portraitIcons = new Image[10];
		pinPositions = new int[20];
		pinXs = new int[10];
		hintTopic = 16;
		hintsOn = true;
		barHintsOn = true;
		barHintShown = true;
		longLane = false;
		opponentCount = 9;
		pyramidNumbers = new int[21];
		pyramidMarks = new boolean[21];
		waiting = false;
		challenge = false;
		secondSelecting = false;
		pyramidHit = 0;
		selectedA = 0;
		selectedB = 1;
		// Starts with room for 40 layout lines; growLineArray and growOffsetArray add 30 entries
		// whenever fewer than three slots remain.
		textLines = new int[122];
		lineOffsets = new int[40];
		lineFlags = 0;
		textScrollIndex = 0;
		lineCount = 0;
		midlet = loader;
		setFullScreenMode(true);
		try
		{
			// A missing image is ignored and leaves the field null; paint checks for null before
			// drawing it.
			splashLogo = Image.createImage("/p/u");
		}
		catch(Exception e) { }
		menuRebuild = true;
		needsRepaint = true;
	}
	
	/**
	 * Builds the default profiles, then loads saved settings, which can replace dudeStats and set
	 * longLane and language. challengeStats and loadLanguage must come after loadSettings because
	 * they read those values. Then it loads both fonts and builds the language menu.
	 */
	private void setupBowlers()
	{
		dudeStats = new Settings("Dude", 5, 0, 0, 0, 0, 0, 0, 0, 0, 8, 10000, 0, 1, 0, false);
		dudeStart = new Settings("Dude", 4, 8, 4, 7, 0, 0, 0, 0, 0, 0, 10000, 0, 1, 0, false);
		secondPlayerStats = new Settings("Bowl", 4, 8, 4, 7, 0, 0, 0, 0, 0, 0, 10000, 0, 1, 0, false);
		npcStats = new Settings("NPC", 4, 4, 4, 7, 0, 0, 0, 0, 0, 0, 10000, 1, 1, 0, false);
		saveStream = new SaveData("Lebowski");
		loadSettings();
		if(longLane)
			challengeStats = new Settings("Dude", 4, 4, 9, 7, 0, 0, 0, 0, 0, 0, 32768, 0, 1, 0, false);
		else
			challengeStats = new Settings("Dude", 4, 4, 9, 7, 0, 0, 0, 0, 0, 0, 10000, 0, 1, 0, false);
		loadLanguage();
		try
		{
			bigFont = new BitmapFont(Image.createImage("/font/0.png"), "/font/0.dat", "\"!#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00df[\\]^_`abcdefghijklmnopqrstuvwxyz\u00a9\n{}\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u0105\u00e1\u00e0\u00e2\u00e3\u00e7\u010d\u0107\u010c\u00c7\u00e9\u00e8\u00ea\u011b\u0119\u010f|\u0142\u00a1\u00ed\u00ec\u0130\u0131\u00f1\u00f3\u00f5\u0159\u015b\u0161\u015f\u00da\u00f9\u016f\u00fa\u00fb\u00fd\u017e\u017c\u011f\u00f4\u00ee\u00bf\u00c9\u00c1\u0148\u017a\u0144\u017a\u015e\u00f2\u00c8\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f", (byte)4);
		}
		catch(IOException e) { }
		try
		{
			smallFont = new BitmapFont(Image.createImage("/font/1.png"), "/font/1.dat", "0123456789X/.-", (byte)4);
		}
		catch(IOException e) { }
		// Child ids 0..9 match the language codes used by loadLanguage, so elementAt(language)
		// preselects the saved language.
		languageMenu = new MenuRenderer(this);
		MenuItem root = languageMenu.root;
		root.label = getString(225);
		root.addChild(0, 100, "English");
		root.addChild(1, 100, "Deutsch");
		root.addChild(2, 100, "Fran\347ais");
		root.addChild(3, 100, "Espa\361ol");
		root.addChild(4, 100, "Portugu\352s");
		root.addChild(5, 100, "Italiano");
		root.addChild(6, 100, "Nederlands");
		root.addChild(7, 100, "\u010Ce\u0161tina");
		root.addChild(8, 100, "Polski");
		root.addChild(9, 100, "P\u0443cc\u043A\u0438\u0439");
		languageMenu.selected = (MenuItem)root.children.elementAt(language);
		try
		{
			markerSelect = Image.createImage("/p/ms");
		}
		catch(Exception e) { }
	}
	
	private void setupGame()
	{
		// Applies the sound choice, the skill target zone for the loaded profile, and a
		// time-seeded Random before the first stage loads.
		soundManager = new SoundManager((byte)3, (byte)3);
		soundManager.mask = soundMask;
		computeBounds();
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		// Even slots are x and odd slots are y: four rows at y 49, 36, 23 and 10 holding 1, 2, 3
		// and 4 pins, each 13 pixels apart.
		pinPositions[0] = 31;
		pinPositions[1] = 49;
		pinPositions[2] = 25;
		pinPositions[3] = 36;
		pinPositions[4] = pinPositions[2] + 13;
		pinPositions[5] = 36;
		pinPositions[6] = 18;
		pinPositions[7] = 23;
		pinPositions[8] = 31;
		pinPositions[9] = 23;
		pinPositions[10] = 44;
		pinPositions[11] = 23;
		pinPositions[12] = 12;
		pinPositions[13] = 10;
		pinPositions[14] = pinPositions[12] + 13;
		pinPositions[15] = 10;
		pinPositions[16] = pinPositions[14] + 13;
		pinPositions[17] = 10;
		pinPositions[18] = pinPositions[16] + 13;
		pinPositions[19] = 10;
		// Horizontal offset for each pin; pins 4, 7 and 8 reuse the values of pins 0, 1 and 2.
		pinXs[0] = -2;
		pinXs[1] = -6;
		pinXs[2] = 4;
		pinXs[3] = -10;
		pinXs[4] = pinXs[0];
		pinXs[5] = 8;
		pinXs[6] = -14;
		pinXs[7] = pinXs[1];
		pinXs[8] = pinXs[2];
		pinXs[9] = 12;
		boards[0] = new GameBoard(this);
		boards[1] = new GameBoard(this);
		musicPending = true;
		// Stage 2 loads the sounds and HUD images and stage 3 the intro images. Neither stage is
		// released by later loadStage calls, so both stay loaded.
		loadStage(2);
		loadStage(3);
	}
	
	/**
	 * True only when every one of the 21 pyramid cells has been marked.
	 */
	public final boolean pyramidDone()
	{
		for(int i = 0; i < 21; i++)
			if(!pyramidMarks[i])
				return false;
		
		return true;
	}
	
	/**
	 * Releases every stage-specific image and sprite sheet, asks for garbage collection, then
	 * loads just the requested stage, so at most one of stages 4, 5 and 6 is held at once. Each
	 * loaded flag is set before its images load, and any exception ends loading for that stage
	 * without being reported.
	 */
	private void loadStage(int stage)
	{
		try
		{
			menuLoaded = false;
			barLoaded = false;
			lanesLoaded = false;
			menuTop = null;
			menuBottom = null;
			markerSelect = null;
			playerIcon = null;
			bgBowl = null;
			meterBase = null;
			meterFill = null;
			ballAim = null;
			dbLeft = null;
			dbRight = null;
			bgEdge = null;
			buttonL = null;
			buttonR = null;
			glass = null;
			starSprite = null;
			ballSprite = null;
			frameNumbers = null;
			pinSprite = null;
			laneBg = null;
			ballTrail = null;
			laneLight = null;
			laneLight2 = null;
			pinStanding = null;
			pinStandingSelected = null;
			pinSpot = null;
			pinSpotSelected = null;
			pyramidBall = null;
			pyramidCircle = null;
			highlight = null;
			laneImage = null;
			laneShadow = null;
			pinBarA = null;
			pinBarB = null;
			pinBg = null;
			dashA = null;
			dashB = null;
			edgeImage = null;
			strikeImage = null;
			spareImage = null;
			splitImage = null;
			for(int n = 0; n < 10; n++)
			{
				portraits[n] = null;
				portraitIcons[n] = null;
			}
			
			System.gc();
			Thread.yield();
			switch(stage)
			{
				default:
					break;
				case 4:
					menuLoaded = true;
					menuTop = Image.createImage("/p/mt");
					menuBottom = Image.createImage("/p/mb");
					markerSelect = Image.createImage("/p/ms");
					playerIcon = Image.createImage("/p/1s");
					starSprite = new FrameSheet(Image.createImage("/sp/stars.png"), "sp/stars.fss", false);
					starTopLeft = new PingPongAnimation(0, 3, 0, 1, starSprite);
					starBottomLeft = new PingPongAnimation(8, 11, 9, 2, starSprite);
					starTopRight = new PingPongAnimation(4, 7, 6, 3, starSprite);
					starBottomRight = new PingPongAnimation(0, 3, 3, 4, starSprite);
					// Small portraits for all ten bowlers, loaded from paths "/p/1s" to "/p/10s".
					for(int n = 0; n < 10; n++)
						portraitIcons[n] = Image.createImage("/p/" + (n + 1) + "s");
					
					break;
				case 6:
					barLoaded = true;
					bgBowl = Image.createImage("/p/bb");
					meterBase = Image.createImage("/p/dm");
					meterFill = Image.createImage("/p/dp");
					ballAim = Image.createImage("/p/ba");
					dbLeft = Image.createImage("/p/db1");
					dbRight = Image.createImage("/p/db2");
					bgEdge = Image.createImage("/p/be");
					buttonR = new TileSheet(Image.createImage("/p/bm"), 2, 3);
					buttonL = new TileSheet(Image.createImage("/p/bk"), 2, 3);
					glass = new TileSheet(Image.createImage("/p/bg"), 3, 1);
					break;
				case 5:
					lanesLoaded = true;
					strikeImage = Image.createImage("/p/str");
					spareImage = Image.createImage("/p/spa");
					splitImage = Image.createImage("/p/spl");
					pyramidBall = Image.createImage("/p/pyb");
					pyramidCircle = Image.createImage("/p/pyc");
					laneBg = Image.createImage("/p/lbg");
					laneLight2 = Image.createImage("/p/ll2");
					laneLight = Image.createImage("/p/ll");
					ballSprite = new FrameSheet(Image.createImage("/sp/b"), "/sp/bf", false);
					frameNumbers = new FrameSheet(Image.createImage("/sp/n"), "/sp/nf", false);
					pinSprite = new FrameSheet(Image.createImage("/sp/p"), "/sp/pf", false);
					ballTrail = Image.createImage("/p/bt");
					pinStanding = Image.createImage("/p/p");
					pinStandingSelected = Image.createImage("/p/pi");
					pinSpot = Image.createImage("/p/pp");
					pinSpotSelected = Image.createImage("/p/ps");
					highlight = Image.createImage("/p/ht");
					laneImage = Image.createImage("/p/l");
					edgeImage = Image.createImage("/p/e");
					pinBarA = Image.createImage("/p/pb");
					pinBarB = Image.createImage("/p/pb2");
					dashA = Image.createImage("/p/da");
					dashB = Image.createImage("/p/da2");
					laneShadow = Image.createImage("/p/ls");
					pinBg = Image.createImage("/p/pbg");
					// Stage 5 also loads the large portraits for the coming match.
					loadPortraits();
					break;
				case 3:
					overlayImage = Image.createImage("/p/o");
					introImage = Image.createImage("/p/i");
					break;
				case 2:
					soundManager.loadSound((byte)0, "/sfx/music.mid", "audio/midi", (byte)3);
					soundManager.loadSound((byte)1, "/sfx/rolling.amr", "audio/amr", (byte)1);
					soundManager.loadSound((byte)2, "/sfx/strike.amr", "audio/amr", (byte)1);
					hudBar = Image.createImage("/p/hb");
					arrowImage = Image.createImage("/p/a");
					break;
			}
		}
		catch(Exception e) { }
	}
	
	/**
	 * Codes outside 1..9 fall back to the English resource. Only ids of 200 and above are read
	 * into memory here; getString reads lower ids from the same file when asked.
	 */
	private void loadLanguage()
	{
		if(language == 1)
			resourcePath = "/lng/de";
		else
		if(language == 2)
			resourcePath = "/lng/fr";
		else
		if(language == 3)
			resourcePath = "/lng/es";
		else
		if(language == 4)
			resourcePath = "/lng/pt";
		else
		if(language == 5)
			resourcePath = "/lng/it";
		else
		if(language == 6)
			resourcePath = "/lng/nl";
		else
		if(language == 7)
			resourcePath = "/lng/cz";
		else
		if(language == 8)
			resourcePath = "/lng/pl";
		else
		if(language == 9)
			resourcePath = "/lng/tr";
		else
			resourcePath = "/lng/en";
		loadStrings(new DataInputStream(getClass().getResourceAsStream(resourcePath)));
		langKey = "multi";
	}
	
	/**
	 * Replaces dudeStats with a new profile built from the arguments; always returns true.
	 */
	private boolean makeStats(String name, int power, int accuracy, int spin, int control, int rank, int energy, int agility, int mood, int level, int budget, int skill, int sprite, 
			int wins, int bonus, boolean boosted)
	{
		dudeStats = new Settings(name, power, accuracy, spin, control, rank, energy, agility, mood, level, budget, skill, sprite, wins, bonus, boosted);
		return true;
	}
	
	/**
	 * Entering a score view builds its text, with '^' separating the paragraphs that
	 * drawWrappedText lays out. Entering the pause state stops all sound, and stateTimer restarts
	 * for every sub-state.
	 */
	final void setScreen(byte id)
	{
		switch(id)
		{
			default:
				break;
			case 18:
				scoreTextA = getString(269) + ": " + boards[0].frame + "^" + getString(244) + " " + boards[0].strikeCount + "^" + getString(245) + " " + boards[0].spareCount;
				break;
			case 16:
				if(singlePlayer)
				{
					scoreTextA = getString(241) + " " + boards[0].roundTotal + "^" + getString(244) + " " + boards[0].strikeCount + "^" + getString(245) + " " + boards[0].spareCount + "^" + getString(246) + " " + boards[0].splitCount;
					break;
				}
				scoreTextA = getString(241) + " " + boards[0].roundTotal + "^" + getString(244) + " " + boards[0].strikeCount + "^" + getString(245) + " " + boards[0].spareCount + "^" + getString(246) + " " + boards[0].splitCount;
				scoreTextB = getString(241) + " " + boards[1].roundTotal + "^" + getString(244) + " " + boards[1].strikeCount + "^" + getString(245) + " " + boards[1].spareCount + "^" + getString(246) + " " + boards[1].splitCount;
				break;
			case 3:
				soundManager.stopAll();
				break;
		}
		screen = id;
		stateTimer = 0L;
	}
	
	/**
	 * With later set, the change waits for the next tick, after paint shows the loading footer.
	 * Otherwise it applies at once and clears any pending sub-state.
	 */
	private void queueScreen(byte id, boolean later)
	{
		if(later)
		{
			pendingScreen = id;
			needsRepaint = true;
			pendingRepaint = true;
		} else
		{
			pendingScreen = 0;
			needsRepaint = false;
			setScreen(id);
		}
	}
	
	/**
	 * Enters a top-level screen: loads the image stage it needs, runs its setup, and applies a
	 * pending language change when leaving screen 7. needsRepaint is set first, so the frame right
	 * after a change always shows the loading footer.
	 */
	final void changeScreen(byte id)
	{
		needsRepaint = true;
		switch(id)
		{
			case 8:
				if(!menuLoaded)
					loadStage(4);
				gameMode = 8;
				// The menu tree is built once. Each item id is the value moveSelection returns and
				// handleKey dispatches on; toggle items start with the label for the current
				// setting.
				if(menuRebuild)
				{
					optionsMenu = new MenuRenderer(this);
					MenuItem root = optionsMenu.root;
					root.label = getString(200);
					root.addChild(10, 1, getString(201));
					root.addChild(12, 1, getString(253));
					root.addChild(13, 1, getString(204));
					root.addChild(19, 19, getString(205));
					root.addChild(24, 1, getString(206));
					optionsMenu.selected = root.findChild(10);
					MenuItem play = optionsMenu.root.findChild(10);
					play.addChild(27, 27, getString(230));
					play.addChild(29, 29, getString(232));
					play.addChild(28, 1, getString(231));
					play.addChild(44, 44, getString(233));
					MenuItem settings = optionsMenu.root.findChild(12);
					if(soundManager.mask == 0)
						settings.addChild(21, 21, getString(207));
					if(soundManager.mask == 1)
						settings.addChild(21, 21, getString(208));
					if(soundManager.mask == 3)
						settings.addChild(21, 21, getString(209));
					if(!hintsOn)
						settings.addChild(22, 22, getString(254));
					if(hintsOn)
						settings.addChild(22, 22, getString(255));
					if(!longLane)
						settings.addChild(23, 23, getString(259));
					if(longLane)
						settings.addChild(23, 23, getString(260));
					settings.addChild(47, 1, getString(232));
					settingsMenu = settings;
					MenuItem career = settingsMenu.findChild(47);
					career.addChild(46, 46, getString(268));
					career.addChild(45, 45, getString(267));
					MenuItem help = optionsMenu.root.findChild(13);
					help.addChild(14, 14, getString(248));
					help.addChild(15, 15, getString(231));
					help.addChild(16, 16, getString(216));
					help.addChild(17, 17, getString(268));
					help.addChild(18, 18, getString(253));
					MenuItem challenges = play.findChild(28);
					challenges.addChild(38, 38, getString(214));
					challenges.addChild(39, 39, getString(215));
					MenuItem exit = optionsMenu.root.findChild(24);
					exit.addChild(25, 24, getString(210));
					exit.addChild(26, -1, getString(211));
					menuRebuild = false;
				}
				// Music starts on the first menu visit after setupGame and again after a match has
				// stopped it.
				if(musicPending)
				{
					soundManager.playSound((byte)0, 1);
					musicPending = false;
				}
				splashImage = null;
				splashLogo = null;
				overlayImage = null;
				introImage = null;
				break;
			case 9:
				// Music stops only when play starts from the menu or from a screen the menu leads
				// to, and resumes on the next return to the menu.
				if(currentScreen == 8 || currentScreen == 33 || currentScreen == 39 || currentScreen == 30)
				{
					soundManager.stopAll();
					musicPending = true;
				}
				if(!lanesLoaded)
					loadStage(5);
				// Play opens directly at sub-state 1, which paint turns into 2 after drawing the
				// first frame.
				queueScreen((byte)1, false);
				break;
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				scrollY = 0;
				break;
			case 30:
				queueChange((byte)9, true);
				startMatch(48);
				break;
			case 33:
				scrollOffset = 0;
				statsRow = 1;
				// The editor works on copies of the profile stats. The starting values become
				// minimums, so points already spent can't be taken back.
				editPoints = dudeStats.budget;
				editPower = dudeStats.power;
				editAccuracy = dudeStats.accuracy;
				editSpin = dudeStats.spin;
				editControl = dudeStats.control;
				minAccuracy = dudeStats.accuracy;
				minSpin = dudeStats.spin;
				minControl = dudeStats.control;
				break;
			case 39:
				if(!lanesLoaded)
					loadStage(5);
				break;
			case 42:
				if(!barLoaded)
					loadStage(6);
				// Picks the pre-throw message: one of five for a boosted profile, one of two when
				// skill is above the zone, otherwise a fixed one.
				if(dudeStats.boosted)
					messageId = 68 + Math.abs(random.nextInt()) % 5;
				else
				if(dudeStats.skill > lowerBound)
					messageId = 73 + Math.abs(random.nextInt()) % 2;
				else
					messageId = 264;
				break;
			case 40:
				if(!barLoaded)
					loadStage(6);
				waiting = true;
				hintTopic = 64;
				// Each bar visit adds 100 to bonus before computeBounds, which narrows the target
				// zone by 2 percent for each visit.
				dudeStats.bonus += 100;
				drinkLevel = 0;
				shade = 0;
				scoreHigh = 0;
				scoreLow = 0;
				hintPage = 0;
				// With bar hints on, the minigame starts on the hint pages in phase 0; without
				// them it starts drinking right away with both meters at 1.
				if(barHintsOn)
				{
					barPhase = 0;
					meterHigh = 0;
					meterLow = 0;
					barHintShown = true;
				} else
				{
					barPhase = 1;
					meterHigh = 1;
					meterLow = 1;
					barHintShown = false;
				}
				computeBounds();
				saveSettings();
				break;
		}
		// A language picked on screen 7 is saved and its strings reloaded as that screen is left.
		if(currentScreen == 7 && langPending != language)
		{
			language = langPending;
			saveSettings();
			loadLanguage();
		}
		currentScreen = id;
		screenTimer = 0L;
	}
	
	/**
	 * Same deferral rule as queueScreen, for top-level screens.
	 */
	private void queueChange(byte id, boolean later)
	{
		if(later)
		{
			pendingChange = id;
			needsRepaint = true;
			pendingRepaint = true;
		} else
		{
			pendingChange = 0;
			needsRepaint = false;
			changeScreen(id);
		}
	}
	
	/**
	 * Runs after each board update. When the active board reaches state 22 it moves to its next
	 * turn, saves after a human turn, and passes play to the other board in a two-player match. A
	 * match ends once every board involved reports bonusDone.
	 */
	private void updateBowler()
	{
		boards[activeBowler].standing = !boards[activeBowler].computer;
		switch(matchType)
		{
			default:
				break;
			case 16:
			case 32:
			case 48:
				if(singlePlayer)
				{
					if(boards[0].bonusDone)
						endGame();
					else
					if(boards[activeBowler].state == 22)
						boards[activeBowler].nextTurn();
					break;
				}
				if(boards[0].bonusDone && boards[1].bonusDone)
					endGame();
				else
				if(boards[activeBowler].state == 22)
				{
					boards[activeBowler].nextTurn();
					if(!boards[activeBowler].computer)
						saveSettings();
					activeBowler++;
					activeBowler %= 2;
					// In a career match, before each human turn until frame 20 (frame counts roll
					// slots, two per frame), skill decays and the pre-throw screen 41 opens.
					if(!boards[activeBowler].computer && careerMatch && boards[activeBowler].frame < 20)
					{
						// Percent is 70 when boosted and 80 inside the zone. At or below the zone
						// it is 90, even when boosted, since that test comes last. It becomes a
						// 16.16 factor: 80 gives 52428.
						int percent = 100;
						if(dudeStats.boosted)
							percent = 70;
						else
						if(dudeStats.skill < upperBound && dudeStats.skill > lowerBound)
							percent = 80;
						if(dudeStats.skill <= lowerBound)
							percent = 90;
						dudeStats.skill = FixedPoint.mul(dudeStats.skill, (65536 * percent) / 100);
						if(dudeStats.skill <= lowerBound)
							dudeStats.boosted = false;
						// Skill never drops below 10000, and bonus keeps 80 percent, so repeated
						// bar visits widen the zone again slowly.
						if(dudeStats.skill < 10000)
							dudeStats.skill = 10000;
						dudeStats.bonus = (dudeStats.bonus * 80) / 100;
						boards[activeBowler].state = 24;
						changeScreen((byte)41);
					}
				}
				break;
		}
	}
	
	/**
	 * Makes sure three more line slots exist after the count in element 0, growing the array by 30
	 * while keeping its contents.
	 */
	private void growLineArray()
	{
		if(textLines.length < textLines[0] + 3)
		{
			int[] old = new int[textLines.length];
			System.arraycopy(textLines, 0, old, 0, textLines.length);
			textLines = new int[textLines.length + 30];
			System.arraycopy(old, 0, textLines, 0, old.length);
			System.gc();
		}
	}
	
	/**
	 * Same growth rule for the row table, so layoutText can always append one row.
	 */
	private void growOffsetArray()
	{
		if(lineOffsets.length < lineOffsets[0] + 3)
		{
			int[] old = new int[lineOffsets.length];
			System.arraycopy(lineOffsets, 0, old, 0, lineOffsets.length);
			lineOffsets = new int[lineOffsets.length + 30];
			System.arraycopy(old, 0, lineOffsets, 0, old.length);
			System.gc();
		}
	}
	
	/**
	 * Only in the pyramid mode, marks the first unmarked cell whose target equals the pins knocked
	 * down. With targets 10, 9, 9, a first 9 marks cell 1, a second marks cell 2, and a third
	 * leaves pyramidHit at -1. Zero pins never marks anything.
	 */
	public final void markPyramid(int pins)
	{
		if(gameMode == 38)
		{
			pyramidHit = -1;
			if(pins > 0)
			{
				for(int n = 0; n < 21; n++)
				{
					if(pyramidNumbers[n] != pins || pyramidMarks[n])
						continue;
					pyramidMarks[n] = true;
					pyramidHit = n;
					return;
				}
			}
		}
	}
	
	/**
	 * Removes every copy of c. The search restarts at the removed position, which now holds the
	 * next character, so "a__b" becomes "a_b" and then "ab".
	 */
	private static String removeChar(String text, char c)
	{
		int at;
		for(int from = 0; (at = text.indexOf(c, from)) >= 0; from = at)
			text = text.substring(0, at) + text.substring(at + 1);
		
		return text;
	}
	
	/**
	 * Draws the bar minigame: background, skill meter with the target zone filled in, the ball
	 * marker at the current skill, the two buttons, and the glass with its drink.
	 */
	private void drawBar(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(bgBowl, 0, 0, Graphics.LEFT | Graphics.TOP);
		if(barPhase == 0 || barPhase > 2)
			g.drawImage(bgEdge, 109, 109, Graphics.LEFT | Graphics.TOP);
		g.drawImage(meterBase, 2, 30, Graphics.LEFT | Graphics.TOP);
		// Zone top is measured down from the meter top by the share above upperBound. With a
		// 162-pixel meter and upperBound 44563, (20973*100)>>16 is 32, so fillTop is 31 +
		// 160*32/100 = 82.
		int fillTop = 31 + ((meterBase.getHeight() - 2) * (((65536 - upperBound) * 100) >> 16)) / 100;
		// Zone height in pixels: 160*(44563-20971)>>16 gives 57 for the example above.
		int fillHeight = ((meterBase.getHeight() - 2) * (upperBound - lowerBound)) >> 16;
		g.setClip(2, fillTop, meterBase.getWidth(), fillHeight);
		g.drawImage(meterFill, 2, 30, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 240, 320);
		g.drawImage(dbLeft, 2 + (meterBase.getWidth() >> 1), fillTop, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(dbRight, 2 + (meterBase.getWidth() >> 1), fillTop + fillHeight, Graphics.HCENTER | Graphics.VCENTER);
		// The marker rises with skill: with skill 10000 and the same meter, 160*10000>>16 is 24,
		// so aimY is 30 + 161 - 24 = 167.
		int aimY = 30 + (meterBase.getHeight() - 1) - (((meterBase.getHeight() - 2) * dudeStats.skill) >> 16);
		g.drawImage(ballAim, 2 + (meterBase.getWidth() >> 1), aimY, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(0, 0, 240, 320);
		glass.drawTile(g, 120, 218, 0, Graphics.HCENTER | Graphics.TOP);
		buttonR.drawTile(g, 113, 218, meterHigh, Graphics.RIGHT | Graphics.BOTTOM);
		buttonL.drawTile(g, 127, 218, meterLow, Graphics.LEFT | Graphics.BOTTOM);
		if(barPhase == 1)
			glass.drawTile(g, 120, 218, 1, Graphics.HCENTER | Graphics.TOP);
		g.setColor(60 + shade, 50 + shade, 40 + shade);
		// The drink is a rectangle inset 3 pixels in the glass, growing up from its bottom by
		// drinkLevel's integer pixels and coloured by shade.
		g.fillRect((120 - (glass.getTileWidth() >> 1)) + 3, (218 + glass.getTileHeight()) - 3 - (drinkLevel >> 16), glass.getTileWidth() - 6, drinkLevel >> 16);
		glass.drawTile(g, 120, 218, 2, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * Shows the big portrait (except in the bar) and the current hint page in the text bar. Each
	 * hint topic maps to a base string id plus hintPage; topic 80 shows nothing.
	 */
	private void drawHint(Graphics g)
	{
		if(hintTopic == 80)
			return;
		g.setClip(0, 0, 240, 320);
		if(portraits[0] != null && currentScreen != 40)
			g.drawImage(portraits[0], 24, 264, Graphics.LEFT | Graphics.BOTTOM);
		String hint = "";
		switch(hintTopic)
		{
			case 48:
				hint = getString(11 + hintPage);
				break;
			case 64:
				hint = getString(81 + hintPage);
				break;
			case 49:
				hint = getString(21 + hintPage);
				break;
			case 32:
				hint = getString(8 + hintPage);
				break;
			case 17:
				hint = getString(10 + hintPage);
				break;
			case 16:
				hint = getString(5 + hintPage);
				break;
		}
		drawTextBar(g, hint, getString(220), "");
	}
	
	private void drawFooter(Graphics g, String text)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(268435454);
		g.fillRect(0, 288, 240, 32);
		g.setColor(1);
		g.fillRect(0, 289, 240, 30);
		drawText(g, text, 120, 305, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	private void drawMenuBackground(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(menuTop, 120, 5, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(menuBottom, 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
		starTopLeft.draw(g, 25, 100);
		starBottomLeft.draw(g, 25, 200);
		starTopRight.draw(g, 215, 100);
		starBottomRight.draw(g, 215, 200);
	}
	
	/**
	 * Draws text inside the current clip, laying it out again only when a different String object
	 * arrives (which also resets scrollY). It draws only the rows the clip can show, offset by
	 * scroll in pixels. Returns whether any line was drawn.
	 */
	public final boolean drawWrappedText(Graphics graphics, String text, int scroll, int anchor, boolean boxed, boolean scrollBar)
	{
		int color = graphics.getColor();
		boolean drawn = false;
		clipHeight = graphics.getClipHeight();
		if(lastText != text)
		{
			scrollY = 0;
			layoutText(graphics, text, scrollBar);
		}
		lineFlags = 0;
		textScrollIndex = 0;
		lineCount = 0;
		// The scroll bar is dropped when all rows (16 pixels each) fit the clip height; otherwise
		// 13 pixels on the right are kept for it.
		if(16 * lineOffsets[0] <= clipHeight)
			scrollBar = false;
		int left = graphics.getClipX();
		int right = graphics.getClipX() + graphics.getClipWidth() - (scrollBar ? 13 : 0);
		int width = graphics.getClipWidth() - (scrollBar ? 13 : 0);
		if((width & 1) == 1)
			width++;
		int centerX = left + (width >> 1);
		int lineAnchor = anchor;
		int lineX = left;
		if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			lineX = right;
		else
		if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
			lineX = centerX;
		int baseX = lineX;
		int y = scroll + graphics.getClipY();
		int baseAnchor = anchor | Graphics.TOP;
		if(boxed)
		{
			graphics.setColor(palette[0]);
			graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
			graphics.setColor(palette[1]);
			graphics.drawRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
			graphics.setColor(color);
		}
		if(scrollBar)
		{
			// scroll bar
			graphics.setColor(15196826);
			graphics.drawRect((graphics.getClipX() + graphics.getClipWidth()) - 5, graphics.getClipY(), 4, graphics.getClipHeight() - 1);
			// Thumb length is the visible share of the track: a 32-pixel clip over 4 rows (64
			// pixels) gives 1024/64 = 16 pixels, and scroll -16 puts it 8 pixels down.
			int barHeight = (graphics.getClipHeight() * graphics.getClipHeight()) / (16 * lineOffsets[0]);
			int barY = (-scroll * graphics.getClipHeight()) / (lineOffsets[0] * 16);
			graphics.fillRect((graphics.getClipX() + graphics.getClipWidth()) - 5, graphics.getClipY() + barY, 4, Math.max(3, barHeight + 1));
		}
		lineFlags = 0;
		// First visible row is |scroll/16|. y starts one row early because every unflagged line
		// adds 16 before it draws: with scroll -32, the first drawn line lands at clipY.
		textScrollIndex = Math.abs(scroll / 16);
		if(scroll > 0)
			textScrollIndex = 0;
		if(textScrollIndex > 0)
			y += 16 * (textScrollIndex - 1);
		// Last row to draw is the one after what fits the clip. It is turned into an end line
		// index through the row table, or the line count when past the end.
		lineCount = textScrollIndex + graphics.getClipHeight() / 16 + 1;
		if(lineCount <= lineOffsets[0] && lineCount + 1 <= lineOffsets[0])
			lineCount = lineOffsets[lineCount + 1];
		else
			lineCount = textLines[0];
		textScrollIndex = lineOffsets[textScrollIndex + 1];
		for(int line = textScrollIndex; line < lineCount; line++)
		{
			lineFlags = textLines[(line * 3) + 3];
			// Bit 0x10000000 keeps a line on the previous row. The first line of a text always
			// carries it, so row 0 draws at the starting y.
			if((lineFlags & 0x10000000) == 0)
				y += 16;
			if(lineFlags > 0)
			{
				if((lineFlags & 0xf) > 0)
				{
					graphics.setColor(palette[lineFlags & 0xf]);
					graphics.fillRect(graphics.getClipX(), y, graphics.getClipWidth() - (scrollBar ? 13 : 0), 16);
				}
				// Bits 12..15 choose alignment: 1 left, 2 centre, 3 right. 0 forces left only when
				// the base anchor is left, otherwise the previous line's position stays.
				switch((lineFlags & 0xf000) >> 12)
				{
					case 0:
						if((baseAnchor & Graphics.LEFT) != Graphics.LEFT)
							break;
						// fall through
					case 1:
						lineX = left;
						lineAnchor = Graphics.LEFT | Graphics.TOP;
						// Bit 0x400000 indents continuation lines of a paragraph that starts with
						// '-' by 9 pixels, and bit 0x200000 adds a hyphen where a line was broken
						// at '_'.
						if((lineFlags & 0x400000) == 0x400000)
							lineX += 9;
						break;
					
					case 2:
						lineX = centerX;
						lineAnchor = Graphics.HCENTER | Graphics.TOP;
						break;
					
					case 3:
						lineX = right;
						lineAnchor = Graphics.RIGHT | Graphics.TOP;
						break;
					
					default:
						break;
				}
			} else
			if(lineFlags == 0)
			{
				lineAnchor = baseAnchor;
				lineX = baseX;
			}
			lineText = removeChar(lastText.substring(textLines[line * 3 + 1], textLines[line * 3 + 2]), '_');
			if((lineFlags & 0x200000) == 0x200000)
				lineText = lineText + '-';
			drawText(graphics, lineText, lineX, y, lineAnchor);
			drawn = true;
		}
		
		graphics.setColor(color);
		return drawn;
	}
	
	/**
	 * Draws the bottom text bar: two copies of the HUD bar image one pixel apart, the text in a
	 * 216x32 box using scrollY, and the soft-key labels. Passing the literal "" skips a label.
	 */
	final void drawTextBar(Graphics g, String text, String left, String right)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 0);
		g.drawImage(hudBar, 0, (320 - hudBar.getHeight()) - 1, 0);
		g.setClip(12, 264, 216, 32);
		drawWrappedText(g, text, scrollY, Graphics.HCENTER | Graphics.TOP, false, true);
		g.setClip(0, 0, 240, 320);
		if(left != "")
			drawText(g, left, 14, 310, Graphics.LEFT | Graphics.VCENTER);
		if(right != "")
			drawText(g, right, 226, 310, Graphics.RIGHT | Graphics.VCENTER);
	}
	
	/**
	 * Stats editor page. Rows 1..4 show power, accuracy, spin and control, and the marker follows
	 * statsRow. Power is shown plus 7, and the rows scroll by scrollOffset through a translate
	 * that is undone at the end.
	 */
	private void drawStatsPage(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		drawText(g, getString(241), 37, 210, Graphics.LEFT | Graphics.TOP);
		drawText(g, "" + editPoints, 180, 210, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 30, 240, 175);
		g.translate(0, -scrollOffset);
		drawText(g, dudeStats.name, 37, 42, Graphics.LEFT | Graphics.TOP);
		g.drawImage(playerIcon, 180, 30, Graphics.HCENTER | Graphics.TOP);
		if(statsRow == 1)
			g.drawImage(markerSelect, 35, 81, Graphics.RIGHT | Graphics.TOP);
		drawText(g, getString(237), 37, 80, Graphics.LEFT | Graphics.TOP);
		drawText(g, "" + (editPower + 7), 180, 80, Graphics.LEFT | Graphics.TOP);
		if(statsRow == 2)
			g.drawImage(markerSelect, 35, 106, Graphics.RIGHT | Graphics.TOP);
		drawText(g, getString(238), 37, 105, Graphics.LEFT | Graphics.TOP);
		drawText(g, "" + editAccuracy, 180, 105, Graphics.LEFT | Graphics.TOP);
		if(statsRow == 3)
			g.drawImage(markerSelect, 35, 131, Graphics.RIGHT | Graphics.TOP);
		drawText(g, getString(239), 37, 130, Graphics.LEFT | Graphics.TOP);
		drawText(g, "" + editSpin, 180, 130, Graphics.LEFT | Graphics.TOP);
		if(statsRow == 4)
			g.drawImage(markerSelect, 35, 156, Graphics.RIGHT | Graphics.TOP);
		drawText(g, getString(240), 37, 155, Graphics.LEFT | Graphics.TOP);
		drawText(g, "" + editControl, 180, 155, Graphics.LEFT | Graphics.TOP);
		g.translate(0, scrollOffset);
	}
	
	/**
	 * A label of " " is drawn without the key prefix or suffix.
	 */
	private void drawBottomLabels(Graphics g, String left, String right)
	{
		String leftPrefix = "";
		String rightSuffix = "";
		if(!left.equals(" "))
			leftPrefix = leftKeyPrefix;
		if(!right.equals(" "))
			rightSuffix = rightKeySuffix;
		g.setClip(0, 0, 240, 320);
		drawText(g, leftPrefix + left, 2, 311, Graphics.LEFT | Graphics.VCENTER);
		drawText(g, rightSuffix + right, 238, 311, Graphics.RIGHT | Graphics.VCENTER);
	}
	
	final void drawSideLabels(Graphics g, String left, String right)
	{
		g.drawImage(hudBar, 0, 357 - hudBar.getHeight(), 0);
		g.setClip(0, 0, 240, 320);
		if(left != "")
			drawText(g, left, 14, 310, Graphics.LEFT | Graphics.VCENTER);
		if(right != "")
			drawText(g, right, 226, 310, Graphics.RIGHT | Graphics.VCENTER);
	}
	
	final void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		bigFont.draw(g, text, x, y, anchor, 0, (byte)0);
	}
	
	/**
	 * Closes the round on the boards in play and opens a score view (7 in career mode, 8
	 * otherwise), starting the slide animation at 1.0 in state 16.
	 */
	private void endGame()
	{
		boards[0].finishRound();
		if(!singlePlayer)
			boards[1].finishRound();
		screen = gameMode != 29 ? (byte)8 : (byte)7;
		resultsState = 16;
		resultsSlide = 65536;
		boards[0].frame = 0;
	}
	
	/**
	 * Ids of 200 and above come from the table loaded by loadStrings. Lower ids are looked up by
	 * scanning the language resource, unless the id matches the single cached entry. Each token is
	 * replaced at its first occurrence only. Any read error is ignored and the last cached text is
	 * returned; an id not in the file gives "null".
	 */
	final String getString(int id)
	{
		try
		{
			if(id >= 200)
				return strings[id - 200];
			if(id != cachedId)
			{
				DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
				cachedString = "null";
				cachedId = -1;
				int count = stream.readInt();
				stream.readInt();
				for(int n = 0; n < count; n++)
				{
					int stringId = stream.readInt();
					String text = stream.readUTF();
					if(stringId == id)
					{
						text = replaceToken(text, "$VERSION$", midlet.getAppProperty("MIDlet-Version"));
						text = replaceToken(text, "$NAME$", midlet.getAppProperty("MIDlet-Name"));
						text = replaceToken(text, "$TYPE$", "W900");
						text = replaceToken(text, "$LANGUAGE$", langKey);
						text = replaceToken(text, "$CUSTOMKEY_ACTION$", "'5'");
						text = replaceToken(text, "$CUSTOMKEY_RIGHT$", "'6'");
						text = replaceToken(text, "$CUSTOMKEY_LEFT$", "'4'");
						// "@@nn" is replaced by the string with id nn
						for(int at = text.indexOf("@@"); at >= 0;)
						{
							// Exactly two digits follow "@@" and are parsed as the id. The nested
							// call replaces the cache, so the finished text is stored again below.
							cachedString = text.substring(0, at) + getString(Integer.parseInt(text.substring(at + 2, at + 4))) + text.substring(at + 4);
							at = cachedString.indexOf("@@", at + 4);
							text = cachedString;
						}

						cachedString = text;
						cachedId = id;
						break;
					}
				}

				stream.close();
			}
		}
		catch(Exception e) { }
		return cachedString;
	}
	
	final int measureText(String text)
	{
		return bigFont.measure(text, 0);
	}
	
	/**
	 * Handles one key on the game thread for the current screen. Direction codes pair with keypad
	 * digits (-1 with '2', -2 with '8', -3 with '4', -4 with '6'). -5, -6 and '5' act as confirm
	 * and -7 as back. At the end it records held directions for scrolling.
	 */
	private void handleKey(int keyCode)
	{
		int choice = 0;
		switch(currentScreen)
		{
			default:
				break;
			
			case 4:
				// Screens 4, 5 and 6 let any key skip the intro image that screen shows.
				queueChange((byte)5, true);
				break;
			
			case 5:
				queueChange((byte)6, true);
				break;
			
			case 6:
				queueChange((byte)8, true);
				break;
			
			case 7:
				switch(keyCode)
				{
					case -6:
					case -5:
					case KEY_NUM5:
						langPending = (byte)languageMenu.selected.id;
						queueChange((byte)43, true);
						break;
					
					case KEY_NUM8:
					case -2:
						languageMenu.moveSelection(0);
						break;
					
					case KEY_NUM2:
					case -1:
						languageMenu.moveSelection(1);
						break;
				}
				break;
			
			case 8:
				// entering the digit sequence 643810 toggles cheat mode
				if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
				{
					// Keeps the last six digits: typing 6, 4, 3, 8, 1 leaves 643810 after the
					// multiply, and a final 0 matches. Any seventh leading digit is dropped by
					// removing the millions.
					cheatCode += keyCode - KEY_NUM0;
					if(cheatCode > 999999)
						cheatCode -= (cheatCode / 1000000) * 1000000;
					if(cheatCode == 643810)
					{
						cheatEnabled = !cheatEnabled;
						cheatCode = 0;
					}
					cheatCode *= 10;
				}
				// The labels on the settings branch are refreshed before a key can open it.
				if(optionsMenu.selected.id == 12)
					syncMenuLabels();
				switch(keyCode)
				{
					case -7:
						// Back goes to the parent item, or from the top level jumps to the first
						// child of the exit item.
						if(optionsMenu.selected.parent.parent != null)
							optionsMenu.selected = optionsMenu.selected.parent;
						else
							optionsMenu.selected = (MenuItem)optionsMenu.root.findChild(24).children.elementAt(0);
						break;

					case -6:
					case -5:
					case KEY_NUM5:
						choice = optionsMenu.moveSelection(2);
						break;

					case KEY_NUM8:
					case -2:
						choice = optionsMenu.moveSelection(0);
						break;

					case KEY_NUM2:
					case -1:
						choice = optionsMenu.moveSelection(1);
						break;
				}
				switch(choice)
				{
					case 14:
						queueChange((byte)14, true);
						break;
					
					case 15:
						queueChange((byte)15, true);
						break;
					
					case 16:
						queueChange((byte)16, true);
						break;
					
					case 17:
						queueChange((byte)17, true);
						break;
					
					case 18:
						queueChange((byte)18, true);
						break;
					
					case 19:
						queueChange((byte)19, true);
						break;
					
					case 21:
						// Sound cycles 0 → 1 → 3 → 0, skipping 2; the label and playback follow
						// the new mask, and the choice is saved.
						soundManager.mask++;
						if(soundManager.mask == 2)
							soundManager.mask++;
						if(soundManager.mask > 3)
							soundManager.mask = 0;
						if(soundManager.mask == 0)
						{
							optionsMenu.selected.label = getString(207);
							soundManager.stopAll();
						}
						if(soundManager.mask == 1)
						{
							optionsMenu.selected.label = getString(208);
							soundManager.stopAll();
						}
						if(soundManager.mask == 3)
						{
							soundManager.playSound((byte)0, 1);
							optionsMenu.selected.label = getString(209);
						}
						saveSettings();
						break;
					
					case 22:
						// One option switches both lane hints and bar hints.
						if(hintsOn)
						{
							hintsOn = false;
							barHintsOn = false;
							optionsMenu.selected.label = getString(254);
						} else
						{
							hintsOn = true;
							barHintsOn = true;
							optionsMenu.selected.label = getString(255);
						}
						saveSettings();
						break;
					
					// Also resets the challenge profile's skill to 32768 or 10000, matching what
					// setupBowlers uses.
					case 23:
						if(longLane)
						{
							longLane = false;
							optionsMenu.selected.label = getString(259);
							challengeStats.skill = 10000;
						} else
						{
							longLane = true;
							optionsMenu.selected.label = getString(260);
							challengeStats.skill = 32768;
						}
						saveSettings();
						break;
					
					case 24:
						// Quitting goes through the event queue so run stops sound and leaves the
						// loop on its own thread.
						eventQueue.addElement(new GameEvent(80, null));
						break;
					
					case 27:
						queueChange((byte)9, true);
						startMatch(16);
						break;
					
					case 29:
						// With unspent points, career first opens the stats editor in mode 29;
						// confirming there starts the match.
						if(dudeStats.budget > 0)
						{
							gameMode = 29;
							changeScreen((byte)33);
						} else
						{
							queueChange((byte)9, true);
							startMatch(32);
						}
						break;
					
					case 33:
						queueChange((byte)33, true);
						break;
					
					case 38:
						queueChange((byte)9, true);
						startMatch(64);
						break;
					
					case 39:
						queueChange((byte)39, true);
						startMatch(80);
						break;
					
					case 40:
						queueChange((byte)40, true);
						break;
					
					case 44:
						gameMode = 30;
						queueChange((byte)44, false);
						break;
					
					case 45:
						queueChange((byte)45, false);
						break;
					
					case 46:
						gameMode = 8;
						queueChange((byte)33, false);
						break;
					
					default:
						break;
				}
				break;
			
			case 9:
				// With the cheat on, '*' and '#' skip ahead in the current mode, setting the
				// boards' frame, totals and state directly.
				if(cheatEnabled && (keyCode == KEY_POUND || keyCode == KEY_STAR))
				{
					if(keyCode == KEY_STAR)
						if(gameMode == 38)
						{
							setScreen((byte)18);
						} else
						if(gameMode == 39)
						{
							queueChange((byte)39, false);
						} else
						{
							boards[0].roundTotal += 100;
							boards[0].finishRound();
							if(gameMode == 29 || gameMode == 30)
							{
								boards[1].roundTotal = 0;
								boards[1].finishRound();
							}
							screen = 8;
							boards[0].throwDelay = 32;
							resultsState = 16;
							boards[0].state = 1;
							resultsSlide = 65536;
							boards[0].frame = 9;
						}
					if(keyCode == KEY_POUND)
						if(gameMode == 38 || gameMode == 39)
						{
							if(gameMode == 38)
								boards[activeBowler].frame++;
						} else
						{
							if(boards[activeBowler].frame < 20)
							{
								boards[0].roundTotal += 100;
								if(gameMode == 29 || gameMode == 30)
									boards[1].roundTotal = 0;
								boards[activeBowler].state = 22;
							}
							break;
						}
					break;
				}
				switch(screen)
				{
					default:
						break;
					
					case 2:
						// While bowling, -7 pauses and every key, -7 included, also goes to the
						// active board.
						if(keyCode == -7)
							queueScreen((byte)3, false);
						boards[activeBowler].keyPressed(keyCode);
						break;
					
					case 3:
						if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
							queueScreen((byte)2, false);
						if(keyCode == -7)
							queueScreen((byte)4, false);
						break;
					
					case 4:
						if(keyCode == -6)
						{
							queueScreen((byte)0, true);
							queueChange((byte)8, true);
						}
						if(keyCode == -7)
							queueScreen((byte)3, false);
						break;
					
					case 6:
						if(keyCode == -6 || keyCode == -5 || keyCode == -7)
						{
							queueScreen((byte)0, true);
							queueChange((byte)8, true);
						}
						break;
					
					case 7:
						if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
						{
							// Confirm first scrolls the text 16 pixels per press until its bottom
							// is shown, and only then moves on. With a 192-pixel clip and 15 rows,
							// limit is -48, so three presses scroll and the fourth continues.
							int limit = clipHeight - lineOffsets[0] * 16;
							if(limit < 0)
							{
								if(scrollY > limit)
								{
									scrollY -= 16;
									return;
								}
								scrollY = limit;
							}
							queueScreen((byte)8, false);
						}
						break;
					
					case 8:
						if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
							if(resultsState != 128 && matchType != 80 && matchType != 64)
								queueScreen((byte)16, false);
							else
								queueChange((byte)8, true);
						break;
					
					case 9:
						if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
							queueScreen((byte)16, false);
						if(keyCode == -7)
							queueScreen((byte)8, false);
						break;
					
					case 16:
						if(keyCode == -7)
							queueScreen((byte)8, false);
						if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
							if(gameMode == 29 && resultsState != 128)
							{
								if(boards[0].roundTotal > boards[1].roundTotal)
								{
									dudeStats.wins++;
									loadPortraits();
									saveSettings();
								}
								if(dudeStats.wins > opponentCount)
								{
									resultsState = 128;
									resultsSlide = 0;
									boards[0].bowler.budget += 2;
									boards[0].bowler.wins = 1;
									boards[1].bowler.wins = 1;
									dudeStats.wins = 1;
									dudeStats.bonus = 0;
									dudeStats.skill = 10000;
									dudeStats.boosted = false;
									saveSettings();
								} else
								{
									queueChange((byte)9, true);
									startMatch(32);
								}
							} else
							{
								if(resultsState == 128)
								{
									int limit = clipHeight - lineOffsets[0] * 16;
									if(limit < 0)
									{
										if(scrollY > limit)
										{
											scrollY -= 16;
											return;
										}
										scrollY = limit;
									}
								}
								queueChange((byte)8, true);
							}
						break;
					
					case 18:
						if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
							queueChange((byte)8, true);
						break;
				}
				break;
			
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				if(keyCode == -7 || keyCode == -5 || keyCode == KEY_NUM5)
					queueChange((byte)8, true);
				break;

			case 33:
				handleStatsKey(keyCode);
				break;

			case 39:
			{
				// Works on a copy of selectedSlot and writes it back after the switch.
				byte slot = selectedSlot;
				switch(keyCode)
				{
					case -7:
						queueChange((byte)8, true);
						break;

					case -6:
						boards[0].startPinSetup();
						queueChange((byte)9, true);
						break;

					case -5:
					case KEY_NUM5:
						boards[activeBowler].active[slot] = !boards[activeBowler].active[slot];
						break;

					case -4:
						slot++;
						if(slot > 9)
							slot = 9;
						break;

					case -3:
						slot--;
						if(slot < 0)
							slot = 0;
						break;

					// Slots form rows 0, 1-2, 3-5 and 6-9. Down moves to the first slot of the row
					// in front (slot 7 goes to 3), up to the first slot of the next row (slot 2
					// goes to 3).
					case -2:
						if(slot > 5)
							slot = 3;
						else
						if(slot > 2)
							slot = 1;
						else
						if(slot > 0)
							slot = 0;
						break;

					case -1:
						if(slot < 1)
							slot = 1;
						else
						if(slot < 3)
							slot = 3;
						else
						if(slot < 6)
							slot = 6;
						break;

					default:
						break;	
				}
				selectedSlot = slot;
				break;
			}
			
			case 40:
				switch(keyCode)
				{
					case -6:
					case -5:
					case KEY_NUM5:
						if(keyCode == KEY_NUM5 || keyCode == -5)
						{
							int limit = clipHeight - lineOffsets[0] * 16;
							if(limit < 0)
							{
								if(scrollY > limit)
								{
									scrollY -= 16;
									return;
								}
								scrollY = limit;
							}
						}
						// While a hint shows, confirm pages through it: pages 0-1 in phase 0, 2-3
						// in phase 1, 4-5 in phase 2, hiding the hint on the last page of each.
						// Otherwise it moves phase 0 to 1 (meters start at 1), phase 1 to 2, 3 to
						// 4, and from 4 back to the lane.
						if(barHintShown)
						{
							if(barPhase == 0 && hintPage == 0)
							{
								hintPage = 1;
							} else
							if(barPhase == 0 && hintPage == 1)
							{
								barHintShown = false;
								hintPage = 2;
							} else
							if(barPhase == 1 && hintPage == 2)
							{
								hintPage = 3;
							} else
							if(barPhase == 1 && hintPage == 3)
							{
								barHintShown = false;
								hintPage = 4;
							} else
							if(barPhase == 2 && hintPage == 4)
							{
								barHintShown = false;
								hintPage = 5;
							}
						} else
						if(barPhase == 0)
						{
							barPhase = 1;
							meterHigh = 1;
							meterLow = 1;
							if(barHintsOn)
								barHintShown = true;
						} else
						if(barPhase == 1)
						{
							barPhase = 2;
							meterHigh = 0;
							meterLow = 0;
							if(barHintsOn)
								barHintShown = true;
						} else
						if(barPhase == 3)
						{
							// Finishing the minigame once switches bar hints off for later visits.
							if(barHintsOn)
							{
								barHintsOn = false;
								barHintShown = false;
								saveSettings();
							}
							barPhase = 4;
						} else
						if(barPhase == 4)
						{
							boards[activeBowler].state = 5;
							queueChange((byte)9, true);
						}
						break;
					
					case -4:
					case KEY_NUM6:
						if(barPhase == 1)
						{
							// The first press stops the random drift in tick. A right press brings
							// meterHigh down to 1 before it raises meterLow, and left does the
							// reverse, with both capped at 5.
							waiting = false;
							if(meterHigh == 1)
								meterLow++;
							meterHigh = 1;
							if(meterLow > 5)
								meterLow = 5;
						}
						break;
					
					case -3:
					case KEY_NUM4:
						if(barPhase == 1)
						{
							waiting = false;
							if(meterLow == 1)
								meterHigh++;
							meterLow = 1;
							if(meterHigh > 5)
								meterHigh = 5;
						}
						break;
				}
				break;

			case 41:
				if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
				{
					if(keyCode == KEY_NUM5 || keyCode == -5)
					{
						int limit = clipHeight - lineOffsets[0] * 16;
						if(limit < 0)
						{
							if(scrollY > limit)
							{
								scrollY -= 16;
								return;
							}
							scrollY = limit;
						}
					}
					// Confirm from the pre-throw screen returns to the lane and lets the active
					// board throw (state 5).
					queueChange((byte)9, false);
					boards[activeBowler].state = 5;
				} else
				if(keyCode == -7)
				{
					// Back opens the bar minigame with its hints when skill is at or below the
					// zone and bar hints are on; otherwise it shows the skill message.
					if(dudeStats.skill > lowerBound || !barHintsOn)
					{
						queueChange((byte)42, true);
					} else
					{
						barHintShown = true;
						queueChange((byte)40, true);
					}
				}
				break;
			
			case 42:
				if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
				{
					if(keyCode == KEY_NUM5 || keyCode == -5)
					{
						int limit = clipHeight - lineOffsets[0] * 16;
						if(limit < 0)
						{
							if(scrollY > limit)
							{
								scrollY -= 16;
								return;
							}
							scrollY = limit;
						}
					}
					// Above the zone the player can throw; otherwise they are sent to the bar.
					if(dudeStats.skill > lowerBound)
					{
						queueChange((byte)9, true);
						boards[activeBowler].state = 5;
					} else
					{
						queueChange((byte)40, false);
					}
				}
				break;
			
			case 43:
				if(keyCode == -7 || keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
				{
					// Startup sound prompt: back means no sound (0), confirm means sound (3). Then
					// screen 3 runs setupGame.
					if(keyCode == -7)
						soundMask = 0;
					else
						soundMask = 3;
					saveSettings();
					queueChange((byte)3, true);
				}
				break;
			
			case 44:
				switch(keyCode)
				{
					case KEY_NUM2:
					case KEY_NUM8:
					case -1:
					case -2:
						// Up or down switches which player's portrait is being chosen.
						secondSelecting = !secondSelecting;
						break;
					
					case -7:
						changeScreen((byte)8);
						break;
					
					case -6:
					case -5:
					case KEY_NUM5:
						queueChange((byte)30, true);
						break;
					
					case -4:
					case KEY_NUM6:
						// Both choices wrap within 0..9 and are kept distinct: moving A onto B
						// pushes B one step the other way, and moving B onto A skips over it.
						if(!secondSelecting)
						{
							selectedA++;
							if(selectedA > 9)
								selectedA = 0;
							if(selectedA == selectedB)
							{
								selectedB--;
								if(selectedB < 0)
									selectedB = 9;
							}
						} else
						{
							selectedB++;
							if(selectedB > 9)
								selectedB = 0;
							if(selectedA == selectedB)
							{
								selectedB++;
								if(selectedB > 9)
									selectedB = 0;
							}
						}
						break;
					
					case -3:
					case KEY_NUM4:
						if(!secondSelecting)
						{
							selectedA--;
							if(selectedA < 0)
								selectedA = 9;
							if(selectedA == selectedB)
							{
								selectedB++;
								if(selectedB > 9)
									selectedB = 0;
							}
						} else
						{
							selectedB--;
							if(selectedB < 0)
								selectedB = 9;
							if(selectedA == selectedB)
							{
								selectedB--;
								if(selectedB < 0)
									selectedB = 9;
							}
						}
						break;
				}
				break;
			
			case 45:
				// Only confirm keys reset the career, but any key leaves this screen and goes back
				// to the menu item's parent.
				if(keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5)
				{
					dudeStats.reset();
					saveSettings();
				}
				optionsMenu.selected = optionsMenu.selected.parent;
				queueChange((byte)8, false);
				break;
		}
		if(keyCode == -3 || keyCode == KEY_NUM4)
			keyLeftHeld = true;
		if(keyCode == -4 || keyCode == KEY_NUM6)
			keyRightHeld = true;
		if(keyCode == -1 || keyCode == KEY_NUM2)
			keyDownHeld = true;
		if(keyCode == -2 || keyCode == KEY_NUM8)
			keyUpHeld = true;
	}
	
	private void releaseKey(int keyCode)
	{
		if(keyCode == -3 || keyCode == KEY_NUM4)
			keyLeftHeld = false;
		if(keyCode == -4 || keyCode == KEY_NUM6)
			keyRightHeld = false;
		if(keyCode == -1 || keyCode == KEY_NUM2)
			keyDownHeld = false;
		if(keyCode == -2 || keyCode == KEY_NUM8)
			keyUpHeld = false;
	}
	
	/**
	 * Leaving the foreground during a throw pauses the game.
	 */
	public final void hideNotify()
	{
		if(screen == 2)
			queueScreen((byte)3, false);
	}
	
	/**
	 * Returns the first index in [from, to) holding a space, '-' or '/', or -1 when there is none.
	 */
	private static int indexOfSeparator(String text, int from, int to)
	{
		for(int at = from; at < to; at++)
		{
			for(byte n = 0; n < separators.length; n++)
			{
				if(separators[n] == text.charAt(at))
					return at;
			}
		}
		
		return -1;
	}
	
	/**
	 * Key events are only queued here; run handles them on the game thread between ticks and
	 * repaints.
	 */
	public final void keyPressed(int keyCode)
	{
		eventQueue.addElement(new GameEvent(48, new Integer(keyCode)));
	}
	
	public final void keyReleased(int keyCode)
	{
		eventQueue.addElement(new GameEvent(64, new Integer(keyCode)));
	}

	/**
	 * Stats editor keys. Confirm writes the copies back to dudeStats and saves, then returns to
	 * the menu (mode 8) or starts a career match. Up and down move between rows 1..4. Left and
	 * right change the selected stat.
	 */
	private void handleStatsKey(int keyCode)
	{
		switch(keyCode)
		{
			case -7:
				changeScreen((byte)8);
				break;

			case -6:
			case -5:
			case KEY_NUM5:
				setStatsParams(editPower, editAccuracy, editSpin, editControl, editPoints);
				saveSettings();
				if(gameMode == 8)
				{
					changeScreen((byte)8);
				} else
				{
					queueChange((byte)9, true);
					startMatch(32);
				}
				break;

			case KEY_NUM8:
			case -2:
				statsRow++;
				if(statsRow > 4)
					statsRow = 4;
				break;

			case KEY_NUM2:
			case -1:
				statsRow--;
				if(statsRow < 1)
					statsRow = 1;
				break;

			default:
				switch(statsRow)
				{
					default:
						break;

					case 1:
						// Power moves freely between 0 and 9 and costs no points.
						if((keyCode == -3 || keyCode == KEY_NUM4) && editPower > 0)
							editPower--;
						if((keyCode == -4 || keyCode == KEY_NUM6) && editPower < 9)
							editPower++;
						break;

					case 2:
						// The other stats trade one point each, within 0..9, never below their
						// value on entry, and never raising the pool above 8. Accuracy 4 with
						// minimum 4 and 8 points can go to 5 (7 points) and back to 4, but no
						// lower.
						if((keyCode == -3 || keyCode == KEY_NUM4) && editPoints < 8 && editAccuracy > minAccuracy)
						{
							editAccuracy--;
							editPoints++;
						}
						if((keyCode == -4 || keyCode == KEY_NUM6) && editPoints > 0 && editAccuracy < 9)
						{
							editAccuracy++;
							editPoints--;
						}
						break;

					case 3:
						if((keyCode == -3 || keyCode == KEY_NUM4) && editPoints < 8 && editSpin > minSpin)
						{
							editSpin--;
							editPoints++;
						}
						if((keyCode == -4 || keyCode == KEY_NUM6) && editPoints > 0 && editSpin < 9)
						{
							editSpin++;
							editPoints--;
						}
						break;

					case 4:
						if((keyCode == -3 || keyCode == KEY_NUM4) && editPoints < 8 && editControl > minControl)
						{
							editControl--;
							editPoints++;
						}
						if((keyCode == -4 || keyCode == KEY_NUM6) && editPoints > 0 && editControl < 9)
						{
							editControl++;
							editPoints--;
						}
						break;
				}
				break;
		}
	}
	
	/**
	 * Clears the large portraits and loads those the coming match needs. In mode 30 that is the
	 * two chosen players; otherwise it is the player and the opponent indexed by the player's win
	 * count, which startMatch also uses as the opponent's sprite.
	 */
	private void loadPortraits()
	{
		try
		{
			for(int n = 0; n < 10; n++)
				portraits[n] = null;
	
			if(singlePlayer || hintsOn)
			{
				portraitIcons[0] = Image.createImage("/p/1s");
				portraits[0] = Image.createImage("/p/1");
			}
			
			if(gameMode == 30)
			{
				portraitIcons[selectedA] = Image.createImage("/p/" + (selectedA + 1) + "s");
				portraitIcons[selectedB] = Image.createImage("/p/" + (selectedB + 1) + "s");
				portraits[selectedA] = Image.createImage("/p/" + (selectedA + 1));
				portraits[selectedB] = Image.createImage("/p/" + (selectedB + 1));
			} else
			{
				int opponent = boards[0].bowler.wins;
				portraitIcons[0] = Image.createImage("/p/1s");
				portraitIcons[opponent] = Image.createImage("/p/" + (opponent + 1) + "s");
				portraits[0] = Image.createImage("/p/1");
				portraits[opponent] = Image.createImage("/p/" + (opponent + 1));
			}
		}
		catch(Exception e) { }
	}
	/**
	 * Reads the profile in the order saveGameState writes it: name length and name, eleven ints,
	 * then skill, bonus and the boosted flag.
	 */
	private void loadGameState(SaveData saveData)
	{
		int len = saveData.readInt();
		String name = saveData.readString(len);
		int power = saveData.readInt();
		int accuracy = saveData.readInt();
		int spin = saveData.readInt();
		int control = saveData.readInt();
		int rank = saveData.readInt();
		int energy = saveData.readInt();
		int agility = saveData.readInt();
		int mood = saveData.readInt();
		int level = saveData.readInt();
		int budget = saveData.readInt();
		int sprite = saveData.readInt();
		int wins = saveData.readInt();
		int skill = saveData.readInt();
		int bonus = saveData.readInt();
		boolean boosted = saveData.readBoolean();
		makeStats(name, power, accuracy, spin, control, rank, energy, agility, mood, level, budget, skill, sprite, wins, bonus, boosted);
	}
	/**
	 * Restores settings only when the record starts with marker byte 75; otherwise the defaults
	 * stay.
	 */
	private void loadSettings()
	{
		if(saveStream.openForRead() > 0)
		{
			if(75 != saveStream.readByte())
				return;
			
			language = saveStream.readByte();
			langPending = language;
			hintsOn = saveStream.readBoolean();
			barHintsOn = saveStream.readBoolean();
			longLane = saveStream.readBoolean();
			loadGameState(saveStream);
		}		
		saveStream.commit();
	}
	
	/**
	 * Reads the header (string count, highest id), grows the table to hold ids 200 up to that
	 * highest id, and stores only ids from 200 up after replacing the action-key token. Lower ids
	 * are read and thrown away.
	 */
	private void loadStrings(DataInputStream dataStream)
	{
		try
		{
			int count = dataStream.readInt();
			int lastId = dataStream.readInt();
			if(lastId - 200 + 1 > strings.length)
			{
				String[] old = strings;
				strings = new String[lastId - 200 + 1];
				System.arraycopy(old, 0, strings, 0, old.length);
			}
			for(int n = 0; n < count; n++)
			{
				int id = dataStream.readInt();
				String text = dataStream.readUTF();
				String keyed = replaceToken(text, "$CUSTOMKEY_ACTION$", "'5'");
				if(id >= 200)
					strings[id - 200] = keyed;
				System.gc();
			}
			dataStream.close();
		}
		catch(Exception e) { }
	}
	
	/**
	 * Writes the edited stats and remaining points into dudeStats; always returns true.
	 */
	private boolean setStatsParams(int power, int accuracy, int spin, int control, int budget)
	{
		dudeStats.power = power;
		dudeStats.accuracy = accuracy;
		dudeStats.spin = spin;
		dudeStats.control = control;
		dudeStats.budget = budget;
		return true;
	}
	
	/**
	 * Sets up the boards for a match type. 16: one human with the fixed profile. 32: career, the
	 * player against a computer opponent chosen by win count, with skill reset to 10000. 48: two
	 * humans with the chosen portraits. 64: pyramid challenge. 80: pin setup challenge. gameMode
	 * records the result for the rest of the canvas.
	 */
	private void startMatch(int type)
	{
		matchType = type;
		switch(matchType)
		{
			default:
				break;
			
			case 16:
				gameMode = 27;
				singlePlayer = true;
				careerMatch = false;
				challenge = false;
				activeBowler = 0;
				selectedA = 0;
				boards[0].computer = false;
				boards[0].setBowler(dudeStart);
				boards[0].bowler.sprite = 0;
				boards[0].reset();
				break;
			
			case 32:
				gameMode = 29;
				singlePlayer = false;
				careerMatch = true;
				challenge = false;
				activeBowler = 0;
				selectedA = 0;
				boards[0].computer = false;
				boards[0].setBowler(dudeStats);
				boards[0].bowler.sprite = 0;
				selectedB = boards[0].bowler.wins;
				boards[0].bowler.skill = 10000;
				boards[0].reset();
				boards[1].computer = true;
				boards[1].setBowler(npcStats);
				boards[1].bowler.sprite = selectedB;
				boards[1].reset();
				break;
			
			case 48:
				gameMode = 30;
				singlePlayer = false;
				careerMatch = false;
				challenge = false;
				activeBowler = 0;
				boards[0].computer = false;
				boards[0].setBowler(dudeStart);
				boards[0].bowler.sprite = selectedA;
				boards[0].reset();
				boards[1].computer = false;
				boards[1].setBowler(secondPlayerStats);
				boards[1].bowler.sprite = selectedB;
				boards[1].reset();
				break;
			
			case 64:
				gameMode = 38;
				singlePlayer = true;
				careerMatch = false;
				challenge = true;
				activeBowler = 0;
				selectedA = 0;
				boards[0].computer = false;
				boards[0].setBowler(challengeStats);
				boards[0].bowler.sprite = 0;
				boards[0].reset();
				for(int pin = 0; pin < 21; pin++)
					pyramidMarks[pin] = false;
				// Target pin counts for the 21 pyramid cells, each matched once by markPyramid.
				pyramidNumbers[0] = 10;
				pyramidNumbers[1] = 9;
				pyramidNumbers[2] = 9;
				pyramidNumbers[3] = 8;
				pyramidNumbers[4] = 7;
				pyramidNumbers[5] = 8;
				pyramidNumbers[6] = 7;
				pyramidNumbers[7] = 6;
				pyramidNumbers[8] = 6;
				pyramidNumbers[9] = 7;
				pyramidNumbers[10] = 5;
				pyramidNumbers[11] = 4;
				pyramidNumbers[12] = 6;
				pyramidNumbers[13] = 4;
				pyramidNumbers[14] = 5;
				pyramidNumbers[15] = 3;
				pyramidNumbers[16] = 2;
				pyramidNumbers[17] = 1;
				pyramidNumbers[18] = 1;
				pyramidNumbers[19] = 2;
				pyramidNumbers[20] = 3;
				break;
			
			case 80:
				gameMode = 39;
				singlePlayer = true;
				careerMatch = false;
				challenge = true;
				activeBowler = 0;
				selectedA = 0;
				boards[0].computer = false;
				boards[0].setBowler(challengeStats);
				boards[0].bowler.sprite = 0;
				// Pin setup starts with all ten pins and slot 0 selected before the boards reset.
				boards[0].pinSetup = true;
				boards[0].pinCount = 10;
				selectedSlot = 0;
				boards[0].reset();
				boards[0].reset(false, false);
				break;
		}
	}
	
	/**
	 * Synchronized like tick, so a system-requested paint cannot run halfway through a state
	 * update.
	 */
	public final synchronized void paint(Graphics g)
	{
		if(needsRepaint)
		{
			// The loading text follows the language just picked, so it matches the strings that
			// will load next.
			String loading = langPending == 1 ? "l\u00e4dt..."
					: langPending == 2 ? "chargement..."
					: langPending == 3 ? "cargando..."
					: langPending == 4 ? "a carregar..."
					: langPending == 5 ? "caricamento in corso..."
					: langPending == 6 ? "bezig met laden..."
					: langPending == 7 ? "na\u010d\u00edt\u00e1n\u00ed..."
					: langPending == 8 ? "\u0142adowanie..." : langPending == 9 ? "3a\u0433p\u0443\u0437\u043aa..." : "loading...";
			switch(currentScreen)
			{
				case 2:
					g.setClip(0, 0, 240, 320);
					g.setColor(1);
					g.fillRect(0, 0, 240, 320);
					if(splashImage != null)
						g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					break;

				case 3:
					g.setClip(0, 0, 240, 320);
					g.setColor(1);
					g.fillRect(0, 0, 240, 320);
					// fall through
				default:
					drawFooter(g, loading);
					break;
			}
			pendingRepaint = false;
			return;
		}
		// Every view clears the screen except active bowling, where the board draws the whole
		// area.
		if(screen != 2)
		{
			g.setClip(0, 0, 240, 320);
			g.setColor(1);
			g.fillRect(0, 0, 240, 320);
		}
	
		switch(currentScreen)
		{
			default:
				return;
			
			case 2:
				if(splashImage != null)
					g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				drawBottomLabels(g, " ", " ");
				break;

			case 3:
				drawText(g, getString(223), 3, 304, Graphics.LEFT | Graphics.TOP);
				drawBottomLabels(g, " ", " ");
				break;
			
			case 4:
				if(splashLogo != null)
					g.drawImage(splashLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				drawBottomLabels(g, " ", " ");
				break;

			case 5:
				if(overlayImage != null)
					g.drawImage(overlayImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				drawBottomLabels(g, " ", " ");
				break;

			case 6:
				if(introImage != null)
					g.drawImage(introImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				drawBottomLabels(g, " ", " ");
				break;
			
			case 7:
				languageMenu.drawMenu(g, true);
				drawBottomLabels(g, getString(229), " ");
				break;
			
			case 8:
				drawMenuBackground(g);
				g.setClip(0, 0, 240, 320);
				if(cheatEnabled)
					drawText(g, "C", 240, 0, Graphics.RIGHT | Graphics.TOP);
				optionsMenu.drawMenu(g, false);
				if(optionsMenu.selected.parent.parent != null)
					drawBottomLabels(g, getString(229), getString(213));
				else
					drawBottomLabels(g, getString(229), getString(206));
				break;
			
			case 9:
			{
				int firstPortrait = boards[0].bowler.sprite;
				int secondPortrait = 0;
				if(!singlePlayer)
					secondPortrait = boards[1].bowler.sprite;
				switch(screen)
				{
					case 0:
					default:
						return;

					case 1:
						drawPlayArea(g);
						// Sub-state 1 draws one frame and then switches to bowling.
						queueScreen((byte)2, false);
						return;

					case 2:
						drawPlayArea(g);
						return;

					case 3:
						drawPlayArea(g);
						g.setClip(0, 0, 240, 320);
						drawTextBar(g, getString(212), getString(220), getString(270));
						return;

					case 4:
						drawPlayArea(g);
						g.setClip(0, 0, 240, 320);
						drawTextBar(g, getString(218), getString(210), getString(211));
						return;

					case 6:
						drawPlayArea(g);
						drawText(g, getString(224), 120, 160, Graphics.HCENTER | Graphics.TOP);
						drawBottomLabels(g, getString(220), " ");
						return;

					case 7:
					{
						boards[1].paint(g);
						int opponent = boards[0].bowler.wins;
						if(portraits[opponent] != null)
						{
							g.setClip(0, 0, 240, 320);
							g.drawImage(portraits[opponent], 120, 319 - hudBar.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
						}
						// In career mode the message depends on the opponent (ten ids per
						// opponent) and on whether the player lost or not.
						if(boards[0].roundTotal < boards[1].roundTotal)
						{
							drawTextBar(g, getString(106 + ((boards[0].bowler.wins - 1) * 10)), getString(220), "");
							return;
						}
						drawTextBar(g, getString(107 + ((boards[0].bowler.wins - 1) * 10)), getString(220), "");
						return;
					}

					case 8:
						boards[0].paint(g);
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						if(singlePlayer)
						{
							// frame is set to 20 and then 9 before each paintScoreBoard call to
							// choose what it draws. The translations add up to zero (-24-55+79 and
							// -24-55-55-55+189), so later drawing is not offset.
							g.translate(0, -24);
							boards[0].frame = 20;
							boards[0].paintScoreBoard(g, 0, false);
							g.translate(0, -55);
							boards[0].frame = 9;
							boards[0].paintScoreBoard(g, 0, true);
							g.translate(0, 79);
						} else
						{
							g.translate(0, -24);
							boards[1].frame = 20;
							boards[1].paintScoreBoard(g, 0, false);
							g.translate(0, -55);
							boards[1].frame = 9;
							boards[1].paintScoreBoard(g, 0, true);
							g.translate(0, -55);
							boards[0].frame = 20;
							boards[0].paintScoreBoard(g, 0, false);
							g.translate(0, -55);
							boards[0].frame = 9;
							boards[0].paintScoreBoard(g, 0, true);
							g.translate(0, 189);
						}
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
						return;

					case 9:
						boards[0].paint(g);
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.translate(0, -24);
						boards[1].frame = 20;
						boards[1].paintScoreBoard(g, 0, false);
						g.translate(0, -55);
						boards[1].frame = 9;
						boards[1].paintScoreBoard(g, 0, true);
						g.translate(0, 79);
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
						drawText(g, getString(213), 226, 304, Graphics.RIGHT | Graphics.TOP);
						return;

					case 16:
						boards[0].paint(g);
						// On career completion, three images scroll up from below the screen as
						// resultsSlide grows, except for two language codes, under the closing
						// text.
						if(resultsState == 128)
						{
							if(!getString(258).equals("cz") && !getString(258).equals("es"))
							{
								g.drawImage(splitImage, 120, 320 - (resultsSlide >> 16), Graphics.HCENTER | Graphics.TOP);
								g.drawImage(spareImage, 120, (320 + (spareImage.getHeight() * 2)) - (resultsSlide >> 16), Graphics.HCENTER | Graphics.TOP);
								g.drawImage(strikeImage, 120, ((320 + (spareImage.getHeight() * 2)) + (strikeImage.getHeight() * 2)) - (resultsSlide >> 16), Graphics.HCENTER | Graphics.TOP);
							}
							drawTextBar(g, getString(15), getString(220), "");
							return;
						}
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.setColor(5335418);
						if(singlePlayer)
						{
							g.drawImage(hudBar, 0, 296 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							g.drawImage(hudBar, 0, 241 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							if(portraitIcons[boards[0].bowler.sprite] != null)
								g.drawImage(portraitIcons[boards[0].bowler.sprite], 14, 260 - hudBar.getHeight(), 0);
							g.setColor(15133420);
							g.drawRect(14, 260 - hudBar.getHeight(), 40, 40);
							g.setClip(63, 260 - hudBar.getHeight(), 163, 110);
							drawWrappedText(g, scoreTextA, scrollY, Graphics.LEFT | Graphics.TOP, false, true);
						} else
						{
							g.drawImage(hudBar, 0, 296 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							g.drawImage(hudBar, 0, 241 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							g.drawImage(hudBar, 0, 186 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							g.drawImage(hudBar, 0, 131 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							if(portraitIcons[firstPortrait] != null)
								g.drawImage(portraitIcons[firstPortrait], 14, 150 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							if(portraitIcons[secondPortrait] != null)
								g.drawImage(portraitIcons[secondPortrait], 14, 260 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
							g.setColor(15133420);
							g.drawRect(14, 150 - hudBar.getHeight(), 40, 40);
							g.drawRect(14, 260 - hudBar.getHeight(), 40, 40);
							g.setClip(63, 150 - hudBar.getHeight(), 163, 110);
							drawWrappedText(g, scoreTextA, scrollY, Graphics.LEFT | Graphics.TOP, false, true);
							g.setClip(63, 260 - hudBar.getHeight(), 163, 110);
							drawWrappedText(g, scoreTextB, scrollY, Graphics.LEFT | Graphics.TOP, false, true);
						}
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
						drawText(g, getString(213), 226, 304, Graphics.RIGHT | Graphics.TOP);
						return;
					
					case 17:
						boards[0].paint(g);
						if(resultsState == 128)
						{
							if(!getString(258).equals("cz") && !getString(258).equals("es"))
							{
								g.drawImage(splitImage, 120, 320 - (resultsSlide >> 16), Graphics.HCENTER | Graphics.TOP);
								g.drawImage(spareImage, 120, (320 + (spareImage.getHeight() * 2)) - (resultsSlide >> 16), Graphics.HCENTER | Graphics.TOP);
								g.drawImage(strikeImage, 120, ((320 + (spareImage.getHeight() * 2)) + (strikeImage.getHeight() * 2)) - (resultsSlide >> 16), Graphics.HCENTER | Graphics.TOP);
							}
							drawTextBar(g, getString(15), getString(220), "");
							return;
						}
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.setColor(5335418);
						g.drawImage(hudBar, 0, 296 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.drawImage(hudBar, 0, 241 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						if(portraitIcons[secondPortrait] != null)
							g.drawImage(portraitIcons[secondPortrait], 14, 260 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.setColor(15133420);
						g.drawRect(14, 260 - hudBar.getHeight(), 40, 40);
						g.setClip(63, 260 - hudBar.getHeight(), 163, 110);
						drawWrappedText(g, scoreTextB, scrollY, Graphics.LEFT | Graphics.TOP, false, true);
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
						drawText(g, getString(213), 226, 304, Graphics.RIGHT | Graphics.TOP);
						return;
					
					case 18:
						boards[0].paint(g);
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 0);
						g.drawImage(hudBar, 0, 301 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
						g.setClip(17, 248, 223, 48);
						drawWrappedText(g, scoreTextA, scrollY, Graphics.LEFT | Graphics.TOP, false, true);
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
						return;
				}
			}
			
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				g.setClip(0, 0, 240, 320);
				g.drawImage(menuTop, 120, 5, Graphics.HCENTER | Graphics.TOP);
				g.setClip(5, 97, 230, 192);
				if(currentScreen == 14)
					drawWrappedText(g, getString(0), scrollY, Graphics.LEFT | Graphics.TOP, false, true);
				if(currentScreen == 15)
					drawWrappedText(g, getString(1), scrollY, Graphics.LEFT | Graphics.TOP, false, true);
				if(currentScreen == 16)
					drawWrappedText(g, getString(2), scrollY, Graphics.LEFT | Graphics.TOP, false, true);
				if(currentScreen == 17)
					drawWrappedText(g, getString(3), scrollY, Graphics.LEFT | Graphics.TOP, false, true);
				if(currentScreen == 18)
					drawWrappedText(g, getString(22), scrollY, Graphics.LEFT | Graphics.TOP, false, true);
				drawBottomLabels(g, " ", getString(213));
				break;
			
			case 19:
				g.setClip(0, 0, 240, 320);
				g.drawImage(menuTop, 120, 5, Graphics.HCENTER | Graphics.TOP);
				g.setClip(5, 97, 230, 192);
				drawWrappedText(g, getString(4), scrollY, Graphics.HCENTER | Graphics.TOP, false, true);
				drawBottomLabels(g, " ", getString(213));
				break;
			
			case 33:
				drawStatsPage(g);
				drawBottomLabels(g, getString(219), getString(213));
				break;
			
			case 39:
				g.setClip(0, 0, 240, 320);
				for(int n = 0; n < (320 / laneLight2.getHeight()) + 1; n++)
					g.drawImage(laneLight2, 0, n * laneLight2.getHeight(), Graphics.LEFT | Graphics.TOP);
	
				for(int pin = 0; pin < 10; pin++)
					if(boards[activeBowler].active[pin])
					{
						if(selectedSlot == pin)
							g.drawImage(pinStandingSelected, boards[activeBowler].pinPos[pin * 2] >> 16, boards[activeBowler].pinPos[(pin * 2) + 1] >> 16, Graphics.HCENTER | Graphics.VCENTER);
						else
							g.drawImage(pinStanding, boards[activeBowler].pinPos[pin * 2] >> 16, boards[activeBowler].pinPos[(pin * 2) + 1] >> 16, Graphics.HCENTER | Graphics.VCENTER);
					} else
					if(selectedSlot == pin)
						g.drawImage(pinSpotSelected, boards[activeBowler].pinPos[pin * 2] >> 16, boards[activeBowler].pinPos[(pin * 2) + 1] >> 16, Graphics.HCENTER | Graphics.VCENTER);
					else
						g.drawImage(pinSpot, boards[activeBowler].pinPos[pin * 2] >> 16, boards[activeBowler].pinPos[(pin * 2) + 1] >> 16, Graphics.HCENTER | Graphics.VCENTER);
				drawBottomLabels(g, getString(219), getString(213));
				break;
			
			case 40:
				drawBar(g);
				if(barHintsOn && barHintShown)
				{
					drawHint(g);
					return;
				}
				if(barPhase == 3)
				{
					drawTextBar(g, getString(messageId), getString(220), "");
					return;
				}
				drawSideLabels(g, getString(220), "");
				return;
			
			case 41:
			{
				drawPlayArea(g);
				int[] totals = {0, 0};
				String mark = "";
				String marks[][] = {
					{
						"", ""
					}, {
						"", ""
					}
				};
				g.setClip(0, 0, 240, 320);
				g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 0);
				g.drawImage(hudBar, 0, 306 - hudBar.getHeight(), Graphics.LEFT | Graphics.TOP);
				drawText(g, getString(220), 14, 304, Graphics.LEFT | Graphics.TOP);
				drawText(g, getString(216), 226, 304, Graphics.RIGHT | Graphics.TOP);
				// Adds up each player's roll slots so far and keeps the marks of the latest frame.
				// 'X' means a strike on a first ball, '/' a second ball that completes 10 pins,
				// '-' a zero, and in slots 18 and up any 10 counts as a strike. After a strike the
				// second mark is blank.
				for(int player = 0; player < 2; player++)
				{
					for(int roll = 0; roll < boards[player].frame; roll++)
					{
						totals[player] += boards[player].scores[roll];
						if(boards[player].scores[roll] == 10 && roll % 2 == 0)
							mark = "X";
						else
						if(roll % 2 == 1 && boards[player].scores[roll] + boards[player].scores[roll - 1] >= 10 && boards[player].scores[roll - 1] < 10)
							mark = "/";
						else
						if(!(roll == 0 && boards[player].scores[roll] == 0) && (roll <= 0 || boards[player].scores[roll] != 0 || boards[player].scores[roll - 1] == 10 && (roll - 1) % 2 == 0))
						{
							if(roll > 0)
							{
								if(boards[player].scores[roll - 1] != 10 || (roll - 1) % 2 != 0)
									mark = "" + boards[player].scores[roll];
							} else
							{
								mark = "" + boards[player].scores[roll];
							}
						} else
						{
							mark = "-";
						}
						if(roll >= 18 && boards[player].scores[roll] == 10)
							mark = "X";
						if(roll % 2 == 0)
							marks[player][0] = mark;
						else
						if(mark == "X")
							marks[player][1] = "";
						else
							marks[player][1] = mark;
					}
				}
	
				g.setClip(0, 0, 240, 320);
				drawText(g, getString(265), 120, 296, Graphics.HCENTER | Graphics.BOTTOM);
				frameNumbers.drawFrame(g, boards[0].frame / 2, 73, 256);
				frameNumbers.drawFrame(g, boards[1].frame / 2, 165, 256);
				g.setClip(0, 0, 240, 320);
				g.setColor(15133420);
				g.drawImage(portraitIcons[0], 14, 256, Graphics.LEFT | Graphics.TOP);
				g.drawRect(14, 256, 40, 40);
				g.drawRect(59, 266, 30, 30);
				g.drawLine(74, 266, 74, 281);
				g.drawLine(74, 281, 89, 281);
				smallFont.draw(g, marks[0][0], 66, 274, Graphics.HCENTER | Graphics.VCENTER, 1, (byte)0);
				smallFont.draw(g, marks[0][1], 81, 274, Graphics.HCENTER | Graphics.VCENTER, 1, (byte)0);
				smallFont.draw(g, "" + totals[0], 74, 289, Graphics.HCENTER | Graphics.VCENTER, 1, (byte)0);
				g.setClip(0, 0, 240, 320);
				g.setColor(15133420);
				g.drawImage(portraitIcons[boards[0].bowler.wins], 185, 256, Graphics.LEFT | Graphics.TOP);
				g.drawRect(185, 256, 40, 40);
				g.drawRect(150, 266, 30, 30);
				g.drawLine(165, 266, 165, 281);
				g.drawLine(165, 281, 180, 281);
				smallFont.draw(g, marks[1][0], 158, 274, Graphics.HCENTER | Graphics.VCENTER, 1, (byte)0);
				smallFont.draw(g, marks[1][1], 173, 274, Graphics.HCENTER | Graphics.VCENTER, 1, (byte)0);
				smallFont.draw(g, "" + totals[1], 165, 289, Graphics.HCENTER | Graphics.VCENTER, 1, (byte)0);
				g.setClip(0, 0, 240, 320);
				return;
			}
			
			case 42:
				drawBar(g);
				drawTextBar(g, getString(messageId), getString(220), "");
				return;
			
			case 43:
				g.setClip(5, 142, 230, 54);
				drawWrappedText(g, getString(203), scrollY, Graphics.HCENTER | Graphics.TOP, false, true);
				drawBottomLabels(g, getString(210), getString(211));
				break;
			
			case 44:
			{
				Image first = portraitIcons[selectedA];
				Image second = portraitIcons[selectedB];
				g.setClip(0, 0, 240, 320);
				drawText(g, getString(271) + " 1", 120, 35, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(first, 120, 68, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(268435454);
				g.drawRect((120 - (first.getWidth() >> 1)) - 1, (68 - (first.getHeight() >> 1)) - 1, first.getWidth() + 1, first.getHeight() + 1);
				if(!secondSelecting)
				{
					g.setColor(16711169);
					g.drawRect((120 - (first.getWidth() >> 1)) - 2, (68 - (first.getHeight() >> 1)) - 2, first.getWidth() + 3, first.getHeight() + 3);
				}
				// The clip shows only half of the arrow image on each side of the portrait.
				g.setClip(100 - (arrowImage.getWidth() >> 1), 68 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 100, 68, Graphics.HCENTER | Graphics.VCENTER);
				g.setClip(140, 68 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 140, 68, Graphics.HCENTER | Graphics.VCENTER);
				g.setClip(0, 0, 240, 320);
				drawText(g, getString(271) + " 2", 120, 123, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(second, 120, 156, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(268435454);
				g.drawRect((120 - (second.getWidth() >> 1)) - 1, (156 - (second.getHeight() >> 1)) - 1, second.getWidth() + 1, second.getHeight() + 1);
				if(secondSelecting)
				{
					g.setColor(16711169);
					g.drawRect((120 - (second.getWidth() >> 1)) - 2, (156 - (second.getHeight() >> 1)) - 2, second.getWidth() + 3, second.getHeight() + 3);
				}
				g.setClip(100 - (arrowImage.getWidth() >> 1), 156 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 100, 156, Graphics.HCENTER | Graphics.VCENTER);
				g.setClip(140, 156 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 140, 156, Graphics.HCENTER | Graphics.VCENTER);
				g.setClip(0, 0, 240, 320);
				drawBottomLabels(g, getString(220), getString(213));
				break;
			}
			
			case 45:
				drawMenuBackground(g);
				g.setClip(5, 97, 230, 205);
				drawWrappedText(g, getString(262), scrollY, Graphics.HCENTER | Graphics.TOP, false, true);
				drawBottomLabels(g, getString(210), getString(211));
				break;
		}
	}
	
	/**
	 * Hints show over the lane only when hints are on, the game isn't paused or at the quit
	 * prompt, and the board state is 8 or above.
	 */
	private void drawPlayArea(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		boards[activeBowler].paint(g);
		if(boards[activeBowler].state >= 8 && screen != 3 && screen != 4 && hintsOn)
			drawHint(g);
	}
	
	/**
	 * Breaks text into lines that fit the clip width, minus the scroll bar. Paragraphs are
	 * separated by '^' and may start with a hexadecimal flag word ended by '|'. Each paragraph
	 * that doesn't fit is split at spaces, '-', '/' or '_'. Every line is stored as a start, end,
	 * flags triple in textLines, and every line that starts a new row is added to lineOffsets.
	 */
	private void layoutText(Graphics g, String text, boolean scrollBar)
	{
		if(lastText != text)
		{
			textLines[0] = 1;
			lineOffsets[0] = 2;
			lineOffsets[1] = 0;
			textWidth = g.getClipWidth() - (scrollBar ? 13 : 0);
			lineFlags = 0;
			int prevFlags = 0;
			textScrollIndex = 0;
			lineCount = 0;
			int wordStart = 0;
			int start = 0;
			int width = 0;
			int prevWidth = 0;
			int indent = 0;
			int lineNumber = 0;
			// '^' separates paragraphs, "hex|" prefixes carry paragraph flags
			int end = text.indexOf('^', 0);
			if(end < 0)
				end = text.length();
			// A paragraph flagged to share the previous row is moved to its own row when both
			// widths together exceed textWidth, keeping the previous row's colour bits.
			while(start <= end)
			{
				indent = 0;
				int bar;
				if((bar = text.indexOf('|', start + 1)) >= 0 && bar <= end)
				{
					lineFlags = Integer.parseInt(text.substring(start, bar), 16);
					if(start <= 1)
						lineFlags |= 0x10000000;
					start = bar + 1;
				} else
				{
					lineFlags = 0;
					if(start <= 1)
						lineFlags |= 0x10000000;
				}
				width = bigFont.measure(removeChar(text.substring(start, end), '_'), 0);
				if((lineFlags & 0x10000000) == 0x10000000 && prevWidth > 0 && width + prevWidth > textWidth)
				{
					if((prevFlags & 0xf) > 0)
						lineFlags |= prevFlags & 0xf;
					lineFlags &= 0xefffffff;
				}
				if(width > textWidth)
				{
					textScrollIndex = start;
					wordStart = textScrollIndex;
					lineFlags &= 0xffdfffff;
					boolean dashed = false;
					if(text.charAt(start) == '-')
						dashed = true;
					// Grows the candidate line one word at a time. When the text since the line
					// start overflows, it stores the line up to the previous word, dropping a
					// trailing space, and starts the next line at that word.
					for(; wordStart <= end; wordStart = lineCount + 1)
					{
						lineCount = indexOfSeparator(text, wordStart, end);
						int underscore;
						if((underscore = text.indexOf('_', wordStart)) >= 0 && (underscore < lineCount || lineCount < 0))
							lineCount = underscore;
						if(lineCount < 0 || lineCount > end)
							lineCount = end;
						lineText = removeChar(text.substring(textScrollIndex, lineCount), '_');
						if((width = bigFont.measure(lineText, 0) + indent) > textWidth)
						{
							growLineArray();
							if((lineFlags & 0x10000000) == 0)
							{
								growOffsetArray();
								lineOffsets[lineOffsets[0]++] = lineNumber;
							}
							lineNumber++;
							textLines[textLines[0]++] = textScrollIndex;
							textLines[textLines[0]++] = wordStart - (text.charAt(wordStart - 1) != ' ' ? 0 : 1);
							textLines[textLines[0]++] = lineFlags;
							lineFlags &= 0xefffffff;
							textScrollIndex = wordStart;
							if(dashed)
							{
								lineFlags |= 0x400000;
								indent = 9;
							} else
							{
								lineFlags &= 0xffbfffff;
								indent = 0;
							}
						}
						// The hyphen bit is set only when the current break point is an
						// underscore.
						lineFlags = underscore != lineCount ? lineFlags & 0xffdfffff : lineFlags | 0x200000;
					}

					growLineArray();
					if((lineFlags & 0x10000000) == 0)
					{
						growOffsetArray();
						lineOffsets[lineOffsets[0]++] = lineNumber;
					}
					lineNumber++;
					textLines[textLines[0]++] = textScrollIndex;
					textLines[textLines[0]++] = end;
					textLines[textLines[0]++] = lineFlags;
				} else
				if(start != end)
				{
					growLineArray();
					if((lineFlags & 0x10000000) == 0)
					{
						growOffsetArray();
						lineOffsets[lineOffsets[0]++] = lineNumber;
					}
					lineNumber++;
					textLines[textLines[0]++] = start;
					textLines[textLines[0]++] = end;
					textLines[textLines[0]++] = lineFlags;
				}
				prevWidth = width;
				start = end + 1;
				if((end = text.indexOf('^', start)) < 0)
					end = text.length();
				prevFlags = lineFlags;
			}
			// Turns the append positions into counts: three slots per line after element 0, and
			// one less than the next free row slot.
			textLines[0] = (textLines[0] - 1) / 3;
			lineOffsets[0]--;
			lastText = text;
			System.gc();
		}
	}
	
	/**
	 * Rewrites the labels of the settings items so they match the current sound, hint and
	 * lane-length settings and the current language.
	 */
	private void syncMenuLabels()
	{
		Enumeration items = settingsMenu.children.elements();
		do
		{
			if(!items.hasMoreElements())
				break;
			MenuItem item;
			if((item = (MenuItem)items.nextElement()).id == 21 && soundManager.mask == 0)
				item.label = getString(207);
			if(item.id == 21 && soundManager.mask == 1)
				item.label = getString(208);
			if(item.id == 21 && soundManager.mask == 3)
				item.label = getString(209);
			if(item.id == 22 && !hintsOn)
				item.label = getString(254);
			if(item.id == 22 && hintsOn)
				item.label = getString(255);
			if(item.id == 23 && !longLane)
				item.label = getString(259);
			if(item.id == 23 && longLane)
				item.label = getString(260);
			if(item.id == 45)
				item.label = getString(232);
		} while(true);
	}
	
	/**
	 * Replaces only the first occurrence of token; later copies are left unchanged.
	 */
	private static String replaceToken(String text, String token, String value)
	{
		int at;
		if((at = text.indexOf(token)) >= 0)
			text = text.substring(0, at) + value + text.substring(at + token.length());
		return text;
	}
	
	/**
	 * Game loop: handles all queued events, then queues one tick and one repaint for the next pass
	 * and sleeps so a pass takes about 50 ms. Event 80 stops sound and returns at once. When the
	 * MIDlet stops running, the loop ends and the MIDlet is destroyed.
	 */
	public final void run()
	{
		while(midlet.running) 
		{
			frameDelta = frameTime;
			frameTime = System.currentTimeMillis();
			while(!eventQueue.isEmpty())
			{
				GameEvent event = (GameEvent)eventQueue.firstElement();
				eventQueue.removeElementAt(0);
				switch(event.code)
				{
					case 32:
						tick(3276);
						break;
					
					case 16:
						repaint();
						serviceRepaints();
						break;
					
					case 48:
						handleKey(((Integer)event.data).intValue());
						break;
					
					case 64:
						releaseKey(((Integer)event.data).intValue());
						break;
					
					case 80:
						soundManager.stopAll();
						midlet.quit();
						return;
				}
			}
	
			eventQueue.addElement(new GameEvent(32, null));
			eventQueue.addElement(new GameEvent(16, null));
			try
			{
				frameDelta = System.currentTimeMillis() - frameTime;
				if(frameDelta >= 0L && frameDelta < 50L)
					Thread.sleep(50L - frameDelta);
			}
			catch(Exception e) { }
		}
		
		midlet.notifyDestroyed();
		midlet.destroyApp(true);
			
	}
	/**
	 * Same field order that loadGameState reads, except that skill is always saved as 10000.
	 */
	private void saveGameState(SaveData saveData)
	{
		int len = dudeStats.name.length();
		saveData.writeInt(len);
		saveData.writeString(dudeStats.name, len);
		saveData.writeInt(dudeStats.power);
		saveData.writeInt(dudeStats.accuracy);
		saveData.writeInt(dudeStats.spin);
		saveData.writeInt(dudeStats.control);
		saveData.writeInt(dudeStats.rank);
		saveData.writeInt(dudeStats.energy);
		saveData.writeInt(dudeStats.agility);
		saveData.writeInt(dudeStats.mood);
		saveData.writeInt(dudeStats.level);
		saveData.writeInt(dudeStats.budget);
		saveData.writeInt(dudeStats.sprite);
		saveData.writeInt(dudeStats.wins);
		saveData.writeInt(10000);
		saveData.writeInt(dudeStats.bonus);
		saveData.writeBoolean(dudeStats.boosted);
	}
	/**
	 * Record layout: marker 75, language, hint, bar-hint and lane-length flags, then the profile.
	 */
	final void saveSettings()
	{
		saveStream.openForWrite();
		saveStream.writeByte((byte) 75);
		saveStream.writeByte(language);
		saveStream.writeBoolean(hintsOn);
		saveStream.writeBoolean(barHintsOn);
		saveStream.writeBoolean(longLane);
		saveGameState(saveStream);
		saveStream.commit();
	}
	
	/**
	 * Scrolls 8 pixels per tick while up or down is held, only when the text is taller than the
	 * clip, and keeps scrollY between the bottom limit and 0.
	 */
	private void updateScroll()
	{
		if(clipHeight < lineOffsets[0] * 16)
		{
			if(keyDownHeld)
			{
				if(scrollY < 0)
					scrollY += 8;
				if(scrollY > 0)
					scrollY = 0;
			}
			if(keyUpHeld)
			{
				int limit = clipHeight - (lineOffsets[0] * 16);
				if(scrollY > limit)
					scrollY -= 8;
				if(scrollY < limit)
					scrollY = limit;
			}
		}
	}
	
	/**
	 * Target zone width in percent is 40 minus 2 per win minus 1 per 50 bonus, clamped to 8..40,
	 * and centred on the middle of the meter. With 1 win and 100 bonus, width 36 gives lowerBound
	 * 20971 and upperBound 44563.
	 */
	private void computeBounds()
	{
		int width = 40 - dudeStats.wins * 2 - dudeStats.bonus / 50;
		if(width < 8)
			width = 8;
		if(width > 40)
			width = 40;
		lowerBound = (65536 * (100 - width)) / 200;
		upperBound = lowerBound + (65536 * width) / 100;
	}
	
	/**
	 * Advances one frame of 3276 (about 0.05 s in 16.16). While a deferred change's footer waits
	 * to be painted it does nothing; afterwards it applies the change and returns. Otherwise it
	 * runs the current screen's update.
	 */
	private synchronized void tick(int delta)
	{
		if(pendingRepaint)
			return;
		
		if(needsRepaint)
		{
			needsRepaint = false;
			if(pendingChange > 0)
			{
				queueChange(pendingChange, false);
				return;
			}
			if(pendingScreen > 0)
			{
				queueScreen(pendingScreen, false);
				return;
			}
		}
		screenTimer += delta;
		switch(currentScreen)
		{
			default:
				break;
			
			// Boot screens 2 and 3 each run their setup once and move on.
			case 2:
				setupBowlers();
				queueChange((byte)7, true);
				break;

			case 3:
				setupGame();
				queueChange((byte)4, true);
				break;

			case 4:
				// The intro images advance after 196608, 3.0 s in 16.16, about 60 ticks.
				if(screenTimer > 196608L)
				{
					queueChange((byte)5, true);
					return;
				}
				break;

			case 8:
			case 45:
				starTopLeft.update(delta);
				starBottomLeft.update(delta);
				starTopRight.update(delta);
				starBottomRight.update(delta);
				break;

			case 5:
				if(screenTimer > 196608L)
				{
					queueChange((byte)6, true);
					return;
				}
				break;

			case 6:
				if(screenTimer > 196608L)
				{
					queueChange((byte)8, true);
					return;
				}
				break;

			case 9:
				updateStateTimers(delta);
				updateScroll();
				break;

			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				updateScroll();
				break;

			case 40:
				updateScroll();
				// Drinking phase. While the player hasn't pressed yet, the meters drift randomly
				// every 8000 units. Every tick adds both levels to the scores, recolours the drink
				// and raises it by 28000. It passes 30 pixels on the 73rd tick, where it is capped
				// at 30<<16 and the phase moves to 2.
				if(barPhase == 1 && !barHintShown)
				{
					tickTimer -= delta;
					if(tickTimer <= 0 && waiting)
					{
						tickTimer = 8000;
						switch(Math.abs(random.nextInt() % 2))
						{
							case 1:
								if(meterHigh == 1)
									meterLow++;
								meterHigh--;
								if(meterHigh < 1)
									meterHigh = 1;
								if(meterLow > 5)
									meterLow = 5;
								break;

							case 0:
								if(meterLow == 1)
									meterHigh++;
								meterLow--;
								if(meterLow < 1)
									meterLow = 1;
								if(meterHigh > 5)
									meterHigh = 5;
								break;
						}
					}
					scoreLow += meterLow;
					scoreHigh += meterHigh;
					shade = (scoreHigh * 200) / (scoreLow + scoreHigh);
					if(60 + shade > 255)
						shade = 195;
					if(50 + shade > 255)
						shade = 205;
					if(40 + shade > 255)
						shade = 215;
					if(60 + shade < 0)
						shade = -60;
					if(50 + shade < 0)
						shade = -50;
					if(40 + shade < 0)
						shade = -40;
					drinkLevel += 28000;
					if(drinkLevel >> 16 > 30)
					{
						drinkLevel = 1966080;
						meterLow = 0;
						meterHigh = 0;
						barPhase = 2;
					}
				}
				if(barPhase == 2 && hintPage == 4 && barHintsOn)
					barHintShown = true;
				if(barPhase == 2 && !barHintShown)
				{
					if(scoreLow + scoreHigh > 0)
					{
						// At the cap, drinkLevel/30 is 65536, 1.0 in 16.16. It is scaled by
						// scoreLow's share of the total and by 0.8, and skill stays within
						// 10000..65536. The result message is picked by where skill lands against
						// the zone, and reaching the top bound sets boosted.
						int gain = FixedPoint.mul(drinkLevel / 30, (65536 * scoreLow) / (scoreLow + scoreHigh));
						gain = (gain * 8) / 10;
						dudeStats.skill += gain;
						if(dudeStats.skill > 65536)
							dudeStats.skill = 65536;
						if(dudeStats.skill < 10000)
							dudeStats.skill = 10000;
						barPhase = 3;
					}
					messageId = Math.abs(random.nextInt()) % 2;
					if(dudeStats.skill >= upperBound)
					{
						messageId += 75;
						dudeStats.boosted = true;
					}
					if(dudeStats.skill < upperBound && dudeStats.skill > lowerBound)
						messageId += 77;
					if(dudeStats.skill <= lowerBound)
						messageId += 79;
					saveSettings();
				}
				break;

			case 42:
			case 41:
				updateScroll();
				break;
		}
	}
	
	/**
	 * Freezes play while the hints for topic 49 are on. Otherwise it updates the active board
	 * during a throw, or runs the results animation: slide 1→0, hold to 5.0, slide 0→1 (setting
	 * frame 11), repeat, then stop in state 112. The credits state 128 scrolls 35 times faster and
	 * wraps once past the bottom image.
	 */
	private void updateStateTimers(int delta)
	{
		if(!hintsOn || hintTopic != 49)
		{
			switch(screen)
			{
			case 2:
				boards[activeBowler].update(delta);
				updateBowler();
				break;

			case 16:
				switch(resultsState)
				{
				case 16:
					resultsSlide -= delta;
					if(resultsSlide <= 0)
					{
						resultsSlide = 0;
						resultsState = 32;
					}
					break;
				case 32:
					resultsSlide += delta;
					if(resultsSlide >= 327680)
					{
						resultsSlide = 0;
						resultsState = 48;
					}
					break;
				case 48:
					resultsSlide += delta;
					if(resultsSlide >= 65536)
					{
						resultsSlide = 65536;
						resultsState = 64;
						boards[0].frame = 11;
					}
					break;
				case 64:
					resultsSlide -= delta;
					if(resultsSlide <= 0)
					{
						resultsSlide = 0;
						resultsState = 80;
					}
					break;
				case 80:
					resultsSlide += delta;
					if(resultsSlide >= 327680)
					{
						resultsSlide = 0;
						resultsState = 96;
					}
					break;
				case 96:
					resultsSlide += delta;
					if(resultsSlide >= 65536)
					{
						resultsSlide = 65536;
						resultsState = 112;
					}
					break;
				case 128:
					resultsSlide += delta * 35;
					if(resultsSlide >> 16 > 320 + strikeImage.getHeight() * 5)
						resultsSlide = 0;
					break;
				}
				break;
			}
			stateTimer += delta;
		}
	}
}
