/*
 * Robolectric tests for the memory game: each test first calls launch, which starts the manifest's
 * launcher activity and stores its controller and MemoryActivity instance for the helpers to use.
 * The helpers tap views by id and advance the paused main looper 900 ms per tick so queued
 * sequence steps run. Assertions read the shown texts, the activity's public fields, the static
 * hiScore, the "MyData" preferences, toasts and started intents.
 */
package com.vk.directop.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {
    /**
     * Pad numbers 1 to 4 map to these ids at index number minus one, so a sequence value v is
     * tapped as PADS[v - 1].
     */
    private static final int[] PADS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};

    private ActivityController<? extends Activity> controller;
    private MemoryActivity game;

    /** Starts the launcher activity that the manifest names, as the device's launcher would. */
    private void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, start).setup();
        // The cast fails with ClassCastException if the manifest's launcher activity is not a
        // MemoryActivity.
        game = (MemoryActivity) controller.get();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private View pad(int number) {
        return game.findViewById(PADS[number - 1]);
    }

    private void tap(int id) {
        game.findViewById(id).performClick();
    }

    /** One handler tick: the next element of a showing sequence. */
    private void tick() {
        // On the paused looper, idleFor runs only the tasks that fall due within these 900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    private void showRound() {
        // One tick per sequence element, after which the screen must show the go text.
        for (int i = 0; i < game.difficultyLevel; i++) {
            tick();
        }
        assertEquals(game.getString(R.string.go), text(R.id.watchGo));
    }

    private int savedHighScore() {
        // The default of -1 tells a missing entry apart from a saved score of zero.
        return game.getSharedPreferences("MyData", 0).getInt("MyInt", -1);
    }

    @Test
    public void startOpensGameScreenFromLauncherWithSavedHighScore() throws Exception {
        // hiScore is static, so the test sets it before relying on the value that launch loads.
        MemoryActivity.hiScore = 0;
        RuntimeEnvironment.getApplication().getSharedPreferences("MyData", 0)
                .edit().putInt("MyInt", 42).commit();
        launch();
        assertEquals("Score: 0", text(R.id.score));
        assertEquals("Level: 3", text(R.id.difficulty));
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btnReplay, R.id.btnShare}) {
            assertNotEquals("", text(id));
        }
        assertEquals(42, MemoryActivity.hiScore);
        assertNotEquals(-1, game.sample1);
        assertNotEquals(-1, game.sample4);
    }

    @Test
    public void replayResetsAndShowsTheSequenceOnePadPerTickUntilTheScreenIsDestroyed() throws Exception {
        launch();
        game.playerScore = 20;
        game.difficultyLevel = 5;
        tap(R.id.btnReplay);
        assertEquals("Score: 0", text(R.id.score));
        assertEquals("Level: 3", text(R.id.difficulty));
        assertEquals(game.getString(R.string.watch), text(R.id.watchGo));
        for (int i = 0; i < 3; i++) {
            for (int pad = 1; pad <= 4; pad++) {
                // Clearing first means the count after the tick holds only that tick's animation.
                shadowOf(pad(pad)).clearAnimations();
            }
            tick();
            for (int pad = 1; pad <= 4; pad++) {
                int wobbles = shadowOf(pad(pad)).getAnimations().size();
                assertEquals(pad == game.sequenceToCopy[i] ? 1 : 0, wobbles);
            }
            // At level 3, the first two ticks leave watch showing and the third shows go.
            assertEquals(game.getString(i < 2 ? R.string.watch : R.string.go), text(R.id.watchGo));
        }

        tap(R.id.btnReplay);
        controller.pause().stop().destroy();
        // Once the activity is destroyed, this tick leaves elementToPlay at 0.
        tick();
        assertEquals(0, game.elementToPlay);
    }

    @Test
    public void rightTapsScoreAndThreeClearedRoundsGrowTheSequence() throws Exception {
        launch();
        tap(R.id.btnReplay);
        int score = 0;
        for (int round = 0; round < 3; round++) {
            showRound();
            for (int i = 0; i < 3; i++) {
                int pad = game.sequenceToCopy[i];
                tap(PADS[pad - 1]);
                // Each right tap adds (pad + 1) * 2, so pad 3 adds 8.
                score += (pad + 1) * 2;
                assertEquals("Score: " + score, text(R.id.score));
            }
            assertEquals(game.getString(R.string.watch), text(R.id.watchGo));
            // The level stays 3 after the first two cleared rounds and becomes 4 after the third.
            assertEquals("Level: " + (round < 2 ? 3 : 4), text(R.id.difficulty));
        }
        // The level 4 sequence shows watch for three ticks and go after the fourth.
        for (int i = 0; i < 3; i++) {
            tick();
        }
        assertEquals(game.getString(R.string.watch), text(R.id.watchGo));
        tick();
        assertEquals(game.getString(R.string.go), text(R.id.watchGo));
    }

    @Test
    public void wrongTapFailsAndSavesOnlyABeatenHighScore() throws Exception {
        launch();
        tap(R.id.btnReplay);
        showRound();
        int first = game.sequenceToCopy[0];
        tap(PADS[first - 1]);
        // Used as an index, v % 4 gives pad (v % 4) + 1, never v itself: 1 taps pad 2 and 4 taps
        // pad 1, so this tap is always wrong.
        tap(PADS[game.sequenceToCopy[1] % 4]);
        int score = (first + 1) * 2;
        assertEquals(game.getString(R.string.failed), text(R.id.watchGo));
        assertEquals(score, MemoryActivity.hiScore);
        assertEquals(score, savedHighScore());
        assertEquals(game.getString(R.string.new_record), ShadowToast.getTextOfLatestToast());
        // After a failure, pad taps leave the score unchanged.
        tap(PADS[game.sequenceToCopy[2] - 1]);
        assertEquals("Score: " + score, text(R.id.score));

        tap(R.id.btnReplay);
        showRound();
        tap(PADS[game.sequenceToCopy[0] - 1]);
        // With hiScore equal to the current score, this failure does not beat it, so the saved
        // value stays the first score and no second toast appears.
        MemoryActivity.hiScore = game.playerScore;
        tap(PADS[game.sequenceToCopy[1] % 4]);
        assertEquals(game.getString(R.string.failed), text(R.id.watchGo));
        assertEquals(game.playerScore, MemoryActivity.hiScore);
        assertEquals(score, savedHighScore());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheHighScoreAsText() throws Exception {
        launch();
        MemoryActivity.hiScore = 57;
        tap(R.id.btnShare);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(game.getString(R.string.share_mes) + 57, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void padsScoreNothingBeforeReplayAndButtonsAreIgnoredWhileASequenceShows() throws Exception {
        launch();
        for (int id : PADS) {
            tap(id);
        }
        assertEquals("Score: 0", text(R.id.score));
        // Before Replay, watchGo is still empty.
        assertEquals("", text(R.id.watchGo));

        tap(R.id.btnReplay);
        // After one tick the sequence is still showing, so Replay and Share must be ignored:
        // elementToPlay stays 1 and no share intent starts.
        tick();
        tap(R.id.btnReplay);
        tap(R.id.btnShare);
        assertEquals(1, game.elementToPlay);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
