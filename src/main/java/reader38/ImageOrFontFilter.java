/*
 * Filters directory entries by name. Mode 0 accepts names ending in ".png", checked
 * case-sensitively. Any other mode accepts names that do not start with a dot and whose
 * lower-cased form ends in ".ttf" or ".otf".
 */
package reader38;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.jvm.internal.Intrinsics;

public final class ImageOrFontFilter implements FilenameFilter {
    public final int mode;

    public ImageOrFontFilter(int mode) {
        this.mode = mode;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File dir, String str) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNull(str);
                return str.endsWith(".png");
            default:
                if (!str.startsWith(".")) {
                    String lowerCase = str.toLowerCase();
                    if (lowerCase.endsWith(".ttf") || lowerCase.endsWith(".otf")) {
                        return true;
                    }
                }
                return false;
        }
    }
}
