/*
 * Runs one session of a catching game on an Android canvas. The constructor reads preferences,
 * registers a tilt sensor, loads art, fills fixed pools of collect, avoid and power actors, and
 * then either starts a new game or rebuilds one from a saved Bundle. Each update() tick moves the
 * player from touch or tilt, checks collisions against the pools, spawns new actors on tick
 * counters, and checks for level-up and game over. render() draws whatever gameState calls for.
 * The touch callbacks only set flags, which the next update() consumes. An outside caller moves
 * the result screen along by polling isPrepareResultScreen/isLeaveResultScreen and then calling
 * prepareResultScreenCompleted or leaveResultScreenCompleted.
 */
package com.zaldera.sqe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

/**
 * Of the gesture callbacks, only downEvent and upEvent change state. The rest are empty.
 */
public class World implements TouchGestureAnalyzerCallback{
	private static final String DEBUG_TAG = World.class.getName();

	/**
	 * Becomes true only at the end of the constructor, once everything is built, and false again
	 * in cleanup. isActive reports it.
	 */
	private boolean active = false;
	private int canvasWidth;
	private int canvasHeight;
	
	private boolean sfxOn;
	private int difficulty;
	private int sensitivity;
	/**
	 * Decides whether the constructor calls restoreGame or starts a new game with resetGame and
	 * initLevel.
	 */
	private boolean fromSavedState;
	
	private SensorManager sensorManager;
	private OrientationListener orientationListener;
	/**
	 * Roll thresholds in degrees, paired index by index with tiltAngleSpeed. getSpeedForTiltAngle
	 * uses the speed of the last threshold the roll strictly exceeds.
	 */
	private int[] tiltAngle;
	private int[] tiltAngleSpeed;
	/**
	 * Horizontal step passed to move on each tick while a side quarter of the screen is held. It
	 * overrides tilt.
	 */
	private int touchMoveSpeed;
	private Random random;
	
	private boolean touchInputPause; //user requested a pause
	/**
	 * Also used on the result screen once its countdown has run out. update clears it when it is
	 * consumed.
	 */
	private boolean touchInputContinue; //When paused, user wants to continue
	private int touchInputDirection; //touch movement direction: -1 left, 0 none, 1 right
	private ScreenIndependenceHelper screenIndHelper;
	
	private Paint textPaint;
	private Paint bgPaint;
	private Paint hudPanelPaint;
	private Paint pauseOverlayPaint;
	private Paint pauseBorderPaint;
	
	private BitmapDrawable livesIcon;
	
	private Drawable bgImage;
	private Drawable resultsBgImage;
	
	/**
	 * The type count comes from entry 0 of the resource array. The instance count is the fixed
	 * pool size set in the constructor.
	 */
	private int numCollectTypes;
	private int numCollectInstances;
	
	private SpriteAnimationData[] collectAnimData;
	/**
	 * One row per collect type, holding the four ints after the two animation values in
	 * collect_list. Index 1 is the type's spawn weight out of 100, summed in spawnCollect. The
	 * whole row is handed to init.
	 */
	private int[][] collectData;
	
	/**
	 * Fixed pool. Spawning reuses the first inactive slot, so at most numCollectInstances collects
	 * exist at once.
	 */
	private Collect[] collects;

	private int numAvoidTypes;
	private int numAvoidInstances;
	
	private SpriteAnimationData[] avoidAnimData;//for animation frames
	/**
	 * Same layout as collectData, but with three ints per type; index 1 is again the spawn weight.
	 */
	private int[][] avoidData;
	
	private Avoid[] avoids;
	
	private int numPowerTypes;
	private int numPowerInstances;
	
	private SpriteAnimationData[] powerAnimData;
	private int[][] powerData;
	
	private Power[] powers;

	//POWER SPAWNING
	private int ticksSinceLastPowerSpawn;
	
	private int powerSpawnInterval; //number of ticks required until new power
	/**
	 * Chance out of 100, rolled once each time powerSpawnInterval elapses. For example, at 15
	 * about one elapsed interval in seven spawns a power.
	 */
	private int powerSpawnProbability;

	// DIFFICULTY
	// Probability values are out of 100
	private int baseCollectSpawnInterval; //number of ticks required until new collectible
	private int baseAvoidSpawnInterval;
	/**
	 * Chance out of 100 that an avoid spawns each time the avoid interval elapses. initLevel
	 * raises it per level.
	 */
	private int baseAvoidProbability;
	private float baseSpeedModifier;
	private float baseAvoidSpeedModifier;
	private float collectSpeedIncreaseRate; //not a percentage
	private float avoidSpeedIncreaseRate; //not a percentage
	/**
	 * Collects needed to clear level 0. Each level adds 2, as set in initLevel.
	 */
	private int baseNumCollectPerLevel;
	private int collectSpawnIntervalReduceRate; //out of a 1000
	private int avoidSpawnIntervalReduceRate; //out of a 1000
	
	private SpriteAnimationData playerCharAnimData;

	//SCORE
	private int currentScore;
	/**
	 * Rebuilt only when the score changes, so drawHud does not format a number on every frame.
	 */
	private String currentScoreStr;
	private int numCollected;
	/**
	 * Milliseconds left before the result screen accepts a touch. Once it goes negative, downEvent
	 * allows continuing and drawResults shows the prompt.
	 */
	private long resultScreenCountdownRemaining;
	private long resultScreenCountdownLastProcessTime;
	//LEVEL
	private int currentLevel;
	private String currentLevelStr;
	private int currentNumCollects; //at this level how many collectible to win level
	private int currentCollectSpawnInterval;
	private int currentAvoidSpawnInterval;
	private int currentAvoidSpawnProbability;
	private float currentSpeedModifier;
	private float currentAvoidSpeedModifier;

	/**
	 * Compared against the current interval in update. The avoid and power counters work the same
	 * way.
	 */
	private int ticksSinceLastCollectSpawn;
	private int ticksSinceLastAvoidSpawn;
	
	private PlayerCharacter playerCharacter;

	/**
	 * Stays null when sound effects are off. playClick then relies on soundPool also being null.
	 */
	private int[] soundIds;
	private SoundPool soundPool;

