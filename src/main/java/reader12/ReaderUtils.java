package reader12;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.Logger;
import com.raldario.reader.view.ScreenViewGroup;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.core.image.ZLFileImage;
import org.geometerplus.zlibrary.core.image.ZLHttpImage;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

import reader13.DictionaryParser;
import reader16.BookCache;
import reader18.ChapterCatalogue;
import reader2.ChapterMarker;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import reader73.EmbeddedImage;
import reader73.FileImageSource;
import reader73.HttpImageSource;
import reader73.ImageSource;
import reader73.ImageWrapper;

/**
 * Static helpers plus a mix of lazily created instances. instance is created without locking,
 * while sharedInstance uses a double-checked lock.
 */
public class ReaderUtils {

    public static ReaderUtils instance;
    public static ScreenViewGroup screenGroup;
    public static ReaderUtils self;
    public static long lastTimeMillis;
    public static ReaderUtils sharedInstance;

    public ReaderUtils() {
        self = this;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at a density of 2.75 gives 27.5 + 0.5,
        // which truncates to 28.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static boolean equalsSafe(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        return obj1.equals(obj2);
    }

    public static ImageSource createImageSource(ZLImage zLImage, ZLTextModel zLTextModel) {
        // Wrappers are unwrapped recursively until a concrete image type is reached.
        if (zLImage instanceof ImageWrapper) {
            return createImageSource(((ImageWrapper) zLImage).getImage(), zLTextModel);
        } else if (zLImage instanceof ZLFileImage) {
            return new FileImageSource((ZLFileImage) zLImage);
        } else {
            if (zLImage instanceof EmbeddedImage) {
                return null;
            }
            if (zLImage instanceof ZLHttpImage) {
                ZLHttpImage zLHttpImage = (ZLHttpImage) zLImage;
                HttpImageSource httpImageSource = new HttpImageSource();
                httpImageSource.image = zLHttpImage;
                String imageDirPath = PathHelper.getChapterImgDIRPath(zLHttpImage.getBookId());
                httpImageSource.dir = imageDirPath;
                // The catalogue url is filled in only when the model, book and chapter are all
                // present; otherwise the source has no url.
                if (zLTextModel != null && zLTextModel.e() != null &&
                        zLTextModel.e().Book != null
                        && zLTextModel.e().Book.i != null) {
                    Book book = zLTextModel.e().Book;
                    Chapter chapter = book.i;
                    if (BookCache.instance == null) {
                        synchronized (BookCache.class) {
                            if (BookCache.instance == null) {
                                BookCache.instance = new BookCache();
                            }
                        }
                    }
                    BookCache bookCache = BookCache.instance;
                    if (bookCache != null) {
                        if (BookCache.instance == null) {
                            synchronized (BookCache.class) {
                                if (BookCache.instance == null) {
                                    BookCache.instance = new BookCache();
                                }
                            }
                        }
                        BookCache bookCache2 = BookCache.instance;
                        ChapterCatalogue catalogue = bookCache2.getLayoutCache(book.j, chapter.getBookId());
                        if (catalogue != null) {
                            httpImageSource.url = catalogue.url;
                        }
                    }
                }
                // The image directory is created even when no url could be resolved.
                if (!FileUtil.isDirExist(imageDirPath)) {
                    FileUtil.createDir(imageDirPath);
                }
                return httpImageSource;
            }
        }
        return null;
    }

    public static ReaderUtils getInstance() {
        if (instance == null) {
            instance = new ReaderUtils(0);
        }
        return instance;
    }

    public static ReaderUtils getSharedInstance() {
        if (sharedInstance == null) {
            synchronized (ChapterMarker.class) {
                if (sharedInstance == null) {
                    sharedInstance = new ReaderUtils(0);
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Maps primitive classes to their wrapper types, for example int to Integer, and returns
     * non-primitive classes unchanged.
     */
    public static final Class toBoxedClass(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class javaClass = JvmClassMappingKt.getJavaClass(kClass);
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        String name = javaClass.getName();
        switch (name) {
            case "int":
                return Integer.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "long":
                return Long.class;
            case "void":
                return Void.class;
            case "boolean":
                return Boolean.class;
            case "float":
                return Float.class;
            case "short":
                return Short.class;
            case "double":
                return Double.class;
            default:
                return javaClass;
        }
    }

    /**
     * Type 0 returns width, 1 returns height and 2 returns offset; each is built lazily and then
     * reused. Any other type, or no screenGroup, returns null.
     */
    public static Pair getCacheByType(byte b) {
        if (screenGroup == null) {
            return null;
        }
        if (b == 0) {
            if (screenGroup.widthCache == null) {
                screenGroup.widthCache = new Pair<>(screenGroup.baseValue, screenGroup.widthValue);
            }
            Pair configValue = screenGroup.widthCache;
            Intrinsics.checkNotNull(configValue);
            return configValue;
        } else if (b == 1) {
            if (screenGroup.heightCache == null) {
                screenGroup.heightCache = new Pair<>(screenGroup.baseValue, screenGroup.heightValue);
            }
            Pair configValue2 = screenGroup.heightCache;
            Intrinsics.checkNotNull(configValue2);
            return configValue2;
        } else if (b != 2) {
            return null;
        } else {
            if (screenGroup.offsetCache == null) {
                screenGroup.offsetCache = new Pair<>(screenGroup.baseValue, screenGroup.offsetValue);
            }
            Pair configValue3 = screenGroup.offsetCache;
            Intrinsics.checkNotNull(configValue3);
            return configValue3;
        }
    }

    public static int safeHashCode(Object obj) {
        return obj != null ? obj.hashCode() : 0;
    }

    /**
     * The resolved element is computed once and cached on the wrapper. With no factory, the
     * wrapper itself is cached as its own resolution.
     */
    public static Continuation resolveElement(Continuation element) {
        Intrinsics.checkNotNullParameter(element, "<this>");
        return IntrinsicsKt.intercepted(element);
    }

    public static int spToPx(Context context, int i) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the result follows the user's font scale; the
        // fraction is truncated.
        return (int) TypedValue.applyDimension(2, (float) i, displayMetrics);
    }

    public static int currentMode;
    public static String lastKey;
    public static String lastValue;

    public static void logElapsed(String label) {
        Logger.E("\u9605\u8bfb\u94fe\u65f6\u95f4", label + ":" + (System.currentTimeMillis() - lastTimeMillis) + "\u6beb\u79d2");
        // Restarts the timer, so each log shows the time since the previous call.
        lastTimeMillis = System.currentTimeMillis();
    }

    public static String parseWordXml(String str) {
        Log.d("setWordXmlContent", "xml解析 Start ############################");
        // Line breaks and tabs are removed before parsing. The chosen parser depends on whether
        // the string contains any of the three tags, and empty "()" pairs are stripped from the
        // result.
        String replaceAll = str.replace("\n", "").replaceAll("[\\r\\n\\t]", "");
        String parseDefinitionHtml = (replaceAll.contains("<pr") || replaceAll.contains("<infg") || replaceAll.contains("<posg")) ?
                DictionaryParser.parseDefinitionHtml(replaceAll).replaceAll("\\(\\)", "") :
                DictionaryParser.parseToBeans(replaceAll.replaceAll("<italic>", "").replaceAll("</italic>", "")).replaceAll("\\(\\)", "");
        Log.d("finalStr ==", parseDefinitionHtml);
        Log.d("setWordXmlContent", "xml解析 end ############################");
        return parseDefinitionHtml;
    }

    // 不登记到 self 的构造方法，供单例使用
    public ReaderUtils(int i) {}
}
