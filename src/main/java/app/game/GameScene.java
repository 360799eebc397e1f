/*
 * Runs one round of a 3D fighting game. It loads two skinned fighters and the HUD sprites, takes
 * key and touch input, moves both fighters each frame, and draws the 3D scene plus a 2D overlay
 * into the canvas buffer. After attach prepares the screen, update runs one frame and switches on
 * the state field: 0 is the intro, 1 the fight, 2 the pause, 7 the charged-attack close-up and 9
 * the round-over screen. turnState decides the turn: when its targetIndex is 0 the enemy attacks
 * and the player guards, and when it is 1 the player attacks. Attack and guard codes pass through
 * SegmentTimer.changeState. updateFighterA and updateFighterB settle them at fixed animation
 * frames, applying damage, starting the close-up or letting checkRoundEnd finish the round.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public class GameScene extends BaseScreen {
    /**
     * Each rectangle is {x, y, width, height} in screen pixels. The tests use strict inequalities,
     * so a touch exactly on an edge misses. The three hit rectangles pick the body part for a
     * player attack, the three mode rectangles start a guard, and the skip rectangle turns a touch
     * into the charge key during the close-up.
     */
    int[] hitRectUpper    = {90, 62,  35, 30};
    int[] hitRectYellow  = {90, 92,  30, 25};
    int[] hitRectLower   = {90, 117, 30, 30};
    int[] rectAttackMode  = {175, 85,  40, 30};
    int[] rectDefendMode  = {175, 115, 40, 30};
    int[] rectGuardMode   = {175, 145, 40, 30};
    int[] rectSkipButton    = {140, 180, 40, 40};
    /**
     * Counts frames spent in state 9. handleKeyPress ignores round-over keys until sceneTicks
     * reaches sceneTicksMax, so the first 20 frames of the result screen cannot be skipped.
     */
    int sceneTicks = 0;
    int sceneTicksMax = 20;
    public static int levelCount=13;
    /**
     * Current phase of the screen. update, the key handlers and the pointer handlers all switch on
     * the raw numbers 0, 1, 2, 7 and 9; endRound also stores 5.
     */
    int state;
    Graphics g;
    private Sprite topBar = null;
    private Sprite bottomBar = null;
    private Sprite lifeBar = null;
    private Sprite scoreDigits = null;
    private Sprite timeDigits = null;
    private Sprite effectDigits = null;
    private Sprite powerBack = null;
    private Sprite marker = null;
    private Sprite powerFill = null;
    private Sprite powerFillAlt = null;
    private Sprite cardSprite = null;
    private Sprite flashSprite = null;//闪烁
    private Sprite bloodSprite = null;//流血效果
    SegmentTimer enemyFighter;
    SegmentTimer playerFighter;
    /**
     * Drives the turn. targetIndex chooses who attacks. pickIndex is the targeted spot, and the
     * attacker's swing only lands when it matches. spriteIndex 1 selects the quick attack states 5
     * to 7, and spriteIndex 2 the charged states 9, 0x10 and 0x11. finished records that the
     * player has already answered the current spot.
     */
    SpriteAnimator turnState;
    /**
     * Round clock in seconds. resetRound sets it to 180, and drawTimer lowers it once every 10
     * fight frames.
     */
    int timeLeft;
    int frameCounter;
    int level;
    /**
     * Ranges from 0 to 100 and is the damage of a charged blow. In a player charge it grows with
     * key presses; in an enemy charge it is rolled at random. lastPower is the number that
     * drawEffectText shows floating over the fighter.
     */
    int powerGauge = 0;
    int lastPower = 0;
    int lastHit = 0;
    int menuMode = 2;
    int dialogChoice = 0;
    /**
     * Counts intro frames. After 10 of them a key or touch starts the fight, and after 50 the
     * fight starts on its own.
     */
    int idleTicks = 0;
    /**
     * Step counter for the tutorial. Values 1 to 4 reveal help lines, 5 to 7 trigger the three tip
     * dialogs, and the fight only advances once it passes 4. Outside the tutorial it stays 0.
     */
    int comboCount = 0;
    static final int PHASE_NONE = 0;
    static final int PHASE_ONE  = 1;
    static final int PHASE_TWO  = 2;
    static final int PHASE_THREE = 3;
    int tipType;
    boolean tipShown = false;
    /**
     * Key whose repeated presses fill the gauge during a player charge. Reset code stores -1000
     * here, and the charge handlers compare it against the key just pressed.
     */
    int pendingMove = -1000;
    /**
     * 0 while the round runs, 1 when the player has won and 2 when the player has lost;
     * checkRoundEnd sets it.
     */
    int roundResult;
    /**
     * Screen anchors for the floating damage number. setEffect uses the left pair when the enemy
     * is hit (side 0) and the right pair when the player is hit (side 1).
     */
    int effectLeftX = 93;
    int effectLeftY = 65;
    int effectRightX = 200;
    int effectRightY = 77;
    int effectX;
    int effectY;
    int effectTimer;
    /**
     * User IDs of objects in /ss.m3g, looked up with find. A is the fighter's skinned mesh, and B
     * and C are groups copied into the same fighter group beside it.
     */
    private static final int NODE_BODY_A   = 0x80;
    private static final int NODE_BODY_B   = 0x81;
    private static final int NODE_BODY_C   = 0x84;
    private World world;
    private Camera mainCamera;
    private Camera altCamera;
    private Group cameraPivot;
    private Group cameraRig;
    private Graphics3D renderer3D;
    private SkinnedMesh fighterMeshSource = null;
    private SkinnedMesh playerMesh = null;
    private Group playerRoot = null;
    private Group playerGroup = null;
    private SkinnedMesh spareMeshA = null;
    private SkinnedMesh spareMeshB = null;
    private Group playerShadowA = null;
    private Group playerShadowB = null;
    private SkinnedMesh enemyMesh = null;
    private Group enemyRoot = null;
    private Group enemyGroup = null;
    private SkinnedMesh spareMeshC = null;
    private SkinnedMesh spareMeshD = null;
    private Group enemyShadowA = null;
    private Group enemyShadowB = null;
    private AnimationController enemyAnim = null;
    private AnimationController playerAnim = null;
    /**
     * Red and yellow spot markers. hitPoints holds three positions for each side, and both are
     * passed to turnState.animate, which places the markers.
     */
    Sprite3D[] ballSprites = new Sprite3D[2];
    Position3D[][] hitPoints  = new Position3D[2][];
    /**
     * actionCode is the last direction key held: -3 or -4, or 0 for none. It picks the body part
     * of the next attack or guard. pendingAction is -7 while a guard is held and 0 otherwise.
     */
    public int actionCode = 0;
    public int pendingAction = 0;
    boolean firstLoad = true;
    int cueX=55;
    int cueY=100;
    int topOffset=0;
    /**
     * In state 7, activeMover is the fighter performing the charged blow and passiveMover is its
     * target. State 7 exits when activeMover returns to state 0.
     */
    SegmentTimer activeMover;
    SegmentTimer passiveMover;
    int damage=0;
    int stateBeforePause=0;
    /**
     * Drives the tip dialog. dialogAnim counts frames since the dialog opened, for its grow
     * animation. textScroll is the upward text offset, and lastText together with dialogTicks
     * detects a new text and times the scroll.
     */
    int dialogAnim;
    int textScroll;
    String lastText=null;
    int dialogTicks=0;
    /**
     * A tutorial help line is added once frameCounter reaches tipStartFrame + tipFrameStep *
     * comboCount. With 12 and 25, lines appear at frames 12, 37, 62 and 87.
     */
    int tipStartFrame=12;
    int tipFrameStep=25;
    /**
     * Both stay null until checkRoundEnd picks a result, and resetRound nulls them again.
     */
    SegmentTimer winnerFighter=null;
    SegmentTimer loserFighter=null;
    /**
     * Phase, in degrees, of the bobbing text. drawText advances it after each call, so the letters
     * keep moving between frames.
     */
    int waveOffset=0;
    Font font=Font.getDefaultFont();
    int noopFlag=1;  
    int rangeUnit=1;  
    /**
     * Highest stage index. nextStage stops there, and a win at this level shows the champion
     * banner instead of offering a next stage.
     */
    final int maxLevel=4;
    int randomRoll=0;
    int enemyAnimTime=0;
    int playerAnimTime=0;
    long frameStartMillis = 0L; 
    long frameEndMillis = 0L; 
    /**
     * Lists the thirteen images of this screen in items. loadSprites later takes the sprites back
     * in this same order.
     */
    public GameScene() {
        try {
            items = new Vector<String>();
            items.addElement("/game_pic/01_ui.png");
            items.addElement("/game_pic/02_ui.png");
            items.addElement("/game_pic/01_gui_04.png");
            items.addElement("/game_pic/10_scoredigit.png");
            items.addElement("/game_pic/11_timedigit.png");
            items.addElement("/game_pic/12_lossblooddigit.png");
            items.addElement("/game_pic/bloodleft_2.png");
            items.addElement("/game_pic/bloodright_2.png");
            items.addElement("/game_pic/power_back.png");
            items.addElement("/game_pic/button.png");
            items.addElement("/game_pic/power_1.png");
            items.addElement("/game_pic/power_2.png");
            items.addElement("/game_pic/red_clothing.png");
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Takes thirteen sprites from the canvas in the order of the constructor's paths. For example,
     * the tenth path, button.png, lines up with marker, and the last, red_clothing.png, with
     * cardSprite, whose image loadScene puts on the enemy.
     */
    public void loadSprites() {
        topBar       = canvas.nextSprite();
        bottomBar    = canvas.nextSprite();
        lifeBar      = canvas.nextSprite(); 
        scoreDigits  = canvas.nextSprite();
        timeDigits   = canvas.nextSprite();
        effectDigits = canvas.nextSprite();
        bloodSprite  = canvas.nextSprite();
        flashSprite  = canvas.nextSprite();
        powerBack    = canvas.nextSprite();
        marker       = canvas.nextSprite(); 
        powerFill    = canvas.nextSprite();
        powerFillAlt = canvas.nextSprite();
        cardSprite   = canvas.nextSprite();
    }
    /**
     * Builds the 3D scene once. The arena comes from /01.m3g, and each fighter comes from its own
     * load of /ss.m3g, so the enemy's texture change does not touch the player. A camera rig is
     * added for the close-up. Any IOException is printed and leaves the remaining fields null.
     */
    public void loadScene() {
        try {
            renderer3D = Graphics3D.getInstance();
            world = (World)Loader.load("/01.m3g")[1];
            ((Light)world.find(37)).setIntensity(2.0F);
            // A copy of the active camera hangs under a copy of node 39 inside cameraRig, 2.5
            // units along z. State 7 rotates the rig, so this copy orbits while mainCamera stays
            // fixed.
            mainCamera  = world.getActiveCamera();
            altCamera   = (Camera)mainCamera.duplicate();
            cameraPivot = (Group)world.find(39).duplicate();
            cameraRig   = new Group();
            cameraPivot.addChild(altCamera);
            cameraRig.addChild(cameraPivot);
            cameraRig.setTranslation(0.0F, 0.0F, 2.5F);
            world.addChild(cameraRig);
            // Loaded a second time further down so the player and enemy each get separate meshes
            // and textures.
            World stage  = (World)Loader.load("/ss.m3g")[9];
            fighterMeshSource  = (SkinnedMesh)stage.find(NODE_BODY_A);
            // Alpha blending on the fighter appearance lets the half-transparent trail copies
            // below blend with the scene.
            fighterMeshSource.getAppearance(0).getCompositingMode().setBlending(CompositingMode.ALPHA);
            playerRoot  = new Group();
            world.addChild(playerRoot);
            // The player group starts hidden, and showScene enables it when the fight begins. The
            // 180-degree turn about Y makes the player face the enemy.
            playerMesh  = (SkinnedMesh)fighterMeshSource.duplicate();
            playerGroup = new Group();
            playerGroup.addChild(playerMesh);
            playerGroup.setRenderingEnable(false);
            playerRoot.addChild(playerGroup);
            Group group = (Group)stage.find(NODE_BODY_B).duplicate();
            playerGroup.addChild(group);
            Group group1 = (Group)stage.find(NODE_BODY_C).duplicate();
            playerGroup.addChild(group1);
            playerGroup.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
            // Two copies of the player group at half alpha form a motion trail. renderScene places
            // them between the fighter and its start point, and setSceneVisible shows them only in
            // the close-up.
            playerShadowA = (Group)playerGroup.duplicate();
            playerShadowA.setAlphaFactor(0.5F);
            playerShadowA.setRenderingEnable(false);
            playerRoot.addChild(playerShadowA);
            playerShadowB = (Group)playerGroup.duplicate();
            playerShadowB.setAlphaFactor(0.5F);
            playerShadowB.setRenderingEnable(false);
            playerRoot.addChild(playerShadowB);
            // Node 32 is an animation track inside the group. Its controller is what renderScene
            // passes to the fighter's animate call each frame.
            playerAnim = ((AnimationTrack)playerGroup.find(32)).getController();
            World stage2 = (World)Loader.load("/ss.m3g")[9];
        	((Texture2D)stage2.find(0x4c)).setImage(new Image2D(99, cardSprite.image));
            // The enemy is built like the player but without the 180-degree turn. Its second trail
            // copy uses alpha 0.2 instead of 0.5.
            fighterMeshSource = (SkinnedMesh)stage2.find(NODE_BODY_A);
            fighterMeshSource.getAppearance(0).getCompositingMode().setBlending(CompositingMode.ALPHA);
            enemyRoot = new Group();
            world.addChild(enemyRoot);
            enemyMesh  = (SkinnedMesh)fighterMeshSource.duplicate();
            enemyGroup = new Group();
            enemyGroup.addChild(enemyMesh);
            enemyGroup.setRenderingEnable(false);
            enemyRoot.addChild(enemyGroup);
            Group group2 = (Group)stage2.find(NODE_BODY_B).duplicate();
            enemyGroup.addChild(group2);
            Group group3 = (Group)stage2.find(NODE_BODY_C).duplicate();
            enemyGroup.addChild(group3);
            enemyShadowA = (Group)enemyGroup.duplicate();
            enemyShadowA.setAlphaFactor(0.5F);
            enemyShadowA.setRenderingEnable(false);
            enemyRoot.addChild(enemyShadowA);
            enemyShadowB = (Group)enemyGroup.duplicate();
            enemyShadowB.setAlphaFactor(0.2F);
            enemyShadowB.setRenderingEnable(false);
            enemyRoot.addChild(enemyShadowB);
            enemyAnim = ((AnimationTrack)enemyGroup.find(32)).getController();
            // Additive alpha blending makes the spot markers glow over the fighters. Both sprites
            // share this one appearance.
            Appearance appearance = new Appearance();
            CompositingMode mode = new CompositingMode();
            mode.setBlending(CompositingMode.ALPHA_ADD);
            appearance.setCompositingMode(mode);
            ballSprites[0] = new Sprite3D(true, new Image2D(Image2D.RGBA, Image.createImage("/game_pic/red_ball.png")), appearance); 
            ballSprites[1] = new Sprite3D(true, new Image2D(Image2D.RGBA, Image.createImage("/game_pic/yellow_ball.png")), appearance); 
            world.addChild(ballSprites[0]);
            world.addChild(ballSprites[1]);
            hitPoints[0] = new Position3D[3];
            hitPoints[1] = new Position3D[3];
            ballSprites[0].setRenderingEnable(false);
            ballSprites[1].setRenderingEnable(false);
            // Fills rows 2, 1 and 0 with y = 1.0 + 1.5 * row, giving heights 4.0, 2.5 and 1.0.
            // Side 0 sits at z 7.5 and side 1 at z 2.5.
            int row=2;
            for(;row>=0;row--){
                hitPoints[0][row] = new Position3D(-2F, (row * 1.5F) + 1.0F, 7.5F);
                hitPoints[1][row] = new Position3D(-2F, (row * 1.5F) + 1.0F, 2.5F);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Drops the scene references so the collector can reclaim them. firstLoad is left false.
     */
    void releaseScene() {
    	renderer3D=null;
    	world=null;
        System.gc();
    }
    /**
     * Starts a round at the canvas's current stage. It resets the dialog and tutorial counters and
     * the clock, makes new fighters and a new turn driver, and returns to the intro phase. The
     * score is not cleared here, so it carries over between stages.
     */
    public void resetRound() {
        dialogAnim=0;
        textScroll=0;
        lastText=null;
        dialogTicks=0;
        tipShown = false; 
        tipType = 0;
        comboCount = 0;
        dialogAnim=0;
        effectTimer=0;
        timeLeft = 180;
        idleTicks = 0;
        // level has to be set before start, because both fighters are started with it (the enemy
        // as side 2, the player as side 1).
        level=canvas.stageIndex;
        enemyFighter  = new SegmentTimer();
        playerFighter   = new SegmentTimer();
        turnState     = new SpriteAnimator();
        enemyFighter.start(level, 2);
        playerFighter.start(level, 1);
        state = PHASE_NONE;
        // On the first attach the world is still null, so this call and setSceneVisible do
        // nothing; loadScene runs afterwards.
        hideMeshes();
        setSceneVisible(true);
        canvas.setSoftLabels(canvas.leftLabel, canvas.rightLabel);
        winnerFighter = null;
        loserFighter  = null;
    }
    /**
     * Hides both fighters, their trails, meshes 41 and 42 and the markers. Each pair is switched
     * together, so testing one member of a pair is enough.
     */
    private void hideMeshes() {
        if(world != null) {
            if(playerGroup.isRenderingEnabled()) {
                playerGroup.setRenderingEnable(false);
                enemyGroup.setRenderingEnable(false);
            }
            if(playerShadowA.isRenderingEnabled()) {
                playerShadowA.setRenderingEnable(false);
                playerShadowB.setRenderingEnable(false);
            }
            if(enemyShadowA.isRenderingEnabled()) {
                enemyShadowA.setRenderingEnable(false);
                enemyShadowB.setRenderingEnable(false);
            }
            ((Mesh)world.find(41)).setRenderingEnable(false);
            ((Mesh)world.find(42)).setRenderingEnable(false);
            ballSprites[0].setRenderingEnable(false);
            ballSprites[1].setRenderingEnable(false);
        }
    }
    /**
     * Moves to the next stage if one is left, then restarts the round. The level stays at maxLevel
     * once it gets there.
     */
    public void nextStage() {
        if(canvas.stageIndex<maxLevel){
    	    canvas.stageIndex+=1;
        }
        resetRound();
        resetPositions();
    }
    private void resetPositions() {
    	resetFighterPositions();
    }
    /**
     * The player starts at z 6 and the enemy at z 0. renderScene uses these two values as the
     * anchors of the trail copies.
     */
    public void resetFighterPositions() {
        playerFighter.player.set(0.0F, 0.2F, 6.0F);
        enemyFighter.player.set(0.0F, 0.2F, 0.0F);
    }
    /**
     * The order matters. canvas must be set before loadSprites and resetRound use it. Sprites must
     * load before loadScene reads cardSprite.image. resetRound must create the fighters before
     * resetPositions moves them.
     */
    public void attach(GameCanvas game) {
        canvas=game;
        screenWidth=GameCanvas.screenWidth;
        screenHeight=GameCanvas.screenHeight;
        loadSprites();
        canvas.stageIndex=0;
        resetRound();
        if(firstLoad) {
            loadScene();
            firstLoad = false;
        }
        resetPositions();
        roundResult=0;
        g=canvas.bufferGraphics;
        canvas.sound.reloadTrack(canvas.app,"/sound/game.mid");
        actionCode=0;
        pendingAction=0;
        state = PHASE_NONE;
    }
    /**
     * Passes a key press to the handler of the current phase. Afterwards, keys -8 and 51 toggle
     * sound in every phase except the pause.
     */
    public void handleKeyPress(int key) {
        switch(state) {
        case 0:
            // Skipping the intro only works after 10 frames, so a key still held from the previous
            // screen does not skip it.
            if(idleTicks>10) {
                state = 1;
                actionCode=0;
                setSceneVisible(true);
                showScene();
                canvas.setSoftLabels("攻击","防御");
            }
            break;
        case 1:
            handleDefenseKey(key);
            break;
        case 2:
            handleMenuKey(key);
            break;
        case 7:
            // Each press of the pending key adds 1 + level to the gauge, capped at 100. At level 2
            // each press adds 3, so 34 presses fill an empty gauge. Presses during an enemy charge
            // do nothing.
            if(pendingMove == key && activeMover == playerFighter) {
                powerGauge += 1 + level;
                powerGauge = powerGauge > 100 ? 100 : powerGauge;
            }
            handleSoftKey(key);
            break;
        case 9:
            if(sceneTicks>=sceneTicksMax){
                handleGameOver(key);
            }
            break;
        default:
            break;
        }
        // While paused the toggle is refused and the key is left to the pause menu. flashFrames =
        // 10 is set on the canvas when sound is toggled.
        if(key==-8||key==51){
            if(state==2) {
            	return;
            }
            canvas.flashFrames=10;
            GameCanvas.soundOn=!GameCanvas.soundOn;
            canvas.sound.setEnabled(GameCanvas.soundOn);
            if(GameCanvas.soundOn) {
                // The play start time is set before play is called.
                MusicPlayer.playStartMillis=System.currentTimeMillis();
                canvas.sound.play();
            }else{
                canvas.sound.stop();
            }
        }
    }
    /**
     * Keys -8 and -200 restore the fight labels and save the record; keys -9 and -100 pause. Other
     * keys are ignored.
     */
    public void handleSoftKey(int key) {
        switch(key) {
        case -200:
        case -8:
            canvas.setSoftLabels("攻击","防御");
            canvas.saveRecord();
            break;
        case -100:
        case -9:
            addPause();
            break;
        default:
            break;
        }
    }
    public void onKeyRelease(int key) {
        switch(state) {
        case 1: 
            handleKeyRelease(key);
            break;
        default:
            break;
        }
    }
    /**
     * Confirm (-6 or -200) goes to the next stage only after a player win below maxLevel, and
     * otherwise does nothing. Exit (-7 or -100) resets the stage index and leaves through
     * endRound.
     */
    void handleGameOver(int key) {
        switch(key) {
        case -200:
        case -6:
            if(winnerFighter == playerFighter && canvas.stageIndex < maxLevel) {
                nextStage();
                canvas.setSoftLabels(canvas.leftLabel,canvas.rightLabel);
                canvas.sound.stop();
                canvas.sound.reloadTrack(canvas.app,"/sound/game.mid");
                canvas.sound.play();
                clearInput();
                roundResult = 0;
            }
            break;
        case -100:
        case -7:
            canvas.stageIndex = 0;
            canvas.sound.stop();
            endRound();
            canvas.setSoftLabels(canvas.leftLabel, canvas.rightLabel);
            break;
        default:
            break;
        }
    }
    /**
     * Handles keys in the pause screen. Resume restores the saved phase and its soft-key labels,
     * restarting music if sound is on. Exit ends the round.
     */
    public void handleMenuKey(int key) {
        switch(menuMode) {
        case 2:
            switch(key) { 
            case -200:
            case -9:
            case -6:
                state=stateBeforePause;
                // This branch and the switch below set the same labels. This one also restarts the
                // music, and its break skips the second switch.
                if(GameCanvas.soundOn) { 
                    MusicPlayer.playStartMillis=System.currentTimeMillis();
                    canvas.sound.play();
                    switch(state) {
                    case 0:
                        canvas.setSoftLabels(canvas.leftLabel, canvas.rightLabel);
                        break;
                    case 1:
                    case 7:
                        canvas.setSoftLabels("攻击","防御");
                        break;
                    case 4:
                        canvas.setSoftLabels(canvas.leftLabel, canvas.exitLabel);
                        break;
                    case 9:
                        if(level < maxLevel && !canvas.tutorialMode) {
                            canvas.setSoftLabels("下一关", canvas.exitLabel);
                            break;
                        }
                        canvas.setSoftLabels(canvas.leftLabel, canvas.exitLabel);
                        break;
                    default:
                        break;
                    }
                    break;
                }
                switch(state) {
                case 0:
                    canvas.setSoftLabels(canvas.leftLabel, canvas.rightLabel);
                    break;
                case 1:
                case 7:
                    canvas.setSoftLabels("攻击","防御");
                    break;
                case 4:
                    canvas.setSoftLabels(canvas.leftLabel, canvas.exitLabel);
                    break;
                case 9:
                    if(level < maxLevel && !canvas.tutorialMode) {
                        canvas.setSoftLabels("下一关", canvas.exitLabel);
                        break;
                    }
                    canvas.setSoftLabels(canvas.leftLabel, canvas.exitLabel);
                    break;
                default:
                    break;
                }
                break;
            case -100:
            case -7:
                // When the pause came during a close-up, the gauge, the pending key and the
                // fighter positions are reset before leaving, the same reset the close-up's normal
                // exit does.
                if(stateBeforePause == 7) {
                    powerGauge = 0;
                    pendingMove = -1000;
                    resetFighterPositions();
                }
                endRound();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }
    /**
     * Touch version of the fight controls. The three hit rectangles answer an attack spot during
     * the player's turn. The three mode rectangles raise a guard during the enemy's turn and also
     * set actionCode as the matching direction key would.
     */
    public void handleTouchAttack(int x,int y) {
    	// While a tutorial tip is open, touches are swallowed. Once all four help lines are in,
    	// one touch closes the tip by advancing comboCount, and the next touch acts normally.
    	if(canvas.tutorialMode){
            if(comboCount>=4&&tipShown){
                comboCount++;
                tipShown = false; 
                tipType = 0;
            	return;
            }else if(tipShown){
            	return;
            }
    	}
        if(x>hitRectUpper[0]&&x<hitRectUpper[0]+hitRectUpper[2]
        &&y>hitRectUpper[1]&&y<hitRectUpper[1]+hitRectUpper[3]){
            // Only the first answer to a spot counts, because finished blocks later ones. Setting
            // paused lets updateFighterB roll the enemy's block once for this attack.
            if(turnState.targetIndex==1&&!turnState.finished){
                if(turnState.spriteIndex==1){
                    playerFighter.changeState(6);
                }else if(turnState.spriteIndex==2){
                    playerFighter.changeState(0x10);
                    // A charged attack arms key -6 as the charge key. The skip rectangle in state
                    // 7 produces -6, so touches there fill the gauge.
                    pendingMove=-6;
                }
                turnState.finished=true;
                playerFighter.paused=true;
            }
        }
        else if(x>hitRectYellow[0]&&x<hitRectYellow[0]+hitRectYellow[2]
        &&y>hitRectYellow[1]&&y<hitRectYellow[1]+hitRectYellow[3]){
            if(turnState.targetIndex==1&&!turnState.finished){
                if(turnState.spriteIndex==1){
                    playerFighter.changeState(5);
                }else if(turnState.spriteIndex==2){
                    playerFighter.changeState(9);
                    pendingMove=-6;
                }
                turnState.finished=true;
                playerFighter.paused=true;
            }
        }
        else if(x>hitRectLower[0]&&x<hitRectLower[0]+hitRectLower[2]
        &&y>hitRectLower[1]&&y<hitRectLower[1]+hitRectLower[3]){
                if(turnState.targetIndex==1&&!turnState.finished){
                    if(turnState.spriteIndex==1){
                        playerFighter.changeState(7);
                    }else if(turnState.spriteIndex==2){
                        playerFighter.changeState(0x11);
                        pendingMove=-6;
                    }
                    turnState.finished=true;
                    playerFighter.paused=true;
                }
        }
        else if(x>rectAttackMode[0]&&x<rectAttackMode[0]+rectAttackMode[2]&&
        y>rectAttackMode[1]&&y<rectAttackMode[1]+rectAttackMode[3]){
            // Guards cannot be raised while a damage number is still floating. pendingAction = -7
            // stops the same guard from being restarted every frame.
            if(effectTimer>0){
                return;
            }
            if(turnState.targetIndex==0 && pendingAction!=-7){
                playerFighter.changeState(0x02);
                pendingAction=-7;
                actionCode=-3;
            }
        }
        else if(x>rectDefendMode[0]&&x<rectDefendMode[0]+rectDefendMode[2]&&
        y>rectDefendMode[1]&&y<rectDefendMode[1]+rectDefendMode[3]){
            if(effectTimer>0){
                return;
            }
            if(turnState.targetIndex==0 && pendingAction!=-7){
                playerFighter.changeState(0x01);
                pendingAction=-7;
                actionCode=0;
            }
        }
        else if(x>rectGuardMode[0]&&x<rectGuardMode[0]+rectGuardMode[2]&&
        y>rectGuardMode[1]&&y<rectGuardMode[1]+rectGuardMode[3]){
            if(effectTimer>0){
                return;
            }
            if(turnState.targetIndex==0 && pendingAction!=-7){
                playerFighter.changeState(0x03);
                pendingAction=-7;
                actionCode=-4;
            }
        }
    }
    /**
     * Key handling for the fight phase. The -6 key attacks the body part chosen by actionCode, the
     * -7 key guards it, and -3 and -4 only record the direction.
     */
    public void handleDefenseKey(int key) {
        // Pause is handled before the tutorial check, so it also works while a tip is open.
        if(key == -9) {
            handleSoftKey(key);
            return;
        }
    	if(canvas.tutorialMode){
            if(comboCount>=4&&tipShown){
                comboCount++;
                tipShown = false; 
                tipType = 0;
            	return;
            }else if(tipShown){
            	return;
            }
    	}        
        switch(key) {
        case -200:
        case -100:
        case -9:
        case -8:
            handleSoftKey(key);
            break;
        // actionCode -4 guards with state 3, -3 with state 2, and anything else with state 1.
        // These match the touch guard rectangles in the same order.
        case -7:
            if(effectTimer<=0){
                switch(actionCode) {
                case -4:
                    if(turnState.targetIndex==0 && pendingAction!=-7)
                    {
                        playerFighter.changeState(0x03);
                        pendingAction=-7;
                    }
                    break;
                case -3:
                    if(turnState.targetIndex==0 && pendingAction!=-7)
                    {
                        playerFighter.changeState(0x02);
                        pendingAction=-7;
                    }
                    break;
                default:
                    if(turnState.targetIndex==0 && pendingAction!=-7)
                    {
                        playerFighter.changeState(0x01);
                        pendingAction=-7;
                    }
                    break;
                }
            }
            break;
        // Each branch returns, so control never reaches the direction cases below. With
        // spriteIndex 2 the pressed key is stored in pendingMove, so the same key charges the
        // gauge in state 7.
        case -6:
            switch(actionCode) {
            case -4:
                if(turnState.targetIndex==1 && !turnState.finished){
                    if(turnState.spriteIndex==1)
                    {
                        playerFighter.changeState(7);
                    }
                    else if(turnState.spriteIndex==2)
                    {
                        playerFighter.changeState(0x11);
                        pendingMove=key;
                    }
                    turnState.finished=true;
                    playerFighter.paused=true;
                }
                return;
            case -3:
                if(turnState.targetIndex==1 && !turnState.finished){
                    if(turnState.spriteIndex==1)
                    {
                        playerFighter.changeState(6);
                    }
                    else if(turnState.spriteIndex==2)
                    {
                        playerFighter.changeState(0x10);
                        pendingMove=key;
                    }
                    turnState.finished=true;
                    playerFighter.paused=true;
                }
                return;
            default:
                if(turnState.targetIndex==1 && !turnState.finished){
                    if(turnState.spriteIndex==1)
                    {
                        playerFighter.changeState(5);
                    }
                    else if(turnState.spriteIndex==2)
                    {
                        playerFighter.changeState(9);
                        pendingMove=key;
                    }
                    turnState.finished=true;
                    playerFighter.paused=true;
                }
                return;
            }
        // Storing the key as actionCode makes the next attack or guard use this body part until
        // the key is released.
        case -4:
        case -3:
            actionCode=key;
            break;
        default:
            break;
        }
    }
    /**
     * Lifting a touch ends a held guard. The player goes to state 0x0d and the chosen part is
     * cleared.
     */
    public void handleRelease(int x,int y) {
        if(pendingAction != 0) {
            playerFighter.changeState(0x0d);
            pendingAction = 0;
            actionCode = 0;
        }
    }
    /**
     * Releasing any key drops a held guard through the first block. Releasing a direction key also
     * clears actionCode, so the next action falls back to the default body part.
     */
    public void handleKeyRelease(int key) {
        if(pendingAction != 0) {
            playerFighter.changeState(0x0d);
            pendingAction = 0;
            actionCode = 0;
        }
        switch(key) {
        case -7:
            if(pendingAction != 0) {
                playerFighter.changeState(0x0d);
                pendingAction = 0;
                actionCode = 0;
            }
            break;
        case -4:
        case -3:
            if(actionCode != 0 && pendingAction != 0) {
                playerFighter.changeState(0x0d);
                pendingAction = 0;
            }
            actionCode = 0;
            break;
        default:
            break;
        }
    }
    /**
     * Hands the sprites back to the canvas and stops music when leaving the screen.
     */
    public void dispose() {
        if(canvas!=null){
            canvas.resetSprites();
        }
        actionCode=0;
        pendingAction=0;
        canvas.sound.stop();
        System.gc();
        Thread.yield();
    }
    /**
     * Draws the top and bottom bars, then the score, the clock and both life bars. Tutorial steps
     * 1 to 3 flash only the element being explained, on even frames. From step 4 on, everything is
     * drawn.
     */
    void drawBoard(){
    	g.setColor(0,0,0);
    	canvas.drawSprite(0,0+topOffset,topBar.width,topBar.height, 0,0,topBar);
    	canvas.drawSprite(0,screenHeight-bottomBar.height,bottomBar.width,bottomBar.height, 0,0,bottomBar);
        if(canvas.tutorialMode){
            if(comboCount<4) {
                if(frameCounter%2==0&&comboCount==1){
                  drawEnemyBar(5,5+topOffset);
                  drawPlayerBar();
                }
                if(frameCounter%2==0&&comboCount==2){
                  drawTimer();
                }
                if(frameCounter%2==0&&comboCount==3){
                  drawScore(188,6+topOffset);
                }
            }
            else{
              drawScore(188,6+topOffset);
              drawTimer();
              drawEnemyBar(5,5+topOffset);
              drawPlayerBar();
            }
    	}else{
          drawScore(188,6+topOffset);
          drawTimer();
          drawEnemyBar(5,5+topOffset);
          drawPlayerBar();
    	}
    }
    public void render() {
    }
    /**
     * Runs one frame of the current phase. It draws the 3D scene first, then the overlay in the
     * same buffer, and moves between phases on timers and fighter states.
     */
    public void update() {
    	// A normal hit's damage is rolled again every frame, so the value used is the one rolled
    	// on the frame the blow lands.
    	damage=GameCanvas.randomInt(17,24);
        switch(state) {
        case 0:
            canvas.sound.play();
        	canvas.setSoftLabels(canvas.leftLabel, " ");
            idleTicks++;
        	renderScene();
            drawBoard();
            // Stage label index 5 is used in the tutorial, so LEVEL_NAMES needs at least six
            // entries.
            if(canvas.tutorialMode) {
                drawStageLabel(5);
            }
            else{
                drawStageLabel(level);
            }
        	// After 50 intro frames the fight starts without input: guard state is cleared and the
        	// fighters are shown.
        	if(idleTicks>50){
                state = 1;
                actionCode=0;
                pendingAction=0;
                setSceneVisible(true);
                showScene();
        	}
            break;
        case 1:
            canvas.sound.play();
        	renderScene();
            canvas.setSoftLabels("攻击","防御");
            // While a tip is open, the frame draws only the dialog and returns. The HUD, the clock
            // and both fighters freeze until input closes the tip.
            if(canvas.tutorialMode){
                switch(tipType){
                	case 1:
                		drawDialog(screenWidth/2-0, screenHeight/2+50, 220, 100,"攻击点，攻击点分为红色和黄色两种。对应您的普通攻击与特殊攻击，在对手身上出现。这时您可以攻击对方。被攻击部位为“头”“躯干”和“腿”对应键盘“上方向键”，不按，“下方向键”进行定位，同时按攻击键进行攻击。",255, 255, 255);
                        canvas.setSoftLabels(canvas.leftLabel, canvas.rightLabel);
                		break;
                	case 2:
                		drawDialog(screenWidth/2-0, screenHeight/2+50, 220, 100,"防御点：在您的身上出现，您要防御对方对您实施的攻击。防守部位为“头”“躯干”和“腿”，您需要同时按下“防御键”和对应的上下定位键，才能进行防守。",255, 255, 255);
                        canvas.setSoftLabels(canvas.leftLabel, canvas.rightLabel);
                		break;
                	case 3:
                		drawDialog(screenWidth/2-0, screenHeight/2+50, 220, 100,"当您对对方的黄色攻击点攻击，会有蓄力的过程，您需连续的按下攻击键和相应的定位键，蓄力槽会增长。蓄力值越长，给对手造成的伤害越大。",255, 255, 255);
                        canvas.setSoftLabels(canvas.leftLabel, canvas.rightLabel);
                		break;
                	default:
                		break;
                }
                if(tipType == 1||tipType == 2 ||tipType == 3){
                    return;
                }
        	}
            drawBoard();
            frameCounter++;
            // In the tutorial, fighters, turns and round end only run once comboCount passes 4,
            // that is, after the help lines have been read.
            if(canvas.tutorialMode){
                if(comboCount>4){
                    updateFighterA();
                    updateFighterB();
                    checkRoundEnd();
                    // A guard held past the end of the spot's blink is dropped, and the player
                    // returns to state 0x0d.
                    if(turnState.blinkTicks<=1) {
                        if(pendingAction != 0) {
                            pendingAction = 0;
                            actionCode = 0;
                            playerFighter.changeState(0x0d);
                        }
                    }
                    turnState.animate(level, canvas.tutorialMode, ballSprites, hitPoints);
                }
            }else{
                updateFighterA();
                updateFighterB();
                checkRoundEnd();
                if(turnState.blinkTicks<=1) {
                    if(pendingAction != 0) {
                        pendingAction = 0;
                        actionCode = 0;
                        playerFighter.changeState(0x0d);
                    }
                }
                turnState.animate(level, canvas.tutorialMode, ballSprites, hitPoints);
            }
            // Runs after the turn animation so its state is current. It opens tutorial tips and
            // launches the enemy's attack for the current spot.
            checkPowerInput();
            drawEffectText(lastPower);
            if(canvas.tutorialMode)
                drawTip();
            break;
        // The pause screen stops music and draws a yellow band with the pause text, then returns
        // without advancing the round.
        case 2:
        	canvas.setSoftLabels(canvas.continueLabel, canvas.exitLabel);
            canvas.sound.stop();
            drawBoard();
            switch(menuMode) {
            case 2:
                g.setColor(255, 255, 0);
                g.fillRect(0, GameCanvas.screenHeight / 2 , GameCanvas.screenWidth, 20);
                g.fillRect(0, GameCanvas.screenHeight / 2 , GameCanvas.screenWidth, 20);
                g.setColor(50, 0, 0);
                canvas.bufferGraphics.drawString("游戏暂停", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
                return;
            default:
                return;
            }
        // The charged-attack close-up. The arena meshes and markers are off, the alternate camera
        // circles the fighters, and the HUD is redrawn over a cleared screen.
        case 7: 
            canvas.sound.play();
            ballSprites[0].setRenderingEnable(false);
            ballSprites[1].setRenderingEnable(false);
            g.setColor(0,0,0);
            g.fillRect(0,0+topOffset,screenWidth,screenHeight);
            frameCounter++;
            // The rig turns 7.5 degrees per frame, a full turn every 48 frames.
            // setSceneVisible(true) resets it when the close-up ends.
            cameraRig.postRotate(7.5F, 0.0F, 1.0F, 0.0F);
            updateFighterA();
            updateFighterB();
            renderScene();
            // The aim marker and gauge appear only while the player is charging and the charger's
            // counter is at most 35.
            if(activeMover.counter<=35&&activeMover==playerFighter){  
                drawAimMarker();//画定位标志
                drawPowerBar(5, 50);
            }
        	canvas.drawSprite(0,0+topOffset,topBar.width,topBar.height, 0,0,topBar);
        	canvas.drawSprite(0,screenHeight-bottomBar.height,bottomBar.width,bottomBar.height, 0,0,bottomBar);
            drawTimer();
            drawScore(188,6+topOffset);
            drawEnemyBar(5,5+topOffset);
            drawPlayerBar();
            drawEffectText(lastPower);
            // When the charger returns to state 0, the fight resumes. Combos, positions, the turn
            // driver, the gauge and the pending key are all reset, so the next turn starts clean.
            if(activeMover.state==0) {
                state = 1;
                actionCode=0;
                pendingAction=0;
                setSceneVisible(true);
                showScene();
                activeMover.resetCombo();
                passiveMover.resetCombo();
                resetFighterPositions();
                turnState.reset();
                powerGauge=0;
                pendingMove = -1000;
            }
            break;
        // The round-over screen. Fighters keep animating their win or loss states while the banner
        // shows.
        case 9:
            canvas.sound.play();
            ballSprites[0].setRenderingEnable(false);
            ballSprites[1].setRenderingEnable(false);
            if(sceneTicks < sceneTicksMax) {
                sceneTicks++;
                canvas.setSoftLabels(canvas.leftLabel, " ");
            }else{
                // After the 20-frame delay, the labels offer the next stage only for a player win
                // below maxLevel outside the tutorial. In other cases the left label is one the
                // canvas provides, or replay in the tutorial.
                if(level<maxLevel&&!canvas.tutorialMode&&winnerFighter==playerFighter) {
                    canvas.setSoftLabels("下一关", canvas.exitLabel);
                }else if(winnerFighter!=playerFighter){
                    canvas.setSoftLabels(canvas.leftLabel, canvas.exitLabel);
                }else if(level>=maxLevel){
                    canvas.setSoftLabels(canvas.leftLabel, canvas.exitLabel);
                }else if(canvas.tutorialMode){
                	if(loserFighter==enemyFighter){
                        canvas.setSoftLabels("重玩", canvas.exitLabel);
                	}else{
                        canvas.setSoftLabels(canvas.leftLabel, canvas.exitLabel);
                	}
                }                
            }
            frameCounter++;
            updateFighterA();
            updateFighterB();
            renderScene();
        	drawBoard();
            // Shows the champion banner if the player wins at the top level, the win banner for
            // other player wins, and the lose banner if the player lost.
            if(winnerFighter==playerFighter){
                if(level>=maxLevel){
                    drawChampionBanner();
                }else{
                    drawWinBanner();
                }
            }
            if(loserFighter==playerFighter){
                drawLoseBanner();
            }
            break;
        default:
            break;
        }
    }
    /**
     * Remembers the phase to resume. A repeated pause keeps the earlier phase instead of storing
     * 2, which would trap resume in the pause.
     */
    public void addPause() {
    	if(state!=2){
            stateBeforePause=state;
    	}
        state = 2;
    }
    /**
     * Draws a rounded box centered at (x, y) that grows over its first 10 frames, then fills it
     * with wrapped text in color (i, j, k). Text taller than the box scrolls up slowly. A
     * different String object restarts the scroll.
     */
    void drawDialog(int x,int y,int w,int h,String text, int i,int j,int k) {
        dialogTicks++;
        if(lastText==null) {
            lastText=text;
        } else if(lastText!=text){
            lastText=text;
            textScroll=0;
            dialogTicks=0;
        }
        dialogAnim++;
        int tempW=w;
        int tempH=h;
        // The box grows in tenths. With w = 220 and dialogAnim = 3 it is 22 * 3 = 66 pixels wide,
        // and from frame 10 it has its full size.
        if(dialogAnim<=10){
          tempW=tempW/10*dialogAnim;
          tempH=tempH/10*dialogAnim;
    	}
        int lines=0;
        int tmpStringWidth= 0;
        int rectx = x-tempW/2;
        int recty = y-tempH/2;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, tempW +6, tempH +6, 20, 20);
        g.setColor(0,0,230);
        g.fillRoundRect(rectx , recty , tempW , tempH , 20, 20);
        g.setColor(i,j,k);
        // Characters wrap once the line passes w - 20 (200 pixels for w = 220). Each one is drawn
        // only when its line fits between the box's top and bottom edges, so scrolled text is
        // clipped.
        if(dialogAnim>10){
              for(int c = 0; c < text.length(); c++) {
                  if(recty+3+lines+font.getHeight()+textScroll<=y+h/2&&recty+3+lines+textScroll>=y-h/2)
                      g.drawChar(text.charAt(c),rectx  + tmpStringWidth + 5, recty + 3 + lines +textScroll, 20);
                  tmpStringWidth += font.charWidth(text.charAt(c));
                  if((tmpStringWidth + 5) > w - 20) {
                      tmpStringWidth= 0;
                      lines += font.getHeight()-2;
                }
            }
        }
        // Scrolling starts after 25 ticks and moves 1 pixel every second tick while the last line
        // still reaches past the bottom edge.
        if(recty+3+lines+font.getHeight()+textScroll>=y+h/2&&dialogTicks%2==0){
            if(dialogTicks>25)
        	    textScroll-=1;
        }
    }
    /**
     * Draws the tutorial help panel with one more help line as time passes. It grows over frames 1
     * to 10, is shifted 30 pixels left of center, and stops drawing once comboCount passes 4.
     */
    void drawTip() {
        if(comboCount>4) {
            return;
        }
        canvas.setSoftLabels(canvas.leftLabel, " ");
        int tmpx =0 , tmpy =0 ;
        int tmpY=0;
        int lines=0;
        int tmpStringWidth= 0;
        int tmpWidth=200;
        int tmpHeight=150;
        if(frameCounter<=10){
          tmpWidth=tmpWidth/10*frameCounter;
          tmpHeight=tmpHeight/10*frameCounter;
    	}
        int rectx = screenWidth/2-tmpWidth/2;
        rectx= rectx-30;
        int recty = screenHeight/2-tmpHeight/2;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, tmpWidth +6, tmpHeight +6, 20, 20);
        g.setColor(0,0,230);
        g.fillRoundRect(rectx , recty , tmpWidth , tmpHeight , 20, 20);
        // Lines start 20 pixels above the box top. tmpY adds one row for each wrap of earlier
        // lines, so later lines move down past wrapped text.
        recty = recty-20;
        g.setColor(255,255,255);
        if(comboCount>0){
            for(int i=1;i<comboCount+1;i++){
            	 lines= 0;
            	 tmpStringWidth= 0;
            	 tmpx =0 ;
            	 tmpy =0 ;
                // The fourth help line is drawn with drawText in random bright colors and a wave;
                // the others are wrapped by hand in white.
                if(i==4){
                    tmpx = rectx + 5;
                    tmpy = recty + (3+font.getHeight())*(i+tmpY);
                    drawText(tmpx , tmpy ,GameStrings.HELP_LINES[i-1],200,255,341,9);
                }
                else{
                    tmpx = rectx + 5;
                    tmpy = recty + (3+font.getHeight())*(i+tmpY);
                    for(int c = 0; c < GameStrings.HELP_LINES[i-1].length(); c++) {
                        g.drawChar(GameStrings.HELP_LINES[i-1].charAt(c), tmpx + tmpStringWidth + 2, tmpy + lines, 20);
                        tmpStringWidth += font.charWidth(GameStrings.HELP_LINES[i-1].charAt(c));
                        if((tmpStringWidth+ 2) > tmpWidth - 20) {
                            tmpStringWidth= 0;
                            lines += font.getHeight()-2;
                            tmpY+=1;
                    	}
                	}
                }
            }
        }
        // comboCount rises whenever frameCounter passes the next threshold, and tipShown then
        // blocks fight input. It is capped at 4, so only a key press or touch moves it to 5 and
        // starts the fight.
        if(frameCounter >=tipStartFrame+(tipFrameStep)*(comboCount)){
            comboCount++;
        	tipShown = true; 
            if(comboCount>=4){
        		comboCount=4;
        	}
        }
    }
    /**
     * Draws a centered box with the stage name centered inside it by its measured width and
     * height, using the waving random-color text.
     */
    void drawStageLabel(int level) {
        int tmpStringWidth= 0;
        int tmpWidth=100;
        int tmpHeight=30;
        int rectx = screenWidth/2-tmpWidth/2;
        int recty = screenHeight/2-tmpHeight/2;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, tmpWidth +6, tmpHeight +6, 20, 20);
        g.setColor(179,212,230);
        g.fillRoundRect(rectx , recty , tmpWidth , tmpHeight , 20, 20);
        tmpStringWidth=font.charsWidth(GameStrings.LEVEL_NAMES[level].toCharArray(),0,GameStrings.LEVEL_NAMES[level].length());
        int tmpHeights=font.getHeight();
        drawText(rectx+tmpWidth/2-tmpStringWidth/2,recty+tmpHeight/2-tmpHeights/2,GameStrings.LEVEL_NAMES[level],0,0,341,3);
    }
    /**
     * Ends the round when a fighter's life is gone or the clock hits 0. It picks winner and loser,
     * switches to state 9, changes the music, resets the camera and sets roundResult.
     */
    void checkRoundEnd() {
        if(playerFighter.remaining<=0) {
            winnerFighter=enemyFighter;
            loserFighter=playerFighter;
            state=9;
            sceneTicks=0;
            canvas.sound.stop();
            canvas.sound.reloadTrack(canvas.app,"/sound/gameover.mid");
            canvas.sound.play();
            setSceneVisible(true);
            clearInput();
            roundResult=2;
        }   
        // Checked after the player's knockout, so if both fighters are at 0 on the same frame, the
        // player is recorded as the winner.
        if(enemyFighter.remaining<=0) {
            winnerFighter=playerFighter;
            loserFighter=enemyFighter;
            state=9;
            sceneTicks=0;
            canvas.sound.stop();
            canvas.sound.reloadTrack(canvas.app,"/sound/win.mid");
            canvas.sound.play();
            setSceneVisible(true);
            clearInput();
            roundResult=1;
        }                
        if(timeLeft==0){
            if(playerFighter.remaining>enemyFighter.remaining){
                winnerFighter=playerFighter;
                loserFighter=enemyFighter;
                state=9;
                sceneTicks=0;
                canvas.sound.stop();
                canvas.sound.reloadTrack(canvas.app,"/sound/win.mid");
                canvas.sound.play();
                setSceneVisible(true);
                clearInput();
                roundResult=1;
            }
            // When time runs out, a tie in remaining life goes to the enemy, because of the <=
            // comparison.
            if(playerFighter.remaining<=enemyFighter.remaining){
                winnerFighter=enemyFighter;
                loserFighter=playerFighter;
                state=9;
                sceneTicks=0;
                canvas.sound.stop();
                canvas.sound.reloadTrack(canvas.app,"/sound/gameover.mid");
                canvas.sound.play();
                setSceneVisible(true);
                clearInput();
                roundResult=2;
            }
        }
        // Runs on every call with a result, pushing the winner into state 0x0b and the loser into
        // 0x0c.
        if(winnerFighter!=null) {
            winnerFighter.changeState(0x0b);
        }
        if(loserFighter!=null) {
            loserFighter.changeState(0x0c);
        }
    }
    /**
     * The champion box sits 70 pixels below center; the win and lose boxes sit 60 pixels below.
     * Text is centered by measured width.
     */
    void drawChampionBanner(){
        int tmpStringWidth= 0;
        int tmpWidth=180;
        int tmpHeight=40;
        int rectx = screenWidth/2-tmpWidth/2;
        int recty = screenHeight/2-tmpHeight/2+70;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, tmpWidth +6, tmpHeight +6, 20, 20);
        g.setColor(179,212,230);
        g.fillRoundRect(rectx , recty , tmpWidth , tmpHeight , 20, 20);
        String string="太棒了,您就是冠军!";
        tmpStringWidth=font.charsWidth(string.toCharArray(),0,string.length());
        int tmpHeights=font.getHeight();
        drawText(rectx+tmpWidth/2-tmpStringWidth/2,recty+tmpHeight/2-tmpHeights/2,"太棒了,您就是冠军!",50,255,341,9);
    }
    void drawWinBanner(){
        int tmpStringWidth= 0;
        int tmpWidth=180;
        int tmpHeight=40;
        int rectx = screenWidth/2-tmpWidth/2;
        int recty = screenHeight/2-tmpHeight/2+70-10;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, tmpWidth +6, tmpHeight +6, 20, 20);
        g.setColor(179,212,230);
        g.fillRoundRect(rectx , recty , tmpWidth , tmpHeight , 20, 20);
        String string="恭喜您,您击败了对手!";
        tmpStringWidth=font.charsWidth(string.toCharArray(),0,string.length());
        int tmpHeights=font.getHeight();
        drawText(rectx+tmpWidth/2-tmpStringWidth/2,recty+tmpHeight/2-tmpHeights/2,"恭喜您,您击败了对手!",50,255,341,9);
    }
    void drawLoseBanner(){
        int tmpStringWidth= 0;
        int tmpWidth=180;
        int tmpHeight=40;
        int rectx = screenWidth/2-tmpWidth/2;
        int recty = screenHeight/2-tmpHeight/2+70-10;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, tmpWidth +6, tmpHeight +6, 20, 20);
        g.setColor(179,212,230);
        g.fillRoundRect(rectx , recty , tmpWidth , tmpHeight , 20, 20);
        String string="很遗憾,您输掉了比赛";
        tmpStringWidth=font.charsWidth(string.toCharArray(),0,string.length());
        int tmpHeights=font.getHeight();
        drawText(rectx+tmpWidth/2-tmpStringWidth/2,recty+tmpHeight/2-tmpHeights/2,"很遗憾,您输掉了比赛",0,100,341,9);
    }
    /**
     * Draws string one character at a time. Each character gets a random color with channels
     * between index and index2 and a vertical offset from wave, with phase waveOffset + i * rand.
     * Anchor 20 is TOP | LEFT.
     */
    void drawText(int tmpx,int tmpy,String string,int index,int index2,int rand,int runTime) {
        int tx=0;
        int ly=0;
    	for(int i=0;i<string.length();i++){
            int ty=wave(waveOffset+i*rand,runTime);
        	int nColorR=GameCanvas.randomInt(index,index2);
        	int g1=GameCanvas.randomInt(index,index2);
        	int b1=GameCanvas.randomInt(index,index2);
            g.setColor(nColorR,g1,b1);
            g.drawChar(string.charAt(i),tmpx+tx, tmpy+ty,20);
            tx+=font.charWidth(string.charAt(i));
    	}
        waveOffset+=rand;    	
    }
    /**
     * Returns an offset between -3 and 3 pixels from the sine of x degrees. For example, x = 90
     * gives 3 and x = 270 gives -3.
     */
    int wave(int x, int A) {
        return (int)(Math.sin (Math.toRadians (x%360))*3.0);
    }
    /**
     * Draws a yes/no box and highlights the option chosen by dialogChoice: 0 for the left one, 1
     * for the right.
     */
    void drawQuitDialog() {
        int boxWidth;
        int boxHeight;
        boxWidth = 160;
        boxHeight = 40;
        int rectx = screenWidth/2-boxWidth/2;
        int recty = screenHeight/2-boxHeight/2;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, boxWidth +6, boxHeight +6, 50, 50);
        g.setColor(179,212,230);
        g.fillRoundRect(rectx , recty , boxWidth , boxHeight , 50, 50);
        if(dialogChoice == 0) {
            g.setColor(255, 234, 116); //绘制选择框
            g.fillRoundRect(rectx + 10, recty + 20, 48, 20, 20, 20);
        }
        if(dialogChoice == 1) {
            g.setColor(255, 234, 116); //绘制选择框
            g.fillRoundRect(rectx + 90, recty + 20, 48, 20, 20, 20);
        }
        g.setColor(255, 255, 255);
        g.drawString("您是否要离开游戏?", rectx + 15, recty + 2, Graphics.LEFT | Graphics.TOP);
        g.drawString("确定", rectx +20, recty +20, Graphics.LEFT | Graphics.TOP);
        g.drawString("取消", rectx + 100, recty + 20, Graphics.LEFT | Graphics.TOP);
    }
    /**
     * Highlights the sound-on choice when sound is enabled, and the sound-off choice otherwise.
     */
    void drawOptionsDialog() {
        int boxWidth;
        int boxHeight;
        boxWidth = 150;
        boxHeight = 40;
        int rectx = screenWidth/2-boxWidth/2;
        int recty = screenHeight/2-boxHeight/2;
        g.setColor(65,99,170);
        g.fillRoundRect(rectx -3, recty -3, boxWidth +6, boxHeight +6, 50, 50);
        g.setColor(179,212,230);
        g.fillRoundRect(rectx , recty , boxWidth , boxHeight , 50, 50);
        if(GameCanvas.soundOn) {
            g.setColor(255, 234, 116); 
            g.fillRoundRect(rectx + 10, recty + 20, 48, 20, 20, 20);
        } else {
            g.setColor(255, 234, 116); 
            g.fillRoundRect(rectx + 90, recty + 20, 48, 20, 20, 20);
        }
        g.setColor(255, 255, 255);
        g.drawString("选项", rectx + 56, recty + 2, Graphics.LEFT | Graphics.TOP);
        g.drawString("开声音", rectx + 10, recty + 20, Graphics.LEFT | Graphics.TOP);
        g.drawString("关声音", rectx + 90, recty + 20, Graphics.LEFT | Graphics.TOP);
    }
    void noopA() {
        noopFlag=1;
    }
    void noopB(){
    }
    /**
     * marker holds two frames side by side. frameCounter % 2 picks one, so the marker flickers
     * each frame. It is centered by half a frame's width.
     */
    public void drawAimMarker() {
        int frame = frameCounter%2;
        int markerX = screenWidth/2-marker.width/4;
        int markerY = screenHeight/2+60;
        canvas.drawSprite(markerX,markerY,marker.width/2,marker.height, frame*marker.width/2, 0, marker);
    }
    /**
     * The fill grows from the bottom. With a fill image 80 pixels high and powerGauge 25,
     * fillHeight is 20, drawn from source row 60 at y + 62. The two fill images alternate every
     * frame.
     */
    public void drawPowerBar(int x, int y) {
        canvas.drawSprite(x,y,powerBack.width,powerBack.height, 0,0,powerBack);
        int fillHeight = powerFill.height*powerGauge/100;  
        if(frameCounter%2==0) {
            canvas.drawSprite(x,y+2+powerFill.height-fillHeight, powerFill.width,fillHeight, 0,powerFill.height-fillHeight,powerFill);
        } else {
            canvas.drawSprite(x,y+2+powerFillAlt.height-fillHeight, powerFillAlt.width,fillHeight, 0,powerFillAlt.height-fillHeight,powerFillAlt);
        }
    }
    /**
     * Settles the enemy's attacks on the player during the enemy's turn. Each quick attack lands
     * on one animation frame unless the player holds the matching guard; a charged attack starts
     * the close-up at its trigger frame.
     */
    public void updateFighterA() {
        playerFighter.advanceFrame();
        switch(turnState.targetIndex) {
        case 0:
            switch(enemyFighter.state) {  
            case 5: 
                // Guard 1 blocks attack 5, guard 2 blocks attack 6 and guard 3 blocks attack 7,
                // and each attack also needs its own pickIndex (1, 2 or 0). A hit puts the player
                // in state 8 and floats the damage for 5 frames.
                if(enemyFighter.frame == 26 && playerFighter.state != 1 && turnState.pickIndex==1) {
                    playerFighter.changeState(8);
                    playerFighter.applyDamage(damage);
                    lastPower = damage;
                    setEffect(1,5);
                }
                break;
            case 6: 
                if(enemyFighter.frame == 33 && playerFighter.state != 2 && turnState.pickIndex==2) {
                    playerFighter.changeState(8);
                    playerFighter.applyDamage(damage);
                    lastPower = damage;
                    setEffect(1,5);
                }
                break;
            case 7: 
                if(enemyFighter.frame == 40 && playerFighter.state != 3 && turnState.pickIndex==0) {
                    playerFighter.changeState(8);
                    playerFighter.applyDamage(damage);
                    lastPower = damage;
                    setEffect(1,5);
                }
                break;
            case 9: 
                // An unguarded charge starts state 7 with the enemy as charger and a random gauge
                // as its damage; a guarded one sends the enemy into state 0x12.
                if(enemyFighter.frame == 25) {
                    if(playerFighter.state != 1 && turnState.pickIndex==1) {
                        state=7;
                        setSceneVisible(false);
                        enemyFighter.updateAll();
                        activeMover=enemyFighter;          
                        passiveMover=playerFighter;      
                        // Enemy charge damage grows with level. At level 2 it is randomInt(30,
                        // 55).
                        powerGauge=GameCanvas.randomInt(10+level*10,35+level*10);
                        lastPower=powerGauge;
                    } else {
                        enemyFighter.changeState(0x12);
                    }
                }
                // Two frames after the trigger, if the charger's counter is exactly 35, the stored
                // gauge is dealt as damage and shown for 10 frames.
                if(enemyFighter.frame == 27) {  
                    if(enemyFighter.counter == 35) {
                        playerFighter.changeState(8);
                        playerFighter.applyDamage(powerGauge);
                        setEffect(1,10);
                    }
                }
                break;
            case 0x10: 
                if(enemyFighter.frame == 32) {
                    if(playerFighter.state != 2 && turnState.pickIndex==2) {
                        state=7;
                        setSceneVisible(false);
                        enemyFighter.updateAll();
                        activeMover=enemyFighter;
                        passiveMover=playerFighter;
                        powerGauge=GameCanvas.randomInt(10+level*10,35+level*10);
                        lastPower=powerGauge;
                    } else {
                        enemyFighter.changeState(0x12);
                    }
                }
                if(enemyFighter.frame == 34) {
                    if(enemyFighter.counter == 35) {
                        playerFighter.changeState(8);
                        playerFighter.applyDamage(powerGauge);
                        setEffect(1,10);
                    }
                }
                break;
            case 0x11: 
                if(enemyFighter.frame == 39) {
                    if(playerFighter.state != 3 && turnState.pickIndex==0) {
                        state=7;
                        setSceneVisible(false);
                        enemyFighter.updateAll();
                        activeMover=enemyFighter;
                        passiveMover=playerFighter;
                        powerGauge=GameCanvas.randomInt(10+level*10,35+level*10);
                        lastPower=powerGauge;
                    } else {
                        enemyFighter.changeState(0x12);
                    }
                }
                if(enemyFighter.frame == 41) {
                    if(enemyFighter.counter == 35) {
                        playerFighter.changeState(8);
                        playerFighter.applyDamage(powerGauge);
                        setEffect(1,10);
                    }
                }
                break;
                default:
                break;
            }
            break;
        default:
            break;
        }
    }
    /**
     * Settles the player's attacks on the enemy during the player's turn, mirroring
     * updateFighterA. Each landed hit also adds its damage to the saved score.
     */
    public void updateFighterB() {
        enemyFighter.advanceFrame();
        // An enemy guard ends as soon as the player is back in state 0.
        switch(enemyFighter.state) {
        case 1: 
        case 2: 
        case 3: 
            if(playerFighter.state == 0) {
                       enemyFighter.changeState(0x0d);
            }
            break;
        default:        
            break;        
        }
        switch(turnState.targetIndex) {
        case 1: 
            switch(playerFighter.state) {
            case 5: 
                // Same landing frames and guard pairs as the enemy's quick attacks. The score
                // grows by the same amount as the enemy's damage.
                if(playerFighter.frame == 26 && enemyFighter.state != 1 && turnState.pickIndex==1) {
                    enemyFighter.changeState(8);
                    enemyFighter.applyDamage(damage);
                    canvas.savedScore+=damage;
                    lastPower = damage;
                    setEffect(0,5);
                }
                if(playerFighter.paused){
                	randomRoll=GameCanvas.randomInt(0,100);
                	// The enemy guards with a chance taken from blockChances for the current level,
                	// rolled once per player attack. paused is cleared right after, so the roll
                	// does not repeat each frame. level must be a valid index into blockChances.
                	if(randomRoll<=SegmentTimer.blockChances[level]){
                        enemyFighter.changeState(1);
                	}
                	playerFighter.paused=false;
                }
                break;
            case 6: 
                if(playerFighter.frame == 33 && enemyFighter.state != 2 && turnState.pickIndex==2) {
                    enemyFighter.changeState(8);
                    enemyFighter.applyDamage(damage);
                    canvas.savedScore+=damage;
                    lastPower = damage;
                    setEffect(0,5);
                }
                if(playerFighter.paused){
                	randomRoll=GameCanvas.randomInt(0,100);
                	if(randomRoll<=SegmentTimer.blockChances[level]){
                        enemyFighter.changeState(2);
                	}
                	playerFighter.paused=false;
                }
                break;
            case 7: 
                if(playerFighter.frame == 40 && enemyFighter.state != 3 && turnState.pickIndex==0) {
                    enemyFighter.changeState(8);
                    enemyFighter.applyDamage(damage);
                    canvas.savedScore+=damage;
                    lastPower = damage;
                    setEffect(0,5);
                }
                if(playerFighter.paused){
                	randomRoll=GameCanvas.randomInt(0,100);
                	if(randomRoll<=SegmentTimer.blockChances[level]){
                        enemyFighter.changeState(3);
                	}
                	playerFighter.paused=false;
                }
                break;
            case 9: 
                if(playerFighter.paused){
                	randomRoll=GameCanvas.randomInt(0,100);
                	if(randomRoll<=SegmentTimer.blockChances[level]){
                        enemyFighter.changeState(1);
                	}
                	playerFighter.paused=false;
                }
                // An unguarded charged attack starts state 7 with the player as charger; the
                // player then fills powerGauge by pressing the pending key.
                if(playerFighter.frame == 25) {
                    if(enemyFighter.state != 1 && turnState.pickIndex==1) {
                        state=7;
                        setSceneVisible(false);
                        playerFighter.updateAll();
                        activeMover=playerFighter;          
                        passiveMover=enemyFighter;
                    } else {
                        playerFighter.changeState(0x12);
                    }
                }
                // The gauge the player built becomes the damage, the score gain and the displayed
                // number.
                if(playerFighter.frame == 27) {  
                    if(playerFighter.counter == 35) {
                        enemyFighter.changeState(8);
                        enemyFighter.applyDamage(powerGauge);
                        canvas.savedScore+=powerGauge;
                        setEffect(0,10);
                        lastPower = powerGauge;
                    }
                }
                break;
            case 0x10:
                if(playerFighter.paused){
                	randomRoll=GameCanvas.randomInt(0,100);
                	if(randomRoll<=SegmentTimer.blockChances[level]){
                        enemyFighter.changeState(2);
                	}
                	playerFighter.paused=false;
                }
                if(playerFighter.frame == 32) {
                    if(enemyFighter.state != 2 && turnState.pickIndex==2) {
                        state=7;
                        setSceneVisible(false);
                        playerFighter.updateAll();
                        activeMover=playerFighter;
                        passiveMover=enemyFighter;
                    } else {
                        playerFighter.changeState(0x12);
                    }
                }
                if(playerFighter.frame == 34) {
                    if(playerFighter.counter == 35) {
                        enemyFighter.changeState(8);
                        enemyFighter.applyDamage(powerGauge);
                        canvas.savedScore+=powerGauge;
                        setEffect(0,10);
                        lastPower = powerGauge;
                    }
                }
                break;
            case 0x11: 
                if(playerFighter.paused){
                	randomRoll=GameCanvas.randomInt(0,100);
                	if(randomRoll<=SegmentTimer.blockChances[level]){
                        enemyFighter.changeState(3);
                	}
                	playerFighter.paused=false;
                }
                if(playerFighter.frame == 39) {
                    if(enemyFighter.state != 3 && turnState.pickIndex==0) {
                        state=7;
                        setSceneVisible(false);
                        playerFighter.updateAll();
                        activeMover=playerFighter;
                        passiveMover=enemyFighter;
                    } else {
                        playerFighter.changeState(0x12);
                    }
                }
                if(playerFighter.frame == 41) {
                    if(playerFighter.counter == 35) {
                        enemyFighter.changeState(8);
                        enemyFighter.applyDamage(powerGauge);
                        canvas.savedScore+=powerGauge;
                        setEffect(0,10);
                        lastPower = powerGauge;
                    }
                }
                break;
                default:
                break;
            }
        default:
            break;
        }
    }
    /**
     * Clamps the player's life at 0 for drawing and flashes a warning sprite on even frames when
     * life is below 30.
     */
    public void drawPlayerBar() {
        if(playerFighter.remaining<0) {
            playerFighter.remaining=0;
        }
        if(playerFighter.remaining<30&&playerFighter.remaining>0){
            if(frameCounter%2==0){
        	    canvas.drawSprite(165,210+4,flashSprite.width,flashSprite.height, 0,0,flashSprite);
            }
        }
        if(playerFighter.hitTimer>=0){
            playerFighter.hitTimer--;
            if(playerFighter.hitTimer>2&&playerFighter.hitTimer>0&&playerFighter.hitTimer<=0){
                playerFighter.previousRemaining=0;
            }
        }
        // Side 0 draws the player's bar from the right half of lifeBar, left-aligned at x 165.
        drawBar(165,210+4,playerFighter.remaining,playerFighter.maxLife,0,lifeBar);
    }
    public void drawEnemyBar(int x,int y) {
        if(enemyFighter.remaining<0)
          enemyFighter.remaining=0;
        if(enemyFighter.remaining<30&&enemyFighter.remaining>0){
        if(frameCounter%2==0){
              canvas.drawSprite(x,y,bloodSprite.width,bloodSprite.height, 0,0,bloodSprite);
        }
        }
        if(enemyFighter.hitTimer>=0){
        enemyFighter.hitTimer--;
        if(enemyFighter.hitTimer>2&&enemyFighter.hitTimer>0&&enemyFighter.hitTimer<=0){
        enemyFighter.previousRemaining=0;
            }
        }
        drawBar(x,y,enemyFighter.remaining,enemyFighter.maxLife,1,lifeBar);
    }
    /**
     * Scales value against max into half the sprite's width. For a 200-pixel sprite, value 60 of
     * 120 gives 100 * 60 / 120 = 50 pixels. Side 1 draws from the left half, right-aligned so it
     * shrinks toward the right; side 0 draws from the right half starting at x.
     */
    void drawBar(int x, int y, int value, int max, int side, Sprite sprite) {
        int newValue = sprite.width/2*value/max;  
        if(side==1){
        canvas.drawSprite(x+sprite.width/2-newValue, y, newValue, sprite.height, sprite.width/2-newValue, 0, sprite);
        }
        if(side==0){
        canvas.drawSprite(x, y, newValue, sprite.height, sprite.width/2+0, 0, sprite);
        }
    }
    void drawScore(int x, int y) {
        // Draws the score as exactly five digits padded with leading zeros, from a 10-cell strip.
        // A score of 100000 or more breaks the digit rule of drawDigits. The x and y parameters
        // are not used.
        drawDigits(213, 8, canvas.savedScore, 5, scoreDigits, 10);
    }
    /**
     * Starts a floating number for val frames. Side 0 uses the left anchor, side 1 the right.
     * Timers above 7, used only by charged blows, shift the number left (29 or 12 pixels) to leave
     * room for bigger values.
     */
    void setEffect(int side, int val) {
        effectTimer = val;
        if(side==0) {
            if(val>7){
            effectX = effectLeftX-29;
            effectY = effectLeftY;
            }
            else { 
            effectX = effectLeftX;
            effectY = effectLeftY;
            }
        }
        if(side==1) {
            if(val>7){
            effectX = effectRightX-12;
            effectY = effectRightY;
            }
   	        else { 
            effectX = effectRightX;
            effectY = effectRightY;
        	}
        }
    }    
    /**
     * While the timer runs, draws cell 10 of the 11-cell strip just left of the number, then the
     * number itself, and moves it up 1 pixel per frame.
     */
    void drawEffectText(int val) {
        if(effectTimer > 0) {
            effectTimer--;
            canvas.drawSprite(effectX-effectDigits.width/11,effectY,effectDigits.width/11,effectDigits.height, 10*effectDigits.width/11,0,effectDigits);
            int digits = digitCount(val);
            drawDigits(effectX, effectY, val, digits, effectDigits, 11);
            effectY--;
        }
    }
    /**
     * Counts decimal digits: 123 gives 3, and 0 or any single digit gives 1.
     */
    int digitCount(int val) {
        int count = 1;
        while(val / 10 > 0) {
            count++;
            val /= 10;
        }
        return count;
    }
    /**
     * Shows the clock as two-digit minutes, cell 10 of the strip, then two-digit seconds. 125
     * seconds becomes 02, cell 10, 05. Time only counts down in the fight phase, and in the
     * tutorial only after the help is done.
     */
    void drawTimer() {
        int posx = 106;
        int posy = 11;
        if(timeLeft>0) {
            if(state == 1 && (frameCounter%10)==0) { 
                if(canvas.tutorialMode){
                    if(comboCount>4) {
                        timeLeft--;
                    }
            	}else{
                  timeLeft--;
                }
            }
        }
        int seconds = timeLeft%60;
        drawDigits(posx, posy, timeLeft/60, 2, timeDigits, 11);
        canvas.drawSprite(posx+24,posy,timeDigits.width/11,timeDigits.height, 10*timeDigits.width/11,0,timeDigits);
        drawDigits(posx+36, posy, seconds, 2, timeDigits, 11);
    }
    /**
     * Here count is the number to draw and val is how many digits to show. factor starts at
     * 10^(val - 1) and each step takes the leading digit. For 347 with val 5: 0, 0, 3, 4, 7. Each
     * digit picks its cell in a strip of numsCount equal cells.
     */
    void drawDigits(int x, int y, int count, int val, Sprite sprite, int numsCount) {
        int multiplier = 1;
        for(int i = val; i > 0; i--) {
            multiplier *= 10;
        }
        int factor = multiplier/10;
        int reminder = 0;
        for(int i = 0; i < val; i++) {
            int qotient = count/factor;  
            count = count-qotient*factor;   
            factor /= 10;
            canvas.drawSprite(x+i*sprite.width/numsCount, y, sprite.width/numsCount, sprite.height, qotient*sprite.width/numsCount, 0, sprite);
        }
    }
    /**
     * Works only while a spot blinks. It opens tutorial tips on odd frames and, in the enemy's
     * turn, drives the enemy from its wind-up into the attack that matches the spot.
     */
    public void checkPowerInput() {
        if(turnState.state == SpriteAnimator.STATE_BLINK) {
            if(turnState.targetIndex == 1 && frameCounter%2==1) { 
                showAttackTip(g);
            }
            if(turnState.targetIndex == 0) {
                if(frameCounter%2==1) 
                    showDefendTip(g);
                // The wind-up starts once per spot. For spriteIndex 2 the enemy gets 0x13 and
                // then, falling into case 1, 0x04.
                if(turnState.hitDone) {
                    switch(turnState.spriteIndex) {
                    case 2:
                    	enemyFighter.changeState(0x13);
                    case 1:
                    	enemyFighter.changeState(0x04);
                        break;
                    default:
                        break;
                    }
                    turnState.hitDone=false;
                }
                // When the wind-up reaches 0x0e, the attack follows pickIndex: 0 lower (7 or
                // 0x11), 1 middle (5 or 9), 2 upper (6 or 0x10). These match the guard checks in
                // updateFighterA.
                if(enemyFighter.state==0x0e){ 
                    switch(turnState.pickIndex) {
                    case 0: 
                        switch(turnState.spriteIndex) {
                        case 1: 
                            enemyFighter.changeState(0x07);
                            break;
                        case 2:
                            enemyFighter.changeState(0x11);
                            break;
                        default:
                            break;
                    	}
                    	break;
                    case 1: 
                        switch(turnState.spriteIndex) {
                        case 1:
                            enemyFighter.changeState(0x05);
                            break;
                        case 2:
                            enemyFighter.changeState(9);
                            break;
                        default:
                            break;
                    	}
                    	break;
                    case 2: 
                        switch(turnState.spriteIndex) {
                        case 1:
                            enemyFighter.changeState(6);
                            break;
                        case 2:
                            enemyFighter.changeState(0x10);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    /**
     * Opens the first tip dialog at tutorial step 5 and the charge tip at step 7, but only for a
     * charged spot. Each reopening resets the dialog's grow animation.
     */
    public void showAttackTip(Graphics graphics) { 
        if(canvas.tutorialMode&&comboCount==5){
        	tipType=1;
        	tipShown = true;
        	dialogAnim=0;
        }
        if(comboCount==7){
            switch(turnState.spriteIndex) {
            case 2:
            	tipType=3;
            	tipShown = true;
            	dialogAnim=0;
            	break;
            default:
                break;
            }
        }
    }
    /**
     * Opens the defence tip at tutorial step 6, during the enemy's turn.
     */
    public void showDefendTip(Graphics graphics) { 
        if(canvas.tutorialMode&&comboCount==6){
        	tipType=2;
        	tipShown = true;
        	dialogAnim=0;
        }
    }    
    private void drawFps() {
        int fps = FpsCounter.tick();
        g.setColor(255,255,255);
        g.drawString("Fps:"+fps,5,15,0);
    }    	   
    /**
     * Reads a classpath resource one byte at a time into a byte array. It returns null if reading
     * throws IOException.
     */
    public byte[] loadResource(String resourcePath) {
    	InputStream is ;
    	ByteArrayOutputStream  baos ;
    	int            ch ;
        try{
            is  = this.getClass().getResourceAsStream(resourcePath) ;
            baos = new ByteArrayOutputStream() ;
            ch = is.read() ;
            while(ch >= 0){
                baos.write(ch) ;
                ch = is.read() ;
            }
            is.close() ;
        }
        catch(IOException e){
            return null ;
        }
        return baos.toByteArray() ;
    }
    void clearInput() {
    }
    /**
     * Leaves the round. It saves, and opens the ranking screen when the score beats the entry at
     * RankScreen.lastIndex, or the main menu otherwise. Then it clears the tutorial counters and
     * the score and saves again, so the stored score goes back to 0.
     */
    void endRound() {     
        clearInput();
        canvas.saveRecord();
        // A game that ends outside the tutorial uploads its score to the platform.
        if(!canvas.tutorialMode) {
            GameAppBase.gameController.submitScore(level, timeLeft, canvas.savedScore);
        }
        if(!canvas.tutorialMode&&canvas.savedScore>canvas.helpScreen.recordScores[RankScreen.lastIndex]){
      	    canvas.helpScreen.submitScore(canvas.savedScore);
      	    canvas.worldView.enter(this, canvas.helpScreen);
        }else{
            state = 5;
            setSceneVisible(true);
            canvas.mainMenu.resetPointer();
            canvas.worldView.enter(this, canvas.mainMenu);
        }
        tipShown = false; 
        tipType = 0;
        comboCount = 0;
        frameCounter = 0;
        canvas.savedScore=0;
        canvas.saveRecord();
    }
    public void onPause() {
        canvas.app.pauseApp();
    }
    /**
     * Each frame it places both fighter groups at their timer positions, moves the trail copies
     * behind them, advances both animation controllers and scene roots by 100 time units, then
     * renders the world into the canvas buffer.
     */
    public void renderScene() {
		//将角色移动到角色位置并对其进行动画
		//向渲染引擎发出渲染指令
        playerGroup.setTranslation(playerFighter.player.x, playerFighter.player.y, playerFighter.player.z);
        // Trail copies sit 60% and 40% of the way from the start point z 6 to the player. With the
        // player at z 2 they are at 3.6 and 4.4. Once z drops to -25 or below, the trail is
        // hidden.
        if(playerFighter.player.z > -25.0F) {
        	playerShadowA.setTranslation(playerFighter.player.x, playerFighter.player.y, (playerFighter.player.z - 6.0F) * 0.6F + 6.0F);
        	playerShadowB.setTranslation(playerFighter.player.x, playerFighter.player.y, (playerFighter.player.z - 6.0F) * 0.4F + 6.0F);
        } else {    
            if(playerShadowA.isRenderingEnabled()) {
            	playerShadowA.setRenderingEnable(false);
            	playerShadowB.setRenderingEnable(false);
            }
        }
        enemyGroup.setTranslation(enemyFighter.player.x, enemyFighter.player.y, enemyFighter.player.z);
        if(playerFighter.player.z > -25.0F) {
        	// The enemy's trail is measured from its start point z 0. An enemy at z 3 puts the
        	// copies at 1.8 and 1.2.
        	enemyShadowA.setTranslation(enemyFighter.player.x, enemyFighter.player.y, enemyFighter.player.z * 0.6F);
        	enemyShadowB.setTranslation(enemyFighter.player.x, enemyFighter.player.y, enemyFighter.player.z * 0.4F);
        } else {
            if(enemyShadowA.isRenderingEnabled()) {
            	enemyShadowA.setRenderingEnable(false);
            	enemyShadowB.setRenderingEnable(false);
            }
        }
		enemyFighter.animate(enemyAnimTime, enemyAnim);
		playerFighter.animate(playerAnimTime, playerAnim);
        enemyRoot.animate(enemyAnimTime);
        playerRoot.animate(playerAnimTime);
        enemyAnimTime += 100;
        playerAnimTime += 100;
        // Rendering binds to the canvas's buffer Graphics, so the 3D image appears under
        // everything the overlay draws afterwards in the same frame.
        renderer3D.bindTarget(g);
        renderer3D.render(world);
        renderer3D.releaseTarget();
    }
    /**
     * Makes both fighters visible. hideMeshes is what turns them off again at round start.
     */
    public void showScene() {
        playerGroup.setRenderingEnable(true);
        enemyGroup.setRenderingEnable(true);
    }
    /**
     * true restores the normal view: main camera, unrotated rig, no trails, with meshes 41 and 42
     * shown. false switches to the orbiting camera with trails and hides those meshes. The markers
     * are hidden in both cases.
     */
    public void setSceneVisible(boolean flag) {
        if(world != null) {
            if(flag) {
                world.setActiveCamera(mainCamera);
                cameraRig.setOrientation(0.0F, 0.0F, 0.0F, 0.0F);
                if(playerShadowA.isRenderingEnabled()) {
                	playerShadowA.setRenderingEnable(false);
                	playerShadowB.setRenderingEnable(false);
                }
                if(enemyShadowA.isRenderingEnabled()) {
                	enemyShadowA.setRenderingEnable(false);
                	enemyShadowB.setRenderingEnable(false);
                }
            } else {
                world.setActiveCamera(altCamera);
                if(!playerShadowA.isRenderingEnabled()) {
                	playerShadowA.setRenderingEnable(true);
                	playerShadowB.setRenderingEnable(true);
                }
                if(!enemyShadowA.isRenderingEnabled()) {
                	enemyShadowA.setRenderingEnable(true);
                	enemyShadowB.setRenderingEnable(true);
                }
            }
            ((Mesh)world.find(41)).setRenderingEnable(flag);
            ((Mesh)world.find(42)).setRenderingEnable(flag);
            ballSprites[0].setRenderingEnable(false);
            ballSprites[1].setRenderingEnable(false);
        }
    }  
    /**
     * Touch version of handleKeyPress for the intro, fight and close-up phases.
     */
    public void handlePointerPressed(int x,int y) 
    {
        switch(state) 
        {
        case 0:
            if(idleTicks>10) {
                state = 1;
                actionCode=0;
                setSceneVisible(true);
                showScene();
                canvas.setSoftLabels("攻击","防御");
            }
            break;
        case 1:
            handleTouchAttack(x,y);
            break;
        case 7:
            {
                // A touch on the skip rectangle counts as key -6 and anywhere else as 0. The -6
                // matches the pendingMove set by a touch-started charge.
                int key = 0;
                //判断是不是规定的区域内触摸
	            if(x>rectSkipButton[0]&&x<rectSkipButton[0]+rectSkipButton[2]&&y>rectSkipButton[1]&&y<rectSkipButton[1]+rectSkipButton[3])
	            {
	                key = -6;
	            }
                if(pendingMove == key && activeMover == playerFighter) {
                    powerGauge += 1 + level;
                    powerGauge = powerGauge > 100 ? 100 : powerGauge;
                }
                handleSoftKey(key);
                break;
            }
        default:
            break;
        }
    }
    /**
     * Only the fight phase reacts to a lifted touch, where it drops a held guard.
     */
    public void handlePointerReleased(int x,int y) 
    {
        switch(state) 
        {
        case 1:
            handleRelease(x,y);          
            break;
        default:
            break;
        }
    }
}
