/*
 * Runs the high-score screen. It holds five rows, each a score and a name of up to six glyph
 * indexes plus one, with 0 ending the name, and keeps them as one record in an RMS store.
 * submitScore sends a score above the last row to name entry, where keys or taps move selectedChar
 * over a 43-cell on-screen keyboard. Confirming or typing six characters calls insertRecord, which
 * shifts lower rows down, saves and shows the table. render dispatches on mode: MODE_SHOW draws
 * once and drops to MODE_IDLE, where drawTitleBar slides the panel in 20 px a frame and later
 * slides it out to the main menu. attach must run before render, since it supplies graphics and
 * sprites.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * items, canvas, graphics, mode, depth, screenWidth and screenHeight are inherited, not declared
 * here.
 */
public class RankScreen extends BaseScreen {

    // 键盘区域的起始坐标（像素偏移）
    int[] keypadOrigin = {45, 95};

    // 名字显示区域的起始坐标
    int[] slotOrigin = {90, 60};

    // 排行榜记录条数（共5条）
    static final byte recordCount = 5;

    // 每个玩家名字的最大长度（字符数）
    static final byte nameLength = 6;

    // 排行榜行数
    static final byte tableRows = 5;

    // 最后一行索引（从0开始）
    static final byte lastIndex = 4;

    // 最后记录索引
    static final byte lastRecord = 4;

    // 记录存储中的记录编号
    static final byte recordSlot = 1;

    // 单个字符图像尺寸（像素）
    static final byte glyphSize = 12;

    // 字符间距（字形之间的间隔）
    static final byte glyphSpacing = 20;

    // 排行榜中每一行的高度
    static final byte rowHeight = 30;

    // 排行榜顶部Y坐标
    static final byte listTop = 68;

    // 名次列的X坐标
    static final byte digitStart = 25;

    // 名字列开始的X坐标
    static final byte nameColumnX = 95;

    // 未使用的宽度常量
    static final int panelWidth = 215;

    // 模式：空闲状态
    static final byte MODE_IDLE = 0;

    // 模式：名字输入模式
    static final byte MODE_INPUT = 1;

    // 模式：排行榜显示模式
    static final byte MODE_SHOW = 2;

    // 模式：滑出动画中
    static final byte MODE_SLIDE_OUT = 3;

    // 模式：滑入动画中
    static final byte MODE_SLIDE_IN = 4;

    // 存储排行榜姓名数据，二维数组：每个记录nameLength=6字节
    byte[][] recordNames;

    // 存储排行榜分数数据，一维数组：长度recordCount=5
    int[] recordScores;

    // 当前正在输入的名字缓冲区，长度为nameLength=6的字节数组
    byte[] pendingName;

    // 当前键盘中选中的字符索引
    byte selectedChar;

    // 当前已输入字符的数量（0到nameLength=6）
    byte typedLength;

    // 未使用
    byte spareFlag;

    // 本次得分减一
    int newRank;

    // 选中字符在键盘网格中的位置
    int displayedChar;

    // 键盘字符图像
    private Sprite keyboardSprite = null;

    // 滚动背景图像
    private Sprite backgroundSprite = null;

    // 标题图像
    private Sprite titleSprite = null;

    // 右上角标签图像
    private Sprite rankLabelSprite = null;

    // 顶部居中图像
    private Sprite nameLabelSprite = null;

    // 表头图像
    private Sprite headerSprite = null;

    // 行背景条图像
    private Sprite characterSprite = null;

    // 为 true 时，滑动结束后不返回菜单
    boolean exitPending = false;

    // 滑动动画步长的除数
    int slideStep = 4;

    // 滑动动画的起始位置
    int slideFrom = 0;

    // 当前滑动动画的偏移量（滑动过程中实时变化）
    int slideOffset = 0;

    // 滑动动画的目标位置
    int slideTo = 0;

    // 已完成的滑动轮数
    int slideFrames = 0;

    // 高亮行的索引
    int highlightRow = 0;

    // 高亮区域大小
    int highlightSize = 0;

    // 排行榜记录是否已绘制（允许按键退出）
    boolean tableShown = false;

    // 游戏背景X轴滚动的像素偏移量
    int scrollX = 0;

    // 背景滚动的速度（像素/帧）
    int scrollSpeed = 15;

