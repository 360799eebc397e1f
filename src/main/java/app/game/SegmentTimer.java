/*
 * Drives a fighter's state machine over a table of animation segments, each holding a start and a
 * length scaled by 100. `advanceFrame` reads them divided by 100 as frame numbers, and `animate`
 * passes them unscaled to an M3G `AnimationController` as sequence times. `advanceFrame` keeps the
 * frame inside the current state's segment and, at the end of a segment, holds, loops, counts
 * substates, or builds up the charge counter that moves the player. `changeState` gates
 * transitions, and `start`, `applyDamage` and `setSpeedLevel` maintain the `remaining` value.
 */
package app.game;

import javax.microedition.m3g.AnimationController;

/*
*定时器，实现动画帧的自动切换，以及移动玩家的位置
*/
public class SegmentTimer {
	static final int IDLE = 0;
	static final int FORWARD = 1;
	static final int BACKWARD = 2;
	static final int GUARD = 3;
	static final int SWING = 4;
	static final int SPIN = 5;
	static final int DODGE = 6;
	static final int BLOCK = 7;
	static final int STRIKE = 8;
	static final int KICK = 9;
	static final int FALL = 11;
	static final int RECOVER = 12;
	static final int STAND = 13;
	static final int HOLD = 14;
	static final int KO = 15;
	static final int CHARGE = 16;
	static final int RUSH = 17;
	static final int HIT = 18;
	static final int FINISH = 19;
	public int state;
	int frame;
	/**
	 * `initSegments` fills only rows 0 to 19. Rows 20 to 29 stay {0, 0}, a zero-length segment at
	 * time 0.
	 */
	final int segmentCount = 30;
	public int[][] segments;
	/**
	 * Indexed by the level passed to `start`, so valid levels are 0 to 4, the same range as
	 * `lengths`.
	 */
	static final int[] blockChances = new int[] {25, 30, 40, 45, 50};
	int blockChance;
	final int[] lengths = new int[] {200, 300, 400, 450, 500};
	final int[] speeds = new int[] {200, 250, 300, 350, 400};
	int remaining;
	int maxLife;
	int previousRemaining;
	int hitTimer;
	int subState;
	public Position3D player;
	public Position3D opponent;
	static final int DIRECTION_LEFT = 1;
	static final int DIRECTION_RIGHT = 2;
	int direction;
	/**
	 * Counted once per tick past the end of a KICK, CHARGE or RUSH segment. Above 35 the player
	 * accelerates, and above 65 the state becomes KO.
	 */
	static final int MAX_COUNTER = 65;
	static final int SPEED_UP_AT = 35;
	int counter;
	float speed;
	Position3D[] particles;
	static final int PHASE_MOVING = 2;
	final int minLevel;
	final int maxLevel;
	int phase;
	boolean paused;
	private int lastTime;
	private int elapsed;
	int lastState;

	public SegmentTimer() {
		super();
		paused = false;
		lastState = 0;
		minLevel = 1;
		maxLevel = 2;
		segments = new int[segmentCount][];
		initSegments();
		reset();
	}

	public void initSegments() {
		for (int i = 0; i < segmentCount; i++)
			segments[i] = new int[2];

		setSegment(segments[0], 0, 10);
		setSegment(segments[1], 10, 15);
		setSegment(segments[2], 10, 15);
		setSegment(segments[3], 10, 15);
		setSegment(segments[4], 18, 25);
		setSegment(segments[5], 24, 29);
		setSegment(segments[6], 31, 36);
		setSegment(segments[7], 38, 43);
		setSegment(segments[8], 44, 49);
		setSegment(segments[9], 24, 27);
		setSegment(segments[10], 65, 79);
		setSegment(segments[11], 80, 99);
		setSegment(segments[12], 100, 112);
		setSegment(segments[13], 15, 17);
		setSegment(segments[14], 24, 24);
		setSegment(segments[15], 55, 59);
		setSegment(segments[16], 31, 34);
		setSegment(segments[17], 38, 41);
		setSegment(segments[18], 34, 36);
		setSegment(segments[19], 18, 23);
	}

	public void setSegment(int[] segment, int start, int end) {
		// Example: `setSegment(segments[10], 65, 79)` stores {6500, 1400}, so `advanceFrame` keeps
		// that state within frames 65 to 79.
		segment[0] = start * 100;
		segment[1] = (end - start) * 100;
	}

	public void reset() {
		remaining = 0;
		state = 0;
		subState = 0;
		player = new Position3D();
		opponent = new Position3D();
		particles = new Position3D[2];
		for (int i = 0; i < particles.length; i++)
			particles[i] = new Position3D(0.0F, 0.0F, 0.0F);
	}

	public void start(int level, int direction) {
		// Example: level 2 gives a `maxLife` of 400 and a `blockChance` of 40. Progress fields and
		// the charge counter are also cleared.
		maxLife = lengths[level];
		blockChance = blockChances[level];
		remaining = maxLife;
		previousRemaining = 0;
		hitTimer = 0;
		this.direction = direction;
		counter = 0;
		speed = 0.0F;
	}

