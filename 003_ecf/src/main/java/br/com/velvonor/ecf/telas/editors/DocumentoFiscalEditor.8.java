package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CstIcmsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ConhecimentoTransporteDocumentoRef;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FornecimentoConsumo;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.telas.dialogs.FormaPagamentoDFDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.math.BigDecimal;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class DocumentoFiscalEditor extends VelvonorEditor {
    DataBindingContext bindingContext;
    private DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
    private Section sctnTomador;
    private Composite compositeDadosDestinatario;
    private Composite compositeDadosEmitente;
    private Composite compositePrincipal;
    private Composite compositeTransportadora;
    private TabItem tbtmEnergiaConsumo;
    private TabItem tbtmCTE;
    private TabItem tbtmTransporte;
    private TabItem tbtmTotalizadores;
    private Text txtRazaoSocialEmitente;
    private Text txtCNPJEmitente;
    private Text txtEnderecoEmitente;
    private Text txtBairroEmitente;
    private Text txtCidadeEmitente;
    private Text txtEstadoEmitente;
    private Text txtInsEstadualEmitente;
    private Text txtCepEmitente;
    private Text txtRazaoSocialDest;
    private Text txtCNPJDest;
    private Text txtEnderecoDest;
    private Text txtBairroDest;
    private Text txtInscEstadualDest;
    private Text txtCidadeDest;
    private Text txtEstadoDest;
    private Text txtCepDest;
    private Text txtCfop;
    private Text txtNatOp;
    private Text txtRazaoSocialTransport;
    private Text txtEnderecoTransport;
    private Text txtCnpjTransport;
    private Text txtCidadeTransport;
    private Text txtInscEstadualTransp;
    private Text txtEstadoTransport;
    private Text txtTomadorCTE;
    private Button btnPagamento;
    private Text txtBasecalcicmscte;
    private Text txtPercentBC;
    private Text txtVlICMSCTE;
    private Text txtAliqICMSCTE;

    /**
     * Returns whether the payment button should be enabled, and sets the save button as a side
     * effect: save is disabled only while a positive document total differs from the amount paid.
     * If either total is null, the totals already match, the total is zero or negative, or there
     * is no document, save is enabled and payment is disabled.
     */
    private boolean verificarBotao() {
	if(viewModel.getDocumentoFiscal() != null) {
	    if(viewModel.getDocumentoFiscal().getValorTotalDocumento() == null || viewModel.getDocumentoFiscal().getValorTotalPago() == null) {
		btnSalvar.setEnabled(true);
		return false;
	    }
	    if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(viewModel.getDocumentoFiscal().getValorTotalPago()) == 0) {
		btnSalvar.setEnabled(true);
		return false;
	    }
	    if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(BigDecimal.ZERO) > 0) {
		btnSalvar.setEnabled(false);
		return true;
	    }
	}
	btnSalvar.setEnabled(true);
	return false;
    }

    /**
     * The totals tab is always disposed and then rebuilt only when a species is set. The rebuilt
     * widgets need fresh layout and bindings, so layout and initDataBinding must follow its
     * creation.
     */
    private void ativarDesativarTotalizador() {
	if(tbtmTotalizadores != null) {
	    tbtmTotalizadores.dispose();
	}
	if(viewModel.getDocumentoFiscal().getEspecie() != null) {
	    tabItemTotalizador();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * All three type-specific tabs are disposed first, so at most one of them exists afterwards.
     * For a nota fiscal, the CT-e and consumption data are cleared so that no stale child object
     * stays on the document.
     */
    private void ativarDesativarTransporteNF() {
	if(tbtmTransporte != null) {
	    tbtmTransporte.dispose();
	}
	if(tbtmEnergiaConsumo != null) {
	    tbtmEnergiaConsumo.dispose();
	}
	if(tbtmCTE != null) {
	    tbtmCTE.dispose();
	}
	if(viewModel.isNotaFiscal()) {
	    viewModel.getDocumentoFiscal().setCte(null);
	    viewModel.getDocumentoFiscal().setFornecimentoConsumo(null);
	    tabItemTransporteNF();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * The consumption tab starts from a new, empty FornecimentoConsumo. Any values typed before
     * the type changed are discarded, and the CT-e data is cleared.
     */
    private void ativarDesativarEnergiaConsumo() {
	if(tbtmEnergiaConsumo != null) {
	    tbtmEnergiaConsumo.dispose();
	}
	if(tbtmCTE != null) {
	    tbtmCTE.dispose();
	}
	if(tbtmTransporte != null) {
	    tbtmTransporte.dispose();
	}
	if(viewModel.isNotaConsumo()) {
	    viewModel.getDocumentoFiscal().setFornecimentoConsumo(new FornecimentoConsumo());
	    viewModel.getDocumentoFiscal().setCte(null);
	    tabItemEnergiaConsumo();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * A new CT-e reference replaces any previous one and consumption data is cleared. The CT-e
     * tab's bindings rely on getCte() being non-null, so the object is created before the tab and
     * its bindings.
     */
    private void ativarDesativarConhecimentoTransporte() {
	if(tbtmCTE != null) {
	    tbtmCTE.dispose();
	}
	if(tbtmEnergiaConsumo != null) {
	    tbtmEnergiaConsumo.dispose();
	}
	if(tbtmTransporte != null) {
	    tbtmTransporte.dispose();
	}
	if(viewModel.isConhecimentoTransporte()) {
	    viewModel.getDocumentoFiscal().setCte(new ConhecimentoTransporteDocumentoRef());
	    viewModel.getDocumentoFiscal().setFornecimentoConsumo(null);
	    tabItemConhecimentoTransp();
	    compositePrincipal.layout(true);
	    initDataBinding();
	}
    }

    /**
     * Null parts of the address are concatenated as text here, unlike the emitente and
     * destinatario, where a null number becomes an empty string. The municipio and its estado must
     * be non-null.
     */
    private void atualizaDadosTransportadora(Transportador transportador) {
	txtRazaoSocialTransport.setText(transportador.getRazaoSocial());
	txtCnpjTransport.setText(transportador.getCnpj());
	String numero = transportador.getNumero();
	txtEnderecoTransport.setText(transportador.getEndereco() + ", " + numero);
	txtCidadeTransport.setText(transportador.getMunicipio().getNome());
	txtInscEstadualTransp.setText(transportador.getInscricaoEstadual() != null ? transportador.getInscricaoEstadual() : "");
	txtEstadoTransport.setText(transportador.getMunicipio().getEstado().getNome());
    }

    /**
     * The endereco, bairro and municipio with its estado must be non-null. The number, inscrição
     * estadual and CEP fall back to an empty string.
     */
    private void setDestinatario(ClienteFornecedor destinatario) {
	txtRazaoSocialDest.setText(destinatario.getNomeRazao());
	txtCNPJDest.setText(destinatario.getCpfCnpj());
	txtInscEstadualDest.setText(destinatario.getInscricaoEstadual() != null ? destinatario.getInscricaoEstadual() : "");
	final String numero = destinatario.getNumero();
	txtEnderecoDest.setText(destinatario.getEndereco().concat(", ").concat(numero != null ? numero : ""));
	txtBairroDest.setText(destinatario.getBairro());
	txtCepDest.setText(destinatario.getCep() != null ? destinatario.getCep() : "");
	txtCidadeDest.setText(destinatario.getMunicipio().getNome());
	txtEstadoDest.setText(destinatario.getMunicipio().getEstado().getNome());
    }

    private void setEmitente(ClienteFornecedor destinatario) {
	txtRazaoSocialEmitente.setText(destinatario.getNomeRazao());
	txtCNPJEmitente.setText(destinatario.getCpfCnpj());
	txtInsEstadualEmitente.setText(destinatario.getInscricaoEstadual() != null ? destinatario.getInscricaoEstadual() : "");
	final String numero = destinatario.getNumero();
	txtEnderecoEmitente.setText(destinatario.getEndereco().concat(", ").concat(numero != null ? numero : ""));
	txtBairroEmitente.setText(destinatario.getBairro());
	txtCepEmitente.setText(destinatario.getCep() != null ? destinatario.getCep() : "");
	txtCidadeEmitente.setText(destinatario.getMunicipio().getNome());
	txtEstadoEmitente.setText(destinatario.getMunicipio().getEstado().getNome());
    }

    /**
     * Only direct Text children are cleared. The exact class check skips any Text subclass and
     * widgets nested in inner composites. The same applies to the two methods below.
     */
    private void limparDadosTransportador() {
	viewModel.getDocumentoFiscal().setTransportador(null);
	Control[] campos = compositeTransportadora.getChildren();
	for(Control control : campos) {
	    if(control.getClass().equals(Text.class)) {
		((Text) control).setText("");
	    }
	}
    }

    private void limparDadosEmitente() {
	viewModel.getDocumentoFiscal().setFornecedor(null);
	Control[] campos = compositeDadosEmitente.getChildren();
	for(Control control : campos) {
	    if(control.getClass().equals(Text.class)) {
		((Text) control).setText("");
	    }
	}
    }

    private void limparDestinatario() {
	viewModel.getDocumentoFiscal().setCliente(null);
	Control[] campos = compositeDadosDestinatario.getChildren();
	for(Control control : campos) {
	    if(control.getClass().equals(Text.class)) {
		((Text) control).setText("");
	    }
	}
    }

    /**
     * Requires a CT-e with a non-null CST; otherwise this throws. For CST 40, 41, 51 and Simples
     * Nacional, the ICMS fields are locked and the model values are zeroed, then the bindings are
     * rebuilt so the widgets show the zeros. Other CSTs only unlock the fields and keep their
     * values.
     */
    private void bloqueaCamposICMSCte() {
	if(!viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_40)
		&& !viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_41)
		&& !viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_51)
		&& !viewModel.getDocumentoFiscal().getCte().getCstIcms().equals(CstIcmsCteEnum.ICMS_SIMPLES_NACIONAL)) {
	    txtAliqICMSCTE.setEnabled(true);
	    txtVlICMSCTE.setEnabled(true);
	    txtPercentBC.setEnabled(true);
	    txtBasecalcicmscte.setEnabled(true);
	} else {
	    txtAliqICMSCTE.setEnabled(false);
	    txtVlICMSCTE.setEnabled(false);
	    txtPercentBC.setEnabled(false);
	    txtBasecalcicmscte.setEnabled(false);
	    viewModel.getDocumentoFiscal().getCte().setAliquotaIcms(BigDecimal.ZERO);
	    viewModel.getDocumentoFiscal().getCte().setValorIcms(BigDecimal.ZERO);
	    viewModel.getDocumentoFiscal().getCte().setPercRedBcIcms(BigDecimal.ZERO);
	    viewModel.getDocumentoFiscal().getCte().setBaseCalcIcms(BigDecimal.ZERO);
	    updateDataBind();
	}
    }

    /**
     * The tomador section is expanded only for OUTROS, and a null tomador type leaves the section
     * as it is. The summary text is only filled when a tomador is already chosen, which needs its
     * municipio to be non-null.
     */
    private void verificaTomador() {
	if(viewModel.getDocumentoFiscal().getCte().getTipoTomador() != null) {
	    if(viewModel.getDocumentoFiscal().getCte().getTipoTomador().equals(TipoTomadorCteEnum.OUTROS)) {
		sctnTomador.setExpanded(true);
		if(viewModel.getDocumentoFiscal().getCte().getTomador() != null) {
		    txtTomadorCTE.setText(viewModel.getDocumentoFiscal().getCte().getTomador().getFantasiaCpfCnpj() + ", " + viewModel.getDocumentoFiscal().getCte().getTomador().getMunicipio().getMunicipioEstado());
		}
	    } else {
		sctnTomador.setExpanded(false);
	    }
	}
    }

    /**
     * An empty CFOP code shows an error and leaves the document's current CFOP in place. An
     * unknown code also keeps the previous CFOP and returns focus to the field, so the description
     * is only replaced on a successful lookup.
     */
    private void setarCFOP() {
	final String cfop = txtCfop.getText();
	if(cfop.isEmpty() || cfop.equals("")) {
	    MessageHelper.openError("Informe o CFOP");
	    return;
	}
	final CFOP cfopBusca = new CFOPService().findByCodigo(cfop);
	if(cfopBusca != null) {
	    viewModel.getDocumentoFiscal().setCfop(cfopBusca);
	    txtNatOp.setText(cfopBusca.getDescricao());
	} else {
	    MessageHelper.openError("CFOP " + cfop + " não encontrado");
	    txtCfop.forceFocus();
	}
    }

    /**
     * Rounds to two places before formatting, so the text shown matches the stored rounded amount.
     */
    private static String formatarBigDecimal(BigDecimal valor) {
	return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
    }

    public void abrirFormasPagamento() {
	// A negative document total never opens the dialog. A zero total still does, and a null total
	// throws before this point.
	if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(BigDecimal.ZERO) < 0) {
	    return;
	}
	final FormaPagamentoDFDialog dialog = new FormaPagamentoDFDialog(viewModel.getDocumentoFiscal(), viewModel.getDocumentoFiscal().getValorTotalDocumento());
	if(dialog.open() == IDialogConstants.OK_ID) {
	    if(dialog.getForma() != null) {
		viewModel.getDocumentoFiscal().adicionarPagamento(dialog.getForma());
		dialog.getForma().setDocumentoFiscal(viewModel.getDocumentoFiscal());
		atualizarTabelaPagamento();
		// The paid total is rebuilt from every registered payment instead of adding only the new
		// one, so it stays correct whatever adicionarPagamento does with duplicates. For example,
		// payments of 30.00 and 70.00 give 100.00.
		BigDecimal valor = BigDecimal.ZERO;
		for(final FormaPagamentoDocumentoFiscal forma : viewModel.getDocumentoFiscal().getPagamentos()) {
		    valor = valor.add(forma.getValorTotal());
		}
		viewModel.getDocumentoFiscal().setValorTotalPago(valor);
	    }
	}
	// verificarBotao runs only when the totals match. In that case it always returns false, so a
	// full payment disables the payment button, while a partial one leaves both buttons in their
	// current state.
	if(viewModel.getDocumentoFiscal().getValorTotalDocumento().compareTo(viewModel.getDocumentoFiscal().getValorTotalPago()) == 0) {
	    btnPagamento.setEnabled(verificarBotao());
	}
    }

    /**
     * The old context is disposed before a new one is created, so widgets are never bound twice.
     */
    public void updateDataBind() {
	if(bindingContext != null) {
	    bindingContext.dispose();
	}
	bindingContext = initDataBinding();
    }

    /**
     * Returns null for a payment type not listed. Debit and credit cards share one icon, and
     * OUTROS reuses the cash icon.
     */
    public static Image getImageFormaPagamento(FormaPagamentoDocumentoFiscal forma) {
	if(forma.getFormaPagamento().equals(FormaPagamentoEnum.DINHEIRO)) {
	    return ImageCache.getImage("caixa/cash16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CHEQUE)) {
	    return ImageCache.getImage("cheque/cheque16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CARTAOCREDITO)) {
	    return ImageCache.getImage("financeiro/maquinaCard16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CARTAODEBITO)) {
	    return ImageCache.getImage("financeiro/maquinaCard16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.VALE)) {
	    return ImageCache.getImage("vale/valePresente16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
	    return ImageCache.getImage("financeiro/person_credit16.png");
	} else if(forma.getFormaPagamento().equals(FormaPagamentoEnum.OUTROS)) {
	    return ImageCache.getImage("caixa/cash16.png");
	}
	return null;
    }
}
