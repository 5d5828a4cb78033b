/*
 * Shows the servers of one list mode in a pull-to-refresh list and, when that mode holds a single
 * internet scanner, swaps in a cloud login form, a progress view or a message panel chosen from
 * that scanner's form tag. The list mode and the derived panel state live in two fields that
 * create sets, parseBundle restores and onSaveInstanceState writes back. onCreateView finds and
 * wires the views, and it must run before rebuildServerList, updateSwipeRefreshWidget and
 * updateCloudUI. onViewCreated and onResume call those three in that order, so the empty message
 * set by the rebuild is then kept or hidden by the panel update. Pull and cancel gestures start or
 * stop the rescannable scanners of the mode.
 */
package com.evnezo.android.remotix;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnezo.NFoundation.NString;
import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.UI.RXPull2Update;
import com.evnezo.remotix.client.gsconnection.RXGSConnection;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;
import com.evnezo.remotix.client.serverlist.RXNetScannerInet;

import java.util.ArrayList;

public class MainServerListFragment extends Fragment implements RXPull2Update.OnRefreshListener {

    /**
     * Panel states of the cloud tab. getCloudTabMode picks one from the scanner state, and
     * updateCloudUI maps each one to the visibility of the login form, progress and empty-message
     * views. getCloudTabMode never returns unknown.
     */
    public enum cloudMode {
        serverList,
        loginForm,
        loginFormProgress,
        loginFormError,
        loginFormMessage,
        unknown;

        /**
         * Key under which the panel state is saved to and read from the instance-state bundle.
         */
        public static final String BUNDLE_KEY = "cloudMode";
    }

    static final String TAG = "MainServerListFragment";

    /**
     * Builds a fragment for the given list mode that starts on the plain server list panel. The
     * fields are set directly rather than through arguments, so when the system re-creates the
     * fragment the mode comes back only through the saved-state bundle.
     */
    public static MainServerListFragment create(ServerListWrapper.listMode mode) {
        MainServerListFragment result = new MainServerListFragment();
        result.mCurrentMode = mode;
        result.mCurrentCloudMode = cloudMode.serverList;
        return result;
    }

