package com.evnevo.travel.bulgaria;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * This fragment publishes a status update or a photo on Facebook.
 */
public class FacebookPublishFragment extends Fragment {
	/**
	 * Prefix for every lifecycle log line of this fragment.
	 */
	static final String TAG = FacebookPublishFragment.class.getSimpleName();
	
	/**
	 * List of permissions, required for post on a wall.
	 */
	private static final List<String> publishPermissions = Arrays.asList("publish_actions");
	
	/** UI helper object. */
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Callback to the session state change.
	 */
	private final Session.StatusCallback sessionCallback = new SessionCallback(this);
	
    private ProgressDialog progressDialog;
	
	/**
	 * Variable to store whether the post is processing.
	 */
	boolean postInProgress = false;
	
	/**
	 * Creates a new instance of the Facebook sharing fragment.
	 * @param bitmap The image to attach to a wall post.
	 * @param description The text of the post.
	 * @return The new instance of the Facebook sharing fragment.
	 */
	public static FacebookPublishFragment newInstance(Bitmap bitmap, String description) {
		// The bitmap goes into the argument Bundle as PNG bytes; PNG is lossless, so the quality
		// value 100 is ignored. A null bitmap throws here.
		ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
		
		FacebookPublishFragment fragment = new FacebookPublishFragment();
		Bundle args = new Bundle();
		// The action is stored by ordinal, so reordering PublishAction changes what stored
		// arguments mean.
		args.putInt("action", PublishAction.POST_ON_WALL.ordinal());
		args.putByteArray("bitmapBytes", bitmapStream.toByteArray());
		args.putString("description", description);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	        ViewGroup container, Bundle savedInstanceState) {
	    Log.v(TAG, ".onCreateView");
		
		super.onCreateView(inflater, container, savedInstanceState);
	    View view = inflater.inflate(R.layout.progress_bar_indeterminate, container, false);
	    // Retaining the instance keeps postInProgress and uiHelper across configuration changes
	    // instead of rebuilding them.
	    setRetainInstance(true);
	    return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, ".onCreate");
		
		super.onCreate(savedInstanceState);
		
