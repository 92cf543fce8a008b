package renverix.java.superResAnalysis.sofi.CumulantCalc;

import com.aparapi.Kernel;

import ij.IJ;

import renverix.java.tools.aparapi.NJKernel;

/**
 * Per-pixel mean over time, written only for pixels inside the margins.
 */
public class Kernel_AVE extends NJKernel{

	float[] dataOut;
	float[] data;
	int width;
	int height;
	int widthHeight;
	int nFrames;
	int xMargin1;
	int yMargin1;
	int xMargin2;
	int yMargin2;
	int interiorWidth;
	int interiorHeight;
	int interiorWidthHeight;
	
	/**
	 * data is frame after frame, each width*height. The interior size must equal
	 * width-xMargin1-xMargin2 by height-yMargin1-yMargin2, or pout leaves dataOut.
	 */
	public float[] SOFIAlgorithm(float[] _data, int _width, int _height, int _frames, int _xMargin1, int _yMargin1, int _xMargin2, int _yMargin2, int _interiorWidth, int _interiorHeight){

		data = _data;
		width = _width;
		height = _height;
		widthHeight = _width*_height;
		xMargin1 = _xMargin1;
		yMargin1 = _yMargin1;
		xMargin2 = _xMargin2;
		yMargin2 = _yMargin2;
		nFrames= _frames;
		interiorWidth = _interiorWidth;
		interiorHeight = _interiorHeight;
		interiorWidthHeight = interiorWidth*interiorHeight;
		
		// initialise buffers
		dataOut = new float[interiorWidthHeight];

		setExplicit(true);
		autoChooseDeviceForRenveRix();
		// put the data
		put(data);
		put(dataOut);
		
		// One work item per input pixel, not per output; margin pixels are computed and then
		// dropped.
		execute(widthHeight);

		get(dataOut);
		if (!this.getExecutionMode().equals(Kernel.EXECUTION_MODE.GPU)){
			IJ.log("WARNING! Did not execute on the GPU!\nTry smaller block size");
		}
		return dataOut;
	}






	public void run() {
		int p = getGlobalId();

		// 2D kernel:
		int y = p/width; 									// row of the pixel
		int x = p -  width*y; 								// column of the pixel

		
		int xout = x-xMargin1; 										// column in the cropped output
		int yout = y-yMargin1; 										// row in the cropped output
		int pout = xout +  (yout*interiorWidth); 								// index in the cropped output
		
		
		// now calculate the average
			float ave = 0;
			for(int t=0; t<nFrames;++t){
				// With nFrames 0 the loop does not run and the mean is 0.
				ave+=data[p+t*widthHeight]/nFrames;
			}
			

		
		// pout is negative or out of range for margin pixels, so this check must guard the write.
		if(x>=xMargin1 && x<width-xMargin2 && y>=yMargin1 && y<height-yMargin2){					// only write pixels inside the margins
			dataOut[pout] = ave;
		}
	}
}
