/*
 * Shows an icon under a progress bar and lets a caller drive either the music stream volume or the
 * window brightness through it. setMode must be called first: it picks the mode, reads the current
 * system value, sizes the bar to that range and, in volume mode, fetches the AudioManager that
 * setProgress later uses. Until setMode sets a known mode, setProgress changes nothing.
 */
package alvirix.ijkplayer.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import alvirix.ijkplayer.R;

public class VolumeBrightView extends LinearLayout {
    /**
     * Last volume level applied; setProgress compares it with the new level to decide whether the
     * icon must switch between on and off.
     */
    private int mProgress = 0;
    private ImageView imgIcon;
    private ProgressBar progressBar;
    private Context mContext;
    private AudioManager audioManager;


    public static final int MODE_VOLUME = 0;
    public static final int MODE_BRIGHT = 1;
    private int mMode = -1;

    public void setMode(int mode){
        mMode = mode;
        if (mMode == MODE_VOLUME){
            audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            progressBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            progressBar.setProgress(mProgress);
            imgIcon.setImageResource(mProgress > 0 ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);
        }else if(mMode == MODE_BRIGHT){
            // 255 is the top of the system brightness setting, so the bar starts at the stored
            // system value without scaling.
            progressBar.setMax(255);
            mProgress = getSystemBrightness();
            progressBar.setProgress(mProgress);
            imgIcon.setImageResource(R.drawable.ic_brightness);
        }
    }

    public void setProgress(int progress){
        if (mMode == MODE_VOLUME){
            progressBar.setProgress(progress);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
            // The icon only changes when the level crosses zero: going from 0 to 3 shows the
            // volume-up icon, while going from 3 to 5 leaves it as is.
            if (mProgress == 0 && progress > 0){
                imgIcon.setImageResource(R.drawable.ic_volume_up);
            }else if(mProgress > 0 && progress == 0){
                imgIcon.setImageResource(R.drawable.ic_volume_off);
            }
            mProgress = progress;
        }else if(mMode == MODE_BRIGHT){
            progressBar.setProgress(progress);
            // Brightness mode requires the context to be an Activity. Only this window's
            // brightness changes, and the system setting read in setMode stays untouched.
            Window mWindow = ((Activity) mContext).getWindow();
            WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
            // A level of 0 or below is raised to 1, so the window is never set fully dark; a level
            // of 128 gives 128/255, about 0.5.
            mLayoutParams.screenBrightness = (progress <= 0 ? 1 : progress)/255f;
            mWindow.setAttributes(mLayoutParams);
        }
    }

    public int getProgress(){
        return progressBar.getProgress();
    }

    public VolumeBrightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public VolumeBrightView(Context context) {
        this(context,null);
    }

    public VolumeBrightView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initView(Context context){
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(100,0,0,0));
        setPadding(10,10,10,10);
        imgIcon = new ImageView(context);
        progressBar = new ProgressBar(context,null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setProgressDrawable(ContextCompat.getDrawable(context , R.drawable.progress_vertical));
        // The bar is 20 pixels wide and, with weight 1, takes all the height left over by the
        // icon, sitting 5 pixels above it.
        addView(progressBar,20,LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout.LayoutParams)progressBar.getLayoutParams()).weight = 1.0f;
        ((LinearLayout.LayoutParams)progressBar.getLayoutParams()).bottomMargin = 5;
        addView(imgIcon,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private int getSystemBrightness() {
        int nowBrightnessValue = 0;
        ContentResolver resolver = mContext.getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 0 when the setting cannot be read.
        return  nowBrightnessValue;
    }


}
