/*
 * Fills the number, series, issue date, emission type, billing type, return status, protocol and
 * authorization time of the NotaFiscal from three tables of the Sessao1 block. Each field is taken
 * by its position in the list of 'conteudo' text nodes. The passed-in note is changed in place and
 * returned, and getNotaFiscalId() must already return an object.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;

import java.text.ParseException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class DadosNFeVisitor extends ConsultaPublicaVisitor {

	@Override
	public NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException {
		
		// Table 2 holds number, series, issue date and note total at positions 0 to 3; a shorter
		// list throws ArrayIndexOutOfBoundsException.
		StringBuffer[] nodes = getNodeTextFromXPath(document, "//span[@id='Sessao1']/table[2]/tbody/tr/td[@class='conteudo']/text()");
		
		nf.getNotaFiscalId().setNumero(Long.parseLong(nodes[0].toString()));
		nf.getNotaFiscalId().setSerie(Integer.parseInt(nodes[1].toString()));
		nf.setDataEmissao(FormatterHelper.parseDate(nodes[2].toString()));
		// TotaisVisitor also sets valorTotalNota, so the value kept is the one from whichever
		// visitor runs later.
		nf.setValorTotalNota(this.parseBigDecimal(this.decimal(nodes[3].toString())));
		
		nodes = getNodeTextFromXPath(document, "//span[@id='Sessao1']/table[8]/tbody/tr/td[@class='conteudo']/text()");
		// InfAdicionaisVisitor also writes tipoEmissao; the later visitor's value wins.
		nf.setTipoEmissao(this.numbers(nodes[2].toString()));
		nf.getNotaFiscalId().setTipoFaturamento(Integer.parseInt(this.numbers(nodes[5].toString())));
		
		nodes = getNodeTextFromXPath(document, "//span[@id='Sessao1']/table[10]/tbody/tr/td[@class='conteudo']/text()");
		// A text such as '100 - Autorizado o uso da NF-e' splits into '100 ', ' Autorizado o uso
		// da NF' and 'e'; the first piece goes through numbers(), and the message rejoins the
		// second and third with '-' and is trimmed to 'Autorizado o uso da NF-e'. Text with no
		// hyphen throws ArrayIndexOutOfBoundsException at strAux[1].
		String []strAux = nodes[0].toString().split("-");
		nf.setCodigoRetorno(this.numbers(strAux[0]));
		nf.setMensagemRetorno(strAux[1].concat((strAux.length > 2 ? "-"+strAux[2] : "")).trim());
		
		nf.setNumeroProtocolo(nodes[1].toString());
		
		// The authorization timestamp in nodes[2] is parsed only when the return code equals
		// '100'; otherwise dataAutorizacao keeps its previous value.
		if (nf.getCodigoRetorno().equals("100")){
			nf.setDataAutorizacao(FormatterHelper.parseDatetime(nodes[2].toString()));
		}
		
		return nf;
	}

}
