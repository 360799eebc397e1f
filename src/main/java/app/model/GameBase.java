/*
 * Abstract game base that holds the MIDlet and one AccountScreen, which the constructor builds
 * with this game passed in. The getters read that screen's current account fields, refresh starts
 * it again, and the submit methods forward score and rank reports to it. Subclasses supply
 * setFlag.
 */
package app.model;

import app.net.AccountScreen;

import javax.microedition.midlet.MIDlet;

public abstract class GameBase {
	public MIDlet midlet;
	private AccountScreen accountScreen;

	protected GameBase(MIDlet midlet) {
		this.midlet = midlet;
		this.accountScreen = new AccountScreen(this);
	}

	public void refresh() {
		accountScreen.start(this);
	}

	public String getAccountId() {
		return String.valueOf(accountScreen.accountId);
	}

	public String getNickname() {
		return accountScreen.nickname;
	}

	public String getPassword() {
		return accountScreen.password;
	}

	public int getCoins() {
		return accountScreen.coins;
	}

	/**
	 * Returns whatever board the last network answer stored under gamerank, so after only a score
	 * answer it may have no ranks array.
	 */
	public RankBoard getRank() {
		return (RankBoard) accountScreen.requestParams.get("gamerank");
	}

	abstract public void setFlag(int flag, boolean on);

	public void submitScore(int level, int time, int score) {
		accountScreen.submitScore(level, time, score);
	}

	public void submitRank(int level, int time, int score, int resId) {
		accountScreen.submitRank(level, time, score, resId);
	}

	public void submitScoreAndRank(int resId, int level, int time, int score, int type) {
		accountScreen.submitScoreAndRank(resId, level, time, score, type);
	}

	static final public int MODE_START = 0;
	static final public int MODE_PLAY = 1;
	static final public int MODE_OVER = 2;
	static final public int MODE_PAUSE = 3;
	static final public int MODE_EXIT = 4;

	/**
	 * These share their values with MODE_PLAY and MODE_START, so one switch cannot test both sets.
	 */
	public static final int MODE_RETRY = 1;
	public static final int MODE_IDLE = 0;
}
