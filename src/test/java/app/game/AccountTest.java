/*
 * Drives the game's platform account screens in the emulator against a PlatformServer that is
 * started once for the whole class. Each test starts a fresh emulator with start(JAD) and begins
 * at the login form. The helpers build on EmulatorTest's waitFor, command and current: form()
 * waits for a form by the label of its first item, message() waits for the one-text answer screen,
 * and register() goes through the register form and returns the login form, filled in. The upload
 * test stops the shared server and makes it listen again, so it must leave it listening when it
 * ends.
 */
package app.game;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import platform.PlatformServer;

/** The platform account against the stand-in server at the JAD's community-server. */
public class AccountTest extends EmulatorTest {
	/**
	 * Read from the built JAD, so the game and the server use the same port.
	 */
	static int port;
	static PlatformServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		String attributes = new String(Files.readAllBytes(Paths.get(JAD)), UTF_8);
		// (?s) lets .* cross line ends, so the whole file is replaced by the captured digits;
		// "community-server: localhost:8080" gives 8080. Without the attribute the text stays
		// whole and parseInt throws.
		port = Integer.parseInt(attributes.replaceAll("(?s).*community-server: localhost:(\\d+).*", "$1"));
		server = PlatformServer.start(port, "/community");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Waits for a form whose first item is a text field of that label. */
	Form form(String label) {
		// current() is read again in each check because the screen can change between calls; the
		// label is checked for null before equals.
		waitFor("the form with " + label, () -> current() instanceof Form && ((Form) current()).size() > 0
				&& ((Form) current()).get(0).getLabel() != null && ((Form) current()).get(0).getLabel().equals(label));
		return (Form) current();
	}

	Form login() {
		// Only matches while the first field carries the id label; once the nickname choice is
		// ticked it reads 用户昵称, and the tests wait with form("用户昵称") instead.
		return form(((TextField) form("用户帐号").get(0)).getLabel());
	}

	TextField field(Form form, int index) {
		return (TextField) form.get(index);
	}

	/** Waits for the message screen (a form of one text with a command that is not Cancel). */
	String message() {
		// Having no 取消 command is what tells the answer screen apart from the input forms.
		waitFor("a message", () -> current() instanceof Form && ((Form) current()).size() == 1
				&& ((Form) current()).get(0) instanceof StringItem && find("取消") == null);
		return ((StringItem) ((Form) current()).get(0)).getText();
	}

	void tick(ChoiceGroup choice, int index) {
		// setSelectedIndex alone does not reach the form's listener; notifyStateChanged does, and
		// sync waits until the event thread has handled it.
		choice.setSelectedIndex(index, true);
		choice.notifyStateChanged();
		sync();
	}

	ChoiceGroup options(Form login) {
		// Within the group, item 0 opens registering, item 1 the forgotten password and item 2 is
		// the choice that the login is saved. Item 2 of the form is a separate group that switches
		// the first field to the nickname.
		return (ChoiceGroup) login.get(3);
	}

	/** Registers from the login form and returns the form that comes back, filled in. */
	Form register(String nickname, String mobile) {
		tick(options(login()), 0);
		Form register = form("昵称");
		field(register, 0).setString(nickname);
		field(register, 1).setString(mobile);
		command("注册");
		// Confirming the success message leads back to the login form with the new id and password
		// already in it.
		assertEquals("注册成功，请记住您的帐号和密码。", message());
		command("确定");
		return login();
	}

	List loggedIn() {
		// The first 确定 sends the login form, and the second one leaves the welcome message for the
		// account List.
		command("确定");
		assertTrue(message().startsWith("欢迎您"));
		command("确定");
		waitFor("the account menu", () -> current() instanceof List);
		return (List) current();
	}

	void choose(List menu, int item) {
		menu.setSelectedIndex(item, true);
		command("确定");
	}

	/** Fills the login form and returns the message that answers it. */
	String tryLogin(String id, String password) {
		Form login = login();
		field(login, 0).setString(id);
		field(login, 1).setString(password);
		command("确定");
		return message();
	}

