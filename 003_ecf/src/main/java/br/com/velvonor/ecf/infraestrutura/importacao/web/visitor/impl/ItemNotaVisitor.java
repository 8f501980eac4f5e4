/*
 * Builds one ItemNotaFiscal per product block in Sessao4. Each item links back to the note and
 * gets a new Produto and a new CFOP. For item i, the summary row is read from table 2+i and the
 * details from the nested table whose id is i. That table holds product data, ICMS and an optional
 * IPI table. All values are read by fixed index, so a changed page layout shows up as an index or
 * number-format exception.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.impl;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.importacao.web.visitor.ConsultaPublicaVisitor;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class ItemNotaVisitor extends ConsultaPublicaVisitor {

	@Override
	public NotaFiscal visit(final TagNode document, final NotaFiscal nf) throws XPatherException, ParseException {
		// Counts span elements with an id directly under Sessao4 and takes each one as an item;
		// with none, the loop does not run.
		final int numItens = document.evaluateXPath("//span[@id='Sessao4']/span[@id]").length;
		
		Integer valorDesconto = 0;
		Integer valorFrete = 0;
		Integer valorSeguro = 0;
		Integer valorOutrasDespesas = 0;
		
		final List<ItemNotaFiscal> itens = Lists.newArrayList();
		
		for (int i = 1; i <= numItens; i++) {
			// Items start at table 3 because i begins at 1; td[position()>1] skips the first cell
			// of each row, leaving the item position, description, quantity, unit and total at
			// indices 0 to 4.
			StringBuffer[] nodes = getNodeTextFromXPath(document, "//span[@id='Sessao4']/table["+(2+i)+"]/tbody/tr/td[position()>1]/text()");
		
			final ItemNotaFiscal item = new ItemNotaFiscal();
			item.setNotaFiscal(nf);
			item.setPosicaoItem(Integer.parseInt(nodes[0].toString().trim()));
			item.setDescricaoProduto(nodes[1].toString().trim());
			
			item.setProduto(new Produto());
			item.getProduto().setDescricao(item.getDescricaoProduto());
			
			// parseBigDecimal drops '.' and turns ',' into '.', so '1.250,5000' becomes 1250.5000;
			// an empty cell throws NumberFormatException.
			item.setQuantidade(this.parseBigDecimal(nodes[2]));
			item.getProduto().setUnidadeComercial(trim(nodes[3]));
			item.setValorTotal(this.parseBigDecimal(nodes[4]));
			
			// Detail table 1 of item i has the product code, NCM, CFOP at 3, four charge fields at
			// 4 to 7, then EAN, units, quantities and unit prices at 9 to 16; indices 2 and 8 are
			// not read.
			nodes = getNodeTextFromXPath(document, "//span[@id='Sessao4']//table[@id='"+i+"']/tbody/tr/td/table[1]/tbody/tr/td[@class='conteudo']/text()");
			
			item.getProduto().setCodigoInterno(nodes[0].toString());
			item.getProduto().setNcm(trim(nodes[1]));
			item.setCfop(new CFOP());
			item.getCfop().setCodigo(this.numbers(nodes[3]));
			
			String valor = this.numbers(nodes[4]).replace("NaN", "");
			if (!StringUtils.isEmpty(valor)){
				valorDesconto += Integer.parseInt(valor);
			}
			
			valor = this.numbers(nodes[5]).replace("NaN", "");
			if (!StringUtils.isEmpty(valor)){
				valorFrete += Integer.parseInt(valor);
			}
			
			valor = this.numbers(nodes[6]).replace("NaN", "");
			if (!StringUtils.isEmpty(valor)){
				valorSeguro += Integer.parseInt(valor);
			}
			
			valor = this.numbers(nodes[7]).replace("NaN", "");
			if (!StringUtils.isEmpty(valor)){
				valorOutrasDespesas += Integer.parseInt(valor);
			}
			
			// The EAN and the commercial unit from this table are used only when the product has
			// none yet; the unit is normally already set from the summary row.
			if (StringUtils.isEmpty(item.getProduto().getEanComercial())){
				item.getProduto().setEanComercial(this.numbers(nodes[9]));
			}
			
			if (StringUtils.isEmpty(item.getProduto().getUnidadeComercial())){
				item.getProduto().setUnidadeComercial(trim(nodes[10]));
			}
			
			if (item.getQuantidade() == null){
				item.setQuantidade(this.parseBigDecimal(trim(nodes[11])));
			}
			
			item.getProduto().setEanTributado(trim(nodes[12]));
			item.getProduto().setUnidadeTributado(trim(nodes[13]));
			item.getProduto().setQuantidadeTributacao(this.parseBigDecimal(nodes[14]));
			item.getProduto().setValorUnitarioComercial(this.parseBigDecimal(nodes[15]));
			item.getProduto().setValorUnitarioTributado(this.parseBigDecimal(nodes[16]));
		
			// Detail table 2 holds the item's ICMS ST value at index 2, which is passed through
			// decimal() before parsing.
			nodes = getNodeTextFromXPath(document, "//span[@id='Sessao4']//table[@id='"+i+"']/tbody/tr/td/table[2]/tbody/tr/td[@class='conteudo']/text()");
			item.setValorIcmsST(this.parseBigDecimal(this.decimal(nodes[2].toString())));
			
			// Dados do IPI, presentes apenas quando o item possui IPI
			nodes = getNodeTextFromXPath(document, "//span[@id='Sessao4']//table[@id='"+i+"']/tbody/tr/td/table[4]/tbody/tr/td[@class='conteudo']/text()");
			// An item without IPI yields an empty array and keeps its IPI fields unset. For a CST
			// text 'code - text', numbers() supplies the code, and the description is the trimmed
			// text between the first and second hyphen.
			if (nodes.length > 0){
				item.setAliquotaIpi(this.parseBigDecimal(nodes[7].toString()));
				item.setValorIpi(this.parseBigDecimal(nodes[8].toString()));
				item.setCstIpi(new CST());
				item.getCstIpi().setCodigo(this.numbers(nodes[10].toString()));
				item.getCstIpi().setDescricao(nodes[10].toString().split("-")[1].trim());
			}
			
			itens.add(item);
		}
		
		// If no items were found, the note's existing item list is left as it was.
		if (!itens.isEmpty()){
			nf.setItensNotaFiscal(itens);
		}
		
		return nf;
	}

}
