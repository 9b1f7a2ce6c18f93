/*
 * SQLite storage for game progress in three tables, worlds, levels and sublevels, each child row
 * pointing at its parent through a key column. All instances share one static connection, opened
 * by the first constructor and counted under a lock, so each constructor call must be matched by
 * close(). getGameEntity walks the tree: every world, then that world's levels, then each level's
 * sublevels, filling fixed-size arrays and reporting a running count per sublevel read. The add
 * methods insert one row each and the update methods rewrite all non-key columns of the row with
 * the matching id.
 */
package com.galvivik.football.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvivik.football.interfaces.LoadGameListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.LevelEntity;
import com.galvivik.football.model.SubLevelEntity;
import com.galvivik.football.model.WorldEntity;
import com.galvivik.football.utils.Game;

public class GameDB {

	private static final String DATABASE_NAME = "game.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * TABLA 1 World
	 */
	//table name 
	private static final String TABLE_WORLD = "table_world";
	// id world
	private static final String ID_WORLD = "id_world";
	// "is_block" world
	private static final String IS_BLOCK_WORLD = "is_block_world";
	// order world
	private static final String ORDER_WORLD = "order_world";
	 
	/**
	 * TABLA 2 Level
	 */
	//table name
	private static final String TABLE_LEVEL = "table_level";
	// id level
	private static final String ID_LEVEL = "id_level";
	//id world key
	private static final String ID_WORLD_KEY = "id_world_key";
	// "is_block" level
	private static final String IS_BLOCK_LEVEL = "is_block_level";
	//score level
	private static final String SCORE_LEVEL = "score_level";
	//stars level
	private static final String STARS_LEVEL = "stars_level";
	//order level
	private static final String ORDER_LEVEL = "order_level";
	//logos completed
	private static final String LOGOS_COMPLETED_LEVEL = "logos_completed_level";
	//logos failed
	private static final String LOGOS_FAILED_LEVEL = "logos_failed_level";
	 
	 /**
	  * TABLA 3 SubLevel
	  */
	//table name 
	private static final String TABLE_SUBLEVEL = "table_sublevel";
	// id sublevel
	private static final String ID_SUBLEVEL = "id_sublevel";
	// order sublevel
	private static final String ORDER_SUBLEVEL = "order_sublevel";
	// state sublevel
	private static final String STATE_SUBLEVEL = "state_sublevel";
	// position sublevel
	private static final String POSITION_SUBLEVEL = "position_sublevel";
	// id level key
	private static final String ID_LEVEL_KEY = "id_level_key";
	 
	/**
	 * Set by DatabaseHelper's constructor and used only by onUpgrade to delete the database file.
	 */
	private Context ctx;
	/**
	 * Static, so the lock, count, helper and connection are shared by every instance in the
	 * process.
	 */
	private static Object mutex = new Object(); 
	private static int dataBaseConsumers = 0;
	private static DatabaseHelper dbOpenHelper = null; 
	private static SQLiteDatabase db = null;
	/**
	 * Per instance and never reset, so a second getGameEntity call on the same instance keeps
	 * counting from the previous total.
	 */
	private int progresValue = 0;

	/** 
	  * Constructor 
	  *  
	  * @param ctx  
	  *            application context 
	  */ 
	public GameDB(Context ctx) { 
		// The first instance opens the shared helper and connection and later ones share it; the
		// count lets close() keep the connection open while other instances still hold it.
		synchronized (mutex) {
			dataBaseConsumers++;
			if (db == null) {
				dbOpenHelper = new DatabaseHelper(ctx);
				db = dbOpenHelper.getWritableDatabase(); 
			}
		}
	} 

	/**
	 * Decrements the shared count and closes only when it reaches zero. With two open instances,
	 * the first close leaves the count at 1 and the connection open; the second brings it to 0,
	 * closes it and nulls both statics so the next constructor reopens.
	 */
	public void close() {
		synchronized (mutex) {
			dataBaseConsumers--;
			if (db != null)
			{
				if (dataBaseConsumers == 0)
				{
					db.close();
					db = null;
					dbOpenHelper = null;
				}
			}
		}
	}

	/**
	 * Slots beyond the number of world rows stay null; a row past Game.SIZE_GAME_WOLRDS throws
	 * inside the try, so the worlds read so far are still returned.
	 */
	public GameEntity getGameEntity(LoadGameListener loadGameListener){
		GameEntity game = new GameEntity();

		Cursor c = null;
		WorldEntity worlds[] = new WorldEntity[Game.SIZE_GAME_WOLRDS];
		int contadorWorlds = 0;
		try{
			// There is no ORDER BY, so array positions follow the row order SQLite returns, not
			// the order column.
			c = db.rawQuery("SELECT " + ID_WORLD + "," +  IS_BLOCK_WORLD + "," + ORDER_WORLD + " " +"FROM " + TABLE_WORLD, null);
			    	
			while (c.moveToNext()) 
			{
				WorldEntity w = new WorldEntity();
				w.id = c.getString(0);
				w.isBlock = c.getInt(1);
				w.order = c.getInt(2);
				worlds[contadorWorlds] = w;
				contadorWorlds++;

				// The level query runs while this cursor is still open, giving nested cursors
				// three levels deep.
				w.levelEntityList = getWorldLevels(w, loadGameListener);

			}
		}catch(Throwable e){
			// Every Throwable is logged and swallowed; the caller gets a partly filled game with
			// no error signal.
			Log.v(null, "Error geting in method: "+e);
		} finally {
			if (c != null)
			{		
				c.close();
			}
		}
		game.worldEntityList = worlds;
		return game;
	}

