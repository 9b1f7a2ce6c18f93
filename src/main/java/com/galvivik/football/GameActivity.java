/*
 * Runs one round at a time of a logo-guessing game: the logo sits under a scratch cover, six
 * buttons offer names, a countdown runs, and coins buy three helpers. After creation, setNewLevel
 * fetches the game data through a listener, and continueSettingNewLevel fills the buttons, loads
 * the image and starts the timer. A button press or the timer running out calls levelCompleted,
 * which shows the result dialog and stops the round through finishGame. The next level comes
 * through showAdOrNewLevel and showAd, either directly, from interstitial callbacks, or from the
 * rewarded path, which waits for both onPostResume and onCloseVideoRewarded. Coins live in default
 * SharedPreferences under PREF_COINS and are reread before each spend, and dialogShowing tells the
 * dialog callbacks which dialog was answered.
 */
package com.galvivik.football;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galvivik.football.dialog.ExitGameDialog;
import com.galvivik.football.dialog.LevelCompletedDialog;
import com.galvivik.football.interfaces.GameEntityListener;
import com.galvivik.football.interfaces.GenericDialogListener;
import com.galvivik.football.model.GameEntity;
import com.galvivik.football.model.SubLevelEntity;
import com.galvivik.football.shop.ShopActivity;
import com.galvivik.football.utils.Arrays;
import com.galvivik.football.utils.Constants;
import com.galvivik.football.utils.Game;
import com.galvivik.football.utils.Utils;
import com.galvivik.lib.AdsSelector;
import com.galvivik.lib.Common;
import com.galvivik.lib.GalvivikLib;
import com.galvivik.lib.scratch.ScratchoffController;
import com.galvivik.scratch.football.quiz.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as the click listener for every answer and helper button, the listener for generic
 * dialogs, and the rewarded-ad listener registered in onCreate and again after each rewarded
 * video.
 */
public class GameActivity extends FragmentActivity implements GenericDialogListener, View.OnClickListener, AdsSelector.RewardedListener {
	
