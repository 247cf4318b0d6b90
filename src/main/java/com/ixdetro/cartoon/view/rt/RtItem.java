/*
 * Shows one ring tone row (title, a duration and author line, play button, progress bar and
 * loading image) and plays its audio through a shared MediaPlayer. A press on the play button
 * reaches the SwitchListener built in initPlayListener. That listener deselects the previous
 * current row, calls setSelected(true, ...) and then records this row in the static lastPlayRtItem
 * and lastRtBean. startPlay plays a downloaded or temp file when one exists, streams the URL when
 * no SD card is mounted, or else downloads to the temp file and plays it on success, while
 * startProgress polls the player every 300 ms to fill the bar. The row must be inflated and
 * initView(RtBean) called before any selection, since rtBean is dereferenced there.
 */
package com.ixdetro.cartoon.view.rt;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.http.AsyncHttpClient;
import com.ixdetro.cartoon.http.FileAsyncHttpResponseHandler;
import com.ixdetro.cartoon.mananger.MPlayerManager;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.FileUtil;
import com.ixdetro.cartoon.util.HttpClientSingleton;
import com.ixdetro.cartoon.util.LogUtil;

import java.io.File;

import org.apache.http.Header;

public class RtItem extends RelativeLayout {

    private static final String tag = RtItem.class.getSimpleName();
      /**
       * Called with the player each time startProgress runs, which happens after playback starts
       * and on unPause.
       */
      public interface PlaySuccessListener{
          public void playSuccess(MediaPlayer player);
      }
     /**
      * Each button action is forwarded here before the matching MPlayerManager call, so an outside
      * listener sees play, stop, pause and unPause for this row.
      */
     public interface PlayOpListener{
         public void play();
         public void stop();
         public void pause();
         public void unPause();
     }
    
    private TextView mTitle;
    private TextView mDesc;
    private PlayImageButton mPlayBt;
    /**
     * Same listener that is given to the play button; startPlay calls its stop() before each new
     * start, so the shared player is stopped first.
     */
    private PlayImageButton.SwitchListener mPlayerListener;
    private ProgressBar mPlayProgress;
    private ImageView mLoadingImage;
    private RtBean rtBean;
    private String mId;

    private PlaySuccessListener mPlaySuccessListener;
    private PlayOpListener mPlayOpListener;

    private Animation roundAnimation;

    
    private String mUrl;
    /**
     * Static and shared by all rows: the row that last started playing, or null after
     * resetLastPlayRtItem. Download callbacks and the progress runnable compare against it so they
     * act only for the current row.
     */
    public static RtItem lastPlayRtItem;
    /**
     * Bean of the current row; equals compares ids against it, and onSuccess reads its isPlaying
     * flag. resetLastPlayRtItem clears the flag but keeps the reference.
     */
    private static RtBean lastRtBean;
    /**
     * Deselecting passes a null player, client and URL, which the false branch of setSelected
     * never uses.
     */
    public static void resetLastPlayRtItem(){
        if(lastPlayRtItem!=null){
            lastPlayRtItem.setSelected(false, null,null, null);
        }
        lastPlayRtItem = null;
        if(lastRtBean !=null){
            lastRtBean.isPlaying = false;
        }
    }
    
    protected RtItem(Context context) {
        super(context);
    }

    public RtItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * With true, starts playback and marks the bean playing even if startPlay threw, since
     * exceptions are only printed; with false, resets the visuals and clears the flag. rtBean must
     * already be set by initView(RtBean).
     */
    public  void setSelected(boolean selected ,MediaPlayer player, AsyncHttpClient httpclient,String url){
        
        
        if(selected){
            try{
                startPlay(player,httpclient,url);
            }catch(Exception e){
                e.printStackTrace();
            }
            rtBean.isPlaying = true;
        }else{
            resetView();
            rtBean.isPlaying = false;
        }
        LogUtil.i(tag, "rtBean.isPlaying = "+rtBean.isPlaying);
       
        
        super.setSelected(selected);
    }
    
    public void isHome(boolean isHome){
        mPlayBt.setHome(isHome);
    }
    
    
    /**
     * Runs from onFinishInflate, so every other method relies on these child view fields being
     * non-null.
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mPlayBt = (PlayImageButton) findViewById(R.id.play);
        mPlayProgress = (ProgressBar) findViewById(R.id.playprogress);

        mLoadingImage = (ImageView) findViewById(R.id.loading);

    }

    /**
     * duration is in seconds: 125 gives "02:05", followed by the empty middle field and the author,
     * each separated by two spaces.
     */
    public void setDesc(long size,long duration,String author) {
        String formatStr = "%1$s  %2$s  %3$s";
        long time = duration;
        // Minutes are not folded into hours: 3725 seconds gives 62 minutes and 5 seconds, shown as
        // "62:05".
        int minutesTime = (int) (time /60);
        int secondTime = (int) time %60;
        String isSetting = "";
        FileUtil.transfSize(size);
        // A null or empty author becomes "" so the formatted line never shows "null".
        if(TextUtils.isEmpty(author))
        {
            author="";
        }
        String desc = String.format(formatStr, String.format("%02d:%02d", minutesTime,secondTime), isSetting,author);
        mDesc.setText(desc);
    }

