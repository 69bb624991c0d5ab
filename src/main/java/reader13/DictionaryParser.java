/*
 * Turns dictionary-entry XML into HTML text for display. Both public parsers build a DOM from the
 * string using a factory from newFactory, walk each top-level node of the document and its
 * children, and append HTML pieces to one growing string: line breaks, font-tagged labels, grey
 * spans, and img tags whose src carries a circle number or superscript and subscript text.
 * parseDefinitionHtml reads definitions made of homograph, pinyin, yinyun, gg, section and note
 * parts, and labels numbered sections through toRoman. parseToBeans reads headword and definition
 * children and also refills the static beans list with one WordPinYinTabBean per definition
 * element. If parsing fails, each method logs the error and returns an empty string.
 */
package reader13;

import android.text.TextUtils;
import android.util.Log;

import com.raldario.reader.judian.bean.WordPinYinTabBean;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All members are static. The only state kept between calls is beans, which only parseToBeans
 * writes.
 */
public final class DictionaryParser {

    /**
     * Raw list of WordPinYinTabBean objects filled by parseToBeans. It is cleared at the start of
     * every top-level document node, so after a call it holds only the beans from the last
     * top-level node. A top-level comment or processing instruction after the root element
     * therefore leaves it empty. Callers read it after parseToBeans returns, and the next call
     * wipes it.
     */
    public static final ArrayList beans = new ArrayList();

    // Turns external entities off where the parser supports the switches
    private static DocumentBuilderFactory newFactory() {
        // A fresh factory is made on every call, so the feature settings below never carry over
        // between parses.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Each feature has its own try block. A parser that rejects one switch with
        // ParserConfigurationException is still asked to apply the other.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        // The factory is returned even when both switches were rejected, so callers may get a
        // factory with default settings.
        return factory;
    }

