package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class NotaFiscalEditor extends VelvonorEditor {

	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	private Text txtDadosAdicionais;
	private Text txtDescCfop;

	private ComboViewer cvTipoFrete;
	private Text txtQtde;
	private Text txtMarca;
	private Text txtNumeracao;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private ComboViewer cvTipoEmissao;
	private Text cvSerie;
	private Text txtNumero;
	private ComboViewer cvEspecieVolume;
	private TableViewer tvProdutos;
	private DataBindingContext bindingContext;
	private Text txtTabelaPreco;
	private ComboViewer cvTipoOperacao;
	private Text txtCfop;
	private ComboViewer cvFinalidade;
	private TabItem tbiDocumentoReferenciado;
	private TabItem tbtmSefaz;
	private TableViewer tvPagamento;
	private TableViewer tvNfProdutorRural;
	private Button btnContranotaProdutorRural;
	private Text txtTaxaServico;
	private Button btnConsumidorFinal;
	private Composite compositeExportacao;
	private TabItem tbiInformacoesIntermediador;
	private TableViewer tvChavesAcessoReferenciado;
	private Text txtRazaoSocialLocalEnt;
	private Text txtCnpjLocalEnt;
	private Text txtInscEstLocalEnt;
	private Text txtEnderecoLocalEnt;
	private Text txtCepLocalEnt;
	private Text txtMunicipioLocalEnt;
	private Text txtUfLocalEnt;
	private Text txtTelefoneLocalEnt;
	private Text txtNumeroLocalEnt;
	private Text txtBairroLocalDesc;

	/**
	 * Builds a new DataBindingContext on every call and stores it in bindingContext. Every
	 * observable here is created on the object returned by viewModel.getNotaFiscal() at this
	 * moment. If the view model later swaps in another nota fiscal, these bindings stay on the old
	 * instance and this method must run again.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtDescCfopObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDescCfop);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalDescricaoNaturezaObserveValue = PojoProperties
				.value("descricaoNatureza").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtDescCfopObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalDescricaoNaturezaObserveValue, null, null);
		IObservableValue<String> txtDadosAdicionaisObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDadosAdicionais);
		// PojoProperties observables do not listen to the bean. A value set on the nota fiscal in
		// code shows in the widget only after the targets are updated again, for example by
		// calling this method again.
		IObservableValue<Object> notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue = PojoProperties
				.value("dadosAdicionais").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtDadosAdicionaisObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue, null, null);
		// Single selection of the combo is bound directly to tipoFrete, so the combo's input
		// elements must be the same type as that property.
		IObservableValue<Object> cvTipoFreteObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvTipoFrete);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalFretePorContaObserveValue = PojoProperties
				.value("tipoFrete").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvTipoFreteObserveSingleSelection,
				notaFiscalServicegetNotaFiscalFretePorContaObserveValue, null, null);
		// SWT.Modify pushes each keystroke into the model straight away, not only when focus
		// leaves the field.
		IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue = PojoProperties
				.value("quantidadeVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue, null, null);
		IObservableValue<String> txtMarcaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMarca);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue = PojoProperties
				.value("marcaVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtMarcaObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue, null, null);
		IObservableValue<String> txtNumeracaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumeracao);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue = PojoProperties
				.value("numeracaoVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtNumeracaoObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue, null, null);
		IObservableValue<String> txtPesoBrutoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtPesoBruto);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoBrutoObserveValue = PojoProperties.value("pesoBruto")
				.observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtPesoBrutoObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalPesoBrutoObserveValue, null, null);
		IObservableValue<String> txtPesoLiqObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtPesoLiq);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue = PojoProperties
				.value("pesoLiquido").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtPesoLiqObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue, null, null);
		IObservableValue<Object> cvEspecieVolumeObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvEspecieVolume);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue = PojoProperties
				.value("especieVolumes").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvEspecieVolumeObserveSingleSelection,
				notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue, null, null);
		IObservableValue<Object> cvTipoEmissaoObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvTipoEmissao);
		// Nested path: tipoFaturamento is read from and written to the object held in
		// notaFiscalId, not from the nota itself. The same applies to serie and numero below.
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdtipoFaturamentoObserveValue = PojoProperties
				.value("notaFiscalId.tipoFaturamento").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvTipoEmissaoObserveSingleSelection,
				notaFiscalServicegetNotaFiscalNotaFiscalIdtipoFaturamentoObserveValue, null, null);
		// cvSerie is a Text, not a ComboViewer, so it is bound by text on Modify rather than by
		// viewer selection.
		IObservableValue<String> cvSerieObserveSingleSelection = WidgetProperties.text(SWT.Modify).observe(cvSerie);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdserieObserveValue = PojoProperties
				.value("notaFiscalId.serie").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvSerieObserveSingleSelection,
				notaFiscalServicegetNotaFiscalNotaFiscalIdserieObserveValue, null, null);
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumero);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdnumeroObserveValue = PojoProperties
				.value("notaFiscalId.numero").observe(viewModel.getNotaFiscal());
		// Only the model-to-widget direction has a converter here, which turns the Long numero
		// into text. Typed text goes back to notaFiscalId.numero through the context's default
		// conversion.
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscalNotaFiscalIdnumeroObserveValue, null,
				DataBindHelper.longToStringConverter());
		IObservableValue<Object> observeTextComboTipoOperacaoObserveWidget = ViewerProperties.singleSelection()
				.observe(cvTipoOperacao);
		IObservableValue<Object> tipoOperacaoNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("indPres").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextComboTipoOperacaoObserveWidget,
				tipoOperacaoNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		// The checkbox state is bound to consumidorFinalBoolean as a Boolean, not to the
		// consumidorFinal value itself.
		IObservableValue<Boolean> observeSelectionBtnConsumidorFinalObserveWidget = WidgetProperties.selection()
				.observe(btnConsumidorFinal);
		IObservableValue<Object> consumidorFinalNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("consumidorFinalBoolean").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeSelectionBtnConsumidorFinalObserveWidget,
				consumidorFinalNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		IObservableValue<Object> cvFinalidadeObserveSingleSelection = ViewerProperties.singleSelection()
				.observe(cvFinalidade);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalFinalidadeObserveValue = PojoProperties
				.value("finalidade").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(cvFinalidadeObserveSingleSelection,
				notaFiscalServicegetNotaFiscalFinalidadeObserveValue, null, null);
		// SWT.NONE listens to no widget event, so typing in txtCfop never reaches natureza.codigo.
		// The binding only copies the model value into the field.
		IObservableValue<String> observeTextTxtCfopObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCfop);
		IObservableValue<Object> naturezadescricaoNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("natureza.codigo").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtCfopObserveWidget,
				naturezadescricaoNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		IObservableValue<Boolean> btnContranotaProdutorObserveSelectionObserveWidget = WidgetProperties.selection()
				.observe(btnContranotaProdutorRural);
		IObservableValue<Object> contranotaProdutorObserveValue = PojoProperties
				.value("contranotaProdutorRural").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(btnContranotaProdutorObserveSelectionObserveWidget, contranotaProdutorObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtTaxaServico);
		IObservableValue<Object> taxaServicoNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties
				.value("taxaServico").observe(viewModel.getNotaFiscal());
		// Widget-to-model goes through stringToBigDecimalConverter, and model-to-widget through
		// bigDecimalToStringConverter with the arguments 2 and 14. Both directions must stay
		// paired, or the field stops round-tripping between text and BigDecimal.
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget,
				taxaServicoNotaFiscalServicegetNotaFiscalObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		// Dados do local de entrega/descarga
		IObservableValue<String> txtRazaoSocialLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtRazaoSocialLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtRazaoSocialLocalEntObserveValue = PojoProperties
				.value("razaoSocialLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtRazaoSocialLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtRazaoSocialLocalEntObserveValue, null, null);
		IObservableValue<String> txtCnpjLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCnpjLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtCnpjLocalEntObserveValue = PojoProperties
				.value("cpfCnpjLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtCnpjLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtCnpjLocalEntObserveValue, null, null);
		IObservableValue<String> txtEnderecoLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtEnderecoLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtEnderecoLocalEntObserveValue = PojoProperties
				.value("enderecoLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtEnderecoLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtEnderecoLocalEntObserveValue, null, null);
		IObservableValue<String> txtMunicipioLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMunicipioLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtMunicipioLocalEntObserveValue = PojoProperties
				.value("municipioLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtMunicipioLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtMunicipioLocalEntObserveValue, null, null);
		IObservableValue<String> txtBairroLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtBairroLocalDesc);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtBairroLocalEntObserveValue = PojoProperties
				.value("bairroLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtBairroLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtBairroLocalEntObserveValue, null, null);
		IObservableValue<String> txtNumeroLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumeroLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtNumeroLocalEntObserveValue = PojoProperties
				.value("numeroLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtNumeroLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtNumeroLocalEntObserveValue, null, null);
		IObservableValue<String> txtUfLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUfLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtUfLocalEntObserveValue = PojoProperties
				.value("ufLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtUfLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtUfLocalEntObserveValue, null, null);
		IObservableValue<String> txtCepLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCepLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtCepLocalEntObserveValue = PojoProperties
				.value("cepLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtCepLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtCepLocalEntObserveValue, null, null);
		IObservableValue<String> txtInscEstLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtInscEstLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtInscEstLocalEntObserveValue = PojoProperties
				.value("inscricaoEstLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtInscEstLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtInscEstLocalEntObserveValue, null, null);
		IObservableValue<String> txtTelefoneLocalEntObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtTelefoneLocalEnt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscaltxtTelefoneLocalEntObserveValue = PojoProperties
				.value("telefoneLocalDescarga").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtTelefoneLocalEntObserveTextObserveWidget,
				notaFiscalServicegetNotaFiscaltxtTelefoneLocalEntObserveValue, null, null);
		// tvProdutos is used with no null or disposal check, so this method requires that table to
		// exist before it is called.
		tvProdutos.setInput(PojoProperties.list("itensNotaFiscal").observe(viewModel.getNotaFiscal()));
		// The payment table may be absent or already disposed. Setting input on a disposed table
		// would throw, so that table is skipped in that case.
		if (tvPagamento != null && !tvPagamento.getTable().isDisposed()) {
			tvPagamento.setInput(PojoProperties.list("formasPagamento").observe(viewModel.getNotaFiscal()));
		}
		// Same guard as for the payment table: the rural producer table is optional.
		if (tvNfProdutorRural != null && !tvNfProdutorRural.getTable().isDisposed()) {
			tvNfProdutorRural.setInput(PojoProperties.list("notasProdutorRuralReferenciadas").observe(viewModel.getNotaFiscal()));
		}
		// The emission date and the totals are bound into the same context, so disposing the
		// returned context also removes them.
		bindDataEmissao(bindingContext);
		bindingTotalizadorNota(bindingContext);

		// Only the tab item is checked here. tvChavesAcessoReferenciado is expected to exist
		// whenever that tab does.
		if (tbiDocumentoReferenciado != null && !tbiDocumentoReferenciado.isDisposed()) {
			tvChavesAcessoReferenciado
					.setInput(PojoProperties.list("chavesAcessoReferenciadas").observe(viewModel.getNotaFiscal()));
		}

		// The SEFAZ bindings are added only while their tab item is present and not disposed.
		if (tbtmSefaz != null && !tbtmSefaz.isDisposed()) {
			bindingTabItemSefaz(bindingContext);
		}

		// Whether the nota is foreign-bound is checked once, at binding time. If that condition
		// changes later, the export bindings are not added or removed until this method runs
		// again.
		if (NotaFiscalViewModel.isNotaExterior(viewModel.getNotaFiscal()) && compositeExportacao != null
				&& !compositeExportacao.isDisposed()) {
			bindingTabItemExportacao(bindingContext);
		}

		// Only null is checked here, not disposal. This field is expected to be either never
		// created or still alive.
		if (txtTabelaPreco != null) {
			// Like txtCfop, SWT.NONE makes this a one-way display of tabelaPreco.nome. Edits in
			// the field are not written back to the model.
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTabelaPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties
					.value("tabelaPreco.nome")
					.observe(viewModel.getNotaFiscal());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget,
					tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}

		// Intermediary bindings follow the same tab-presence rule as SEFAZ.
		if (tbiInformacoesIntermediador != null && !tbiInformacoesIntermediador.isDisposed()) {
			bindingTabItemIntermediador(bindingContext);
		}

		// This runs after every value binding is registered, so the enabled-state rules act on
		// widgets that already hold model values.
		bindingEnabled(bindingContext);
		// Formatting runs last, once every binding has written its initial value into the widgets.
		// Running it earlier would let those writes overwrite the formatting.
		formatarValores();
		// Callers own the returned context and must dispose it to detach all the bindings above.
		return bindingContext;
	}
}
