/*
 * Runs a three-reel slot machine screen. Each reel is an endless RecyclerView whose scrolling
 * CustomLayoutManager keeps locked except while a spin animates. The spin button has SlotMachine
 * draw new results and smooth-scrolls each reel to its result plus a per-reel offset. The scroll
 * listeners then snap the reels back and lock them, and when the third reel stops they save state
 * and announce any win. Coins, bet, jackpot and the music and sound switches are kept in the
 * "FirstRun" preferences and restored in onCreate before the views are filled.
 */
package ckm.dragon.tiger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ckm.dragon.tiger.ads.InterstitialAdManager;
import ckm.dragon.tiger.grande.Introduction;

import com.onesignal.OneSignal;

public class MainActivity extends AppCompatActivity {


    private RecyclerView reel1, reel2, reel3;
    private CustomLayoutManager layoutManager1, layoutManager2, layoutManager3;
    /**
     * Extra item counts added to each reel's target on a spin, so the reels travel different
     * distances (72, 142 and 212 items). The position fields start at 5, the item each reel first
     * shows, and afterwards hold the last smooth-scroll target.
     */
    private int offset1 = 72, offset2 = 142, offset3 = 212, position1 = 5, position2 = 5, position3 = 5;
    /**
     * Indexed by adapter position modulo 7; each value selects one of the seven combination
     * drawables in ReelAdapter.
     */
    private int reelSymbols[] = new int[]{1,2,3,4,5,6,7};
    private TextView jackpotText, coinsText, betText;
    /**
     * Used only by loadState, as the parsed copies of the saved strings before they are passed to
     * slotMachine.
     */
    int coins, bet, jackpot;
    private boolean firstRun;
    private SlotMachine slotMachine;
    private SharedPreferences prefs;
    public MediaPlayer spinSound, winSound, bgMusic;
    /**
     * Counts wins since the last win-triggered interstitial; it is reset to 0 when it reaches 2.
     */
    private int adCounter;
    /**
     * 1 means on and 0 means off, persisted under "music" and "sound". musicState drives bgMusic,
     * while soundState only decides whether the spin and win effects are started.
     */
    private int musicState;
    private int soundState;
    /**
     * These are looked up again from each new settings dialog. updateMusicButtons and
     * updateSoundButtons need them set, so they are called only from showSettings after the
     * lookups.
     */
    private ImageView musicOffButton, musicOnButton, soundOnButton, soundOffButton;

    private InterstitialAdManager adManager;