    // 初始化为10，未再使用
    int keyDelay;

    // 初始化为100，未再使用
    int inputY;

    // 记录存储名称
    String storeName = "PandaBall3d2";

    // 滑动面板的X轴位置
    int panelX;

    // 是否正在退出（面板滑出后返回菜单）
    boolean exiting;

    // 本帧面板是否移动
    boolean slideActive;

    /**
     * 构造函数：初始化排行榜和名字缓冲区，并加载已保存的记录
     */
    public RankScreen() {
        items = new Vector<String>();
        items.addElement("/game_pic/font7.png");
        items.addElement("/game_pic/menuback.png");
        items.addElement("/game_pic/03_zui_02.png");
        items.addElement("/game_pic/04_oui_01.png");
        items.addElement("/game_pic/03_zui_01.png");
        items.addElement("/game_pic/04_oui_02.png");
        items.addElement("/game_pic/04_oui_03.png");

        // The arrays are sized by tableRows, while the loops run to recordCount; both are 5 and
        // must stay equal. nameLength also fixes the six name bytes in the stored record.
        recordNames = new byte[tableRows][nameLength];
        recordScores = new int[tableRows];
        pendingName = new byte[nameLength];

        // Loading here fills recordScores before submitScore compares a score against its last
        // row.
        loadRecords();
    }

    /**
     * panelX starts at twice the screen width, so drawTitleBar slides the panel in from the right,
     * 20 px a frame. For example, from 640 it takes 31 frames to reach 20, where record rows start
     * to show.
     */
    public void attach(GameCanvas canvas) {
        this.canvas = canvas;
        this.graphics = canvas.bufferGraphics;

        keyboardSprite = this.canvas.nextSprite();
        backgroundSprite = this.canvas.nextSprite();
        titleSprite = this.canvas.nextSprite();
        rankLabelSprite = this.canvas.nextSprite();
        nameLabelSprite = this.canvas.nextSprite();
        headerSprite = this.canvas.nextSprite();
        characterSprite = this.canvas.nextSprite();

        panelX = 2 * screenWidth;
        exiting = false;
        slideActive = false;
        inputY = 100;
        keyDelay = 10;
        selectedChar = 0;

        // mode is MODE_SHOW after enterShowMode and MODE_INPUT after a qualifying submitScore.
        if (this.mode == MODE_SHOW) {
            // In input mode the soft keys read select and cancel; the other modes restore the
            // canvas's stored labels.
            this.canvas.setSoftLabels(canvas.prevLeftLabel, canvas.prevRightLabel);
        } else if (this.mode == MODE_INPUT) {
            this.canvas.setSoftLabels("选择", "取消");
        } else if (this.mode == MODE_IDLE) {
            this.canvas.setSoftLabels(canvas.prevLeftLabel, canvas.backLabel);
        }
    }

    public void dispose() {
        if (canvas != null) {
            // Guarded because dispose can run before attach has set canvas.
            canvas.resetSprites();
        }

        // 提示垃圾收集器尽早回收
        System.gc();
        Thread.yield();
    }

    /**
     * Only MODE_IDLE, MODE_SLIDE_IN and MODE_INPUT react; key presses in MODE_SHOW and
     * MODE_SLIDE_OUT are dropped.
     */
    public void handleKeyPress(int keyCode) {
        switch (this.mode) {
            case MODE_IDLE:
                // Keys -100 and -7 count only after drawRankTable has drawn the rows. exiting then
                // makes drawTitleBar slide the panel out and return to the menu.
                if ((keyCode == -100 || keyCode == -7) && tableShown) {
                    exiting = true;
                }
                break;
            case MODE_SLIDE_IN:
                if ((keyCode == -100 || keyCode == -7)) {
                    // Setting exitPending makes updateSlide end the slide-out without switching to
                    // the menu.
                    exitPending = true;
                    enterSlideMode();
                    canvas.setSoftLabels(this.canvas.prevLeftLabel, this.canvas.prevRightLabel);
                }
                break;
            case MODE_INPUT:
                handleKeyInput(keyCode);
                break;

        }
    }

