package renverix.java.superResAnalysis.sofi;

import com.aparapi.Kernel;

import ij.IJ;
import ij.Prefs;
import ij.process.FloatProcessor;

import renverix.java.tools.aparapi.NJKernel;
import renverix.java.tools.image.processing.filtering.ConvolutionKernels;

/**
 * GPU kernel that deconvolves a stack of width*height frames with a Gaussian PSF using a
 * multiplicative per-pixel update, then optionally takes an order-th root, thresholds and
 * reconvolves. Each pixel is processed frame by frame, so neighbours never cross frames.
 */
public class Kernel_LineariseDamped extends NJKernel{

	private float[] latentEstimate;
	private float[] observed;

	private float[] estConv;

	private float[] logLoss;
	private float[] fOfLogLoss;
	private float[] estError;

	private float[] PSF;
	private float[]	reConvMatrix;
	
	private float sigma;
	private int order;
	private int method;

	private int width;
	private int height;
	private int widthHeight;
	private int depth;
	private int iterations;
	
	private int PSF_width;
	private int PSF_height;
	
	private int reConv_width;
	private int reConv_height;

	private float T;
	private float N;
	private float threshold;
	private float thresholdV;
	private float maxV;

	private boolean liniarise;
	private boolean reConvolve;
	private boolean deConvFlag;
	private boolean deConvFlagFlag;
	private boolean finishedFlag;
	private boolean linearisedFlag;
	private boolean RLplugin;

	private boolean damped;
	private boolean thresholdQ;
	private boolean thresholdFlag;
		
	
	/**
	 * original must hold a whole number of frames: 40960 floats at 64x64 gives depth 10. Observed
	 * and estimate both start as copies of the input, so the first estimate is the data itself.
	 */
	public void setup(float[] original, int _width, int _height, int _order, int _method, float _sigma, boolean _RLplugin){
		width = _width;
		height = _height;
		widthHeight = width*height;
		depth = original.length/widthHeight;
		order = _order;
		method = _method;
		sigma = _sigma;
		RLplugin = _RLplugin;
		
		// initialise buffers
		observed = original.clone();
		latentEstimate = original.clone();
		estConv = new float[widthHeight*depth];
		logLoss = new float[widthHeight*depth];
		fOfLogLoss = new float[widthHeight*depth];
		estError = new float[widthHeight*depth];

		// Damping constants read by ST02.01 and ST02.02; they are fixed here and not read from
		// Prefs.
		T = 0.0001f;
		N = 10f;
	}

