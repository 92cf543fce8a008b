/*
 * Checks the damped linearisation kernel on a synthetic 21x21 Gaussian spot. The deconvolved
 * estimate must peak higher and narrower. With the ImageJ preference NJ.QS.reconvolve set, the
 * output must equal that estimate convolved again with a Gaussian of the PSF's sigma.
 */
package renverix.java.superResAnalysis.sofi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.Prefs;
import ij.process.FloatProcessor;

import org.junit.After;
import org.junit.Test;

import renverix.java.tools.image.processing.filtering.ConvolutionKernels;

public class LineariseDampedTest {

	private static final int SIZE = 21, CENTRE = 10 * SIZE + 10;
	private static final float SIGMA = 1.5f;

	/** A point blurred by the Gaussian PSF, on a faint background. */
	private static float[] blurredSpot() {
		float[] spot = new float[SIZE * SIZE];
		for (int p = 0; p < spot.length; p++) {
			double dx = p % SIZE - 10, dy = p / SIZE - 10;
			// The peak is 100.1, and two pixels away it is about 41.2, a ratio near 0.41.
			spot[p] = (float) (0.1 + 100 * Math.exp(-(dx * dx + dy * dy) / (2 * SIGMA * SIGMA)));
		}
		return spot;
	}

	private static float[] deconvolve() {
		Kernel_LineariseDamped kernel = new Kernel_LineariseDamped();
		kernel.setup(blurredSpot(), SIZE, SIZE, 1, 0, SIGMA, false);
		return kernel.linearise();
	}

	@After
	public void resetPrefs() {
		Prefs.set("NJ.QS.reconvolve", false);
	}

	@Test
	public void blurredSpotComesOutHigherAndNarrower() {
		float[] in = blurredSpot(), out = deconvolve();
		assertTrue(out[CENTRE] > 1.5 * in[CENTRE]);
		// two pixels off the peak, relative to it
		assertTrue(out[CENTRE + 2] / out[CENTRE] < 0.5 * in[CENTRE + 2] / in[CENTRE]);
	}

	@Test
	public void reconvolveReturnsTheEstimateConvolvedWithTheNarrowerKernel() {
		float[] estimate = deconvolve();
		Prefs.set("NJ.QS.reconvolve", true);
		float[] reconvolved = deconvolve();
		// order 1: the reconvolution kernel has the PSF's sigma
		FloatProcessor k = ConvolutionKernels.genGaussianKernel(SIGMA);
		// The sum needs r at most 10, so every tap stays inside the image around the centre.
		int r = k.getWidth() / 2;
		double expected = 0;
		// Summing without flipping the kernel equals convolution here because the Gaussian is
		// symmetric.
		for (int y = -r; y <= r; y++) {
			for (int x = -r; x <= r; x++) expected += estimate[CENTRE + y * SIZE + x] * k.getf(x + r, y + r);
		}
		assertEquals(expected, reconvolved[CENTRE], 1e-3 * expected);
		assertTrue(reconvolved[CENTRE] < estimate[CENTRE]);
	}
}