	/** Fills the change form (new password newpass1) and returns the message that answers it. */
	String changePassword(String old, String mobile) {
		Form change = form("旧密码");
		field(change, 0).setString(old);
		field(change, 1).setString("newpass1");
		field(change, 2).setString(mobile);
		command("提交");
		return message();
	}

	@Test
	public void theLoginFormOpensOverTheCanvasAndCancelReturnsToIt() {
		start(JAD);
		Form login = login();
		assertEquals("密码", field(login, 1).getLabel());
		assertNotNull(find("确定"));
		command("取消");
		waitFor("the game canvas", () -> current() == canvas);
		waitFor("the main menu", () -> canvas.scene == canvas.mainMenu);
	}

	@Test
	public void registeringFillsTheLoginFormAndItLogsIn() {
		start(JAD);
		Form login = register("tester", "13912345678");
		// The id that comes back is a positive number and the password has six characters.
		assertTrue(Integer.parseInt(field(login, 0).getString()) > 0);
		assertEquals(6, field(login, 1).getString().length());
		loggedIn();
	}

	@Test
	public void aNicknameLoginIsSavedAndFillsTheFormAtTheNextStart() {
		start(JAD);
		Form login = register("nightsaver", "13912345678"); // longer than the id field's 8
		String password = field(login, 1).getString();
		// Picking item 1 of the other group relabels field 0 and puts the nickname in it.
		tick((ChoiceGroup) login.get(2), 1);
		assertEquals("用户昵称", field(login, 0).getLabel());
		assertEquals("nightsaver", field(login, 0).getString());
		// Not notified: it is only read when the login is sent. restart() keeps the record store,
		// so the next start shows the nickname form with the same password and item 2 still
		// selected.
		options(login).setSelectedIndex(2, true);
		loggedIn();
		restart();
		login = form("用户昵称");
		assertEquals("nightsaver", field(login, 0).getString());
		assertEquals(password, field(login, 1).getString());
		assertTrue(options(login).isSelected(2));
		loggedIn();
	}

	@Test
	public void emptyFieldsShortAndWrongPasswordsShowTheirMessagesAndReturnToTheForm() {
		start(JAD);
		Form login = register("checker", "13912345678");
		String id = field(login, 0).getString();
		// Each error answer has a 返回 command that brings the login form back. The cases are an
		// empty id, a five-character password that is under the minimum of 6, and a wrong
		// password.
		assertEquals("用户帐号不能为空", tryLogin("", field(login, 1).getString()));
		command("返回");
		assertEquals("密码不能少于6位", tryLogin(id, "12345"));
		command("返回");
		assertEquals("密码错误", tryLogin(id, "wrong-password"));
		command("返回");
		login();
	}

	@Test
	public void aForgottenPasswordComesBackWithTheRightMobileOnly() {
		start(JAD);
		Form login = register("forgetful", "13912345678");
		String id = field(login, 0).getString();
		String password = field(login, 1).getString();
		tick(options(login), 1);
		Form forgot = form("登录ID");
		field(forgot, 0).setString("");
		field(forgot, 1).setString("13912345678");
		// No account has an empty id, so the answer is 帐号不存在.
		command("确定"); // with the mobile alone the request still goes out
		assertEquals("帐号不存在", message());
		command("返回");
		forgot = form("登录ID");
		field(forgot, 0).setString(id);
		// A real id with a mobile that differs from the registered one.
		field(forgot, 1).setString("13900000000");
		command("确定");
		assertEquals("帐号与手机号码不符", message());
		command("返回");
		forgot = form("登录ID");
		// Only the mobile is set; the id typed before is still in field 0 when the form comes
		// back.
		field(forgot, 1).setString("13912345678");
		command("确定");
		assertEquals("您的密码已找回", message());
		command("确定");
		login = login();
		// The recovered password is filled into the login form and equals the one from
		// registering.
		assertEquals(password, field(login, 1).getString());
	}

