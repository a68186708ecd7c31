/*
 * Keeps one long-polling comet connection to a multiplexor server and turns the events it pushes
 * into app broadcasts, content-provider and repository writes, and counter updates. getInstance
 * creates the singleton and calls start2. When not running, start2 sends a batch of initial
 * requests; the counters reply triggers the comet-parameters request, whose reply fills host,
 * path, prefix and login, sets running and calls restart. restart cancels the current
 * RealplexerRequest and starts a new one; that task loops, POSTing to a URL built from
 * subscriptionCounts and subscriptionLogins, and dispatches each parsed JSON command. subscribe
 * and unsubscribe adjust per-channel reference counts (subscribe queues while not running), and
 * scheduleStop or forceStop cancel the task and clear the static running flag.
 */
package ru.quavinia.android.comet;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.database.contentprovider.GalleryContentProvider;
import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.model.configuration.Counters;
import ru.quavinia.android.model.configuration.ResultCounters;
import ru.quavinia.android.model.eventbus.videochat.VideoChatEvent;
import ru.quavinia.android.object.Comet;
import ru.quavinia.android.object.Entity;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.object.UserCounters;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.UserInfo;

public class Realplexer {
    /**
     * Connection parameters from the comet request's reply; null until that reply arrives, and
     * incrementSubscription and unsubscribe do nothing while it is null.
     */
    private Comet comet;
    private static Realplexer instance;
    private Context context;
    /**
     * Simple class name, used as the tag for every Crashlytics debug log line.
     */
    private String tag = this.getClass().getSimpleName();

    /**
     * Prefix prepended to every channel key. It and the path, host and queryParam fields below
     * stay null until the comet reply sets them, which happens before running becomes true.
     */
    private String channelPrefix = null;
    private String path = null;
    private String host = null;
    private String queryParam = null;
    /**
     * Default login paired with each channel in buildUrl; processObject can replace it with a
     * login id received from the server.
     */
    private String login;

    /**
     * The only polling task this object owns; cancelRequest stops it and sets it to null, and
     * executeRequest installs the replacement.
     */
    private RealplexerRequest currentRequest;

    /**
     * Full channel key (prefix + channel, plus the suffix for non-raw channels) mapped to its
     * subscriber count; the key set is exactly the channel list sent in each poll URL. It is
     * concurrent because the polling thread reads it while callers change it.
     */
    private Map<String, Integer> subscriptionCounts = new ConcurrentHashMap<>();
    /**
     * Per-channel login id last reported by the server in an "ids" object; buildUrl prefers it
     * over the default login.
     */
    private Map<String, String> subscriptionLogins = new ConcurrentHashMap<>();
    /**
     * Static flag set true only after comet parameters arrive; executeRequest refuses to start a
     * task while it is false, and subscribe queues instead.
     */
    private static boolean running;

    private boolean busy = false;

    /**
     * Bound to the main looper, so the delayed stopTask runs on the main thread and start2 can
     * remove it from there.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delayed stop posted by scheduleStop; start2 removes it, so a getInstance call within the
     * delay keeps the connection alive.
     */
    private Runnable stopTask = null;

    private final CounterRepository counterRepository;
    private final UserInfoRepository userInfoRepository;

    private CompositeDisposable disposables;

    /**
     * Subscription requests held while not running; executeRequest replays and clears both lists
     * before starting a task. Synchronized lists because callers may add from any thread.
     */
    private List<SubscribeInfo> pendingSubscribes = Collections.synchronizedList(new ArrayList<>());
    private List<SubscribeInfo> pendingUnsubscribes = Collections.synchronizedList(new ArrayList<>());

    /**
     * Key/value pairs from the gallery reply; gallery_add events for other users are stored only
     * when all of them match. Null until that reply arrives.
     */
    private static List<Entity> filters;

    /**
     * Lazily creates the singleton under the class lock, keeping the first caller's context. Every
     * call, including on an existing instance, runs start2, which cancels a pending stop and
     * reloads initial data if not running.
     */
    public static synchronized Realplexer getInstance(Context context) {
        if (instance == null) {
            instance = new Realplexer(context);
            instance.setRunning(false);
        }

        instance.start2(context);
        return instance;
    }

    /**
     * Static read of the shared running flag, usable without touching the instance.
     */
    public static boolean isRunning() {
        return Realplexer.running;
    }

    /**
     * Builds both repositories and registers the connectivity listener once for the singleton's
     * lifetime.
     */
    private Realplexer(Context context) {
        this.context = context;
        counterRepository = Injection.createCounterRepository(context);
        userInfoRepository = Injection.createUserInfoRepository(context);
        disposables = new CompositeDisposable();
        subscribeConnectivity();
    }

