package com.lordalin.chinchon;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.lordalin.chinchon.interfaces.IGooglePlayServices;
import com.lordalin.chinchon.model.LoginInfo;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.LoginUtils;
import com.lordalin.chinchon.utils.Tools;

/**
 * Google sign-in on Android: the e-mail login of the game with the user's Google account. The account picker answers
 * the activity, which hands its result to onActivityResult.
 */
public class AndroidGooglePlayServices implements IGooglePlayServices {

	public static final int REQUEST_SIGN_IN = 9001;

	private final Activity mActivity;
	private final GoogleSignInClient mClient;

	public AndroidGooglePlayServices(Activity pActivity) {
		mActivity = pActivity;
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		mClient = GoogleSignIn.getClient(pActivity, options);
	}

	@Override
	public boolean isAvailable() {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
	}

	@Override
	public void start() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.startActivityForResult(mClient.getSignInIntent(), REQUEST_SIGN_IN);
			}
		});
	}

	/**
	 * Hands the game the signed-in account (none when the picker was dismissed or failed). It runs before the game
	 * resumes, which is when the game reads it. Returns false for the results of other requests.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SIGN_IN) {
			return false;
		}
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;
		if (account == null || !Tools.isValidString(account.getEmail())) {
			LogUtil.i("Google sign-in cancelled or failed: " + task.getException());
			LoginUtils.callbackInfo(null);
		} else {
			String name = Tools.isValidString(account.getDisplayName()) ? account.getDisplayName()
					: Tools.getEmailPrefix(account.getEmail());
			LoginInfo info = new LoginInfo();
			info.emailId = account.getEmail();
			info.name = Tools.cutName(name);
			info.login = true;
			LoginUtils.callbackInfo(info);
		}
		return true;
	}
}
