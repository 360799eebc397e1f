/*
 * MIDlet entry point for the game. On the first start it can enforce a run-count limit read from
 * an application property. The remaining count is stored as one short in a record store. It then
 * builds the `GameCanvas` and `GameController`, shows the canvas, queues a controller refresh and
 * starts the loop. On a resume it reshows the current screen and restarts the loop. `pauseApp` and
 * `destroyApp` stop the loop and the sound, and dispose of the scene.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏入口类。
 */
public class GameAppBase extends MIDlet implements CommandListener {	
	
	/**
	 * 游戏的主显示面板类。
	 */
	public GameCanvas gameCanvas;
	/**
	 * 游戏的次数限制，若值为0表示不限制。
	 */
	private short evaLimit = 0;
	/**
	 * 超过次数限制时的提示信息。
	 */
	private String timeoutMessage = null;
	/**
	 * 剩余的运行次数。
	 */
	private short evaCount = 0;
	// 单例模式需要的
	/**
	 * 游戏的主控制类。
	 */
	public static GameController gameController = null;
	static GameAppBase instance;
	/**
	 * 用于存储剩余运行次数的数据记录名称。
	 */
	private final String recordStoreName = "DIGIRED_EVA_LIMIT";

	/**
	 * 构造函数，由系统自动调用。
	 */
	public GameAppBase() {
		// Static handle to the running MIDlet, set when the system constructs it.
		GameAppBase.instance = this;
		// 记录启动时间
		MainMenuScreen.lastTickTime = System.currentTimeMillis();
	}

	/**
	 * 暂停程序，由系统自动调用。
	 */
	protected void pauseApp() {
		// 记录调用日志
		MainMenuScreen.textBuffer[MainMenuScreen.textBufferCount ++] = "pauseApp" + (System.currentTimeMillis() - MainMenuScreen.lastTickTime);

		// `gameCanvas` is still null when the run limit was reached, because the hint form is
		// shown instead.
		if(gameCanvas != null){
			// A pause is recorded only when the game logic is the active scene and its state is 1.
			if(gameCanvas.scene != null && gameCanvas.scene.equals(gameCanvas.gameLogic) &&
					gameCanvas.gameLogic.state == 1)
				gameCanvas.gameLogic.addPause();
			if(gameCanvas.sound != null)
				gameCanvas.sound.stop();
			gameCanvas.stopLoop();
		}
	}

	/**
	 * 开始运行程序，由系统自动调用。
	 * @throws MIDletStateChangeException
	 */
	protected void startApp() throws MIDletStateChangeException {
		// 记录调用日志
		MainMenuScreen.textBuffer[MainMenuScreen.textBufferCount ++] = "startApp" + (System.currentTimeMillis() - MainMenuScreen.lastTickTime);

		try {
			Display jamDisp = Display.getDisplay(this);
			Displayable currScreen = jamDisp.getCurrent();

			// No current screen means this is the first start. A non-null screen means the app is
			// resuming after `pauseApp`.
			if (currScreen == null) {
				// 判断是否达到运行次数限制
				try {
					// A missing or non-numeric property makes `parseShort` throw, which falls back
					// to 0, meaning unlimited runs.
					evaLimit = Short.parseShort(getAppProperty("DigitalRed-Define-2"));
				} catch (Exception e) {
					evaLimit = 0;
				}
				if(evaLimit != 0) {
					// Example with a limit of 3: the first run finds no store, saves 3, then
					// decrements and saves 2. The next runs save 1 and then 0. The fourth run
					// loads 0 and gets only the hint form, so three launches are allowed.
					evaCount = loadEvaLimit();
					if(evaCount == 0) {
						try {
							timeoutMessage = getAppProperty("DigitalRed-Define-3");
						} catch (Exception e) {
							timeoutMessage = null;
						}
						// `getAppProperty` returns null for an undefined key, so the default text
						// is used.
						if(timeoutMessage == null)
							timeoutMessage = "Time out";
						Form hintForm = new Form(null);
						hintForm.append(timeoutMessage);
						hintForm.addCommand(new Command("Exit", Command.EXIT, 1));
						hintForm.setCommandListener(this);
						Display.getDisplay(this).setCurrent(hintForm);
						// Returns before the canvas is created, so `destroyApp` and `pauseApp` see
						// a null `gameCanvas`.
						return;
					}
					evaCount --;
					saveEvaLimit(evaCount);
				}

				gameCanvas = new GameCanvas(this);
				gameController = new GameController(gameCanvas);
				Display.getDisplay(this).setCurrent(gameCanvas);
				// 画面显示后打开平台登录，登录结束后回到游戏画面
				Display.getDisplay(this).callSerially(new Runnable() {
					public void run() {
						gameController.refresh();
					}
				});
				gameCanvas.startLoop();
			} else {
				Display.getDisplay(this).setCurrent(currScreen);
				gameCanvas.startLoop();
			}
		} catch (Exception ex) {
			// Any startup failure is only printed, and the app keeps running with whatever was
			// built so far.
			ex.printStackTrace();
		}

	}

