package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form editor for one NotaFiscalServico: every widget is bound to a property of the note held by
 * notaFiscalViewModel, so the model is read from and written to through these bindings rather than
 * by hand.
 */
public class NotaFiscalServicoEditor extends VelvonorEditor {

	private DataBindingContext bindingContext;
	private Text txtSerie;
	private Text txtCodigoVerificacao;
	private Text txtNumeroNFSe;
	private Text txtDataHoraSaida;
	private Text txtRazaoSocialEmpresa;
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtInformacaoAdicional;
	private Text txtUFEnderecoEmpresa;
	private Text txtRazaoSocialEmpresaTomador;
	private Text txtCnpjTomador;
	private Text txtInscricaoEstadualTomador;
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
	private Text txtAliquotaIss;
	private Text txtValorIss;
	private Text txtDescricaoImposto;
	private ComboViewer cvStatus;
	private ComboViewer cvTipotributacao;
	private TableViewer tvServicos;
	private Label lblTotalNFSe;
	private Label lblTotalIss;
	private Label lblTroco;
	private Label lblTotalPago;
	private Button btnImpostosRetidos;
	private Button btnIssRetido;
	private TableViewer tvFormaPagamento;
	private Text txtNrLote;
	private Section sctnTroco;
	private NotaFiscalServicoViewModel notaFiscalViewModel;
	private Text txtFuncionario;
	private ComboViewer cvOperacao;
	private ComboViewer cvExigibilidadeIss;
	private Button btnIncentivadorCultural;
	private Button btnIncentivoFiscal;

