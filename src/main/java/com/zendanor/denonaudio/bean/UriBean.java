/*
 * Holds a URI and the content query a handler sets for it. The URI is fixed at construction. The
 * query URI, selection and arguments start null and are replaced together by setQuery.
 */
package com.zendanor.denonaudio.bean;

import android.net.Uri;

/**
 * A URI to play, with the media query its handler made for it: which content URI to ask, and the
 * selection of the audio wanted there. The query URI stays null when the scheme has no media.
 */
public class UriBean {

	private final Uri uri;
	private Uri queryUri;
	private String selection;
	private String[] selectionArgs;

	public UriBean(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	public String getScheme() {
		// Delegates to the URI, so a URI with no scheme gives null.
		return uri.getScheme();
	}

	public void setQuery(Uri queryUri, String selection, String[] selectionArgs) {
		this.queryUri = queryUri;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
	}

	public Uri getQueryUri() {
		return queryUri;
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}
}
