package unnamed;

/**
 * StringBuilder helpers for SQL text and messages. The code names the same operation in several
 * ways: start/begin/startBuilder/newBuilder/builder/builderOf/withPrefix open a builder;
 * append/appendAll/appendColumns add four parts; finish/appendAndBuild add two and return the text.
 */
public class SqlBuilder {

  public static StringBuilder start(String text) {
    return new StringBuilder(text);
  }

  public static StringBuilder begin(String text) {
    return start(text);
  }

  public static StringBuilder startBuilder(String text) {
    return start(text);
  }

  public static StringBuilder newBuilder(String text) {
    return start(text);
  }

  public static StringBuilder builder(String text) {
    return start(text);
  }

  public static StringBuilder builderOf(String text) {
    return start(text);
  }

  public static StringBuilder withPrefix(String text) {
    return start(text);
  }

  /** A builder holding first then second. */
  public static StringBuilder newBuilder(String first, String second) {
    return new StringBuilder(first).append(second);
  }

  public static StringBuilder join(String first, String second) {
    return newBuilder(first, second);
  }

  public static void append(StringBuilder builder, String a, String b, String c, String d) {
    builder.append(a).append(b).append(c).append(d);
  }

  public static void appendAll(StringBuilder builder, String a, String b, String c, String d) {
    append(builder, a, b, c, d);
  }

  public static void appendColumns(StringBuilder builder, String a, String b, String c, String d) {
    append(builder, a, b, c, d);
  }

  /** Appends the last two parts and returns the whole text. */
  public static String finish(StringBuilder builder, String a, String b) {
    return builder.append(a).append(b).toString();
  }

  public static String appendAndBuild(StringBuilder builder, String a, String b) {
    return finish(builder, a, b);
  }

  public static String concat(String a, String b) {
    return a + b;
  }

  public static String concat(String a, String b, String c) {
    return a + b + c;
  }

  /** prefix followed by the number, e.g. ("0", 7) gives "07". */
  public static String prefixed(String prefix, int value) {
    return prefix + value;
  }
}
