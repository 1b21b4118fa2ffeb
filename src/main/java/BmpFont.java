/*
 * Draws text from a single bitmap strip image in which each supported character is a full-height
 * slice at its own x offset with its own width. The constructor reorders the three parallel lookup
 * arrays so the character codes are ascending, and BinarySearchA then finds a character's slot for
 * both measuring and drawing. A backslash in a string hides itself and the character after it from
 * both width and drawing. GetTextWidth and DrawText walk strings the same way, so a measured width
 * matches what DrawText advances, apart from the final spacing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BmpFont
{
    /**
     * Ascending character codes after construction, index-aligned with iSupCharXPos and
     * iSupCharWidth, which BinarySearchA relies on.
     */
    private short[] iSupChar;
    private short[] iSupCharXPos;
    private byte[] iSupCharWidth;
    public Image iImg;
    private int iHeight;
    private int iHSpacing;
    private int iMaxNumChrWidth;
    private int iMaxTxtChrWidth;

    private static final char KChrFormat = '\\';

    /**
     * Selection sort that orders aArray ascending in place and can return where each sorted entry
     * came from, e.g. {67,65,66} becomes {65,66,67} with index table {1,2,0}.
     */
    public static final short[] SortArray(short[] aArray, boolean aCreateIndexTable)
    {
        int i;
        short[] indexTable = null;
        int j;
        if(aCreateIndexTable)
        {
            // The index table starts as the identity, so swapping it alongside the values keeps
            // each original position attached to its value.
            indexTable = new short[i = aArray.length];
            while(i-- != 0)
                indexTable[i] = (short)i;
        }
        for(i = 0; i < aArray.length - 1; ++i)
        {
            int k = i;
            for(j = i + 1; j < aArray.length; ++j)
                if(aArray[j] < aArray[k])
                    k = j;
            j = aArray[k];
            aArray[k] = aArray[i];
            aArray[i] = (short)j;
            // The same swap on the index table keeps it aligned with the values.
            if(indexTable != null)
            {
                j = indexTable[k];
                indexTable[k] = indexTable[i];
                indexTable[i] = (short)j;
            }
        }
        return indexTable;
    }

    /**
     * The caller's three arrays are kept, not copied, and with aFastNumFont false they are
     * reordered in place, so the caller sees its arrays sorted.
     */
    public BmpFont(Image aImg, short[] aSupChar, short[] aSupCharXPos,
                   byte[] aSupCharWidth, int aHSpacing, boolean aFastNumFont)
    {
        iImg = aImg;
        iHeight = aImg.getHeight();
        iHSpacing = aHSpacing;
        iSupChar = aSupChar;
        iSupCharXPos = aSupCharXPos;
        iSupCharWidth = aSupCharWidth;
        iMaxTxtChrWidth = 0;
        iMaxNumChrWidth = 0;
        // With aFastNumFont true nothing is sorted, so aSupChar must already be ascending or
        // lookups can miss characters.
        if(!aFastNumFont)
        {
            short[] indexTable;
            int i;
            indexTable = SortArray(aSupChar, true);
            short[] chrXPos;
            byte[] chrWidth;
            chrXPos = new short[i = indexTable.length];
            chrWidth = new byte[i];
            
            // The copies are needed because writing into iSupCharXPos while reading it by permuted
            // index would overwrite entries not yet moved.
            System.arraycopy(aSupCharXPos, 0, chrXPos, 0, i);
            System.arraycopy(aSupCharWidth, 0, chrWidth, 0, i);
            
            while(i-- != 0)
            {
                iSupCharXPos[i] = chrXPos[indexTable[i]];
                iSupCharWidth[i] = chrWidth[indexTable[i]];
            }
            i = iSupChar.length;
            while(i-- != 0)
            {
                int chrW = iSupCharWidth[i];
                short chr = iSupChar[i];
                // Codes 48 to 57 are the digits '0' to '9', whose widest width is kept apart from
                // that of all other characters.
                if(!(chr >= 48 && chr <= 57))
                {
                    if(chrW > iMaxTxtChrWidth)
                        iMaxTxtChrWidth = chrW;
                    continue;
                }
                if(chrW > iMaxNumChrWidth)
                    iMaxNumChrWidth = chrW;
            }
            return;
        }
        // On the fast path every width counts toward the digit maximum and the text maximum stays
        // 0.
        int i;
        for(i = iSupCharWidth.length; i-- != 0;)
            if(iSupCharWidth[i] > iMaxNumChrWidth)
                iMaxNumChrWidth = iSupCharWidth[i];
    }
    
    /**
     * Returns the key's index, or the bitwise complement of the insertion point, which is always
     * negative.
     */
    private static final int BinarySearchA(short[] aArray, short aKey)
    {
        int off = 0;
        int hi = aArray.length - 1;
        while(off <= hi)
        {
            // Addition binds tighter than the shift, so this is the midpoint (off + hi) / 2, and
            // the unsigned shift keeps it non-negative.
            int m = off + hi >>> 1;
            short v = aArray[m];
            if(v < aKey)
            {
                off = m + 1;
                continue;
            }
            if(v <= aKey)
                return m;
            hi = m - 1;
        }
        // A key below every entry gives ~0, that is -1; one above all n entries gives ~n.
        return ~off;
    }
    
    public final int GetCharWidth(char aChar)
    {
        // A character not in the font has width 0.
        int i = BinarySearchA(iSupChar, (short)aChar);
        if (i >= 0)
        {
            return iSupCharWidth[i];
        }
        return 0;
    }

    public final int GetTextWidth(String aText)
    {
        return GetTextWidth(aText, 0, aText.length());
    }

    /**
     * Each supported character adds its width plus iHSpacing; unsupported ones add nothing.
     */
    private final int GetTextWidth(String aText, int aFrom, int aLen)
    {
        int txtWidth = 0;
        while(aLen-- > 0)
        {
            int chrId; short chr;
            if ((chr = (short)aText.charAt(aFrom++)) != KChrFormat)
            {
                if((chrId = BinarySearchA(iSupChar, chr)) >= 0)
                    txtWidth += iSupCharWidth[chrId] + iHSpacing;
                continue;
            }
            // skip the format character and the one following it
            aFrom++;
            aLen--;
        }
        // Removes the spacing after the last character, so "AB" with widths 5 and 6 and spacing 1
        // gives 5+1+6+1-1 = 12; an empty string gives -iHSpacing.
        return txtWidth - iHSpacing;
    }

    public final int DrawText(Graphics aG, int aX, int aY, String aText)
    {
        return DrawText(aG, aX, aY, aText, 0, aText.length());
    }
    
    public final int DrawCenteredText(Graphics aG, int w, int aY,String aText)
    {
        // The shift applies to the difference, so x is (w - textWidth) / 2, and y is moved up by
        // half the font height.
        return DrawText(aG,w-GetTextWidth(aText)>>1,aY-(iHeight>>1),aText,0,aText.length());
    }
    
    public final int getHeight()
    {
        return iHeight;
    }
    
    private static final void BitBlt(Image aSrc, Graphics aDes, int aSrcX, int aSrcY, int aSrcW, int aSrcH, int aDesX, int aDesY)
    {
        // Transform 0 draws the slice unrotated, and anchor 0 places its top-left corner at the
        // destination point.
        aDes.drawRegion(aSrc, aSrcX, aSrcY, aSrcW, aSrcH, 0, aDesX, aDesY, 0);
    }

    /**
     * Returns the pen x after the last character, including its trailing spacing, so a following
     * call can continue from there.
     */
    public final int DrawText(Graphics aG, int aX, int aY, String aText, int aFrom, int aLen)
    {
        int pos = aX;
        while(aLen-- > 0)
        {
            int chrId; short chr;
            if ((chr = (short)aText.charAt(aFrom++)) != KChrFormat)
            {
                if((chrId = BinarySearchA(iSupChar, chr)) >= 0)
                {
                    int chrWidth = iSupCharWidth[chrId];
                    // A space (code 32) only advances the pen; nothing is copied from the image.
                    if(chr != 32)
                        BitBlt(iImg, aG, iSupCharXPos[chrId], 0, chrWidth, iHeight, pos, aY);
                    
                    pos += chrWidth + iHSpacing;
                }
                continue;
            }
            // Consumes the character after the backslash as well, with the same skip as
            // GetTextWidth so drawing and measuring agree.
            aFrom++;
            aLen--;
        }
        return pos;
    }
};
