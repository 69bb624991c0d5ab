/*
 * Holds one value in data whose kind depends on the constructor: a pattern map, a break mask, a
 * character array with zero-width spaces removed, or a SearchViewGroup. hyphenate runs on a
 * pattern-map instance and returns a new mask instance with one entry per break position of the
 * word; onDataLoaded runs on a SearchViewGroup instance and shows a page of search results.
 */
package reader42;

import java.util.HashMap;
import java.util.List;

import com.raldario.reader.view.SearchViewGroup;
import org.geometerplus.zlibrary.text.view.j0;
import kotlin.jvm.internal.Intrinsics;
import reader78.HyphenationKey;

public final class TextHyphenator {
    public static TextHyphenator instance;
    public final Object data;

    public TextHyphenator(int n) {
        // hyphenate passes length + 2, giving length + 1 entries, one for each break position 0 to
        // length.
        data = new boolean[n - 1];
    }

    public TextHyphenator hyphenate(j0 word) {
        int length = word.r;
        // The pattern is the word lowercased between two spaces; characters other than letters,
        // apostrophes and ^ become spaces and stay false in letters.
        boolean[] letters = new boolean[length];
        int size = length + 2;
        char[] pattern = new char[size];
        char[] text = word.p;
        pattern[0] = ' ';
        int offset = word.q;
        int index = 0;
        while (index < length) {
            char c = text[offset];
            if (c != '\'' && c != '^' && !Character.isLetter(c)) {
                pattern[index + 1] = ' ';
            } else {
                letters[index] = true;
                pattern[index + 1] = Character.toLowerCase(c);
            }
            index++;
            offset++;
        }
        int last = length + 1;
        pattern[last] = ' ';
        TextHyphenator textHyphenator = new TextHyphenator(size);
        boolean[] mask = (boolean[]) textHyphenator.data;
        HashMap map = (HashMap) this.data;
        // With no patterns the mask stays false here, but the loop below still allows breaks at
        // soft hyphens and after hyphens.
        if (map.isEmpty()) {
            for (int i = 0; i < last; i++) {
                mask[i] = false;
            }
        } else {
            byte[] weights = new byte[length + 3];
            HyphenationKey hyphenationKey = new HyphenationKey(pattern, size);
            for (int i = 0; i < last; i++) {
                // Every key from i to the end of the pattern is looked up, longest first.
                int min = size - i;
                int keyLength = min + 1;
                System.arraycopy(pattern, i, hyphenationKey.buffer, 0, min);
                hyphenationKey.length = min;
                hyphenationKey.start = 0;
                while (true) {
                    keyLength--;
                    if (keyLength <= 0) {
                        break;
                    }
                    hyphenationKey.length = keyLength;
                    hyphenationKey.start = 0;
                    HyphenationKey found = (HyphenationKey) map.get(hyphenationKey);
                    if (found != null) {
                        int count = found.length;
                        byte[] values = found.values;
                        int pos = i;
                        int k = 0;
                        // Each match raises weights from position i by maximum, so overlapping
                        // patterns keep the highest value at each position.
                        while (k <= count) {
                            byte b = values[k];
                            if (weights[pos] < b) {
                                weights[pos] = b;
                            }
                            k++;
                            pos++;
                        }
                    }
                }
            }
            int next;
            for (int i = 0; i < last; i = next) {
                next = i + 1;
                // 奇数权重表示可以断字
                mask[i] = weights[next] % 2 == 1;
            }
        }
        // pos starts one before the word, so at break position i text[pos] is the character just
        // before the break.
        int pos = word.q - 1;
        int i = 0;
        while (i <= length) {
            // Positions 0, 1, length − 1 and length are always false, keeping two characters on
            // each side; a three-character word gets no break.
            if (i >= 2 && i <= length - 2) {
                char c = text[pos];
                if (c == '-') {
                    // For "co-op" the break at 3 follows the hyphen and is allowed because c, o,
                    // o, p are letters; the break at 2 is refused because the hyphen at index 2 is
                    // not a letter.
                    mask[i] = i >= 3 && letters[i - 3] && letters[i - 2] && letters[i] && letters[i + 1];
                } else if (c == '\u00ad') {
                    // A soft hyphen (U+00AD) just before the position always allows a break,
                    // whatever the patterns gave.
                    mask[i] = true;
                } else {
                    mask[i] = mask[i] && letters[i - 2] && letters[i - 1] && letters[i] && letters[i + 1];
                }
            } else {
                mask[i] = false;
            }
            i++;
            pos++;
        }
        return textHyphenator;
    }

    /**
     * Valid only on an instance built from a SearchViewGroup, as the cast throws otherwise. An
     * empty first page shows the empty state, while an empty later page still goes to showResults.
     */
    public void onDataLoaded(int n, List list, boolean b) {
        Intrinsics.checkNotNullParameter((Object) list, "data");
        final SearchViewGroup searchViewGroup = (SearchViewGroup) this.data;
        SearchViewGroup.getRecycleView(searchViewGroup).setIsNoMoreData(b);
        if (n == 1 && list.isEmpty()) {
            SearchViewGroup.showEmpty(searchViewGroup);
        }
        else {
            SearchViewGroup.showResults(searchViewGroup, list);
        }
    }

    public TextHyphenator(String s) {
        this.data = s.replace("\u200b", "").toCharArray();
    }

    public TextHyphenator() {
        this.data = new HashMap<>();
    }

    public TextHyphenator(SearchViewGroup group) {
        this.data = group;
    }
}