    /**
     * Builds a new settings dialog each time it opens. For each switch only one of its two icons
     * is visible. Clicking the visible icon flips the state, swaps the icons and writes the new
     * value to prefs with apply, which saves asynchronously.
     */
    private void showSettings() {


        final Dialog dialog = new Dialog(MainActivity.this, R.style.WinDialog);

        dialog.getWindow().setContentView(R.layout.settings);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        ImageView exit = dialog.findViewById(R.id.close);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Every close of the settings dialog asks the ad manager for an interstitial.
                adManager.showInterstitial();
            }
        });


        musicOnButton = dialog.findViewById(R.id.music_on);
        musicOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "on" icon is visible while music is on, so clicking it turns music off, and
                // updateMusic pauses bgMusic.
                musicState = 0;
                updateMusic();
                musicOnButton.setVisibility(View.INVISIBLE);
                musicOffButton.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("music", musicState);
                editor.apply();


            }
        });

        musicOffButton = dialog.findViewById(R.id.music_off);
        musicOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning music back on starts bgMusic directly instead of going through
                // updateMusic.
                musicState = 1;
                bgMusic.start();
                recreate();
                dialog.show();
                musicOnButton.setVisibility(View.VISIBLE);
                musicOffButton.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("music", musicState);
                editor.apply();

            }
        });

        soundOnButton = dialog.findViewById(R.id.sounds_on);
        soundOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the stored flag changes here; the spin, bet, settings and win handlers
                // check soundState before each sound.
                soundState = 0;
                soundOnButton.setVisibility(View.INVISIBLE);
                soundOffButton.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sound", soundState);
                editor.apply();
            }
        });

        soundOffButton = dialog.findViewById(R.id.sounds_off);
        soundOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundState = 1;
                recreate();
                dialog.show();
                soundOnButton.setVisibility(View.VISIBLE);
                soundOffButton.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sound", soundState);
                editor.apply();
            }
        });

        // Sets the icons from the current states so the dialog opens showing the one that matches
        // each switch.
        updateMusicButtons();
        updateSoundButtons();

        dialog.show();
    }

    /**
     * Starts or pauses the shared looping bgMusic to match musicState. It is called from onCreate,
     * onResume and the music-on click.
     */
    private void updateMusic() {
        if (musicState == 1) {
            bgMusic.start();
        } else {
            bgMusic.pause();
        }
    }

    private void updateMusicButtons() {
        if (musicState == 1) {
            musicOnButton.setVisibility(View.VISIBLE);
            musicOffButton.setVisibility(View.INVISIBLE);

        } else {
            musicOnButton.setVisibility(View.INVISIBLE);
            musicOffButton.setVisibility(View.VISIBLE);

        }
    }
    private void updateSoundButtons() {
        if (soundState == 1) {
            soundOnButton.setVisibility(View.VISIBLE);
            soundOffButton.setVisibility(View.INVISIBLE);

        } else {
            soundOnButton.setVisibility(View.INVISIBLE);
            soundOffButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Must run after slotMachine is created. On first run it seeds 1000 coins, a bet of 5 and a
     * jackpot of 100000; otherwise it parses the strings that saveState wrote. The firstRun field
     * still holds the value read in onCreate, so the defaults apply on first launch even though
     * onCreate has already stored false.
     */
    private void loadState() {

        if (firstRun) {
            slotMachine.setCoins(1000);
            slotMachine.setBet(5);
            slotMachine.setJackpot(100000);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();
        } else {
            // Load game state
            String cstate = prefs.getString("coins", "");
            String bstate = prefs.getString("bet", "");
            String jstate = prefs.getString("jackpot", "");
            Log.d("COINS", cstate);

            coins = Integer.valueOf(cstate);
            bet = Integer.valueOf(bstate);
            jackpot = Integer.valueOf(jstate);

            slotMachine.setCoins(coins);
            slotMachine.setBet(bet);
            slotMachine.setJackpot(jackpot);
        }

    }

    /**
     * Refreshes the three counters on screen and persists them as strings. It runs after every
     * change to coins, bet or jackpot: at start-up, on the bet buttons and when a spin ends. On
     * first launch this is the write that later launches read back in loadState.
     */
    private void saveState() {
        // Display the new values
        jackpotText.setText(slotMachine.getJackpot());
        coinsText.setText(slotMachine.getCoins());
        betText.setText(slotMachine.getBet());

        // Save game state
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coins", slotMachine.getCoins());
        editor.putString("bet", slotMachine.getBet());
        editor.putString("jackpot", slotMachine.getJackpot());
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, so the layout is chosen only
        // after this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Only the exact densities 320, 480 and 640 get their own layouts; any other value, for
        // example 420, falls back to activity_main.
        int dpi = metrics.densityDpi;
        Log.d("ADSBO", "onCreate: " + dpi);
        if (dpi == 320) {
            setContentView(R.layout.activity_main_small);
        } else if (dpi == 480) {
            setContentView(R.layout.activity_main_normal);
        } else if (dpi == 640) {
            setContentView(R.layout.activity_main_large);
        } else {
            setContentView(R.layout.activity_main);
        }

        // Notifications that arrive while the app is in the foreground are shown as system
        // notifications, and the device is unsubscribed when notifications are turned off.
        OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        oneSignalBuilder.init();

        // The banner view is handed to the ad manager. Both dismiss callbacks are empty, so play
        // simply continues after an interstitial.
        adManager = new InterstitialAdManager(this, findViewById(R.id.banner), new InterstitialAdManager.DismissCallback() {
            @Override
            public void onDismissed() {

            }

            @Override
            public void onSkipped() {

            }
        });
        adManager.setCallback(new InterstitialAdManager.LoadCallback() {
            @Override
            public void onLoaded(String adUnitId) {
                // goGrand is a static flag on InterstitialAdManager. If it is set when an ad
                // loads, this screen is replaced by Introduction; onPostResume makes the same
                // check whenever the activity returns to the foreground.
                if (InterstitialAdManager.goGrand)  {
                    Intent intent = new Intent(MainActivity.this, Introduction.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onError() {

            }
        });


        final Typeface typeface = ResourcesCompat.getFont(this, R.font.font);


        // bgMusic loops until it is paused; all three players are released in onDestroy.
        bgMusic = MediaPlayer.create(MainActivity.this, R.raw.bg_music);
        bgMusic.setLooping(true);
        spinSound = MediaPlayer.create(MainActivity.this, R.raw.spin);
        winSound = MediaPlayer.create(MainActivity.this, R.raw.win);

        // One preferences file holds the first-run flag, the audio switches and the game counters.
        prefs = getSharedPreferences("FirstRun", MODE_PRIVATE); //0 - for private mode

        firstRun = prefs.getBoolean("firstRun", true);

        // On first launch music and sound are switched on; the music itself starts in onResume
        // through updateMusic.
        if (firstRun) {
            musicState = 1;
            soundState = 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();
        } else {
            musicState = prefs.getInt("music", 1);
            soundState = prefs.getInt("sound", 1);

            updateMusic();
        }

        Log.d("MUSIC", String.valueOf(musicState));

        // Must exist before loadState, saveState and the listeners below that read from it.
        slotMachine = new SlotMachine();
        ImageView setting = findViewById(R.id.settings);
        ImageButton spin = findViewById(R.id.spinButton);
        ImageButton plus = findViewById(R.id.plusButton);
        ImageButton minus = findViewById(R.id.minusButton);
        jackpotText = findViewById(R.id.jackpot);
        jackpotText.setTypeface(typeface);
        coinsText = findViewById(R.id.myCoins);
        coinsText.setTypeface(typeface);
        betText = findViewById(R.id.bet);
        betText.setTypeface(typeface);

        ReelAdapter reelAdapter = new ReelAdapter();

        reel1 = findViewById(R.id.spinner1);
        reel2 = findViewById(R.id.spinner2);
        reel3 = findViewById(R.id.spinner3);

        reel1.setHasFixedSize(true);

        reel2.setHasFixedSize(true);

        reel3.setHasFixedSize(true);

        // Each reel starts with scrolling disabled so the user cannot drag it; only the spin
        // button enables scrolling.
        layoutManager1 = new CustomLayoutManager(this);
        layoutManager1.setScrollEnabled(false);
        reel1.setLayoutManager(layoutManager1);
        layoutManager2 = new CustomLayoutManager(this);
        layoutManager2.setScrollEnabled(false);
        reel2.setLayoutManager(layoutManager2);
        layoutManager3 = new CustomLayoutManager(this);
        layoutManager3.setScrollEnabled(false);
        reel3.setLayoutManager(layoutManager3);

        // One adapter serves all three reels, since it keeps no per-reel state.
        reel1.setAdapter(reelAdapter);
        reel2.setAdapter(reelAdapter);
        reel3.setAdapter(reelAdapter);

        reel1.scrollToPosition(position1);
        reel2.scrollToPosition(position2);
        reel3.scrollToPosition(position3);




        // loadState fills slotMachine, and saveState then shows the values and writes them back.
        // On first launch that write creates the saved strings.
        loadState();
        saveState();

        // When reel one stops, it jumps to its result position without the offset (for example,
        // symbol 3 gives 3 + 5 = 8 instead of 80) and locks again so touches cannot move it.
        reel1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reel1.scrollToPosition(slotMachine.getReelPosition(0));
                    layoutManager1.setScrollEnabled(false);
                }
            }


        });

        reel2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reel2.scrollToPosition(slotMachine.getReelPosition(1));
                    layoutManager2.setScrollEnabled(false);
                }
            }
        });

        // Reel three has the largest offset, so it travels farthest, and its stop is where the
        // spin is settled: state is saved and any win is announced.
        reel3.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reel3.scrollToPosition(slotMachine.getReelPosition(2));
                    layoutManager3.setScrollEnabled(false);
                    saveState();

                    if (slotMachine.isWon()) {
                        if (soundState == 1) {
                            winSound.start();
                        }
                        // Every second winning spin shows an interstitial: a count of 1 does
                        // nothing, and a count of 2 shows the ad and resets to 0.
                        adCounter++;
                        Log.d("ADS", String.valueOf(adCounter));

                        if (adCounter == 2) {
                            adManager.showInterstitial();
                            adCounter = 0;
                        }

                        // The win banner is a Toast with a custom view showing lastWin, centred
                        // vertically.
                        LayoutInflater inflater = getLayoutInflater();
                        View layout = inflater.inflate(R.layout.win_splash, findViewById(R.id.win_splash));

                        TextView text = layout.findViewById(R.id.win_coins);
                        text.setTypeface(typeface);
                        text.setText(slotMachine.getLastWin());

                        Toast toast = new Toast(MainActivity.this);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();

                        // spin never clears won, so without this line every later stop would
                        // announce a win again.
                        slotMachine.setWon(false);

                    }

                }
            }
        });


        // Scrolling must be enabled first, because CustomLayoutManager reports the reels as
        // unscrollable while they are locked. Each target is the result position plus that reel's
        // offset; for example, a reel-one result of 3 gives 3 + 5 + 72 = 80.
        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundState == 1) {
                spinSound.start();
            }

                layoutManager1.setScrollEnabled(true);
                layoutManager2.setScrollEnabled(true);
                layoutManager3.setScrollEnabled(true);

                slotMachine.spin();

                position1 = slotMachine.getReelPosition(0) + offset1;
                position2 = slotMachine.getReelPosition(1) + offset2;
                position3 = slotMachine.getReelPosition(2) + offset3;
                reel1.smoothScrollToPosition(position1);
                reel2.smoothScrollToPosition(position2);
                reel3.smoothScrollToPosition(position3);


            }
        });


        // Each bet step also moves 5 coins; SlotMachine enforces the limits of 5 and 100.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundState == 1) {
                    spinSound.start();
                }
                slotMachine.increaseBet();
                saveState();
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundState == 1) {
                    spinSound.start();
                }
                slotMachine.decreaseBet();
                saveState();
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundState == 1) {
                    spinSound.start();
                }
                showSettings();
            }
        });

    }

    /**
     * Music stops whenever the activity leaves the foreground; onResume restarts it only if
     * musicState is 1.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        bgMusic.pause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d("ADSBO", "onPostResume: " + InterstitialAdManager.goGrand);
        if (InterstitialAdManager.goGrand) {
            Intent intent = new Intent(MainActivity.this, Introduction.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Frees the three media players created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bgMusic.release();
        spinSound.release();
        winSound.release();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateMusic();
    }

    /**
     * getItemCount returns Integer.MAX_VALUE so the reel never runs out of items, and
     * onBindViewHolder folds each position into the seven symbols.
     */
    private class ReelAdapter extends RecyclerView.Adapter<ReelViewHolder> {

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(ReelViewHolder holder, int position) {

            // For example, position 80 becomes 80 % 7 = 3, so reelSymbols[3] = 4 and combination_4
            // is shown. Positions 0 to 6 need no folding.
            if (position >= 7 ) {
                position = position % 7;
            }

            switch (reelSymbols[position]) {
                case 1: holder.symbolImage.setImageResource(R.drawable.combination_1);
                    break;
                case 2: holder.symbolImage.setImageResource(R.drawable.combination_2);
                    break;
                case 3: holder.symbolImage.setImageResource(R.drawable.combination_3);
                    break;
                case 4: holder.symbolImage.setImageResource(R.drawable.combination_4);
                    break;
                case 5: holder.symbolImage.setImageResource(R.drawable.combination_5);
                    break;
                case 6: holder.symbolImage.setImageResource(R.drawable.combination_6);
                    break;
                case 7: holder.symbolImage.setImageResource(R.drawable.combination_7);
                    break;
            }
        }

        @Override
        public ReelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(MainActivity.this)
                    .inflate(R.layout.spinner_item, viewGroup, false);
            return new ReelViewHolder(view);

        }

    }

    /**
     * Holds the cell's image view so that binding only has to swap its drawable.
     */
    private class ReelViewHolder extends RecyclerView.ViewHolder {

        ImageView symbolImage;

        public ReelViewHolder(View view) {
            super(view);
            symbolImage = view.findViewById(R.id.spinner_item);
        }

    }

}
