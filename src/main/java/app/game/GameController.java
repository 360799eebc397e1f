package app.game;

import javax.microedition.lcdui.Display;

import app.model.GameBase;

public class GameController extends GameBase {
	public GameController(GameCanvas gc) {
		// The controller is built with the running MIDlet from GameAppBase.instance, so that field
		// is set before any GameController exists.
		super(GameAppBase.instance);
		canvas = gc;
		// The form gets this controller, and since menuForm is static every instance now shows
		// this one form.
		menuForm = new ErrorCanvas(this);
	}

	/**
	 * Flag 1 forces mode 1, so OK and Cancel are shown. Flag 2 forces mode 2, so only OK is shown.
	 * The form appears only when val is false, and other flags are ignored.
	 */
	public void setFlag(int flag,boolean val) {
		switch(flag){
		case 1:
			// Mode is set before the check below, so in this case the branch that adds both OK and
			// Cancel is the one taken.
			menuForm.mode = 1;
			if (!val) {
				if (menuForm.mode == 2) {
					menuForm.removeCommands();
					menuForm.addCommand(menuForm.okCommand);
				} else if (menuForm.mode == 1) {
					menuForm.removeCommands();
					menuForm.addCommand(menuForm.okCommand);
					menuForm.addCommand(menuForm.cancelCommand);
				}
				Display.getDisplay(midlet).setCurrent(menuForm);
			}
			break;
		case 2:
			menuForm.mode = 2;
			if(val)
				break;
			if (menuForm.mode == 2) {
				menuForm.removeCommands();
				menuForm.addCommand(menuForm.okCommand);
			} else if (menuForm.mode == 1) {
				menuForm.removeCommands();
				menuForm.addCommand(menuForm.okCommand);
				menuForm.addCommand(menuForm.cancelCommand);
			}
			Display.getDisplay(midlet).setCurrent(menuForm);
			break;
		}
	}
	/**
	 * The last score handed to submitScore, which the error form's OK uploads again.
	 */
	int[] lastScore;

	public void submitScore(int level, int time, int score) {
		// Stored before the upload starts, so the values are already in place when the upload
		// fails and the error form opens.
		lastScore = new int[] {level, time, score};
		super.submitScore(level, time, score);
	}

	/**
	 * Static, so every instance shares the last canvas and form that were created.
	 */
	static GameCanvas canvas = null;
	static ErrorCanvas menuForm = null;
}
