package renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant;

import com.aparapi.Kernel;

import ij.IJ;

import renverix.java.tools.aparapi.NJKernel;

/**
 * Per-pixel fourth-order cumulant, m4 - 3*m2^2, cropped to the margins.
 */
public class Kernel_ACSOFI4 extends NJKernel{
	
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
	
	public float[] SOFIAlgorithm(float[] _data, int _width, int _height, int _frames, int _xMargin1, int _yMargin1, int _xMargin2, int _yMargin2, int _interiorWidth, int _interiorHeight){

		this.data = _data;
		this.width = _width;
		this.height = _height;
		widthHeight = this.width*this.height;
		xMargin1 = _xMargin1;
		yMargin1 = _yMargin1;
		xMargin2 = _xMargin2;
		yMargin2 = _yMargin2;
		nFrames= _frames;
		interiorWidth = _interiorWidth;
		interiorHeight = _interiorHeight;
		interiorWidthHeight = this.interiorWidth*this.interiorHeight;
		
		// initialise buffers
		this.dataOut = new float[interiorWidthHeight];

		setExplicit(true);
		autoChooseDeviceForRenveRix();
		// put the data
		put(this.data);
		put(this.dataOut);
		
		execute(widthHeight);

		get(this.dataOut);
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
			ave+=data[p+t*widthHeight]/nFrames;
		}
		// then calculate the 2nd and 4th order central moments
		float AAAA=0;
		float AA=0;
		// Both moments are accumulated in one pass after the mean is known.
		for(int t=0; t<nFrames;++t){
			AA+=pow((data[p+t*widthHeight]-ave),2)/nFrames;
			AAAA+=pow((data[p+t*widthHeight]-ave),4)/nFrames;
		}
		
		if(x>=xMargin1 && x<width-xMargin2 && y>=yMargin1 && y<height-yMargin2){					// only write pixels inside the margins
			// For values 0 and 2: m2 = 1, m4 = 1, so 1 - 3 = -2, giving an output of 2. The
			// cumulant can be negative, so abs matters here.
			dataOut[pout] = abs(AAAA-3*pow(AA, 2));
		}
	}
}
