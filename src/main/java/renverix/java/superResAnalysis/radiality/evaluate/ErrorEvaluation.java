/*
 * Renders a simulated stack with Projections2D in one of four modes and locates the emitter in
 * each rendered time point by a local centroid. It compares that position with the truth stored in
 * the first slice label of the time point's window. measure serves both callers. The Quick
 * Evaluation renders the in-memory no-noise stack as a single window per mode and shows a results
 * table. Evaluations turns the rows into CSV files.
 */
package renverix.java.superResAnalysis.radiality.evaluate;

import ij.ImageStack;
import ij.measure.ResultsTable;
import ij.process.ImageProcessor;

import renverix.java.tools.image.handeling.Projections2D;

/**
 * Measures how well each render mode of Render Radiality finds a simulated emitter: renders the
 * stack one time point per parameter group, finds the emitter in each rendered frame and compares
 * it with the true position in the group's slice labels.
 */
public class ErrorEvaluation {

    /** The render modes, in Render Radiality's order. */
    public static final String[] MODES = {"Average", "Variance", "Standard Deviation", "4th order auto-accum. SRRF"};
    /**
     * Half-width of the centroid window: at most 7x7 pixels around the brightest pixel, fewer
     * where the image border clips it.
     */
    private static final int RADIUS = 3;

    /** Quick Evaluation: the no-noise stack, made in memory, rendered whole in each mode. */
    public void evaluate() {
        ImageStack ims = new SimulationsForEvaluation().simulate(SimulationsForEvaluation.PEAK_STACK_NO_NOISE);
        ResultsTable rt = new ResultsTable();
        for (int mode = 0; mode < MODES.length; mode++) {
            // With framesPerTimePoint equal to the stack size there is one tiled window, so only
            // row 0 exists; its entries 2, 3 and 4 are found x, found y and error.
            double[] row = measure(ims, mode, ims.getSize())[0];
            rt.incrementCounter();
            rt.addValue("Mode", MODES[mode]);
            rt.addValue("Found x", row[2]);
            rt.addValue("Found y", row[3]);
            rt.addValue("Error (pixels)", row[4]);
        }
        rt.show("Quick Evaluation");
    }

    /**
     * Renders ims in one mode with framesPerTimePoint frames a time point; a row per time point:
     * true x, true y, found x, found y, distance between them in pixels.
     */
    public double[][] measure(ImageStack ims, int mode, int framesPerTimePoint) {
        ImageStack rendered = Projections2D.project(ims, framesPerTimePoint, false, mode);
        double[][] rows = new double[rendered.getSize()][];
        for (int tp = 0; tp < rows.length; tp++) {
            // Slice numbers are 1-based, and window tp begins at slice tp*f+1, e.g. f=50 gives
            // slices 1, 51, 101. This indexing matches the non-sliding windows that measure
            // requests.
            String label = ims.getSliceLabel(tp * framesPerTimePoint + 1);
            double trueX = labelValue(label, "x"), trueY = labelValue(label, "y");
            double[] found = findEmitter(rendered.getProcessor(tp + 1));
            rows[tp] = new double[]{trueX, trueY, found[0], found[1], Math.hypot(found[0] - trueX, found[1] - trueY)};
        }
        return rows;
    }

    /**
     * The intensity centroid, over the window's minimum, of the pixels within RADIUS of the
     * brightest one; pixel i's centre is at i.
     */
    static double[] findEmitter(ImageProcessor ip) {
        // On ties the first brightest pixel in row-major order is kept, since only a strictly
        // greater value replaces it.
        int w = ip.getWidth(), h = ip.getHeight(), brightest = 0;
        for (int p = 1; p < w * h; p++) {
            if (ip.getf(p) > ip.getf(brightest)) brightest = p;
        }
        // Linear index to column and row: with w=32, p=517 is x=5, y=16; the window bounds are
        // clamped to the image.
        int x0 = Math.max(brightest % w - RADIUS, 0), x1 = Math.min(brightest % w + RADIUS, w - 1);
        int y0 = Math.max(brightest / w - RADIUS, 0), y1 = Math.min(brightest / w + RADIUS, h - 1);
        // Subtracting the window minimum gives the dimmest pixel zero weight, so a flat background
        // does not pull the centroid toward the window centre. A window of equal pixels makes sum
        // zero and both coordinates NaN.
        double min = Double.MAX_VALUE, sum = 0, sumX = 0, sumY = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) min = Math.min(min, ip.getf(x, y));
        }
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                double v = ip.getf(x, y) - min;
                sum += v;
                sumX += v * x;
                sumY += v * y;
            }
        }
        return new double[]{sumX / sum, sumY / sum};
    }

    /** The number after "key=" in a slice label such as "x=16.30 y=16.00 sigma=1.50". */
    static double labelValue(String label, String key) {
        for (String part : label.split(" ")) {
            // The key is tested with its "=", so looking up "x" does not match a part such as
            // "x2=21.00". A missing key gives NaN.
            if (part.startsWith(key + "=")) return Double.parseDouble(part.substring(key.length() + 1));
        }
        return Double.NaN;
    }
}
