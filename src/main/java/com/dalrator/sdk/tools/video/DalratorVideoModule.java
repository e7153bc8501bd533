/*
 * Plays one remote video inside a module page, with a description web view below it, control bars
 * that a tap shows or hides, a seek bar, and swipe gestures for seeking, brightness and volume.
 * setAndStart builds the layout and loads the description. updateList then reads the transaction's
 * first item, builds the video URL from its options path and option0, and calls playVideo, so the
 * views must exist before playback starts. Once the video is prepared, a Timer posts message 1 to
 * mHandler every second, and the handler refreshes the time label and seek bar on the UI thread.
 * hideRunnable hides the bars after HIDE_TIME, width and height are swapped on rotation so gesture
 * scaling follows the screen, and the original brightness is restored on pause.
 */
package com.dalrator.sdk.tools.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click listener for the play button only; back and the orientation button
 * get anonymous listeners in initMainLayout.
 */
public class DalratorVideoModule extends SpotliveModule implements View.OnClickListener {
  /**
   * Screen size in pixels used to scale gestures: vertical swipes are divided by height and
   * horizontal swipes by width. Both are reassigned in change2LandSpace and change2Portrait.
   */
  private float height;
  private float width;
  /**
   * Milliseconds the control bars stay visible before hideRunnable hides them.
   */
  private static final int HIDE_TIME = 5000;
  private SeekBar mSeekBar;
  /**
   * Default source, replaced in updateList just before that method calls playVideo.
   */
  private String videoUrl = "https://mob.videohost.example/media/325/32d36bf295a9aafd6c6de5de1e6a476dbc7ae288cc8860_N0.mp4";
  /**
   * First item of the transaction; it supplies both the description page and the video file name.
   */
  Item note;

  ImageView change;
  private TextView mPlayTime;
  private TextView mDurationTime;
  private ImageView mPlay;
  /**
   * Position in milliseconds to seek to once the video is prepared; zero means play from the
   * start.
   */
  private int playTime;
  private Timer timer;
  private FullScreenVideoView mVideo;
  private View mTopView;
  private View mBottomView;
  RelativeLayout videoMainLayout;
  /**
   * Pointer position at the last handled move. It changes only after a move passes threshold, so
   * small moves add up until one axis exceeds it.
   */
  private float mLastMotionX;
  private float mLastMotionY;
  /**
   * Minimum movement in pixels (18 dp) for a gesture to count as a swipe rather than a tap.
   */
  private int threshold;
  private AudioManager mAudioManager;
  private VolumnController volumnController;
  /**
   * Brightness read when the layout is built; spotliveOnPause puts it back.
   */
  private int orginalLight;

  /**
   * Stays true until the finger ends farther than threshold from where it went down; decides
   * whether ACTION_UP toggles the bars.
   */
  private boolean isClick = true;
  private int startX;
  private int startY;

  ProgressWebView descWeb;
  LinearLayout descLayout;
  LinearLayout mainLayout;
  ImageView back;
  /**
   * Tracks the requested orientation; the back and change buttons branch on it.
   */
  boolean portrait = true;

  ProgressBar bufferView;

