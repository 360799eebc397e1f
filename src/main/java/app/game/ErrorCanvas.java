/*
 * Shows a full-screen error prompt on a black background whose two centred lines of text depend on
 * `mode`, and routes the OK and Cancel commands to the shared `GameController`. In mode 1, OK
 * resubmits the stored last score and Cancel returns to the game canvas. In mode 2, OK returns to
 * the game canvas. The constructor registers the listener, but the commands and the mode must be
 * set by the caller before the canvas is shown. Mode 0 draws only black.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 网络连接出错时的提示画面。
 */
class ErrorCanvas extends Canvas implements CommandListener {
	/**
	 * 错误的类型
	 */
	public int mode;
	/**
	 * 主控制类的引用。
	 */
	public static GameController controller = null;
	/**
	 * 确定的命令。
	 */
	public Command okCommand = new Command("确定", Command.OK, 1);
	/**
	 * 取消的命令。
	 */
	public Command cancelCommand = new Command("取消", Command.CANCEL, 1);

	/**
	 * 构造函数。
	 * @param controller1			游戏控制对象
	 */
	public ErrorCanvas(GameController controller1) {
		// Mode 0 matches no case in either switch, so until the caller sets 1 or 2 nothing is
		// drawn and commands do nothing.
		mode = 0;
		setCommandListener(this);
		// `controller` is static, so each new instance replaces the reference for every instance.
		controller = controller1;
	}
	
	/**
	 * 移除所有的命令。
	 */
	public void removeCommands() {
		// Lets the caller clear both commands before reattaching only the ones a mode needs.
		// Removing a command that is not attached has no effect.
		removeCommand(okCommand);
		removeCommand(cancelCommand);
	}

	public void keyPressed(int keyCode) {
	}

	public void commandAction(Command command, Displayable displayable) {
		// 根据特定的错误信息确定具体要处理的操作
		switch(mode) {
		case 1:
			if(command == okCommand) {
				// Retries the upload with the three values kept in `lastScore` from the previous
				// attempt.
				controller.submitScore(controller.lastScore[0], controller.lastScore[1], controller.lastScore[2]);
			} else if(command == cancelCommand) {
				Display.getDisplay(controller.midlet).setCurrent(GameController.canvas);
			}
			break;
		case 2:
			if(command == okCommand) {
				Display.getDisplay(controller.midlet).setCurrent(GameController.canvas);
			}
			break;
		}
	}

	public void paint(Graphics g) {
		// 用黑色填充整个画面
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 8));
		g.setColor(0, 0, 0); g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		
		switch(mode) {
		case 1:		// 上传游戏记录失败
			// Text is centred horizontally. On a 320-pixel-high screen, this line starts at y =
			// 130 and the next line starts at y = 160.
			g.drawString("网络连接出错，积分上传失败。", getWidth() >> 1, (getHeight() >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
			g.drawString("您要重新上传积分吗？", getWidth() >> 1, (getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
			break;
		case 2:	// 获取排行榜列表失败
			g.drawString("网络连接出错，查询排行榜失败。", getWidth() >> 1, (getHeight() >> 1) - 30, Graphics.HCENTER | Graphics.TOP);
			g.drawString("请返回主菜单。", getWidth() >> 1, (getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
			break;
		}
	}
}
