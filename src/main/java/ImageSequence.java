/*
 * Loads a custom image file that holds a palette and several frames, and rebuilds each frame in
 * memory as a complete PNG so that Image.createImage can decode it. The constructor parses the
 * flag byte, the palette and the frame table, then calls createFrame once per frame in stream
 * order; each call reads that frame's bytes from the same stream. The palette chunk every frame
 * needs is kept in the header field only while the constructor runs. Static parallel arrays cache
 * loaded sequences by path and flags. The statics failed, errorMessage and errorStage keep the
 * first frame that could not be built.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSequence {
    
    // Image files start with JIP + one byte flag field
    public static final int REVERSED   = 1;
    /**
     * REVERSED and INVERTED only take effect when both the file's flag byte and the caller's flags
     * carry them. In the file they mean checksums for mirrored or upside-down pixels are stored.
     */
    public static final int INVERTED   = 2;
    /**
     * In the file's flag byte, COMPACT means no palette chunk follows. Passed to createFrame, it
     * leaves out the tRNS chunk.
     */
    public static final int COMPACT    = 4;
    /**
     * In the file's flag byte, PLTEONLY marks frames stored as finished IDAT chunks rather than as
     * raw rows.
     */
    public static final int PLTEONLY   = 8;
    
    private final boolean reserved = false;
    /**
     * Set by the first failed frame and never cleared in this class, so errorMessage and
     * errorStage describe that first failure.
     */
    public static boolean failed = false;
    public static String errorMessage;
    public static int errorStage;
    public int frameCount;
    public int[] frameX, frameY;
    public short[] frameCodes;
    public Image[] frames;
    public int width, height;
    public boolean flipX = false, flipY = false, hasChunk = false;
    
    /**
     * Complete palette chunk (length, type, colours, CRC) copied into every frame's PNG. It is set
     * by the constructor and released when the constructor ends.
     */
    private byte[] header;
    private byte[] lengthBuf = new byte[4];
    
    private void writeInt( byte[] b, int off, int v )  {
	b[off++] = (byte)( v >> 24 );
	b[off++] = (byte)( v >> 16 );
	b[off++] = (byte)( v >> 8 );
	b[off] = (byte)v;
    }
    
    /**
     * CRC-32 with the reflected polynomial PNG uses; the 256-entry table is rebuilt on every call.
     * The third argument is an exclusive end index, not a count, so callers pass the position just
     * past the data.
     */
    public static final int crc32( byte buf[], int offset, int length ) {
	    long[] crctab = new long[256];
        long crc, poly;
        int i, j;
        poly = 0xEDB88320L;
        for (i = 0; i < 256; i++) {
            crc = i;
            for (j = 8; j > 0; j--) {
                if ((crc & 1) == 1) {
                    crc = (crc >> 1) ^ poly;
                } else {
                    crc >>= 1;
                }
            }
            crctab[i] = crc;
        }
        crc = 0xFFFFFFFFL;
        for (int k = offset; k < length; k++) {
            int i1 = (int) ((crc ^ buf[k]) & 0xFF);
            crc = crctab[i1] ^ (crc >> 8);
        }
        return (int) (crc ^ 0xFFFFFFFFL);
    }
    
    /**
     * Builds one frame's PNG in a byte array sized exactly for the signature, IHDR, the palette
     * chunk, an optional tRNS chunk, IDAT and IEND, then decodes it. It must run once per frame in
     * file order, because it consumes that frame's bytes from is. It returns null on any
     * exception, after recording the first failure.
     */
    public final Image createFrame( InputStream is, int w, int h, byte[] plte, int flags ) {
	    Image img = null;
	    // Holds the last step reached, so that errorStage can place a failure.
	    int stage = 0;
        try {
            
            // Header + IHDR + PLTE + data + Footer
            int sz;
            int chunkLength = 0;
            if ( hasChunk ) {
		    	readFully( is, lengthBuf, 0, 0 );
			    stage = 1;
		    	chunkLength = ((lengthBuf[3] & 0xFF) << 0) | ((lengthBuf[2] & 0xFF) << 8) | ((lengthBuf[1] & 0xFF) << 16) | ((lengthBuf[0] & 0xFF) << 24);
		    	// For a stored chunk, the size is chunkLength plus the fixed overhead of the
		    	// signature, IHDR, the IDAT framing and IEND.
		    	sz = 33 + header.length + 4 + 4 + chunkLength + 4 + 4 + 4 + 4;
    		} else {
	    		stage = 2;
		    	// For raw rows, each row is one filter byte plus w pixel bytes. With w=10, h=4 and
		    	// a 60-byte palette chunk this comes to 33+60+79=172 bytes, before tRNS is added.
		    	sz = 33 + header.length + 4 + 4 + 7 + h * (w + 1) + 4 + 4 + 4 + 4 + 4;
		    }
		    // Room for the tRNS chunk
		    if ( ( flags & COMPACT ) == 0 )
	    		sz += 13;
	    	int px = (header.length - 12) / 3;
			stage = 3;
		    byte[] png = new byte[sz];
    		stage = 4;
		    int n = 0;
		    png[n++] = (byte)0x89;
		    png[n++] = (byte)0x50;
		    png[n++] = (byte)0x4E;
		    png[n++] = (byte)0x47;
		    png[n++] = (byte)0x0D;
		    png[n++] = (byte)0x0A;
		    png[n++] = (byte)0x1A;
		    png[n++] = (byte)0x0A;
    		stage = 5;

    		writeInt( png, n, 13 ); n += 4;
            int crc_start = n;
            	png[n++] = (byte)0x49;
            	png[n++] = (byte)0x48;
            	png[n++] = (byte)0x44;
            	png[n++] = (byte)0x52;
	    		writeInt( png, n, w ); n += 4;
	    		writeInt( png, n, h ); n += 4;
	    		png[n++] = (byte)0x08;
	    		png[n++] = (byte)0x03;
	    		png[n++] = (byte)0x00;
	    		png[n++] = (byte)0x00;
	    		png[n++] = (byte)0x00;
            // The CRC covers the chunk type and the 13 data bytes, not the length field.
            writeInt( png, n, crc32( png, crc_start, n ) ); n += 4;

	    	stage = 6;

		    // Write the palette chunk
		    System.arraycopy( header, 0, png, n, header.length );
		    n += header.length;

		    // Is there transparency?
		    if ( ( flags & COMPACT ) == 0 ) {
			    stage = 7;
        		writeInt( png, n, 1 ); n += 4;
                crc_start = n;
                    png[n++] = (byte)0x74;
                    png[n++] = (byte)0x52;
                    png[n++] = (byte)0x4E;
                    png[n++] = (byte)0x53;
                    png[n++] = (byte)0x00;
                // Precomputed CRC of this tRNS chunk
                writeInt( png, n, 0x40E6D866 ); n += 4;
			}

	    	if ( !hasChunk ) {
			    stage = 9;
        		// The IDAT length counts the zlib header (2), the stored-block header (5), the
        		// pixels and the 4-byte Adler-32 read from the file later.
        		writeInt( png, n, 7 + h*(w+1) + 4 ); n += 4;
                    png[n++] = (byte)0x49;
                    png[n++] = (byte)0x44;
                    png[n++] = (byte)0x41;
                    png[n++] = (byte)0x54;
	    			// this data begins with the zlib header
			        png[n++] = (byte)0x78;
			        png[n++] = (byte)0xDA;

			        // Single stored (uncompressed) deflate block
			        png[n++] = (byte)0x01;
			        // LEN and its complement NLEN are little-endian. Because w and h each come
			        // from one byte, (w+1)*h is at most 256*255, which fits one stored block.
			        // Example: 44 gives 2C 00, then D3 FF.
			        int bSize = (w+1)*h;
			        png[n++] = (byte)( bSize & 0xFF ); png[n++] = (byte)( (bSize >> 8) & 0xff );
			        bSize = 65535 - bSize;
			        png[n++] = (byte)( bSize & 0xFF ); png[n++] = (byte)( (bSize >> 8) & 0xff );

			        stage = 10;
		    		// Rows are read straight into place, so the flips below work on the PNG buffer
		    		// itself.
		    		readFully( is, png, n, (w+1)*h );
		    		int skipCount = 0;
		    		// Mirror each row, leaving its filter byte in place
		    		if ( flipX && (flags & REVERSED) != 0 ) {
		    		    // Starts just past the row's filter byte. Swapping w/2 pairs leaves the
		    		    // middle pixel of an odd-width row untouched.
		    		    int rowStart = n + 1;
		    		    for ( int row = 0; row < h; row++ ) {
		    		        int left = rowStart;
		    		        int right = rowStart + w - 1;
		    		        for ( int k = 0; k < w / 2; k++ ) {
		    		            byte b = png[left];
		    		            png[left++] = png[right];
		    		            png[right--] = b;
		    		        }
		    		        rowStart += w + 1;
		    		    }
		    		    // Skips the plain checksum pair (8 bytes) to reach the mirrored one.
		    		    skipCount += 8;
		    		}
		    		// Swap rows top to bottom
		    		if ( flipY && (flags & INVERTED) != 0 ) {
		    		    int top = n + 1;
		    		    // Both pointers start after a filter byte and swap w bytes, so each row's
		    		    // filter byte stays where it is. With an odd h the middle row is not
		    		    // moved.
		    		    int bottom = n + 1 + (h - 1) * (w + 1);
		    		    for ( int row = 0; row < h / 2; row++ ) {
		    		        int a = top;
		    		        int c = bottom;
		    		        for ( int k = 0; k < w; k++ ) {
		    		            byte b = png[a];
		    		            png[a++] = png[c];
		    		            png[c++] = b;
		    		        }
		    		        top += w + 1;
		    		        bottom -= w + 1;
		    		    }
		    		    // The pairs are ordered plain, mirrored (if flipX), upside-down, then
		    		    // both. The upside-down pair therefore sits 16 bytes in when a mirrored
		    		    // pair comes before it, and 24 bytes in when both flips are applied.
		    		    skipCount += flipX ? 16 : 8;
		    		}
		    		n += (w+1) * h;
		    		stage = 11;
		    		// The file stores adler32/crc pairs for each flipped variant
		    		for ( int k = 0; k < skipCount; k++ )
		    		    is.read();
		    		// Reads the Adler-32 that closes the zlib stream inside IDAT, then the IDAT
		    		// CRC. Both are taken from the file rather than computed.
		    		readFully( is, png, n, 4 ); n += 4;
		    		readFully( is, png, n, 4 ); n += 4;
		    		// Skips the remaining pairs so the stream reaches the next frame, which makes
		    		// the total read 8 bytes per stored pair. Example: the file sets flipX and
		    		// flipY and only REVERSED is requested, so the code skips 8, reads 8, then
		    		// skips 24-8=16.
		    		for ( int k = 0; k < 0 + (flipX ? 8 : 0) + (flipY ? 8 : 0) + (flipX && flipY ? 8 : 0) - skipCount; k++ )
		    		    is.read();
    			} else {
	    			stage = 8;
        			// A stored frame carries its own compressed data. The chunkLength+4 bytes
        			// copied include the chunk's CRC, and no flipping is done in this branch.
        			writeInt( png, n, chunkLength ); n += 4;
                        png[n++] = (byte)0x49;
                        png[n++] = (byte)0x44;
                        png[n++] = (byte)0x41;
                        png[n++] = (byte)0x54;
		    			readFully( is, png, n, chunkLength + 4 );
		    			n += chunkLength + 4;
			    }

    		stage = 12;
		    // Write the IEND chunk
		    writeInt( png, n, 0 ); n += 4;
		    png[n++] = (byte)0x49;
		    png[n++] = (byte)0x45;
		    png[n++] = (byte)0x4E;
		    png[n++] = (byte)0x44;
		    // IEND has no data, so its CRC never changes.
		    writeInt( png, n, 0xAE426082 ); n += 4;
		    
		    // Create image directly from data
    		stage = 13;
    		img = Image.createImage( png, 0, png.length );
			stage = 14;
            
    	} catch ( Exception e ) { 
    	    if ( !failed ) {
				failed = true;
    	        errorMessage = e.getMessage();
				errorStage = stage;
    	    }
        }
        return img;
    }

	/**
	 * Draws a frame at (x,y) plus its stored offset. The frame is skipped if it is missing or lies
	 * wholly left of or above 0: for example x=-20, offset 4 and width 10 end at -6. Frames past
	 * the right or bottom edge are still drawn.
	 */
	public final void draw( Graphics g, int frame, int x, int y ) {
	    if (frames[frame] == null)
	        return;
	    drawX = frameX[frame];
	    drawY = frameY[frame];
	    if ( x + drawX + frames[frame].getWidth() < 0 ) return;
        if( y + drawY + frames[frame].getHeight() < 0 ) return;
	    g.drawImage( frames[frame], x + drawX, y + drawY, Graphics.TOP | Graphics.LEFT );
    }
    
    /**
     * Scratch offsets of the frame drawn last.
     */
    private int drawX, drawY;
    
    /**
     * Reads the file in one pass: magic and flag byte, palette chunk, sequence size, frame count,
     * then for each frame its offset, size, code and pixel data. A palette passed in replaces the
     * file's colours, and frameFilter lists the frame indices to keep. Any exception ends loading,
     * closes the stream and leaves the remaining frames null.
     */
    public ImageSequence( String fileName, int flags, byte[] palette, byte[] frameFilter )
    {
        InputStream fis = null;
        try {
            fis = GameMIDlet.openResource( fileName );
            byte[] buff = new byte[4];
            buff[0] = (byte)( 0xFF & fis.read() );
            buff[1] = (byte)( 0xFF & fis.read() );
            buff[2] = (byte)( 0xFF & fis.read() );
            buff[3] = (byte)( 0xFF & fis.read() );
            // Only the first three bytes are checked; the fourth is the flag byte.
            if ( buff[0] != 'J' || buff[1] != 'I' || buff[2] != 'P' ) {
                if (GameCanvas.debug)
                    System.out.println("Error "+fileName+" is not a proper image file.");
                throw new Exception();
            }
            flipX    = (buff[3] & REVERSED) != 0;
            flipY    = (buff[3] & INVERTED) != 0;
            hasChunk = (buff[3] & PLTEONLY) != 0;
            boolean hasHead = (buff[3] & COMPACT) != 0;
		    if (palette == null) {
			    if ( !hasHead ) {
				    // Read how many colors in file
				    int amount = fis.read();
		    		    // The header then holds the file's whole palette chunk. For example, 16
		    		    // colours give 4+4+48+4 = 60 bytes.
		    		    if ( amount == 0 ) amount = 256;
				    header = new byte[4 + 4 + amount * 3 + 4];
				    readFully( fis, header, 0, 0 );
			    }
		    } else {
			    // Builds a palette chunk from the caller's colours. Its CRC spans the type and the
			    // colours, from byte 4 up to 8+palette.length.
			    header = new byte[8 + palette.length + 4];
			    writeInt( header, 0, palette.length );
			    header[4+0] = (byte)'P';
			    header[4+1] = (byte)'L';
			    header[4+2] = (byte)'T';
			    header[4+3] = (byte)'E';
			    System.arraycopy( palette, 0, header, 4+4, palette.length );
        		writeInt( header, 4+4+palette.length, crc32(header, 4, 4+4+palette.length) );
			    // Skip palette in external file. 0 colours means 256.
			    if ( !hasHead ) { int amount = fis.read(); fis.skip(4 + 4 + (amount == 0 ? 256 : amount) * 3 + 4); }
		    }
            width = fis.read();
            height = fis.read();
            frameCount = fis.read() & 0xFF;
            frameX = new int[frameCount];
            frameY = new int[frameCount];
            frameCodes = new short[frameCount];
            frames = new Image[frameCount];
            for ( int i = 0; i < frameCount; i++ ) {
                frameX[i] = fis.read() & 0xFF;
                frameY[i] = fis.read() & 0xFF;
                int w = fis.read();
                int h = fis.read();
                // A frame with zero or missing size is skipped without reading a code or pixel
                // data, so its image stays null.
                if ( w <= 0 || h <= 0 ) continue;
                frameCodes[i] = (short)( fis.read() & 0xFF );
                // The code is little-endian; a high byte of 128 or more makes it negative.
                frameCodes[i] += (short)( (fis.read() & 0xFF) << 8 );
                boolean load = false;
                if ( frameFilter != null ) {
                    for ( int j = 0; j < frameFilter.length; j++ )
                        if ( frameFilter[j] == i ) {
                            load = true;
                            break;
                        }
                } else
                    load = true;
                // Every frame is built, even one the filter rejects, because createFrame is what
                // moves the stream to the next frame. Unwanted frames are dropped afterwards.
                frames[i] = createFrame( fis, w, h, palette, flags );
                if ( !load ) frames[i] = null;
                if (GameCanvas.debug && frames[i] == null)
                    System.out.println("Error creating frame "+i+" of "+fileName);
	    			if ( flipX && (flags & REVERSED) != 0 )
    			{
				    // The offset is mirrored to match the flipped pixels: width 32, x 4 and w 10
				    // give 18.
				    frameX[i] = width - frameX[i] - w;
				}
	    			if ( flipY && (flags & INVERTED) != 0 )
    			{
				    frameY[i] = height - frameY[i] - h;
				}
            }
            fis.close();
        } catch( Exception e ) {
            try {
                if (fis != null) fis.close();
            } catch( Exception ee ) 
            { }
            if (GameCanvas.debug)
                System.out.println("Error creating Jamais from "+fileName);
        }
        // The palette chunk is needed only while frames are being built.
        header = null;
    }
    
    /**
     * Parallel arrays: the uppercased, trimmed path and the flags. The same path with
     * other flags gets its own entry.
     */
    public static String[] keys = new String[0];
    public static ImageSequence[] images = new ImageSequence[0];
    public static int[] cacheFlags = new int[0];
    
    /**
     * Returns the cached sequence for this path (ignoring case and outer spaces) with the exact
     * same flags. Otherwise it loads the sequence and appends it, growing all three arrays by one.
     * The palette is not part of the key, so a later call with a different palette gets the first
     * result. A load that failed is cached as well, because the constructor always yields an
     * object.
     */
    public static final ImageSequence loadCached( String path, int flags, byte[] palette ) {
        for ( int i = 0; i < keys.length; i++ )
            if ( path.toUpperCase().trim().compareTo( keys[i] ) == 0 ) {
                if ( flags == cacheFlags[i] )
                    return images[i];
            }
        int sz = keys.length;
        String[] newKeys = new String[sz + 1];
        ImageSequence[] newImages = new ImageSequence[sz + 1];
        int[] newFlags = new int[sz + 1];
        try {
            System.arraycopy( keys, 0, newKeys, 0, sz );
            System.arraycopy( images, 0, newImages, 0, sz );
            System.arraycopy( cacheFlags, 0, newFlags, 0, sz );
        } catch( Exception e ) 
        { }
        keys = newKeys;
        images = newImages;
        cacheFlags = newFlags;
        keys[sz] = path.toUpperCase().trim();
        cacheFlags[sz] = flags;
        ImageSequence sequence = new ImageSequence( path, flags, palette, null );
        images[sz] = sequence;
        return images[sz];
    }
    
    /**
     * Returns only the colour bytes of a file's palette chunk, in the form loadCached accepts. It
     * skips the magic and flag byte (4), reads the colour count, then skips the chunk's length and
     * type (8). A count of 16 gives 48 bytes and 0 gives 768. Returns null if anything fails.
     */
    public static final byte[] readPalette( String path ) {
	    InputStream fis = null;
		byte[] palette = null;
	    try {
			fis = GameMIDlet.openResource( path );
			fis.skip(4);
			int amount = fis.read() * 3;
			if ( amount == 0 ) amount = 256 * 3;
			fis.skip(8);
			palette = new byte[amount];
			readFully( fis, palette, 0, 0 );
	    	fis.close();
    	} catch (Exception e) {
    	    try {
    	        if (fis != null) fis.close();
    	    } catch (Exception ee) { }
    	}
    	return palette;
	}
    
    // Reads len bytes (the whole buffer when len is 0) starting at off
    private static void readFully( InputStream is, byte[] buf, int off, int len ) {
        try {
            if ( len == 0 )
                len = buf.length;
            while ( true ) {
                int read = is.read( buf, off, len );
                // Stops at end of stream or when one read delivers everything left; otherwise it
                // advances and reads again. A read that ends early at end of stream leaves the
                // tail of the buffer unfilled, and exceptions are swallowed.
                if ( read == -1 || read == len )
                    return;
                off += read;
                len -= read;
            }
        } catch ( Exception e ) {
            return;
        }
    }
    
    /**
     * Removes entries whose key equals path ignoring case; unlike in loadCached, path is not
     * trimmed here. The new arrays are exactly one slot shorter, so exactly one entry must match.
     */
    public static final void removeFromCache( String path ) {
        String[] newKeys = new String[keys.length - 1];
        ImageSequence[] newImages = new ImageSequence[images.length - 1];
        int[] newFlags = new int[cacheFlags.length - 1];
        int pointer = 0;
        for ( int i = 0; i < keys.length; i++ ) {
            if ( keys[i].toUpperCase().compareTo( path.toUpperCase() ) != 0 ) {
                newKeys[pointer] = keys[i];
                newImages[pointer] = images[i];
                newFlags[pointer] = cacheFlags[i];
                pointer++;
            }
        }
        keys = newKeys;
        images = newImages;
        cacheFlags = newFlags;
    }
}
