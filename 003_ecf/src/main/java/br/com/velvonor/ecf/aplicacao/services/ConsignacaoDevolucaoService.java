/*
 * Manages consignment returns. It stores and loads them through a ConsignacaoDevolucaoRepository
 * obtained from InjectorHelper, and it keeps one current ConsignacaoDevolucao for the no-argument
 * operations. It finds a return's document string by asking three sale view models in turn. It
 * also checks an item's price against the product minimum, and when the company preference
 * requires it, asks for a password through a dialog before the price is accepted.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucaoRepository;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ItemConsignacaoDevolucao;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;

import java.text.NumberFormat;
import java.util.List;
import org.eclipse.jface.window.Window;

public class ConsignacaoDevolucaoService extends VelvonorService<ConsignacaoDevolucao> {

	/**
	 * Null until setConsignacaoDevolucao is called. saveOrUpdate(), delete(), isDirty() and the
	 * no-argument document lookup all use this field.
	 */
	private ConsignacaoDevolucao consignacaoDevolucao;

	public ConsignacaoDevolucao getConsignacaoDevolucao() {
		return consignacaoDevolucao;
	}

	public void setConsignacaoDevolucao(ConsignacaoDevolucao consignacaoDevolucao) {
		this.consignacaoDevolucao = consignacaoDevolucao;
	}

	@Override
	protected ConsignacaoDevolucaoRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(ConsignacaoDevolucaoRepository.class);
	}

	public List<ConsignacaoDevolucao> findAll() {
		return getRepository().findAll();
	}

	public ConsignacaoDevolucao findByConsignacao(Consignacao c){
		return getRepository().findByConsignacao(c);
	}

	public ConsignacaoDevolucao find(Long id) {
		return getRepository().find(id);
	}

	public void saveOrUpdate() {
		getRepository().saveOrUpdate(consignacaoDevolucao);
	}

	public void salvar(ConsignacaoDevolucao p) {
		getRepository().saveOrUpdate(p);
	}

	public void delete() {
		getRepository().delete(consignacaoDevolucao);
	}

	/**
	 * Asks the auxiliary sale view model first, then the consumer invoice one, then the invoice
	 * one, and returns the first non-null answer. The order decides the result if more than one
	 * matches, and null comes back when none does.
	 */
	public String retornaDocumentoConsignacaoDevolucao(){
		String aux = AuxiliarVendaViewModel.retornaDocumentoConsignacaoDevolucao(consignacaoDevolucao);
		if (aux != null){return aux;}
		aux = NotaFiscalConsumidorViewModel.retornaDocumentoConsignacaoDevolucao(consignacaoDevolucao);
		if (aux != null){return aux;}
		aux = new NotaFiscalViewModel().retornaDocumentoConsignacaoDevolucao(consignacaoDevolucao);
		if (aux != null){return aux;}

		return null;
	}

	/**
	 * Same three-step lookup in the same order, keyed by the sale id instead of the current
	 * return.
	 */
	public String retornaDocumentoConsignacaoDevolucao(Long venda){
		String aux = AuxiliarVendaViewModel.retornaDocumentoConsignacaoDevolucao(venda);
		if (aux != null){return aux;}
		aux = NotaFiscalConsumidorViewModel.retornaDocumentoConsignacaoDevolucao(venda);
		if (aux != null){return aux;}
		aux = new NotaFiscalViewModel().retornaDocumentoConsignacaoDevolucao(venda);
		if (aux != null){return aux;}

		return null;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(consignacaoDevolucao);
	}

	/**
	 * Returns true when the preference is off, when the item passes validarValorMinimo, or when
	 * the password dialog ends with OK. It returns false only when the dialog closes any other
	 * way.
	 */
	public boolean validarValorAbaixoMinimoItensConsignacaoDevolucao(ItemConsignacaoDevolucao itemConsignacao) {
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
		StringBuilder sbProdutos = new StringBuilder();

			if(!new ProdutoService().validarValorMinimo(itemConsignacao.getItem().getProduto(), itemConsignacao.getValorItem(), itemConsignacao.getDesconto(), itemConsignacao.getQuantidadeLevada())){
				// Long descriptions are cut to 17 characters plus "...", so the label never
				// exceeds 20; for example, a 25-character description is shown as its first 17
				// characters and "...".
				if(itemConsignacao.getItem().getDescricaoProduto().length() > 20){
					sbProdutos.append(itemConsignacao.getItem().getDescricaoProduto().substring(0, 17));
					sbProdutos.append("...");
				}else{
					sbProdutos.append(itemConsignacao.getItem().getDescricaoProduto());
				}

				// Both amounts are formatted with the default locale's currency format.
				sbProdutos.append(". Valor m\u00ednimo: ");
				// The minimum shown is the quantity taken multiplied by the unit minimum. For
				// example, 3 taken at 10.00 shows 30.00. The check above uses the same quantity.
				sbProdutos.append(NumberFormat.getCurrencyInstance().format(itemConsignacao.getQuantidadeLevada().multiply(itemConsignacao.getItem().getProduto().getValorMinimo())));

				sbProdutos.append(" - Informado: ");
				// The entered amount is the unit value times the quantity taken, with the discount
				// applied through MoneyHelper.subtrair, matching the values passed to
				// validarValorMinimo.
				sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(itemConsignacao.getValorItem().multiply(itemConsignacao.getQuantidadeLevada()), itemConsignacao.getDesconto())));

				sbProdutos.append("\n");
			}

			// Only one item is checked, so the text is non-empty exactly when that item failed the
			// minimum, and only then is the dialog shown.
			if (!sbProdutos.toString().isEmpty()){
				SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", sbProdutos.toString());
				// Cancelling or closing the dialog counts as refusal, so the caller should not
				// accept the price.
				if(dialog.open() != Window.OK){
					return false;
				}
			}
		}

		return true;
	}
}
