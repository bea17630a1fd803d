/*
 * Runs a two-step sign-in screen. The first tap of the login button sends the entered user ID for
 * checking, and the second sends the user ID, encoded password, app version and session token to
 * the login service. The step field decides which request onClick builds; nothing in this class
 * sets it to 2, and resetToFirstStep lowers it again. Replies go to LoginRequestCallback and
 * LoginResponseCallback, which receive this fragment. onResume and onDestroyView both return the
 * screen to step 1, so leaving in the middle of a login restarts it at the user ID.
 */
package com.zenrevo.mystock.fragment;

import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.mystock.R;

import melbelio.ConfirmDialog;
import api.network.ApiHelper;
import api.network.StockApiClient;
import app.date.ThemeUtils;
import app.fragment.handlers.LoginEditorActionListener;
import app.fragment.handlers.LoginEditorActionAltListener;
import app.fragment.handlers.LoginRequestCallback;
import app.fragment.handlers.LoginResponseCallback;
import response.ApiResponse;

import java.util.HashMap;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    public static final int INITIAL_STEP = 0;
    public View userUnderline;
    public EditText passwordInput;
    public ImageView userIcon, passwordIcon, secureImage;
    public RelativeLayout firstStep;
    public RelativeLayout secondStep;
    public TextView usernameHint;
    public TextView nextLabel;
    public LinearLayout topLayout;
    public RelativeLayout loginButton;
    public TextView usernameLabel;
    public RelativeLayout loadingView;
    /**
     * Dismissed in onDestroyView if it is still showing; it is not created in this class.
     */
    public ConfirmDialog loadingDialog3;
    public LoginListener listener;
    /**
     * Must be set before the password step, because its token is sent as the "o" login parameter.
     */
    public ApiResponse session;
    /**
     * Recycled and cleared when the view is destroyed; nothing here assigns it.
     */
    public Bitmap cachedBitmap;
    // 1 while asking for the user ID, 2 while asking for the password
    public int step = 1;
    /**
     * SystemClock.elapsedRealtime() of the last accepted step-1 tap; taps within 1000 ms of it are
     * ignored.
     */
    public long lastClickTime = 0;
    public RelativeLayout passwordLayout;
    public EditText userIdInput;

    /**
     * Undoes the password step. It lowers step by one, so it must be called while step is 2 to
     * land on 1. It then shows the user ID view again and clears both inputs and the shown user
     * name.
     */
    public final void resetToFirstStep() {
        step--;
        firstStep.setVisibility(View.VISIBLE);
        secondStep.setVisibility(View.GONE);
        nextLabel.setText(getString(R.string.next).toUpperCase());
        userIdInput.setVisibility(View.VISIBLE);
        userIdInput.setText("");
        usernameLabel.setVisibility(View.GONE);
        usernameHint.setVisibility(View.GONE);
        usernameLabel.setText("");
        passwordLayout.setVisibility(View.GONE);
        userIcon.setImageResource(R.drawable.btn_userid);
        secureImage.setImageDrawable(null);
        userUnderline.setVisibility(View.VISIBLE);

        // Puts the top margin back to the _35sdp dimension and sets the other three margins to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        params.setMargins(0, (int) getResources().getDimension(R.dimen._35sdp), 0, 0);
        topLayout.setLayoutParams(params);

        // Focus returns to the user ID field, and the password is cleared so nothing from the
        // previous attempt remains.
        userIdInput.requestFocus();
        passwordInput.setText("");
    }

    /**
     * Handles only the login button, and what it sends depends on step. Taps within a second of
     * lastClickTime are dropped: with lastClickTime at 5000 ms, a tap at 5600 ms returns at once
     * and one at 6100 ms goes through.
     */
    @Override
    public final void onClick(View view) {
        // Prevent multiple rapid clicks
        if (view.getId() == R.id.login_btn) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }

            switch (step) {
                case 1:
                    loadingView.setVisibility(View.VISIBLE);
                    // Only this branch records the click time, so the one-second guard applies to
                    // the user ID check and not to step-2 taps.
                    lastClickTime = SystemClock.elapsedRealtime();
                    // A blank or whitespace-only ID hides the spinner again and shows an error
                    // instead of calling the server.
                    if (userIdInput.getText().toString().trim().equals("")) {
                        loadingView.setVisibility(View.GONE);
                        userIdInput.requestFocus();
                        showDialog(getString(R.string.empty_userid_msg));
                        return;
                    }

                    String userID = userIdInput.getText().toString().trim();

                    if (!userID.equals("")) {
                        // Sends the trimmed ID as "u" through service.requestCheckUserID, and
                        // LoginRequestCallback handles the reply.
                        StockApiClient apiClient = new StockApiClient(activity, 1);
                        apiClient.callback = new LoginRequestCallback(this);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("u", userID);

                        apiClient.enqueueCall(apiClient.service.requestCheckUserID(params));
                    }
                    break;
                case 2:
                    // An empty password shows a dialog and sends nothing. The password is not
                    // trimmed, unlike the user ID, so spaces in it are kept.
                    if (!passwordInput.getText().toString().equals("")) {
                        loadingView.setVisibility(View.VISIBLE);
                        ThemeUtils.hideKeyboard(activity);

                        StockApiClient apiClient = new StockApiClient(activity);
                        LoginResponseCallback callback = new LoginResponseCallback(this);

                        String userIDFinal = userIdInput.getText().toString().trim();
                        String password = passwordInput.getText().toString();

                        String versionName = "1.0.0";
                        // If the package lookup throws, versionName keeps "1.0.0".
                        try {
                            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                            versionName = packageInfo.versionName;
                        } catch (Exception e) {
                            // Use default version
                        }

                        // Throws NullPointerException if session was never set.
                        String ip = session.token;

                        apiClient.callback = callback;

                        // The password goes through ApiHelper.xorEncode with the EN_KEY string
                        // resource, so only the encoded form is put in the map as "p".
                        String encryptedPassword = ApiHelper.xorEncode(password, apiClient.context.getString(R.string.EN_KEY));

                        HashMap<String, String> params = new HashMap<>();
                        params.put("u", userIDFinal);
                        params.put("p", encryptedPassword);
                        params.put("v", versionName);
                        params.put("platform", "android");
                        params.put("apporigin", "SBGAPP");
                        params.put("o", ip);
                        params.put("deviceid", "xxx");

                        // Unlike step 1, this request goes through newsService, and
                        // LoginResponseCallback handles the reply.
                        apiClient.enqueueCall(apiClient.newsService.requestLogin(params));
                    } else {
                        showDialog(getString(R.string.empty_userid_password));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds the views, applies the Roboto Medium font to both inputs and the button label, and
     * starts with the password row hidden so only the user ID shows. The keyboard action on each
     * field goes to its own editor listener.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        userIdInput = (EditText) rootView.findViewById(R.id.login_userID);
        passwordInput = (EditText) rootView.findViewById(R.id.login_password);
        userIdInput.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Medium.ttf"));
        passwordInput.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Medium.ttf"));
        topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
        loginButton = (RelativeLayout) rootView.findViewById(R.id.login_btn);
        firstStep = (RelativeLayout) rootView.findViewById(R.id.login_first);
        secondStep = (RelativeLayout) rootView.findViewById(R.id.login_second);
        usernameHint = (TextView) rootView.findViewById(R.id.usernamelbl);
        usernameHint.setText(getString(R.string.lbl_username));
        secureImage = (ImageView) rootView.findViewById(R.id.sec_img);
        nextLabel = (TextView) rootView.findViewById(R.id.login_lbl);
        nextLabel.setText(getString(R.string.next).toUpperCase());
        usernameLabel = (TextView) rootView.findViewById(R.id.login_usernamelbl);
        nextLabel.setTypeface(ThemeUtils.getInstance().getTypeface(activity, "font/Roboto-Medium.ttf"));
        loadingView = (RelativeLayout) rootView.findViewById(R.id.loadingView);
        RelativeLayout rootContentLayout = (RelativeLayout) rootView.findViewById(R.id.rootView);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.password_layout);
        passwordLayout.setVisibility(View.GONE);
        TextView versionText = (TextView) rootView.findViewById(R.id.lbl_version);

        userUnderline = rootView.findViewById(R.id.user_ul);
        userIcon = (ImageView) rootView.findViewById(R.id.ic_user);
        passwordIcon = (ImageView) rootView.findViewById(R.id.ic_password);

        // Setup click and listeners
        loginButton.setOnClickListener(this);
        userIdInput.setOnEditorActionListener(new LoginEditorActionListener(this));
        passwordInput.setOnEditorActionListener(new LoginEditorActionAltListener(this));
        return rootView;
    }

    @Override
    public final void onResume() {
        // Returning while on the password step goes back to the user ID step with both fields
        // cleared.
        super.onResume();

        if (step == 2) {

            resetToFirstStep();
        }
    }

    @Override
    public final void onDestroyView() {
        // Frees the cached bitmap and drops the activity and session references. It also sets step
        // back to 1 and hides the loading view and any open dialog, so a recreated view starts
        // fresh.
        super.onDestroyView();
        if (cachedBitmap != null) {
            try {
                // A failing recycle() is only logged, so the rest of the teardown still runs.
                cachedBitmap.recycle();
                cachedBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity = null;
        userSession = null;
        step = 1;
        loadingView.setVisibility(View.GONE);
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.dismiss();
        }
    }

    @Override
    public final void onRetryRequested(int number) {
    }

    public interface LoginListener {
    }

}
