/*
 * Runs the main menu: an intro animation, a six-item menu wheel, and paged help and about views,
 * all drawn into the canvas's buffer graphics. attach links the screen to a GameCanvas, takes its
 * sprites and starts in STATE_INTRO. render then advances the intro each frame until it switches
 * to STATE_WHEEL. Key and touch events are routed by the current state to per-state handlers,
 * which change selectedIndex, pageIndex or state and update the soft-key labels. The two scrolling
 * backdrops share scrollOffset, and the text pages share the typing and scrolling counters of
 * drawTypedText.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends BaseScreen
{
    /**
     * Hit rectangles stored as {x, y, width, height}. The tests use strict comparisons, so for
     * selectBounds only x from 128 to 192 and y from 171 to 202 count.
     */
    int[] selectBounds = {127, 170, 66, 33};
    int[] prevBounds = {93, 170, 30, 33};
    int[] nextBounds = {197, 170, 30, 33};
    static final byte STATE_NONE = 0x0;
    static String[] textBuffer = new String[100];
    static int textBufferCount = 0;
    static long lastTickTime = 0L;
    private Sprite scrollTileSprite = null;
    private Sprite logoSprite = null;
    private Sprite gaugeSprite = null;
    private Sprite footerSprite = null;
    private Sprite selectorSprite = null;
    private Sprite arrowSprite = null;
    private Sprite menuBgSprite = null;
    private Sprite headerSprite = null;
    private Sprite titleSprite = null;
    private Sprite panelSprite = null;
    private Sprite aboutHeaderSprite = null;
    /**
     * Position on the wheel, kept in 0..5 by wrapping. It picks both the selector frame that is
     * drawn and the action taken on select.
     */
    int selectedIndex;
    int pointerX;
    int pointerY;
    static final int STATE_INTRO = 1;
    static final int STATE_WHEEL = 2;
    static final int STATE_IDLE = 3;
    static final int STATE_HELP = 4;
    static final int STATE_ABOUT = 5;
    static final int STATE_PLAYING = 6;
    /**
     * Holds one of the STATE_ constants; render and the input handlers branch on it.
     */
    int state;
    /**
     * Current page of the help or about view. It wraps within 0..2 for help and 0..1 for about.
     */
    int pageIndex;
    String[] labels = new String[5];
    int frameCount;
    int introStep;
    /**
     * slidingLeft and slidingRight are 0 or 1 flags for a running wheel slide. While either is 1,
     * further steps are ignored; drawMenuWheel clears the flag when the slide ends.
     */
    int slidingLeft = 0;
    int slidingRight = 0;
    /**
     * Signed slide progress in pixels. It drops by 10 per frame for a left slide, rises by 10 for
     * a right slide, and returns to 0 when the slide is done.
     */
    int slideOffset = 0;
    /**
     * Horizontal tile offset shared by drawScrollingBackground and drawTopScroller, so switching
     * views keeps the scroll phase.
     */
    int scrollOffset = 0;
    /**
     * Pixels the backdrop tiles move right per frame.
     */
    int scrollSpeed = 15;
    /**
     * Help page bodies indexed by pageIndex. A '#' in the text forces a line break in
     * drawTypedText and is not drawn.
     */
    String[] helpTexts = {
            "游戏操作集中在玩家对时机的把握上。游戏分为对峙，攻击和防守三个阶段，玩家要及时掌握攻防的先机，在给敌人伤害的同时，保全自己。",
            "对峙：双方都没有处在攻击时的状态。在这种状态下，双方无法行动，只在等待攻击或防守的时机。防守：在玩家自身出现被攻击点后，玩家按下防御键和相应的定位键进入防守状态。如果玩家先于对手攻击之前按下防御键进入防御，对方的攻击无效。攻击：攻击分为两个阶段。一、普通攻击：是由对手攻击部位上的红色点引发的。二、特殊攻击：是由对手攻击部位上的黄色点引发的。在对手身上出现可攻击点时， 玩家要抢在对手进行防御之前攻击。",
            "您可以有两种操作方式，一种是触摸屏。在游戏中，您只需点击屏幕相应位置就可以操作。另一种操作方式是手机键盘。在攻击或防御时，需要同时按下定位键和对应的攻击键或防御键。游戏开始时，默认定位到要攻击或防守人物的中间部位，上下方向键分别对应人物的“头”和“腿”。 在玩家进行技能攻击时，会有一个蓄力的提示，玩家需连续按下屏幕旁边提示的键来蓄力，以便用特殊招式给敌人造成最大的伤害。L功能键可以开关声音。R功能键是暂停键。",
            "版权所属：##示例游戏#工作室##更多帮助请访问：#www.games.example#游戏版本：Ver 1.0.4#",
    };
    /**
     * Heading shown above the help body for the same pageIndex.
     */
    String[] menuTitles = {"游戏描述", "游戏规则", "操作说明", "产品信息"};
    String[] aboutTitles = {"产品信息", "产品信息"};
    /**
     * About page bodies for pageIndex 0 and 1, using the same '#' line breaks.
     */
    String[] aboutTexts = {
            "客服电话：#000-00000000##客服邮件:#support@mail.example#",
            "版权所属：##示例游戏#工作室##更多帮助请访问：#www.games.example#游戏版本：Ver 1.0.4#",
    };
    static final int lineSpacing = 22;
    static final int linesPerPage = 9;
    /**
     * typedCount and textTicks are per-call counters of drawTypedText. The first holds back
     * drawing for the first ten calls; the second sets the delay and pace of scrolling.
     */
    int typedCount;
    /**
     * Vertical pixel shift of the text, zero or negative. It grows more negative as the text
     * scrolls up.
     */
    int textScrollOffset;
    /**
     * Last text drawn, compared by reference to detect a page change.
     */
    String currentText = null;
    int textTicks = 10;
    /**
     * Font used for character widths and line height when laying out text.
     */
    Font font = Font.getDefaultFont();

    /**
     * Fills the inherited items vector with image resource paths: eleven paths, the same count as
     * the nextSprite calls in attach.
     */
    public MainMenuScreen()
    {
        items = new Vector<>();
        items.addElement("/game_pic/menu_logoinfo.png");
        items.addElement("/game_pic/menu_man.png");
        items.addElement("/game_pic/selectitem.png");
        items.addElement("/game_pic/menu_title.png");
        items.addElement("/game_pic/menu_triangle.png");
        items.addElement("/game_pic/menuback.png");
        items.addElement("/game_pic/03_zui_02.png");
        items.addElement("/game_pic/04_oui_01.png");
        items.addElement("/game_pic/03_zui_01.png");
        items.addElement("/game_pic/03_zui_03.png");
        items.addElement("/game_pic/05_oui_01.png");
    }

    /**
     * Clears the intro and slide counters so the intro replays from its first step and no wheel
     * slide is left half-done.
     */
    public void resetCounters()
    {
        frameCount = 0;
        introStep = 0;
        slidingLeft = 0;
        slidingRight = 0;
        slideOffset = 0;
    }

    /**
     * Must run before render or any input. It sets graphics, canvas and the sprite fields that
     * every drawing method dereferences, and it loads the saved record first.
     */
    public void attach(GameCanvas canvas)
    {
        resetCounters();
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        this.canvas = canvas;
        this.canvas.loadRecord();
        graphics = this.canvas.bufferGraphics;
        state = STATE_INTRO;
        centerX = GameCanvas.screenWidth / 2;
        centerY = GameCanvas.screenHeight / 2;
        // The sprites are taken in this fixed order; changing the order changes which returned
        // sprite each field receives.
        footerSprite = this.canvas.nextSprite();
        gaugeSprite = this.canvas.nextSprite();
        selectorSprite = this.canvas.nextSprite();
        logoSprite = this.canvas.nextSprite();
        arrowSprite = this.canvas.nextSprite();
        scrollTileSprite = this.canvas.nextSprite();
        menuBgSprite = this.canvas.nextSprite();
        headerSprite = this.canvas.nextSprite();
        titleSprite = this.canvas.nextSprite();
        panelSprite = this.canvas.nextSprite();
        aboutHeaderSprite = this.canvas.nextSprite();
        // Loads the menu music. render calls MusicPlayer.play on each frame of the intro and wheel
        // states.
        MusicPlayer.reloadTrack(this.canvas.app, "/sound/cover.mid");
        // Restores the soft labels the canvas kept as its previous pair.
        this.canvas.setSoftLabels(this.canvas.prevLeftLabel, this.canvas.prevRightLabel);
    }

    /**
     * Releases the canvas sprites. The null check lets dispose run even if attach never did.
     */
    public void dispose()
    {
        if (canvas != null)
        {
            canvas.resetSprites();
        }
        System.gc();
        Thread.yield();
    }

    public void hide()
    {
    }

    public void handleIdleKeys(int keyCode)
    {
        switch (keyCode)
        {
            default:
        }
    }

    /**
     * Handles a tap on the wheel. A tap inside selectBounds runs the current item, and taps on the
     * arrow rectangles step the wheel the same way the left and right keys do.
     */
    public void onPointerPressed(int x, int y)
    {
        if (x > selectBounds[0] &&
                x < selectBounds[0] + selectBounds[2] &&
                y > selectBounds[1] &&
                y < selectBounds[1] + selectBounds[3])
        {

            // Items 0 to 2 stop the music and leave the menu. Items 3 and 4 open the help or about
            // view at page 0, stopping music only if sound is on. Item 5 requests quit.
            switch (selectedIndex)
            {
                case 0:
                    MusicPlayer.stop();
                    startSinglePlay();
                    break;
                case 1:
                    MusicPlayer.stop();
                    startVersusPlay();
                    break;
                case 2:
                    MusicPlayer.stop();
                    openRecords();
                    break;
                case 3:
                    if (GameCanvas.soundOn)
                    {
                        MusicPlayer.stop();
                    }
                    pageIndex = 0;
                    state = STATE_HELP;
                    canvas.setSoftLabels("翻页", canvas.exitLabel);
                    break;
                case 4:
                    if (GameCanvas.soundOn)
                    {
                        MusicPlayer.stop();
                    }
                    pageIndex = 0;
                    state = STATE_ABOUT;
                    canvas.setSoftLabels("翻页", canvas.exitLabel);
                    break;
                case 5:
                    canvas.quitRequested = true;
                    break;
            }
        }
        else if (x > prevBounds[0] &&
                x < prevBounds[0] + prevBounds[2] &&
                y > prevBounds[1] &&
                y < prevBounds[1] + prevBounds[3])
        {

            // A step is ignored while a slide is running, so selectedIndex and the frame shown by
            // the slide stay in step. Stepping back from 0 wraps to 5.
            if (slidingLeft == 0 && slidingRight == 0)
            {
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    selectedIndex = 5;
                }
                slidingLeft = 1;
            }
        }
        else if (x > nextBounds[0] &&
                x < nextBounds[0] + nextBounds[2] &&
                y > nextBounds[1] &&
                y < nextBounds[1] + nextBounds[3] &&
                slidingLeft == 0 &&
                slidingRight == 0)
        {

            // Here the slide check sits in the branch condition, so a tap on the next arrow during
            // a slide matches no branch and does nothing. Stepping forward from 5 wraps to 0.
            selectedIndex++;
            if (selectedIndex > 5)
            {
                selectedIndex = 0;
            }
            slidingRight = 1;
        }
    }

    /**
     * Keys -1 and 6 step forward, -2 and 4 step back, and -6, -5 and 5 select. Keys -200 and -8
     * toggle sound, and -7 requests quit.
     */
    public void handleMainKeys(int keyCode)
    {
        switch (keyCode)
        {
            case -1:
            case Canvas.KEY_NUM6:
                if (slidingLeft == 0 && slidingRight == 0)
                {
                    selectedIndex++;
                    if (selectedIndex > 5)
                    {
                        selectedIndex = 0;
                    }
                    slidingRight = 1;
                }
                break;
            case -2:
            case Canvas.KEY_NUM4:
                if (slidingLeft == 0 && slidingRight == 0)
                {
                    selectedIndex--;
                    if (selectedIndex < 0)
                    {
                        selectedIndex = 5;
                    }
                    slidingLeft = 1;
                }
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                // Same item actions as the tap path in onPointerPressed; keep the two switches
                // matching when changing either.
                switch (selectedIndex)
                {
                    case 0:
                        MusicPlayer.stop();
                        startSinglePlay();
                        break;
                    case 1:
                        MusicPlayer.stop();
                        startVersusPlay();
                        break;
                    case 2:
                        MusicPlayer.stop();
                        openRecords();
                        break;
                    case 3:
                        if (GameCanvas.soundOn)
                        {
                            MusicPlayer.stop();
                        }
                        pageIndex = 0;
                        state = STATE_HELP;
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                    case 4:
                        if (GameCanvas.soundOn)
                        {
                            MusicPlayer.stop();
                        }
                        pageIndex = 0;
                        state = STATE_ABOUT;
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                    case 5:
                        canvas.quitRequested = true;
                        break;
                }
                break;
            case -200:
            case -8:
                // Sets flashFrames to 10, then flips sound, applies it to MusicPlayer and saves
                // the record so the choice is stored. Both branches set the same soft labels.
                canvas.flashFrames = 10;
                GameCanvas.soundOn = !GameCanvas.soundOn;
                if (GameCanvas.soundOn)
                {
                    MusicPlayer.setEnabled(GameCanvas.soundOn);
                    MusicPlayer.play();
                    canvas.setSoftLabels(canvas.selectLabel, canvas.exitLabel);
                    canvas.saveRecord();
                }
                else
                {
                    MusicPlayer.setEnabled(GameCanvas.soundOn);
                    MusicPlayer.stop();
                    canvas.setSoftLabels(canvas.selectLabel, canvas.exitLabel);
                    canvas.saveRecord();
                }
                break;
            case -7:
                canvas.quitRequested = true;
                break;
            default:
                break;
        }
    }

    /**
     * Two-page about view. Forward keys advance and back keys (-3, 2) go back, wrapping at either
     * end; -100 and -7 return to the menu.
     */
    public void handleAboutKeys(int keyCode)
    {
        switch (keyCode)
        {
            case -200:
            case -6:
            case -5:
            case -4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM8:
                pageIndex++;
                if (pageIndex > 1)
                {
                    pageIndex = 0;
                }
                switch (pageIndex)
                {
                    case 0:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                    case 1:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                }
                break;
            case -100:
            case -7:
                // Going back sets STATE_INTRO with introStep 0, so the logo slides in again and
                // the gauge appears before the wheel returns.
                state = STATE_INTRO;
                introStep = 0;
                MusicPlayer.play();
                canvas.setSoftLabels(canvas.prevLeftLabel, canvas.prevRightLabel);
                break;
            case -3:
            case Canvas.KEY_NUM2:
                pageIndex--;
                if (pageIndex < 0)
                {
                    pageIndex = 1;
                }
                switch (pageIndex)
                {
                    case 0:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                    case 1:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                }
                break;
        }
    }

    /**
     * Works like handleAboutKeys but with three pages, 0 to 2; stepping back from 0 lands on 2.
     */
    public void handleHelpKeys(int keyCode)
    {
        switch (keyCode)
        {
            case -200:
            case -6:
            case -5:
            case -4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM8:
                pageIndex++;
                if (pageIndex > 2)
                {
                    pageIndex = 0;
                }
                switch (pageIndex)
                {
                    case 0:
                    case 1:
                    case 2:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                    case 3:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                }
                break;
            case -100:
            case -7:
                state = STATE_INTRO;
                introStep = 0;
                MusicPlayer.play();
                canvas.setSoftLabels(canvas.prevLeftLabel, canvas.prevRightLabel);
                break;
            case -3:
            case Canvas.KEY_NUM2:
                pageIndex--;
                if (pageIndex < 0)
                {
                    pageIndex = 2;
                }
                switch (pageIndex)
                {
                    case 0:
                    case 1:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                    case 2:
                        canvas.setSoftLabels("翻页", canvas.exitLabel);
                        break;
                }
                break;
        }
    }

    /**
     * The states are the intro, the wheel menu, idle, help, about and gameplay (STATE_PLAYING).
     * Keys are only handled from STATE_WHEEL to STATE_ABOUT.
     */
    public void handleKeyPress(int keyCode)
    {
        switch (state)
        {
            case STATE_WHEEL:
                handleMainKeys(keyCode);
                break;
            case STATE_IDLE:
                handleIdleKeys(keyCode);
                break;
            case STATE_HELP:
                handleHelpKeys(keyCode);
                break;
            case STATE_ABOUT:
                handleAboutKeys(keyCode);
                break;
        }
        switch (keyCode)
        {
        }
    }

    /**
     * Touch input is only acted on while the wheel menu (STATE_WHEEL) is showing.
     */
    public void handlePointerPressed(int x, int y)
    {
        switch (state)
        {
            default:
                break;
            case STATE_WHEEL:
                onPointerPressed(x, y);
                break;
        }
    }

    public void handlePointerReleased(int x, int y)
    {
    }

    public void handleKeyRelease(int key)
    {
    }

    public void update()
    {
    }

    /**
     * Clears the frame to black and draws the view for the current state. STATE_IDLE and
     * STATE_PLAYING match no case and leave only the black fill.
     */
    public void render()
    {
        ++frameCount;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (state)
        {
            case STATE_HELP:
                drawTopScroller();
                drawHelpPage(pageIndex);
                break;
            case STATE_ABOUT:
                drawTopScroller();
                drawAboutPage(pageIndex);
                break;
            case STATE_INTRO:
                MusicPlayer.play();
                drawScrollingBackground();
                ++frameCount;
                // Intro sequence: for steps 0-11 the logo slides in 20 pixels per step from -210.
                // For steps 12-22 the gauge slides in. Because introStep also advances at the end
                // of this case, the gauge phase moves two steps per frame. After that the state
                // switches to STATE_WHEEL.
                if (introStep < 12)
                {
                    // At step 0 the logo sits at x = -210, off screen. At step 11 it reaches -210
                    // + 220 = 10, the x used once the slide is done.
                    canvas.drawSprite(-210 + introStep * 20, 3, logoSprite.width, logoSprite.height, 0, 0, logoSprite);
                }
                else
                {
                    canvas.drawSprite(10, 3, logoSprite.width, logoSprite.height, 0, 0, logoSprite);
                    if (introStep >= 12 && introStep < 23)
                    {
                        drawProgressBar(introStep);
                        introStep++;
                    }
                    else
                    {
                        // Reached when introStep is 24. Steps 12, 14, ... 22 each draw a gauge
                        // frame, six in all, and drawProgressBar(24) puts the gauge at its resting
                        // spot.
                        state = STATE_WHEEL;
                        canvas.setSoftLabels(canvas.selectLabel, canvas.exitLabel);
                        drawProgressBar(introStep);
                    }
                }
                ++introStep;
                break;
            case STATE_WHEEL:
                MusicPlayer.play();
                drawScrollingBackground();
                canvas.drawSprite(10, 3, logoSprite.width, logoSprite.height, 0, 0, logoSprite);
                canvas.drawSprite(0, 215, footerSprite.width, footerSprite.height, 0, 0, footerSprite);
                // 24 is the intro's end value, so the gauge stays where the intro left it.
                drawProgressBar(24);
                drawMenuWheel();
                onIdle();
                break;
        }
    }

    /**
     * selectorSprite holds six frames stacked vertically, one per item, and the source y
     * selectedIndex * height / 6 picks the frame. arrowSprite holds the left arrow in its left
     * half and the right arrow in its right half.
     */
    void drawMenuWheel()
    {
        if (slidingRight == 0 && slidingLeft == 0)
        {
            // The still frame is drawn only when no slide is running; during a slide the two
            // partial frames below replace it.
            canvas.drawSprite(screenWidth / 2 - selectorSprite.width / 2, 178, selectorSprite.width, selectorSprite.height / 6, 0, selectedIndex * selectorSprite.height / 6, selectorSprite);
        }
        // Each arrow is hidden while the wheel slides toward its side.
        if (slidingLeft == 0)
        {
            canvas.drawSprite((screenWidth / 2 - selectorSprite.width / 2) - arrowSprite.width / 2 - 18, 181, arrowSprite.width / 2, arrowSprite.height, 0, 0, arrowSprite);
        }
        if (slidingRight == 0)
        {
            canvas.drawSprite(screenWidth / 2 + selectorSprite.width / 2 + 18, 181, arrowSprite.width / 2, arrowSprite.height, arrowSprite.width / 2, 0, arrowSprite);
        }
        if (slidingLeft == 1)
        {
            // the item that was selected before stepping back slides out
            int previousIndex = (selectedIndex + 1 > 5 ? 0 : selectedIndex + 1);
            // The width passed for the outgoing frame is width + slideOffset, which shrinks by 10
            // per frame. The incoming frame's width, -slideOffset, grows by the same amount.
            canvas.drawSprite(screenWidth / 2 - selectorSprite.width / 2, 178, selectorSprite.width + slideOffset, selectorSprite.height / 6, -slideOffset, previousIndex * selectorSprite.height / 6, selectorSprite);
            canvas.drawSprite(15 + (screenWidth / 2 - selectorSprite.width / 2) + selectorSprite.width + slideOffset, 178, -slideOffset, selectorSprite.height / 6, 0, selectedIndex * selectorSprite.height / 6, selectorSprite);
            // With a 60-pixel-wide frame, slideOffset goes 0, -10, ..., -60, so seven frames are
            // drawn. At -60 the test fails and the slide ends with the offset reset to 0.
            if (slideOffset > -selectorSprite.width)
            {
                slideOffset -= 10;
            }
            else
            {
                slidingLeft = 0;
                slideOffset = 0;
            }
        }
        if (slidingRight == 1)
        {
            // the item that was selected before stepping forward slides out
            int previousIndex = (selectedIndex - 1 >= 0 ? (selectedIndex - 1) : 5);
            // Mirror of the left slide: slideOffset rises from 0. The outgoing width
            // selectorSprite.width - slideOffset shrinks while the incoming width slideOffset
            // grows.
            canvas.drawSprite(screenWidth / 2 - selectorSprite.width / 2 + slideOffset, 178, selectorSprite.width - slideOffset, selectorSprite.height / 6, 0, previousIndex * selectorSprite.height / 6, selectorSprite);
            canvas.drawSprite(-15 + (screenWidth / 2 - selectorSprite.width / 2), 178, slideOffset, selectorSprite.height / 6, selectorSprite.width - slideOffset, selectedIndex * selectorSprite.height / 6, selectorSprite);
            if (slideOffset < selectorSprite.width)
            {
                slideOffset += 10;
            }
            else
            {
                slidingRight = 0;
                slideOffset = 0;
            }
        }
    }

    public void onIdle()
    {
    }

    /**
     * x = screenWidth - (gauge width + 10) * (offset - 12) / 12. At offset 12, x equals
     * screenWidth, fully off the right edge; at 24 the gauge's right edge sits 10 pixels inside
     * the screen.
     */
    void drawProgressBar(int offset)
    {
        canvas.drawSprite(screenWidth - (gaugeSprite.width + 10) * (offset - 12) / 12, 50, gaugeSprite.width, gaugeSprite.height, 0, 0, gaugeSprite);
    }

    /**
     * Draws four tiles side by side at y 47 from scrollOffset, then moves them right by
     * scrollSpeed. Whenever the offset passes -width it jumps back one tile width. For a 100-pixel
     * tile, -110 becomes -95, which is above -100, so it drops to -195; the jump equals one tile,
     * so the pattern looks continuous.
     */
    public void drawScrollingBackground()
    {
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 0, 47, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 1, 47, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 2, 47, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 3, 47, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        scrollOffset += scrollSpeed;
        if (scrollOffset > -scrollTileSprite.width)
        {
            scrollOffset -= scrollTileSprite.width;
        }
    }

    public void resetPointer()
    {
        pointerX = 0;
        pointerY = 0;
    }

    /**
     * Resets savedScore and stageIndex to 0, turns tutorialMode off, then hands control to
     * canvas.gameLogic through worldView. STATE_PLAYING makes this screen ignore keys and draw
     * only black.
     */
    public void startVersusPlay()
    {
        canvas.savedScore = 0;
        canvas.tutorialMode = false;
        canvas.stageIndex = 0;
        state = STATE_PLAYING;
        canvas.worldView.enter(this, canvas.gameLogic);
    }

    /**
     * Sets tutorialMode and enters the same gameLogic, but leaves savedScore and stageIndex as
     * they are.
     */
    public void startSinglePlay()
    {
        canvas.tutorialMode = true;
        state = STATE_PLAYING;
        canvas.worldView.enter(this, canvas.gameLogic);
    }

    /**
     * Loads the records before entering helpScreen. This screen's state is left unchanged.
     */
    public void openRecords()
    {
        canvas.helpScreen.loadRecords();
        canvas.worldView.enter(this, canvas.helpScreen);
    }

    /**
     * The title sprite holds three frames side by side; this uses the middle one (source x = width
     * / 3). The layout is placed for a 320-pixel width.
     */
    private void drawHelpPage(int index)
    {
        canvas.drawSprite(320 - headerSprite.getWidth(), 18, headerSprite.getWidth(), headerSprite.getHeight(), 0, 0, headerSprite);
        canvas.drawSprite(0, 8, menuBgSprite.getWidth(), menuBgSprite.getHeight(), 0, 0, menuBgSprite);
        canvas.drawSprite((320 - titleSprite.getWidth() / 3) / 2, 13, titleSprite.getWidth() / 3, titleSprite.getHeight(), titleSprite.getWidth() / 3, 0, titleSprite);
        canvas.drawSprite(5, 75, panelSprite.getWidth(), panelSprite.getHeight(), 0, 0, panelSprite);
        graphics.setColor(0, 0, 0);
        graphics.drawString(menuTitles[index], 16, 80, Graphics.TOP | Graphics.LEFT);
        // On a 320x240 screen the text box centre is (128, 162), with width 223 and height 110.
        drawTypedText(screenWidth / 2 - 32, (screenHeight + 75 + 30) / 2 - 10, screenWidth - 65 - 32, screenHeight - 130, helpTexts[index], 0, 0, 0);
    }

    private void drawAboutPage(int index)
    {
        canvas.drawSprite(5, 5, aboutHeaderSprite.getWidth(), aboutHeaderSprite.getHeight(), 0, 0, aboutHeaderSprite);
        // Uses the third title frame (source x = 2 * width / 3) and centres it within 222 pixels,
        // not the full screen.
        canvas.drawSprite((222 - titleSprite.getWidth() / 3) / 2, 13, titleSprite.getWidth() / 3, titleSprite.getHeight(), titleSprite.getWidth() / 3 * 2, 0, titleSprite);
        graphics.setColor(0, 0, 0);
        // Same box as the help page but 50 pixels taller, since no panel or heading is drawn above
        // the text.
        drawTypedText(screenWidth / 2 - 32, (screenHeight + 75 + 30) / 2 - 10, screenWidth - 65 - 32, screenHeight - 80, aboutTexts[index], 0, 0, 0);
    }

    private void drawTextLines(String[] lines, int startIndex, int x, int y)
    {
        int count = lines.length;
        if (startIndex < 0 || startIndex > count - 1)
        {
            return;
        }
        int endIndex = Math.min(count, startIndex + linesPerPage);
        canvas.bufferGraphics.setColor(0, 0, 0);
        canvas.bufferGraphics.setFont(Font.getDefaultFont());
        int currentY = y;
        for (int i = startIndex; i < endIndex; ++i)
        {
            canvas.bufferGraphics.drawString(lines[i], x, currentY, Graphics.TOP | Graphics.LEFT);
            currentY += lineSpacing;
        }
    }

    /**
     * Draws two rows of four tiles, at y 0 and at one tile height. It shares scrollOffset and its
     * wrap rule with drawScrollingBackground.
     */
    public void drawTopScroller()
    {
        canvas.drawSprite(scrollOffset, 0, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width, 0, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 2, 0, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 3, 0, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset, scrollTileSprite.height, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width, scrollTileSprite.height, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 2, scrollTileSprite.height, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        canvas.drawSprite(scrollOffset + scrollTileSprite.width * 3, scrollTileSprite.height, scrollTileSprite.width, scrollTileSprite.height, 0, 0, scrollTileSprite);
        scrollOffset += scrollSpeed;
        if (scrollOffset > -scrollTileSprite.width)
        {
            scrollOffset -= scrollTileSprite.width;
        }
    }

    /**
     * Lays out text inside a box centred on (centerX, centerY), wrapping by character width. Each
     * call is one frame: the first ten calls draw nothing, and later calls lay out every character
     * and draw only those inside the box's vertical bounds.
     */
    void drawTypedText(int centerX, int centerY, int width, int height, String text, int red, int green, int blue)
    {
        ++textTicks;
        if (currentText == null)
        {
            currentText = text;
        }
        else if (currentText != text)
        {
            // A different string object resets scroll and ticks, so a new page starts at its top
            // and waits before scrolling. This is a reference check, so an equal but separate
            // string also counts as new.
            currentText = text;
            textScrollOffset = 0;
            textTicks = 0;
        }
        ++typedCount;
        int typedWidth = width;
        int typedHeight = height;
        // For the first ten calls typedWidth and typedHeight scale in tenths. Integer division
        // comes first, so a width of 223 at count 3 gives 22 * 3 = 66.
        if (typedCount <= 10)
        {
            typedWidth = typedWidth / 10 * typedCount;
            typedHeight = typedHeight / 10 * typedCount;
        }
        int currentY = 0;
        int currentX = 0;
        int left = centerX - typedWidth / 2;
        int top = centerY - typedHeight / 2;
        this.graphics.setColor(red, green, blue);
        if (typedCount > 10)
        {
            for (int i = 0; i < text.length(); ++i)
            {
                // A character is drawn only if its whole line, shifted by textScrollOffset, lies
                // inside the box's vertical range, and '#' is never drawn. Lines outside the box
                // still advance currentY, so wrapping stays the same as the text scrolls.
                if (top + 3 + currentY + this.font.getHeight() + textScrollOffset <= centerY + height / 2 && top + 3 + currentY + textScrollOffset >= centerY - height / 2 && text.charAt(i) != '#')
                {
                    this.graphics.drawChar(text.charAt(i), left + currentX + 5, top + 3 + currentY + textScrollOffset, Graphics.TOP | Graphics.LEFT);
                }
                currentX += this.font.charWidth(text.charAt(i));
                // '#' forces a line break
                if (currentX + 15 > width - 10 || text.charAt(i) == '#')
                {
                    currentX = 0;
                    currentY += this.font.getHeight() - 2;
                }
            }
        }
        // Scrolls up one pixel on every second call once textTicks is past 25, and only while the
        // final layout line still reaches the box bottom. Once the end of the text fits, scrolling
        // stops.
        if (top + 3 + currentY + this.font.getHeight() + textScrollOffset >= centerY + height / 2 && textTicks % 2 == 0 && textTicks > 25)
        {
            --textScrollOffset;
        }
    }
}