    	// onResume, onPause and onActivityResult all call uiHelper, so it must be created here,
    	// before any of them run.
    	uiHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
		uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, ".onResume");
		
		super.onResume();
		
        // A new dialog is shown on every resume; onPause dismisses it, keeping show and dismiss
        // paired.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.facebook_progress_dialog_wait_message));
        progressDialog.show();
		
		uiHelper.onResume();
		Session session = Session.getActiveSession();
		if ( session == null ) {
			// Do nothing.
		}
		else if ( session.isOpened() || session.isClosed() ) {
			onSessionStateChange(session, session.getState(), null);
		}
		
		// This is the exact complement of the branch above for a non-null session.
		if ( session != null &&
			 !session.isOpened() && !session.isClosed() ) {
			session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, ".onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		Log.v(TAG, ".onPause");
		
		super.onPause();
		uiHelper.onPause();
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		Log.v(TAG, ".onDestroy");
		
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, ".onSaveInstanceState");
		
	    super.onSaveInstanceState(outState);
	    // Save the active session.
		Session.saveSession(Session.getActiveSession(), outState);
	}
	
	/**
	 * Removes the current fragment.
	 */
	final void removeFragment() {
		// getActivity() is null once the fragment is detached, so this must only run while it is
		// added. showPublishResult checks this before calling.
		Log.v(TAG, ".removeFragment");
		
		FragmentTransaction trans = getActivity()
										.getSupportFragmentManager()
										.beginTransaction();
		trans.remove(FacebookPublishFragment.this).commit();
	}
	
	/**
     * Performs processing when the Session state changes.
     * @param session The current Facebook Session.
     * @param state The Session state.
     * @param exception An exception, if any, that occurred.
     */
	final void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	Log.v(TAG, ".onSessionStateChange");
    	
    	// Only cancelled operations and failed authorizations end the flow. Any other exception falls through to the
    	// state checks.
    	if ( exception instanceof FacebookOperationCanceledException ||
    		 exception instanceof FacebookAuthorizationException ) {
    		Log.e(TAG, "Facebook exception: " + exception.getMessage());
    		removeFragment();
    	}
		else if (state.isOpened()) {
		    performPublish();
		}
		else if (state.isClosed()) {
			if ( session != null ) {
				session.closeAndClearTokenInformation();
			}
			Session.setActiveSession(null);
			
			// Replace the current fragment with another.
			Log.v(TAG, ".replaceFragment");
			// Needs getView() to be non-null and its parent to be a ViewGroup. The fragment is put
			// back into that same container.
			int containerId = ((ViewGroup)getView().getParent()).getId();
			FragmentTransaction trans = getActivity()
											.getSupportFragmentManager()
											.beginTransaction();
			trans.replace(containerId, FacebookPublishFragment.this).commit();
		}
    }
	
	/**
	 * Performs the requested publishing if the publish permission is granted,
	 * otherwise requests the permission.
	 */
	private void performPublish() {
	    Log.v(TAG, ".performPublish");
	    
	    Log.v(TAG, ".hasPublishPermission");
	    Session currentSession = Session.getActiveSession();
	    boolean hasPublishPermission = false;
		// Checks for the same literal as publishPermissions; the two must stay in step.
		if ( currentSession != null &&
			 currentSession.getPermissions().contains("publish_actions") ) {
			hasPublishPermission = true;
		}
	    if ( hasPublishPermission ) {
	    	Bundle args = getArguments();
	    	int action = args.getInt("action");
	    	
	    	// The ordinal comparison matches how newInstance stored the action.
	    	if ( PublishAction.NEW_STATUS.ordinal() == action ) {
	    		String newStatus = args.getString("newStatus");
	    		postStatusUpdate(newStatus);
	    	}
	    	else if ( PublishAction.POST_ON_WALL.ordinal() == action ) {
	    		String description = null;
	    		byte[] bitmapBytes = args.getByteArray("bitmapBytes");
	    		description = args.getString("description");
		    	postOnWall(bitmapBytes, description);	    		
	    	}
	    }
	    else {
	    	currentSession = Session.getActiveSession();
	    	try {
	    		currentSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, publishPermissions));
	    	}
	    	// The session cannot take a new permissions request, so it is opened again.
	    	catch (UnsupportedOperationException exc) {
	    		Log.w(TAG, "Facebook sessions seems inactive/expired. Trying to re-establish it.");
	    		
				currentSession.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
	    	}
	    }
	}
	
	/**
	 * Displays a message with the result of the posting operation.
	 * @param result The request error, or null on success.
	 */
	private void showPublishResult(FacebookRequestError result) {
	    Log.v(TAG, ".showPublishResult");
	    
	    // Publish callbacks can arrive after the user has left. getString and getActivity would
	    // fail on a detached fragment.
	    if ( isRemoving() || !isAdded() ) {
	    	// The Activity is not attached anymore so nothing to do here.
	    	return;
	    }
	    
		String message;
		
	    if ( result == null ) {
	    	message = getString(R.string.facebook_publish_success);
	    }
	    else {
	        // On failure, the error message is shown as the toast.
	        message = result.getErrorMessage();
	    }
	    
	    Toast.makeText(FacebookPublishFragment.this
	    				.getActivity(),
	    				message,
	    				Toast.LENGTH_LONG)
					.show();
	    
		removeFragment();
	}
	
	private void postStatusUpdate(String status) {
        Log.v(TAG, ".postStatusUpdate");
        
        // postInProgress blocks a second request until the callback clears it. The flag is cleared
        // only after the result is shown.
        if ( !postInProgress ) {
        	postInProgress = true;
        	
        	Session currentSession = Session.getActiveSession();
        	
            Request.Callback callback = new Request.Callback() {
        		@Override
        		public void onCompleted(Response response) {
        			showPublishResult(response.getError());
    		         
    		        postInProgress = false;
        		}
        	};
        	
            Bundle params = new Bundle();
            params.putString("message", status);

            new Request(
                		currentSession,
                    "me/feed",
                    params,
                    HttpMethod.POST,
                    callback
            ).executeAsync();
        }
	}
	
    private void postOnWall(byte[] bitmapBytes, String description) {
        Log.v(TAG, ".postOnWall");
        
        if ( !postInProgress ) {
        	postInProgress = true;
        	
        	// Get the bitmap object from its byte array representation.        	
        	Bitmap picture = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        	
        	Session currentSession = Session.getActiveSession();
        	
        	Request.Callback callback = new Request.Callback() {
        		@Override
        		public void onCompleted(Response response) {
        			showPublishResult(response.getError());
        			
        			postInProgress = false;
        		}
        	};
        	
            Bundle params = new Bundle(1);
            params.putParcelable("picture", picture);

            Request request =
            new Request(
            		currentSession,
                "me/photos",
                params,
                HttpMethod.POST,
                callback
            );

            Bundle postParams = request.getParameters();
            postParams.putString("message", description);
            
            request.executeAsync();
        }
    }
}
