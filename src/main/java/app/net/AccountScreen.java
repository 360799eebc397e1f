/*
 * Runs a MIDP account front end as a state machine: the screen builders make a Form or List
 * current and record screenState, and commandAction sends the next command to the matching handler
 * by that state. Operations that reach the server first put their inputs into the shared
 * requestParams table. They then choose an ok and a cancel follow-up state with setStates and pass
 * a list of numeric codes plus this object to SyncTask.start. showMessage then either dispatches
 * one of those two states at once or shows a timed message screen, whose thread (run) dispatches
 * the chosen state after DELAY_MS unless a command clears waiting first. Login details persist in
 * a record store named by the gameid application property, and outcomes go back to the caller's
 * screen through openAction.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.model.GameBase;

/**
 * Handles its own commands and form item changes, and is itself the Runnable that showWaitScreen
 * starts for the timed message screen.
 */
public class AccountScreen implements CommandListener, Runnable,ItemStateListener {

	/**
	 * Zero means no id is known: showLoginScreen then tries the saved record, and the login and
	 * recovery forms show the id field blank.
	 */
	public int accountId;
	public String password="";
	public int coins;
	public String gameId;
	public String version;
	public String mobile="";
	/**
	 * Gives access to the MIDlet (midlet.midlet) for the Display, application properties and
	 * platformRequest, and receives outcomes through setFlag.
	 */
	public GameBase midlet;
	/**
	 * Screen restored by openAction; captured on the first start call only.
	 */
	private Displayable homeScreen;
	/**
	 * Text fields of whichever form was built last; checkEmptyFields and the do methods read them,
	 * so they act on the form that is currently built.
	 */
	private TextField[] fields;	
	/**
	 * Reused: first the multiple-choice login options, then the exclusive purchase choice built by
	 * showBuyOptions, which is what buySelectedItem reads.
	 */
	private ChoiceGroup options;
	private List menu;			
	/**
	 * Which screen is showing; commandAction routes by it.
	 */
	private int screenState;    
	/**
	 * Follow-up states set by setStates before each operation; showMessage and the message screen
	 * dispatch okState when given STATE_HOME and cancelState for any other value.
	 */
	private int okState;	
	private int cancelState;
	/**
	 * Shared key-value table for request inputs and results, such as the paymode array, the resid
	 * entries and the score and rank arrays.
	 */
	public Hashtable requestParams;
	/**
	 * Index into the paymode array for the form being filled.
	 */
	public int payIndex;
	public ShellInfo item;
	/**
	 * Time in milliseconds the message screen stays up before run dispatches its pending state.
	 */
	public static final int DELAY_MS = 3000;		
	/**
	 * States 15 to 18 and 21 to 23 have no screen of their own: in dispatchState they either
	 * finish through openAction or start another request. PROGRESS, ERROR and EXIT_CONFIRM are
	 * only ever set as screenState.
	 */
	private final int STATE_HOME = 0;
	private final int STATE_MENU = 1;	
	private final int STATE_PROGRESS = 2;
	private final int STATE_ERROR = 3;
	private final int STATE_REGISTER = 4;
	private final int STATE_INFO = 5;	
	private final int STATE_PAY_MODE = 6;
	private final int STATE_PAY_FORM = 7;	
	private final int STATE_SUCCESS_1 = 15;
	private final int STATE_FAIL_1 = 16;
	private final int STATE_SUCCESS_2 = 17;		
	private final int STATE_FAIL_2 = 18;
	private final int STATE_BUY_OPTIONS = 20;	
	private final int STATE_ACTION_21 = 21;		
	private final int STATE_ACTION_22 = 22;		
	private final int STATE_ACTION_23 = 23;		
	private final int STATE_EXIT_CONFIRM = 24;		
	private final int STATE_CHANGE_PASSWORD = 25;
	private final int STATE_FORGOT_PASSWORD = 27;	
	private ChoiceGroup typeChoice = null;
	/**
	 * 0 logs in by numeric account id, 1 by nickname; it also picks the layout that saveAccount
	 * writes and loadAccount reads.
	 */
	public int loginType = 0;

	private void initAppInfo() {
		gameId = midlet.midlet.getAppProperty("gameid");
		version = "1.11";
	}

