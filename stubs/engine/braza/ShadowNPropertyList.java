// Stand-in for the native engine library "braza": the natives of NPropertyList (XML plist files).
package braza;

import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NPropertyList;
import com.evnezo.NFoundation.NString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NPropertyList.class)
public class ShadowNPropertyList {
    @Implementation
    protected static NObject propertyListWithFile(NString path) {
        return Values.toN(Plist.readFile(Values.jString(path)));
    }

    @Implementation
    protected static int writePropertyListToFile(NObject plist, NString path) {
        return Plist.writeFile(Values.toJava(plist), Values.jString(path)) ? 0 : -1;
    }
}
