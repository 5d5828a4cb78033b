/*
 * Bridges RXSettingsModel to Android settings screens. getModel picks a model name from the screen
 * kind and connection state, and the nested item helpers read, describe and write single settings.
 * An element is either a String key, whose type and choices come from the model's
 * typeAndValuesForKey, or a HashMap with entries such as "id", "type", "value" and
 * "localizedTitle". List settings store one entry of a "values" array, shown through the parallel
 * "friendlyValues" array. Multi-choice settings store an array of [name, flag] pairs.
 */
package com.evnezo.android.remotix.Settings;

import android.text.InputType;
import android.util.SparseBooleanArray;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NMutableArray;
import com.evnezo.NFoundation.NMutableDictionary;
import com.evnezo.NFoundation.NNumber;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NString;
import com.evnezo.android.remotix.R;
import com.evnezo.android.remotix.RemotixApp;
import com.evnezo.android.remotix.ServerListWrapper;
import com.evnezo.android.remotix.UI.Dialogs.ListEntry;
import com.evnezo.android.remotix.Utils;
import com.evnezo.remotix.client.common.settingsmodel.RXSettingsModel;
import com.evnezo.remotix.client.serverlist.RXNetScannerStored;

import java.util.HashMap;

public abstract class ModelUtils
{
    /**
     * Returns whatever the settings model builds for the chosen name and options; a modelId
     * matching neither kind leaves modelName null.
     */
    public static NArray getModel(final RXSettingsModel settingsModel, final int modelId, final boolean viewerConnected, final boolean addScannerIDs)
        {
        NArray availableModels;

        NString modelName = null;

        // Stays null, meaning no options, when scanner ids are requested and the stored scanner
        // count is not one; with addScannerIDs true and three scanners, the selector stays
        // visible.
        NDictionary modelOptions = null;

        // the category selector is hidden unless scanner ids are requested and there is more than one stored scanner
            if(!addScannerIDs || ServerListWrapper.getServerList().storedScanners().count() == 1)
                modelOptions =  NDictionary.dictionaryWithObjectForKey(NNumber.numberTrue(), NString.stringWithJString("kRFBServerSettingsModelOption_HideCategorySelector"));

        switch (modelId)
            {
            case SettingsScreenDirector.MODEL_KIND_SCANNER:
                modelName = NString.stringWithJString("kNetScannerModel");
            break;
            // Server screens use the live model while a viewer is connected, and otherwise the
            // kiosk or the plain Android model, depending on RemotixApp.isAnyKiosk().
            case SettingsScreenDirector.MODEL_KIND_SERVER:
                if(viewerConnected)
                    modelName = NString.stringWithJString("settingsModelKind.AndroidLive");
                else
                    {
                    if(RemotixApp.isAnyKiosk())
                        modelName = NString.stringWithJString("settingsModelKind.AndroidKiosk");
                    else
                        modelName = NString.stringWithJString("settingsModelKind.Android");
                    }
            break;
            }

        availableModels = settingsModel.settingsModel(modelName, modelOptions);

        return availableModels;
        }

    /**
     * Cuts from the first ".png" onward and prefixes "drawable/", so both "bg_01.png" and "bg_01"
     * become "drawable/bg_01".
     */
    public static String getDroidFileNameFromModelName(String modelName)
        {
        String out;
        if(modelName.contains(".png"))
            {
            int ix = modelName.indexOf(".png");
            out = "drawable/" + modelName.substring(0, ix);
            }
        else
            out = "drawable/" + modelName;

        return out;
        }

    /**
     * Matches by substring, so full file names work too: "rx_viewer_background_05.png" gives
     * background_05. The none flag stops the checks, which run from 02 to 08, at the first match.
     */
    public static int convertNameToResourceID(String modelName)
        {
        // falls back to the first background when nothing matches
        int iconID = R.drawable.rx_viewer_background_01;

        if(modelName.contains("rx_viewer_background_01"))
            {
            iconID = R.drawable.rx_viewer_background_01;
            }
        else
            {
            boolean none = true;
            if(none && modelName.contains("rx_viewer_background_02")) { iconID = R.drawable.rx_viewer_background_02; none = false; }
            if(none && modelName.contains("rx_viewer_background_03")) { iconID = R.drawable.rx_viewer_background_03; none = false; }
            if(none && modelName.contains("rx_viewer_background_04")) { iconID = R.drawable.rx_viewer_background_04; none = false; }
            if(none && modelName.contains("rx_viewer_background_05")) { iconID = R.drawable.rx_viewer_background_05; none = false; }
            if(none && modelName.contains("rx_viewer_background_06")) { iconID = R.drawable.rx_viewer_background_06; none = false; }
            if(none && modelName.contains("rx_viewer_background_07")) { iconID = R.drawable.rx_viewer_background_07; none = false; }
            if(none && modelName.contains("rx_viewer_background_08")) { iconID = R.drawable.rx_viewer_background_08; none = false; }
            }

        return iconID;
        }


