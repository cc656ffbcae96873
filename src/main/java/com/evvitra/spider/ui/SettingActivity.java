/*
 * Reads every current value from Game.prefs before attaching any listener, so each control opens
 * at the stored choice without writing it back, and every later change goes straight to its prefs
 * setter. Two horizontal lists choose the background and card back by list position, switches pass
 * their checked state to a setter, and each radio group turns the position of its checked button
 * into an entry of a fixed array. The back button only finishes the activity.
 */
package com.evvitra.spider.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CustomAppCompatActivity;
import com.evvitra.spider.game.GameStats;
import com.evvitra.spider.ui.adapter.BackgroundAdapter;
import com.evvitra.spider.ui.adapter.SelectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameoffline.spidersolitaire.cardgames.R;

/**
 * Edits the settings the game reads, storing each change at once: board background, card back,
 * the on/off touch and game settings, the menu positions and the undo levels. Back returns to the
 * game, which shows the background again when it resumes.
 */
public class SettingActivity extends CustomAppCompatActivity {
    /**
     * A background's position in this array is the index stored in prefs, so reordering it changes
     * which image a saved index shows.
     */
    private static final int[] BACKGROUNDS = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8};
    /**
     * bindChoice maps a radio button's child position straight into these arrays, so each group's
     * buttons must be in the same order as its array.
     */
    private static final String[] PORTRAIT_MENU = {GameStats.MENU_POSITION_TOP, GameStats.MENU_POSITION_BOTTOM};
    private static final String[] LANDSCAPE_MENU = {GameStats.MENU_POSITION_LEFT, GameStats.MENU_POSITION_RIGHT};
    /**
     * Boxed so Arrays.asList yields a List<Integer> whose indexOf can find the stored undo level.
     */
    private static final Integer[] UNDO_LEVELS = {5, 20, 100};

    /**
     * Toggle and Choice let prefs setters be passed as method references or lambdas to the binding
     * helpers.
     */
    private interface Toggle {
        void set(boolean on);
    }

    private interface Choice {
        void set(int index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        GameStats prefs = Game.prefs;

        List<BackgroundAdapter.BackgroundItem> backgrounds = new ArrayList<>();
        for (int i = 0; i < BACKGROUNDS.length; i++) {
            // The item at the stored index starts marked as selected; the adapter is also told
            // that index.
            backgrounds.add(new BackgroundAdapter.BackgroundItem(null, BACKGROUNDS[i], i == prefs.getBackgroundIndex()));
        }
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(this, backgrounds, prefs.getBackgroundIndex());
        backgroundAdapter.setOnItemSelectedListener(prefs::setBackgroundIndex);
        showList(R.id.rv_background, backgroundAdapter);

        // The card backs come from the same typed array the cards draw from.
        TypedArray backs = getResources().obtainTypedArray(R.array.card_backs);
        List<SelectionAdapter.SelectionItem> cardBacks = new ArrayList<>();
        for (int i = 0; i < backs.length(); i++) {
            cardBacks.add(new SelectionAdapter.SelectionItem(null, backs.getResourceId(i, 0), i == prefs.getCardBackIndex()));
        }
        // The resource ids are copied out before the typed array is recycled, since it must not be
        // read afterwards.
        backs.recycle();
        SelectionAdapter cardBackAdapter = new SelectionAdapter(this, cardBacks, prefs.getCardBackIndex());
        cardBackAdapter.setOnSelectionChangedListener(index -> {
            prefs.setCardBackIndex(index);
            // The index is stored before Card.updateImages is called.
            Card.updateImages();
        });
        showList(R.id.rv_card_back, cardBackAdapter);

        bindSwitch(R.id.switch_tap_to_place, prefs.isTapToPlaceEnabled(), prefs::setTapToPlaceEnabled);
        bindSwitch(R.id.switch_double_tap, prefs.isDoubleTapEnabled(), prefs::setDoubleTapEnabled);
        bindSwitch(R.id.switch_smart_move, prefs.isSmartMoveEnabled(), prefs::setSmartMoveEnabled);
        bindSwitch(R.id.switch_move_whole_stack, prefs.isMoveWholeStackEnabled(), prefs::setMoveWholeStackEnabled);
        bindSwitch(R.id.switch_tap_to_move, prefs.isTapToMoveEnabled(), prefs::setTapToMoveEnabled);
        bindSwitch(R.id.switch_new_game_on_reselect, prefs.isNewGameOnReselect(), prefs::setNewGameOnReselect);
        bindSwitch(R.id.switch_random_shuffle, prefs.isRandomShuffle(), prefs::setRandomShuffle);
        bindSwitch(R.id.switch_resign, prefs.isResignEnabled(), prefs::setResignEnabled);
        bindSwitch(R.id.switch_auto_new_game, prefs.isAutoNewGame(), prefs::setAutoNewGame);

        // indexOf gives -1 when the stored value is not in the array; for example a stored undo
        // level of 50 leaves no undo button checked until the user picks one.
        bindChoice(R.id.group_portrait_menu, Arrays.asList(PORTRAIT_MENU).indexOf(prefs.getPortraitMenuPosition()),
                index -> prefs.setPortraitMenuPosition(PORTRAIT_MENU[index]));
        bindChoice(R.id.group_landscape_menu, Arrays.asList(LANDSCAPE_MENU).indexOf(prefs.getLandscapeMenuPosition()),
                index -> prefs.setLandscapeMenuPosition(LANDSCAPE_MENU[index]));
        bindChoice(R.id.group_undo_levels, Arrays.asList(UNDO_LEVELS).indexOf(prefs.getMaxHistory()),
                index -> prefs.setMaxHistory(UNDO_LEVELS[index]));

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }

    private void showList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(id);
        // Every list scrolls horizontally, one row of images.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    private void bindSwitch(int id, boolean on, Toggle toggle) {
        CompoundButton button = findViewById(id);
        button.setChecked(on);
        // Attached after setChecked, so the initial state is not stored again.
        button.setOnCheckedChangeListener((view, checked) -> toggle.set(checked));
    }

    /**
     * Checks the radio button at the stored index (none when the stored value is not offered) and
     * stores the index of the button the user checks.
     */
    private void bindChoice(int id, int index, Choice choice) {
        RadioGroup group = findViewById(id);
        if (index >= 0) {
            ((RadioButton) group.getChildAt(index)).setChecked(true);
        }
        // checkedId is a view id, not a position; looking up the view and taking its child index
        // converts it, so checking the second undo button stores UNDO_LEVELS[1], which is 20.
        group.setOnCheckedChangeListener((view, checkedId) -> choice.set(view.indexOfChild(view.findViewById(checkedId))));
    }
}
