package com.first.screen.animation;

/**
 * This class provides a simple evaluator for Floats
 */
public class FloatEvaluator implements TypeEvaluator<Number> {

	public FloatEvaluator() {
	}

    /**
     * 
     * @see TypeEvaluator#evaluate(float, Object, Object)
     */
    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        // This is straight linear interpolation. For example, 10 to 20 at 0.25 gives 12.5. The
        // fraction is not clamped.
        return startFloat + fraction * (endValue.floatValue() - startFloat);
    }
}