    /**
     * Helpers for single setting elements; each takes the element as Object and branches on String
     * versus HashMap.
     */
    public static class item
        {
        public static abstract class list
            {
            /**
             * For select, imageSelect and serverListCategory settings, returns the index of the
             * current value within "values", and -1 for every other type. For example, values
             * [low, high] with stored value high gives 1.
             */
            static public int getPosition(final RXSettingsModel settingsModel, Object item)
               {
               final String type = getRXSettingType(settingsModel, item);

               int out = -1; // non-selectable hidden fields, sections and other
               if("select".equalsIgnoreCase(type) || "imageSelect".equalsIgnoreCase(type) || "serverListCategory".equalsIgnoreCase(type))
                   {
                   final String name = getRXSettingName(item);
                   final NDictionary info = getInfo(settingsModel, item);
                   final NObject value = settingsModel.valueForKey(NString.stringWithJString(name));
                   final NArray values = (NArray)info.objectForKey(NString.stringWithJString("values"));
                   out = values.indexOfObject(value);
                   }

               return out;
               }

            /**
             * value is an index into "values", and the entry at that index is written as the
             * setting's new value; other types are ignored.
             */
            static public void setSingleSelected(RXSettingsModel settingsModel, Object item, int value)
                {
                final String type = getRXSettingType(settingsModel, item);
                if("select".equalsIgnoreCase(type) || "imageSelect".equalsIgnoreCase(type) || "serverListCategory".equalsIgnoreCase(type))
                    {
                    final NDictionary info = getInfo(settingsModel, item);
                    final NArray values = (NArray)info.objectForKey(NString.stringWithJString("values"));
                    NObject newValue = values.objectAtIndex(value);
                    setValue(settingsModel, item, newValue);
                    }
                }

            /**
             * Labels for a list setting: "friendlyValues" are used as given when present.
             * Otherwise each raw value is localized, so a value that is neither NString nor
             * NNumber gets an empty label.
             */
            static public String[] getStrings(RXSettingsModel settingsModel, Object item)
                {
                NDictionary info = getInfo(settingsModel, item);
                final NArray values = (NArray)info.objectForKey(NString.stringWithJString("values"));

                final NArray friendlyValues = (NArray)info.objectForKey(NString.stringWithJString("friendlyValues"));

                String[] strings;


                if (friendlyValues == null)
                    {
                    strings = new String[values.count()];
                    for (int i = 0; i < strings.length; i++)
                        {
                        NObject value = values.objectAtIndex(i);

                        // value can be an NString or an NNumber
                        strings[i] = KeyLocalized.localize(value);
                        }
                    }
                else
                    {
                    strings = Utils.toStringArray(friendlyValues.jObjectArray());
                    }

                return strings;
                }

            /**
             * Names from the [name, flag] pairs, localized through the String overload, which
             * checks the KeyLocalized table first.
             */
            static public String[] getMultiStrings(RXSettingsModel settingsModel, Object item)
                {
                final Object[] items = getCombinedValues(settingsModel, item).jObjectArray();

                String[] out = new String[items.length];

                for (int i = 0; i < items.length; i++)
                    {
                    // These asserts record the expected pair shape but run only when Java
                    // assertions are enabled; otherwise a wrong shape fails at the cast.
                    assert(items[i] instanceof Object[]);
                    assert(((Object[])items[i])[0] instanceof String);

                    out[i] = KeyLocalized.localize((String) ( ((Object[])items[i]) [0]  ));
                    }

                return out;
                }

