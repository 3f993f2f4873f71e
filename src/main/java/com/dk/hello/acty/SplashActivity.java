/*
 * Entry screen that decides between a first-run intro and routing the user on at once. On first
 * open it shows the intro layout and fetches the app config. The reply sets mediaOpen and mp4Url,
 * and startMediaGuide then picks a video guide or an animated text sequence. The video path asks
 * whether to play with sound, shows a spinner until the player is prepared, and plays the text
 * sequence when the video ends. The text sequence ends with a begin button, and both that button
 * and the skip dialog clear the first-open flag before calling into3Habit. onPause and onResume
 * share pausedWhilePlaying and currentPos so the video picks up where it stopped.
 */
package com.dk.hello.acty;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dk.hello.HabitSharedPre;
import com.dk.hello.R;
import com.dk.hello.api.ApiGetAppConfig;
import com.dk.hello.api.HttpRestClient;
import com.dk.hello.api.OnApiListener;
import com.dk.hello.model.AppConfig;
import com.dk.hello.util.LogHelper;
import com.dk.hello.util.ToastHelper;
import com.dk.hello.widget.FontButton;
import com.dk.hello.widget.FontTextView;
import com.dk.hello.widget.SkipVideoDialog;
import com.hanks.htextview.scale.ScaleTextView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashActivity
        extends Activity
        implements OnApiListener {


    private View splashLayout;
    private View firstLayout;
    private ScaleTextView guideText1;
    private ScaleTextView guideText2;
    private ScaleTextView guideText3;
    private ScaleTextView guideText4;
    private ScaleTextView guideText5;
    private FontButton beginBtn;

    private ImageView imgLogo;
    private VideoView mVideoView;

    private FontTextView copyright;
    private AVLoadingIndicatorView loadingView;

    private View volumeView;
    private ImageView volumeImage;
    private FontTextView volumeText;
    /**
     * Wanted sound state. onPrepared reads it to set the player volume, and setVolume keeps it in
     * sync.
     */
    boolean volumeOn = false;
    private ImageView backShadow;

    private View mediaGuideView;
    private ScaleTextView mediaGuideText;
    private ScaleTextView mediaGuideText2;
    private FontButton mediaGuideBtn;
    private FontTextView mediaGuideMuteBtn;

    /**
     * Runnable that only calls into3Habit. onDestroy removes it from handler when both were
     * created on the returning-user path.
     */
    private SplashHandler splashhandler;
    private Handler handler;
    /**
     * Player captured in onPrepared. It is null until then, so setVolume can only change the icon
     * and text before preparation.
     */
    private MediaPlayer mMediaPlayer;

    private FontTextView skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        splashLayout = findViewById(R.id.splash_layout);
        firstLayout = findViewById(R.id.first_layout);
        guideText1 = (ScaleTextView) findViewById(R.id.guide_text1);
        guideText2 = (ScaleTextView) findViewById(R.id.guide_text2);
        guideText3 = (ScaleTextView) findViewById(R.id.guide_text3);
        guideText4 = (ScaleTextView) findViewById(R.id.guide_text4);
        guideText5 = (ScaleTextView) findViewById(R.id.guide_text5);
        beginBtn = (FontButton) findViewById(R.id.begin);
        imgLogo = (ImageView) findViewById(R.id.logo);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
        volumeView = findViewById(R.id.volume);
        volumeImage = (ImageView) findViewById(R.id.volume_image);
        volumeText = (FontTextView) findViewById(R.id.volume_text);
        copyright = (FontTextView) findViewById(R.id.copyright);
        backShadow = (ImageView) findViewById(R.id.shadow);

        mediaGuideView = findViewById(R.id.media_guide);
        mediaGuideText = (ScaleTextView) findViewById(R.id.media_guide_text);
        mediaGuideText2 = (ScaleTextView) findViewById(R.id.media_guide_text2);
        mediaGuideBtn = (FontButton) findViewById(R.id.media_guide_btn);
        mediaGuideMuteBtn = (FontTextView) findViewById(R.id.media_guide_mute_btn);
        skip = (FontTextView) findViewById(R.id.skip);

        // The spinner stays hidden until the user picks sound or mute and playback is being
        // prepared.
        loadingView.hide();

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  跳过警告");

                // Confirming the dialog writes the first-open flag as false, so the next launch
                // skips the intro and goes straight to routing.
                SkipVideoDialog dialog = new SkipVideoDialog(SplashActivity.this, new SkipVideoDialog.OnSkipListener() {
                    @Override
                    public void onSkip() {
                        HabitSharedPre.instance().setBoolean("is_first_open_731", false);

                        into3Habit();
                    }
                });
                // The dialog is only shown while the activity is not finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });

        // This button only becomes visible at the end of playText, so this path runs only after
        // the text sequence.
        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  播放完毕 - 开始新生活");

                HabitSharedPre.instance().setBoolean("is_first_open_731", false);

                into3Habit();


            }
        });

        // Only skip and begin write this flag as false, so the intro shows on every launch until
        // one of them is used.
        if (HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731")) {
            firstLayout.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.GONE);

            // The config reply, or its failure, decides between the video and the text in Success
            // or Failed.
            HttpRestClient.api(new ApiGetAppConfig(), this);
        } else {
            firstLayout.setVisibility(View.INVISIBLE);
            splashLayout.setVisibility(View.VISIBLE);

            handler = new Handler();
            splashhandler = new SplashHandler();
            // Returning users are routed at once without waiting.
            into3Habit();

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());

        MobclickAgent.onResume(this);
        // Runs only if onPause stopped a playing video. resume reopens the suspended video, and
        // seekTo jumps back to the position saved in onPause.
        if (pausedWhilePlaying) {
            if (mediaOpen && mVideoView != null) {
                pausedWhilePlaying = false;
                mVideoView.resume();
                mVideoView.seekTo(currentPos);
            }
        }
    }


    /**
     * With mediaOpen set, shows the play prompt and wires the video controls. Otherwise it hides
     * the video controls and goes straight to the text sequence.
     */
    private void startMediaGuide() {
        if (mediaOpen) {
            backShadow.setVisibility(View.GONE);
            beginBtn.setVisibility(View.GONE);

            copyright.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);

            mediaGuideView.setVisibility(View.VISIBLE);

            mediaGuideBtn.setVisibility(View.INVISIBLE);
            mediaGuideMuteBtn.setVisibility(View.INVISIBLE);

            mediaGuideText.animateText("在余生面前");
            // The second line and both choice buttons appear 800 ms after the first line starts,
            // so the user cannot pick before the question is shown.
            mediaGuideText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaGuideText2.animateText("愿意花3分钟陪自己看一部短片吗？");
                    mediaGuideBtn.setVisibility(View.VISIBLE);
                    mediaGuideMuteBtn.setVisibility(View.VISIBLE);
                }
            }, 800);

            // Play with sound. The prompt is hidden and the spinner stays on until onPrepared
            // hides it.
            mediaGuideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mediaGuideView.setVisibility(View.GONE);

                    volumeOn = true;

                    loadingView.show();
                    playMedia();

                    TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  开始播放");

                }
            });

            // Same as the sound button, except the player starts muted.
            mediaGuideMuteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaGuideView.setVisibility(View.GONE);

                    volumeOn = false;

                    loadingView.show();
                    playMedia();

                    TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  静音播放");
                }
            });

            // Toggles sound during playback. setVolume updates volumeOn itself.
            volumeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (volumeOn) {
                        setVolume(false);
                        TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  关闭声音");

                    } else {
                        setVolume(true);
                        TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  打开声音");

                    }

                }
            });

        } else {
            if (mVideoView != null) {
                mVideoView.setVisibility(View.GONE);
            }

            copyright.setVisibility(View.GONE);

            volumeView.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);

            backShadow.setVisibility(View.VISIBLE);

            playText();
        }
    }

    /**
     * Sets the source and listeners, then calls start right away. VideoView begins playing once
     * preparation is done, and onPrepared then shows the controls.
     */
    private void playMedia() {
        mVideoView.setVideoURI(Uri.parse(mp4Url));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;

                loadingView.hide();
                copyright.setVisibility(View.VISIBLE);
                volumeView.setVisibility(View.VISIBLE);

                // Applies the chosen volume now that the player exists. Earlier setVolume calls
                // could not reach it.
                setVolume(volumeOn);

            }

        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Also reached after a load error, before the spinner was hidden in onPrepared.
                loadingView.hide();
                // After the video ends, the screen switches to the same text sequence used when
                // media is off.
                mVideoView.setVisibility(View.GONE);

                copyright.setVisibility(View.GONE);
                volumeView.setVisibility(View.GONE);

                skip.setVisibility(View.GONE);
                backShadow.setVisibility(View.VISIBLE);

                playText();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Known codes get a toast, and other codes only go to the log. Returning false
                // marks the error as unhandled, which makes the player call the completion
                // listener, so playback falls through to the text sequence.
                LogHelper.e(SplashActivity.class, "OnErrorListener what=" + what + " extra=" + extra);

                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    ToastHelper.show(SplashActivity.this, "网络异常，请检查网络后重试");
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                        ToastHelper.show(SplashActivity.this, "播放源异常");
                    } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        ToastHelper.show(SplashActivity.this, "网络超时，请检查网络后重试");
                    }
                }
                return false;
            }

        });
        mVideoView.start();


    }


    private void playText() {
        guideText1.animateText("你总是用一生来等待新生活");

        guideText1.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideText2.animateText("但");
                guideText2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideText3.animateText("你只能活在此时此刻");
                        guideText3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                guideText4.animateText("你所等待的未来");
                                guideText4.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        guideText5.animateText("就在现在");

                                        guideText5.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                beginBtn.setVisibility(View.VISIBLE);
                                            }
                                        }, 1000);

                                    }
                                }, 1300);

                            }
                        }, 1300);

                    }
                }, 1300);

            }
        }, 1000);
    }


    /**
     * Updates the icon and text, sets the player to full volume (1f) or silence (0) once it is
     * prepared, then records the state. This way the volume toggle can read volumeOn directly.
     */
    private void setVolume(boolean open) {
        if (open) {
            volumeImage.setImageResource(R.mipmap.volume_on);
            volumeText.setText("声音已经开启");

            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(1f, 1f);
            }

        } else {
            volumeImage.setImageResource(R.mipmap.volume_off);
            volumeText.setText("强烈建议打开声音");

            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(0, 0);
            }
        }
        volumeOn = open;
    }


    private class SplashHandler
            implements Runnable {

        @Override
        public void run() {
            into3Habit();
        }

    }


    /**
     * A non-empty token leads to LockActivity if any lock_key is stored, and to HabitListActivity
     * if not. An empty or missing token leads to LoginActivity. Each branch finishes this screen
     * so Back does not return to it.
     */
    private void into3Habit() {
        if (!TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))) {
            if (HabitSharedPre.instance().getString("lock_key") != null) {
                startActivity(new Intent(SplashActivity.this, LockActivity.class));
                finish();
            } else {
                startActivity(new Intent(SplashActivity .this, HabitListActivity.class));
                finish();
            }
        } else {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    }


    /**
     * Default video source, replaced by the config's URL when the config arrives.
     */
    String mp4Url = "http://video.example/999.mp4";
    /**
     * Starts true and is overwritten by the config. Failed sets it false, so a config error leads
     * to text only.
     */
    boolean mediaOpen = true;

    @Override
    public void Success(String path, Object raw) {
        if (path.equals("habit/getAppConfig")) {
            AppConfig config = (AppConfig) raw;

            // A null config keeps both defaults, so the video guide still runs with the built-in
            // URL.
            if (config != null) {
                LogHelper.i(getClass(), "appConfig " + config.mediaOpen);
                mediaOpen = config.isMediaOpen();

                mp4Url = config.getMp4Url();

            }
            startMediaGuide();

        }

    }

    /**
     * On any config failure the user sees the message, and the intro goes on in text-only mode.
     */
    @Override
    public void Failed(String path , String msg) {
        ToastHelper.show(this , msg);

        mediaOpen = false;
        startMediaGuide();
    }

    /**
     * Set in onPause when a playing video is suspended, and cleared in onResume after playback
     * resumes at currentPos.
     */
    boolean pausedWhilePlaying;
    int currentPos;

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        MobclickAgent.onPause(this);
        if (mediaOpen) {
            // Only a video that is actually playing is saved. suspend frees the player, and
            // currentPos keeps the spot to seek back to.
            if (mVideoView != null && mVideoView.isPlaying()) {
                pausedWhilePlaying = true;
                currentPos = mVideoView.getCurrentPosition();
                mVideoView.suspend();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mVideoView != null) {
            // Releases the player if the video view exists.
            mVideoView.stopPlayback();
        }

        if (handler != null && splashhandler != null) {
            // Removes any queued routing run so it cannot start an activity after this one is
            // destroyed.
            handler.removeCallbacks(splashhandler);
        }
    }


}
