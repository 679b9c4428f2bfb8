package com.syvabex.lockscreen.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.syvabex.lockscreen.StyleableIds;

/**
 * Supports custom fonts.
 *
 */
public class FontTextView extends TextView {
  /**
   * Starts at -1; setFontType assigns it once the font is applied, so the same font is not loaded
   * again.
   */
  private int fontType = -1; // default font type
  private TextPaint textPaint;
  private int baseTextSize = 50;
  private int largeTextSize = 70;
  private boolean fitText = false;
  private boolean forceFont = false;

  public FontTextView(Context context) {
    this(context, null, 0);
  }
  public FontTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FontTextView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  /**
   * Only runs when attrs is non-null, so a view built in code keeps the default typeface until
   * setFontType is called.
   */
  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.lsFontTextView);
      int font_count = a.getIndexCount();
      int font = 1;
      for (int index = 0; index < font_count; index++) {
        int attr = a.getIndex(index);
        // The attribute indices 0 to 4 are positions in the lsFontTextView styleable: font,
        // fitText, base size, large size, forceFont.
        if (attr == StyleableIds.Styleable.lsFontTextView_lsFontType) {
          font = a.getInteger(attr, 1);
        } else if (attr == StyleableIds.Styleable.lsFontTextView_lsAutoResize) {
          fitText = a.getBoolean(attr, fitText);
        } else if (attr == StyleableIds.Styleable.lsFontTextView_lsFontSize1) {
          baseTextSize = a.getDimensionPixelSize(attr, baseTextSize);
        } else if (attr == StyleableIds.Styleable.lsFontTextView_lsFontSize2) {
          largeTextSize = a.getDimensionPixelSize(attr, largeTextSize);
        } else if (attr == StyleableIds.Styleable.lsFontTextView_lsIsUseFontEver) {
          forceFont = a.getBoolean(attr, false);
        }
      }
      a.recycle();
      // Called after the loop so forceFont, which may come after the font index, is already read
      // when the typeface is chosen.
      setFontType(font);
    }
  }

  public void setFontType(int type) {
    if (type != fontType) {
      // forceFont skips the TypefaceLoader.canUseCustomFont check, so a custom typeface is loaded
      // even where that check would refuse it.
      if (forceFont || TypefaceLoader.canUseCustomFont(getContext())) {
        Typeface type_face = TypefaceLoader.loadTypeface(getContext(), type);
        if (type_face != null) {
          // remove padding if using custom font
          setIncludeFontPadding(false);
          setTypeface(type_face);
          fontType = type;
        }
      }
    }
  }

  public int getFontType() {
    return fontType;
  }

  /**
   * Picks one of two sizes, not a continuous fit: text narrower than the width at largeTextSize
   * gets it, otherwise baseTextSize is used. A width of 0 or less than the padding leaves the
   * size unchanged.
   */
  private void fitTextToWidth(String text, int textWidth) {
    int textViewLeftRightPadding = getPaddingLeft() + getPaddingRight();
    int textViewAvailableWidth = textWidth - textViewLeftRightPadding;
    if (textViewAvailableWidth > 0) {
      int text_size = largeTextSize;
      if (textPaint == null) {
        textPaint = new TextPaint();
      }
      // A separate paint copied from this view's paint, so measuring at largeTextSize does not
      // change the size being drawn.
      textPaint.set(this.getPaint());
      textPaint.setTextSize(text_size);
      int desiredWidth = (int)textPaint.measureText(text);
      text_size = desiredWidth < textViewAvailableWidth ? largeTextSize : baseTextSize;
      setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
    }
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int before, int after) {
    super.onTextChanged(text, start, before, after);
    // Before the first layout getWidth() is 0, so fitTextToWidth does nothing until onSizeChanged
    // or onMeasure runs.
    final int existingTextWidth = getWidth();
    final boolean needFitText = fitText && (length() > 0);
    if (needFitText) {
      // fit the text into the current width
      fitTextToWidth(text.toString(), existingTextWidth);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w != oldw) {
      if (fitText && (length() > 0)) {
        fitTextToWidth(getText().toString(), w);
      }
    }
  }


  /**
   * Refits after every measure pass; setTextSize here can request another layout.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (fitText && (length() > 0)) {
      int existing_text_width = getMeasuredWidth();
      fitTextToWidth(getText().toString(), existing_text_width);
    }
  }
}
