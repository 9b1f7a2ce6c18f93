/*
 * Keeps one shared game state: it builds or reads the tree of worlds, levels and sublevels, and it
 * derives the round time and the percentage from the difficulty and the selected world. loadGame
 * checks a preference flag. On first run, CreateGameTask generates 3 worlds of 4 levels of 20
 * sublevels, writing each one through UtilsDB, and then starts LoadGameTask. LoadGameTask reads
 * the tree back from GameDB into gameEntity and sorts it by order. getGameEntity returns the
 * cached tree, or runs that load first. WORLD_SELECTED must be set before getPercentage or
 * getSeconds is called.
 */
package com.galvivik.football.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.galvivik.football.db.GameDB;
import com.galvivik.football.db.UtilsDB;
import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.interfaces.LoadGameListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.model.SubLevelEntity;
import com.galvivik.football.model.WorldEntity;

import java.util.Comparator;
import java.util.Random;

public class Game {

	/**
	 * Sizes of the generated tree: 3 × 4 × 20 gives 240 sublevels, so CreateGameTask reports
	 * progress from 1 up to 240.
	 */
	public static final int SIZE_GAME_WOLRDS = 3;
	public static final int SIZE_WORLD_LEVELS = 4;
	public static final int SIZE_LEVEL_SUBLEVELS = 20;
	public static final int MAX_STARS = 36;

	// Seconds for round
	private static final int SECONDS_ROUND_EASY = 16;
	private static final int SECONDS_ROUND_NORMAL = 13;
	private static final int SECONDS_ROUND_HARD = 10;

	// Score for 1 second extra
	public static final int SCORE_FOR_SECOND = 5;

	// percentage for difficulty
	private static final double INITIAL_SCRATCH_PERCENTAGE_EASY = 0.28; // 28
	private static final double INITIAL_SCRATCH_PERCENTAGE_NORMAL = 0.18; // 18
	private static final double INITIAL_SCRATCH_PERCENTAGE_HARD = 0.1; // 10

	// percentage factors for  world
	private static final double[] FACTOR_APPLY_BY_WORLD = new double[] {1.0, 0.8, 0.6 };

	/**
	 * All three comparators sort in ascending order of the order field by subtracting one value
	 * from the other.
	 */
	static Comparator<WorldEntity> comparatorWorld = new Comparator<WorldEntity>() {
		@Override
		public int compare(WorldEntity o1, WorldEntity o2) {
			return o1.order - o2.order;
		}
	};

	static Comparator<LevelEntity> comparatorLevel = new Comparator<LevelEntity>() {
		@Override
		public int compare(LevelEntity o1, LevelEntity o2) {
			return o1.order - o2.order;
		}
	};

	static Comparator<SubLevelEntity> comparatorSubLevel = new Comparator<SubLevelEntity>() {
		@Override
		public int compare(SubLevelEntity o1, SubLevelEntity o2) {
			return o1.order - o2.order;
		}
	};

	private static final String PREF_DIFFICULTY = "PREF_DIFFICULTY";

	public static final int[] UNLOCK_WORLD_STARS = new int[] { 8, 16, 24 };

	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_NORMAL = 1;
	public static final int DIFFICULTY_HARD = 2;
	private GameEntity gameEntity;
	/**
	 * Cached difficulty; it starts as normal and only matches the stored value after getDifficulty
	 * or setDifficulty has run.
	 */
	private int difficulty = Game.DIFFICULTY_NORMAL;

	/**
	 * Static selection shared by every caller; getPercentage and getSeconds read WORLD_SELECTED
	 * each time they run.
	 */
	public static int WORLD_SELECTED = 0;
	public static int LEVEL_SELECTED = 0;
	public static int SUBLEVEL_SELECTED = 0;
	private static Game instance = null;

	protected Game() {
	}

	public static Game getInstance() {
		if (instance == null) {
			instance = new Game();
		}
		return instance;
	}
	
	/**
	 * Any difficulty outside 0 to 2 falls back to the normal value, here and in
	 * getInitialSecondsRound.
	 */
	private double getInitialPercentage()
	{
		switch (difficulty) {
		case DIFFICULTY_EASY:
			return Game.INITIAL_SCRATCH_PERCENTAGE_EASY;
		case DIFFICULTY_NORMAL:
			return Game.INITIAL_SCRATCH_PERCENTAGE_NORMAL;
		case DIFFICULTY_HARD:
			return Game.INITIAL_SCRATCH_PERCENTAGE_HARD;
		default:
			return Game.INITIAL_SCRATCH_PERCENTAGE_NORMAL;
		}
	}
	
