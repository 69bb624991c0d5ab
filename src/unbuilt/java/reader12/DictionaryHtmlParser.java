/*
 * Turns dictionary entries given as XML text into HTML strings, and then turns those strings into
 * styled Android text. parseWordPinYinXml and parseDefinition each read the XML with a DOM parser.
 * Each walks the definition elements with their sections and senses and appends HTML fragments to
 * one growing string. parseWordPinYinXml also refills the shared static list wordPinYinTabs with
 * one bean per definition, so callers read that list after the call returns. Both methods write
 * img tags whose src holds a number or a pair of texts, and htmlToSpannable gives Html.fromHtml an
 * ImageGetter that draws each such src as a small bitmap.
 */
package reader12;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.raldario.reader.judian.bean.WordPinYinTabBean;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All members are static; the only state kept between calls is the wordPinYinTabs list.
 */
public class DictionaryHtmlParser {
    /**
     * Result list of parseWordPinYinXml, shared by all callers. It is cleared when that method
     * reaches a top-level node of the parsed document, then gets one bean per definition element,
     * so it reflects a call only after that call returns. A call whose parse fails never reaches
     * the clear and leaves the earlier contents in place.
     */
    public static List<WordPinYinTabBean> wordPinYinTabs = new ArrayList<>();

    // Builds the html text of a dictionary entry and fills wordPinYinTabs with one bean per definition.
    public static String parseWordPinYinXml(String wordPinYinStr) {
        // pinyinStr is the return value and gathers the HTML for the whole document, headwords,
        // pinyin and separators included. Each bean's content gets only the text of its own
        // definition, without the pinyin, headword or separator lines.
        String pinyinStr = "";
        try {
            // A new builder with default factory settings is made per call. newDocumentBuilder and
            // parse are the only calls that throw the checked exceptions caught at the end, and
            // both run before anything is appended, so a failed parse returns an empty string.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(wordPinYinStr));
            // The Document's child nodes are its top-level nodes: the root element plus any
            // top-level comments or processing instructions. Each is treated as an entry whose
            // children are headword and definition elements.
            NodeList entries = builder.parse(inputSource).getChildNodes();
            for (int i = 0; i < entries.getLength(); i++) {
                NodeList Childs = entries.item(i).getChildNodes();
                // Cleared once per top-level node, so a later top-level node, even one with no
                // children, discards the beans gathered from earlier ones.
                wordPinYinTabs.clear();
                // n counts the definition elements met so far in this entry; it only decides that
                // the separator line goes before the second and later definitions.
                int n = 0;
                for (int j = 0; j < Childs.getLength(); j++) {
                    // A bean is created for every child, but only definition elements reach the
                    // add at the end of this loop body. Headwords, other elements and text nodes
                    // hit a continue first.
                    WordPinYinTabBean bean = new WordPinYinTabBean();
                    Node child = Childs.item(j);
                    if (child.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    // Headword text goes only to pinyinStr, taken from the first child node alone,
                    // as an h5 heading. The preceding line break is written even when the headword
                    // has no children.
                    if (child.getNodeName().equals("headword")) {
                        NodeList headwordNodes = child.getChildNodes();
                        pinyinStr = pinyinStr + "<br/>";
                        if (headwordNodes.getLength() > 0) {
                            pinyinStr = pinyinStr + "<h5>" + headwordNodes.item(0).getTextContent().trim() + "</h5>";
                        }
                        continue;
                    }
                    if (!child.getNodeName().equals("definition")) {
                        continue;
                    }
                    n++;
                    if (n > 1) {
                        pinyinStr = pinyinStr + "<br/>----------------------------------------------------------------<br/>";
                    }
                    NodeList definitionNodes = child.getChildNodes();
                    // orderCount counts the direct children of this definition whose order
                    // attribute is present and not blank after trimming. Text nodes return null
                    // from getAttributes and are skipped. Above 1, each section starts with its
                    // order value on a new line; at 0, tradition lines add an extra break. For
                    // example, two ordered sections give 2, so "<br/>1" and "<br/>2" open them.
                    int orderCount = 0;
                    for (int k = 0; k < definitionNodes.getLength(); k++) {
                        Node node = definitionNodes.item(k);
                        if (node.getAttributes() != null && (node.getAttributes().getNamedItem("order") != null
                                && (node.getAttributes().getNamedItem("order").getNodeValue() != null
                                && !TextUtils.isEmpty(node.getAttributes().getNamedItem("order").getNodeValue().trim())))) {
                            orderCount++;
                        }
                    }
                    String content = "";
                    // sTemp holds the loose text of the section being read; it is cleared at the
                    // start of each section.
                    String sTemp = "";
                    // yinyunCount makes the label before yinyun text appear once per definition;
                    // texts of further yinyun elements run on after it without a separator.
                    int yinyunCount = 0;
                    for (int t = 0; t < definitionNodes.getLength(); t++) {
                        Node node = definitionNodes.item(t);
                        if (node.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        // Only the first child of pinyin is used, wrapped in square brackets, and
                        // it goes to pinyinStr and the bean but never to content.
                        if (node.getNodeName().equals("pinyin")) {
                            NodeList pinyinNodes = node.getChildNodes();
                            if (pinyinNodes.getLength() > 0) {
                                pinyinStr = pinyinStr + "[" + pinyinNodes.item(0).getTextContent().trim() + "]";
                                bean.setPinyin("[" + pinyinNodes.item(0).getTextContent().trim() + "]");
                            }
                        }
                        if (node.getNodeName().equals("yinyun")) {
                            if (++yinyunCount == 1) {
                                pinyinStr = pinyinStr + "<br/><font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u97f3\u97f5\uff1a</font>";
                                content = content + "<br/><font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u97f3\u97f5\uff1a</font>";
                            }
                            NodeList yinyunNodes = node.getChildNodes();
                            for (int m = 0; m < yinyunNodes.getLength(); m++) {
                                // Every child text of a yinyun element is appended trimmed, both
                                // to the overall string and to this definition's content.
                                pinyinStr = pinyinStr + yinyunNodes.item(m).getTextContent().trim();
                                content = content + yinyunNodes.item(m).getTextContent().trim();
                            }
                        } else if (node.getNodeName().equals("tradition")) {
                            // Tradition and variantion placed directly under the definition are
                            // appended inline with no label, each child text preceded by a
                            // non-breaking space. The labelled forms come from the same element
                            // names inside a section, further down.
                            NodeList traditionNodes = node.getChildNodes();
                            for (int m = 0; m < traditionNodes.getLength(); m++) {
                                pinyinStr = pinyinStr + "&nbsp;" + traditionNodes.item(m).getTextContent().trim();
                                content = content + "&nbsp;" + traditionNodes.item(m).getTextContent().trim();
                            }
                        } else if (node.getNodeName().equals("variantion")) {
                            NodeList variantNodes = node.getChildNodes();
                            for (int m = 0; m < variantNodes.getLength(); m++) {
                                pinyinStr = pinyinStr + "&nbsp;" + variantNodes.item(m).getTextContent().trim();
                                content = content + "&nbsp;" + variantNodes.item(m).getTextContent().trim();
                            }
                        } else if (node.getNodeName().equals("section")) {
                            NodeList sectionNodes = node.getChildNodes();
                            // With more than one ordered child, each section opens a line with its
                            // trimmed order value. The attribute is read without a null check, so
                            // in that case every section must carry one.
                            if (orderCount > 1) {
                                pinyinStr = pinyinStr + "<br/>" + node.getAttributes().getNamedItem("order").getNodeValue().trim();
                                content = content + "<br/>" + node.getAttributes().getNamedItem("order").getNodeValue().trim();
                            }
                            sTemp = "";
                            // bookName starts as the first non-empty bookname among the section's
                            // senses. The source line is therefore held back until a sense names a
                            // different source or the last sense has been written.
                            String bookName = "";
                            // senseCount is the number of sense children and decides whether
                            // senses get numbered circles. remainingSenses starts at the same
                            // count and falls by one as each sense is written, so it is 0 at the
                            // last one.
                            int senseCount = 0;
                            int remainingSenses = 0;
                            // This first pass must finish before any output of the section,
                            // because the second pass needs the sense count, the first source and
                            // sTemp. sTemp gathers the trimmed text of every non-element child,
                            // wherever it sits in the section.
                            for (int k = 0; k < sectionNodes.getLength(); k++) {
                                Node sectionChild = sectionNodes.item(k);
                                if (sectionChild.getNodeType() != Node.ELEMENT_NODE) {
                                    sTemp = sTemp + sectionChild.getTextContent().trim();
                                }
                                if (sectionChild.getNodeName().equals("sense")) {
                                    if (TextUtils.isEmpty(bookName) && (sectionChild.getAttributes() != null
                                            && sectionChild.getAttributes().getNamedItem("bookname") != null)) {
                                        bookName = sectionChild.getAttributes().getNamedItem("bookname").getNodeValue().trim();
                                    }
                                    senseCount++;
                                    remainingSenses++;
                                }
                            }
                            // These flags record which of tradition, simplified and variantion the
                            // second pass has met so far. Tradition and simplified elements write
                            // sTemp after their own text; a sense writes sTemp itself only while
                            // none of the three has been met.
                            boolean hasTradition = false;
                            boolean hasSimplified = false;
                            int variantCount = 0;
                            for (int k = 0; k < sectionNodes.getLength(); k++) {
                                Node sectionChild = sectionNodes.item(k);
                                if (sectionChild.getNodeType() != Node.ELEMENT_NODE) {
                                    continue;
                                }
                                if (sectionChild.getNodeName().equals("tradition")) {
                                    NodeList traditionNodes = sectionChild.getChildNodes();
                                    for (int m = 0; m < traditionNodes.getLength(); m++) {
                                        // When no order line opened the section, an extra break is
                                        // added. Each text child of the tradition then gets the
                                        // label, its text, four tabs and sTemp.
                                        if (orderCount == 0) {
                                            pinyinStr = pinyinStr + "<br/>";
                                            content = content + "<br/>";
                                        }
                                        pinyinStr = pinyinStr + "<font face=\"\u5fae\u8f6f\u96c5\u9ed1\">" + "<br/>\u7e41\u4f53: " + "</font>"
                                                + traditionNodes.item(m).getTextContent().trim() + "\t\t\t\t" + sTemp;
                                        content = content + "<font face=\"\u5fae\u8f6f\u96c5\u9ed1\"><br/>\u7e41\u4f53: </font>"
                                                + traditionNodes.item(m).getTextContent().trim() + "\t\t\t\t" + sTemp;
                                    }
                                    hasTradition = true;
                                } else if (sectionChild.getNodeName().equals("variantion")) {
                                    // variantCount rises once per variantion element, not per
                                    // child text. All children of the first variantion take one of
                                    // the first two branches, and later variantion elements take
                                    // the separator form.
                                    variantCount++;
                                    NodeList variantNodes = sectionChild.getChildNodes();
                                    for (int m = 0; m < variantNodes.getLength(); m++) {
                                        // First variant with no tradition before it: it starts a
                                        // new line and gets the label and its text. Four tabs and
                                        // sTemp follow when sTemp has non-blank text; otherwise a
                                        // space separates label and text.
                                        if (!hasTradition && variantCount == 1) {
                                            if (orderCount == 0 || !hasTradition) {
                                                pinyinStr = pinyinStr + "<br/>";
                                                content = content + "<br/>";
                                            }
                                            if (!TextUtils.isEmpty(sTemp.trim())) {
                                                pinyinStr = pinyinStr + "<font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u5f02\u4f53: </font>"
                                                        + variantNodes.item(m).getTextContent().trim() + "\t\t\t\t" + sTemp;
                                                content = content + "<font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u5f02\u4f53: </font>"
                                                        + variantNodes.item(m).getTextContent().trim() + "\t\t\t\t" + sTemp;
                                            } else {
                                                pinyinStr = pinyinStr + "<font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u5f02\u4f53: </font> "
                                                        + variantNodes.item(m).getTextContent().trim();
                                                content = content + "<font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u5f02\u4f53: </font> "
                                                        + variantNodes.item(m).getTextContent().trim();
                                            }
                                        } else if (variantCount <= 1) {
                                            pinyinStr = pinyinStr + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u5f02\u4f53\uff1a</font>";
                                            String variantContent = content
                                                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u5f02\u4f53\uff1a</font>";
                                            if (!TextUtils.isEmpty(sTemp.trim())) {
                                                pinyinStr = pinyinStr + variantNodes.item(m).getTextContent().trim() + "\t\t\t\t" + sTemp;
                                                content = variantContent + variantNodes.item(m).getTextContent().trim() + "\t\t\t\t";
                                            } else {
                                                pinyinStr = pinyinStr + variantNodes.item(m).getTextContent().trim();
                                                content = variantContent + variantNodes.item(m).getTextContent().trim();
                                            }
                                        } else if (!TextUtils.isEmpty(sTemp.trim())) {
                                            pinyinStr = pinyinStr + " \uff0c" + variantNodes.item(m).getTextContent().trim() + "\t\t\t\t" + sTemp;
                                            content = content + " \uff0c" + variantNodes.item(m).getTextContent().trim() + "\t\t\t\t" + sTemp;
                                        } else {
                                            pinyinStr = pinyinStr + " \uff0c" + variantNodes.item(m).getTextContent().trim();
                                            content = content + " \uff0c" + variantNodes.item(m).getTextContent().trim();
                                        }
                                    }
                                } else if (sectionChild.getNodeName().equals("simplified")) {
                                    // Each child of a simplified element gets its own labelled
                                    // line; four tabs and sTemp follow once, after all of them.
                                    NodeList simplifiedNodes = sectionChild.getChildNodes();
                                    for (int m = 0; m < simplifiedNodes.getLength(); m++) {
                                        pinyinStr = pinyinStr + "<br/><font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u7b80\u4f53: </font>"
                                                + simplifiedNodes.item(m).getTextContent().trim();
                                        content = content + "<br/><font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u7b80\u4f53: </font>"
                                                + simplifiedNodes.item(m).getTextContent().trim();
                                    }
                                    pinyinStr = pinyinStr + "\t\t\t\t" + sTemp;
                                    content = content + "\t\t\t\t" + sTemp;
                                    hasSimplified = true;
                                } else if (!sectionChild.getNodeName().equals("sense")) {
                                    // Any other element in a section gets a new line holding the
                                    // trimmed texts of all its children run together.
                                    NodeList otherNodes = sectionChild.getChildNodes();
                                    pinyinStr = pinyinStr + "<br/>";
                                    content = content + "<br/>";
                                    for (int m = 0; m < otherNodes.getLength(); m++) {
                                        Node otherNode = otherNodes.item(m);
                                        pinyinStr = pinyinStr + otherNode.getTextContent().trim();
                                        content = content + otherNode.getTextContent().trim();
                                    }
                                } else {
                                    // Decremented before this sense is written, so the check after
                                    // its children sees 0 exactly for the last sense of the
                                    // section.
                                    remainingSenses--;
                                    if (sectionChild.getAttributes() != null
                                            && (sectionChild.getAttributes().getNamedItem("bookname") != null
                                            && (sectionChild.getAttributes().getNamedItem("bookname").getNodeValue() != null
                                            && !TextUtils.isEmpty(sectionChild.getAttributes().getNamedItem("bookname").getNodeValue().trim())))) {
                                        // A sense with a non-blank bookname different from the
                                        // current one first writes the current source, if any, and
                                        // then adopts the new one. A sense without a bookname
                                        // keeps the current source. For senses with sources A, A
                                        // and B, source A is written before the third sense and
                                        // source B after it.
                                        String senseBookName = sectionChild.getAttributes().getNamedItem("bookname").getNodeValue().trim();
                                        if (!bookName.equals(senseBookName)) {
                                            // the source of the previous senses is shown once the source changes
                                            if (!TextUtils.isEmpty(bookName)) {
                                                pinyinStr = pinyinStr + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u51fa\u5904: </font>"
                                                        + bookName + "</span>";
                                                content = content + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u51fa\u5904: </font>"
                                                        + bookName + "</span>";
                                            }
                                            bookName = senseBookName;
                                        }
                                    }
                                    // Checked for every sense. While the section has had no
                                    // tradition, simplified or variantion element, each sense is
                                    // preceded by sTemp on its own line whenever sTemp has text.
                                    if (!hasTradition && !hasSimplified && variantCount == 0) {
                                        if (!TextUtils.isEmpty(sTemp.trim())) {
                                            pinyinStr = pinyinStr + "<br/>" + sTemp;
                                            content = content + "<br/>" + sTemp;
                                        }
                                    }
                                    NodeList senseNodes = sectionChild.getChildNodes();
                                    // The src is "circle" plus the sense's trimmed id attribute,
                                    // read without a null check; htmlToSpannable draws it as a
                                    // filled circle around that number. With senseCount 1 the lone
                                    // sense just starts a new line, so a single sense is never
                                    // numbered. For example, id "2" among three senses gives
                                    // <br/><img src="circle2"/>.
                                    String circle = "<br/><img src=\"circle"
                                            + sectionChild.getAttributes().getNamedItem("id").getNodeValue().trim() + "\"/>";
                                    if (senseCount > 1) {
                                        pinyinStr = pinyinStr + circle;
                                        content = content + circle;
                                    } else {
                                        pinyinStr = pinyinStr + "<br/>";
                                        content = content + "<br/>";
                                    }
                                    // Sense children are not filtered by node type, so loose text
                                    // inside a sense falls to the final else and is appended
                                    // trimmed. Citation elements are dropped.
                                    for (int m = 0; m < senseNodes.getLength(); m++) {
                                        Node senseChild = senseNodes.item(m);
                                        if (senseChild.getNodeName().equals("citation")) {
                                            continue;
                                        }
                                        if (senseChild.getNodeName().equals("sub")) {
                                            // sub and sup become img markers whose src holds two
                                            // comma-separated parts, superscript first and
                                            // subscript second, with the word null in the empty
                                            // slot; a sub text "2" gives src "null,2". Both parts
                                            // must be non-empty because the ImageGetter rejects
                                            // any src that does not split into exactly two parts,
                                            // and String.split drops a trailing empty part.
                                            NodeList subNodes = senseChild.getChildNodes();
                                            for (int u = 0; u < subNodes.getLength(); u++) {
                                                pinyinStr = pinyinStr + "<img src=\"null," + subNodes.item(u).getTextContent().trim() + "\"/>";
                                                content = content + "<img src=\"null," + subNodes.item(u).getTextContent().trim() + "\"/>";
                                            }
                                        } else if (senseChild.getNodeName().equals("sup")) {
                                            NodeList supNodes = senseChild.getChildNodes();
                                            for (int u = 0; u < supNodes.getLength(); u++) {
                                                pinyinStr = pinyinStr + "<img src=\"" + supNodes.item(u).getTextContent().trim() + ",null\"/>";
                                                content = content + "<img src=\"" + supNodes.item(u).getTextContent().trim() + ",null\"/>";
                                            }
                                        } else if (senseChild.getNodeName().equals("supFront")
                                                || senseChild.getNodeName().equals("supBack")) {
                                            // Both names produce one marker with the [supFront]
                                            // prefix, built from the texts of the last sub and sup
                                            // children found, with null where one is missing. For
                                            // example, sup "a" and sub "b" give src
                                            // "[supFront]a,b", which the ImageGetter draws
                                            // right-aligned.
                                            NodeList supNodes = senseChild.getChildNodes();
                                            String subText = "null";
                                            String supText = "null";
                                            for (int u = 0; u < supNodes.getLength(); u++) {
                                                Node supNode = supNodes.item(u);
                                                if (supNode.getNodeName().equals("sub")) {
                                                    subText = supNodes.item(u).getTextContent().trim();
                                                } else if (supNode.getNodeName().equals("sup")) {
                                                    supText = supNodes.item(u).getTextContent().trim();
                                                }
                                            }
                                            pinyinStr = pinyinStr + "<img src=\"[supFront]" + supText + "," + subText + "\"/>";
                                            content = content + "<img src=\"[supFront]" + supText + "," + subText + "\"/>";
                                        } else if (senseChild.getNodeName().equals("example")) {
                                            // Each child of an example becomes its own grey line,
                                            // with every slash removed from its text.
                                            NodeList exampleNodes = senseChild.getChildNodes();
                                            for (int u = 0; u < exampleNodes.getLength(); u++) {
                                                pinyinStr = pinyinStr + "<br/><span style=\"color:#aeaeae\">"
                                                        + exampleNodes.item(u).getTextContent().trim().replace("/", "") + "</span>";
                                                content = content + "<br/><span style=\"color:#aeaeae\">"
                                                        + exampleNodes.item(u).getTextContent().trim().replace("/", "") + "</span>";
                                            }
                                        } else if (senseChild.getNodeName().equals("fig")) {
                                            pinyinStr = "" + pinyinStr;
                                        } else {
                                            pinyinStr = pinyinStr + senseChild.getTextContent().trim();
                                            content = content + senseChild.getTextContent().trim();
                                        }
                                    }
                                    // After the last sense, the current source, if there is one,
                                    // closes the section.
                                    if (remainingSenses == 0 && !TextUtils.isEmpty(bookName)) {
                                        pinyinStr = pinyinStr + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u51fa\u5904\uff1a</font>"
                                                + bookName + "</span>";
                                        content = content + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u51fa\u5904\uff1a</font>"
                                                + bookName + "</span>";
                                    }
                                }
                            }
                        } else if (node.getChildNodes().getLength() > 0) {
                            pinyinStr = "" + pinyinStr;
                            content = "" + content;
                        }
                        // Called after each element child, so the bean ends with the content built
                        // from the whole definition. A definition with no element children never
                        // sets the bean's content.
                        bean.setContent(content);
                    }
                    // Only definitions reach this point, so the list gets one bean per definition
                    // in document order.
                    wordPinYinTabs.add(bean);
                }
            }
        } catch (ParserConfigurationException e) {
            // Checked parser errors are logged and end the call with the text built so far;
            // unchecked exceptions are not caught here and reach the caller.
            Log.i("parseEnToCHStr", e.getMessage());
            return pinyinStr;
        } catch (SAXException e) {
            Log.i("parseEnToCHStr", e.getMessage());
            return pinyinStr;
        } catch (IOException e) {
            Log.i("parseEnToCHStr", e.getMessage());
            return pinyinStr;
        }
        return pinyinStr;
    }

    /**
     * Builds an HTML string for the definition elements of each top-level entry, appending step by
     * step like parseWordPinYinXml. It handles a different set of element names and does not touch
     * wordPinYinTabs. Sections are prefixed with the string toRomanNumeral returns for their id.
     * Senses are numbered by their id, or by circles counted over the posg elements.
     */
    public static String parseDefinition(String content) {
        String englishStr = "";
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(content));
            NodeList entries = builder.parse(inputSource).getChildNodes();
            for (int i = 0; i < entries.getLength(); i++) {
                Node entry = entries.item(i);
                NodeList Childs = entry.getChildNodes();
                List<String> listSens = new ArrayList<>();
                int n = 0;
                for (int j = 0; j < Childs.getLength(); j++) {
                    // Reset for every child. It becomes true when the definition has a non-empty
                    // homograph attribute, and then the pinyin follows the headline on the same
                    // line after two spaces instead of on a new line.
                    boolean isNumImbue = false;
                    Node child = Childs.item(j);
                    // Children are matched by name alone; text nodes are named #text in DOM, so
                    // they are skipped here as well.
                    if (!child.getNodeName().equals("definition")) {
                        continue;
                    }
                    n++;
                    if (n > 1) {
                        // The separator line goes only before the second and later definitions,
                        // counted by n across the whole entry.
                        englishStr = englishStr + "<br/>-------------------------------------------------------------<br/>";
                    }
                    NamedNodeMap attributes = child.getAttributes();
                    if (!(attributes == null || child.getAttributes().getNamedItem("homograph") == null || child.getAttributes().getNamedItem("homograph").getNodeValue() == null || child.getAttributes().getNamedItem("homograph").getNodeValue().isEmpty())) {
                        // The headline repeats the trimmed text of the entry's first child node
                        // and adds the trimmed homograph value in small superscript. A homograph
                        // of "2" appends "<sup><small>2</small></sup>" after that text.
                        englishStr = englishStr + "<br/>" + entry.getFirstChild().getTextContent().trim() + "<sup><small>" + child.getAttributes().getNamedItem("homograph").getNodeValue().trim() + "</small></sup>";
                        isNumImbue = true;
                    }
                    NodeList Child4s = child.getChildNodes();
                    listSens.clear();
                    // n_id counts the section children of this definition. Above 1, each section
                    // opens a line with its prefix, and the posg handling further down picks its
                    // line break from this count.
                    int n_id = 0;
                    for (int k = 0; k < Child4s.getLength(); k++) {
                        if (Child4s.item(k).getNodeName().equals("section")) {
                            n_id++;
                        }
                    }
                    // n_yinyun makes the label appear only before the first yinyun of the
                    // definition; later ones run on after it.
                    int n_yinyun = 0;
                    for (int t = 0; t < Child4s.getLength(); t++) {
                        Node s = Child4s.item(t);
                        if (s.getNodeName().equals("pinyin")) {
                            englishStr = englishStr + (isNumImbue ? "  " : "<br/>");
                            NodeList pinyinNodes = s.getChildNodes();
                            if (pinyinNodes.getLength() > 0) {
                                englishStr = englishStr + pinyinNodes.item(0).getTextContent().trim();
                            }
                        }
                        if (s.getNodeName().equals("yinyun")) {
                            n_yinyun++;
                            if (n_yinyun == 1) {
                                englishStr = englishStr + "<br/><font face=\"\u5fae\u8f6f\u96c5\u9ed1\">\u97f3\u97f5\uff1a</font>";
                            }
                            NodeList child5 = s.getChildNodes();
                            for (int i_pos = 0; i_pos < child5.getLength(); i_pos++) {
                                englishStr = englishStr + child5.item(i_pos).getTextContent().trim();
                            }
                        } else if (s.getNodeName().equals("gg")) {
                            NodeList Child5s = s.getChildNodes();
                            // A gg placed directly under the definition gets a new line with its
                            // non-blank child texts joined without separators.
                            englishStr = englishStr + "<br/>";
                            for (int i_pos = 0; i_pos < Child5s.getLength(); i_pos++) {
                                Node s2 = Child5s.item(i_pos);
                                if (s2.getTextContent().trim().length() > 0) {
                                    englishStr = englishStr + s2.getTextContent().trim();
                                }
                            }
                        } else if (s.getNodeName().equals("section")) {
                            NodeList Child6s = s.getChildNodes();
                            String sectionPrefix;
                            // A non-blank id is parsed as an integer, so a non-numeric id throws
                            // NumberFormatException, which none of the catches handle.
                            // toRomanNumeral gives a fixed string for 1 to 9 and an empty string
                            // otherwise, leaving a prefix of one space. The id attribute must
                            // exist, since it is read without a null check.
                            if (s.getAttributes().getNamedItem("id").getNodeValue().trim().length() > 0) {
                                listSens.add(s.getAttributes().getNamedItem("id").getNodeValue());
                                sectionPrefix = toRomanNumeral(Integer.parseInt(s.getAttributes().getNamedItem("id").getNodeValue().trim())) + " ";
                            } else {
                                sectionPrefix = "";
                            }
                            // The prefix is written only when the definition has several sections;
                            // with a single section it is computed but never appears.
                            if (n_id > 1) {
                                englishStr = englishStr + "<br/>" + sectionPrefix;
                            }
                            String sTemp = "";
                            // pos stays true only if the section has no posg, lg, reg, gg or ge
                            // child. The inner loop recomputes it over all children on every outer
                            // step, so its value is the same for the whole section. It decides
                            // whether infg text is shown where it stands or only kept in sTemp.
                            boolean pos = true;
                            // n_posg is shared by the whole section and numbers the circles of
                            // the posg elements found in its senses.
                            int n_posg = 0;
                            for (int i2 = 0; i2 < Child6s.getLength(); i2++) {
                                Node Child6 = Child6s.item(i2);
                                for (int jj = 0; jj < Child6s.getLength(); jj++) {
                                    Node jText = Child6s.item(jj);
                                    if (jText.getNodeType() == Node.ELEMENT_NODE) {
                                        if (jText.getNodeName().equals("posg") || jText.getNodeName().equals("lg") || jText.getNodeName().equals("reg") || jText.getNodeName().equals("gg") || jText.getNodeName().equals("ge")) {
                                            pos = false;
                                        }
                                    }
                                }
                                // Each posg child must be an element with a value attribute. With
                                // one section and an empty prefix, the value starts a new line.
                                // With several sections, it follows the prefix line opened above.
                                // With one section whose id is non-blank, it is appended with no
                                // break. sTemp then goes on a new line, so only infg text met
                                // before this posg shows here.
                                if (Child6.getNodeName().equals("posg")) {
                                    NodeList Childs7s = Child6.getChildNodes();
                                    for (int i_pos = 0; i_pos < Childs7s.getLength(); i_pos++) {
                                        Node s7 = Childs7s.item(i_pos);
                                        if (n_id == 1 && TextUtils.isEmpty(sectionPrefix)) {
                                            englishStr = englishStr + "<br/>" + s7.getAttributes().getNamedItem("value").getNodeValue();
                                        } else if (n_id > 1) {
                                            englishStr = englishStr + s7.getAttributes().getNamedItem("value").getNodeValue();
                                        } else {
                                            englishStr = englishStr + "" + s7.getAttributes().getNamedItem("value").getNodeValue();
                                        }
                                    }
                                    if (!TextUtils.isEmpty(sTemp.trim())) {
                                        englishStr = englishStr + "<br/>" + sTemp;
                                    }
                                } else if (Child6.getNodeName().equals("lg")) {
                                    // A section-level lg gets a new line with its non-blank texts,
                                    // followed by sTemp with no break, so infg text gathered
                                    // before it is repeated here.
                                    NodeList list3 = Child6.getChildNodes();
                                    englishStr = englishStr + "<br/>";
                                    for (int i_pos = 0; i_pos < list3.getLength(); i_pos++) {
                                        Node lg = list3.item(i_pos);
                                        if (lg.getTextContent().trim().length() > 0) {
                                            englishStr = englishStr + lg.getTextContent().trim();
                                        }
                                    }
                                    englishStr = englishStr + sTemp;
                                } else if (Child6.getNodeName().equals("reg")) {
                                    NodeList list3 = Child6.getChildNodes();
                                    // Section-level reg, gg and ge each open a new line and append
                                    // their non-blank child texts; unlike lg they do not write
                                    // sTemp.
                                    englishStr = englishStr + "<br/>";
                                    for (int i_pos = 0; i_pos < list3.getLength(); i_pos++) {
                                        Node reg = list3.item(i_pos);
                                        if (reg.getTextContent().trim().length() > 0) {
                                            englishStr = englishStr + reg.getTextContent().trim();
                                        }
                                    }
                                } else if (Child6.getNodeName().equals("gg")) {
                                    NodeList list3 = Child6.getChildNodes();
                                    englishStr = englishStr + "<br/>";
                                    for (int i_pos = 0; i_pos < list3.getLength(); i_pos++) {
                                        Node gg_child = list3.item(i_pos);
                                        if (gg_child.getTextContent().trim().length() > 0) {
                                            englishStr = englishStr + gg_child.getTextContent().trim();
                                        }
                                    }
                                } else if (Child6.getNodeName().equals("ge")) {
                                    NodeList list3 = Child6.getChildNodes();
                                    englishStr = englishStr + "<br/>";
                                    for (int i_pos = 0; i_pos < list3.getLength(); i_pos++) {
                                        Node ge = list3.item(i_pos);
                                        if (ge.getTextContent().trim().length() > 0) {
                                            englishStr = englishStr + ge.getTextContent().trim();
                                        }
                                    }
                                } else if (Child6.getNodeName().equals("infg")) {
                                    NodeList infgNodes = Child6.getChildNodes();
                                    // infg text is always added to sTemp, trimmed and with no
                                    // separators. Only when pos is true is it also written where
                                    // it stands, on a new line. Otherwise it shows only if a later
                                    // posg or lg writes sTemp.
                                    if (pos) {
                                        englishStr = englishStr + "<br/>";
                                    }
                                    for (int j3 = 0; j3 < infgNodes.getLength(); j3++) {
                                        infgNodes.item(j3);
                                        if (infgNodes.item(j3).getTextContent().trim().length() > 0) {
                                            sTemp = sTemp + infgNodes.item(j3).getTextContent().trim();
                                            if (pos) {
                                                englishStr = englishStr + infgNodes.item(j3).getTextContent().trim();
                                            }
                                        }
                                    }
                                } else if (!Child6.getNodeName().equals("sense")) {
                                    // Any other non-sense child, including non-blank loose text
                                    // between elements, is written on its own line.
                                    if (!TextUtils.isEmpty(Child6.getTextContent().trim())) {
                                        englishStr = englishStr + "<br/>" + Child6.getTextContent().trim();
                                    }
                                } else {
                                    NodeList senseNodes = Child6.getChildNodes();
                                    // A sense holding a posg child starts with a bare break,
                                    // because its posg circles number it. Otherwise it starts with
                                    // its trimmed id and a period, so id 4 gives "<br/>4."; the id
                                    // attribute is read without a null check in that case.
                                    boolean hasPos = false;
                                    for (int j2 = 0; j2 < senseNodes.getLength(); j2++) {
                                        if (senseNodes.item(j2).getNodeName().equals("posg")) {
                                            hasPos = true;
                                            break;
                                        }
                                    }
                                    englishStr = englishStr + (hasPos ? "<br/>" : "<br/>" + Child6.getAttributes().getNamedItem("id").getNodeValue().trim() + ".");
                                    // n_group numbers the df items of subsenses from 1 within this
                                    // sense, without resetting between subsense elements. Two
                                    // subsenses with one df each give lines "1." and "2.".
                                    int n_group = 1;
                                    for (int j3 = 0; j3 < senseNodes.getLength(); j3++) {
                                        Node sense_child = senseNodes.item(j3);
                                        if (sense_child.getNodeName().equals("posg")) {
                                            // n_posg belongs to the section, so circles keep
                                            // counting across senses; a section whose first two
                                            // senses each hold one posg draws circle1 and then
                                            // circle2. The same circle marker precedes every value
                                            // child of this posg.
                                            n_posg++;
                                            NodeList sys = sense_child.getChildNodes();
                                            String posg = "<img src=\"circle" + n_posg + "\"/>";
                                            for (int s_pos = 0; s_pos < sys.getLength(); s_pos++) {
                                                if (n_posg > 0) {
                                                    englishStr = englishStr + posg;
                                                } else {
                                                    englishStr = englishStr + "<br/>";
                                                }
                                                englishStr = englishStr + sys.item(s_pos).getAttributes().getNamedItem("value").getNodeValue();
                                            }
                                        } else if (sense_child.getNodeName().equals("sj")) {
                                            // sj contributes only the untrimmed text of its first
                                            // child, inline.
                                            englishStr = englishStr + sense_child.getFirstChild().getTextContent();
                                        } else if (sense_child.getNodeName().equals("lg")) {
                                            NodeList lg = sense_child.getChildNodes();
                                            // lg, gg, reg and xrg inside a sense add their
                                            // non-blank trimmed child texts inline, without breaks
                                            // or separators.
                                            for (int l = 0; l < lg.getLength(); l++) {
                                                if (lg.item(l).getTextContent().trim().length() > 0) {
                                                    englishStr = englishStr + lg.item(l).getTextContent().trim();
                                                }
                                            }
                                        } else if (sense_child.getNodeName().equals("gg")) {
                                            NodeList gg2 = sense_child.getChildNodes();
                                            for (int h = 0; h < gg2.getLength(); h++) {
                                                if (gg2.item(h).getTextContent().trim().length() > 0) {
                                                    englishStr = englishStr + gg2.item(h).getTextContent().trim();
                                                }
                                            }
                                        } else if (sense_child.getNodeName().equals("reg")) {
                                            NodeList reg2 = sense_child.getChildNodes();
                                            for (int g = 0; g < reg2.getLength(); g++) {
                                                if (reg2.item(g).getTextContent().trim().length() > 0) {
                                                    englishStr = englishStr + reg2.item(g).getTextContent().trim();
                                                }
                                            }
                                        } else if (sense_child.getNodeName().equals("xrg")) {
                                            NodeList xrg = sense_child.getChildNodes();
                                            for (int i3 = 0; i3 < xrg.getLength(); i3++) {
                                                if (xrg.item(i3).getTextContent().trim().length() > 0) {
                                                    englishStr = englishStr + xrg.item(i3).getTextContent().trim();
                                                }
                                            }
                                        } else if (sense_child.getNodeName().equals("df")) {
                                            // df inside a sense is appended untrimmed and inline,
                                            // so its own whitespace is kept.
                                            englishStr = englishStr + ("" + sense_child.getTextContent());
                                        } else if (sense_child.getNodeName().equals("example")) {
                                            NodeList example = sense_child.getChildNodes();
                                            for (int k2 = 0; k2 < example.getLength(); k2++) {
                                                // Each child of an example becomes a grey line with
                                                // slashes removed.
                                                englishStr = englishStr + "<br/><span style=\"color:#aeaeae\">" + example.item(k2).getTextContent().trim().replace("/", "") + "</span>";
                                            }
                                        } else if (sense_child.getNodeName().equals("subsense")) {
                                            NodeList subsense = sense_child.getChildNodes();
                                            // Inside a subsense, df starts a numbered line,
                                            // example children become grey spans, a lone colon is
                                            // kept, a lone slash is dropped, and any other
                                            // non-blank text gets its own line. Whitespace-only
                                            // text nodes fail every test and add nothing.
                                            for (int sub_types = 0; sub_types < subsense.getLength(); sub_types++) {
                                                StringBuilder sb;
                                                Node ss = subsense.item(sub_types);
                                                if (ss.getNodeName().equals("df")) {
                                                    englishStr = englishStr + "<br/>" + n_group + "." + ss.getTextContent().trim();
                                                    n_group++;
                                                } else if (ss.getNodeName().equals("example")) {
                                                    NodeList ex = ss.getChildNodes();
                                                    // The example opens a new line. ex elements continue
                                                    // that line as grey text, while every other child,
                                                    // whitespace text nodes included, opens another line
                                                    // with a grey span even when its trimmed text is
                                                    // empty.
                                                    englishStr = englishStr + "<br/>";
                                                    for (int u = 0; u < ex.getLength(); u++) {
                                                        Node ex_child = ex.item(u);
                                                        if (ex_child.getNodeName().equals("ex")) {
                                                            sb = new StringBuilder();
                                                            sb.append(englishStr);
                                                            sb.append("<span style=\"color:#aeaeae\">");
                                                            sb.append(ex_child.getTextContent().trim());
                                                            sb.append("</span>");
                                                        } else {
                                                            sb = new StringBuilder();
                                                            sb.append(englishStr);
                                                            sb.append("<br/><span style=\"color:#aeaeae\">");
                                                            sb.append(ex_child.getTextContent().trim());
                                                            sb.append("</span>");
                                                        }
                                                        englishStr = sb.toString();
                                                    }
                                                } else if (ss.getTextContent().trim().equals(":")) {
                                                    sb = new StringBuilder();
                                                    sb.append(englishStr);
                                                    sb.append(ss.getTextContent().trim());
                                                    englishStr = sb.toString();
                                                } else if (ss.getTextContent().trim().equals("/")) {
                                                    sb = new StringBuilder();
                                                    sb.append(englishStr);
                                                    sb.append("");
                                                    englishStr = sb.toString();
                                                } else if (ss.getTextContent().trim().length() > 0) {
                                                    sb = new StringBuilder();
                                                    sb.append(englishStr);
                                                    sb.append("<br/>");
                                                    sb.append(ss.getTextContent().trim());
                                                    englishStr = sb.toString();
                                                }
                                            }
                                        } else {
                                            // Everything else in a sense, text nodes included, is
                                            // appended inline with all slashes and colons removed,
                                            // so a colon survives only in the subsense branch.
                                            englishStr = englishStr + sense_child.getTextContent().trim().replace("/", "").replace(":", "");
                                        }
                                    }
                                }
                            }
                        } else if (s.getNodeName().equals("note")) {
                            NodeList list3 = s.getChildNodes();
                            // A note is set off by an empty line, and its non-blank child texts
                            // are joined with slashes removed.
                            englishStr = englishStr + "<br/><br/>";
                            for (int y = 0; y < list3.getLength(); y++) {
                                if (list3.item(y).getTextContent().trim().length() > 0) {
                                    englishStr = englishStr + list3.item(y).getTextContent().trim().replace("/", "");
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // As in parseWordPinYinXml, only checked parser errors are caught; a
            // NumberFormatException from a section id passes through to the caller.
            Log.i("parseEnToCHStr", e.getMessage());
            return englishStr;
        } catch (SAXException e) {
            Log.i("parseEnToCHStr", e.getMessage());
            return englishStr;
        } catch (IOException e) {
            Log.i("parseEnToCHStr", e.getMessage());
            return englishStr;
        }
        return englishStr;
    }

    // Removes leading and trailing line breaks and spaces.
    private static SpannableStringBuilder trimSpannable(SpannableStringBuilder spannable) {
        if (spannable != null && spannable.length() >= 0) {
            String string = spannable.toString();
            // Only newline and space characters are counted; a tab or any other character stops
            // the scan. The counts are taken on a plain copy so that the deletions below act on
            // the builder and its spans stay in place.
            int trimStart = 0;
            while (string.length() > 0 && (string.startsWith("\n") || string.startsWith(" "))) {
                string = string.substring(1);
                trimStart++;
            }
            int trimEnd = 0;
            // The trailing count is taken after the leading characters are gone, so text made only
            // of spaces and newlines is counted wholly as leading, and trimEnd stays 0.
            while (string.length() > 0 && (string.endsWith("\n") || string.endsWith(" "))) {
                string = string.substring(0, string.length() - 1);
                trimEnd++;
            }
            // delete returns the same builder, so the second call's spannable.length() is read
            // after the first delete. For "\n ab \n", trimStart and trimEnd are both 2: the first
            // delete leaves "ab \n" of length 4, and the second removes 2 to 4, leaving "ab".
            spannable = spannable.delete(0, trimStart).delete(spannable.length() - trimEnd, spannable.length());
        }
        return spannable;
    }

    /**
     * Converts the HTML from the parse methods into styled text with Html.fromHtml, whose
     * ImageGetter turns each img src into a bitmap drawable. numcolor colours filled-circle
     * digits. numbgcolor colours the circle fill, the box and the stacked text. numTypeface
     * applies only to boxed text. An empty colour falls back to a fixed default; a non-empty one
     * must be accepted by Color.parseColor, which throws otherwise.
     */
    public static SpannableStringBuilder htmlToSpannable(final Context context, String encText, final String numcolor, final String numbgcolor, final Typeface numTypeface) {
        Spanned spanned = Html.fromHtml(encText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                // An empty src has nothing to draw, so no drawable is supplied.
                if (TextUtils.isEmpty(s)) {
                    return null;
                }
                Drawable drawable;
                int boundsSize;
                // The tests run in this order and are case-sensitive: "circle", then
                // "hollowCircle", then "stroke", and any other src is read as a sup,sub pair. The
                // capital C keeps "hollowCircle" out of this first branch.
                if (s.contains("circle")) {
                    // filled circle with a number
                    String numStr = s.replace("\\\"", "").replace("circle", "");
                    Canvas canvas = new Canvas();
                    Paint pe = new Paint();
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                    pe.setAntiAlias(true);
                    // hh is the circle diameter in pixels, forced even so that hh / 2 is an exact
                    // radius. The square bitmap is 1.2 times the diameter, leaving room right of
                    // and below the circle. With hh 36, the radius is 18 and the bitmap 43 by 43.
                    int hh = DensityUtil.dip2px(context, 12) + DensityUtil.px2dip(context, 0.0f);
                    if (hh % 2 != 0) {
                        hh--;
                    }
                    int radius = hh / 2;
                    double diameter = hh;
                    int bitmapW = (int) (1.2 * diameter);
                    Bitmap bmp = Bitmap.createBitmap(bitmapW, bitmapW, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bmp);
                    pe.setStyle(Paint.Style.FILL);
                    // The fill comes from numbgcolor or a fixed default, and the digits from
                    // numcolor or a fixed default.
                    pe.setColor(TextUtils.isEmpty(numbgcolor) ? -16777216 : Color.parseColor(numbgcolor));
                    float r = radius;
                    canvas.drawCircle(r, r, r, pe);
                    pe.setColor(Color.parseColor(TextUtils.isEmpty(numcolor) ? "#ffffffff" : numcolor));
                    float textX;
                    int textY;
                    // One-digit numbers use the larger text size and start at x = hh / 4 + 2.
                    // Longer numbers use a smaller size and start at hh / 6, two pixels further
                    // right when the last digit is 1. The baseline is textY / 40 in integer
                    // division. With hh 36, "7" starts at x 11 on baseline 27, and "21" at x 8 on
                    // baseline 26.
                    if (Integer.parseInt(numStr) < 10) {
                        int offset = hh / 4 + 2;
                        pe.setTextSize(DensityUtil.dip2px(context, 9) - 2);
                        textX = offset;
                        textY = hh * 30;
                    } else {
                        int offset = hh / 6;
                        int n_text_size = Integer.parseInt(numStr) % 10 == 1 ? offset + 2 : offset;
                        pe.setTextSize(DensityUtil.dip2px(context, 8) - 2);
                        textX = n_text_size;
                        textY = hh * 29;
                    }
                    canvas.drawText(numStr, textX, textY / 40, pe);
                    canvas.drawBitmap(bmp, 0.0f, 0.0f, pe);
                    drawable = new BitmapDrawable(bmp);
                    // The bounds are 1.6 times the diameter, larger than the 1.2-times bitmap, so
                    // the drawable is shown scaled up; hh 36 gives 57 by 57.
                    boundsSize = (int) (diameter * 1.6);
                } else {
                    if (!s.contains("hollowCircle")) {
                        if (s.contains("stroke")) {
                            // text inside a stroked rectangle
                            String strokeStr = s.replace("\\\"", "").replace("stroke", "");
                            Log.d("strokeStr", strokeStr);
                            Canvas canvas = new Canvas();
                            Paint pe = new Paint();
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                            pe.setAntiAlias(true);
                            // The bitmap is 1.2 hh wide and 1.5 hh high, but the box uses fixed
                            // pixel coordinates from 5,10 to 60,75 that do not change with hh.
                            int hh = DensityUtil.dip2px(context, 20) + DensityUtil.px2dip(context, 0.0f);
                            if (hh % 2 != 0) {
                                hh--;
                            }
                            int half = hh / 2;
                            double size = hh;
                            int w = (int) (1.2 * size);
                            Bitmap bmp = Bitmap.createBitmap(w, (int) (size * 1.5), Bitmap.Config.ARGB_8888);
                            canvas.setBitmap(bmp);
                            pe.setStyle(Paint.Style.STROKE);
                            pe.setStrokeWidth(2.0f);
                            pe.setColor(TextUtils.isEmpty(numbgcolor) ? -1 : Color.parseColor(numbgcolor));
                            canvas.drawRect(new Rect(5, 10, 60, 75), pe);
                            int width = bmp.getWidth();
                            int height = bmp.getHeight();
                            canvas.drawBitmap(bmp, new Rect(200, 150, bmp.getWidth(), bmp.getHeight()),
                                    new Rect(200, 150, width, height), pe);
                            Drawable strokeText = new BitmapDrawable(bmp);
                            Paint textPaint = new Paint();
                            textPaint.setStrokeWidth(2.0f);
                            textPaint.setStyle(Paint.Style.FILL);
                            textPaint.setColor(TextUtils.isEmpty(numbgcolor) ? -1 : Color.parseColor(numbgcolor));
                            textPaint.setTextSize(DensityUtil.dip2px(context, 16));
                            Typeface typeface = numTypeface;
                            if (typeface != null) {
                                textPaint.setTypeface(typeface);
                            }
                            // The text baseline sits 25 pixels above the bitmap's bottom edge,
                            // starting at x 10.
                            height -= 25;
                            canvas.drawText(strokeStr, 10.0f, height, textPaint);
                            // This branch sets its own bounds, hh wide and w high, and returns
                            // before the shared setBounds at the end.
                            strokeText.setBounds(0, 0, hh, w);
                            return strokeText;
                        }
                        // two stacked texts "sup,sub", optionally with [supFront]/[supBack] alignment
                        String wordStr = s.replace("<italic>", "").replace("</italic>", "").replaceAll("<cite>", "").replaceAll("</cite>", "");
                        boolean isUnderLine;
                        if (wordStr.contains("underline")) {
                            wordStr = wordStr.replace("<underline>", "").replace("</underline>", "");
                            isUnderLine = true;
                        } else {
                            isUnderLine = false;
                        }
                        int supStyle;
                        // Only the [supFront] prefix changes the drawing. supStyle 1 right-aligns
                        // each whole string, while 2 and 0 both draw character by character from
                        // the left.
                        if (wordStr.startsWith("[supFront]")) {
                            wordStr = wordStr.replace("[supFront]", "");
                            supStyle = 1;
                        } else if (wordStr.startsWith("[supBack]")) {
                            wordStr = wordStr.replace("[supBack]", "");
                            supStyle = 2;
                        } else {
                            supStyle = 0;
                        }
                        // The src must split into exactly two parts at commas, otherwise no
                        // drawable is made; a part containing a comma therefore gives none. The
                        // null placeholders are removed afterwards, so "null,2" gives an empty
                        // superscript and a subscript of "2".
                        String[] cellinfo = wordStr.split(",");
                        if (cellinfo.length != 2) {
                            return null;
                        }
                        String sup_str = cellinfo[0].replace("null", "");
                        String sub_str = cellinfo[1].replace("null", "");
                        Canvas canvas = new Canvas();
                        Paint paint = new Paint();
                        boolean hasNonAlphanumeric;
                        // Half a character of padding is added whenever a non-empty part has any
                        // character outside ASCII letters and digits. isNonAlphanumeric is true
                        // for the empty string, which is why each part is checked for length
                        // first.
                        if (sup_str.length() > 0 && DictionaryHtmlParser.isNonAlphanumeric(sup_str)) {
                            hasNonAlphanumeric = true;
                        } else {
                            hasNonAlphanumeric = false;
                        }
                        if (sub_str.length() > 0 && DictionaryHtmlParser.isNonAlphanumeric(sub_str)) {
                            hasNonAlphanumeric = true;
                        }
                        int length;
                        // The cell is as wide as the longer part, one charWidth per character. The
                        // superscript baseline is 4 dp above the middle and the subscript baseline
                        // 4 dp above the bottom. With charWidth 18 and parts "ab" and "x",
                        // textWidth is 36.
                        if (sup_str.length() > sub_str.length()) {
                            length = sup_str.length();
                        } else {
                            length = sub_str.length();
                        }
                        int charWidth = DensityUtil.dip2px(context, 6);
                        int hh = DensityUtil.dip2px(context, 14) + DensityUtil.px2dip(context, 3.0f);
                        int yTop = hh / 2 - DensityUtil.dip2px(context, 4);
                        int yBottom = hh - DensityUtil.dip2px(context, 4);
                        int textWidth = length * charWidth;
                        int padding;
                        if (hasNonAlphanumeric) {
                            padding = (int) (charWidth * 0.5);
                        } else {
                            padding = 1;
                        }
                        Bitmap bmp = Bitmap.createBitmap(padding + textWidth, hh, Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bmp);
                        paint.setAntiAlias(true);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(TextUtils.isEmpty(numbgcolor) ? -1 : Color.parseColor(numbgcolor));
                        paint.setTextSize(DensityUtil.sp2px(context.getResources(), 8));
                        paint.setTypeface(Typeface.DEFAULT);
                        if (isUnderLine) {
                            paint.setUnderlineText(true);
                        }
                        if (!TextUtils.isEmpty(sup_str)) {
                            char[] chars = sup_str.toCharArray();
                            if (supStyle == 1) {
                                // Right-aligned: x = (length - part length) * charWidth - 1. For
                                // parts "ab" and "x" with charWidth 18, the superscript starts at
                                // -1 and the subscript at 17.
                                canvas.drawText(sup_str, (length - sup_str.length()) * charWidth - 1, yTop + 3, paint);
                            } else {
                                // ASCII letters are drawn slanted and 2 pixels further left; other
                                // characters are upright and, in the superscript line only, 3
                                // pixels lower. Skew is set per character because one paint serves
                                // both lines.
                                for (int b = 0; b < chars.length; b++) {
                                    if (Pattern.compile("^[A-Za-z]+$").matcher(String.valueOf(chars[b])).find()) {
                                        paint.setTextSkewX(-0.1f);
                                        canvas.drawText(String.valueOf(chars[b]), b * charWidth - 2, yTop, paint);
                                    } else {
                                        paint.setTextSkewX(0.0f);
                                        canvas.drawText(String.valueOf(chars[b]), b * charWidth, yTop + 3, paint);
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(sub_str)) {
                            char[] chars2 = sub_str.toCharArray();
                            if (supStyle == 1) {
                                // The subscript follows the same alignment rules, but every
                                // character shares the yBottom baseline.
                                canvas.drawText(sub_str, (length - sub_str.length()) * charWidth - 1, yBottom, paint);
                            } else {
                                for (int b = 0; b < chars2.length; b++) {
                                    String charStr;
                                    int x;
                                    if (Pattern.compile("^[A-Za-z]+$").matcher(String.valueOf(chars2[b])).find()) {
                                        paint.setTextSkewX(-0.1f);
                                        charStr = String.valueOf(chars2[b]);
                                        x = b * charWidth - 2;
                                    } else {
                                        paint.setTextSkewX(0.0f);
                                        charStr = String.valueOf(chars2[b]);
                                        x = b * charWidth;
                                    }
                                    canvas.drawText(charStr, x, yBottom, paint);
                                }
                            }
                        }
                        canvas.drawBitmap(bmp, 0.0f, 0.0f, paint);
                        Drawable strStyleDrawable = new BitmapDrawable(bmp);
                        // The bounds cover textWidth plus the half-character padding when there is
                        // one, at hh high. In the all-alphanumeric case, the bitmap's 1-pixel
                        // padding lies outside the bounds.
                        strStyleDrawable.setBounds(0, 0, textWidth + (hasNonAlphanumeric ? (int) (charWidth * 0.5) : 0), hh);
                        return strStyleDrawable;
                    }
                    // outlined circle with a number
                    String numStr = s.replace("\\\"", "").replace("hollowCircle", "");
                    Canvas canvas = new Canvas();
                    Paint pe = new Paint();
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
                    pe.setAntiAlias(true);
                    // Same geometry as the filled circle, but the circle is only outlined with a
                    // 2-pixel stroke, and circle and digits share one fixed colour. numcolor and
                    // numbgcolor are not used here.
                    int hh = DensityUtil.dip2px(context, 12) + DensityUtil.px2dip(context, 0.0f);
                    if (hh % 2 != 0) {
                        hh--;
                    }
                    int radius = hh / 2;
                    double diameter = hh;
                    int bitmapW = (int) (1.2 * diameter);
                    Bitmap bmp = Bitmap.createBitmap(bitmapW, bitmapW, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bmp);
                    pe.setStyle(Paint.Style.STROKE);
                    pe.setStrokeWidth(2.0f);
                    pe.setColor(Color.parseColor("#6a6da9"));
                    float r = radius;
                    canvas.drawCircle(r, r, r, pe);
                    pe.setColor(Color.parseColor("#6a6da9"));
                    float textX;
                    int textY;
                    // The text sizes are each one dp smaller than in the filled circle; positions
                    // and baselines follow the same formulas, so with hh 36, "7" starts at x 11 on
                    // baseline 27.
                    if (Integer.parseInt(numStr) < 10) {
                        int offset = hh / 4 + 2;
                        pe.setTextSize(DensityUtil.dip2px(context, 8) - 2);
                        textX = offset;
                        textY = hh * 30;
                    } else {
                        int offset = hh / 6;
                        int n_text_size = Integer.parseInt(numStr) % 10 == 1 ? offset + 2 : offset;
                        pe.setTextSize(DensityUtil.dip2px(context, 7) - 2);
                        textX = n_text_size;
                        textY = hh * 29;
                    }
                    canvas.drawText(numStr, textX, textY / 40, pe);
                    canvas.drawBitmap(bmp, 0.0f, -50.0f, pe);
                    drawable = new BitmapDrawable(bmp);
                    // The bounds are 1.4 times the diameter, 50 by 50 for hh 36.
                    boundsSize = (int) (diameter * 1.4);
                }
                // Only the two circle branches reach this square setBounds; the stroke and pair
                // branches return earlier with their own bounds.
                drawable.setBounds(0, 0, boundsSize, boundsSize);
                return drawable;
            }
        }, null);
        // Only a SpannableStringBuilder result is trimmed and returned; any other Spanned type
        // yields null, so callers must check for it.
        return spanned instanceof SpannableStringBuilder ? trimSpannable((SpannableStringBuilder) spanned) : null;
    }

    /**
     * Maps 1 to 9 to fixed strings used as section prefixes in parseDefinition; any other value,
     * including 0, negatives and numbers from 10 up, maps to the empty string.
     */
    private static String toRomanNumeral(int num) {
        switch (num) {
            case 1:
                return "\u2160";
            case 2:
                return "\u2161";
            case 3:
                return "\u2162";
            case 4:
                return "IV";
            case 5:
                return "\u2164";
            case 6:
                return "\u2165";
            case 7:
                return "\u2166";
            case 8:
                return "\u2167";
            case 9:
                return "\u2168";
            default:
                return "";
        }
    }

    /**
     * Package-visible wrapper used by the ImageGetter. It is true when str is not made entirely of
     * ASCII letters and digits: "a1" gives false, while "a-1" and the empty string give true.
     */
    static boolean isNonAlphanumeric(String str) {
        return hasNonAlphanumericChars(str);
    }

    private static boolean hasNonAlphanumericChars(String str) {
        // The anchored pattern needs at least one character, so find() fails on the empty string
        // and the method returns true for it. Letters outside A to Z, such as accented or CJK
        // characters, also count as non-alphanumeric.
        return !Pattern.compile("^[A-Za-z0-9]+$").matcher(str).find();
    }
}
