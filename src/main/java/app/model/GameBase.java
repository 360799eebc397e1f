package app.model;

import app.net.AccountScreen;

import javax.microedition.midlet.MIDlet;

public abstract class GameBase {
	public MIDlet midlet;
	private AccountScreen state;

	protected GameBase(MIDlet midlet) {
		this.midlet = midlet;
		this.state = new AccountScreen(this);
	}

	public void refresh() {
		state.start3(this);
	}

	public String getRound() {
		return String.valueOf(state.accountId);
	}

	public String getLabel() {
		return state.nickname;
	}

	public String getPassword() {
		return state.password;
	}

	public int getPoints() {
		return state.coins;
	}

	public RankBoard getRank() {
		Object x = state.requestParams.get("gamerank");
		return (RankBoard) x;
	}

	abstract public void setFlag(int flag, boolean on);

	public void onAction3(int code, int index, int version) {
		state.submitScore(code, index, version);
	}

	public void onAction4(int code, int index, int version, int page) {
		state.submitRank(code, index, version, page);
	}

	public void onAction5(int code, int index, int version, int page, int size) {
		state.submitScoreAndRank(code, index, version, page, size);
	}

	static final public int MODE_START = 0;
	static final public int MODE_PLAY = 1;
	static final public int MODE_OVER = 2;
	static final public int MODE_PAUSE = 3;
	static final public int MODE_EXIT = 4;

	public static final int MODE_RETRY = 1;
	public static final int MODE_IDLE = 0;
}
