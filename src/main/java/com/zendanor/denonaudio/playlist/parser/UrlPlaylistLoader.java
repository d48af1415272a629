package com.zendanor.denonaudio.playlist.parser;

import com.zendanor.denonaudio.playlist.exception.PlaylistException;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;
import com.zendanor.denonaudio.playlist.mime.PlaylistMimeTypes;
import com.zendanor.denonaudio.playlist.parser.asx.AsxParser;
import com.zendanor.denonaudio.playlist.parser.m3u.M3uParser;
import com.zendanor.denonaudio.playlist.parser.m3u8.M3u8Parser;
import com.zendanor.denonaudio.playlist.parser.pls.PlsParser;
import com.zendanor.denonaudio.playlist.parser.xspf.XspfParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.xml.sax.SAXException;

public class UrlPlaylistLoader {

    public UrlPlaylistLoader() { }
    
    /**
     * Parses an already open stream. A null uri or stream throws IllegalArgumentException, and a
     * null MIME type counts as empty.
     */
    public void parseStream(String uri, String mimeType, InputStream stream, PlaylistHandler handler) throws IOException, SAXException, PlaylistException {
    	PlaylistParser parser;

		if (uri == null) throw new IllegalArgumentException("URI cannot be NULL");
		if (stream == null) throw new IllegalArgumentException("stream cannot be NULL");
		
		if (mimeType == null) mimeType = "";
		
		// Strip parameters out of the MIME type
		String[] split = mimeType.split("\\;");
		// "audio/x-scpls; charset=UTF-8" becomes "audio/x-scpls". An empty string still splits
		// into one element.
		if (split.length > 0) mimeType = split[0];
		
		parser = new AsxParser();
		PlaylistParser m3uParser = new M3uParser();
		PlaylistParser m3u8Parser = new M3u8Parser();
		PlaylistParser plsParser = new PlsParser();
		PlaylistParser xspfParser = new XspfParser();

		// Branches are tried in the order ASX, M3U, M3U8, PLS, XSPF, and the first extension or
		// MIME match wins.
		String extension = getExtension(uri);
		
		// Find an appropriate parser, first by extension, then by mime-type
		if (extension.equalsIgnoreCase(".asx") ||
            parser.getMimeTypes().contains(PlaylistMimeTypes.normalize(mimeType))) {
			// ASX: the default parser is used
		}
		else if (extension.equalsIgnoreCase(".m3u") ||
                 (m3uParser.getMimeTypes().contains(PlaylistMimeTypes.normalize(mimeType)) &&
                  !extension.equalsIgnoreCase(".m3u8"))) {
			// M3U
			parser = m3uParser;
		}
		else if (extension.equalsIgnoreCase(".m3u8") ||
                 m3u8Parser.getMimeTypes().contains(PlaylistMimeTypes.normalize(mimeType))) {
			// M3U8
			parser = m3u8Parser;
		}
		else if (extension.equalsIgnoreCase(".pls") ||
                 plsParser.getMimeTypes().contains(PlaylistMimeTypes.normalize(mimeType))) {
			// PLS
			parser = plsParser;
		}
		else if (extension.equalsIgnoreCase(".xspf") ||
                 xspfParser.getMimeTypes().contains(PlaylistMimeTypes.normalize(mimeType))) {
			// XSPF
			parser = xspfParser;
		}
		else {
			throw new PlaylistException("Unsupported format");
		}
			
		parser.parse(uri, stream, handler);
	}
    
    /**
     * Chooses the parser from the extension alone, then downloads the URI over HTTP.
     */
    public void fetchAndParse(String uri, PlaylistHandler handler) throws IOException, SAXException, PlaylistException {
		InputStream stream = null;
		HttpURLConnection httpConn = null;
			
		if (uri == null) throw new IllegalArgumentException("URI cannot be NULL");
		
		// Choose the parser to use, based upon the extension
		PlaylistParser parser = new AsxParser();
		PlaylistParser m3uParser = new M3uParser();
		PlaylistParser m3u8Parser = new M3u8Parser();
		PlaylistParser plsParser = new PlsParser();
		PlaylistParser xspfParser = new XspfParser();
				
		String extension = getExtension(uri);
		
		if (extension.equalsIgnoreCase(".asx")) {
			// ASX: the default parser is used
		}
		else if (extension.equalsIgnoreCase(".m3u") && !extension.equalsIgnoreCase(".m3u8")) {
			// M3U
			parser = m3uParser;
		}
		else if (extension.equalsIgnoreCase(".m3u8")) {
			// M3U8
			parser = m3u8Parser;
		}
		else if (extension.equalsIgnoreCase(".pls")) {
			// PLS
			parser = plsParser;
		}
		else if (extension.equalsIgnoreCase(".xspf")) {
			// XSPF
			parser = xspfParser;
		}
		else {
			// Unknown extensions fail here, before any connection is opened.
			throw new PlaylistException("Unsupported format");
		}
				
		try {
			// Percent-decoded as UTF-8 first, so "a%20b.pls" becomes "a b.pls". The cast below
			// needs an http or https URL.
			URL url = new URL(URLDecoder.decode(uri, "UTF-8"));
						
			//Open a connection to that URL.
			httpConn = (HttpURLConnection) url.openConnection();
					
			//Set up the desired information for a get request.
			httpConn.setConnectTimeout(6000);
			// 6000 ms for connecting and 6000 ms for each read wait.
			httpConn.setReadTimeout(6000);
			httpConn.setRequestMethod("GET"); 
					
			// Get the InputStream to read the response.
			stream = httpConn.getInputStream();
			
			parser.parse(url.toString(), stream, handler);
		}
		catch (MalformedURLException e) {
			// Malformed URLs and network errors are printed and rethrown, like SAX and playlist
			// errors from parse, so a reference that can't be fetched reaches onReferenceFailed.
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// Runs on every path, including exceptions from parse. Close failures are ignored.
			if (httpConn != null) httpConn.disconnect();
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException e) {
					// ignored
				}
			}
		}						
	}

    private String getExtension(String uri) {
    	// Takes everything from the last dot before any query, so "list.pls?id=1" gives ".pls".
    	// With no dot the result is "".
    	uri = uri.split("\\?")[0];
    	int extensionStart = uri.lastIndexOf(".");
		
    	return (extensionStart != -1) ? uri.substring(extensionStart, uri.length()) : "";    
    }  
}
