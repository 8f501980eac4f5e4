package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/**
 * Form for a customer/supplier record. Every widget field here is bound to a property of viewModel
 * or of the object returned by viewModel.getClienteFornecedor(), so renaming a bean property means
 * changing the string key passed to PojoProperties as well. Those keys are resolved by reflection
 * at runtime, and the compiler will not catch a mismatch.
 */
public class ClienteFornecedorDialog extends VelvonorCadastroDialog {

	protected DataBindingContext bindingContext;

	private Text txtNome;
	private Text txtCpfCnpj;
	private Text txtRg;
	private Text txtInscricaoEstadual;
	private Text txtIncricaoMunicipal;
	private Text txtRazaoSocial;
	private Text txtInscricaoSuframa;
	private Button btnInsMunIsento;
	private Button checkButtonTodasEmpresa;
	private Text txtTelefone;
	private Text txtEmail;
	private Text txtCodPais;
	private Text txtMunicipio;
	private Text txtCep;
	private Text txtEndereco;
	private Text txtReferencia;
	private Text txtNumero;
	private Text txtCelular;
	private Text txtObservacao;
	private Text txtComplemento;
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtEmpresa;
	private ComboViewer cvContribuicao;
	private Text txtBairro;
	private Text txtDataNascimento;
	private Text txtPassaporte;
	private ComboViewer cvTipoCadastro;
	private Text txtNomeVendedor;
	private Button btnPermitirSomenteVendasAVista;
	private Text txtNomeContato;
	private ComboViewer cvTipoRegistro;
	private Button checkButtonFornecedorVale;
	private Button btnCondicionalNaoPermitido;
	private Button btnSemLimiteCrediario;
	private MoneyTextField txtCreditoDisponivel;
	private Text txtLimiteUtilizado;
	private Text txtLimiteDisponivel;
	