    /**
     * Cells 0–40 are characters, 41 deletes and 42 confirms. They are drawn on a ten-column grid:
     * characters 26–40 sit four cells further on and 41–42 seven cells on, leaving cells 26–29 and
     * 45–47 empty. The up and down tables jump to a filled cell near the same column.
     */
    private void handleKeyInput(int keyCode) {
        switch (keyCode) {

            case -1:
            case 54: // [6] 向右
                selectedChar++;
                // Left and right wrap between 42 and 0.
                if (selectedChar > 42) selectedChar = 0;
                break;

            case -2:
            case 52: // [4] 向左
                if (selectedChar == 0) selectedChar = 42;
                else selectedChar--;
                break;

            case -3:
            case 50: // [2] 向上
            {
                // Example: character 33 sits in cell 37, and the cell above it, 27, is empty, so
                // up lands on 25, the last filled cell of that row. Character 5 wraps up to 40 on
                // the bottom row.
                if (selectedChar > 40) selectedChar -= 7;
                else if (selectedChar > 35) selectedChar -= 10;
                else if (selectedChar > 31) selectedChar = 25;
                else if (selectedChar > 25) selectedChar -= 6;
                else if (selectedChar > 9) selectedChar -= 10;
                else if (selectedChar > 7) selectedChar += 33;
                else if (selectedChar > 4) selectedChar = 40;
                else selectedChar += 36;
                break;
            }

            case -4:
            case 56: // [8] 向下
            {
                // Example: character 22 in cell 22 goes down to 28 in cell 32. Characters 38–40
                // wrap to the top row by subtracting 36.
                if (selectedChar < 16) selectedChar += 10;
                else if (selectedChar < 20) selectedChar = 25;
                else if (selectedChar < 26) selectedChar += 6;
                else if (selectedChar < 31) selectedChar += 10;
                else if (selectedChar < 34) selectedChar = 40;
                else if (selectedChar < 36) selectedChar += 7;
                else if (selectedChar < 41) selectedChar -= 36;
                else selectedChar -= 33;
                break;
            }

            case -200:
            case -6:
            case -5:
            case 53: // 中键（选中/删除/确认）
            {
                if (selectedChar == 41) {
                    // 删除当前字符
                    if (typedLength > 0) {
                        pendingName[typedLength - 1] = 0;
                        typedLength--;
                    }
                } else if (selectedChar == 42) {
                    // 确认输入
                    insertRecord();
                    canvas.setSoftLabels(this.canvas.prevLeftLabel, this.canvas.prevRightLabel);
                } else {
                    // 添加字符
                    pendingName[typedLength] = selectedChar;
                    pendingName[typedLength] += 1; // 存储为索引加一（0 表示空）
                    typedLength++;
                    if (typedLength == RankScreen.nameLength) {
                        insertRecord();
                        canvas.setSoftLabels(this.canvas.prevLeftLabel, this.canvas.prevRightLabel);
                    }
                }
                break;
            }

            case -7:
            case -100:
                // Keys -7 and -100 leave name entry and show the table without saving the name.
                resetRankView();
                break;
        }
    }


    private void beginRecordShow() {
        depth = 0;
        exitPending = true;
        enterShowMode();
    }

    /**
     * resetState clears the slide and scroll state first. newRank holds the score minus one, so
     * newRank + 1 is the score itself. Example: with a last row of 300, a score of 301 opens name
     * entry, while 300 goes straight to the table.
     */
    public void submitScore(int gameScore) {
        this.resetState();
        this.newRank = gameScore - 1;
        if (this.newRank + 1 > recordScores[RankScreen.lastIndex]) {
            this.typedLength = 0;
            this.depth = 0;
            this.mode = MODE_INPUT;
        } else {
            this.resetRankView();
        }
    }

    public void resetRankView() {
        this.depth = 0;
        this.enterShowMode();
    }

    /**
     * On its first render, MODE_SHOW switches to MODE_IDLE through showRankList.
     */
    public void enterShowMode() {
        this.depth = 0;
        this.mode = MODE_SHOW;
        this.slideFrames = 0;
        this.slideOffset = -225;
        this.slideFrom = -225;
        this.slideTo = 0;
    }

    /**
     * updateSlide then adds (225 - 0) / slideStep to slideOffset each frame, which is 56 with the
     * default step of 4.
     */
    public void enterSlideMode() {
        this.depth = 0;
        this.mode = MODE_SLIDE_OUT;
        this.slideFrames = 0;
        this.slideOffset = 0;
        this.slideFrom = 0;
        this.slideTo = 225;
    }

