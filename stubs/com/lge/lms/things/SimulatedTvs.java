// Stand-in for the TV SDK (com.lge.lms.*), which no registry serves, and for the TVs it reaches,
// which this machine lacks: TVs simulated in memory. Which TVs exist and what they hold comes from
// tvs.json beside this file, or from the file that the system property lms.tvs names; it is read
// when the first client connects. Controls change a TV's state, answer the result callback and
// report the change to the registered listeners, all on the SDK's own callback thread (a thread
// with a looper, not the main one: the app's callbacks use the database and post to the UI).
package com.lge.lms.things;

import android.os.Handler;
import android.os.HandlerThread;

import com.lge.lms.things.ThingsFeature.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimulatedTvs {
    private static final SimulatedTvs INSTANCE = new SimulatedTvs();
    private static final int POWER_KEY = 1100010;
    private static final long ANSWER_MS = 50;
    private static final long SCAN_MS = 3000;
    private static final long TRANSFER_MS = 500;

    final List<Things.Listener> listeners = new CopyOnWriteArrayList<>();
    final Map<String, Tv> tvs = new LinkedHashMap<>();
    private Handler mCallbacks;
    private int mScans;
    int notificationFlag;
    boolean discovering;

    public static SimulatedTvs get() {
        return INSTANCE;
    }

    /**
     * Runs on the SDK's callback thread, in the order posted, after the time that a TV takes to
     * answer over the network.
     */
    public void post(Runnable task) {
        post(task, ANSWER_MS);
    }

    /**
     * The looper thread is started on the first post and shared by every later task. Every answer
     * here waits the same fixed ANSWER_MS, so tasks posted with equal delays run in the order they
     * were posted.
     */
    private synchronized void post(Runnable task, long delay) {
        if (mCallbacks == null) {
            HandlerThread thread = new HandlerThread("things-callbacks");
            thread.start();
            mCallbacks = new Handler(thread.getLooper());
        }
        mCallbacks.postDelayed(task, delay);
    }

    /** A simulated TV: its state, and what it received that leaves no state (keys, touches, text). */
    public static class Tv {
        final String id;
        final JSONObject data;
        final List<String> features = new ArrayList<>();
        final List<String> inputs = new ArrayList<>();
        final List<ChannelValue> channels = new ArrayList<>();
        public final List<String> received = new CopyOnWriteArrayList<>();
        String nickName, input, sendStatus = "{}";
        boolean registered, discovered, power, mute, voice, mediaShare, autoConnect, termsAccepted;
        int volume, channel, guideStatus = 2, frameSlots;
        AccountValue account;
        /** All the related content the TV has, and the part of it that it has sent. */
        final MagicLinkValue content = new MagicLinkValue();
        MagicLinkValue related = new MagicLinkValue();

        Tv(JSONObject data) throws JSONException {
            this.data = data;
            id = data.getString("id");
            nickName = data.optString("nickName", "");
            registered = data.optBoolean("registered");
            power = data.optBoolean("power");
            mute = data.optBoolean("mute");
            volume = data.optInt("volume");
            mediaShare = data.optBoolean("mediaShare");
            autoConnect = data.optBoolean("autoConnect", true);
            termsAccepted = data.optBoolean("termsAccepted");
            frameSlots = data.optInt("frameSlots");
            JSONArray names = data.optJSONArray("features");
            for (int i = 0; names != null && i < names.length(); i++) {
                features.add(names.getString(i));
            }
            JSONArray inputNames = data.optJSONArray("inputs");
            for (int i = 0; inputNames != null && i < inputNames.length(); i++) {
                inputs.add(inputNames.getString(i));
            }
            input = inputs.isEmpty() ? null : inputs.get(0);
            readChannels(data.optJSONArray("channels"));
        }

        private void readChannels(JSONArray array) throws JSONException {
            // Programme times are minutes from the start of the current half hour.
            long hour = System.currentTimeMillis() / 1800000L * 1800000L;
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ChannelValue value = new ChannelValue();
                value.mId = item.getString("id");
                value.mName = item.optString("name");
                value.mDisplayNumber = item.optString("number");
                value.mChannelType = item.optString("type", "DTV");
                value.mChannelMode = item.optString("mode", "Cable");
                JSONArray programs = item.optJSONArray("programs");
                for (int j = 0; programs != null && j < programs.length(); j++) {
                    JSONObject p = programs.getJSONObject(j);
                    ProgramValue program = new ProgramValue();
                    program.mId = p.getString("id");
                    program.mChannelId = value.mId;
                    program.mTitle = p.getString("title");
                    program.mSubTitle = p.optString("subtitle", "");
                    program.mEpisode = p.optString("episode", "0");
                    program.mDescription = p.optString("description");
                    program.mCasting = p.optString("casting");
                    program.mAgeGrade = p.optString("ageGrade", "0");
                    program.mThumbnail = p.optString("thumbnail", null);
                    program.mStartTime = hour + p.getLong("start") * 60000L;
                    program.mEndTime = program.mStartTime + p.getLong("minutes") * 60000L;
                    value.mPrograms.add(program);
                }
                channels.add(value);
            }
        }

        private boolean has(String feature) {
            return features.contains(feature);
        }

        private String liveInput() {
            for (String name : inputs) {
                if (name.contains("Live")) {
                    return name;
                }
            }
            return input;
        }

        ThingsDevice device() {
            ThingsDevice device = new ThingsDevice();
            device.mDeviceId = id;
            device.mServiceType = data.optInt("serviceType", 3);
            device.mServiceId = data.optString("serviceId", id);
            device.mModelCode = data.optString("modelCode");
            device.mModelName = data.optString("modelName");
            device.mName = data.optString("name");
            device.mNickName = nickName;
            device.mCountry = data.optString("country", "US");
            device.mOnline = data.optBoolean("online", true);
            device.mConnectionState = device.mOnline ? 1 : 0;
            device.mRegistered = registered;
            device.mSupportRegister = data.optBoolean("supportRegister", true);
            device.mData.putFloat("web_os_version", (float) data.optDouble("webOsVersion", 0));
            device.mData.putInt("channel_mode", data.optInt("channelMode"));
            List<Feature> list = new ArrayList<>();
            // Power comes before EnableFeature, which says whether the TV can be woken, unless the
            // TV lists its enable feature first.
            if (has("power")) list.add(new Power(power ? PowerValue.ON : PowerValue.OFF));
            if (has("power")) {
                List<EnableValue> enable = new ArrayList<>();
                enable.add(new EnableValue("feature.power", device.mOnline && data.optBoolean("wakeable", true)));
                // With "enableFirst" true, the enable feature goes to index 0 and so ahead of
                // Power; otherwise it is appended right after Power.
                list.add(data.optBoolean("enableFirst") ? 0 : list.size(), new EnableFeature(enable));
            }
            if (has("mute")) list.add(new Mute(mute ? PowerValue.ON : PowerValue.OFF));
            if (has("volume")) list.add(new VolumeUpDown(volume));
            if (has("channel")) list.add(new ChannelUpDown(currentChannelNumber()));
            if (has("input")) list.add(new ExternalInput(new StringListValue(input, new ArrayList<>(inputs))));
            if (has("channel")) list.add(channelFeature());
            if (has("key")) list.add(new KeyControl());
            if (has("mouse")) list.add(new MouseControl());
            if (has("voice")) list.add(new VoiceSearch(voice ? PowerValue.ON : PowerValue.OFF, 0));
            if (has("textSearch")) list.add(new TextSearch());
            if (has("magicLink")) list.add(new MagicLink(copyRelated()));
            if (has("accountSync")) list.add(new AccountSync(data.optBoolean("signedIn"), account, data.optBoolean("aiSpeaker")));
            if (has("autoConnect")) list.add(new AutoConnect(autoConnect ? PowerValue.ON : PowerValue.OFF));
            if (has("mediaShare")) list.add(new MediaShareAllow(mediaShare ? PowerValue.ON : PowerValue.OFF));
            if (has("sendData")) list.add(new SendData(sendStatus));
            if (has("mode")) list.add(new Mode(data.optInt("mode", 21703)));
            device.mFeatures = list;
            return device;
        }

        private String currentChannelNumber() {
            return channels.isEmpty() ? "" : channels.get(channel).mDisplayNumber;
        }

        Channel channelFeature() {
            ChannelValue current = channels.isEmpty() ? null : channels.get(channel);
            boolean hasPrograms = false;
            for (ChannelValue value : channels) {
                hasPrograms |= !value.mPrograms.isEmpty();
            }
            return new Channel(current, guideStatus, hasPrograms);
        }

        private MagicLinkValue copyRelated() {
            try {
                return related.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        private Feature find(Class<?> type) {
            for (Feature feature : device().mFeatures) {
                if (type.isInstance(feature)) {
                    return feature;
                }
            }
            return null;
        }
    }

    /** Reads the TVs once per process, from the file that lms.tvs names or else tvs.json here. */
    public synchronized void load() {
        // The TVs are read only while the map is empty, so a file whose "tvs" array is empty is
        // read again on every connect.
        if (!tvs.isEmpty()) {
            return;
        }
        String file = System.getProperty("lms.tvs");
        try (InputStream in = file != null ? new FileInputStream(file)
                : SimulatedTvs.class.getResourceAsStream("tvs.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            notificationFlag = root.optInt("notificationFlag");
            JSONArray array = root.getJSONArray("tvs");
            for (int i = 0; i < array.length(); i++) {
                Tv tv = new Tv(array.getJSONObject(i));
                tvs.put(tv.id, tv);
                readRelated(tv, tv.data.optJSONObject("related"));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the simulated TVs", e);
        }
    }

    public Tv tv(String deviceId) {
        return tvs.get(deviceId);
    }

    List<ThingsDevice> devices() {
        List<ThingsDevice> result = new ArrayList<>();
        for (Tv tv : tvs.values()) {
            if (tv.registered || tv.discovered) {
                result.add(tv.device());
            }
        }
        return result;
    }

    ThingsDevice device(String deviceId) {
        Tv tv = tvs.get(deviceId);
        return tv == null ? null : tv.device();
    }

    List<ChannelValue> channels(String deviceId) {
        Tv tv = tvs.get(deviceId);
        return tv == null ? new ArrayList<>() : new ArrayList<>(tv.channels);
    }

    /** A scan finds what answers within its time, then ends by itself. */
    void discover(boolean start) {
        discovering = start;
        int scan = ++mScans;
        if (start) {
            post(() -> {
                // The scan ends by its own timer after SCAN_MS. The mScans count keeps an older
                // scan's timer from ending a newer scan: start, stop, start numbers the scans 1, 2
                // and 3, and the first timer then sees 3 and does nothing.
                if (scan == mScans) {
                    discover(false);
                }
            }, SCAN_MS);
        }
        post(() -> {
            for (Things.Listener listener : listeners) {
                listener.onLocalDiscoveryStatusChanged(3);
            }
            for (Tv tv : tvs.values()) {
                // Every unregistered TV that allows registration is found together in one answer,
                // 50 ms after the scan starts. A TV is reported once per scan, because discovered
                // stays true until register clears it.
                if (start && !tv.registered && !tv.discovered && tv.data.optBoolean("supportRegister", true)) {
                    tv.discovered = true;
                    ThingsDevice device = tv.device();
                    for (Things.Listener listener : listeners) {
                        listener.onDeviceAdded(device.mServiceType, device);
                    }
                }
            }
        });
    }

    void register(String deviceId, boolean register, Things.ThingsApi.IResultCallback callback) {
        post(() -> {
            Tv tv = tvs.get(deviceId);
            if (tv == null) {
                callback.onResult(false, 5);
                return;
            }
            tv.registered = register;
            tv.discovered = false;
            callback.onResult(true, 0);
            if (register) {
                deviceUpdated(tv);
            } else {
                for (Things.Listener listener : listeners) {
                    listener.onDeviceRemoved(tv.device().mServiceType, deviceId);
                }
            }
        });
    }

    void rename(String deviceId, String name, Things.ThingsApi.IResultCallback callback) {
        post(() -> {
            Tv tv = tvs.get(deviceId);
            if (tv == null) {
                callback.onResult(false, 5);
                return;
            }
            for (Tv other : tvs.values()) {
                if (other != tv && other.registered && name.equals(other.device().getNickNameOrName())) {
                    callback.onResult(false, 7);
                    return;
                }
            }
            tv.nickName = name;
            callback.onResult(true, 0);
            deviceUpdated(tv);
        });
    }

    /** Asks the TV for its guide again: it reports loading (status 1), then loaded (status 2). */
    void reloadGuide(String deviceId) {
        post(() -> {
            Tv tv = tvs.get(deviceId);
            if (tv == null) {
                return;
            }
            // Loading and loaded are both reported in the same task, so listeners get status 1 and
            // then status 2 with no time between them.
            tv.guideStatus = 1;
            featureUpdated(tv, tv.channelFeature());
            tv.guideStatus = 2;
            featureUpdated(tv, tv.channelFeature());
        });
    }

    void control(String deviceId, Feature feature, Things.ThingsApi.IResultCallback callback) {
        post(() -> {
            Tv tv = tvs.get(deviceId);
            List<Runnable> events = new ArrayList<>();
            int reason = tv == null ? 5 : apply(tv, feature, events);
            callback.onResult(reason == 0, reason);
            for (Runnable event : events) {
                event.run();
            }
        });
    }

    /** Changes the TV as the feature asks; returns 0, or why the TV refused. */
    private int apply(Tv tv, Feature feature, List<Runnable> events) {
        if (feature instanceof Power || isPowerKey(feature)) {
            boolean on = feature instanceof Power ? feature.getValue() == PowerValue.ON : !tv.power;
            // Turning on a TV that is off needs the first EnableValue, which device() builds from
            // "online" and "wakeable". If either of these is false, the request is refused with 5
            // and the TV stays off.
            if (on && !tv.power && !((EnableFeature) tv.find(EnableFeature.class)).getAvailableValues().get(0).isEnable()) {
                return 5;
            }
            tv.power = on;
            events.add(() -> featureUpdated(tv, tv.find(Power.class)));
            events.add(() -> deviceUpdated(tv));
            return 0;
        }
        if (feature instanceof AutoConnect) {
            tv.autoConnect = feature.getValue() == PowerValue.ON;
            events.add(() -> featureUpdated(tv, tv.find(AutoConnect.class)));
            return 0;
        }
        // Power and AutoConnect are handled above, so they work while the TV is off. Every other
        // control is refused with 1 until the TV is on.
        if (!tv.power) {
            return 1;
        }
        if (feature instanceof Mute) {
            tv.mute = feature.getValue() == PowerValue.ON;
            events.add(() -> featureUpdated(tv, tv.find(Mute.class)));
        } else if (feature instanceof VolumeUpDown) {
            int step = ((UpDownValue) feature.getValue()).getValue();
            // Step 1 raises the volume by one and step 2 lowers it by one, kept within 0 to 100.
            // Any other step leaves the volume as it is, so step 1 at 100 stays at 100.
            tv.volume = Math.max(0, Math.min(100, tv.volume + (step == 1 ? 1 : step == 2 ? -1 : 0)));
            events.add(() -> featureUpdated(tv, tv.find(VolumeUpDown.class)));
        } else if (feature instanceof ChannelUpDown) {
            if (tv.channels.isEmpty()) {
                return 1;
            }
            int step = ((UpDownValue) feature.getValue()).getValue();
            int count = tv.channels.size();
            // Step 2 adds count - 1 so the result never goes negative. With 5 channels at index 0,
            // (0 + 4) % 5 = 4 wraps around to the last channel.
            tv.channel = (tv.channel + (step == 1 ? 1 : step == 2 ? count - 1 : 0)) % count;
            tune(tv, events);
        } else if (feature instanceof Channel) {
            ChannelValue wanted = (ChannelValue) feature.getValue();
            int index = -1;
            for (int i = 0; wanted != null && i < tv.channels.size(); i++) {
                if (tv.channels.get(i).mId.equals(wanted.mId)) {
                    index = i;
                }
            }
            if (index < 0) {
                return 1;
            }
            tv.channel = index;
            tune(tv, events);
        } else if (feature instanceof ExternalInput) {
            String wanted = ((StringListValue) feature.getValue()).getValue();
            if (!tv.inputs.contains(wanted)) {
                return 1;
            }
            tv.input = wanted;
            events.add(() -> featureUpdated(tv, tv.find(ExternalInput.class)));
        } else if (feature instanceof KeyControl) {
            tv.received.add("key " + feature.getValue());
        } else if (feature instanceof MouseControl) {
            MouseControlValue value = (MouseControlValue) feature.getValue();
            tv.received.add("mouse " + value.mAction + " " + value.mX + "," + value.mY);
        } else if (feature instanceof TextSearch) {
            tv.received.add("text " + ((TextSearch) feature).mMode + " " + feature.getValue());
        } else if (feature instanceof VoiceSearch) {
            if (!acceptTerms(tv, ((VoiceSearch) feature).mShowTerm)) {
                return 6;
            }
            tv.voice = feature.getValue() == PowerValue.ON;
            events.add(() -> featureUpdated(tv, tv.find(VoiceSearch.class)));
        } else if (feature instanceof MagicLink) {
            if (!acceptTerms(tv, ((MagicLink) feature).mShowTerm)) {
                return 6;
            }
            answerRelated(tv, ((MagicLinkValue) feature.getValue()).mCurrentRequestCategory);
            events.add(() -> featureUpdated(tv, tv.find(MagicLink.class)));
        } else if (feature instanceof AccountSync) {
            if (!tv.data.optBoolean("signedIn")) {
                return 1;
            }
            tv.account = (AccountValue) feature.getValue();
            tv.received.add("account " + tv.account.mUserId);
            events.add(() -> featureUpdated(tv, tv.find(AccountSync.class)));
        } else if (feature instanceof MediaShareAllow) {
            tv.mediaShare = feature.getValue() == PowerValue.ON;
            events.add(() -> featureUpdated(tv, tv.find(MediaShareAllow.class)));
        } else if (feature instanceof AppInfo) {
            AppValue app = (AppValue) feature.getValue();
            tv.received.add("app " + app.mAppId + " " + app.mContentId);
        } else if (feature instanceof SendData) {
            return send(tv, (SendDataValue) feature.getValue(), events);
        } else {
            return 1;
        }
        return 0;
    }

    private static boolean isPowerKey(Feature feature) {
        return feature instanceof KeyControl && Integer.valueOf(POWER_KEY).equals(feature.getValue());
    }

    private static boolean acceptTerms(Tv tv, boolean showTerm) {
        tv.termsAccepted |= showTerm;
        return tv.termsAccepted;
    }

    /** Tuning a channel also switches the TV to its live input. */
    private void tune(Tv tv, List<Runnable> events) {
        tv.input = tv.liveInput();
        events.add(() -> featureUpdated(tv, tv.find(ExternalInput.class)));
        events.add(() -> featureUpdated(tv, tv.find(ChannelUpDown.class)));
        events.add(() -> featureUpdated(tv, tv.find(Channel.class)));
    }

    /** Photos for the frame: each takes one of the TV's free slots. */
    private int send(Tv tv, SendDataValue value, List<Runnable> events) {
        if (value.mType == 1) {
            tv.received.add("photos canceled");
            tv.sendStatus = "{}";
            return 0;
        }
        try {
            JSONObject request = new JSONObject(value.mValue);
            JSONArray uris = request.getJSONArray("uri");
            // Each photo takes one frame slot, and nothing here frees a slot again. With 3 slots,
            // sending 2 photos leaves 1, and a later request for 2 photos is refused with 11.
            if (uris.length() > tv.frameSlots) {
                return 11;
            }
            tv.frameSlots -= uris.length();
            StringBuilder photos = new StringBuilder("photos ").append(request.getString("filter"));
            for (int i = 0; i < uris.length(); i++) {
                photos.append(' ').append(uris.getString(i));
            }
            tv.received.add(photos.toString());
        } catch (JSONException e) {
            return 1;
        }
        events.add(() -> sendStatus(tv, "transferring"));
        // the photos take a while to arrive: "complete" comes after "transferring", unless canceled
        events.add(() -> post(() -> {
            if (tv.sendStatus.contains("transferring")) {
                sendStatus(tv, "complete");
            }
        }, TRANSFER_MS));
        return 0;
    }

    private void sendStatus(Tv tv, String status) {
        tv.sendStatus = "{\"status\":\"" + status + "\"}";
        featureUpdated(tv, tv.find(SendData.class));
    }

    private void featureUpdated(Tv tv, Feature feature) {
        if (feature == null) {
            return;
        }
        for (Things.Listener listener : listeners) {
            listener.onDeviceFeatureUpdated(tv.device().mServiceType, tv.id, feature);
        }
    }

    private void deviceUpdated(Tv tv) {
        ThingsDevice device = tv.device();
        for (Things.Listener listener : listeners) {
            listener.onDeviceUpdated(device.mServiceType, device);
        }
    }

    /** Request 0: everything; 1: the categories and the genre; 2 to 6: one page more. */
    private static void answerRelated(Tv tv, int category) {
        MagicLinkValue sent = tv.related;
        MagicLinkValue all = tv.content;
        sent.mCurrentRequestCategory = category;
        // Requests 0 and 1 clear what was sent before and send the genres. Request 0 then copies
        // every list, while 2, 4, 5 and 6 each add one list to what is already sent. Request 3
        // changes nothing beyond the category.
        if (category <= 1) {
            sent.mRelatedVideos = new ArrayList<>();
            sent.mKeywords = new ArrayList<>();
            sent.mCasts = new ArrayList<>();
            sent.mOsts = new ArrayList<>();
            sent.mVods = new ArrayList<>();
            sent.mGenres = all.mGenres;
        }
        if (category == 0 || category == 2) sent.mRelatedVideos = all.mRelatedVideos;
        if (category == 0 || category == 4) sent.mKeywords = all.mKeywords;
        if (category == 0 || category == 5) sent.mCasts = all.mCasts;
        if (category == 0 || category == 6) sent.mOsts = all.mOsts;
        if (category == 0) sent.mVods = all.mVods;
    }

    private static void readRelated(Tv tv, JSONObject related) throws JSONException {
        if (related == null) {
            return;
        }
        long hour = System.currentTimeMillis() / 1800000L * 1800000L;
        MagicLinkValue all = tv.content;
        JSONArray categories = related.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            all.mSupportedCategories.add(categories.getInt(i));
        }
        tv.related.mSupportedCategories = all.mSupportedCategories;
        for (JSONObject item : items(related, "videos")) {
            RelatedVideo video = new RelatedVideo();
            video.mTitle = item.optString("title");
            video.mImageUri = item.optString("image", null);
            video.mLinkUri = item.optString("link");
            // Publish times are set relative to load time, so "minutesAgo": 90 gives a video
            // published an hour and a half before the TVs were read.
            video.mPublishedTime = System.currentTimeMillis() - item.optLong("minutesAgo") * 60000L;
            all.mRelatedVideos.add(video);
        }
        for (JSONObject item : items(related, "genres")) {
            Genre genre = new Genre();
            genre.mChannelId = item.optString("channelId");
            genre.mChannelName = item.optString("channelName");
            genre.mChannelNumber = item.optString("channelNumber");
            genre.mProgramName = item.optString("programName");
            genre.mImageUri = item.optString("image", null);
            genre.mGenreCode = item.optInt("genreCode");
            genre.mStartTime = hour + item.optLong("start") * 60000L;
            genre.mEndTime = genre.mStartTime + item.optLong("minutes") * 60000L;
            all.mGenres.add(genre);
        }
        for (JSONObject item : items(related, "keywords")) {
            Keyword keyword = new Keyword();
            keyword.mText = item.optString("text");
            keyword.mUri = item.optString("link");
            all.mKeywords.add(keyword);
        }
        for (JSONObject item : items(related, "casts")) {
            Cast cast = new Cast();
            cast.mName = item.optString("name");
            cast.mImageUri = item.optString("image", null);
            cast.mLinkUri = item.optString("link");
            cast.mSite = item.optString("site");
            cast.mValues = new LinkedHashMap<>();
            JSONObject values = item.optJSONObject("values");
            for (int i = 0; values != null && i < values.names().length(); i++) {
                String key = values.names().getString(i);
                cast.mValues.put(key, values.getString(key));
            }
            all.mCasts.add(cast);
        }
        for (JSONObject item : items(related, "osts")) {
            Ost ost = new Ost();
            ost.mTitle = item.optString("title");
            ost.mLinkUri = item.optString("link");
            all.mOsts.add(ost);
        }
        for (JSONObject item : items(related, "vods")) {
            Vod vod = new Vod();
            vod.mTitle = item.optString("title");
            vod.mThumbnailUrl = item.optString("thumbnail", null);
            vod.mType = item.optInt("type", 20);
            for (JSONObject cp : items(item, "cps")) {
                Vod.CpInfo info = new Vod.CpInfo();
                info.mCpId = cp.optString("id");
                info.mCpContentId = cp.optString("contentId");
                info.mCpName = cp.optString("name");
                info.mData.putString("info", cp.optString("info"));
                info.mData.putString("price", cp.optString("price"));
                vod.mCpInfos.add(info);
            }
            all.mVods.add(vod);
        }
    }

    private static List<JSONObject> items(JSONObject parent, String name) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = parent.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }
}
