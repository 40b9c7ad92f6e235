package com.chengtao.pianoview.utils;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the piano view library's tune reader (no registry here serves the library). A tune
 * config holds one step a line: key type (WHITE or BLACK), group, position in the group and the
 * pause after it in milliseconds, separated by spaces.
 */
public class AutoPlayUtils {

    /** Returns the tune's steps in order, or null where the stream can't be read as a tune. */
    public static List<AutoPlayEntity> getAutoPlayEntityListByCustomConfigInputStream(InputStream inputStream) {
        List<AutoPlayEntity> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] parts = line.trim().split("\\s+");
                list.add(new AutoPlayEntity(Piano.PianoKeyType.valueOf(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]), Long.parseLong(parts[3])));
            }
        } catch (IOException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return list;
    }
}
