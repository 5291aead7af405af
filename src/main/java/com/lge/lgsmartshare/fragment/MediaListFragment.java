/*
 * Shows one device's media for one media type and category, as a grid or list of media items or as
 * a folder, artist or album list that can be opened to list its media. Pages of 50 rows are loaded
 * by AsyncTask subclasses on a single worker thread. Each page is appended to shared lists that
 * back the adapters, and scrolling to the bottom requests the next page. Callers set the device,
 * media type and category before the view is created, because onViewCreated starts the first load
 * through initData. A delegate hears of every adapter data change, and device-list changes reload
 * the current view.
 */
package com.lge.lgsmartshare.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.settings.DeviceManagementActivity;
import com.lge.lgsmartshare.adapter.group.AlbumGridAdapter;
import com.lge.lgsmartshare.adapter.group.ArtistListAdapter;
import com.lge.lgsmartshare.adapter.group.FolderGridAdapter;
import com.lge.lgsmartshare.adapter.group.FolderListAdapter;
import com.lge.lgsmartshare.adapter.media.MediaAudioListAdapter;
import com.lge.lgsmartshare.adapter.media.MediaGridAdapter;
import com.lge.lgsmartshare.callback.OnAlbumClickListener;
import com.lge.lgsmartshare.callback.OnArtistClickListener;
import com.lge.lgsmartshare.callback.OnFolderClickListener;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.data.group.ArtistData;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.data.group.GroupData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.loader.data.DataLoader;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.row.media.MediaGridHeader;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.view.AlbumInfoView;
import com.lge.lgsmartshare.view.LoadingView;
import com.lge.lgsmartshare.view.MediaEmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaListFragment extends BaseFragment {

  /**
   * Host callbacks, fired from the data-set observers after the backing adapter reports a change,
   * including the change sent when clearData empties the lists.
   */
  public interface MediaListFragmentDelegate {
    void onLoadMedia(DeviceItem deviceItem, int mediaType);

    void onLoadMediaFromGroup(DeviceItem deviceItem, GroupData groupData);

    void onLoadGroup(DeviceItem deviceItem, int mediaType, int groupType);
  }

  private static final String ORDER_BY_NEWEST = "add_date DESC";
  private static final String ORDER_BY_NAME = "title ASC";
  /**
   * Page size for every load; mDataOffset advances by this much per finished load.
   */
  private static final int DATA_LIMIT = 50;

  private AlbumInfoView mAlbumInfoView;
  private ListView mListView;
  private MediaEmptyView mEmptyView;
  private LoadingView mLoadingView;

  private BaseAdapter mListAdapter;
  private MediaGridAdapter mGridAdapter;
  private MediaAudioListAdapter mAudioAdapter;
  private FolderGridAdapter mFolderGridAdapter;
  private ArtistListAdapter mArtistListAdapter;
  private AlbumGridAdapter mAlbumGridAdapter;
  private FolderListAdapter mFolderListAdapter;
  private MediaGridHeader mGridHeader;

  /**
   * Rows the active media adapter shows: mTotalMediaDataList minus any items moved into the grid
   * header.
   */
  private List<MediaData> mMediaDataList;
  /**
   * Every media item loaded so far, in load order, across all pages; the player and getMediaCount
   * read this list.
   */
  private List<MediaData> mTotalMediaDataList;
  private List<FolderData> mFolderDataList;
  private List<ArtistData> mArtistDataList;
  private List<AlbumData> mAlbumDataList;

  private MediaListFragmentDelegate mDelegate;
  /**
   * Most recently started load that has not finished; onPreExecute cancels it before a new load
   * takes its place.
   */
  private BaseDataLoadAsyncTask mDataLoadAsyncTask;

  private ExecutorService mLoadExecutor;
  private DeviceItem mDeviceItem;
  /**
   * Folder, album or artist currently open, or null at the top level; it decides whether paging
   * and refresh load group media or the top-level list.
   */
  private GroupData mGroupData;

  private int mMediaType;
  private int mCategory;
  private int mPagePosition;
  /**
   * Offset of the next page to request. Zero means the next finished load replaces the lists
   * instead of appending to them.
   */
  private int mDataOffset;
  private String mOrderBy;
  /**
   * False once a load returns an empty page; moreData then stops requesting pages until initData
   * or refreshData sets it back to true.
   */
  private boolean mMoreData;

  private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        final int LAST_VISIBLE_POSITION = view.getLastVisiblePosition();
        final int DATA_COUNT = view.getCount();
        // getCount includes the grid header view, so this matches when the last row, header
        // included, is visible after scrolling stops. A page whose rows all fit on screen is not
        // followed up until a scroll gesture ends.
        if (LAST_VISIBLE_POSITION == (DATA_COUNT - 1)) {
          moreData();
        }
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }
  };

  private OnMediaClickListener mMediaClickListener = new OnMediaClickListener() {

    @Override
    public void onMediaClick(MediaData selectedMediaData) {
      Context context = getActivity();
      // The player gets the full loaded list, header items included, plus the device-side count
      // for this media type. That count can be larger than what has been paged in. The player
      // pages on from this page's device, type, order and last loaded offset. Inside a folder,
      // album or artist it gets no count, so it pages no further than the loaded list.
      int totalCount = 0;
      if (mGroupData == null) {
        SmartShareUtils.MediaTransferVariableStore store = SmartShareUtils.MediaTransferVariableStore.getInstance();
        store.setSelectDeviceItem(mDeviceItem);
        store.setLoadOffset(mDataOffset - DATA_LIMIT);
        store.setMediaType(mMediaType);
        store.setOrderBy(mOrderBy);
        totalCount = DataLoader.getMediaCount(mDeviceItem, selectedMediaData.getMediaType());
      }
      SmartShareUtils.startPlayerActivity(context, selectedMediaData, mTotalMediaDataList,
              totalCount, false);
    }
  };

  /**
   * Opening a folder, album or artist stores it as the open group, and refreshData reloads from
   * offset 0 with that group's media.
   */
  private OnFolderClickListener mFolderClickListener = new OnFolderClickListener() {

    @Override
    public void onFolderClick(FolderData folderData) {
      mGroupData = folderData;
      refreshData();
    }
  };

  private OnAlbumClickListener mAlbumClickListener = new OnAlbumClickListener() {

    @Override
    public void onAlbumClick(AlbumData albumData) {
      mGroupData = albumData;
      refreshData();
    }
  };

  private OnArtistClickListener mArtistClickListener = new OnArtistClickListener() {

    @Override
    public void onArtistClick(ArtistData artistData) {
      mGroupData = artistData;
      refreshData();
    }
  };

  private View.OnClickListener mSettingClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      Intent deviceManagementIntent = new Intent(getActivity(), DeviceManagementActivity.class);
      deviceManagementIntent.putExtra("EXTRA_DEVICE_TYPE",
              mDeviceItem.getDeviceType());
      deviceManagementIntent.putExtra("EXTRA_DEVICE_UDN",
              mDeviceItem.getUdn());
      startActivity(deviceManagementIntent);
    }
  };

  /**
   * Device-list changes reload the current view; refreshData does nothing while no view exists.
   */
  private DeviceManager.DeviceManagerObserver mDeviceManagerObserver =
          new DeviceManager.DeviceManagerObserver() {

    @Override
    public void onAddDevice(String udn) {
      refreshData();
    }

    @Override
    public void onRemoveDevice(String udn) {
      if (mDeviceItem != null) {
        if (!mDeviceItem.equals(udn)) {
          refreshData();
        }
      }
    }

    // Only a home-device page reloads when the device list is cleared.
    @Override
    public void onClearDevices() {
      if (mDeviceItem != null) {
        if (mDeviceItem.isHomeDevice() && isCreatedView()) {
          refreshData();
        }
      }
    }

    @Override
    public void onChangedDevices() {
      refreshData();
    }
  };

  /**
   * Attached to both media adapters; every notifyDataSetChanged on them reports the reload to the
   * delegate, naming the open group if there is one.
   */
  private DataSetObserver mMediaDataSetObserver = new DataSetObserver() {

    @Override
    public void onChanged() {
      if (mDelegate != null) {
        if (mGroupData != null) {
          mDelegate.onLoadMediaFromGroup(mDeviceItem, mGroupData);
        } else {
          mDelegate.onLoadMedia(mDeviceItem, mMediaType);
        }
      }
    }
  };

  /**
   * Attached to the four group adapters; categories 2, 3 and 4 report to the delegate with the
   * category itself, and any other category reports nothing.
   */
  private DataSetObserver mGroupDataSetObserver = new DataSetObserver() {

    @Override
    public void onChanged() {
      if (mDelegate != null) {
        switch (mCategory) {
        case 2:
          mDelegate.onLoadGroup(mDeviceItem, mMediaType, mCategory);
          break;
        case 3:
          mDelegate.onLoadGroup(mDeviceItem, mMediaType, mCategory);
          break;
        case 4:
          mDelegate.onLoadGroup(mDeviceItem, mMediaType, mCategory);
          break;
        default:
          break;
        }
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The views found here are used by every later step, so onViewCreated and all loads rely on
    // this layout having been inflated.
    View view = inflater.inflate(R.layout.fragment_media_list, null);
    mAlbumInfoView = (AlbumInfoView) view.findViewById(R.id.fragment_media_list_AlbumInfoView);
    mListView = (ListView) view.findViewById(R.id.fragment_media_list_ListView);
    mEmptyView = (MediaEmptyView) view.findViewById(R.id.fragment_media_list_MediaEmptyView);
    mLoadingView = (LoadingView) view.findViewById(R.id.fragment_media_list_LoadingView);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Context context = getActivity();

    // One worker thread, so loads run one after another in submission order. Each view gets its
    // own, shut down in onDestroyView.
    mLoadExecutor = Executors.newFixedThreadPool(1);
    mMediaDataList = new ArrayList<MediaData>();
    mTotalMediaDataList = new ArrayList<MediaData>();
    mFolderDataList = new ArrayList<FolderData>();
    mArtistDataList = new ArrayList<ArtistData>();
    mAlbumDataList = new ArrayList<AlbumData>();

    /**
     * This header is injected only at all view grid.
     */
    mGridHeader = new MediaGridHeader(context);
    mGridHeader.setOnMediaClickListener(mMediaClickListener);
    mGridHeader.setVisibility(View.GONE);
    // The header is added once, before any adapter is set, which ListView on older platform
    // versions requires. It stays in the list under every adapter and is only shown or hidden.
    // Passing false keeps it from being selectable.
    mListView.addHeaderView(mGridHeader, null, false);

    mGridAdapter = new MediaGridAdapter(context, mMediaDataList);
    mGridAdapter.registerDataSetObserver(mMediaDataSetObserver);
    mGridAdapter.setOnMediaClickListener(mMediaClickListener);
    // Column counts set here are defaults; loadData and updateAdapterFromGroupData set them again
    // before each use.
    mGridAdapter.setColumnCount(3);

    mAudioAdapter = new MediaAudioListAdapter(context, mMediaDataList);
    mAudioAdapter.registerDataSetObserver(mMediaDataSetObserver);
    mAudioAdapter.setOnMediaClickListener(mMediaClickListener);

    mFolderGridAdapter = new FolderGridAdapter(context, mFolderDataList);
    mFolderGridAdapter.registerDataSetObserver(mGroupDataSetObserver);
    mFolderGridAdapter.setOnFolderClickListener(mFolderClickListener);

    mFolderListAdapter = new FolderListAdapter(context, mFolderDataList);
    mFolderListAdapter.registerDataSetObserver(mGroupDataSetObserver);
    mFolderListAdapter.setOnFolderClickListener(mFolderClickListener);

    mArtistListAdapter = new ArtistListAdapter(context, mArtistDataList);
    mArtistListAdapter.registerDataSetObserver(mGroupDataSetObserver);
    mArtistListAdapter.setOnArtistClickListener(mArtistClickListener);

    mAlbumGridAdapter = new AlbumGridAdapter(context, mAlbumDataList);
    mAlbumGridAdapter.registerDataSetObserver(mGroupDataSetObserver);
    mAlbumGridAdapter.setOnAlbumClickListener(mAlbumClickListener);
    mAlbumGridAdapter.setColumnCount(2);

    // Sets the grid adapter as the starting adapter so mListAdapter is non-null before initData or
    // clearData call notifyDataSetChanged on it.
    setListAdapter(mGridAdapter);

    mListView.setOnScrollListener(mListScrollListener);
    mListView.setEmptyView(mEmptyView);

    mEmptyView.setOnButtonClickListener(mSettingClickListener);

    // The first load runs before the observer is registered, so a device change can only trigger a
    // reload after the view exists.
    initData();
    DeviceManager.getInstance().registObserver(mDeviceManagerObserver);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mGridAdapter.unregisterDataSetObserver(mMediaDataSetObserver);
    mAudioAdapter.unregisterDataSetObserver(mMediaDataSetObserver);
    mFolderGridAdapter.unregisterDataSetObserver(mGroupDataSetObserver);
    mFolderListAdapter.unregisterDataSetObserver(mGroupDataSetObserver);
    mArtistListAdapter.unregisterDataSetObserver(mGroupDataSetObserver);
    mAlbumGridAdapter.unregisterDataSetObserver(mGroupDataSetObserver);

    mGridHeader.release();
    mGridAdapter.release();
    mAudioAdapter.release();
    DeviceManager.getInstance().unregistObserver(mDeviceManagerObserver);
    // Nothing new can be queued after this; refreshData and moreData check isCreatedView so they
    // do not submit to a shut-down executor.
    mLoadExecutor.shutdown();
  }

  @Override
  public boolean onBackPressed() {
    boolean result = false;
    // Returns true only when a group was open, so the host handles back at the top level.
    if (mGroupData != null) {
      // Leave the group view and go back to the top-level list
      clearData();
      initData();
      result = true;
    }
    return result;
  }

  public void setDelegate(MediaListFragmentDelegate delegate) {
    mDelegate = delegate;
  }

  public void setMediaType(int mediaType) {
    mMediaType = mediaType;
  }

  public void setPagePosition(int pos) {
    mPagePosition = pos;
  }

  public void setCategory(int category) {
    mCategory = category;
  }

  public void setDeviceItem(DeviceItem deviceItem) {
    mDeviceItem = deviceItem;
  }

  public int getPagePosition() {
    return mPagePosition;
  }

  /**
   * Reassigns the ListView adapter only when it changes; resetting it on every load would rebuild
   * the list and lose its scroll position.
   */
  private void setListAdapter(BaseAdapter listAdapter) {
    if (!listAdapter.equals(mListAdapter)) {
      mListAdapter = listAdapter;
      mListView.setAdapter(listAdapter);
    }
  }

  public void notifyDataReload() {
    reLoadData();
  }

  /**
   * Sums all four lists. Only the kind being shown is filled after a first-page load, because
   * clearData empties all of them.
   */
  public int getMediaCount() {
    int result = 0;
    result += mTotalMediaDataList.size();
    result += mFolderDataList.size();
    result += mArtistDataList.size();
    result += mAlbumDataList.size();
    return result;
  }

  private void clearData() {
    mMediaDataList.clear();
    mTotalMediaDataList.clear();
    mFolderDataList.clear();
    mArtistDataList.clear();
    mAlbumDataList.clear();
    mAlbumInfoView.setVisibility(View.GONE);
    mGridHeader.setVisibility(View.GONE);
    // Sends the change through mListAdapter, so the delegate also hears of the emptied list.
    mListAdapter.notifyDataSetChanged();
  }

  /**
   * Rebuilds the adapter rows from every loaded item. For media type 0, category 1 on a home
   * device, the first three items go to the grid header. For example, 50 loaded items give a
   * header of 3 and 47 grid rows. With a second page, 100 items give 3 and 97. With fewer than
   * three items, or in any other view, the header is hidden and cleared and every item becomes a
   * row.
   */
  private void updateMediaDataList() {
    mMediaDataList.clear();
    if (mMediaType == 0 && mCategory == 1
            && mDeviceItem.isHomeDevice()) {
      int totalMediadataCount = mTotalMediaDataList.size();
      if (totalMediadataCount >= 3) {
        mGridHeader.setVisibility(View.VISIBLE);
        MediaData largeMediaData = mTotalMediaDataList.get(0);
        MediaData topMediaData = mTotalMediaDataList.get(1);
        MediaData bottomMediaData = mTotalMediaDataList.get(2);
        mGridHeader.setLargeGridData(largeMediaData);
        mGridHeader.setTopGridData(topMediaData);
        mGridHeader.setBottomGridData(bottomMediaData);
        // subList(3, n) is a view of the total list, and addAll copies its items into the row
        // list. The total list itself keeps the header items.
        mMediaDataList.addAll(mTotalMediaDataList
                .subList(3, totalMediadataCount));
      } else {
        mGridHeader.setVisibility(View.GONE);
        mGridHeader.setLargeGridData(null);
        mGridHeader.setTopGridData(null);
        mGridHeader.setBottomGridData(null);
        mMediaDataList.addAll(mTotalMediaDataList);
      }
    } else {
      mGridHeader.setVisibility(View.GONE);
      mGridHeader.setLargeGridData(null);
      mGridHeader.setTopGridData(null);
      mGridHeader.setBottomGridData(null);
      mMediaDataList.addAll(mTotalMediaDataList);
    }
    mListAdapter.notifyDataSetChanged();
  }

  /**
   * Resets to the top level and reloads from the first page. A remote device that is not
   * subscribed gets no load, and the empty view instead shows a not-receiving message with its
   * settings button.
   */
  public void initData() {
    if (isCreatedView() && mDeviceItem != null) {
      mMoreData = true;
      mGroupData = null;
      mDataOffset = 0;
      mListView.setSelection(0);

      mEmptyView.setButtonVisibility(View.GONE);

      // Home and own devices always load; other devices load only when isDeviceSubscribe is true.
      if (mDeviceItem.isHomeDevice() || mDeviceItem.isMyDevice()) {
        loadData();
      } else {
          if (mDeviceItem.isDeviceSubscribe()) {
              loadData();
          } else {
              clearData();
              mEmptyView.setIconResource(R.drawable.smartshare_icon_default_no_receive);
              mEmptyView.setTextResource(R.string.msg_no_receive_state);
              mEmptyView.setButtonVisibility(View.VISIBLE);
              mLoadingView.stopLoading();
          }
      }
    }
  }

  /**
   * Like initData, but keeps the open group and reloads it from its first page. Does nothing
   * without a view: its load executor is shut down, and a new view starts with initData.
   */
  public void refreshData() {
    if (isCreatedView() && mDeviceItem != null) {
      mMoreData = true;
      mDataOffset = 0;
      mListView.setSelection(0);

      mEmptyView.setButtonVisibility(View.GONE);
      if (mDeviceItem.isHomeDevice() || mDeviceItem.isMyDevice()) {
        if (mGroupData != null) {
          loadDataFromGroup(mGroupData);
        } else {
          loadData();
        }
      } else {
          if (mDeviceItem.isDeviceSubscribe()) {
              if (mGroupData != null) {
                  loadDataFromGroup(mGroupData);
              } else {
                  loadData();
              }
          } else {
              clearData();
              mEmptyView.setIconResource(R.drawable.smartshare_icon_default_no_receive);
              mEmptyView.setTextResource(R.string.msg_no_receive_state);
              mEmptyView.setButtonVisibility(View.VISIBLE);
          }
      }
    }
  }

  /**
   * Loads the next page at mDataOffset for the open group or for the top-level list. If a load is
   * still pending, the new one cancels it, and because mDataOffset only advances in onPostExecute,
   * the replacement asks for the same page.
   */
  public void moreData() {
    if (mMoreData && isCreatedView()) {
      if (mGroupData != null) {
        loadDataFromGroup(mGroupData);
      } else {
        loadData();
      }
    }
  }

  /**
   * Chooses the adapter from the group's media type, then loads the group's media from the
   * matching DataLoader query. A group that is none of the three types only switches adapters.
   */
  private void loadDataFromGroup(GroupData groupData) {
    updateAdapterFromGroupData(groupData);
    if (FolderData.class.isInstance(groupData)) {
      String folder = ((FolderData) groupData).getFolder();
      loadMediaDataFromFolder(folder);
    } else if (AlbumData.class.isInstance(groupData)) {
      AlbumData albumData = ((AlbumData) groupData);
      String album = albumData.getAlbum();
      mAlbumInfoView.setVisibility(View.VISIBLE);
      mAlbumInfoView.setData(albumData);
      // Runs after updateAdapterFromGroupData has made thumbnails visible for type 2, so album
      // track rows end up without thumbnails.
      mAudioAdapter.setThumbnailVisibility(View.GONE);
      loadMediaDataFromAlbum(album);
    } else if (ArtistData.class.isInstance(groupData)) {
      String artist = ((ArtistData) groupData).getArtist();
      loadMediaDataFromArtist(artist);
    }
  }

  /**
   * Picks the empty-view art, adapter and query for the media type and category. Type 1 with
   * category 1 uses a four-column grid and with category 4 a folder grid. Type 2 maps categories
   * 1, 4, 3 and 2 to media, folder, artist and album lists. Type 3 category 5 orders by name.
   * Combinations not listed start no load, so the loading view and lists keep their old state.
   */
  private void loadData() {
    if (mDeviceItem != null && isCreatedView()) {
      switch (mMediaType) {
      case 0:
        mEmptyView.setIconResource(R.drawable.smartshare_icon_default_01_all);
        mEmptyView.setTextResource(R.string.msg_no_contents_play);
        mGridAdapter.setColumnCount(3);
        setListAdapter(mGridAdapter);
        loadMediaData(ORDER_BY_NEWEST);
        break;
      case 1:
        mEmptyView.setIconResource(R.drawable.smartshare_icon_default_03_photo);
        mEmptyView.setTextResource(R.string.msg_empty_image);
        if (1 == mCategory) {
          mGridAdapter.setColumnCount(4);
          setListAdapter(mGridAdapter);
          loadMediaData(ORDER_BY_NEWEST);
        } else if (4 == mCategory) {
          mFolderGridAdapter.setColumnCount(4);
          setListAdapter(mFolderGridAdapter);
          loadFolderData();
        }
        break;
      case 2:
        mEmptyView.setIconResource(R.drawable.smartshare_icon_default_02_music);
        mEmptyView.setTextResource(R.string.msg_empty_audio);
        if (1 == mCategory) {
          mAudioAdapter.setDurationVisibility(View.VISIBLE);
          mAudioAdapter.setThumbnailVisibility(View.VISIBLE);
          setListAdapter(mAudioAdapter);
          loadMediaData(ORDER_BY_NEWEST);
        } else if (4 == mCategory) {
          setListAdapter(mFolderListAdapter);
          loadFolderData();
        } else if (3 == mCategory) {
          setListAdapter(mArtistListAdapter);
          loadArtistData();
        } else if (2 == mCategory) {
          setListAdapter(mAlbumGridAdapter);
          loadAlbumData();
        }
        break;
      case 3:
        mEmptyView.setIconResource(R.drawable.smartshare_icon_default_01_video);
        mEmptyView.setTextResource(R.string.msg_empty_video);
        if (1 == mCategory) {
          mGridAdapter.setColumnCount(3);
          setListAdapter(mGridAdapter);
          loadMediaData(ORDER_BY_NEWEST);
        } else if (5 == mCategory) {
          mGridAdapter.setColumnCount(3);
          setListAdapter(mGridAdapter);
          loadMediaData(ORDER_BY_NAME);
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Only repaints the adapter for the current type and category from the data already loaded; no
   * query runs. For type 1, any category other than 4 repaints the media grid.
   */
  private void reLoadData() {
    if (mDeviceItem != null && isCreatedView()) {
      switch (mMediaType) {
      case 0:
        mGridAdapter.notifyDataSetChanged();
        break;
      case 1:
        if (4 == mCategory) {
          mFolderGridAdapter.notifyDataSetChanged();
        } else {
          mGridAdapter.notifyDataSetChanged();
        }
        break;
      case 2:
        if (1 == mCategory) {
          mAudioAdapter.notifyDataSetChanged();
        } else if (4 == mCategory) {
          mFolderListAdapter.notifyDataSetChanged();
        } else if (3 == mCategory) {
          mArtistListAdapter.notifyDataSetChanged();
        } else if (2 == mCategory) {
          mAlbumGridAdapter.notifyDataSetChanged();
        }
        break;
      case 3:
        if (1 == mCategory) {
          mGridAdapter.notifyDataSetChanged();
        } else if (5 == mCategory) {
          mGridAdapter.notifyDataSetChanged();
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * All load helpers submit to the one-thread executor, so background queries run in submission
   * order. Each task's onPreExecute runs here, on the calling thread, before it is queued.
   */
  private void loadMediaData(final String orderBy) {
    new MediaLoadAsyncTask(orderBy).executeOnExecutor(mLoadExecutor);
  }

  private void loadMediaDataFromFolder(final String folder) {
    new MediaLoadFromFolderAsyncTask(folder).executeOnExecutor(mLoadExecutor);
  }

  private void loadMediaDataFromAlbum(final String album) {
    new MediaLoadFromAlbumAsyncTask(album).executeOnExecutor(mLoadExecutor);
  }

  private void loadMediaDataFromArtist(final String artist) {
    new MediaLoadFromArtistAsyncTask(artist).executeOnExecutor(mLoadExecutor);
  }

  private void loadFolderData() {
    new FolderLoadAsyncTask().executeOnExecutor(mLoadExecutor);
  }

  private void loadArtistData() {
    new ArtistLoadAsyncTask().executeOnExecutor(mLoadExecutor);
  }

  private void loadAlbumData() {
    new AlbumLoadAsyncTask().executeOnExecutor(mLoadExecutor);
  }

  /**
   * Group media always appear as media rows. Types 0 and 3 use three grid columns, type 1 uses
   * four, and type 2 uses the audio list.
   */
  private void updateAdapterFromGroupData(GroupData groupData) {
    switch (groupData.getMediaType()) {
    case 0:
      mGridAdapter.setColumnCount(3);
      setListAdapter(mGridAdapter);
      break;
    case 1:
      mGridAdapter.setColumnCount(4);
      setListAdapter(mGridAdapter);
      break;
    case 2:
      mAudioAdapter.setDurationVisibility(View.VISIBLE);
      mAudioAdapter.setThumbnailVisibility(View.VISIBLE);
      setListAdapter(mAudioAdapter);
      break;
    case 3:
      mGridAdapter.setColumnCount(3);
      setListAdapter(mGridAdapter);
      break;
    default:
      break;
    }
  }

  /**
   * Template for every load. The final methods handle loading-view state, cancel the previous
   * load, and keep the offset and more-data flag. The Ex hooks supply the query and merge the
   * result.
   */
  private abstract class BaseDataLoadAsyncTask<D> extends AsyncTask<Void, Void, List<D>> {

    @Override
    protected final void onPreExecute() {
      mLoadingView.startLoading();
      // Cancelling marks the older task so its doInBackground returns null without querying if it
      // has not started yet. AsyncTask then skips onPostExecute for it, so only the newest load
      // changes the lists.
      if (mDataLoadAsyncTask != null) {
        mDataLoadAsyncTask.cancel(true);
      }
      mDataLoadAsyncTask = this;
      mEmptyView.setVisibility(View.GONE);
      onPreExecuteEx();
    }

    @Override
    protected final List<D> doInBackground(Void... params) {
      // The queries read mDataOffset and the device when they run on the worker thread, not when
      // the task was created.
      return (!this.isCancelled()) ? doInBackgroundEx(params) : null;
    }

    @Override
    protected final void onPostExecute(List<D> result) {
      mDataLoadAsyncTask = null;
      mLoadingView.stopLoading();
      if (!this.isCancelled()) {
        // An offset of 0 means this is the first page, so the previous view's rows, header and
        // album info are cleared just before the new rows are added.
        if (mDataOffset == 0) {
          clearData();
        }
        mDataOffset += DATA_LIMIT;
        // Only an empty page stops paging; a short page does not. With 120 items, pages of 50, 50
        // and 20 arrive, a fourth request returns nothing, and mMoreData becomes false with
        // mDataOffset at 200.
        mMoreData = (!result.isEmpty());
      }
      onPostExecuteEx(result);
    }

    protected void onPreExecuteEx() {}

    protected List<D> doInBackgroundEx(Void... params) {
      return null;
    }

    protected void onPostExecuteEx(List<D> result) {}
  }

  /**
   * Shared merge step for every media query: append the page to the full list, then rebuild the
   * rows and header from it.
   */
  private class BaseMediaLoadAsyncTask extends BaseDataLoadAsyncTask<MediaData> {

    @Override
    protected void onPreExecuteEx() {}

    @Override
    protected List<MediaData> doInBackgroundEx(Void... params) {
      return null;
    }

    @Override
    protected void onPostExecuteEx(List<MediaData> result) {
      if (!this.isCancelled()) {
        mTotalMediaDataList.addAll(result);
        updateMediaDataList();
      }
    }
  }

  private class MediaLoadAsyncTask extends BaseMediaLoadAsyncTask {

    /**
     * Writes the order into the fragment rather than the task, so the media click listener later
     * passes the same order to the player.
     */
    public MediaLoadAsyncTask(String orderBy) {
      mOrderBy = orderBy;
    }

    @Override
    protected List<MediaData> doInBackgroundEx(Void... params) {
      return DataLoader.getMediaData(mDeviceItem, mMediaType, mDataOffset, DATA_LIMIT, mOrderBy);
    }
  }

  private class MediaLoadFromFolderAsyncTask extends BaseMediaLoadAsyncTask {

    private String mFolder;

    public MediaLoadFromFolderAsyncTask(String folder) {
      mFolder = folder;
    }

    @Override
    protected List<MediaData> doInBackgroundEx(Void... params) {
      return DataLoader.getMediaDataFromFolder(mDeviceItem, mFolder, mMediaType, mDataOffset,
              DATA_LIMIT, ORDER_BY_NEWEST);
    }
  }

  private class MediaLoadFromAlbumAsyncTask extends BaseMediaLoadAsyncTask {

    private String mAlbum;

    public MediaLoadFromAlbumAsyncTask(String album) {
      mAlbum = album;
    }

    @Override
    protected List<MediaData> doInBackgroundEx(Void... params) {
      return DataLoader.getMediaDataFromAlbum(mDeviceItem, mAlbum, mMediaType, mDataOffset,
              DATA_LIMIT, ORDER_BY_NEWEST);
    }

    /**
     * The first page's clearData hides the album info view that loadDataFromGroup showed, so it is
     * shown again after every album page.
     */
    @Override
    protected void onPostExecuteEx(List<MediaData> result) {
      super.onPostExecuteEx(result);
      mAlbumInfoView.setVisibility(View.VISIBLE);
    }
  }

  private class MediaLoadFromArtistAsyncTask extends BaseMediaLoadAsyncTask {

    private String mArtist;

    public MediaLoadFromArtistAsyncTask(String artist) {
      mArtist = artist;
    }

    @Override
    protected List<MediaData> doInBackgroundEx(Void... params) {
      return DataLoader.getMediaDataFromArtist(mDeviceItem, mArtist, mMediaType, mDataOffset,
              DATA_LIMIT, ORDER_BY_NEWEST);
    }
  }

  /**
   * Folder, artist and album pages append to their own list and repaint whichever adapter is
   * current; there is no header split for them.
   */
  private class FolderLoadAsyncTask extends BaseDataLoadAsyncTask<FolderData> {

    @Override
    protected List<FolderData> doInBackgroundEx(Void... params) {
      return DataLoader.getFolderData(mDeviceItem, mMediaType, mDataOffset, DATA_LIMIT);
    }

    @Override
    protected void onPostExecuteEx(List<FolderData> result) {
      if (!this.isCancelled()) {
        mFolderDataList.addAll(result);
        mListAdapter.notifyDataSetChanged();
      }
    }
  }

  private class ArtistLoadAsyncTask extends BaseDataLoadAsyncTask<ArtistData> {

    @Override
    protected List<ArtistData> doInBackgroundEx(Void... params) {
      return DataLoader.getArtistData(mDeviceItem, mMediaType, mDataOffset, DATA_LIMIT);
    }

    @Override
    protected void onPostExecuteEx(List<ArtistData> result) {
      if (!this.isCancelled()) {
        mArtistDataList.addAll(result);
        mListAdapter.notifyDataSetChanged();
      }
    }
  }

  private class AlbumLoadAsyncTask extends BaseDataLoadAsyncTask<AlbumData> {

    @Override
    protected List<AlbumData> doInBackgroundEx(Void... params) {
      return DataLoader.getAlbumData(mDeviceItem, mMediaType, mDataOffset, DATA_LIMIT);
    }

    @Override
    protected void onPostExecuteEx(List<AlbumData> result) {
      if (!this.isCancelled()) {
        mAlbumDataList.addAll(result);
        mListAdapter.notifyDataSetChanged();
      }
    }
  }
}