	@Test
	public void theAccountMenuShowsTheInfoChangesThePasswordAndStartsTheGame() throws Exception {
		start(JAD);
		Form login = register("member", "13912345678");
		String id = field(login, 0).getString();
		String password = field(login, 1).getString();
		List menu = loggedIn();
		choose(menu, 1);
		// Items 0 and 2 of the four-item info form are the id line and the nickname line, each
		// ending in a newline.
		waitFor("the account info", () -> current() instanceof Form && ((Form) current()).size() == 4);
		assertEquals("登录ID:" + id + "\n", ((StringItem) ((Form) current()).get(0)).getText());
		assertEquals("昵称:member\n", ((StringItem) ((Form) current()).get(2)).getText());
		command("返回");
		waitFor("the account menu", () -> current() instanceof List);
		choose((List) current(), 2);
		// A wrong old password, then an 11-digit mobile that is cut to 3 digits, then a valid
		// change; each error's 返回 leads back to the change form.
		assertEquals("密码不正确", changePassword("not-it", "13800000001"));
		command("返回");
		assertEquals("请输入11位手机号码", changePassword(password, "139"));
		command("返回");
		assertEquals("密码修改成功", changePassword(password, "13800000001"));
		command("确定");
		waitFor("the account menu", () -> current() instanceof List);
		choose((List) current(), 3); // the WAP site: MicroEmulator's platformRequest answers false
		// The menu is still on show because the request did not open anything.
		assertTrue(current() instanceof List);
		choose((List) current(), 0);
		waitFor("the game canvas", () -> current() == canvas);
		// After the change, the controller holds the new password newpass1.
		assertEquals("newpass1", midlet.gameController.getPassword());
		Thread.sleep(3500); // the message's timer, whose command was picked, must not show it again
		assertTrue(current() == canvas);
	}

	@Test
	public void aGameEndUploadsTheScoreAndAFailedUploadCanBeRetriedOrLeft() throws Exception {
		start(JAD);
		register("player", "13912345678");
		choose(loggedIn(), 0);
		waitFor("the game canvas", () -> current() == canvas);
		waitForWheel();
		// Eleven frames, then FIRE, start the fight. The life set to 0 loses it, and after 22
		// frames the right soft key (-7) ends the game, which uploads the score 300.
		openFight(1);
		frames(11);
		key(-5);
		canvas.savedScore = 300;
		fight.playerFighter.remaining = 0;
		frames(22);
		key(-7);
		assertEquals("积分上传成功，您的名次：1", message());
		assertEquals(1, midlet.gameController.getRank().playerRank);
		command("确定");
		waitFor("the game canvas", () -> current() == canvas);
		// A score of 300 enters the records table, so its name keyboard opens.
		until("the name keyboard", () -> canvas.scene == canvas.helpScreen);

		// With the server stopped, the direct upload fails. 返回 shows the ErrorCanvas in mode 1,
		// and its 确定 sends the upload again once the server listens; the second score on the
		// server ranks 2.
		server.stop();
		midlet.gameController.submitScore(0, 100, 200);
		assertEquals("网络访问错误", message());
		command("返回");
		waitFor("the upload error", () -> current() instanceof ErrorCanvas);
		assertEquals(1, ((ErrorCanvas) current()).mode);
		server.listen(port, "/community");
		command("确定");
		assertEquals("积分上传成功，您的名次：2", message());
		command("确定");
		waitFor("the game canvas", () -> current() == canvas);

		// The same failure again, this time left with 取消, which goes back to the game.
		server.stop();
		midlet.gameController.submitScore(0, 100, 200);
		command("返回");
		waitFor("the upload error", () -> current() instanceof ErrorCanvas);
		command("取消");
		waitFor("the game canvas", () -> current() == canvas);

		// A failed rank request shows mode 2, which has no 取消; 确定 is its only way back to the
		// game.
		midlet.gameController.submitRank(0, 100, 200, 1);
		command("返回");
		waitFor("the rank error", () -> current() instanceof ErrorCanvas);
		assertEquals(2, ((ErrorCanvas) current()).mode);
		assertNull(find("取消"));
		command("确定");
		waitFor("the game canvas", () -> current() == canvas);
		server.listen(port, "/community");
		// Listening again does not bring the error back.
		assertFalse(current() instanceof ErrorCanvas);
	}
}
