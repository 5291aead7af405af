/*
 * Base class for the app's activities that owns a main-thread Handler, two reusable progress
 * dialogs and a receiver that closes the activity on an "ACTION_FORCE_FINISH" broadcast.
 * Subclasses use its helpers to post work, show toasts and dialogs, build alert dialogs in which
 * cancelling counts as the negative button, and send analytics events through the application's
 * APP_TRACKER. onCreate must run before any helper, because the handler and dialogs are created
 * there, and onDestroy undoes that setup.
 */
package com.lge.lgsmartshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.dialog.MessageAlertDialog;
import com.lge.lgsmartshare.dialog.SmartShareMessageProgressDialog;
import com.lge.lgsmartshare.dialog.SmartShareProgressDialog;
import com.lge.lgsmartshare.view.CustomToastView;

import net.alralia.rhyme.player.RhymePlayer;

public abstract class BaseActivity extends FragmentActivity {
    private Handler mHandler;
    private SmartShareProgressDialog mProgressDialog;
    private SmartShareMessageProgressDialog mMessageProgressDialog;
    private Toast mToast;
    
    private BroadcastReceiver mForceFinishReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls super.finish(), so a subclass override of finish is bypassed when the
            // broadcast closes the activity.
            BaseActivity.super.finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Paired with the unregister call in onDestroy; every live BaseActivity registers for the
        // same action, so one broadcast closes them all.
        registerReceiver(mForceFinishReceiver, new IntentFilter("ACTION_FORCE_FINISH"));
        
        // Created in onCreate on the main thread, so Runnables given to post and postDelayed run
        // on the UI thread.
        mHandler = new Handler();
        mProgressDialog = new SmartShareProgressDialog(this);
        mMessageProgressDialog = new SmartShareMessageProgressDialog(this);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mForceFinishReceiver);
        // A null token removes every pending Runnable and message, so delayed work posted through
        // this class never runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        dismissMessageProgressDialog();
        dismissProgressDialog();
    }
    
    /**
     * Uses the supplied context rather than this activity and runs on the calling thread, unlike
     * showToast.
     */
    public void showCustomToast(Context context, String msg, int duration)
    {   
        CustomToastView customToastView = new CustomToastView(context);
        customToastView.showToast(msg, duration);
    }
    
    public void post(Runnable r) {
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }
    
    public void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public void showToast(final CharSequence message) {
        // Goes through runOnUiThread, so it can be called from a background thread.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                CustomToastView customToastView = new CustomToastView(BaseActivity.this);
                customToastView.showToast(message, Toast.LENGTH_SHORT);
            }
        });
    }
    
    public void showToast(int resId) {
        showToast(getText(resId));
    }

    public void showProgressDialog() {
        // Skipped while finishing, so no dialog is shown for a closing activity. This variant
        // makes the dialog non-cancelable but leaves any cancel listener set by an earlier call
        // attached.
        if (!isFinishing()) {
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }
    }

    public void showProgressDialog(DialogInterface.OnCancelListener listener) {
        if (!isFinishing()) {
            mProgressDialog.show();
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(listener);
        }
    }

    public void dismissProgressDialog() {
        // Unlike dismissMessageProgressDialog, this dismisses without checking isShowing.
        mProgressDialog.dismiss();
    }

    public void showMessageProgressDialog(int textResId) {
        // The cancelable state and listener are not reset here, so they keep whatever an earlier
        // call set on the same reused dialog.
        if (!isFinishing()) {
            mMessageProgressDialog.setMessage(getString(textResId));
            mMessageProgressDialog.show();
        }
    }

    public void showMessageProgressDialog(int textResId, DialogInterface.OnCancelListener listener) {
        if (!isFinishing()) {
            mMessageProgressDialog.setMessage(getString(textResId));
            mMessageProgressDialog.show();
            mMessageProgressDialog.setCancelable(true);
            mMessageProgressDialog.setOnCancelListener(listener);
        }
    }

    public void dismissMessageProgressDialog() {
        if (mMessageProgressDialog.isShowing()) {
            mMessageProgressDialog.dismiss();
        }
    }
    
    /**
     * Resource IDs are turned into text; a null positive or negative ID is passed on as null text.
     */
    public void showMessageAlertDialog(int title, int message, Integer positive, Integer negative, MessageAlertDialog.AlertDialogDelegate delegate) {
        showMessageAlertDialog(getText(title), getText(message),
                positive == null ? null : getText(positive),
                negative == null ? null : getText(negative),
                delegate);
    }
    
    public void showMessageAlertDialog(CharSequence title, CharSequence message, CharSequence positive, CharSequence negative, 
            final MessageAlertDialog.AlertDialogDelegate delegate) {
        if (!isFinishing()) {
            MessageAlertDialog alertDialog = new MessageAlertDialog(this);
            if (title != null) {
                alertDialog.setTitle(title);
            }
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(positive);
            alertDialog.setNegativeButton(negative);
            alertDialog.setDelegate(delegate);
            // Cancelling the dialog is reported as a negative click, so delegate must not be null.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    delegate.onClickNegativeButton();
                }
            });
            alertDialog.show();
        } 
    } 
    
    public void showMessageAlertDialog(CharSequence title, CharSequence message, CharSequence positive, CharSequence negative, 
            final MessageAlertDialog.AlertDialogDelegate delegate, MessageAlertDialog.DialogDisMissDelegate mDisMissDelegate) {
        if (!isFinishing()) {
            MessageAlertDialog alertDialog = new MessageAlertDialog(this);
            if (title != null) {
                alertDialog.setTitle(title);
            }
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(positive);
            alertDialog.setNegativeButton(negative);
            alertDialog.setDelegate(delegate);
            // Same as the overload above, plus a delegate given to the dialog for dismiss events.
            alertDialog.setDismissDelegate(mDisMissDelegate);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    delegate.onClickNegativeButton();
                }
            });
            alertDialog.show();
        } 
    } 
    
    public RhymePlayer getAudioPlayer() {
        return RhymePlayer.getInstance(this);
    }
    
    /**
     * Depends on SmartShareApplication.getInstance being non-null, which holds from the
     * application's onCreate until its onTerminate; the tracker is created on first use.
     */
    protected void addGAEvent( String category, String action ) {
		// Get tracker.
		Tracker t = SmartShareApplication.getInstance().getTracker(
				SmartShareApplication.TrackerName.APP_TRACKER );
		// Build and send an Event.
		t.send( new HitBuilders.EventBuilder()
											.setCategory( category )
											.setAction( action )
											.build( ) );
	}
	
	protected void addGAEvent( String category, String action, String label ) {
		// Get tracker.
		Tracker t = SmartShareApplication.getInstance().getTracker(
				SmartShareApplication.TrackerName.APP_TRACKER );
		// Build and send an Event.
		t.send( new HitBuilders.EventBuilder()
											.setCategory( category )
											.setAction( action )
											.setLabel( label )
											.build( ) );
	}
	
	/**
	 * Adds a label and a numeric value to the category and action; all three overloads send
	 * through the same APP_TRACKER.
	 */
	protected void addGAEvent( String category, String action, String label, long value ) {
		// Get tracker.
		Tracker t = SmartShareApplication.getInstance().getTracker(
				SmartShareApplication.TrackerName.APP_TRACKER );
		// Build and send an Event.
		t.send( new HitBuilders.EventBuilder()
											.setCategory( category )
											.setAction( action )
											.setLabel( label )
											.setValue( value )
											.build( ) );
	}
}
