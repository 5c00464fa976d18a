/*
 * Keeps one process-wide link between the app and a Cast receiver; getInstance(Application) must
 * run first, and it registers a session listener only when Play Services reports success. Session
 * callbacks attach a message channel on a namespace built from the package name. Incoming PAUSED,
 * PLAYING and ENDED messages update the stored playing status, progress and duration before
 * reaching the single ChromecastManagerListener. Static send methods write pipe-separated commands
 * to the receiver and start or stop PlayingChromecastService with the pending id, icon and title.
 * terminate detaches callbacks and clears the singleton, so a later getInstance() without an
 * Application throws.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.List;

class ChromecastManager{

    private Application context;
    private String cast_name_space;
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    private SessionManagerListener mSessionManagerListener;
    private ChromecastManagerListener listener;
    /**
     * Pending media data, set by setChromecastPlayerData or filled from an article lookup, and
     * sent as extras to PlayingChromecastService and the full-screen player.
     */
    private String next_youtube_id;
    /**
     * Set by sendCastPlay or from the article matching a receiver status message.
     */
    private String current_youtube_id;
    private String next_icon_url;
    private String next_title;
    private static ChromecastManager instance;
    /**
     * Stays CONTENT_NULL (-1) until the first receiver status arrives or a session ends.
     */
    private int playing_status = CONTENT_NULL;
    private int session_status = SESSION_NULL;
    private int last_playing_progress = 0;
    private int duration = 0;
    /**
     * Written only when the singleton is first created, from the Play Services check.
     */
    public static boolean chromecast_available = false;

    /**
     * Throws before any getInstance(Application) call, and again after terminate.
     */
    public static ChromecastManager getInstance(){
        if(instance==null) throw new RuntimeException("Must define application context in the first getinstance request (recommended in the application onCreate)");
        return instance;
    }
    /**
     * The Play Services check and the Cast setup run only on first creation; later calls ignore
     * the argument and return the existing instance.
     */
    public static ChromecastManager getInstance(Application context){
        if(instance==null) {
            instance =  new ChromecastManager(context);
            if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)==ConnectionResult.SUCCESS){
                chromecast_available=true;
                instance.startCastBehaviour();
            }else{
                chromecast_available=false;
            }
        }
        return instance;
    }
    /**
     * CONNECTING counts as CAST_CONNECTED. CAST_NULL is returned when Play Services was
     * unavailable, because then mCastContext was never set.
     */
    public int getConnectionStatus() {
        if(mCastContext != null) {
            return mCastContext.getCastState() == CastState.CONNECTED||mCastContext.getCastState() == CastState.CONNECTING ? CAST_CONNECTED : CAST_DISCONNECTED;
        }else{
            return CAST_NULL;
        }
    }
    public String getCurrentYoutubeId(){
        return current_youtube_id;
    }
    public int getPlayingDuration(){
        return duration;
    }
    public int getPlayingStatus() {return playing_status;}
    private int getSessionStatus() {return session_status;}
    private int getPlayingLastProgess() {return last_playing_progress;}

    private ChromecastManager(Application context) {
        this.context = context;
    }

    /**
     * Called once, from the first getInstance(Application), and only when Play Services is
     * available.
     */
    private void startCastBehaviour(){
        // The receiver must listen on the same namespace, e.g. package com.evdaria.chromecastapps
        // gives "urn:x-cast:com.evdaria.chromecastapps".
        cast_name_space = "urn:x-cast:" + context.getPackageName();
        mCastContext = CastContext.getSharedInstance(context);
        mSessionManager = mCastContext.getSessionManager();
        // Typed on Session, so it receives callbacks for every session type the manager reports.
        mSessionManagerListener = new SessionManagerListener<Session>() {

            @Override
            public void onSessionEnding(Session session) {
                // STOP is sent while mCastSession still refers to the ending session, so the
                // receiver can still get it.
                ChromecastManager.sendCastStop();
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                // Resuming re-registers the receive callback on the manager's current session and
                // makes that session the target of sendMessage.
                mCastSession = getCastCustomChannelSession();
                notifyNewSessionStatus(SESSION_STARTED);
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {
                // A failed resume, a suspension, a failed start and an end are all handled alike:
                // the session is marked ended and the service is stopped.
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }

            @Override
            public void onSessionSuspended(Session session, int reason) {
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }

            @Override
            public void onSessionStarted(Session session, String id) {

                mCastSession = getCastCustomChannelSession();
                notifyNewSessionStatus(SESSION_STARTED);
            }

            @Override
            public void onSessionStarting(Session session) {}

            @Override
            public void onSessionStartFailed(Session session, int error) {
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }

            @Override
            public void onSessionEnded(Session session, int error) {
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }
            @Override
            public void onSessionResuming(Session session, String s) {}
        };
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
    }
    /**
     * Because SESSION_ENDED also stores CONTENT_ENDED, a listener attached later through
     * setListener gets onContentEnded replayed.
     */
    private void notifyNewSessionStatus(int session_status){

        // The status is stored even when no listener is attached, and so is the end of the content
        // with the session.
        this.session_status = session_status;
        if (session_status == SESSION_ENDED) playing_status = CONTENT_ENDED;

        if(listener==null) return;
        // Any other value, such as SESSION_NULL, notifies nothing.
        switch (session_status){
            case SESSION_STARTED:
                listener.onSessionStarted();
                break;
            case SESSION_ENDED:
                listener.onSessionEnded();
                break;
        }
    }
    /**
     * Stores the status, then fills missing media data. Example: "PLAYING|30|200|abc" gives status
     * 3, progress 30 and duration 200. If no title is pending, the first article for "abc" becomes
     * the pending data and the current id, and the service starts with its extras.
     */
    private void notifyNewPlayingStatus(int playing_status, int last_playing_progress, int duration, String youtubeId){

        this.playing_status = playing_status;
        this.last_playing_progress = last_playing_progress;
        this.duration = duration;
        // setListener passes a null id, so its replay never triggers the lookup; once a title is
        // pending, the lookup is skipped as well.
        if(next_title==null&&youtubeId!=null){
            // The Application given to getInstance must be a UILApplication, or this cast throws.
            List<AppArticle> articles = ((UILApplication)context).getArticlesByYoutubeId(youtubeId);
            // With no matching article the method returns here, so the listener hears nothing
            // about this status, although the fields above are already updated.
            if(articles.size()==0) return;
            AppArticle article = articles.get(0);
            setChromecastPlayerData(article.youtubeId,article.thumbnail,article.title);
            current_youtube_id = article.youtubeId;
            Intent intent = new Intent(context, PlayingChromecastService.class);
            intent.putExtra("yt_id", next_youtube_id);
            intent.putExtra("post_icon_url", next_icon_url);
            intent.putExtra("post_title", next_title);
            context.startService(intent);
        }
        // With no listener the status is only stored, to be replayed by setListener.
        if(listener==null) return;
        switch (playing_status){
            case CONTENT_ENDED:
                // An end also stops the playing service. CONTENT_NULL falls through every case and
                // notifies nothing.
                stopPlayingService();
                listener.onContentEnded();
                break;
            case CONTENT_PLAYING:
                listener.onContentPlaying(last_playing_progress,duration);
                break;
            case CONTENT_PAUSED:
                listener.onContentPaused(last_playing_progress,duration);
                break;
        }
    }

    /**
     * Replays the stored state to the new listener at once, then asks the receiver for a fresh
     * status; the reply arrives later through the message channel.
     */
    public void setListener(ChromecastManagerListener listener) {
        this.listener = listener;
        notifyNewPlayingStatus(getPlayingStatus(),getPlayingLastProgess(), getPlayingDuration(), null);
        requestCurrentPlayingStatus();
    }
    public static void removeListener() {
        instance.listener = null;
    }
    public void terminate() {
        try {
            // The channel callback of a current session is removed before the listener is detached;
            // an IOException here is only logged. Without Play Services there is no session manager.
            if (mSessionManager != null && mSessionManager.getCurrentCastSession() != null) {
                // Uses the manager's current session, which may differ from mCastSession.
                mSessionManager.getCurrentCastSession().removeMessageReceivedCallbacks(
                        cast_name_space
                );
            }
        } catch (IOException e) {
            Log.e("apps_guides", "Exception while removing channel", e);
        }
        if (mSessionManager != null) mSessionManager.removeSessionManagerListener(mSessionManagerListener);

        mCastSession = null;

        listener = null;

        // After this, every static send method and getInstance() need a new
        // getInstance(Application) first.
        instance = null;
    }

    /**
     * A new callback object is registered on each start or resume. If registration throws an
     * IOException, the session is still returned, so sends work while nothing is received.
     */
    private CastSession getCastCustomChannelSession() {
        CustomCommunicationChannel mCustomChannel = new CustomCommunicationChannel();
        CastSession mCastSession = mSessionManager
                .getCurrentCastSession();
        try {
            mCastSession.setMessageReceivedCallbacks(
                    cast_name_space,
                    mCustomChannel);
        } catch (IOException e) {
            Log.e("apps_guides", "Exception while creating channel", e);
        }
        return mCastSession;
    }
    /**
     * Does nothing except log while no session is stored, before the first start and after
     * terminate. Delivery failure is reported asynchronously and only logged.
     */
    private void sendMessage(String message) {
        Log.d("apps_guides","Sending message: "+message);
        if (mCastSession != null) {
            try {
                mCastSession.sendMessage(
                        cast_name_space,
                        message)
                        .setResultCallback(new ResultCallback<Status>(){
                            @Override
                            public void onResult(Status status) {
                                if (!status.isSuccess()) {
                                    Log.e("apps_guides","Sending message failed");
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e("apps_guides","Exception while sending message", e);
            }
        }
    }

    /**
     * Receiver messages are pipe-separated, such as "PAUSED|12|300|xyz", which gives
     * CONTENT_PAUSED with progress 12, duration 300 and id "xyz". Unknown types are ignored.
     */
    class CustomCommunicationChannel implements Cast.MessageReceivedCallback {

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace,
                                      String message) {
            // The pipe is escaped because split takes a regular expression.
            String[] split_message = message.split("\\|");
            Log.d("apps_guides","onMessageReceived: " + message);
            switch (split_message[0]){
                case "PAUSED":
                    // PAUSED and PLAYING expect four fields, with integer progress and duration.
                    notifyNewPlayingStatus(CONTENT_PAUSED, Integer.parseInt(split_message[1]), Integer.parseInt(split_message[2]),split_message[3]);
                    break;
                case "PLAYING":
                    notifyNewPlayingStatus(CONTENT_PLAYING, Integer.parseInt(split_message[1]), Integer.parseInt(split_message[2]),split_message[3]);
                    break;

                case "ENDED":
                    // ENDED resets progress and duration to 0 and passes no id, so no article
                    // lookup runs.
                    notifyNewPlayingStatus(CONTENT_ENDED,0,0,null);
            }
        }
    }

    private void stopPlayingService(){
        Intent intent = new Intent(instance.context, PlayingChromecastService.class);
        instance.context.stopService(intent);
    }
    /**
     * Also called from onSessionEnding, through the static instance.
     */
    public static void sendCastStop() {
        instance.sendMessage("STOP");
        instance.stopPlayingService();
    }
    public static void sendCastPause() {
        instance.sendMessage("PAUSE");
        // Besides the Cast message, the pause command is delivered to PlayingChromecastService as
        // an intent extra; resume works the same way.
        Intent intent = new Intent(instance.context, PlayingChromecastService.class);
        intent.putExtra("command", "pause");
        instance.context.startService(intent);
    }
    public static void sendCastResume() {
        instance.sendMessage("RESUME");
        Intent intent = new Intent(instance.context, PlayingChromecastService.class);
        intent.putExtra("command", "resume");
        instance.context.startService(intent);
    }
    /**
     * Example: id "abc" at progress 30 sends "PLAY|abc|30". The service extras come from the
     * pending data, not from youtube_id, so they differ if the pending data was set for another
     * video.
     */
    public static void sendCastPlay(String youtube_id, int progress) {
        instance.current_youtube_id=youtube_id;
        instance.sendMessage("PLAY|" + youtube_id + "|" + Integer.toString(progress));
        Intent intent = new Intent(instance.context, PlayingChromecastService.class);
        intent.putExtra("yt_id", instance.next_youtube_id);
        intent.putExtra("post_icon_url", instance.next_icon_url);
        intent.putExtra("post_title", instance.next_title);
        instance.context.startService(intent);

    }
    /**
     * Sends "BACK|45" for progress 45; sendCastSeek uses the same form with "SEEK".
     */
    public static void sendCastBack(int progress) {
        instance.sendMessage("BACK|" + Integer.toString(progress));
    }
    public static void sendCastSeek(int progress) {
        instance.sendMessage("SEEK|" + Integer.toString(progress));
    }
    public void requestCurrentPlayingStatus(){instance.sendMessage("CURRENTPLAYINGSTATUS");}

    public static String getTitle(){
        return instance.next_title;
    }

    /**
     * A non-null title here turns off the article lookup in notifyNewPlayingStatus.
     */
    public static void setChromecastPlayerData(String youtube_id, String icon_url, String title){
        instance.next_youtube_id = youtube_id;
        instance.next_icon_url = icon_url;
        instance.next_title = title;
    }
    public static void startBigPlayer(Activity activity){
        // All three pending fields must be non-null. A failure of the transition animation below
        // is swallowed after the activity has started.
        if(instance.next_youtube_id==null||instance.next_title==null||instance.next_icon_url==null) throw new RuntimeException("Please be sure you have requested setChromecastPlayerData method before try to start big player");
        Intent intent = new Intent(activity, FullScreenPlayerActionBarActivity.class);
        intent.putExtra("yt_id", instance.next_youtube_id);
        intent.putExtra("post_icon_url", instance.next_icon_url);
        intent.putExtra("post_title", instance.next_title);
        activity.startActivity(intent);
        try {
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }catch (Exception e){}
    }

    public static final String NEW_STATUS = "new_status";
    public static final String CHECK_CHROMECAST_TAG = "check_chromecast";
    public static final String NEW_PROGRESS = "progress";
    /**
     * CONTENT_* values are stored in playing_status; -1 means no status has arrived yet.
     */
    public static final int CONTENT_NULL = -1;
    public static final int CONTENT_PLAYING = 3;
    public static final int CONTENT_PAUSED = 4;
    public static final int CONTENT_ENDED = 5;
    /**
     * SESSION_* values are stored in session_status; CAST_* values are returned only by
     * getConnectionStatus.
     */
    public static final int SESSION_NULL = -1;
    public static final int SESSION_ENDED = 6;
    public static final int SESSION_STARTED = 7;

    public static final int CAST_NULL = -1;
    public static final int CAST_CONNECTED = 1;
    public static final int CAST_DISCONNECTED =2;
}
