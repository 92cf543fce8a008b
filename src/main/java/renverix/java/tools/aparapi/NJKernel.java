/*
 * Lets a kernel pick its aparapi execution mode before it runs: the GPU when OpenCL is present,
 * Java's thread pool otherwise.
 */
package renverix.java.tools.aparapi;

import com.aparapi.Kernel;
import com.aparapi.internal.opencl.OpenCLLoader;

/**
 * Base of the project's aparapi kernels: chooses the device they run on.
 */
public abstract class NJKernel extends Kernel{

	/**
	 * The GPU where OpenCL is there, else Java's thread pool. Asking for the GPU without OpenCL
	 * makes aparapi fail inside execute, so OpenCL is checked first.
	 */
	public void autoChooseDeviceForRenveRix(){
		if (OpenCLLoader.isOpenCLAvailable()){
			setExecutionMode(EXECUTION_MODE.GPU);
		}else{
			setExecutionMode(EXECUTION_MODE.JTP);
		}
	}
}
