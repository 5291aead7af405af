/*
 * Splash screen that shows the installed version, asks the server for the latest version, then
 * syncs local media before opening the guide or the main screen. The upgrade answer chooses one of
 * three branches by version difference: a must-update dialog, an optional-update dialog, or going
 * straight on. Failed, cancelled or unparsable answers also end in doWork, which starts
 * LocalMediaSyncTask. When the task finishes, mHandler waits out the rest of the minimum intro
 * time and then opens ServiceGuideActivity or MainActivity. The intro stays under MainActivity and
 * finishes when that returns, and onDestroy drops pending navigation and cancels the task.
 */
package com.lge.lgsmartshare.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.lge.lgcloud.sdk.api.LGCBaseApi;
import com.lge.lgcloud.sdk.api.LGCCommonApi;
import com.lge.lgcloud.sdk.response.common.LGCUpgradeResponse;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.constant.IntentConstant;
import com.lge.lgsmartshare.dialog.MessageAlertDialog;
import com.lge.lgsmartshare.preferences.GuidePreferences;
import com.lge.lgsmartshare.task.LocalMediaSyncTask;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.VersionUtils;

public class IntroActivity extends BaseActivity
{
    /**
     * Minimum time the splash stays up, counted from onCreate; a slower sync adds no further wait.
     */
    private static final long INTRO_DURATION = 3000; // ms

    private long mIntroStartTime;
    /**
     * Kept so that onDestroy can cancel it; each doWork call replaces it.
     */
    private LocalMediaSyncTask mLocalSyncTask;
    private Handler mHandler;
    /**
     * Stored in a field because the dialog buttons read it later; they only open the store when it
     * is non-null.
     */
    private String mStoreUrl;

