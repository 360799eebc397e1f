/*
 * Owns the game display and its frame loop. Every screen draws into a 320x240 off-screen image,
 * which paint blits turned a quarter turn into a 240-wide, 320-tall area. Phone keys and touches
 * are turned back into that sideways layout before the current screen receives them. A thread
 * started by startLoop asks for a paint about every 100 ms, and each paint runs the screen's
 * update and render, then overlays the soft keys and a timed dialog. The constructor loads shared
 * GUI images, builds the screens and passes the main menu to the loading screen, while a score and
 * sound flag persist in one record-store record.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class GameCanvas extends Canvas implements Runnable {
   /**
    * Shared GUI strips. barImage backs the soft keys, and commandImage holds four equal rows, of
    * which only the first and last are drawn. cursorImage holds fifteen equal icon rows indexed by
    * the ICON_ values, and dialogImage backs the overlay in paint.
    */
   Sprite barImage;
   Sprite cursorImage;
   Sprite dialogImage;
   Sprite commandImage;
   /**
    * Soft-button hit boxes in buffer coordinates as {x, y, width, height}. The pointer handlers
    * test them with strict bounds, and drawSoftKeys puts each label icon 2 right and 4 down from
    * the corner.
    */
   int[] leftButtonRect;
   int[] rightButtonRect;
   public MusicPlayer sound;
   /**
    * Target frame period for run, in milliseconds.
    */
   static final int frameMillis = 100;
   /**
    * Size of the sprite pool; getSprite returns null for indices outside 0 to 24.
    */
   static final byte spriteCount = 25;
   static boolean digitalRedEnabled = false;
   final boolean ready;
   private long startTime;
   private long lastSaveTime;
   private long elapsedTime;
   private int state;
   private int spareState;
   /**
    * Replaced in the constructor by the MIDlet-Version property when that property is present.
    */
   static String version = "Ver 1.0";
   /**
    * Soft-key codes, which the pointer handlers also produce when a touch lands inside a button
    * rectangle.
    */
   static final int KEY_SOFT_LEFT = -6;
   static final int KEY_SOFT_RIGHT = -7;
   /**
    * The keys as the screens read them, on the picture turned sideways: the phone's up arrow is
    * right. L turns the sound on and off and R pauses; each has a second code.
    */
   static final int KEY_L = -8;
   static final int KEY_R = -9;
   static final int KEY_FIRE = -5;
   static final int KEY_UP = -3;
   static final int KEY_DOWN = -4;
   static final int KEY_LEFT = -2;
   static final int KEY_RIGHT = -1;
   static final int KEY_R_ALT = -100;
   static final int KEY_L_ALT = -200;
   GameAppBase app;
   public Image buffer;
   public Graphics bufferGraphics;
   /**
    * Number of pool slots filled by loadSprite since the last resetSprites.
    */
   short spriteIndex;
   /**
    * One-based position of the sprite nextSprite last returned.
    */
   short cycleIndex;
   Sprite[] sprites;
   public BaseScreen scene;
   /**
    * Set by repaintIfReady and cleared at the end of paint, so paint draws only frames the loop
    * asked for and ignores other repaint requests.
    */
   boolean needsPaint;
   /**
    * Fixed at 240 and 320 by the constructor.
    */
   static int screenHeight;
   static int screenWidth;
   GameScene gameLogic;
   MainMenuScreen mainMenu;
   LoadingScreen worldView;
   RankScreen helpScreen;
   boolean paused;
   static final byte STATE_TITLE = 0;
   static final byte STATE_PLAYING = STATE_TITLE + 1;
   static final byte STATE_PAUSED = STATE_PLAYING + 1;
   static final byte STATE_LEVEL_CLEAR = STATE_PAUSED + 1;
   static final byte STATE_GAME_OVER = STATE_LEVEL_CLEAR + 1;
   static final byte STATE_OPTIONS = STATE_GAME_OVER + 1;
   static final byte STATE_EXIT = STATE_OPTIONS + 1;
   /**
    * Current soft-key labels. An empty label draws no button, and drawLabelIcon picks each one's
    * icon by comparing it with the label strings below.
    */
   String rightLabel;
   String leftLabel;
   String prevLeftLabel;
   String prevRightLabel;
   String selectLabel;
   String pauseLabel;
   String continueLabel;
   String mainMenuLabel;
   String saveLabel;
   String backLabel;
   String continueAltLabel;
   String nextPageLabel;
   String prevPageLabel;
   String okLabel;
   String exitLabel;
   String skipLabel;
   String soundOnLabel;
   String soundOffLabel;
   String soundOnAltLabel;
   String soundOffAltLabel;
   /**
    * Score that loadRecord and saveRecord keep in the record alongside soundOn.
    */
   int savedScore;
   int stageIndex;
   boolean tutorialMode;
   int frameCounter;
   /**
    * Static so it is shared with the screens; it picks the overlay icon in paint and is stored by
    * saveRecord.
    */
   static boolean soundOn;
   boolean exitRequested;

   /**
    * Reduces a non-negative random int modulo the range size and shifts it by min, so both ends
    * are inclusive. For min 1 and max 6, the remainder mod 6 lies in 0..5, and adding 1 gives
    * 1..6.
    */
   public static int randomInt(int min, int max) {
      int nextInt = random.nextInt();
      if (nextInt < 0)
         nextInt = -nextInt;
      return nextInt % (max + 1 - min) + min;
   }

   /**
    * Gives every field its value before any screen runs, then loads the GUI images and reads two
    * application properties. It next allocates the buffer and the sprite pool, builds the four
    * screens and loads the cover music. Only worldView is attached here, and its enter call
    * receives the main menu.
    */
   protected GameCanvas(GameAppBase app) {
		selectLabel = "\u9009\u62e9";//选择
		pauseLabel =  "\u6682\u505c";//暂停
		continueLabel = "\u7ee7\u7eed";//继续
		mainMenuLabel = "\u4e3b\u83dc\u5355";//主菜单
		saveLabel = "\u4fdd\u5b58";//保存
		backLabel = "\u8fd4\u56de";//返回
		continueAltLabel = "\u7ee7\u7eed";//继续
		nextPageLabel = "\u4e0b\u4e00\u9875";//下一页
		prevPageLabel = "\u4e0a\u4e00\u9875";//上一页
		okLabel = "\u786e\u5b9a";//确定
		exitLabel = "\u9000\u51fa";//退出
		skipLabel = "\u8df3\u8fc7";//跳过
		soundOnLabel = "\u5f00\u58f0\u97f3";//开声音
		soundOffLabel = "\u5173\u58f0\u97f3";//关声音
		soundOnAltLabel = "\u5f00\u58f0\u97f3";//开声音
		soundOffAltLabel = "\u5173\u58f0\u97f3";//关声音
	  barImage = null;
	   cursorImage = null;
	   dialogImage = null;
	   commandImage = null;
	   leftButtonRect = new int[] { 262, 30, 56, 23 };
	   rightButtonRect = new int[] { 262, 186, 56, 23 };
	   ready = false;
	   lastSaveTime = -1L;
	   elapsedTime = 0L;
	   state = 0;
	   spareState = 0;
		buffer = null;
		bufferGraphics = null;
		spriteIndex = 0;
		cycleIndex = 0;
		scene = null;
		gameLogic = null;
		mainMenu = null;
		worldView = null;
		helpScreen = null;
		paused = false;
		prevLeftLabel = "";
		prevRightLabel = "";
	   quitRequested = false;
	   debugFlag = false;
	   flashFrames = 0;
	   lastKeyCode = 0;
	   pointerState = 0;
	   // Left true, so no frame is drawn until startLoop clears it.
	   stopRequested = true;
	   gameThread = null;
      setFullScreenMode(true);
      this.app = app;
      savedScore = 0;
      frameCounter = 0;
      soundOn = true;
      exitRequested = false;
      barImage = new Sprite("/game_pic/01_gui_00.png");
      cursorImage = new Sprite("/game_pic/01_gui_06.png");
      dialogImage = new Sprite("/game_pic/01_gui_07.png");
      commandImage = new Sprite("/game_pic/command.png");
      try {
         // A missing property makes getAppProperty return null, so equals throws and the catch
         // leaves the flag off.
         if (this.app.getAppProperty("DigitalRed-Define-1").equals("1")) {
            digitalRedEnabled = true;
         }
      } catch (Exception e) {
         digitalRedEnabled = false;
      }
      try {
         String appProperty = this.app.getAppProperty("MIDlet-Version");
         if (appProperty != null)
            version = new StringBuffer().append("Ver ").append(appProperty).toString();
      } catch (Exception e) {
         version = "Ver 1.0.4";
      }
      // The buffer size is fixed rather than read from the device, and the rotation and touch
      // mapping both depend on 320 by 240.
      screenHeight = 240;
      screenWidth = 320;
      buffer = Image.createImage(screenWidth, screenHeight);
      bufferGraphics = buffer.getGraphics();
      // Both labels start empty, so drawSoftKeys draws nothing until a screen sets labels.
      setSoftLabels(prevLeftLabel, prevRightLabel);
      needsPaint = true;
      // Every slot gets an empty Sprite, so pool lookups never see a null slot. drawSprite skips
      // these sprites until they are loaded.
      sprites = new Sprite[spriteCount];
      for (int i = spriteCount - 1; i >= 0; i--)
         sprites[i] = new Sprite();
      gameLogic = new GameScene();
      mainMenu = new MainMenuScreen();
      worldView = new LoadingScreen();
      helpScreen = new RankScreen();
      worldView.attach(this);

      this.sound = new MusicPlayer();
      MusicPlayer.setEnabled(true);
      MusicPlayer.loadTrack(this.app, "/sound/cover.mid");
      mainMenu.resetPointer();
      worldView.enter(null, mainMenu);
   }

   protected void setSoftLabels(String left, String right) {
      leftLabel = left;
      rightLabel = right;
   }

   public void drawSoftKeys() {
      // A label made only of spaces is not empty, so the bar still draws, but the trim checks
      // below leave out that label's button.
      if (leftLabel.length() == 0 && rightLabel.length() == 0)
         return;
      drawSprite(screenWidth - barImage.getWidth(), 0, barImage.getWidth(), barImage.getHeight(), 0, 0, barImage);
      if (leftLabel.trim().length() != 0)
         drawSprite(screenWidth - commandImage.getWidth(), 0, commandImage.getWidth(),
               commandImage.getHeight() / 4, 0, 0, commandImage);
      if (rightLabel.trim().length() != 0)
         drawSprite(screenWidth - commandImage.getWidth(), screenHeight - commandImage.getHeight() / 4,
               commandImage.getWidth(), commandImage.getHeight() / 4, 0, 3 * commandImage.getHeight() / 4,
               commandImage);
      drawLabelIcon(leftButtonRect[0] + 2, leftButtonRect[1] + 4, leftLabel);
      drawLabelIcon(rightButtonRect[0] + 2, rightButtonRect[1] + 4, rightLabel);
   }

   /**
    * Finds the icon row by string equality. A label not in the chain leaves the index at -1, and
    * nothing is drawn. Each row is cursorImage's height divided by 15, so with a 450-pixel strip
    * row 3 starts at 30 * 3 = 90.
    */
   public void drawLabelIcon(int x, int y, String label) {
      int iconIndex = -1;
      if (label.equals(selectLabel)) {
         iconIndex = 0;
      } else if (label.equals(pauseLabel)) {
         iconIndex = 2;
      } else if (label.equals(continueLabel) || label.equals(continueAltLabel)) {
         iconIndex = 3;
      } else if (label.equals(mainMenuLabel)) {
         iconIndex = 4;
      } else if (label.equals(backLabel)) {
         iconIndex = 5;
      } else if (label.equals(okLabel)) {
         iconIndex = 6;
      } else if (label.equals(exitLabel)) {
         iconIndex = 9;
      } else if (label.equals("\u653b\u51fb")) {//攻击
         iconIndex = 14;
      } else if (label.equals("\u9632\u5fa1")) {//防御
         iconIndex = 13;
      } else if (label.equals("\u7ffb\u9875")) {//翻页
         iconIndex = 7;
      } else if (label.equals("\u91cd\u73a9")) {//重玩
         iconIndex = 8;
      } else if (label.equals("\u4e0b\u4e00\u5173")) {//下一关
         iconIndex = 10;
      } else if (label.equals("\u53d6\u6d88")) {//取消
         iconIndex = 1;
      }
      if (iconIndex > -1)
         drawSprite(x, y, cursorImage.getWidth(), cursorImage.getHeight() / 15, 0,
               cursorImage.getHeight() / 15 * iconIndex, cursorImage);
   }

   /**
    * Empties every slot and rewinds both counters, so the next loadSprite fills slot 0 again.
    */
   protected void resetSprites() {
      for (int i = sprites.length - 1; i >= 0; i--)
         sprites[i].unload();

      spriteIndex = 0;
      cycleIndex = 0;
   }

   /**
    * Fills the next free slot and returns it. The caller must keep loads between resets within the
    * 25 slots. The index advances even when load returns -1.
    */
   protected Sprite loadSprite(String path) {
      sprites[spriteIndex].load(path);
      spriteIndex++;
      return sprites[spriteIndex - 1];
   }

   /**
    * Cycles through the loaded slots and wraps back to the first. With three loaded, successive
    * calls return slots 0, 1, 2, then 0 again, and with none loaded the result is slot 0.
    */
   protected Sprite nextSprite() {
      if (++cycleIndex > spriteIndex)
         cycleIndex = 1;
      return sprites[cycleIndex - 1];
   }

   protected Sprite getSprite(int index) {
      if (index >= 0 && index < spriteCount)
         return sprites[index];
      return null;
   }

   protected void showNotify() {
   }

   protected void hideNotify() {
   }

   /**
    * Assigning scene.graphics first makes the screen draw into the buffer rather than onto the
    * display. The soft keys and overlay are then drawn on top of the screen's output before the
    * blit.
    */
   protected void paint(Graphics graphics) {
      if (!needsPaint)
         return;
      scene.graphics = bufferGraphics;
      scene.update();
      scene.render();
      drawSoftKeys();
      bufferGraphics.setColor(0xFF0000);
      // flashFrames drops by one per painted frame, so the dialog shows for that many frames, with
      // icon row 11 while sound is on and row 12 while it is off.
      if (flashFrames != 0) {
         if (soundOn) {
            drawSprite(120, 120, dialogImage.getWidth(), dialogImage.getHeight(), 0, 0, dialogImage);
            drawSprite(126, 124, cursorImage.getWidth(), cursorImage.getHeight() / 15, 0,
                  cursorImage.getHeight() / 15 * 11, cursorImage);
         } else {
            drawSprite(120, 120, dialogImage.getWidth(), dialogImage.getHeight(), 0, 0, dialogImage);
            drawSprite(126, 124, cursorImage.getWidth(), cursorImage.getHeight() / 15, 0,
                  cursorImage.getHeight() / 15 * 12, cursorImage);
         }
         flashFrames--;
      }
      if (buffer != null) {
         // Turned by TRANS_ROT270, the 320x240 buffer fills a 240-wide, 320-tall clip.
         graphics.setClip(0, 0, 240, 320);
         graphics.drawRegion(buffer, 0, 0, 320, 240, javax.microedition.lcdui.game.Sprite.TRANS_ROT270, 0, 0, 0);
      }
      // Cleared last, so the loop may request the next frame only after this one is finished.
      needsPaint = false;
   }

   /**
    * Runs on the loop thread and asks for a paint only when the previous frame has finished and a
    * screen exists. serviceRepaints waits for paint to return, so frames do not overlap. The
    * region passes height as width because the display is 240 wide and 320 tall.
    */
   public void repaintIfReady() {
      if (!needsPaint && scene != null) {
         needsPaint = true;
         repaint(0, 0, screenHeight, screenWidth);
         serviceRepaints();
         // Checked after a frame is drawn; the loop is stopped before the MIDlet is destroyed.
         if (quitRequested) {
            stopLoop();
            app.notifyDestroyed();
         }

      }
   }

   /**
    * Copies a width-by-height region starting at (srcX, srcY) in the sprite image to (x, y) by
    * clipping to the destination and offsetting the whole image. For srcY 60 and y 0, the image is
    * drawn at y -60, so its row 60 lands on row 0. Resetting the clip afterwards keeps later draws
    * from being cut.
    */
   public void drawSprite(int x, int y, int width, int height, int srcX, int srcY, Sprite sprite) {
      // Unloaded sprites and a missing buffer are skipped without drawing.
      if (sprite.image == null || bufferGraphics == null)
         return;
      bufferGraphics.setClip(x, y, width, height);
      bufferGraphics.drawImage(sprite.image, x - srcX, y - srcY, Graphics.LEFT|Graphics.TOP);
      bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Stores the raw code, then passes the screen the code remapped to the sideways layout.
    */
   protected void keyPressed(int keyCode) {
      lastKeyCode = keyCode;
      scene.handleKeyPress(mapKeyCode(keyCode));
   }

   protected void pointerPressed(int x, int y) {
      pointerState = 2;
      // the buffer is shown rotated, so touch coordinates are turned back into buffer space
      // Buffer x is 320 minus the touch y, and buffer y is the touch x. For example, a touch at
      // (40, 20) maps to (300, 40), which is inside the left button; its edges themselves do not
      // count.
      int hx = 320 - y;
      int hy = x;
      // A touch inside either soft-button rectangle becomes that soft key's press, and any other
      // touch reaches the screen in buffer coordinates.
      if (hx > leftButtonRect[0] && hx < leftButtonRect[0] + leftButtonRect[2] && hy > leftButtonRect[1]
            && hy < leftButtonRect[1] + leftButtonRect[3])
         scene.handleKeyPress(KEY_SOFT_LEFT);
      else if (hx > rightButtonRect[0] && hx < rightButtonRect[0] + rightButtonRect[2] && hy > rightButtonRect[1]
            && hy < rightButtonRect[1] + rightButtonRect[3])
         scene.handleKeyPress(KEY_SOFT_RIGHT);
      else
         scene.handlePointerPressed(hx, hy);
   }

   /**
    * Uses the same rotation and hit tests as pointerPressed, so pressing and releasing inside one
    * button gives a matching press and release of that soft key.
    */
   protected void pointerReleased(int x, int y) {
      pointerState = 1;
      int hx = 320 - y;
      int hy = x;
      if (hx > leftButtonRect[0] && hx < leftButtonRect[0] + leftButtonRect[2] && hy > leftButtonRect[1]
            && hy < leftButtonRect[1] + leftButtonRect[3])
         scene.handleKeyRelease(KEY_SOFT_LEFT);
      else if (hx > rightButtonRect[0] && hx < rightButtonRect[0] + rightButtonRect[2] && hy > rightButtonRect[1]
            && hy < rightButtonRect[1] + rightButtonRect[3])
         scene.handleKeyRelease(KEY_SOFT_RIGHT);
      else
         scene.handlePointerReleased(hx, hy);
   }

   protected void keyReleased(int keyCode) {
      scene.handleKeyRelease(mapKeyCode(keyCode));
   }

   /**
    * Codes already in the sideways set, and any unlisted code, are returned unchanged. The two
    * number keys become R and L. Codes equal to the Canvas direction constants are turned a
    * quarter turn, so a code equal to Canvas.UP becomes KEY_RIGHT.
    */
   private int mapKeyCode(int keyCode) {
      switch (keyCode) {
         default:
         case KEY_L_ALT:
         case KEY_R_ALT:
         case KEY_R:
         case KEY_L:
         case KEY_SOFT_RIGHT:
         case KEY_SOFT_LEFT:
         case KEY_FIRE:
         case KEY_UP:
         case KEY_DOWN:
         case KEY_LEFT:
         case KEY_RIGHT:
            return keyCode;
         case Canvas.KEY_NUM6:
            return KEY_R;
         case Canvas.KEY_NUM3:
            return KEY_L;
         case Canvas.DOWN:
            return KEY_LEFT;
         case Canvas.UP:
            return KEY_RIGHT;
         case Canvas.RIGHT:
            return KEY_UP;
         case Canvas.LEFT:
            return KEY_DOWN;
         case Canvas.FIRE:
            return KEY_FIRE;
      }
   }

   /**
    * Reads the score and sound flag from record 1. When the store is empty, score 0 and sound on
    * are saved. When the store is missing or the record unreadable, the current values are saved
    * instead. Only a complete read applies the sound flag to the player.
    */
   public void loadRecord() {
      byte[] record;
      try {
         RecordStore store = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
         if (store.getNumRecords() == 0) {
            store.closeRecordStore();
            savedScore = 0;
            soundOn = true;
            saveRecord();
            return;
         }
         record = store.getRecord(1);
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         saveRecord();
         return;
      }
      ByteArrayInputStream stream = new ByteArrayInputStream(record);
      DataInputStream dataStream = new DataInputStream(stream);
      try {
         savedScore = dataStream.readInt();
         soundOn = dataStream.readBoolean();
         MusicPlayer.setEnabled(soundOn);
      } catch (IOException e) {
         saveRecord();
         return;
      }
   }

   /**
    * Writes the score as a 4-byte int followed by one boolean byte. It then deletes and recreates
    * the store so the data becomes its first record, the one loadRecord reads. Any failure ends
    * the save silently, and a failed delete is ignored.
    */
   public void saveRecord() {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(stream);
      try {
         dataStream.writeInt(savedScore);
         dataStream.writeBoolean(soundOn);
      } catch (IOException e) {
         return;
      }
      byte[] data = stream.toByteArray();
      try {
         RecordStore.deleteRecordStore(RECORD_STORE_NAME);
      } catch (RecordStoreException e) {
      }
      try {
         RecordStore store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         return;
      }
   }

   /**
    * Clears the stop flag but starts a thread only when none is recorded, so repeated calls do not
    * start a second loop.
    */
   public void startLoop() {
      stopRequested = false;
      if (gameThread == null) {
         gameThread = new Thread(this);
         gameThread.start();
      }
   }

   /**
    * The thread is not interrupted; it leaves its loop at the next check of the flag, after at
    * most one frame and one sleep, and then stops the music.
    */
   public void stopLoop() {
      stopRequested = true;
      gameThread = null;
   }

   /**
    * Paces frames to about 100 ms by subtracting the drawing time from the sleep. A 30 ms frame
    * sleeps 70 ms, and a frame of 100 ms or more does not sleep.
    */
   public void run() {
      while (!stopRequested) {
         long currentTimeMillis = System.currentTimeMillis();
         repaintIfReady();
         long elapsed = System.currentTimeMillis() - currentTimeMillis;
         try {
            if (elapsed < frameMillis)
               Thread.sleep(frameMillis - elapsed);
         } catch (InterruptedException interruptedException) {
         }
      }
      if (this.sound != null) {
         MusicPlayer.stop();
      }
   }

   /**
    * Checked by repaintIfReady after each frame; when set, it ends the loop and destroys the
    * MIDlet.
    */
   boolean quitRequested;

   /**
    * Name of the record store that holds the saved score and sound flag.
    */
   private static final String RECORD_STORE_NAME = "sword1";
   public final boolean debugFlag;

   /**
    * Row numbers of the icons in cursorImage, matching the indices drawLabelIcon and paint use.
    */
   static final int ICON_SELECT = 0;
   static final int ICON_CANCEL = ICON_SELECT + 1;
   static final int ICON_PAUSE = ICON_CANCEL + 1;
   static final int ICON_CONTINUE = ICON_PAUSE + 1;
   static final int ICON_MENU = ICON_CONTINUE + 1;
   static final int ICON_BACK = ICON_MENU + 1;
   static final int ICON_OK = ICON_BACK + 1;
   static final int ICON_NEXT_PAGE = ICON_OK + 1;
   static final int ICON_REPLAY = ICON_NEXT_PAGE + 1;
   static final int ICON_EXIT = ICON_REPLAY + 1;
   static final int ICON_NEXT_LEVEL = ICON_EXIT + 1;
   static final int ICON_SPARE_1 = ICON_NEXT_LEVEL + 1;
   static final int ICON_SPARE_2 = ICON_SPARE_1 + 1;
   static final int ICON_DEFEND = ICON_SPARE_2 + 1;
   static final int ICON_ATTACK = ICON_DEFEND + 1;
   /**
    * Frames left to show the dialog overlay in paint; 0 hides it.
    */
   int flashFrames;
   int lastKeyCode;
   private static Random random = new Random();
   /**
    * 2 after a press and 1 after a release, starting at 0.
    */
   private int pointerState;
   public boolean stopRequested;
   public Thread gameThread;
}
