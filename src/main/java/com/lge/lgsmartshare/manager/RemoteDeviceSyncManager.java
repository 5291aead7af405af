/*
 * Syncs the media lists of UPnP media servers into the local database on a background thread.
 * addDevice() queues a device; the thread started by the constructor takes devices one at a time
 * and, for each, compares the server's image, audio and video revisions with the stored ones. Only
 * categories whose revision changed are deleted and re-read in pages of 50, after which the stored
 * revision record is replaced. The listener hears about a device only when its sync succeeds, and
 * release() stops the thread, leaving queued devices unprocessed.
 */
package com.lge.lgsmartshare.manager;

import android.content.Context;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.RevisionData;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.utils.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.alralia.dlna.upnp.controller.MediaController;
import net.alralia.dlna.upnp.object.item.ItemNodeList;

import org.cybergarage.upnp.Device;

public class RemoteDeviceSyncManager {
    private final Context mContext;
    /**
     * Volatile so that release() on another thread is seen by the sync loop.
     */
    private volatile boolean mIsRunThread = true;
    private BlockingQueue<Device> mSyncDeviceQue;
    private Thread mSyncThread;
    private OnReadyDeviceTakeListener mListener;

    public RemoteDeviceSyncManager(Context context) {
        mContext = context;
        mSyncDeviceQue = new LinkedBlockingQueue<Device>();
        // Each instance owns one thread, which runs from construction until release().
        mSyncThread = new Thread(runSync, "Remote Device Sync Thead");
        mSyncThread.start();
    }
    
    public void addDevice(Device dev) {
        // The queue is unbounded, so adding never blocks; a device added twice is synced twice.
        mSyncDeviceQue.add(dev);
    }

    public interface OnReadyDeviceTakeListener {
        void onReadyDeviceTake(Device dev);
    }
    
    public void setOnReadyDeviceTakeListener(OnReadyDeviceTakeListener listener) {
        mListener = listener;
    }
    
    /**
     * The interrupt breaks the thread out of sleep or take with InterruptedException; if it lands
     * during a sync, the flag stays set and the next sleep throws at once.
     */
    public void release() {
        mListener = null;
        mIsRunThread = false;
        mSyncThread.interrupt();        
    }
    
    private Runnable runSync = new Runnable() {
        public void run() {
            try {
                while (mIsRunThread) {
                    // The emptiness check keeps take() from blocking, and the 100 ms sleep after
                    // each pass keeps an empty queue from spinning.
                    if (!mSyncDeviceQue.isEmpty()) {
                        Device dev = mSyncDeviceQue.take();
                        if (syncProcess(dev)) {
                            // Read into a local so that release() nulling the field between the
                            // check and the call cannot cause a NullPointerException.
                            OnReadyDeviceTakeListener listener = mListener;
                            if (listener != null)
                                listener.onReadyDeviceTake(dev);
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
            }
        }
    };

    /**
     * Returns true only when the server returned a revision and every changed category plus the
     * new revision were stored without an exception.
     */
    private boolean syncProcess(Device device) {
        boolean result = false;
        MediaController controller = new MediaController(device);
        RevisionData revisionResult = controller.revision();

        if (revisionResult != null) {
            DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
            RevisionData lastRevisionData = dbAdapter.getRevision(device.getUDN());
            
            long lastImageRevision = lastRevisionData.getImageRevision();
            long lastAudioRevision = lastRevisionData.getAudioRevision();
            long lastVideoRevision = lastRevisionData.getVideoRevision();

            try {
                if (revisionResult.getImageRevision() != lastImageRevision) {
                    // Paging example: with 120 images, browse runs at offsets 0, 50, 100 and 150,
                    // getting 50, 50, 20 and 0 items, and stops on the empty page.
                    int offset = 0;
                    // media type 1: image
                    dbAdapter.deleteRemoteMedia(MediaConstant.MEDIA_TYPE_IMAGE, device.getUDN());
                    int cnt;
                    do {
                        ItemNodeList itemList = controller.browse("1", offset, 50);
                        List<ImageData> imageDatas = new ArrayList<ImageData>();
                        
                        cnt = itemList.size();
                        if (cnt > 0) {
                            for (int i = 0; i < cnt; i++) {
                                ImageData imageData = ImageData.newInstanceFromItemNode(device.getUDN(), device.getURLBase(), itemList.getItemNode(i));
                                imageDatas.add(imageData);
                            }

                            dbAdapter.insertImageMedia(imageDatas);
                        }
                        offset += 50;
                    } while (cnt > 0);
                }
                if (revisionResult.getAudioRevision() != lastAudioRevision) {
                    int offset = 0;
                    // media type 2: audio
                    dbAdapter.deleteRemoteMedia(MediaConstant.MEDIA_TYPE_AUDIO, device.getUDN());
                    // Same stopping rule as the image loop: it ends only at the first empty page,
                    // so a short page still costs one more browse call.
                    while (true) {
                        ItemNodeList itemList = controller.browse("2", offset, 50);
                        if (itemList.size() <= 0) {
                            break;
                        }
                        else {
                            List<AudioData> audioDatas = new ArrayList<AudioData>();
                            
                            int cnt = itemList.size();
                            for (int i = 0; i < cnt; i++) {
                                AudioData audioData = AudioData.newInstanceFromItemNode(device.getUDN(), device.getURLBase(), itemList.getItemNode(i));
                                audioDatas.add(audioData);
                            }
                            dbAdapter.insertAudioMedia(audioDatas);
                        }
                        offset += 50;
                    }
                }
                if (revisionResult.getVideoRevision() != lastVideoRevision) {
                    int offset = 0;
                    // media type 3: video
                    dbAdapter.deleteRemoteMedia(MediaConstant.MEDIA_TYPE_VIDEO, device.getUDN());
                    int cnt;
                    do {
                        ItemNodeList itemList = controller.browse("3", offset, 50);
                        List<VideoData> videoDatas = new ArrayList<VideoData>();
                        
                        cnt = itemList.size();
                        if (cnt > 0) {
                            for (int i = 0; i < cnt; i++) {
                                VideoData videoData = VideoData.newInstanceFromItemNode(device.getUDN(), device.getURLBase(), itemList.getItemNode(i));
                                videoDatas.add(videoData);
                            }

                            dbAdapter.insertVideoMedia(videoDatas);
                        }
                        offset += 50;
                    } while (cnt > 0);
                }
                
                // The revision record is replaced only after all changed categories were stored.
                dbAdapter.deleteRevision(device.getUDN());
                dbAdapter.insertRevision(revisionResult);

                result = true;

            } catch (Exception e) {
                Trace.Error("Remote Device Sync fail .... !!!@#!@#!@#!@#");
                e.printStackTrace();
                Trace.Error("Remote Device Sync fail .... !!!@#!@#!@#!@#");
            }
        }
        
        return result;

    }
}
