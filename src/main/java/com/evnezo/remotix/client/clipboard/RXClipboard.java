/*
 * Java face of a clipboard whose content lives in native code. Apart from the constructors, every
 * method is a native declaration, so each read and write crosses into native code. Content is
 * keyed by type-name strings. Generic per-type access (types, dataForType, removeDataForType,
 * tagsForType) sits beside format helpers for text, RTF, HTML and several image formats, which
 * mostly come as an is-type check, a has-type query, a getter and a setter. Content can be filled
 * either with promises or with prepared contents.
 */
package com.evnezo.remotix.client.clipboard;

import com.evnezo.NFoundation.NArray;
import com.evnezo.NFoundation.NData;
import com.evnezo.NFoundation.NDictionary;
import com.evnezo.NFoundation.NObject;
import com.evnezo.NFoundation.NObjectNonExistent;
import com.evnezo.NFoundation.NString;
import com.evnezo.NGraphics.NBitmap;

public class RXClipboard extends NObject {
    /**
     * Passes the NObjectNonExistent marker straight to NObject and, unlike the no-argument
     * constructor, never calls ctor0.
     */
    public RXClipboard(NObjectNonExistent nonExistent) {
        super(nonExistent);
    }
    /**
     * Hands null to NObject first and only then calls ctor0, so native setup runs on a Java object
     * whose superclass part is already built.
     */
    public RXClipboard() {
        super(null);
        ctor0();
    }
    private native void ctor0();

    @Override
    public native NString description();
    public native void clean();

    public native int size();
    public native boolean isEmpty();

    public native NArray types();

    public native NString largestItemType();

    public native NData dataForType(NString type);

    public native void removeDataForType(NString type);

    public native NArray tagsForType(NString type);

    /**
     * Takes only an array of type names and no data, unlike fillWithPreparedContents, which takes
     * a dictionary keyed by type.
     */
    public native void fillWithPromises(NArray types);

    public native boolean isOnlyPromises();

    public native void fillWithPreparedContents(NDictionary byType);

    public native void removeType(NString type);

    public native NString generateDynType();

    public native NString string();

    public native boolean isStringType(NString type);

    public native boolean hasStringType();

    /**
     * Format setters return an int from native code, while clean, removeDataForType and the fill
     * calls return nothing.
     */
    public native int setString(NString text);

    public native NString rtf();

    public native boolean isRTFType(NString type);

    public native boolean hasRTFType();

    public native int setRTF(NString rtf);

    public native int setRTFData(NData data);

    public native NData tiffImage();

    public native int setTIFFImage(NData tiffImage);

    public native NData bmpImage();

    public native int setBMP(NData bmp);

    public native NData dib();

    public native int setDIB(NData dib);

    public native boolean isJPGType(NString type);

    public native boolean hasJPGType();

    public native NData jpgImage();

    public native int setJPGImage(NData jpgImage);

    public native boolean isPNGType(NString type);

    public native boolean hasPNGType();

    public native NData pngImage();

    public native int setPNGImage(NData pngImage);

    public native boolean isHTMLType(NString type);

    /**
     * Two HTML setters, setHTML and setWin32HTML, both take raw NData, but html() is the only HTML
     * getter.
     */
    public native int setHTML(NData html);

    public native int setWin32HTML(NData html);

    public native boolean hasHTMLType();

    public native NData html();

    public native NData gifImage();

    public native int setGIFImage(NData gifImage);

    public native boolean hasGIFType();

    public native boolean hasDIBType();
    
    // Apple specific
    public native NArray appleFilePaths();
    public native void setAppleFilePaths(NArray filePaths);

    public native NBitmap appleDragImage();
    public native void setAppleDragImage(NBitmap image);

    public native NData appleDragImagePNG();
    public native void setAppleDragImagePNG(NData png);

    public native NData appleScrapData();
    /**
     * Unlike the other Apple setters, which return void, fillWithAppleScrapData returns an int.
     */
    public native int fillWithAppleScrapData(NData scrapData);
}
