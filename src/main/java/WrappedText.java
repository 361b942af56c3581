/*
 * Breaks text at spaces into lines that fit a pixel width, measured with a `BitmapFont`, and
 * records the block's total height. `paint` checks the anchors, moves the block by the anchor
 * offsets, and draws each line while the clip is narrowed to the block. The original clip is
 * restored afterward.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends LayoutUtil {
	 private String[] lines;
    private BitmapFont font;
    /**
     * The wrap limit in pixels and also the width of the box used for anchoring and clipping.
     */
    private int width;
    private int height;
    private int lineSpacing;
    /**
     * An extra spacing value passed to the font's measure and draw calls. It also adds twice its
     * value to each inter-word gap; create uses 1.
     */
    private int alignment;
    
    private WrappedText(String text, BitmapFont font, int width
    , int lineSpacing, int alignment)
    {
        this.font = font;
        this.width = width;
        this.alignment = alignment;
        this.lineSpacing = lineSpacing;
        wrapText(text, alignment);
    }
    private WrappedText(String text, BitmapFont font, int width) {
        this(text, font, width, 1, 1);
    }
    
    public static WrappedText create(String text, BitmapFont font, int width) {
        return new WrappedText(text, font, width); 
    }
    
    private void wrapText(String text, int alignment) {
        Vector lineList = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        int spaceWidth = 0;
        int start = 0;
        int end = 0;
        String word = null;
        
        while (true) {
            // Splits on single spaces (char 32), so two spaces in a row produce an empty word.
            end = text.indexOf(32, start);
            if (end != -1) {
                 word = text.substring(start, end);
            }
            else {
                word = text.substring(start, text.length());
            }
            
            int wordWidth = font.measureText(word, alignment);
            // spaceWidth is 0 for the first word and afterward the width of one space plus
            // alignment * 2, so each word's width includes the gap before it.
            wordWidth += spaceWidth;
            
            // If a space measures 3 and alignment is 1, the gap is 5. With width 50, words of 20
            // and 25 give 20 + 30 = 50, which still fits. A first word wider than the limit pushes
            // an empty line first.
            if (lineWidth + wordWidth > width) {
                lineList.addElement(line.toString());
                line = new StringBuffer();
                lineWidth = 0;
            } else if (line.length() != 0) {
                line.append(" ");
            }
            
            line.append(word);
            lineWidth += wordWidth;
            spaceWidth = font.measureText(" ", alignment) + (alignment << 1);
            
            if (end == -1) {
                break;
            }
            
            start = end + 1;
        }
        
        if (line.length() != 0) {
            lineList.addElement(line.toString());
        }
        
        lines = new String[lineList.size()];
        for (int idx = 0; idx < lines.length; idx++) {
            lines[idx] = (String) lineList.elementAt(idx);
        }
        // The height counts one cell height per line plus lineSpacing between neighbouring lines
        // only. Three lines with a cell height of 10 and spacing 1 give 32.
        height = (lines.length * font.getCellHeight())
            + ((lines.length - 1) * lineSpacing);
    }
    
    public final void paint(Graphics graphics, int x, int y, int hAnchor, int vAnchor) {
        // hAnchor needs one horizontal and one vertical flag and drives both offsets. vAnchor must
        // be a single horizontal flag and becomes the per-line alignment.
        checkAlignFlags(hAnchor);
        checkAlignment(vAnchor);
        paintLines(graphics, x + horizontalOffset(width, hAnchor)
            , y + verticalOffset(height, hAnchor), vAnchor);
    }
    
    private static void checkAlignment(int alignment) {
        switch (alignment) {
            case Graphics.HCENTER:
            case Graphics.LEFT:
            case Graphics.RIGHT:
                return;
        }
        
        throw new IllegalArgumentException();
    }
    
    private void paintLines(
            Graphics graphics, int x, int y, int alignment) {
        // The current clip is saved so it can be restored after the lines are drawn inside the
        // intersected box.
        int[] clip = new int[4];
        
        clip[0] = graphics.getClipX();
        clip[1] = graphics.getClipY();
        clip[2] = graphics.getClipWidth();
        clip[3] = graphics.getClipHeight();
        
        setClipRect(graphics, intersect(
                clip[0], clip[1], clip[2], clip[3]
                , x, y, width, height));
        
        for (int i = 0; i < lines.length; i++) {
            // Subtracting the alignment's offset moves each line's anchor point, for example to x
            // + width for RIGHT. Lines step down by the cell height plus lineSpacing.
            font.drawTextSpaced(graphics, lines[i]
            , x - horizontalOffset(width, alignment)
            , y + (i * (lineSpacing + font.getCellHeight()))
                    , alignment | Graphics.TOP, this.alignment);
        }
        
        // Reset clip rect.
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
}
