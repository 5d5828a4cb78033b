/*
 * Native-backed settings model. settingsModel returns a field description list, and typed
 * accessors read and write values by string key. The string constants are dictionary keys and
 * field-type values that describe each field, so Java code that builds or reads those dictionaries
 * must use these exact spellings. Validation comes in two forms: settingsValidate returns one
 * string and settingsValidateFields returns an array.
 */
package com.evnezo.remotix.client.common.settingsmodel;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;

/**
 * Adds no Java state over RXSettingsModelBuilder, and has no no-argument constructor with ctor0 as
 * other classes here do, so Java can only build instances from the marker.
 */
public class RXSettingsModel extends RXSettingsModelBuilder {
    public RXSettingsModel(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }

    /**
     * Takes an override parameter string and a dictionary of parameters with values, and returns
     * the field list as an NArray.
     */
    public native NArray settingsModel(NString overrideParams, NDictionary paramsWithValues);
    public native NString settingsValidate();

    public native NObject valueForKey(NString keyString);
    public native NString stringValueForKey(NString keyString);
    public native boolean boolValueForKey(NString keyString);
    public native int intValueForKey(NString keyString);
    public native NDictionary dictValueForKey(NString keyString);
    public native NData dataValueForKey(NString keyString);
    public native double doubleValueForKey(NString keyString);

    /**
     * setIntForKey and setIntegerForKey have identical signatures but are separate native entry
     * points, so neither is an alias of the other in Java.
     */
    public native int setValueForKey(NObject value, NString keyString);
    public native int setBoolForKey(boolean value, NString keyString);
    public native int setIntForKey(int value, NString keyString);
    public native int setIntegerForKey(int value, NString keyString);

    public native NDictionary typeAndValuesForKey(NString keyString);

    public native NArray settingsValidateFields();

    /**
     * Field-description keys are matched by exact string, so changing any value changes which
     * dictionary entries Java code reads and writes.
     */
    public static final String KeyID = "id";
    public static final String KeyType = "type";
    public static final String KeyValue = "value";
    public static final String KeyValues = "values";
    public static final String KeyFriendlyValues = "friendlyValues";

    /**
     * KeyPrompt's value is "promptValue", not "prompt", so the constant's name and its string
     * differ.
     */
    public static final String KeyLocalizedTitle = "localizedTitle";
    public static final String KeyIsFirstResponder = "isFirstResponder";
    public static final String KeyIsDisabled = "isDisabled";
    public static final String KeyPrompt = "promptValue";

    /**
     * Values for the KeyType entry. KeyTypeImageColorSelect is spelled "imageSelect", so match on
     * the constant rather than on its name.
     */
    public static final String KeyTypeBool = "bool";
    public static final String KeyTypeString = "string";
    public static final String KeyTypePassword = "password";
    public static final String KeyTypeInt = "int";
    public static final String KeyTypeHint = "hint";
    public static final String KeyTypeIPAddress = "ipaddress";
    public static final String KeyTypeFilePath = "filepath";
    public static final String KeyTypeFolderPath = "folderpath";
    public static final String KeyTypeSandboxFolderBookmark = "sandboxFolderBookmark";
    public static final String KeyTypeSelect = "select";
    public static final String KeyTypeMultiselect = "multiselect";
    public static final String KeyTypeActivityIndicator = "activityIndicator";
    public static final String KeyTypeSectionHeader = "sectionHeader";
    public static final String KeyTypeImageColorSelect = "imageSelect";
    public static final String KeyTypeServerListCategory = "serverListCategory";
    public static final String KeyTypeRange = "range";
    public static final String KeyTypeFileContent = "filecontent";
    public static final String KeyTypeButton = "button";
    public static final String KeyTypeForm = "form";
    public static final String KeyTypeLabel = "label";

    /**
     * Limit keys are field attributes, not KeyType values, which is why they sit apart from the
     * type names above.
     */
    public static final String KeyMinValue = "minValue";
    public static final String KeyMaxValue = "maxValue";
    public static final String KeyMaxLength = "maxLength";
}
