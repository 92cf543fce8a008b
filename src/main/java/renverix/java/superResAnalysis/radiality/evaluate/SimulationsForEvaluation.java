/*
 * Builds seven simulated 32x32 float stacks from fixed constants and a fixed seed, so a set always
 * yields the same pixels. simulate steps one parameter per group of frames and labels every frame
 * with its truth. doSimulationsForEvaluation saves the sets ticked in Prefs as TIFFs named from
 * NAMES. Evaluations later opens those files by the same names, and ErrorEvaluation reads the
 * truth back from the labels.
 */
package renverix.java.superResAnalysis.radiality.evaluate;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.process.FloatProcessor;

import java.io.File;
import java.util.Random;

/**
 * Simulates the data sets that the evaluations measure: 32-bit stacks of blinking Gaussian
 * emitters. Each slice's label holds the truth of its frame: emitter position(s), in pixels with
 * pixel i's centre at i (a second emitter, x2, on the same row), and the parameters. Noise is
 * shot noise on a constant background.
 */
public class SimulationsForEvaluation {

    /** The sets, in the order of the dialog's boxes, named after them. */
    public static final int PEAK_FRAME_NO_NOISE = 0, PEAK_STACK_NO_NOISE = 1, PEAK_STACK_PIX_POS = 2,
            PEAK_STACK_SNR = 3, PEAK_STACK_PSF = 4, APPROACH = 5, APPROACH_NO_NOISE = 6;
    /**
     * File names indexed by the set constants; Evaluations opens the files by these names, so a
     * renamed entry breaks its tests.
     */
    public static final String[] NAMES = {"Peak_Frame_No_Nose", "Peak_Stack_With_No_Noise", "Peak_Stack_With_Noise",
            "Centred_Peak_Stack_Varying_SNR", "Centred_Peak_Stack_Varying_PSF", "Particle_Approach", "Particle_Approach_No_Noise"};
    /** The Prefs keys the dialog saves each box under, by position. */
    private static final String[] KEYS = {"peakFrameNoNoise", "peakStackNoNoise", "peakStackPixPos",
            "peakStackNoise", "peakStackPSF", "approach", "approachNoNoise"};
    /** The dialogs' default base folder. */
    public static final String DEFAULT_DIR = IJ.getDirectory("home") + "Documents" + File.separator + "Work"
            + File.separator + "RenveRix" + File.separator + "Evaluation";
    public static final String DEFAULT_SIM_DIR = DEFAULT_DIR + File.separator + "Simulations";

    /**
     * Frames per parameter group; Evaluations uses it as the window length, so each rendered
     * window covers exactly one group.
     */
    public static final int FRAMES = 50;
    /**
     * Ten groups of 50 frames make 500 frames in every stepped set.
     */
    private static final int SIZE = 32, STEPS = 10;
    private static final double CENTRE = 16, SIGMA = 1.5, SNR = 10, BACKGROUND = 100;
    private static final long SEED = 20150101L;

    /** Writes each set chosen in the dialog into the simulation folder. */
    public void doSimulationsForEvaluation() {
        File simDir = new File(Prefs.get("NJ.Eval.SimDir", DEFAULT_SIM_DIR));
        simDir.mkdirs();
        for (int set = 0; set < NAMES.length; set++) {
            // A set with no stored choice is written.
            if (!Prefs.get("NJ.Eval.Sim." + KEYS[set], true)) continue;
            String path = new File(simDir, NAMES[set] + ".tif").getPath();
            IJ.saveAsTiff(new ImagePlus(NAMES[set], simulate(set)), path);
            IJ.log("Saved " + path);
        }
    }

    /**
     * Simulates one set: STEPS groups of FRAMES frames (set 1: one frame), the set's parameter
     * stepping from group to group. Emitters are on or off at random each frame (set 1: on).
     */
    public ImageStack simulate(int set) {
        boolean single = set == PEAK_FRAME_NO_NOISE;
        // Noise goes into sets 2 to 5: the three stepped sets and the noisy approach. Sets 0, 1
        // and 6 are noise-free and carry no background.
        boolean noise = set >= PEAK_STACK_PIX_POS && set <= APPROACH;
        boolean two = set == APPROACH || set == APPROACH_NO_NOISE;
        // Each call starts a fresh generator from the same seed, so repeated calls give identical
        // stacks.
        Random random = new Random(SEED);
        ImageStack ims = new ImageStack(SIZE, SIZE);
        for (int s = 0; s < (single ? 1 : STEPS); s++) {
            double x = CENTRE, y = CENTRE, sigma = SIGMA, snr = SNR, distance = 0;
            // x moves by a tenth of a pixel per group: 16.0, 16.1, ..., 16.9.
            if (set == PEAK_STACK_PIX_POS) x += s / (double) STEPS;
            // SNR steps 1, 2, ..., 10.
            if (set == PEAK_STACK_SNR) snr = s + 1;
            // Sigma steps by 0.25: 1.00, 1.25, ..., 3.25 at s=9.
            if (set == PEAK_STACK_PSF) sigma = 1 + 0.25 * s;
            if (two) {
                // The emitters start 10 pixels apart and close by one pixel per group down to 1,
                // centred on CENTRE; e.g. s=0 puts them at x=11 and x2=21.
                distance = STEPS - s;
                x -= distance / 2;
            }
            // the peak's height over the background's noise (sqrt of the background)
            double amplitude = snr * Math.sqrt(BACKGROUND);
            // All frames of a group share this label, and d2s rounds it, so the stored truth is
            // rounded to two decimals.
            String label = "x=" + IJ.d2s(x, 2) + " y=" + IJ.d2s(y, 2)
                    + (two ? " x2=" + IJ.d2s(x + distance, 2) + " distance=" + IJ.d2s(distance, 2) : "")
                    + " sigma=" + IJ.d2s(sigma, 2) + (noise ? " snr=" + IJ.d2s(snr, 0) : "");
            for (int f = 0; f < (single ? 1 : FRAMES); f++) {
                float[] pixels = new float[SIZE * SIZE];
                // Set 0's emitter is always on; elsewhere each emitter is on with probability one
                // half, drawn anew for every frame.
                boolean on = single || random.nextBoolean();
                boolean on2 = random.nextBoolean();
                for (int p = 0; p < pixels.length; p++) {
                    int px = p % SIZE, py = p / SIZE;
                    // A unit-peak Gaussian evaluated at the pixel centre, then scaled: SNR 10 on a
                    // background of 100 gives a peak 100 counts above the background.
                    double signal = on ? gaussian(px - x, py - y, sigma) : 0;
                    if (two && on2) signal += gaussian(px - x - distance, py - y, sigma);
                    signal *= amplitude;
                    // Noisy pixels are Poisson counts of mean background plus signal; noise-free
                    // pixels are the bare signal.
                    pixels[p] = (float) (noise ? poisson(BACKGROUND + signal, random) : signal);
                }
                ims.addSlice(label, new FloatProcessor(SIZE, SIZE, pixels));
            }
        }
        return ims;
    }

    /**
     * Unnormalised: 1 at the emitter's centre.
     */
    private static double gaussian(double dx, double dy, double sigma) {
        return Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
    }

    /** A Poisson count of the given mean (Knuth's method). */
    private static int poisson(double mean, Random random) {
        // Multiplies uniform draws until the product falls to e^-mean or below; the number of
        // multiplications is the count. The loop length grows with the mean, about 200 draws for a
        // pixel of mean 200.
        double limit = Math.exp(-mean), p = random.nextDouble();
        int k = 0;
        while (p > limit) {
            p *= random.nextDouble();
            k++;
        }
        return k;
    }
}
