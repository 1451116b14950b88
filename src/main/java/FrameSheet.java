/*
 * Loads per-frame records for a sprite sheet image from a resource stream, then draws one frame by
 * clipping the Graphics to that frame's rectangle and placing the whole image behind the clip. The
 * constructor picks one of two readers. Each reader fills frameData as a frameCount by columnCount
 * table and fills columnMap, which turns a field slot (origin, size, offset) into a column index,
 * or -1 when that field is absent. drawFrame looks up those fields, applies any offsets, trims the
 * rectangle to the clip bounds and keeps the result in the draw fields. Read errors are swallowed,
 * so a failed load can leave frameData null or partly filled.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSheet {
    /**
     * Slot numbers into columnMap; each equals the bit of flagMask that marks the field as present
     * in the data.
     */
    static int ORIGIN_X_INDEX = 1;
    static int ORIGIN_Y_INDEX = 2;
    static int WIDTH_INDEX = 3;
    static int HEIGHT_INDEX = 4;
    static int OFFSET_X_INDEX = 5;
    static int OFFSET_Y_INDEX = 6;
    short frameCount = 0;
    Image image = null;
    int format;
    int flagMask;
    int columnCount;
    /**
     * One row per frame and one column per set bit of flagMask, in bit order.
     */
    int[][] frameData;
    int[] columnMap;
    int drawWidth;
    int drawHeight;
    int drawX;
    int drawY;
    /**
     * Bounds that drawFrame trims against; both readers set right and bottom to 240 and 320.
     */
    int clipLeft = 0;
    int clipRight = 0;
    int clipTop = 0;
    int clipBottom = 0;

    public FrameSheet(Image image, String path, boolean denseMode) {
        this.columnMap = new int[32];

        try {
            System.gc();
            DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
            if (denseMode) {
                this.readCompactFrames(image, inputStream);
            } else {
                this.readFullFrames(image, inputStream);
            }
            inputStream.close();

            System.gc();
        } catch (Exception e) {
        }
    }

    private void readFullFrames(Image image, DataInputStream inputStream) {
        this.image = image;
        this.frameData = null;
        System.gc();

        try {
            inputStream.readUnsignedShort();
            this.format = inputStream.readUnsignedByte();
            this.frameCount = (short)inputStream.readUnsignedShort();
            this.flagMask = inputStream.readInt();
            this.columnCount = 0;

            // Builds columnMap: with flagMask 0x7E (bits 1 to 6), slots 1 to 6 map to columns 0 to
            // 5, columnCount becomes 6 and slot 0 maps to -1.
            for(int i = 0; i < 31; ++i) {
                int bit = 1 << i;
                if ((this.flagMask & bit) == bit) {
                    this.columnMap[i] = this.columnCount;
                    ++this.columnCount;
                } else {
                    this.columnMap[i] = -1;
                }
            }

            this.frameData = new int[this.frameCount][this.columnCount];
            for(int frameIdx = 0; frameIdx < this.frameCount; ++frameIdx) {
                for(int colIdx = 0; colIdx < this.columnCount; ++colIdx) {
                    // When format bit 0 is set, every value is two bytes, otherwise one; offset
                    // columns are read signed and all other columns unsigned.
                    if ((this.format & 1) == 1) {
                        if (colIdx == this.columnMap[OFFSET_X_INDEX] || colIdx == this.columnMap[OFFSET_Y_INDEX]) {
                            this.frameData[frameIdx][colIdx] = inputStream.readShort();
                        } else {
                            this.frameData[frameIdx][colIdx] = inputStream.readUnsignedShort();
                        }
                    } else if (colIdx == this.columnMap[OFFSET_X_INDEX] || colIdx == this.columnMap[OFFSET_Y_INDEX]) {
                        this.frameData[frameIdx][colIdx] = inputStream.readByte();
                    } else {
                        this.frameData[frameIdx][colIdx] = inputStream.readUnsignedByte();
                    }
                }
            }
        } catch (IOException e) {
        }

        this.clipLeft = 0;
        this.clipTop = 0;
        this.clipRight = 240;
        this.clipBottom = 320;
    }

    private void readCompactFrames(Image image, DataInputStream inputStream) {
        this.image = image;
        this.frameData = null;
        System.gc();

        try {
            // A single byte gives the frame count, and no other header follows.
            this.frameCount = (short)inputStream.read();
            // Mask 30 sets bits 1 to 4, so origin x/y, width and height map to columns 0 to 3 and
            // both offset slots are -1.
            this.flagMask = 30;
            this.columnCount = 0;
            for(int i = 0; i < 31; ++i) {
                int bit = 1 << i;
                if ((this.flagMask & bit) == bit) {
                    this.columnMap[i] = this.columnCount;
                    ++this.columnCount;
                } else {
                    this.columnMap[i] = -1;
                }
            }

            this.frameData = new int[this.frameCount][this.columnCount];
            for(int i = 0; i < this.frameCount; ++i) {
                for(int j = 0; j < this.columnCount; ++j) {
                    this.frameData[i][j] = inputStream.readByte();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // clipLeft and clipTop are not reset here, unlike in readFullFrames.
        this.clipRight = 240;
        this.clipBottom = 320;
    }

    /**
     * Returns false when frameNum is outside 0 to frameCount-1 or when the trimmed rectangle is
     * empty. The origin, width and height columns must exist. The clip set on g is left in place
     * afterwards.
     */
    public final boolean drawFrame(Graphics g, int frameNum, int x, int y) {
        if (frameNum <= this.frameCount - 1 && frameNum >= 0) {
            this.drawWidth = this.frameData[frameNum][this.columnMap[WIDTH_INDEX]];
            this.drawHeight = this.frameData[frameNum][this.columnMap[HEIGHT_INDEX]];
            if (this.columnMap[OFFSET_X_INDEX] > -1 && this.columnMap[OFFSET_Y_INDEX] > -1) {
                x += this.frameData[frameNum][this.columnMap[OFFSET_X_INDEX]];
                y += this.frameData[frameNum][this.columnMap[OFFSET_Y_INDEX]];
            }

            this.drawX = x;
            this.drawY = y;
            // Trims the left overhang: a 20-wide frame at x -5 with clipLeft 0 becomes 15 wide at
            // drawX 0.
            if (this.drawX < this.clipLeft) {
                this.drawWidth -= this.clipLeft - this.drawX;
                this.drawX = this.clipLeft;
            }

            if (this.drawY < this.clipTop) {
                this.drawHeight -= this.clipTop - this.drawY;
                this.drawY = this.clipTop;
            }

            if (this.drawX + this.drawWidth > this.clipRight) {
                this.drawWidth -= this.drawX + this.drawWidth - this.clipRight;
            }

            if (this.drawY + this.drawHeight > this.clipBottom) {
                this.drawHeight -= this.drawY + this.drawHeight - this.clipBottom;
            }

            if (this.drawWidth > 0 && this.drawHeight > 0) {
                g.setClip(this.drawX, this.drawY, this.drawWidth, this.drawHeight);
                // Uses the untrimmed x and y, so the sheet point given by the origin columns lands
                // at (x, y); trimming only narrows the clip and never shifts the picture.
                g.drawImage(this.image, x - this.frameData[frameNum][this.columnMap[ORIGIN_X_INDEX]], y - this.frameData[frameNum][this.columnMap[ORIGIN_Y_INDEX]], Graphics.LEFT | Graphics.TOP);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public final int frameHeight(int frameNum) {
        return this.frameData[frameNum][this.columnMap[HEIGHT_INDEX]];
    }

    public final int frameWidth(int frameNum) {
        return this.frameData[frameNum][this.columnMap[WIDTH_INDEX]];
    }
}
