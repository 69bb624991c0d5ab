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

public final class DictionaryParser {

    /**
     * Shared by every call and only written by parseToBeans. It is cleared for each top-level node
     * of the parsed document, then gets one bean per definition element. Callers read it after the
     * call returns.
     */
    public static final ArrayList beans = new ArrayList();

    // Turns external entities off where the parser supports the switches
    private static DocumentBuilderFactory newFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        return factory;
    }

    /**
     * Turns one dictionary entry from XML into an HTML fragment. If parsing fails, the result is
     * the empty string. Runtime errors raised while walking the tree are not caught and reach the
     * caller, for example a missing id attribute or a non-numeric section id. A null xml makes the
     * StringReader constructor throw.
     */
    public static String parseDefinitionHtml(String xml) {
        String b = "";
        try {
            DocumentBuilder d = newFactory().newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            Document doc = d.parse(is);
            // These are the document's top-level nodes. Each one's children are scanned for
            // definition elements, and all other children are skipped.
            NodeList nodes = doc.getChildNodes();
            b = "";

            for (int w = 0; w < nodes.getLength(); ++w) {
                Node entry = nodes.item(w);
                NodeList nodes1 = entry.getChildNodes();
                ArrayList deletess = new ArrayList();
                int definitionCount = 0;

                for (int i = 0; i < nodes1.getLength(); ++i) {
                    Boolean hasHomograph = Boolean.FALSE;
                    Node node = nodes1.item(i);
                    if (!node.getNodeName().equals("definition")) {
                        continue;
                    }

                    // The divider goes only between definitions, never before the first one.
                    ++definitionCount;
                    if (definitionCount > 1) {
                        b = b + "<br/>-------------------------------------------------------------<br/>";
                    }

                    if (node.getAttributes() != null && node.getAttributes().getNamedItem("homograph") != null
                            && node.getAttributes().getNamedItem("homograph").getNodeValue() != null
                            && !node.getAttributes().getNamedItem("homograph").getNodeValue().isEmpty()) {
                        // The headword is taken from the entry's first child. If that child is a
                        // whitespace text node, the headword shows as empty before the superscript
                        // homograph number.
                        b = b + "<br/>" + entry.getFirstChild().getTextContent().trim() + "<sup><small>"
                                + node.getAttributes().getNamedItem("homograph").getNodeValue().trim()
                                + "</small></sup>";
                        hasHomograph = Boolean.TRUE;
                    }

                    NodeList nodes2 = node.getChildNodes();
                    deletess.clear();

                    // t counts the section children of this definition. Roman numeral labels are
                    // emitted only when there is more than one section.
                    int t = 0;
                    for (int m = 0; m < nodes2.getLength(); ++m) {
                        if (nodes2.item(m).getNodeName().equals("section")) {
                            ++t;
                        }
                    }

                    int yinyunCount = 0;
                    for (int m = 0; m < nodes2.getLength(); ++m) {
                        Node vc = nodes2.item(m);
                        if (vc.getNodeName().equals("pinyin")) {
                            // After a homograph headword, the pinyin stays on the same line.
                            // Otherwise it starts a new line.
                            b = b + (hasHomograph ? "  " : "<br/>");
                            NodeList ie = vc.getChildNodes();
                            if (ie.getLength() > 0) {
                                b = b + ie.item(0).getTextContent().trim();
                            }
                        }

                        if (vc.getNodeName().equals("yinyun")) {
                            ++yinyunCount;
                            // The 音韵 label is written once per definition, however many yinyun
                            // elements follow.
                            if (yinyunCount == 1) {
                                b = b + "<br/><font face=\"微软雅黑\">音韵：</font>";
                            }

                            NodeList yinyunNodes = vc.getChildNodes();
                            for (int k = 0; k < yinyunNodes.getLength(); ++k) {
                                b = b + yinyunNodes.item(k).getTextContent().trim();
                            }
                        } else if (vc.getNodeName().equals("gg")) {
                            NodeList ggNodes = vc.getChildNodes();
                            b = b + "<br/>";

                            for (int k = 0; k < ggNodes.getLength(); ++k) {
                                Node rr = ggNodes.item(k);
                                if (rr.getTextContent().trim().length() > 0) {
                                    b = b + rr.getTextContent().trim();
                                }
                            }
                        } else if (vc.getNodeName().equals("section")) {
                            NodeList sectionNodes = vc.getChildNodes();
                            String romanLabel;
                            // Every section must carry an id attribute, or this throws. A blank id
                            // gives no label. A numeric id such as "2" gives "Ⅱ ", and a value
                            // outside 1..9 gives just a space. A non-numeric id throws
                            // NumberFormatException, which none of the catch blocks handle.
                            if (vc.getAttributes().getNamedItem("id").getNodeValue().trim().length() <= 0) {
                                romanLabel = "";
                            } else {
                                deletess.add(vc.getAttributes().getNamedItem("id").getNodeValue());
                                romanLabel = toRoman(Integer.parseInt(vc.getAttributes().getNamedItem("id")
                                        .getNodeValue().trim())) + " ";
                            }

                            if (t > 1) {
                                b = b + "<br/>" + romanLabel;
                            }

                            String li = "";
                            // vc2 numbers the circle images written for posg inside senses. tt
                            // falls to 0 once the section holds any posg, lg, reg, gg or ge
                            // element.
                            int vc2 = 0;
                            int tt = 1;

                            for (int ii = 0; ii < sectionNodes.getLength(); ++ii) {
                                Node rr = sectionNodes.item(ii);

                                // the section's children are counted once, before the first child
                                for (int k = 0; ii == 0 && k < sectionNodes.getLength(); ++k) {
                                    Node menTimers = sectionNodes.item(k);
                                    if (menTimers.getNodeType() == 1) {
                                        if (menTimers.getNodeName().equals("posg")) {
                                            ++vc2;
                                        }

                                        if (menTimers.getNodeName().equals("posg")
                                                || menTimers.getNodeName().equals("lg")
                                                || menTimers.getNodeName().equals("reg")
                                                || menTimers.getNodeName().equals("gg")
                                                || menTimers.getNodeName().equals("ge")) {
                                            tt = 0;
                                        }
                                    }
                                }

                                if (rr.getNodeName().equals("posg")) {
                                    NodeList posgNodes = rr.getChildNodes();

                                    for (int k = 0; k < posgNodes.getLength(); ++k) {
                                        Node posg = posgNodes.item(k);
                                        // Every branch appends the posg value. Only a lone section
                                        // with no Roman label also starts a new line first.
                                        if (t == 1 && TextUtils.isEmpty(romanLabel)) {
                                            b = b + "<br/>" + posg.getAttributes().getNamedItem("value").getNodeValue();
                                        } else if (t > 1) {
                                            b = b + posg.getAttributes().getNamedItem("value").getNodeValue();
                                        } else {
                                            b = b + posg.getAttributes().getNamedItem("value").getNodeValue();
                                        }
                                    }

                                    // li holds infg text gathered from earlier children of this
                                    // section. It is written after a posg, and again after an lg,
                                    // only if an infg came before it.
                                    if (!TextUtils.isEmpty(li.trim())) {
                                        b = b + "<br/>" + li;
                                    }
                                } else if (rr.getNodeName().equals("lg")) {
                                    NodeList lgNodes = rr.getChildNodes();
                                    b = b + "<br/>";

                                    for (int k = 0; k < lgNodes.getLength(); ++k) {
                                        Node lg = lgNodes.item(k);
                                        if (lg.getTextContent().trim().length() > 0) {
                                            b = b + lg.getTextContent().trim();
                                        }
                                    }

                                    b = b + li;
                                } else if (rr.getNodeName().equals("reg")) {
                                    NodeList regNodes = rr.getChildNodes();
                                    b = b + "<br/>";

                                    for (int k = 0; k < regNodes.getLength(); ++k) {
                                        Node reg = regNodes.item(k);
                                        if (reg.getTextContent().trim().length() > 0) {
                                            b = b + reg.getTextContent().trim();
                                        }
                                    }
                                } else if (rr.getNodeName().equals("gg")) {
                                    NodeList ggNodes = rr.getChildNodes();
                                    b = b + "<br/>";

                                    for (int k = 0; k < ggNodes.getLength(); ++k) {
                                        Node gg = ggNodes.item(k);
                                        if (gg.getTextContent().trim().length() > 0) {
                                            b = b + gg.getTextContent().trim();
                                        }
                                    }
                                } else if (rr.getNodeName().equals("ge")) {
                                    NodeList geNodes = rr.getChildNodes();
                                    b = b + "<br/>";

                                    for (int k = 0; k < geNodes.getLength(); ++k) {
                                        Node ge = geNodes.item(k);
                                        if (ge.getTextContent().trim().length() > 0) {
                                            b = b + ge.getTextContent().trim();
                                        }
                                    }
                                } else if (rr.getNodeName().equals("infg")) {
                                    NodeList infgNodes = rr.getChildNodes();
                                    // infg text is written in place only when the section has none
                                    // of the five marker elements (tt != 0). Otherwise it is only
                                    // gathered into li and shows up after a later posg or lg.
                                    if (tt != 0) {
                                        b = b + "<br/>";
                                    }

                                    for (int xu = 0; xu < infgNodes.getLength(); ++xu) {
                                        if (infgNodes.item(xu).getTextContent().trim().length() > 0) {
                                            li = li + infgNodes.item(xu).getTextContent().trim();
                                            if (tt != 0) {
                                                b = b + infgNodes.item(xu).getTextContent().trim();
                                            }
                                        }
                                    }
                                } else if (rr.getNodeName().equals("sense")) {
                                    NodeList senseNodes = rr.getChildNodes();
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
                                        // A sense without a posg child is numbered from its id
                                        // attribute. For example, id "3" gives "<br/>3.". A
                                        // missing id throws here.
                                        b = b + "<br/>" + rr.getAttributes().getNamedItem("id").getNodeValue().trim() + ".";
                                    }

                                    // Numbers the df children of subsenses within this sense,
                                    // starting from 1, e.g. "1.", "2.".
                                    int hhh = 1;

                                    for (int snsCount = 0; snsCount < senseNodes.getLength(); ++snsCount) {
                                        Node hhg = senseNodes.item(snsCount);
                                        if (hhg.getNodeName().equals("posg")) {
                                            ++vc2;
                                            NodeList posgNodes = hhg.getChildNodes();
                                            // The image source carries the running counter. For
                                            // example, vc2 = 2 gives <img src="circle2"/>.
                                            String psdca = "<img src=\"circle" + vc2 + "\"/>";

                                            for (int jk = 0; jk < posgNodes.getLength(); ++jk) {
                                                if (vc2 > 0) {
                                                    b = b + psdca;
                                                } else {
                                                    b = b + "<br/>";
                                                }

                                                b = b + posgNodes.item(jk).getAttributes().getNamedItem("value").getNodeValue();
                                            }
                                        } else if (hhg.getNodeName().equals("sj")) {
                                            b = b + hhg.getFirstChild().getTextContent();
                                        } else if (hhg.getNodeName().equals("lg")) {
                                            NodeList lgNodes = hhg.getChildNodes();

                                            for (int jhh = 0; jhh < lgNodes.getLength(); ++jhh) {
                                                if (lgNodes.item(jhh).getTextContent().trim().length() > 0) {
                                                    b = b + lgNodes.item(jhh).getTextContent().trim();
                                                }
                                            }
                                        } else if (hhg.getNodeName().equals("gg")) {
                                            NodeList ggNodes = hhg.getChildNodes();

                                            for (int k = 0; k < ggNodes.getLength(); ++k) {
                                                if (ggNodes.item(k).getTextContent().trim().length() > 0) {
                                                    b = b + ggNodes.item(k).getTextContent().trim();
                                                }
                                            }
                                        } else if (hhg.getNodeName().equals("reg")) {
                                            NodeList regNodes = hhg.getChildNodes();

                                            for (int vtv = 0; vtv < regNodes.getLength(); ++vtv) {
                                                if (regNodes.item(vtv).getTextContent().trim().length() > 0) {
                                                    b = b + regNodes.item(vtv).getTextContent().trim();
                                                }
                                            }
                                        } else if (hhg.getNodeName().equals("xrg")) {
                                            NodeList xrgNodes = hhg.getChildNodes();

                                            for (int k = 0; k < xrgNodes.getLength(); ++k) {
                                                if (xrgNodes.item(k).getTextContent().trim().length() > 0) {
                                                    b = b + xrgNodes.item(k).getTextContent().trim();
                                                }
                                            }
                                        } else if (hhg.getNodeName().equals("df")) {
                                            b = b + hhg.getTextContent();
                                        } else if (hhg.getNodeName().equals("example")) {
                                            NodeList exampleNodes = hhg.getChildNodes();

                                            for (int k = 0; k < exampleNodes.getLength(); ++k) {
                                                // Slashes are removed from example text, and each
                                                // example goes on its own grey line.
                                                b = b + "<br/><span style=\"color:#aeaeae\">" + exampleNodes.item(k).getTextContent().trim().replace("/", "") + "</span>";
                                            }
                                        } else if (hhg.getNodeName().equals("subsense")) {
                                            NodeList subsenseNodes = hhg.getChildNodes();

                                            for (int k = 0; k < subsenseNodes.getLength(); ++k) {
                                                Node gfk = subsenseNodes.item(k);
                                                if (gfk.getNodeName().equals("df")) {
                                                    // Each subsense definition starts a new line with
                                                    // its running number.
                                                    b = b + "<br/>" + hhh + "." + gfk.getTextContent().trim();
                                                    ++hhh;
                                                } else if (gfk.getNodeName().equals("example")) {
                                                    NodeList exNodes = gfk.getChildNodes();
                                                    b = b + "<br/>";

                                                    for (int x = 0; x < exNodes.getLength(); ++x) {
                                                        Node ex = exNodes.item(x);
                                                        // Children named ex stay on the line opened above.
                                                        // Any other child of the example starts a further
                                                        // line.
                                                        if (ex.getNodeName().equals("ex")) {
                                                            b = b + "<span style=\"color:#aeaeae\">" + ex.getTextContent().trim() + "</span>";
                                                        } else {
                                                            b = b + "<br/><span style=\"color:#aeaeae\">" + ex.getTextContent().trim() + "</span>";
                                                        }
                                                    }
                                                } else if (gfk.getTextContent().trim().equals(":")) {
                                                    b = b + gfk.getTextContent().trim();
                                                } else if (gfk.getTextContent().trim().equals("/")) {
                                                    b = "" + b;
                                                } else if (!TextUtils.isEmpty(gfk.getTextContent().trim())) {
                                                    b = b + "<br/>" + gfk.getTextContent().trim();
                                                }
                                            }
                                        } else {
                                            // For any other sense child, slashes and colons are
                                            // removed from its text and it is appended inline.
                                            b = b + hhg.getTextContent().trim().replace("/", "").replace(":", "");
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(rr.getTextContent().trim())) {
                                    b = b + "<br/>" + rr.getTextContent().trim();
                                }
                            }
                        } else if (vc.getNodeName().equals("note")) {
                            NodeList noteNodes = vc.getChildNodes();
                            // A note is set off by a blank line.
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
            // Only parser and I/O failures are logged under this tag. The method then returns
            // whatever had been built, which is empty when parsing itself failed.
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (SAXException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (IOException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        }

        return b;
    }

    /**
     * Builds the display HTML for a character entry and also fills beans with one
     * WordPinYinTabBean per definition. Each bean holds the bracketed pinyin and, as content, the
     * definition's HTML minus the headword and pinyin parts. Error handling matches
     * parseDefinitionHtml.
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
                NodeList nodes1 = nodes.item(w).getChildNodes();
                // The list is cleared per top-level node, so it only keeps the beans from the last
                // top-level node that was visited.
                beans.clear();
                int vc = 0;

                for (int i = 0; i < nodes1.getLength(); ++i) {
                    // A fresh bean is made for every child, but only the ones for definition
                    // elements reach the list.
                    WordPinYinTabBean bean = new WordPinYinTabBean();
                    Node node = nodes1.item(i);
                    // Node type 1 is ELEMENT_NODE, so text, comment and other non-element children
                    // are skipped.
                    if (node.getNodeType() != 1) {
                        continue;
                    }

                    // The headword is written into the returned HTML only, never into a bean.
                    if (node.getNodeName().equals("headword")) {
                        NodeList lma = node.getChildNodes();
                        b = b + "<br/>";
                        if (lma.getLength() > 0) {
                            b = b + "<h5>" + lma.item(0).getTextContent().trim() + "</h5>";
                        }
                    } else if (node.getNodeName().equals("definition")) {
                        ++vc;
                        if (vc > 1) {
                            b = b + "<br/>----------------------------------------------------------------<br/>";
                        }

                        NodeList lma = node.getChildNodes();
                        // hb counts the children that carry a non-blank order attribute. Order
                        // labels are printed only when more than one exists.
                        int hb = 0;

                        for (int k = 0; k < lma.getLength(); ++k) {
                            Node variaa = lma.item(k);
                            if (variaa.getAttributes() != null && variaa.getAttributes().getNamedItem("order") != null
                                    && variaa.getAttributes().getNamedItem("order").getNodeValue() != null
                                    && !TextUtils.isEmpty(variaa.getAttributes().getNamedItem("order").getNodeValue().trim())) {
                                ++hb;
                            }
                        }

                        // og mirrors what goes into b for this definition after the pinyin, and it
                        // becomes the bean's content.
                        String og = "";
                        // text outside of elements in the section being read
                        String viu2 = "";
                        int yinyunCount = 0;

                        for (int k = 0; k < lma.getLength(); ++k) {
                            Node variaa = lma.item(k);
                            if (variaa.getNodeType() != 1) {
                                continue;
                            }

                            if (variaa.getNodeName().equals("pinyin")) {
                                NodeList pinyinNodes = variaa.getChildNodes();
                                if (pinyinNodes.getLength() > 0) {
                                    b = b + "[" + pinyinNodes.item(0).getTextContent().trim() + "]";
                                    // The pinyin is stored in the same bracketed form as it
                                    // appears in the HTML, e.g. "[hao]".
                                    bean.setPinyin("[" + pinyinNodes.item(0).getTextContent().trim() + "]");
                                }
                            }

                            if (variaa.getNodeName().equals("yinyun")) {
                                ++yinyunCount;
                                if (yinyunCount == 1) {
                                    b = b + "<br/><font face=\"微软雅黑\">音韵：</font>";
                                    og = og + "<br/><font face=\"微软雅黑\">音韵：</font>";
                                }

                                NodeList yinyunNodes = variaa.getChildNodes();
                                for (int kkl = 0; kkl < yinyunNodes.getLength(); ++kkl) {
                                    b = b + yinyunNodes.item(kkl).getTextContent().trim();
                                    og = og + yinyunNodes.item(kkl).getTextContent().trim();
                                }
                            } else if (variaa.getNodeName().equals("tradition")) {
                                NodeList traditionNodes = variaa.getChildNodes();
                                for (int variix = 0; variix < traditionNodes.getLength(); ++variix) {
                                    b = b + "&nbsp;" + traditionNodes.item(variix).getTextContent().trim();
                                    og = og + "&nbsp;" + traditionNodes.item(variix).getTextContent().trim();
                                }
                            } else if (variaa.getNodeName().equals("variantion")) {
                                NodeList variantNodes = variaa.getChildNodes();
                                for (int kkl = 0; kkl < variantNodes.getLength(); ++kkl) {
                                    b = b + "&nbsp;" + variantNodes.item(kkl).getTextContent().trim();
                                    og = og + "&nbsp;" + variantNodes.item(kkl).getTextContent().trim();
                                }
                            } else if (variaa.getNodeName().equals("section")) {
                                NodeList sectionNodes = variaa.getChildNodes();
                                if (hb > 1) {
                                    // When hb > 1, every section must carry an order attribute, or
                                    // this throws.
                                    b = b + "<br/>" + variaa.getAttributes().getNamedItem("order").getNodeValue().trim();
                                    og = og + "<br/>" + variaa.getAttributes().getNamedItem("order").getNodeValue().trim();
                                }

                                viu2 = "";
                                int senseCount = 0;
                                // varis starts as the first bookname among this section's senses.
                                // It then follows the current run of senses that share a bookname.
                                String varis = "";
                                for (int gkk = 0; gkk < sectionNodes.getLength(); ++gkk) {
                                    Node ss = sectionNodes.item(gkk);
                                    if (ss.getNodeType() != 1) {
                                        viu2 = viu2 + ss.getTextContent().trim();
                                    }

                                    if (ss.getNodeName().equals("sense")) {
                                        if (TextUtils.isEmpty(varis) && ss.getAttributes() != null
                                                && ss.getAttributes().getNamedItem("bookname") != null) {
                                            varis = ss.getAttributes().getNamedItem("bookname").getNodeValue().trim();
                                        }

                                        ++senseCount;
                                    }
                                }

                                // Counts down as senses are written. Zero marks the last sense of
                                // the section, after which the pending source is printed.
                                int remainingSenses = senseCount;
                                int variantCount = 0;
                                boolean hasTradition = false;
                                boolean hasSimplified = false;

                                for (int variout = 0; variout < sectionNodes.getLength(); ++variout) {
                                    Node jiyt = sectionNodes.item(variout);
                                    if (jiyt.getNodeType() != 1) {
                                        continue;
                                    }

                                    if (jiyt.getNodeName().equals("tradition")) {
                                        NodeList traditionNodes = jiyt.getChildNodes();

                                        for (int gkk = 0; gkk < traditionNodes.getLength(); ++gkk) {
                                            // With no order attributes at all, an extra blank line
                                            // separates the traditional form.
                                            if (hb == 0) {
                                                b = b + "<br/>";
                                                og = og + "<br/>";
                                            }

                                            b = b + "<font face=\"微软雅黑\"><br/>繁体: </font>"
                                                    + traditionNodes.item(gkk).getTextContent().trim() + "\t\t\t\t" + viu2;
                                            og = og + "<font face=\"微软雅黑\"><br/>繁体: </font>"
                                                    + traditionNodes.item(gkk).getTextContent().trim() + "\t\t\t\t" + viu2;
                                        }

                                        hasTradition = true;
                                    } else if (jiyt.getNodeName().equals("variantion")) {
                                        // kkl is the 1-based position of this variant element
                                        // within the section. The first one gets the 异体 label, and
                                        // later ones are joined with a full-width comma.
                                        int kkl = variantCount + 1;
                                        NodeList ls = jiyt.getChildNodes();

                                        for (int x = 0; x < ls.getLength(); ++x) {
                                            if (!hasTradition && kkl == 1) {
                                                if (hb == 0 || !hasTradition) {
                                                    b = b + "<br/>";
                                                    og = og + "<br/>";
                                                }

                                                if (!TextUtils.isEmpty(viu2.trim())) {
                                                    b = b + "<font face=\"微软雅黑\">异体: </font>"
                                                            + ls.item(x).getTextContent().trim() + "\t\t\t\t" + viu2;
                                                    og = og + "<font face=\"微软雅黑\">异体: </font>"
                                                            + ls.item(x).getTextContent().trim() + "\t\t\t\t" + viu2;
                                                } else {
                                                    b = b + "<font face=\"微软雅黑\">异体: </font> "
                                                            + ls.item(x).getTextContent().trim();
                                                    og = og + "<font face=\"微软雅黑\">异体: </font> "
                                                            + ls.item(x).getTextContent().trim();
                                                }
                                            } else if (kkl > 1) {
                                                if (!TextUtils.isEmpty(viu2.trim())) {
                                                    b = b + " ，" + ls.item(x).getTextContent().trim() + "\t\t\t\t" + viu2;
                                                    og = og + " ，" + ls.item(x).getTextContent().trim() + "\t\t\t\t" + viu2;
                                                } else {
                                                    b = b + " ，" + ls.item(x).getTextContent().trim();
                                                    og = og + " ，" + ls.item(x).getTextContent().trim();
                                                }
                                            } else {
                                                b = b + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"微软雅黑\">异体：</font>";
                                                og = og + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"微软雅黑\">异体：</font>";
                                                if (!TextUtils.isEmpty(viu2.trim())) {
                                                    b = b + ls.item(x).getTextContent().trim() + "\t\t\t\t" + viu2;
                                                    og = og + ls.item(x).getTextContent().trim() + "\t\t\t\t";
                                                } else {
                                                    b = b + ls.item(x).getTextContent().trim();
                                                    og = og + ls.item(x).getTextContent().trim();
                                                }
                                            }
                                        }

                                        variantCount = kkl;
                                    } else if (jiyt.getNodeName().equals("simplified")) {
                                        NodeList simplifiedNodes = jiyt.getChildNodes();

                                        for (int gkk = 0; gkk < simplifiedNodes.getLength(); ++gkk) {
                                            b = b + "<br/><font face=\"微软雅黑\">简体: </font>" + simplifiedNodes.item(gkk).getTextContent().trim();
                                            og = og + "<br/><font face=\"微软雅黑\">简体: </font>" + simplifiedNodes.item(gkk).getTextContent().trim();
                                        }

                                        // The loose section text follows the simplified form on
                                        // the same line.
                                        b = b + "\t\t\t\t" + viu2;
                                        og = og + "\t\t\t\t" + viu2;
                                        hasSimplified = true;
                                    } else if (jiyt.getNodeName().equals("sense")) {
                                        --remainingSenses;
                                        if (jiyt.getAttributes() != null && jiyt.getAttributes().getNamedItem("bookname") != null
                                                && jiyt.getAttributes().getNamedItem("bookname").getNodeValue() != null
                                                && !TextUtils.isEmpty(jiyt.getAttributes().getNamedItem("bookname").getNodeValue().trim())) {
                                            String bookname = jiyt.getAttributes().getNamedItem("bookname").getNodeValue().trim();
                                            // When the bookname changes, the source of the
                                            // previous run is printed before switching. For
                                            // example, senses with booknames A, A, B print "出处: A"
                                            // before the B sense and "出处：B" after the last sense.
                                            if (!varis.equals(bookname)) {
                                                if (!TextUtils.isEmpty(varis)) {
                                                    b = b + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处: </font>" + varis + "</span>";
                                                    og = og + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处: </font>" + varis + "</span>";
                                                }

                                                varis = bookname;
                                            }
                                        }

                                        // Loose text is printed ahead of the sense only when the
                                        // section has shown no traditional, simplified or variant
                                        // form.
                                        if (!hasTradition && !hasSimplified && variantCount == 0 && !TextUtils.isEmpty(viu2.trim())) {
                                            b = b + "<br/>" + viu2;
                                            og = og + "<br/>" + viu2;
                                        }

                                        NodeList lmaa = jiyt.getChildNodes();
                                        // Every sense must carry an id attribute, or this throws.
                                        // The numbered circle image is used only when the section
                                        // has more than one sense. For example, id "2" gives
                                        // circle2.
                                        String circle = "<br/><img src=\"circle" + jiyt.getAttributes().getNamedItem("id").getNodeValue().trim() + "\"/>";
                                        if (senseCount > 1) {
                                            b = b + circle;
                                            og = og + circle;
                                        } else {
                                            b = b + "<br/>";
                                            og = og + "<br/>";
                                        }

                                        for (int lnnnnGVJH = 0; lnnnnGVJH < lmaa.getLength(); ++lnnnnGVJH) {
                                            Node jiyc = lmaa.item(lnnnnGVJH);
                                            if (jiyc.getNodeName().equals("citation")) {
                                                // Citations are left out of the output.
                                                continue;
                                            } else if (jiyc.getNodeName().equals("sub")) {
                                                NodeList subNodes = jiyc.getChildNodes();

                                                for (int l = 0; l < subNodes.getLength(); ++l) {
                                                    // Subscripts are encoded in the image source as
                                                    // "null,<text>" and superscripts as "<text>,null".
                                                    // The rendering side splits on the comma.
                                                    b = b + "<img src=\"null," + subNodes.item(l).getTextContent().trim() + "\"/>";
                                                    og = og + "<img src=\"null," + subNodes.item(l).getTextContent().trim() + "\"/>";
                                                }
                                            } else if (jiyc.getNodeName().equals("sup")) {
                                                NodeList supNodes = jiyc.getChildNodes();

                                                for (int l = 0; l < supNodes.getLength(); ++l) {
                                                    b = b + "<img src=\"" + supNodes.item(l).getTextContent().trim() + ",null\"/>";
                                                    og = og + "<img src=\"" + supNodes.item(l).getTextContent().trim() + ",null\"/>";
                                                }
                                            } else if (jiyc.getNodeName().equals("supFront") || jiyc.getNodeName().equals("supBack")) {
                                                NodeList supNodes = jiyc.getChildNodes();
                                                // Either part left absent stays the literal "null".
                                                // supBack uses the same "[supFront]" prefix as
                                                // supFront.
                                                String l = "null";
                                                String res = "null";

                                                for (int k2 = 0; k2 < supNodes.getLength(); ++k2) {
                                                    Node h = supNodes.item(k2);
                                                    if (h.getNodeName().equals("sub")) {
                                                        res = supNodes.item(k2).getTextContent().trim();
                                                    } else if (h.getNodeName().equals("sup")) {
                                                        l = supNodes.item(k2).getTextContent().trim();
                                                    }
                                                }

                                                b = b + "<img src=\"[supFront]" + l + "," + res + "\"/>";
                                                og = og + "<img src=\"[supFront]" + l + "," + res + "\"/>";
                                            } else if (jiyc.getNodeName().equals("example")) {
                                                NodeList exampleNodes = jiyc.getChildNodes();

                                                for (int k2 = 0; k2 < exampleNodes.getLength(); ++k2) {
                                                    // Slashes are removed from example text, and each
                                                    // example goes on its own grey line.
                                                    b = b + "<br/><span style=\"color:#aeaeae\">" + exampleNodes.item(k2).getTextContent().trim().replace("/", "") + "</span>";
                                                    og = og + "<br/><span style=\"color:#aeaeae\">" + exampleNodes.item(k2).getTextContent().trim().replace("/", "") + "</span>";
                                                }
                                            } else if (jiyc.getNodeName().equals("fig")) {
                                                b = "" + b;
                                            } else {
                                                b = b + jiyc.getTextContent().trim();
                                                og = og + jiyc.getTextContent().trim();
                                            }
                                        }

                                        if (remainingSenses == 0 && !TextUtils.isEmpty(varis)) {
                                            b = b + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处：</font>" + varis + "</span>";
                                            og = og + "<br/><span style=\"color:#aeaeae\">\t\t\t\t\t\t\t\t\t\t\t\t\t\t <font face=\"微软雅黑\">出处：</font>" + varis + "</span>";
                                        }
                                    } else {
                                        // Any other element child gets its own line, with the
                                        // trimmed text of its children joined together.
                                        NodeList otherNodes = jiyt.getChildNodes();
                                        b = b + "<br/>";
                                        og = og + "<br/>";

                                        for (int gkk = 0; gkk < otherNodes.getLength(); ++gkk) {
                                            Node other = otherNodes.item(gkk);
                                            b = b + other.getTextContent().trim();
                                            og = og + other.getTextContent().trim();
                                        }
                                    }
                                }
                            } else if (variaa.getChildNodes().getLength() > 0) {
                                b = "" + b;
                                og = "" + og;
                            }

                            // The content is reset after each element child, so the bean always
                            // holds og as it stands after the last child.
                            bean.setContent(og);
                        }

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

        return b;
    }

    /**
     * Maps 1..9 to a Roman numeral, and any other value, including zero and negatives, to the
     * empty string.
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
