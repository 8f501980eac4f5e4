package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosImpostosNFSeException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ItemNotaFiscalServicoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class NotaFiscalServicoEditor extends VelvonorEditor {
	public static final String ID = "br.com.velvonor.ecf.emissorNfseEditor";

	private static Logger log = Logger.getLogger(NotaFiscalServicoEditor.class); 
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	//CABEÇALHO
	private Text txtSerie;
	private Text txtCodigoVerificacao;
	private Text txtNumeroNFSe;
	private Text txtDataHoraSaida;

	//EMPRESA
	private Text txtRazaoSocialEmpresa;
	private Text txtCnpj;
	private Text txtInscricaoEstadual;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtInformacaoAdicional;
	private Text txtUFEnderecoEmpresa;
	
	//EMPRESA TOMADOR
	private Text txtUFEnderecoEmpresaTomador;
	private Text txtRazaoSocialEmpresaTomador;
	private Text txtCnpjTomador;
	private Text txtInscricaoEstadualTomador;
	private Text txtEnderecoTomador;
	private Text txtBairroTomador;
	private Text txtCepTomador;
	private Text txtCidadeTomador;
	
	//SERVIÇOS
	private Table tableServicos;

	//TRIBUTOS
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

	//OUTROS
	private Text txtDescricaoImposto;
	private ComboViewer cvStatus;
	private ComboViewer cvTipotributacao;

	private TableViewer tvServicos;

	//VALORES
	private Label lblTotalNFSe;
	private Label lblTotalIss, lblTroco, lblTotalPago;

	private Button btnImpostosRetidos;
	private Button btnIssRetido;
	private Table table;

	private TableViewer tvFormaPagamento;
	private Combo comboTipoTributacao;

	private Button btnPagamento;
	private Button btnRemoverPagto, btnRemoverServico;

	private Button btnCliente;

	private Button btnServico;

	private Text txtNrLote;

	private Section sctnTroco;

	private boolean isAlteradoTipoTributacao = false;
	private DataBindingContext bindingContext;

	private NotaFiscalServicoViewModel notaFiscalViewModel;
	private ItemNotaFiscalServicoViewModel itemNotaViewModel;
	private Text txtFuncionario;

	private Button btnInfCliente;
	private ComboViewer cvOperacao;
	private ComboViewer cvExigibilidadeIss;
	private Button btnIncentivadorCultural;
	private Button btnIncentivoFiscal;

	private Text txtItemServicoDescricao;
	private Text txtItemServicoValor;
	private Text txtItemServicoAliquota;
	private Text txtItemServicoDesconto;
	private Text txtItemServicoBaseCalculo;
	private Text txtItemServicoCodigoAtividade;

	private Text txtItemServicoValorDeducao;
	private Text txtItemServicoDeducao;

	private Composite compositeServicos_1;
	private Composite compositeServicos_11;
	private Text txtItemServicoServicoNFSe;
	private Text txtItemServicoSubServicoNFSe;
	private Text txtItemServicoCnae;

	private ItemNotaFiscalServico itemNotaUnitaria;

	private Button btnDeducao;
	
	private Long origemOrdemServico;
	private boolean isValorLiquidoOriginal = true;
	private BigDecimal valorLiquidoOriginal;
	
	public NotaFiscalServicoEditor() {
		this.notaFiscalViewModel = new NotaFiscalServicoViewModel();
		this.itemNotaViewModel = new ItemNotaFiscalServicoViewModel();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Runs after super.dispose() so focus goes to whichever editor the page reports as active
		// now. If no editor remains open, nothing gets focus.
		if(getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null)
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
	}
	
	/**
	 * Sets the nota's retained ISS rate from the company's NFS-e tax parameters. If the parameters
	 * cannot be loaded, the error is logged and shown, and the rate is left as it was.
	 */
	public void iniciarParametros() {
		try {
			ParametrosImpostosNFSe parametrosImpostosNFSe = EmpresaHelper.getParametrosImpostosNFSe();

			// The parameter rate is used only when the nota is marked ISS retido and the parameter
			// is non-null. Otherwise the rate is forced to zero, so a rate from an earlier
			// retained state does not carry over.
			notaFiscalViewModel.getNotaFiscalServico().setAliquotaIssRetido((notaFiscalViewModel.getNotaFiscalServico().isIssRetido() && (parametrosImpostosNFSe.getAliquotaIssRetido() != null) ? parametrosImpostosNFSe.getAliquotaIssRetido() : BigDecimal.ZERO));

		} catch (ParametrosImpostosNFSeException e1) {
			log.error(e1.getMessage());
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao iniciar parâmetros", e1);
		} 
	}
	
	@Override
	protected void salvarRegistro() {
		try {
			// Emission requires an open cash register. The helper returns false when the user does
			// not open it.
			if(!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir uma nota."))
				return;

			if(notaFiscalViewModel.getNotaFiscalServico().getDestinatario() != null) {
				if(!ClienteFornecedorHelper.validarCliForEmissao(notaFiscalViewModel.getNotaFiscalServico().getDestinatario(), ""))
					return;
			}
			
			validar(notaFiscalViewModel.getNotaFiscalServico());
		
			// A nota without a grupo asks for one. Closing the dialog without choosing a grupo
			// aborts the save.
			if(notaFiscalViewModel.getNotaFiscalServico().getGrupo() == null) {
				SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
				dialog.open();
				
				if(dialog.getGrupo() == null)
					return;
				
				notaFiscalViewModel.getNotaFiscalServico().setGrupo(dialog.getGrupo());
			}

			if(!PreferenciaHelper.isMunicipioDesobrigaTomador() && notaFiscalViewModel.getNotaFiscalServico().getTomador() == null)
				throw new ValidationException("Tomador do serviço deve ser preenchido.", null);

			if(!PreferenciaHelper.isProvedorPermiteMultiplosServicos()) {
				if(notaFiscalViewModel.getNotaFiscalServico().getItensServico().size() > 1)
					throw new ValidationException("Somente é permitido 01 (um) serviço para nota fiscal", null);
			}

			// Unless unit insertion of services is enabled, line breaks in each description are
			// flattened to fit one line. For example, "A\r\nB" becomes "A\r | B" and then "A | B".
			// Items checked before an invalid one keep their rewritten description even though the
			// save stops.
			for (ItemNotaFiscalServico item : notaFiscalViewModel.getNotaFiscalServico().getItensServico()) {
				if(!PreferenciaHelper.getPreferenciaEmpresaLogada().isInsercaoUnitariaServico())
					item.setDescricaoServico(item.getDescricaoServico().replace("\n"," | ").replace("\r", ""));
				
				// The save stops at the first item that fails object validation.
				if(!validarObject(item))
					return;
			}
			
			Collection<FormaPagamentoNFS> formasPagamento = notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos();
			boolean ehCrediario = false;
			// One CREDIARIO payment is enough to trigger the overdue-account check, so the loop
			// stops at the first match.
			for (FormaPagamentoNFS forma : formasPagamento) {
				if(forma.getForma().equals(FormaPagamentoEnum.CREDIARIO)) {
					ehCrediario = true;
					break;
				}
			}

			if(ehCrediario && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaVendaClienteCrediarioVencido()){
				ContaPagarReceberService contaService = new ContaPagarReceberService();
				if(contaService.temContaVencida(notaFiscalViewModel.getNotaFiscalServico().getDestinatario())){
					SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CONTA_VENCIDA);
					int open = solicitacaoSenha.open();
					// Any dialog result other than 0 aborts the save.
					if(open!=0){
						return;
					}
				}
			}
			
			// When the preference asks to alert about the seller and none is set, the user must
			// pick one. Cancelling the selection aborts the save.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAlertarVendedor() && notaFiscalViewModel.getNotaFiscalServico().getFuncionario() == null){
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if(funcionario == null){
					NotifierHelper.notifyWarn("Atenção!", "Insira um vendedor!");
					return;
				}
				notaFiscalViewModel.getNotaFiscalServico().setFuncionario(funcionario);
			}

			// These steps run in order before persisting: check the ISS total, fill in the lote
			// data, then attach the user's open cash register. salvar() then stores the nota with
			// all of them applied.
			notaFiscalViewModel.validarValorTotalIss(notaFiscalViewModel.getNotaFiscalServico());
			
			notaFiscalViewModel.atualizarDadosLote(notaFiscalViewModel.getNotaFiscalServico());
			
			notaFiscalViewModel.getNotaFiscalServico().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			
			notaFiscalViewModel.salvar();

			NotifierHelper.notifySuccess("Salvo com sucesso","A nota fiscal foi salva com sucesso!");
			
			boolean transmitirAoSalvarNFS = PreferenciaHelper.getPreferenciaEmpresaLogada().getTransmitirAoSalvarNFS();
			if(transmitirAoSalvarNFS) {
				// The nota is reloaded by the id assigned during salvar(), and that persisted
				// instance is what gets sent in the RPS lote.
				notaFiscalViewModel.enviarLoteRpsAll(Arrays.asList(new NotaFiscalServico[]{notaFiscalViewModel.find(notaFiscalViewModel.getNotaFiscalServico().getId())}));
			}
			
			// These post-save steps run only after a successful save. The editor closes only if
			// none of them throws; any exception here is reported through the generic error
			// branch.
			reabrirOrdemServico(notaFiscalViewModel.getNotaFiscalServico());
			
			atualizarObservacaoVale();
			
			closeThisEditor();
		} catch (ValidationException ex) {
			showValidationDialog(ex.getMessage());
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
	
	/**
	 * Updates the vale observation once for every VALE payment on the nota, including repeated
	 * ones.
	 */
	private void atualizarObservacaoVale() {
		Collection<FormaPagamentoNFS> formasPagamentos = notaFiscalViewModel.getNotaFiscalServico().getFormasPagamentos();
		for (FormaPagamentoNFS forma : formasPagamentos) {
			if(forma.getForma().equals(FormaPagamentoEnum.VALE)){
				MovimentacaoCreditoEntradaViewModel movimentacaoViewModel = new MovimentacaoCreditoEntradaViewModel();
				movimentacaoViewModel.atualizarObservacaoVale(notaFiscalViewModel.getNotaFiscalServico(),forma.getVale());
			}
		}
	}

	@Override
	public int promptToSaveOnClose() {
		String questao = "A nota fiscal não foi salva! Deseja salvar esta nota antes de fechar?"; 
		// A non-null id means the nota was already persisted, so the question asks about saving
		// changes rather than saving a new nota.
		if(notaFiscalViewModel.getNotaFiscalServico().getId() != null)
			questao = "A nota fiscal foi alterada. Deseja salvar?"; 

		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		// Answer 2 triggers the save and answer 3 discards the changes, following the codes
		// MessageHelper returns.
		if(ret == 2)
			salvarRegistro();

		if(ret == 3) {
			EntityManagerHelper.revertChanges();
			return 1;
		}
		
		return 2;
	}

	@Override
	protected void excluirDesativarRegistro() {
		
	}

}
