package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame of a placeholder button (its first child) and the word laid over it: the word takes the
 * button's visibility, so a button that the code hides leaves no word behind.
 */
public class PlaceholderFrame extends FrameLayout {

    public PlaceholderFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The loop starts at 1 because child 0 is the button whose visibility is copied. Copying
        // before super.onMeasure means children set to GONE are already skipped in this same pass.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(0).getVisibility());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
