package lorrolin.com.editormodulecommon.easing;

public class Cubic implements Easing {

    @Override
    public double easeIn(double t, double b, double c, double d) {
        // At t = 0 this yields b, and at t = d it yields b + c. Example: b=0, c=10, t=d/2 gives
        // 1.25.
        return c * (t /= d) * t * t + b;
    }

    // t: current time, b: begInnIng value, c: change In value, d: duration

    /**
     * Easing equation function for a cubic (third power) easing out:
     * decelerating to zero velocity.
     *
     * @param t Current time, In frames or milliseconds.
     * @param b Begin value.
     * @param c of change In value.
     * @param d duration of motion.
     * @return The correct value.
     */
    @Override
    public double easeOut(double t, double b, double c, double d) {
        // Shifts t into -1..0 so speed is highest at the start and zero at t = d.
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    @Override
    public double easeInOut(double t, double b, double c, double d) {
        // Time is measured in half-durations. The first half eases in up to b + c/2, and the
        // second half eases out to b + c.
        if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }

}