    public void exitToMenu() {
        // The menu pointer is reset before worldView switches away from this screen.
        canvas.mainMenu.resetPointer();
        // 切换到菜单界面并传递当前页面
        canvas.worldView.enter(this, canvas.mainMenu);
    }

    public void onTick(int animTick) {
    }

    public void update() {
    }

    public void handleKeyRelease(int keyCode) {
    }

    public void render() {
        // Each frame starts from a black screen. The show, slide and idle modes then draw the
        // scrolling background before the table.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // 根据状态分发绘制逻辑
        switch (this.mode) {
            case MODE_INPUT:
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawNameInput();
                break;

            case MODE_SHOW:
                drawScrollingBackground();
                showRankList();
                break;

            case MODE_SLIDE_OUT:
                drawScrollingBackground();
                updateSlide();
                break;

            case MODE_SLIDE_IN:
                drawScrollingBackground();
                highlightRow = 0;
                highlightSize = recordCount;
                drawRankTable();
                break;

            case MODE_IDLE:
                drawScrollingBackground();
                highlightRow = 0;
                highlightSize = recordCount;
                drawRankTable();
                break;

            default:
                break;
        }
    }


    private void drawNameInput() {
        // The grid has ten columns 20 px apart, starting at (50, 100). Each 12 px glyph is taken
        // with offset index × 12; the next argument is 0 for a normal glyph and 12 for the
        // highlighted one.
        int startX = 50;
        int startY = 100;
        graphics.setColor(255, 255, 255);
        graphics.drawString("请输入您的姓名：", 160 - graphics.getFont().stringWidth("请输入您的姓名：") / 2, 20, Graphics.TOP | Graphics.LEFT);

        // 绘制键盘前 26 个字符
        for (int i = 0; i < 26; i++) {
            canvas.drawSprite(startX + (i % 10) * glyphSpacing, startY + (i / 10) * glyphSpacing, glyphSize, glyphSize, i * glyphSize, 0, keyboardSprite);
        }

        // 中间空出 4 个位置（26~29）
        for (int i = 26; i < 41; i++) {
            canvas.drawSprite(startX + ((i + 4) % 10) * glyphSpacing, startY + ((i + 4) / 10) * glyphSpacing, glyphSize, glyphSize, i * glyphSize, 0, keyboardSprite);
        }

        // 控制符（删除/确认）
        for (int i = 41; i < 43; i++) {
            canvas.drawSprite(startX + ((i + 7) % 10) * glyphSpacing, startY + ((i + 7) / 10) * glyphSpacing, glyphSize, glyphSize, i * glyphSize, 0, keyboardSprite);
        }

        // 当前选中字符以高亮图形绘制
        displayedChar = selectedChar;
        // Maps a character to its drawn grid cell. Example: 41 becomes cell 48, column 8 of row 4,
        // so the highlight goes at (210, 180).
        if (displayedChar >= 41) displayedChar += 7;
        else if (displayedChar >= 26) displayedChar += 4;
        canvas.drawSprite(startX + (displayedChar % 10) * glyphSpacing, startY + (displayedChar / 10) * glyphSpacing, glyphSize, glyphSize, selectedChar * glyphSize, glyphSize, keyboardSprite);

        // 显示已输入的字符（姓名）
        int xPos = 95;
        int yPos = 65;

        // 已输入的字符
        for (int i = 0; i < typedLength; i++) {
            // Subtracting 1 undoes the stored index-plus-one.
            canvas.drawSprite(xPos + glyphSpacing * i, yPos, glyphSize, glyphSize, (pendingName[i] - 1) * glyphSize, 0, keyboardSprite);
        }

        // 当前输入位置
        canvas.drawSprite(xPos + typedLength * glyphSpacing, yPos, glyphSize, glyphSize, 516, 0, keyboardSprite);

        // 未输入的位置用下划线表示
        for (int i = typedLength + 1; i < nameLength; i++) {
            // Slots after the cursor get a 1 px slice, at the slot's bottom, of the same glyph
            // used for the cursor at offset 516.
            canvas.drawSprite(xPos + i * glyphSpacing, yPos + glyphSize - 1, glyphSize, 1, 516, 0, this.keyboardSprite);
        }
    }


