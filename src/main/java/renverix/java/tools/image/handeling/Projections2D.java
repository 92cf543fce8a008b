/*
 * Builds time-point images by packing each window's frames, converted to float, into one array and
 * handing it to a kernel from the SOFI package. Kernel_AVE gives the mean and Kernel_ACSOFI4 the
 * fourth-order mode. Kernel_ACSOFI2's output serves as the variance, and its root as the standard
 * deviation. The four named methods only choose the mode for project.
 */
package renverix.java.tools.image.handeling;

import ij.ImageStack;
import ij.process.FloatProcessor;

import renverix.java.superResAnalysis.sofi.CumulantCalc.Kernel_AVE;
import renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant.Kernel_ACSOFI2;
import renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant.Kernel_ACSOFI4;

/**
 * Projects a stack over time, one float slice per time point. A time point is a window of
 * framesPerTimePoint consecutive frames: windows follow each other (a rest shorter than a window
 * is dropped), or with the sliding window one starts at each frame (n - f + 1 windows).
 */
public class Projections2D {

    /** The modes, in Render Radiality's order. */
    public static final int AVERAGE = 0, VARIANCE = 1, STDDEV = 2, SOFI = 3;

    public static ImageStack averageProjection(ImageStack ims, int framesPerTimePoint, boolean useSlidingWindow) {
        return project(ims, framesPerTimePoint, useSlidingWindow, AVERAGE);
    }

    public static ImageStack varianceProjection(ImageStack ims, int framesPerTimePoint, boolean useSlidingWindow) {
        return project(ims, framesPerTimePoint, useSlidingWindow, VARIANCE);
    }

    public static ImageStack stdDevProjection(ImageStack ims, int framesPerTimePoint, boolean useSlidingWindow) {
        return project(ims, framesPerTimePoint, useSlidingWindow, STDDEV);
    }

    /** The 4th order auto-cumulant. */
    public static ImageStack sofiProjection(ImageStack ims, int framesPerTimePoint, boolean useSlidingWindow) {
        return project(ims, framesPerTimePoint, useSlidingWindow, SOFI);
    }

    /** The projection of one of the modes above. */
    public static ImageStack project(ImageStack ims, int f, boolean useSlidingWindow, int mode) {
        int w = ims.getWidth(), h = ims.getHeight(), wh = w * h;
        // Sliding windows number n-f+1, e.g. 3 for 6 frames with f=4. Tiled windows number n/f
        // rounded down, e.g. 1 for the same input, with the last 2 frames dropped. An f above n
        // gives no windows and an empty result. f must be positive, since the tiled count divides
        // by it.
        int nTimePoints = useSlidingWindow ? ims.getSize() - f + 1 : ims.getSize() / f;
        int step = useSlidingWindow ? 1 : f;
        ImageStack out = new ImageStack(w, h);
        for (int tp = 0; tp < nTimePoints; tp++) {
            // Frames lie one after another: pixel p of the window's frame t sits at data[t*wh +
            // p], the layout passed to the kernels together with w, h and f.
            float[] data = new float[wh * f];
            for (int t = 0; t < f; t++) {
                // Window tp starts at frame tp*step, and +1 turns that into ImageJ's 1-based slice
                // number. convertToFloat lets 8- and 16-bit stacks be projected as well.
                float[] frame = (float[]) ims.getProcessor(tp * step + t + 1).convertToFloat().getPixels();
                System.arraycopy(frame, 0, data, t * wh, wh);
            }
            float[] result;
            if (mode == AVERAGE) {
                result = new Kernel_AVE().SOFIAlgorithm(data, w, h, f, 0, 0, 0, 0, w, h);
            } else if (mode == SOFI) {
                result = new Kernel_ACSOFI4().SOFIAlgorithm(data, w, h, f, 0, 0, 0, 0, w, h);
            } else {
                result = new Kernel_ACSOFI2().SOFIAlgorithm(data, w, h, f, 0, 0, 0, 0, w, h);
                if (mode == STDDEV) {
                    // Pixel by pixel root of the variance output.
                    for (int p = 0; p < wh; p++) result[p] = (float) Math.sqrt(result[p]);
                }
            }
            out.addSlice(new FloatProcessor(w, h, result));
        }
        return out;
    }
}
