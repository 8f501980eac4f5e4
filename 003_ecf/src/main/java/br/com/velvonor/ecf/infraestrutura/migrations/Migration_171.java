/*
 * Redefines the trigger function movimentacaoestoqueaposemissaonotaconsumidor. When a consumer
 * invoice reaches return code 100, or has emission type 9, it writes a stock exit in
 * movimentoestoque for each item not yet processed. It also subtracts the item quantity from
 * produto.quantidademinima and flags the item so that it is not processed again.
 */
package br.com.velvonor.ecf.infraestrutura.migrations;

import com.google.common.collect.Lists;

import java.util.List;

public class Migration_171 extends MigrationAbstract {

	@Override
	protected String queryForMigration() {
		return null;
	}

	@Override
	protected List<String> queryMultiForMigration() {
		List<String> querys = Lists.newArrayList();
		
		querys.add(functionEstoqueNfc());
		
		return querys;
	}
	
	private String functionEstoqueNfc() {
		StringBuilder string = new StringBuilder();
		string.append("CREATE OR REPLACE FUNCTION movimentacaoestoqueaposemissaonotaconsumidor() ");
		string.append("  RETURNS trigger AS ");
		// Dollar quoting lets the body hold literals such as 'S' and 'NFC' without doubling their
		// quotes.
		string.append("$BODY$ ");
		string.append("DECLARE ");
		string.append("lista record; ");
		string.append("estoqueAnterior NUMERIC(12,4); ");
		string.append("BEGIN ");
		// Rows flagged contabil are returned unchanged and never move stock.
		string.append("IF(NEW.contabil is true) then ");
		string.append("\treturn NEW; ");
		string.append("end IF; ");
		// Stock moves when the code newly becomes '100' on a row whose previous tipoEmissao was
		// not '9', or on any firing where NEW.tipoEmissao is '9'. In the '9' case, only the
		// estoquegerado flag keeps items from being counted twice.
		string.append("IF((NEW.codigoretorno = '100' AND (OLD.tipoEmissao <> '9' AND (OLD.codigoretorno is null or OLD.codigoretorno <> '100'))) OR NEW.tipoEmissao='9') THEN ");
		// Only tipoFaturamento '1' produces stock movements.
		string.append("\t\tIF (NEW.tipoFaturamento = '1') THEN ");
		string.append("\t\t\tFOR lista IN ");
		string.append("\t\t\t\tselect infc.* ");
		string.append("\t\t\t\tfrom notafiscal.notafiscalconsumidor nfc ");
		string.append("\t\t\t\tinner join notafiscal.itemnotafiscalconsumidor infc on nfc.id = infc.notafiscalconsumidor_id ");
		// The whole row is compared with NEW, which selects the items of this invoice.
		string.append("\t\t\t\twhere nfc = NEW ");
		string.append("\t\t\tLOOP ");
		string.append("\t\t\t\tIF lista.estoquegerado is false THEN ");
		// Previous stock is the quantatual of the product's movement with the highest id.
		string.append("\t\t\t\t\tSELECT INTO estoqueAnterior me.quantatual from movimentoestoque me where me.produto_id = lista.produto_id order by me.id desc limit 1; ");
		// With no movement yet, the value falls back to produto.quantidademinima, and then to 0.
		string.append("  \t\t\t\t\tIF estoqueAnterior is null then ");
		string.append("        \t\t\t\t\tSELECT INTO estoqueAnterior produto.quantidademinima from produto where produto.id = lista.produto_id; ");
		string.append("        \t\t\t\t\tIF estoqueAnterior is null then ");
		string.append("        \t\t\t\t\t\testoqueAnterior = 0; ");
		string.append("\t        \t\t\t\tEND IF; ");
		string.append("\t\t\t\t\tEND IF; ");
		// For example, a previous stock of 10 and an item quantity of 3 store quantanterior 10 and
		// quantatual 7, and the justificativa carries the invoice number.
		string.append("\t\t\t\t\tINSERT INTO public.MOVIMENTOESTOQUE(datamovimentacao, quantidade, tipomovimento, produto_id, usuario_id, quantanterior, quantatual, justificativa, origemmovimentacao) values (current_timestamp, lista.quantidade, 'S', lista.produto_id, NEW.usuariocadastro_id,  estoqueAnterior, estoqueAnterior - lista.quantidade, 'Saída de produto por NFC-e Nº ' || NEW.numero, 'NFC'); ");
		// quantidademinima serves here as the running stock counter, and it drops by the same
		// quantity.
		string.append("\t\t\t\t\tUPDATE produto set quantidademinima = (quantidademinima - lista.quantidade) where id = lista.produto_id; ");
		// Setting the flag makes later firings for this invoice skip the item.
		string.append("\t\t\t\t\tUPDATE notafiscal.itemnotafiscalconsumidor set estoquegerado = TRUE where id = lista.id; ");
		string.append("\t\t\t\tEND IF; ");
		string.append("\t\t\tEND LOOP; ");
		string.append("\t\tEND IF; ");
		string.append("END IF; ");
		string.append("RETURN NEW;     ");
		string.append("END  ");
		string.append("$BODY$ ");
		string.append("LANGUAGE plpgsql VOLATILE ");
		string.append("COST 100; ");
		
		return string.toString();
	}

}