    private void showRankList() {
        // Leaving MODE_SHOW here makes this run once per showing. Clearing tableShown keeps keys
        // -100 and -7 inactive until the rows are drawn again.
        this.mode = MODE_IDLE;
        this.tableShown = false;
        canvas.setSoftLabels(this.canvas.prevLeftLabel, this.canvas.prevRightLabel);
        drawRankTable();
    }

    private void updateSlide() {
        // After enterSlideMode with step 4, the offset moves 56 px a frame: 56, 112, 168, then 224
        // is clamped to 225. The next step passes slideTo, so the offset resets to 0 and
        // slideFrames goes up by one. Each round takes five frames, and after 25 frames the fifth
        // round ends the slide without drawing that frame.
        slideOffset += (slideTo - slideFrom) / slideStep;

        if (slideOffset >= slideTo) {
            slideOffset = 0;
            slideFrames++;

            if (slideFrames == 5) {
                // With exitPending set, the flag is just cleared and the screen stays; otherwise
                // it goes to the menu.
                if (exitPending) {
                    exitPending = false;
                } else {
                    exitToMenu();
                }

                return;
            }
        }

        if (slideOffset > slideTo - (slideTo - slideFrom) / slideStep) {
            slideOffset = slideTo;
        }

        highlightRow = slideFrames + 1;
        highlightSize = recordCount;
        drawRankTable();
    }

