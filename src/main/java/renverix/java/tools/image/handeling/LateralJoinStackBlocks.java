/*
 * Assembles a full-size float stack from tiles. The first addBlock creates one blank
 * width-by-height slice per block slice, and each call pastes a block's slices at its offset. The
 * first block's slice count fixes the stack length. getImageStack returns null until a block has
 * been added.
 */
package renverix.java.tools.image.handeling;

import ij.ImageStack;
import ij.process.FloatProcessor;

/**
 * Joins tiles side by side into one float stack of the whole image.
 */
public class LateralJoinStackBlocks {

    private final int width, height;
    private ImageStack ims;

    public LateralJoinStackBlocks(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Pastes slice n of the block at (x, y) into slice n of the joined stack. */
    public void addBlock(ImageStack block, int x, int y) {
        if (ims == null) {
            ims = new ImageStack(width, height);
            for (int n = 1; n <= block.getSize(); n++) ims.addSlice(new FloatProcessor(width, height));
        }
        for (int n = 1; n <= block.getSize(); n++) {
            ims.getProcessor(n).insert(block.getProcessor(n), x, y);
        }
    }

    public ImageStack getImageStack() {
        return ims;
    }
}
