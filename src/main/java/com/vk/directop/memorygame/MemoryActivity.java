/*
 * Runs a four-button repeat-the-sequence memory game: a Handler ticking every 900 ms shows a
 * random sequence by wobbling buttons and playing sounds, then the player taps the buttons back in
 * order. Two flags split the turns. playSequence is true while the handler shows the sequence, and
 * onClick ignores taps then. isResponding is true while checkElement accepts answers. A fully
 * correct answer starts the next round through playASequence, while a wrong tap ends the game and
 * stores any higher score in SharedPreferences; a game starts only when the replay button is
 * pressed.
 */
package com.vk.directop.memorygame;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.Random;

public class MemoryActivity extends Activity implements View.OnClickListener {
    /**
     * Best score, read from the preferences key intName in onCreate and written back when a game
     * ends above it; being static, it is shared by every instance and is also used in the share
     * message.
     */
    public static int hiScore;
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btnReplay;
    Button btnShare;
    SharedPreferences.Editor editor;
    /**
     * True only from sequenceFinished until the round is completed or a wrong tap occurs;
     * checkElement ignores taps at any other time.
     */
    boolean isResponding;
    private AdView mAdView;
    private Handler myHandler;
    /**
     * Counts taps in the current round, so playerResponses - 1 is the sequence index that the
     * latest tap is compared with.
     */
    int playerResponses;
    int playerScore;
    SharedPreferences prefs;
    private SoundPool soundPool;
    TextView textDifficulty;
    TextView textScore;
    TextView textWatchGo;
    Animation wobble;
    String dataName = "MyData";
    String intName = "MyInt";
    int defaultInt = 0;
    /**
     * Sound IDs returned by SoundPool.load; they hold -1 until loading succeeds.
     */
    int sample1 = -1;
    int sample2 = -1;
    int sample3 = -1;
    int sample4 = -1;
    /**
     * Sequence length of the current round; it starts at 3 and rises by one after every three
     * completed rounds, which inLevel counts down.
     */
    int difficultyLevel = 3;
    int inLevel = 3;
    /**
     * Only the first difficultyLevel slots are used, each holding 1 to 4; every round overwrites
     * them.
     */
    int[] sequenceToCopy = new int[100];
    boolean playSequence = false;
    /**
     * Index of the next element the handler shows; playASequence resets it to 0.
     */
    int elementToPlay = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        this.mAdView = findViewById(R.id.adView);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        this.prefs = getSharedPreferences(this.dataName, MODE_PRIVATE);
        this.editor = this.prefs.edit();
        hiScore = this.prefs.getInt(this.intName, this.defaultInt);
        this.wobble = AnimationUtils.loadAnimation(this, R.anim.wobble);
        // Allows up to 10 simultaneous streams on the ring stream; a srcQuality of 0 is the
        // default.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_RING, 0);
        try {
            AssetManager assetManager = getAssets();
            // loadSample always opens the same asset, so the four IDs are separate loads of one
            // sound.
            this.sample1 = loadSample(assetManager);
            this.sample2 = loadSample(assetManager);
            this.sample3 = loadSample(assetManager);
            this.sample4 = loadSample(assetManager);
        } catch (IOException e) {
        }
        this.textScore = findViewById(R.id.score);
        this.textScore.setText(getResources().getString(R.string.score) + this.playerScore);
        this.textDifficulty = findViewById(R.id.difficulty);
        this.textDifficulty.setText(getResources().getString(R.string.level) + this.difficultyLevel);
        this.textWatchGo = findViewById(R.id.watchGo);
        this.btn1 = findViewById(R.id.btn1);
        this.btn2 = findViewById(R.id.btn2);
        this.btn3 = findViewById(R.id.btn3);
        this.btn4 = findViewById(R.id.btn4);
        this.btnReplay = findViewById(R.id.btnReplay);
        this.btnShare = findViewById(R.id.btnShare);
        this.btn1.setOnClickListener(this);
        this.btn2.setOnClickListener(this);
        this.btn3.setOnClickListener(this);
        this.btn4.setOnClickListener(this);
        this.btnReplay.setOnClickListener(this);
        this.btnShare.setOnClickListener(this);
        // Plays one element of the sequence every 900 ms while a sequence is being shown
        this.myHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (MemoryActivity.this.playSequence) {
                    // createSequence only writes 1 to 4, so each shown element matches one of
                    // these cases.
                    switch (MemoryActivity.this.sequenceToCopy[MemoryActivity.this.elementToPlay]) {
                        case 1:
                            MemoryActivity.this.btn1.startAnimation(MemoryActivity.this.wobble);
                            MemoryActivity.this.soundPool.play(MemoryActivity.this.sample1, 1.0f, 1.0f, 0, 0, 1.0f);
                            break;
                        case 2:
                            MemoryActivity.this.btn2.startAnimation(MemoryActivity.this.wobble);
                            MemoryActivity.this.soundPool.play(MemoryActivity.this.sample2, 1.0f, 1.0f, 0, 0, 1.0f);
                            break;
                        case 3:
                            MemoryActivity.this.btn3.startAnimation(MemoryActivity.this.wobble);
                            MemoryActivity.this.soundPool.play(MemoryActivity.this.sample3, 1.0f, 1.0f, 0, 0, 1.0f);
                            break;
                        case 4:
                            MemoryActivity.this.btn4.startAnimation(MemoryActivity.this.wobble);
                            MemoryActivity.this.soundPool.play(MemoryActivity.this.sample4, 1.0f, 1.0f, 0, 0, 1.0f);
                            break;
                    }
                    MemoryActivity.this.elementToPlay++;
                    // With difficultyLevel 3, the handler shows indices 0, 1 and 2 on three ticks
                    // and then hands over to the player; sequenceFinished clears playSequence, so
                    // later ticks do nothing.
                    if (MemoryActivity.this.elementToPlay == MemoryActivity.this.difficultyLevel) {
                        MemoryActivity.this.sequenceFinished();
                    }
                }
                // The handler reposts itself on every message, so it keeps ticking every 900 ms
                // even when playSequence is false, until onDestroy removes its messages. Starting
                // playback only needs playSequence set to true.
                MemoryActivity.this.myHandler.sendEmptyMessageDelayed(0, 900);
            }
        };
        // The first tick is immediate, but nothing plays until playASequence sets playSequence.
        this.myHandler.sendEmptyMessage(0);
    }

    /** Loads recycle.wav into the SoundPool and closes the file, which the pool has copied. */
    private int loadSample(AssetManager assetManager) throws IOException {
        try (AssetFileDescriptor fd = assetManager.openFd("recycle.wav")) {
            return this.soundPool.load(fd, 0);
        }
    }

    public void onDestroy() {
        // Pending messages are removed first, so the self-reposting handler stops before the
        // SoundPool it plays on is released.
        this.myHandler.removeCallbacksAndMessages(null);
        this.soundPool.release();
        super.onDestroy();
    }

    public void onClick(View whichBtn) {
        // All taps, including replay and share, are ignored while the sequence is being shown.
        if (!this.playSequence) {
            switch (whichBtn.getId()) {
                case R.id.btn1:
                    this.soundPool.play(this.sample1, 1.0f, 1.0f, 0, 0, 1.0f);
                    // The sound always plays, but checkElement counts the tap only while
                    // isResponding is true, so taps before a game or after a failure only make
                    // noise.
                    checkElement(1);
                    return;
                case R.id.btn2:
                    this.soundPool.play(this.sample2, 1.0f, 1.0f, 0, 0, 1.0f);
                    checkElement(2);
                    return;
                case R.id.btn3:
                    this.soundPool.play(this.sample3, 1.0f, 1.0f, 0, 0, 1.0f);
                    checkElement(3);
                    return;
                case R.id.btn4:
                    this.soundPool.play(this.sample4, 1.0f, 1.0f, 0, 0, 1.0f);
                    checkElement(4);
                    return;
                case R.id.btnReplay:
                    // Returns the game to its starting state: three-element sequences, three
                    // rounds per level and a score of zero.
                    this.difficultyLevel = 3;
                    this.inLevel = 3;
                    this.playerScore = 0;
                    this.textScore.setText(getResources().getString(R.string.score) + this.playerScore);
                    this.textDifficulty.setText(getResources().getString(R.string.level) + this.difficultyLevel);
                    playASequence();
                    return;
                case R.id.btnShare:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The message carries the stored best score, not the current one.
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_mes) + hiScore);
                    intent.setType("text/plain");
                    startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    }

    public void createSequence() {
        // random.nextInt(4) + 1 gives 1 to 4, matching the button numbers used by the handler and
        // onClick.
        Random random = new Random();
        for (int f = 0; f < this.difficultyLevel; f++) {
            this.sequenceToCopy[f] = random.nextInt(4) + 1;
        }
    }

    public void playASequence() {
        createSequence();
        // Answers stay closed until the handler has shown every element and called
        // sequenceFinished.
        this.isResponding = false;
        this.elementToPlay = 0;
        this.playerResponses = 0;
        this.textWatchGo.setText(getResources().getString(R.string.watch));
        this.playSequence = true;
    }

    public void sequenceFinished() {
        this.playSequence = false;
        this.textWatchGo.setText(getResources().getString(R.string.go));
        this.isResponding = true;
    }

    public void checkElement(int whichElementSent) {
        if (this.isResponding) {
            this.playerResponses++;
            // For example, with the sequence 2, 4, 1, the first tap makes playerResponses 1 and is
            // compared with index 0, which holds 2.
            if (this.sequenceToCopy[this.playerResponses - 1] == whichElementSent) {
                // Each correct tap scores twice one more than the button number: button 1 gives 4
                // and button 4 gives 10, so a correct 2, 4, 1 adds 6 + 10 + 4 = 20.
                this.playerScore += (whichElementSent + 1) * 2;
                this.textScore.setText(getResources().getString(R.string.score) + this.playerScore);
                if (this.playerResponses == this.difficultyLevel) {
                    this.isResponding = false;
                    // inLevel counts the rounds left at this length; from 3, the third success
                    // brings it to 0, which raises difficultyLevel from 3 to 4 and resets inLevel
                    // to 3.
                    this.inLevel--;
                    if (this.inLevel == 0) {
                        this.difficultyLevel++;
                        this.inLevel = 3;
                    }
                    this.textDifficulty.setText(getResources().getString(R.string.level) + this.difficultyLevel);
                    playASequence();
                    return;
                }
                return;
            }
            this.textWatchGo.setText(getResources().getString(R.string.failed));
            // With answers closed, further taps on buttons 1 to 4 do nothing, and only the replay
            // button starts a new game.
            this.isResponding = false;
            Log.d(this.dataName, "else wrong answer");
            if (this.playerScore > hiScore) {
                Log.d(this.dataName, "1");
                hiScore = this.playerScore;
                Log.d(this.dataName, "2");
                this.editor.putInt(this.intName, hiScore);
                Log.d(this.dataName, "3");
                // commit writes synchronously, so the record is stored before the toast is shown.
                this.editor.commit();
                Log.d(this.dataName, "4");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.new_record), Toast.LENGTH_LONG).show();
            }
        }
    }
}
