/*
 * Creates charset decoders with chosen handling of bad input and decodes whole byte arrays with
 * them.
 */
package net.valbevio.streamscraper.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class CharsetUtils {

    public static CharsetDecoder createDecoder(String charset, CodingErrorAction malformed, CodingErrorAction unmappable) {
        // Charset.forName throws an unchecked exception for an unknown or illegal name, before any
        // decoder exists.
        return Charset.forName(charset).newDecoder()
                .onMalformedInput(malformed)
                .onUnmappableCharacter(unmappable);
    }

    public static String decode(CharsetDecoder decoder, byte[] src) throws CharacterCodingException {
        // This decode resets the decoder first, so one decoder can be reused call after call;
        // REPORT actions end in CharacterCodingException.
        return decoder.decode(ByteBuffer.wrap(src)).toString();
    }
}
