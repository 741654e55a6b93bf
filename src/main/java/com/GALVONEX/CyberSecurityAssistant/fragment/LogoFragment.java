/*
 * Splash screen that plays a logo GIF, asks the backend for user guides newer than the stored
 * time, and after a two-second delay routes to the tutorial or the main screen, behind the device
 * credential prompt when the passwdLock preference is on. pageType is the shared state: it starts
 * at 1, the backend callback sets it to 2 when the response array is non-empty, and navigateGoto
 * reads it. Back presses do nothing while this screen is shown, and a credential prompt that does
 * not return RESULT_OK finishes the host activity.
 */
package com.GALVONEX.CyberSecurityAssistant.fragment;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.Utils;
import com.android.volley.NetworkResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.json.JSONArray;
import org.json.JSONException;

public class LogoFragment extends Fragment {
	private View view;
	private FragmentActivity owner;
	private ImageView imgLogo;

	private KeyguardManager keyguardManager;
	private NavController controller;
	/**
	 * 1 routes to the main screen and 2 to the tutorial; any other value makes navigateGoto do
	 * nothing.
	 */
	private int pageType = 1;
	/**
	 * Matched in onActivityResult to pick out the result of the credential prompt.
	 */
	private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_logo, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		owner = requireActivity();
		findView();
		Glide.with(owner).asGif().load(R.drawable.logo_gif_opacity).listener(new RequestListener<GifDrawable>() {
			@Override
			public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
				// The GIF plays a single time instead of looping; the end callback is empty, so
				// navigation is driven only by the backend callback and its delay.
				resource.setLoopCount(1);
				resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
					@Override
					public void onAnimationEnd(final Drawable drawable) {

					}
				});
				// Returning false lets Glide carry on and set the drawable into imgLogo itself.
				return false;
			}

			@Override
			public boolean onLoadFailed(final GlideException e, final Object model, final Target<GifDrawable> target, final boolean isFirstResource) {
				return false;
			}
		}).into(imgLogo);
		// The stored guide time is URL-encoded so characters such as spaces or '+' survive in the
		// query string.
		String params = "?lastTime="+Uri.encode(Utils.getUserGuideTime());
		// Navigation starts only from this callback, so the splash stays until the request
		// succeeds or its failure dialog button is pressed.
		Utils.apiBackendGet(getString(R.string.urlUserGuide), params, checkUserGuide());
	}

	private void findView() {
		keyguardManager = (KeyguardManager)view.getContext().getSystemService(Context.KEYGUARD_SERVICE);
		imgLogo = view.findViewById(R.id.img_logo);
		controller = Navigation.findNavController(view);
	}

	private void navigateGoto(){
		switch (pageType){
			case 2:
				Bundle bundle = new Bundle();
				bundle.putBoolean("closeFlag", false);
				controller.navigate(R.id.action_logoFragment_to_tutorialFragment, bundle);
				break;
			case 1:
				controller.navigate(R.id.action_logoFragment_to_mainFragment);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Registered with this fragment as lifecycle owner, the enabled callback consumes back
			// presses while the fragment is active and does nothing with them, so the splash
			// cannot be backed out of.
			activity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode,
	                             int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
			if(resultCode == Activity.RESULT_OK) {
				navigateGoto();
			} else {
				// Any result other than RESULT_OK, such as the user cancelling the prompt, closes
				// the whole activity instead of navigating.
				owner.finish();
			}
		}
	}

	private Utils.BackendCallback checkUserGuide(){
		return new Utils.BackendCallback() {
			@Override
			public void onSuccess(String response) {
				// Handler() binds to the current thread's Looper, so the delayed block below runs
				// on the thread this callback is invoked on.
				Handler handler = new Handler();
				try {
					JSONArray jsonArray = new JSONArray(response);
					// Example: a response of "[]" leaves pageType at 1 and leads to the main
					// screen, while an array with one entry sets it to 2 and leads to the
					// tutorial; unparsable JSON is ignored and keeps the current value.
					if(jsonArray.length() > 0) pageType = 2;
				} catch (JSONException ignored) {

				}
				// The 2000 ms delay starts only once the response has arrived, so it adds to the
				// network time.
				handler.postDelayed(() -> {
					boolean passwdLock = Utils.getSharedPreferences().getBoolean("passwdLock", false);
					if (passwdLock) {
						// If there is no secure lock screen or no confirm intent is returned, the
						// lock setting is skipped and navigation goes ahead directly.
						if(keyguardManager.isKeyguardSecure()) {
							Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent("輸入密碼", "");
							if(authIntent != null) {
								// The outcome returns through onActivityResult with this request
								// code, which decides between navigating and finishing.
								startActivityForResult(authIntent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
							} else {
								navigateGoto();
							}
						}else{
							navigateGoto();
						}
					}else{
						navigateGoto();
					}
				}, 2000);
			}

			@Override
			public void onFailure(NetworkResponse error) {
				// A dialog built from the first two strings of handleOnFailure. Its button goes on
				// as if no new guide had come.
				String[] dialogText = Utils.handleOnFailure(error, "", "");
				Utils.showDialog(view.getContext(), dialogText[0], dialogText[1], (dialog, which) -> onSuccess("[]"));
			}
		};
	}
}