	/**
	 * Builds a new DataBindingContext on each call and binds every widget to the current
	 * NotaFiscalServico. All widgets and notaFiscalViewModel must already exist; apart from
	 * cvOperacao and cvExigibilidadeIss, none is checked for null or disposal, so this must run
	 * after the controls are created.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> nrLoteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNrLote);
		// The nested path "loteNfse.numeroLote" is resolved through loteNfse, so the observed
		// target follows whatever lote the note holds when the binding reads or writes.
		IObservableValue<Object> nrLoteObserveValue = PojoProperties.value("loteNfse.numeroLote").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(nrLoteObserveWidget, nrLoteObserveValue, null, null);

		IObservableValue<String> serieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);
		IObservableValue<Object> serieObserveValue = PojoProperties.value("serieRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(serieObserveWidget, serieObserveValue, null, null);

		IObservableValue<String> numeroNfseObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroNFSe);
		IObservableValue<Object> numeroNfseObserveValue = PojoProperties.value("numeroRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(numeroNfseObserveWidget, numeroNfseObserveValue, null, null);

		// The verification code is bound only when the logged company's NFS-e municipality uses
		// the GOVERNA standard; for other standards txtCodigoVerificacao stays unbound and never
		// updates the model. This chain assumes a preference, a municipality and a standard are
		// all set.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao().equals(PadraoProvedorNfseEnum.GOVERNA)) {
			IObservableValue<String> codigoVerificacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoVerificacao);
			IObservableValue<Object> codigoVerificacaoObserveValue = PojoProperties.value("codigoVerificacao").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(codigoVerificacaoObserveWidget, codigoVerificacaoObserveValue, null, null);
		}

		IObservableValue<String> dataEmissaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataHoraSaida);
		IObservableValue<Object> dataEmissaoObserveValue = PojoProperties.value("dataEmissaoRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		// Text and date convert with the same pattern in both directions, so a value written to
		// the model reads back the same, e.g. "05/03/2024 14:30:00". Text in any other shape must
		// go through stringToDateConverter before reaching dataEmissaoRps.
		bindingContext.bindValue(dataEmissaoObserveWidget, dataEmissaoObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"), DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));

		// The combo selection is the statusRps value itself, so the viewer input must hold the
		// same kind of objects as that property for the selection to show.
		IObservableValue<Object> comboValueStatusOwnerServicoObserveWidget = ViewerProperties.singleSelection().observe(cvStatus);
		IObservableValue<Object> statusServicoObserveValue = PojoProperties.value("statusRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(comboValueStatusOwnerServicoObserveWidget, statusServicoObserveValue, null, null);

		IObservableValue<Object> comboValueTipoTributacaoObserveWidget = ViewerProperties.singleSelection().observe(cvTipotributacao);
		IObservableValue<Object> tipoTributacaoObserveValue = PojoProperties.value("tipoTributacao").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(comboValueTipoTributacaoObserveWidget, tipoTributacaoObserveValue, null, null);

		// Company and tomador fields observe text with SWT.NONE instead of SWT.Modify, unlike the
		// editable fields, so typing in them does not push changes to the model as it happens.
		IObservableValue<String> textEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresa);
		IObservableValue<Object> nomeEmpresaObserveValue = PojoProperties.value("prestador.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(textEmpresaObserveWidget, nomeEmpresaObserveValue, null, null);

		IObservableValue<String> cnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpj);
		IObservableValue<Object> cnpjObserveValue = PojoProperties.value("prestador.cpfCnpj").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(cnpjObserveWidget, cnpjObserveValue, null, null);

		IObservableValue<String> inscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadual);
		IObservableValue<Object> inscricaoEstadualObserveValue = PojoProperties.value("prestador.inscricaoEstadual").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(inscricaoEstadualObserveWidget, inscricaoEstadualObserveValue, null, null);

		IObservableValue<String> enderecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEndereco);
		IObservableValue<Object> enderecoObserveValue = PojoProperties.value("prestador.endereco").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(enderecoObserveWidget, enderecoObserveValue, null, null);

		IObservableValue<String> bairroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBairro);
		IObservableValue<Object> bairroObserveValue = PojoProperties.value("prestador.bairro").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(bairroObserveWidget, bairroObserveValue, null, null);

		IObservableValue<String> cepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue<Object> cepObserveValue = PojoProperties.value("prestador.cep").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(cepObserveWidget, cepObserveValue, null, null);

		IObservableValue<String> cidadeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCidade);
		IObservableValue<Object> cidadeObserveValue = PojoProperties.value("prestador.municipio.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(cidadeObserveWidget, cidadeObserveValue, null, null);

		IObservableValue<String> ufObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUFEnderecoEmpresa);
		// Only this binding passes NotaFiscalServico.class, so the three-level path is typed by
		// the class rather than by the runtime object.
		IObservableValue<Object> ufObserveValue = PojoProperties.value(NotaFiscalServico.class, "prestador.municipio.estado.sigla").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(ufObserveWidget, ufObserveValue, null, null);

		IObservableValue<String> tomadorNomeEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialEmpresaTomador);
		IObservableValue<Object> tomadorrazaoSocialObserveValue = PojoProperties.value("tomador.nomeFantasia").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(tomadorNomeEmpresaObserveWidget, tomadorrazaoSocialObserveValue, null, null);

		IObservableValue<String> tomadorCnpjObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpjTomador);
		IObservableValue<Object> tomadorCnpjObserveValue = PojoProperties.value("tomador.cpfCnpj").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(tomadorCnpjObserveWidget, tomadorCnpjObserveValue, null, null);

		IObservableValue<String> tomadorInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscricaoEstadualTomador);
		IObservableValue<Object> tomadorInscricaoEstadualObserveValue = PojoProperties.value("tomador.inscricaoEstadual").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(tomadorInscricaoEstadualObserveWidget, tomadorInscricaoEstadualObserveValue, null, null);

		// Total labels use the money converter to display two decimals over up to 14 digits. The
		// string-to-BigDecimal side is there only to complete the pair, since a label is never
		// edited.
		IObservableValue<String> lblValorTotalNFSeObserveWidget = WidgetProperties.text().observe(lblTotalNFSe);
		IObservableValue<Object> lblValorTotalNFSeObserveValue = PojoProperties.value("valorLiquidoRps").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblValorTotalNFSeObserveWidget, lblValorTotalNFSeObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> lblValorTotalPagoObserveWidget = WidgetProperties.text().observe(lblTotalPago);
		IObservableValue<Object> lblValorTotalPagoObserveValue = PojoProperties.value("valorTotalPago").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblValorTotalPagoObserveWidget, lblValorTotalPagoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> lblTrocoObserveWidget = WidgetProperties.text().observe(lblTroco);
		IObservableValue<Object> lblTrocoObserveValue = PojoProperties.value("troco").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblTrocoObserveWidget, lblTrocoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> lblValorTotalIssObserveWidget = WidgetProperties.text().observe(lblTotalIss);
		IObservableValue<Object> lblValorTotalIssObserveValue = PojoProperties.value("valorTotalIss").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(lblValorTotalIssObserveWidget, lblValorTotalIssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		IObservableValue<String> outrosInformacoesObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoImposto);
		IObservableValue<Object> outrosInformacoesObserveValue = PojoProperties.value("descricaoImposto").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(outrosInformacoesObserveWidget, outrosInformacoesObserveValue, null, null);

		// Additional information is bound only for companies in São Paulo state whose municipality
		// is named "Ribeirão Preto", compared without case. The first check guards only
		// getParametrosEmpresaLogada; the state and municipality lookups must also be non-null.
		if (EmpresaHelper.getParametrosEmpresaLogada() != null && EmpresaHelper.getEstadoEmpresaLogada().isSaoPaulo() && EmpresaHelper.getParametrosEmpresaLogada().getEmpresa().getMunicipio().getNome()
				.equalsIgnoreCase("Ribeirão Preto")) {
			IObservableValue<String> informacaoAdicionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInformacaoAdicional);
			IObservableValue<Object> informacaoAdicionalObserveValue = PojoProperties.value("informacoesAdicionais").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(informacaoAdicionalObserveWidget, informacaoAdicionalObserveValue, null, null);
		}

		// Each retained tax rate and value converts text to BigDecimal when typed and back with
		// two decimals and up to 14 digits. Unlike the totals, these use the plain numeric
		// converter, so they hold no money formatting that would have to be parsed back.
		IObservableValue<String> aliquotaCofinsObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaCofins);
		IObservableValue<Object> aliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofinsRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaCofinsObserveWidget, aliquotaCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorCofinsObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCofins);
		IObservableValue<Object> valorCofinsObserveValue = PojoProperties.value("valorCofinsRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorCofinsObserveWidget, valorCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaInssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaInss);
		IObservableValue<Object> aliquotaInssObserveValue = PojoProperties.value("aliquotaInssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaInssObserveWidget, aliquotaInssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorInssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorInss);
		IObservableValue<Object> valorInssObserveValue = PojoProperties.value("valorInssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorInssObserveWidget, valorInssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaCsllObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaCsll);
		IObservableValue<Object> aliquotaCsllObserveValue = PojoProperties.value("aliquotaCsllRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaCsllObserveWidget, aliquotaCsllObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorCsllObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCsll);
		IObservableValue<Object> valorCsllObserveValue = PojoProperties.value("valorCsllRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorCsllObserveWidget, valorCsllObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaPisObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaPis);
		IObservableValue<Object> aliquotaPisObserveValue = PojoProperties.value("aliquotaPisRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaPisObserveWidget, aliquotaPisObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorPisObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorPis);
		IObservableValue<Object> valorPisObserveValue = PojoProperties.value("valorPisRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorPisObserveWidget, valorPisObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaIrpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIrpf);
		IObservableValue<Object> aliquotaIrpfObserveValue = PojoProperties.value("aliquotaIrpfRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaIrpfObserveWidget, aliquotaIrpfObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorIrpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIrpf);
		IObservableValue<Object> valorIrpfObserveValue = PojoProperties.value("valorIrpfRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorIrpfObserveWidget, valorIrpfObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> aliquotaIssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIss);
		IObservableValue<Object> aliquotaIssObserveValue = PojoProperties.value("aliquotaIssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(aliquotaIssObserveWidget, aliquotaIssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> valorIssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIss);
		IObservableValue<Object> valorIssObserveValue = PojoProperties.value("valorIssRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(valorIssObserveWidget, valorIssObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		// Check buttons bind their selection state to the flags, so toggling a button writes the
		// flag straight into the note.
		IObservableValue<Boolean> selectionIssRetidoObserveWidget = WidgetProperties.selection().observe(btnIssRetido);
		IObservableValue<Object> issRetidoObserveValue = PojoProperties.value("issRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(selectionIssRetidoObserveWidget, issRetidoObserveValue, null, null);

		IObservableValue<Boolean> selectionImpostosRetidosObserveWidget = WidgetProperties.selection().observe(btnImpostosRetidos);
		IObservableValue<Object> impostosRetidosObserveValue = PojoProperties.value("impostosRetido").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(selectionImpostosRetidosObserveWidget, impostosRetidosObserveValue, null, null);

		IObservableValue<Color> foregroundSctnTrocoObserveWidget = WidgetProperties.foreground().observe(sctnTroco);
		// This one observes the editor itself, not the note: the Troco section's foreground colour
		// follows this editor's nameLabelTroco property, which must return a Color for the binding
		// to work.
		IObservableValue<Object> colorLabelTrocoObserveValue = PojoProperties.value("nameLabelTroco").observe(this);
		bindingContext.bindValue(foregroundSctnTrocoObserveWidget, colorLabelTrocoObserveValue, null, null);

		IObservableValue<String> textFuncionarioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFuncionario);
		IObservableValue<Object> textFuncionarioObserveValue = PojoProperties.value("funcionario.nome").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(textFuncionarioObserveWidget, textFuncionarioObserveValue, null, null);

		// These combos may not have been created or may already be disposed, depending on the
		// layout built; the binding is skipped in that case so a disposed control is never
		// observed.
		if (cvOperacao != null && !cvOperacao.getCombo().isDisposed()) {
			IObservableValue<Object> selectionOperacaoObserveWidget = ViewerProperties.singleSelection().observe(cvOperacao);
			IObservableValue<Object> operacaoObserveValue = PojoProperties.value("tipoOperacaoDSF").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(selectionOperacaoObserveWidget, operacaoObserveValue, null, null);
		}

		if (cvExigibilidadeIss != null && !cvExigibilidadeIss.getCombo().isDisposed()) {
			IObservableValue<Object> selectionExigibilidadeIssObserveWidget = ViewerProperties.singleSelection().observe(cvExigibilidadeIss);
			IObservableValue<Object> exigibilidadeIssObserveValue = PojoProperties.value("exigibilidadeIss").observe(notaFiscalViewModel.getNotaFiscalServico());
			bindingContext.bindValue(selectionExigibilidadeIssObserveWidget, exigibilidadeIssObserveValue, null, null);
		}

		IObservableValue<Boolean> incentivoFiscalObserveWidget = WidgetProperties.selection().observe(btnIncentivoFiscal);
		IObservableValue<Object> incentivoFiscalObserveValue = PojoProperties.value("incentivoFiscal").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(incentivoFiscalObserveWidget, incentivoFiscalObserveValue, null, null);

		IObservableValue<Boolean> incentivadorCulturalObserveWidget = WidgetProperties.selection().observe(btnIncentivadorCultural);
		IObservableValue<Object> incentivadorCulturalObserveValue = PojoProperties.value("incentivadorCultural").observe(notaFiscalViewModel.getNotaFiscalServico());
		bindingContext.bindValue(incentivadorCulturalObserveWidget, incentivadorCulturalObserveValue, null, null);

		// -------------------------- Forma Pagamento --------------------------------------
		tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		// Payment forms are given as an observed list with ArrayContentProvider rather than an
		// observable content provider, so this table does not follow later list changes the way
		// tvServicos does.
		tvFormaPagamento.setInput(PojoProperties.list("formasPagamentos").observe(notaFiscalViewModel.getNotaFiscalServico()));

		// -------------------------- Endereço Tomador --------------------------------------
		bindingEnderecoTomador(bindingContext);

		// -------------------------- Serviços --------------------------------------
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico()) {
			// With batch entry, the service table follows itensServico through an observable list,
			// so items added to or removed from the note show up without resetting input. With
			// unit entry, bindingItemServicoUnitario binds the single-item fields instead and the
			// table is left unbound here.
			tvServicos.setContentProvider(new ObservableListContentProvider());
			tvServicos.setInput(PojoProperties.list("itensServico").observe(notaFiscalViewModel.getNotaFiscalServico()));
		} else {
			bindingItemServicoUnitario(bindingContext);
		}

		// Returns the same context stored in bindingContext, so the caller and the editor share
		// it.
		return bindingContext;
	}

}
