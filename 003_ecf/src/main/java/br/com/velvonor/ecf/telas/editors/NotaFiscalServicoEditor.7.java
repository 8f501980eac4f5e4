package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class NotaFiscalServicoEditor extends VelvonorEditor{
	private DataBindingContext bindingContext;

	private Long origemOrdemServico;
	private Text txtUFEnderecoEmpresaTomador;
	private Text txtEnderecoTomador ;
	private Text txtBairroTomador ;
	private Text txtCepTomador ;
	private Text txtCidadeTomador;
	private Table tableServicos;
	private Text txtAliquotaCofins;
	private Text txtValorCofins;
	private Text txtAliquotaCsll;
	private Text txtValorCsll;
	private Text txtAliquotaInss;
	private Text txtValorInss;
	private Text txtAliquotaIrpf;
	private Text txtValorIrpf;
	private Text txtAliquotaPis;
	private Text txtValorPis;
	private Text txtDescricaoImposto;
	private Button btnImpostosRetidos;
	private Button btnIssRetido;
	private Table table;
	private Combo comboTipoTributacao;

	private Button btnPagamento;
	private Button btnRemoverPagto;

	private Button btnRemoverServico;

	private Button btnCliente;

	private Button btnServico;

	private NotaFiscalServicoViewModel notaFiscalViewModel;

	private ItemNotaFiscalServicoViewModel itemNotaViewModel;
	private Text txtItemServicoDescricao;
	private Text txtItemServicoValor;
	private Text txtItemServicoAliquota;
	private Text txtItemServicoDesconto;
	private Text txtItemServicoBaseCalculo;
	private Text txtItemServicoCodigoAtividade;
	private Text txtItemServicoValorDeducao;
	private Text txtItemServicoDeducao;
	private Text txtItemServicoServicoNFSe;
	private Text txtItemServicoSubServicoNFSe;
	private Text txtItemServicoCnae;
	private ItemNotaFiscalServico itemNotaUnitaria;
	private Button btnDeducao;

	protected DataBindingContext initDataBindingEnableDisable() {
		// One observable is shared by the ten retained-tax fields, so all ten are always enabled
		// or disabled together. With null strategies, each binding uses the default strategies in
		// both directions. PojoProperties does not listen for bean changes, so the enabled state
		// reflects the model value at bind time or when targets are refreshed.
		IObservableValue impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue = PojoProperties.value("notaLiberadaEdicaoOrImpostoRetido").observe(notaFiscalViewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaCofins), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaIrpf), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorCsll), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorCofins), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaInss), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorInss), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaPis), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorPis), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorIrpf), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAliquotaCsll), impostosRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);


	// This flag drives the header controls: tax type, table, retention buttons, client, payment
	// and save.
	IObservableValue notaLiberadaEdicaoServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicao").observe(notaFiscalViewModel);
	bindingContext.bindValue(WidgetProperties.enabled().observe(comboTipoTributacao), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(table), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnImpostosRetidos), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnIssRetido), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(txtDescricaoImposto), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnCliente), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	// btnSalvar is not declared here; it comes from VelvonorEditor. Its enabled state follows
	// the same notaLiberadaEdicao flag as the other header controls.
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnSalvar), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
	// Removing a payment has its own combined flag, kept separate from the general edit flag.
	IObservableValue btnRemoverPagamentoServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicaoOrSemFormaPagamento").observe(notaFiscalViewModel);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverPagto), btnRemoverPagamentoServiceNfseObserveValue, null, null);
	IObservableValue btnPagamentoServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicaoOrHasPagamento").observe(notaFiscalViewModel);
	bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), btnPagamentoServiceNfseObserveValue, null, null);
	// The company preference picks one of two layouts. The item table and its buttons are bound
	// only when items are inserted one by one through the table. In single-item mode, only the
	// deduction fields of itemNotaUnitaria are bound.
	if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
		bindingContext.bindValue(WidgetProperties.enabled().observe(tableServicos), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnServico), notaLiberadaEdicaoServiceNfseObserveValue, null, null);
		// Removing items is gated by its own combined flag rather than by notaLiberadaEdicao
		// alone.
		IObservableValue btnRemoverItensServiceNfseObserveValue = PojoProperties.value("notaLiberadaEdicaoOrSemItens").observe(notaFiscalViewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverServico), btnRemoverItensServiceNfseObserveValue, null, null);
		IObservableValue btnServicoServiceNfseObserveValue = PojoProperties.value("liberadoInserirServico").observe(notaFiscalViewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnServico), btnServicoServiceNfseObserveValue, null, null);

	} else {
		// This branch observes itemNotaUnitaria directly, so that field must already hold an item
		// before this method runs. The deduction value and justification fields are enabled only
		// while deducaoIss is true.
		IObservableValue deducaoItemServicoUnitarioEdicaoServiceNfseObserveValue = PojoProperties.value("deducaoIss").observe(itemNotaUnitaria);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtItemServicoValorDeducao), deducaoItemServicoUnitarioEdicaoServiceNfseObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtItemServicoDeducao), deducaoItemServicoUnitarioEdicaoServiceNfseObserveValue, null, null);
	}
	// This returns the same bindingContext field, not a new context. The field must be created
	// before this method is called, or every bindValue above fails.
	return bindingContext;
	}

	public NotaFiscalServicoViewModel getNotaFiscalViewModel() {
		return notaFiscalViewModel;
	}

	public void setNotaFiscalViewModel(NotaFiscalServicoViewModel notaFiscalViewModel) {
		this.notaFiscalViewModel = notaFiscalViewModel;
	}

	public ItemNotaFiscalServicoViewModel getItemNotaViewModel() {
		return itemNotaViewModel;
	}

	public void setItemNotaViewModel(ItemNotaFiscalServicoViewModel itemNotaViewModel) {
		this.itemNotaViewModel = itemNotaViewModel;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}


	private void bindingEnderecoTomador(DataBindingContext bindingContext) {
		// Binds to the invoice's own taker address when one is set, otherwise to the taker's address
		boolean isEnderecoSecundario = notaFiscalViewModel.getNotaFiscalServico().getEnderecoTomador() != null;
		// Event type 0 makes the widget side register no change listener. Typing in these fields
		// is therefore not pushed to the model by events, and the fields act as a display of the
		// address.
		IObservableValue observeTextTxtTomadorEnderecoObserveWidget = WidgetProperties.text(0).observe(txtEnderecoTomador);
		IObservableValue tomadorenderecoServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(isEnderecoSecundario ?"enderecoTomador.endereco" : "tomador.endereco").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorEnderecoObserveWidget, tomadorenderecoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtTomadorBairroObserveWidget = WidgetProperties.text(0).observe(txtBairroTomador);
		IObservableValue tomadorbairroServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(isEnderecoSecundario ?"enderecoTomador.bairro" : "tomador.bairro").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorBairroObserveWidget, tomadorbairroServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtTomadorCepObserveWidget = WidgetProperties.text(0).observe(txtCepTomador);
		IObservableValue tomadorcepServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(isEnderecoSecundario ?"enderecoTomador.cep" : "tomador.cep").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorCepObserveWidget, tomadorcepServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtTomadorCidadeObserveWidget = WidgetProperties.text(0).observe(txtCidadeTomador);
		// Passing NotaFiscalServico.class gives the nested path a declared bean type instead of
		// inferring it from the observed instance.
		IObservableValue tomadormunicipionomeServiceNfsegetNotaFiscalServicoObserveValue =
				PojoProperties.value(NotaFiscalServico.class, isEnderecoSecundario ? "enderecoTomador.municipio.nome" :"tomador.municipio.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorCidadeObserveWidget, tomadormunicipionomeServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		// SWT.NONE has the same effect as 0 above: the state abbreviation is shown but not written
		// back on edit.
		IObservableValue observeTextTxtTomadorUFEnderecoEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUFEnderecoEmpresaTomador);
		IObservableValue tomadormunicipioestadosiglaServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value(NotaFiscalServico.class,  isEnderecoSecundario ?"enderecoTomador.municipio.estado.sigla" :"tomador.municipio.estado.sigla").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTextTxtTomadorUFEnderecoEmpresaObserveWidget, tomadormunicipioestadosiglaServiceNfsegetNotaFiscalServicoObserveValue, null, null);
	}

	
	
	/**
	 * All targets here observe itemNotaUnitaria, except the CNAE field, so the item must exist
	 * before this is called. Monetary fields use SWT.Modify, so the model is updated on every
	 * keystroke, not only when focus leaves the field.
	 */
	private void bindingItemServicoUnitario(DataBindingContext bindingContext) {

		IObservableValue observeTextTxtItemServicoValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoValor);
		IObservableValue valorServicogetNotaFiscalServicoObserveValue = 
				PojoProperties.value("valorServico").observe(itemNotaUnitaria);
		// Text becomes BigDecimal on the way to the model, and the model value is formatted back
		// with bigDecimalToStringConverter(2, 14). The same converter pair is used for every
		// numeric item field, so a change to the format must be made in all of them.
		bindingContext.bindValue(observeTextTxtItemServicoValorObserveWidget, valorServicogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoBaseCalculoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoBaseCalculo);
		IObservableValue valorBaseCalculogetNotaFiscalServicoObserveValue = 
				PojoProperties.value("valorBaseCalculo").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoBaseCalculoObserveWidget, valorBaseCalculogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoDesconto);
		IObservableValue valorDescontogetNotaFiscalServicoObserveValue =
				PojoProperties.value("valorDesconto").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoDescontoObserveWidget, valorDescontogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoAliquotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoAliquota);
		IObservableValue aliquotagetNotaFiscalServicoObserveValue = 
				PojoProperties.value("aliquota").observe(itemNotaUnitaria);
		// The rate goes through the same BigDecimal converters as the money values.
		bindingContext.bindValue(observeTextTxtItemServicoAliquotaObserveWidget, aliquotagetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		// The checkbox selection writes deducaoIss. That same property enables the deduction
		// fields in initDataBindingEnableDisable.
		IObservableValue observeSelectionBtnDeducaoIssObserveWidget = WidgetProperties.selection().observe(btnDeducao);
		IObservableValue issRetidoServiceNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value("deducaoIss").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeSelectionBtnDeducaoIssObserveWidget, issRetidoServiceNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtItemServicoDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoDescricao);
		IObservableValue descricaoItemServicoNotaFiscalServicoObserveValue =
				PojoProperties.value("descricaoServico").observe(itemNotaUnitaria);
		// The description is bound as plain text with no converter. An empty field is stored as an
		// empty string rather than null.
		bindingContext.bindValue(observeTextTxtItemServicoDescricaoObserveWidget, descricaoItemServicoNotaFiscalServicoObserveValue, null, null);

		IObservableValue observeTextTxtItemServicoValorDeducaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoValorDeducao);
		IObservableValue valorDeducaogetNotaFiscalServicoObserveValue = 
				PojoProperties.value("valorDeducao").observe(itemNotaUnitaria);
			// The deduction value is still bound when the field is disabled. Disabling only stops
			// user input; it does not clear the value.
			bindingContext.bindValue(observeTextTxtItemServicoValorDeducaoObserveWidget, valorDeducaogetNotaFiscalServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue observeTextTxtItemServicoJustificativaDeducaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtItemServicoDeducao);
		IObservableValue justificativaDeducaoItemServicoNotaFiscalServicoObserveValue = 
				PojoProperties.value("justificativaDeducao").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoJustificativaDeducaoObserveWidget, justificativaDeducaoItemServicoNotaFiscalServicoObserveValue, null, null);
		// The service codes come from the nested servico object and use SWT.NONE. They are shown
		// for the chosen service but are not edited here.
		IObservableValue observeTextTxtItemServicoServicoNFSeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtItemServicoServicoNFSe);
		IObservableValue servicoNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value("servico.codigoServicoNfse").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoServicoNFSeObserveWidget, servicoNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtItemSubServicoServicoNFSeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtItemServicoSubServicoNFSe);
		IObservableValue subServicoNfsegetNotaFiscalServicoObserveValue = 
				PojoProperties.value("servico.codigoSubServicoNfse").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemSubServicoServicoNFSeObserveWidget, subServicoNfsegetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTextTxtItemServicoCodigoAtividadeNFSeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtItemServicoCodigoAtividade);
		IObservableValue codigoAtividadeGetNotaFiscalServicoObserveValue = 
		PojoProperties.value("servico.codigoAtividade").observe(itemNotaUnitaria);
		bindingContext.bindValue(observeTextTxtItemServicoCodigoAtividadeNFSeObserveWidget, codigoAtividadeGetNotaFiscalServicoObserveValue, null, null);
		IObservableValue observeTexttxtItemServicoCnaeNFSeObserveWidget  = WidgetProperties.text(SWT.NONE).observe(txtItemServicoCnae);
		// The CNAE is read from the invoice, not from itemNotaUnitaria, even though the field sits
		// with the item fields. Replacing the item does not change it.
		IObservableValue codigoCnaeGetNotaFiscalServicoObserveValue = 
				PojoProperties.value("codigoCnae").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(observeTexttxtItemServicoCnaeNFSeObserveWidget, codigoCnaeGetNotaFiscalServicoObserveValue, null, null);
	}
}
