/*
 * A TextView that can wrap text at any character instead of only between words. The caller's text
 * and buffer type are kept. In CHARACTER mode a plain-text string is split into lines of measured
 * width, with line feeds inserted before the result reaches the superclass. Wrapping needs the
 * view width, so it waits for onLayout while the width is still zero and otherwise runs at once
 * whenever the text, line limit or mode changes.
 */
package com.lge.lgsmartshare.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineBreakTextView extends TextView {

    private LineBreak mLineBreak;

    /**
     * The text as the caller gave it, kept unwrapped so each re-wrap starts from the original
     * rather than from text that already contains inserted line feeds.
     */
    private CharSequence mText;
    private BufferType mBufferType;
    private int mMaxlins;

    public LineBreakTextView(Context context) {
        super(context);

        init(context);
    }

    public LineBreakTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public LineBreakTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

    }

    private void init(Context context) {
        // MAX_VALUE means no line limit until setMaxLines is called. A max-lines attribute has
        // already reached setMaxLines from the superclass constructor and is kept.
        if (mMaxlins == 0) {
            mMaxlins = Integer.MAX_VALUE;
        }
        mLineBreak = LineBreak.NORMAL;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // the width is known now, so the line breaks can be applied
        updateLineBreak();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Stored after super.setText, because internal re-wraps call super.setText directly and so
        // never overwrite this copy.
        mText = text;
        mBufferType = type;

        if (needRequestLayout()) {
            requestLayout();
        } else {
            updateLineBreak();
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);

        mMaxlins = maxlines;
        
        if (needRequestLayout()) {
            requestLayout();
        } else {
            updateLineBreak();
        }
    }

    public void setLineBreak(LineBreak lineBreak) {
        mLineBreak = lineBreak;

        if(needRequestLayout()) {
            requestLayout();
        } else {
            updateLineBreak();
        }
    }

    private boolean needRequestLayout() {
        // Before the first layout the width is zero and nothing can be measured, so wrapping is
        // postponed to onLayout.
        return mLineBreak == LineBreak.CHARACTER && getWidth() == 0;
    }

    private void updateLineBreak() {

        if (mLineBreak == LineBreak.CHARACTER && !TextUtils.isEmpty(mText)) {
            switch (mBufferType) {
                // Editable and spannable text is not split; the original text is simply set again.
                case EDITABLE:
                case SPANNABLE:
                    super.setText(mText, mBufferType);
                    break;
                case NORMAL:
                    applyLineBreakCharacter(mText, mBufferType);
                    break;
                default:
                    break;
            }
        }

    }

    private void applyLineBreakCharacter(CharSequence charSequence,
            BufferType bufferType) {
        // Usable width excludes padding, because the text is drawn inside it.
        int width = getWidth();
        width -= getPaddingLeft();
        width -= getPaddingRight();

        Paint paint = getPaint();

        int frameWidth = width;
        int startIndex = 0;

        String text;
        String applyText;
     
        text = charSequence.toString();
        // breakText returns how many leading characters fit within frameWidth, which gives the end
        // of the first line.
        int endIndex = paint.breakText(text, true, frameWidth, null);
        applyText = text.substring(startIndex, endIndex);
        int lines = 1;
        
        // Each pass cuts the fitted characters off the front, appends the next fitted run after a
        // line feed, and stops when nothing is left.
        while (true) {
            startIndex = endIndex;
            text = text.substring(startIndex);

            if (text.length() == 0) {
                break;
            }
            lines++;
            if(lines > mMaxlins) {
                // Example: "ABCDEFGH", three characters per line, max 2 lines. The wrapped text is
                // "ABC\nDEF" when a third line is needed. Its last two characters are replaced,
                // giving "ABC\nD...".
                applyText = applyText.substring(0, applyText.length() - 2) + "...";
                break;
            }
            endIndex = paint.breakText(text, true, frameWidth, null);
            applyText = applyText + "\n"
                    + text.substring(0, endIndex);
        }

        // super.setText keeps mText unchanged and avoids recursing into this class's setText.
        super.setText(applyText, mBufferType);
    }

    public enum LineBreak {
        NORMAL,
        CHARACTER,
    }

}
