// Stand-in for the native engine library "braza": RXNetScannerStored, a category of stored servers.
// The value holds its type, uid and name; the servers are those of the list whose categoryUID is its uid.
package braza;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.remotix.client.serverlist.RFBServerList;
import com.evnezo.remotix.client.serverlist.RXNetScanner;
import com.evnezo.remotix.client.serverlist.RXNetScannerForm;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;
import com.evnezo.remotix.client.settings.RFBServerSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(RXNetScannerStored.class)
public class ShadowRXNetScannerStored extends ShadowRXNetScanner {
    @Override
    String uid() {
        return (String) values().get(RXNetScanner.kNetScannerStoredCategoryUID);
    }

    @Override
    List<RFBServerSettings> servers() {
        return list.inCategory(uid());
    }

    @Implementation
    protected int group() {
        return RFBServerList.kRXNetScannerGroupStored;
    }

    @Implementation
    protected boolean isRescanEnabled() {
        return false;
    }

    @Implementation
    protected NString localizedName() {
        return categoryName();
    }

    @Implementation
    protected NString categoryName() {
        return Values.string(string(RXNetScanner.kNetScannerStoredCategoryName));
    }

    @Override
    protected NString additionalInfo() {
        return Values.string("");
    }

    @Implementation
    protected RXNetScannerForm noContentForm() {
        return servers().isEmpty()
                ? ShadowRXNetScannerForm.form(RXNetScanner.kNetScannerFormStoredMainNoServersYet, "No servers yet")
                : ShadowRXNetScannerForm.form(RXNetScanner.kNetScannerFormMessage, "No servers match the search");
    }

    // The settings model of a category: the caption, then the name. RXNetScannerStored declares these
    // natives again, so they need implementations of their own.

    @Implementation
    protected NString scannerType() {
        return super.scannerType();
    }

    @Implementation
    protected NObject copy() {
        return super.copy();
    }

    @Implementation
    protected NArray settingsModel(NString modelKind, NDictionary options) {
        return super.settingsModel(modelKind, options);
    }

    @Implementation
    protected NObject valueForKey(NString key) {
        return super.valueForKey(key);
    }

    @Implementation
    protected int setValueForKey(NObject v, NString key) {
        return super.setValueForKey(v, key);
    }

    @Implementation
    protected NString settingsValidate() {
        return super.settingsValidate();
    }

    @Override
    protected List<Object> rows(String modelKind, Map<String, Object> options) {
        Map<String, Object> caption = new LinkedHashMap<>();
        caption.put("type", "sectionHeader");
        caption.put("value", "Category Name");
        List<Object> rows = new ArrayList<>();
        rows.add(caption);
        rows.add(RXNetScanner.kNetScannerStoredCategoryName);
        return rows;
    }

    @Override
    protected String validate() {
        return string(RXNetScanner.kNetScannerStoredCategoryName).trim().isEmpty() ? RXNetScanner.kNetScannerErrorCategoryName : null;
    }
}
