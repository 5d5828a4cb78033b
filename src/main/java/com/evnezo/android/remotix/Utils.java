/*
 * Stateless static helpers: an MD5 hex digest, the starting zoom for a remote screen, array casts,
 * property-list loaders, a URL trimmer, system UI hiding, a link-styled text helper and menu item
 * setters that tolerate a null menu.
 */
package com.evnezo.android.remotix;

import android.app.Activity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NPropertyList;
import com.evnezo.NFoundation.NString;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Utils {
    /**
     * Hex-encodes the digest as two lowercase digits per byte, giving 32 characters; the input
     * string is encoded with the platform default charset.
     */
    public static String md5(String s) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(s.getBytes());
        byte[] messageDigest = digest.digest();

        // Create Hex String
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            // Masking with 0xFF turns a byte of -1 into 255, printed as ff, rather than a
            // sign-extended negative int.
            hexString.append(String.format("%02x", 0xFF & aMessageDigest));
        }
        return hexString.toString();
    }

    /**
     * Fits the remote screen into the window without enlarging it. A 1080x1934 view less 14 px
     * gives 1080x1920; for a 1920x1080 screen the ratios are 0.5625 and about 1.78, so 0.5625 is
     * returned.
     */
    public static double calculateInitialScaleFactor(Activity act, int fb_width, int fb_height) {
        View vw = act.getWindow().getDecorView().getRootView(); //can be any view actually
        float width = vw.getWidth();
        float height = vw.getHeight();
        height -= 14; // footer
        double widthRatio = width / fb_width;
        double heightRatio = height / fb_height;
        return Math.min(1.0, Math.min(widthRatio, heightRatio));
    }

    /**
     * Casts each element; a non-Integer element throws ClassCastException, and null stays null.
     */
    public static Integer[] toIntegerArray(Object[] in) {
        Integer[] res = new Integer[in.length];
        for (int i = 0; i < in.length; ++i)
            res[i] = (Integer) in[i];
        return res;
    }

    public static String[] toStringArray(Object[] in) {
        String[] res = new String[in.length];
        for (int i = 0; i < in.length; ++i)
            res[i] = (String) in[i];
        return res;
    }

    /**
     * Returns an empty dictionary when the file cannot be read as a property list, so callers
     * never get null.
     */
    public static NDictionary loadHosts(String hostsPath) {
        NObject stream = NPropertyList.propertyListWithFile(NString.stringWithJString(hostsPath));
        return stream == null ? new NDictionary() : (NDictionary) stream;
    }

    /**
     * Returns null for a missing file or an unreadable list; otherwise the root is cast to NArray.
     */
    public static NArray loadProperties(String local) {
        File testFile = new File(local);
        if (testFile.exists()) {
            NObject serverList = NPropertyList.propertyListWithFile(NString.stringWithJString(local));
            return serverList == null ? null : (NArray) serverList;
        } else
            return null;
    }

    public static String getShowcaseURL(String mobileURL) {
        int hostIdx = mobileURL.indexOf(".com/");
        assert hostIdx != -1;
        int host4SpPozition = mobileURL.substring(0, hostIdx).lastIndexOf(".") + 1; // skip dot
        String lastPhase = mobileURL.substring(hostIdx + 5); // .com/
        int companyPozition = lastPhase.indexOf("/");
        if (companyPozition == -1)
            companyPozition = lastPhase.length();
        String companyName = lastPhase.substring(0, companyPozition);

        return mobileURL.substring(host4SpPozition, hostIdx + 5 + companyName.length());
    }

    /**
     * helper method - hide system UI - buttons,
     * make application really fullscreen
     */
    public static void hideDroidUI(View decorView) {
        // Sticky immersive mode hides the bars and lets them reappear briefly on a swipe; the
        // fallback only dims them.
        if (RemotixApp.IS_IMMERSIVE_AVAILABLE)
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        else
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    public enum fileBrowser {
        remotixBuiltIn,
        androidStorageFramework,
        esFileManager,
        notSelected
    }

    /**
     * Wraps every occurrence of clickable in coloured, underlined font markup and parses the whole
     * string as HTML. If clickable is absent, the TextView is left unchanged.
     */
    public static void makeLink(TextView dialogText, String dialogStr, String clickable, String hexColor) {
        if (dialogStr.contains(clickable)) {
            String modified = dialogStr.replace(clickable, String.format("<font color='%s'><u>%s</u></font>", hexColor, clickable));
            dialogText.setText(android.text.Html.fromHtml(modified));
        }

    }

    /**
     * Each setter does nothing when the menu is null or has no item with that id.
     */
    public static class menu {
        public static void setTitle(Menu menu, int menuID, String title){
            if (menu != null){
                MenuItem mi = menu.findItem(menuID);
                if (mi != null){
                    mi.setTitle(title);
                }
            }
        }

        public static void setVisible(Menu menu, int menuID, boolean isVisible){
            if (menu != null){
                MenuItem mi = menu.findItem(menuID);
                if (mi != null){
                    mi.setVisible(isVisible);
                }
            }
        }

        public static void setEnabled(Menu menu, int menuID, boolean isEnabled){
            if (menu != null){
                MenuItem mi = menu.findItem(menuID);
                if (mi != null){
                    mi.setEnabled(isEnabled);
                }
            }
        }

        public static void setChecked(Menu menu, int menuID, boolean isChecked){
            if (menu != null){
                MenuItem mi = menu.findItem(menuID);
                if (mi != null){
                    mi.setChecked(isChecked);
                }
            }
        }
    }

}
