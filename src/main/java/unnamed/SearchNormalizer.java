package unnamed;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Vietnamese text without accents, for matching what the user types against names: tone and
 * vowel marks are dropped and đ/Đ become d/D. Case and spaces are kept (callers lower-case).
 */
public class SearchNormalizer {

  private static final Pattern MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

  public static String normalize(String text) {
    String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
    return MARKS.matcher(decomposed).replaceAll("").replace('đ', 'd').replace('Đ', 'D');
  }
}
