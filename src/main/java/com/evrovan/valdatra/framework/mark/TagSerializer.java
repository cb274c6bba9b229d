package com.evrovan.valdatra.framework.mark;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class TagSerializer {
    /**
     * Writes <root> with one <tag type="N">text</tag> per item. A null or empty list, or a null
     * writer, returns before anything is written. Otherwise osw is flushed and closed even after
     * an error, which is then thrown as an IllegalStateException.
     */
    public void write(List<TagItem> list, OutputStreamWriter osw) {
        if (null == list || 0 == list.size()
                || null == osw) {
            return;
        }

        XmlSerializer xmlSer = Xml.newSerializer();
        try {
            xmlSer.setOutput(osw);
            xmlSer.startDocument("UTF-8", null);
            xmlSer.startTag(null, "root");
            writeItem(xmlSer, list);
            xmlSer.endTag(null, "root");
            xmlSer.endDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (null != osw) {
                try {
                    osw.flush();
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeItem(XmlSerializer xmlSer, List<TagItem> list) {
        if (null == list || null == xmlSer) {
            return;
        }
        try {
            for (TagItem item : list) {
                xmlSer.startTag(null, "tag");
                // The type is written as a decimal string, which TagParser reads back with
                // Integer.parseInt.
                xmlSer.attribute(null, "type", item.getType()+"");
                String ttag = item.getTag();
                // An item with empty text is written as <tag type="N"/>. TagParser skips such
                // entries on read.
                if (!TextUtils.isEmpty(ttag)) {
                    xmlSer.text(ttag);
                }
                xmlSer.endTag(null, "tag");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
