/*
 * Reads the emission type and the environment from table 2 of Sessao8, and the optional
 * additional-data text from table 4.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;

import java.text.ParseException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class InfAdicionaisVisitor extends ConsultaPublicaVisitor {

	@Override
	public NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException {
		
		StringBuffer[] nodeText = getNodeTextFromXPath(document, "//span[@id='Sessao8']/table[2]/tbody/tr/td[@class='conteudo']/text()");
		
		// The two values sit at indices 1 and 3; this overwrites the tipoEmissao set by
		// DadosNFeVisitor if this visitor runs afterwards.
		nf.setTipoEmissao(numbers(nodeText[1]));
		nf.getNotaFiscalId().setAmbiente(numbers(nodeText[3]));
		
		nodeText = getNodeTextFromXPath(document, "//span[@id='Sessao8']/table[4]/tbody/tr/td[@class='conteudo']/text()");
		// Table 4 may be absent, which gives an empty array; then dadosAdicionaisPadrao keeps its
		// previous value.
		if (nodeText.length > 0){
			nf.setDadosAdicionaisPadrao(nodeText[0].toString().trim());
		}
				
		return nf;
	}

}
