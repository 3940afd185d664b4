/*
 * Easing curves, each variant a function of four doubles returning one double.
 */
package lorrolin.com.editormodulecommon.easing;

public interface Easing {

    double easeIn(double t, double b, double c, double d);

    double easeOut(double t, double b, double c, double d);

    double easeInOut(double t, double b, double c, double d);
}
