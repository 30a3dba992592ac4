/*
 * Maps animation time to 1 − e^(−t/decay)·cos(frequency·t): 0 at t=0, then swinging around 1 with
 * amplitude shrinking by e^(−t/decay).
 */
package unnamed;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {

    double decay = 1.0;
    double frequency = 10.0;

    public DampedOscillationInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        if (decay == 0) {
        }
        return (float) (1 - Math.pow(Math.E, -time/decay) * Math.cos(frequency * time));
    }

}
