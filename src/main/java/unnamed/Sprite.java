/*
 * Draws one animation frame of an image at a position minus an origin. There are three layouts:
 * with partRects, a frame in partSequences is a list of parts, each naming a rectangle and an
 * offset, with its last entry holding the origin. With frameRects there is one rectangle per
 * frame; otherwise frames of frameWidth sit side by side in a strip. sequence lists frame numbers
 * in play order, frameIndex is the position in it, nextFrame advances it and paint reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private Image image = null;
    public short frameWidth;
    public short frameHeight;
    public short[][] frameRects = null;
    public short[][] partRects = null;
    /**
     * Per frame, entries of {rectangle index into partRects, x offset, y offset}; the last entry
     * is {originX, originY} and is not drawn.
     */
    public short[][][] partSequences = null;
    private byte sequenceCount;
    private byte frameIndex;
    public byte[] sequence = null;
    private short originX;
    private short originY;
    public short x;
    public short y;
    public byte flip;

    private void resetFields() {
        frameWidth = 0;
        frameHeight = 0;
        sequenceCount = 0;
        originX = 0;
        originY = 0;
        x = 0;
        y = 0;
        frameIndex = 0;
        flip = 0;
    }

    private Sprite() {
    }

    /**
     * Installs the sequence 0 to n-1 over all frames in partSequences.
     */
    public Sprite(Image image, short[][] partRects, short[][][] partSequences) {

        resetFields();
        this.image = image;
        this.partRects = partRects;
        this.partSequences = partSequences;
        this.sequenceCount = (byte) partSequences.length;
        byte[] indices = new byte[sequenceCount];

        //select all frames
        for (byte i = sequenceCount; --i >= 0; indices[i] = i);
        setSequence(indices);
    }

    private void setOrigin(short originX, short originY) {

        this.originX = originX;
        this.originY = originY;
        // The origin is mirrored only when partRects is null.
        if (this.flip == 2 && this.partRects == null) {

            this.originX = (short) (this.frameWidth - this.originX);
        }
    }

    public final void setPosition(short x, short y) {

        this.x = x;
        this.y = y;
    }

    private void setSequence(byte[] sequence) {

        if (sequence == null) {

            byte[] indices = new byte[sequenceCount];
            //select all frames
            for (byte i = sequenceCount; --i >= 0; indices[i] = i);
            this.sequence = indices;
        } else {
            this.sequence = sequence;
        }
        this.frameIndex = 0;
    }

    /**
     * Returns true when the sequence wraps back to its first position, which marks the end of a
     * loop.
     */
    public final boolean nextFrame() {

        ++this.frameIndex;
        if (this.frameIndex >= this.sequence.length) {

            this.frameIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * The argument serves both as the sequence position and as the frame the origin is read from.
     * With the 0 to n-1 sequence the constructor installs, the two are the same.
     */
    public final void selectSequence(int frameIndex) {

        this.frameIndex = (byte) frameIndex;
        int lastPart = this.partSequences[frameIndex].length - 1;
        setOrigin(this.partSequences[frameIndex][lastPart][0], this.partSequences[frameIndex][lastPart][1]);
    }

    public final void paint(Graphics graphics) {

        short x = (short) (this.x - this.originX);
        short y = (short) (this.y - this.originY);
        if (this.partRects != null) {

            short[][] parts = this.partSequences[this.sequence[this.frameIndex]];
            for (int j = 0; j < parts.length - 1; ++j) {

                short[] part = this.partRects[parts[j][0]];

                if (this.flip != 2) {

                    Blitter.drawRegion(graphics, image, part[0], part[1], part[2], part[3], flip, (x + parts[j][1]), y + parts[j][2], 0);
                } else {

                    // With flip 2 each part is mirrored about this.x. With this.x 100, originX 10,
                    // part offset 5 and width 20, the unflipped part covers 95 to 115; flipped it
                    // starts at 200 - 95 - 20 = 85 and covers 85 to 105.
                    Blitter.drawRegion(graphics, image, part[0], part[1], part[2], part[3], flip, (this.x << 1) - (x + parts[j][1]) - part[2], y + parts[j][2], 0);
                }
            }
        } else {

            if (this.frameRects != null) {

                short[] frame = this.frameRects[this.sequence[this.frameIndex]];
                Blitter.drawRegion(graphics, image, frame[0], frame[1], frame[2], frame[3], flip, x, y, 0);
            } else {

                // Strip layout: frame n starts at n * frameWidth in the image.
                Blitter.drawRegion(graphics, image, this.frameWidth * this.sequence[this.frameIndex], 0, this.frameWidth, this.frameHeight, flip, x, y, 0);
            }
        }
    }
}