    private void drawRankTable() {
        // drawTitleBar runs first because it advances panelX, which the row check below reads.
        drawTitleBar();

        // 绘制标题
        canvas.drawSprite(0, 18, titleSprite.getWidth(), titleSprite.getHeight(), 0, 0, titleSprite);

        // 绘制右上角标签
        canvas.drawSprite(320 - rankLabelSprite.getWidth(), 8, rankLabelSprite.getWidth(), rankLabelSprite.getHeight(), 0, 0, rankLabelSprite);

        // 绘制顶部居中图像（取图像宽度的三分之一）
        canvas.drawSprite((320 - nameLabelSprite.getWidth() / 3) / 2, 13, nameLabelSprite.getWidth() / 3, nameLabelSprite.getHeight(), 0, 0, nameLabelSprite);

        // 绘制表头文字
        this.graphics.setColor(0x00FFFFFF);
        this.graphics.drawString("名次", 25, 60, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("姓　　   名", 95, 60, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("得分", 220, 60, Graphics.TOP | Graphics.LEFT);
        canvas.setSoftLabels(this.canvas.prevLeftLabel, this.canvas.prevRightLabel);

        // Record rows are drawn only once the panel has slid to panelX <= 20. tableShown, which
        // allows a key press to exit, is set only here.
        if (this.panelX > 20) return;

        // 逐行绘制记录
        for (int i = 0; i < recordCount; i++) {
            // Rows sit 30 px apart, from y 98 to 218. The rank glyph is 27 + i, which drawNumber's
            // 26 + digit scheme makes the digit i + 1, and scores are right-aligned at x 239.
            canvas.setSoftLabels(this.canvas.prevLeftLabel, this.canvas.backLabel);
            tableShown = true;
            // 名次编号（图标）
            canvas.drawSprite(digitStart + 12, listTop + rowHeight * (i + 1), glyphSize, glyphSize, glyphSize * (i + 27), 0, keyboardSprite);

            // 得分数字，右对齐
            drawNumber(recordScores[i], 239, listTop + rowHeight * (i + 1), 0);

            // 名字内容
            for (int j = 0; j < nameLength; j++) {
                // A 0 byte ends the name, so a short name needs only one terminator.
                if (recordNames[i][j] == 0) break;

                canvas.drawSprite(nameColumnX + glyphSize * j, listTop + rowHeight * (i + 1), glyphSize, glyphSize, (recordNames[i][j] - 1) * glyphSize, 0, keyboardSprite);
            }
        }

    }

    public void drawScrollingBackground() {
        // Draws a 4 × 2 block of tiles starting at scrollX.
        canvas.drawSprite(scrollX, 0, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);
        canvas.drawSprite(scrollX + backgroundSprite.width, 0, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);
        canvas.drawSprite(scrollX + backgroundSprite.width * 2, 0, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);
        canvas.drawSprite(scrollX + backgroundSprite.width * 3, 0, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);

        canvas.drawSprite(scrollX, backgroundSprite.height, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);
        canvas.drawSprite(scrollX + backgroundSprite.width, backgroundSprite.height, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);
        canvas.drawSprite(scrollX + backgroundSprite.width * 2, backgroundSprite.height, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);
        canvas.drawSprite(scrollX + backgroundSprite.width * 3, backgroundSprite.height, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite);

        // Moving right 15 px a frame and stepping back one tile width w settles scrollX into (-2w,
        // -w] when w is above 15. Example: with w = 100, scrollX goes 0 → -85, then -70 → -170,
        // then climbs to -95 → -195.
        scrollX += scrollSpeed;
        if (scrollX > -backgroundSprite.width) {
            scrollX -= backgroundSprite.width;
        }

    }



    /**
     * Reads the one record written by saveRecords. Each of the five rows holds six name bytes and
     * then a four-byte big-endian score, 50 bytes in all. A missing store, an empty store or a
     * store error resets the table to zeros and writes it back.
     */
    public void loadRecords() {
        RecordStore store = null;
        byte[] data = null;

        try {
            // 尝试打开记录存储（不创建）
            store = RecordStore.openRecordStore(this.storeName, false);

            // 获取记录数量
            int recordCount = store.getNumRecords();
            if (recordCount == 0) {
                // 如果没有任何记录，初始化并保存空数据
                store.closeRecordStore();
                this.clearRecords();
                this.saveRecords();
                return;
            }

            // 读取第一条记录
            data = store.getRecord(RankScreen.recordSlot);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // 打开失败时，重置并保存默认数据
            this.clearRecords();
            this.saveRecords();
            return;
        }

        // 将读取到的二进制数据解析为排行榜数据
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // 每条记录 nameLength 个字节存名字；一个 int 存分数
            for (int i = 0; i < RankScreen.recordCount; i++) {
                dis.read(this.recordNames[i], 0, RankScreen.nameLength);
                // A record shorter than 50 bytes makes readInt throw EOFException, an IOException,
                // which resets the table.
                this.recordScores[i] = dis.readInt();
            }
        } catch (IOException e) {
            // 若读取异常，重置并保存默认值
            this.clearRecords();
            this.saveRecords();
        }

        dis = null;
        bais = null;
        data = null;
        store = null;
    }

    public void clearRecords() {
        // Only the first name byte is cleared, which is enough because drawing stops at the first
        // 0. Zero scores let any positive score qualify.
        for (int y = RankScreen.lastRecord; y >= 0; y--) {
            this.recordNames[y][0] = 0;
            this.recordScores[y] = 0;
        }
    }

    public void resetState() {
        this.exitPending = false;
        this.slideStep = 4;
        this.slideFrom = 0;
        this.slideOffset = 0;
        this.slideTo = 0;
        this.slideFrames = 0;
        this.highlightRow = 0;
        this.highlightSize = 0;
        this.scrollX = 0;
        this.scrollSpeed = 15;
    }

    public void saveRecords() {
        // Writes the same layout that loadRecords reads.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // 写入全部记录
            for (int i = 0; i < RankScreen.recordCount; i++) {
                dos.write(recordNames[i], 0, nameLength);
                dos.writeInt(recordScores[i]);
            }
        } catch (IOException e) {
            // 异常直接返回
            return;
        }

        // 转为 byte[]
        byte[] data = baos.toByteArray();

        // 删除原有记录
        try {
            // Deleting the whole store lets the record added below be the first of a new store, ID
            // 1, which is where loadRecords reads.
            RecordStore.deleteRecordStore(this.storeName);
        } catch (RecordStoreException e) {
            // 删除失败允许继续（可能第一次未存在该 store）
        }

        // 创建并保存
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // 保存失败直接返回
            return;
        }

