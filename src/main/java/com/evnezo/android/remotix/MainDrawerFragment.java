/*
 * Hosts the navigation drawer: a RecyclerView menu built by MainDrawerMenuAdapter under a
 * cloud-login header. When a cloud session is logged in, tapping the header switches mCurrentMode
 * between mainMenu and logoutMenu and asks the adapter to rebuild. Otherwise the tap opens cloud
 * login through the current MainActivity. The fragment is passed to the adapter and is the click
 * listener for menu rows, mapping a clicked row's adapter position to a menu item and opening the
 * matching dialog, settings screen, web page or email composer.
 */
package com.evnezo.android.remotix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnezo.android.NLocalized;
import com.evnezo.android.remotix.Settings.SettingsScreenDirector;
import com.evnezo.android.remotix.UI.Dialogs.DialogStore;
import com.evnezo.remotix.client.serverlist.RXNetScanner;

import java.util.Locale;

public class MainDrawerFragment extends Fragment implements View.OnClickListener{
	static final String TAG = "MainDrawerFragment";
    private static final boolean LOG_LIFECYCLE = BuildConfig.DEBUG && false;

    static final boolean USE_DIFF_ANIMATION = true;

    /**
     * Drawer state kept by the fragment; unknown is only the field's initial value before
     * onCreateView, and BUNDLE_KEY names its entry in the saved state.
     */
    public enum mode {
        unknown,
        mainMenu,
        logoutMenu;

        public static final String BUNDLE_KEY = "mode";
    };

    mode mCurrentMode = mode.unknown;

    private RecyclerView mRecyclerView;

