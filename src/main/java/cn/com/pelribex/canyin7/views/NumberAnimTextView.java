/*
 * A TextView that counts a decimal number up from 0 to its target over one second, redrawing the
 * prefix and the current value on each frame. Text that is not a number is shown as it is, with no
 * animation.
 */
package cn.com.pelribex.canyin7.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 数字滚动显示的TextView：前缀 + 从 0 增长到目标值的数字
 */
public class NumberAnimTextView extends TextView {
    private String prefix = "";

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefixString(String prefix) {
        // Null is stored as an empty string, so concatenation never shows "null".
        this.prefix = prefix == null ? "" : prefix;
    }

    public void setNumberString(final String number) {
        final BigDecimal target;
        try {
            target = new BigDecimal(number);
        } catch (Exception e) {
            // 非数字原样显示
            setText(prefix + number);
            return;
        }
        // A negative scale, as in "1E+3", is clamped to 0 so intermediate values show as whole
        // numbers.
        final int scale = Math.max(target.scale(), 0);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // The last frame shows the exact target; earlier frames round to the target's
                // scale, so 12.50 at fraction 0.5 shows 6.25.
                BigDecimal value = fraction >= 1f ? target
                        : target.multiply(new BigDecimal(fraction)).setScale(scale, BigDecimal.ROUND_HALF_UP);
                setText(prefix + value.toPlainString());
            }
        });
        animator.start();
    }
}
