package com.evvitra.spider.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.CustomAppCompatActivity;

/**
 * Launcher: loads the saved settings, then opens the game screen and closes itself.
 */
public class SplashActivity extends CustomAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Game.prefs.load(this);
        startActivity(new Intent(this, GameManagerActivity.class));
        finish();
    }
}
