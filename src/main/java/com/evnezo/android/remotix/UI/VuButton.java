/*
 * A clickable frame that shows a text label, an icon or both, laid out by one of three type
 * presets and optionally checkable. Constructors read XML attributes in parseAttrs, inflate the
 * child views, then call tuneUI, which subclasses may extend. The label is picked from large,
 * normal and small variants: before the first measure the normal one is shown, and each onMeasure
 * re-picks the longest variant that fits the text view's measured width. Checked state lives in a
 * field and reaches drawables through onCreateDrawableState.
 */
package com.evnezo.android.remotix.UI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnezo.android.remotix.R;

@SuppressLint("RtlHardcoded")
public class VuButton extends FrameLayout implements Checkable {


    private static final int LABEL_SET_UNDEF = -1;
    /**
     * Merged into the drawable state while checked, so state-list backgrounds can react to
     * state_checked.
     */
    private static final int[] CheckedStateSet = {android.R.attr.state_checked};
    ImageView mImageView;
    CheckedTextView mTextView;

    /**
     * Text view width from the last measure pass; it is 0 until the first onMeasure, which makes
     * updateTextLabel fall back to the normal label.
     */
    private int mMeasuredTextViewWidth = 0;


    private type mType = type.text;
    String mTextNormal = "";
    String mTextSmall = "";
    String mTextLarge = "";
    private int mIconRes = 0;
    private float mTextSize = 0;
    /**
     * Used as both icon width and height; parseAttrs sets it to WRAP_CONTENT when the attribute is
     * absent.
     */
    private int mIconSize = 0;
    /**
     * When false, setChecked is ignored, so the button never shows as checked.
     */
    private boolean mCheckable = false;
    private boolean mChecked = false;

    public VuButton(Context context) {
        super(context);
        inflating(context);
        tuneUI();
    }