            /**
             * Flags from the same pairs in the same order as getMultiStrings, so index i of both
             * arrays describes one choice.
             */
            static public boolean[] getMultiBooleans(RXSettingsModel settingsModel, Object item)
                {
                final Object[] items = getCombinedValues(settingsModel, item).jObjectArray();

                boolean[] out = new boolean[items.length];

                for (int i = 0; i < items.length; i++)
                    {
                    assert(items[i] instanceof Object[]);
                    assert(((Object[])items[i])[1] instanceof Boolean);

                    out[i] = (Boolean) ( ((Object[])items[i]) [1]  );
                    }

                return out;
                }

            /**
             * Reads from the shared RemotixApp.editScreenModelWrapper, not from the settingsModel
             * argument, so the pairs come from whatever model that wrapper holds.
             */
            static private NArray getCombinedValues(final RXSettingsModel settingsModel, Object element)
                {
                final String jName = getRXSettingName(element);
                final NString name = NString.stringWithJString(jName);
                final NObject value = RemotixApp.editScreenModelWrapper.valueForKey(name);

                assert(value instanceof NArray); // of Arrays!!!
                final NArray items = (NArray)value;

                return items;
                }

            // each entry is a pair: [0] name, [1] current checked state
            static public void setMultiChecked(RXSettingsModel settingsModel, Object item, final SparseBooleanArray checked)
                {
                // Builds a new array that keeps each name and replaces its flag;
                // SparseBooleanArray.get returns false for indices never set. For example,
                // [[A,true],[B,true]] with only index 1 checked becomes [[A,false],[B,true]],
                // written to settingsModel.
                final NArray items = getCombinedValues(settingsModel, item);

                NMutableArray newArray = NMutableArray.mutableArray();
                final int count = items.count();
                for (int i = 0; i < count; i++)
                    {
                    NNumber flag = NNumber.numberWithBool(checked.get(i));

                    NArray pair = (NArray) items.objectAtIndex(i);

                    NMutableArray item2 = NMutableArray.mutableArray();
                    item2.addObject(pair.objectAtIndex(0));
                    item2.addObject(flag);
                    newArray.addObject(item2);
                    }
                setValue(settingsModel, item, newArray);
                }


            /**
             * Builds dialog entries for an imageSelect setting: labels from getStrings, one icon
             * per raw value name via convertNameToResourceID, and only index selected marked;
             * passing -1 marks none.
             */
            public static ListEntry[] getImageSelectEntries(final RXSettingsModel settingsModel, Object item, final int selected)
                {
                final NDictionary info = getInfo(settingsModel, item);

                final NArray values = (NArray)info.objectForKey(NString.stringWithJString("values"));
                final String strings[] = getStrings(settingsModel, item);

                ListEntry[] items;
                int[] icons = new int[strings.length];
                boolean[] selections = new boolean[strings.length];


                for (int i = 0; i < strings.length; i++)
                    {
                    // Each raw value must be an NString naming an image; the loop runs over the
                    // label count, so values needs at least as many entries as there are labels.
                    NString value = (NString) values.objectAtIndex(i);
                    final String modelName = value.jString();

                    icons[i] = ModelUtils.convertNameToResourceID(modelName);
                    selections[i] = (i == selected);
                    }

                items = ListEntry.genArray(strings, selections, icons);

                return items;
                }
            }


        // helper functions for item

        protected static boolean getBoolValue(RXSettingsModel settingsModel, Object element)
            {
            // Only "bool" settings can read true; a missing value or any other type reads as
            // false.
            boolean out = false;
            String type = getRXSettingType(settingsModel, element);

            if("bool".equalsIgnoreCase(type))
                {
                String name = getRXSettingName(element);
                NNumber val = (NNumber)settingsModel.valueForKey(NString.stringWithJString(name));
                if(val != null && val.boolValue())
                    out = true;
                }
            return out;
            }

        /**
         * Only HashMap elements can carry an "isDisabled" entry; String keys always report
         * enabled.
         */
        public static boolean isDisabled(Object element)
            {
            if(element instanceof HashMap)
                {
                HashMap<String, Boolean> dict = (HashMap<String, Boolean>)element;

                if(dict.containsKey("isDisabled"))
                    return dict.get("isDisabled");
                }

            return false;
            }


        /**
         * "int" gives a numeric keypad, "password" gives masked text, and every other type gives
         * text with the visible-password variation.
         */
        public static int getEditType(String RXType)
            {
            int editType;

            if("int".equalsIgnoreCase(RXType))
                editType = InputType.TYPE_CLASS_NUMBER;
            else if("password".equalsIgnoreCase(RXType))
                editType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            else
                editType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

            return editType;
            }

