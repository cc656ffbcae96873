/*
 * Renders high score rows, each showing the score with an optional dollar suffix, the play time as
 * hours:minutes:seconds and a short locale date. The adapter keeps the caller's list, and
 * clearScores empties that same list before refreshing the view.
 */
package com.evvitra.spider.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitra.spider.Game;

import gameoffline.spidersolitaire.cardgames.R;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class HighScoreAdapter extends RecyclerView.Adapter<HighScoreAdapter.HighScoreViewHolder> {
    private final String currencySuffix;
    private List<HighScoreEntry> scores;

    public HighScoreAdapter(List<HighScoreEntry> entries) {
        scores = entries;
        // Chosen once, when the adapter is built. Money-scored games get "$"; other games get an
        // empty suffix, which leaves a trailing space after the score.
        currencySuffix = Game.currentGame.isMoneyScore() ? "$" : "";
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    public void clearScores() {
        scores.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HighScoreViewHolder holder, int position) {
        HighScoreEntry score = scores.get(position);
        holder.scoreView.setText(String.format(Locale.getDefault(),
                "%s %s", score.score, currencySuffix));
        // For example, 3725 seconds gives 1 hour, then 125 / 60 = 2 minutes, then 5 seconds, shown
        // as 01:02:05. Hours past 99 simply print more digits.
        holder.timeView.setText(String.format(Locale.getDefault(),
                "%02d:%02d:%02d",
                score.durationSeconds / 3600,
                (score.durationSeconds % 3600) / 60,
                (score.durationSeconds % 60)));
        // DateFormat treats the long timestamp as milliseconds since the epoch and prints it in
        // the device's short date style.
        holder.dateView.setText(DateFormat.getDateInstance(
                DateFormat.SHORT).format(score.timestamp));
    }

    @Override
    public HighScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HighScoreViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_high_score, parent, false));
    }

    public static class HighScoreViewHolder extends RecyclerView.ViewHolder {
        TextView scoreView;
        TextView dateView;
        TextView timeView;

        public HighScoreViewHolder(View itemView) {
            super(itemView);
            scoreView = itemView.findViewById(R.id.text_score);
            timeView = itemView.findViewById(R.id.text_time);
            dateView = itemView.findViewById(R.id.text_date);
        }
    }

    public static class HighScoreEntry {
        public long score;
        public long timestamp;
        /**
         * Play time in whole seconds, split into hours, minutes and seconds by onBindViewHolder.
         */
        public long durationSeconds;
    }
}