    /**
     * Binds a bean to the row, resets the play visuals and installs a fresh play handler,
     * replacing any switch listener set earlier through setPlayListener.
     */
    public void initView(RtBean rtBean) {
        LogUtil.i(tag,"this == " + this.toString());
        this.rtBean = rtBean;
        mId = rtBean.id;
        mUrl = rtBean.ringURL;
        setTitle(rtBean.name);
        setDesc(rtBean.size,rtBean.duration,rtBean.author);
        resetView();
        initPlayListener();

    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public String getRtId() {
        return mId;
    }

    public void setPlaySuccessListener(PlaySuccessListener playingListener) {
        this.mPlaySuccessListener = playingListener;
    }

    
    public void setPlayListener(PlayImageButton.SwitchListener listener)
    {
        mPlayerListener = listener;
        mPlayBt.setSwitchListener(listener);
    }
    public void setPlayOpListener(PlayOpListener listener)
    {
        mPlayOpListener = listener;
    }

    /**
     * Each call builds a new SwitchListener that drives the shared player from MPlayerManager and
     * keeps the static current-row fields in step.
     */
    public void initPlayListener()
    {
        setPlayListener(new PlayImageButton.SwitchListener()
      {
        @Override
          public void play() {

              if(mPlayOpListener !=null)mPlayOpListener.play();

              // Deselects the previous current row and clears its bean's playing flag before this
              // row starts.
              resetLastPlayRtItem();
              
              // The completion listener is replaced on every play so it updates this row's button
              // and bar; at the end it fills the bar to 100 out of 100, whatever the real
              // duration.
              MPlayerManager.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                  
                  @Override
                  public void onCompletion(MediaPlayer mp) {
                      if(!mp.isPlaying()){
                          mPlayBt.setPlaying(false);
                      }
                      if(mPlayProgress!=null && mPlayProgress.getVisibility()==View.VISIBLE){
                          mPlayProgress.setMax(100);
                          mPlayProgress.setProgress(100);
                      }
                      
                  }
              });
              
              
             
              if(lastPlayRtItem!=null){

                  if(!RtItem.this.equals(lastPlayRtItem)){
                     
                      lastPlayRtItem.setSelected(false, null,null, null);
                      RtItem.this.setSelected(true,MPlayerManager.getPlayer(), HttpClientSingleton.getInstance(),mUrl);
                  }else{
                      lastPlayRtItem.setSelected(true,MPlayerManager.getPlayer(), HttpClientSingleton.getInstance(),mUrl);
                  }
              }else{
                  RtItem.this.setSelected(true,MPlayerManager.getPlayer(), HttpClientSingleton.getInstance(),mUrl);
              }
              // The current-row fields are set only after setSelected returns, so
              // isCurrentPlayItem is false for this row during the synchronous part of startPlay.
              // Download callbacks and the progress runnable run later and see the row as current.
              lastRtBean = rtBean;
              lastPlayRtItem = RtItem.this;
              LogUtil.i(tag,"lastPlayRtItem = "+lastPlayRtItem.toString());
          }

        @Override
          public void stop() {
              if(mPlayOpListener !=null)mPlayOpListener.stop();
              // Once stopped, the player no longer reports playing, so the progress runnable stops
              // reposting.
              MPlayerManager.stopPlayer();
          }

        @Override
          public void pause() {
              if(mPlayOpListener !=null)mPlayOpListener.pause();
              MPlayerManager.pausePlayer();
          }

        @Override
        public void unPause() {
            if(mPlayOpListener !=null)mPlayOpListener.unPause();
            MPlayerManager.unPausePlayer();
            // Pausing lets the progress runnable lapse, because it only reposts while the player
            // is playing, so polling is started again here.
            startProgress(MPlayerManager.getPlayer());
        }
          
          
      });
    }
    
   

    /**
     * Returns true only if the player was reset, given the path, prepared and started without an
     * exception; progress polling then begins. A file shorter than 5 bytes resets the row and
     * returns false, and that includes a missing file, since File.length gives 0 for it.
     */
    private boolean play(MediaPlayer player,String path){
        boolean result = false;

        try {
            if(new File(path).length() < 5){
                LogUtil.e(this,"play", "file size<5B return");
                resetView();
                return result;
            }
            LogUtil.i(tag,"path ==== "+path);
            // reset returns the shared player to the idle state so setDataSource is accepted after
            // earlier playback.
            player.reset();
            player.setDataSource(path);
            LogUtil.i(tag,"play url = "+mUrl);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置音频类型
            player.prepare();
            player.start();//开始播放
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i(tag,"Play exception path ==== "+path);
            return result;
        }
        
        startProgress(player);
        return true;

    }

    private Runnable playRunnable;
    private Handler playHandler ;
    /**
     * The first call creates the Handler on the calling thread's Looper and a runnable that keeps
     * the player passed on that call. Later calls only post the same runnable again, so polling
     * always reads that first player.
     */
    public  void startProgress( final MediaPlayer player){
        if(mPlaySuccessListener !=null){
            mPlaySuccessListener.playSuccess(player);
        }

        LogUtil.i("RtItem","startProgress Runable = "+ playRunnable+" handler = " + playHandler );
        if(playHandler!=null){
            LogUtil.i("RtItem","postDelayed");
            playHandler.postDelayed(playRunnable, 300);
        }else{
            LogUtil.i("RtItem","startProgress new Runnable Handler");
            playHandler = new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }

               
                
            };
            playRunnable = new Runnable() {

                public void run() {
                    LogUtil.i("RtItem","startProgress run runable");
                    // Polling ends without a repost once the player is null, not playing, or this
                    // row is no longer current.
                    if(player!=null && player.isPlaying() && RtItem.this.equals(lastPlayRtItem))
                    {
                    try {
                        // Example: a duration of 30000 ms and a position of 12000 ms set max 30000
                        // and progress 12000. A position past the duration skips the update but
                        // still reposts.
                        if ( player.getDuration() >= player.getCurrentPosition()) {
                            mPlayProgress.setVisibility(View.VISIBLE);
                            LogUtil.i("RtItem","Play index equals");
                            mPlayProgress.setMax(player.getDuration());
                            mPlayProgress.setProgress(player.getCurrentPosition());
                        }
                        // Reposting every 300 ms keeps the bar moving; an exception from the
                        // player skips the repost and ends polling.
                        playHandler.postDelayed(this, 300);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    }
                }
            };
            playHandler.postDelayed(playRunnable, 300);
        }
    }
    
    
    /**
     * Sets the button's playing look from the player only when this row is the current one, for
     * example when a row is shown again.
     */
    public void restoreView(MediaPlayer mp){
        if(isCurrentPlayItem()){
            mPlayBt.setPlaying(mp.isPlaying());
        }
    }
    /**
     * Stops the player through the switch listener first, then chooses between streaming, a local
     * file or a download.
     */
    private void startPlay(final MediaPlayer player,AsyncHttpClient httpClient, String url) throws Exception
    {
        if(mPlayerListener!=null)
        {
            mPlayerListener.stop();
        }
        LogUtil.i(tag,"online url = "+ url);
        addAnimation();
        // Streaming needs both an unmounted SD card and a switch listener; without the listener
        // the file path below runs even when no SD card is mounted.
        if (!DeviceUtil.isSDCardMounted() && mPlayerListener!=null)
        {
            MPlayerManager.play(url);
            startProgress(player);
            LogUtil.i(tag," Play ---------------------------- no sd ");
            
        }else
        {

            LogUtil.i(tag," Play ---------------------------- has sd ");
            File file=rtBean.getDownLoadFile();
            //判断当前是否有需要的文件!如果木有则去取缓存的文件中
            if(file != null && !file.exists())
            {
                file = rtBean.getDownLoadTempFile();
            }
            
            LogUtil.i(tag,"Play file == " + file);
            // A file that fails in play() falls through to the download below, which writes the
            // temp file again.
            if (file != null && file.exists())
            {
                boolean result = play(player,file.getAbsolutePath());
                if(result){
                    LogUtil.i(tag,"Play File Successed ---------------------- ");
                    mPlayBt.setPlaying(true);
                    mPlayProgress.setVisibility(View.VISIBLE);
                    return;
                }else
                {
                    LogUtil.i(tag,"Play File Failed ---------------------- ");
                    
                }
            }else
            {
                LogUtil.i(tag,"File not exists " + file);
                
            }
            
            // Needs a client and a non-empty URL; otherwise the method returns without playing
            // anything.
            if (httpClient!=null &&!TextUtils.isEmpty(url)) {
                httpClient.get(getContext(), url, new FileAsyncHttpResponseHandler(getContext(), rtBean.getDownLoadTempFile()) {

                      @Override
                      public void onStart() {
                          super.onStart();
                          LogUtil.i(tag, "start download " + rtBean.getDownLoadTempFile());
                          // The play button is hidden and the loading image spins while the
                          // download runs; onFinish and onInterrupt bring the button back.
                          mPlayBt.setVisibility(View.GONE);
                          if (!mLoadingImage.isShown()) {
                              mLoadingImage.setVisibility(View.VISIBLE);
                          }
                          roundAnimation = AnimationUtils.loadAnimation(RtItem.this.getContext(), R.anim.ringloading);
                          mLoadingImage.startAnimation(roundAnimation);
                      }

                      @Override
                      public void onFinish() {
                          super.onFinish();
                          LogUtil.i(tag, "donwload finish");
                          mLoadingImage.setAnimation(null);
                          mLoadingImage.setVisibility(View.GONE);
                          mPlayBt.setVisibility(View.VISIBLE);
                      }
                      @Override
                      protected void sendProgressMessage(int bytesWritten, int bytesTotal) {
                          // Interrupts the thread delivering progress once another row has become
                          // current while bytes are still arriving.
                          if(!isCurrentPlayItem()){
                              Thread.currentThread().interrupt(); 
                          }
                          
                          super.sendProgressMessage(bytesWritten, bytesTotal);
                      }
                      
                      @Override
                    public void onInterrupt() {
                          LogUtil.i(tag, "donwload on interrupt");
                          mLoadingImage.setAnimation(null);
                          mLoadingImage.setVisibility(View.GONE);
                          mPlayBt.setVisibility(View.VISIBLE);
                          mPlayBt.setPlaying(false);
                          
                        super.onInterrupt();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                          LogUtil.i(tag, "donwload on Success");
                          // Only the current row shows the playing state; the progress bar is made
                          // visible either way.
                          if (isCurrentPlayItem()) {
                              mPlayBt.setPlaying(true);
                              mPlayProgress.setVisibility(View.VISIBLE);
                              }else{
                                  mPlayBt.setPlaying(false);
                                  mPlayProgress.setVisibility(View.VISIBLE);
                              }
                          // Plays only if this item is still the current one and still marked
                          // playing, so a download finishing after another item started or after
                          // playback was stopped does not start sound.
                          if (isCurrentPlayItem() && lastRtBean.isPlaying) {
                            RtItem.this.play(player,file.getAbsolutePath());
                          } 
                      }

                      @Override
                      public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                          LogUtil.i(tag, "donwload finish");
                          throwable.printStackTrace();
                          try {
                                // The failure toast appears only for the current row, but the
                                // button is reset and the partial file deleted for any row. A null
                                // file makes delete throw the NullPointerException caught below.
                                if (isCurrentPlayItem()) {
                                    Toast.makeText(RtItem.this.getContext(), R.string.play_ring_fail, Toast.LENGTH_SHORT).show();
                                }
                                mPlayBt.setPlaying(false);

                                file.delete();
                              
                          } catch (NullPointerException e) {
                              e.printStackTrace();
                          }

                      }

                });
            }
        }
    }
    
    
    /**
     * True when lastRtBean is set and its id matches this row's bean id, ignoring case, because
     * equals compares that way. It is false while lastPlayRtItem is null, since equals returns
     * false for null.
     */
    private boolean isCurrentPlayItem(){
        return (this.equals(lastPlayRtItem));
    }
    
    
    @Override
    protected void onDetachedFromWindow() {
        // Resets the visuals when the row leaves the window; the bean's playing flag and the
        // static current-row fields are left unchanged.
        resetView();
        super.onDetachedFromWindow();
        LogUtil.i(tag,"on Detached From Window");
    }
    
    
    private void addAnimation(){
        
    }

    /**
     * Calls the one-argument View.setSelected, not the overload above, so no playback or bean flag
     * changes here. It shows the bar at 0 and puts the play button back in place of the loading
     * image.
     */
    private void resetView(){
        this.setSelected(false);
        mPlayProgress.setVisibility(View.VISIBLE);
        mPlayProgress.setProgress(0);
        mPlayBt.reset();
        
        mLoadingImage.setAnimation(null);
        mLoadingImage.setVisibility(View.GONE);
        mPlayBt.setVisibility(View.VISIBLE);

    }
    
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o!=null){
            if(o instanceof RtItem){
                if(lastRtBean!=null && lastRtBean.id.equalsIgnoreCase(rtBean.id)){
                    result = true;
                }
            }else{
                result = super.equals(o);
            }
        }
        return result;
    }


    /**
     * Returns the row's own button, so callers can change its state outside this row's handlers.
     */
    public PlayImageButton getPlayBtn(){
        return mPlayBt;
    }
    
}
