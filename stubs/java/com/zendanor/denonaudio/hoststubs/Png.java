/*
 * Writes an 8-bit RGB PNG: each scanline is filter byte 0 plus the repeated colour, deflated into
 * IDAT between IHDR and IEND chunks, each with its CRC32.
 */
package com.zendanor.denonaudio.hoststubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stands in for the logos, cover art and ad pictures of the hosts the code calls: a PNG of one
 * solid colour, written here for the stand-in servers.
 */
final class Png
{
	/** @param rgb colour as "RRGGBB" */
	static byte[] solid(int width, int height, String rgb)
	{
		int colour = Integer.parseInt(rgb, 16);
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (colour >> 16);
				row[2 + x * 3] = (byte) (colour >> 8);
				row[3 + x * 3] = (byte) colour;
			}
			for (int y = 0; y < height; y++)
				deflater.write(row);
			deflater.close();

			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 2, 0, 0, 0 });

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
	{
		byte[] name = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
