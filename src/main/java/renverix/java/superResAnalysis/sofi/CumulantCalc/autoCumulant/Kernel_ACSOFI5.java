package renverix.java.superResAnalysis.sofi.CumulantCalc.autoCumulant;

import com.aparapi.Kernel;

import ij.IJ;

import renverix.java.tools.aparapi.NJKernel;

/**
 * Per-pixel fifth-order cumulant, m5 - 10*m2*m3, cropped to the margins.
 */
public class Kernel_ACSOFI5 extends NJKernel{
	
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
		// then calculate the 2nd, 3rd and 5th order central moments
		float AAAAA=0;
		float AAA=0;
		float AA=0;
		// For values 0, 0, 3: m2 = 2, m3 = 2, m5 = 10.
		for(int t=0; t<nFrames;++t){
			AA+=pow((data[p+t*widthHeight]-ave),2)/nFrames;
			AAA+=pow((data[p+t*widthHeight]-ave),3)/nFrames;
			AAAAA+=pow((data[p+t*widthHeight]-ave),5)/nFrames;
		}
		
		if(x>=xMargin1 && x<width-xMargin2 && y>=yMargin1 && y<height-yMargin2){					// only write pixels inside the margins
			// With those moments the result is 10 - 10*2*2 = -30, so the output is 30.
			dataOut[pout] = abs(AAAAA-10*AA*AAA);
		}
	}
}
