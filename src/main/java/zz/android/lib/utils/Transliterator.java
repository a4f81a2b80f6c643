package zz.android.lib.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Transliterates BG symbols to their Latin representation.
 */
public final class Transliterator {
    /** Transliteration map. */
    protected static Map transliterationMap = new HashMap(60);

    /** Static initalizer. */
    static {
        transliterationMap.put("А", "A"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Б", "B"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("В", "V"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Г", "G"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Д", "D"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Е", "E"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ж", "ZH"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("З", "Z"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("И", "I"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Й", "Y"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("К", "K"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Л", "L"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("М", "M"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Н", "N"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("О", "O"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("П", "P"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Р", "R"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("С", "S"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Т", "T"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("У", "U"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ф", "F"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Х", "H"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ц", "TS"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ч", "CH"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ш", "SH"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Щ", "SHT"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ъ", "A"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ь", "Y"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Ю", "YU"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("Я", "YA"); //$NON-NLS-1$ //$NON-NLS-2$

        transliterationMap.put("а", "a"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("б", "b"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("в", "v"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("г", "g"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("д", "d"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("е", "e"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ж", "zh"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("з", "z"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("и", "i"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("й", "y"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("к", "k"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("л", "l"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("м", "m"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("н", "n"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("о", "o"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("п", "p"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("р", "r"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("с", "s"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("т", "t"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("у", "u"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ф", "f"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("х", "h"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ц", "ts"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ч", "ch"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ш", "sh"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("щ", "sht"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ъ", "a"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ь", "y"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("ю", "yu"); //$NON-NLS-1$ //$NON-NLS-2$
        transliterationMap.put("я", "ya"); //$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * Transliterates to ASCII.
     * Converts a string from Cyrillic to Latin representation.
     *
     * @param input input string containing symbols from Cyrillic alphabet
     * @return String in Latin representation
     */
    public static String transliterate(final String input) {
        String cyrSym;
        String latSym;
        String s = input;
        for (final Iterator i = transliterationMap.entrySet().iterator(); i.hasNext(); ) {
            final Map.Entry e = (Map.Entry) i.next();
            cyrSym = (String) e.getKey();
            latSym = (String) e.getValue();
            s = s.replace(cyrSym, latSym);
        }

        return s;
    }
}
