/*
 * Shows the player's settings screen and keeps its choices in one shared preferences file,
 * "LA_PLAYER_PREF": language, night mode, theme color, skin and sleep timer. onCreate finds the
 * views, loads a banner and an interstitial ad, and wires each row to a dialog, another activity
 * or an outside intent. onResume then repaints the background from the stored theme and skin, so
 * the screen shows any change made by the theme or skin screens it opens. Sleep-timer choices are
 * both stored and sent to MusicService through sendServiceAction. Several actions run only after
 * PermissionHelper reports the storage permission as granted.
 */
package com.user.lmkplayer.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;
import com.user.lmkplayer.Utils.TextViewPlus;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PermissionHelper;

import java.io.File;
import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity {
    LinearLayout viewLayout;
    private SharedPreferences preferences;
    /**
     * Color used to paint backgrounds. It is set in onResume, in the timer dialog and in the
     * night-mode handler, and the language dialog reads whichever value was set last.
     */
    private int themeColor;
    AdView adView;
    ImageView backgroundImage;
    InterstitialAd interstitialAd;
    private SwitchCompat nightModeSwitch;

    /**
     * Sends a numbered command to the music service: the number becomes the intent action as text
     * (18 becomes "18"), and the Long extra carries milliseconds. If the service is not running,
     * nothing is sent, but callers still save their preferences.
     */
    private void sendServiceAction(int action, Long mSec) {
        if (MusicService.isRunning()) {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction(String.valueOf(action));
            intent.putExtra(getString(R.string.X_MINUTES), mSec);
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // When isLoaded() returns true, finishing is left to the listener's onAdClosed() further down.
        // Otherwise the activity finishes at once with the same transition, so the exit animation
        // matches on both paths.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                    overridePendingTransition(R.anim.left_right, R.anim.right_in);
                }
            });
        } else {
            finish();
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // One AdRequest is built and used for both the banner and the interstitial. The
        // interstitial starts loading here so that onBackPressed can find it already loaded.
        adView = (AdView) findViewById(R.id.adView);
        interstitialAd = new InterstitialAd(SettingsActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd.loadAd(adRequest);

        // The banner is only visible between a successful load or open and a failure, close or
        // exit from the app, so no empty ad space is left on screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                adView.setVisibility(View.GONE);
            }

        });

        backgroundImage = (ImageView) findViewById(R.id.mult_background);
        viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        RelativeLayout langLayout = (RelativeLayout) findViewById(R.id.languageLayout);
        RelativeLayout nightLayout = (RelativeLayout) findViewById(R.id.nightModeLayout);
        TextViewPlus selectedLang = (TextViewPlus) findViewById(R.id.selectedLang);
        TextViewPlus shareLayout = (TextViewPlus) findViewById(R.id.shareAppLayout);
        TextViewPlus likeLayout = (TextViewPlus) findViewById(R.id.likeAppLayout);
        TextViewPlus feedbackLayout = (TextViewPlus) findViewById(R.id.feedbackLayout);
        TextViewPlus timerLayout = (TextViewPlus) findViewById(R.id.timerView);
        nightModeSwitch = (SwitchCompat) findViewById(R.id.switch_night_mode);
        // This is the first assignment of the preferences field. onResume reads it before
        // reassigning it, which works only because onCreate always runs first.
        preferences = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        TextViewPlus bgLayout = (TextViewPlus) findViewById(R.id.changeBg);
        TextViewPlus changeSkin = (TextViewPlus) findViewById(R.id.changeSkin);
        TextViewPlus removeAdsLayout = (TextViewPlus) findViewById(R.id.removeAds);
        // Shows the saved display name, one of the names in the language dialog's list. "English"
        // is shown when nothing has been saved yet.
        selectedLang.setText(preferences.getString(getString(R.string.app_lang), "English"));

        removeAdsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The market scheme opens the store app directly on the listing for the package
                // named here.
                Uri uri = Uri.parse("market://details?id=" + "com.user.laplayerpro");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // With NO_HISTORY the store page is not kept on the back stack after the user
                // leaves it. NEW_DOCUMENT together with MULTIPLE_TASK opens it in a task of its
                // own.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {

                    // When no app handles the market scheme, startActivity throws
                    // ActivityNotFoundException, and the same listing is opened as a web page
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + "com.user.laplayerpro")));
                }

            }


        });

        timerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_circular, null);
                builder.setView(dialogView);

                LinearLayout dialogBackground = (LinearLayout) dialogView.findViewById(R.id.dialog_background);
                // This local variable hides the preferences field but reads the same file.
                final SharedPreferences preferences = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                // In night mode the dialog is always app_black. Otherwise it uses the stored theme
                // color, with app_black as the default. The field is updated as a side effect, so
                // the language dialog uses this color too.
                if (!preferences.getBoolean(getString(R.string.is_night_mode), false)) {
                    themeColor = preferences.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
                } else {
                    themeColor = getResources().getColor(R.color.app_black);
                }
                dialogBackground.setBackground(MediaUtils.getDialogBackground(themeColor));

                final SharedPreferences.Editor editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                RelativeLayout okDialog = (RelativeLayout) dialogView.findViewById(R.id.ok_dialog);
                final RelativeLayout cancelDialog = (RelativeLayout) dialogView.findViewById(R.id.cancel_dialog);
                final RadioGroup sleepTimerGroup = (RadioGroup) dialogView.findViewById(R.id.sleep_timer);
                final RadioButton sleeperOn = (RadioButton) dialogView.findViewById(R.id.sleeperOn);
                final RadioButton sleeperOff = (RadioButton) dialogView.findViewById(R.id.sleeperOff);
                final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
                // Starts at the current moment, including date and seconds. The picker only
                // changes the hour and minute, so the target always falls on today's date.
                final Calendar timeCalendar = Calendar.getInstance();

                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        timeCalendar.set(Calendar.MINUTE, minute);
                    }

                });

                // A stored milli_sec of 0 means no time was saved, and the picker keeps its own
                // starting time. Otherwise the stored moment gives the hour and minute to show.
                final boolean hasStatus = preferences.getBoolean(getString(R.string.sleep_status), false);
                final long milliSec = preferences.getLong(getString(R.string.milli_sec), 0);
                if (hasStatus) {
                    sleeperOn.setChecked(true);
                    sleeperOff.setChecked(false);
                    Calendar calendar = Calendar.getInstance();
                    if (milliSec != 0) {
                        calendar.setTimeInMillis(milliSec);
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }
                } else {
                    sleeperOn.setChecked(false);
                    sleeperOff.setChecked(true);
                }

                final AlertDialog dialog = builder.create();
                // The dialog cannot be dismissed by tapping outside or by the back key. It closes
                // only through OK or Cancel, and both of them write the timer state.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                okDialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // action 18 sets (or with 0 clears) the service's sleep timer
                        if (sleepTimerGroup.getCheckedRadioButtonId() == R.id.sleeperOn) {
                            Calendar currentCal = Calendar.getInstance();
                            // Delay until the chosen time. For example, at 22:00:00 with 23:30
                            // picked: 23:30 minus 22:00 is 90 minutes, or 5,400,000 ms. A time
                            // earlier today gives a negative value, which is sent as it is. If the
                            // picker was never touched, timeCalendar is still the moment the
                            // dialog opened, so the delay is about zero.
                            long delay = timeCalendar.getTimeInMillis() - currentCal.getTimeInMillis();
                            sendServiceAction(18, delay);
                            editor.putBoolean(getString(R.string.sleep_status), true);
                            // The absolute target time is stored, not the delay, so that reopening
                            // the dialog can show the same hour and minute again.
                            editor.putLong(getString(R.string.milli_sec), timeCalendar.getTimeInMillis());
                            // commit writes the change synchronously, so the stored state is in
                            // place before the dialog closes.
                            editor.commit();
                        } else {
                            // Off sends a zero delay and clears the stored time, so the next time
                            // the dialog opens it shows Off with the picker's default time.
                            sendServiceAction(18, 0L);
                            editor.putBoolean(getString(R.string.sleep_status), false);
                            editor.putLong(getString(R.string.milli_sec), 0);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });

                cancelDialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel turns the timer off, in the stored state and in the service.
                        sendServiceAction(18, 0L);
                        editor.putBoolean(getString(R.string.sleep_status), false);
                        editor.putLong(getString(R.string.milli_sec), 0);
                        editor.commit();
                        dialog.dismiss();
                    }

                });
            }

        });

        bgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theme screen opens only after the permission is reported as granted. A
                // denial does nothing.
                PermissionHelper.Builder.create(SettingsActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startActivity(new Intent(SettingsActivity.this, ChangeAppThemeActivity.class));
                        overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                }).build();
            }
        });

        changeSkin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper.Builder.create(SettingsActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The skin screen opens only when this second request also reports the
                        // permission as granted. A denial at either level does nothing.
                        PermissionHelper.Builder.create(SettingsActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                startActivity(new Intent(SettingsActivity.this, ChangeAppSkinActivity.class));
                                overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                            }

                            @Override
                            public void onDenied() {

                            }
                        }).build();
                    }

                    @Override
                    public void onDenied() {

                    }
                }).build();
            }
        });

        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same store-or-web pattern as the remove-ads row, but it uses this app's own
                // package name so the user can rate it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app's label resource gives the share subject. The text ends with a web store
                // link, which works without the store app.
                int stringId = getApplicationInfo().labelRes;
                String packageName = getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(stringId));
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                shareIntent.putExtra(Intent.EXTRA_TEXT, "The way this music & video player is totally out of the world." +
                        "No words for it!!! " + url);
                startActivity(Intent.createChooser(shareIntent, "Share link:"));
            }
        });

        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI offers only email apps, with the recipient
                // already filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.fromParts("mailto", "feedback@mail.example", null));
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // No email app is installed: the tap does nothing.
                }
            }
        });

        langLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                LayoutInflater factory = getLayoutInflater();
                View dialogView = factory.inflate(R.layout.dialog_lang_select, null);
                builder.setView(dialogView);
                ListView langList = (ListView) dialogView.findViewById(R.id.langListView);
                // Uses whatever themeColor was last set, which is always after onResume has run at
                // least once.
                langList.setBackground(MediaUtils.getDialogBackground(themeColor));
                final AlertDialog dialog = builder.create();
                dialog.show();

                // langName and langCode are parallel arrays: list position i pairs langName[i]
                // with langCode[i]. For example, tapping the third item gives "French" and "fr".
                // Both arrays must keep the same length and order.
                final String[] langName = {"English", "Dutch", "French", "German", "Hindi", "Italian", "Japanese",
                        "Korean", "Spanish", "Tamil"};
                final String[] langCode = {"en-us", "nl", "fr", "de", "hi", "it", "ja", "ko", "es", "ta"};
                ArrayAdapter<String> langAdapter =
                        new ArrayAdapter<String>(SettingsActivity.this,
                                R.layout.adapter_list_item, langName);
                langList.setAdapter(langAdapter);
                langList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        dialog.dismiss();
                        // Both the code and the display name are committed before the restart, so
                        // the new instance shows the new name in selectedLang.
                        final SharedPreferences.Editor editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                        editor.putString(getString(R.string.app_lang_code), langCode[i]);
                        editor.putString(getString(R.string.app_lang), langName[i]);
                        editor.commit();
                        // The new locale is applied to the base context before the screen is
                        // recreated, so the recreated views load strings in that language.
                        MyApplication.applyLanguage(getBaseContext(), langCode[i]);
                        PermissionHelper.Builder.create(SettingsActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Restarts this screen by starting a fresh instance and finishing
                                // the current one. The animations are set to none so the swap
                                // looks like an in-place refresh. If the permission is denied, the
                                // language is saved but the screen is not recreated.
                                Intent refresh = new Intent(SettingsActivity.this, SettingsActivity.class);
                                refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(refresh);
                                finish();
                                overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onDenied() {

                            }
                        }).build();
                    }
                });
            }
        });


        nightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row flips the switch. The switch's new state is what
                // gets saved.
                if (nightModeSwitch.isChecked()) {
                    nightModeSwitch.setChecked(false);
                } else {
                    nightModeSwitch.setChecked(true);
                }
                final SharedPreferences.Editor editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                editor.putBoolean(getString(R.string.is_night_mode), nightModeSwitch.isChecked());
                editor.commit();
                PermissionHelper.Builder.create(SettingsActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Re-reads the value just committed and repeats the repaint that onResume
                        // does, so the colors change without leaving the screen.
                        if (!preferences.getBoolean(getString(R.string.is_night_mode), false)) {
                            themeColor = preferences.getInt(getString(R.string.app_theme),
                                    getResources().getColor(R.color.app_black));
                            nightModeSwitch.setChecked(false);
                        } else {
                            themeColor = getResources().getColor(R.color.app_black);
                            nightModeSwitch.setChecked(true);
                        }

                        viewLayout.setBackground(MediaUtils.getLayoutBackground(themeColor));
                        preferences = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
                        TypedArray skinImages = getResources().obtainTypedArray(R.array.skin_img);
                        // When is_skin is false, the built-in skin at index app_skin (default 0)
                        // of the skin_img array is shown. Otherwise the image file at the stored
                        // path is decoded.
                        if (!preferences.getBoolean(getString(R.string.is_skin), false)) {
                            backgroundImage.setImageResource(skinImages.getResourceId(preferences.getInt(getString(R.string.app_skin), 0), 0));
                        } else {
                            String pathOfBackground = preferences.getString(getString(R.string.app_skin_data), "");
                            // An empty stored path leaves the current background image in place.
                            if (!pathOfBackground.equals("")) {
                                File imgFile = new File(pathOfBackground);
                                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                backgroundImage.setImageBitmap(myBitmap);
                            }
                        }
                        // The TypedArray is recycled after its last use and must not be read after
                        // this point.
                        skinImages.recycle();
                    }

                    @Override
                    public void onDenied() {

                    }
                }).build();

            }
        });
    }

    @Override
    public void onDestroy() {
        // The ad view gets the activity's destroy, pause and resume events so it can stop or
        // restart its work along with the screen.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result and its request code to PermissionHelper, the same helper that made
        // every request in this class.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        // The theme is worked out here as well as in the handlers above, so that returning from
        // the theme or skin screen, or starting fresh, shows the stored colors and the matching
        // switch state.
        if (!preferences.getBoolean(getString(R.string.is_night_mode), false)) {
            themeColor = preferences.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
            nightModeSwitch.setChecked(false);
        } else {
            themeColor = getResources().getColor(R.color.app_black);
            nightModeSwitch.setChecked(true);
        }
        viewLayout.setBackground(MediaUtils.getLayoutBackground(themeColor));
        // Gets a fresh handle on the same preferences file before reading the skin settings below.
        preferences = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        TypedArray skinImages = getResources().obtainTypedArray(R.array.skin_img);
        if (!preferences.getBoolean(getString(R.string.is_skin), false)) {
            backgroundImage.setImageResource(skinImages.getResourceId(preferences.getInt(getString(R.string.app_skin), 0), 0));
        } else {
            String pathOfBackground = preferences.getString(getString(R.string.app_skin_data), "");
            if (!pathOfBackground.equals("")) {
                File imgFile = new File(pathOfBackground);
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                backgroundImage.setImageBitmap(myBitmap);
            }
        }
        skinImages.recycle();
        // super.onResume is called last, after the ad has resumed and the background has been
        // repainted.
        super.onResume();
    }


}
