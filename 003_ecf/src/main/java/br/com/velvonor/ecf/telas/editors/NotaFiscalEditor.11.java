package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class NotaFiscalEditor extends VelvonorEditor {

	/**
	 * Created with the editor; the binding methods observe this instance and the note it returns.
	 */
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();

	private Text txtNomeRazaoSocial;
	private Text txtCpfCnpj;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUf;
	private Text txtInscEstadual;
	private Text txtCfop;
	private Text txtRazaoSocialTransp;
	private ComboViewer cvTipoFrete;
	private Text txtCnpjTransp;
	private Text txtEnderecoTransp;
	private Text txtMunicipioTransp;
	private Text txtUfTransp;
	private Text txtInscTransp;
	private Text txtQtde;
	private Text txtMarca;
	private Text txtNumeracao;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtAntt;
	private Text txtPlacaVeiculo;
	private Text txtUfVeiculo;
	private Text txtDescCfop;
	private Text txtDadosAdicionais;
	private Combo comboEspecieVolume;
	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;
	private Text txtValorICMSSubst;
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtValorTotalIPI;
	private MoneyTextField txtValorTotalProdutos;
	private MoneyTextField txtValorTotalNota;
	private TableViewer tvProdutos;
	private Text txtPedido;
	private Text txtDataHoraSaida;
	private ComboViewer cvTipoOperacao;
	private ComboViewer cvFinalidade;
	private Text txtChaveNfeReferenciada;
	private Text txtVendedor;
	private Text txtDataAutorizacao;
	private Text txtNumProtocolo;
	private Text txtMensagemRetorno;
	private Text txtCodRetorno;
	private Text txtChaveAcessoSefaz;
	private TableViewer tvPagamento;
	private Text txtValorIcmsOperacional;
	private Text txtValorIcmsDiferido;
	private Text txtValorFcp;
	private Text txtValorTotalIPIDevolucao;
	private Text txtValorFcpSt;
	private Text txtValorFcpStRet;
	private Text txtValorFcpUfDest;
	private MoneyTextField txtValorTotalPago;
	private MoneyTextField txtValorTroco;
	private Button btnLimparVendedor;
	private Button btnSelecionarCfop;
	private Button btnSelecionarVeiculo;
	private Button btnRemoverVeiculo;
	private Button btnRemoverTransportador;
	private Button btnRemoverEspecie;
	private Text txtSuframaDestinatario;
	private Text txtCnpjIntermediador;
	private Text txtIdentificadoIntermediador;
	private ComboViewer cvIndIntermed;
	private TabItem tbiInformacoesIntermediador;
	private Combo cbIndIntermed;
	
	/**
	 * Shows the authorization result on the note. Binds the fields with null strategies, so plain
	 * values are copied both ways without conversion.
	 */
	protected void bindingTabItemSefaz(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtDataAutorizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAutorizacao);
		// The property is looked up by name on the object that getNotaFiscal() returns at bind
		// time. If the view model later swaps in another note, these bindings still track the old
		// one.
		IObservableValue<Object> dataAutorizacaoServiceCtegetCteObserveValue = PojoProperties.value("dataAutorizacao").observe(viewModel.getNotaFiscal());
		// The date field needs the converters in both directions; if the text cannot be parsed,
		// the model is not updated.
		bindingContext.bindValue(observeTextTxtDataAutorizacaoObserveWidget, dataAutorizacaoServiceCtegetCteObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtNumProtocoloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumProtocolo);
		IObservableValue<Object> numeroProtocoloServiceCtegetCteObserveValue = PojoProperties.value("numeroProtocolo").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtNumProtocoloObserveWidget, numeroProtocoloServiceCtegetCteObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtCodRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodRetorno);
		IObservableValue<Object> codigoRetornoServiceCtegetCteObserveValue = PojoProperties.value("codigoRetorno").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtCodRetornoObserveWidget, codigoRetornoServiceCtegetCteObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtMensagemRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagemRetorno);
		IObservableValue<Object> mensagemRetornoServiceCtegetCteObserveValue = PojoProperties.value("mensagemRetorno").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtMensagemRetornoObserveWidget, mensagemRetornoServiceCtegetCteObserveValue, null, null);
		
		// SWT.NONE observes no modify event, so typing in this field is never sent to the model;
		// only model-to-widget updates apply.
		IObservableValue<String> observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtChaveAcessoSefaz);
		IObservableValue<Object> chaveAcessoServiceCtegetCteObserveValue = PojoProperties.value("numeroChaveAcesso").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoServiceCtegetCteObserveValue, null, null);
	}
	
	/**
	 * Binds the intermediary data to the note by property name; a renamed getter or setter will
	 * fail only at runtime.
	 */
	protected void bindingTabItemIntermediador(DataBindingContext bindingContext) {
		// The indicator binds the viewer selection, so the selected element itself is stored in
		// "indIntermed"; the viewer input must use the same type as that property.
		IObservableValue<Object> observeTextComboIndicadorIntermedObserveWidget = ViewerProperties.singleSelection().observe(cvIndIntermed);
		IObservableValue<Object> infIntermedNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties.value("indIntermed").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(observeTextComboIndicadorIntermedObserveWidget, infIntermedNotaFiscalServicegetNotaFiscalObserveValue, null, null);
		
		IObservableValue<String> txtCnpjIntermediadorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpjIntermediador);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalCnpjIntermediadorObserveValue = PojoProperties.value("cnpjIntermed").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtCnpjIntermediadorObserveTextObserveWidget, notaFiscalServicegetNotaFiscalCnpjIntermediadorObserveValue, null, null);
		
		IObservableValue<String> txtIdentificadorIntermediadorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIdentificadoIntermediador);
		// The property name must match the note's accessor exactly as spelled.
		IObservableValue<Object> notaFiscalServicegetNotaFiscalIdentificadorIntermediadorObserveValue = PojoProperties.value("identicadorIntermed").observe(viewModel.getNotaFiscal());
		bindingContext.bindValue(txtIdentificadorIntermediadorObserveTextObserveWidget, notaFiscalServicegetNotaFiscalIdentificadorIntermediadorObserveValue, null, null);
	}
	
	/**
	 * Ties the enabled state of every editable control to the view model's "liberadaEdicao"
	 * property, so the editor turns read-only as a whole when that flag is false. All these
	 * bindings copy one way from model to widget, because the enabled state is never edited by the
	 * user.
	 */
	private void bindingEnabled(DataBindingContext bindingContext) {
		
		// One observable is shared by every enabled binding here so that one change event updates
		// all controls together.
		IObservableValue<Object> notaLiberadaEdicaoViewModelObserveValue = PojoProperties.value("liberadaEdicao").observe(viewModel);
		
		// Dados Gerais - Aba Principal
		bindingEnabledDadosGerais(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		
		//Transporte - Aba Principal
		bindingEnabledTransporte(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		
		//Totalizadores - Aba Principal
		bindingEnabledTotalizadores(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		
		//Botão Salvar
		IObservableValue<Boolean> observeBtnSalvarEnabled = WidgetProperties.enabled().observe(btnSalvar);
		// Save follows the same flag, so a note that is not open for editing cannot be saved from
		// this editor.
		bindingContext.bindValue(observeBtnSalvarEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Pedido
		IObservableValue<Boolean> observeTxtPedidoEnabled = WidgetProperties.enabled().observe(txtPedido);
		bindingContext.bindValue(observeTxtPedidoEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Vendedor
		IObservableValue<Boolean> observetxtVendedorEnabled = WidgetProperties.enabled().observe(txtVendedor);
		bindingContext.bindValue(observetxtVendedorEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Botão de limpar Vendedor
		IObservableValue<Boolean> observebtnLimparVendedorEnabled = WidgetProperties.enabled().observe(btnLimparVendedor);
		bindingContext.bindValue(observebtnLimparVendedorEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		
		//Chave Acesso Nota Referenciada
		if (txtChaveNfeReferenciada != null && !txtChaveNfeReferenciada.isDisposed()) {
			IObservableValue<Boolean> observetxtChaveNfeReferenciadaEnabled = WidgetProperties.enabled().observe(txtChaveNfeReferenciada);
			bindingContext.bindValue(observetxtChaveNfeReferenciadaEnabled, notaLiberadaEdicaoViewModelObserveValue, null, null);
		}
		
		//Intermediador
		if (tbiInformacoesIntermediador != null && !tbiInformacoesIntermediador.isDisposed()) {
			bindingEnabledIntermediador(bindingContext, notaLiberadaEdicaoViewModelObserveValue);
		}
	}

	/**
	 * Each section helper reuses a single Control variable; each bind reads it at once, so
	 * reassigning it afterwards does not affect earlier bindings.
	 */
	private void bindingEnabledDadosGerais(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		//Descricao do CFOP
		Control chave = txtDescCfop;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//CFOP
		chave = txtCfop;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
				
		//Botão de selecionar CFOP
		chave = btnSelecionarCfop;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Data Saida
		chave = txtDataHoraSaida;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Finalidade
		chave = cvFinalidade.getCombo();
		// ComboViewer is not a Control, so its underlying Combo is bound.
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Operação
		chave = cvTipoOperacao.getCombo();
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Observacoes Adicionais
		chave = txtDadosAdicionais;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Nome / Razão Social Cliente
		chave = txtNomeRazaoSocial;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//CPF/CNPJ
		chave = txtCpfCnpj;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Inscrição Estadual
		chave = txtInscEstadual;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//SUFRAMA
		chave = txtSuframaDestinatario;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Endereco Cliente
		chave = txtEndereco;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Bairro Cliente
		chave = txtBairro;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Cep Cliente
		chave = txtCep;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Cidade Cliente
		chave = txtCidade;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//UF Cliente
		chave = txtUf;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Aba produtos
		chave = tvProdutos.getTable();
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Aba pagamentos
		if (tvPagamento != null && !tvPagamento.getTable().isDisposed()) {
			chave = tvPagamento.getTable();
			bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		}
	}

	private void bindingEnabledTransporte(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		//Transportador - Razao Social
		Control chave = txtRazaoSocialTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Cnpj
		chave = txtCnpjTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Insc Estadual
		chave = txtInscTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Endereco
		chave = txtEnderecoTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Cidade
		chave = txtMunicipioTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - UF
		chave = txtUfTransp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Quantidade
		chave = txtQtde;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Peso Bruto
		chave = txtPesoBruto;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Peso Liquido
		chave = txtPesoLiq;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Marca
		chave = txtMarca;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Numeração
		chave = txtNumeracao;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Especie Volume
		chave = comboEspecieVolume;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Modalidade de Frete
		chave = cvTipoFrete.getCombo();
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Transportador - Botão remover transporte
		chave = btnRemoverTransportador;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Especie - Botão remover espécie
		chave = btnRemoverEspecie;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//RNTC
		chave = txtAntt;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Placa Veículo
		chave = txtPlacaVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//UF Veículo
		chave = txtUfVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Botões - Selecionar/Remoção Veículo
		chave = btnSelecionarVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		chave = btnRemoverVeiculo;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
	}

	private void bindingEnabledTotalizadores(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		
		//BC ICMS
		Control chave = txtBaseDeCalculoICMS;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor ICMS
		chave = txtValorDoICMS;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//BC ICMS ST
		chave = txtBaseCalculoICMSST;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor ICMS ST
		chave = txtValorICMSSubst;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//ICMS da Operação
		chave = txtValorIcmsOperacional;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//ICMS Diferido
		chave = txtValorIcmsDiferido;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor total IPI
		chave = txtValorTotalIPI;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor total IPI Devolução
		chave = txtValorTotalIPIDevolucao;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//ICMS FCP
		chave = txtValorFcp;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//FCP ST
		chave = txtValorFcpSt;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//FCP ST Ret.
		chave = txtValorFcpStRet;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//FCP UF DEST
		chave = txtValorFcpUfDest;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Frete
		chave = txtValorFrete;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Seguro
		chave = txtValorSeguro;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Desconto
		chave = txtDesconto;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Outras despesas
		chave = txtOutrasDespesas;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor Total Produtos
		chave = txtValorTotalProdutos;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor Total Nota
		chave = txtValorTotalNota;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor Total Pago
		chave = txtValorTotalPago;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//Valor de Troco
		chave = txtValorTroco;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
	}
	
	/**
	 * The indicator combo follows the general edit flag, while the CNPJ and identifier fields
	 * follow "intermediadorObrigatorio" only. Those two can therefore stay enabled even when the
	 * note is not open for editing.
	 */
	private void bindingEnabledIntermediador(DataBindingContext bindingContext, IObservableValue<Object> observeValue) {
		// "intermediadorObrigatorio" is read from the view model, not from the note, so the view
		// model must raise change events for it or these fields will not refresh.
		IObservableValue<Object> intermediadorObrigatorioEdicaoViewModelObserveValue = PojoProperties.value("intermediadorObrigatorio").observe(viewModel);
		//Indicador de intermediador
		Control chave = cbIndIntermed;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), observeValue, null, null);
		
		//CPF/CNPJ
		chave = txtCnpjIntermediador;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), intermediadorObrigatorioEdicaoViewModelObserveValue, null, null);
		
		//Identificador do intermediador
		chave = txtIdentificadoIntermediador;
		bindingContext.bindValue(WidgetProperties.enabled().observe(chave), intermediadorObrigatorioEdicaoViewModelObserveValue, null, null);
	}
	
	/**
	 * Validates a CPF by its two check digits; returns false instead of throwing, for null, wrong
	 * length or any failure. Input must be exactly 11 characters already stripped of punctuation,
	 * since "123.456.789-09" fails the length test.
	 */
	public static boolean isCpfValido(String cpf) {
		// Eleven copies of one digit, such as "11111111111", pass the check-digit arithmetic, so
		// the regex rejects them up front.
		if ((cpf == null) || (cpf.length() != 11) || cpf.matches("(\\d)\\1{10}")) {
			return false;
		}

		// Non-digit characters are not rejected and throw nothing; they only yield wrong sums, so
		// the result is false unless the arithmetic happens to match.
		try {
			int soma = 0;
			int peso = 10;
			// First check digit: the first nine digits weighted 10 down to 2.
			for (int i = 0; i < 9; i++) {
				soma += (cpf.charAt(i) - '0') * peso--;
			}

			// A remainder of 0 or 1 gives 11 or 10, which collapses to 0. Example: sum 162, 162 %
			// 11 = 8, digit 11 - 8 = 3.
			int digito1 = 11 - (soma % 11);
			digito1 = (digito1 > 9) ? 0 : digito1;

			soma = 0;
			// Second check digit: the first ten digits, including the first check digit read from
			// the input, weighted 11 down to 2.
			peso = 11;
			for (int i = 0; i < 10; i++) {
				soma += (cpf.charAt(i) - '0') * peso--;
			}

			int digito2 = 11 - (soma % 11);
			digito2 = (digito2 > 9) ? 0 : digito2;

			// Both computed digits must match positions 9 and 10 of the input.
			return (digito1 == (cpf.charAt(9) - '0')) && (digito2 == (cpf.charAt(10) - '0'));
		} catch (Exception e) {
			return false;
		}
	}
}
