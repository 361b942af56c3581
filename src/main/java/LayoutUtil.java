/*
 * Helpers for rectangle intersection, clip setting, anchor flag checks and anchor offsets. Bounds
 * are passed as int[4] arrays of x, y, width and height, the form `intersect` returns and
 * `setClipRect` takes.
 */
import javax.microedition.lcdui.Graphics;

public abstract class LayoutUtil {
	 /**
	  * Takes the larger left and top edges and the smaller right and bottom edges. For example,
	  * (0,0,10,10) with (5,5,10,10) gives [5,5,5,5]. Rectangles that do not overlap give a zero or
	  * negative width or height.
	  */
	 public static int[] intersect(
	            int x1, int y1, int width1, int height1
	            , int x2, int y2, int width2, int height2) {
	        int[] bounds = new int[4];
	        
	        bounds[0] = x1 > x2 ? x1 : x2;
	        bounds[1] = y1 > y2 ? y1 : y2;
	        
	        int right1 = x1 + width1;
	        int right2 = x2 + width2;
	        
	        bounds[2] = (right1 < right2) ? right1 - bounds[0]
	            : right2 - bounds[0];
	        
	        int bottom1 = y1 + height1;
	        int bottom2 = y2 + height2;
	        
	        bounds[3] = (bottom1 < bottom2) ? bottom1 - bounds[1]
	            : bottom2 - bounds[1];
	        
	        return bounds;
	    }
	    
	    public static void setClipRect(Graphics graphics, int[] clipRect) {
	        graphics.setClip(clipRect[0]
	                , clipRect[1], clipRect[2], clipRect[3]);
	    }
	    
	    public static void checkAlignFlags(int flags) {
	        // Exactly one of RIGHT, LEFT or HCENTER must be set. Two flags combine into a value
	        // matching no case, and none gives 0; both cases throw.
	        switch (flags & Graphics.RIGHT | flags & Graphics.LEFT | flags & Graphics.HCENTER) {
	            case Graphics.HCENTER:
	            case Graphics.LEFT:
	            case Graphics.RIGHT:
	                break;
	            default:
	                throw new IllegalArgumentException();
	        }
	        
	        // The same one-flag rule applies to BOTTOM, TOP and VCENTER; only a valid match
	        // returns.
	        switch (flags & Graphics.BOTTOM | flags & Graphics.TOP | flags & Graphics.VCENTER) {
	            case Graphics.VCENTER:
	            case Graphics.TOP:
	            case Graphics.BOTTOM:
	                return;
	        }
	        
	        throw new IllegalArgumentException();
	    }
	    
	    public static int horizontalOffset(int width, int anchor) {
	        int offset = 0;
	        
	        // RIGHT wins if both horizontal flags are set. For HCENTER the shift floors, so width
	        // 11 gives -5.
	        if ((anchor & Graphics.RIGHT) != 0) {
	            offset = -width;
	        } else if ((anchor & Graphics.HCENTER) != 0) {
	            offset = -(width >> 1);
	        }
	        
	        return offset;
	    }
	    
	    public static int verticalOffset(int height, int anchor) {
	        int offset = 0;
	        
	        // BOTTOM wins over VCENTER, and centering halves the height with a floor, as in
	        // horizontalOffset.
	        if ((anchor & Graphics.BOTTOM) != 0) {
	            offset = -height;
	        } else if ((anchor & Graphics.VCENTER) != 0) {
	            offset = -(height >> 1);
	        }
	        
	        return offset;
	    }

	
}