	/**
	 * update, render and downEvent all switch on these values. Known moves: PLAYING to PAUSED on a
	 * pause touch; PAUSED to PLAYING on any touch; PLAYING to PREPARE_RESULT_SCREEN when lives run
	 * out; PREPARE_RESULT_SCREEN to RESULT_SCREEN via prepareResultScreenCompleted; RESULT_SCREEN
	 * to LEAVE_RESULT_SCREEN on a touch after the countdown; LEAVE_RESULT_SCREEN to PLAYING via
	 * leaveResultScreenCompleted.
	 */
	private static final int GAME_STATE_PLAYING = 1;
	private static final int GAME_STATE_PAUSED = 2;
	private static final int GAME_STATE_LEVEL_TRANSITION = 3;
	private static final int GAME_STATE_PREPARE_RESULT_SCREEN = 4;
	private static final int GAME_STATE_RESULT_SCREEN = 5;
	private static final int GAME_STATE_LEAVE_RESULT_SCREEN = 6;
	private static final int GAME_STATE_GAME_OVER = 7;
	private int gameState;
	
	/**
	 * Read and updated by drawFps to measure the time between frames.
	 */
	private long lastFrameTimestamp;

	/**
	 * Returns score, level, input direction and player to a new game and deactivates every pooled
	 * actor. The speed modifiers are zeroed here, but both callers run initLevel right after, and
	 * initLevel sets them and the level target.
	 */
	private void resetGame(){
		touchInputDirection = 0;
		// game figures
		currentLevel = 0;
		currentScore = 0;
		currentScoreStr = String.valueOf(currentScore);
		//reset modifiers
		//SPAWNING
		currentSpeedModifier = 0.0f;
		currentAvoidSpeedModifier = 0.0f;

		playerCharacter.reset();
		
		ticksSinceLastAvoidSpawn = 0;
		// Starting the counter at the interval makes the first collect come two ticks in. For
		// example, with interval 100, tick one moves the counter from 100 to 101 and tick two
		// spawns, because the test is strictly greater.
		ticksSinceLastCollectSpawn = baseCollectSpawnInterval;
		currentCollectSpawnInterval = baseCollectSpawnInterval;
		currentAvoidSpawnInterval = baseAvoidSpawnInterval;
		currentAvoidSpawnProbability = baseAvoidProbability;

		for(int i=0;i<numCollectInstances;i++){
			collects[i].deactivate();
		}
		for(int i=0;i<numAvoidInstances;i++){
			avoids[i].deactivate();
		}
		for(int i=0;i<numPowerInstances;i++){
			powers[i].deactivate();
		}
	}
	
	/**
	 * Puts back what writeState saved. initLevel runs first for the saved level, then the saved
	 * figures, the player and every active actor of the three pools are restored over it.
	 */
	private void restoreGame(Bundle bundle){
		currentLevel = bundle.getInt(C.KEY_CURRENT_LEVEL);
		// initLevel runs before the saved figures are read because it resets numCollected to 0 and
		// recomputes the modifiers. Anything saved must overwrite it afterwards. The avoid speed
		// modifier is not saved and so comes from this level computation.
		initLevel();
		numCollected = bundle.getInt(C.KEY_NUM_COLLECTED);
		currentScore = bundle.getInt(C.KEY_CURRENT_SCORE);
		currentScoreStr = String.valueOf(currentScore);
		currentSpeedModifier = bundle.getFloat(C.KEY_CURRENT_SPEED_MODIFIER);
		ticksSinceLastCollectSpawn = bundle.getInt(C.KEY_TICKS_SINCE_LAST_ITEM_SPAWN);

		playerCharacter.numLives = bundle.getInt(C.KEY_NUM_LIVES);
		playerCharacter.spawnInvincibilityTicks = bundle.getInt(C.KEY_SPAWN_INV_TICKS);
		int playerAnim = bundle.getInt(C.KEY_PLAYER_ANIM);
		// A player saved while dying stays unable to move until the animation ends.
		if(playerAnim == C.ANIM_PLAYER_HIT){
			playerCharacter.takeDamage();
		}
		playerCharacter.restoreAnimationState(playerAnim, bundle.getInt(C.KEY_PLAYER_FRAME));
		playerCharacter.collidable = bundle.getBoolean(C.KEY_PLAYER_COLLIDABLE);
		playerCharacter.sprite.setPosition(bundle.getFloat(C.KEY_PLAYER_POS_X), bundle.getFloat(C.KEY_PLAYER_POS_Y));

		// The avoid pool is speeded with the avoid modifier and the other two pools with the
		// collect modifier, matching what spawning does.
		restoreActors(bundle, collects, collectAnimData, collectData, currentSpeedModifier, C.KEY_COLLECTS_ACTIVE, C.KEY_COLLECTS_COLLIDABLE,
				C.KEY_COLLECTS_TYPE, C.KEY_COLLECTS_ANIM, C.KEY_COLLECTS_FRAME, C.KEY_COLLECTS_X, C.KEY_COLLECTS_Y);
		restoreActors(bundle, avoids, avoidAnimData, avoidData, currentAvoidSpeedModifier, C.KEY_AVOIDS_ACTIVE, C.KEY_AVOIDS_COLLIDABLE,
				C.KEY_AVOIDS_TYPE, C.KEY_AVOIDS_ANIM, C.KEY_AVOIDS_FRAME, C.KEY_AVOIDS_X, C.KEY_AVOIDS_Y);
		restoreActors(bundle, powers, powerAnimData, powerData, currentSpeedModifier, C.KEY_POWERS_ACTIVE, C.KEY_POWERS_COLLIDABLE,
				C.KEY_POWERS_TYPE, C.KEY_POWERS_ANIM, C.KEY_POWERS_FRAME, C.KEY_POWERS_X, C.KEY_POWERS_Y);
	}