	/**
	 * Record layout is an int login type, then either the int account id or the UTF nickname, then
	 * the UTF password. The store is deleted and recreated, so a successful save leaves a single
	 * record, which loadAccount reads as record id 1; store errors are ignored.
	 */
	private void saveAccount() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			if(loginType == 0)
			{
				dos.writeInt(loginType);
				dos.writeInt(accountId);
				dos.writeUTF(password);
			}
			else 
			{
				dos.writeInt(loginType);
				dos.writeUTF(nickname);
				dos.writeUTF(password);
			}
			dos.close();
			baos.close();
		} catch (IOException e) {			
		}
		// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
		// returns everything written above.
		byte[] data = baos.toByteArray();
		String rs = midlet.midlet.getAppProperty("gameid");
		try {
			// A missing store throws here and is ignored, so the first save still goes on to
			// create it.
			RecordStore.deleteRecordStore(rs);
		} catch (RecordStoreException e) {}
		try {
			RecordStore record = RecordStore.openRecordStore(rs, true);
			record.addRecord(data, 0, data.length);
			record.closeRecordStore();
		} catch (RecordStoreException e) {}
	}

	/**
	 * Deletes the saved login, so the next login form with no known id finds nothing to prefill.
	 */
	private void clearAccount() {
		String rs = midlet.midlet.getAppProperty("gameid");
		try {
			RecordStore.deleteRecordStore(rs);
		} catch (RecordStoreException e) {}
	}

	/**
	 * Returns false if the store does not exist or a read fails. On success it sets loginType and
	 * then accountId or nickname according to that type, followed by password.
	 */
	private boolean loadAccount() {
		byte[] data = null;
		String rs = midlet.midlet.getAppProperty("gameid");
		try {
			RecordStore record = RecordStore.openRecordStore(rs, false);
			data = record.getRecord(1);
			record.closeRecordStore();
		} catch (RecordStoreException e) {
			return false;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			loginType = dis.readInt();
			if(loginType == 0)
			{
				accountId = dis.readInt();
				password = dis.readUTF();
			}
			else 
			{
				nickname = dis.readUTF();
				password = dis.readUTF();
			}
			dis.close();
			bais.close();
		} catch (IOException e) {
			return false;
		}			
		return true;
	}    

	/**
	 * A name equal to text 7 becomes a BACK command with priority 0; the rest become SCREEN
	 * commands whose priority is their position in the array. Handlers later tell commands apart
	 * only by label.
	 */
	private void addMenuCommands(Displayable screen, String[] name) {
		Command[] cmd = new Command[name.length];
		for (int i = 0; i < cmd.length; i++) {
			if(name[i].equals(loadText(7)))
			{
				cmd[i] = new Command(name[i], Command.BACK,0);
			}
			else
			{
				cmd[i] = new Command(name[i], Command.SCREEN, i);
			}
			screen.addCommand(cmd[i]);
		}
		screen.setCommandListener(this);      
	}   

	/**
	 * Returns to the screen that was current when start first ran, then reports the outcome to
	 * GameBase as a type and a completed flag.
	 */
	private void openAction(int actionType, boolean completed) {
		Display.getDisplay(midlet.midlet).setCurrent(homeScreen);		
		midlet.setFlag(actionType, completed);
	}

	public AccountScreen(GameBase midlet) {
		this.midlet = midlet;
		requestParams = new Hashtable();
		initAppInfo();
	}

	/**
	 * Routes by screenState, not by the displayable passed in, so every screen builder must set
	 * screenState when it makes its screen current.
	 */
	public void commandAction(Command c, Displayable d) {
		switch (screenState) {
		case STATE_HOME :
			handleLoginCommand(c);
			break;
		case STATE_MENU :
			handleMenuCommand(c);
			break;
		case STATE_PROGRESS :
			handleWaitCommand(c);
			break;
		case STATE_ERROR:
			handleCancelCommand(c);
			break;
		case STATE_REGISTER :
			handleRegisterCommand(c);
			break;
		case STATE_INFO :
			handleInfoCommand(c);
			break;
		case STATE_PAY_MODE :
			handlePayModeCommand(c);
			break;
		case STATE_PAY_FORM :
			handlePayFormCommand(c);
			break;
		case STATE_BUY_OPTIONS :
			handleBuyOptionsCommand(c);
			break;	
		case STATE_EXIT_CONFIRM:
			handleWapWarningCommand(c);
			break;
		case STATE_CHANGE_PASSWORD:
			handleChangePasswordCommand(c);
			break;
		case STATE_FORGOT_PASSWORD:
			handleForgotCommand(c);
			break;
		}
	}

	/**
	 * With showDialog false nothing is shown: STATE_HOME dispatches okState at once and any other
	 * value dispatches cancelState. With showDialog true, STATE_PROGRESS shows a notice with a
	 * single cancel command, and any other value shows the timed message screen. waiting is set
	 * before that screen's thread starts so run does not return at once.
	 */
	public void showMessage(int pendingState, String message,
			boolean showDialog, int delayMs) {
		if (showDialog)
			if (pendingState == STATE_PROGRESS) {
				showNotice(message);          
			} else {
				waiting = true;
				showWaitScreen(pendingState, message, delayMs);     
			}
		else if (pendingState == STATE_HOME)
			dispatchState(okState); 
		else
			dispatchState(cancelState);    
	}

	private void setStates(int okState, int cancelState) {   
		this.okState = okState;     
		this.cancelState = cancelState;      
	}

	/**
	 * Maps a state to its screen or action; states not listed, such as STATE_PROGRESS, do nothing.
	 */
	private void dispatchState(int state) {
		switch (state) {
		case STATE_HOME:
			showLoginScreen();         
			break;        
		case STATE_MENU:
			showMainMenu();          
			break;					
		case STATE_REGISTER:
			showRegisterScreen();
			break;
		case STATE_INFO:
			showInfoScreen();
			break;
		case STATE_PAY_MODE:
			showPayModes();
			break;
		case STATE_PAY_FORM:
			showPayForm();
			break;
		case STATE_CHANGE_PASSWORD:
			showChangePassword();
			break;
		case STATE_FORGOT_PASSWORD:
			showForgotPassword();
			break;			
		case STATE_SUCCESS_1:
			openAction(1, true);
			break;
		case STATE_FAIL_1:
			openAction(1, false);
			break;
		case STATE_SUCCESS_2:
			openAction(2, true);
			break;
		case STATE_FAIL_2:
			openAction(2, false);
			break;
		case STATE_BUY_OPTIONS:			
			showBuyOptions();
			break;
		case STATE_ACTION_21:
			requestOrderInfo();
			break;
		case STATE_ACTION_22:
			openAction(0, true);
			break;
		case STATE_ACTION_23:
			requestAccountInfo();
			break;
		}
	}

	/**
	 * Stops at the first empty field of the current form, reports it as that field's label
	 * followed by text 9, and returns true. The message resolves to okState, so the caller must
	 * call setStates before this check.
	 */
	private boolean checkEmptyFields() {                 
		for (int i = 0; i < fields.length; i++)
			if (fields[i].size() == 0) {     
				showMessage(STATE_HOME, fields[i].getLabel() + loadText(9), true, DELAY_MS);
				return true;  
			}  
		return false;              
	}	

	/**
	 * Sets both follow-up states to STATE_HOME before showing the login form.
	 */
	public void start(GameBase game) {
		// Captured only once, so later starts still return to the screen that was current on the
		// first start.
		if(homeScreen == null)
		{
		    	homeScreen = Display.getDisplay(game.midlet).getCurrent();
		}
		setStates(STATE_HOME,STATE_HOME);     
		showLoginScreen();          
	}

	/**
	 * Builds the login form from accountId, nickname, password and loginType, and ticks the save
	 * option only when a saved record was just loaded.
	 */
	private void showLoginScreen() {           
		boolean enabled = false;
		// The store is read only while no id is held in memory, so an accountId already known is
		// never replaced by the stored one.
		if(accountId == 0)
		{
			enabled = loadAccount();
		}
		String id = "";
		if (accountId == 0) 
		{
			id = "";  
		} else 
		{
			id = String.valueOf(accountId);
		}
		Form screen = new Form("指欢堂");
		fields = new TextField[2];
		// Id login gets an 8-character NUMERIC field; nickname login gets an ANY field of up to 14
		// characters.
		if(this.loginType==0)
			fields[0] = new TextField("用户帐号", id, 8, TextField.NUMERIC);
		else
			fields[0] = new TextField("用户昵称", this.nickname, 14, TextField.ANY);
		fields[1] = new TextField(loadText(2), password, 16, TextField.ANY);
		for (int i = 0; i < fields.length; i++) {
			screen.append(fields[i]);          
		}   
		typeChoice = new ChoiceGroup("",
				Choice.EXCLUSIVE);
		typeChoice.append("用户帐号登陆", null);
		typeChoice.append("用户昵称登陆", null);
		typeChoice.setSelectedIndex(loginType, true);
		screen.append(typeChoice);
		// Indices 0 and 1 act as links handled in itemStateChanged; index 2 is read by doLogin to
		// choose between saveAccount and clearAccount.
		options = new ChoiceGroup("", Choice.MULTIPLE);
		options.append("我还不是指欢堂会员", null);
        options.append("找回密码", null);
		options.append("保存登陆信息", null);
		if (enabled)
			options.setSelectedIndex(2, true); 
        screen.append(options);
        screen.setItemStateListener(this);
		screen.append("请输入game-V的用户ID和密码。");
		screen.append("欢迎光临蓝海互动的game-V（指欢堂）无线娱乐平台，在开始玩游戏之前，请您先免费注册为会员，已经是会员则无须注册。成功登录game-V指欢堂后，您就可以尽情地玩游戏了！更多精彩无线娱乐内容，尽在蓝海互动");
		// Optional extra text stored under logoinfo, added at the end of the form when present.
		String logQuery = (String)requestParams.get("logoinfo");
		if(logQuery!=null)
			screen.append(logQuery);		
		addMenuCommands(screen, new String[]{loadText(5), loadText(6)});          
		Display.getDisplay(midlet.midlet).setCurrent(screen);
		screenState = STATE_HOME;        
	}

	public String nickname = "";
	/**
	 * Text 6 leaves through openAction(0, false); text 5 starts the login.
	 */
	private void handleLoginCommand(Command c) {                
		if (c.getLabel().equals(loadText(6))) {    						
			openAction(0,false);          
		} 
		else if (c.getLabel().equals(loadText(5))) {
			doLogin();
		}	             
	}

	/**
	 * Follow-ups: okState rebuilds the login form and cancelState opens the main menu. Example: a
	 * 5-character password goes through showMessage with STATE_HOME, so after 3000 ms the login
	 * form is rebuilt.
	 */
	private void doLogin() {
		setStates(STATE_HOME, STATE_MENU);       
		if (checkEmptyFields()) {   
			return;
		}
		// Nickname login keeps the text as entered; id login parses it, and the 8-character
		// NUMERIC field keeps it within int range.
		if(this.loginType== 1)
		{
			nickname = fields[0].getString();
		}
		else
			accountId = Integer.parseInt(fields[0].getString());
		password = fields[1].getString();
		// Passwords shorter than 6 characters are rejected with text 10 before anything is saved.
		if (password.length() < 6) {   
			showMessage(STATE_HOME, loadText(10), true, DELAY_MS); 
			return;
		}
		// The record is saved or cleared before the request starts, whatever its outcome.
		if (options.isSelected(2)) {     
			saveAccount();          
		} else {  
			clearAccount();          
		}
		// Each login type sends its own first code ahead of the shared 1110; any other loginType
		// value sends nothing.
		if(this.loginType==0)
			SyncTask.start(new int[] {1100, 1110},this); 
		else if(this.loginType == 1)
			SyncTask.start(new int[] {1080, 1110},this); 

	}

	/**
	 * Entries 0 to 3 match the cases in handleMenuCommand, so their order must stay in step with
	 * that switch.
	 */
	private void showMainMenu() {         
		menu = new List("指欢堂", List.IMPLICIT);
		menu.append(loadText(11), null);
		menu.append(loadText(12), null);
		menu.append("更改密码", null);				
		menu.append("指欢堂WAP下载站", null);			
		String[] cmdNames = {"确定",loadText(8)};
		addMenuCommands(menu, cmdNames);         		
		Display.getDisplay(midlet.midlet).setCurrent(menu);  
		screenState = STATE_MENU;   
	}

	/**
	 * Text 8 goes back to the login form; any other command, including the implicit list
	 * selection, acts on the selected index.
	 */
	private void handleMenuCommand(Command c) 
	{        
		if (c.getLabel().equals(loadText(8))) 
		{     
			showLoginScreen();     
		} 
		else switch (menu.getSelectedIndex()) 
		{
			case 0:
				openAction(0,true);
				break;
			case 1:
				requestInfoScreen();
				break;
			case 2:
				showChangePassword();
				break;				
			case 3:
				try {
					setStates(STATE_MENU, STATE_MENU);					
					String url = midlet.midlet.getAppProperty("game-v");
					// platformRequest returns true when the MIDlet must exit before the request
					// can be handled; only then is the exit warning shown, otherwise the menu
					// stays up.
					boolean confirm = midlet.midlet.platformRequest(url);
					if(confirm)
						showWapDownloadWarning();
				} catch (ConnectionNotFoundException e) {
					// Both follow-ups were just set to STATE_MENU, so this message leads back to
					// the menu after the delay.
					showMessage(STATE_HOME, "无法访问社区", true, DELAY_MS);
				}
				break;
		}			
	}       

	/**
	 * The old and new password fields start empty; the phone field is prefilled from mobile and
	 * capped at 11 characters.
	 */
	private void showChangePassword()
	{
		Form screen = new Form("更改密码");
		fields = new TextField[3];
		fields[0] = new TextField("旧密码", "", 16, TextField.ANY);
		fields[1] = new TextField("新密码", "", 16, TextField.ANY);
		fields[2] = new TextField("手机号码", mobile, 11, TextField.PHONENUMBER);
		for (int i = 0; i < fields.length; i++) {
			screen.append(fields[i]);          
		}   
		String[] cmdNames = {loadText(22),loadText(8)};
		addMenuCommands(screen, cmdNames);  
		Display.getDisplay(midlet.midlet).setCurrent(screen);  
		screenState = STATE_CHANGE_PASSWORD;   		
	}

    private void handleChangePasswordCommand(Command c) 
	{                
		if (c.getLabel().equals(loadText(22))) 
		{     
			doChangePassword();
		} 
		else if (c.getLabel().equals(loadText(8))) {     
			showMainMenu();
		}	            
	}

	/**
	 * Failures reported with STATE_HOME come back to this form through okState; cancelState opens
	 * the main menu.
	 */
	private void doChangePassword() 
	{
		setStates(STATE_CHANGE_PASSWORD, STATE_MENU);       
		if (checkEmptyFields()) {   
			return;
		}
		String oldPwd = fields[0].getString();
		String newPwd = fields[1].getString();
		String phoneNum = fields[2].getString();	
		// The old password is checked locally against the one held since login, before any request
		// is made.
		if(!oldPwd.equals(password))
		{
			showMessage(STATE_HOME, "密码不正确", true, DELAY_MS);
			return;
		}
		requestParams.put("newpassword", newPwd);		
		requestParams.put("newmobile", phoneNum);
		if (newPwd.length() < 6) {   
			showMessage(STATE_HOME, loadText(10), true, DELAY_MS);
			return;
		}
		// With the field capped at 11 characters, only exactly 11 passes.
		if (phoneNum.length() < 11) {   
			showMessage(STATE_HOME, loadText(20), true, DELAY_MS);
			return;
		}		
		// The number ends up under both newmobile and remobile.
		requestParams.put("remobile", phoneNum);		
		SyncTask.start(new int[] { 1100, 1210 }, this);
	}

	/**
	 * Chooses one command and the state run will dispatch: STATE_HOME gives text 8 with okState,
	 * any other value gives text 5 with cancelState. handleWaitCommand maps those same labels to
	 * the same states, so the command and the timer lead to the same place, whichever comes first.
	 */
	private void showWaitScreen(int pendingState, String message,
			int autoAccept) {
		Form screen = new Form(loadText(14));                 
		screen.append(message);            
		String[] cmdName;
		if (pendingState == STATE_HOME) {
			cmdName = new String[] {loadText(8)};
			this.pendingState = okState;
		} else {
			cmdName = new String[] {loadText(5)};         
			this.pendingState = cancelState;
		}           
		addMenuCommands(screen, cmdName);
		Display.getDisplay(midlet.midlet).setCurrent(screen);  
		screenState = STATE_PROGRESS;           
		// A new timer thread is started for each message; it dispatches pendingState after
		// DELAY_MS unless waiting is cleared first.
		new Thread(this).start(); 
	}

	/**
	 * Clearing waiting makes the timer thread return without dispatching, so the state is not
	 * entered twice.
	 */
	private void handleWaitCommand(Command c) {
		waiting = false;      
		if (c.getLabel().equals(loadText(8))) {    
			dispatchState(okState);          
		} else if (c.getLabel().equals(loadText(5))) {      
			dispatchState(cancelState);           
		}
	}

	/**
	 * Shown for STATE_PROGRESS; screenState STATE_ERROR routes its only command to
	 * handleCancelCommand.
	 */
	private void showNotice(String message) {       
		Form screen = new Form(loadText(14));
		screen.append(message);
		addMenuCommands(screen, new String[]{"取消"});
		Display.getDisplay(midlet.midlet).setCurrent(screen);      
		screenState = STATE_ERROR;         
	}

	/**
	 * Any command here sets SyncTask's static cancelled flag, then shows a timed message that
	 * resolves to okState.
	 */
	private void handleCancelCommand(Command c) {   
		SyncTask.cancelled = true;
		showMessage(STATE_HOME,"取消连接",true,DELAY_MS);
	}        

	/**
	 * Nickname and phone fields are prefilled with the last values held.
	 */
	private void showRegisterScreen() { 
		Form screen = new Form("指欢堂");
		fields = new TextField[2];
		fields[0] = new TextField("昵称", nickname, 14, TextField.ANY);
		fields[1] = new TextField("手机号码", mobile, 11, TextField.PHONENUMBER);
		for (int i = 0; i < fields.length; i++) {
			screen.append(fields[i]);          
		}  
		screen.append("注册过程免费，相关GPRS流量费用由电信运营商收取，蓝海互动没有任何利润分成。蓝海互动的收费项目均会明确标明收费，收费模式为通过game-V指欢堂帐户扣除点数方式，绝对不会在电话费中自动扣除。");
		if(mobile!=null)
		    fields[1].setString(mobile);		
		String[] cmdName = new String[] {"注册","返回"};			
		addMenuCommands(screen, cmdName);            
		Display.getDisplay(midlet.midlet).setCurrent(screen);        
		screenState = STATE_REGISTER;    
	}

	private void handleRegisterCommand(Command c) {    
		if (c.getLabel().equals("注册")) {     
			doRegister();
		} else if (c.getLabel().equals(loadText(8))) {
			showLoginScreen();
		}               
	}

	/**
	 * Follow-ups: okState rebuilds this form and cancelState opens the login form. Both fields
	 * must be filled, and the phone number needs 11 characters before code 1010 is sent.
	 */
	private void doRegister() {
		setStates(STATE_REGISTER, STATE_HOME);       
		if (checkEmptyFields()) {    
			return;
		}
		nickname = fields[0].getString();		
		mobile = fields[1].getString();
		requestParams.put("newnickname", nickname);
		requestParams.put("newmobile", mobile);		
		if (nickname.length() < 1) {    
			showMessage(STATE_HOME, "请输入昵称。", false, DELAY_MS);
			return;
		}
		if (mobile.length() < 11) {   
			showMessage(STATE_HOME, loadText(20), true, DELAY_MS);
			return;
		}
		requestParams.put("remobile", mobile);		
		SyncTask.start(new int[] { 1010 }, this);
	}

	/**
	 * Shows whatever accountId, coins, nickname and mobile hold right now; requestInfoScreen's
	 * cancelState leads here.
	 */
	private void showInfoScreen() {   
		Form screen = new Form("指欢堂");
		screen.append("登录ID:"+String.valueOf(accountId)+"\n");
		screen.append("欢乐币:"+String.valueOf(coins)+"\n");
		screen.append("昵称:"+this.nickname+"\n");
		screen.append("手机号码:"+this.mobile+"\n");
		addMenuCommands(screen,new String[]{loadText(8)});
		Display.getDisplay(midlet.midlet).setCurrent(screen);
		screenState = STATE_INFO;
	}
	private void handleInfoCommand(Command c) {    
		if (c.getLabel().equals(loadText(8))) {     
			showMainMenu();
		}
	}

	/**
	 * okState returns to the main menu; cancelState opens the info screen.
	 */
	private void requestInfoScreen() {
		setStates(STATE_MENU, STATE_INFO);    
		SyncTask.start(new int[] {1100, 1111 },this);           
	}

	/**
	 * Expects a PayMode array under paymode in requestParams. With exactly one mode the list is
	 * skipped, and that mode's form opens directly with payIndex 0.
	 */
	private void showPayModes() {   
		PayMode[] paymode = ((PayMode[])requestParams.get("paymode"));
		if(paymode.length == 1)
		{
			payIndex = 0;
			showPayForm();
			return;
		}
		menu = new List(loadText(23), List.IMPLICIT);
		for (int i = 0; i < paymode.length; i++) {            
			menu.append(paymode[i].name, null);
		}
		String[] cmdName = new String[] {loadText(8)};
		addMenuCommands(menu, cmdName);          
		Display.getDisplay(midlet.midlet).setCurrent(menu);
		screenState = STATE_PAY_MODE; 
	}

	/**
	 * Any command other than text 8, including the list selection, picks the mode at the list's
	 * selected index.
	 */
	private void handlePayModeCommand(Command c) {       
		if (c.getLabel().equals(loadText(8))) {     
			showMainMenu();
		} else {
			payIndex = menu.getSelectedIndex();
			showPayForm();		
		}               
	}

	private void requestPayOrder() {
		setStates(STATE_MENU, STATE_PAY_MODE);          		
		SyncTask.start(new int[] {1350 }, this);                  
	}

	/**
	 * Adds one text field per label of the chosen mode, each up to 30 characters; doPay reads them
	 * back in the same order.
	 */
	private void showPayForm() {  
		PayMode[] paymode = ((PayMode[])requestParams.get("paymode"));
		Form screen = new Form(paymode[payIndex].name);
		fields = new TextField[paymode[payIndex].labels.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new TextField(paymode[payIndex].labels[i], "", 30, TextField.ANY);
			screen.append(fields[i]);          
		} 		   		
		addMenuCommands(screen, new String[]{loadText(5), loadText(8)});
		Display.getDisplay(midlet.midlet).setCurrent(screen);    
		screenState = STATE_PAY_FORM;  
	}

	private void handlePayFormCommand(Command c) {    
		if (c.getLabel().equals(loadText(5))) {     
			doPay();
		} else if (c.getLabel().equals(loadText(8))) {
			showMainMenu();
		}               
	}

	/**
	 * Copies the entered values into the chosen PayMode's ids, replacing any earlier array, and
	 * passes that mode under selectpm. okState returns to this form and cancelState opens the main
	 * menu.
	 */
	private void doPay() {        
		setStates(STATE_PAY_FORM, STATE_MENU);
		if (checkEmptyFields()) {    
			return;
		}
		PayMode[] paymode = ((PayMode[])requestParams.get("paymode"));
		paymode[payIndex].ids = new String[fields.length];
		for (int i = 0; i < paymode[payIndex].ids.length; i++) {
			paymode[payIndex].ids[i] = fields[i].getString();
		}		
		requestParams.put("selectpm", paymode[payIndex]);		
		SyncTask.start(new int[] {1400 }, this);
	}
	/**
	 * Shown from the menu after platformRequest reports that the MIDlet must exit. The yes label
	 * leaves through openAction(0, false), and the no label returns to the main menu.
	 */
	public void showWapDownloadWarning() {
		Form help = new Form("提示");
		help.append("如访问WAP下载站，需退出当前应用程序。是否继续？");
		addMenuCommands(help,new String[]{"是","否"});
		Display.getDisplay(midlet.midlet).setCurrent(help);
		screenState = STATE_EXIT_CONFIRM; 
	}
	public void handleWapWarningCommand(Command c){
		if (c.getLabel().equals("是")) {
			openAction(0,false);
		} else if (c.getLabel().equals("否")) {
			showMainMenu();
		}
	}

	/**
	 * An id of 0 is shown blank; the id field is NUMERIC with up to 8 characters, so the parse in
	 * doForgotPassword stays within int range.
	 */
	private void showForgotPassword() {                 
		String id = "";
		if (accountId == 0) 
		{
			id = "";  
		} else 
		{
			id = String.valueOf(accountId);
		}
		Form screen = new Form("指欢堂-找回密码");
		fields = new TextField[2];
		fields[0] = new TextField("登录ID", id, 8, TextField.NUMERIC);
		fields[1] = new TextField("手机号", mobile, 11, TextField.PHONENUMBER);
		screen.append(fields[0]);
		screen.append(fields[1]);
		screen.setItemStateListener(this);
		addMenuCommands(screen, new String[]{loadText(5), "返回"});          
		Display.getDisplay(midlet.midlet).setCurrent(screen);
		screenState = STATE_FORGOT_PASSWORD;        
	}
	private void handleForgotCommand(Command c){
		if(c.getLabel().equals("返回"))
		{
			showLoginScreen();
		}
		else if (c.getLabel().equals(loadText(5))) {
			doForgotPassword();
		}
	}

	/**
	 * Does nothing when both fields are empty; either one alone is enough, and an empty id field
	 * sets accountId to 0 before code 1300 is sent.
	 */
	private void doForgotPassword()
	{
			setStates(STATE_FORGOT_PASSWORD, STATE_HOME);       
			if (fields[0].size() == 0 && fields[1].size() == 0) {    
				return;
			}

		accountId = fields[0].size() == 0 ? 0 : Integer.parseInt(fields[0].getString());
		mobile = fields[1].getString();
		SyncTask.start(new int[] {1300 }, this);
	}

	/**
	 * The follow-up states form a chain: ACTION_21 runs requestOrderInfo, whose cancelState opens
	 * the buy options, and the buy step's cancelState ACTION_23 runs this method again. ACTION_22
	 * ends through openAction(0, true).
	 */
	private void requestAccountInfo() {
		setStates(STATE_ACTION_21, STATE_ACTION_22);          
		SyncTask.start(new int[] {1100, 2651 }, this);
	}

	private void requestOrderInfo() {
		setStates(STATE_MENU, STATE_BUY_OPTIONS);          
		SyncTask.start(new int[] {1100, 2500 }, this);
	}
    
	/**
	 * Items are stored under resid followed by the resID application property, and the index
	 * selected on the buy form picks one. Coins are checked locally first; too few shows a message
	 * that leads back to the main menu through okState.
	 */
	private void buySelectedItem()
	{
		ShellInfo[] items;
		String rId = midlet.midlet.getAppProperty("resID");
		int res_id = Integer.parseInt(rId);
		items = (ShellInfo[])requestParams.get("resid" + res_id);		
		int selectedIndex = options.getSelectedIndex();
		setStates(STATE_MENU, STATE_ACTION_23);          
		if(coins < items[selectedIndex].value)
		{
			showMessage(STATE_HOME, "您的剩余欢乐币不够，请充值后购买！", true, DELAY_MS);
			return;
		}
		requestParams.put("selectShellMode",items[selectedIndex]);		
		SyncTask.start(new int[] {1100, 2600 }, this);
	}

	/**
	 * Uses the same resid key as buySelectedItem, so option i on screen matches items[i] there.
	 */
	private void showBuyOptions() {  
		ShellInfo[] items;
		String rId = midlet.midlet.getAppProperty("resID");
		int res_id = Integer.parseInt(rId);
		items = (ShellInfo[])requestParams.get("resid" + res_id);
		Form screen = new Form("购买方式");
		screen.append("您的剩余欢乐币为:" + coins);
		options = new ChoiceGroup("请选择购买方式", Choice.EXCLUSIVE);
		for (int i = 0; i < items.length; i++) {
			options.append(items[i].label + "(需要欢乐币:"+items[i].value+")", null);
		} 		   
		screen.append(options);
		String[] cmdNames = {"购买","返回"};
		addMenuCommands(screen, cmdNames);         		
		Display.getDisplay(midlet.midlet).setCurrent(screen);  
		screenState = STATE_BUY_OPTIONS;   
	}

	private void handleBuyOptionsCommand(Command c) {    
		if (c.getLabel().equals("购买")) {     
			buySelectedItem();
		} else if (c.getLabel().equals("返回")) {
			showMainMenu();
		}               
	}   

	/**
	 * okState ends with openAction(1, false) and cancelState with openAction(1, true).
	 */
	public void submitScore(int levelId, int time, int score)
	{
		setStates(STATE_FAIL_1, STATE_SUCCESS_1);    
		int[] scoreParams = {levelId,time,score};
		requestParams.put("score", scoreParams);		
		SyncTask.start(new int[] {1100, 2900}, this);		
	}
	
	/**
	 * Ends through openAction(2, ...) in the same way and sends only code 3000, with the rank
	 * array under rank.
	 */
	public void submitRank(int levelId, int time, int score, int resId)
	{
		setStates(STATE_FAIL_2, STATE_SUCCESS_2);    
		int[] rankParams = {levelId,time,score,resId};
		requestParams.put("rank", rankParams);		
		SyncTask.start(new int[] {3000}, this);		
	}

	/**
	 * okState reports type 1 with false and cancelState type 2 with true. Here the score array
	 * holds resId, levelId and time, and the rank array holds levelId, time, score and type.
	 */
	public void submitScoreAndRank(int resId,int levelId, int time, int score,int type)
	{
		setStates(STATE_FAIL_1, STATE_SUCCESS_2);    
		int[] scoreParams = {resId,levelId,time};
		int[] rankParams = {levelId,time,score,type};
		requestParams.put("score", scoreParams);		
		requestParams.put("rank", rankParams);		
		SyncTask.start(new int[] {1100, 2900, 3000}, this);		
	}

	// Language Tools.
	public String loadText(int index) {          
		// The resource starts with two bytes, then one short per index; entry i sits at byte 2 +
		// 2i and gives how far past itself the string begins. Example: index 3 skips 8 bytes,
		// reads the short at bytes 8 and 9, then skips that many bytes from byte 10 before reading
		// the UTF string. Any exception, including one caused by a missing resource, returns Err.
		try {          
			Object obj = new Object();
			InputStream is = obj.getClass().getResourceAsStream("/font.txt");                   
			DataInputStream dis = new DataInputStream(is);
			dis.skipBytes(index * 2 + 2);
			dis.skipBytes(dis.readShort());          
			String text = dis.readUTF();
			dis.close();
			return text;
		} catch (Exception ex) {
			return "Err";
		}          
	}    

	// Alert Message Timer.	  
	public void run() {
		// Loops on the clock until DELAY_MS has passed since entry, returning without dispatch as
		// soon as waiting is false; otherwise it dispatches the pendingState chosen by
		// showWaitScreen.
		long beginTime = System.currentTimeMillis();          
		long delta;
		do {
			delta = System.currentTimeMillis();
			if (!waiting) {
				return;
			}
		} while ((delta - beginTime) < DELAY_MS);
		dispatchState(pendingState);
	}

	/**
	 * Set true by showMessage before each timed message and false by handleWaitCommand; volatile
	 * because the timer thread reads it while the UI thread writes it.
	 */
	volatile boolean waiting = true;
	/**
	 * State that run dispatches when the timer expires.
	 */
	private int pendingState;

	
	/**
	 * On the login form, ticking option 0 opens registration, and otherwise ticking option 1 opens
	 * password recovery; a change that leaves only the save option ticked does nothing here. A
	 * change to typeChoice switches loginType and reshapes the first field in place without
	 * rebuilding the form.
	 */
	public void itemStateChanged(Item item) {
				if(item.equals(options)){
				  if(options.isSelected(0))
				  {
					  showRegisterScreen();
				  }
				  else if(options.isSelected(1))
				  {
					  showForgotPassword();
				  }
			  }
			  else if(item.equals(typeChoice))
			  {
				  // For id login the field is given accountId as text, so it shows 0 when no id is
				  // known, and that digit-only text stays valid when the constraint is set back to
				  // NUMERIC.
				  if(typeChoice.isSelected(0))
				  {
					  this.loginType = 0;
					  this.fields[0].setLabel("用户帐号");
					  this.fields[0].setString(accountId+"");
					  this.fields[0].setConstraints(TextField.NUMERIC);
				  }
				  else if(typeChoice.isSelected(1))
				  {
					  this.loginType = 1;
					  this.fields[0].setLabel("用户昵称");
					  // Constraints are widened to ANY and the size to 14 before a free-text
					  // nickname is inserted, so neither NUMERIC nor the id's 8 rejects it.
					  this.fields[0].setConstraints(TextField.ANY);
					  this.fields[0].setMaxSize(14);
					  this.fields[0].setString(this.nickname);
				  }
			  }

	}


}
