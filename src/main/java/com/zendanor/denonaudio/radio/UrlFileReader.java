/*
 * Reads a playlist text file line by line and keeps, from each line containing "http", the text
 * starting there up to the next space.
 */
package com.zendanor.denonaudio.radio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Class that reads a file and returns a list of URLs
 */
public class UrlFileReader implements PlaylistSource
{
	private final BufferedReader reader;

	public UrlFileReader(File pls) throws FileNotFoundException
	{
		reader = new BufferedReader(new FileReader(pls), 1024);
	}

	@Override
	public List<String> readUrls()
	{
		final LinkedList<String> out = new LinkedList<String>();

		String url = null;
		while (true)
		{
			try
			{
				// The reader is used up by one full pass, so a later call returns an empty list;
				// an I/O error stops reading and returns what was collected so far.
				String line = reader.readLine();
				if (line == null)
				{
					break;
				}
				url = extractUrl(line);
				if (url != null && !url.equals(""))
				{
					out.add(url);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				break;
			}
		}
		return out;
	}

	private String extractUrl(String line)
	{
		String url = null;
		
		if (line == null)
			return null;

		line = line.trim();

		url = "";
		if (line.indexOf("http") >= 0)
		{
			url = line.substring(line.indexOf("http"));

			if (url.indexOf(" ") >= 0)
				url = url.substring(0, url.indexOf(" "));
		}

		return url;
	}
}
