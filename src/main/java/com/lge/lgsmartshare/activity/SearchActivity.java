/*
 * Lets the user search media by keyword and either opens the player or returns the chosen item to
 * the calling screen. A SearchMediaAsyncTask queries DataLoader in the background and fills
 * mDataList, the list shared with the adapter, then refreshes the count, the rows and the empty
 * view. Only one task is tracked in mSearchMediaAsyncTask: a new task cancels the previous one,
 * and clearing or destroying the screen cancels the current one. The REMOTE_MODE extra decides
 * both which media is searched and what a click on a result does.
 */
package com.lge.lgsmartshare.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.adapter.media.MediaSearchResultListAdapter;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.loader.data.DataLoader;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.view.LoadingView;
import com.lge.lgsmartshare.view.MediaEmptyView;
import com.lge.lgsmartshare.view.MediaListInfoView;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.search.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseNfcActivity {

    /**
     * Taken from the REMOTE_MODE extra (0 when absent). It is passed to the query and chooses the
     * click behaviour in mOnMediaClickListener.
     */
    private int mSearchType;

    private TitleView mTitleView;
    private SearchView mSearchView;
    private ListView mListView;
    private MediaEmptyView mEmptyView;
    private LoadingView mLoadingView;
    private MediaListInfoView mMediaListInfoView;

    /**
     * The same list object is held by the adapter, so changing it and then calling
     * notifyDataSetChanged updates the rows. It is also passed on to the player or returned to the
     * caller.
     */
    private ArrayList<MediaData> mDataList;
    private MediaSearchResultListAdapter mListAdapter;

    /**
     * The search in progress, or null. onPreExecute registers a task here; onPostExecute and
     * cancelTask reset it.
     */
    private SearchMediaAsyncTask mSearchMediaAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables the enter transition; finish does the same for the exit.
        this.overridePendingTransition(0, 0);

        setContentView(R.layout.activity_search);

        mSearchType = getIntent().getIntExtra("REMOTE_MODE", 0);

        mTitleView = (TitleView)findViewById(R.id.activity_search_TitleView);
        mTitleView.setLeftButtonVisibility(View.INVISIBLE);
        mTitleView.setRightButtonVisibility(View.VISIBLE);
        mTitleView.setRightButonImageResource(R.drawable.smartshare_search_cancel_btn_selector);
        mTitleView.setDelegate(mTitleViewDelegate);
        mTitleView.setTitleText(R.string.text_search);

        mSearchView = (SearchView)findViewById(R.id.activity_search_SearchView);
        mListView = (ListView)findViewById(R.id.activity_search_ListView);
        mEmptyView = (MediaEmptyView)findViewById(R.id.activity_search_MediaEmptyView);
        mLoadingView = (LoadingView)findViewById(R.id.activity_search_LoadingView);
        mMediaListInfoView = (MediaListInfoView)findViewById(R.id.activity_search_MediaListInfoView);

        mSearchView.setDelegate(mSearchViewDelegate);
        mMediaListInfoView.setMediaDescription(R.string.text_search_result);

        mDataList = new ArrayList<MediaData>();
        mListAdapter = new MediaSearchResultListAdapter(this, mDataList);
        mListAdapter.setOnMediaClickListener(mOnMediaClickListener);

        mListView.setAdapter(mListAdapter);

        mEmptyView.setIconResource(R.drawable.smartshare_icon_default_04_search);
        mEmptyView.setTextResource(R.string.msg_no_search_result);

        // The keyboard is opened straight away because the screen starts with no results.
        mSearchView.showKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running search so its results are not delivered to a destroyed screen.
        cancelTask();
    }

    /**
     * Cancels first so a pending search cannot refill the list after it has been emptied. A
     * cancelled search never reaches onPostExecute, so its spinner is stopped here.
     */
    private void clear() {
        cancelTask();
        mLoadingView.stopLoading();

        mListAdapter.setKeyword("");
        mDataList.clear();
        mMediaListInfoView.setCount(0);
        // After clearing, the list is empty but the "no result" view stays hidden, since no search
        // has run.
        mEmptyView.setVisibility(View.GONE);
        mListAdapter.notifyDataSetChanged();
    }

    private void cancelTask() {
        if (mSearchMediaAsyncTask != null) {
            // cancel(true) may interrupt the background query. Nulling the field makes a second
            // call do nothing.
            mSearchMediaAsyncTask.cancel(true);
            mSearchMediaAsyncTask = null;
        }
    }

    /**
     * Each task runs one search. onPreExecute cancels any earlier task before registering itself,
     * and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the latest
     * search fills the list.
     */
    private class SearchMediaAsyncTask extends AsyncTask<Void, Void, List<MediaData>> {

        private String mKeyword;

        public SearchMediaAsyncTask(String keyword) {
            mKeyword = keyword;
        }

        @Override
        protected final void onPreExecute() {
            // The spinner shows only when no rows are on screen; a new search over existing
            // results keeps the old rows visible until the new ones arrive.
            if (mDataList.isEmpty()) {
                mLoadingView.startLoading();
            }
            // This order matters: cancelling after self-registration would cancel this task
            // instead of the previous one.
            cancelTask();
            mSearchMediaAsyncTask = this;

            if (TextUtils.isEmpty(mKeyword) && mDataList.isEmpty()) {
                mEmptyView.setVisibility(View.GONE);
            }
        }

        @Override
        protected final List<MediaData> doInBackground(Void... params) {
            // Sort order is newest add_date first. A cancel that arrives during the query does not
            // stop it, but its result is then dropped by AsyncTask.
            return (!isCancelled()) ? DataLoader.searchMediaData(mSearchType, mKeyword,
                    "add_date DESC")
                    : null;
        }

        @Override
        protected final void onPostExecute(List<MediaData> result) {
            mSearchMediaAsyncTask = null;
            mLoadingView.stopLoading();

            if (!isCancelled()) {
                // The highlight keyword is updated only when there are hits; with no hits the rows
                // and the count are reset to zero.
                if (!result.isEmpty()) {
                    mListAdapter.setKeyword(mKeyword);
                    mDataList.clear();
                    mDataList.addAll(result);

                    int count = mDataList.size();
                    mMediaListInfoView.setCount(count);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mDataList.clear();
                    mMediaListInfoView.setCount(0);
                    mListAdapter.notifyDataSetChanged();
                }
            }

            // The empty view shows after any finished search that leaves no rows.
            if (mDataList.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private TitleView.TitleViewDelegate mTitleViewDelegate = new TitleView.TitleViewDelegate() {

        @Override
        public void onClickRightButton(View v) {
            // The cancel button returns RESULT_CANCELED, so a calling screen gets no selection.
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onClickSearchButton(View v) {
        }

        @Override
        public void onClickMenuButton(View v) {
        }

        @Override
        public void onClickLeftButton(View v) {
        }

    };

    private SearchView.SearchViewDelegate mSearchViewDelegate =
            new SearchView.SearchViewDelegate() {

        @Override
        public boolean onSearch(String keyword) {
            boolean result = true;

            // A null or empty keyword shows a toast, clears the screen and returns false; any
            // other keyword starts a search and returns true.
            if (TextUtils.isEmpty(keyword)) {
                showToast(R.string.toast_please_enter_keyword);
                clear();
                result = false;
            } else {
                new SearchMediaAsyncTask(keyword).execute();
                // Reports the entered keyword through addGAEvent once the task has started.
                addGAEvent("\uac80\uc0c9", "\uac80\uc0c9\uc5b4 \uc785\ub825", keyword);
                result = true;
            }
            return result;
        }

        @Override
        public void onClear() {
            clear();
        }
    };

    private OnMediaClickListener mOnMediaClickListener = new OnMediaClickListener() {

        @Override
        public void onMediaClick(MediaData mediaData) {
            // In mode 0 the player opens with the whole result list and the screen stays. Video
            // mode returns only the clicked item under "MediaData". Image and audio modes return
            // the whole list with the clicked position. Any other mode ignores the click.
            switch (mSearchType) {
                case 0:
                    SmartShareUtils.startPlayerActivity(SearchActivity.this, mediaData, mDataList);
                    break;
                case DataLoader.REMOTE_VIDEO_SEARCH_ACTIVITY:
                    setResult(RESULT_OK, new Intent().putExtra("MediaData", mediaData));
                    finish();
                    break;
                case DataLoader.REMOTE_IMAGE_SEARCH_ACTIVITY:
                case DataLoader.REMOTE_AUDIO_SEARCH_ACTIVITY:
                    int index = mDataList.indexOf(mediaData);

                    Intent intent = new Intent();
                    // indexOf gives -1 for an item not in the list, and max turns that into
                    // position 0.
                    intent.putExtra("MediaDataPosition", Math.max(index, 0));
                    intent.putExtra("DataList", mDataList);

                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }

    };

}
