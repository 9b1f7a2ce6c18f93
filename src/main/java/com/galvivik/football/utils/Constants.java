/*
 * Gathers the preference keys, two score thresholds and two font file paths that other classes
 * read by name.
 */
package com.galvivik.football.utils;

/**
 * This class contains all the constants used into all the app
 */
public class Constants {

    // Settings
    public static final String PREF_INSTRUCTIONS_DONE = "pref_inst_done";
    /**
     * Each value is a storage key, so changing its text leaves data saved under the old text
     * unread.
     */
    public static final String PREF_SOUND_ON = "pref_sound_on";
    public static final String PREF_HOME_AD = "pref_close_home_ad";
    public static final String PREF_SHOW_MENU = "pref_show_menu";
    public static final String PREF_REMOVE_ADS = "pref_remove_ads";
    /**
     * Unlike the other keys, this value ends in an underscore.
     */
    public static final String PREF_WORLD_REPEAT = "pref_world_repeat_";
    public static final String PREF_COINS = "pref_coins";
    public static final String PREF_SHOW_INTERSTITIAL = "pref_show_interstitial";
    public static final String PREF_USER_NAME = "pref_user_name";
    public static final String PREF_USER_CREATED = "pref_user_created";
    public static final String PREF_HOW_TO_PLAY_SHOWN = "pref_how_to_play_shown1";
    public static final String PREF_NEWS_SHOWN = "pref_news_shown";
    /**
     * Game.loadGame reads this flag to choose between generating the game data and loading it;
     * CreateGameTask sets it to true once generation has finished.
     */
    public static final String PREF_DB_1_0_LOADED = "pref_db_loaded1";
    public static final String PREF_SCORE_SAVED = "pref_score_saved";
    public static final String PREF_DATE_SHARE_APP = "pref_date_share_app";
    public static final String PREF_PUSH_TITLE = "PREF_PUSH_TITLE";
    public static final String PREF_PUSH_TEXT = "PREF_PUSH_TEXT";
    public static final String PREF_TIME_LAST_LAUNCH = "PREF_TIME_LAST_LAUNCH";
    public static final String PREF_ClASS_TO_LAUNCH = "PREF_ClASS_TO_LAUNCH";
    public static final String PREF_STORE_BEST = "PREF_STORE_BEST";
    public static final String PREF_OPEN_TIMES = "pref_open_times";


    /**
     * Plain score values, not preference keys; the very high threshold sits above the high one.
     */
    public static final int ACHIV_HIGH_SCORE = 2400;
    public static final int ACHIV_VERY_HIGH_SCORE = 3000;

    public static final String PREF_USER_URL_PICTURE = "pref_user_url_picture";

    // FONTS
    public static final String FONT="fonts/keepcalm.ttf";
    /**
     * Relative paths to the font files; the strings must match the files' folder and names
     * exactly.
     */
    public static final String FONT_SECONDARY="fonts/carterone.ttf";

}
