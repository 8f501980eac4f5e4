package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

public class PreferenciasEditor extends VelvonorEditor {

	private PreferenciaService preferenciasService;
	private Preferencia preferencia;

	private Button btnGerenciarContasCte;
	private Text txtNaturezaCte;
	private Text txtGrupoPadraoCte;
	private Text txtContaBaixaCte;
	private Text txtObservacoesDelivery;

	private Text txtMoedaPadrao;

	private Button btnObrigatrioInformarO;
	private Button btnBloquearCampoCotacao;

	/**
	 * Builds a fresh context on each call with default update strategies in both directions, so
	 * each widget and its preference property update each other; the caller owns the returned
	 * context and must dispose it to release the listeners.
	 */
	protected DataBindingContext cteFinanceiroBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> observeTextTxtContaPadraoCteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE)
				.observe(txtContaBaixaCte);
		// A nested property path such as "contaPadraoCte.codigoDescricao" reads through the
		// intermediate object, so a null contaPadraoCte shows an empty field rather than failing.
		IObservableValue<Object> contaPadraoCtePreferenciaObserveValue = PojoProperties.value("contaPadraoCte.codigoDescricao")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtContaPadraoCteObserveWidget, contaPadraoCtePreferenciaObserveValue, null,
				null);
		IObservableValue<Object> observeTextTxtGrupoPadraoCteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE)
				.observe(txtGrupoPadraoCte);
		IObservableValue<Object> grupoCTePreferenciaObserveValue = PojoProperties.value("grupoCte.codigoDescricao")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtGrupoPadraoCteObserveWidget, grupoCTePreferenciaObserveValue, null, null);
		IObservableValue<Object> observeTextTxtNaturezaPadraoCteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE)
				.observe(txtNaturezaCte);
		IObservableValue<Object> naturezaPadraoCtePreferenciaObserveValue = PojoProperties.value("naturezaPadraoCte.codigoDescricao")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtNaturezaPadraoCteObserveWidget, naturezaPadraoCtePreferenciaObserveValue,
				null, null);
		// Checkbox selection is bound straight to a boolean preference property with no converter,
		// so the property must accept a Boolean.
		IObservableValue<Boolean> btnGerenciarContasCteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection()
				.observe(btnGerenciarContasCte);
		IObservableValue<Object> gerenciarContaCteObserveValue = PojoProperties.value("gerenciarContasCte")
				.observe(preferencia);
		bindingContext.bindValue(btnGerenciarContasCteObserveSelectionObserveWidget, gerenciarContaCteObserveValue,
				null, null);
		IObservableValue<Boolean> observeSelectionBtnObrigatorioInformarCotacaoDiariaObserveWidget = (IObservableValue) WidgetProperties.selection()
				.observe(btnObrigatrioInformarO);
		// These three bindings observe preferenciasService.getPreferencia(), not the preferencia
		// field, so they write to whatever object the service returns at bind time; if the two
		// differ, saving preferencia will not carry these values.
		IObservableValue<Object> obrigatorioInformarValorCotacaoDiaServicegetPreferenciaObserveValue = PojoProperties.value("obrigatorioInformarValorCotacaoDia")
				.observe(preferenciasService.getPreferencia());
		bindingContext.bindValue(observeSelectionBtnObrigatorioInformarCotacaoDiariaObserveWidget,
				obrigatorioInformarValorCotacaoDiaServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnBloquearCampoCotacaoObserveWidget = (IObservableValue) WidgetProperties.selection()
				.observe(btnBloquearCampoCotacao);
		IObservableValue<Object> bloquearCampoCotacaoFormaPagamentoServicegetPreferenciaObserveValue = PojoProperties.value("bloquearCampoCotacaoFormaPagamento")
				.observe(preferenciasService.getPreferencia());
		bindingContext.bindValue(observeSelectionbtnBloquearCampoCotacaoObserveWidget,
				bloquearCampoCotacaoFormaPagamentoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<String> txtMoedaPadraoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(txtMoedaPadrao);
		IObservableValue<Object> moedaPadraoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("moedaPadrao.descricao").observe(preferenciasService.getPreferencia());
		bindingContext.bindValue(txtMoedaPadraoObserveSelectionObserveWidget, moedaPadraoPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Only this text binding listens on SWT.Modify, so the delivery notes reach the model on
		// every keystroke; the others are observed with SWT.NONE.
		IObservableValue<String> observeTextTxtObservacoesDeliveryObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify)
				.observe(txtObservacoesDelivery);
		IObservableValue<Object> observacoesDeliveryPreferenciaObserveValue = PojoProperties.value("observacoesDelivery")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtObservacoesDeliveryObserveWidget,
				observacoesDeliveryPreferenciaObserveValue, null, null);
		return bindingContext;
	}

	/*
	 * Revokes the reserved-products report permission from every role when none
	 * of the reserved-stock preferences is enabled.
	 */
	private void validarPreferenciaEstoqueReservado() {
		// All three reserved-stock flags must be off before the permission is revoked; if any one
		// is on, role permissions are left as they are, and this method never grants the
		// permission back.
		if (!preferenciasService.getPreferencia().isExibirColunasEstoqueReservadoDisponivel()
				&& !preferenciasService.getPreferencia().isExibirColunasEstoqueTotal() && !preferenciasService.getPreferencia().isNaoPermitirVendaEstoqueReservado()) {
			// Applies to every role at once, so a per-role grant is lost whenever the three flags
			// are all off.
			new PapelService().alterarPermissaoEmTodosPapeis("permissaoRelatorioProdutosReservados", false);
		}
	}
}