	/**
	 * Rebuilds each slot whose saved active flag is true. It runs init with the saved type's
	 * animation data and row, then overwrites animation, frame, collidable and position, and
	 * rescales speed. Slots saved as inactive are left untouched. Each saved array must hold at
	 * least actors.length entries, which holds when writeActors wrote them from pools of the same
	 * fixed sizes.
	 */
	private void restoreActors(Bundle bundle, Actor[] actors, SpriteAnimationData[] animData, int[][] data, float speedModifier,
			String activeKey, String collidableKey, String typeKey, String animKey, String frameKey, String xKey, String yKey){
		boolean[] active = bundle.getBooleanArray(activeKey);
		boolean[] collidable = bundle.getBooleanArray(collidableKey);
		int[] type = bundle.getIntArray(typeKey);
		int[] anim = bundle.getIntArray(animKey);
		int[] frame = bundle.getIntArray(frameKey);
		float[] x = bundle.getFloatArray(xKey);
		float[] y = bundle.getFloatArray(yKey);
		for(int i=0;i<actors.length;i++){
			if(active[i]){
				// Avoids take their own init and row shape. The other pools go through
				// CollectableActor's init.
				if(actors[i] instanceof Avoid){
					((Avoid) actors[i]).init(type[i], animData[type[i]], data[type[i]], canvasHeight);
				}else{
					((CollectableActor) actors[i]).init(type[i], animData[type[i]], data[type[i]], canvasHeight);
				}
				actors[i].restoreAnimationState(anim[i], frame[i]);
				actors[i].collidable = collidable[i];
				actors[i].sprite.setPosition(x[i], y[i]);
				// Speed is set after init so the current level's modifier is applied to the
				// restored actor.
				actors[i].updateSpeed(speedModifier);
			}
		}
	}
	/**
	 * Recomputes every level-dependent value from the base values by applying the per-level
	 * factors currentLevel times. The result depends only on the level, not on earlier calls.
	 * Example on NORMAL at level 2: the collect interval goes 100, then 91, then 82 with integer
	 * truncation; the avoid chance goes 10, then 19, then 28; the collect speed is 1.15 × 1.065² ≈
	 * 1.30.
	 */
	private void initLevel(){
		currentSpeedModifier = baseSpeedModifier;
		currentAvoidSpeedModifier = baseAvoidSpeedModifier;

		currentCollectSpawnInterval = baseCollectSpawnInterval;
		currentAvoidSpawnInterval = baseAvoidSpawnInterval;
		currentAvoidSpawnProbability = baseAvoidProbability;

		//determine spawn rates
		for(int i=0;i<currentLevel;i++){
			currentCollectSpawnInterval = currentCollectSpawnInterval * collectSpawnIntervalReduceRate / 1000;
			currentAvoidSpawnInterval = currentAvoidSpawnInterval * avoidSpawnIntervalReduceRate / 1000;
			currentSpeedModifier = currentSpeedModifier * collectSpeedIncreaseRate;
			currentAvoidSpeedModifier = currentAvoidSpeedModifier * avoidSpeedIncreaseRate;
			// The chance of not spawning shrinks to 90% each level, so the spawn chance approaches
			// 100 without passing it.
			int currentAvoidNotSpawnProbability = 100 - currentAvoidSpawnProbability;
			currentAvoidNotSpawnProbability = currentAvoidNotSpawnProbability * 900 / 1000;
			currentAvoidSpawnProbability = 100 - currentAvoidNotSpawnProbability;
		}

		Log.d(DEBUG_TAG, "currentLevel: "+currentLevel);
		Log.d(DEBUG_TAG, "currentCollectSpawnInterval: "+currentCollectSpawnInterval);
		Log.d(DEBUG_TAG, "currentAvoidSpawnInterval: "+currentAvoidSpawnInterval);
		Log.d(DEBUG_TAG, "currentAvoidSpawnProbability: "+currentAvoidSpawnProbability);
		
		// Example on NORMAL at level 2: 4 + 4 = 8 collects needed. The label shows "Level: 3"
		// because the level is counted from 0.
		currentNumCollects = baseNumCollectPerLevel + (currentLevel * 2);
		currentLevelStr = "Level: "+(currentLevel+1);
		numCollected = 0;

		//update on screen actors
		for(int i=0;i<numCollectInstances;i++){
			if(collects[i].active){
				collects[i].updateSpeed(currentSpeedModifier);
			}
		}
		for(int i=0;i<numAvoidInstances;i++){
			if(avoids[i].active){
				avoids[i].updateSpeed(currentAvoidSpeedModifier);
			}
		}
		for(int i=0;i<numPowerInstances;i++){
			if(powers[i].active){
				powers[i].updateSpeed(currentSpeedModifier);
			}
		}
	}
	/**
	 * The order of steps matters. Pools, difficulty base values and the player must all exist
	 * before restoreGame or resetGame/initLevel runs at the end, because those read and write
	 * them.
	 */
	public World(Context context, Bundle stateBundle,int canvasWidth,int canvasHeight){
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();

		//load user preferences
		sfxOn = prefs.getBoolean(C.SETTINGS_SFX, true);
		// The preference is stored as a string and parsed here, so a value that is not a number
		// would throw NumberFormatException. A missing value falls back to "2".
		difficulty = Integer.parseInt(prefs.getString(C.SETTINGS_DIFFICULTY, "2"));
		sensitivity = Integer.parseInt(prefs.getString(C.SETTINGS_SENSITIVITY, "2"));
		if(stateBundle != null){
			// A bundle saved before the world loaded holds the flag but no world state.
			fromSavedState = stateBundle.getBoolean(C.KEY_FROM_SAVED_STATE) && stateBundle.containsKey(C.KEY_CURRENT_LEVEL);
		}else{
			fromSavedState = false;
		}

		//setup orientation sensor and listener
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		orientationListener = new OrientationListener();
		// cleanup unregisters this listener. orientationListener.roll feeds getSpeedForTiltAngle
		// on every tick.
		sensorManager.registerListener(orientationListener, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_GAME);
		tiltAngle = new int[]{5, 10, 15, 20, 25, 30};
		// Only LOW, MEDIUM and HIGH set tiltAngleSpeed and touchMoveSpeed, and
		// getSpeedForTiltAngle reads tiltAngleSpeed.
		if(sensitivity == C.SENSITIVITY_LOW){
			tiltAngleSpeed = new int[]{0, 3, 5, 8, 12, 17};
			touchMoveSpeed = 5;
			Log.d(DEBUG_TAG,"Setting low accelerometer sensitivity");
		}else if(sensitivity == C.SENSITIVITY_MEDIUM){
			tiltAngleSpeed = new int[]{0, 5, 8, 12, 17, 25};
			Log.d(DEBUG_TAG,"Setting medium accelerometer sensitivity");
			touchMoveSpeed = 10;
		}else if(sensitivity == C.SENSITIVITY_HIGH){
			tiltAngleSpeed = new int[]{0, 10, 15, 23, 33, 50};
			Log.d(DEBUG_TAG,"Setting high accelerometer sensitivity");
			touchMoveSpeed = 15;
		}
		
		random = new Random();
		touchInputPause = false;

		// Screen independence setup
		screenIndHelper = new ScreenIndependenceHelper(canvasWidth, res.getDisplayMetrics().density);
		
		// Hud Panel Paint
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		float textSize = screenIndHelper.calculatePx(20);
		textPaint.setTextSize(textSize);
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(false);
		bgPaint.setARGB(255, 118, 215, 207);
		
		hudPanelPaint = new Paint();
		hudPanelPaint.setAntiAlias(false);
		// Alpha 180 of 255 makes the HUD panel translucent over the play area. The pause overlay
		// below uses the same colour.
		hudPanelPaint.setARGB(180, 229, 166, 100);
		
		pauseOverlayPaint = new Paint();
		pauseOverlayPaint.setAntiAlias(false);
		pauseOverlayPaint.setARGB(180, 229, 166, 100);
		
		pauseBorderPaint = new Paint();
		pauseBorderPaint.setAntiAlias(false);
		pauseBorderPaint.setARGB(255, 81, 38, 0);
		
		livesIcon = screenIndHelper.makeScaledDrawable(res, R.drawable.life);
		
		BitmapDrawable bgImageRaw =
				(BitmapDrawable) res.getDrawable(R.drawable.bg_level0);
		// The game background and the results background are scaled to the canvas with different
		// crop modes. Both are drawn at full canvas bounds in drawBg.
		bgImage = new BitmapDrawable(screenIndHelper.makeStretchableBackground(bgImageRaw, canvasWidth, canvasHeight,ScreenIndependenceHelper.CROP_TOP_AND_BOTTOM));
		
		BitmapDrawable resultsBgImageRaw =
				(BitmapDrawable) res.getDrawable(R.drawable.gameover_bg);
		resultsBgImage = new BitmapDrawable(screenIndHelper.makeStretchableBackground(resultsBgImageRaw,canvasWidth,canvasHeight,ScreenIndependenceHelper.CROP_BOTTOM));
		
		//load Collectibles
		int[] collectList = res.getIntArray(R.array.collect_list);
		numCollectTypes = collectList[0];
		numCollectInstances = 15;
		collectAnimData = new SpriteAnimationData[numCollectTypes];
		collectData = new int[numCollectTypes][];
		int numCol = 6;
		for(int i=0;i<numCollectTypes;i++){
			collectAnimData[i] = new SpriteAnimationData(res,"collect"+i,collectList[i*numCol+1],collectList[i*numCol+1+1],screenIndHelper);
			collectData[i] = new int[4];
			collectData[i][0] = collectList[i*numCol+1+2];
			collectData[i][1] = collectList[i*numCol+1+3];//spawn probability
			collectData[i][2] = collectList[i*numCol+1+4];
			collectData[i][3] = collectList[i*numCol+1+5];
		}
		collects = new Collect[numCollectInstances];
		for(int i=0;i<numCollectInstances;i++){
			collects[i] = new Collect(screenIndHelper);
		}
		
		//load Avoidibles
		int[] avoidList = res.getIntArray(R.array.avoid_list);
		numAvoidTypes = avoidList[0];
		numAvoidInstances = 5;
		avoidAnimData = new SpriteAnimationData[numAvoidTypes];
		avoidData = new int[numAvoidTypes][];
		numCol = 5;
		for(int i=0;i<numAvoidTypes;i++){
			avoidAnimData[i] = new SpriteAnimationData(res,"avoid"+i,avoidList[i*numCol+1],avoidList[i*numCol+1+1],screenIndHelper);
			avoidData[i] = new int[3];
			avoidData[i][0] = avoidList[i*numCol+1+2];
			avoidData[i][1] = avoidList[i*numCol+1+3];//spawn probability
			avoidData[i][2] = avoidList[i*numCol+1+4];
		}
		avoids = new Avoid[numAvoidInstances];
		for(int i=0;i<numAvoidInstances;i++){
			avoids[i] = new Avoid(screenIndHelper);
		}
		
		//load Powers
		int[] powerList = res.getIntArray(R.array.power_list);
		numPowerTypes = powerList[0];
		// Only two power slots, so at most two powers can be on screen at once.
		numPowerInstances = 2;
		powerAnimData = new SpriteAnimationData[numPowerTypes];
		powerData = new int[numPowerTypes][];
		numCol = 6;
		for(int i=0;i<numPowerTypes;i++){
			powerAnimData[i] = new SpriteAnimationData(res,"power"+i,powerList[i*numCol+1],powerList[i*numCol+1+1],screenIndHelper);
			powerData[i] = new int[4];
			powerData[i][0] = powerList[i*numCol+1+2];
			powerData[i][1] = powerList[i*numCol+1+3];//spawn probability
			powerData[i][2] = powerList[i*numCol+1+4];
			powerData[i][3] = powerList[i*numCol+1+5];
		}
		powers = new Power[numPowerInstances];
		for(int i=0;i<numPowerInstances;i++){
			powers[i] = new Power(screenIndHelper);
		}
		
		//POWER SPAWNING
		powerSpawnInterval = 600; //number of ticks required until new power
		powerSpawnProbability = 15;

		// Only EASY, NORMAL and HARD set these values; any other leaves them at 0.
		if (difficulty == C.DIFFICULTY_EASY) {
			baseCollectSpawnInterval = 120;
			baseAvoidSpawnInterval = 200;
			baseAvoidProbability = 8;
			baseSpeedModifier = 1.0f;
			baseAvoidSpeedModifier = 1.0f;
			collectSpeedIncreaseRate = 1.04f;
			avoidSpeedIncreaseRate = 1.04f;
			baseNumCollectPerLevel = 5;
			collectSpawnIntervalReduceRate = 950; //out of a 1000
			avoidSpawnIntervalReduceRate = 910; //out of a 1000
			Log.d(DEBUG_TAG,"Setting EASY Difficulty");
		} else if (difficulty == C.DIFFICULTY_NORMAL) {
			baseCollectSpawnInterval = 100;
			baseAvoidSpawnInterval = 150;
			baseAvoidProbability = 10;
			baseSpeedModifier = 1.15f;
			baseAvoidSpeedModifier = 1.15f;
			collectSpeedIncreaseRate = 1.065f;
			avoidSpeedIncreaseRate = 1.065f;
			baseNumCollectPerLevel = 4;
			collectSpawnIntervalReduceRate = 910; //out of a 1000
			avoidSpawnIntervalReduceRate = 880; //out of a 1000
			Log.d(DEBUG_TAG,"Setting NORMAL Difficulty");
		} else if (difficulty == C.DIFFICULTY_HARD) {
			baseNumCollectPerLevel = 3;
			baseCollectSpawnInterval = 50;
			baseAvoidSpawnInterval = 70;
			baseAvoidProbability = 14;
			baseSpeedModifier = 1.6f;
			baseAvoidSpeedModifier = 1.8f;
			collectSpeedIncreaseRate = 1.07f;
			avoidSpeedIncreaseRate = 1.07f;
			collectSpawnIntervalReduceRate = 900; //out of a 1000
			avoidSpawnIntervalReduceRate = 870; //out of a 1000
			Log.d(DEBUG_TAG,"Setting HARD Difficulty");
		}

		playerCharAnimData = new SpriteAnimationData(res,"squirrel",34,9,screenIndHelper);
		playerCharacter = new PlayerCharacter(playerCharAnimData,canvasWidth,canvasHeight,screenIndHelper);
		
		Log.d(DEBUG_TAG,"sfxOn: "+sfxOn);
		//SFX
		if(sfxOn){
			// The pool plays at most 4 streams at once. soundIds follows the order of C.SFX_LIST,
			// which is the index playClick expects.
			soundIds = new int[C.NUM_SFX];
			soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);
			for(int i=0;i<soundIds.length;i++){
				soundIds[i] = soundPool.load(context, C.SFX_LIST[i], 1);
				soundPool.setVolume(soundIds[i], 1.0f, 1.0f);
			}
		}
		// A restored game starts paused, so the player must touch before play resumes. A new game
		// starts playing at once.
		if(fromSavedState){
			restoreGame(stateBundle);
			gameState = GAME_STATE_PAUSED;
		}else{
			resetGame();
			initLevel();
			gameState = GAME_STATE_PLAYING;
		}
	