    /**
     * Values of dialogShowing: onClickGenDialogBtnOk switches on them to decide whether OK leaves
     * the game, opens the shop or just resumes the timer.
     */
    private static final int DIALOG_NULL = 0;
    private static final int DIALOG_LEAVE = 101;
    private static final int DIALOG_COINS = 102;
    /**
     * Seconds left in the round: reset from Game for each level and lowered on each tick.
     * startCounter reads it to resume after a freeze or dialog, and levelCompleted reads it for
     * the time bonus.
     */
    private int secondsLeft;
	private ImageView imgLogo;
    private ImageView imgFrosty;
	/**
	 * Logo drawable for the current level, loaded from assets; if loading throws, it keeps the
	 * previous level's image.
	 */
	private Drawable resource;
	private Button btnResolve1;
	private Button btnResolve2;
	private Button btnResolve3;
	private Button btnResolve4;
	private Button btnResolve5;
	private Button btnResolve6;
	/**
	 * Correct answer for the current level; answer buttons win only when their text equals it.
	 */
	private StringBuffer currentLogoName;
	private View btnBrush;
	private ImageView mImageRedTimeOut;
	/**
	 * Fraction of the cover the player may scratch before scratching is disabled; it starts at
	 * Game's percentage and grows by that amount with each brush purchase, and progress-bar values
	 * are this times 100.
	 */
	private double percentageScratchable;
    /**
     * Latest scratched fraction reported by the scratch controller; onClickBrush and
     * levelCompleted read it.
     */
    private double currentPercentage;
    /**
     * True while the countdown is meant to be stopped (level over, dialog open or freeze); onTick
     * cancels the timer when it sees it, and onFinish skips the loss.
     */
    private boolean isGameFinish;
    /**
     * Keeps startShakeAnimation from building a new animator on every one of the last ticks; reset
     * for each level.
     */
    private boolean isShakeAnimOn;
    private ValueAnimator shakeAnimator;
    private boolean isLessAnswersUseThisLevel; // This variable can be only true when we the less answers button is used
	/**
	 * Set once, so finishGame reassigns the logo drawable only the first time a level ends in this
	 * activity instance.
	 */
	private boolean showImageActivityLoadProtection;
	/**
	 * Read by the ad callbacks and showAd: true finishes the activity, false loads the next level.
	 */
	private boolean isClosing;
    private SubLevelEntity subLevelSelected;
    private TextView txtSecondsLeft;
	private TextView txtCoins;
	private ProgressBar prgBarScratch;
	private CountDownTimer timerCountDown;
    private CountDownTimer freezeCountDown;
	private SharedPreferences prefs;
	/**
	 * Which dialog is open, so the shared OK callback knows what OK means; reset to DIALOG_NULL
	 * after each answer.
	 */
	private int dialogShowing;
	private ScratchoffController scratchoffController;
    private MediaPlayer mediaPlayer;
	/**
	 * This flag and the next gate tryToShowRewarded, which goes on only when both are true.
	 */
	private boolean showRewardedResumeDone = false;
	private boolean showRewardedAdCloseDone = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setViews();
        setSounds();
        // The bar's maximum is in hundredths, so a level percentage of 0.4 gives a maximum of 40.
        percentageScratchable = Game.getInstance().getPercentage();
        prgBarScratch.setMax((int)(percentageScratchable * 100));
        showImageActivityLoadProtection = false;
        isClosing = false;//if true we will close activity.
        // Registers the interstitial listener before any showAd can need it.
        setInterstitial();
		AdsSelector.getInstance().showBanner(this);
		AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id));
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has found all views, which setNewLevel needs. A result dialog restored
		// over a rebuilt screen keeps its level until its Next.
		if (getSupportFragmentManager().findFragmentByTag("levelCompletedDialog") == null)
			setNewLevel();
	}
	
	/**
	 * Must run after prefs is assigned, because it reads the coin count; onCreate calls it right
	 * after.
	 */
	public void setViews() {	
		//Variables
		txtSecondsLeft = findViewById(R.id.txtSecondsLeft);
		txtCoins = findViewById(R.id.txtCoins);
		imgLogo = findViewById(R.id.imgImage);
        imgFrosty = findViewById(R.id.imgFrosty);
		btnBrush = findViewById(R.id.btnBrush);
		mImageRedTimeOut = findViewById(R.id.imgRedTimeOut);
		prgBarScratch = findViewById(R.id.progressBarScratch);
		setScratchView();
		
		//Buttons
		btnResolve1 = findViewById(R.id.btnResolve1);
		btnResolve2 = findViewById(R.id.btnResolve2);
		btnResolve3 = findViewById(R.id.btnResolve3);
		btnResolve4 = findViewById(R.id.btnResolve4);
		btnResolve5 = findViewById(R.id.btnResolve5);
		btnResolve6 = findViewById(R.id.btnResolve6);
		
		btnResolve1.setOnClickListener(this);
		btnResolve2.setOnClickListener(this);
		btnResolve3.setOnClickListener(this);
		btnResolve4.setOnClickListener(this);
		btnResolve5.setOnClickListener(this);
		btnResolve6.setOnClickListener(this);
		findViewById(R.id.btnBrush).setOnClickListener(this);
		findViewById(R.id.btnClock).setOnClickListener(this);
		findViewById(R.id.btn3answers).setOnClickListener(this);
        // All answer buttons start hidden until a level fills and shows them.
        cleanButtons();

		String txtCoinsUser = Integer.toString(prefs.getInt (Constants.PREF_COINS, 0));
		txtCoins.setText(txtCoinsUser);
	}

	private void setScratchView() {
        View scratchView = findViewById(R.id.scratch_view);
        View scratchViewBehind = findViewById(R.id.scratch_view_behind);

		// The touch radius is a seventh of the library's scratch size dimension. With clearing on
		// threshold turned off, the cover stays in place and the limit is enforced in the callback
		// below by disabling the controller.
		scratchoffController = new ScratchoffController(this)
				.setTouchRadiusDip(this, (int) (getResources().getDimension(com.galvivik.lib.R.dimen.size_scratch_lib) / 7))
				.setClearOnThresholdReached(false)
				.setIPercentageScrached(new ScratchoffController.IPercentageScrached() {
					@Override
					public void OnPercentageUpdated(double percentage) {
						currentPercentage = percentage;
                        // Once the scratched fraction passes the allowance, scratching stops and
                        // the brush button animates toward the paid refill.
                        if(percentage > percentageScratchable) {
                            scratchoffController.setEnable(false);
                            btnBrush.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.brush));
                        }
                        // Remaining allowance in hundredths: with allowance 0.4 and 0.1 scratched,
                        // the bar animates to 30 of its maximum of 40.
                        int progress = (int)(100 * (percentageScratchable - percentage));

                        ObjectAnimator animation = ObjectAnimator.ofInt (prgBarScratch, "progress", progress); // animate the bar towards the remaining scratchable amount
                        animation.setDuration (750); //in milliseconds
                        animation.setInterpolator (new LinearInterpolator());
                        animation.start ();
					}
				}).attach(scratchView, scratchViewBehind);
	}

	private void startCounter() {
        // Builds a fresh timer from the current secondsLeft, so after a freeze or a dialog the
        // round resumes with the seconds that remain rather than the level's full time.
        timerCountDown = new CountDownTimer(secondsLeft * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The local count drops only while the round is live; once isGameFinish is set,
                // the first tick cancels this timer.
                if (secondsLeft > 0 && !isGameFinish) {
                    secondsLeft--;
                } else {
                    timerCountDown.cancel();
                }
                //Time out red animation
                if (millisUntilFinished <= 4000) {
                    startShakeAnimation();
                    activateSound(R.raw.bip, true);
                }
                // The label comes from the timer itself, not secondsLeft; for example, 7999 ms
                // left shows 7.
                setTimer((int) millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                //Time is up: the level is lost.
                if (!isGameFinish) {
                    try {
                        levelCompleted(false, true);
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
        };
        timerCountDown.start();
    }
	
	//Buttons anim from scale 0
	private void animButtons( ) {
		Common.scaleButton(btnResolve1);
		Common.scaleButton(btnResolve2);
		Common.scaleButton(btnResolve3);
		Common.scaleButton(btnResolve4);
		Common.scaleButton(btnResolve5);
		Common.scaleButton(btnResolve6);
	}

	private void setInterstitial() {
		// On close, this either finishes or loads the next level, then registers again so the next
		// showAd has a listener.
		AdsSelector.getInstance().setInterstitial(this, 90, getString(R.string.admob_interstitial_id),
				new AdsSelector.InterstitialListener() {
					@Override
					public void onAdClose() {
						if (isClosing) {
							finishActivity();
						} else {
							setNewLevel();
							setInterstitial();
						}
					}
					@Override
					public void onAdLeftApplication() {
						if (isClosing) {
							finishActivity();
						}
					}
				});
	}

	/**
	 * If no interstitial is shown, close the activity or show the next level.
	 */
	public void showAd() {
		// When showInterstitial returns false, no ad callback will advance the game, so this
		// method closes or loads the next level itself.
		if(!AdsSelector.getInstance().showInterstitial(60, this)){
			if (isClosing) {//If the user closes the game
				finishActivity();
			} else {
				setNewLevel();
			}
		}
	}

	/**
	 * If there are new levels show it and after show a new Interstitial
	 * If there are not more new levels finish game.
	 */
	public void showAdOrNewLevel() {
		// The index is advanced before showAd so that setNewLevel reads the new sub-level; for
		// example, with 10 sub-levels, index 9 is the last and closes the game instead.
		if (Game.SUBLEVEL_SELECTED < Game.SIZE_LEVEL_SUBLEVELS - 1) {
			Game.SUBLEVEL_SELECTED++;
			showAd();
		} else {
			closeGameActivity();
		}
	}

	public void finishActivity() {
		// The caller receives RESULT_OK whether the player left by choice or ran out of
		// sub-levels.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("", 0);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

    private void setSounds() {
        mediaPlayer = new MediaPlayer();
    }
	
	public void setNewLevel() {
		// The result arrives through the listener; the selection indices are static fields of Game
		// shared with other screens.
		Game.getInstance().getGameEntity(this, new GameEntityListener() {
			@Override
			public void onGameEntityGot(GameEntity gameEntity) {
				//Only if the selection is still inside the game's levels
				if (Game.WORLD_SELECTED < Game.SIZE_GAME_WOLRDS && Game.LEVEL_SELECTED < Game.SIZE_WORLD_LEVELS && Game.SUBLEVEL_SELECTED < Game.SIZE_LEVEL_SUBLEVELS) {
					subLevelSelected = gameEntity.worldEntityList[Game.WORLD_SELECTED].levelEntityList[Game.LEVEL_SELECTED].
							subLevelEntityList[Game.SUBLEVEL_SELECTED];
					continueSettingNewLevel();
				} else {//No more levels: close the activity
					finish();
				}
			}
		});
	}
	
	private void continueSettingNewLevel () {
		//Star timer, secs and speed
		txtSecondsLeft.setVisibility(View.INVISIBLE);
		// The label shows the level's full time before the timer's first tick overwrites it.
		setTimer(Game.getInstance().getSeconds());
		txtSecondsLeft.setVisibility(View.VISIBLE);
		secondsLeft = Game.getInstance().getSeconds();
		percentageScratchable = Game.getInstance().getPercentage();
		// Refills the bar to the full allowance; for example, 0.4 gives 40.
		prgBarScratch.setProgress((int)(percentageScratchable * 100));
        isGameFinish = false;
        isShakeAnimOn = false;
        setButtonsClickable(false);
		setButtonsText();
		// Runs after the text is set, so the buttons are hidden and stripped of old animations
		// before animButtons shows them again.
		cleanButtons();
		// Asset names are padded to three digits from a 1-based position, so position 0 loads
		// "logo_001".
		String levelNum = String.format("%03d", subLevelSelected.position+1);
		try {
			resource = Utils.getAssetImage(this, "logo_" + levelNum);
		} catch (IOException e) {
			e.printStackTrace();
		}

		imgLogo.setImageDrawable(resource);

		// Allows the three-answer helper again for the new level.
		isLessAnswersUseThisLevel = false;
		animButtons();
        // Also re-enables the helper buttons that an earlier purchase disabled.
        setButtonsClickable(true);
        startCounter();
		setTxtCoins();
	}

	public void setTxtCoins() {
		int coinsInt = prefs.getInt (Constants.PREF_COINS, 0);
		String coinsText = Integer.toString(coinsInt);
		txtCoins.setText(coinsText);
	}

	/*	Function to do after user clicks on button.
	 * 	Compares the button's text with the current logo name.*/
	public void btnClicked (Button btn) {
		// Any mismatch ends the level as a loss; there is no second guess.
		if (btn.getText().equals(currentLogoName.toString())) {
			levelCompleted(true, false);
		} else {
			levelCompleted(false, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnResolve1 : btnClicked(btnResolve1);
				break;
			case R.id.btnResolve2 : btnClicked(btnResolve2);
				break;
			case R.id.btnResolve3 : btnClicked(btnResolve3);
				break;
			case R.id.btnResolve4 : btnClicked(btnResolve4);
				break;
			case R.id.btnResolve5 : btnClicked(btnResolve5);
				break;
			case R.id.btnResolve6 : btnClicked(btnResolve6);
				break;
			case R.id.btnBrush : onClickBrush();
				break;
			case R.id.btnClock : onClickFreeze();
				break;
			case R.id.btn3answers : onClick3less();
				break;
		}
	}

	public void setTimer(int secondsLeft) {
		String secondsString = Integer.toString(secondsLeft);
		txtSecondsLeft.setText(secondsString);
	}
	
	public void onClick3less() {
        int coinsInt = prefs.getInt (Constants.PREF_COINS, 0);
        //3 answers
        if (coinsInt > 2) {
            // A repeat press in the same level charges nothing and removes nothing.
            if(!isLessAnswersUseThisLevel){
                isLessAnswersUseThisLevel = true;
				findViewById(R.id.btn3answers).setEnabled(false);
                coinsInt -= 3;
                // The saved count and the label both come from the local value, so they match even
                // though apply writes in the background.
                prefs.edit().putInt(Constants.PREF_COINS, coinsInt).apply();
                String coins = Integer.toString(coinsInt);
                txtCoins.setText(coins);
                lessAnwers(3);
            }
        } else {
            //Not enough coins
            String hint = getString(R.string.remove_three_anwsers) + ". 3 " + getString(R.string.coins) + ". " + getString(R.string.coins_enough_new);
            showCoinsDialog(hint);
        }
	}
	
	public void onClickFreeze() {
        //Stops the countdown for a few seconds with a frost overlay.
        int coinsInt = prefs.getInt (Constants.PREF_COINS, 0);
        // More than 1 means at least the 2-coin price; the button stays disabled until the next
        // level enables it.
        if (coinsInt > 1) {
			findViewById(R.id.btnClock).setEnabled(false);
			coinsInt -= 2;
			prefs.edit().putInt(Constants.PREF_COINS, coinsInt).apply();
            String coins = Integer.toString(coinsInt);
            txtCoins.setText(coins);
			setFreezeCountDown();
		} else { //The user has no free coins!!!
        	String hint = getString(R.string.freezer_time) + ". 2 " + getString(R.string.coins) + ". " + getString(R.string.coins_enough_new);
        	showCoinsDialog(hint);
		}
	}
	
	public void onClickBrush() {
        //Lets the user scratch the level's percentage once more.
        int coinsInt = prefs.getInt (Constants.PREF_COINS, 0);
        // The price is 1 coin, so any positive balance is enough.
        if (coinsInt > 0) {
			findViewById(R.id.btnBrush).setEnabled(false);
            btnBrush.clearAnimation();
            coinsInt -= 1;
            String coins = Integer.toString(coinsInt);
            txtCoins.setText(coins);
			prefs.edit().putInt(Constants.PREF_COINS, coinsInt).apply();
			// Adds another full level allowance on top of the current one; for example, allowance
			// 0.4 with 0.4 scratched becomes 0.8, and the bar shows 40 hundredths left.
			percentageScratchable += Game.getInstance().getPercentage();
            prgBarScratch.setProgress((int)((percentageScratchable - currentPercentage) * 100));
			scratchoffController.setEnable(true);
        } else {
            //Not enough coins
            String hint = getString(R.string.scratch_again) + ". 1 " + getString(R.string.coins) + ". "+ getString(R.string.coins_enough_new);
            showCoinsDialog(hint);
        }
	}

	private void showCoinsDialog(String hint) {
		// When isAmazonOn is true, no dialog appears and the timer keeps running.
		if (!GalvivikLib.isAmazonOn()) {
			// The timer is stopped while the dialog is open; Cancel and Quit restart it, and OK
			// opens the shop.
			stopTimerCountDown();
			dialogShowing = DIALOG_COINS;
			Utils.setGenericDialog(hint, getString(com.galvivik.lib.R.string.ok),
					getString(com.galvivik.lib.R.string.cancel), GameActivity.this, getSupportFragmentManager());
		}
	}

	//FREEZER
	private void setFreezeCountDown()  {
		// Pauses the main timer (this also sets isGameFinish). secondsLeft is kept, so after five
		// seconds restartTimerCountDown continues from the same count.
		stopTimerCountDown();
        activateSound(R.raw.frost, true);
        imgFrosty.setVisibility(View.VISIBLE);
        imgFrosty.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.fade_in));
		// The interval equals the duration, so onTick never has work to do and only onFinish
		// matters.
		freezeCountDown = new CountDownTimer(5000, 5000) {
			@Override
			public void onFinish() {
				restartTimerCountDown();
                imgFrosty.setVisibility(View.GONE);
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		freezeCountDown.start();
	}
	
	//LESS ANSWERS
	private void lessAnwers(int times) {
        activateSound(R.raw.less_answers, true);
		int i = 0;
		while (i < times){
			int random = new Random().nextInt(6);
			switch (random){
				case 0:
					if (!btnResolve1.getText().equals(currentLogoName.toString()) && btnResolve1.getVisibility() != View.INVISIBLE) {
						i++;
						btnResolve1.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.button_out));
						btnResolve1.setVisibility(View.INVISIBLE);
					}
					break;
				case 1:
					if (!btnResolve2.getText().equals(currentLogoName.toString()) && btnResolve2.getVisibility() != View.INVISIBLE) {
						i++;
						btnResolve2.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.button_out));
						btnResolve2.setVisibility(View.INVISIBLE);
					}
					break;
				case 2:
					if (!btnResolve3.getText().equals(currentLogoName.toString()) && btnResolve3.getVisibility() != View.INVISIBLE) {
						i++;
						btnResolve3.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.button_out));
						btnResolve3.setVisibility(View.INVISIBLE);
					}
					break;
				case 3:
					if (!btnResolve4.getText().equals(currentLogoName.toString()) && btnResolve4.getVisibility() != View.INVISIBLE) {
						i++;
						btnResolve4.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.button_out));
						btnResolve4.setVisibility(View.INVISIBLE);
					}
					break;
				case 4:
					if (!btnResolve5.getText().equals(currentLogoName.toString()) && btnResolve5.getVisibility() != View.INVISIBLE) {
						i++;
						btnResolve5.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.button_out));
						btnResolve5.setVisibility(View.INVISIBLE);
					}
					break;
				case 5:
					if (!btnResolve6.getText().equals(currentLogoName.toString()) && btnResolve6.getVisibility() != View.INVISIBLE) {
						i++;
						btnResolve6.startAnimation(AnimationUtils.loadAnimation(GameActivity.this, R.anim.button_out));
						btnResolve6.setVisibility(View.INVISIBLE);
					}
					break;
			}
		}
	}
	
	public void levelCompleted(boolean win, boolean isTimeOut) {
        setButtonsClickable(false);
		// Resets the scratch cover for the next level; the result dialog gets the logo drawable,
		// not the scratched view.
		findViewById(R.id.scratch_view).setBackgroundColor(getResources().getColor(com.galvivik.lib.R.color.scratch_view));
		scratchoffController.reset();
		int coinsWon = 0;
		// Clamps at zero, so a negative count still gives the minimum bonus.
		int seconds = secondsLeft < 0 ? 0 : secondsLeft;
		// With 5 seconds left, the bonus is 7 × SCORE_FOR_SECOND; with none left, it is 2 ×
		// SCORE_FOR_SECOND.
		int secondsBonus = (seconds + 2)*Game.SCORE_FOR_SECOND;
		if (win) {
			activateSound(R.raw.completed, true);
			coinsWon += secondsBonus;
			//Bonus for the part of the image left unscratched
			int percentageScratched = (int) ((Game.getInstance().getPercentage() - currentPercentage) * 100);
			percentageScratched = percentageScratched < 0 ? 0 : percentageScratched;
			coinsWon += percentageScratched;
		} else {
			//Wrong answer or time out
			activateSound(R.raw.failed, true);
		}
		// A timeout also arrives with win false, so the failed sound is restarted once more here.
		if (isTimeOut) {
			//Timeout
			activateSound(R.raw.failed, true);
		}

		LevelCompletedDialog levelWon = new LevelCompletedDialog ();
		levelWon.setCancelable(false);
		// coinsWon goes only to the dialog; this method does not write coins to preferences.
		levelWon.setInfo(imgLogo.getDrawable(), coinsWon);
		try {
			levelWon.show(getSupportFragmentManager(), "levelCompletedDialog");

			// Runs only if the dialog was shown; if showing throws after state is saved, the round
			// is left as it is.
			finishGame();
		} catch (IllegalStateException ignored) {}
	}
	
	/**
	 * Stops everything tied to the round: timer, red flash, freeze overlay, answer buttons and
	 * bar.
	 */
	public void finishGame() {
		stopTimerCountDown();
        stopShakeAnimation();
		cleanButtons();
        btnBrush.clearAnimation();
		prgBarScratch.setProgress(0);
		txtSecondsLeft.setText("0");
        // Cancelling the freeze keeps its onFinish from restarting the timer after the level has
        // ended.
        if (freezeCountDown != null) {
            freezeCountDown.cancel();
            imgFrosty.setVisibility(View.GONE);
        }
		//Protect bad gc image
		if (!showImageActivityLoadProtection) {
			showImageActivityLoadProtection = true;
			imgLogo.setImageDrawable(resource);
		}
	}
	
	/**
	 * Also hides the red timeout overlay, so a new level never starts with it showing.
	 */
	public void cleanButtons() {
		btnResolve1.clearAnimation();
		btnResolve2.clearAnimation();
		btnResolve3.clearAnimation();
		btnResolve4.clearAnimation();
		btnResolve5.clearAnimation();
		btnResolve6.clearAnimation();
        
        btnResolve1.setVisibility(View.INVISIBLE);
        btnResolve2.setVisibility(View.INVISIBLE);
        btnResolve3.setVisibility(View.INVISIBLE);
        btnResolve4.setVisibility(View.INVISIBLE);
        btnResolve5.setVisibility(View.INVISIBLE);
        btnResolve6.setVisibility(View.INVISIBLE);

        mImageRedTimeOut.setVisibility(View.GONE);
	}
	
	private void stopTimerCountDown() {
        if (timerCountDown != null) {
            timerCountDown.cancel();
        }
        // Setting isGameFinish also stops onFinish from recording a loss if the timer had already
        // run out.
        isGameFinish = true;
	}
	
	/**
	 * Clears the stop flag before startCounter, or the new timer's first tick would cancel it.
	 */
	public void restartTimerCountDown() {
		isGameFinish = false;
		startCounter();
	}
	
	/**
	 * Clickable and enabled are both set for the helper buttons, so they also look disabled while
	 * a level isn't in play.
	 */
	private void setButtonsClickable(boolean enable) {
		btnResolve1.setClickable(enable);
		btnResolve2.setClickable(enable);
		btnResolve3.setClickable(enable);
		btnResolve4.setClickable(enable);
		btnResolve5.setClickable(enable);
		btnResolve6.setClickable(enable);
		findViewById(R.id.btnBrush).setClickable(enable);
		findViewById(R.id.btnClock).setClickable(enable);
		findViewById(R.id.btn3answers).setClickable(enable);
		findViewById(R.id.btnBrush).setEnabled(enable);
		findViewById(R.id.btnClock).setEnabled(enable);
		findViewById(R.id.btn3answers).setEnabled(enable);
	}
	
	private void setButtonsText() {
		btnResolve1.setBackgroundResource(R.drawable.btn_game);
		btnResolve2.setBackgroundResource(R.drawable.btn_game);
		btnResolve3.setBackgroundResource(R.drawable.btn_game);
		btnResolve4.setBackgroundResource(R.drawable.btn_game);
		btnResolve5.setBackgroundResource(R.drawable.btn_game);
		btnResolve6.setBackgroundResource(R.drawable.btn_game);
		// The correct answer is the name at the same index as the logo's asset position.
		currentLogoName = new StringBuffer (Arrays.logo_names[subLevelSelected.position]);
	    ArrayList<Integer> numbers = new ArrayList<>();
	    Random rand = new Random();
	    // Picks six distinct indices into logo_names; this needs at least six names for the loop
	    // to end.
	    while (numbers.size() < 6) {
	        int random = rand.nextInt(Arrays.logo_names.length);
	        if (!numbers.contains(random)) {
	            numbers.add(random);
	        }
	    }
	    String[] localNames = new String[6];
		localNames[0] = Arrays.logo_names[numbers.get(0)];
		localNames[1] = Arrays.logo_names[numbers.get(1)];
		localNames[2] = Arrays.logo_names[numbers.get(2)];
		localNames[3] = Arrays.logo_names[numbers.get(3)];
		localNames[4] = Arrays.logo_names[numbers.get(4)];
		localNames[5] = Arrays.logo_names[numbers.get(5)];
	    
	    ArrayList<Integer> rnd = new ArrayList<Integer>();
	    int i = 0;
	    // Shuffles the six names onto the buttons; i advances only when a new slot index is drawn,
	    // so each button gets exactly one name.
	    while (rnd.size() < 6) {
            int random = (int) (Math.random() * 6);
            if (!rnd.contains(random)) {
                rnd.add(random);
                switch (i) {
                    case 0:
                        btnResolve1.setText(localNames[random]);
                        break;
                    case 1:
                        btnResolve2.setText(localNames[random]);
                        break;
                    case 2:
                        btnResolve3.setText(localNames[random]);
                        break;
                    case 3:
                        btnResolve4.setText(localNames[random]);
                        break;
                    case 4:
                        btnResolve5.setText(localNames[random]);
                        break;
                    case 5:
                        btnResolve6.setText(localNames[random]);
                        break;
                }
                i++;
            }
        }

		// Overwrites one random button with the correct name, so the correct name is always
		// offered at least once.
		int random = (int) (Math.random() * 6);
		switch (random) {
			case 0:
				btnResolve1.setText(currentLogoName);
				break;
			case 1:
				btnResolve2.setText(currentLogoName);
				break;
			case 2:
				btnResolve3.setText(currentLogoName);
				break;
			case 3:
				btnResolve4.setText(currentLogoName);
				break;
			case 4:
				btnResolve5.setText(currentLogoName);
				break;
			case 5:
				btnResolve6.setText(currentLogoName);
				break;
		}
	}

    /**
     * Method to load sounds
     */
    private void activateSound(final int resourceId, boolean restart){
        try {
        	// Sound is on unless the preference has been set to false.
        	if (prefs.getBoolean (Constants.PREF_SOUND_ON, true)) {
                if (!restart){
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer = MediaPlayer.create(this, resourceId);//select music file
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(this, resourceId);//select music file
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            Log.d("GameActivity", "Stoping media player");
        }
    }

    /**
     * Method to show Timer Red out animation
     */
    private void startShakeAnimation() {
        // Pulses the overlay's alpha from 0 to 1 and back every 200 ms, without end, until
        // stopShakeAnimation cancels it.
        if (!isShakeAnimOn) {
            isShakeAnimOn = true;
            mImageRedTimeOut.setVisibility(View.VISIBLE);
            ValueAnimator va = ValueAnimator.ofFloat(0, 1);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mImageRedTimeOut.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            va.setDuration(200);
            va.setRepeatMode(ValueAnimator.REVERSE);
            va.setRepeatCount(ValueAnimator.INFINITE);
            va.start();
            shakeAnimator = va;
        }
    }

    /**
     * Safe to call before any flash was started, because the animator may still be null.
     */
    public void stopShakeAnimation() {
        if (shakeAnimator != null)
            shakeAnimator.cancel();
        mImageRedTimeOut.clearAnimation();
        mImageRedTimeOut.setVisibility(View.GONE);
    }
	
	@Override
    public void onBackPressed() {
		// super is not called, so back never leaves directly; the timer pauses and OK in the exit
		// dialog closes through showAd with isClosing.
		stopTimerCountDown();
		dialogShowing = DIALOG_LEAVE;
    	try {
			ExitGameDialog exitGameDialog = new ExitGameDialog();
			exitGameDialog.setDataChangedListener(this);
			exitGameDialog.setCancelable(false);
			exitGameDialog.show(getSupportFragmentManager(), "gameMenuDialog");
		} catch (IllegalStateException ignored) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
		// The released player is replaced the next time activateSound creates one.
		if (mediaPlayer != null){
			mediaPlayer.release();
		}
		//To wait that onPostResume() has finish
		showRewardedResumeDone = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
		AdsSelector.getInstance().resumeBanner(this);
	}
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
		//At this point onPostResume has finish
		showRewardedResumeDone = true;
		tryToShowRewarded();
    }
    
    /**
     * Continues only after both onPostResume and onCloseVideoRewarded have run.
     */
    private void tryToShowRewarded() {
    	// Both events must have happened, in either order, before the game moves on after a
    	// rewarded video.
    	if (showRewardedResumeDone && showRewardedAdCloseDone) {
    		// Clearing both flags means a later event on its own can't advance the game a second
    		// time.
    		showRewardedResumeDone = false;
    		showRewardedAdCloseDone = false;
    		continueAfterRewarded();
			// Loads the next rewarded video so that showRewardedVideo can be used again.
			AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id));
		}
	}

	/**
	 * Records the time of the last ad shown and moves on to the next level.
	 */
	private void continueAfterRewarded() {
		AdsSelector.getInstance().setLastAdShownTime(this);
		showAdOrNewLevel();
	}

	public void showRewardedVideo() {
		AdsSelector.getInstance().showRewarded(this, 0, true);
	}

	@Override
	public void onCloseVideoRewarded() {
		AdsSelector.getInstance().setRewardedVideo(this, this, getString(R.string.admob_rewarded_id));
		showRewardedAdCloseDone = true;
		tryToShowRewarded();
	}

	@Override
	public void onRewardedNotReady() {
		Toast.makeText(this, "Video not ready",Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRewardUser() {
		// Reads and writes the same default preferences as prefs; for example, 5 coins become 15.
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		//Give 10 coins for each rewarded video
		int numCoins = myPrefs.getInt(Constants.PREF_COINS, 0);
		numCoins += 10;
		myPrefs.edit().putInt(Constants.PREF_COINS, numCoins).apply();
		setTxtCoins();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdsSelector.getInstance().destroyBanner(this);
	}
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Only cancels the timer; no timer is restarted when the activity returns.
    	if (timerCountDown != null) {
            timerCountDown.cancel();
        }
    }

	
	//CALLBACKS ON DIALOG RESPONSE
	@Override
	public void onClickGenDialogBtnOk() {
		switch (dialogShowing){
			case DIALOG_LEAVE:
				isClosing = true;
				// With isClosing set, showAd finishes the activity right away or after the
				// interstitial closes.
				showAd();
				break;
			case DIALOG_COINS:
				//Open shop and get rid of this activity
				startActivity(new Intent(getApplicationContext(), ShopActivity.class));
				finishActivity();
				break;
			case DIALOG_NULL:
			default:
				// Any other dialog's OK just resumes the paused round.
				restartTimerCountDown();
				break;
		}
		dialogShowing = DIALOG_NULL;
	}
	
	@Override
	public void onClickGenDialogBtnCancel() {
		// Cancel resumes the countdown whichever dialog was open.
		restartTimerCountDown();
		dialogShowing = DIALOG_NULL;
	}

	@Override
	public void onClickGenDialogBtnQuit() {
		restartTimerCountDown();
		dialogShowing = DIALOG_NULL;
	}

    public String getSubLevelname() {
        // Null until the first level has filled the buttons.
        return currentLogoName != null ? currentLogoName.toString() : null;
    }

	public void closeGameActivity() {
		// Goes through showAd, so an interstitial may appear before the activity finishes.
		isClosing = true;
		showAd();
	}
}