        /**
         * For a String key the type comes from getInfo, whose copy keeps the "type" entry even for
         * serverListCategory; for a HashMap it is the "type" entry; anything else gives null.
         */
        public static String getRXSettingType(RXSettingsModel settingsModel, Object elementExt)
            {
            if(elementExt instanceof String)
                {
                NDictionary info = getInfo(settingsModel, (String)elementExt);
                NString jType = (NString) info.objectForKey(NString.stringWithJString("type"));

                return jType.jString();
                }
            else if(elementExt instanceof HashMap)
                {
                HashMap<String, String> temp = (HashMap<String, String>)elementExt;
                String type = temp.get("type");
                return type;
                }
            else
                return null;
            }

        /**
         * A String element is its own key, and a HashMap's key is its "id" entry; other objects
         * give null, which getNObjectValue and getStringValue treat as no value.
         */
        public static String getRXSettingName(Object elementExt)
            {
            if(elementExt instanceof String)
                return (String)elementExt;
            else if(elementExt instanceof HashMap)
                {
                HashMap<String, String> temp = (HashMap<String, String>)elementExt;
                String name = temp.get("id");
                return name;
                }
            else
                return null;
            }

        /**
         * Caption priority: a HashMap's "localizedTitle" first, then the raw "value" text for
         * sectionHeader and hint rows, then the localized setting name; other element kinds get an
         * empty caption.
         */
        public static String getCaption(final RXSettingsModel settingsModel, Object element)
            {
            String caption = "";

            if(element instanceof String)
                {
                caption = KeyLocalized.localize(getRXSettingName(element));
                }
            else if(element instanceof HashMap)
                {
                HashMap<String, String> dict = (HashMap<String, String>)element;

                if(dict.containsKey("localizedTitle"))
                    caption = dict.get("localizedTitle");
                else
                    {
                    final String type = getRXSettingType(settingsModel, element);
                    if ("sectionHeader".equalsIgnoreCase(type) || "hint".equalsIgnoreCase(type))
                        caption = dict.get("value");
                    else
                        caption = KeyLocalized.localize(getRXSettingName(element));
                    }
                }

            return caption;
            }

        public static NObject getNObjectValue(RXSettingsModel settingsModel, Object item)
            {
            NObject out = null;

            String name = getRXSettingName(item);
            if(name != null)
                {
                NString key = NString.stringWithJString(name);
                out = settingsModel.valueForKey(key);
                }
            return out;
            }


        /**
         * With showcase false, returns the stored value as text: an NString as is, an NNumber as
         * its int, anything else as empty. With showcase true, the text is reshaped for display by
         * type.
         */
        public static String getStringValue(RXSettingsModel settingsModel, Object item, final boolean showcase)
            {
            String value;

            String name = getRXSettingName(item);
            if(name == null)
                value = "";
            else
                {
                NObject content = settingsModel.valueForKey(NString.stringWithJString(name));

                value = "";
                if(content instanceof NString)
                    value = ((NString) content).jString();
                else if(content instanceof NNumber)
                    value = String.valueOf( ((NNumber) content).intValue() );

                if(showcase)
                    {
                    String type = getRXSettingType(settingsModel, item);

                    // For example, "abc" is shown as "***".
                    if("password".equalsIgnoreCase(type))
                        value = value.replaceAll(".", "*");
                    else if(!"bool".equalsIgnoreCase(type))
                        {
                        // imageSelect is not part of this branch, so it shows its raw value.
                        if("select".equalsIgnoreCase(type) || "serverListCategory".equalsIgnoreCase(type))
                            {
                            if(content == null)
                                value = "";
                            else
                                {
                                NDictionary info = getInfo(settingsModel, item);

                                NString friendlyValuesJ = NString.stringWithJString("friendlyValues");
                                NArray friendlyValues = (NArray)info.objectForKey(friendlyValuesJ);

                                if(friendlyValues != null)
                                    {
                                    NArray values = (NArray)info.objectForKey(NString.stringWithJString("values"));

                                    // For example, values [1, 2], friendlyValues [Low, High] and
                                    // content 2 give position 1 and the label High, which is then
                                    // localized. Without friendlyValues, or when content is not
                                    // found, the raw value string is localized instead.
                                    int friendlyPos = values.indexOfObject(content);

                                    if(friendlyPos >=0 && friendlyPos < values.count())
                                        {
                                        NObject friendlyValue = friendlyValues.objectAtIndex(friendlyPos);

                                        if(friendlyValue == null)
                                            value = "";
                                        else
                                            value = ((NString)friendlyValue).jString();
                                        }
                                    }

                                value = KeyLocalized.localize(value);
                                }
                            }
                        else if("keyTypeUrl".equalsIgnoreCase(type))
                            {
                            value = Utils.getShowcaseURL(value);
                            }
                        else if("filecontent".equalsIgnoreCase(type))
                            value = content == null ? KeyLocalized.localize("File not set") : KeyLocalized.localize("File is set");
                        }
                    else // if "bool".equalsIgnoreCase(type)
                        {
                        // In showcase mode, bool settings always produce an empty summary.
                        value = "";
                        }
                    }
                }

            return value;
            }

