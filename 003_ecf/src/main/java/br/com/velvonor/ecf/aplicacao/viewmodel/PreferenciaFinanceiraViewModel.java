/*
 * Sets the default account, natureza and expense/revenue group that a kind of fiscal or financial
 * document uses in the logged company's preferences. The preference is loaded once, when the view
 * model is built. openDialog collects the three choices from a dialog and keeps them in fields.
 * The runtime type of the given object then decides which trio of preference fields receives them,
 * and the preference is saved through PreferenciaService.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.salario.LancamentoSalario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.telas.dialogs.AdicionarPreferenciaFinanceiraDialog;
import br.com.velvonor.importacao.web.model.cte.ConhecimentoTransporte;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;

public class PreferenciaFinanceiraViewModel {

	/**
	 * This field and the next two hold the dialog's last choices. The setarPrefs methods read them
	 * through the getters.
	 */
	private Conta conta;
	private Natureza natureza;
	private GrupoDespesaReceita despesaReceita;
	/**
	 * Loaded in the constructor and reused by every openDialog call, so later calls change and
	 * save the same instance.
	 */
	private Preferencia pref;
	private PreferenciaService prefService;
	
	public PreferenciaFinanceiraViewModel() {
		pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		prefService = new PreferenciaService();
	}

	/**
	 * Returns CANCEL_STATUS without changing anything when the dialog is not confirmed. When it is
	 * confirmed, only the first matching instanceof branch applies. An object of none of these
	 * types, or null, still saves the preference, but with no default changed.
	 */
	public IStatus openDialog(Object object) {
		AdicionarPreferenciaFinanceiraDialog dialog = new AdicionarPreferenciaFinanceiraDialog();
		
		if (dialog.open() == Dialog.OK) {
			setNatureza(dialog.getNatureza());
			setConta(dialog.getConta());
			setDespesaReceita(dialog.getDespesaReceita());
			
			if(object instanceof NotaFiscal){
				setaPrefsNFe();
			} else if (object instanceof NotaFiscalConsumidor) {
				setarPrefsNFCe();
			} else if (object instanceof NotaFiscalEntrada) {
				setarPrefsNFeEntrada();
			} else if (object instanceof NotaFiscalServico) {
				setarPrefsNFSe();
			} else if (object instanceof ConhecimentoTransporte) {
				setarPrefsCTE();
			} else if (object instanceof CupomFiscal) {
				setarPrefsCFE();
			} else if (object instanceof AuxiliarVenda) {
				setarPrefsAuxiliarVenda();
			} else if (object instanceof AuxiliarServico) {
				setarPrefsAuxiliarServico();
			} else if (object instanceof DevolucaoTrocaProduto) {
				setarPrefsDevolucaoTroca();
			} else if (object instanceof CreditoCliente) {
				setarPrefsValeCreditoCliente();
			} else if (object instanceof LancamentoSalario) {
				setarPrefsSalarioValeFuncionario();
			} else if (object instanceof ContaGourmet) {
				setarPrefsContaGourmet();
			} else if (object instanceof Vale){
				setarPrefsValeFuncionario();
			} 

			// The preference is given to the service again before each save, so the service always
			// saves this view model's instance.
			prefService.setPreferencia(pref);
			prefService.salvarPreferencia();
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * NF-e uses the nota defaults, and its group goes to the plain grupo field.
	 */
	private void setaPrefsNFe(){
		pref.setContaPadraoNota(getConta());
		pref.setNaturezaPadraoNota(getNatureza());
		pref.setGrupo(getDespesaReceita());
	}
	
	private void setarPrefsNFCe() {
		pref.setContaPadraoNfc(getConta());
		pref.setNaturezaPadraoNfc(getNatureza());
		pref.setGrupoPadraoNfc(getDespesaReceita());
	}

	/**
	 * Purchase notes (NotaFiscalEntrada) fill the nota-compra fields.
	 */
	private void setarPrefsNFeEntrada() {
		pref.setContaPadraoNotaCompra(getConta());
		pref.setNaturezaNotaCompra(getNatureza());
		pref.setGrupoReceitaDespesaNotaCompra(getDespesaReceita());
	}

	private void setarPrefsNFSe() {
		pref.setContaPadraoNfs(getConta());
		pref.setNaturezaPadraoNfs(getNatureza());
		pref.setGrupoPadraoNfs(getDespesaReceita());
	}

	private void setarPrefsCTE() {
		pref.setContaPadraoCte(getConta());
		pref.setNaturezaPadraoCte(getNatureza());
		pref.setGrupoCte(getDespesaReceita());
	}

	private void setarPrefsCFE() {
		pref.setContaPadraoCfe(getConta());
		pref.setNaturezaPadraoCfe(getNatureza());
		pref.setGrupoPadraoCfe(getDespesaReceita());
	}

	/**
	 * Sales auxiliaries use the Auxiliar fields. Service auxiliaries use the separate
	 * AuxiliarServico fields below.
	 */
	private void setarPrefsAuxiliarVenda() {
		pref.setContaPadraoAuxiliar(getConta());
		pref.setNaturezaPadraoAuxiliar(getNatureza());
		pref.setGrupoPadraoAuxiliar(getDespesaReceita());
	}

	private void setarPrefsAuxiliarServico() {
		pref.setContaPadraoAuxiliarServico(getConta());
		pref.setNaturezaPadraoAuxiliarServico(getNatureza());
		pref.setGrupoPadraoAuxiliarServico(getDespesaReceita());
	}
	
	private void setarPrefsDevolucaoTroca() {
		pref.setContaPadraoDevolucao(getConta());
		pref.setNaturezaPadraoDevolucao(getNatureza());
		pref.setGrupoPadraoDevolucao(getDespesaReceita());
	}

	/**
	 * CreditoCliente objects fill the vale-crédito defaults.
	 */
	private void setarPrefsValeCreditoCliente() {
		pref.setContaPadraoValeCredito(getConta());
		pref.setNaturezaPadraoValeCredito(getNatureza());
		pref.setGrupoPadraoValeCredito(getDespesaReceita());
	}

	private void setarPrefsContaGourmet() {
		pref.setContaPadraoContaGourmet(getConta());
		pref.setNaturezaPadraoContaGourmet(getNatureza());
		pref.setGrupoContaGourmet(getDespesaReceita());
	}
	
	/**
	 * LancamentoSalario objects fill the vale-salários fields. Vale objects go to
	 * setarPrefsValeFuncionario instead.
	 */
	private void setarPrefsSalarioValeFuncionario() {
		pref.setContaPadraoValeSalarios(getConta());
		pref.setNaturezaValeSalarios(getNatureza());
		pref.setGrupoReceitaDespesaValeSalarios(getDespesaReceita());
	}
	
	private void setarPrefsValeFuncionario() {
		pref.setContaPadraoValeFuncioanrio(getConta());
		pref.setNaturezaPadraoValeFuncionario(getNatureza());
		pref.setGrupoPadraoValeFuncionario(getDespesaReceita());
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	public GrupoDespesaReceita getDespesaReceita() {
		return despesaReceita;
	}

	public void setDespesaReceita(GrupoDespesaReceita despesaReceita) {
		this.despesaReceita = despesaReceita;
	}
	
}
