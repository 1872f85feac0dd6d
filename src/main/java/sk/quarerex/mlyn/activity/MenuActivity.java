/*
 * Start menu that keeps the game options in default shared preferences and launches a game.
 * Difficulty (0 to 4, default 1), player count (1 or 2) and piece count are each restored into
 * their radio group on creation and saved with commit whenever the choice changes. Play opens
 * SinglePlay or SinglePlayTwelve according to the checked pieces button, and Rules opens an
 * address from resources; a warning shows for difficulty above 3.
 */
package sk.quarerex.mlyn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import sk.quarerex.mlyn.MillGame;
import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.activity.twelve.SinglePlayTwelve;
import sk.quarerex.mlyn.twelve.MillGameTwelve;

public class MenuActivity extends Activity {

  private RadioGroup rgPieces;
  private TextView difficultyWarningTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu);

    rgPieces = (RadioGroup) findViewById(R.id.RadioGroupPieces);
    difficultyWarningTextView = (TextView) findViewById(R.id.textViewDificultyWarning);

    Button btn = (Button) findViewById(R.id.play_btn);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = null;
        // Follows the pieces radio group itself, which its listener keeps in step with the stored
        // preference.
        switch (rgPieces.getCheckedRadioButtonId()) {
        case R.id.RadioButtonPieces9:
          intent = new Intent(MenuActivity.this, SinglePlay.class);
          break;
        case R.id.RadioButtonPieces12:
          intent = new Intent(MenuActivity.this, SinglePlayTwelve.class);
          break;
        }

        startActivity(intent);
      }
    });

    btn = (Button) findViewById(R.id.buttonRules);
    btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String url = getResources().getString(R.string.rules_url);
        // ACTION_VIEW lets the system pick an app to show the rules address.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      }
    });

    RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
    int value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("difficulty", 1);
    int radioId;
    // Stored values outside 0..4 fall back to the radio for 1, the same as the default.
    switch (value) {
    case 0:
      radioId = R.id.radio0;
      break;
    case 1:
      radioId = R.id.radio1;
      break;
    case 2:
      radioId = R.id.radio2;
      break;
    case 3:
      radioId = R.id.radio3;
      break;
    case 4:
      radioId = R.id.radio4;
      break;
    default:
      radioId = R.id.radio1;
      break;
    }

    // check runs before the listener is attached, so restoring the saved choice does not write it
    // back.
    radioGroup1.check(radioId);
    radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        int value;
        switch (checkedId) {
        case R.id.radio0:
          value = 0;
          break;
        case R.id.radio1:
          value = 1;
          break;
        case R.id.radio2:
          value = 2;
          break;
        case R.id.radio3:
          value = 3;
          break;
        case R.id.radio4:
          value = 4;
          break;
        default:
          // An unexpected id stores 5, which onDifficultyUpdate treats like 4 and shows the
          // warning for.
          value = 5;
          break;
        }

        Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("difficulty", value);
        // commit updates the preferences before returning, so onDifficultyUpdate reads the new
        // value.
        edit.commit();
        onDifficultyUpdate();
      }

    });

    RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
    value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("players", 1);
    radioId = R.id.radio00;
    // Any stored value other than 2 selects one player.
    if (value == 2) {
      radioId = R.id.radio01;
    }

    radioGroup2.check(radioId);
    radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        int value = 1;
        switch (checkedId) {
        case R.id.radio00:
          value = 1;
          break;
        case R.id.radio01:
          value = 2;
          break;
        }

        Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("players", value);
        edit.commit();
      }

    });
    // Sets the warning for the restored difficulty, since the listener did not fire during the
    // restore.
    onDifficultyUpdate();

    rgPieces.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the variant's MAX_PIECES itself, which the restore switch below matches back to a
        // button.
        int value = MillGame.MAX_PIECES;
        switch (checkedId) {
        case R.id.RadioButtonPieces9:
          value = MillGame.MAX_PIECES;
          break;
        case R.id.RadioButtonPieces12:
          value = MillGameTwelve.MAX_PIECES;
          break;
        }

        Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("pieces", value);
        edit.commit();
      }

    });
    // Here the listener is attached before check, so restoring may fire it and write the same
    // value back; an unknown stored value selects the nine-piece button.
    value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("pieces", MillGame.MAX_PIECES);
    radioId = R.id.RadioButtonPieces9;
    switch (value) {
    // Used as case labels, both MAX_PIECES values are compile-time constants and must differ.
    case MillGame.MAX_PIECES:
      radioId = R.id.RadioButtonPieces9;
      break;
    case MillGameTwelve.MAX_PIECES:
      radioId = R.id.RadioButtonPieces12;
      break;
    }

    rgPieces.check(radioId);
  }

  private void onDifficultyUpdate() {
    int value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("difficulty", 1);
    // INVISIBLE rather than GONE keeps the warning's space in the layout.
    difficultyWarningTextView.setVisibility(value > 3 ? View.VISIBLE : View.INVISIBLE);
  }

}
