/*
 * Static reader helpers: dp and sp to pixel conversion, null-tolerant equality and hashing, Kotlin
 * class and coroutine helpers, screen size lookup through ReaderViewHolder, elapsed-time logging,
 * and dictionary XML cleanup before DictionaryParser renders it. Static fields hold shared state:
 * two separately created singletons, the last instance built by the no-argument constructor, and
 * the timestamp that logElapsed measures against.
 */
package reader12;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.selmero.reader.util.Logger;
import com.raldario.reader.view.ScreenViewGroup;


import reader13.DictionaryParser;
import reader2.ChapterMarker;
import reader36.ReaderViewHolder;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public class ReaderUtils {

    public static ReaderUtils instance;
    public static ScreenViewGroup screenGroup;
    /**
     * Set by the no-argument constructor to the most recently built instance; both singletons use
     * the int constructor and never set it.
     */
    public static ReaderUtils self;
    public static long lastTimeMillis;
    public static ReaderUtils sharedInstance;

    public ReaderUtils() {
        self = this;
    }

    /**
     * Adds 0.5 before truncating so the result rounds: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static boolean equalsSafe(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }
        // Two nulls are equal and a null obj1 never equals a non-null obj2; otherwise obj1.equals
        // decides.
        return obj1.equals(obj2);
    }

    public static ReaderUtils getInstance() {
        if (instance == null) {
            instance = new ReaderUtils(0);
        }
        return instance;
    }

    public static ReaderUtils getSharedInstance() {
        if (sharedInstance == null) {
            // Double-checked creation that locks on ChapterMarker.class rather than on this class.
            synchronized (ChapterMarker.class) {
                if (sharedInstance == null) {
                    sharedInstance = new ReaderUtils(0);
                }
            }
        }
        return sharedInstance;
    }

    public static final Class toBoxedClass(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class javaClass = JvmClassMappingKt.getJavaClass(kClass);
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        // Primitive classes are matched by name to their wrapper, so Int::class maps to
        // Integer.class; an unmatched primitive name is returned unchanged.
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
     * Type 0 returns width and display height, 1 width and full height, 2 width and content
     * height, as the registered screen view measures them. Any other type, or no registered view,
     * returns null.
     */
    public static Pair getCacheByType(byte b) {
        return ReaderViewHolder.getInstance().getPosition(b);
    }

    public static int safeHashCode(Object obj) {
        return obj != null ? obj.hashCode() : 0;
    }

    public static Continuation resolveElement(Continuation element) {
        Intrinsics.checkNotNullParameter(element, "<this>");
        // Returns the continuation wrapped by its context's interceptor, such as a dispatcher, or
        // the continuation itself when there is none.
        return IntrinsicsKt.intercepted(element);
    }

    public static int spToPx(Context context, int i) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP. The cast truncates rather than rounds, unlike
        // dpToPx, so 12sp at scale 2.6 gives 31.
        return (int) TypedValue.applyDimension(2, (float) i, displayMetrics);
    }

    public static int currentMode;
    public static String lastKey;
    public static String lastValue;

    public static void logElapsed(String label) {
        // Logs the label with the milliseconds since lastTimeMillis, then resets it so consecutive
        // calls measure each step.
        Logger.E("\u9605\u8bfb\u94fe\u65f6\u95f4", label + ":" + (System.currentTimeMillis() - lastTimeMillis) + "\u6beb\u79d2");
        lastTimeMillis = System.currentTimeMillis();
    }

    public static String parseWordXml(String str) {
        Log.d("setWordXmlContent", "xml解析 Start ############################");
        // Strips newlines, carriage returns and tabs so the parser sees one line; a null str
        // throws.
        String replaceAll = str.replace("\n", "").replaceAll("[\\r\\n\\t]", "");
        // Input with a tag starting with <pr, <infg or <posg goes to parseDefinitionHtml; other
        // input loses its italic tags and goes to parseToBeans. Either result has every literal ()
        // removed.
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