  public DalratorVideoModule(Context context) {
    super(context);
    // The video area height is 408/720 of the screen width, e.g. 1080 px wide gives 612 px.
    int width = SpotliveTabBarRootActivity.getScreenWidth();
    portraitParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, width * 408 / 720);
  }

  private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

    public void onStopTrackingTouch(SeekBar seekBar) {
      // Restarts the auto-hide countdown when dragging ends. onStartTrackingTouch cancels it, so
      // the bars stay up while the user drags.
      mHandler.postDelayed(hideRunnable, HIDE_TIME);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
      mHandler.removeCallbacks(hideRunnable);
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
        boolean fromUser) {
      if (!fromUser) {
        // 当进度条是由用户拖动导致的改变时才会实现拖动的效果
        return;
      }
      // Progress is treated as a percentage of the duration, e.g. 25 on a 200000 ms video seeks to
      // 50000 ms.
      int where = mVideo.getDuration() * progress / 100;
      mVideo.seekTo(where);
    }
  };

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    // Runs on the thread that created the handler. Message 1 comes from the Timer in playVideo and
    // message 2 toggles the bars.
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 1:// 更新播放的时间
        if (mVideo.getCurrentPosition() > 0) {
          mPlayTime.setText(formatTime(mVideo.getCurrentPosition()));
          // Integer percentage of the current position, e.g. 45000 of 180000 ms gives 25.
          int progress = mVideo.getCurrentPosition()
              * 100
              / mVideo.getDuration();
          mSeekBar.setProgress(progress);
          if (mVideo.getCurrentPosition() > mVideo.getDuration() - 100) {
            // 当前位置就置为0
            mPlayTime.setText("00:00");
            mSeekBar.setProgress(0);
          }
          // Buffered share is drawn as secondary progress on the same 0–100 scale.
          mSeekBar.setSecondaryProgress(mVideo.getBufferPercentage());
        } else {
          mPlayTime.setText("00:00");
          mSeekBar.setProgress(0);
        }
        break;
      case 2:
        showOrHide();
        break;
      default:
        break;
      }
    }
  };

  @SuppressLint("SimpleDateFormat")
  private String formatTime(long length) {
    Date date = new Date(length);
    // Only minutes and seconds are shown, so positions of an hour or more wrap; the Date is
    // formatted in UTC so the device time zone offset does not shift the minutes.
    SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  private Runnable hideRunnable = new Runnable() {

    public void run() {
      showOrHide();
    }
  };

  /**
   * Drops every pending message and runnable, including hideRunnable, and stops the Timer so no
   * refresh messages arrive after recycling.
   */
  @Override
  public void ayRecycle() {
    super.ayRecycle();
    mHandler.removeMessages(0);
    mHandler.removeCallbacksAndMessages(null);
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

    public boolean onTouch(View v, MotionEvent event) {
      float x = event.getX();
      float y = event.getY();
      // DOWN records where the gesture starts, MOVE classifies and applies swipes, and UP decides
      // between a tap and a drag.
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mLastMotionX = x;
        mLastMotionY = y;
        startX = (int) x;
        startY = (int) y;
        break;
      case MotionEvent.ACTION_MOVE:
        float deltaX = x - mLastMotionX;// x轴的变化
        float deltaY = y - mLastMotionY;// y轴的变化
        float absDeltaX = Math.abs(deltaX);
        float absDeltaY = Math.abs(deltaY);
        boolean vScroll = false;// 垂直滑动
        // When both axes pass threshold, the larger one wins: dx 40 with dy 60 is vertical, and a
        // tie counts as horizontal.
        if (absDeltaX > threshold && absDeltaY > threshold) {
          if (absDeltaX < absDeltaY) {
            // y轴的移动大于x轴，滑动属性为y轴
            vScroll = true;
          }
        } else if (absDeltaX < threshold && absDeltaY > threshold) {
          vScroll = true;
        } else if (!(absDeltaX > threshold && absDeltaY < threshold)) {
          // 只有明显的水平滑动才继续处理
          break;
        }
        // vScroll marks a vertical swipe: left half of the view adjusts
        // brightness, right half adjusts volume. Horizontal swipes seek.
        if (vScroll)// 设置声音，屏幕
        {
          if (x < width / 2) {
            if (deltaY > 0)// 变小
            {
              lightDown(absDeltaY);
            } else if (deltaY < 0) {
              lightUp(absDeltaY);
            }
          } else {
            if (deltaY > 0) {
              volumeDown(absDeltaY);
            } else if (deltaY < 0) {
              volumeUp(absDeltaY);
            }
          }
        } else {
          if (deltaX > 0)// 快进
          {
            forward(absDeltaX);
          } else if (deltaX < 0)// 快退
          {
            backward(absDeltaX);
          }
        }
        // The reference point moves only after a handled move, so the next delta is measured from
        // here.
        mLastMotionX = x;
        mLastMotionY = y;
        break;
      case MotionEvent.ACTION_UP:
        // Distance is measured from the DOWN point, not the last move, so a drag that ends within
        // threshold of its start still counts as a tap.
        if (Math.abs(x - startX) > threshold
            || (Math.abs(y - startY) > threshold)) {
          isClick = false;
        }
        mLastMotionX = 0;
        mLastMotionY = 0;
        startX = 0;
        if (isClick) {
          showOrHide();
        }
        // Reset for the next gesture.
        isClick = true;
        break;
      }
      // Consumes every event so the video view receives the whole gesture.
      return true;
    }
  };

  @Override
  public void onClick(View v) {
    // Resource ids are looked up by name at runtime; only the play button is handled here.
    if (v.getId() == ResourceIndex.getResourceId("R.id.play_btn")) {
      // Toggles playback and swaps the icon to match the new state.
      if (mVideo.isPlaying()) {
        mVideo.pause();
        mPlay.setImageResource(ResourceIndex
            .getResourceId("R.drawable.video_btn_down"));
      } else {
        mVideo.start();
        mPlay.setImageResource(ResourceIndex
            .getResourceId("R.drawable.video_btn_on"));
      }
    }
  }

  /**
   * 显示或隐藏顶部和底部控制栏
   */
  private void showOrHide() {
    // The top bar's visibility decides the direction for both bars.
    if (mTopView.getVisibility() == View.VISIBLE) {
      mTopView.clearAnimation();
      Animation animation = AnimationUtils.loadAnimation(context,
          ResourceIndex.getResourceId("R.anim.option_leave_from_top"));
      // Each bar is set GONE only when its leave animation ends, so it stays drawn while it slides
      // out.
      animation.setAnimationListener(new AnimationImp() {
        @Override
        public void onAnimationEnd(Animation animation) {
          super.onAnimationEnd(animation);
          mTopView.setVisibility(View.GONE);
        }
      });
      mTopView.startAnimation(animation);
      mBottomView.clearAnimation();
      Animation bottomAnimation = AnimationUtils.loadAnimation(context,
          ResourceIndex.getResourceId("R.anim.option_leave_from_bottom"));
      bottomAnimation.setAnimationListener(new AnimationImp() {
        @Override
        public void onAnimationEnd(Animation animation) {
          super.onAnimationEnd(animation);
          mBottomView.setVisibility(View.GONE);
        }
      });
      mBottomView.startAnimation(bottomAnimation);
    } else {
      mTopView.setVisibility(View.VISIBLE);
      mTopView.clearAnimation();
      Animation animation = AnimationUtils.loadAnimation(context,
          ResourceIndex.getResourceId("R.anim.option_entry_from_top"));
      mTopView.startAnimation(animation);
      mBottomView.setVisibility(View.VISIBLE);
      mBottomView.clearAnimation();
      Animation bottomAnimation = AnimationUtils.loadAnimation(context,
          ResourceIndex.getResourceId("R.anim.option_entry_from_bottom"));
      mBottomView.startAnimation(bottomAnimation);
      // 重新开始计时显示
      mHandler.removeCallbacks(hideRunnable);
      mHandler.postDelayed(hideRunnable, HIDE_TIME);
    }

  }

  /**
   * 开始播放视频
   */
  private void playVideo() {
    // checkIsBuffering shows the spinner here because playback has not begun yet.
    mVideo.setVideoPath(videoUrl);
    mVideo.requestFocus();
    checkIsBuffering();
    mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

      @Override
      public void onPrepared(MediaPlayer mp) {
        // Stores the stream's size so FullScreenVideoView.onMeasure can keep its aspect ratio.
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();
        mVideo.setVideoWidth(width);
        mVideo.setVideoHeight(height);
        mVideo.start();
        // Checked again after start so the spinner reflects the new playing state.
        checkIsBuffering();
        if (playTime != 0) {
          mVideo.seekTo(playTime);
        }
        // The bars hide HIDE_TIME after the video is ready.
        mHandler.removeCallbacks(hideRunnable);
        mHandler.postDelayed(hideRunnable, HIDE_TIME);
        mDurationTime.setText(formatTime(mVideo.getDuration()));
        // Restarted on every prepare, replacing any previous one; its ticks post message 1 to
        // update the time label and seek bar once a second.
        if (timer != null) {
          timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

          @Override
          public void run() {
            mHandler.sendEmptyMessage(1);
          }
        }, 0, 1000);
      }
    });
    mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer mp) {
        // On completion the icon shows the paused state, and the time label and bar return to
        // zero.
        mPlay.setImageResource(ResourceIndex
            .getResourceId("R.drawable.video_btn_down"));
        mPlayTime.setText("00:00");
        mSeekBar.setProgress(0);
      }
    });
    mVideo.setOnTouchListener(mTouchListener);
  }

  /**
   * 加大亮度
   * 
   * @param length
   */
  private void lightUp(float length) {
    // Swipe length over screen height is multiplied by 765, so a third of the height spans the
    // full 0–255 range. For example, 64 px on a 1920 px height adds 25 to the top activity's
    // current brightness.
    int current = (int) (length / height * 255.0F * 3.0F)
        + LightnessController.getLightness(ActivityStack.peek());
    LightnessController.setLightness(ActivityStack.peek(), current);
  }

  /**
   * 减小亮度
   * 
   * @param length
   */
  private void lightDown(float length) {
    // Same scale as lightUp, but the amount is subtracted.
    int current = LightnessController.getLightness(ActivityStack.peek())
        - (int) (length / height * 255.0F * 3.0F);
    LightnessController.setLightness(ActivityStack.peek(), current);
  }

  /**
   * 快退
   */
  private void backward(float length) {
    // A full-width swipe spans the whole duration. For example, 54 px on a 1080 px width of a
    // 600000 ms video moves back 30000 ms.
    int current = mVideo.getCurrentPosition()
        - (int) (length / width * mVideo.getDuration());
    mVideo.seekTo(current);
    // Bar and label update at once instead of waiting for the next Timer tick.
    mSeekBar.setProgress(current * 100 / mVideo.getDuration());
    mPlayTime.setText(formatTime(current));
  }

  /**
   * 快进
   */
  private void forward(float length) {
    // Mirror of backward, adding the offset instead.
    int current = mVideo.getCurrentPosition()
        + (int) (length / width * mVideo.getDuration());
    mVideo.seekTo(current);
    mSeekBar.setProgress(current * 100 / mVideo.getDuration());
    mPlayTime.setText(formatTime(current));
  }

  /**
   * A third of the screen height spans the full volume range; for example, 128 px on 1920 with a
   * maximum of 15 lowers by 3. The result is clamped at 0 before it is set, and the percentage is
   * shown in the volume overlay.
   */
  private void volumeDown(float length) {
    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    current -= (int) (length / height * maxVolume * 3.0F);
    if (current < 0) {
      current = 0;
    }
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
    int percent = current * 100 / maxVolume;
    volumnController.show(percent);
  }

  /**
   * 加大音量
   * 
   * @param length
   */
  private void volumeUp(float length) {
    // Same scale as volumeDown, capped at maxVolume.
    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    current += (int) (length / height * maxVolume * 3.0F);

    // 当加的比较多的时候会超过最大值,要做一下处理
    if (current > maxVolume) {
      current = maxVolume;
    }
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
    int percent = current * 100 / maxVolume;
    volumnController.show(percent);
  }

  @Override
  public void setAndStart(AyTransaction transaction) {
    // Views are built before any data is read, because initDesc loads into descWeb, which
    // initMainLayout creates.
    super.setAndStart(transaction);
    hideTitle();
    initMainLayout();
    int size = SpotLiveEngine.spotliveModelHandler
        .getItemIdListSize(transaction);
    // The description loads only when the transaction has at least one item; playback starts
    // later, in updateList.
    if (size > 0) {
      note = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(
          transaction, 0);
      if (null != note) {
        initDesc();
      }
    }
  }

  private void initMainLayout() {
    // Inflated without a parent, then added to currentLayout further down once the web view is in
    // place.
    mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
        .getResourceId("R.layout.dalrator_video"), null);
    bufferView = (ProgressBar) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.videoview_buffer"));
    descLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.dalrator_video_desc"));

    back = (ImageView) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.back_top_layout"));
    back.setBackgroundResource(ResourceIndex
        .getResourceId("R.drawable.back_icon_car"));
    back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // AvoidDoubleClick gates repeated taps. In landscape, back returns to portrait instead of
        // leaving the page.
        if (!AvoidDoubleClick.clickAble()) {
          return;
        }
        if (!portrait) {
          change2Portrait();
        } else {
          ActivityStack.popAndFinish();
        }
      }
    });

    change = (ImageView) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.change_p_s"));
    change.setImageResource(ResourceIndex
        .getResourceId("R.drawable.video_change2s"));
    change.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!portrait) {
          change2Portrait();
        } else {
          change2LandSpace();
        }
      }
    });
    // Created with the application context and placed in descLayout.
    descWeb = new ProgressWebView(context.getApplicationContext(), null);
    MousekeTools.initWebView(descWeb, context, false);
    descLayout.addView(descWeb);
    videoMainLayout = (RelativeLayout) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.video_main_layout"));
    videoMainLayout.setLayoutParams(portraitParams);
    currentLayout.addView(mainLayout, params);

    volumnController = new VolumnController(context);
    mVideo = (FullScreenVideoView) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.videoview"));
    mPlayTime = (TextView) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.play_time"));
    mDurationTime = (TextView) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.total_time"));

    mPlay = (ImageView) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.play_btn"));
    mSeekBar = (SeekBar) findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.seekbar"));
    mTopView = findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.top_layout"));
    mBottomView = findViewById(mainLayout, ResourceIndex
        .getResourceId("R.id.bottom_layout"));
    mAudioManager = (AudioManager) context
        .getSystemService(Context.AUDIO_SERVICE);
    // Gesture scaling starts from the portrait dimensions.
    width = DensityUtil.getWidthInPx(context);
    height = DensityUtil.getHeightInPx(context);
    threshold = DensityUtil.dip2px(context, 18);
    // Captured from the top activity before any swipe changes it.
    orginalLight = LightnessController.getLightness(ActivityStack.peek());
    mPlay.setOnClickListener(this);
    mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
  }

  LinearLayout.LayoutParams portraitParams;

  /**
   * Landscape lets the video area fill its parent while the description area is hidden.
   */
  LinearLayout.LayoutParams landSpaceParams = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.FILL_PARENT,
      LinearLayout.LayoutParams.FILL_PARENT);

  private void change2LandSpace() {
    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    portrait = false;
    // Swapped so gesture scaling follows the landscape axes.
    height = DensityUtil.getWidthInPx(context);
    width = DensityUtil.getHeightInPx(context);
    descLayout.setVisibility(View.GONE);
    videoMainLayout.setLayoutParams(landSpaceParams);
    change.setImageResource(ResourceIndex
        .getResourceId("R.drawable.video_change2p"));

  }

  private void change2Portrait() {
    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    portrait = true;
    // Gesture scaling goes back to the portrait axes.
    width = DensityUtil.getWidthInPx(context);
    height = DensityUtil.getHeightInPx(context);
    descLayout.setVisibility(View.VISIBLE);
    videoMainLayout.setLayoutParams(portraitParams);
    change.setImageResource(ResourceIndex
        .getResourceId("R.drawable.video_change2s"));

  }

  @SuppressLint("NewApi")
  @Override
  public void spotliveOnResume() {
    super.spotliveOnResume();
    if (null != descWeb) {
      descWeb.onResume();
    }
  }

  @SuppressLint("NewApi")
  @Override
  public void spotliveOnPause() {
    super.spotliveOnPause();
    // Brightness changed by swipes is undone whenever the page pauses.
    LightnessController.setLightness(ActivityStack.peek(), orginalLight);
    if (null != descWeb) {
      descWeb.onPause();
    }
  }

  /**
   * Empty listener, so the anonymous subclasses override only onAnimationEnd.
   */
  private class AnimationImp implements Animation.AnimationListener {

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
  }

  @Override
  public void updateList() {
    super.updateList();
    int size = SpotLiveEngine.spotliveModelHandler
        .getItemIdListSize(transaction);
    // An empty list leaves the current state untouched.
    if (size == 0) {
      return;
    }
    note = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(
        transaction, 0);
    // A null item shows a toast and skips playback.
    if (null == note) {
      Toast.makeText(context, getResources().getString(ResourceIndex.getResourceId("R.string.no_video_file")), Toast.LENGTH_SHORT).show();
      return;
    }
    initDesc();
    String option0 = note.getOption0();
    String option5 = note.getOption5();

    AyLog.d("PDF_videoModule", "option0" + " = videoName:" + option0);
    AyLog.d("PDF_videoModule", "option5:" + option5);
    // The URL is the fixed host, then the options path, then option0 as the file name.
    videoUrl = "http://my.videohost.example" + getVideoPartUrl(note) + "/" + option0;
    AyLog.d("DalratorVideoModule", "videoUrl => " + videoUrl);
    playVideo();
  }

  /**
   * Returns the "path" string from the item's JSON options. It returns an empty string when the
   * key is missing or the JSON does not parse; for example, {"path":"/v/1"} gives /v/1.
   */
  private String getVideoPartUrl(Item item) {
    String path = "";
    String optionsStr = item.getOptions();
    AyLog.d("DalratorVideoModule", "optionsStr => " + optionsStr);
    try {
      JSONObject options = new JSONObject(optionsStr);
      if (options.has("path")) {
        path = options.getString("path");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return path;
  }

  @Override
  public void clearChildMemery() {
    super.clearChildMemery();
    // Clears the web view cache, and also the web view itself when one was created.
    MousekeTools.clearWebViewCache(context);
    if (null != descWeb) {
      MousekeTools.clearWebView(descWeb, descLayout);
    }
  }

  private void initDesc() {
    // The description page URL is built from the item and the screen width.
    int width = SpotliveTabBarRootActivity.getScreenWidth();
    String body = MousekeTools.makeDescWebViewUrl(note, width);
    descWeb.loadUrl(body);
  }

  /**
   * The spinner is visible whenever the view is not playing.
   */
  private void checkIsBuffering() {
    if (mVideo.isPlaying()) {
      hideBufferView();
    } else {
      showBufferView();
    }
  }

  private void showBufferView() {
    // Visibility changes only on an actual transition from one state to the other.
    if (bufferView != null && bufferView.getVisibility() == View.GONE) {
      bufferView.setVisibility(View.VISIBLE);
    }

  }

  private void hideBufferView() {
    if (bufferView != null && bufferView.getVisibility() == View.VISIBLE) {
      bufferView.setVisibility(View.GONE);
    }
  }

}
