/*
 * ImageButton that remembers the visibility last set by callers separately from what is actually
 * shown. The public setVisibility counts as a user action. setVisibilityInternal with false
 * changes what is shown without touching the remembered value, which getUserSetVisibility returns.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class VisibilityImageButton extends ImageButton {

    private int userVisibility;



    public VisibilityImageButton(final Context context) {
        this(context, null);
        // The constructors chain down to the three-argument form, and each one records the current
        // visibility again.
        this.userVisibility = this.getVisibility();
    }

    public VisibilityImageButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        this.userVisibility = this.getVisibility();
    }

    public VisibilityImageButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.userVisibility = this.getVisibility();
    }

    @Override
    public void setVisibility(final int visibility) {
        this.setVisibilityInternal(visibility, true);
    }

    public final void setVisibilityInternal(final int visibility, final boolean userAction) {
        super.setVisibility(visibility);
        // Only user actions update the remembered value.
        if (userAction) {
            this.userVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.userVisibility;
    }
}
