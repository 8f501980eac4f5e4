/*
 * Sets the note's freight type from the first 'conteudo' cell found in any table of Sessao6.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;

import java.text.ParseException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class TransporteVisitor extends ConsultaPublicaVisitor {

	@Override
	public NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException {
		final StringBuffer[] nodeText = getNodeTextFromXPath(document, "//span[@id='Sessao6']/table/tbody/tr/td[@class='conteudo']/text()");
		// The text goes through numbers(), is parsed as an int and is mapped with
		// TipoFreteNotaEnum.getTipoFretePorCodigo; text that yields no integer throws
		// NumberFormatException.
		nf.setTipoFrete(TipoFreteNotaEnum.getTipoFretePorCodigo(Integer.parseInt(numbers(nodeText[0].toString()))));
		return nf;
	}

}
