/*
 * Static helpers that add four ints, measure an object's text, or join strings with + or by
 * appending to a StringBuilder; they share no state and can be called in any order.
 */
package app.text;

public class StringConcat {

    public static int sumInts(int a, int b, int c, int d) {
        // Int addition wraps on overflow, so Integer.MAX_VALUE, 1, 0, 0 gives Integer.MIN_VALUE.
        return a + b + c + d;
    }

    public static int textLengthPlus(Object obj, int offset) {
        // String.valueOf turns null into "null", so a null obj with offset 2 returns 4 + 2 = 6.
        return String.valueOf(obj).length() + offset;
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatObjectThree(String a, Object mid, String c) {
        return a + mid + c;
    }

    public static String concatStringThree(String a, String mid, String c) {
        return a + mid + c;
    }

    public static String appendObjectToBuilder(StringBuilder sb, Object obj, String suffix) {
        sb.append(obj);
        sb.append(suffix);
        // The caller's builder keeps the appended text, and the returned string is a snapshot of
        // its contents at this point.
        return sb.toString();
    }

    public static String appendStringsToBuilder(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static StringBuilder newBuilderFrom(String seed) {
        StringBuilder sb = new StringBuilder();
        sb.append(seed);
        return sb;
    }

    public static StringBuilder newBuilderWithPair(String a, String b) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(b);
        return sb;
    }

    public static void concatObjectDiscarded(String a, Object obj) {
        String msg = a + obj;
    }

    public static String concatObject(String a, Object obj) {
        return a + obj;
    }

    public static void concatStringDiscarded(String a, String b) {
        String msg = a + b;
    }

    public static String concatPair(String a, String b) {
        return a + b;
    }
}