    /**
     * Returns HTML for every definition child of each top-level node, with a dashed separator
     * between definitions. Runtime failures inside the walk are not caught here and reach the
     * caller. Examples are a missing section id attribute, a non-integer id, or a posg child that
     * has no value attribute.
     */
    public static String parseDefinitionHtml(String xml) {
        // Stays empty if the parser throws, so a malformed document produces an empty string.
        String b = "";
        try {
            DocumentBuilder builder = newFactory().newDocumentBuilder();
            InputSource is = new InputSource();
            // Reading from a character stream means the text is already decoded. Any encoding
            // named in the XML declaration does not change how the characters are read.
            is.setCharacterStream(new StringReader(xml));
            Document doc = builder.parse(is);
            // These are the document's own children: the root element plus any top-level comments
            // or processing instructions. Each one is walked as an entry. A comment has no
            // children, so it adds nothing.
            NodeList nodes = doc.getChildNodes();
            b = "";

            for (int w = 0; w < nodes.getLength(); ++w) {
                Node entry = nodes.item(w);
                NodeList entryChildren = entry.getChildNodes();
                // Cleared for each definition and then given the raw id of every section whose id
                // is not blank.
                ArrayList sectionIds = new ArrayList();
                // Counts definition children of this entry. Every definition after the first is
                // preceded by the dashed separator. For example, three definitions get two
                // separators.
                int definitionCount = 0;

                for (int i = 0; i < entryChildren.getLength(); ++i) {
                    // Reset for each child. It decides whether the pinyin that follows stays on
                    // the homograph line.
                    Boolean hasHomograph = Boolean.FALSE;
                    Node node = entryChildren.item(i);
                    // Only definition children are rendered. Other children of the entry are
                    // reached only through getFirstChild below.
                    if (!node.getNodeName().equals("definition")) {
                        continue;
                    }

                    ++definitionCount;
                    if (definitionCount > 1) {
                        b = b + "<br/>-------------------------------------------------------------<br/>";
                    }

                    // The homograph value must be present and non-empty before trimming. A value
                    // made only of spaces still passes and gives an empty superscript.
                    if (node.getAttributes() != null && node.getAttributes().getNamedItem("homograph") != null
                            && node.getAttributes().getNamedItem("homograph").getNodeValue() != null
                            && !node.getAttributes().getNamedItem("homograph").getNodeValue().isEmpty()) {
                        // The word comes from the entry's first child node, trimmed. If that first
                        // child is whitespace-only text, the word comes out empty and only the
                        // superscript number shows.
                        b = b + "<br/>" + entry.getFirstChild().getTextContent().trim() + "<sup><small>"
                                + node.getAttributes().getNamedItem("homograph").getNodeValue().trim()
                                + "</small></sup>";
                        hasHomograph = Boolean.TRUE;
                    }

                    NodeList definitionChildren = node.getChildNodes();
                    // Section ids are kept per definition, so the list restarts here.
                    sectionIds.clear();

                    // sectionCount counts the section children of this definition. Roman numeral labels are
                    // emitted only when there is more than one section.
                    int sectionCount = 0;
                    // The counting pass must finish before any section is written, because whether
                    // a section gets a label depends on the total count.
                    for (int m = 0; m < definitionChildren.getLength(); ++m) {
                        if (definitionChildren.item(m).getNodeName().equals("section")) {
                            ++sectionCount;
                        }
                    }

                    // Counts yinyun children so that their label is written only once per
                    // definition, before the first one.
                    int yinyunCount = 0;
                    for (int m = 0; m < definitionChildren.getLength(); ++m) {
                        Node definitionChild = definitionChildren.item(m);
                        if (definitionChild.getNodeName().equals("pinyin")) {
                            // After a homograph line, two spaces keep the pinyin on that line.
                            // Otherwise the pinyin starts a new line. Only the first child of
                            // pinyin is used.
                            b = b + (hasHomograph ? "  " : "<br/>");
                            NodeList pinyinNodes = definitionChild.getChildNodes();
                            if (pinyinNodes.getLength() > 0) {
                                b = b + pinyinNodes.item(0).getTextContent().trim();
                            }
                        }

                        // Every child text of yinyun is trimmed and appended with no separator.
                        // Several yinyun elements therefore run together after the single label.
                        if (definitionChild.getNodeName().equals("yinyun")) {
                            ++yinyunCount;
                            if (yinyunCount == 1) {
                                b = b + "<br/><font face=\"微软雅黑\">音韵：</font>";
                            }

                            NodeList yinyunNodes = definitionChild.getChildNodes();
                            for (int k = 0; k < yinyunNodes.getLength(); ++k) {
                                b = b + yinyunNodes.item(k).getTextContent().trim();
                            }
                        } else if (definitionChild.getNodeName().equals("gg")) {
                            NodeList ggNodes = definitionChild.getChildNodes();
                            b = b + "<br/>";

                            for (int k = 0; k < ggNodes.getLength(); ++k) {
                                Node gg = ggNodes.item(k);
                                if (gg.getTextContent().trim().length() > 0) {
                                    b = b + gg.getTextContent().trim();
                                }
                            }
                        } else if (definitionChild.getNodeName().equals("section")) {
                            // The id attribute must exist, because getNamedItem returns null when
                            // it is absent.
                            NodeList sectionNodes = definitionChild.getChildNodes();
                            String romanLabel;
                            // A blank id gives no label and is not recorded in sectionIds.
                            if (definitionChild.getAttributes().getNamedItem("id").getNodeValue().trim().length() <= 0) {
                                romanLabel = "";
                            } else {
                                sectionIds.add(definitionChild.getAttributes().getNamedItem("id").getNodeValue());
                                // The trimmed id is parsed as an int and passed to toRoman, then
                                // followed by a space. For example, id "2" gives toRoman(2) plus a
                                // space. An id of 10 or more gives only the space.
                                romanLabel = toRoman(Integer.parseInt(definitionChild.getAttributes().getNamedItem("id")
                                        .getNodeValue().trim())) + " ";
                            }

                            // With one section there is neither a line break nor a label here. The
                            // posg branch then supplies the line break when the label is empty.
                            if (sectionCount > 1) {
                                b = b + "<br/>" + romanLabel;
                            }

                            String infgText = "";
                            // circleNumber numbers the circle images written for posg inside senses.
                            // infgInPlace falls to 0 once the section holds any posg, lg, reg, gg or ge
                            // element.
                            int circleNumber = 0;
                            // Starts at 1 and drops to 0 in the counting pass. After the first
                            // child the value does not change again, so it holds for the whole
                            // section.
                            int infgInPlace = 1;

                            // If the section has no children this loop does not run, and the
                            // counting pass inside it is skipped too.
                            for (int ii = 0; ii < sectionNodes.getLength(); ++ii) {
                                Node sectionChild = sectionNodes.item(ii);

                                // the section's children are counted once, before the first child
                                for (int k = 0; ii == 0 && k < sectionNodes.getLength(); ++k) {
                                    // circleNumber starts at the number of direct posg children of
                                    // the section, so circles inside senses continue from that
                                    // count. For example, with two section-level posg elements,
                                    // the first posg inside a sense gets circle3.
                                    Node countedChild = sectionNodes.item(k);
                                    if (countedChild.getNodeType() == Node.ELEMENT_NODE) {
                                        if (countedChild.getNodeName().equals("posg")) {
                                            ++circleNumber;
                                        }

                                        if (countedChild.getNodeName().equals("posg")
                                                || countedChild.getNodeName().equals("lg")
                                                || countedChild.getNodeName().equals("reg")
                                                || countedChild.getNodeName().equals("gg")
                                                || countedChild.getNodeName().equals("ge")) {
                                            infgInPlace = 0;
                                        }
                                    }
                                }

                                // Each child of posg is read for its value attribute. A posg must
                                // therefore contain only elements that carry value, since a text
                                // child has no attributes.
                                if (sectionChild.getNodeName().equals("posg")) {
                                    NodeList posgNodes = sectionChild.getChildNodes();

                                    for (int k = 0; k < posgNodes.getLength(); ++k) {
                                        Node posg = posgNodes.item(k);
                                        // Only a single section with no label starts a new line
                                        // here. In the other cases the value follows the Roman
                                        // label already written.
                                        if (sectionCount == 1 && TextUtils.isEmpty(romanLabel)) {
                                            b = b + "<br/>" + posg.getAttributes().getNamedItem("value").getNodeValue();
                                        } else if (sectionCount > 1) {
                                            b = b + posg.getAttributes().getNamedItem("value").getNodeValue();
                                        } else {
                                            b = b + posg.getAttributes().getNamedItem("value").getNodeValue();
                                        }
                                    }

                                    // infgText holds infg text gathered from earlier children of this
                                    // section. It is written after a posg, and again after an lg,
                                    // only if an infg came before it.
                                    if (!TextUtils.isEmpty(infgText.trim())) {
                                        b = b + "<br/>" + infgText;
                                    }
                                } else if (sectionChild.getNodeName().equals("lg")) {
                                    NodeList lgNodes = sectionChild.getChildNodes();
                                    // The lg text goes on a new line. All infg text gathered so
                                    // far in the section follows it, and that text may be empty.
                                    b = b + "<br/>";

                                    for (int k = 0; k < lgNodes.getLength(); ++k) {
                                        Node lg = lgNodes.item(k);
                                        if (lg.getTextContent().trim().length() > 0) {
                                            b = b + lg.getTextContent().trim();
                                        }
                                    }

                                    b = b + infgText;
                                } else if (sectionChild.getNodeName().equals("reg")) {
                                    NodeList regNodes = sectionChild.getChildNodes();
                                    // reg, gg and ge at section level share one pattern: a new
                                    // line, then the non-blank trimmed child texts joined with no
                                    // separator.
                                    b = b + "<br/>";

                                    for (int k = 0; k < regNodes.getLength(); ++k) {
                                        Node reg = regNodes.item(k);
                                        if (reg.getTextContent().trim().length() > 0) {
                                            b = b + reg.getTextContent().trim();
                                        }
                                    }
                                } else if (sectionChild.getNodeName().equals("gg")) {
                                    NodeList ggNodes = sectionChild.getChildNodes();
                                    b = b + "<br/>";

                                    for (int k = 0; k < ggNodes.getLength(); ++k) {
                                        Node gg = ggNodes.item(k);
                                        if (gg.getTextContent().trim().length() > 0) {
                                            b = b + gg.getTextContent().trim();
                                        }
                                    }
                                } else if (sectionChild.getNodeName().equals("ge")) {
                                    NodeList geNodes = sectionChild.getChildNodes();
                                    b = b + "<br/>";

                                    for (int k = 0; k < geNodes.getLength(); ++k) {
                                        Node ge = geNodes.item(k);
                                        if (ge.getTextContent().trim().length() > 0) {
                                            b = b + ge.getTextContent().trim();
                                        }
                                    }
                                } else if (sectionChild.getNodeName().equals("infg")) {
                                    NodeList infgNodes = sectionChild.getChildNodes();
                                    // infg text is written in place only when the section has none
                                    // of the five marker elements (infgInPlace != 0). Otherwise it is only
                                    // gathered into infgText and shows up after a later posg or lg.
                                    if (infgInPlace != 0) {
                                        b = b + "<br/>";
                                    }

                                    // infgText collects the non-blank text of every infg in the
                                    // section, with no separators. A later posg or lg repeats all
                                    // of it, not just the most recent infg.
                                    for (int k = 0; k < infgNodes.getLength(); ++k) {
                                        if (infgNodes.item(k).getTextContent().trim().length() > 0) {
                                            infgText = infgText + infgNodes.item(k).getTextContent().trim();
                                            if (infgInPlace != 0) {
                                                b = b + infgNodes.item(k).getTextContent().trim();
                                            }
                                        }
                                    }
                                } else if (sectionChild.getNodeName().equals("sense")) {
                                    NodeList senseNodes = sectionChild.getChildNodes();
                                    // A sense that contains a posg gets no id prefix, because the
                                    // posg adds its own circle image.
                                    boolean hasPosg = false;
                                    for (int k = 0; k < senseNodes.getLength(); ++k) {
                                        if (senseNodes.item(k).getNodeName().equals("posg")) {
                                            hasPosg = true;
                                            break;
                                        }
                                    }

                                    if (hasPosg) {
                                        b = b + "<br/>";
                                    } else {
                                        // Without a posg, the sense needs an id attribute and is
                                        // numbered from it. For example, id "3" gives a new line
                                        // followed by "3.".
                                        b = b + "<br/>" + sectionChild.getAttributes().getNamedItem("id").getNodeValue().trim() + ".";
                                    }

                                    // Restarts at 1 for each sense and goes up once for each df
                                    // found in any of its subsenses. For example, two subsenses
                                    // with one df each are numbered 1. and 2.
                                    int subsenseNumber = 1;

                                    for (int j = 0; j < senseNodes.getLength(); ++j) {
                                        Node senseChild = senseNodes.item(j);
                                        if (senseChild.getNodeName().equals("posg")) {
                                            // The counter rises before the image is built, so the
                                            // first sense-level posg in a section with no
                                            // section-level posg gets circle1.
                                            ++circleNumber;
                                            NodeList posgNodes = senseChild.getChildNodes();
                                            // The image source carries the running counter. For
                                            // example, circleNumber = 2 gives <img src="circle2"/>.
                                            String circleImage = "<img src=\"circle" + circleNumber + "\"/>";

                                            // The same circle image is written before every
                                            // child's value. A posg with two valued children
                                            // therefore shows the image twice.
                                            for (int k = 0; k < posgNodes.getLength(); ++k) {
                                                if (circleNumber > 0) {
                                                    b = b + circleImage;
                                                } else {
                                                    b = b + "<br/>";
                                                }

                                                b = b + posgNodes.item(k).getAttributes().getNamedItem("value").getNodeValue();
                                            }
                                        } else if (senseChild.getNodeName().equals("sj")) {
                                            // Takes the untrimmed text of the first child only, so
                                            // sj must have at least one child.
                                            b = b + senseChild.getFirstChild().getTextContent();
                                        } else if (senseChild.getNodeName().equals("lg")) {
                                            NodeList lgNodes = senseChild.getChildNodes();

                                            // lg, gg, reg and xrg inside a sense all append their
                                            // non-blank trimmed child texts inline, with no line
                                            // break.
                                            for (int k = 0; k < lgNodes.getLength(); ++k) {
                                                if (lgNodes.item(k).getTextContent().trim().length() > 0) {
                                                    b = b + lgNodes.item(k).getTextContent().trim();
                                                }
                                            }
                                        } else if (senseChild.getNodeName().equals("gg")) {
                                            NodeList ggNodes = senseChild.getChildNodes();

                                            for (int k = 0; k < ggNodes.getLength(); ++k) {
                                                if (ggNodes.item(k).getTextContent().trim().length() > 0) {
                                                    b = b + ggNodes.item(k).getTextContent().trim();
                                                }
                                            }
                                        } else if (senseChild.getNodeName().equals("reg")) {
                                            NodeList regNodes = senseChild.getChildNodes();

                                            for (int k = 0; k < regNodes.getLength(); ++k) {
                                                if (regNodes.item(k).getTextContent().trim().length() > 0) {
                                                    b = b + regNodes.item(k).getTextContent().trim();
                                                }
                                            }
                                        } else if (senseChild.getNodeName().equals("xrg")) {
                                            NodeList xrgNodes = senseChild.getChildNodes();

                                            for (int k = 0; k < xrgNodes.getLength(); ++k) {
                                                if (xrgNodes.item(k).getTextContent().trim().length() > 0) {
                                                    b = b + xrgNodes.item(k).getTextContent().trim();
                                                }
                                            }
                                        } else if (senseChild.getNodeName().equals("df")) {
                                            // A df inside a sense is appended untrimmed and
                                            // inline, directly after any id prefix or circle.
                                            b = b + senseChild.getTextContent();
                                        } else if (senseChild.getNodeName().equals("example")) {
                                            NodeList exampleNodes = senseChild.getChildNodes();

                                            for (int k = 0; k < exampleNodes.getLength(); ++k) {
                                                // Each child of an example goes on its own grey line
                                                // with slashes removed. A whitespace-only text child
                                                // gives an empty grey line.
                                                b = b + "<br/><span style=\"color:#aeaeae\">" + exampleNodes.item(k).getTextContent().trim().replace("/", "") + "</span>";
                                            }
                                        } else if (senseChild.getNodeName().equals("subsense")) {
                                            NodeList subsenseNodes = senseChild.getChildNodes();

                                            for (int k = 0; k < subsenseNodes.getLength(); ++k) {
                                                Node subsenseChild = subsenseNodes.item(k);
                                                if (subsenseChild.getNodeName().equals("df")) {
                                                    b = b + "<br/>" + subsenseNumber + "." + subsenseChild.getTextContent().trim();
                                                    ++subsenseNumber;
                                                } else if (subsenseChild.getNodeName().equals("example")) {
                                                    NodeList exNodes = subsenseChild.getChildNodes();
                                                    b = b + "<br/>";

                                                    // Children named ex stay on the current line. Any
                                                    // other child, including whitespace text, starts a
                                                    // new grey line.
                                                    for (int x = 0; x < exNodes.getLength(); ++x) {
                                                        Node ex = exNodes.item(x);
                                                        if (ex.getNodeName().equals("ex")) {
                                                            b = b + "<span style=\"color:#aeaeae\">" + ex.getTextContent().trim() + "</span>";
                                                        } else {
                                                            b = b + "<br/><span style=\"color:#aeaeae\">" + ex.getTextContent().trim() + "</span>";
                                                        }
                                                    }
                                                } else if (subsenseChild.getTextContent().trim().equals(":")) {
                                                    b = b + subsenseChild.getTextContent().trim();
                                                } else if (subsenseChild.getTextContent().trim().equals("/")) {
                                                    b = "" + b;
                                                } else if (!TextUtils.isEmpty(subsenseChild.getTextContent().trim())) {
                                                    b = b + "<br/>" + subsenseChild.getTextContent().trim();
                                                }
                                            }
                                        } else {
                                            // Any other sense child, text nodes included, is
                                            // appended inline with slashes and colons removed.
                                            b = b + senseChild.getTextContent().trim().replace("/", "").replace(":", "");
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(sectionChild.getTextContent().trim())) {
                                    // An unrecognised section child with non-blank text is written
                                    // on its own line.
                                    b = b + "<br/>" + sectionChild.getTextContent().trim();
                                }
                            }
                        } else if (definitionChild.getNodeName().equals("note")) {
                            NodeList noteNodes = definitionChild.getChildNodes();
                            // A note is set off by a blank line. Its non-blank child texts follow
                            // with slashes removed.
                            b = b + "<br/><br/>";

                            for (int k = 0; k < noteNodes.getLength(); ++k) {
                                if (noteNodes.item(k).getTextContent().trim().length() > 0) {
                                    b = b + noteNodes.item(k).getTextContent().trim().replace("/", "");
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // All three checked exceptions are logged under one tag, and whatever b holds is
            // returned. Parse errors occur before any appending, so the result is empty in that
            // case.
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (SAXException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (IOException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        }

        return b;
    }

    /**
     * Returns HTML for the headword and definition children of each top-level node. As a side
     * effect it fills beans with one bean per definition, holding that definition's bracketed
     * pinyin and its rendered content. Runtime errors in the walk reach the caller. Examples are a
     * sense without an id, or a section without an order attribute when several children carry
     * one.
     */
    public static String parseToBeans(String xml) {
        String b = "";
        try {
            DocumentBuilderFactory factory = newFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            Document doc = builder.parse(is);
            NodeList nodes = doc.getChildNodes();
            b = "";

            for (int w = 0; w < nodes.getLength(); ++w) {
                NodeList entryChildren = nodes.item(w).getChildNodes();
                // Clearing per top-level node means beans ends with only the definitions of the
                // last node processed.
                beans.clear();
                // Counts definitions within this node so the dashed separator goes before every
                // definition but the first.
                int definitionCount = 0;

                for (int i = 0; i < entryChildren.getLength(); ++i) {
                    // A bean is made for every child, but only the one made for a definition
                    // element is added to beans. The rest are dropped.
                    WordPinYinTabBean bean = new WordPinYinTabBean();
                    Node node = entryChildren.item(i);
                    // Text, comment and other non-element children are skipped.
                    if (node.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }

                    // A headword goes into b only, as an h5 holding its first child's trimmed
                    // text. Nothing from it reaches a bean.
                    if (node.getNodeName().equals("headword")) {
                        NodeList headwordNodes = node.getChildNodes();
                        b = b + "<br/>";
                        if (headwordNodes.getLength() > 0) {
                            b = b + "<h5>" + headwordNodes.item(0).getTextContent().trim() + "</h5>";
                        }
                    } else if (node.getNodeName().equals("definition")) {
                        ++definitionCount;
                        if (definitionCount > 1) {
                            b = b + "<br/>----------------------------------------------------------------<br/>";
                        }

                        NodeList definitionChildren = node.getChildNodes();
                        // orderCount counts the children that carry a non-blank order attribute. Order
                        // labels are printed only when more than one exists.
                        int orderCount = 0;

                        // Text children have null attributes and fail the first check, so only
                        // elements with a non-blank order attribute are counted.
                        for (int k = 0; k < definitionChildren.getLength(); ++k) {
                            Node definitionChild = definitionChildren.item(k);
                            if (definitionChild.getAttributes() != null && definitionChild.getAttributes().getNamedItem("order") != null
                                    && definitionChild.getAttributes().getNamedItem("order").getNodeValue() != null
                                    && !TextUtils.isEmpty(definitionChild.getAttributes().getNamedItem("order").getNodeValue().trim())) {
                                ++orderCount;
                            }
                        }

                        // content mirrors what goes into b for this definition after the pinyin, and it
                        // becomes the bean's content.
                        String content = "";
                        // text outside of elements in the section being read
                        String looseText = "";
                        // Counts yinyun children of this definition so their label is written
                        // once, before the first.
                        int yinyunCount = 0;

                        for (int k = 0; k < definitionChildren.getLength(); ++k) {
                            Node definitionChild = definitionChildren.item(k);
                            if (definitionChild.getNodeType() != Node.ELEMENT_NODE) {
                                continue;
                            }

                            // The pinyin is bracketed and goes to both b and the bean, but not
                            // into content. If there are several pinyin children, the bean keeps
                            // the last one.
                            if (definitionChild.getNodeName().equals("pinyin")) {
                                NodeList pinyinNodes = definitionChild.getChildNodes();
                                if (pinyinNodes.getLength() > 0) {
                                    b = b + "[" + pinyinNodes.item(0).getTextContent().trim() + "]";
                                    bean.setPinyin("[" + pinyinNodes.item(0).getTextContent().trim() + "]");
                                }
                            }

                            if (definitionChild.getNodeName().equals("yinyun")) {
                                ++yinyunCount;
                                if (yinyunCount == 1) {
                                    b = b + "<br/><font face=\"微软雅黑\">音韵：</font>";
                                    content = content + "<br/><font face=\"微软雅黑\">音韵：</font>";
                                }

                                NodeList yinyunNodes = definitionChild.getChildNodes();
                                for (int j = 0; j < yinyunNodes.getLength(); ++j) {
                                    b = b + yinyunNodes.item(j).getTextContent().trim();
                                    content = content + yinyunNodes.item(j).getTextContent().trim();
                                }
                            } else if (definitionChild.getNodeName().equals("tradition")) {
                                NodeList traditionNodes = definitionChild.getChildNodes();
                                for (int j = 0; j < traditionNodes.getLength(); ++j) {
                                    b = b + "&nbsp;" + traditionNodes.item(j).getTextContent().trim();
                                    content = content + "&nbsp;" + traditionNodes.item(j).getTextContent().trim();
                                }
                            } else if (definitionChild.getNodeName().equals("variantion")) {
                                NodeList variantNodes = definitionChild.getChildNodes();
                                for (int j = 0; j < variantNodes.getLength(); ++j) {
                                    b = b + "&nbsp;" + variantNodes.item(j).getTextContent().trim();
                                    content = content + "&nbsp;" + variantNodes.item(j).getTextContent().trim();
                                }
                            } else if (definitionChild.getNodeName().equals("section")) {
                                NodeList sectionNodes = definitionChild.getChildNodes();
                                if (orderCount > 1) {
                                    // When orderCount > 1, every section must carry an order attribute, or
                                    // this throws.
                                    b = b + "<br/>" + definitionChild.getAttributes().getNamedItem("order").getNodeValue().trim();
                                    content = content + "<br/>" + definitionChild.getAttributes().getNamedItem("order").getNodeValue().trim();
                                }

                                // looseText restarts for each section. The first pass adds the
                                // trimmed text of every non-element child, comments included, in
                                // document order.
                                looseText = "";
                                int senseCount = 0;
                                // currentBookname starts as the first bookname among this section's senses.
                                // It then follows the current run of senses that share a bookname.
                                String currentBookname = "";
                                for (int j = 0; j < sectionNodes.getLength(); ++j) {
                                    Node sectionChild = sectionNodes.item(j);
                                    if (sectionChild.getNodeType() != Node.ELEMENT_NODE) {
                                        looseText = looseText + sectionChild.getTextContent().trim();
                                    }

                                    if (sectionChild.getNodeName().equals("sense")) {
                                        // A bookname that is blank after trimming leaves
                                        // currentBookname empty, so a later sense can still set
                                        // it.
                                        if (TextUtils.isEmpty(currentBookname) && sectionChild.getAttributes() != null
                                                && sectionChild.getAttributes().getNamedItem("bookname") != null) {
                                            currentBookname = sectionChild.getAttributes().getNamedItem("bookname").getNodeValue().trim();
                                        }

                                        ++senseCount;
                                    }
                                }

                                // Counts down once per sense and reaches 0 at the last sense. That
                                // triggers the closing source line for the final run.
                                int remainingSenses = senseCount;
                                // These three record what has already been written in this
                                // section, in document order. Later elements use them to decide
                                // layout.
                                int variantCount = 0;
                                boolean hasTradition = false;
                                boolean hasSimplified = false;

                                for (int j = 0; j < sectionNodes.getLength(); ++j) {
                                    Node sectionChild = sectionNodes.item(j);
                                    if (sectionChild.getNodeType() != Node.ELEMENT_NODE) {
                                        continue;
                                    }

                                    if (sectionChild.getNodeName().equals("tradition")) {
                                        NodeList traditionNodes = sectionChild.getChildNodes();

                                        for (int m = 0; m < traditionNodes.getLength(); ++m) {
                                            // With no order labels, each tradition child gets an
                                            // extra line break before its label line. The loose
                                            // text follows it after four tabs.
                                            if (orderCount == 0) {
                                                b = b + "<br/>";
                                                content = content + "<br/>";
                                            }

                                            b = b + "<font face=\"微软雅黑\"><br/>繁体: </font>"
                                                    + traditionNodes.item(m).getTextContent().trim() + "\t\t\t\t" + looseText;
                                            content = content + "<font face=\"微软雅黑\"><br/>繁体: </font>"
                                                    + traditionNodes.item(m).getTextContent().trim() + "\t\t\t\t" + looseText;
                                        }

                                        hasTradition = true;
                                    } else if (sectionChild.getNodeName().equals("variantion")) {
                                        // variantPosition is the 1-based position of this variant element
                                        // within the section. The first one gets the 异体 label, and
                                        // later ones are joined with a full-width comma.
                                        int variantPosition = variantCount + 1;
                                        NodeList variantNodes = sectionChild.getChildNodes();

                                        for (int x = 0; x < variantNodes.getLength(); ++x) {
                                            // A first variant with no tradition before it starts a
                                            // new line. If a tradition came first, the variant
                                            // stays on the tradition's line after padding, through
                                            // the final else branch. For example, tradition then
                                            // two variants gives the tradition line, then the
                                            // first variant with padding and label, then the
                                            // second joined by a comma.
                                            if (!hasTradition && variantPosition == 1) {
                                                if (orderCount == 0 || !hasTradition) {
                                                    b = b + "<br/>";
                                                    content = content + "<br/>";
                                                }

                                                if (!TextUtils.isEmpty(looseText.trim())) {
                                                    b = b + "<font face=\"微软雅黑\">异体: </font>"
                                                            + variantNodes.item(x).getTextContent().trim() + "\t\t\t\t" + looseText;
                                                    content = content + "<font face=\"微软雅黑\">异体: </font>"
                                                            + variantNodes.item(x).getTextContent().trim() + "\t\t\t\t" + looseText;
                                                } else {
                                                    b = b + "<font face=\"微软雅黑\">异体: </font> "
                                                            + variantNodes.item(x).getTextContent().trim();
                                                    content = content + "<font face=\"微软雅黑\">异体: </font> "
                                                            + variantNodes.item(x).getTextContent().trim();
                                                }
                                            } else if (variantPosition > 1) {
                                                if (!TextUtils.isEmpty(looseText.trim())) {
                                                    b = b + " ，" + variantNodes.item(x).getTextContent().trim() + "\t\t\t\t" + looseText;
                                                    content = content + " ，" + variantNodes.item(x).getTextContent().trim() + "\t\t\t\t" + looseText;
                                                } else {
                                                    b = b + " ，" + variantNodes.item(x).getTextContent().trim();
                                                    content = content + " ，" + variantNodes.item(x).getTextContent().trim();
                                                }
                                            } else {
                                                b = b + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"微软雅黑\">异体：</font>";
                                                content = content + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"微软雅黑\">异体：</font>";
                                                if (!TextUtils.isEmpty(looseText.trim())) {
                                                    b = b + variantNodes.item(x).getTextContent().trim() + "\t\t\t\t" + looseText;
                                                    content = content + variantNodes.item(x).getTextContent().trim() + "\t\t\t\t";
                                                } else {
                                                    b = b + variantNodes.item(x).getTextContent().trim();
                                                    content = content + variantNodes.item(x).getTextContent().trim();
                                                }
                                            }
                                        }

                                        // Counts variantion elements, not their children. A
                                        // variantion with two children still advances the position
                                        // by one.
                                        variantCount = variantPosition;
                                    } else if (sectionChild.getNodeName().equals("simplified")) {
                                        NodeList simplifiedNodes = sectionChild.getChildNodes();

                                        // Each simplified child gets its own labelled line. The
                                        // loose text is appended once after all of them.
                                        for (int m = 0; m < simplifiedNodes.getLength(); ++m) {
                                            b = b + "<br/><font face=\"微软雅黑\">简体: </font>" + simplifiedNodes.item(m).getTextContent().trim();
                                            content = content + "<br/><font face=\"微软雅黑\">简体: </font>" + simplifiedNodes.item(m).getTextContent().trim();
                                        }

                                        b = b + "\t\t\t\t" + looseText;
                                        content = content + "\t\t\t\t" + looseText;
                                        hasSimplified = true;
                                    } else if (sectionChild.getNodeName().equals("sense")) {
                                        --remainingSenses;
                                        if (sectionChild.getAttributes() != null && sectionChild.getAttributes().getNamedItem("bookname") != null
                                                && sectionChild.getAttributes().getNamedItem("bookname").getNodeValue() != null
                                                && !TextUtils.isEmpty(sectionChild.getAttributes().getNamedItem("bookname").getNodeValue().trim())) {
                                            String bookname = sectionChild.getAttributes().getNamedItem("bookname").getNodeValue().trim();
                                            // When the bookname changes, the source line for the
                                            // previous run is written before this sense. For
                                            // example, senses with booknames A, A, B write source
                                            // A just before the B sense. Source B is written after
                                            // it, since that sense is the last.
                                            if (!currentBookname.equals(bookname)) {
                                                if (!TextUtils.isEmpty(currentBookname)) {
                                                    b = b + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处: </font>" + currentBookname + "</span>";
                                                    content = content + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处: </font>" + currentBookname + "</span>";
                                                }

                                                currentBookname = bookname;
                                            }
                                        }

                                        // If no tradition, simplified or variant has shown the
                                        // loose text yet, it is written on its own line. This
                                        // happens before every sense for which that is still true.
                                        if (!hasTradition && !hasSimplified && variantCount == 0 && !TextUtils.isEmpty(looseText.trim())) {
                                            b = b + "<br/>" + looseText;
                                            content = content + "<br/>" + looseText;
                                        }

                                        NodeList senseChildren = sectionChild.getChildNodes();
                                        // The id attribute is read even when it will not be used,
                                        // so every sense needs one. For example, id "2" gives
                                        // circle2, which is shown only when the section has more
                                        // than one sense.
                                        String circle = "<br/><img src=\"circle" + sectionChild.getAttributes().getNamedItem("id").getNodeValue().trim() + "\"/>";
                                        if (senseCount > 1) {
                                            b = b + circle;
                                            content = content + circle;
                                        } else {
                                            b = b + "<br/>";
                                            content = content + "<br/>";
                                        }

                                        for (int m = 0; m < senseChildren.getLength(); ++m) {
                                            Node senseChild = senseChildren.item(m);
                                            // Citation children are skipped entirely.
                                            if (senseChild.getNodeName().equals("citation")) {
                                                continue;
                                            } else if (senseChild.getNodeName().equals("sub")) {
                                                NodeList subNodes = senseChild.getChildNodes();

                                                for (int l = 0; l < subNodes.getLength(); ++l) {
                                                    // The src encodes a superscript and subscript pair,
                                                    // with "null" for the missing side. A sub child
                                                    // gives "null,text", and a sup child gives
                                                    // "text,null".
                                                    b = b + "<img src=\"null," + subNodes.item(l).getTextContent().trim() + "\"/>";
                                                    content = content + "<img src=\"null," + subNodes.item(l).getTextContent().trim() + "\"/>";
                                                }
                                            } else if (senseChild.getNodeName().equals("sup")) {
                                                NodeList supNodes = senseChild.getChildNodes();

                                                for (int l = 0; l < supNodes.getLength(); ++l) {
                                                    b = b + "<img src=\"" + supNodes.item(l).getTextContent().trim() + ",null\"/>";
                                                    content = content + "<img src=\"" + supNodes.item(l).getTextContent().trim() + ",null\"/>";
                                                }
                                            } else if (senseChild.getNodeName().equals("supFront") || senseChild.getNodeName().equals("supBack")) {
                                                NodeList supNodes = senseChild.getChildNodes();
                                                String supText = "null";
                                                String subText = "null";

                                                // A supFront or supBack holds at most one sub and
                                                // one sup. A later one of either kind replaces an
                                                // earlier one.
                                                for (int k2 = 0; k2 < supNodes.getLength(); ++k2) {
                                                    Node part = supNodes.item(k2);
                                                    if (part.getNodeName().equals("sub")) {
                                                        subText = supNodes.item(k2).getTextContent().trim();
                                                    } else if (part.getNodeName().equals("sup")) {
                                                        supText = supNodes.item(k2).getTextContent().trim();
                                                    }
                                                }

                                                // Both supFront and supBack use the same prefix. For
                                                // example, sup "2" with sub "n" gives
                                                // "[supFront]2,n", and a missing sup gives
                                                // "[supFront]null,n".
                                                b = b + "<img src=\"[supFront]" + supText + "," + subText + "\"/>";
                                                content = content + "<img src=\"[supFront]" + supText + "," + subText + "\"/>";
                                            } else if (senseChild.getNodeName().equals("example")) {
                                                NodeList exampleNodes = senseChild.getChildNodes();

                                                for (int k2 = 0; k2 < exampleNodes.getLength(); ++k2) {
                                                    // Each example child goes on its own grey line with
                                                    // slashes removed.
                                                    b = b + "<br/><span style=\"color:#aeaeae\">" + exampleNodes.item(k2).getTextContent().trim().replace("/", "") + "</span>";
                                                    content = content + "<br/><span style=\"color:#aeaeae\">" + exampleNodes.item(k2).getTextContent().trim().replace("/", "") + "</span>";
                                                }
                                            } else if (senseChild.getNodeName().equals("fig")) {
                                                // A fig adds nothing.
                                                b = "" + b;
                                            } else {
                                                // Any other sense child, text nodes included, is
                                                // appended inline after trimming.
                                                b = b + senseChild.getTextContent().trim();
                                                content = content + senseChild.getTextContent().trim();
                                            }
                                        }

                                        // Written after the last sense if any sense in the section
                                        // carried a bookname. It closes the final run.
                                        if (remainingSenses == 0 && !TextUtils.isEmpty(currentBookname)) {
                                            b = b + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处：</font>" + currentBookname + "</span>";
                                            content = content + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处：</font>" + currentBookname + "</span>";
                                        }
                                    } else {
                                        NodeList otherNodes = sectionChild.getChildNodes();
                                        // Any other element in the section goes on a new line,
                                        // followed by its children's trimmed text joined back to
                                        // back.
                                        b = b + "<br/>";
                                        content = content + "<br/>";

                                        for (int m = 0; m < otherNodes.getLength(); ++m) {
                                            Node other = otherNodes.item(m);
                                            b = b + other.getTextContent().trim();
                                            content = content + other.getTextContent().trim();
                                        }
                                    }
                                }
                            } else if (definitionChild.getChildNodes().getLength() > 0) {
                                // Other definition children add nothing to either string.
                                b = "" + b;
                                content = "" + content;
                            }

                            // The content is reset after each element child, so the bean always
                            // holds content as it stands after the last child.
                            bean.setContent(content);
                        }

                        // A bean is added for every definition, even one with no pinyin or with
                        // empty content.
                        beans.add(bean);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (SAXException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (IOException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        }

        // Parse failures happen before any appending, so in that case the result is an empty
        // string.
        return b;
    }

    /**
     * Maps 1 through 9 to a numeral. Any other value, including 0, negatives and 10 or more, gives
     * an empty string.
     */
    public static String toRoman(int number) {
        switch (number) {
            case 1:
                return "Ⅰ";
            case 2:
                return "Ⅱ";
            case 3:
                return "Ⅲ";
            case 4:
                return "IV";
            case 5:
                return "Ⅴ";
            case 6:
                return "Ⅵ";
            case 7:
                return "Ⅶ";
            case 8:
                return "Ⅷ";
            case 9:
                return "Ⅸ";
            default:
                return "";
        }
    }
}