    public static MainDrawerFragment create() {
        MainDrawerFragment f = new MainDrawerFragment();
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // A recreated fragment restores the saved mode, while a fresh start always opens on
        // mainMenu; a saved bundle without the key leaves the field unchanged.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(mode.BUNDLE_KEY)) {
                mCurrentMode = (mode) savedInstanceState.getSerializable(mode.BUNDLE_KEY);
            }
        } else {
            mCurrentMode = mode.mainMenu;
        }

		View view = inflater.inflate(R.layout.drawer_menu_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.drawerMenuRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new SafeLLM(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mMenuAdapter = new MainDrawerMenuAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(mMenuAdapter);

        mDrawerLoginCloudIcn = (ImageView) view.findViewById(R.id.drawerLoginCloudDropdownIcon);
        mDrawerLoginCloudText = (TextView) view.findViewById(R.id.drawerLoginCloudText);
        // Called only after both header views are looked up, since refreshDrawerLoginUI writes to
        // them.
        refreshDrawerLoginUI();
        View loginCloudRoot = view.findViewById(R.id.drawerHeaderLoginRoot);
        loginCloudRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RemotixApp.isCloudLoggedIn()) {
                    // Toggles between the two menus; any other mode, such as unknown, is left as
                    // it is.
                    switch (mCurrentMode) {
                        case mainMenu:
                            mCurrentMode = mode.logoutMenu;
                            break;
                        case logoutMenu:
                            mCurrentMode = mode.mainMenu;
                            break;
                    }
                    refreshDrawerLoginUI();
                    mMenuAdapter.smartRebuild();
                } else {
                    if (MainActivity.currentInstance() != null) {
                        MainActivity.currentInstance().showCloudFromDrawer();
                    }
                }
            }
        });

		return view;
	}

 	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored so that a recreated fragment reopens the same menu, such as an open logout menu
        // after rotation.
        savedInstanceState.putSerializable(mode.BUNDLE_KEY, mCurrentMode);
    }

	@Override
	public void onPause() {
        super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private MainDrawerMenuAdapter mMenuAdapter;

    private ImageView mDrawerLoginCloudIcn;
    private TextView mDrawerLoginCloudText;

    /**
     * Shows a down arrow in mainMenu and an up arrow in logoutMenu while logged in. When logged
     * out it hides the arrow and, if the logout menu is open, returns to mainMenu and rebuilds the
     * list. In every case the header text comes from the internet scanner's additionalInfo.
     */
    public void refreshDrawerLoginUI() {
        if (RemotixApp.isCloudLoggedIn()) {
            switch (mCurrentMode) {
                case mainMenu:
                    mDrawerLoginCloudIcn.setImageResource(R.drawable.drawer_arrow_down);
                    break;
                case logoutMenu:
                    mDrawerLoginCloudIcn.setImageResource(R.drawable.drawer_arrow_up);
                    break;
                default:
                    break;
            }
            mDrawerLoginCloudIcn.setVisibility(View.VISIBLE);
        } else {
            mDrawerLoginCloudIcn.setVisibility(View.GONE);
            if (mCurrentMode == mode.logoutMenu) {
                mCurrentMode = mode.mainMenu;
                mMenuAdapter.smartRebuild();
            }
        }
        RXNetScanner inetsc = ServerListWrapper.getServerList().inetScanner();
        mDrawerLoginCloudText.setText(inetsc.additionalInfo().jString());
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION comes back when the clicked view is not currently bound to an adapter row,
        // and the click is then ignored.
        int position = mRecyclerView.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) return;
        MainDrawerMenuAdapter.menuItem selected = mMenuAdapter.getMenuItem(position);
        switch (selected) {
            case itemQC:
                DialogStore.showLoginQC(false);
                break;
            case itemSettings:
                // Settings open only when TaskManager.done() returns true; otherwise the tap does
                // nothing.
                if (TaskManager.done()) {
                    SettingsScreenDirector.GoEdit.ApplicationSettings(getActivity());
                }
                break;
            case itemImportExport:
                // Without external storage permission, only the permission request is shown and
                // the import/export dialog is not opened by this tap.
                if (PermissionManager.isNeedPermission(PermissionManager.dangerous.externalStorage)) {
                    DialogStore.ask4Permission(PermissionManager.dangerous.externalStorage);
                } else {
                    DialogStore.showImportExport();
                }
                break;
            case itemFacebook:
                try {
                    // Use the Facebook app when it is installed, otherwise the mobile site
                    getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // getPackageInfo throws when the package is absent, so the catch below opens
                    // the mobile web page instead.
                    RemotixApp.startViewActivitySafe("fb://profile/000000000000000", false);
                } catch (Exception ex) {
                    RemotixApp.startViewActivitySafe("https://m.facebook.com/ExampleVendor", true);
                }
                break;
            case itemTwitter:
                RemotixApp.startViewActivitySafe("https://www.twitter.com/examplevendor", true);
                break;
            case itemNews:
                RemotixApp.startViewActivitySafe(((RemotixApp) getActivity().getApplicationContext()).buildWhatsNewLink(), true);
                break;
            case iteHelp:
                // The help page is chosen by the device language code, for example "de" for
                // German.
                RemotixApp.startViewActivitySafe("http://www.vendor.example/remotix/help-android/" + Locale.getDefault().getLanguage(), true);
                break;
            case itemPrivacy:
                RemotixApp.startViewActivitySafe("http://www.vendor.example/privacy", true);
                break;
            case itemFeedback: {
                // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps; with name
                // "App", version "5.0" and build 120, the subject reads "App 5.0 (120)".
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                RemotixApp app = (RemotixApp) getActivity().getApplicationContext();
                String subject =
                        String.format("%s %s (%d)",
                                app.getAppName(),
                                app.getAppVersion(),
                                app.getAppBuild());
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, "");
                // resolveActivity returns null when no email app is installed, and a toast is
                // shown instead of starting an intent that would fail.
                if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(i);
                } else {
                    String noClient = NLocalized.localize("No email client found", "[droid] feedback fail");
                    Toast.makeText(getActivity(), noClient, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case itemAbout:
                DialogStore.showAbout();
                break;
            case itemCloudLogout:
                DialogStore.showCloudPoliteLogouter();
                break;
        }
    }
}