    /**
     * Builds a package-scoped broadcast with folder from "sys_name", login from "login" or else
     * "contact" (neither extra when both are absent), and the given delta. A missing "sys_name"
     * throws JSONException, which processCommand catches, dropping that broadcast. Callers pass 1
     * for a new message, 0 for read and -1 for deleted.
     */
    private Intent buildChatIntent(JSONObject data,
                                   String intent_type,
                                   int typeNewMessage) throws JSONException {
        Intent intent = new Intent(intent_type);
        intent.setPackage(context.getPackageName());

        intent.putExtra("folder", data.getString("sys_name"));

        if (data.has("login")) {
            intent.putExtra("login", data.getString("login"));
        } else if (data.has("contact")) {
            intent.putExtra("login", data.getString("contact"));
        }

        intent.putExtra("delta",  typeNewMessage);

        return intent;
    }


    /**
     * Package-scoped broadcast naming the typing contact; "status" must be an int, or
     * JSONException skips the broadcast.
     */
    private Intent buildTypingIntent(
            String login,
            String intent_type,
            JSONObject data) throws JSONException {
        Intent intent = new Intent(intent_type);
        intent.setPackage(context.getPackageName());

        intent.putExtra("userLogin", login);
        intent.putExtra("typing_state", data.getInt("status"));
        return intent;
    }

