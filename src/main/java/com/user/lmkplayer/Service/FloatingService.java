/*
 * Shows a draggable, non-focusable overlay window that plays a list of local video files with
 * ExoPlayer, where the list comes from the shared list cache. onCreate inflates the layout, binds
 * the views, creates the player and adds the window. onStartCommand then either reads the paused
 * flag, index and start position from the intent and calls playVideo, or, for the action string
 * "1", clicks the close control. playVideo builds the media source, seeks, and wires every
 * control, while the player listener moves to the next item when one ends and starts the
 * once-a-second progress loop when ready. currentIndex, currentPosition and paused are shared by
 * the intent handler, the buttons and the listener.
 */
package com.user.lmkplayer.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;

import java.io.File;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class FloatingService extends Service {
    /**
     * Set true in onCreate and false on close, expand or destroy; onDestroy reads it to decide
     * whether the window is still attached and must be removed.
     */
    public static boolean running=false;

    /**
     * Created on the first call to startProgressUpdates and reused by later calls and by the
     * reposting progress runnable.
     */
    private Handler handler;

    WindowManager windowManager;                //The handler of Window manager
    LinearLayout rootView;                      //The root View of the floating window
    WindowManager.LayoutParams layoutParams;    //The Layout Parameter for the root layout in Floating window

    //Header Controller Views
    LinearLayout    headerView;
    RelativeLayout  closeLayout;
    TextView titleText,elapsedText,totalText;
    ImageView playPauseButton;
    /**
     * Set by the play/pause control and by the intent; playVideo reads it to decide whether to
     * start playback, and expand passes it on to the full-screen activity.
     */
    private boolean paused;
    SurfaceView videoSurface;
    RelativeLayout expandLayout;
    LinearLayout stepPrevLayout,stepNextLayout,playPauseLayout;

    //Footer Controller Views
    RelativeLayout footerView;
    SeekBar seekBar;
    SimpleExoPlayer player;                   //The video player (ExoPlayer)

    /**
     * currentIndex indexes videoList; currentPosition is the start offset in milliseconds handed
     * to seekTo, taken from the intent and reset to 0 before next, previous or end-of-item
     * playback.
     */
    private int currentIndex,currentPosition;                            //The Video Index and the seek position

    /**
     * Read from ListCache in onCreate; playVideo indexes it directly, so it must hold an item at
     * currentIndex.
     */
    private List<MediaItem> videoList;              //The list of videos
    private ExoPlayer.EventListener playerEventListener = new ExoPlayer.EventListener() {
        @Override
        public void onPositionDiscontinuity() {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Ending an item plays the next one from its start and wraps around, so the list
            // loops; with 3 items, the end of index 2 starts index 0. READY starts the progress
            // loop.
            switch(playbackState) {
                case ExoPlayer.STATE_ENDED:
                    currentPosition = 0;
                    selectNext();
                    playVideo(currentIndex);
                    break;
                case ExoPlayer.STATE_READY:
                    startProgressUpdates();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }
    };

    //Get the Physical display size of the device
    private Point getDisplaySize(){
        // x receives the display width and y the height, both in pixels.
        Point point = new Point();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point;
    }

    //Convert tiem in milli seconds to formatted String
    private String formatTime(int timeMs) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        // Integer division drops the milliseconds; 3725000 ms gives 3725 s, so hours 1, minutes 2,
        // seconds 5 and "1:02:05", while 65000 ms gives "01:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter writes into builder, and toString returns the builder's text, so the
        // builder starts empty.
        builder.setLength(0);

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    //Initialize all the UI components
    private void bindViews(LinearLayout layout) {
        //Header Views
        headerView = (LinearLayout) layout.findViewById(R.id.headerView);
        // Each id must exist in the float_window layout; a missing id leaves the field null and
        // the first call on it fails.
        footerView = (RelativeLayout) layout.findViewById(R.id.footerView);
        videoSurface = (SurfaceView) layout.findViewById(R.id.videoView);
        closeLayout = (RelativeLayout)layout.findViewById(R.id.closeLayout);
        titleText = (TextView)layout.findViewById(R.id.videoTitle);
        expandLayout = (RelativeLayout)layout.findViewById(R.id.expandLayout);
        stepNextLayout = (LinearLayout)layout.findViewById(R.id.stepNextLayout);
        stepPrevLayout = (LinearLayout)layout.findViewById(R.id.stepPrevLayout);
        playPauseLayout = (LinearLayout)layout.findViewById(R.id.playPauseLayout);
        playPauseButton = (ImageView) layout.findViewById(R.id.play_pause);
        totalText = (TextView) layout.findViewById(R.id.vcv_txt_total);
        elapsedText = (TextView) layout.findViewById(R.id.vcv_txt_elapsed);
        seekBar =  (SeekBar) layout.findViewById(R.id.vcv_seekbar);
    }

    //Show all the controls and start a timer to hide them after 5 seconds
    private void showControls() {
        if(videoSurface!=null){
            headerView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);

            // The runnable hides the header and footer 5000 ms after they are shown, posted on the
            // calling thread's looper.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            };
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable,5000);
        }
    }

    //Play the selected video and configure the components
    private void playVideo(final int index) {
        titleText.setText(videoList.get(index).getTitle());
        // getUri holds a file path, which is turned into a file Uri through File.
        DataSpec dataSpec = new DataSpec(Uri.fromFile(new File(videoList.get(index).getUri())));
        final FileDataSource dataSource = new FileDataSource();
        try {
            // A failed open is only printed and the method goes on building the source.
            dataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // The factory hands out the one already-opened data source instead of creating new ones.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return dataSource;
            }
        };
        // The source uses the Uri reported by the opened data source; the null handler and
        // listener mean no load events are reported.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(dataSource.getUri(),
                factory, new DefaultExtractorsFactory(), null, null);

        // Prepare the player with the source.
        player.prepare(mediaSource);
        player.addListener(playerEventListener);
        // Called after prepare, so the seek bar's max is set from whatever duration the player
        // reports at that point; startProgressUpdates corrects it on READY.
        setupSeekBar();

        //Attach Video Surface to player
        player.setVideoSurface(videoSurface.getHolder().getSurface());

        //Set the initial playing position and start playing
        player.seekTo(currentPosition);

        // The icon shows what the next tap will do: pause while playing, play while paused.
        if(!paused) {
            player.setPlayWhenReady(true);
            playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
        }else {
            playPauseButton.setImageResource(R.drawable.ic_play_white_24dp);
        }

        //Set the Clickable action for all the components
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // running is cleared before stopSelf so that onDestroy skips a second removeView;
                // the player is nulled so later null checks skip it.
                windowManager.removeView(rootView);
                running=false;
                stopSelf();
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
            }
        });
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list goes back into the cache under the same key for the activity to read;
                // the player's duration and position are read before it is released below, and
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
                ListCache.getInstance().put(getString(R.string.video_list),videoList);
                Intent i = new Intent(FloatingService.this, ExoVideoPlayerActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(getString(R.string.VIDEO_POSITION), currentIndex);
                i.putExtra(getString(R.string.VIDEO_DURATION), (int) player.getDuration());
                i.putExtra(getString(R.string.VIDEO_CURRENT_POS), (int) player.getCurrentPosition());
                i.putExtra(getString(R.string.visible_status), paused);
                startActivity(i);
                windowManager.removeView(rootView);
                running=false;
                stopSelf();
                if (player != null) {
                    player.stop();
                    player.release();
                    player = null;
                }
            }
        });
        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the player's own playWhenReady, and keeps paused in step so a later
                // playVideo or expand sees the same state.
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                    paused=true;
                    playPauseButton.setImageResource(R.drawable.ic_play_white_24dp);
                } else {
                    paused=false;
                    player.setPlayWhenReady(true);
                    playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
                }
            }
        });
        stepNextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous both restart the newly chosen item from 0 and wrap around the
                // list ends.
                currentPosition=0;
                selectNext();
                playVideo(currentIndex);
            }
        });
        stepPrevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition=0;
                selectPrevious();
                playVideo(currentIndex);
            }
        });
    }

    //Hide all the controls
    private void hideControls() {
        if(videoSurface!=null){
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }
    }

    //Update the screen time
    private void startProgressUpdates(){
        // The seek bar counts seconds; the cast applies before the division, so a 125000 ms
        // duration gives a max of 125.
        seekBar.setMax((int) player.getDuration() / 1000);
        elapsedText.setText(formatTime((int) player.getCurrentPosition()));
        totalText.setText(formatTime((int) player.getDuration()));

        if(handler==null)
            handler = new Handler();
        // The runnable reposts itself every 1000 ms only while the player exists and playWhenReady
        // is true, so pausing or releasing ends the loop; a later READY callback starts a new one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(player!=null){
                    if (player.getPlayWhenReady()) {
                        seekBar.setMax((int) player.getDuration() / 1000);
                        int mCurrentPosition = (int) player.getCurrentPosition() / 1000;
                        seekBar.setProgress(mCurrentPosition);
                        elapsedText.setText(formatTime((int) player.getCurrentPosition()));
                        totalText.setText(formatTime((int) player.getDuration()));
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        });
    }

    //Configure the SeekBar component
    private void setupSeekBar(){
        //Time configuration and seekbar configuration
        seekBar.setProgress(0);
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; progress is in seconds, so 90 seeks to 90000 ms,
                // and the loop's own setProgress calls come with fromUser false and cause no seek.
                if (fromUser)
                    player.seekTo(progress*1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The max is reset to 0 and then set to the duration in seconds as reported at this point.
        seekBar.setMax(0);
        seekBar.setMax((int) player.getDuration()/1000);
    }

    //Select the previous video
    private void selectPrevious() {
        currentIndex-=1;
        // Stepping back from index 0 selects the last item; with 4 items it becomes 3.
        if(currentIndex<0)        //If the selected index is before the first then select the last video
            currentIndex=videoList.size()-1;
    }

    //Select the next video
    private void selectNext() {
        currentIndex+=1;
        // Stepping past the last item selects index 0.
        if(currentIndex>=videoList.size())        //If the selected index is last then select first video
            currentIndex=0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        // Set before the window is added so the static flag reports the service as running from
        // creation on.
        running=true;
        //Inflate the floating window layout into the RootView
        rootView = (LinearLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.float_window, null);
        //Retrieve the Selected videos from the cache
        videoList = ListCache.getInstance().get(getString(R.string.video_list));

        //Initialize all the UI components
        bindViews(rootView);

        // Create the player
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(null), new DefaultLoadControl());
        // The root is inflated without a parent, so its layout params are set here by hand.
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(parameters);

        //Declare Layout Params and add the root layout to the Window Manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The window is a square with a side of 60% of the shorter display side; on a 1080x1920
        // portrait display it is 648x648. FLAG_NOT_FOCUSABLE keeps key input going to whatever is
        // behind it.
        if(getDisplaySize().y>getDisplaySize().x)
            layoutParams = new WindowManager.LayoutParams((int) (getDisplaySize().x*0.6),(int)(getDisplaySize().x*0.6), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        else
            layoutParams = new WindowManager.LayoutParams((int) (getDisplaySize().y*0.6),(int)(getDisplaySize().y*0.6), WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With CENTER gravity, x and y are offsets from the screen centre, so the window starts
        // centred and drags move it from there.
        layoutParams.x=0;
        layoutParams.y=0;
        layoutParams.gravity = Gravity.CENTER;
        windowManager.addView(rootView,layoutParams);

        //Add Touch Listener to move the floating windows on the Physical Screen
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // The window position and the finger's raw screen coordinates captured at ACTION_DOWN,
            // used as the base for each move.
            int downX,downY;
            float downRawX,downRawY;
            WindowManager.LayoutParams paramsT = layoutParams;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Every touch down toggles the header and footer, including the start of a
                        // drag.
                        if(videoSurface!=null){
                            if(headerView.getVisibility()==View.VISIBLE){
                                hideControls();
                            }else{
                                showControls();
                            }
                        }

                        downX = paramsT.x;
                        downY = paramsT.y;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are used because view-relative ones shift as the window
                        // moves; with x 0 and raw x 300 at down, a move to raw x 350 sets x to 50.
                        paramsT.x = (int) (downX + (event.getRawX() - downRawX));
                        paramsT.y = (int) (downY + (event.getRawY() - downRawY));
                        break;
                }
                // The layout is updated for every event, and returning false leaves the event
                // unconsumed, so child views still receive their own touches.
                windowManager.updateViewLayout(rootView, paramsT);
                return false;
            }
        });
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Also removes the window and releases the player when the service is stopped from
        // outside, without the close button; running and the null check avoid a second removal
        // and release after close or expand.
        super.onDestroy();
        if (running) windowManager.removeView(rootView);
        running=false;

        stopSelf();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Action "1" closes through the close control's listener, which exists only after
        // playVideo has run once; any other action string is ignored.
        if(intent.getAction()!=null){
            if(intent.getAction().equals(String.valueOf(1))){      //If the intent received is to terminate the service
                closeLayout.performClick();
            }
        }else{
            // The extras default to not paused, index 0 and position 0 when absent.
            paused = intent.getBooleanExtra(getString((R.string.visible_status)), false);
            currentIndex = intent.getIntExtra(getString((R.string.VIDEO_POSITION)), 0);
            currentPosition = intent.getIntExtra(getString((R.string.VIDEO_CURRENT_POS)), 0);
            playVideo(currentIndex);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
