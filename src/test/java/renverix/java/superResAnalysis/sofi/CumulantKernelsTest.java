/*
 * Checks the SOFI cumulant kernels against hand-worked values. Each kernel gets pixel time series
 * stored frame after frame, and its output for the pixels left after cropping the four margins is
 * compared with the mean or cumulant worked out by hand.
 */
package renverix.java.superResAnalysis.sofi;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import renverix.java.superResAnalysis.sofi.CumulantCalc.Kernel_AVE;
import renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant.Kernel_ACSOFI2;
import renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant.Kernel_ACSOFI3;
import renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant.Kernel_ACSOFI4;
import renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant.Kernel_ACSOFI5;

public class CumulantKernelsTest {

	@Test
	public void workedExamplesOfTheKernelComments() {
		// one pixel, no margins
		float[] expected = {2, 1, 2, 2, 30};
		float[] got = {
				new Kernel_AVE().SOFIAlgorithm(new float[]{1, 3}, 1, 1, 2, 0, 0, 0, 0, 1, 1)[0],
				new Kernel_ACSOFI2().SOFIAlgorithm(new float[]{1, 3}, 1, 1, 2, 0, 0, 0, 0, 1, 1)[0],
				new Kernel_ACSOFI3().SOFIAlgorithm(new float[]{0, 0, 3}, 1, 1, 3, 0, 0, 0, 0, 1, 1)[0],
				new Kernel_ACSOFI4().SOFIAlgorithm(new float[]{0, 2}, 1, 1, 2, 0, 0, 0, 0, 1, 1)[0],
				new Kernel_ACSOFI5().SOFIAlgorithm(new float[]{0, 0, 3}, 1, 1, 3, 0, 0, 0, 0, 1, 1)[0]};
		assertArrayEquals(expected, got, 1e-4f);
	}

	@Test
	public void marginsAreCroppedFromTheOutput() {
		// 4x3 frames, pixel p holds p in frame 0 and 3p in frame 1: mean 2p, variance p*p
		float[] data = new float[24];
		// Frame f of pixel p sits at index 12*f + p.
		for (int p = 0; p < 12; p++) {
			data[p] = p;
			data[12 + p] = 3 * p;
		}
		// left 1, right 2, top 0, bottom 1: the interior is column 1 of rows 0 and 1 (pixels 1, 5)
		assertArrayEquals(new float[]{2, 10}, new Kernel_AVE().SOFIAlgorithm(data, 4, 3, 2, 1, 0, 2, 1, 1, 2), 1e-4f);
		// Pixels 1 and 5 have variance p*p, giving 1 and 25.
		assertArrayEquals(new float[]{1, 25}, new Kernel_ACSOFI2().SOFIAlgorithm(data, 4, 3, 2, 1, 0, 2, 1, 1, 2), 1e-3f);
	}
}