        data = null;
        baos = null;
        dos = null;
        store = null;
    }

    /**
     * Finds the first row whose score is below the new one and moves that row and every row below
     * it down one, dropping the old fifth row. It then writes the score and name and saves. A tie
     * goes below the equal score. Example: scores 500, 400, 300, 200, 100 and a new 350 give x =
     * 2, and the table becomes 500, 400, 350, 300, 200.
     */
    private void insertRecord() {
        for (int x = 0; x < RankScreen.recordCount; x++) {
            if (this.newRank + 1 > this.recordScores[x]) {
                for (int z = RankScreen.lastRecord; z > x; z--) {
                    this.recordScores[z] = this.recordScores[z - 1];

                    for (int y = 0; y < nameLength; y++) {
                        this.recordNames[z][y] = this.recordNames[z - 1][y];
                    }
                }

                this.recordScores[x] = this.newRank + 1;

                if (this.typedLength == this.nameLength) {
                    for (int i = 0; i < this.nameLength; i++) {
                        this.recordNames[x][i] = this.pendingName[i];
                    }
                } else {
                    int y;

                    for (y = 0; y < this.typedLength; y++) {
                        this.recordNames[x][y] = this.pendingName[y];
                    }
                    for (y = this.typedLength; y < nameLength; y++) {
                        this.recordNames[x][y] = 0;
                    }
                }
                this.saveRecords();
                break;
            }
        }
        // Runs even when no row was replaced, so the table is shown in both cases.
        this.resetRankView();
    }

    /**
     * Draws right-aligned, moving left from x, one 12 px glyph per digit, using glyph 26 + digit
     * and passing mode on as the sprite argument. The do-while draws a single 0 for a value of 0.
     * Example: 305 puts 5 at 239, 0 at 227 and 3 at 215, and returns 239 - 36 + 12 - 2 = 213.
     */
    private int drawNumber(int value, int x, int y, int mode) {
        // 已绘制的位数
        int digitCount = 0;
        int leftX = x;
        int number = value;

        // 从个位开始向左逐位绘制
        do {
            int digit = number % 10;
            canvas.drawSprite(leftX - digitCount * glyphSize, y, glyphSize, glyphSize, glyphSize * (26 + digit), mode, keyboardSprite);
            number /= 10;
            digitCount++;

        } while (number > 0);

        // 返回数字左端附近的 X 坐标
        return leftX - glyphSize * digitCount + glyphSize - 2;
    }

    private void drawTitleBar() {
        // 绘制行背景条的滑动动画

        slideActive = false;
        // Sliding out adds 20 px a frame, up to twice the screen width plus 100, and calls
        // exitToMenu once panelX reaches twice the width.
        if (exiting) {
            // 面板滑出，完成后返回菜单
            if (panelX < screenWidth * 2 + 100) {
                panelX += 20;
                slideActive = true;
            }
            if (panelX >= screenWidth * 2) {
                this.exitToMenu();
            }
        } else {
            // 面板滑入
            if (panelX > -80) {
                // Sliding in stops once panelX is at -80 or below; from 640 that takes 36 frames.
                panelX -= 20;
                slideActive = true;
            }
        }

        // 在错落的5个位置上绘制同一个图形，具体为分布在(panelX - (5-n)*50)
        for (int y = 0; y < 5; y++) {
            // 颜色渐变
            graphics.setColor(120 - y * 20, 120 - y * 20, 200);
            // Strips are staggered 50 px apart and stop at x 17, so the top strip reaches 17
            // first. At panelX 300 they sit at 50, 100, 150, 200 and 250; at 20 or below all are
            // at 17.
            int x = panelX - (5 - y) * 50;
            if (x < 17) x = 17;
            // 绘制行背景条图像
            canvas.drawSprite(x, y * 30 + 92, characterSprite.getWidth(), characterSprite.getHeight(), 0, 0, characterSprite);
        }
        // The header is drawn after the strips so it covers them.
        canvas.drawSprite(0, 58, headerSprite.getWidth(), headerSprite.getHeight(), 0, 0, headerSprite);

    }

    // 辅助绘制立体效果的圆角矩形背景（位置、尺寸、颜色）
    void drawRoundedButton(int x2, int y, int w, int h, int red, int green, int blue) {
        // 外层黑色边框
        graphics.setColor(0, 0, 0);
        // Draws four nested round rectangles, each inset one pixel at the top left and one pixel
        // narrower than the last. They are black, then the colour at a quarter, at half and in
        // full; example: red 200 gives 50, 100 and 200.
        this.graphics.fillRoundRect(x2, y, w, h, 5, 5);
        // 中层深色边框
        graphics.setColor(red / 4, green / 4, blue / 4);
        this.graphics.fillRoundRect(x2 + 1, y + 1, w - 2, h - 2, 5, 5);
        // 内层浅色边框
        graphics.setColor(red / 2, green / 2, blue / 2);
        this.graphics.fillRoundRect(x2 + 1, y + 1, w - 3, h - 3, 5, 5);
        // 最内层原始颜色填充
        graphics.setColor(red, green, blue);
        this.graphics.fillRoundRect(x2 + 1, y + 1, w - 4, h - 4, 5, 5);
    }

    public void handlePointerPressed(int tpx, int tpy) {
        // Touch cells are 20 px squares from (45, 95), so each starts 5 px above and to the left
        // of its glyph drawn from (50, 100).
        if (tpx >= keypadOrigin[0] && tpx <= keypadOrigin[0] + 10 * glyphSpacing
                && tpy >= keypadOrigin[1] && tpy <= keypadOrigin[1] + 5 * glyphSpacing) {
            if (this.mode == MODE_INPUT) {
                int colIndex = (tpx - keypadOrigin[0]) / glyphSpacing;
                int rowIndex = (tpy - keypadOrigin[1]) / glyphSpacing;
                int index = rowIndex * 10 + colIndex;

                // 映射处理
                if (index >= 0 && index <= 49) {
                    if (index >= 26 && index <= 29) {
                        // 空白格子，不处理
                    } else if (index >= 45 && index <= 47) {
                        // 空白格子，不处理
                    } else {
                        // Undoes the drawing offsets: cells 30–44 drop by 4 to characters 26–40,
                        // and cells 48–49 drop by 7 to 41 (delete) and 42 (confirm).
                        if (index >= 30) {
                            index -= 4;
                            if (index >= 42) {
                                index -= 3;
                            }
                        }
                        // A press only moves the highlight; the release handler acts on the cell.
                        selectedChar = (byte) index;
                    }
                }
            }
        }
        // The name slots lie above the keyboard, so they are tested outside its bounds.
        int colIndex = (tpx - slotOrigin[0]) / glyphSpacing;
        int rowIndex = (tpy - slotOrigin[1]) / glyphSpacing;
        int index = rowIndex * 10 + colIndex;
        // Slot k spans 20 px from x 90 + 20k on the row starting at y 60. Tapping slot k cuts the
        // name to k characters; for example, typedLength 4 and slot 1 leave one character.
        if (this.mode == MODE_INPUT && index >= 0 && index < nameLength - 1) {
            while (typedLength - 1 >= index) {
                pendingName[typedLength - 1] = 0;
                typedLength--;
            }
        }
    }

    public void handlePointerReleased(int tpx, int tpy) {
        System.out.println(tpx);
        System.out.println(tpy);
        if (tpx >= keypadOrigin[0] && tpx <= keypadOrigin[0] + 10 * glyphSpacing
                && tpy >= keypadOrigin[1] && tpy <= keypadOrigin[1] + 5 * glyphSpacing) {
            if (this.mode == MODE_INPUT) {
                int colIndex = (tpx - keypadOrigin[0]) / glyphSpacing;
                int rowIndex = (tpy - keypadOrigin[1]) / glyphSpacing;
                int index = rowIndex * 10 + colIndex;

                // 映射处理
                if (index >= 0 && index <= 49) {
                    if (index >= 26 && index <= 29) {
                        // 空白格子，不处理
                    } else if (index >= 45 && index <= 47) {
                        // 空白格子，不处理
                    } else {
                        if (index >= 30) {
                            index -= 4;
                            if (index >= 42) {
                                index -= 3;
                            }
                        }
                        selectedChar = (byte) index;
                        // After selecting, the cell goes to handleKeyInput as
                        // GameCanvas.KEY_SOFT_LEFT, so a tap is handled by the same switch as a
                        // key.
                        handleKeyInput(GameCanvas.KEY_SOFT_LEFT);
                    }
                }
                colIndex = (tpx - slotOrigin[0]) / glyphSpacing;
                rowIndex = (tpy - slotOrigin[1]) / glyphSpacing;
                index = rowIndex * 10 + colIndex;
                if (index >= 0 && index < nameLength - 1) {
                    while (typedLength - 1 >= index) {
                        pendingName[typedLength - 1] = 0;
                        typedLength--;
                    }
                }
            }
        }
    }
}