	public float[] linearise(){
		IJ.log("Deconvolution Started");
		
		// The two Prefs key sets differ only by the ".RL" prefix. The threshold is a percentage of
		// the maximum, applied below.
		if (RLplugin){
			iterations = (int) Prefs.get("NJ.QS.RL.RLiterations", 10);
			liniarise = Prefs.get("NJ.QS.RL.linearise", false);
			reConvolve = Prefs.get("NJ.QS.RL.reconvolve", false);
			thresholdQ = Prefs.get("NJ.QS.RL.thresholdQ", false);
			threshold = (float)Prefs.get("NJ.QS.RL.threshold", 5);
			damped = Prefs.get("NJ.QS.RL.damped", false);
		}else{
			iterations = (int) Prefs.get("NJ.QS.RLiterations", 10);
			liniarise = Prefs.get("NJ.QS.linearise", false);
			reConvolve = Prefs.get("NJ.QS.reconvolve", false);
			thresholdQ = Prefs.get("NJ.QS.thresholdQ", false);
			threshold = (float)Prefs.get("NJ.QS.threshold", 5);
			damped = Prefs.get("NJ.QS.damped", false);
		}
		
		finishedFlag = false;
		linearisedFlag = false;
		thresholdFlag = false;
	
		// Worked example with sigma 2 and order 4. For method 1, sigma becomes 8, the PSF uses 8/2
		// = 4 and the reconvolution uses 8/4 = 2. For method 0, the PSF uses 1 and the
		// reconvolution uses 0.5.
		if (method!=0) sigma = sigma * order;
		FloatProcessor PSFKernel = ConvolutionKernels.genGaussianKernel((float)(sigma/Math.sqrt(order)));
		PSF=(float[])PSFKernel.getPixels(); 
		PSF_width=PSFKernel.getWidth(); 
		PSF_height=PSFKernel.getHeight();
		// sigma is overwritten here, so the reconvolution kernel is narrower than the PSF by a
		// factor of sqrt(order).
		sigma = sigma/order;
		FloatProcessor reConvKernel = ConvolutionKernels.genGaussianKernel(sigma);
		reConvMatrix=(float[])reConvKernel.getPixels(); 
		reConv_width=reConvKernel.getWidth(); 
		reConv_height=reConvKernel.getHeight();
		
		
		// In explicit mode buffers move only on put/get. All eight are uploaded once and stay on
		// the device across passes, so host arrays are stale until a get.
		setExplicit(true);
		autoChooseDeviceForRenveRix();
		put(PSF);
		put(reConvMatrix);
		put(latentEstimate);
		put(observed);
		put(estConv);
		put(estError);
		put(logLoss);
		put(fOfLogLoss);
		
		// Each iteration needs three separate launches because each pass reads neighbouring pixels
		// written by the previous one, and a single launch gives no sync between work items. Pass
		// 1 fills estConv, pass 2 fills fOfLogLoss, and pass 3 fills estError and updates the
		// estimate.
		for (int i=0; i<iterations; i++){
			deConvFlag = true;
			deConvFlagFlag = true;
			execute(latentEstimate.length);
			deConvFlag = false;
			execute(latentEstimate.length);
			deConvFlagFlag = false;
			execute(latentEstimate.length);
			IJ.showProgress(i, iterations-1);
		}
		IJ.log("deconvolved");
		// From here run() does post-processing. linearisedFlag is still false, so the next launch
		// performs only the root step.
		finishedFlag = true;

		if (liniarise){
			IJ.log("linearise");
			execute(latentEstimate.length);
			IJ.log("Intensities Linearised");
		}

		// Set even when linearisation is off, so thresholding and reconvolution are enabled either
		// way.
		linearisedFlag = true;
		
		if (thresholdQ){
			get(latentEstimate);
			maxV = 0;
			for (int i=0;i<latentEstimate.length;i++){
				if (latentEstimate[i]>maxV) maxV = latentEstimate[i];
				thresholdV = (threshold*maxV)/100;
			}
			execute(latentEstimate.length);
			IJ.log("Threshold Done");
		}

		thresholdFlag = true;
		
		// Reconvolution writes into estConv, reusing that buffer, so that buffer is returned
		// instead of the estimate.
		if (reConvolve){
			execute(latentEstimate.length);
			get(estConv);
			IJ.log("Reconvolution Complete");
			// Only a log message; the result is returned whatever device ran it.
			if (!this.getExecutionMode().equals(Kernel.EXECUTION_MODE.GPU)){
				IJ.log("WARNING! Did not execute on the GPU!\nTry smaller block size");
			}
			return estConv;
		}else{
			get(latentEstimate);
			if (!this.getExecutionMode().equals(Kernel.EXECUTION_MODE.GPU)){
				IJ.log("WARNING! Did not execute on the GPU!\nTry smaller block size");
			}
			return latentEstimate;
		}
	}


	// The step performed is selected by the deConvFlag, deConvFlagFlag, finishedFlag, linearisedFlag and thresholdFlag fields
	public void run() {
		// One work item per voxel across all frames.
		int p = getGlobalId(0);
		if (!finishedFlag){					// perform deconvolution 							
			if (deConvFlag && deConvFlagFlag){
				// ST01 - Estimate_{i+1}(x) = {IV(x) * H(x)}
				convolve1(p);
			}
			if (!deConvFlag && deConvFlagFlag){
				// ST02.01 - Loss-function I  = - (2/T^2) * [ o(x) * ln(e(x)/o(x)) -e(x) + o(x) ], capped at 1
				if (damped){
					// The bracket is scaled by 1/T^2 = 1e8, so any misfit beyond about 5e-9
					// saturates at the cap of 1. Only near-perfect matches are damped.
					logLoss[p] =  min(-(2f*(observed[p] * log((estConv[p])/observed[p]) - estConv[p] + observed[p])/(T*T)), 1);
					// Negative values get the full, undamped update.
					if (logLoss[p]<0) logLoss[p] = 1; 
				}else{
					logLoss[p] =  1;
				}
				// ST02.02 - fN(Loss-function I) =  1 + Loss-function^(N-1) * (N - (N-1)*LossFunction) * (o(x)-e(x))/e(x)
				fOfLogLoss[p] = 1+pow(logLoss[p],N-1)*(N-(N-1)*logLoss[p])*(observed[p]-estConv[p])/estConv[p];
			}
			if (!deConvFlag && !deConvFlagFlag){
				// ST02.03 - error(x) = fN(Loss-function I) * H(x)
				convolve2(p);

				// ST02.04 - IV(x) = IV(x) * error(x)
				latentEstimate[p] = latentEstimate[p] * estError[p];
			}
		}else{						// perform linearisation, thresholding and reconvolution
			// Flags are advanced on the host between launches so that each launch performs exactly
			// one post-processing step.
			if (liniarise && !linearisedFlag){
				// ST11.01 - IV(x) = X_order_Root(IV(x))
				takeNthRoot(p);
			}
			if (thresholdQ && !thresholdFlag && linearisedFlag){
				doThresholding(p);
			}
			if (reConvolve && thresholdFlag && linearisedFlag){
				// ST11.02 - reconvolved(x) = IV(x) * H_HRF(x)
				convolve3(p);
			}
		}
	}
	
