/*
 * A text view that sets its typeface to a condensed Roboto font read from the app's assets, in
 * each of its three constructors, whether it is built in code or inflated from XML. The layout
 * editor runs it in edit mode and skips the font.
 */
package xx.hdvideo.player.infinity.VID.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatTextView;

public class TextViewCustom extends AppCompatTextView {

    public TextViewCustom(Context context) {
        super(context);
        applyCustomFont();
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont();
    }

    private void applyCustomFont() {
        if (!isInEditMode()) {
            // Each new view reads the font file from assets again; a missing asset fails here
            // while the view is being constructed.
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "RobotoCondensed-Regular.ttf");
            setTypeface(customFont);
        }
    }
}