        /**
         * The item's "promptValue", localized like the file picker title, or an empty string when
         * the item has none.
         */
        public static String getHint(RXSettingsModel settingsModel, Object item)
            {
            // getInfo returns null only for elements that are neither String nor HashMap. A
            // missing promptValue goes to localize(NObject), which returns an empty string for
            // null.
            NDictionary info = getInfo(settingsModel, item);
            if(info == null)
                return "";
            return KeyLocalized.localize(info.objectForKey(NString.stringWithJString("promptValue")));
            }

        /**
         * Writes directly into settingsModel under the element's name; setSingleSelected,
         * setMultiChecked and setBool all write through here.
         */
        public static void setValue(RXSettingsModel settingsModel, Object item, NObject value)
            {
            NString key = NString.stringWithJString(getRXSettingName(item));
            settingsModel.setValueForKey(value, key);
            }

        public static void setBool(final RXSettingsModel settingsModel, Object item, boolean checked)
            {
            // Stored as an NNumber bool, which is the form getBoolValue reads back.
            setValue(settingsModel, item, NNumber.numberWithBool(checked));
            }


        // for serverListCategory the values and friendly names are replaced by the stored scanners
        public static NDictionary getInfo(final RXSettingsModel settingsModel, Object element)
            {
            NDictionary dict = null;
            NMutableDictionary newMD;
            if(element instanceof String)
                {
                // The key's description must include a "type" entry, because it is read here
                // without a check.
                dict = settingsModel.typeAndValuesForKey(NString.stringWithJString((String)element) );
                NString jstring = (NString)dict.objectForKey(NString.stringWithJString("type"));
                String type = jstring.jString();
                if (type.equalsIgnoreCase("serverListCategory"))
                    {
                    // The model's dictionary is copied, and the scanner lists are rebuilt on every
                    // call, so they reflect the stored scanners at that moment.
                    newMD = NMutableDictionary.mutableDictionary();
                    newMD.addEntriesFromDictionary(dict);

                    NArray storedNames = generateStoredNames();
                    newMD.setValueForKey(storedNames, NString.stringWithJString("friendlyValues"));

                    NArray storedUIDS = generateStoredUIDs();
                    newMD.setValueForKey(storedUIDS, NString.stringWithJString("values"));

                    dict = newMD;
                    }
                }
            else if(element instanceof HashMap)
                {
                // HashMap elements are converted whole, so their own "values" and "friendlyValues"
                // entries are used unchanged.
                dict = NDictionary.dictionaryWithJDictionary(element);
                }
            return dict;
            }

        /**
         * Both generators walk storedScanners in the same order, so name i and uid i belong to the
         * same scanner, which keeps friendlyValues and values aligned.
         */
        static private NArray generateStoredNames()
            {
            NMutableArray arr = NMutableArray.mutableArray();
            final NArray ss = ServerListWrapper.getServerList().storedScanners();

            for (int j=0; j<ss.count(); j++)
                {
                final RXNetScannerStored scanner = (RXNetScannerStored)ss.objectAtIndex(j);
                arr.addObject(scanner.localizedName());
                }

            return arr;
            }

        static private NArray generateStoredUIDs()
            {
            NMutableArray arr = NMutableArray.mutableArray();
            final NArray ss = ServerListWrapper.getServerList().storedScanners();

            for (int j=0; j<ss.count(); j++)
                {
                final RXNetScannerStored scanner = (RXNetScannerStored)ss.objectAtIndex(j);
                arr.addObject(scanner.scannerUid());
                }

            return arr;
            }
        }
}
