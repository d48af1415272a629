/*
 * Supplies stream URLs read from a playlist, as a list.
 */
package com.zendanor.denonaudio.radio;

import java.util.List;

public interface PlaylistSource {

    List<String> readUrls();
}