	private LevelEntity[] getWorldLevels(WorldEntity w, LoadGameListener loadGameListener){
		LevelEntity[] levels = new LevelEntity[Game.SIZE_WORLD_LEVELS];
		Cursor c = null;
		int cont = 0;
		try{
			// The world id is bound as a parameter instead of being joined into the SQL text.
			c = db.rawQuery("SELECT " + ID_LEVEL + "," +  IS_BLOCK_LEVEL + "," + LOGOS_COMPLETED_LEVEL + "," + LOGOS_FAILED_LEVEL + "," + SCORE_LEVEL + "," + STARS_LEVEL + "," + ID_WORLD_KEY + "," + ORDER_LEVEL + " " +"FROM " + TABLE_LEVEL + " WHERE " + ID_WORLD_KEY+"= ?", new String[] {w.id});
			while (c.moveToNext()) 
			{
				LevelEntity l = new LevelEntity();
				l.id = c.getString(0);
				l.isBlock = c.getInt(1);
				l.logosCompleted = c.getInt(2);
				l.logosFailed = c.getInt(3);
				l.score = c.getInt(4);
				l.stars = c.getInt(5);
				l.idWorldKey = c.getString(6);
				l.order = c.getInt(7);
				levels[cont] = l;
				cont++;

				l.subLevelEntityList = getLevelSublevels(l, loadGameListener);

			}
		}catch(Throwable e){
			Log.v(null, "Error geting in method: "+e);
		} finally {
			if (c != null)
			{		
				c.close();
			}
		}
		return levels;
	}

	private SubLevelEntity[] getLevelSublevels(LevelEntity l, LoadGameListener loadGameListener){
		// Same sizing rule as worlds: unused slots stay null and extra rows end the loop through
		// the catch.
		SubLevelEntity[] subLevels = new SubLevelEntity[Game.SIZE_LEVEL_SUBLEVELS];
		Cursor c = null;
		int cont = 0;
		try{
			c = db.rawQuery("SELECT " + ID_SUBLEVEL + "," +  ORDER_SUBLEVEL + "," + STATE_SUBLEVEL + "," + POSITION_SUBLEVEL + "," + ID_LEVEL_KEY + " " +"FROM " + TABLE_SUBLEVEL + " WHERE " + ID_LEVEL_KEY+"= ?", new String[] {l.id});
			
			while (c.moveToNext()) 
			{
				SubLevelEntity sl = new SubLevelEntity();
				sl.id = c.getString(0);
				sl.order = c.getInt(1);
				sl.state = c.getInt(2);
				sl.position = c.getInt(3);
				sl.idLevelKey = c.getString(4);
				subLevels[cont] = sl;
				cont++;
				// Pre-increment, so the first sublevel reports 1; with two levels of three
				// sublevels each, the listener sees 1 to 6 across both levels.
				loadGameListener.onProgress(++progresValue);
			}
		}catch(Throwable e){
			Log.v(null, "Error geting in method: "+e);
		} finally {
			if (c != null)
			{		
				c.close();
			}
		}
		return subLevels;
	}

	public void addWorld(WorldEntity world) {
		ContentValues newRowValues = new ContentValues(); 

		newRowValues.put(ID_WORLD, world.id); 
		newRowValues.put(IS_BLOCK_WORLD, world.isBlock); 
		newRowValues.put(ORDER_WORLD, world.order); 
		// insert returns -1 instead of throwing when the id already exists, because id_world is
		// the primary key; the return value is ignored, so a duplicate is dropped without notice.
		db.insert(TABLE_WORLD, null, newRowValues); 
	}

	public void addLevel(LevelEntity level) {
		ContentValues newRowValues = new ContentValues(); 

		newRowValues.put(ID_LEVEL, level.id); 
		newRowValues.put(IS_BLOCK_LEVEL, level.isBlock); 
		newRowValues.put(LOGOS_COMPLETED_LEVEL, level.logosCompleted); 
		newRowValues.put(LOGOS_FAILED_LEVEL, level.logosFailed); 
		newRowValues.put(SCORE_LEVEL, level.score); 
		newRowValues.put(STARS_LEVEL, level.stars); 
		newRowValues.put(ID_WORLD_KEY, level.idWorldKey); 
		newRowValues.put(ORDER_LEVEL, level.order); 
		db.insert(TABLE_LEVEL, null, newRowValues); 
	}

