/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.upnp.Service;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TV's UPnP media renderer: media and play state through AVTransport, volume and mute through
 * RenderingControl, sent as SOAP calls to the control URLs of the TV's description.
 */
public class DLNAService extends DeviceService implements VolumeControl {
    /**
     * Unlike the library class, which also implements MediaPlayer and MediaControl, this one
     * implements only VolumeControl. Its media methods are found only through the DLNAService
     * type, not by instanceof checks on those interfaces.
     */
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final long POLL_INTERVAL = 1000;

    private final List<PlayStateSubscription> mSubscriptions = new ArrayList<>();

    public DLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    /* MediaPlayer */

    public void displayImage(MediaInfo mediaInfo, MediaPlayer.LaunchListener listener) {
        playMedia(mediaInfo, false, listener);
    }

    /** Sets the media on the TV and plays it. The TV is never asked to loop; shouldLoop is always false. */
    public void playMedia(final MediaInfo mediaInfo, boolean shouldLoop, MediaPlayer.LaunchListener listener) {
        send(new Command<MediaPlayer.MediaLaunchObject>() {
            @Override
            public MediaPlayer.MediaLaunchObject run() throws Exception {
                action(AV_TRANSPORT, "SetAVTransportURI", "<CurrentURI>" + escape(mediaInfo.getUrl())
                        + "</CurrentURI><CurrentURIMetaData>" + escape(didl(mediaInfo)) + "</CurrentURIMetaData>");
                action(AV_TRANSPORT, "Play", "<Speed>1</Speed>");
                return new MediaPlayer.MediaLaunchObject(new LaunchSession());
            }
        }, listener);
    }

