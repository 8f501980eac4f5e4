package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * Base class for the visitors that each read one section of the public query HTML page into a
 * NotaFiscal. Each subclass fills the instance it receives and returns that same instance.
 */
public abstract class ConsultaPublicaVisitor {
	
	protected Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Método responsável por obter as informações referente a cada seção da nota fiscal 
	 * @param document
	 * @param nf
	 * @return
	 * @throws XPatherException 
	 * @throws ParseException 
	 */
	public abstract NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException;

	/**
	 * Método responsável por obter todas as tags de um html com base em um XPath fornecido
	 * @param document
	 * @param xPath
	 * @return
	 * @throws XPatherException 
	 */
	protected TagNode[] getTagNodeArrayFromXPath(final TagNode document, final String xPath) throws XPatherException{
		 final Object[] myNodes = document.evaluateXPath(xPath);
		 // Copying into a TagNode array throws ArrayStoreException if any XPath result is not a
		 // TagNode, so the expression must select elements only.
		 return Arrays.copyOf(myNodes, myNodes.length, TagNode[].class);
	}
	
	/**
	 * Motodo responsável por obter os textos de todas as tags de um html com base em um XPath fornecido
	 * @param document
	 * @param xPath
	 * @return
	 * @throws XPatherException 
	 */
	protected StringBuffer[] getNodeTextFromXPath(final TagNode document, final String xPath) throws XPatherException{
		 // Only queries ending in text() give StringBuffer results. Checking here makes a wrong
		 // XPath fail with a clear message instead of an ArrayStoreException in the copy below.
		 if (!xPath.endsWith("/text()")) {
			 throw new XPatherException("XPath query string \""+xPath+"\" does not end with \"/text()\". To get the nodes' text the query must end with the \"text()\" function.");
		 }
		 final Object[] myNodes = document.evaluateXPath(xPath);
		 return Arrays.copyOf(myNodes, myNodes.length, StringBuffer[].class);
	}
	
	protected String numbers(final CharSequence texto){
		return FormatterHelper.getNumbers(texto.toString());
	}
	
	protected String decimal(final CharSequence texto){
		return FormatterHelper.getDecimal(texto.toString());
	}
	
	protected Double parseDouble(final CharSequence texto) throws ParseException{
		Number num = parseNumber(texto);
		return num == null ? null : num.doubleValue();
	}
	
	protected BigDecimal parseBigDecimal(final CharSequence texto){
		// Reads Brazilian notation: "1.234,56" loses the dot, giving "1234,56", and the comma
		// becomes a point, giving 1234.56. Empty or non-numeric text throws NumberFormatException.
		return new BigDecimal(texto.toString().replace(".", "").replace(",", "."));
	}
	
	protected Number parseNumber(final CharSequence texto) throws ParseException{
		// Null or empty text gives null rather than zero, so parseDouble also returns null.
		if (texto == null || StringUtils.isEmpty(texto.toString())){
			return null;
		}
		// The Brazilian locale makes the comma the decimal separator.
		return DecimalFormat.getInstance(FormatterHelper.BRAZIL).parse(FormatterHelper.getDecimal(texto.toString()));
	}

	protected String trim(final TagNode node) {
		return this.trim(node.getText());
	}
	
	protected String trim(final CharSequence chrSequence) {
		return chrSequence.toString().trim();
	}
	
}
