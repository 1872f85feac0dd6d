/*
 * Opens the menu activity under Robolectric, clicks its radio buttons and buttons, and checks the
 * default shared preferences it writes and the intents it starts. Values saved to the same
 * preferences decide which buttons the menu shows checked when it opens, and the difficulty choice
 * also decides whether a warning is shown. The play button's intent depends on the pieces choice,
 * and the rules button opens a web page.
 */
package sk.quarerex.mlyn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.activity.twelve.SinglePlayTwelve;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

  /**
   * The application's default preferences, which the menu writes and reads; Robolectric gives each
   * test a new application, so these start empty.
   */
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  private MenuActivity open() {
    return Robolectric.buildActivity(MenuActivity.class).setup().get();
  }

  private static int checked(MenuActivity menu, int group) {
    return ((RadioGroup) menu.findViewById(group)).getCheckedRadioButtonId();
  }

  private static int warning(MenuActivity menu) {
    return menu.findViewById(R.id.textViewDificultyWarning).getVisibility();
  }

  @Test
  public void opensWithDefaultsAndRestoresSavedChoices() {
    MenuActivity menu = open();
    // With nothing saved, difficulty radio1, one player and nine pieces are checked, and the
    // warning is hidden.
    assertEquals(R.id.radio1, checked(menu, R.id.radioGroup1));
    assertEquals(R.id.radio00, checked(menu, R.id.radioGroup2));
    assertEquals(R.id.RadioButtonPieces9, checked(menu, R.id.RadioGroupPieces));
    assertEquals(View.INVISIBLE, warning(menu));
    for (int id : new int[] {R.id.radio0, R.id.radio4, R.id.radio00, R.id.radio01, R.id.RadioButtonPieces9,
        R.id.RadioButtonPieces12, R.id.play_btn, R.id.buttonRules}) {
      // Each labelled control has text, so the labels load from the resources.
      assertTrue(((TextView) menu.findViewById(id)).getText().length() > 0);
    }

    // Saved values are read on the next open: difficulty 4 checks radio4 and shows the warning.
    prefs.edit().putInt("difficulty", 4).putInt("players", 2).putInt("pieces", 12).commit();
    menu = open();
    assertEquals(R.id.radio4, checked(menu, R.id.radioGroup1));
    assertEquals(R.id.radio01, checked(menu, R.id.radioGroup2));
    assertEquals(R.id.RadioButtonPieces12, checked(menu, R.id.RadioGroupPieces));
    assertEquals(View.VISIBLE, warning(menu));
  }

  @Test
  public void pickingDifficultyStoresItAndWarnsOnlyAboveThree() {
    MenuActivity menu = open();
    int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
    // Buttons radio0 to radio4 store levels 0 to 4; the warning shows only at level 4.
    for (int level = 0; level < radios.length; level++) {
      menu.findViewById(radios[level]).performClick();
      assertEquals(level, prefs.getInt("difficulty", -1));
      assertEquals(level > 3 ? View.VISIBLE : View.INVISIBLE, warning(menu));
    }
  }

  @Test
  public void pickingPlayersAndPiecesStoresThem() {
    MenuActivity menu = open();
    // radio01 stores two players and radio00 stores one, matching the players value that the game
    // screens read.
    menu.findViewById(R.id.radio01).performClick();
    assertEquals(2, prefs.getInt("players", -1));
    menu.findViewById(R.id.radio00).performClick();
    assertEquals(1, prefs.getInt("players", -1));
    menu.findViewById(R.id.RadioButtonPieces12).performClick();
    assertEquals(12, prefs.getInt("pieces", -1));
    menu.findViewById(R.id.RadioButtonPieces9).performClick();
    assertEquals(9, prefs.getInt("pieces", -1));
  }

  @Test
  public void playOpensTheGameForTheChosenPieces() {
    MenuActivity menu = open();
    menu.findViewById(R.id.play_btn).performClick();
    // The activity is not started under Robolectric; the shadow records its intent, so the test
    // reads the target class from there.
    assertEquals(SinglePlay.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    menu.findViewById(R.id.RadioButtonPieces12).performClick();
    // After choosing twelve pieces, the same button opens the twelve-piece screen.
    menu.findViewById(R.id.play_btn).performClick();
    assertEquals(SinglePlayTwelve.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void rulesOpensTheRulesPage() {
    MenuActivity menu = open();
    menu.findViewById(R.id.buttonRules).performClick();
    Intent intent = shadowOf(menu).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(menu.getString(R.string.rules_url), intent.getDataString());
    // The rules link is a web address opened with a view intent, and it uses https.
    assertTrue(intent.getDataString().startsWith("https://"));
  }
}
