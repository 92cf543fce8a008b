/*
 * Builds Gaussian masks for filtering.
 */
package renverix.java.tools.image.processing.filtering;

import ij.process.FloatProcessor;

/**
 * Convolution masks for the project's kernels.
 */
public class ConvolutionKernels {

	/**
	 * A square Gaussian mask of odd side, covering about +-3 sigma around its centre pixel
	 * (side/2), normalised to sum to 1.
	 */
	public static FloatProcessor genGaussianKernel(float sigma){
		// Sigma 1.5 gives radius ceil(4.5)=5 and side 11. Sigma 0 gives a 1x1 mask whose exponent
		// is 0/0, so its value is NaN.
		int radius = (int) Math.ceil(3*sigma);
		int side = 2*radius+1;
		float[] pixels = new float[side*side];
		double sum = 0;
		for (int y=0; y<side; y++){
			for (int x=0; x<side; x++){
				double r2 = (x-radius)*(x-radius) + (y-radius)*(y-radius);
				pixels[y*side+x] = (float) Math.exp(-r2/(2*sigma*sigma));
				sum += pixels[y*side+x];
			}
		}
		// Dividing by the sum makes the mask total 1, so filtering keeps the mean intensity.
		for (int p=0; p<pixels.length; p++) pixels[p] /= sum;
		return new FloatProcessor(side, side, pixels);
	}
}