    private MainServerListAdapter mMainServerListAdapter;
    /**
     * Restores the list mode and panel state from a saved-state bundle. Each field stays untouched
     * when the bundle is null or lacks its key. It is called from both onCreate and onCreateView,
     * which receive the same saved state.
     */
    private void parseBundle(Bundle savedInstanceState, String methodName) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("listMode")) {
                this.mCurrentMode = (ServerListWrapper.listMode)savedInstanceState.getSerializable("listMode");
            }
            if (savedInstanceState.containsKey(cloudMode.BUNDLE_KEY)) {
                this.mCurrentCloudMode = (cloudMode)savedInstanceState.getSerializable(cloudMode.BUNDLE_KEY);
            }
        }
    }

    /**
     * Mode used when neither create nor a saved bundle sets one.
     */
    protected ServerListWrapper.listMode mCurrentMode = ServerListWrapper.listMode.specificUID;
    private cloudMode mCurrentCloudMode = cloudMode.serverList;
    protected static final boolean LOG_LIFECYCLE = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseBundle(savedInstanceState, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parseBundle(savedInstanceState, "onCreateView");
        View result = inflater.inflate(R.layout.serverlist_fragment, container, false);

        RecyclerView serverList = (RecyclerView)result.findViewById(R.id.serverlistRecyclerView);
        // The list's own size does not depend on its contents, so item changes don't force a full
        // relayout of the RecyclerView.
        serverList.setHasFixedSize(true);

        serverList.setLayoutManager(new SafeLLM(getContext()));
        serverList.setItemAnimator(new DefaultItemAnimator());

        // The adapter is bound to the mode current at view creation, so a mode restored from the
        // bundle must be parsed first, as it is above.
        mMainServerListAdapter = new MainServerListAdapter(mCurrentMode);
        serverList.setAdapter(mMainServerListAdapter);

        // Only the stored-servers list gets item touch handling, through ServerListITHCallback.
        if (mCurrentMode == ServerListWrapper.listMode.allStored) {
            ItemTouchHelper.Callback serverListITHCallback = new ServerListITHCallback(mMainServerListAdapter);
            ItemTouchHelper ith = new ItemTouchHelper(serverListITHCallback);
            ith.attachToRecyclerView(serverList);
        }

        // The fragment itself receives onRefresh and onCancel from the pull widget.
        mRXPull2Update = (RXPull2Update)result.findViewById(R.id.serverlistSwipeRefreshRoot);
        mRXPull2Update.setOnRefreshListener(this);
        mRXPull2Update.setColorSchemeResources(R.color.accent_color);

        mProgressRoot = result.findViewById(R.id.cloudLoginProgressRoot);
        mLoginFormRoot = result.findViewById(R.id.cloudLoginFormRoot);

        mEmptyMessageRoot = result.findViewById(R.id.emptyMessageRoot);
        mEmptyMessage = (TextView)result.findViewById(R.id.emptyMessage);
        mErrorMessage = (TextView)result.findViewById(R.id.cloudLoginError);

        // Must follow the lookup of mErrorMessage, because tuneCloudUI sets that view's text.
        tuneCloudUI(result);

        return result;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the list and panels once the view exists. onResume repeats the same three calls in
        // the same order.
        rebuildServerList(null);
        updateSwipeRefreshWidget();
        updateCloudUI();
    }

    private View mEmptyMessageRoot;
    private TextView mErrorMessage;
    private TextView mEmptyMessage;

    private View mProgressRoot;
    private View mLoginFormRoot;
    private EditText mLogin;
    private EditText mPassword;
    private Button mLoginBtnLeft;
    private Button mLoginBtnRight;

    /**
     * Localizes the static texts of the login panel and makes three texts open web pages. Both
     * log-in buttons and the password field's keyboard action share one submit handler.
     */
    public void tuneCloudUI(View view) {

        TextView topMessage1 = (TextView)view.findViewById(R.id.cloudLoginTopMessage1);
        String text = NLocalized.localize("Control your computer anywhere from any device with Remotix Cloud! It organizes all your machines in your personal cloud.");
        topMessage1.setText(text);

        TextView topMessage2 = (TextView)view.findViewById(R.id.cloudLoginTopMessage2);
        text = NLocalized.localize("Visit remotixcloud.com");
        Utils.makeLink(topMessage2, text, "remotixcloud.com", "#02a8f3");
        topMessage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemotixApp.startViewActivitySafe("https://remotixcloud.com", true);
            }
        });

        TextView cloudLoginForgot = (TextView)view.findViewById(R.id.cloudLoginForgot);
        cloudLoginForgot.setText(NLocalized.localize("Forgot password?"));
        cloudLoginForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemotixApp.startViewActivitySafe("https://remotixcloud.com/forgot/", true);
            }
        });

        TextView cloudLoginCreateAcc = (TextView)view.findViewById(R.id.cloudLoginCreateAcc);
        cloudLoginCreateAcc.setText(NLocalized.localize("Create Account"));
        cloudLoginCreateAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemotixApp.startViewActivitySafe("https://remotixcloud.com/register/", true);
            }
        });

        mLogin = (EditText)view.findViewById(R.id.cloudLoginEmail);
        mPassword = (EditText)view.findViewById(R.id.cloudLoginPassword);
        TextInputLayout loginEmailTIL = (TextInputLayout)view.findViewById(R.id.cloudLoginEmailTIL);
        loginEmailTIL.setHint(NLocalized.localize("Email"));

        TextInputLayout loginPasswordTIL = (TextInputLayout)view.findViewById(R.id.cloudLoginPasswordTIL);
        loginPasswordTIL.setHint(NLocalized.localize("Password"));

        mLoginBtnLeft = (Button)view.findViewById(R.id.cloudLoginButtonLeft);
        mLoginBtnRight = (Button)view.findViewById(R.id.cloudLoginButtonRight);
        // The two buttons carry the same label and handler. updateCloudUI shows only one of them,
        // depending on the phone or tablet layout.
        mLoginBtnLeft.setText(NLocalized.localize("Log In").toUpperCase());
        mLoginBtnRight.setText(NLocalized.localize("Log In").toUpperCase());
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed. The password field is cleared on every submit attempt,
                // whether or not the input passes the check below.
                String login = mLogin.getText() == null ? "" : mLogin.getText().toString().trim();
                String password = mPassword.getText() == null ? "" : mPassword.getText().toString().trim();
                mPassword.setText("");
                // An empty email or password only shows a toast and never reaches the connection.
                // For example, an input of three spaces counts as empty after trim.
                if (login.isEmpty() || password.isEmpty()) {
                    Toast.makeText(RemotixApp.getInstanceWeak(),
                            NLocalized.localize("Email or password is not valid"),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Hides the keyboard with the window token of the view that submitted, either
                    // a button or the password field.
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager)RemotixApp.getInstanceWeak()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Hands the credentials to the shared connection without changing the panel
                    // here. The panel follows the scanner's form tag the next time updateCloudUI
                    // runs.
                    RXGSConnection.gsConnection().setLogin(NString.stringWithJString(login),
                            NString.stringWithJString(password));
                }
            }
        };
        mLoginBtnLeft.setOnClickListener(clickListener);
        mLoginBtnRight.setOnClickListener(clickListener);

        // The keyboard's action key is labelled Log In and reports IME_ACTION_DONE, which the
        // listener below treats as a submit.
        mPassword.setImeActionLabel(NLocalized.localize("Log In"), EditorInfo.IME_ACTION_DONE);
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both the IME "done" action and a hardware Enter key submit, the key on its
                // press only. Returning true consumes the event, its release included.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clickListener.onClick(v);
                    handled = true;
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        clickListener.onClick(v);
                    handled = true;
                }
                return handled;
            }
        });

        // The error text is set once here, and updateCloudUI only toggles whether it is visible.
        mErrorMessage.setText(NLocalized.localize("Email or password is not valid"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both enums are stored as Serializable under the keys that parseBundle reads back.
        outState.putSerializable("listMode", this.mCurrentMode);
        outState.putSerializable(cloudMode.BUNDLE_KEY, this.mCurrentCloudMode);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        rebuildServerList(null);
        updateSwipeRefreshWidget();
        updateCloudUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mRXPull2Update.removeAllViews();
    }

    //
    // pull to update

    protected RXPull2Update mRXPull2Update;

    @Override
    public void onRefresh() {
        // Rescans each scanner of this mode that allows rescanning and is idle, so a pull never
        // restarts a scan that is already running.
        ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        for (RXNetScanner scanner : scanners) {
            if (scanner.isRescanEnabled() && !scanner.isScanning()) {
                scanner.rescan();
            }
        }
    }

    @Override
    public void onCancel() {
        // Mirror of onRefresh: it stops only the rescannable scanners that are scanning at the
        // moment.
        ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
        for (RXNetScanner scanner : scanners) {
            if (scanner.isRescanEnabled() && scanner.isScanning()) {
                scanner.stop();
            }
        }
    }

    //
    // data

    public void rebuildServerList(final RXNetScanner changedScanner) {
        // Does nothing before onCreateView has created the adapter, or while the fragment has no
        // activity.
        if (mMainServerListAdapter != null && getActivity() != null) {

            boolean thisIs4Me = false;
            // A non-null scanner triggers a rebuild only if its UID matches one of this mode's
            // scanners. For example, if this mode's scanners have UIDs A and B, a change reported
            // for C is ignored.
            if (changedScanner != null) {
                ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
                for (RXNetScanner scanner : scanners) {
                    if (scanner.scannerUid().compare(changedScanner.scannerUid()) == 0) {
                        thisIs4Me = true;
                        break;
                    }
                }
            } else {
                // null - rebuild regardless of the scanner
                thisIs4Me = true;
            }

            if (thisIs4Me) {
                // In specificUID mode the first scanner, which must exist, is the one shown. A
                // non-internet scanner with no servers shows its no-content message, or a
                // localized fallback when that message is null. Internet scanners are left to
                // updateCloudUI.
                if (mCurrentMode == ServerListWrapper.listMode.specificUID) {
                    ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
                    RXNetScanner thisScanner = scanners.get(0);
                    if (!(thisScanner instanceof RXNetScannerInet)) {
                        if (ServerListWrapper.serversFiltered(thisScanner, false).count() > 0) {
                            mEmptyMessageRoot.setVisibility(View.GONE);
                        } else {
                            mEmptyMessageRoot.setVisibility(View.VISIBLE);
                            RXNetScannerForm scannerForm = thisScanner.noContentForm();
                            String s = scannerForm.message() == null ?
                                    NLocalized.localize("Unknown error") : scannerForm.message().jString();
                            mEmptyMessage.setText(s);
                        }
                    }
                } else {
                    // Modes other than specificUID never show the empty panel.
                    mEmptyMessageRoot.setVisibility(View.GONE);
                }


                // The adapter is rebuilt only after the empty panel has been updated, and only for
                // relevant changes.
                mMainServerListAdapter.smartRebuild();
            }
        }
    }

    /**
     * Enabled if any scanner allows rescanning, spinning if any such scanner is scanning. Both
     * stay off while a login panel is showing, as the scanner state shows it now.
     */
    public void updateSwipeRefreshWidget() {
        boolean makeItEnabled = false;
        boolean makeItSpinning = false;

        if (getCloudTabMode() == cloudMode.serverList) {
            ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
            for (RXNetScanner scanner : scanners) {
                // Flags are ORed across scanners. With one rescannable idle scanner and one
                // non-rescannable scanning scanner, the widget is enabled but not spinning.
                makeItEnabled |= (scanner.isRescanEnabled());
                makeItSpinning |= (scanner.isRescanEnabled() && scanner.isScanning());
            }
        }

        mRXPull2Update.setEnabled(makeItEnabled);
        mRXPull2Update.setRefreshing(makeItSpinning);
    }

    /**
     * Recomputes the panel state from the scanners, stores it for saving, and sets the visibility
     * of the form, progress, error and empty views. It does nothing while the fragment has no
     * view.
     */
    public void updateCloudUI() {
        if (getView() != null) {
            mCurrentCloudMode = getCloudTabMode();
            switch (mCurrentCloudMode) {
                case serverList:
                    mLoginFormRoot.setVisibility(View.GONE);
                    mProgressRoot.setVisibility(View.GONE);
                    // rebuildServerList has set the empty message of a single scanner that is not Inet
                    if (mCurrentMode != ServerListWrapper.listMode.specificUID
                            || ServerListWrapper.getScanners(mCurrentMode).get(0) instanceof RXNetScannerInet) {
                        mEmptyMessageRoot.setVisibility(View.GONE);
                    }
                    break;
                case loginForm:
                case loginFormError:
                    // The wrong-login error appears only while the email field is non-empty.
                    // INVISIBLE, unlike GONE, keeps the error's space in the layout.
                    boolean emptyEmail = mLogin.getText().toString().isEmpty();
                    mErrorMessage.setVisibility(mCurrentCloudMode == cloudMode.loginFormError &&
                            !emptyEmail ? View.VISIBLE : View.INVISIBLE);
                    mLoginFormRoot.setVisibility(View.VISIBLE);
                    mProgressRoot.setVisibility(View.GONE);
                    mEmptyMessageRoot.setVisibility(View.GONE);
                    break;
                // The progress view and the login form are both visible while logging in.
                case loginFormProgress:
                    mLoginFormRoot.setVisibility(View.VISIBLE);
                    mProgressRoot.setVisibility(View.VISIBLE);
                    mEmptyMessageRoot.setVisibility(View.GONE);
                    break;
                case loginFormMessage:
                    mLoginFormRoot.setVisibility(View.GONE);
                    mProgressRoot.setVisibility(View.GONE);
                    mEmptyMessageRoot.setVisibility(View.VISIBLE);

                    // Expects at least one scanner. The first scanner's no-content message, or a
                    // localized fallback, fills the empty panel.
                    ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
                    RXNetScannerForm scannerForm = scanners.get(0).noContentForm();
                    String s = scannerForm.message() == null ?
                            NLocalized.localize("Unknown error") : scannerForm.message().jString();
                    mEmptyMessage.setText(s);
                    break;
                default:
            }

            // Shows exactly one of the two log-in buttons for phone or tablet. Any other UI mode
            // leaves their visibility unchanged.
            switch (MainActivity.currentInstance().currentUIMode()) {
                case phone:
                    mLoginBtnLeft.setVisibility(View.VISIBLE);
                    mLoginBtnRight.setVisibility(View.GONE);
                    break;
                case tablet:
                    mLoginBtnLeft.setVisibility(View.GONE);
                    mLoginBtnRight.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Only singleCloud or specificUID modes with exactly one scanner, and that scanner an internet
     * one, can leave serverList. Its form tag, compared case-insensitively, selects progress,
     * login or error. A message tag selects the server list if the scanner has servers and the
     * message panel if not. Unmatched tags stay serverList.
     */
    private cloudMode getCloudTabMode() {
        cloudMode result = cloudMode.serverList;

        switch (mCurrentMode) {
            default:
                result = cloudMode.serverList;
                break;
            case singleCloud:
            case specificUID:
                ArrayList<RXNetScanner> scanners = ServerListWrapper.getScanners(mCurrentMode);
                if (scanners != null && scanners.size() == 1 && scanners.get(0) instanceof RXNetScannerInet) {
                    RXNetScanner scannerInet = scanners.get(0);
                    RXNetScannerForm status = scannerInet.noContentForm();
                    String stateTag = status.tag().jString();
                    if (stateTag.equalsIgnoreCase("kNetScannerFormInetLoggingIn")) {
                        result = cloudMode.loginFormProgress;
                    } else if (stateTag.equalsIgnoreCase("kNetScannerFormInetNoLogin")) {
                        result = cloudMode.loginForm;
                    } else if (stateTag.equalsIgnoreCase("kNetScannerFormInetWrongLogin")) {
                        result = cloudMode.loginFormError;
                    } else if (stateTag.equalsIgnoreCase("kNetScannerFormMessage")) {
                        if (ServerListWrapper.serversFiltered(scannerInet, false).count() > 0) {
                            result = cloudMode.serverList;
                        } else {
                            result = cloudMode.loginFormMessage;
                        }
                    }
                }
                break;
        }
        return result;
    }

    public MainServerListAdapter getServerListAdapter() {
        return mMainServerListAdapter;
    }
}
