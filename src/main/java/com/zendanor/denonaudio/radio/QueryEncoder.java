/*
 * Turns a value into form-encoded UTF-8 for a query string, so "a b&c" becomes "a+b%26c".
 */
package com.zendanor.denonaudio.radio;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a value for a URL query string (UTF-8); null gives "".
 */
public class QueryEncoder
{
    public static String encode(String value)
    {
        if (value == null)
        {
            return "";
        }
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this exception does not
            // occur in practice.
            throw new IllegalStateException(e);
        }
    }
}
