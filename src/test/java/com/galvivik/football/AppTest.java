package com.galvivik.football;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galvivik.football.db.GameDB;
import com.galvivik.football.interfaces.LoadGameListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.utils.Game;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: a fresh game per test, waiting for the app's threads, stored data. */
public abstract class AppTest {

    static final LoadGameListener NO_PROGRESS = new LoadGameListener() {
        public void onGameLoaded(Integer gameEntity) {
        }

        public void onProgress(int progress) {
        }
    };

    @Before
    public void freshGame() {
        try {
            Field instance = Game.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Game.WORLD_SELECTED = 0;
        Game.LEVEL_SELECTED = 0;
        Game.SUBLEVEL_SELECTED = 0;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while the app's own threads work. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The view of a dialog the activity shows under that tag. */
    static View dialog(FragmentActivity activity, String tag) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Builds (first time) or reads the game as the splash does, and waits until it is there. */
    static void loadGame() {
        final boolean[] loaded = {false};
        Game.getInstance().loadGame(app(), new LoadGameListener() {
            public void onGameLoaded(Integer gameEntity) {
                loaded[0] = true;
            }

            public void onProgress(int progress) {
            }
        });
        waitFor(() -> loaded[0]);
    }

    /** The game the screens are showing, as Game holds it. */
    static GameEntity inPlay() {
        GameEntity[] game = new GameEntity[1];
        Game.getInstance().getGameEntity(app(), gameEntity -> game[0] = gameEntity);
        return game[0];
    }

    /** The game as stored in SQLite, read back through GameDB. */
    static GameEntity stored() {
        GameDB gameDB = new GameDB(app());
        try {
            GameEntity gameEntity = gameDB.getGameEntity(NO_PROGRESS);
            Game.getInstance().orderLists(gameEntity);
            return gameEntity;
        } finally {
            gameDB.close();
        }
    }
}
