/*
 * Copies the note totals from table 2 of Sessao5 into the NotaFiscal by fixed position: ICMS bases
 * and values, the products total, freight, insurance, other costs, IPI, the note total, discount,
 * PIS and COFINS.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;

import java.text.ParseException;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class TotaisVisitor extends ConsultaPublicaVisitor {

	@Override
	public NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException {
		
		StringBuffer[] nodeText = getNodeTextFromXPath(document, "//span[@id='Sessao5']/table[2]/tbody/tr/td[@class='conteudo']/text()");
		
		// Each cell goes straight through parseBigDecimal, so '1.234,56' becomes 1234.56, and an
		// empty cell throws NumberFormatException.
		nf.setBaseCalculoIcms(this.parseBigDecimal(nodeText[0]));
		nf.setValorIcms(this.parseBigDecimal(nodeText[1]));
		nf.setBaseCalculoIcmsST(this.parseBigDecimal(nodeText[2]));
		nf.setValorIcmsST(this.parseBigDecimal(nodeText[3]));
		nf.setValorTotal(this.parseBigDecimal(nodeText[4]));
		nf.setValorFrete(this.parseBigDecimal(nodeText[5]));
		nf.setValorSeguro(this.parseBigDecimal(nodeText[6]));
		nf.setValorOutrasDespesas(this.parseBigDecimal(nodeText[7]));
		nf.setValorIpi(this.parseBigDecimal(nodeText[8]));
		// Overwrites the valorTotalNota set by DadosNFeVisitor if this visitor runs later.
		nf.setValorTotalNota(this.parseBigDecimal(nodeText[9]));
		nf.setValorDesconto(this.parseBigDecimal(nodeText[10]));
		nf.setValorPis(this.parseBigDecimal(nodeText[11]));
		// Index 12 is not read; COFINS is taken from index 13.
		nf.setValorCofins(this.parseBigDecimal(nodeText[13]));
		
		return nf;
	}

}
