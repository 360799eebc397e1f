/*
 * Holds the Chinese text shown by the game's screens as package-private constants, grouped by the
 * screen that uses them. Other classes in app.game read the fields directly, so no instance is
 * ever created.
 */
package app.game;

public class GameStrings {

	static final String COMPANY_TAG = "Example-Studio";

	/**
	 * Four lines of credit text; the first three put a space between each character so they spread
	 * wider when drawn.
	 */
	static final String[] COMPANY_INFO = new String[] { "示 例 游 戏",
			"工 作 室", "版 权 所 有", "www.studio.example" };

	static final String LABEL_SELECT = "选择";

	static final String LABEL_PAUSE = "暂停";

	static final String LABEL_CONTINUE = "继续";

	static final String LABEL_MAIN_MENU = "主菜单";

	static final String LABEL_SAVE = "保存";

	static final String LABEL_BACK = "返回";

	static final String LABEL_NEXT_PAGE = "下一页";

	static final String LABEL_PREV_PAGE = "上一页";

	static final String LABEL_OK = "确定";

	static final String LABEL_CANCEL = "取消";

	static final String LABEL_EXIT = "退出";

	static final String LABEL_SKIP = "跳过";

	/***************************************************************************
	 * LOADING SCREEN
	 **************************************************************************/

	static final String TEXT_LOADING = "正在读取 . . .";

	/***************************************************************************
	 * TEXT SCREEN
	 **************************************************************************/

	static final String TEXT_ENTER_NAME = "请输入您的姓名：";

	/***************************************************************************
	 * HIGH SCORES SCREEN
	 **************************************************************************/

	static final String TITLE_RANKING = "排  行  榜";

	static final String HEADER_RANK = "名次";

	/**
	 * Name column header, padded with a full-width ideographic space plus ASCII spaces so it spans
	 * wider than its two characters.
	 */
	static final String HEADER_NAME = "姓　　   名";

	static final String HEADER_SCORE = "得分";

	static final String LABEL_FLIP = "翻页";

	/**
	 * Same text as LABEL_FLIP ("turn page"), but a separate constant, so editing one leaves the
	 * other unchanged.
	 */
	static final String LABEL_FLIP_2 = "翻页";

	static final String LABEL_REPLAY = "重玩";

	static final String LABEL_NEXT_LEVEL = "下一关";

	static final String LABEL_ROTATE = "旋转";

	static final String LABEL_STOP = "停止";

	/**
	 * The ASCII spaces between the two characters widen the label.
	 */
	static final String LABEL_HELP = "帮    助";

	/***************************************************************************
	 * DESCRIPTION SCREEN
	 **************************************************************************/

	static final String TITLE_DESCRIPTION = "游戏描述";

	/**
	 * Gameplay summary: success depends on timing, and play moves through standoff, attack and
	 * defence phases.
	 */
	static final String TEXT_DESCRIPTION = "游戏操作集中在玩家对时机的把握上。游戏分为对峙，攻击和防守三个阶段，"
			+ "玩家要及时掌握攻防的先机，在给敌人伤害的同时，保全自己。";

	static final String TITLE_CONTROLS = "操作说明";

	/**
	 * Covers touchscreen and keypad control. A position key (up for head, down for legs) is
	 * pressed together with attack or defend, and the prompted key is tapped repeatedly to charge
	 * a special move. L toggles sound and R pauses.
	 */
	static final String TEXT_CONTROLS = "您可以有两种操作方式，一种是触摸屏。"
			+ "在游戏中，您只需点击屏幕相应位置就可以操作。"
			+ "另一种操作方式是手机键盘。在攻击或防御时，需要同时按下定位键和对应的攻击键或防御键。"
			+ "游戏开始时，默认定位到要攻击或防守人物的中间部位，上下方向键分别对应人物的“头”和“腿”。"
			+ " 在玩家进行技能攻击时，会有一个蓄力的提示，玩家需连续按下屏幕旁边提示的键来蓄力，以便用特殊招式给敌人造成最大的伤害。"
			+ "L功能键可以开关声音。R功能键是暂停键。";

	static final String TITLE_RULES = "游戏规则";

	/**
	 * Rules text: red points on the opponent trigger a normal attack and yellow points a special
	 * attack. Defending before the opponent strikes makes that attack miss.
	 */
	static final String TEXT_RULES = "对峙：双方都没有处在攻击时的状态。在这种状态下，双方无法行动，只在等待攻击或防守的时机。"
			+ "防守：在玩家自身出现被攻击点后，玩家按下防御键和相应的定位键进入防守状态。"
			+ "如果玩家先于对手攻击之前按下防御键进入防御，对方的攻击无效。"
			+ "攻击：攻击分为两个阶段。一、普通攻击：是由对手攻击部位上的红色点引发的。二、特殊攻击：是由对手攻击部位上的黄色点引发的。"
			+ "在对手身上出现可攻击点时， 玩家要抢在对手进行防御之前攻击。";

