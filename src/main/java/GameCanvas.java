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
	PingPongAnimation bowlerA;
	
	PingPongAnimation bowlerB;
	
	PingPongAnimation bowlerC;
	
	PingPongAnimation bowlerD;
	
	long frameDelta;
	
	long frameTime;
	
	BitmapFont bigFont;
	
	Settings dudeStats;
	
	Settings dudeStart;
	
	Settings bowlStats;
	
	Settings npcStats;
	
	Settings rivalStats;
	
	GameBoard[] frames;
	
	BitmapFont smallFont;
	
	Random random;
	
	static final int[] palette = {16777214, 6052961, 14540253};
	
	SaveData saveStream;
		
	SoundManager soundManager;
	
	int[] textLines;
	
	int[] lineOffsets;
	
	String[] strings;
	
	byte phase;
	
	byte selectedSlot;
	
	byte prevScreen;
	
	byte screen;
	
	byte language;
	
	byte lastScreen;
	
	byte pendingScreen;
	
	byte langPending;
	
	byte pendingScreen2;
	
	byte menuIndex;
	
	byte difficulty;
	
	int messageId;
	
	int tickTimer;
	
	int cheatCode;
	
	int activeBowler;
	
	int cachedKey;
	
	int meterLow;
	
	int meterHigh;
	
	short stageNum;
	
	int clipHeight;
	
	int textWidth;
	
	int shade;
	
	int subState;
	
	int menuId;
	
	int frameState;
	
	int swipeHeight;
	
	int maxFrames;
	
	int[] pinXs;
	
	int selectedA;
	
	int selectedB;
	
	int optionValueB;
	
	int optionValueA;
	
	int minB;
	
	int minC;
	
	int minD;
	
	int optionValueC;
	
	int optionFill;
	
	int optionValueD;
	
	int pinHit;
	
	int scrollOffset;
	
	int scrollY;
	
	int scoreLow;
	
	int scoreHigh;
	
	int[] pinPositions;
	
	int[] pinValues;
	
	int upperBound;
	
	int lowerBound;
	
	int meterPower;
	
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
	
	Image[] scoreDigits;
	
	Image[] frameDigits;
	
	Image pinStanding;
	
	Image pinInactive;
	
	Image pinPlain;
	
	Image pinSelected;
	
	Image frameBox;
	
	Image pinBarA;
	
	Image pinBarB;
	
	Image pinBg;
	
	Image pyramidBall;
	
	Image pyramidCircle;
	
	Image spareA;
	
	Image spareL;
	
	Image strikeImage;
	
	Image markerSelect;
	
	Image splashLogo;
	
	MenuItem settingsMenu;
	
	long stateTimer;
	
	long screenTimer;
	
	int textScrollIndex;
	
	int lineFlags;
	
	int lineCount;
	
	String lastText;
	
	FrameSheet ballSprite;
	
	TileSheet buttonHub;
	
	FrameSheet npcSprite;
	
	TileSheet buttonL;
	
	TileSheet buttonR;
	
	FrameSheet pinSprite;
	
	FrameSheet starSprite;
	
	String formatBuffer;
	
	String prefixA;
	
	String langKey;
	
	String resourcePath;
	
	String lineText;
	
	String scoreTextA;
	
	String scoreTextB;
	
	String suffixB;
	
	Vector eventQueue;
	
	final GameMIDlet midlet;
	
	MenuRenderer languageMenu;
	
	MenuRenderer optionsMenu;
	
	static final char[] separators = {' ', '-', '/'};
	
	boolean spareMode;
	
	boolean autoPlay;
	
	boolean waiting;
	
	boolean cheatEnabled;
	
	boolean menuRebuild;
	
	boolean longLane;
	
	boolean soundOn;
	
	boolean rollPending;
	
	boolean keyUpHeld;
	
	boolean keyLeftHeld;
	
	boolean keyRightHeld;
	
	boolean keyDownHeld;
	
	boolean bowlingLoaded;
	
	boolean lanesLoaded;
	
	boolean menuLoaded;
	
	boolean needsRepaint;
	
	boolean flagFlipped;
	
	boolean pendingRepaint;
	
	boolean singlePlayer;
	
	boolean musicPending;
	
	boolean showStats;
	
	boolean[] pinsKnocked;
	
	GameCanvas(GameMIDlet loader)
	{
		eventQueue = new Vector(10, 2);
		prefixA = "";
		suffixB = "";
		musicPending = false;
		difficulty = 0;
		lastScreen = 2;
		prevScreen = 8;
		singlePlayer = false;
		spareMode = false;
		screen = 0;
		needsRepaint = false;
		pendingScreen2 = 0;
		pendingScreen = 0;
		strings = new String[0];
		langKey = "";
		cachedKey = -1;
		menuRebuild = true;
		Font.getDefaultFont();
		optionFill = 8;
		frames = new GameBoard[2];
		scoreDigits = new Image[10];
		frameDigits = new Image[10];
		pinPositions = new int[20];
		pinXs = new int[10];
		menuId = 16;
		soundOn = true;
		autoPlay = true;
		rollPending = true;
		longLane = false;
		maxFrames = 9;
		pinValues = new int[21];
		pinsKnocked = new boolean[21];
		waiting = false;
		showStats = false;
		flagFlipped = false;
		pinHit = 0;
		selectedA = 0;
		selectedB = 1;
		textLines = new int[122];
		lineOffsets = new int[40];
		lineFlags = 0;
		textScrollIndex = 0;
		lineCount = 0;
		midlet = loader;
		setFullScreenMode(true);
		try
		{
			splashLogo = Image.createImage("/p/u");
		}
		catch(Exception _ex) { }
		menuRebuild = true;
		needsRepaint = true;
	}
	
	private void setupBowlers()
	{
		dudeStats = new Settings("Dude", 5, 0, 0, 0, 0, 0, 0, 0, 0, 8, 10000, 0, 1, 0, false);
		dudeStart = new Settings("Dude", 4, 8, 4, 7, 0, 0, 0, 0, 0, 0, 10000, 0, 1, 0, false);
		bowlStats = new Settings("Bowl", 4, 8, 4, 7, 0, 0, 0, 0, 0, 0, 10000, 0, 1, 0, false);
		npcStats = new Settings("NPC", 4, 4, 4, 7, 0, 0, 0, 0, 0, 0, 10000, 1, 1, 0, false);
		saveStream = new SaveData("Lebowski");
		loadSettings();
		if(longLane)
			rivalStats = new Settings("Dude", 4, 4, 9, 7, 0, 0, 0, 0, 0, 0, 32768, 0, 1, 0, false);
		else
			rivalStats = new Settings("Dude", 4, 4, 9, 7, 0, 0, 0, 0, 0, 0, 10000, 0, 1, 0, false);
		loadLanguage();
		try
		{
			bigFont = new BitmapFont(Image.createImage("/font/0.png"), "/font/0.dat", "\"!#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00df[\\]^_`abcdefghijklmnopqrstuvwxyz\u00a9\n{}\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u0105\u00e1\u00e0\u00e2\u00e3\u00e7\u010d\u0107\u010c\u00c7\u00e9\u00e8\u00ea\u011b\u0119\u010f|\u0142\u00a1\u00ed\u00ec\u0130\u0131\u00f1\u00f3\u00f5\u0159\u015b\u0161\u015f\u00da\u00f9\u016f\u00fa\u00fb\u00fd\u017e\u017c\u011f\u00f4\u00ee\u00bf\u00c9\u00c1\u0148\u017a\u0144\u017a\u015e\u00f2\u00c8\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f", (byte)4);
		}
		catch(IOException _ex) { }
		try
		{
			smallFont = new BitmapFont(Image.createImage("/font/1.png"), "/font/1.dat", "0123456789X/.-", (byte)4);
		}
		catch(IOException _ex) { }
		languageMenu = new MenuRenderer(this);
		MenuItem menuitem = languageMenu.root;
		menuitem.label = getString(225);
		menuitem.addChild(0, 100, "English");
		menuitem.addChild(1, 100, "Deutsch");
		menuitem.addChild(2, 100, "Fran\347ais");
		menuitem.addChild(3, 100, "Espa\361ol");
		menuitem.addChild(4, 100, "Portugu\352s");
		menuitem.addChild(5, 100, "Italiano");
		menuitem.addChild(6, 100, "Nederlands");
		menuitem.addChild(7, 100, "\u010Ce\u0161tina");
		menuitem.addChild(8, 100, "Polski");
		menuitem.addChild(9, 100, "P\u0443cc\u043A\u0438\u0439");
		languageMenu.selected = (MenuItem)menuitem.children.elementAt(language);
		try
		{
			markerSelect = Image.createImage("/p/ms");
		}
		catch(Exception _ex) { }
	}
	
	private void setupGame()
	{
		soundManager = new SoundManager((byte)3, (byte)3);
		soundManager.mask = difficulty;
		computeBounds();
		random = new Random();
		random.setSeed(System.currentTimeMillis());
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
		frames[0] = new GameBoard(this);
		frames[1] = new GameBoard(this);
		musicPending = true;
		loadStage(2);
		loadStage(3);
	}
	
	public final boolean allPinsDown()
	{
		for(int i = 0; i < 21; i++)
			if(!pinsKnocked[i])
				return false;
		
		return true;
	}
	
	private void loadStage(int i)
	{
		try
		{
			menuLoaded = false;
			bowlingLoaded = false;
			lanesLoaded = false;
			menuTop = null;
			menuBottom = null;
			markerSelect = null;
			frameBox = null;
			bgBowl = null;
			meterBase = null;
			meterFill = null;
			ballAim = null;
			dbLeft = null;
			dbRight = null;
			bgEdge = null;
			buttonL = null;
			buttonR = null;
			buttonHub = null;
			starSprite = null;
			ballSprite = null;
			npcSprite = null;
			pinSprite = null;
			laneBg = null;
			ballTrail = null;
			laneLight = null;
			laneLight2 = null;
			pinStanding = null;
			pinInactive = null;
			pinPlain = null;
			pinSelected = null;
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
			spareA = null;
			spareL = null;
			for(int j = 0; j < 10; j++)
			{
				scoreDigits[j] = null;
				frameDigits[j] = null;
			}
			
			System.gc();
			Thread.yield();
			switch(i)
			{
				default:
					break;
				case 4:
					menuLoaded = true;
					menuTop = Image.createImage("/p/mt");
					menuBottom = Image.createImage("/p/mb");
					markerSelect = Image.createImage("/p/ms");
					frameBox = Image.createImage("/p/1s");
					starSprite = new FrameSheet(Image.createImage("/sp/stars.png"), "sp/stars.fss", false);
					bowlerA = new PingPongAnimation(0, 3, 0, 1, starSprite);
					bowlerB = new PingPongAnimation(8, 11, 9, 2, starSprite);
					bowlerC = new PingPongAnimation(4, 7, 6, 3, starSprite);
					bowlerD = new PingPongAnimation(0, 3, 3, 4, starSprite);
					for(int k = 0; k < 10; k++)
						frameDigits[k] = Image.createImage("/p/" + (k + 1) + "s");
					
					break;
				case 6:
					bowlingLoaded = true;
					bgBowl = Image.createImage("/p/bb");
					meterBase = Image.createImage("/p/dm");
					meterFill = Image.createImage("/p/dp");
					ballAim = Image.createImage("/p/ba");
					dbLeft = Image.createImage("/p/db1");
					dbRight = Image.createImage("/p/db2");
					bgEdge = Image.createImage("/p/be");
					buttonR = new TileSheet(Image.createImage("/p/bm"), 2, 3);
					buttonL = new TileSheet(Image.createImage("/p/bk"), 2, 3);
					buttonHub = new TileSheet(Image.createImage("/p/bg"), 3, 1);
					break;
				case 5:
					lanesLoaded = true;
					strikeImage = Image.createImage("/p/str");
					spareA = Image.createImage("/p/spa");
					spareL = Image.createImage("/p/spl");
					pyramidBall = Image.createImage("/p/pyb");
					pyramidCircle = Image.createImage("/p/pyc");
					laneBg = Image.createImage("/p/lbg");
					laneLight2 = Image.createImage("/p/ll2");
					laneLight = Image.createImage("/p/ll");
					ballSprite = new FrameSheet(Image.createImage("/sp/b"), "/sp/bf", false);
					npcSprite = new FrameSheet(Image.createImage("/sp/n"), "/sp/nf", false);
					pinSprite = new FrameSheet(Image.createImage("/sp/p"), "/sp/pf", false);
					ballTrail = Image.createImage("/p/bt");
					pinStanding = Image.createImage("/p/p");
					pinInactive = Image.createImage("/p/pi");
					pinPlain = Image.createImage("/p/pp");
					pinSelected = Image.createImage("/p/ps");
					highlight = Image.createImage("/p/ht");
					laneImage = Image.createImage("/p/l");
					edgeImage = Image.createImage("/p/e");
					pinBarA = Image.createImage("/p/pb");
					pinBarB = Image.createImage("/p/pb2");
					dashA = Image.createImage("/p/da");
					dashB = Image.createImage("/p/da2");
					laneShadow = Image.createImage("/p/ls");
					pinBg = Image.createImage("/p/pbg");
					reloadBallImages();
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
		catch(Exception _ex) { }
	}
	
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
	
	private boolean makeStats(String s, int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, int j2, int k2, int l2, 
			int i3, int j3, boolean flag)
	{
		dudeStats = new Settings(s, i, j, k, l, i1, j1, k1, l1, i2, j2, k2, l2, i3, j3, flag);
		return true;
	}
	
	final void setScreen(byte byte0)
	{
		switch(byte0)
		{
			default:
				break;
			case 18:
				scoreTextA = getString(269) + ": " + frames[0].frame + "^" + getString(244) + " " + frames[0].spareCount + "^" + getString(245) + " " + frames[0].throwCount;
				break;
			case 16:
				if(singlePlayer)
				{
					scoreTextA = getString(241) + " " + frames[0].roundTotal + "^" + getString(244) + " " + frames[0].spareCount + "^" + getString(245) + " " + frames[0].throwCount + "^" + getString(246) + " " + frames[0].strikeCount;
					break;
				}
				scoreTextA = getString(241) + " " + frames[0].roundTotal + "^" + getString(244) + " " + frames[0].spareCount + "^" + getString(245) + " " + frames[0].throwCount + "^" + getString(246) + " " + frames[0].strikeCount;
				scoreTextB = getString(241) + " " + frames[1].roundTotal + "^" + getString(244) + " " + frames[1].spareCount + "^" + getString(245) + " " + frames[1].throwCount + "^" + getString(246) + " " + frames[1].strikeCount;
				break;
			case 3:
				soundManager.stopAll();
				break;
		}
		screen = byte0;
		stateTimer = 0L;
	}
	
	private void queueScreen(byte byte0, boolean flag)
	{
		if(flag)
		{
			pendingScreen = byte0;
			needsRepaint = true;
			pendingRepaint = true;
		} else
		{
			pendingScreen = 0;
			needsRepaint = false;
			setScreen(byte0);
		}
	}
	
	final void changeScreen(byte byte0)
	{
		needsRepaint = true;
		switch(byte0)
		{
			case 8:
				if(!menuLoaded)
					loadStage(4);
				prevScreen = 8;
				if(menuRebuild)
				{
					optionsMenu = new MenuRenderer(this);
					MenuItem menuitem = optionsMenu.root;
					menuitem.label = getString(200);
					menuitem.addChild(10, 1, getString(201));
					menuitem.addChild(12, 1, getString(253));
					menuitem.addChild(13, 1, getString(204));
					menuitem.addChild(19, 19, getString(205));
					menuitem.addChild(24, 1, getString(206));
					optionsMenu.selected = menuitem.findChild(10);
					MenuItem menuitem1 = optionsMenu.root.findChild(10);
					menuitem1.addChild(27, 27, getString(230));
					menuitem1.addChild(29, 29, getString(232));
					menuitem1.addChild(28, 1, getString(231));
					menuitem1.addChild(44, 44, getString(233));
					MenuItem menuitem2 = optionsMenu.root.findChild(12);
					if(soundManager.mask == 0)
						menuitem2.addChild(21, 21, getString(207));
					if(soundManager.mask == 1)
						menuitem2.addChild(21, 21, getString(208));
					if(soundManager.mask == 3)
						menuitem2.addChild(21, 21, getString(209));
					if(!soundOn)
						menuitem2.addChild(22, 22, getString(254));
					if(soundOn)
						menuitem2.addChild(22, 22, getString(255));
					if(!longLane)
						menuitem2.addChild(23, 23, getString(259));
					if(longLane)
						menuitem2.addChild(23, 23, getString(260));
					menuitem2.addChild(47, 1, getString(232));
					settingsMenu = menuitem2;
					MenuItem menuitem3 = settingsMenu.findChild(47);
					menuitem3.addChild(46, 46, getString(268));
					menuitem3.addChild(45, 45, getString(267));
					MenuItem menuitem4 = optionsMenu.root.findChild(13);
					menuitem4.addChild(14, 14, getString(248));
					menuitem4.addChild(15, 15, getString(231));
					menuitem4.addChild(16, 16, getString(216));
					menuitem4.addChild(17, 17, getString(268));
					menuitem4.addChild(18, 18, getString(253));
					MenuItem menuitem5 = menuitem1.findChild(28);
					menuitem5.addChild(38, 38, getString(214));
					menuitem5.addChild(39, 39, getString(215));
					MenuItem menuitem6 = optionsMenu.root.findChild(24);
					menuitem6.addChild(25, 24, getString(210));
					menuitem6.addChild(26, -1, getString(211));
					menuRebuild = false;
				}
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
				if(lastScreen == 8 || lastScreen == 33 || lastScreen == 39 || lastScreen == 30)
				{
					soundManager.stopAll();
					musicPending = true;
				}
				if(!lanesLoaded)
					loadStage(5);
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
				enterState(48);
				break;
			case 33:
				scrollOffset = 0;
				menuIndex = 1;
				optionFill = dudeStats.budget;
				optionValueA = dudeStats.power;
				optionValueB = dudeStats.accuracy;
				optionValueC = dudeStats.spin;
				optionValueD = dudeStats.control;
				minB = dudeStats.accuracy;
				minC = dudeStats.spin;
				minD = dudeStats.control;
				break;
			case 39:
				if(!lanesLoaded)
					loadStage(5);
				break;
			case 42:
				if(!bowlingLoaded)
					loadStage(6);
				if(dudeStats.boosted)
					messageId = 68 + Math.abs(random.nextInt()) % 5;
				else
				if(dudeStats.skill > lowerBound)
					messageId = 73 + Math.abs(random.nextInt()) % 2;
				else
					messageId = 264;
				break;
			case 40:
				if(!bowlingLoaded)
					loadStage(6);
				waiting = true;
				menuId = 64;
				dudeStats.bonus += 100;
				meterPower = 0;
				shade = 0;
				scoreHigh = 0;
				scoreLow = 0;
				stageNum = 0;
				if(autoPlay)
				{
					phase = 0;
					meterHigh = 0;
					meterLow = 0;
					rollPending = true;
				} else
				{
					phase = 1;
					meterHigh = 1;
					meterLow = 1;
					rollPending = false;
				}
				computeBounds();
				saveSettings();
				break;
		}
		if(lastScreen == 7 && langPending != language)
		{
			language = langPending;
			saveSettings();
			loadLanguage();
		}
		lastScreen = byte0;
		screenTimer = 0L;
	}
	
	private void queueChange(byte byte0, boolean flag)
	{
		if(flag)
		{
			pendingScreen2 = byte0;
			needsRepaint = true;
			pendingRepaint = true;
		} else
		{
			pendingScreen2 = 0;
			needsRepaint = false;
			changeScreen(byte0);
		}
	}
	
	private void updateBowler()
	{
		frames[activeBowler].standing = !frames[activeBowler].over;
		switch(subState)
		{
			default:
				break;
			case 16:
			case 32:
			case 48:
				if(singlePlayer)
				{
					if(frames[0].bonusDone)
						advanceRoll();
					else
					if(frames[activeBowler].state == 22)
						frames[activeBowler].nextTurn();
					break;
				}
				if(frames[0].bonusDone && frames[1].bonusDone)
					advanceRoll();
				else
				if(frames[activeBowler].state == 22)
				{
					frames[activeBowler].nextTurn();
					if(!frames[activeBowler].over)
						saveSettings();
					activeBowler++;
					activeBowler %= 2;
					if(!frames[activeBowler].over && spareMode && frames[activeBowler].frame < 20)
					{
						int i = 100;
						if(dudeStats.boosted)
							i = 70;
						else
						if(dudeStats.skill < upperBound && dudeStats.skill > lowerBound)
							i = 80;
						if(dudeStats.skill <= lowerBound)
							i = 90;
						dudeStats.skill = FixedPoint.mul(dudeStats.skill, (65536 * i) / 100);
						if(dudeStats.skill <= lowerBound)
							dudeStats.boosted = false;
						if(dudeStats.skill < 10000)
							dudeStats.skill = 10000;
						dudeStats.bonus = (dudeStats.bonus * 80) / 100;
						frames[activeBowler].state = 24;
						changeScreen((byte)41);
					}
				}
				break;
		}
	}
	
	private void growLineArray()
	{
		if(textLines.length < textLines[0] + 3)
		{
			int[] ai = new int[textLines.length];
			System.arraycopy(textLines, 0, ai, 0, textLines.length);
			textLines = new int[textLines.length + 30];
			System.arraycopy(ai, 0, textLines, 0, ai.length);
			System.gc();
		}
	}
	
	private void growOffsetArray()
	{
		if(lineOffsets.length < lineOffsets[0] + 3)
		{
			int[] ai = new int[lineOffsets.length];
			System.arraycopy(lineOffsets, 0, ai, 0, lineOffsets.length);
			lineOffsets = new int[lineOffsets.length + 30];
			System.arraycopy(ai, 0, lineOffsets, 0, ai.length);
			System.gc();
		}
	}
	
	public final void markPinHit(int i)
	{
		if(prevScreen == 38)
		{
			pinHit = -1;
			if(i > 0)
			{
				for(int j = 0; j < 21; j++)
				{
					if(pinValues[j] != i || pinsKnocked[j])
						continue;
					pinsKnocked[j] = true;
					pinHit = j;
					return;
				}
			}
		}
	}
	
	private static String replaceChar(String s, char c)
	{
		int j;
		for(int i = 0; (j = s.indexOf(c, i)) >= 0; i = j)
			s = s.substring(0, j) + s.substring(j + 1);
		
		return s;
	}
	
	private void drawLaneView(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(bgBowl, 0, 0, 20);
		if(phase == 0 || phase > 2)
			g.drawImage(bgEdge, 109, 109, 20);
		g.drawImage(meterBase, 2, 30, 20);
		int i = 31 + ((meterBase.getHeight() - 2) * (((65536 - upperBound) * 100) >> 16)) / 100;
		int j = ((meterBase.getHeight() - 2) * (upperBound - lowerBound)) >> 16;
		g.setClip(2, i, meterBase.getWidth(), j);
		g.drawImage(meterFill, 2, 30, 20);
		g.setClip(0, 0, 240, 320);
		g.drawImage(dbLeft, 2 + (meterBase.getWidth() >> 1), i, 3);
		g.drawImage(dbRight, 2 + (meterBase.getWidth() >> 1), i + j, 3);
		int k = 30 + (meterBase.getHeight() - 1) - (((meterBase.getHeight() - 2) * dudeStats.skill) >> 16);
		g.drawImage(ballAim, 2 + (meterBase.getWidth() >> 1), k, 3);
		g.setClip(0, 0, 240, 320);
		buttonHub.drawTile(g, 120, 218, 0, 17);
		buttonR.drawTile(g, 113, 218, meterHigh, 40);
		buttonL.drawTile(g, 127, 218, meterLow, 36);
		if(phase == 1)
			buttonHub.drawTile(g, 120, 218, 1, 17);
		g.setColor(60 + shade, 50 + shade, 40 + shade);
		g.fillRect((120 - (buttonHub.getTileWidth() >> 1)) + 3, (218 + buttonHub.getTileHeight()) - 3 - (meterPower >> 16), buttonHub.getTileWidth() - 6, meterPower >> 16);
		buttonHub.drawTile(g, 120, 218, 2, 17);
	}
	
	private void drawHud(Graphics g)
	{
		if(menuId == 80)
			return;
		g.setClip(0, 0, 240, 320);
		if(scoreDigits[0] != null && lastScreen != 40)
			g.drawImage(scoreDigits[0], 24, 264, 36);
		String s = "";
		switch(menuId)
		{
			case 48:
				s = getString(11 + stageNum);
				break;
			case 64:
				s = getString(81 + stageNum);
				break;
			case 49:
				s = getString(21 + stageNum);
				break;
			case 32:
				s = getString(8 + stageNum);
				break;
			case 17:
				s = getString(10 + stageNum);
				break;
			case 16:
				s = getString(5 + stageNum);
				break;
		}
		drawTextBar(g, s, getString(220), "");
	}
	
	private void drawFooter(Graphics g, String s)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(268435454);
		g.fillRect(0, 288, 240, 32);
		g.setColor(1);
		g.fillRect(0, 289, 240, 30);
		drawText(g, s, 120, 305, 3);
	}
	
	private void drawBowlerStage(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(menuTop, 120, 5, 17);
		g.drawImage(menuBottom, 120, 320, 33);
		bowlerA.draw(g, 25, 100);
		bowlerB.draw(g, 25, 200);
		bowlerC.draw(g, 215, 100);
		bowlerD.draw(g, 215, 200);
	}
	
	public final boolean drawWrappedText(Graphics graphics, String s, int i, int j, boolean flag, boolean flag1)
	{
		int k = graphics.getColor();
		boolean flag3 = false;
		clipHeight = graphics.getClipHeight();
		if(lastText != s)
		{
			scrollY = 0;
			layoutText(graphics, s, flag1);
		}
		lineFlags = 0;
		textScrollIndex = 0;
		lineCount = 0;
		if(16 * lineOffsets[0] <= clipHeight)
			flag1 = false;
		int i1 = graphics.getClipX();
		int j1 = graphics.getClipX() + graphics.getClipWidth() - (flag1 ? 13 : 0);
		int k1 = graphics.getClipWidth() - (flag1 ? 13 : 0);
		int l1 = graphics.getClipX();
		if((k1 & 1) == 1)
			k1++;
		int i2 = l1 + (k1 >> 1);
		int j2 = j;
		int k2 = i1;
		if((j & 8) == 8)
			k2 = j1;
		else
		if((j & 1) == 1)
			k2 = i2;
		int l2 = k2;
		int i3 = i + graphics.getClipY();
		int baseAnchor = j | 0x10;
		if(flag)
		{
			graphics.setColor(palette[0]);
			graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
			graphics.setColor(palette[1]);
			graphics.drawRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
			graphics.setColor(k);
		}
		if(flag1)
		{
			// scroll bar
			graphics.setColor(15196826);
			graphics.drawRect((graphics.getClipX() + graphics.getClipWidth()) - 5, graphics.getClipY(), 4, graphics.getClipHeight() - 1);
			int j3 = (graphics.getClipHeight() * graphics.getClipHeight()) / (16 * lineOffsets[0]);
			int k3 = (-i * graphics.getClipHeight()) / (lineOffsets[0] * 16);
			graphics.fillRect((graphics.getClipX() + graphics.getClipWidth()) - 5, graphics.getClipY() + k3, 4, Math.max(3, j3 + 1));
		}
		lineFlags = 0;
		textScrollIndex = Math.abs(i / 16);
		if(i > 0)
			textScrollIndex = 0;
		if(textScrollIndex > 0)
			i3 += 16 * (textScrollIndex - 1);
		lineCount = textScrollIndex + graphics.getClipHeight() / 16 + 1;
		if(lineCount <= lineOffsets[0] && lineCount + 1 <= lineOffsets[0])
			lineCount = lineOffsets[lineCount + 1];
		else
			lineCount = textLines[0];
		textScrollIndex = lineOffsets[textScrollIndex + 1];
		for(int l3 = textScrollIndex; l3 < lineCount; l3++)
		{
			lineFlags = textLines[(l3 * 3) + 3];
			if((lineFlags & 0x10000000) == 0)
				i3 += 16;
			if(lineFlags > 0)
			{
				if((lineFlags & 0xf) > 0)
				{
					graphics.setColor(palette[lineFlags & 0xf]);
					graphics.fillRect(graphics.getClipX(), i3, graphics.getClipWidth() - (flag1 ? 13 : 0), 16);
				}
				switch((lineFlags & 0xf000) >> 12)
				{
					case 0:
						if((baseAnchor & 4) != 4)
							break;
						// fall through
					case 1:
						k2 = i1;
						j2 = 20;
						if((lineFlags & 0x400000) == 0x400000)
							k2 += 9;
						break;
					
					case 2:
						k2 = i2;
						j2 = 17;
						break;
					
					case 3:
						k2 = j1;
						j2 = 24;
						break;
					
					default:
						break;
				}
			} else
			if(lineFlags == 0)
			{
				j2 = baseAnchor;
				k2 = l2;
			}
			lineText = replaceChar(lastText.substring(textLines[l3 * 3 + 1], textLines[l3 * 3 + 2]), '_');
			if((lineFlags & 0x200000) == 0x200000)
				lineText = lineText + '-';
			drawText(graphics, lineText, k2, i3, j2);
			flag3 = true;
		}
		
		graphics.setColor(k);
		return flag3;
	}
	
	final void drawTextBar(Graphics g, String s, String s1, String s2)
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 0);
		g.drawImage(hudBar, 0, (320 - hudBar.getHeight()) - 1, 0);
		g.setClip(12, 264, 216, 32);
		drawWrappedText(g, s, scrollY, 17, false, true);
		g.setClip(0, 0, 240, 320);
		if(s1 != "")
			drawText(g, s1, 14, 310, 6);
		if(s2 != "")
			drawText(g, s2, 226, 310, 10);
	}
	
	private void drawStatsPage(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		drawText(g, getString(241), 37, 210, 20);
		drawText(g, "" + optionFill, 180, 210, 20);
		g.setClip(0, 30, 240, 175);
		g.translate(0, -scrollOffset);
		drawText(g, dudeStats.name, 37, 42, 20);
		g.drawImage(frameBox, 180, 30, 17);
		if(menuIndex == 1)
			g.drawImage(markerSelect, 35, 81, 24);
		drawText(g, getString(237), 37, 80, 20);
		drawText(g, "" + (optionValueA + 7), 180, 80, 20);
		if(menuIndex == 2)
			g.drawImage(markerSelect, 35, 106, 24);
		drawText(g, getString(238), 37, 105, 20);
		drawText(g, "" + optionValueB, 180, 105, 20);
		if(menuIndex == 3)
			g.drawImage(markerSelect, 35, 131, 24);
		drawText(g, getString(239), 37, 130, 20);
		drawText(g, "" + optionValueC, 180, 130, 20);
		if(menuIndex == 4)
			g.drawImage(markerSelect, 35, 156, 24);
		drawText(g, getString(240), 37, 155, 20);
		drawText(g, "" + optionValueD, 180, 155, 20);
		g.translate(0, scrollOffset);
	}
	
	private void drawBottomLabels(Graphics g, String s, String s1)
	{
		String s2 = "";
		String s3 = "";
		if(!s.equals(" "))
			s2 = prefixA;
		if(!s1.equals(" "))
			s3 = suffixB;
		g.setClip(0, 0, 240, 320);
		drawText(g, s2 + s, 2, 311, 6);
		drawText(g, s3 + s1, 238, 311, 10);
	}
	
	final void drawSideLabels(Graphics g, String s, String s1)
	{
		g.drawImage(hudBar, 0, 357 - hudBar.getHeight(), 0);
		g.setClip(0, 0, 240, 320);
		if(s != "")
			drawText(g, s, 14, 310, 6);
		if(s1 != "")
			drawText(g, s1, 226, 310, 10);
	}
	
	final void drawText(Graphics g, String s, int i, int j, int k)
	{
		bigFont.draw(g, s, i, j, k, 0, (byte)0);
	}
	
	private void advanceRoll()
	{
		frames[0].finishRound();
		if(!singlePlayer)
			frames[1].finishRound();
		screen = prevScreen != 29 ? (byte)8 : (byte)7;
		frameState = 16;
		swipeHeight = 65536;
		frames[0].frame = 0;
	}
	
	final String getString(int i)
	{
		try
		{
			if(i >= 200)
				return strings[i - 200];
			if(i != cachedKey)
			{
				DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
				formatBuffer = "null";
				cachedKey = -1;
				int i1 = datainputstream.readInt();
				datainputstream.readInt();
				for(int k = 0; k < i1; k++)
				{
					int l = datainputstream.readInt();
					String s = datainputstream.readUTF();
					if(l == i)
					{
						s = replaceToken(s, "$VERSION$", midlet.getAppProperty("MIDlet-Version"));
						s = replaceToken(s, "$NAME$", midlet.getAppProperty("MIDlet-Name"));
						s = replaceToken(s, "$TYPE$", "W900");
						s = replaceToken(s, "$LANGUAGE$", langKey);
						s = replaceToken(s, "$CUSTOMKEY_ACTION$", "'5'");
						s = replaceToken(s, "$CUSTOMKEY_RIGHT$", "'6'");
						s = replaceToken(s, "$CUSTOMKEY_LEFT$", "'4'");
						// "@@nn" is replaced by the string with id nn
						for(int j1 = s.indexOf("@@"); j1 >= 0;)
						{
							formatBuffer = s.substring(0, j1) + getString(Integer.parseInt(s.substring(j1 + 2, j1 + 4))) + s.substring(j1 + 4);
							j1 = formatBuffer.indexOf("@@", j1 + 4);
							s = formatBuffer;
						}

						formatBuffer = s;
						cachedKey = i;
						break;
					}
				}

				datainputstream.close();
			}
		}
		catch(Exception _ex) { }
		return formatBuffer;
	}
	
	final int measureText(String s)
	{
		int i = 0;
		return bigFont.measure(s, i);
	}
	
	private void handleKey(int i)
	{
		int j = 0;
		switch(lastScreen)
		{
			default:
				break;
			
			case 4:
				queueChange((byte)5, true);
				break;
			
			case 5:
				queueChange((byte)6, true);
				break;
			
			case 6:
				queueChange((byte)8, true);
				break;
			
			case 7:
				switch(i)
				{
					case -6:
					case -5:
					case 53: // '5'
						langPending = (byte)languageMenu.selected.id;
						queueChange((byte)43, true);
						break;
					
					case 56: // '8'
					case -2:
						languageMenu.moveSelection(0);
						break;
					
					case 50: // '2'
					case -1:
						languageMenu.moveSelection(1);
						break;
				}
				break;
			
			case 8:
				// entering the digit sequence 643810 toggles cheat mode
				if(i >= 48 && i <= 57)
				{
					cheatCode += i - 48;
					if(cheatCode > 999999)
						cheatCode -= (cheatCode / 1000000) * 1000000;
					if(cheatCode == 643810)
					{
						cheatEnabled = !cheatEnabled;
						cheatCode = 0;
					}
					cheatCode *= 10;
				}
				if(optionsMenu.selected.id == 12)
					syncMenuLabels();
				switch(i)
				{
					case -7:
						if(optionsMenu.selected.parent.parent != null)
							optionsMenu.selected = optionsMenu.selected.parent;
						else
							optionsMenu.selected = (MenuItem)optionsMenu.root.findChild(24).children.elementAt(0);
						break;

					case -6:
					case -5:
					case 53: // '5'
						j = optionsMenu.moveSelection(2);
						break;

					case 56: // '8'
					case -2:
						j = optionsMenu.moveSelection(0);
						break;

					case 50: // '2'
					case -1:
						j = optionsMenu.moveSelection(1);
						break;
				}
				switch(j)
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
						if(soundOn)
						{
							soundOn = false;
							autoPlay = false;
							optionsMenu.selected.label = getString(254);
						} else
						{
							soundOn = true;
							autoPlay = true;
							optionsMenu.selected.label = getString(255);
						}
						saveSettings();
						break;
					
					case 23:
						if(longLane)
						{
							longLane = false;
							optionsMenu.selected.label = getString(259);
							rivalStats.skill = 10000;
						} else
						{
							longLane = true;
							optionsMenu.selected.label = getString(260);
							rivalStats.skill = 32768;
						}
						saveSettings();
						break;
					
					case 24:
						eventQueue.addElement(new GameEvent(80, null));
						break;
					
					case 27:
						queueChange((byte)9, true);
						enterState(16);
						break;
					
					case 29:
						if(dudeStats.budget > 0)
						{
							prevScreen = 29;
							changeScreen((byte)33);
						} else
						{
							queueChange((byte)9, true);
							enterState(32);
						}
						break;
					
					case 33:
						queueChange((byte)33, true);
						break;
					
					case 38:
						queueChange((byte)9, true);
						enterState(64);
						break;
					
					case 39:
						queueChange((byte)39, true);
						enterState(80);
						break;
					
					case 40:
						queueChange((byte)40, true);
						break;
					
					case 44:
						prevScreen = 30;
						queueChange((byte)44, false);
						break;
					
					case 45:
						queueChange((byte)45, false);
						break;
					
					case 46:
						prevScreen = 8;
						queueChange((byte)33, false);
						break;
					
					default:
						break;
				}
				break;
			
			case 9:
				if(cheatEnabled && (i == 35 || i == 42))
				{
					if(i == 42)
						if(prevScreen == 38)
						{
							setScreen((byte)18);
						} else
						if(prevScreen == 39)
						{
							queueChange((byte)39, false);
						} else
						{
							frames[0].roundTotal += 100;
							frames[0].finishRound();
							if(prevScreen == 29 || prevScreen == 30)
							{
								frames[1].roundTotal = 0;
								frames[1].finishRound();
							}
							screen = 8;
							frames[0].throwDelay = 32;
							frameState = 16;
							frames[0].state = 1;
							swipeHeight = 65536;
							frames[0].frame = 9;
						}
					if(i == 35)
						if(prevScreen == 38 || prevScreen == 39)
						{
							if(prevScreen == 38)
								frames[activeBowler].frame++;
						} else
						{
							if(frames[activeBowler].frame < 20)
							{
								frames[0].roundTotal += 100;
								if(prevScreen == 29 || prevScreen == 30)
									frames[1].roundTotal = 0;
								frames[activeBowler].state = 22;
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
						if(i == -7)
							queueScreen((byte)3, false);
						frames[activeBowler].keyPressed(i);
						break;
					
					case 3:
						if(i == -6 || i == -5 || i == 53)
							queueScreen((byte)2, false);
						if(i == -7)
							queueScreen((byte)4, false);
						break;
					
					case 4:
						if(i == -6)
						{
							queueScreen((byte)0, true);
							queueChange((byte)8, true);
						}
						if(i == -7)
							queueScreen((byte)3, false);
						break;
					
					case 6:
						if(i == -6 || i == -5 || i == -7)
						{
							queueScreen((byte)0, true);
							queueChange((byte)8, true);
						}
						break;
					
					case 7:
						if(i == -6 || i == -5 || i == 53)
						{
							int l = clipHeight - lineOffsets[0] * 16;
							if(l < 0)
							{
								if(scrollY > l)
								{
									scrollY -= 16;
									return;
								}
								scrollY = l;
							}
							queueScreen((byte)8, false);
						}
						break;
					
					case 8:
						if(i == -6 || i == -5 || i == 53)
							if(frameState != 128 && subState != 80 && subState != 64)
								queueScreen((byte)16, false);
							else
								queueChange((byte)8, true);
						break;
					
					case 9:
						if(i == -6 || i == -5 || i == 53)
							queueScreen((byte)16, false);
						if(i == -7)
							queueScreen((byte)8, false);
						break;
					
					case 16:
						if(i == -7)
							queueScreen((byte)8, false);
						if(i == -6 || i == -5 || i == 53)
							if(prevScreen == 29 && frameState != 128)
							{
								if(frames[0].roundTotal > frames[1].roundTotal)
								{
									dudeStats.wins++;
									reloadBallImages();
									saveSettings();
								}
								if(dudeStats.wins > maxFrames)
								{
									frameState = 128;
									swipeHeight = 0;
									frames[0].host.budget += 2;
									frames[0].host.wins = 1;
									frames[1].host.wins = 1;
									dudeStats.wins = 1;
									dudeStats.bonus = 0;
									dudeStats.skill = 10000;
									dudeStats.boosted = false;
									saveSettings();
								} else
								{
									queueChange((byte)9, true);
									enterState(32);
								}
							} else
							{
								if(frameState == 128)
								{
									int k = clipHeight - lineOffsets[0] * 16;
									if(k < 0)
									{
										if(scrollY > k)
										{
											scrollY -= 16;
											return;
										}
										scrollY = k;
									}
								}
								queueChange((byte)8, true);
							}
						break;
					
					case 18:
						if(i == -6 || i == -5 || i == 53)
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
				if(i == -7 || i == -5 || i == 53)
					queueChange((byte)8, true);
				break;

			case 33:
				handleMenuKey(i);
				break;

			case 39:
			{
				byte byte0 = selectedSlot;
				switch(i)
				{
					case -7:
						queueChange((byte)8, true);
						break;

					case -6:
						frames[0].enterEndMode();
						queueChange((byte)9, true);
						break;

					case -5:
					case 53: // '5'
						frames[activeBowler].active[byte0] = !frames[activeBowler].active[byte0];
						break;

					case -4:
						byte0++;
						if(byte0 > 9)
							byte0 = 9;
						break;

					case -3:
						byte0--;
						if(byte0 < 0)
							byte0 = 0;
						break;

					case -2:
						if(byte0 > 5)
							byte0 = 3;
						else
						if(byte0 > 2)
							byte0 = 1;
						else
						if(byte0 > 0)
							byte0 = 0;
						break;

					case -1:
						if(byte0 < 1)
							byte0 = 1;
						else
						if(byte0 < 3)
							byte0 = 3;
						else
						if(byte0 < 6)
							byte0 = 6;
						break;

					default:
						break;	
				}
				selectedSlot = byte0;
				break;
			}
			
			case 40:
				switch(i)
				{
					case -6:
					case -5:
					case 53: // '5'
						if(i == 53 || i == -5)
						{
							int i3 = clipHeight - lineOffsets[0] * 16;
							if(i3 < 0)
							{
								if(scrollY > i3)
								{
									scrollY -= 16;
									return;
								}
								scrollY = i3;
							}
						}
						if(rollPending)
						{
							if(phase == 0 && stageNum == 0)
							{
								stageNum = 1;
							} else
							if(phase == 0 && stageNum == 1)
							{
								rollPending = false;
								stageNum = 2;
							} else
							if(phase == 1 && stageNum == 2)
							{
								stageNum = 3;
							} else
							if(phase == 1 && stageNum == 3)
							{
								rollPending = false;
								stageNum = 4;
							} else
							if(phase == 2 && stageNum == 4)
							{
								rollPending = false;
								stageNum = 5;
							}
						} else
						if(phase == 0)
						{
							phase = 1;
							meterHigh = 1;
							meterLow = 1;
							if(autoPlay)
								rollPending = true;
						} else
						if(phase == 1)
						{
							phase = 2;
							meterHigh = 0;
							meterLow = 0;
							if(autoPlay)
								rollPending = true;
						} else
						if(phase == 3)
						{
							if(autoPlay)
							{
								autoPlay = false;
								rollPending = false;
								saveSettings();
							}
							phase = 4;
						} else
						if(phase == 4)
						{
							frames[activeBowler].state = 5;
							queueChange((byte)9, true);
						}
						break;
					
					case -4:
					case 54: // '6'
						if(phase == 1)
						{
							waiting = false;
							if(meterHigh == 1)
								meterLow++;
							meterHigh = 1;
							if(meterLow > 5)
								meterLow = 5;
						}
						break;
					
					case -3:
					case 52: // '4'
						if(phase == 1)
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
				if(i == -6 || i == -5 || i == 53)
				{
					if(i == 53 || i == -5)
					{
						int l1 = clipHeight - lineOffsets[0] * 16;
						if(l1 < 0)
						{
							if(scrollY > l1)
							{
								scrollY -= 16;
								return;
							}
							scrollY = l1;
						}
					}
					queueChange((byte)9, false);
					frames[activeBowler].state = 5;
				} else
				if(i == -7)
				{
					if(dudeStats.skill > lowerBound || !autoPlay)
					{
						queueChange((byte)42, true);
					} else
					{
						rollPending = true;
						queueChange((byte)40, true);
					}
				}
				break;
			
			case 42:
				if(i == -6 || i == -5 || i == 53)
				{
					if(i == 53 || i == -5)
					{
						int j3 = clipHeight - lineOffsets[0] * 16;
						if(j3 < 0)
						{
							if(scrollY > j3)
							{
								scrollY -= 16;
								return;
							}
							scrollY = j3;
						}
					}
					if(dudeStats.skill > lowerBound)
					{
						queueChange((byte)9, true);
						frames[activeBowler].state = 5;
					} else
					{
						queueChange((byte)40, false);
					}
				}
				break;
			
			case 43:
				if(i == -7 || i == -6 || i == -5 || i == 53)
				{
					if(i == -7)
						difficulty = 0;
					else
						difficulty = 3;
					saveSettings();
					queueChange((byte)3, true);
				}
				break;
			
			case 44:
				switch(i)
				{
					case 50: // '2'
					case 56: // '8'
					case -1:
					case -2:
						flagFlipped = !flagFlipped;
						break;
					
					case -7:
						changeScreen((byte)8);
						break;
					
					case -6:
					case -5:
					case 53: // '5'
						queueChange((byte)30, true);
						break;
					
					case -4:
					case 54: // '6'
						if(!flagFlipped)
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
					case 52: // '4'
						if(!flagFlipped)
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
				if(i == -6 || i == -5 || i == 53)
				{
					dudeStats.reset();
					saveSettings();
				}
				optionsMenu.selected = optionsMenu.selected.parent;
				queueChange((byte)8, false);
				break;
		}
		if(i == -3 || i == 52)
			keyLeftHeld = true;
		if(i == -4 || i == 54)
			keyRightHeld = true;
		if(i == -1 || i == 50)
			keyDownHeld = true;
		if(i == -2 || i == 56)
			keyUpHeld = true;
	}
	
	private void releaseKey(int i)
	{
		if(i == -3 || i == 52)
			keyLeftHeld = false;
		if(i == -4 || i == 54)
			keyRightHeld = false;
		if(i == -1 || i == 50)
			keyDownHeld = false;
		if(i == -2 || i == 56)
			keyUpHeld = false;
	}
	
	public final void hideNotify()
	{
		if(screen == 2)
			queueScreen((byte)3, false);
	}
	
	private static int indexOfSeparator(String s, int i, int j)
	{
		for(int k = i; k < j; k++)
		{
			for(byte byte0 = 0; byte0 < separators.length; byte0++)
			{
				if(separators[byte0] == s.charAt(k))
					return k;
			}
		}
		
		return -1;
	}
	
	public final void keyPressed(int i)
	{
		eventQueue.addElement(new GameEvent(48, new Integer(i)));
	}
	
	public final void keyReleased(int i)
	{
		eventQueue.addElement(new GameEvent(64, new Integer(i)));
	}

	private void handleMenuKey(int i)
	{
		switch(i)
		{
			case -7:
				changeScreen((byte)8);
				break;

			case -6:
			case -5:
			case 53: // '5'
				setStatsParams(optionValueA, optionValueB, optionValueC, optionValueD, optionFill);
				saveSettings();
				if(prevScreen == 8)
				{
					changeScreen((byte)8);
				} else
				{
					queueChange((byte)9, true);
					enterState(32);
				}
				break;

			case 56: // '8'
			case -2:
				menuIndex++;
				if(menuIndex > 4)
					menuIndex = 4;
				break;

			case 50: // '2'
			case -1:
				menuIndex--;
				if(menuIndex < 1)
					menuIndex = 1;
				break;

			default:
				switch(menuIndex)
				{
					default:
						break;

					case 1:
						if((i == -3 || i == 52) && optionValueA > 0)
							optionValueA--;
						if((i == -4 || i == 54) && optionValueA < 9)
							optionValueA++;
						break;

					case 2:
						if((i == -3 || i == 52) && optionFill < 8 && optionValueB > minB)
						{
							optionValueB--;
							optionFill++;
						}
						if((i == -4 || i == 54) && optionFill > 0 && optionValueB < 9)
						{
							optionValueB++;
							optionFill--;
						}
						break;

					case 3:
						if((i == -3 || i == 52) && optionFill < 8 && optionValueC > minC)
						{
							optionValueC--;
							optionFill++;
						}
						if((i == -4 || i == 54) && optionFill > 0 && optionValueC < 9)
						{
							optionValueC++;
							optionFill--;
						}
						break;

					case 4:
						if((i == -3 || i == 52) && optionFill < 8 && optionValueD > minD)
						{
							optionValueD--;
							optionFill++;
						}
						if((i == -4 || i == 54) && optionFill > 0 && optionValueD < 9)
						{
							optionValueD++;
							optionFill--;
						}
						break;
				}
				break;
		}
	}
	
	private void reloadBallImages()
	{
		try
		{
			for(int i = 0; i < 10; i++)
				scoreDigits[i] = null;
	
			if(singlePlayer || soundOn)
			{
				frameDigits[0] = Image.createImage("/p/1s");
				scoreDigits[0] = Image.createImage("/p/1");
			}
			
			if(prevScreen == 30)
			{
				frameDigits[selectedA] = Image.createImage("/p/" + (selectedA + 1) + "s");
				frameDigits[selectedB] = Image.createImage("/p/" + (selectedB + 1) + "s");
				scoreDigits[selectedA] = Image.createImage("/p/" + (selectedA + 1));
				scoreDigits[selectedB] = Image.createImage("/p/" + (selectedB + 1));
			} else
			{
				int j = frames[0].host.wins;
				frameDigits[0] = Image.createImage("/p/1s");
				frameDigits[j] = Image.createImage("/p/" + (j + 1) + "s");
				scoreDigits[0] = Image.createImage("/p/1");
				scoreDigits[j] = Image.createImage("/p/" + (j + 1));
			}
		}
		catch(Exception _ex) { }
	}
	private void loadGameState(SaveData saveData)
	{
		int len = saveData.readInt();
		String name = saveData.readString(len);
		int n1 = saveData.readInt();
		int n2 = saveData.readInt();
		int n3 = saveData.readInt();
		int n4 = saveData.readInt();
		int n5 = saveData.readInt();
		int n6 = saveData.readInt();
		int n7 = saveData.readInt();
		int n8 = saveData.readInt();
		int n9 = saveData.readInt();
		int n10 = saveData.readInt();
		int sprite = saveData.readInt();
		int wins = saveData.readInt();
		int skill = saveData.readInt();
		int bonus = saveData.readInt();
		boolean boosted = saveData.readBoolean();
		makeStats(name, n1, n2, n3, n4, n5, n6, n7, n8, n9, n10, skill, sprite, wins, bonus, boosted);
	}
	private void loadSettings()
	{
		if(saveStream.openForRead() > 0)
		{
			if(75 != saveStream.readByte())
				return;
			
			language = saveStream.readByte();
			langPending = language;
			soundOn = saveStream.readBoolean();
			autoPlay = saveStream.readBoolean();
			longLane = saveStream.readBoolean();
			loadGameState(saveStream);
		}		
		saveStream.commit();
	}
	
	private void loadStrings(DataInputStream dataStream)
	{
		try
		{
			int i = dataStream.readInt();
			int j = dataStream.readInt();
			if(j - 200 + 1 > strings.length)
			{
				String[] as = strings;
				strings = new String[j - 200 + 1];
				System.arraycopy(as, 0, strings, 0, as.length);
			}
			for(int k = 0; k < i; k++)
			{
				int l = dataStream.readInt();
				String s = dataStream.readUTF();
				String s1 = replaceToken(s, "$CUSTOMKEY_ACTION$", "'5'");
				if(l >= 200)
					strings[l - 200] = s1;
				System.gc();
			}
			dataStream.close();
		}
		catch(Exception _ex) { }
	}
	
	private boolean setStatsParams(int i, int j, int k, int l, int i1)
	{
		dudeStats.power = i;
		dudeStats.accuracy = j;
		dudeStats.spin = k;
		dudeStats.control = l;
		dudeStats.budget = i1;
		return true;
	}
	
	private void enterState(int i)
	{
		subState = i;
		switch(subState)
		{
			default:
				break;
			
			case 16: // '\020'
				prevScreen = 27;
				singlePlayer = true;
				spareMode = false;
				showStats = false;
				activeBowler = 0;
				selectedA = 0;
				frames[0].over = false;
				frames[0].setHost(dudeStart);
				frames[0].host.sprite = 0;
				frames[0].reset();
				break;
			
			case 32: // ' '
				prevScreen = 29;
				singlePlayer = false;
				spareMode = true;
				showStats = false;
				activeBowler = 0;
				selectedA = 0;
				frames[0].over = false;
				frames[0].setHost(dudeStats);
				frames[0].host.sprite = 0;
				selectedB = frames[0].host.wins;
				frames[0].host.skill = 10000;
				frames[0].reset();
				frames[1].over = true;
				frames[1].setHost(npcStats);
				frames[1].host.sprite = selectedB;
				frames[1].reset();
				break;
			
			case 48: // '0'
				prevScreen = 30;
				singlePlayer = false;
				spareMode = false;
				showStats = false;
				activeBowler = 0;
				frames[0].over = false;
				frames[0].setHost(dudeStart);
				frames[0].host.sprite = selectedA;
				frames[0].reset();
				frames[1].over = false;
				frames[1].setHost(bowlStats);
				frames[1].host.sprite = selectedB;
				frames[1].reset();
				break;
			
			case 64: // '@'
				prevScreen = 38;
				singlePlayer = true;
				spareMode = false;
				showStats = true;
				activeBowler = 0;
				selectedA = 0;
				frames[0].over = false;
				frames[0].setHost(rivalStats);
				frames[0].host.sprite = 0;
				frames[0].reset();
				for(int j = 0; j < 21; j++)
					pinsKnocked[j] = false;
				pinValues[0] = 10;
				pinValues[1] = 9;
				pinValues[2] = 9;
				pinValues[3] = 8;
				pinValues[4] = 7;
				pinValues[5] = 8;
				pinValues[6] = 7;
				pinValues[7] = 6;
				pinValues[8] = 6;
				pinValues[9] = 7;
				pinValues[10] = 5;
				pinValues[11] = 4;
				pinValues[12] = 6;
				pinValues[13] = 4;
				pinValues[14] = 5;
				pinValues[15] = 3;
				pinValues[16] = 2;
				pinValues[17] = 1;
				pinValues[18] = 1;
				pinValues[19] = 2;
				pinValues[20] = 3;
				break;
			
			case 80: // 'P'
				prevScreen = 39;
				singlePlayer = true;
				spareMode = false;
				showStats = true;
				activeBowler = 0;
				selectedA = 0;
				frames[0].over = false;
				frames[0].setHost(rivalStats);
				frames[0].host.sprite = 0;
				frames[0].quit = true;
				frames[0].pinCount = 10;
				selectedSlot = 0;
				frames[0].reset();
				frames[0].reset(false, false);
				break;
		}
	}
	
	public final synchronized void paint(Graphics g)
	{
		if(needsRepaint)
		{
			String s = langPending == 1 ? "l\u00e4dt..."
					: langPending == 2 ? "chargement..."
					: langPending == 3 ? "cargando..."
					: langPending == 4 ? "a carregar..."
					: langPending == 5 ? "caricamento in corso..."
					: langPending == 6 ? "bezig met laden..."
					: langPending == 7 ? "na\u010d\u00edt\u00e1n\u00ed..."
					: langPending == 8 ? "\u0142adowanie..." : langPending == 9 ? "3a\u0433p\u0443\u0437\u043aa..." : "loading...";
			switch(lastScreen)
			{
				case 2:
					g.setClip(0, 0, 240, 320);
					g.setColor(1);
					g.fillRect(0, 0, 240, 320);
					if(splashImage != null)
						g.drawImage(splashImage, 120, 160, 3);
					break;

				case 3:
					g.setClip(0, 0, 240, 320);
					g.setColor(1);
					g.fillRect(0, 0, 240, 320);
					// fall through
				default:
					drawFooter(g, s);
					break;
			}
			pendingRepaint = false;
			return;
		}
		if(screen != 2)
		{
			g.setClip(0, 0, 240, 320);
			g.setColor(1);
			g.fillRect(0, 0, 240, 320);
		}
	
		switch(lastScreen)
		{
			default:
				return;
			
			case 2: // '\002'
				if(splashImage != null)
					g.drawImage(splashImage, 120, 160, 3);
				drawBottomLabels(g, " ", " ");
				break;

			case 3:
				drawText(g, getString(223), 3, 304, 20);
				drawBottomLabels(g, " ", " ");
				break;
			
			case 4:
				if(splashLogo != null)
					g.drawImage(splashLogo, 120, 160, 3);
				drawBottomLabels(g, " ", " ");
				break;

			case 5:
				if(overlayImage != null)
					g.drawImage(overlayImage, 120, 160, 3);
				drawBottomLabels(g, " ", " ");
				break;

			case 6:
				if(introImage != null)
					g.drawImage(introImage, 120, 160, 3);
				drawBottomLabels(g, " ", " ");
				break;
			
			case 7: // '\007'
				languageMenu.drawMenu(g, true);
				drawBottomLabels(g, getString(229), " ");
				break;
			
			case 8: // '\b'
				drawBowlerStage(g);
				g.setClip(0, 0, 240, 320);
				if(cheatEnabled)
					drawText(g, "C", 240, 0, 24);
				optionsMenu.drawMenu(g, false);
				if(optionsMenu.selected.parent.parent != null)
					drawBottomLabels(g, getString(229), getString(213));
				else
					drawBottomLabels(g, getString(229), getString(206));
				break;
			
			case 9: // '\t'
			{
				int i2 = frames[0].host.sprite;
				int j2 = 0;
				if(!singlePlayer)
					j2 = frames[1].host.sprite;
				switch(screen)
				{
					case 0:
					default:
						return;

					case 1:
						drawPlayArea(g);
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
						drawText(g, getString(224), 120, 160, 17);
						drawBottomLabels(g, getString(220), " ");
						return;

					case 7:
					{
						frames[1].paint(g);
						int l2 = frames[0].host.wins;
						if(scoreDigits[l2] != null)
						{
							g.setClip(0, 0, 240, 320);
							g.drawImage(scoreDigits[l2], 120, 319 - hudBar.getHeight(), 36);
						}
						if(frames[0].roundTotal < frames[1].roundTotal)
						{
							drawTextBar(g, getString(106 + ((frames[0].host.wins - 1) * 10)), getString(220), "");
							return;
						}
						drawTextBar(g, getString(107 + ((frames[0].host.wins - 1) * 10)), getString(220), "");
						return;
					}

					case 8:
						frames[0].paint(g);
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 20);
						if(singlePlayer)
						{
							g.translate(0, -24);
							frames[0].frame = 20;
							frames[0].paintScoreBoard(g, 0, false);
							g.translate(0, -55);
							frames[0].frame = 9;
							frames[0].paintScoreBoard(g, 0, true);
							g.translate(0, 79);
						} else
						{
							g.translate(0, -24);
							frames[1].frame = 20;
							frames[1].paintScoreBoard(g, 0, false);
							g.translate(0, -55);
							frames[1].frame = 9;
							frames[1].paintScoreBoard(g, 0, true);
							g.translate(0, -55);
							frames[0].frame = 20;
							frames[0].paintScoreBoard(g, 0, false);
							g.translate(0, -55);
							frames[0].frame = 9;
							frames[0].paintScoreBoard(g, 0, true);
							g.translate(0, 189);
						}
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, 20);
						return;

					case 9:
						frames[0].paint(g);
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 20);
						g.translate(0, -24);
						frames[1].frame = 20;
						frames[1].paintScoreBoard(g, 0, false);
						g.translate(0, -55);
						frames[1].frame = 9;
						frames[1].paintScoreBoard(g, 0, true);
						g.translate(0, 79);
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, 20);
						drawText(g, getString(213), 226, 304, 24);
						return;

					case 16: // '\020'
						frames[0].paint(g);
						if(frameState == 128)
						{
							if(!getString(258).equals("cz") && !getString(258).equals("es"))
							{
								g.drawImage(spareL, 120, 320 - (swipeHeight >> 16), 17);
								g.drawImage(spareA, 120, (320 + (spareA.getHeight() * 2)) - (swipeHeight >> 16), 17);
								g.drawImage(strikeImage, 120, ((320 + (spareA.getHeight() * 2)) + (strikeImage.getHeight() * 2)) - (swipeHeight >> 16), 17);
							}
							drawTextBar(g, getString(15), getString(220), "");
							return;
						}
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 20);
						g.setColor(5335418);
						if(singlePlayer)
						{
							g.drawImage(hudBar, 0, 296 - hudBar.getHeight(), 20);
							g.drawImage(hudBar, 0, 241 - hudBar.getHeight(), 20);
							if(frameDigits[frames[0].host.sprite] != null)
								g.drawImage(frameDigits[frames[0].host.sprite], 14, 260 - hudBar.getHeight(), 0);
							g.setColor(15133420);
							g.drawRect(14, 260 - hudBar.getHeight(), 40, 40);
							g.setClip(63, 260 - hudBar.getHeight(), 163, 110);
							drawWrappedText(g, scoreTextA, scrollY, 20, false, true);
						} else
						{
							g.drawImage(hudBar, 0, 296 - hudBar.getHeight(), 20);
							g.drawImage(hudBar, 0, 241 - hudBar.getHeight(), 20);
							g.drawImage(hudBar, 0, 186 - hudBar.getHeight(), 20);
							g.drawImage(hudBar, 0, 131 - hudBar.getHeight(), 20);
							if(frameDigits[i2] != null)
								g.drawImage(frameDigits[i2], 14, 150 - hudBar.getHeight(), 20);
							if(frameDigits[j2] != null)
								g.drawImage(frameDigits[j2], 14, 260 - hudBar.getHeight(), 20);
							g.setColor(15133420);
							g.drawRect(14, 150 - hudBar.getHeight(), 40, 40);
							g.drawRect(14, 260 - hudBar.getHeight(), 40, 40);
							g.setClip(63, 150 - hudBar.getHeight(), 163, 110);
							drawWrappedText(g, scoreTextA, scrollY, 20, false, true);
							g.setClip(63, 260 - hudBar.getHeight(), 163, 110);
							drawWrappedText(g, scoreTextB, scrollY, 20, false, true);
						}
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, 20);
						drawText(g, getString(213), 226, 304, 24);
						return;
					
					case 17: // '\021'
						frames[0].paint(g);
						if(frameState == 128)
						{
							if(!getString(258).equals("cz") && !getString(258).equals("es"))
							{
								g.drawImage(spareL, 120, 320 - (swipeHeight >> 16), 17);
								g.drawImage(spareA, 120, (320 + (spareA.getHeight() * 2)) - (swipeHeight >> 16), 17);
								g.drawImage(strikeImage, 120, ((320 + (spareA.getHeight() * 2)) + (strikeImage.getHeight() * 2)) - (swipeHeight >> 16), 17);
							}
							drawTextBar(g, getString(15), getString(220), "");
							return;
						}
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 20);
						g.setColor(5335418);
						g.drawImage(hudBar, 0, 296 - hudBar.getHeight(), 20);
						g.drawImage(hudBar, 0, 241 - hudBar.getHeight(), 20);
						if(frameDigits[j2] != null)
							g.drawImage(frameDigits[j2], 14, 260 - hudBar.getHeight(), 20);
						g.setColor(15133420);
						g.drawRect(14, 260 - hudBar.getHeight(), 40, 40);
						g.setClip(63, 260 - hudBar.getHeight(), 163, 110);
						drawWrappedText(g, scoreTextB, scrollY, 20, false, true);
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, 20);
						drawText(g, getString(213), 226, 304, 24);
						return;
					
					case 18: // '\022'
						frames[0].paint(g);
						g.setClip(0, 0, 240, 320);
						g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 0);
						g.drawImage(hudBar, 0, 301 - hudBar.getHeight(), 20);
						g.setClip(17, 248, 223, 48);
						drawWrappedText(g, scoreTextA, scrollY, 20, false, true);
						g.setClip(0, 0, 240, 320);
						drawText(g, getString(220), 14, 304, 20);
						return;
				}
			}
			
			case 14: // '\016'
			case 15: // '\017'
			case 16: // '\020'
			case 17: // '\021'
			case 18: // '\022'
				g.setClip(0, 0, 240, 320);
				g.drawImage(menuTop, 120, 5, 17);
				g.setClip(5, 97, 230, 192);
				if(lastScreen == 14)
					drawWrappedText(g, getString(0), scrollY, 20, false, true);
				if(lastScreen == 15)
					drawWrappedText(g, getString(1), scrollY, 20, false, true);
				if(lastScreen == 16)
					drawWrappedText(g, getString(2), scrollY, 20, false, true);
				if(lastScreen == 17)
					drawWrappedText(g, getString(3), scrollY, 20, false, true);
				if(lastScreen == 18)
					drawWrappedText(g, getString(22), scrollY, 20, false, true);
				drawBottomLabels(g, " ", getString(213));
				break;
			
			case 19: // '\023'
				g.setClip(0, 0, 240, 320);
				g.drawImage(menuTop, 120, 5, 17);
				g.setClip(5, 97, 230, 192);
				drawWrappedText(g, getString(4), scrollY, 17, false, true);
				drawBottomLabels(g, " ", getString(213));
				break;
			
			case 33: // '!'
				drawStatsPage(g);
				drawBottomLabels(g, getString(219), getString(213));
				break;
			
			case 39: // '\''
				g.setClip(0, 0, 240, 320);
				for(int i = 0; i < (320 / laneLight2.getHeight()) + 1; i++)
					g.drawImage(laneLight2, 0, i * laneLight2.getHeight(), 20);
	
				for(int k = 0; k < 10; k++)
					if(frames[activeBowler].active[k])
					{
						if(selectedSlot == k)
							g.drawImage(pinInactive, frames[activeBowler].pinX[k * 2] >> 16, frames[activeBowler].pinX[(k * 2) + 1] >> 16, 3);
						else
							g.drawImage(pinStanding, frames[activeBowler].pinX[k * 2] >> 16, frames[activeBowler].pinX[(k * 2) + 1] >> 16, 3);
					} else
					if(selectedSlot == k)
						g.drawImage(pinSelected, frames[activeBowler].pinX[k * 2] >> 16, frames[activeBowler].pinX[(k * 2) + 1] >> 16, 3);
					else
						g.drawImage(pinPlain, frames[activeBowler].pinX[k * 2] >> 16, frames[activeBowler].pinX[(k * 2) + 1] >> 16, 3);
				drawBottomLabels(g, getString(219), getString(213));
				break;
			
			case 40: // '('
				drawLaneView(g);
				if(autoPlay && rollPending)
				{
					drawHud(g);
					return;
				}
				if(phase == 3)
				{
					drawTextBar(g, getString(messageId), getString(220), "");
					return;
				}
				drawSideLabels(g, getString(220), "");
				return;
			
			case 41: // ')'
			{
				drawPlayArea(g);
				int[] totals = {0, 0};
				String s1 = "";
				String as[][] = {
					{
						"", ""
					}, {
						"", ""
					}
				};
				g.setClip(0, 0, 240, 320);
				g.drawImage(hudBar, 0, 320 - hudBar.getHeight(), 0);
				g.drawImage(hudBar, 0, 306 - hudBar.getHeight(), 20);
				drawText(g, getString(220), 14, 304, 20);
				drawText(g, getString(216), 226, 304, 24);
				for(int k1 = 0; k1 < 2; k1++)
				{
					for(int l1 = 0; l1 < frames[k1].frame; l1++)
					{
						totals[k1] += frames[k1].scores[l1];
						if(frames[k1].scores[l1] == 10 && l1 % 2 == 0)
							s1 = "X";
						else
						if(l1 % 2 == 1 && frames[k1].scores[l1] + frames[k1].scores[l1 - 1] >= 10 && frames[k1].scores[l1 - 1] < 10)
							s1 = "/";
						else
						if(!(l1 == 0 && frames[k1].scores[l1] == 0) && (l1 <= 0 || frames[k1].scores[l1] != 0 || frames[k1].scores[l1 - 1] == 10 && (l1 - 1) % 2 == 0))
						{
							if(l1 > 0)
							{
								if(frames[k1].scores[l1 - 1] != 10 || (l1 - 1) % 2 != 0)
									s1 = "" + frames[k1].scores[l1];
							} else
							{
								s1 = "" + frames[k1].scores[l1];
							}
						} else
						{
							s1 = "-";
						}
						if(l1 >= 18 && frames[k1].scores[l1] == 10)
							s1 = "X";
						if(l1 % 2 == 0)
							as[k1][0] = s1;
						else
						if(s1 == "X")
							as[k1][1] = "";
						else
							as[k1][1] = s1;
					}
				}
	
				g.setClip(0, 0, 240, 320);
				drawText(g, getString(265), 120, 296, 33);
				npcSprite.drawFrame(g, frames[0].frame / 2, 73, 256);
				npcSprite.drawFrame(g, frames[1].frame / 2, 165, 256);
				g.setClip(0, 0, 240, 320);
				g.setColor(15133420);
				g.drawImage(frameDigits[0], 14, 256, 20);
				g.drawRect(14, 256, 40, 40);
				g.drawRect(59, 266, 30, 30);
				g.drawLine(74, 266, 74, 281);
				g.drawLine(74, 281, 89, 281);
				smallFont.draw(g, as[0][0], 66, 274, 3, 1, (byte)0);
				smallFont.draw(g, as[0][1], 81, 274, 3, 1, (byte)0);
				smallFont.draw(g, "" + totals[0], 74, 289, 3, 1, (byte)0);
				g.setClip(0, 0, 240, 320);
				g.setColor(15133420);
				g.drawImage(frameDigits[frames[0].host.wins], 185, 256, 20);
				g.drawRect(185, 256, 40, 40);
				g.drawRect(150, 266, 30, 30);
				g.drawLine(165, 266, 165, 281);
				g.drawLine(165, 281, 180, 281);
				smallFont.draw(g, as[1][0], 158, 274, 3, 1, (byte)0);
				smallFont.draw(g, as[1][1], 173, 274, 3, 1, (byte)0);
				smallFont.draw(g, "" + totals[1], 165, 289, 3, 1, (byte)0);
				g.setClip(0, 0, 240, 320);
				return;
			}
			
			case 42: // '*'
				drawLaneView(g);
				drawTextBar(g, getString(messageId), getString(220), "");
				return;
			
			case 43: // '+'
				g.setClip(5, 142, 230, 54);
				drawWrappedText(g, getString(203), scrollY, 17, false, true);
				drawBottomLabels(g, getString(210), getString(211));
				break;
			
			case 44: // ','
			{
				Image image = frameDigits[selectedA];
				Image image1 = frameDigits[selectedB];
				g.setClip(0, 0, 240, 320);
				drawText(g, getString(271) + " 1", 120, 35, 3);
				g.drawImage(image, 120, 68, 3);
				g.setColor(268435454);
				g.drawRect((120 - (image.getWidth() >> 1)) - 1, (68 - (image.getHeight() >> 1)) - 1, image.getWidth() + 1, image.getHeight() + 1);
				if(!flagFlipped)
				{
					g.setColor(16711169);
					g.drawRect((120 - (image.getWidth() >> 1)) - 2, (68 - (image.getHeight() >> 1)) - 2, image.getWidth() + 3, image.getHeight() + 3);
				}
				g.setClip(100 - (arrowImage.getWidth() >> 1), 68 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 100, 68, 3);
				g.setClip(140, 68 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 140, 68, 3);
				g.setClip(0, 0, 240, 320);
				drawText(g, getString(271) + " 2", 120, 123, 3);
				g.drawImage(image1, 120, 156, 3);
				g.setColor(268435454);
				g.drawRect((120 - (image1.getWidth() >> 1)) - 1, (156 - (image1.getHeight() >> 1)) - 1, image1.getWidth() + 1, image1.getHeight() + 1);
				if(flagFlipped)
				{
					g.setColor(16711169);
					g.drawRect((120 - (image1.getWidth() >> 1)) - 2, (156 - (image1.getHeight() >> 1)) - 2, image1.getWidth() + 3, image1.getHeight() + 3);
				}
				g.setClip(100 - (arrowImage.getWidth() >> 1), 156 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 100, 156, 3);
				g.setClip(140, 156 - (arrowImage.getHeight() >> 1), arrowImage.getWidth() >> 1, arrowImage.getHeight());
				g.drawImage(arrowImage, 140, 156, 3);
				g.setClip(0, 0, 240, 320);
				drawBottomLabels(g, getString(220), getString(213));
				break;
			}
			
			case 45: // '-'
				drawBowlerStage(g);
				g.setClip(5, 97, 230, 205);
				drawWrappedText(g, getString(262), scrollY, 17, false, true);
				drawBottomLabels(g, getString(210), getString(211));
				break;
		}
	}
	
	private void drawPlayArea(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		frames[activeBowler].paint(g);
		if(frames[activeBowler].state >= 8 && screen != 3 && screen != 4 && soundOn)
			drawHud(g);
	}
	
	private void layoutText(Graphics g, String s, boolean flag)
	{
		if(lastText != s)
		{
			textLines[0] = 1;
			lineOffsets[0] = 2;
			lineOffsets[1] = 0;
			textWidth = g.getClipWidth() - (flag ? 13 : 0);
			lineFlags = 0;
			int i = 0;
			textScrollIndex = 0;
			lineCount = 0;
			int j = 0;
			int l = 0;
			int j1 = 0;
			int k1 = 0;
			int i2 = 0;
			int l2 = 0;
			// '^' separates paragraphs, "hex|" prefixes carry paragraph flags
			int i3 = s.indexOf('^', 0);
			if(i3 < 0)
				i3 = s.length();
			while(l <= i3)
			{
				i2 = 0;
				int i1;
				if((i1 = s.indexOf('|', l + 1)) >= 0 && i1 <= i3)
				{
					lineFlags = Integer.parseInt(s.substring(l, i1), 16);
					if(l <= 1)
						lineFlags |= 0x10000000;
					l = i1 + 1;
				} else
				{
					lineFlags = 0;
					if(l <= 1)
						lineFlags |= 0x10000000;
				}
				j1 = bigFont.measure(replaceChar(s.substring(l, i3), '_'), 0);
				if((lineFlags & 0x10000000) == 0x10000000 && k1 > 0 && j1 + k1 > textWidth)
				{
					if((i & 0xf) > 0)
						lineFlags |= i & 0xf;
					lineFlags &= 0xefffffff;
				}
				if(j1 > textWidth)
				{
					textScrollIndex = l;
					j = textScrollIndex;
					lineFlags &= 0xffdfffff;
					boolean flag1 = false;
					if(s.charAt(l) == '-')
						flag1 = true;
					for(; j <= i3; j = lineCount + 1)
					{
						lineCount = indexOfSeparator(s, j, i3);
						int j3;
						if((j3 = s.indexOf('_', j)) >= 0 && (j3 < lineCount || lineCount < 0))
							lineCount = j3;
						if(lineCount < 0 || lineCount > i3)
							lineCount = i3;
						lineText = replaceChar(s.substring(textScrollIndex, lineCount), '_');
						if((j1 = bigFont.measure(lineText, 0) + i2) > textWidth)
						{
							growLineArray();
							if((lineFlags & 0x10000000) == 0)
							{
								growOffsetArray();
								lineOffsets[lineOffsets[0]++] = l2;
							}
							l2++;
							textLines[textLines[0]++] = textScrollIndex;
							textLines[textLines[0]++] = j - (s.charAt(j - 1) != ' ' ? 0 : 1);
							textLines[textLines[0]++] = lineFlags;
							lineFlags &= 0xefffffff;
							textScrollIndex = j;
							if(flag1)
							{
								lineFlags |= 0x400000;
								i2 = 9;
							} else
							{
								lineFlags &= 0xffbfffff;
								i2 = 0;
							}
						}
						lineFlags = j3 != lineCount ? lineFlags & 0xffdfffff : lineFlags | 0x200000;
					}

					growLineArray();
					if((lineFlags & 0x10000000) == 0)
					{
						growOffsetArray();
						lineOffsets[lineOffsets[0]++] = l2;
					}
					l2++;
					textLines[textLines[0]++] = textScrollIndex;
					textLines[textLines[0]++] = i3;
					textLines[textLines[0]++] = lineFlags;
				} else
				if(l != i3)
				{
					growLineArray();
					if((lineFlags & 0x10000000) == 0)
					{
						growOffsetArray();
						lineOffsets[lineOffsets[0]++] = l2;
					}
					l2++;
					textLines[textLines[0]++] = l;
					textLines[textLines[0]++] = i3;
					textLines[textLines[0]++] = lineFlags;
				}
				k1 = j1;
				l = i3 + 1;
				if((i3 = s.indexOf('^', l)) < 0)
					i3 = s.length();
				i = lineFlags;
			}
			textLines[0] = (textLines[0] - 1) / 3;
			lineOffsets[0]--;
			lastText = s;
			System.gc();
		}
	}
	
	private void syncMenuLabels()
	{
		Enumeration enumeration = settingsMenu.children.elements();
		do
		{
			if(!enumeration.hasMoreElements())
				break;
			MenuItem menuitem;
			if((menuitem = (MenuItem)enumeration.nextElement()).id == 21 && soundManager.mask == 0)
				menuitem.label = getString(207);
			if(menuitem.id == 21 && soundManager.mask == 1)
				menuitem.label = getString(208);
			if(menuitem.id == 21 && soundManager.mask == 3)
				menuitem.label = getString(209);
			if(menuitem.id == 22 && !soundOn)
				menuitem.label = getString(254);
			if(menuitem.id == 22 && soundOn)
				menuitem.label = getString(255);
			if(menuitem.id == 23 && !longLane)
				menuitem.label = getString(259);
			if(menuitem.id == 23 && longLane)
				menuitem.label = getString(260);
			if(menuitem.id == 45)
				menuitem.label = getString(232);
		} while(true);
	}
	
	private static String replaceToken(String s, String s1, String s2)
	{
		int i;
		if((i = s.indexOf(s1)) >= 0)
			s = s.substring(0, i) + s2 + s.substring(i + s1.length());
		return s;
	}
	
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
					case 32: // ' '
						tick(3276);
						break;
					
					case 16: // '\020'
						repaint();
						serviceRepaints();
						break;
					
					case 48: // '0'
						handleKey(((Integer)event.data).intValue());
						break;
					
					case 64: // '@'
						releaseKey(((Integer)event.data).intValue());
						break;
					
					case 80: // 'P'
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
			catch(Exception _ex) { }
		}
		
		midlet.notifyDestroyed();
		midlet.destroyApp(true);
			
	}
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
	final void saveSettings()
	{
		saveStream.openForWrite();
		saveStream.writeByte((byte) 75);
		saveStream.writeByte(language);
		saveStream.writeBoolean(soundOn);
		saveStream.writeBoolean(autoPlay);
		saveStream.writeBoolean(longLane);
		saveGameState(saveStream);
		saveStream.commit();
	}
	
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
				int i = clipHeight - (lineOffsets[0] * 16);
				if(scrollY > i)
					scrollY -= 8;
				if(scrollY < i)
					scrollY = i;
			}
		}
	}
	
	private void computeBounds()
	{
		int i = 40 - dudeStats.wins * 2 - dudeStats.bonus / 50;
		if(i < 8)
			i = 8;
		if(i > 40)
			i = 40;
		lowerBound = (65536 * (100 - i)) / 200;
		upperBound = lowerBound + (65536 * i) / 100;
	}
	
	private synchronized void tick(int i)
	{
		if(pendingRepaint)
			return;
		
		if(needsRepaint)
		{
			needsRepaint = false;
			if(pendingScreen2 > 0)
			{
				queueChange(pendingScreen2, false);
				return;
			}
			if(pendingScreen > 0)
			{
				queueScreen(pendingScreen, false);
				return;
			}
		}
		screenTimer += i;
		switch(lastScreen)
		{
			default:
				break;
			
			case 2:
				setupBowlers();
				queueChange((byte)7, true);
				break;

			case 3:
				setupGame();
				queueChange((byte)4, true);
				break;

			case 4:
				if(screenTimer > 196608L)
				{
					queueChange((byte)5, true);
					return;
				}
				break;

			case 8:
			case 45:
				bowlerA.update(i);
				bowlerB.update(i);
				bowlerC.update(i);
				bowlerD.update(i);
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
				updateStateTimers(i);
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
				if(phase == 1 && !rollPending)
				{
					tickTimer -= i;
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
					meterPower += 28000;
					if(meterPower >> 16 > 30)
					{
						meterPower = 1966080;
						meterLow = 0;
						meterHigh = 0;
						phase = 2;
					}
				}
				if(phase == 2 && stageNum == 4 && autoPlay)
					rollPending = true;
				if(phase == 2 && !rollPending)
				{
					if(scoreLow + scoreHigh > 0)
					{
						int j = FixedPoint.mul(meterPower / 30, (65536 * scoreLow) / (scoreLow + scoreHigh));
						j = (j * 8) / 10;
						dudeStats.skill += j;
						if(dudeStats.skill > 65536)
							dudeStats.skill = 65536;
						if(dudeStats.skill < 10000)
							dudeStats.skill = 10000;
						phase = 3;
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
	
	private void updateStateTimers(int delta)
	{
		if(!soundOn || menuId != 49)
		{
			switch(screen)
			{
			case 2:
				frames[activeBowler].update(delta);
				updateBowler();
				break;

			case 16:
				switch(frameState)
				{
				case 16:
					swipeHeight -= delta;
					if(swipeHeight <= 0)
					{
						swipeHeight = 0;
						frameState = 32;
					}
					break;
				case 32:
					swipeHeight += delta;
					if(swipeHeight >= 327680)
					{
						swipeHeight = 0;
						frameState = 48;
					}
					break;
				case 48:
					swipeHeight += delta;
					if(swipeHeight >= 65536)
					{
						swipeHeight = 65536;
						frameState = 64;
						frames[0].frame = 11;
					}
					break;
				case 64:
					swipeHeight -= delta;
					if(swipeHeight <= 0)
					{
						swipeHeight = 0;
						frameState = 80;
					}
					break;
				case 80:
					swipeHeight += delta;
					if(swipeHeight >= 327680)
					{
						swipeHeight = 0;
						frameState = 96;
					}
					break;
				case 96:
					swipeHeight += delta;
					if(swipeHeight >= 65536)
					{
						swipeHeight = 65536;
						frameState = 112;
					}
					break;
				case 128:
					swipeHeight += delta * 35;
					if(swipeHeight >> 16 > 320 + strikeImage.getHeight() * 5)
						swipeHeight = 0;
					break;
				}
				break;
			}
			stateTimer += delta;
		}
	}
}
