package com.evvitra.spider.classes;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.evvitra.spider.game.LocaleHelper;

/**
 * Base of every screen: its resources follow the language saved as pref_key_language.
 */
public class CustomAppCompatActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