	static final String TITLE_PRODUCT_INFO = "产品信息";

	/**
	 * Segments are separated by '#', and a doubled '##' leaves an empty segment between two
	 * separators; how segments are laid out is left to the code that draws the string.
	 */
	static final String TEXT_COPYRIGHT = "版权所属：##示例游戏#工作室##更多帮助请访问：#www.studio.example#游戏版本：Ver 1.0.4#";

	/***************************************************************************
	 * ABOUT SCREEN
	 **************************************************************************/

	static final String TITLE_ABOUT = "产品信息";

	/**
	 * Contact text, using the same '#' segment separators as TEXT_COPYRIGHT.
	 */
	static final String TEXT_CONTACT = "客服电话：#010-55550100##"
			+ "客服邮件:#help@studio.example#";

	/***************************************************************************
	 * GAME SCREENS
	 **************************************************************************/

	static final String TEXT_READY = "准备...";

	static final String TEXT_PRESS_START = "按决定键开始...";

	/**
	 * Together with LABEL_START this holds one of the two characters of "start", kept as
	 * single-character constants.
	 */
	static final String LABEL_ON = "开";

	static final String LABEL_START = "始";

	/**
	 * This and LABEL_TIME end in a colon and a space, ready for a value to be appended.
	 */
	static final String LABEL_SCORE = "得分: ";

	static final String LABEL_TIME = "时间: ";

	static final String LABEL_LIVES = "剩余生命";

	static final String TEXT_PAUSED = "游戏暂停";

	static final String TEXT_LEVEL_CLEARED = "恭喜您,您通关了!";

	static final String TEXT_TIME_BONUS = "时间加分:";

	/***************************************************************************
	 * MAIN MENU SCREEN
	 **************************************************************************/

	static final String LABEL_NEW_GAME = "新游戏";

	static final String LABEL_RESUME_GAME = "继续游戏";

	static final String LABEL_HIGH_SCORES = "高分榜";

	static final String LABEL_HELP_MENU = "帮助";

	/**
	 * Same text as LABEL_EXIT.
	 */
	static final String LABEL_QUIT = "退出";

	/***************************************************************************
	 * OPTIONS SCREEN
	 **************************************************************************/

	static final String LABEL_OPTIONS = "选项";

	static final String LABEL_SOUND_ON = "开声音";

	static final String LABEL_SOUND_OFF = "关声音";

	/***************************************************************************
	 * QUIT SCREEN
	 **************************************************************************/

	static final String TEXT_CONFIRM_EXIT = "您是否要离开游戏?";

	/***************************************************************************
	 * Fight STRINGS
	 **************************************************************************/

	static final String TEXT_WIN = "恭喜您,您击败了对手!";

	static final String TEXT_LOSE = "很遗憾,您输掉了比赛";

	static final String TEXT_CHAMPION = "太棒了,您就是冠军!";

	/***************************************************************************
	 * LEVEL NAMES
	 **************************************************************************/

	static final String[] LEVEL_NAMES = { "第一关", "第二关", "第三关", "第四关", "第五关",
			"训练关" };

	/***************************************************************************
	 * HELP SCREEN
	 **************************************************************************/

	static final String[] HELP_LINES = {
			"血值：左上方是对手的生命力，右下方是您的生命力",
			"时间：每一局的时间", "分数：所得的得分", "按任意键继续..."

	};

	/**
	 * Help text for attack points: red or yellow marks on the opponent for normal or special
	 * attacks. They are aimed at head, torso or legs with the direction keys while attack is
	 * pressed.
	 */
	static final String TEXT_ATTACK_POINT = "攻击点，攻击点分为红色和黄色两种。对应您的普通攻击与特殊攻击，"
			+ "在对手身上出现。这时您可以攻击对方。被攻击部位为“头”“躯干”和“腿”对应"
			+ "键盘“上方向键”，不按，“下方向键”进行定位，同时按攻击键进行攻击。";

	static final String TEXT_DEFEND_POINT = "防御点：在您的身上出现，您要防御对方对您实施的攻击。"
			+ "防守部位为“头”“躯干”和“腿”，您需要同时按下“防御键”和对应的上下定位键，才能进行防守。";

	/**
	 * Explains charging: attacking a yellow point starts a charge that grows with repeated attack
	 * and direction presses, and a longer charge deals more damage.
	 */
	static final String TEXT_POWER_BAR = "当您对对方的黄色攻击点攻击，会有蓄力的过程，"
			+ "您需连续的按下攻击键和相应的定位键，蓄力槽会增长。蓄力值越长，给对手造成的伤害越大。";

	/**
	 * Private constructor, so the class cannot be instantiated and serves only as a holder of
	 * constants.
	 */
	private GameStrings() {
	}

}
