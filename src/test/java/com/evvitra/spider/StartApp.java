package com.evvitra.spider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints the dealt board: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        TestSupport.startGame();
        System.out.println(Game.currentGame.getName() + "\n" + TestSupport.board());
    }
}
