package platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game platform's server, which is not rebuilt: a plain HTTP server on this
 * machine that answers the account and score requests of app.net.SyncTask, with the accounts and
 * scores in memory.
 *
 * A request holds the client's version, its registration block, then each action as code, length
 * and payload. The answer is a leading int, then for each action its code, a header (payload
 * length, status, message) and the payload; it ends with the stream. A failed action answers a
 * non-zero status with its message and ends the answer there.
 */
public class PlatformServer implements HttpHandler {
	static class Account {
		int id;
		String nickname, mobile, password;
		int coins;
	}

	static class Failure extends Exception {
		Failure(String message) {
			super(message);
		}
	}

	private final List<Account> accounts = new ArrayList<Account>();
	private final List<int[]> scores = new ArrayList<int[]>();
	private final Random random = new Random();
	private HttpServer server;

	/** Usage: PlatformServer [port [community-dir]], by default 8088 and /community. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, args.length > 1 ? args[1] : "/community");
	}

	public static PlatformServer start(int port, String dir) throws IOException {
		PlatformServer platform = new PlatformServer();
		platform.listen(port, dir);
		return platform;
	}

	/** Serves at localhost:port under dir, keeping the accounts and scores it holds. */
	public void listen(int port, String dir) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(dir, this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(answer);
		readString(in);
		in.readFully(new byte[in.readInt()]);
		List<Integer> codes = new ArrayList<Integer>();
		List<byte[]> payloads = new ArrayList<byte[]>();
		try {
			while (true) {
				int code = in.readInt();
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				codes.add(code);
				payloads.add(payload);
			}
		} catch (EOFException end) {
		}
		out.writeInt(codes.size());
		Account account = null;
		for (int i = 0; i < codes.size(); i++) {
			int code = codes.get(i);
			DataInputStream request = new DataInputStream(new ByteArrayInputStream(payloads.get(i)));
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			DataOutputStream reply = new DataOutputStream(payload);
			out.writeInt(code);
			try {
				String message;
				switch (code) {
				case 1010:
					account = new Account();
					account.nickname = readString(request);
					account.mobile = readString(request);
					account.id = 10000001 + accounts.size();
					account.password = String.valueOf(100000 + random.nextInt(900000));
					accounts.add(account);
					reply.writeInt(account.id);
					writeString(reply, account.password);
					message = "注册成功，请记住您的帐号和密码。";
					break;
				case 1080:
					account = check(find(readString(request)), readString(request));
					reply.writeInt(account.id);
					message = "登录成功";
					break;
				case 1100:
					account = check(find(request.readInt()), readString(request));
					message = "登录成功";
					break;
				case 1110:
					readString(request); // the game id, then the kinds as in 1111
				case 1111:
					loggedIn(account);
					byte[] kinds = new byte[request.readInt()];
					request.readFully(kinds);
					message = "欢迎您，" + account.nickname;
					writeFields(reply, account, kinds, message);
					break;
				case 1210:
					loggedIn(account);
					account.mobile = readString(request);
					readString(request);
					account.password = readString(request);
					message = "密码修改成功";
					break;
				case 1300:
					account = find(request.readInt());
					if (!account.mobile.equals(readString(request)))
						throw new Failure("帐号与手机号码不符");
					writeString(reply, account.password);
					message = "您的密码已找回";
					break;
				case 2900:
					loggedIn(account);
					readString(request);
					request.readInt();
					request.readUnsignedByte();
					int score = request.readInt();
					scores.add(new int[] { account.id, score });
					reply.writeInt(rank(score));
					message = "积分上传成功，您的名次：" + rank(score);
					break;
				case 3000:
					writeRanks(reply);
					message = "排行榜";
					break;
				default:
					throw new Failure("未知的请求 " + code);
				}
				out.writeInt(payload.size());
				out.writeInt(0);
				writeString(out, message);
				payload.writeTo(out);
			} catch (Failure failure) {
				out.writeInt(0);
				out.writeInt(1);
				writeString(out, failure.getMessage());
				break;
			}
		}
		// streamed with no length (chunked), as a server may answer
		exchange.sendResponseHeaders(200, 0);
		OutputStream body = exchange.getResponseBody();
		answer.writeTo(body);
		body.close();
	}

	private Account find(int id) throws Failure {
		for (Account account : accounts)
			if (account.id == id)
				return account;
		throw new Failure("帐号不存在");
	}

	private Account find(String nickname) throws Failure {
		for (Account account : accounts)
			if (account.nickname.equals(nickname))
				return account;
		throw new Failure("帐号不存在");
	}

	private static Account check(Account account, String password) throws Failure {
		if (!account.password.equals(password))
			throw new Failure("密码错误");
		return account;
	}

	private static void loggedIn(Account account) throws Failure {
		if (account == null)
			throw new Failure("请先登录");
	}

	/** Kind 1 nickname, 2 mobile, 3 coins, 5 message; other kinds have no answer. */
	private static void writeFields(DataOutputStream reply, Account account, byte[] kinds, String message)
			throws IOException {
		int count = 0;
		for (byte kind : kinds)
			if (kind == 1 || kind == 2 || kind == 3 || kind == 5)
				count++;
		reply.writeInt(count);
		for (byte kind : kinds) {
			if (kind == 1 || kind == 2 || kind == 3 || kind == 5)
				reply.writeByte(kind);
			if (kind == 1)
				writeString(reply, account.nickname);
			else if (kind == 2)
				writeString(reply, account.mobile);
			else if (kind == 3)
				reply.writeInt(account.coins);
			else if (kind == 5)
				writeString(reply, message);
		}
	}

	private int rank(int score) {
		int rank = 1;
		for (int[] entry : scores)
			if (entry[1] > score)
				rank++;
		return rank;
	}

	/** The whole table, best first: id, nickname, score and rank of each upload. */
	private void writeRanks(DataOutputStream reply) throws IOException, Failure {
		List<int[]> table = new ArrayList<int[]>(scores);
		table.sort((a, b) -> b[1] - a[1]);
		reply.writeInt(table.size());
		reply.writeInt(table.size());
		for (int[] entry : table) {
			reply.writeInt(entry[0]);
			writeString(reply, find(entry[0]).nickname);
			reply.writeInt(entry[1]);
			reply.writeInt(rank(entry[1]));
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new String(data, "UTF-8");
	}

	private static void writeString(DataOutputStream out, String text) throws IOException {
		byte[] data = text.getBytes("UTF-8");
		out.writeInt(data.length);
		out.write(data);
	}
}