	/**
	 * Out-of-range neighbours are clamped to the nearest edge pixel, which replicates the border.
	 * The output index equals p.
	 */
	private void convolve1(int p){	// convolve the estimate with the PSF
		int x = p%width;
		int y = (p/width)%height;
		int z = p/widthHeight;
		int _pz = z * widthHeight; 										// z tells us what stack we are in, so calculated as such
		// do the convolution
		float accum = 0;
		for (int cx=0; cx<PSF_width; cx++){
			int _x = min(max(x+cx-PSF_width/2, 0), width-1); 			// clamp to the image edges
			for (int cy=0; cy<PSF_height; cy++){
				int _y = min(max(y+cy-PSF_width/2, 0), height-1); 		// clamp to the image edges
				int _p = _pz + (_y * width) + _x; 						// find position in 3d matrix taking into account the edges and using the convolution masks dimensions
				accum += latentEstimate[_p]*PSF[(cy*PSF_width + cx)]; 	// the actual convolution
			}
		}
		estConv[_pz + y*width + x] = accum; 							// Output to buffer
	}
	
	/**
	 * Same sampling as convolve1, applied to the correction factor instead of the estimate.
	 */
	private void convolve2(int p){	// convolve the loss function with the PSF
		int x = p%width;
		int y = (p/width)%height;
		int z = p/widthHeight;
		int _pz = z * widthHeight; 										// z tells us what stack we are in, so calculated as such
		// do the convolution
		float accum = 0;
		for (int cx=0; cx<PSF_width; cx++){
			int _x = min(max(x+cx-PSF_width/2, 0), width-1); 			// clamp to the image edges
			for (int cy=0; cy<PSF_height; cy++){
				int _y = min(max(y+cy-PSF_width/2, 0), height-1); 		// clamp to the image edges
				int _p = _pz + (_y * width) + _x; 						// find position in 3d matrix taking into account the edges and using the convolution masks dimensions
				accum += fOfLogLoss[_p]*PSF[(cy*PSF_width + cx)]; 		// the actual convolution
			}
		}
		estError[_pz + y*width + x] = accum;
	}
	
	/**
	 * Uses the narrower reconvolution kernel; reads the estimate after root and threshold.
	 */
	private void convolve3(int p){	// reconvolve the estimate with the reconvolution kernel
		int x = p%width;
		int y = (p/width)%height;
		int z = p/widthHeight;
		int _pz = z * widthHeight; 										// z tells us what stack we are in, so calculated as such
		// do the convolution
		float accum = 0;
		for (int cx=0; cx<reConv_width; cx++){
			int _x = min(max(x+cx-reConv_width/2, 0), width-1); 	// clamp to the image edges
			for (int cy=0; cy<reConv_height; cy++){
				int _y = min(max(y+cy-reConv_width/2, 0), height-1); 	// clamp to the image edges
				int _p = _pz + (_y * width) + _x; 						// find position in 3d matrix taking into account the edges and using the convolution masks dimensions
				accum += latentEstimate[_p]*reConvMatrix[(cy*reConv_width + cx)]; 	// the actual convolution
			}
		}
		estConv[_pz + y*width + x] = accum;
	}
	
	/**
	 * Values below the percentage cut are set to 0; values at or above it are kept.
	 */
	private void doThresholding(int p){
		if(latentEstimate[p]<thresholdV) latentEstimate[p]=0;
	}
	// Newton iteration for the order-th root
	private void takeNthRoot(int p){
		if (latentEstimate[p]>0){
			float pres = 0.01f;
			float prev = latentEstimate[p];
			float x = latentEstimate[p]/order;
			while (abs(x-prev)>pres){
				prev = x;
				x = ((order-1)*x+(latentEstimate[p]/pow(x,order-1)))/order;
			}
			latentEstimate[p] = x;
		}
	}

}
