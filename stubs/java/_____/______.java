package _____;

/**
 * Stand-in for the string-hiding runtime that every file of the project imports. The real one
 * is not part of this project. This stand-in decodes nothing: each hidden string reads as a
 * distinct placeholder, and hidden field values are left as the fields declare them.
 */
public final class ______ {
    private ______() {
    }

    /** A distinct placeholder for hidden string number {@code n}, never its text. */
    public static String _____78(int n) {
        return "hidden-" + n;
    }

    /** Would fill the static fields of {@code c} from hidden strings {@code from} to {@code to}; assigns nothing. */
    public static void _______94(Class<?> c, int from, int to) {
    }
}