    @TargetApi(21)
    public VuButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttrs(context, attrs, defStyleAttr, defStyleRes);
        inflating(context);
        tuneUI();
    }

    public VuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttrs(context, attrs, defStyleAttr, 0);
        inflating(context);
        tuneUI();
    }

    public VuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(context, attrs, 0, 0);
        inflating(context);
        tuneUI();
    }

    private void parseAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.VuButton,
                defStyleAttr, defStyleRes);
        // The TypedArray is recycled in finally even if reading an attribute throws.
        try {
            // An unknown type value falls back to text.
            mType = type.get(a.getInteger(R.styleable.VuButton_vbType, 0));
            mTextSmall = a.hasValue(R.styleable.VuButton_vbTextSmall) ? a.getString(R.styleable.VuButton_vbTextSmall) : "";
            mTextNormal = a.hasValue(R.styleable.VuButton_vbTextNormal) ? a.getString(R.styleable.VuButton_vbTextNormal) : "";
            mTextLarge = a.hasValue(R.styleable.VuButton_vbTextLarge) ? a.getString(R.styleable.VuButton_vbTextLarge) : "";
            mTextSize = a.getDimension(R.styleable.VuButton_vbTextSize, 0);
            mIconRes = a.getResourceId(R.styleable.VuButton_vbIcon, 0);
            mIconSize = a.getDimensionPixelSize(R.styleable.VuButton_vbIconSize, LayoutParams.WRAP_CONTENT);
            mCheckable = a.getBoolean(R.styleable.VuButton_vbCheckable, false);
        } finally {
            a.recycle();
        }
    }

    private void inflating(Context context) {
        inflate(context, R.layout.vu_button, this);
        mTextView = (CheckedTextView) this.findViewById(R.id.vuText);
        mImageView = (ImageView) this.findViewById(R.id.vuIcon);
    }

    /**
     * Applies the parsed attributes and the type preset to the inflated children. It runs from
     * every constructor, so an override runs before the subclass's own field initializers.
     */
    protected void tuneUI() {
        this.setClickable(true);

        //TextView
        updateTextLabel();
        // 0 means no text size attribute was given, and the layout's own size is kept.
        if (mTextSize != 0)
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setVisibility(mType.textVisibility);
        // This gravity places the text view inside the frame, while setGravity below aligns the
        // text within it; for both, the text sits bottom-left and the icon top-right.
        FrameLayout.LayoutParams txP = ((FrameLayout.LayoutParams) mTextView.getLayoutParams());
        txP.gravity = mType.textViewGravity;
        mTextView.setLayoutParams(txP);
        mTextView.setGravity(mType.textGravity);

        //Icon
        mImageView.setVisibility(mType.iconVisibility);
        if (mIconRes != 0)
            mImageView.setImageResource(mIconRes);
        FrameLayout.LayoutParams imP = ((FrameLayout.LayoutParams) mImageView.getLayoutParams());
        imP.gravity = mType.iconGravity;
        imP.width = mIconSize;
        imP.height = mIconSize;
        mImageView.setLayoutParams(imP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The label is re-picked after measuring because only then is the available text width
        // known.
        mMeasuredTextViewWidth = mTextView.getMeasuredWidth();
        updateTextLabel();
    }

    /**
     * Tries large, then normal, each only if it is non-empty and no wider than the measured width,
     * then uses small, or normal when small is empty. With a 100 px text view, a large label of
     * 130 px and a normal one of 80 px, the normal label is shown.
     */
    void updateTextLabel(){
        if (mMeasuredTextViewWidth <= 0) {
            mTextView.setText(mTextNormal);
        } else {
            TextPaint textPaint = mTextView.getPaint();

            if (!mTextLarge.isEmpty()) {
                float textWidth = textPaint.measureText(mTextLarge);

                if (textWidth <= mMeasuredTextViewWidth) {
                    mTextView.setText(mTextLarge);
                    return;
                }
            }

            if (!mTextNormal.isEmpty()) {
                float textWidth = textPaint.measureText(mTextNormal);

                if (textWidth <= mMeasuredTextViewWidth) {
                    mTextView.setText(mTextNormal);
                    return;
                }
            }

            // even shorter label when the small one still doesn't fit
            if (mTextLarge.equalsIgnoreCase("mission control")) {
                float textWidth = textPaint.measureText(mTextSmall);

                if (textWidth > mMeasuredTextViewWidth) {
                    // This overwrites the mTextSmall field, so the shorter label stays even if the
                    // view later grows.
                    mTextSmall = "mssn";
                }
            }

            if (!mTextSmall.isEmpty()) {
                mTextView.setText(mTextSmall);
            } else {
                mTextView.setText(mTextNormal);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckable) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Calls isChecked rather than reading mChecked, so a subclass that overrides isChecked
        // controls the checked look.
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }


    enum type {

        text(Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER, TextView.VISIBLE, ImageView.GONE),
        icon(Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER, TextView.GONE, ImageView.VISIBLE),
        both(Gravity.BOTTOM | Gravity.LEFT, Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, TextView.VISIBLE, ImageView.VISIBLE);

        int textViewGravity;
        int textGravity;
        int iconGravity;
        int textVisibility;
        int iconVisibility;

        type(int textViewGravity, int textGravity, int iconGravity, int textVisibility, int iconVisibility) {
            this.textViewGravity = textViewGravity;
            this.textGravity = textGravity;
            this.iconGravity = iconGravity;
            this.textVisibility = textVisibility;
            this.iconVisibility = iconVisibility;
        }

        /**
         * Maps vbType values 0, 1 and 2 to text, icon and both in declaration order.
         */
        public static type get(int attrCONST) {
            switch (attrCONST) {
                case 0:
                    return text;
                case 1:
                    return icon;
                case 2:
                    return both;
                default:
                    return text;
            }
        }
    }


    /**
     * Each text setter re-picks the label with the last measured width, so the change shows
     * without waiting for a new layout.
     */
    public void setTextSmall(final String text) {
        mTextSmall = text;
        updateTextLabel();
    }

    public void setTextNormal(final String text) {
        mTextNormal = text;

        updateTextLabel();
    }

    public void setTextLarge(final String text) {
        mTextLarge = text;

        updateTextLabel();
    }


    /**
     * Sets the image at once, without the non-zero check that tuneUI applies.
     */
    public void setIconRes(int res) {
        mIconRes = res;
        mImageView.setImageResource(mIconRes);
    }
}