    /** Replaces the media on the TV. */
    public void next(MediaInfo mediaInfo, MediaPlayer.LaunchListener listener) {
        playMedia(mediaInfo, false, listener);
    }

    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        stop(listener);
    }

    public void closeLaunchSession(LaunchSession launchSession, ResponseListener<Object> listener) {
        stop(listener);
    }

    /* MediaControl */

    public void play(ResponseListener<Object> listener) {
        transport("Play", "<Speed>1</Speed>", listener);
    }

    public void pause(ResponseListener<Object> listener) {
        transport("Pause", "", listener);
    }

    public void stop(ResponseListener<Object> listener) {
        transport("Stop", "", listener);
    }

    public void seek(long position, ResponseListener<Object> listener) {
        transport("Seek", "<Unit>REL_TIME</Unit><Target>" + time(position) + "</Target>", listener);
    }

    public void getPosition(MediaControl.PositionListener listener) {
        send(new Command<Long>() {
            @Override
            public Long run() throws Exception {
                return millis(value(action(AV_TRANSPORT, "GetPositionInfo", ""), "RelTime"));
            }
        }, listener);
    }

    /** STOPPED is reported as Finished, NO_MEDIA_PRESENT as Idle, TRANSITIONING as Buffering. */
    public void getPlayState(MediaControl.PlayStateListener listener) {
        send(new Command<MediaControl.PlayStateStatus>() {
            @Override
            public MediaControl.PlayStateStatus run() throws Exception {
                String state = value(action(AV_TRANSPORT, "GetTransportInfo", ""), "CurrentTransportState");
                switch (state) {
                    case "PLAYING":
                        return MediaControl.PlayStateStatus.Playing;
                    case "PAUSED_PLAYBACK":
                        return MediaControl.PlayStateStatus.Paused;
                    case "TRANSITIONING":
                        return MediaControl.PlayStateStatus.Buffering;
                    case "STOPPED":
                        return MediaControl.PlayStateStatus.Finished;
                    case "NO_MEDIA_PRESENT":
                        return MediaControl.PlayStateStatus.Idle;
                    default:
                        return MediaControl.PlayStateStatus.Unknown;
                }
            }
        }, listener);
    }

    /**
     * Polls the play state every second and tells listener of each change from the state the TV
     * was in when subscribing. The first poll is queued at once, ahead of any command given after
     * this call. It ends on unsubscribe, on disconnect, or after a failed poll (reported).
     */
    public ServiceSubscription<MediaControl.PlayStateListener> subscribePlayState(MediaControl.PlayStateListener listener) {
        // The library learns of play-state changes from the TV's UPnP event subscription. This
        // stub polls with GetTransportInfo instead, so a change is seen up to a second late and
        // every poll is a SOAP call.
        PlayStateSubscription subscription = new PlayStateSubscription(listener);
        mSubscriptions.add(subscription);
        subscription.run();
        return subscription;
    }

    public void unsubscribe(ServiceSubscription<MediaControl.PlayStateListener> subscription) {
        mSubscriptions.remove(subscription);
        ((PlayStateSubscription) subscription).cancel();
    }

    @Override
    public void disconnect() {
        for (PlayStateSubscription subscription : mSubscriptions) {
            subscription.cancel();
        }
        mSubscriptions.clear();
    }

    /* VolumeControl */

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        changeVolume(1, listener);
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        changeVolume(-1, listener);
    }

    @Override
    public void setMute(final boolean mute, ResponseListener<Object> listener) {
        send(new Command<Object>() {
            @Override
            public Object run() throws Exception {
                return action(RENDERING_CONTROL, "SetMute",
                        "<Channel>Master</Channel><DesiredMute>" + (mute ? "1" : "0") + "</DesiredMute>");
            }
        }, listener);
    }

    @Override
    public void getMute(MuteListener listener) {
        send(new Command<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                String mute = value(action(RENDERING_CONTROL, "GetMute", "<Channel>Master</Channel>"), "CurrentMute");
                return "1".equals(mute) || "true".equalsIgnoreCase(mute);
            }
        }, listener);
    }

    /** Reads the volume (0-100) and sets it one step up or down. */
    private void changeVolume(final int step, ResponseListener<Object> listener) {
        send(new Command<Object>() {
            @Override
            public Object run() throws Exception {
                int volume = Integer.parseInt(value(action(RENDERING_CONTROL, "GetVolume",
                        "<Channel>Master</Channel>"), "CurrentVolume"));
                volume = Math.max(0, Math.min(100, volume + step));
                return action(RENDERING_CONTROL, "SetVolume",
                        "<Channel>Master</Channel><DesiredVolume>" + volume + "</DesiredVolume>");
            }
        }, listener);
    }

    private void transport(final String name, final String arguments, ResponseListener<Object> listener) {
        send(new Command<Object>() {
            @Override
            public Object run() throws Exception {
                return action(AV_TRANSPORT, name, arguments);
            }
        }, listener);
    }

    /** Sends one SOAP action (instance 0) to the TV's service of serviceType; returns the answer. */
    private String action(String serviceType, String name, String arguments) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + name + " xmlns:u=\"" + serviceType + "\"><InstanceID>0</InstanceID>" + arguments
                + "</u:" + name + "></s:Body></s:Envelope>";
        return post(controlURL(serviceType), "text/xml; charset=\"utf-8\"",
                "\"" + serviceType + "#" + name + "\"", envelope);
    }

    private String controlURL(String serviceType) throws IOException {
        if (serviceDescription.getServiceList() != null) {
            for (Service service : serviceDescription.getServiceList()) {
                if (serviceType.equals(service.serviceType)) {
                    return "http://" + serviceDescription.getIpAddress() + ":" + serviceDescription.getPort()
                            + service.controlURL;
                }
            }
        }
        throw new IOException("The TV has no " + serviceType);
    }

    /** The text of the answer's element named tag. */
    private static String value(String answer, String tag) throws IOException {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>([^<]*)<").matcher(answer);
        if (!matcher.find()) {
            throw new IOException("No " + tag + " in the answer");
        }
        return matcher.group(1).trim();
    }

    /** "H:MM:SS" for a position in milliseconds. */
    private static String time(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Milliseconds of "H:MM:SS[.fraction]"; 0 for anything else (e.g. NOT_IMPLEMENTED). */
    private static long millis(String time) {
        String[] parts = time.split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String didl(MediaInfo mediaInfo) {
        String mimeType = mediaInfo.getMimeType() != null ? mediaInfo.getMimeType() : "*";
        String upnpClass = mimeType.startsWith("image/") ? "object.item.imageItem"
                : mimeType.startsWith("audio/") ? "object.item.audioItem" : "object.item.videoItem";
        StringBuilder item = new StringBuilder();
        item.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
                .append("<item id=\"0\" parentID=\"-1\" restricted=\"1\">")
                .append("<dc:title>").append(escape(mediaInfo.getTitle())).append("</dc:title>");
        if (mediaInfo.getDescription() != null) {
            item.append("<dc:description>").append(escape(mediaInfo.getDescription())).append("</dc:description>");
        }
        for (ImageInfo image : mediaInfo.getImages()) {
            item.append("<upnp:albumArtURI>").append(escape(image.getUrl())).append("</upnp:albumArtURI>");
        }
        item.append("<upnp:class>").append(upnpClass).append("</upnp:class>")
                .append("<res protocolInfo=\"http-get:*:").append(mimeType).append(":*\">")
                .append(escape(mediaInfo.getUrl())).append("</res></item></DIDL-Lite>");
        return item.toString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private class PlayStateSubscription implements ServiceSubscription<MediaControl.PlayStateListener>,
            MediaControl.PlayStateListener, Runnable {
        private final MediaControl.PlayStateListener mListener;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private MediaControl.PlayStateStatus mLastState;
        private boolean mCancelled;

        PlayStateSubscription(MediaControl.PlayStateListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            getPlayState(this);
        }

        void cancel() {
            mCancelled = true;
            mHandler.removeCallbacks(this);
        }

        @Override
        public void onSuccess(MediaControl.PlayStateStatus state) {
            if (mCancelled) {
                return;
            }
            if (mLastState != null && state != mLastState) {
                mListener.onSuccess(state);
            }
            mLastState = state;
            if (!mCancelled) {
                mHandler.postDelayed(this, POLL_INTERVAL);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            if (!mCancelled) {
                mListener.onError(error);
            }
        }
    }
}