	/**
	 * The only command sent here is Exit on the limit hint form, so any command ends the app.
	 */
	public void commandAction(Command command, Displayable screen) {
		// 关闭软件
		this.notifyDestroyed();
	}

	/**
	 * 停止运行程序，由系统自动调用。
	 * @param flag
	 * @throws MIDletStateChangeException
	 * 
	 */
	protected void destroyApp(boolean flag) throws MIDletStateChangeException {
		// 次数用尽时游戏面板未创建
		if(gameCanvas == null)
			return;
		// 停止游戏引擎
		gameCanvas.stopLoop();
		gameCanvas.scene.dispose();
		gameCanvas = null;
	}
	
	/**
	 * 读取次数限制。
	 */
	private short loadEvaLimit() {
		// Returns the stored remaining run count. It falls back to the full `evaLimit`, and writes
		// that value back, when the store is missing, empty or unreadable.
		ByteArrayInputStream bais = null;        
		DataInputStream dis = null;
		RecordStore rs = null;
		byte[] data = null;

		// 读取数据
		try {
			// With create set to false, a missing store throws a `RecordStoreException` subtype,
			// which the catch below handles.
			rs = RecordStore.openRecordStore(recordStoreName, false);
			if(rs.getNumRecords() == 0) {
				// 保存数据
				saveEvaLimit(evaLimit);
				return evaLimit;
			}
			// The save routine deletes and recreates the store before adding its one record, so
			// that record always has ID 1.
			data = rs.getRecord(1);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			// 保存数据
			saveEvaLimit(evaLimit);
			return evaLimit;
		}
		
		// 永久保存的数据
		short eva;

		// 使用字节输入流
		bais = new ByteArrayInputStream(data);
		dis = new DataInputStream(bais);

		// 根据写入格式读取数据
		try {
			// Reads the two big-endian bytes written by `writeShort` in `saveEvaLimit`.
			eva = dis.readShort();
		} catch (IOException e) {
			// 保存数据
			eva = evaLimit;
			saveEvaLimit(evaLimit);
		}

		// 释放引用
		bais = null;
		dis = null;
		data = null;
		
		return eva;
	}
	
	/**
	 * 保存剩余次数。
	 */
	private void saveEvaLimit(short evaLeft) {
		// Serialises the count as a single short and replaces the whole store with one record
		// holding it.
		ByteArrayOutputStream baos = null;        
		DataOutputStream dos = null; 
		RecordStore rs = null;
		byte[] data;

		// 使用字节输出流
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);

		// 写入所需要的值
		try {
			dos.writeShort(evaLeft);
		} catch (IOException e) {
			// 什么都不做，直接返回
			return;
		}

		// 从baos中获得一个byte数组
		data = baos.toByteArray();

		// 先删除记录集并重新写入记录
		try {
			// Deleting first keeps exactly one record. A failure here, such as when no store
			// exists yet, is ignored.
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (RecordStoreException e) {
			// 不行，在清空记录集时出现问题，什么都不做
		}
		
		// 重新创建rs
		try {
			// Create set to true makes a fresh store, so the added record becomes record 1.
			rs = RecordStore.openRecordStore(recordStoreName, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			// 什么都不做
			return;
		}

		// 释放引用
		baos = null;
		dos = null;
		rs = null;
		data = null;
	}

	public void handleMessage(String message) {
	}

	public void handleIndex(int index) {
	}
}
