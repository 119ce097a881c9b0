package luwa.marlin.grinder.domue4ne;

/**
 * Rating curve of a Messstelle: Q = a * (W - w0)^b, and Q = 0 where W <= w0.
 */
public record Abflusskurve(double a, double w0, double b) {

    public double abfluss(final double w) {
        return w <= w0 ? 0 : a * Math.pow(w - w0, b);
    }
}
