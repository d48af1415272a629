package com.zendanor.denonaudio.radio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PlaylistReader implements PlaylistSource {

    private final BufferedReader reader;

    public PlaylistReader(File file) throws FileNotFoundException {
        // The reader is opened here and read once by readUrls, with a buffer of 1024 chars.
        reader = new BufferedReader(new FileReader(file), 1024);
    }


    @Override
    public List<String> readUrls() {
        LinkedList<String> urls = new LinkedList<String>();

        String line;

        // The loop ends when readLine returns null at end of file, or on a read error.
        while (true) {
            try {
                line = reader.readLine();

                if (line == null) {
                    break;
                }

                if (isEntryLine(line)) {
                    line = extractUrl(line);

                    if ((line != null) && (!line.equals(""))) {
                        urls.add(line);
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                // A read error stops the loop, so the URLs gathered so far are still returned.
                break;
            }
        }

        return urls;
    }



    public boolean isEntryLine(String line) {
        line = line.trim();
        return (line.length() > 0 && line.charAt(0) != '#' && line.charAt(0) != '<');
    }


    private String extractUrl(String line) {
        if (line == null) {
            return null;
        }

        line = line.trim();


        if (line.indexOf("http") >= 0) {
            line = line.substring(line.indexOf("http"));

            if (line.indexOf(" ") >= 0) {
                line = line.substring(0, line.indexOf(" "));
            }
        }
        else {
            // not a URL
            line = "";
        }

        return line;
    }



}
