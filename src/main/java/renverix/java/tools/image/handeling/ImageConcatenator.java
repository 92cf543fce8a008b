/*
 * Adds each source slice, with its label, to the end of target in slice order.
 */
package renverix.java.tools.image.handeling;

import ij.ImageStack;

/**
 * Appends one stack's slices to another.
 */
public class ImageConcatenator {

    public static void concatenate(ImageStack target, ImageStack source) {
        for (int n = 1; n <= source.getSize(); n++) {
            target.addSlice(source.getSliceLabel(n), source.getProcessor(n));
        }
    }
}
