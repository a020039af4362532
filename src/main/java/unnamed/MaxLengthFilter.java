package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * Keeps a field's text within a number of UTF-8 bytes, which is what the device stores; input
 * that would go past it is cut to the characters that still fit.
 */
public class MaxLengthFilter implements InputFilter {
    private final int maxBytes;

    public MaxLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        int room = maxBytes - kept.getBytes(StandardCharsets.UTF_8).length;
        int i = start;
        while (i < end) {
            int next = Character.offsetByCodePoints(source, i, 1);
            int size = source.subSequence(i, next).toString().getBytes(StandardCharsets.UTF_8).length;
            if (size > room) {
                break;
            }
            room -= size;
            i = next;
        }
        return i == end ? null : source.subSequence(start, i);
    }
}
