/*
 * Shows the rules for one game, chosen by the "game" argument, in a transparent dialog, and pauses
 * the game timer while it is open. showGame fills in the name and looks up four text resources
 * whose names are built from the game name. The timer is resumed on both ways out: the close
 * button calls onCloseClicked, and BACK or a touch outside reaches onCancel.
 */
package com.evvitra.spider.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvitra.spider.Game;

import gameoffline.spidersolitaire.cardgames.R;

public class GameRulesDialog extends DialogFragment {
    private TextView nameView;
    private TextView structureView;
    private TextView objectiveView;
    private TextView scoringView;
    private TextView rulesView;
    private TextView bonusView;

    /**
     * Resource names take the form manual_<name>_structure and so on, with spaces removed; for
     * example, a name "A B" looks up manual_AB_rules. Each of these strings must exist, because
     * getIdentifier returns 0 for an unknown name and getString then throws
     * Resources.NotFoundException.
     */
    private void showGame(String name) {
        nameView.setText(name);

        name = name.replaceAll(" ", "");
        structureView.setText(getString(getResources().getIdentifier("manual_" + name + "_structure",
                "string", requireActivity().getPackageName())));
        objectiveView.setText(getString(getResources().getIdentifier("manual_" + name + "_objective",
                "string", requireActivity().getPackageName())));
        rulesView.setText(getString(getResources().getIdentifier("manual_" + name + "_rules",
                "string", requireActivity().getPackageName())));
        scoringView.setText(getString(getResources().getIdentifier("manual_" + name + "_scoring",
                "string", requireActivity().getPackageName())));
        // The bonus section is hidden only when the name, with spaces removed, is exactly "Vegas".
        bonusView.setVisibility(name.equals("Vegas") ? View.GONE : View.VISIBLE);
    }

    /**
     * The game name is stored in the arguments Bundle, so it survives the fragment being
     * recreated.
     */
    public static GameRulesDialog newInstance(String game) {
        GameRulesDialog dialog = new GameRulesDialog();
        Bundle args = new Bundle();
        args.putString("game", game);
        dialog.setArguments(args);

        return dialog;
    }

    private void onCloseClicked(View v) {
        // dismiss() does not trigger onCancel, so this path must resume the timer itself.
        Game.timer.resume();
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            // Disable TITLE display
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Timer will be resumed in the callback on dialog dismiss
        Game.timer.pause();

        nameView = view.findViewById(R.id.manual_games_name);
        structureView = view.findViewById(R.id.manual_games_structure);
        objectiveView = view.findViewById(R.id.manual_games_objective);
        rulesView = view.findViewById(R.id.manual_games_rules);
        scoringView = view.findViewById(R.id.manual_games_scoring);
        bonusView = view.findViewById(R.id.manual_games_bonus);

        String game = requireArguments().getString("game");
        // A missing argument falls back to the Spider rules.
        if (game == null)
            game = getString(R.string.games_Spider);

        showGame(game);

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCloseClicked(v));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_game_rule, container, false);
    }

    // Called only for BACK and touch-outside cancellation
    @Override
    public void onCancel(DialogInterface dialog) {
        Game.timer.resume();
        super.onCancel(dialog);
    }
}