	public void applyDamage(int damage) {
		// Sets a hit timer of 4 and keeps the value before the hit in `previousRemaining`.
		// Example: 100 remaining and damage 150 gives `previousRemaining` 100 and `remaining`
		// clamped to 0.
		hitTimer = 4;
		previousRemaining = remaining;
		remaining-=damage;
		if (this.remaining <= 0) {
			this.remaining = 0;
		}
	}

	public void setSpeedLevel(int level) {
		// Overwrites `maxLife` from the `speeds` table rather than `lengths`, and refills
		// `remaining` to it.
		maxLife = speeds[level];
		remaining = this.maxLife;
	}

	public void updateAll() {
		for (int i = 0; i < particles.length; i++)
			particles[i].set(player);
		phase = 1;
	}

	public void resetCombo() {
		counter = 0;
		speed = 0.0F;
	}

	// 步进一帧后处理状态切换逻辑
	public void advanceFrame() {
		// After a state change the frame may lie outside the new segment, so it is snapped to the
		// segment's first frame. Example: SWING {1800, 700} covers frames 18 to 25, so a frame of
		// 10 becomes 18 and is then stepped to 19.
		if ((this.frame < segments[this.state][0] / 100) || (this.frame > (segments[this.state][0] + segments[this.state][1]) / 100)) {
			frame = (segments[this.state][0] / 100);
		}
		this.frame += 1;
		if (this.frame > (segments[this.state][0] + segments[this.state][1]) / 100) {
			switch (this.state) {
			case FORWARD:
			case BACKWARD:
			case GUARD:
			case HOLD:
				// Stepping back keeps these states frozen on their last frame.
				frame -= 1;
				break;
				
			case SWING:
				// The frame stays on the last frame while `subState` counts 0 to 2. On the third
				// overshoot the state switches to HOLD.
				if (subState < 2) {
					subState += 1;
				}
				else {
					state = HOLD;
					subState = 0;
				}
				frame -= 1;
				break;
				
			case KICK:
			case CHARGE:
			case RUSH:
				// Each overshoot keeps the last frame. Example: at counter 36 the speed becomes
				// 0.5 and x moves by 0.5; at 37 the speed becomes 1.0, giving 1.5 in total. At
				// counter 66 the state becomes KO.
				frame -=1;
				counter += 1;
				if (counter > MAX_COUNTER) {
					state = KO;
				} 
				else if (counter > SPEED_UP_AT) {
					phase = PHASE_MOVING;
					speed += 0.5F;
					switch (this.direction) {
					case DIRECTION_LEFT:
						this.player.x -= speed;
						break;
					
					case DIRECTION_RIGHT:
						this.player.x += speed;
						break;
					}
				}
				break;
				
			case FALL:
				// FALL restarts from its first frame, so it loops instead of holding.
				frame = (segments[this.state][0] / 100);
				break;
				
			case RECOVER:
				frame -= 1;
				break;
				
			case FINISH:
				if (this.subState < 1) {
					this.subState += 1;
				} 
				else {
					this.state = HOLD;
					this.subState = 0;
				}
				frame -= 1;
				break;
				
			default:
				// Any other state that runs off its segment end, including IDLE, STRIKE and KO,
				// returns to IDLE.
				state = IDLE;
			}
		}
	}

	public void changeState(int newState) {
		// Any new state is accepted only from IDLE, FORWARD, BACKWARD, GUARD or HOLD. STRIKE,
		// FALL, RECOVER and HIT are then forced from any state, interrupting running actions.
		switch (state) {
		case IDLE:
		case FORWARD:
		case BACKWARD:
		case GUARD:
		case HOLD:
			this.state = newState;
			break;
		}
		
		switch (newState) {
		case STRIKE:
		case FALL:
		case RECOVER:
		case HIT:
			this.state = newState;
		}
	}

	// 根据计时器在各段之间跳转
	public void animate(int time, AnimationController controller) {
		// On the first call `lastTime` is 0, so it is seeded with `time` and the first elapsed
		// increment is 0.
		if (this.lastTime == 0)
			this.lastTime = time;
		this.elapsed += (time - this.lastTime);
		
		// The controller is repositioned whenever the state changed since the last call. IDLE and
		// FALL are also re-armed each time their segment length has elapsed, which loops them.
		// Example: IDLE {0, 1000} restarts at sequence time 0 once 1000 has accumulated.
		if (((this.elapsed >= segments[this.state][1]) && ((this.state == IDLE) || (this.state == FALL)))
				|| (this.lastState != this.state)) {
			controller.setActiveInterval(time, time + segments[this.state][1]);
			controller.setPosition(segments[this.state][0], time);
			this.elapsed = 0;
		}
		this.lastTime = time;
		this.lastState = state;
	}

	class Section {
		int start;
		int length;
		int end;

		public void set(int start, int length, int end) {
			this.start = start;
			this.length = length;
			this.end = end;
		}
	}
}
