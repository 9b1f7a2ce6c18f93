/*
 * A two-page tutorial screen driven by one button. The first tap swaps the first tutorial layout
 * for the second, fills three text views with the coin cost of each help option and relabels the
 * button. The second tap stores a preference flag under Constants.PREF_HOW_TO_PLAY_SHOWN and
 * finishes with RESULT_OK. The field page is the only state carried between taps.
 */
package com.galvivik.football;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvivik.football.utils.Constants;
import com.galvivik.scratch.football.quiz.R;

public class HowToPlayActivity extends Activity {

	/**
	 * Page index: 0 while the first layout is shown, 1 after the first tap; it is only ever
	 * incremented once, so later taps all take the finishing branch.
	 */
	private int page = 0;
	private Button btnInstructions;
	private View ly_tutorial_ref, ly_tutorial_ref2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_play);
		
		btnInstructions = findViewById(R.id.btnInstructions);
		ly_tutorial_ref = findViewById(R.id.ly_tutorial_ref);
		ly_tutorial_ref2 = findViewById(R.id.ly_tutorial_ref2);
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		
		btnInstructions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (page){
				case 0:
					page++;
					((TextView)findViewById(R.id.txtScratchAgain)).setText(getString(R.string.scratch_again_text) + " (1 "+getString(R.string.coin)+")");
					((TextView)findViewById(R.id.txtFreezerTime)).setText(getString(R.string.freezer_time_text) + " (2 "+getString(R.string.coins)+")");
					((TextView)findViewById(R.id.txtRemove3)).setText(getString(R.string.remove_three_anwsers_text)+ " (3 "+getString(R.string.coins)+")");
					ly_tutorial_ref.setVisibility(View.GONE);
					ly_tutorial_ref2.setVisibility(View.VISIBLE);
					btnInstructions.setText(R.string.finish);
					break; 
				case 1:
					// The flag is written before finish() so it is stored even though the activity
					// closes straight after; apply() writes asynchronously.
					sharedPreferences.edit().putBoolean(Constants.PREF_HOW_TO_PLAY_SHOWN, true).apply();
					Intent intent = new Intent();
					intent.putExtra("", 0);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break; 
				}
			}
		});
		
	}
	
	

}
