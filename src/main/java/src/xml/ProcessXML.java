/*
 * Loads an XML file into a dom4j Document kept on the instance, with external entities and
 * external DTD loading turned off, and writes a Document back to a file in pretty-printed form.
 * Call createDOM before getDOMDoc, which otherwise returns null; a parse error is only printed and
 * leaves the previous document in place.
 */
package src.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class ProcessXML {

	// 该成员变量用于保存输入的xml文档模型
	private Document doc = null;
	private String path;

	public Document getDOMDoc() {
		return doc;
	}

	public void createDOM(String path)  {
		this.path = path;

		try {
			parseWithSAX(new File(path));
		} catch (DocumentException ex) {
			ex.printStackTrace();
		}
	}

	public static void saveXML(File xmlFile, Document doc) throws IOException {
		OutputFormat outformat = OutputFormat.createPrettyPrint();
		outformat.setEncoding(doc.getXMLEncoding());
		// The document's own declared encoding drives both the byte stream and the XML header, and
		// try-with-resources closes the file even if writing fails.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(xmlFile), doc.getXMLEncoding())) {
			XMLWriter writer = new XMLWriter(out, outformat);
			writer.write(doc);
			writer.flush();
		}
	}

	public void parseWithSAX(File f) throws DocumentException {

		SAXReader xmlR = new SAXReader();
		// 禁止加载外部实体和外部DTD
		try {
			xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If a feature is rejected, the error is only printed and the file is still read.
			xmlR.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException ex) {
			ex.printStackTrace();
		}
		// 读取加载xml文档
		doc = xmlR.read(f);

	}	


}