    /**
     * A non-success answer becomes onError, and onError goes to onCanceled, so every failed or
     * cancelled check ends in doWork.
     */
    private LGCBaseApi.LGCApiDelegate<LGCUpgradeResponse> mUpgradeDelegate = new LGCBaseApi.LGCApiDelegate<LGCUpgradeResponse>()
    {
        @Override
        public void onResponse(int requestTag, LGCUpgradeResponse response)
        {
            if (response.isSuccess())
            {
                try
                {
                    mStoreUrl = response.getUrl();

                    String ServerVersionInfo = "";

                    String currentVersion = VersionUtils.getVersionName(getApplicationContext());
                    // Every "b" is removed from both version strings before comparing, for example
                    // "2.1.0b" becomes "2.1.0".
                    currentVersion = currentVersion.replace("b", "");

                    ServerVersionInfo = response.getUpgradeVersion().replace("b", "");
                    Trace.Error("Version ::" + ServerVersionInfo);

                    // The result is only compared with 1.0 and 0.0: above 1.0 shows the
                    // must-update dialog, above 0.0 up to 1.0 the optional dialog, and 0.0 or less
                    // goes on with startup.
                    float fVersionDiff = SmartShareUtils.versionDiff(currentVersion, ServerVersionInfo);

                    if (fVersionDiff > 1.0f)
                    {

                        // Only an OK label is supplied; OK opens the store URL in a new task and
                        // closes the intro, and the negative handler also closes it.
                        showMessageAlertDialog(getString(R.string.title_update_guide),
                                getString(R.string.msg_move_to_update_page),
                                getString(R.string.text_ok),
                                null, new MessageAlertDialog.AlertDialogDelegate()
                                {
                                    @Override
                                    public void onClickPositiveButton()
                                    {
                                        if (mStoreUrl != null)
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(mStoreUrl));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                            startActivity(intent);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onClickNegativeButton()
                                    {
                                        finish();
                                    }
                                });
                    } else if (fVersionDiff > 0.0f)
                    {
                        // Optional update: OK behaves as in the must-update dialog, while cancel
                        // goes on with startup.
                        showMessageAlertDialog(getString(R.string.title_update_guide),
                                getString(R.string.msg_would_you_update_new_version),
                                getString(R.string.text_ok),
                                getString(R.string.text_cancel),
                                new MessageAlertDialog.AlertDialogDelegate()
                                {
                                    @Override
                                    public void onClickPositiveButton()
                                    {
                                        if (mStoreUrl != null)
                                        {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(mStoreUrl));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                            startActivity(intent);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onClickNegativeButton()
                                    {
                                        doWork();
                                    }
                                });
                    } else
                    {
                        doWork();
                    }
                } catch (Exception e)
                {
                    // Any exception while reading or comparing versions skips the update prompt
                    // and goes on with startup.
                    doWork();
                }
            } else
            {
                onError(requestTag, new Exception(response.getMessage()));
            }
        }

        @Override
        public void onError(int requestTag, Exception e)
        {
            onCanceled(requestTag);
        }

        @Override
        public void onCanceled(int requestTag)
        {
            doWork();
        }
    };
    
    
    private LocalMediaSyncTask.LocalMediaSyncTaskObserver mLocalSyncTaskObserver = new LocalMediaSyncTask.LocalMediaSyncTaskObserver()
    {
        @Override
        public void onPreExecute(LocalMediaSyncTask task)
        {
        }

        @Override
        public void onPostExecute(LocalMediaSyncTask task, boolean result)
        {
            // A task cancelled in onDestroy must not schedule navigation on a destroyed intro.
            if (!task.isCancelled())
            {
                long elapsedTime = System.currentTimeMillis() - mIntroStartTime;
                // Remaining intro time: a sync done after 1200 ms waits 1800 ms, while one done
                // after 4000 ms gives -1000, which Math.max raises to 0.
                long delayMillis = INTRO_DURATION - elapsedTime;

                mHandler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // The guide opens unless the user opted out; its result leads to
                        // startMainActivity through onActivityResult.
                        if (!GuidePreferences.getInstance().isDoNotShow(IntroActivity.this))
                        {
                            Intent intent = new Intent(IntroActivity.this, ServiceGuideActivity.class);
                            startActivityForResult(intent, IntentConstant.REQUEST_GUIDE);
                        } else
                        {
                            startMainActivity();
                        }
                    }
                }, Math.max(0, delayMillis));

                
            }
        }
    };
    
    /**
     * Positive goes on to the sync without a new version check, and negative closes the intro.
     */
    private MessageAlertDialog.AlertDialogDelegate mMobilNetworkAlertDelegate = new MessageAlertDialog.AlertDialogDelegate()
    {
		@Override
		public void onClickPositiveButton()
		{
			doWork();
		}

		@Override
		public void onClickNegativeButton()
		{
			finish();
		}
    	
    };
    
    /**
     * Positive retries the version check, and negative closes the intro.
     */
    private MessageAlertDialog.AlertDialogDelegate mNoConnectionNetworkAlertDelegate = new MessageAlertDialog.AlertDialogDelegate()
    {
		@Override
		public void onClickPositiveButton()
		{
			getCheckVersion();
		}

		@Override
		public void onClickNegativeButton()
		{
			finish();
		}
    	
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
        mHandler = new Handler();

        // Taken before the version check, so the network round trip counts toward the minimum
        // intro time.
        mIntroStartTime = System.currentTimeMillis();
        TextView versionText = (TextView)findViewById(R.id.activity_intro_TextView_appVersion);
        try
        {
            // Reads the app's own version name, with "Unknown" shown if the package lookup fails.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final String splashVersionName = pInfo.versionName;
            versionText.setText(getString(R.string.text_current_version_splash) + " " + splashVersionName);
        } catch (PackageManager.NameNotFoundException e)
        {
            versionText.setText(getString(R.string.text_current_version_splash) + " " + "Unknown");
        }

        // Startup goes no further until the upgrade delegate answers.
        getCheckVersion();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removes a pending navigation runnable so a destroyed intro does not open the guide or
        // main screen.
        mHandler.removeCallbacksAndMessages(null);

        if (mLocalSyncTask != null)
        {
            // After cancelling, the observer's isCancelled check skips navigation.
            mLocalSyncTask.cancel(true);
            mLocalSyncTask = null;
        }

        System.gc();
    }
    
    /**
     * Recycles the bitmap behind a BitmapDrawable and detaches its callback; d must be non-null,
     * and the drawable must not be drawn afterwards.
     */
    private static void recycleBitmap(Drawable d)
    {
        if (d instanceof BitmapDrawable)
        {
            Bitmap b = ((BitmapDrawable)d).getBitmap();
            b.recycle();
        }
        d.setCallback(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        // The guide closing with any result leads to the main screen.
        case IntentConstant.REQUEST_GUIDE:
            startMainActivity();
            break;
        case 7:
            // A result for request code 7 repeats the version check.
            getCheckVersion();
            break;
        case IntentConstant.REQUEST_MAIN:
            // When the main screen returns, the intro finishes too, since it sat beneath it.
            finish();
            break;            
        default:
            break;
        }
    }

    private void startMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
        Intent parent = getIntent();
        if (parent != null)
        {
            Bundle extras = parent.getExtras();
            if (extras != null)
            {
                // The launch extras are passed on to MainActivity. EXTRA_TV_UUID is not: the TV id
                // reaches it once, through BaseNfcActivity's stored id, in onResume.
                intent.putExtras(extras);
                intent.removeExtra("EXTRA_TV_UUID");
            }
        }
        // Started for a result so that its return reaches the REQUEST_MAIN case and finishes the
        // intro.
        startActivityForResult(intent, IntentConstant.REQUEST_MAIN);
    }

    private void doWork()
    {
        // A check answered after the intro was left starts no task: nothing would cancel it.
        if (isFinishing())
        {
            return;
        }
        // A new task on each call; it reports back through mLocalSyncTaskObserver.
        mLocalSyncTask = new LocalMediaSyncTask(this);
        mLocalSyncTask.setObserver(mLocalSyncTaskObserver);
        mLocalSyncTask.execute();
    }

    private void getCheckVersion()
    {
        LGCCommonApi api = new LGCCommonApi(this);
        // Request tag 1 comes back in the delegate callbacks, which do not branch on it.
        api.upgradeAsync(1, mUpgradeDelegate);
    }
}
