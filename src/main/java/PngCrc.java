/**
 * A PNG CRC module for computing CRC-32 checksums.
 * 
 * @see javax.microedition.lcdui.Image
 */
public final class PngCrc {

	/** The table of precalculated CRC values */
	public static int[] crcTable;

	/**
	 * Write the CRC-32 checksum of a chunk's type and data right after the
	 * chunk data.
	 * 
	 * @param data
	 *            the data to read from and copy to
	 * @param source
	 *            the index in data where the chunk data begins
	 * @param pngSize
	 *            the length of the chunk data (in bytes)
	 * 
	 * @return the byte array with the added CRC
	 */
	private static byte[] writeCrc(byte[] data, int source, int pngSize) {

		// write the CRC; it covers the chunk type and the chunk data
		int crc = PngCrc.crc32(data, source - 4, pngSize + 4);

		// The CRC is written big-endian into the four bytes after the chunk data, overwriting them
		// in place.
		data[source + pngSize] = (byte) ((crc >> 24) & 0xFF);
		data[source + pngSize + 1] = (byte) ((crc >> 16) & 0xFF);
		data[source + pngSize + 2] = (byte) ((crc >> 8) & 0xFF);
		data[source + pngSize + 3] = (byte) (crc & 0xFF);

		// return the byte array with added CRC
		return data;
	}

	/**
	 * Generate the CRC-32 checksum of a given byte array.
	 * 
	 * @param data
	 *            the byte array to generate the checksum of
	 * @param offset
	 *            the offset to begin the check
	 * @param size
	 *            how much of the data to check
	 * 
	 * @return the generated CRC-32 checksum
	 */
	private static int crc32(byte[] data, int offset, int size) {
		// PNG's CRC-32 starts from all ones and inverts the result at the end.
		return ~PngCrc.updateCrc(data, offset, size);
	}

	/**
	 * Compute the raw (not yet inverted) CRC of the given data.
	 * 
	 * @param data
	 *            the array of bytes to return the CRC of
	 * @param offset
	 *            the offset to begin the CRC from
	 * @param size
	 *            how much of the data to check
	 * 
	 * @return the raw CRC
	 */
	private static int updateCrc(byte[] data, int offset, int size) {
		int crc = 0xffffffff;

		// construct the table once
		if (PngCrc.crcTable == null) {
			// The table is built on the first use and reused afterwards.
			PngCrc.initCrcTable();
		}

		// Go through each of our subbytes
		for (int i = offset; i < (size + offset); i++) {
			// The byte is sign-extended, but masking with 0xff after the xor keeps only the
			// correct low eight bits, and >>> shifts zeros in.
			crc = PngCrc.crcTable[(crc ^ data[i]) & 0xff]
					^ (crc >>> 8);
		}

		// return the read data
		return crc;
	}

	/**
	 * Initialize the CRC table.
	 */
	private static void initCrcTable() {
		PngCrc.crcTable = new int[256];

		for (int n = 0; n < 256; n++) {

			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) == 1) {
					// 0xedb88320 is the reflected CRC-32 polynomial used by PNG.
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			PngCrc.crcTable[n] = c;
		}
	}

	/**
	 * Applies the RGB values given by the palette argument to the given array
	 * of bytes (defined to be a PNG image) and update its CRC.
	 * 
	 * @param data
	 *            the array of bytes to apply the palette to
	 * @param palette
	 *            the palette to apply
	 * 
	 * @return the byte array with the palette applied, and the updated CRC;
	 *         null if the image provided by the data already uses the palette
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if the number of colors in the image's palette differs from
	 *             the number of colors in the provided palette
	 */
	public static byte[] applyPalette(byte[] data, int[] palette)
			throws IndexOutOfBoundsException {

		int source = 0;
		int pltLength = 0;
		byte[] newData = null;

		// the chunk type of the palette chunk
		byte[] etalon = { 'P', 'L', 'T', 'E' };

		// find the start of the palette chunk data
		for (int i = 0; i < data.length; i++) {
			if (((etalon[0]) == data[i])) {
				if ((etalon[1]) == data[i + 1]) {
					if ((etalon[2]) == data[i + 2]) {
						if ((etalon[3]) == data[i + 3]) {
							source = i + etalon.length;
							break;
						}
					}
				}
			}
		}

		// Read the length of the palette chunk (big-endian, before the type)
		for (int j = 3; j >= 0; j--) {
			// The length sits in the four bytes before the type, high byte first: for source 41
			// these are indexes 33 to 36.
			pltLength |= (data[(source - 1 - etalon.length) - j]
					& 0xff) << (j << 3);
		}

		// Each entry is three bytes, so a 48-byte chunk must match a 16-color palette.
		if ((pltLength / 3) != palette.length) {
			throw new IndexOutOfBoundsException();
		}

		// the palette currently stored in the image, one RGB value per entry
		int[] imgPalette = new int[palette.length];

		for (int i = 0; i < palette.length; i++) {
			// Packs R, G and B into 0xRRGGBB, the same layout as the palette argument.
			imgPalette[i] = ((data[source + i * 3] & 0xFF) << 16)
					| ((data[source + i * 3 + 1] & 0xFF) << 8)
					| (data[source + i * 3 + 2] & 0xFF);
		}

		// Despite its name, this stays true only when every entry already matches, and then null
		// is returned.
		boolean shouldReplace = true;
		for (int i = 0; i < palette.length; i++) {
			shouldReplace &= imgPalette[i] == palette[i];
		}

		// Replace the palette if it isn't definitely the same as provided
		if (!shouldReplace) {
			for (int i = 0; i < palette.length; i++) {
				data[source + i * 3] = (byte) ((palette[i] >> 16) & 0xFF);
				data[source + i * 3 + 1] = (byte) ((palette[i] >> 8) & 0xFF);
				data[source + i * 3 + 2] = (byte) ((palette[i]) & 0xFF);
			}

			// write and return the CRC
			newData = PngCrc.writeCrc(data, source, pltLength);
		}

		// either the byte array with the applied palette and updated CRC or
		// null if the image is already using the palette
		return newData;
	}
}
