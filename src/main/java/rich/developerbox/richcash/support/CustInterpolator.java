/*
 * Replaces BounceInterpolator's curve with four parabolic pieces; both constructors do nothing.
 */
package rich.developerbox.richcash.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;

public class CustInterpolator extends BounceInterpolator {
        @SuppressWarnings("UnusedDeclaration")
        public CustInterpolator()
        {
        }

        @SuppressWarnings("UnusedDeclaration")

        public CustInterpolator(Context context, AttributeSet attrs) {

        }

        private static float bounce(float t) {
            return t * t * 8.0F;
        }

        /**
         * t is stretched by 1.1226, and its range picks a piece of the form 8x² plus an offset.
         * For example, t=0.5 becomes 0.5613, falls in the second piece and gives about 0.7016.
         */
        public float getInterpolation(float t) {
            t *= 1.1226F;
            if (t < 0.3535F)
                return bounce(t);
            if (t < 0.7408F)
                return bounce(t - 0.54719F) + 0.7F;
            if (t < 0.9644F)
                return bounce(t - 0.8526F) + 0.9F;
            else
                return bounce(t - 1.0435F) + 0.95F;
        }

    }
