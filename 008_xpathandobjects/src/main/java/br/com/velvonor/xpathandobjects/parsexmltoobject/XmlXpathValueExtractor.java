/*
 * Reads values from a DOM document by XPath and converts them to strings, node counts, dates,
 * BigDecimal, Long, single nodes or node lists. Each method builds a fresh XPath and evaluates the
 * expression against the held doc. The typed converters first fetch text through translate and
 * then parse it, with BigDecimal parsing delegated to NumberHelper. When evaluation or parsing
 * fails, the method returns null (zero for BigDecimal) instead of throwing. setDocument swaps the
 * source, so one extractor can serve several documents.
 */
package br.com.velvonor.xpathandobjects.parsexmltoobject;

import br.com.velvonor.xpathandobjects.helpers.NumberHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlXpathValueExtractor {

	/**
	 * Held as Object so setDocument can take any context node; translateNode and translateNodeList
	 * cast it to Document, so for them it must be one.
	 */
	private Object doc;
	
	public XmlXpathValueExtractor(Document doc) {
		this.doc = doc;
	}
	
	public String translate(String element) { 
		XPath xPath = XPathFactory.newInstance().newXPath();
		String valor = null;
		try {
			// String evaluation yields the text of the first matched node, or an empty string when
			// nothing matches; null comes back only when the expression fails.
			valor = xPath.compile(element).evaluate(doc);
		} catch (XPathExpressionException e) {
			new Status(
					Status.ERROR,
					"XpathAndObjects",
					"Erro ao traduzir dados do xml.", e );
		}
		return valor;
	}
	
	public Integer getSize(String element) {
		try {
			XPath xPath = XPathFactory.newInstance().newXPath();
			// The count of matched nodes, so a path matching nothing gives 0, while a malformed
			// expression falls through to null.
			NodeList nodeList = (NodeList) xPath.compile(element).evaluate(doc, XPathConstants.NODESET);
			return nodeList.getLength();
		} catch (XPathExpressionException e) {
			new Status(
					Status.ERROR,
					"XpathAndObjects",
					"Erro ao traduzir dados do xml.", e );
		}
		return null;
	}
	
	public Date translateDate(String element, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String valor = translate(element);
		Date data = null;
		try {
			// Text that does not fit format, including the empty string from a missing node,
			// leaves data null.
			data = dateFormat.parse(valor);
		} catch (ParseException e) {
			new Status(
					Status.ERROR,
					"XpathAndObjects",
					"Erro ao converter a data.", e );
		}
		return data;
	}
	
	public BigDecimal translateBigDecimal(String element) {
		return translateBigDecimal(element, NumberHelper.BRAZIL);
	}
	
	public BigDecimal translateBigDecimal(String element, Locale locale) {
		String valor = translate(element);
		BigDecimal resultado = BigDecimal.ZERO;
		try {
			// NumberHelper strips all but digits, '.', ',' and '-', then parses with the locale's
			// separators: with pt-BR, "R$ 1.234,56" becomes "1.234,56" and then 1234.56.
			// Unparsable text leaves ZERO.
			resultado = NumberHelper.parseBigDecimal(valor, locale);
		} catch (ParseException e) {
			new Status(
					Status.ERROR,
					"XpathAndObjects",
					"Erro ao converter o valor.", e );
		}
		return resultado;
	}
	
	public Long translateLong(String string) { 
		try {
			// A missing node gives an empty string, which parseLong rejects with
			// NumberFormatException; catching Exception turns that into null.
			return Long.parseLong(translate(string));
		} catch (Exception e) {
			new Status(
					Status.ERROR,
					"XpathAndObjects",
					"Erro ao converter o valor.", e );
		}
		return null;
	}
	
	public Node translateNode(String string) { 
		return translateNode(string, (Document) doc);
	}
	
	public Node translateNode(String string, Document document) {
		try {
			XPath newXPath = XPathFactory.newInstance().newXPath();
			// Evaluation starts at the root element, so a relative path such as "item" selects
			// children of the root.
			return (Node) newXPath.evaluate(string, document.getDocumentElement(), XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			new Status(
					Status.ERROR,
					"XpathAndObjects",
					"Erro ao converter o valor.", e );
		}
		return null;
	}
	
	public NodeList translateNodeList(String string) { 
		return translateNodeList(string, (Document) doc);
	}
	
	public NodeList translateNodeList(String string, Document document) {
		try {
			XPath newXPath = XPathFactory.newInstance().newXPath();
			return (NodeList) newXPath.evaluate(string, document.getDocumentElement(), XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			new Status(
					Status.ERROR,
					"XpathAndObjects",
					"Erro ao converter o valor.", e );
		}
		return null;
	}

	public void setDocument(Object document) {
		doc = document;
	}

}