	/**
	 * Created when the dialog is constructed, before initDataBinding runs. Each
	 * observe(viewModel.getClienteFornecedor()) call captures the object that getter returns at
	 * binding time. If the view model later swaps in a different record object, the widgets stay
	 * bound to the old one unless the bindings are rebuilt.
	 */
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	
	@Override
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.Modify pushes each keystroke into the model immediately rather than waiting for
		// focus loss, so the bean holds partially typed text while the user edits.
		IObservableValue<String> txtRazaoSocialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRazaoSocial);
		IObservableValue<Object> fornecedorHandlergetFornecedorRazaoSocialObserveValue = PojoProperties.value("razaoSocial").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRazaoSocialObserveTextObserveWidget, fornecedorHandlergetFornecedorRazaoSocialObserveValue, null, null);
		IObservableValue<Boolean> btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnPermitirSomenteVendasAVista);
		// The checkbox labelled "only cash sales" writes to the property "bloqueioFinanceiro", not
		// to a property named after the button. A true selection is stored as that flag.
		IObservableValue<Object> fornecedorHandlerVendaAVistaCrediarioObserveValue = PojoProperties.value("bloqueioFinanceiro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget, fornecedorHandlerVendaAVistaCrediarioObserveValue, null, null);
		// The money field is bound through string/BigDecimal converters in both directions. What
		// reaches the bean for empty or malformed text is decided by DataBindHelper, not here.
		IObservableValue<String> observeTextTxtCreditoDisponivelObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCreditoDisponivel);
		IObservableValue<Object> valorCreditoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorCredito").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtCreditoDisponivelObserveWidget, valorCreditoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		// SWT.NONE means no widget event triggers a target-to-model update, so edits made directly
		// in this field are not pushed back. Values flow from the view model to the display.
		IObservableValue<String> observeTextTxtLimiteUtilizadoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtLimiteUtilizado);
		// Unlike most bindings, the credit-limit figures observe viewModel itself rather than the
		// customer/supplier object, so the view model must expose valorLimiteCrediarioUtilizado
		// and valorLimiteCrediarioDisponivel as properties.
		IObservableValue<Object> valorLimiteUtilizadoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioUtilizado").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteUtilizadoObserveWidget, valorLimiteUtilizadoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtLimiteDisponivelObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtLimiteDisponivel);
		IObservableValue<Object> valorLimiteDisponivelCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioDisponivel").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteDisponivelObserveWidget, valorLimiteDisponivelCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> txtNomeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> fornecedorHandlergetFornecedorNomeFantasiaObserveValue = PojoProperties.value("nomeFantasia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeObserveTextObserveWidget, fornecedorHandlergetFornecedorNomeFantasiaObserveValue, null, null);
		IObservableValue<String> txtCpfCnpjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> fornecedorHandlergetFornecedorCpfCnpjObserveValue = PojoProperties.value("cpfCnpj").observe(viewModel.getClienteFornecedor());
		// The converter pair is passed in the opposite order from the BigDecimal bindings. Here
		// the first argument converts the model type toward the widget's string, matching the
		// argument order bindValue expects (target-to-model strategy first). Swapping the helpers
		// would make each converter receive the wrong input type.
		bindingContext.bindValue(txtCpfCnpjObserveTextObserveWidget, fornecedorHandlergetFornecedorCpfCnpjObserveValue, DataBindHelper.cpfCnpjToStringConvert(), DataBindHelper.stringToCpfCnpjConverter());
		IObservableValue<Boolean> btnSemLimiteCrediarioObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnSemLimiteCrediario);
		IObservableValue<Object> fornecedorHandlerNoLimitCrediarioObserveValue = PojoProperties.value("semLimitesCrediario").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnSemLimiteCrediarioObserveSelectionObserveWidget, fornecedorHandlerNoLimitCrediarioObserveValue, null, null);
		IObservableValue<String> txtRgjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRg);
		IObservableValue<Object> fornecedorHandlergetFornecedorRgObserveValue = PojoProperties.value("rg").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRgjObserveTextObserveWidget, fornecedorHandlergetFornecedorRgObserveValue, null, null);
		IObservableValue<String> txtEnderecoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> fornecedorHandlergetFornecedorEnderecoObserveValue = PojoProperties.value("endereco").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEnderecoObserveTextObserveWidget, fornecedorHandlergetFornecedorEnderecoObserveValue, null, null);
		IObservableValue<String> txtComplementoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> fornecedorHandlergetFornecedorComplementoObserveValue = PojoProperties.value("complemento").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtComplementoObserveTextObserveWidget, fornecedorHandlergetFornecedorComplementoObserveValue, null, null);
		// The country is shown through the nested path "pais.nome", and with SWT.NONE the text is
		// effectively display-only. A null pais is read through the nested property chain rather
		// than by a direct getter call.
		IObservableValue<String> txtCodPaisObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCodPais);
		IObservableValue<Object> fornecedorHandlergetFornecedorcodPaisObserveValue = PojoProperties.value("pais.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCodPaisObserveTextObserveWidget, fornecedorHandlergetFornecedorcodPaisObserveValue, null, null);
		IObservableValue<String> txtInscricaoEstadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoEstadual);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoEstadualObserveValue = PojoProperties.value("inscricaoEstadual").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoEstadualObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoEstadualObserveValue, null, null);
		IObservableValue<String> txtIncricaoMunicipalObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIncricaoMunicipal);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue = PojoProperties.value("inscricaoMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtIncricaoMunicipalObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue, null, null);
		IObservableValue<String> txtInscricaoSuframaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoSuframa);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoSuframaObserveValue = PojoProperties.value("inscricaoSuframa").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoSuframaObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoSuframaObserveValue, null, null);
		IObservableValue<Boolean> btnInsMunIsentoObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnInsMunIsento);
		IObservableValue<Object> fornecedorHandlergetFornecedorInsMunIsentoObserveValue = PojoProperties.value("isentoInscMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnInsMunIsentoObserveSelectionObserveWidget, fornecedorHandlergetFornecedorInsMunIsentoObserveValue, null, null);
		IObservableValue<String> txtTelefoneObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> fornecedorHandlergetFornecedorTelefoneObserveValue = PojoProperties.value("telefone").observe(viewModel.getClienteFornecedor());
		// The telephone and celular fields share the phone converters. The ordering follows the
		// CPF/CNPJ binding, not the BigDecimal one.
		bindingContext.bindValue(txtTelefoneObserveTextObserveWidget, fornecedorHandlergetFornecedorTelefoneObserveValue, DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		IObservableValue<String> txtEmailObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> fornecedorHandlergetFornecedorEmailObserveValue = PojoProperties.value("email").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEmailObserveTextObserveWidget, fornecedorHandlergetFornecedorEmailObserveValue, null, null);
		// Viewer single-selection bindings expect the combo's input elements to be of the same
		// type as tipoRegistro. A model value not present in the viewer's input cannot be shown as
		// selected.
		IObservableValue<Object> cvTipoRegistroObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoRegistro);
		IObservableValue<Object> fornecedorHandlergetFornecedorTipoRegistroObserveValue = PojoProperties.value("tipoRegistro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(cvTipoRegistroObserveSingleSelection, fornecedorHandlergetFornecedorTipoRegistroObserveValue, null, null);
		IObservableValue<String> textBairroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> fornecedorHandlergetFornecedorBairroObserveValue = PojoProperties.value("bairro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textBairroObserveTextObserveWidget, fornecedorHandlergetFornecedorBairroObserveValue, null, null);
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtReferencia);
		IObservableValue<Object> fornecedorHandlergetFornecedorReferenciaObserveValue = PojoProperties.value("referencia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textObserveTextObserveWidget, fornecedorHandlergetFornecedorReferenciaObserveValue, null, null);
		// Optional widget: the observation text binding is created only when the layout built this
		// field. The same guard pattern is used for the optional checkboxes and the audit fields
		// below.
		if (txtObservacao != null) {
			IObservableValue<String> txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
			IObservableValue<Object> fornecedorHandlergetFornecedorObservacaoObserveValue = PojoProperties.value("observacoes").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(txtObservacaoObserveTextObserveWidget, fornecedorHandlergetFornecedorObservacaoObserveValue, null, null);
		}
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> viewModelgetFornecedorNumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, viewModelgetFornecedorNumeroObserveValue, null, null);
		IObservableValue<String> txtCelularObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> fornecedorHandlergetFornecedorCelularObserveValue = PojoProperties.value("celular").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCelularObserveTextObserveWidget, fornecedorHandlergetFornecedorCelularObserveValue, DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		IObservableValue<String> observeTextCepObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCep);
		IObservableValue<Object> cepviewModelgetFornecedorObserveValue = PojoProperties.value("cep").observe(viewModel.getClienteFornecedor());
		// The CEP converter ordering matches the phone and CPF/CNPJ bindings.
		bindingContext.bindValue(observeTextCepObserveWidget, cepviewModelgetFornecedorObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());
		// The municipality is selected elsewhere and displayed through
		// "municipio.municipioSiglaEstado". With SWT.NONE, typing here does not change the model.
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
		IObservableValue<Object> municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvTipoCadastro = ViewerProperties.singleSelection().observe(cvTipoCadastro);
		IObservableValue<Object> tipoCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("tipoCadastro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeSingleSelectionCvTipoCadastro, tipoCadastroviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtPassaporteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPassaporte);
		IObservableValue<Object> passaporteviewModelgetFornecedorObserveValue = PojoProperties.value("passaporte").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtPassaporteObserveWidget, passaporteviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeTextComboContribuicaoObserveWidget = ViewerProperties.singleSelection().observe(cvContribuicao);
		IObservableValue<Object> contribuicaoIcmsviewModelgetFornecedorObserveValue = PojoProperties.value("contribuicaoIcms").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextComboContribuicaoObserveWidget, contribuicaoIcmsviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<String> observeTextDataNascimentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataNascimento);
		IObservableValue<Object> dataNascimentoviewModelgetFornecedorObserveValue = PojoProperties.value("dataNascimento").observe(viewModel.getClienteFornecedor());
		// The birth date uses the string-to-date converter as the first argument, the same order
		// as the BigDecimal bindings. The parse format is owned by DataBindHelper.
		bindingContext.bindValue(observeTextDataNascimentoObserveWidget, dataNascimentoviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		// WidgetProperties.text() with no event argument observes the text without any update
		// event, so this field, like the other SWT.NONE ones, shows the seller's "codigoNome"
		// without writing back.
		IObservableValue<String> observeTextTxtNomeVendedorObserveWidget = WidgetProperties.text().observe(txtNomeVendedor);
		IObservableValue<Object> vendedorviewModelgetFornecedorObserveValue = PojoProperties.value("funcionario.codigoNome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtNomeVendedorObserveWidget, vendedorviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> txtNomeContatoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeContato);
		IObservableValue<Object> txtNomeContatoObserveValue = PojoProperties.value("nomeContato").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeContatoObserveTextObserveWidget, txtNomeContatoObserveValue, null, null);
		if(btnCondicionalNaoPermitido != null){
			IObservableValue<Boolean> btnNaoPermitirCondicionalObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnCondicionalNaoPermitido);
			IObservableValue<Object> condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue = PojoProperties.value("condicionalNaoPermitido").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(btnNaoPermitirCondicionalObserveSelectionObserveWidget, condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue, null, null);
		}
		if(checkButtonFornecedorVale != null) {
			IObservableValue<Boolean> btnFornecedorValeObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonFornecedorVale);
			IObservableValue<Object> fornecedorHandlergetFornecedorValeObserveValue = PojoProperties.value("fornecedorValePedagio").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(btnFornecedorValeObserveSelectionObserveWidget, fornecedorHandlergetFornecedorValeObserveValue, null, null);
		}

		// The audit fields bind to paths under "log", such as "log.dataCadastro" and
		// "log.usuarioCadastro.nome". Their SWT.Modify updates will try to write back through the
		// nested path, so these widgets are only useful as output unless the log objects accept
		// the set.
		if (txtDataCadastro != null) {
			IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
			IObservableValue<Object> logdataCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		}
		if (txtDataAlteracao != null) {
			IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
			IObservableValue<Object> logdataAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		}
		if (txtEmpresa != null) {
			IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
			// "empresa" is bound with no converter, so the observed value goes into the text
			// widget as-is. This works only if the model property type is compatible with String.
			IObservableValue<Object> empresaviewModelgetFornecedorObserveValue = PojoProperties.value("empresa").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaviewModelgetFornecedorObserveValue, null, null);
		}
		if (txtUsuarioCadastro != null) {
			IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
			IObservableValue<Object> logusuarioCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroviewModelgetFornecedorObserveValue, null, null);
		}
		if (txtUsuarioAlteracao != null) {
			IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
			IObservableValue<Object> logusuarioAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoviewModelgetFornecedorObserveValue, null, null);
		}
		// The returned context is also kept in the protected field, so subclasses and the base
		// dialog refer to the same instance.
		return bindingContext;
	}
}