		active = true;
	}
	
	/**
	 * Synchronized with writeState and leaveResultScreenCompleted, so a save on the UI thread never
	 * reads a world half way through a tick or a reset.
	 */
	public synchronized void update(){
		switch(gameState){
		case GAME_STATE_PLAYING:
			// The pause request is consumed, and the rest of the tick (movement, collisions,
			// spawning) is skipped.
			if(touchInputPause){
				gameState = GAME_STATE_PAUSED;
				touchInputPause = false;
				break;
			}
			
			// A held side touch overrides tilt. With no touch direction, the tilt speed from the
			// sensor roll is used.
			if(playerCharacter.isAbleToMove()){
				if(touchInputDirection > 0){
					playerCharacter.move(touchMoveSpeed,0);
				}else if(touchInputDirection < 0){
					playerCharacter.move(touchMoveSpeed*-1,0);
				}else{
					playerCharacter.move(this.getSpeedForTiltAngle(orientationListener.roll),0);
				}
			}
			playerCharacter.update();
			
			//process collects
			for(int i=0;i<numCollectInstances;i++){
				// The isCollected test stops a collect that has already been taken from scoring
				// again while it stays active.
				if(collects[i].active){
					if(playerCharacter.collidesWith(collects[i]) 
							&& !collects[i].isCollected()){
						Log.d(DEBUG_TAG,"collected! "+i);
						currentScore += collects[i].score;
						currentScoreStr = String.valueOf(currentScore);
						numCollected++;
						collects[i].collected();
						playerCharacter.onCollect();
						playClick(collects[i].sfx);
					}
					collects[i].update();
				}
			}
	
			//process powers
			for(int i=0;i<numPowerInstances;i++){
				if(powers[i].active){
					if(playerCharacter.collidesWith(powers[i]) 
							&& !powers[i].isCollected()){
						Log.d(DEBUG_TAG,"power collected! "+i);
						applyPower(powers[i].powerType);
						powers[i].collected();
						playerCharacter.onPowerup();
						playClick(powers[i].sfx);
					}
					powers[i].update();
				}
			}
				
			//process avoids
			for(int i=0;i<numAvoidInstances;i++){
	    		if(avoids[i].active){
	    			// Avoids are updated before the collision test, so the hit check uses the new
	    			// position. A hit deactivates the avoid at once, so one avoid costs damage
	    			// only once.
	    			avoids[i].update();
	    			//check collision between player and obstacle
	    			if(playerCharacter.collidesWith(avoids[i])){
	    				playerCharacter.takeDamage();
						playClick(avoids[i].sfx);
	    				avoids[i].deactivate();
	    			}
	    		}
	    	}
	    	
			//SPAWNING - Collect
			if(ticksSinceLastCollectSpawn > currentCollectSpawnInterval){
				spawnCollect();
				ticksSinceLastCollectSpawn = 0;
			}else{
				ticksSinceLastCollectSpawn++;
			}
			
			//SPAWNING - Avoid
			if(ticksSinceLastAvoidSpawn > currentAvoidSpawnInterval){
				// The counter resets whether or not the roll succeeds. At a 28% chance, roughly
				// one elapsed interval in four spawns an avoid.
				if(random.nextInt(100) < currentAvoidSpawnProbability){
					spawnAvoid();
				}
				ticksSinceLastAvoidSpawn = 0;
			}else{
				ticksSinceLastAvoidSpawn++;
			}
			
			//SPAWNING - Power
			if(ticksSinceLastPowerSpawn > powerSpawnInterval){
				if(random.nextInt(100) < powerSpawnProbability){
					spawnPower();
				}
				ticksSinceLastPowerSpawn = 0;
			}else{
				ticksSinceLastPowerSpawn++;
			}

			//CHECK GAME STATE
			if(playerCharacter.numLives <= 0){
				gameState = GAME_STATE_PREPARE_RESULT_SCREEN;
				touchInputContinue = false;
				resultScreenCountdownLastProcessTime = System.currentTimeMillis();
				resultScreenCountdownRemaining = C.RESULT_SCREEN_COUNTDOWN_DURATION;
				break;
			}
			//LEVEL TRANSITION
			if(numCollected >= currentNumCollects){
				currentLevel++;
				initLevel();
			}
			
			break;
		case GAME_STATE_PAUSED:
			if(touchInputContinue){
				gameState = GAME_STATE_PLAYING;
				touchInputContinue = false;
			}
			break;
		case GAME_STATE_LEVEL_TRANSITION:
			break;
		case GAME_STATE_PREPARE_RESULT_SCREEN:
			break;
		case GAME_STATE_RESULT_SCREEN:
			// The countdown subtracts wall-clock time between ticks, so it follows real time
			// whatever the tick rate.
			long now = System.currentTimeMillis();
			long timeElapsed = now - resultScreenCountdownLastProcessTime;
			resultScreenCountdownRemaining -= timeElapsed;
			resultScreenCountdownLastProcessTime = now;
			// touchInputContinue can only be set here once the countdown is negative, because
			// downEvent ignores earlier touches.
			if(touchInputContinue){
				Log.d(DEBUG_TAG, "user touch, leave results screen");
				gameState = GAME_STATE_LEAVE_RESULT_SCREEN;
				touchInputContinue = false;
			}
			break;
		case GAME_STATE_LEAVE_RESULT_SCREEN:
			break;
		}
	}
	
	/**
	 * POWER_TYPE_ONE_UP adds a life; other types have no effect.
	 */
	private void applyPower(int powerType){
		switch(powerType){
		case C.POWER_TYPE_ONE_UP:
			playerCharacter.addNumLives(1);
			break;
		}
	}

	/**
	 * Fills the first inactive slot and does nothing if every slot is active. The type is chosen
	 * by walking cumulative weights against a roll from 0 to 99. For example, with weights 60 and
	 * 40, a roll of 75 passes 60 and lands under 100, so type 1 is chosen.
	 */
	private void spawnPower(){
		//ASSUMES TYPE 0 BEGINS AT 0 AND ONLY INCREMENTS BY 1.
		int randPos = random.nextInt(100);
		for(int i=0;i<numPowerInstances;i++){
			if(!powers[i].active){
				int prevProb = 0;
				for(int j=0;j<numPowerTypes;j++){
					prevProb += powerData[j][1];
					if(randPos < prevProb){
						powers[i].init(j,powerAnimData[j],powerData[j], canvasHeight);
						break;
					}
				}
				// nextInt(1000) scaled by the free width gives an x from 0 up to canvasWidth minus
				// the actor's width, so the actor lies fully inside the canvas. For example, with
				// a canvas of 480 and an actor of 40, a draw of 500 gives 500 × 440 / 1000 = 220.
				// y = -height places the actor just above the top edge.
				int randX = this.random.nextInt(1000)*(canvasWidth-powers[i].getWidth())/1000;
				powers[i].setPosition(randX, 0-powers[i].getHeight());
				powers[i].updateSpeed(currentSpeedModifier);
				Log.d(DEBUG_TAG, "New power "+i+" spawned at "+powers[i].getX()+", "+powers[i].getY());
				break;
			}
		}
	}
	
	/**
	 * Same weighted choice and placement as spawnPower, over the collect pool and collectData
	 * weights.
	 */
	private void spawnCollect(){
		//ASSUMES TYPE 0 BEGINS AT 0 AND ONLY INCREMENTS BY 1.
		int randPos = random.nextInt(100);
		for(int i=0;i<numCollectInstances;i++){
			if(!collects[i].active){
				int prevProb = 0;
				for(int j=0;j<numCollectTypes;j++){
					prevProb += collectData[j][1];
					if(randPos < prevProb){
						collects[i].init(j,collectAnimData[j],collectData[j],canvasHeight);
						break;
					}
				}
				int randX = this.random.nextInt(1000)*(canvasWidth-collects[i].getWidth())/1000;
				collects[i].setPosition(randX, 0-collects[i].getHeight());
				collects[i].updateSpeed(currentSpeedModifier);
				Log.d(DEBUG_TAG, "New collectible "+i+" spawned at "+collects[i].getX()+", "+collects[i].getY());
				break;
			}
		}
	}
		
	/**
	 * Same weighted choice and placement as spawnPower, but speed comes from the avoid modifier.
	 */
	private void spawnAvoid(){
		//ASSUMES TYPE 0 BEGINS AT 0 AND ONLY INCREMENTS BY 1.
		int randPos = random.nextInt(100);
		for(int i=0;i<numAvoidInstances;i++){
			if(!avoids[i].active){
				int prevProb = 0;
				for(int j=0;j<numAvoidTypes;j++){
					prevProb += avoidData[j][1];
					if(randPos < prevProb){
						Log.d(DEBUG_TAG,"XXXXXXXXXXXXXXX SPAWN AVOID XXXXXXXXXXXXXX");
						avoids[i].init(j,avoidAnimData[j],avoidData[j],canvasHeight);
						break;
					}
				}
				int randX = this.random.nextInt(1000)*(canvasWidth-avoids[i].getWidth())/1000;
				avoids[i].setPosition(randX, 0-avoids[i].getHeight());
				avoids[i].updateSpeed(currentAvoidSpeedModifier);
				break;
			}
		}
	}
	
	/**
	 * Rounds the absolute roll and takes the speed of the highest threshold it strictly exceeds,
	 * then gives it the sign of the roll. Example on MEDIUM: a roll of -13.6 rounds to 14, which
	 * passes 5 and 10 but not 15, so speed 5 is chosen and -5 returned. Rolls up to 5 give 0, and
	 * any roll above 30 gives the top speed.
	 */
	private int getSpeedForTiltAngle(float orientRoll){
		// return speed for a tilt angle, 0 means no movement
		if (orientRoll != 0f) {
			int angleCorrectedSpeed = 0, tiltAngleAbsVal = Math.round(Math.abs(orientRoll));
			for(int i=0;i<this.tiltAngle.length;i++){
				if(tiltAngleAbsVal > tiltAngle[i]){
					angleCorrectedSpeed = tiltAngleSpeed[i];
				}
			}

			return orientRoll > 0f ? angleCorrectedSpeed : angleCorrectedSpeed * -1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Layers are drawn back to front: background, actors, HUD, then any overlay. The result screen
	 * skips actors and HUD. States without a case, including PREPARE_RESULT_SCREEN, draw nothing.
	 */
	public void render(Canvas canvas){
		switch(gameState){
		case GAME_STATE_PLAYING:
			drawBg(canvas);
			drawActors(canvas);
			drawHud(canvas);
			break;
		case GAME_STATE_PAUSED:
			drawBg(canvas);
			drawActors(canvas);
			drawHud(canvas);
			drawPaused(canvas);
			break;
		case GAME_STATE_LEVEL_TRANSITION:
			drawBg(canvas);
			drawLevelTransition(canvas);
			drawHud(canvas);
			break;
		case GAME_STATE_PREPARE_RESULT_SCREEN:
			break;
		case GAME_STATE_RESULT_SCREEN:
			drawBg(canvas);
			drawResults(canvas);
			break;
		}
	}
	
	/**
	 * Switches to the results background only in RESULT_SCREEN. Bounds are reset on every draw to
	 * the full canvas.
	 */
	private void drawBg(Canvas canvas){
		// Draw background
		Drawable imageToDraw = bgImage;
		if(this.gameState == GAME_STATE_RESULT_SCREEN){
			imageToDraw = resultsBgImage;
		}
		imageToDraw.setBounds(0, 0, canvasWidth, canvasHeight);
		imageToDraw.draw(canvas);
	}
	
	/**
	 * Draws three centred lines from a quarter of the way down, spaced one text height apart.
	 */
	private void drawLevelTransition(Canvas canvas){
		textPaint.setTextAlign(Align.CENTER);
		int startY = canvasHeight / 4;
		int textGrid = Math.round(textPaint.getTextSize());
		// current level complete
		canvas.drawText("LEVEL COMPLETED", canvasWidth / 2, startY, textPaint);
		startY+=textGrid;
		canvas.drawText("TOUCH SCREEN", canvasWidth / 2, startY, textPaint);
		startY+=textGrid;
		canvas.drawText("TO CONTINUE", canvasWidth / 2, startY, textPaint);
	}
	
	/**
	 * Draws a band from one line above a quarter of the way down to five lines below it, with
	 * borders, then the score. While the countdown is 0 or more it shows whole seconds left, so
	 * 2500 ms shows "2" and anything under 1000 ms shows "0". After that it shows the continue
	 * prompt.
	 */
	private void drawResults(Canvas canvas){
		textPaint.setTextAlign(Align.CENTER);
		int textGrid = Math.round(textPaint.getTextSize());
		int startResY = canvasHeight/4 - textGrid;
		int endResY = canvasHeight/4 + (textGrid * 5);
		canvas.drawRect(0,startResY,canvasWidth,endResY,pauseOverlayPaint);
		//draw border above and below
		canvas.drawLine(0,startResY - 1,canvasWidth,startResY - 1,pauseBorderPaint);
		canvas.drawLine(0,endResY - 1,canvasWidth,endResY - 1,pauseBorderPaint);

		int startY = canvasHeight/4;
		// total score
		startY+=textGrid;
		canvas.drawText("SCORE: " + currentScore, canvasWidth / 2, startY, textPaint);
		if(resultScreenCountdownRemaining < 0){
			// wait for user continue
			startY+=(textGrid + textGrid);
			canvas.drawText("TOUCH SCREEN", canvasWidth / 2, startY, textPaint);
			startY+=textGrid;
			canvas.drawText("TO CONTINUE", canvasWidth / 2, startY, textPaint);
		}else{
			startY+=(textGrid + textGrid);
			canvas.drawText(String.valueOf(resultScreenCountdownRemaining / 1000), canvasWidth / 2, startY, textPaint);
		}
	}
	
	/**
	 * Draws one life icon per remaining life, placed left to right from the top-left corner. The
	 * bottom panel has the level on the left and the score on the right. Alignment is set before
	 * each text draw because textPaint is shared with the other draw methods.
	 */
	private void drawHud(Canvas canvas){
		for(int l=0;l<playerCharacter.numLives;l++){
			int startLifePos = l*(livesIcon.getIntrinsicWidth());
			livesIcon.setBounds(startLifePos,0,startLifePos+livesIcon.getIntrinsicWidth(),livesIcon.getIntrinsicHeight());
			livesIcon.draw(canvas);
		}
        
        //Draw HUD panel
        canvas.drawRect(0, canvasHeight - screenIndHelper.calculatePx(22),canvasWidth,canvasHeight,hudPanelPaint);
        
        textPaint.setTextAlign(Align.RIGHT);
        canvas.drawText(currentScoreStr, canvasWidth, canvasHeight - screenIndHelper.calculatePx(2), textPaint);
        textPaint.setTextAlign(Align.LEFT);
        canvas.drawText(currentLevelStr, 0, canvasHeight - screenIndHelper.calculatePx(2), textPaint);
	}
	
	/**
	 * Same band and border layout as drawResults, but two lines above and four below a quarter of
	 * the way down.
	 */
	private void drawPaused(Canvas canvas){
		int textGrid = Math.round(textPaint.getTextSize());
		int startResY = canvasHeight/4 - (textGrid*2);
		int endResY = canvasHeight/4 + (textGrid*4);
		canvas.drawRect(0,startResY,canvasWidth,endResY,pauseOverlayPaint);
		//draw border above and below
		canvas.drawLine(0,startResY - 1,canvasWidth,startResY - 1,pauseBorderPaint);
		canvas.drawLine(0,endResY - 1,canvasWidth,endResY - 1,pauseBorderPaint);

		int startY = canvasHeight/4;
		textPaint.setTextAlign(Align.CENTER);
        canvas.drawText("GAME PAUSED", canvasWidth / 2, canvasHeight / 4, textPaint);
        startY+=textGrid + textGrid;
        canvas.drawText("TOUCH SCREEN", canvasWidth / 2, startY, textPaint);
        startY+=textGrid;
        canvas.drawText("TO CONTINUE", canvasWidth / 2, startY, textPaint);
	}
	
	/**
	 * Draw order sets overlap: the player is drawn first, then collects, powers and avoids on top.
	 */
	private void drawActors(Canvas canvas){
		playerCharacter.render(canvas);
		
		//Draw Collects
		for(int i=0;i<numCollectInstances;i++){
			if(collects[i].active){
				collects[i].render(canvas);
			}
		}

		//draw powers
		for(int i=0;i<numPowerInstances;i++){
			if(powers[i].active){
				powers[i].render(canvas);
			}
		}
		
		//Draw Avoids
		for(int i=0;i<numAvoidInstances;i++){
			if(avoids[i].active){
				avoids[i].render(canvas);
			}
		}
	}
	
	/**
	 * i indexes soundIds, so it must be 0..3. With sound effects off, soundPool stays null and
	 * nothing plays.
	 */
	private void playClick(int i){
    	Log.d(DEBUG_TAG,"playerClick: "+i);
    	
    	if(soundPool != null){
    		//parameters: int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate
			soundPool.play(soundIds[i],1.0f, 1.0f, 1, 0, 1.0f);
    	}
	}
	
	
	/**
	 * Drag, swipe and tap gestures are ignored. Steering and pausing come only from down and up
	 * events.
	 */
	@Override
	public void dragEvent(int startX, int startY, int x, int y){	
	}
	@Override
	public void swipeEvent(int startX, int startY, float velocityX, float velocityY){
	}
	@Override
	public void tapEvent(int x, int y){
	}
	@Override
	public void upEvent(int x, int y){
		// Lifting the finger stops touch steering, so the next tick steers by tilt again.
		touchInputDirection = 0;
	}
	@Override
	public void downEvent(int x, int y){
		// Touch zones in PLAYING, for example on a 480-wide canvas: x above 360 steers right, x
		// below 120 steers left, and the middle of the top half pauses. The middle of the bottom
		// half does nothing. When paused, any touch continues.
		switch(gameState){
		case GAME_STATE_PLAYING:
			if(x > (canvasWidth*3)/4){//right quarter
				touchInputDirection = 1;
			}else if(x < canvasWidth/4){//left quarter
				touchInputDirection = -1;
			}else if(y < canvasHeight/2){//top half
				touchInputPause = true;
			}
			break;
		case GAME_STATE_PAUSED:
			touchInputContinue = true;
			break;
		case GAME_STATE_LEVEL_TRANSITION:
			break;
		case GAME_STATE_PREPARE_RESULT_SCREEN:
			break;
		case GAME_STATE_RESULT_SCREEN:
			// Touches before the countdown runs out are ignored, so the score stays on screen for
			// at least the countdown.
			if(resultScreenCountdownRemaining < 0){
				touchInputContinue = true;
			}
			break;
		}
	}
	
	
	/**
	 * Saves the figures, the player and each pool under the C.KEY_* keys, for restoreGame.
	 */
	public synchronized void writeState(Bundle bundle){
		bundle.putInt(C.KEY_CURRENT_LEVEL, currentLevel);
		bundle.putInt(C.KEY_NUM_COLLECTED, numCollected);
		bundle.putInt(C.KEY_CURRENT_SCORE, currentScore);
		bundle.putFloat(C.KEY_CURRENT_SPEED_MODIFIER, currentSpeedModifier);
		bundle.putInt(C.KEY_TICKS_SINCE_LAST_ITEM_SPAWN, ticksSinceLastCollectSpawn);

		bundle.putInt(C.KEY_NUM_LIVES, playerCharacter.numLives);
		bundle.putInt(C.KEY_SPAWN_INV_TICKS, playerCharacter.spawnInvincibilityTicks);
		bundle.putInt(C.KEY_PLAYER_ANIM, playerCharacter.getCurrentAnimation());
		bundle.putInt(C.KEY_PLAYER_FRAME, playerCharacter.getCurrentFrame());
		bundle.putBoolean(C.KEY_PLAYER_COLLIDABLE, playerCharacter.collidable);
		bundle.putFloat(C.KEY_PLAYER_POS_X, playerCharacter.getX());
		bundle.putFloat(C.KEY_PLAYER_POS_Y, playerCharacter.getY());

		writeActors(bundle, collects, C.KEY_COLLECTS_ACTIVE, C.KEY_COLLECTS_COLLIDABLE, C.KEY_COLLECTS_TYPE, C.KEY_COLLECTS_ANIM,
				C.KEY_COLLECTS_FRAME, C.KEY_COLLECTS_X, C.KEY_COLLECTS_Y);
		writeActors(bundle, avoids, C.KEY_AVOIDS_ACTIVE, C.KEY_AVOIDS_COLLIDABLE, C.KEY_AVOIDS_TYPE, C.KEY_AVOIDS_ANIM,
				C.KEY_AVOIDS_FRAME, C.KEY_AVOIDS_X, C.KEY_AVOIDS_Y);
		writeActors(bundle, powers, C.KEY_POWERS_ACTIVE, C.KEY_POWERS_COLLIDABLE, C.KEY_POWERS_TYPE, C.KEY_POWERS_ANIM,
				C.KEY_POWERS_FRAME, C.KEY_POWERS_X, C.KEY_POWERS_Y);
	}

	/**
	 * Writes seven parallel arrays with one entry per pool slot. Inactive slots keep the array
	 * defaults (false, 0 or 0.0), and restoreActors skips them by their active flag.
	 */
	private void writeActors(Bundle bundle, Actor[] actors, String activeKey, String collidableKey, String typeKey, String animKey,
			String frameKey, String xKey, String yKey){
		boolean[] active = new boolean[actors.length];
		boolean[] collidable = new boolean[actors.length];
		int[] type = new int[actors.length];
		int[] anim = new int[actors.length];
		int[] frame = new int[actors.length];
		float[] x = new float[actors.length];
		float[] y = new float[actors.length];
		for(int i=0;i<actors.length;i++){
			// An actor that was never spawned has no sprite yet, so only active ones are read.
			active[i] = actors[i].active;
			if(active[i]){
				collidable[i] = actors[i].collidable;
				type[i] = actors[i].actorType;
				anim[i] = actors[i].getCurrentAnimation();
				frame[i] = actors[i].getCurrentFrame();
				x[i] = actors[i].getX();
				y[i] = actors[i].getY();
			}
		}
		bundle.putBooleanArray(activeKey, active);
		bundle.putBooleanArray(collidableKey, collidable);
		bundle.putIntArray(typeKey, type);
		bundle.putIntArray(animKey, anim);
		bundle.putIntArray(frameKey, frame);
		bundle.putFloatArray(xKey, x);
		bundle.putFloatArray(yKey, y);
	}
	
	/**
	 * These predicates let the outside caller poll gameState and react to the result-screen
	 * states.
	 */
	public boolean isGameOver(){
		return this.gameState == GAME_STATE_GAME_OVER;
	}
	
	public boolean isResultScreen(){
		return this.gameState == GAME_STATE_RESULT_SCREEN;
	}
	
	public boolean isPrepareResultScreen(){
		return this.gameState == GAME_STATE_PREPARE_RESULT_SCREEN;
	}
	
	public boolean isLeaveResultScreen(){
		return this.gameState == GAME_STATE_LEAVE_RESULT_SCREEN;
	}
	
	/**
	 * Moves from preparing to showing the results. The countdown that started when lives ran out
	 * keeps counting in update.
	 */
	public void prepareResultScreenCompleted(){
		this.gameState = GAME_STATE_RESULT_SCREEN;
	}
	/**
	 * Starts a new game from level 0 in PLAYING. It is synchronized like update, so a tick never
	 * sees the pools half reset.
	 */
	public synchronized void leaveResultScreenCompleted(){
		resetGame();
		initLevel();
		gameState = GAME_STATE_PLAYING;
	}
	
	public boolean isActive(){
		return this.active;
	}
	
	/**
	 * Stops sensor updates and frees every loaded sound. soundPool is released only after each id
	 * is unloaded. sensorManager and the listener are set to null afterwards.
	 */
	public void cleanup(){
		this.active = false;
		sensorManager.unregisterListener(orientationListener);
		sensorManager = null;
		orientationListener = null;
		
		if(soundPool != null && soundIds != null){
			for(int i=0;i<soundIds.length;i++){
				soundPool.unload(soundIds[i]);
			}
			soundPool.release();
			soundPool = null;
			soundIds = null;
		}
	}
	
	/**
	 * Sets PAUSED from whatever state the game was in, so play resumes only after a touch.
	 */
	public void resumeGame(){
		gameState = GAME_STATE_PAUSED;
	}
	
	/**
	 * fps is 1000 divided by the milliseconds since the last call. For example, a 16 ms gap gives
	 * 62.5, which rounds to 63. A 0 ms gap divides to infinity, and Math.round then returns
	 * Integer.MAX_VALUE.
	 */
	private void drawFps(Canvas canvas){
		long timestamp = System.currentTimeMillis();
		long delta = timestamp - lastFrameTimestamp;
		int fps = Math.round(1000.0f / delta);
        textPaint.setTextAlign(Align.RIGHT);
        canvas.drawText(String.valueOf(fps), canvasWidth, canvasHeight, textPaint);
		lastFrameTimestamp = timestamp;
	}
	
}
