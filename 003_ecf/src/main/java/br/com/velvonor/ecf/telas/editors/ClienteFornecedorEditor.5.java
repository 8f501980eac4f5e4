package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

// Data-binding setup that connects the editor's widgets to the properties of
// the client/supplier record exposed by the view model.
public class ClienteFornecedorEditor extends VelvonorEditor {

	private Text txtNome;
	private Text txtCpfCnpj;
	private Text txtRg;
	private Text txtEndereco;
	private Text txtInscricaoEstadual;
	private Text txtIncricaoMunicipal;
	private Text txtEmail;
	private Text txtTelefone;
	private Text txtCelular;
	private Text txtRazaoSocial;
	private Text txtCep;
	private Text txtComplemento;
	private Button btnInsMunIsento;
	private Text referencias;
	private Text txtBairro;
	private Text txtCodPais;
	private Button checkButtonTodasEmpresa;
	private Text txtNumero;
	private Text txtObservacao;
	private Text txtMunicipio;
	private ComboViewer cvTipoCadastro;
	private Text txtPassaporte;
	private ComboViewer cvTipoRegistro;
	private Text txtEmpresa;
	private Text txtUsuarioCadastro;
	private Text txtDataCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtDataAlteracao;
	private ComboViewer cvContribuicao;
	private TableViewer tvContatosAdicionais;
	private Button checkButtonFornecedorVale;
	private Text txtNomeVendedor;
	private Text txtDataNascimento;
	private MoneyTextField txtCreditoDisponivel;
	private Text txtLimiteUtilizado;
	private Text txtLimiteDisponivel;
	private Button btnSemLimiteCrediario;
	private Button btnCondicionalNaoPermitido;
	private Button btnPermitirSomenteVendasAVista;
	private ClienteFornecedorViewModel viewModel;
	private Text txtNomeContato;
	private Text txtInscricaoSuframa;
	private DataBindingContext bindingContext;
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtRazaoSocialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRazaoSocial);
		IObservableValue<Object> fornecedorHandlergetFornecedorRazaoSocialObserveValue = PojoProperties.value("razaoSocial").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRazaoSocialObserveTextObserveWidget, fornecedorHandlergetFornecedorRazaoSocialObserveValue, null, null);
		IObservableValue<String> txtNomeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> fornecedorHandlergetFornecedorNomeFantasiaObserveValue = PojoProperties.value("nomeFantasia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeObserveTextObserveWidget, fornecedorHandlergetFornecedorNomeFantasiaObserveValue, null, null);
		IObservableValue<String> txtCpfCnpjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> fornecedorHandlergetFornecedorCpfCnpjObserveValue = PojoProperties.value("cpfCnpj").observe(viewModel.getClienteFornecedor());
		// In bindValue the third argument is the widget-to-model strategy and the fourth is the
		// model-to-widget strategy. Here the first converter turns a CPF/CNPJ value into a string
		// and the second turns a string into a CPF/CNPJ, which is the opposite order from the
		// string-to-value then value-to-string pattern used by the money and date bindings further
		// down.
		bindingContext.bindValue(txtCpfCnpjObserveTextObserveWidget, fornecedorHandlergetFornecedorCpfCnpjObserveValue, DataBindHelper.cpfCnpjToStringConvert(), DataBindHelper.stringToCpfCnpjConverter());
		IObservableValue<String> txtRgjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRg);
		IObservableValue<Object> fornecedorHandlergetFornecedorRgObserveValue = PojoProperties.value("rg").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRgjObserveTextObserveWidget, fornecedorHandlergetFornecedorRgObserveValue, null, null);
		IObservableValue<String> txtEnderecoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> fornecedorHandlergetFornecedorEnderecoObserveValue = PojoProperties.value("endereco").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEnderecoObserveTextObserveWidget, fornecedorHandlergetFornecedorEnderecoObserveValue, null, null);
		IObservableValue<String> txtComplementoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> fornecedorHandlergetFornecedorComplementoObserveValue = PojoProperties.value("complemento").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtComplementoObserveTextObserveWidget, fornecedorHandlergetFornecedorComplementoObserveValue, null, null);
		// SWT.None means no modify event is observed, so typing in this field does not write back
		// to the model. The model still pushes into it. The nested path "pais.nome" reads the name
		// through the country reference, so the field shows a name even though its variable says
		// code.
		IObservableValue<String> txtCodPaisObserveTextObserveWidget = WidgetProperties.text(SWT.None).observe(txtCodPais);
		IObservableValue<Object> fornecedorHandlergetFornecedorcodPaisObserveValue = PojoProperties.value("pais.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCodPaisObserveTextObserveWidget, fornecedorHandlergetFornecedorcodPaisObserveValue, null, null);
		IObservableValue<String> txtInscricaoEstadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoEstadual);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoEstadualObserveValue = PojoProperties.value("inscricaoEstadual").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoEstadualObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoEstadualObserveValue, null, null);
		IObservableValue<String> txtIncricaoMunicipalObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIncricaoMunicipal);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue = PojoProperties.value("inscricaoMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtIncricaoMunicipalObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue, null, null);
		IObservableValue<Boolean> btnInsMunIsentoObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnInsMunIsento);
		IObservableValue<Object> fornecedorHandlergetFornecedorInsMunIsentoObserveValue = PojoProperties.value("isentoInscMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnInsMunIsentoObserveSelectionObserveWidget, fornecedorHandlergetFornecedorInsMunIsentoObserveValue, null, null);
		IObservableValue<String> txtTelefoneObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> fornecedorHandlergetFornecedorTelefoneObserveValue = PojoProperties.value("telefone").observe(viewModel.getClienteFornecedor());
		// The telephone and cellular fields share the same pair of converters. As on the CPF/CNPJ
		// binding, the to-string converter sits in the widget-to-model slot and the from-string
		// converter sits in the model-to-widget slot.
		bindingContext.bindValue(txtTelefoneObserveTextObserveWidget, fornecedorHandlergetFornecedorTelefoneObserveValue, DataBindHelper.foneToStringConvert(),  DataBindHelper.stringToFoneConvert());
		IObservableValue<String> txtCelularObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> fornecedorHandlergetFornecedorCelularObserveValue = PojoProperties.value("celular").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCelularObserveTextObserveWidget, fornecedorHandlergetFornecedorCelularObserveValue, DataBindHelper.foneToStringConvert(),  DataBindHelper.stringToFoneConvert());
		IObservableValue<String> txtEmailObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> fornecedorHandlergetFornecedorEmailObserveValue = PojoProperties.value("email").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEmailObserveTextObserveWidget, fornecedorHandlergetFornecedorEmailObserveValue, null, null);
		// The combo selection is bound to the record's property itself, not to a key or text, so
		// the combo's input elements must be the same kind of object the property holds for a
		// stored value to show as selected.
		IObservableValue<Object> cvTipoRegistroObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoRegistro);
		IObservableValue<Object> fornecedorHandlergetFornecedorTipoRegistroObserveValue = PojoProperties.value("tipoRegistro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(cvTipoRegistroObserveSingleSelection, fornecedorHandlergetFornecedorTipoRegistroObserveValue, null, null);
		IObservableValue<String> textBairroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> fornecedorHandlergetFornecedorBairroObserveValue = PojoProperties.value("bairro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textBairroObserveTextObserveWidget, fornecedorHandlergetFornecedorBairroObserveValue, null, null);
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(referencias);
		IObservableValue<Object> fornecedorHandlergetFornecedorReferenciaObserveValue = PojoProperties.value("referencia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textObserveTextObserveWidget, fornecedorHandlergetFornecedorReferenciaObserveValue, null, null);
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> viewModelgetFornecedorNumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, viewModelgetFornecedorNumeroObserveValue, null, null);
		IObservableValue<String> txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> fornecedorHandlergetFornecedorObservacaoObserveValue = PojoProperties.value("observacoes").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtObservacaoObserveTextObserveWidget, fornecedorHandlergetFornecedorObservacaoObserveValue, null, null);
		IObservableValue<String> observeTextCepObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCep);
		IObservableValue<String> cepviewModelgetFornecedorObserveValue = PojoProperties.value("cep").observe(viewModel.getClienteFornecedor());
		// The CEP binding uses the same converter order as the CPF/CNPJ and telephone bindings,
		// putting the to-string converter first.
		bindingContext.bindValue(observeTextCepObserveWidget, cepviewModelgetFornecedorObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert() );
		// Observed with SWT.None, so this text is display-only toward the model.
		// "municipio.municipioSiglaEstado" goes through the municipality reference, and when that
		// reference is null, no value is shown.
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.None).observe(txtMunicipio);
		IObservableValue<Object> municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvTipoCadastro = ViewerProperties.singleSelection().observe(cvTipoCadastro);
		IObservableValue<Object> tipoCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("tipoCadastro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeSingleSelectionCvTipoCadastro, tipoCadastroviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtCreditoDisponivelObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCreditoDisponivel);
		IObservableValue<Object> valorCreditoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorCredito").observe(viewModel.getClienteFornecedor());
		// Here the string-to-BigDecimal converter carries typed text into the "valorCredito"
		// property and the BigDecimal-to-string converter carries the model value back out for
		// display.
		bindingContext.bindValue(observeTextTxtCreditoDisponivelObserveWidget, valorCreditoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtPassaporteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPassaporte);
		IObservableValue<Object> passaporteviewModelgetFornecedorObserveValue = PojoProperties.value("passaporte").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtPassaporteObserveWidget, passaporteviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeTextComboContribuicaoObserveWidget = ViewerProperties.singleSelection().observe(cvContribuicao);
		IObservableValue<Object> contribuicaoIcmsviewModelgetFornecedorObserveValue = PojoProperties.value("contribuicaoIcms").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextComboContribuicaoObserveWidget, contribuicaoIcmsviewModelgetFornecedorObserveValue, null, null);
		// Observes the contacts list through the record's getter. A Pojo observable does not
		// detect changes made directly to the underlying list, so the table only reflects what the
		// list holds when the observable reads it.
		IObservableList<Object> contatosAdicionaisviewModelgetFornecedorObserveList = PojoProperties.list("contatosAdicionais").observe(viewModel.getClienteFornecedor());
		// ArrayContentProvider takes the observable list as a plain collection, which means rows
		// are read when setInput is called and are not refreshed automatically as the list
		// changes. Changes only appear after refresh() or another setInput.
		tvContatosAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		tvContatosAdicionais.setInput(contatosAdicionaisviewModelgetFornecedorObserveList);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<Boolean> btnFornecedorValeObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonFornecedorVale);
		IObservableValue<Object> fornecedorHandlergetFornecedorValeObserveValue = PojoProperties.value("fornecedorValePedagio").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnFornecedorValeObserveSelectionObserveWidget, fornecedorHandlergetFornecedorValeObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// "log.dataCadastro" and the other "log." paths go through the record's log object. Since
		// the field observes on modify, an edit typed into this text field is converted by
		// stringToDateConverter and written into that nested log object.
		IObservableValue<Object> logdataCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroviewModelgetFornecedorObserveValue,  DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoviewModelgetFornecedorObserveValue,  DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		IObservableValue<Object> empresaviewModelgetFornecedorObserveValue = PojoProperties.value("empresa").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		// Paths like this are two levels deep, reaching the user through log and then the name. A
		// null log or a null user leaves the field without a value rather than showing a name.
		IObservableValue<Object> logusuarioCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextDataNascimentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataNascimento);
		IObservableValue<Object> dataNascimentoviewModelgetFornecedorObserveValue = PojoProperties.value("dataNascimento").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextDataNascimentoObserveWidget, dataNascimentoviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		// The two credit-limit fields observe the view model itself, not the record, so their
		// values come from view-model properties. SWT.None keeps them one-way, from the model to
		// the display.
		IObservableValue<String> observeTextTxtLimiteUtilizadoObserveWidget = WidgetProperties.text(SWT.None).observe(txtLimiteUtilizado);
		IObservableValue<Object> valorLimiteUtilizadoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioUtilizado").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteUtilizadoObserveWidget, valorLimiteUtilizadoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtLimiteDisponivelObserveWidget = WidgetProperties.text(SWT.None).observe(txtLimiteDisponivel);
		IObservableValue<Object> valorLimiteDisponivelCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioDisponivel").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteDisponivelObserveWidget, valorLimiteDisponivelCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter() );
		IObservableValue<Boolean> btnSemLimiteCrediarioObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnSemLimiteCrediario);
		IObservableValue<Object> fornecedorHandlerNoLimitCrediarioObserveValue = PojoProperties.value("semLimitesCrediario").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnSemLimiteCrediarioObserveSelectionObserveWidget, fornecedorHandlerNoLimitCrediarioObserveValue, null, null);
		IObservableValue<Boolean> btnNaoPermitirCondicionalObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnCondicionalNaoPermitido);
		IObservableValue<Object> condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue = PojoProperties.value("condicionalNaoPermitido").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnNaoPermitirCondicionalObserveSelectionObserveWidget, condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue, null, null);
		// WidgetProperties.text() with no event argument does not track the field's modifications,
		// so the "funcionario.codigoNome" value only flows from the model into this field, never
		// back.
		IObservableValue<String> observeTextTxtNomeVendedorObserveWidget = WidgetProperties.text().observe(txtNomeVendedor);
		IObservableValue<Object> vendedorviewModelgetFornecedorObserveValue = PojoProperties.value("funcionario.codigoNome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtNomeVendedorObserveWidget, vendedorviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Boolean> btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnPermitirSomenteVendasAVista);
		// This checkbox is labelled as "only cash sales" but is bound to the "bloqueioFinanceiro"
		// property, which a maintainer should keep in mind when changing either side.
		IObservableValue<Object> fornecedorHandlerVendaAVistaCrediarioObserveValue = PojoProperties.value("bloqueioFinanceiro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget, fornecedorHandlerVendaAVistaCrediarioObserveValue, null, null);
		IObservableValue<String> txtNomeContatoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeContato);
		IObservableValue<Object> txtNomeContatoObserveValue = PojoProperties.value("nomeContato").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeContatoObserveTextObserveWidget, txtNomeContatoObserveValue, null, null);
		IObservableValue<String> txtInscricaoSuframaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoSuframa);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoSuframaObserveValue = PojoProperties.value("inscricaoSuframa").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoSuframaObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoSuframaObserveValue, null, null);
		// The context is both stored in the field and returned, so the caller and this editor
		// share the same instance. Disposing it from either side removes every binding set up
		// above.
		return bindingContext;
	}
}
