/*
 * Sends a batch of account and game actions to the community server on a background thread and
 * applies the answers to the shared AccountScreen. start creates a task and its thread. run builds
 * one POST body (the version, a registration block, then one wrapped request per action code),
 * opens the HTTP connection, reads the whole answer and passes it to dispatchResponse. That method
 * walks the answer's sections by action code and writes the results into the session's fields and
 * requestParams. Every string on the wire is an int byte count followed by UTF-8 bytes.
 */
package app.net;

import app.drm.DrmInfo;
import app.model.RankBoard;
import app.model.RankEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class SyncTask implements Runnable {

	/**
	 * Shared by all tasks. start clears it, and run checks it only after the whole answer has
	 * arrived, so a cancel drops the answer but does not stop the transfer.
	 */
	public static boolean cancelled = false;

	private AccountScreen session;
	private int[] actions;
	/**
	 * Starts true and is cleared by the account-info, pay-mode and shell answers; handleResponse
	 * passes it to showMessage when the answer ends early.
	 */
	private boolean dirty = true;
	/**
	 * Set from application properties in buildRequestBody and read by run to build the URL, so the
	 * body must be built before connecting.
	 */
	private String communityServer;
	private String communityDir;
	/**
	 * Holds the last text taken from a section header, a user-info item or a recharge answer; it
	 * is shown when dispatch stops on an error status or an early end.
	 */
	private String message;

	public static final int STATUS_OK = 0;
	public static final int STATUS_RETRY = 1;
	public static final int STATUS_ERROR = 2;
	/**
	 * wrapPayload writes each code before its request, and dispatchResponse matches the answer's
	 * section codes against the same values.
	 */
	private final int ACTION_REGISTER = 1010;
	private final int ACTION_LOGIN = 1100;
	private final int ACTION_NICKNAME_LOGIN = 1080;
	private final int ACTION_USER_INFO = 1110;
	private final int ACTION_ACCOUNT_INFO = 1111;
	private final int ACTION_CHANGE_ACCOUNT = 1210;
	private final int ACTION_RECHARGE = 1400;
	private final int ACTION_SUBMIT_SCORE = 2900;
	private final int ACTION_SUBMIT_RANK = 3000;
	private final int ACTION_FETCH_PAY_MODES = 1350;
	private final int ACTION_FETCH_RESOURCES = 2500;
	private final int ACTION_FETCH_SHELL = 2600;
	private final int ACTION_FETCH_GAME_INFO = 2651;
	private final int ACTION_FORGOT_PASSWORD = 1300;

	/**
	 * Writes two key, type, value triples, each key and value as a length-prefixed string with a
	 * type byte of 3 between them. A null mobileID property goes out as length 0.
	 */
	public byte[] buildRegistration() throws IOException {
		String mobileID = session.midlet.midlet.getAppProperty("mobileID");
		String drm = DrmInfo.getDrmCode(session.midlet.midlet);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		writeString(dos, "mobileID");
		dos.writeByte(3);
		writeString(dos, mobileID);
		writeString(dos, "DRM");
		dos.writeByte(3);
		writeString(dos, drm);
		dos.close();
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * The body holds the version string, then the registration block as an int length plus bytes,
	 * then each action's wrapped request in the order of the actions array. Codes without a case
	 * add nothing.
	 */
	private byte[] buildRequestBody() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		writeString(dos, session.version);
		{
			byte[] data = buildRegistration();
			dos.writeInt(data.length);
			dos.write(data);
		}
		// These properties are read again for every body, so a switch to payment-dir in an earlier
		// batch does not carry over.
		communityServer = session.midlet.midlet.getAppProperty("community-server");
		communityDir = session.midlet.midlet.getAppProperty("community-dir");
		for (int i = 0; i < actions.length; i++) {
			// This check runs before the switch, and the URL is chosen only after the loop, so one
			// pay action sends the whole batch to payment-dir. For example, with actions {1110,
			// 1350} both requests go there.
			if (actions[i] == ACTION_RECHARGE || actions[i] == ACTION_FETCH_PAY_MODES) {
				communityDir = session.midlet.midlet.getAppProperty("payment-dir");
			}
			switch (actions[i]) {			
			case ACTION_REGISTER:
				dos.write(buildRegisterRequest());
				break;
			case ACTION_LOGIN:
				dos.write(buildLoginRequest());
				break;
			case ACTION_NICKNAME_LOGIN:
				dos.write(buildNicknameLoginRequest());
				break;
			case ACTION_USER_INFO:
				dos.write(buildUserInfoRequest());
				break;
			case ACTION_ACCOUNT_INFO:
				dos.write(buildAccountInfoRequest());
				break;
			case ACTION_CHANGE_ACCOUNT:
				dos.write(buildChangeAccount());
				break;
			case ACTION_RECHARGE:
				dos.write(buildRecharge());
				break;
			case ACTION_SUBMIT_SCORE:
				dos.write(buildSubmitScore());
				break;
			case ACTION_SUBMIT_RANK:
				dos.write(buildSubmitRank());
				break;
			case ACTION_FETCH_PAY_MODES:
				dos.write(buildFetchPayModes());
				break;
			case ACTION_FETCH_RESOURCES:
				dos.write(buildFetchResources());
				break;
			case ACTION_FETCH_SHELL:
				dos.write(buildFetchShell());
				break;
			case ACTION_FETCH_GAME_INFO:
				dos.write(buildFetchGameInfo());
				break;
			case ACTION_FORGOT_PASSWORD:
				dos.write(buildForgotPasswordRequest());
				break;
			default:
				break;
			}
		}
		bos.close();
		dos.close();
		return bos.toByteArray();
	}

	/**
	 * An EOFException means the answer ran out before a -1 action code. The last stored message is
	 * then shown with code 1 and the current dirty flag. Other IOExceptions reach the catch in
	 * run.
	 */
	private void handleResponse(byte[] response) throws IOException {
		try {
			dispatchResponse(response);
		} catch (EOFException e) {
			session.showMessage(1, message, dirty, AccountScreen.DELAY_MS);
		}
	}

	private SyncTask() {
	}

	/**
	 * The payload is the account id as an int, then the password string. dispatchResponse has no
	 * case for this code, so its answer section reads nothing after the header.
	 */
	private byte[] buildLoginRequest() throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		dos.writeInt(session.accountId);
		writeString(dos, session.password);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_LOGIN, bos.toByteArray());
		return data;
	}
	
	private byte[] buildNicknameLoginRequest() throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		writeString(dos, session.nickname);
		writeString(dos, session.password);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_NICKNAME_LOGIN, bos.toByteArray());
		return data;
	}
	
	/**
	 * The answer carries only the account id; loginType is set to 0 on this login path.
	 */
	private void readNicknameLoginResponse(DataInputStream dis) throws IOException {
		session.accountId = dis.readInt();
		session.loginType = 0;
	}

	private byte[] buildForgotPasswordRequest() throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		dos.writeInt(session.accountId);
		writeString(dos, session.mobile);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_FORGOT_PASSWORD, bos.toByteArray());
		return data;
	}

	/**
	 * The string in the answer replaces the stored password.
	 */
	private void readForgotPassword(DataInputStream dis) throws IOException {
		session.password = readString(dis);
	}

	private byte[] buildUserInfoRequest() throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		writeString(dos, session.gameId);
		// These are the field codes asked for; readUserInfo handles 1, 2, 3 and 5 from the answer.
		byte[] modes = new byte[] { 0, 1, 2, 3, 5 };
		dos.writeInt(modes.length);
		dos.write(modes);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_USER_INFO, bos.toByteArray());
		return data;
	}

	/**
	 * The answer is an item count, then for each item a type byte and its value: 3 is an int coin
	 * count, 1 the nickname, 2 the mobile and 5 a message. Any other type reads no value bytes, so
	 * the stream stays in step only if such items carry none.
	 */
	private void readUserInfo(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			byte type = dis.readByte();
			switch (type) {
			case 3:
				session.coins = dis.readInt();
				break;
			case 1:
				session.nickname = readString(dis);
				break;
			case 2:
				session.mobile = readString(dis);
				break;
			case 5:
				message = readString(dis);
				break;
			}
		}
	}

	/**
	 * The payload is the nickname, followed by the mobile string written twice. The answer
	 * supplies the new account id and password.
	 */
	private byte[] buildRegisterRequest() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		writeString(dos, session.nickname);
		writeString(dos, session.mobile);
		writeString(dos, session.mobile);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_REGISTER, bos.toByteArray());
		return data;
	}

	private void readRegisterResponse(DataInputStream dis) throws IOException {
		session.accountId = dis.readInt();
		session.password = readString(dis);
	}

	private byte[] buildChangeAccount() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);		
		writeString(dos, (String) session.requestParams.get("newmobile"));
		writeString(dos, (String) session.requestParams.get("remobile"));		
		writeString(dos, (String) session.requestParams.get("newpassword"));
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_CHANGE_ACCOUNT, bos.toByteArray());
		return data;
	}

	/**
	 * Reads nothing from the stream. It runs only after readHeader found STATUS_OK, so the new
	 * password and mobile held in requestParams are adopted only when the server accepts the
	 * change.
	 */
	private void readChangeAccount(DataInputStream dis) throws IOException {
		session.password = (String) session.requestParams.get("newpassword");
		session.mobile = (String) session.requestParams.get("newmobile");
	}

	private byte[] buildAccountInfoRequest() throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);

		// Written as an int count of 3 and then the three bytes, the same layout as the mode list
		// in buildUserInfoRequest.
		final byte[] items = { 1, 2, 3 };
		dos.writeInt(items.length);
		dos.writeByte(items[0]);
		dos.writeByte(items[1]);
		dos.writeByte(items[2]);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_ACCOUNT_INFO, bos.toByteArray());
		return data;
	}

	/**
	 * Uses the same item layout as readUserInfo but without type 5, and clears the dirty flag once
	 * all items are read.
	 */
	private void readAccountInfo(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			byte type = dis.readByte();
			switch (type) {
			case 3:
				session.coins = dis.readInt();
				break;
			case 1:
				session.nickname = readString(dis);
				break;
			case 2:
				session.mobile = readString(dis);
				break;
			}
		}
		dirty = false;
	}

	private byte[] buildFetchPayModes() throws IOException {
		// There is no payload, so the request is just the action code and a length of 0, eight
		// bytes in all.
		return wrapPayload(ACTION_FETCH_PAY_MODES, null);
	}

	private void readPayModes(DataInputStream dis) throws IOException {
		// Counts here are signed bytes, so a count byte of 0x80 or above turns negative. Array
		// creation then throws, and run reports a network error.
		int payModeCount = dis.readByte();
		PayMode[] payModes = new PayMode[payModeCount];
		for (int i = 0; i < payModes.length; i++) {
			payModes[i] = new PayMode();
			payModes[i].name = readString(dis);
			payModes[i].type = dis.readByte();
			byte payItemCount = dis.readByte();
			payModes[i].labels = new String[payItemCount];
			for (int j = 0; j < payModes[i].labels.length; j++) {
				payModes[i].labels[j] = readString(dis);
			}
		}
		dirty = false;
		session.requestParams.put("paymode", payModes);
	}

	/**
	 * Takes the PayMode stored under selectpm and writes its type byte, the account id, then every
	 * id string.
	 */
	private byte[] buildRecharge() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		PayMode pm = (PayMode)session.requestParams.get("selectpm");
		dos.writeByte(pm.type);
		dos.writeInt(session.accountId);
		// The ids go out back to back with no count of their own; only the payload length from
		// wrapPayload bounds them.
		for (int i = 0; i < pm.ids.length; i++) {
			writeString(dos, pm.ids[i]);
		}
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_RECHARGE, bos.toByteArray());
		return data;
	}

	private void readRecharge(DataInputStream dis) throws IOException {
		// The int in the answer is added to the known coins, and the success text is built from
		// the sum: 100 coins plus 50 gives a message ending in 150.
		session.coins += dis.readInt();
		message = "充值成功！您的剩余点数为：" + session.coins;
	}

	private byte[] buildFetchGameInfo() throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		String gameId = session.midlet.midlet.getAppProperty("gameid");
		String resId = session.midlet.midlet.getAppProperty("resID");
		writeString(dos, gameId);
		// A missing or non-numeric resID property makes parseInt throw while the body is built,
		// which run reports as a network error.
		dos.writeInt(Integer.parseInt(resId));
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_FETCH_GAME_INFO, bos.toByteArray());
		return data;
	}
	
	/**
	 * Reads an int byte count and that many bytes, then discards them so the next section starts
	 * in the right place. A count of 0 or less reads nothing more.
	 */
	private void skipResponse(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		if (count > 0) {
			byte[] data = null;
			data = new byte[count];
			dis.read(data);
		}
	}

	private byte[] buildFetchResources() throws IOException {

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		String gameId = session.midlet.midlet.getAppProperty("gameid");
		String resId = session.midlet.midlet.getAppProperty("resID");
		writeString(dos, gameId);
		// A fixed int 1 goes between the game id and the resID value.
		dos.writeInt(1);
		dos.writeInt(Integer.parseInt(resId));
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_FETCH_RESOURCES, bos.toByteArray());

		return data;
	}

	/**
	 * Each resource brings its id, a count of ShellInfo entries (each a mode int, a label string
	 * and a value int), then two strings that are read and discarded.
	 */
	private void readResources(DataInputStream dis) throws IOException {
		int addCount = dis.readInt();
		for (int i = 0; i < addCount; i++) {
			int resId = dis.readInt();
			int modeCount = dis.readInt();
			ShellInfo[] modes = new ShellInfo[modeCount];
			for (int j = 0; j < modes.length; j++) {
				modes[j] = new ShellInfo();
				modes[j].mode = dis.readInt();
				modes[j].label = readString(dis);
				modes[j].value = dis.readInt();
			}
			// Stored under a key built from the id, so resource 7 is stored under "resid7".
			session.requestParams.put("resid" + resId, modes);
			readString(dis);
			readString(dis);
		}
	}

	private byte[] buildFetchShell() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(((ShellInfo)session.requestParams.get("selectShellMode")).mode);
		writeString(dos, session.midlet.midlet.getAppProperty("lic"));
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_FETCH_SHELL, bos.toByteArray());
		return data;
	}
	
	/**
	 * There is no body to read; a successful header just clears the dirty flag.
	 */
	private void readFetchShell(DataInputStream dis) throws IOException {
		dirty = false;
	}	

	private byte[] buildSubmitScore() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int[] score = (int[]) session.requestParams.get("score");
		writeString(dos, session.gameId);
		dos.writeInt(score[0]);
		// score[1] goes out as one byte, so only its low 8 bits survive: 300 is sent as 44.
		dos.writeByte(score[1]);
		dos.writeInt(score[2]);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_SUBMIT_SCORE, bos.toByteArray());
		return data;
	}

	/**
	 * Stores a new RankBoard holding only the player's rank under gamerank, replacing any earlier
	 * board. totalCount stays 0 and ranks stays null until a rank list arrives.
	 */
	private void readGameRank(DataInputStream dis) throws IOException {
		RankBoard rankBoard = new RankBoard();
		rankBoard.playerRank = dis.readInt();
		session.requestParams.put("gamerank", rankBoard);
	}

	private byte[] buildSubmitRank() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int[] rank = (int[]) session.requestParams.get("rank");
		writeString(dos, session.gameId);
		// rank[0] and rank[1] are cut to one byte each, while rank[2] and rank[3] go out as full
		// ints.
		dos.writeByte(rank[0]);
		dos.writeByte(rank[1]);
		dos.writeInt(rank[2]);
		dos.writeInt(rank[3]);
		dos.close();
		bos.close();
		byte[] data = wrapPayload(ACTION_SUBMIT_RANK, bos.toByteArray());
		return data;
	}

	/**
	 * Fills the board already under gamerank when there is one, so in a batch {2900, 3000} the
	 * playerRank from the score answer and the list from this answer end up on the same object.
	 * Each entry is an id int, a name, a score int and a rank int, and the id is stored as text.
	 */
	private void readRankList(DataInputStream dis) throws IOException {
		RankBoard rankBoard = (RankBoard) session.requestParams.get("gamerank");
		if (rankBoard == null) {
			rankBoard = new RankBoard();
		}
		rankBoard.totalCount = dis.readInt();
		rankBoard.ranks = new RankEntry[dis.readInt()];
		for (int i = 0; i < rankBoard.ranks.length; i++) {
			int id = dis.readInt();
			String name = readString(dis);
			int score = dis.readInt();
			int aRank = dis.readInt();
			rankBoard.ranks[i] = new RankEntry(String.valueOf(id), name, score, aRank);
		}
		session.requestParams.put("gamerank", rankBoard);
	}

	/**
	 * After the ignored leading int, sections follow, each an action code, a header and an
	 * action-specific body, until an action code of -1. Reaching -1 returns without any call to
	 * showMessage.
	 */
	private void dispatchResponse(byte[] data) throws IOException {
		int actionCode;
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		dis.readInt();
		while ((actionCode = dis.readInt()) != -1) {
			if (!readHeader(dis)) {
				// A non-OK status shows that header's message with code 0 and skips the remaining
				// sections; sections already read keep their effects.
				session.showMessage(0, message, true, AccountScreen.DELAY_MS);
				return;
			}
			switch (actionCode) {
			case ACTION_REGISTER:
				readRegisterResponse(dis);
				break;
			case ACTION_NICKNAME_LOGIN:
				readNicknameLoginResponse(dis);
				break;
			case ACTION_USER_INFO:
				readUserInfo(dis);
				break;
			case ACTION_ACCOUNT_INFO:
				readAccountInfo(dis);
				break;
			case ACTION_CHANGE_ACCOUNT:
				readChangeAccount(dis);
				break;
			case ACTION_RECHARGE:
				readRecharge(dis);
				break;
			case ACTION_SUBMIT_SCORE:
				readGameRank(dis);
				break;
			case ACTION_SUBMIT_RANK:
				readRankList(dis);
				break;
			case ACTION_FETCH_PAY_MODES:
				readPayModes(dis);
				break;
			case ACTION_FETCH_RESOURCES:
				readResources(dis);
				break;
			case ACTION_FETCH_SHELL:
				readFetchShell(dis);
				break;
			case ACTION_FETCH_GAME_INFO:
				skipResponse(dis);
				break;
			case ACTION_FORGOT_PASSWORD:
				readForgotPassword(dis);
				break;
			// Unknown codes, and codes with no reader such as ACTION_LOGIN, read nothing beyond
			// the header.
			default:
				break;
			}
		}
	}

	/**
	 * This is the only way to create a task. It captures the action list and the session, then
	 * runs on a new thread so the caller returns at once.
	 */
	public static void start(int[] actions, AccountScreen s) {
		SyncTask task = new SyncTask();
		task.session = s;
		task.actions = actions;
		// Clearing the shared flag here also lets an older task still in flight apply its answer.
		SyncTask.cancelled = false;
		new Thread(task).start();

	}

	public void run() {

		HttpConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			// Building the body first also sets communityServer and communityDir for the URL
			// below. A failure here, like any later one, ends in the catch.
			byte[] reqData = buildRequestBody();
			session.showMessage(2, session.loadText(28), true, AccountScreen.DELAY_MS);
			String proxy = null;
			try {
				proxy = session.midlet.midlet.getAppProperty("Proxy");
			} catch (Exception e) {
			}			
			// With a Proxy property set, the request goes to the proxy host plus the directory,
			// and the real server is named in the X-Online-Host header. Otherwise it goes straight
			// to the server.
			if (proxy != null) {
				conn = (HttpConnection) Connector.open("http://" + proxy + communityDir);
				conn.setRequestProperty("X-Online-Host", communityServer);
			} else {
				conn = (HttpConnection) Connector.open("http://" + communityServer + communityDir);
			}				
			conn.setRequestMethod("POST");
			os = conn.openOutputStream();
			os.write(reqData);
			os.close();
			is = conn.openInputStream();
			// Any status other than 200 becomes an IOException, so the catch shows the network
			// error text.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException();
			}
			byte[] response;
			// With no length given (-1), as in a chunked answer, the answer is read to its end.
			if (conn.getLength() < 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				for (int b = is.read(); b != -1; b = is.read()) {
					bos.write(b);
				}
				response = bos.toByteArray();
			} else {
				// With a known length, the array is sized to it and filled by the loop below.
				response = new byte[(int) conn.getLength()];
			}
			int offset = 0;
			// A single read may return fewer bytes than asked, so reads repeat until the array is
			// full; a -1 ends the loop early and leaves the rest zero. After the read-to-end
			// branch the stream is already at its end, so the first read returns -1.
			while (offset < response.length) {
				int n = is.read(response, offset, response.length - offset);
				if (n < 0) {
					break;
				}
				offset += n;
			}
			is.close();
			conn.close();
			// A cancel seen here drops the answer silently: no session field changes and no
			// message is shown.
			if (SyncTask.cancelled){
				return;
			}
			handleResponse(response);
		} catch (Exception e) {
			// Catches everything not handled earlier, including runtime errors from building or
			// parsing, and shows a fixed network-error text with code 0.
			session.showMessage(0, "网络访问错误",
					true, AccountScreen.DELAY_MS);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.close();
				}					
				// Closes whatever is still open when an exception cut the normal path short;
				// errors from closing are ignored.
				System.gc();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * A header is an int that is read and discarded, an int status and a message string. The
	 * message is stored even on success, so a later early end shows the last header's text.
	 */
	private boolean readHeader(DataInputStream dis) throws IOException {
		dis.readInt();
		int code = dis.readInt();
		message = readString(dis);
		if (code == STATUS_OK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Encodes to standard UTF-8 and joins a high and low surrogate into one code point. Unlike
	 * DataOutputStream.writeUTF, it writes the zero char as one byte and such a pair as four
	 * bytes. A lone surrogate is written as three bytes.
	 */
	private byte[] encodeUtf8(String s) {
		int n = s.length();
		// No char needs more than four bytes, so 4n is an upper bound; a 3-char string gets a
		// 12-byte scratch array.
		byte[] b = new byte[n << 2];
		int k = 0;
		for (int i = 0; i < n; i++) {
			int c = s.charAt(i);
			// A surrogate pair is one character, written in four bytes.
			if (c >= 0xd800 && c < 0xdc00 && i + 1 < n && s.charAt(i + 1) >= 0xdc00 && s.charAt(i + 1) < 0xe000) {
				// For example, 0xD83D 0xDE00 gives 0x10000 + (0x3D << 10) + 0x200 = 0x1F600, which
				// is written as F0 9F 98 80.
				c = 0x10000 + ((c - 0xd800) << 10) + (s.charAt(++i) - 0xdc00);
			}
			if (c < 0x80) {
				b[k++] = (byte) c;
			} else if (c < 0x800) {
				b[k++] = (byte) (0xc0 | ((c >> 6) & 0x1f));
				b[k++] = (byte) (0x80 | (c & 0x3f));
			} else if (c < 0x10000) {
				b[k++] = (byte) (0xe0 | ((c >> 12) & 0x0f));
				b[k++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				b[k++] = (byte) (0x80 | (c & 0x3f));
			} else if (c < 0x200000) {
				b[k++] = (byte) (0xf0 | ((c >> 18) & 0x07));
				b[k++] = (byte) (0x80 | ((c >> 12) & 0x3f));
				b[k++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				b[k++] = (byte) (0x80 | (c & 0x3f));
			}
		}
		// Copies the k bytes actually written into an array of exact size.
		byte[] newb = new byte[k];
		for (int i = 0; i < k; i++) {
			newb[i] = b[i];
		}
		return newb;
	}

	/**
	 * A null or empty string becomes just an int 0. Otherwise the int counts encoded bytes, not
	 * chars: "é" is written as 2, then C3 A9.
	 */
	private void writeString(DataOutputStream dos, String str)
			throws IOException {
		byte[] data = null;
		if (str != null && str.length() != 0) {
			data = encodeUtf8(str);
			dos.writeInt(data.length);
			dos.write(data);
		} else {
			dos.writeInt(0);
		}
	}

	/**
	 * Mirrors writeString: a count of 0 gives "", so a null that was sent comes back as an empty
	 * string. A negative count makes array creation throw.
	 */
	private String readString(DataInputStream dis) throws IOException {
		int count = dis.readInt();
		if (count == 0) {
			return "";
		}
		System.out.println(count);
		byte[] data = new byte[count];
		dis.read(data, 0, data.length);
		return new String(data, "utf-8");
	}

	/**
	 * Frames a request as the action code, the payload byte count and the payload; a null payload
	 * gets a count of 0.
	 */
	private byte[] wrapPayload(int actionCode, byte[] payload)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(actionCode);
		if (payload != null) {
			dos.writeInt(payload.length);
			dos.write(payload);
		} else {
			dos.writeInt(0);
		}
		dos.close();
		bos.close();
		return bos.toByteArray();
	}
	
}