	private int getInitialSecondsRound()
	{
		switch (difficulty) {
		case DIFFICULTY_EASY:
			return Game.SECONDS_ROUND_EASY;
		case DIFFICULTY_NORMAL:
			return Game.SECONDS_ROUND_NORMAL;
		case DIFFICULTY_HARD:
			return Game.SECONDS_ROUND_HARD;
		default:
			return Game.SECONDS_ROUND_NORMAL;
		}
	}
	
	/**
	 * Reads the stored value, which defaults to normal, and refreshes the cached field as a side
	 * effect.
	 */
	public int getDifficulty(Context context) {
		difficulty = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_DIFFICULTY, Game.DIFFICULTY_NORMAL);
		return difficulty;	
	}

	/**
	 * Updates the cached field at once and saves with apply, so later calls in this process see
	 * the new value.
	 */
	public void setDifficulty(Context context, int difficulty) {
		this.difficulty = difficulty;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_DIFFICULTY, difficulty).apply();
	}

	/**
	 * Example: easy in world 1 gives 0.28 × 0.8 = 0.224, and hard in world 2 gives 0.1 × 0.6 =
	 * 0.06.
	 */
	public double getPercentage()
	{
		return getInitialPercentage() * FACTOR_APPLY_BY_WORLD[Game.WORLD_SELECTED];
	}

	public int getSeconds()
	{
		// The cast truncates: normal in world 1 gives 13 × 0.8 = 10.4, so 10 seconds, and hard in
		// world 2 gives 6.
		return (int) (getInitialSecondsRound() * FACTOR_APPLY_BY_WORLD[Game.WORLD_SELECTED]);
	}
	
	
	/**
	 * The flag is only written in CreateGameTask.onPostExecute, so until generation has finished,
	 * each call takes the creation path.
	 */
	public void loadGame(Context context, LoadGameListener loadGameListener) {

		boolean db1Loaded = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				Constants.PREF_DB_1_0_LOADED, false);
		
		if (db1Loaded)
		{
			LoadGameTask loadGameTask = new LoadGameTask();
			loadGameTask.execute(context, loadGameListener);
		}
		else
		{
			CreateGameTask createDBTask = new CreateGameTask();
			createDBTask.execute(context, loadGameListener);
		}
		
	}

	// get the game
	public void getGameEntity(Context context, final GameEntityListener gameEntityListener) {

		// A cached tree goes back to the listener at once. Otherwise the listener fires when the
		// load task completes and reads the field that task filled.
		if (gameEntity != null)
			gameEntityListener.onGameEntityGot(gameEntity);
		else
			loadGame(context, new LoadGameListener() {

				@Override
				public void onGameLoaded(Integer gameEntity) {
					// loaded
					gameEntityListener.onGameEntityGot(Game.this.gameEntity);
				}

				@Override
				public void onProgress(int progress) {
					// do nothing
				}
			});
	}

	/**
	 * Runs on a background thread and replaces gameEntity with the tree read from GameDB, sorted
	 * by order.
	 */
	public class LoadGameTask extends AsyncTask<Object, Float, Long> {

		Context context;
		LoadGameListener loadGameListener;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Object... params) {

			context = (Context) params[0];
			loadGameListener = (LoadGameListener) params[1];

			GameDB gameDB = null;

			try {
				try {
					// Open the database
					gameDB = new GameDB(context);

					// If this read throws, the field keeps its earlier value, and the listener is
					// still told that loading finished.
					gameEntity = gameDB.getGameEntity(loadGameListener);

					orderLists(gameEntity);
				} catch (Exception e) {
				}

			} finally {
				// Close the database
				try {
					gameDB.close();
				} catch (Exception e) {
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			// The argument is always null; callers read the result from the gameEntity field
			// instead.
			loadGameListener.onGameLoaded(null);
		}
	}


	/**
	 * First-run generator: it builds every world, level and sublevel, saves each through UtilsDB
	 * as it goes, and gives the sublevels distinct random logo positions.
	 */
	public class CreateGameTask extends AsyncTask<Object, Float, Long> {

		Context context;
		LoadGameListener loadGameListener;

		private int progresValue = 0;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Object... params) {

			context = (Context) params[0];
			loadGameListener = (LoadGameListener) params[1];

			Random randomGenerator = null;

			// generate unique positions
			Boolean[] listPositions = new Boolean[Arrays.logo_names.length];

			int positionRandom;
			// The random window for the current level: 0 to 19 for the first level, then moved up
			// by 20 for each later level.
			int from = 0;
			int to = Game.SIZE_LEVEL_SUBLEVELS - 1;

			randomGenerator = new Random();

			WorldEntity[] worldEntityList = new WorldEntity[Game.SIZE_GAME_WOLRDS];

			for (int i = 0; i < Game.SIZE_GAME_WOLRDS; i++) {

				worldEntityList[i] = new WorldEntity("WORLD_" + i, 1, i, null);

				// set unlocked the first world
				if (i == 0)
					worldEntityList[i].isBlock = 0;

				UtilsDB.addWorld(context, worldEntityList[i]);

				LevelEntity[] levelEntityList = new LevelEntity[SIZE_WORLD_LEVELS];
				
				for (int j = 0; j < Game.SIZE_WORLD_LEVELS; j++) {

					levelEntityList[j] = new LevelEntity("LEVEL_" + i + "_" + j, worldEntityList[i].id, 1, 0, 0, 0, 0,
							null, j);

					// set unlocked the fist levls of the world
					if (j == 0)
						levelEntityList[j].isBlock = 0;
					
					UtilsDB.addLevel(context, levelEntityList[j]);

					SubLevelEntity[] subLevelEntityList = new SubLevelEntity[Game.SIZE_LEVEL_SUBLEVELS];
					
					for (int k = 0; k < Game.SIZE_LEVEL_SUBLEVELS; k++) {

						// The range is 20 for the first level and 21 afterwards, because each
						// window starts on the previous window's last index; for example, the
						// second level draws from 19 to 39.
						int range = to - from + 1;

						// Redraws until it finds a free position, so no position repeats anywhere
						// in the game; the last level draws from 219 to 239.
						do {
							positionRandom = randomGenerator.nextInt(range) + from;
						} while (isAlreadyInList(listPositions, positionRandom));

						listPositions[positionRandom] = true;

						subLevelEntityList[k] = new SubLevelEntity("SUBLEVEL_" + i + "_" + j + "_" + k, levelEntityList[j].id, SubLevelEntity.SUBLEVEL_STATE_NO_PLAYED,
								positionRandom, k);

						UtilsDB.addSubLevel(context, subLevelEntityList[k]);
						
						// Called from doInBackground, so the listener runs on the worker thread,
						// once for each sublevel.
						loadGameListener.onProgress(++progresValue);
					}

					levelEntityList[j].subLevelEntityList = subLevelEntityList;

					// The windows also carry on across worlds, because from and to are set only
					// once, before the outer loop.
					from = to;
					to = to + Game.SIZE_LEVEL_SUBLEVELS;
				}

				worldEntityList[i].levelEntityList = levelEntityList;
			}

			// The load task started in onPostExecute replaces this in-memory tree when it reads
			// the tree back from the database.
			gameEntity = new GameEntity(worldEntityList);
			orderLists(gameEntity);

			return null;
		}

		@Override
		protected void onPostExecute(Long result) {

			// Starts the load on the thread pool, so onGameLoaded fires only after the reload, and
			// the flag is written just after this call.
			new LoadGameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, loadGameListener);
			
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putBoolean(Constants.PREF_DB_1_0_LOADED, true).apply();
		}
	}

	/**
	 * Empty slots of the Boolean array are null and count as not taken.
	 */
	public static boolean isAlreadyInList(Boolean list[], int position) {
		if (list[position] == null)
			return false;
		else {
			return list[position];
		}
	}

	/**
	 * Sorts the lists in place by each entity's order field: the levels in each world, the
	 * sublevels in each level, then the worlds; every list must be non-null.
	 */
	public void orderLists(GameEntity gameEntity) {

		for (WorldEntity worldEntity : gameEntity.worldEntityList) {

			java.util.Arrays.sort(worldEntity.levelEntityList, comparatorLevel);

			for (LevelEntity levelEntity : worldEntity.levelEntityList) {
				java.util.Arrays.sort(levelEntity.subLevelEntityList, comparatorSubLevel);
			}

		}
		java.util.Arrays.sort(gameEntity.worldEntityList, comparatorWorld);

	}

}
