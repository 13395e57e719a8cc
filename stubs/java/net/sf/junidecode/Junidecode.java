// Stand-in for net.sf.junidecode.Junidecode of the junidecode library (not served by any registry):
// folds accented letters to their plain forms ("Gómez" -> "Gomez") by decomposing the text with
// java.text.Normalizer (NFD) and dropping the combining marks.
package net.sf.junidecode;

import java.text.Normalizer;

public final class Junidecode {

    private Junidecode() {
    }

    public static String unidecode(String str) {
        if (str == null) {
            return "";
        }
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }
}
