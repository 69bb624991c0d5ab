/*
 * Turns dictionary XML into display text through DictionaryHtmlParser, using a lazily created
 * shared instance. Line breaks and tabs are stripped first. Non-English text that has no "<pr",
 * "<infg" or "<posg" tag loses its italic tags and goes through the pinyin parser. All other input
 * goes through parseDefinition.
 */
package reader12;

import android.util.Log;

public class WordXmlParser {
    private static WordXmlParser instance;
    private String language = "";

    public static WordXmlParser getInstance() {
        if (instance == null) {
            instance = new WordXmlParser();
        }
        return instance;
    }

    public String formatWordXml(String xml, String text) {
        String input;
        String parsed;
        Log.d("setWordXmlContent", "xml解析 Start ############################");
        String singleLine = xml.replace("\n", "");
        String cleaned = singleLine.replaceAll("[\\r\\n\\t]", "");
        if (!this.language.equals("ENGLISH")) {
            // Any one of these tags is enough to send non-English input to the definition parser
            // instead.
            if (!cleaned.contains("<pr") && !cleaned.contains("<infg") && !cleaned.contains("<posg")) {
                String withoutItalicOpen = cleaned.replaceAll("<italic>", "");
                input = withoutItalicOpen.replaceAll("</italic>", "");
                parsed = DictionaryHtmlParser.parseWordPinYinXml(input);
                // Removes every empty "()" pair left by parsing; for example, "zhong ()" becomes
                // "zhong ".
                String result = parsed.replaceAll("\\(\\)", "");
                Log.d("finalStr ==", result);
                Log.d("setWordXmlContent", "xml解析 end ############################");
                return result;
            }
        }
        input = cleaned;
        parsed = DictionaryHtmlParser.parseDefinition(input);
        String finalStr = parsed.replaceAll("\\(\\)", "");
        Log.d("finalStr ==", finalStr);
        Log.d("setWordXmlContent", "xml解析 end ############################");
        return finalStr;
    }
}