	public void addSubLevel(SubLevelEntity subLevel) {
		ContentValues newRowValues = new ContentValues(); 

		newRowValues.put(ID_SUBLEVEL, subLevel.id); 
		newRowValues.put(ORDER_SUBLEVEL, subLevel.order); 
		newRowValues.put(POSITION_SUBLEVEL, subLevel.position); 
		newRowValues.put(STATE_SUBLEVEL, subLevel.state); 
		newRowValues.put(ID_LEVEL_KEY, subLevel.idLevelKey); 
		db.insert(TABLE_SUBLEVEL, null, newRowValues); 
	}

	public void updateWorld(WorldEntity world) {
		ContentValues newRowValues = new ContentValues(); 
		
		// Values for the columns to update
		newRowValues.put(IS_BLOCK_WORLD, world.isBlock); 
		newRowValues.put(ORDER_WORLD, world.order); 

		// Matches only by id; if no row has it, nothing is written and no row is created.
		db.update(TABLE_WORLD, newRowValues, ID_WORLD + "=?", new String[] {world.id}); 
	}

	public void updateLevel(LevelEntity level) {
		ContentValues newRowValues = new ContentValues(); 


		// Values for the columns to update
		newRowValues.put(IS_BLOCK_LEVEL, level.isBlock); 
		newRowValues.put(LOGOS_COMPLETED_LEVEL, level.logosCompleted); 
		newRowValues.put(LOGOS_FAILED_LEVEL, level.logosFailed); 
		newRowValues.put(SCORE_LEVEL, level.score); 
		newRowValues.put(STARS_LEVEL, level.stars); 
		newRowValues.put(ID_WORLD_KEY, level.idWorldKey); 
		newRowValues.put(ORDER_LEVEL, level.order); 

		// id_world_key is rewritten too, so an update can move a level to another world.
		db.update(TABLE_LEVEL, newRowValues, ID_LEVEL + "=?", new String[] {level.id}); 
	}

	public void updateSubLevel(SubLevelEntity subLevel) {
		ContentValues newRowValues = new ContentValues(); 

		// Values for the columns to update
		newRowValues.put(ORDER_SUBLEVEL, subLevel.order); 
		newRowValues.put(POSITION_SUBLEVEL, subLevel.position); 
		newRowValues.put(STATE_SUBLEVEL, subLevel.state); 
		newRowValues.put(ID_LEVEL_KEY, subLevel.idLevelKey); 

		db.update(TABLE_SUBLEVEL, newRowValues, ID_SUBLEVEL + "=?", new String[] {subLevel.id}); 
	}
	
	/**
	 * Inner (non-static) class so it can set the enclosing instance's ctx; the context stored is
	 * that of whichever instance opened the shared connection.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {
			super(context,DATABASE_NAME,null,DATABASE_VERSION);
			ctx = context;
		}
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	       	createDB(db);
	    }
	    
		public void createDB(SQLiteDatabase db){
			
			db.execSQL("CREATE TABLE " + TABLE_WORLD + " (" + ID_WORLD + " TEXT PRIMARY KEY," +
																							IS_BLOCK_WORLD + " INTEGER," + 
																							ORDER_WORLD + " INTEGER)");
			
			// SQLite enforces the foreign keys here only when foreign-key support is switched on,
			// which this class never does.
			db.execSQL("CREATE TABLE " + TABLE_LEVEL + " ("  + ID_LEVEL + " TEXT PRIMARY KEY," + 
																					ID_WORLD_KEY + " TEXT," +
																					IS_BLOCK_LEVEL + " INTEGER," + 
																					SCORE_LEVEL + " INTEGER," + 
																					STARS_LEVEL + " INTEGER," +
																					ORDER_LEVEL + " INTEGER," +
																					LOGOS_COMPLETED_LEVEL + " INTEGER," +
																					LOGOS_FAILED_LEVEL + " INTEGER, " +
																					"FOREIGN KEY(" + ID_WORLD_KEY + ") " +
																					"REFERENCES " + TABLE_WORLD + "(" + ID_WORLD + "))"); 
			
			db.execSQL("CREATE TABLE " + TABLE_SUBLEVEL + " (" + ID_SUBLEVEL + " TEXT PRIMARY KEY," + 
																							ID_LEVEL_KEY + " TEXT," +
																							STATE_SUBLEVEL + " INTEGER," + 
																							ORDER_SUBLEVEL + " INTEGER, " + 
																							POSITION_SUBLEVEL + " INTEGER, " + 
																							" FOREIGN KEY(" + ID_LEVEL_KEY + ") " +
																							"REFERENCES " + TABLE_LEVEL + "(" + ID_LEVEL + "))");
		}
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	    {
	       // Any higher version drops all three tables and rebuilds them empty, so stored progress
	       // is lost on upgrade.
	       if (newVersion > oldVersion)
	       {
	    	   Log.v("Database Upgrade", "Database version higher than old.");
	    	   db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORLD); 
	    	   db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEVEL); 
	    	   db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBLEVEL); 
	    	   ctx.deleteDatabase(DATABASE_NAME);
	    	   createDB(db);
	       }
	    }
	}
}
