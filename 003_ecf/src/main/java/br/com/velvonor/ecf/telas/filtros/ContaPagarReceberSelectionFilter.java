/*
 * Decides whether a payable/receivable account matches the search pattern; the account arrives
 * either as a ContaPagarReceber or as an Object array row. For an entity, it first turns the exact
 * patterns for "pagar" and "receber" into "0" and "1", so the type can be compared by equality. It
 * then tries the observation, the customer/supplier names, the formatted value and the due date.
 * For a row, it tries type, value, due date, status, customer/supplier and document number.
 */
package br.com.velvonor.ecf.telas.filtros;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;

import java.text.DateFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;

public class ContaPagarReceberSelectionFilter extends VelvonorFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (verificarNull()) {
			return true;
		}
		
		if (element instanceof ContaPagarReceber) {
			
			// Observation, customer/supplier and fantasy name are null-checked, but getTipo(),
			// getValor() and getDataVencimento() are not, so they must be set.
			ContaPagarReceber conta = (ContaPagarReceber) element;
			
			// The rewrite replaces the searchString field itself. Every later check in this call,
			// and every later call, therefore sees "0" or "1" as the pattern.
			if(this.searchString.equals(".*pagar[\\s\\S]*")){
				this.searchString = "0";
			}else if(this.searchString.equals(".*receber[\\s\\S]*")){
				this.searchString = "1";
			}
			
			// TIPO DA CONTA
			if (conta.getTipo().toString().equals(searchString)) {
				// Reached when getTipo()'s text equals the pattern exactly, as a plain string
				// comparison rather than a regex match, so after the rewrite "0" or "1" passes.
				return true;
			}
			
			// OBSERVACAO CONTA
			if (conta.getObservacao() != null && conta.getObservacao().toLowerCase().matches(searchString)) {
				return true;
			}
			
			// CLIENTE FORNECEDOR
			if(conta.getClienteFornecedor() != null){
				if (StringUtils.isNotBlank(conta.getClienteFornecedor().getNomeFantasia()) && conta.getClienteFornecedor().getNomeFantasia().toLowerCase().matches(searchString)) {
					return true;
				}
				
				if (conta.getClienteFornecedor().getRazaoSocial() != null && conta.getClienteFornecedor().getRazaoSocial().toLowerCase().matches(searchString)) {
					return true;
				}
			}
			
			// VALOR CONTA
			if (FormatterHelper.formatarValorMonetario(conta.getValor().toString()).toLowerCase().matches(searchString)) {
				return true;
			}
			
			// DATA DE VENCIMENTO
			if (FormatterHelper.formatDate(conta.getDataVencimento()).matches(searchString)) {
				return true;
			}
		}
		
		if (element instanceof Object[]) {
			
			Object[] obj = (Object[]) element;
			
			// TIPO DA CONTA
			if (obj[2] != null && obj[2].toString().toLowerCase().matches(searchString)) {
				return true;
			}
			
			// VALOR CONTA
			if (obj[3] != null && FormatterHelper.formatarValorMonetario(obj[3].toString()).toLowerCase().matches(searchString)) {
				return true;
			}
			
			// DATA DE VENCIMENTO
			if (obj[4] != null && DateFormat.getDateInstance().format(obj[4]).matches(searchString)) {
				return true;
			}
			
			// SITUACAO DA CONTA
			if (obj[5] != null && obj[5].toString().toLowerCase().matches(searchString)) {
				return true;
			}
			
			// CLIENTE FORNECEDOR DA CONTA
			if (obj[6] != null && StringUtils.isNotBlank(obj[6].toString()) && FormatterHelper.normalizarString(obj[6].toString()).matches(FormatterHelper.normalizarString(this.searchString))) {
				return true;
			}
			
			// NUMERO DE DOCUMENTO
			if (obj[7] != null && obj[7].toString().toLowerCase().matches(searchString)) {
				return true;
			}
		}
		
		return false;
	}

}