    /**
     * Sends the counters, own-profile, gallery and photo-setting requests as one batch and handles
     * each reply on its own new thread, so content-provider and repository writes run off the
     * callback thread. Comet startup is chained to the counters reply, so it waits until that
     * reply arrives.
     */
    private void loadInitialData(final Context context) {

        final AppPreferences preferences = AppPreferences.getInstance();
        final String login = preferences.getLogin();

        List<Request> requests=new ArrayList<>();

        /*counters*/
        requests.add(new Request(253));

        /*self info*/
        Request selfInfoRequest= new Request(209);
        selfInfoRequest.put("login", login);
        selfInfoRequest.put("my",true);
        requests.add(selfInfoRequest);

        /*gallery*/
        Request request=new Request(6);
        request.put("page", 0);
        requests.add(request);

        /*photos visible setting*/
        Request photosVisibleSetting= new Request(243);
        requests.add(photosVisibleSetting);


        // Failure to queue the batch is only logged; running stays false, so the next getInstance
        // call tries again through start2.
        try {
            MyLoveRequestManager.getInstance(context).sendRequests(requests, new DefaultRequestListener(context) {

                @Override
                public void onRequestFinished(final Request request, final Bundle resultData) {
                    super.onRequestFinished(request, resultData);

                    // A new thread per reply; replies may be processed in any order relative to
                    // one another.
                    new Thread(() -> {
                        switch (request.getRequestType()) {
                            // The counters reply refreshes counters first, then starts the
                            // comet-parameters request.
                            case 253: {
                                /**
                                 * Обновляем счетчики.
                                 */
                                Realplexer.instance.updateCounters(resultData.getParcelable("counters"));

                                /**
                                 * Запускаем комет-запрос.
                                 */
                                try {
                                    // The comet reply carries host, prefix, query parameter and
                                    // login; storing them and setting running before restart is
                                    // required, because executeRequest starts nothing while
                                    // running is false.
                                    MyLoveRequestManager.getInstance(context).execute(new Request(55), new DefaultRequestListener(context) {
                                        @Override
                                        public void onRequestFinished(Request request, final Bundle resultData) {
                                            super.onRequestFinished(request, resultData);
                                            if (resultData != null) {
                                                comet = resultData.getParcelable("comet");
                                                channelPrefix = comet.getChannelPrefix();
                                                // Path is fixed here; only host, prefix, query
                                                // parameter and login come from the server.
                                                path = "/multiplexor/";
                                                host = comet.getHost();
                                                queryParam = comet.getQueryParam();
                                                Realplexer.this.login = comet.getLogin();
                                                setRunning(true);
                                                Realplexer.this.restart();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }

                                break;

                            }
                            // Copies the profile's show-photos setting into preferences.
                            case 243: {
                                ProfileSettings profileSettings = resultData.getParcelable("settings");
                                preferences.setShowPhotos(profileSettings.isShowPhotos());
                                break;
                            }
                            // Own profile: copies fields into preferences, then updates
                            // UserInfoContentProvider rows selected by their "type" column and
                            // writes matching UserInfo rows to the repository.
                            case 209: {
                                ContentResolver contentResolver = context.getContentResolver();
                                UserOwner userOwner = (UserOwner) resultData.getParcelable("user");
                                preferences.setSex(userOwner.getSex());
                                preferences.setStatus(userOwner.getVipStatus());
                                preferences.setName(userOwner.getName());
                                preferences.setAge(userOwner.getAge());
                                preferences.setStatus(userOwner.getVerifyStatus());
                                preferences.setCash(userOwner.getCash());

                                ContentValues contentValues = new ContentValues();
                                contentValues.put(
                                        "value",
                                        userOwner.getName());

                                // An update only changes existing rows whose type matches; it
                                // inserts nothing, so each type row must already exist in the
                                // provider.
                                contentResolver.update(
                                        UserInfoContentProvider.contentUri,
                                        contentValues,
                                        "type = ?",
                                        new String[]{"name"});

                                ContentValues contentValues2 = new ContentValues();
                                contentValues2.put(
                                        "value",
                                        Integer.toString(userOwner.getPlace())
                                );

                                contentResolver.update(
                                        UserInfoContentProvider.contentUri,
                                        contentValues2,
                                        "type = ?",
                                        new String[]{"place"});


                                ContentValues opt = new ContentValues();
                                opt.put(
                                        "value",
                                        Boolean.toString(true)
                                );

                                // suggest_up is written as "true" on each profile load; a
                                // profile_up event later sets it to false.
                                contentResolver.update(
                                        UserInfoContentProvider.contentUri,
                                        opt,
                                        "type = ?",
                                        new String[]{"suggest_up"});

                                ContentValues vip = new ContentValues();
                                vip.put(
                                        "value",
                                        Boolean.toString(userOwner.isSuggestVip())
                                );

                                contentResolver.update(
                                        UserInfoContentProvider.contentUri,
                                        vip,
                                        "type = ?",
                                        new String[]{"suggest_vip"});

                                ContentValues avatar = new ContentValues();

                                // The avatar is written only when non-empty, so an empty avatar
                                // leaves the stored value unchanged.
                                if (!TextUtils.isEmpty(userOwner.getAvatar())) {
                                    String imageLink = userOwner.getAvatar();

                                    avatar.put(
                                            "value",
                                            imageLink);

                                    userInfoRepository.insertUserInfo(new UserInfo(
                                            2L,
                                            "avatar",
                                            imageLink));

                                    contentResolver.update(
                                            UserInfoContentProvider.contentUri,
                                            avatar,
                                            "type = ?",
                                            new String[]{"avatar"});
                                }

                                userInfoRepository.insertUserInfo(new UserInfo(
                                        1L,
                                        "name",
                                        userOwner.getName()));

                                // Stores "-1" when the user has no place, while the provider row
                                // above receives getPlace() as-is.
                                userInfoRepository.insertUserInfo(new UserInfo(
                                        3L,
                                        "place",
                                        userOwner.hasPlace() ? Integer.toString(userOwner.getPlace()) : "-1"));

                                userInfoRepository.insertUserInfo(new UserInfo(
                                        4L,
                                        "sex",
                                        userOwner.getSex()));

                                break;
                            }
                            // Replaces the whole gallery table with the reply's photos: all rows
                            // are deleted, then the new ones are bulk-inserted with som 0.
                            case 6: {
                                ArrayList<PhotoGallery> photos = resultData.getParcelableArrayList("photos");
                                ContentValues[] values = new ContentValues[photos.size()];
                                int i = 0;

                                for (PhotoGallery item : photos) {
                                    ContentValues value = new ContentValues();
                                    value.put("_id", item.getId());
                                    value.put("login", item.getLogin());
                                    value.put("avatar_100", item.getAvatar100());
                                    value.put("avatar_180", item.getAvatar180());
                                    value.put("som", 0);
                                    values[i] = value;
                                    i++;
                                }

                                context.getContentResolver().delete(GalleryContentProvider.contentUri, null, null);
                                context.getContentResolver().bulkInsert( GalleryContentProvider.contentUri, values);

                                // Filters come from the same reply; an absent list becomes empty,
                                // and an empty list lets every gallery_add event through in
                                // matchesFilters.
                                Realplexer.filters = resultData.getParcelableArrayList("filters");


                                if (Realplexer.filters == null) {
                                    Realplexer.filters =  new ArrayList<>();
                                }
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception exc) {
            Crashlytics.logException(exc);

        }
    }

    /**
     * True only when every filter key is present in data with an equal string value. Null filters
     * (before the gallery reply) give false; an empty list gives true. Example: filters [sex=f]
     * with data {"sex":"f","age":"30"} gives true, and with {"sex":"m"} gives false.
     */
    private static boolean matchesFilters(JSONObject data) throws JSONException {
        if (Realplexer.filters == null)
            return false;

        for (Entity f : Realplexer.filters) {
            if (data.has(f.getKey()) && data.getString(f.getKey()).equals(f.getValue()))
                continue;

            return false;
        }

        return true;
    }

    /**
     * A queued subscription request: channel name plus whether it is used without the comet
     * suffix.
     */
    private static class SubscribeInfo {
        private String channel;
        private boolean raw;

        private SubscribeInfo(String channel, boolean raw) {
            this.channel = channel;
            this.raw = raw;
        }
    }

    /**
     * Removes any delayed stop so a quick re-acquire cancels scheduleStop; initial data and the
     * comet request are loaded only when not already running.
     */
    private void start2(final Context context) {
        handler.removeCallbacks(stopTask);

        if (!Realplexer.running) {
            loadInitialData(context);
            Crashlytics.log(Log.DEBUG, tag, "Start");
        }
    }

    /**
     * Builds the key as prefix + channel for raw channels, or prefix + channel + suffix otherwise,
     * then adds one to its count. Example: prefix "p_", channel "chat", suffix "_x", not raw gives
     * key "p_chat_x" with count 1, and a second call makes it 2.
     */
    private void incrementSubscription(String channel, boolean raw){
        if(comet != null){
            String key;
            if(raw){
                key = String.format("%s%s", channelPrefix, channel);
            } else{
                key = String.format("%s%s%s",
                        channelPrefix,
                        channel,
                        comet.getChannelSuffix());
            }

            Integer subscriptionCount = 1;
            if(subscriptionCounts.containsKey(key)){
                subscriptionCount = subscriptionCounts.get(key) + 1;
            }
            subscriptionCounts.put(key, subscriptionCount);
        }
    }

    /**
     * Outcome of one command; processObject collects results into a set so counters reload at most
     * once per message.
     */
    private enum ProcessResult {
        NONE,
        UPDATE_COUNTERS
    }

    /**
     * Long-polling task. Its own cancelled flag, set by stop(), ends the loop; AsyncTask.cancel
     * only interrupts, and processData checks AsyncTask's isCancelled as well.
     */
    public class RealplexerRequest extends AsyncTask<String, Integer, String> {
        private boolean cancelled = false;

        /**
         * Each iteration is one long poll: it builds the URL from the current subscriptions,
         * POSTs, reads the full body and processes it. A non-200 response or any exception leads
         * to a 5-second sleep before the next try. It returns null only after stop() is seen.
         */
        protected String runComet(String... channels) {

            Crashlytics.log(Log.DEBUG, tag, "  run.. " + this);

            publishProgress();

            while (true) {

                // Checked only at the top of each iteration, so a poll in progress finishes, or
                // fails when cancel(true) interrupts it, before the loop exits.
                if (cancelled) {
                    Crashlytics.log(Log.DEBUG, tag, "  end");
                    return null;
                }

                HttpURLConnection urlConnection = null;

                try {

                    Crashlytics.log(Log.DEBUG, tag, "  step" + this);

                    // The URL is rebuilt per poll, so subscription changes made by unsubscribe
                    // without a restart take effect on the next iteration.
                    String url = buildUrl();

                    urlConnection = (HttpURLConnection)
                            FirebasePerfUrlConnection.instrument(new URL(url)
                                    .openConnection());

                    urlConnection.setDoOutput(true);

                    // Only the connect timeout is set; with no read timeout, a poll waits as long
                    // as the server holds the response.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("LimitRequestLine", "5000");
                    urlConnection.setRequestProperty(
                            "User-Agent",
                            UserAgentUtils.getUserAgent(Realplexer.this.context));

                    urlConnection.setRequestProperty("Accept-Language", LangHelper.getLanguage());
                    urlConnection.setRequestProperty("X-Client-Device-Language", LangHelper.getLanguage());

                    urlConnection.connect();

                    final int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String line = "";
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder builder = new StringBuilder();
                        // Lines are concatenated without separators; JSON parsing is unaffected by
                        // the lost line breaks.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }

                        reader.close();

                        Crashlytics.log(Log.DEBUG, tag, "publish isCancelled: " + cancelled);
                        // Data that arrives after stop() is dropped instead of being dispatched.
                        if (!cancelled) processData(builder.toString());
                    } else {
                        // Back-off for a non-200 response before polling again.
                        Thread.sleep(5000);
                    }
                } catch (IOException ex) {
                    ThrowableExtension.printStackTrace(ex);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                } catch (OutOfMemoryError | Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    Crashlytics.logException(ex);

                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                } finally {
                    // The connection is released after each poll, whatever its outcome.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        Crashlytics.log(Log.DEBUG, tag, "  disconnect");
                    }
                }
            }
        }

        /**
         * Sets the flag read at the top of the loop; cancelRequest calls it before cancel(true) so
         * an interrupted sleep leads straight to exit.
         */
        public void stop() {
            cancelled = true;
        }


        /**
         * The body may hold one JSON object or an array of them; any other top-level value is
         * ignored, and unparseable text is only logged.
         */
        private void processData(String data) {

            if (isCancelled()) return;

            Crashlytics.log(Log.DEBUG, tag, "Comet new data (" + data.length() + ")");

            if (!TextUtils.isEmpty(data) && !isCancelled()) {
                try {

                    Object obj = new JSONTokener(data).nextValue();

                    if (obj instanceof JSONObject) {

                        processObject((JSONObject) obj);

                    } else if (obj instanceof JSONArray) {

                        processArray((JSONArray) obj);

                    }
                } catch (JSONException ex) {
                    ThrowableExtension.printStackTrace(ex);
                    Crashlytics.log(Log.DEBUG, tag, ex.getMessage());
                }
            }

            busy = false;
        }

        /**
         * Elements are handled independently; one that throws JSONException is logged and the rest
         * still run.
         */
        private void processArray(JSONArray array) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                try {

                    JSONObject obj = (JSONObject) array.get(i);

                    processObject(obj);
                }
                catch (JSONException ex) {
                    ThrowableExtension.printStackTrace(ex);
                    Crashlytics.log(Log.DEBUG, tag, ex.getMessage());
                }
            }
        }

        /**
         * A message must carry an "ids" object whose first name is the channel and whose value is
         * a login id, which is stored for the next URL. "data" is itself a JSON string and is
         * parsed again; it is dispatched only when the channel is still subscribed. Example:
         * {"ids":{"p_notify_x":"42"},"data":"{...}"} gives baseId "p_notify_x" and childId "42".
         */
        private void processObject(JSONObject json) {
            try {
                if (json.has("ids")) {
                    JSONObject jsonIds = json.getJSONObject("ids");
                    JSONArray ids = jsonIds.names();
                    String baseId = ids.get(0).toString();
                    String childId = jsonIds.getString(baseId);
                    subscriptionLogins.put(baseId, childId);
                    // Plain string comparison, not numeric: with login "100" and childId "99",
                    // "99" compares greater, so login becomes "99".
                    if (childId.compareTo(login) > 0) login = childId;

                    if (subscriptionCounts.containsKey(baseId) && json.has("data")) {
                        Object data = new JSONTokener(json.getString("data")).nextValue();
                        if (data instanceof JSONObject) {
                            ProcessResult result = processCommand((JSONObject) data,baseId);
                            handleResult(result);
                        } else if (data instanceof JSONArray) {
                            Set<ProcessResult> results = new HashSet<>();
                            JSONArray dataArray = (JSONArray) data;
                            int length = dataArray.length();
                            for (int i = 0; i < length; i++) {
                                results.add(processCommand(dataArray.getJSONObject(i), baseId));
                            }
                            // Only real actions remain, so a data array of many notify commands
                            // triggers one counters reload.
                            results.remove(ProcessResult.NONE);
                            for (ProcessResult result : results) {
                                handleResult(result);
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
                Crashlytics.log(Log.DEBUG, tag, ex.getMessage());
            }
        }

        /**
         * Dispatches on "command" and returns UPDATE_COUNTERS only for the listed chat and
         * notification commands on a channel whose name contains "notify". A JSONException
         * anywhere ends the command and returns the result reached so far; because result is set
         * before "data" is read, a notify command without data still reloads counters.
         */
        private ProcessResult processCommand(JSONObject data, String baseId) {

            ProcessResult result = ProcessResult.NONE;
            JSONObject jsonData = null;
            Intent intent = null;

            final AppPreferences preferences = AppPreferences.getInstance();

            try {

                String command = data.getString("command");
                switch (command) {
                    // A non-empty avatar id triggers a photo request by that id, and the returned
                    // URL becomes the avatar; an empty id clears the avatar. A non-numeric id
                    // throws in parseInt and is caught and logged below.
                    case "avatar_changed":
                        jsonData = data.getJSONObject("data");

                        if (jsonData != null) {
                            String avatarId = jsonData.getString("avatar");

                            if (!TextUtils.isEmpty(avatarId)) {
                                try {
                                    Request request = new Request(197);
                                    request.put("login", AppPreferences.getInstance().getLogin());
                                    request.put("photo_id", Integer.parseInt(avatarId));

                                    MyLoveRequestManager.getInstance(context).execute(request, new DefaultRequestListener(context) {

                                        @Override
                                        public void onRequestFinished(Request request, final Bundle resultData) {
                                            super.onRequestFinished(request, resultData);

                                            UserPhoto userPhoto = resultData.getParcelable("photo");

                                            updateAvatar(userPhoto.getUrl());
                                        }
                                    });

                                } catch (Exception exc) {
                                    Crashlytics.logException(exc);
                                }
                            } else {
                                updateAvatar("");
                            }
                        }

                        break;

                    // Relays an incoming chat message to the chat screen; all six fields are
                    // required, or JSONException drops the whole broadcast.
                    case "receive_message":
                        jsonData = data.getJSONObject("msg");
                        intent = new Intent("ru.quavinia.android.fragments.MessagesChatFragment.NEW_MESSAGE")
                                .setPackage(Realplexer.this.context.getPackageName())
                                .putExtra("sender", jsonData.getString("sender"))
                                .putExtra("receiver", jsonData.getString("receiver"))
                                .putExtra("text", jsonData.getString("text"))
                                .putExtra("muid", jsonData.getLong("muid"))
                                .putExtra("tms_read", jsonData.getString("tms_read"))
                                .putExtra("tms_send", jsonData.getString("tms_send"));
                        Realplexer.this.context.sendBroadcast(intent);
                        break;

                    // Photos by the current user are always stored; other users' photos are stored
                    // only when their filter_data matches every gallery filter.
                    case "gallery_add":
                        boolean som = data.getBoolean("som");
                        String login = data.getString("login");

                        String myLogin = preferences.getLogin();
                        preferences.isHideSex();

                        if (!TextUtils.isEmpty(myLogin) && myLogin.equals(login))
                            insertGalleryPhoto(data, som);
                        else if (matchesFilters(data.getJSONObject("filter_data")))
                            insertGalleryPhoto(data, som);

                        break;

                    // Removes one gallery row by the event's numeric id.
                    case "gallery-del":
                        deleteGalleryPhoto(data);
                        break;
                    // Video-chat commands are acted on only from notify channels and are forwarded
                    // as an EventBus event.
                    case "videochat":
                        if (baseId.contains("notify")) {
                            jsonData = data.getJSONObject("data");
                            Realplexer.this.handleVideoChat(jsonData);
                        }
                        break;
                    // Updates the cash preference and counter row directly from the pushed amount,
                    // without a counters reload.
                    case "money-change":
                        if (baseId.contains("notify")) {

                            jsonData = data.getJSONObject("data");
                            int money = jsonData.getInt("money_num");
                            preferences.setCash(money);
                            Realplexer.this.counterRepository.insertCounter(
                                    new Counter(2L, "cash", money));
                        }
                        break;

                    // After a profile boost, the place row becomes 1 and suggest_up becomes false.
                    case "profile_up":
                        ContentResolver resolver = Realplexer.this.context.getContentResolver();
                        ContentValues place = new ContentValues();
                        place.put("value", 1);

                        resolver.update(
                                UserInfoContentProvider.contentUri,
                                place,
                                "type = ?",
                                new String[]{"place"});

                        ContentValues opt = new ContentValues();
                        opt.put("value", false);

                        resolver.update(
                                UserInfoContentProvider.contentUri,
                                opt,
                                "type = ?",
                                new String[]{"suggest_up"});
                        break;

                    // Activity and chat commands share one branch; which channel kind delivered
                    // them decides the action.
                    case "v":
                    case "vc":
                    case "nc":
                    case "photo-comment":
                    case "photo-rate":
                    case "surprise":
                    case "surprise-clean ":
                    case "photo-comment-clean":
                    case "photo-rate-clean":
                    case "new_message":
                    case "message_typing":
                    case "messages_readed":
                    case "message_deleted":
                        Crashlytics.log(Log.DEBUG, tag, " Channel = " + baseId +
                                "\nCommand = " + command);
                        // Notify channel: mark counters for reload, and for message changes also
                        // update the contact list through a broadcast.
                        if (baseId.contains("notify")) {
                            result = ProcessResult.UPDATE_COUNTERS;

                            jsonData = data.getJSONObject("data");

                            if (command.equalsIgnoreCase("new_message")) {
                                Realplexer.this.context.sendBroadcast(
                                        buildChatIntent(jsonData,
                                                "ru.quavinia.android.activities.ChatContactsActivityFragment.UPDATE_CONTACT_COUNTERS",
                                                1));

                                // A new message also raises a user notification, in addition to
                                // the contact-counter broadcast.
                                NotificationHelper.notifyNewMessage(Realplexer.this.context);
                            } else if (command.equalsIgnoreCase("messages_readed")) {
                                Realplexer.this.context.sendBroadcast(buildChatIntent(jsonData,
                                        "ru.quavinia.android.activities.ChatContactsActivityFragment.UPDATE_CONTACT_COUNTERS",
                                        0));
                            } else if (command.equalsIgnoreCase("message_deleted")) {
                                Realplexer.this.context.sendBroadcast(buildChatIntent(jsonData,
                                        "ru.quavinia.android.activities.ChatContactsActivityFragment.UPDATE_CONTACT_COUNTERS",
                                        -1));
                            } else if (command.equalsIgnoreCase("message_typing")) {
                                // typing state sends no counters broadcast
                            }
                        } else if (baseId.contains("chat")) {
                            // Chat channel: updates an open conversation. The notify check comes
                            // first, so a channel name containing both words is handled only as
                            // notify.
                            jsonData = data.getJSONObject("data");

                            // "contact" comes from the outer command object, the read timestamp
                            // from its inner "data".
                            if (command.equals("messages_readed")) {
                                intent = new Intent("ru.quavinia.android.fragments.MessagesChatFragment.MESSAGE_READED")
                                        .setPackage(Realplexer.this.context.getPackageName())
                                        .putExtra("contact", data.getString("contact"))
                                        .putExtra("tms", jsonData.getString("tms_read"));

                            } else if (command.equals("message_deleted")) {

                            } else if (command.equalsIgnoreCase("message_typing")) {
                                // Typing state comes from the inner data's "status", the contact
                                // from the outer object.
                                intent = buildTypingIntent(
                                        data.getString("contact"),
                                        "ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE",
                                        jsonData);
                            }

                            // other commands send nothing to the chat
                            if (intent != null)
                                Realplexer.this.context.sendBroadcast(intent);
                        }
                        break;
                    // Acknowledged without action; unknown commands also fall through and return
                    // NONE.
                    case "bonus-started":
                        break;
                }

            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
                Crashlytics.log(Log.DEBUG, tag, ex.getMessage());
            }

            return result;
        }

        /**
         * Обновляем аватар в пользователе
         *
         * @param avatar new avatar link
         */
        private void updateAvatar(String avatar) {
            // Writes the avatar only to the UserInfoContentProvider row of type "avatar"; the
            // repository copy stays as set at load time.
            ContentResolver resolver = Realplexer.this.context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put("value", avatar);

            resolver.update(
                    UserInfoContentProvider.contentUri,
                    values,
                    "type = ?",
                    new String[]{"avatar"});
        }

        /**
         * id, login and both avatar sizes are required; som is stored as 1 or 0.
         */
        private void insertGalleryPhoto(JSONObject data, boolean som) throws JSONException {
            ContentValues value = new ContentValues();
            value.put("_id", data.getLong("id"));
            value.put("login", data.getString("login"));
            value.put("avatar_100", data.getString("avatar_100"));
            value.put("avatar_180", data.getString("avatar_180"));
            value.put("som", som ? 1 : 0);

            Realplexer.this.context.getContentResolver().insert(GalleryContentProvider.contentUri, value);
        }

        /**
         * The id string is passed as the delete selection; how it selects a row is up to
         * GalleryContentProvider.
         */
        private void deleteGalleryPhoto(JSONObject data) throws JSONException {
            String id = String.valueOf(data.getLong("id"));

            Realplexer.this.context.getContentResolver().delete(GalleryContentProvider.contentUri, id, null);
        }

        /**
         * UPDATE_COUNTERS triggers a network reload of counters; other results are only logged.
         */
        private void handleResult(ProcessResult result) {

            switch (result) {

                case UPDATE_COUNTERS:

                    Realplexer.this.loadCounters();
                    break;

                default:

                    Crashlytics.log(Log.DEBUG, tag, "Comet process result");
            }
        }

        /**
         * The params are passed to runComet but not used; channels come from subscriptionCounts
         * through buildUrl.
         */
        @Override
        protected String doInBackground(String... params) {

            return runComet(params);
        }

        /**
         * Called from onPostExecute after runComet returns following stop(); a task cancelled
         * through cancel(true) gets onCancelled instead.
         */
        protected void onResult(String result) {
            Crashlytics.log(Log.DEBUG, tag, "Comet onPostExecute");
        }

        @Override
        protected void onCancelled() {
            Crashlytics.log(Log.DEBUG, tag, "Comet onCancelled");
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

    }

    /**
     * Absent fields default to call id 0 and empty strings, so a partial command still posts a
     * VideoChatEvent on the default EventBus.
     */
    private void handleVideoChat(JSONObject data) throws JSONException {
        int call_id = (data.has("call_id")) ? data.getInt("call_id") : 0;
        String cmd = (data.has("cmd")) ? data.getString("cmd") : "";
        String contact = (data.has("contact")) ? data.getString("contact") : "";

        Log.e(tag, "videchat command  = " + cmd);
        EventBus.getDefault().post(new VideoChatEvent(cmd, contact, call_id));
    }

    /**
     * Lets callers check for the singleton without creating it or triggering start2.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * On every connectivity-change broadcast, calls ConnectionUtil.checkConnection; the
     * subscription lives in disposables.
     */
    private void subscribeConnectivity() {

        Disposable disposable = RxReceivers.fromIntentFilter(new IntentFilter(
                        "android.net.conn.CONNECTIVITY_CHANGE")
                , context)
                .subscribe(intent -> ConnectionUtil.checkConnection(context));

        disposables.add(disposable);
    }

    /**
     * Cancel must come first so that only one task polls; the new task then starts with the
     * current subscriptions.
     */
    private void restart() {

        cancelRequest();
        executeRequest();
    }

    /**
     * stop() before cancel(true) ensures the interrupted loop exits instead of retrying; clearing
     * the field lets executeRequest install a fresh task.
     */
    private void cancelRequest() {

        if (currentRequest != null) {
            try {
                currentRequest.stop();
                currentRequest.cancel(true);
                currentRequest = null;
            } catch (Exception exc) {
                Crashlytics.logException(exc);
                ThrowableExtension.printStackTrace(exc);
            }
        }
    }

    /**
     * Starts a task only while running. Queued subscribes and unsubscribes are applied first, so
     * the first poll URL already includes them. If the pool rejects the task, it waits one second
     * on the calling thread and calls restart again, repeating until accepted.
     */
    private void executeRequest() {

        if (running) {
            Crashlytics.log(Log.DEBUG, tag, " executing...");
            currentRequest = new RealplexerRequest();
            for (SubscribeInfo info : pendingSubscribes)
                incrementSubscription(info.channel, info.raw);
            pendingSubscribes.clear();
            for (SubscribeInfo info : pendingUnsubscribes)
                unsubscribe(info.channel, info.raw);
            pendingUnsubscribes.clear();
            try {
                Crashlytics.log(Log.DEBUG, tag, "  execute new task");
                currentRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException throwable) {
                Crashlytics.log("Blocked main thread");
                Crashlytics.logException(throwable);
                ThrowableExtension.printStackTrace(throwable);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                Realplexer.this.restart();

            }
        } else {
            Crashlytics.log(Log.DEBUG, tag, "  fail");
        }
    }

    private String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://").
                append(host).
                append(path).
                append("?").
                append(queryParam).
                append("=");

        List<String> channels = new LinkedList<>();
        for (String channel : subscriptionCounts.keySet()) {
            // A per-channel login from the server overrides the default login for that channel
            // only.
            String login = this.login;
            if (subscriptionLogins.containsKey(channel))
                login = subscriptionLogins.get(channel);
            channels.add(String.format("%s:%s", login, channel));
        }

        String channelsString = TextUtils.join(",", channels);
        builder.append(channelsString);
        builder.append("&ncrnd=").append(new Date().getTime());

        return builder.toString();
    }

    /**
     * Accepts either counters model; for UserCounters, notifications is likes + comments +
     * notifications, for example 2 + 3 + 1 = 6. Any other object, including null, writes zeros.
     * Results go to the cash preference, the launcher badge and four fixed counter rows.
     */
    public void updateCounters(Object cr) {
        int messages;
        int cash ;
        int guests ;
        int notifications;

        if (cr instanceof Counters) {
            cash = ((Counters) cr).getCash();
            messages = ((Counters) cr).getMessages();
            guests = ((Counters) cr).getGuests();
            notifications = ((Counters) cr).getNotifications();
        } else if (cr instanceof UserCounters) {
            cash = ((UserCounters) cr).getCash();
            messages = ((UserCounters) cr).getMessages();
            guests = ((UserCounters) cr).getGuests();
            notifications = ((UserCounters) cr).getLikes()
                    + ((UserCounters) cr).getComments()
                    + ((UserCounters) cr).getNotifications();
        }else
        {
            /*
                 Unknown counters object: all counters are zero
            */
            messages = 0;
            cash = 0;
            guests =0;
            notifications =0;
        }


        AppPreferences.getInstance().setCash(cash);

        ContentValues values = new ContentValues();
        // The launcher icon badge shows the unread message count.
        ShortcutBadger.applyCount(context, messages);

        this.counterRepository.insertCounter(
                new Counter(1L, "messages", messages));

        this.counterRepository.insertCounter(
                new Counter(2L, "cash", cash));

        this.counterRepository.insertCounter(
                new Counter(3L, "guests", guests));

        this.counterRepository.insertCounter(
                new Counter(4L, "notifications", notifications));

    }

    /**
     * Queued while not running and replayed by executeRequest; otherwise the count is raised and
     * the poll restarted so the server sees the new channel at once.
     */
    public void subscribe(String channel, boolean raw) {
        if (!running) {
            pendingSubscribes.add(new SubscribeInfo(channel, raw));
        } else {
            incrementSubscription(channel, raw);
            restart();
        }
    }

    /**
     * Writes the static flag shared by every caller, not a per-instance field.
     */
    public void setRunning(boolean running) {
        Realplexer.running = running;
    }

    /**
     * Stops the connection six seconds later unless start2 removes the runnable first, letting a
     * quick re-acquire reuse the open connection.
     */
    public void scheduleStop() {
        stopTask = () -> {
            Crashlytics.log(Log.DEBUG, tag, "Stop");
            cancelRequest();
            Realplexer.running = false;
        };
        handler.postDelayed(stopTask, 6000);
    }

    /**
     * Uses the same key rule as incrementSubscription. A count above 1 is decremented, and a count
     * of 1 or a missing key removes the entry; for example, 2 becomes 1, then 1 is removed. There
     * is no restart: incoming data for the channel is ignored at once, and the next poll URL omits
     * it.
     */
    public void unsubscribe(String channel, boolean raw) {
        if(comet != null){
            String searchString;
            if(raw){
                searchString = String.format("%s%s",
                        channelPrefix,
                        channel);
            } else {
                searchString = String.format("%s%s%s",
                        channelPrefix,
                        channel,
                        comet.getChannelSuffix());
            }

            Integer subscriptionCount = 0;
            if(subscriptionCounts.containsKey(searchString))
                subscriptionCount = subscriptionCounts.get(searchString);

            if(subscriptionCount > 1)
                subscriptionCounts.put(searchString, subscriptionCount - 1);
            else
                subscriptionCounts.remove(searchString);
        }
    }

    /**
     * Immediate version of scheduleStop; a later getInstance reloads initial data because running
     * is false.
     */
    public void forceStop() {
        Crashlytics.log(Log.DEBUG, tag, "Force Stop");
        cancelRequest();
        Realplexer.running = false;
    }

    /**
     * Fetches counters through Retrofit asynchronously; a successful body is applied on a new
     * thread through updateCounters, and failures are dropped without retry.
     */
    public void loadCounters(){
        String query = RequestUtil.buildRequest(
                "util",
                "counters",
                null);

        Application.getUtilModelApi().getCounters(query).enqueue(new Callback<ResultCounters>() {

            @Override
            public void onResponse(Call<ResultCounters> call, Response<ResultCounters> response) {
                if (response.body() != null
                        && response.isSuccessful()) {
                    final ResultCounters resultCounters = response.body();

                    if (resultCounters != null) {

                        new Thread(() -> updateCounters(resultCounters.getCounters())).start();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultCounters> call, Throwable t) {

            }
        });
    }
}
