/*
 * Fills a target object's properties from XML. Each translateAndSet variant reads a value through
 * its XmlXpathValueExtractor and passes it by reflection to the setter named "set" plus the
 * capitalized field name. A target must be given, by the constructor or setObject, before any
 * translateAndSet call, since the one-argument constructor leaves it null.
 */
package br.com.velvonor.xpathandobjects.parsexmltoobject;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joor.Reflect;
import org.w3c.dom.Document;

public class XmlXpathValueTranslator {

	private XmlXpathValueExtractor valueExtractor;
	private Object obj = new Object();
	
	public XmlXpathValueTranslator(Document doc, Object obj) {
		valueExtractor = new XmlXpathValueExtractor(doc);
		this.obj = obj;
	}
	
	public XmlXpathValueTranslator(Document doc) {
		this(doc, null);
	}
	
	public Object getObject() {
		return obj;
	}
	
	public void setObject(Object obj) {
		this.obj = obj;
	}
	
	public void setDocument(Object document) {
		valueExtractor.setDocument(document);
	}
	
	// Calls the setter "set<FieldName>" on the target object with the value read from the XML
	public void translateAndSet(String element, String fieldName) { 
		// jOOR picks the method by name and argument type, so fieldName "price" calls setPrice
		// with a String; the setter must accept that type.
		Reflect.on(obj).call("set" + StringUtils.capitalize(fieldName), valueExtractor.translate(element));
	}
	
	public void translateAndSet(String element, String fieldName, Transformer transformer) {
		// The Transformer converts the raw text first, so the setter can receive a type that the
		// extractor has no converter for.
		Reflect.on(obj).call("set" + StringUtils.capitalize(fieldName), transformer.transform(valueExtractor.translate(element)));
	}
	
	public void translateAndSetDate(String element, String fieldName, String format) {
		Reflect.on(obj).call("set" + StringUtils.capitalize(fieldName), valueExtractor.translateDate(element, format));
	}
	
	public void translateAndSetBigDecimal(String element, String fieldName, Locale locale) {
		Reflect.on(obj).call("set" + StringUtils.capitalize(fieldName), valueExtractor.translateBigDecimal(element, locale));
	}
	
	public void translateAndSetLong(String element, String fieldName) {
		// The setter may receive null when the text is not a whole number.
		Reflect.on(obj).call("set" + StringUtils.capitalize(fieldName), valueExtractor.translateLong(element));
	}
	
	public interface Transformer {
		public Object transform(String originalValue);
	}

	public XmlXpathValueExtractor getValueExtractor() {
		return valueExtractor;
	}
	
	
	
}
